/*
 * Describes a transfer request: the caller fills in the payee, amount and description fields, and
 * the overrides give the base request its endpoint from WechatConfig, the WechatTransfersResult
 * reply type, the parameters derived through beanToMap and a base-parameter type. Unlike the two
 * order requests, it overrides getBaseParamType and returns WECHAT_PAY_FOR instead of whatever the
 * base class supplies.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.enums.BaseParamTypeEnum;
import com.wechat.pay.model.result.WechatTransfersResult;
import com.wechat.pay.utils.WechatCommonUtils;
import com.wechat.pay.utils.httputils.BaseWechatHttpRequest;

import java.util.Map;

/**
 * 微信企业付款
 */
public class WechatTransfersCond extends BaseWechatHttpRequest<WechatTransfersResult> {

    /**
     * 商户订单号
     */
    @JacksonXmlProperty(localName = "partner_trade_no")
    private String partnerTradeNo;

    /**
     * 用户openid
     */
    @JacksonXmlProperty(localName = "openid")
    private String openid;

    /**
     * 校验用户姓名选项
     */
    @JacksonXmlProperty(localName = "check_name")
    private String checkName = "NO_CHECK";

    /**
     * 用户姓名
     */
    @JacksonXmlProperty(localName = "re_user_name")
    private String reUserName;
    /**
     * 付款金额
     */
    @JacksonXmlProperty(localName = "amount")
    private Integer amount;
    /**
     * 付款描述
     */
    @JacksonXmlProperty(localName = "desc")
    private String desc;

    /**
     * 微信付款IP
     */
    @JacksonXmlProperty(localName = "spbill_create_ip")
    private String spbillCreateIp;

    @Override
    public String getAttachUrl() {
        return WechatConfig.getTransfersUrl();
    }

    @Override
    public Class<WechatTransfersResult> getResponseClass() {
        return WechatTransfersResult.class;
    }

    @Override
    public void putUserParams(Map<String, String> params) {
        this.putUserParam(params, WechatCommonUtils.beanToMap(this));
    }

    /**
     * The same constant is returned for every instance, whatever the field values are.
     */
    @Override
    public BaseParamTypeEnum getBaseParamType() {
        return BaseParamTypeEnum.WECHAT_PAY_FOR;
    }

    public String getPartnerTradeNo() {
        return partnerTradeNo;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * checkName starts as NO_CHECK, so it is null only if a caller passes null to the setter; no
     * code in this class ties reUserName to this value.
     */
    public String getCheckName() {
        return checkName;
    }

    public String getReUserName() {
        return reUserName;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }

    public String getSpbillCreateIp() {
        return spbillCreateIp;
    }


    public void setPartnerTradeNo(final String partnerTradeNo) {
        this.partnerTradeNo = partnerTradeNo;
    }

    public void setOpenid(final String openid) {
        this.openid = openid;
    }

    public void setCheckName(final String checkName) {
        this.checkName = checkName;
    }

    public void setReUserName(final String reUserName) {
        this.reUserName = reUserName;
    }

    /**
     * amount is a boxed Integer, so it stays null until it is set, and no range or sign check is
     * made here.
     */
    public void setAmount(final Integer amount) {
        this.amount = amount;
    }

    public void setDesc(final String desc) {
        this.desc = desc;
    }

    public void setSpbillCreateIp(final String spbillCreateIp) {
        this.spbillCreateIp = spbillCreateIp;
    }
}

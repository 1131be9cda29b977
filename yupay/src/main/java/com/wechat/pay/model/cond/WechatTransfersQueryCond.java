/*
 * Builds a request that looks up an enterprise payment (transfer) by the merchant's trade number.
 * The request is typed to WechatQueryTransfersResult. Its three overrides give the endpoint from
 * WechatConfig, the result class and the request parameters.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.model.result.WechatQueryTransfersResult;
import com.wechat.pay.utils.WechatCommonUtils;
import com.wechat.pay.utils.httputils.BaseWechatHttpRequest;

import java.util.Map;

/**
 * 企业付款(微信转账)查询
 */
public class WechatTransfersQueryCond extends BaseWechatHttpRequest<WechatQueryTransfersResult> {

    //调用企业付款API时使用的商户订单号
    @JacksonXmlProperty(localName = "partner_trade_no")
    private String partnerTradeNo;

    @Override
    public String getAttachUrl() {
        return WechatConfig.getQueryTransferInfoUrl();
    }

    @Override
    public Class<WechatQueryTransfersResult> getResponseClass() {
        return WechatQueryTransfersResult.class;
    }

    /**
     * Turns this object's fields into a map with beanToMap and passes that map, with the caller's
     * map, to putUserParam.
     */
    @Override
    public void putUserParams(Map<String, String> map) {
        this.putUserParam(map, WechatCommonUtils.beanToMap(this));
    }

    public String getPartnerTradeNo() {
        return partnerTradeNo;
    }

    public void setPartnerTradeNo(final String partnerTradeNo) {
        this.partnerTradeNo = partnerTradeNo;
    }
}

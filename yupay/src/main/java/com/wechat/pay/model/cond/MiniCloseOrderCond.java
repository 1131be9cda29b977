/*
 * Builds a close-order call: the caller sets the merchant order number, and the overrides give the
 * base request its endpoint from WechatConfig, the WechatBaseResult reply type and the user
 * parameters derived from this object.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.model.WechatBaseResult;
import com.wechat.pay.utils.WechatCommonUtils;
import com.wechat.pay.utils.httputils.BaseWechatHttpRequest;

import java.util.Map;

public class MiniCloseOrderCond extends BaseWechatHttpRequest<WechatBaseResult> {

    /**
     * Jackson's XML annotation names this element out_trade_no, so the wire name stays separate
     * from the Java field name.
     */
    @JacksonXmlProperty(localName = "out_trade_no")
    private String outTradeNo;

    @Override
    public String getAttachUrl() {
        return WechatConfig.getCloseOrderUrl();
    }

    @Override
    public Class<WechatBaseResult> getResponseClass() {
        return WechatBaseResult.class;
    }

    @Override
    public void putUserParams(Map<String, String> params) {
        this.putUserParam(params, WechatCommonUtils.beanToMap(this));
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}

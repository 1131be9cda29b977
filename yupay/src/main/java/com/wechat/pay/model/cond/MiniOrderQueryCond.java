/*
 * Builds an order-query call with the same shape as the close-order request, but with a different
 * endpoint from WechatConfig and a typed MiniOrderQueryResult reply. Both order identifiers are
 * plain optional fields, and nothing in this class checks that either one is set before the
 * request is used.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.model.result.MiniOrderQueryResult;
import com.wechat.pay.utils.WechatCommonUtils;
import com.wechat.pay.utils.httputils.BaseWechatHttpRequest;

import java.util.Map;

public class MiniOrderQueryCond extends BaseWechatHttpRequest<MiniOrderQueryResult> {
    /**
     * 微信订单号
     */
    @JacksonXmlProperty(localName = "transaction_id")
    private String transactionId;
    /**
     * 商户订单号
     */
    @JacksonXmlProperty(localName = "out_trade_no")
    private String outTradeNo;

    @Override
    public String getAttachUrl() {
        return WechatConfig.getOrderQueryUrl();
    }

    @Override
    public Class<MiniOrderQueryResult> getResponseClass() {
        return MiniOrderQueryResult.class;
    }

    /**
     * Passes this object through beanToMap and hands the result, together with params, to the
     * inherited putUserParam; no field is named here individually.
     */
    @Override
    public void putUserParams(Map<String, String> params) {
        this.putUserParam(params, WechatCommonUtils.beanToMap(this));
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}

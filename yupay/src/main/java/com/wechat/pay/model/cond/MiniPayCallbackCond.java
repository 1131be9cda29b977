/*
 * Binds the XML that WeChat Pay posts when a mini-program payment ends. The mapping goes through
 * JacksonUtil, which drops elements with no field here, including sign. A signature check
 * therefore has to work on the raw XML, for example through JacksonUtil.transferToObj into a Map
 * and then SignUtils.getSign.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * 小程序支付回调通知
 */
public class MiniPayCallbackCond {

    @JacksonXmlProperty(localName = "return_code")
    private String returnCode;

    /**
     * result_code gives the payment outcome and counts only when return_code is SUCCESS.
     */
    @JacksonXmlProperty(localName = "result_code")
    private String resultCode;

    @JacksonXmlProperty(localName = "appid")
    private String appid;

    @JacksonXmlProperty(localName = "mch_id")
    private String mchId;

    /**
     * out_trade_no is the merchant's own order number, the same key that pay/orderquery and
     * pay/closeorder take.
     */
    @JacksonXmlProperty(localName = "out_trade_no")
    private String outTradeNo;

    /**
     * transaction_id is WeChat Pay's number for the same order.
     */
    @JacksonXmlProperty(localName = "transaction_id")
    private String transactionId;

    /**
     * total_fee is in fen, so 100 means 1.00 yuan; it is an Integer, so a missing element stays
     * null rather than 0.
     */
    @JacksonXmlProperty(localName = "total_fee")
    private Integer totalFee;

    @JacksonXmlProperty(localName = "openid")
    private String openid;

    /**
     * time_end is kept as WeChat sends it, a yyyyMMddHHmmss string, and is not parsed.
     */
    @JacksonXmlProperty(localName = "time_end")
    private String timeEnd;


    public String getReturnCode() {
        return returnCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAppid() {
        return appid;
    }

    public String getMchId() {
        return mchId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Integer getTotalFee() {
        return totalFee;
    }

    public String getOpenid() {
        return openid;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setReturnCode(final String returnCode) {
        this.returnCode = returnCode;
    }

    public void setResultCode(final String resultCode) {
        this.resultCode = resultCode;
    }

    public void setAppid(final String appid) {
        this.appid = appid;
    }

    public void setMchId(final String mchId) {
        this.mchId = mchId;
    }

    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTotalFee(final Integer totalFee) {
        this.totalFee = totalFee;
    }

    public void setOpenid(final String openid) {
        this.openid = openid;
    }

    public void setTimeEnd(final String timeEnd) {
        this.timeEnd = timeEnd;
    }
}

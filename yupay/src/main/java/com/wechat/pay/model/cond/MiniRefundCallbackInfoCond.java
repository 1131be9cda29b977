/*
 * Binds the refund details found in a refund notification's req_info once AESUtil.decryptData has
 * turned it back into XML. JacksonUtil can then map that XML here, ignoring any elements that have
 * no field.
 */
package com.wechat.pay.model.cond;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * 小程序退款回调解密信息
 */
public class MiniRefundCallbackInfoCond {

    @JacksonXmlProperty(localName = "transaction_id")
    private String transactionId;

    @JacksonXmlProperty(localName = "out_trade_no")
    private String outTradeNo;

    /**
     * refund_id is WeChat Pay's refund number, while out_refund_no is the merchant's own number
     * for the same refund.
     */
    @JacksonXmlProperty(localName = "refund_id")
    private String refundId;

    @JacksonXmlProperty(localName = "out_refund_no")
    private String outRefundNo;

    /**
     * Both amounts are in fen. refund_fee can be below total_fee for a partial refund, e.g. 30 of
     * 100 fen.
     */
    @JacksonXmlProperty(localName = "total_fee")
    private Integer totalFee;

    @JacksonXmlProperty(localName = "refund_fee")
    private Integer refundFee;

    /**
     * refund_status is SUCCESS, CHANGE or REFUNDCLOSE.
     */
    @JacksonXmlProperty(localName = "refund_status")
    private String refundStatus;

    /**
     * success_time is kept as the string WeChat sends, yyyy-MM-dd HH:mm:ss, and is not parsed.
     */
    @JacksonXmlProperty(localName = "success_time")
    private String successTime;


    public String getTransactionId() {
        return transactionId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getRefundId() {
        return refundId;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public Integer getTotalFee() {
        return totalFee;
    }

    public Integer getRefundFee() {
        return refundFee;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setRefundId(final String refundId) {
        this.refundId = refundId;
    }

    public void setOutRefundNo(final String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public void setTotalFee(final Integer totalFee) {
        this.totalFee = totalFee;
    }

    public void setRefundFee(final Integer refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundStatus(final String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public void setSuccessTime(final String successTime) {
        this.successTime = successTime;
    }
}

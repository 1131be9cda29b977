/*
 * Binds the reply to mmpaymkttransfers/gettransferinfo, which looks up one enterprise transfer by
 * partner_trade_no.
 */
package com.wechat.pay.model.result;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.model.WechatBaseResult;

/**
 * 企业付款查询结果
 */
public class WechatQueryTransfersResult extends WechatBaseResult {

    @JacksonXmlProperty(localName = "partner_trade_no")
    private String partnerTradeNo;

    @JacksonXmlProperty(localName = "detail_id")
    private String detailId;

    @JacksonXmlProperty(localName = "status")
    private String status;

    /**
     * reason explains a FAILED transfer.
     */
    @JacksonXmlProperty(localName = "reason")
    private String reason;

    @JacksonXmlProperty(localName = "openid")
    private String openid;

    @JacksonXmlProperty(localName = "payment_amount")
    private Integer paymentAmount;

    @JacksonXmlProperty(localName = "transfer_time")
    private String transferTime;


    public String getPartnerTradeNo() {
        return partnerTradeNo;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getOpenid() {
        return openid;
    }

    public Integer getPaymentAmount() {
        return paymentAmount;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setPartnerTradeNo(final String partnerTradeNo) {
        this.partnerTradeNo = partnerTradeNo;
    }

    public void setDetailId(final String detailId) {
        this.detailId = detailId;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public void setOpenid(final String openid) {
        this.openid = openid;
    }

    public void setPaymentAmount(final Integer paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setTransferTime(final String transferTime) {
        this.transferTime = transferTime;
    }
}

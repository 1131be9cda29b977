/*
 * Binds the reply to pay/orderquery: the shared reply fields plus the order's trade state and
 * payment details.
 */
package com.wechat.pay.model.result;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.model.WechatBaseResult;

/**
 * 小程序订单查询结果
 */
public class MiniOrderQueryResult extends WechatBaseResult {

    @JacksonXmlProperty(localName = "trade_state")
    private String tradeState;

    @JacksonXmlProperty(localName = "trade_state_desc")
    private String tradeStateDesc;

    @JacksonXmlProperty(localName = "out_trade_no")
    private String outTradeNo;

    @JacksonXmlProperty(localName = "transaction_id")
    private String transactionId;

    /**
     * total_fee is in fen and stays null when the element is absent.
     */
    @JacksonXmlProperty(localName = "total_fee")
    private Integer totalFee;

    @JacksonXmlProperty(localName = "time_end")
    private String timeEnd;


    public String getTradeState() {
        return tradeState;
    }

    public String getTradeStateDesc() {
        return tradeStateDesc;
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

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTradeState(final String tradeState) {
        this.tradeState = tradeState;
    }

    public void setTradeStateDesc(final String tradeStateDesc) {
        this.tradeStateDesc = tradeStateDesc;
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

    public void setTimeEnd(final String timeEnd) {
        this.timeEnd = timeEnd;
    }
}

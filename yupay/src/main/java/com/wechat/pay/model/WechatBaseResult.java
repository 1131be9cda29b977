/*
 * Holds the fields shared by WeChat Pay v2 XML replies, each mapped by @JacksonXmlProperty to its
 * snake_case element. The query result classes extend it and add their own fields. JacksonUtil's
 * mapper ignores unknown elements, so reply elements that no field here or in a subclass maps are
 * dropped.
 */
package com.wechat.pay.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * 微信支付基础返回结果
 */
public class WechatBaseResult {

    /**
     * return_code reports the call itself; on a bad signature WechatPayServer sends only
     * return_code FAIL and return_msg, so every other field stays null.
     */
    @JacksonXmlProperty(localName = "return_code")
    private String returnCode;

    @JacksonXmlProperty(localName = "return_msg")
    private String returnMsg;

    @JacksonXmlProperty(localName = "result_code")
    private String resultCode;

    @JacksonXmlProperty(localName = "err_code")
    private String errCode;

    @JacksonXmlProperty(localName = "err_code_des")
    private String errCodeDes;

    @JacksonXmlProperty(localName = "appid")
    private String appid;

    @JacksonXmlProperty(localName = "mch_id")
    private String mchId;

    @JacksonXmlProperty(localName = "nonce_str")
    private String nonceStr;

    @JacksonXmlProperty(localName = "sign")
    private String sign;


    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrCodeDes() {
        return errCodeDes;
    }

    public String getAppid() {
        return appid;
    }

    public String getMchId() {
        return mchId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getSign() {
        return sign;
    }

    public void setReturnCode(final String returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(final String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setResultCode(final String resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrCode(final String errCode) {
        this.errCode = errCode;
    }

    public void setErrCodeDes(final String errCodeDes) {
        this.errCodeDes = errCodeDes;
    }

    public void setAppid(final String appid) {
        this.appid = appid;
    }

    public void setMchId(final String mchId) {
        this.mchId = mchId;
    }

    public void setNonceStr(final String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setSign(final String sign) {
        this.sign = sign;
    }
}

/*
 * Holds a transfer reply: it extends WechatBaseResult with the mch_appid and mchid elements, which
 * Jackson XML annotations map onto two string fields with plain accessors.
 */
package com.wechat.pay.model.result;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.wechat.pay.model.WechatBaseResult;

/**
 * 微信企业付款结果
 */
public class WechatTransfersResult extends WechatBaseResult {

    @JacksonXmlProperty(localName = "mch_appid")
    private String mchAppid;

    @JacksonXmlProperty(localName = "mchid")
    private String mchid;


    public String getMchAppid() {
        return mchAppid;
    }

    public String getMchid() {
        return mchid;
    }

    public void setMchAppid(final String mchAppid) {
        this.mchAppid = mchAppid;
    }

    public void setMchid(final String mchid) {
        this.mchid = mchid;
    }
}

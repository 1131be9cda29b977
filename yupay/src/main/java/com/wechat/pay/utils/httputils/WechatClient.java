package com.wechat.pay.utils.httputils;

/**
 * 微信支付客户端
 */
public interface WechatClient {

    /**
     * Signs and sends the request, and returns the reply as the request's response class.
     */
    <T> T syncInvoke(BaseWechatHttpRequest<T> request);
}

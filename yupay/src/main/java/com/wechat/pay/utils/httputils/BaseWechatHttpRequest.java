package com.wechat.pay.utils.httputils;

import com.wechat.pay.enums.BaseParamTypeEnum;

import java.util.Map;

/**
 * 微信支付请求基类
 */
public abstract class BaseWechatHttpRequest<T> {

    /**
     * API path, relative to the client's base URL.
     */
    public abstract String getAttachUrl();

    public abstract Class<T> getResponseClass();

    /**
     * Adds this request's own parameters to the signed parameters.
     */
    public abstract void putUserParams(Map<String, String> params);

    public BaseParamTypeEnum getBaseParamType() {
        return BaseParamTypeEnum.DEFAULT;
    }

    /**
     * Copies the non-empty values of source into target.
     */
    protected void putUserParam(Map<String, String> target, Map<String, String> source) {
        source.forEach((k, v) -> {
            if (v != null && !v.isEmpty()) {
                target.put(k, v);
            }
        });
    }
}

/*
 * Sends WeChat Pay requests: syncInvoke builds the merchant parameters, lets the request add its
 * own, signs the whole map with the key, posts it as XML to baseUrl plus the request's path, and
 * maps the XML reply onto the request's response class. The static HttpClient is shared by every
 * instance. Each instance holds one merchant's credentials, which never change after construction.
 */
package com.wechat.pay.utils.httputils;

import com.wechat.pay.enums.BaseParamTypeEnum;
import com.wechat.pay.utils.JacksonUtil;
import com.wechat.pay.utils.SignUtils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 微信支付HTTP客户端
 */
public class WechatHttpClient implements WechatClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String appId;
    private final String mchId;
    private final String subAppId;
    private final String subMchId;
    private final String key;
    private final String baseUrl;

    public WechatHttpClient(String appId, String mchId, String subAppId, String subMchId, String key, String baseUrl) {
        this.appId = appId;
        this.mchId = mchId;
        this.subAppId = subAppId;
        this.subMchId = subMchId;
        this.key = key;
        this.baseUrl = baseUrl;
    }

    /**
     * For a merchant with no sub-merchant, sub_appid and sub_mch_id are left out of every request.
     */
    public WechatHttpClient(String appId, String mchId, String key, String baseUrl) {
        this(appId, mchId, null, null, key, baseUrl);
    }

    @Override
    public <T> T syncInvoke(BaseWechatHttpRequest<T> request) {
        Map<String, String> params = new HashMap<>();
        // WECHAT_PAY_FOR requests name the merchant with mch_appid and mchid. Every other type
        // uses appid and mch_id, plus the sub-merchant ids when they are set.
        if (request.getBaseParamType() == BaseParamTypeEnum.WECHAT_PAY_FOR) {
            params.put("mch_appid", appId);
            params.put("mchid", mchId);
        } else {
            params.put("appid", appId);
            params.put("mch_id", mchId);
            if (subAppId != null) {
                params.put("sub_appid", subAppId);
            }
            if (subMchId != null) {
                params.put("sub_mch_id", subMchId);
            }
        }
        // A random UUID with its dashes removed gives 32 hex characters, fresh for each call.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        request.putUserParams(params);
        // Signing comes after putUserParams so that the sign covers the request's own fields; sign
        // itself is added afterwards and so is not part of what it signs.
        params.put("sign", SignUtils.getSign(params, key));
        String url = baseUrl + request.getAttachUrl();
        HttpRequest post = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(JacksonUtil.toXml(params), StandardCharsets.UTF_8))
                .build();
        try {
            String body = HTTP.send(post, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
            return JacksonUtil.xmlString2Bean(body, request.getResponseClass());
        } catch (IOException | InterruptedException e) {
            // A network failure or an interruption surfaces as an unchecked exception naming the
            // URL.
            throw new IllegalStateException("WeChat Pay request failed: " + url, e);
        }
    }
}

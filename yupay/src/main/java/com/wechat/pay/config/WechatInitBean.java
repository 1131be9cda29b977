/*
 * Spring configuration that reads app, merchant, sub-merchant, key and base URL settings from
 * properties and builds the shared WechatClient bean from them; the getters expose the same
 * injected values to other beans.
 */
package com.wechat.pay.config;

import com.wechat.pay.utils.httputils.WechatClient;
import com.wechat.pay.utils.httputils.WechatHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WechatInitBean {
    /**
     * Text after the colon is the default used when the property is absent.
     */
    @Value("${we.app.id:YOUR_APP_ID}")
    private String appId;
    @Value("${we.app.mch.id:YOUR_MCH_ID}")
    private String appMchId;
    @Value("${we.app.sub.app.id:YOUR_APP_ID}")
    private String appSubAppId;
    @Value("${we.app.sub.mch.id:YOUR_MCH_ID}")
    private String appSubMchId;
    @Value("${we.app.key:YOUR_API_KEY}")
    private String appKey;
    /**
     * Unlike the other settings, this one has no default, so it has to come from a property.
     */
    @Value("${we.base.url}")
    private String baseUrl;
    /**
     * Spring injects the fields before calling this method, and as a singleton bean it is created
     * once from those values.
     */
    @Bean
    public WechatClient wechatClient() {
        // The argument order must match the WechatHttpClient constructor, because a swapped pair
        // of ids would still compile.
        return new WechatHttpClient(
                appId,
                appMchId,
                appSubAppId,
                appSubMchId,
                appKey,
                baseUrl
        );
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppMchId() {
        return appMchId;
    }

    public String getAppSubAppId() {
        return appSubAppId;
    }

    public String getAppSubMchId() {
        return appSubMchId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}

/*
 * Injects the same credentials plus a base URL into instance fields and builds the WechatClient
 * bean from them. The constructor takes app id, merchant id, key, then base URL, an order that
 * differs from the field order here.
 */
package com.wechat.pay.config;

import com.wechat.pay.utils.httputils.WechatClient;
import com.wechat.pay.utils.httputils.WechatHttpClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Reads the same property keys and defaults as WechatConfig. Changing one without the other
 * makes the two disagree.
 */
@Configuration
public class WechatPayInitBean {

    /**
     * 小程序appID
     */
    @Value("${mini.app.id:YOUR_APP_ID}")
    private String appId;

    /**
     * 商户密钥
     */
    @Value("${mini.pay.app.key:YOUR_APP_KEY}")
    private String appKey;

    /**
     * 商户id号
     */
    @Value("${mini.pay.app.mch.id:YOUR_MCH_ID}")
    private String appMchId;

    /**
     * 微信支付基础地址
     */
    @Value("${mini.pay.base.url:https://api.mch.weixin.qq.com/}")
    private String baseUrl;

    /**
     * Spring injects the fields before it calls this factory method, so the client gets the
     * resolved values or the placeholder defaults.
     */
    @Bean
    public WechatClient wechatClient(){
        return new WechatHttpClient(appId,appMchId,appKey,baseUrl);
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

    public String getBaseUrl() {
        return baseUrl;
    }
}

/*
 * Exposes the mini-program app id, merchant key and merchant id through static getters. Spring
 * injects each property through an instance setter that writes a static field, so the getters
 * return null until this configuration bean has been created. It also returns fixed API paths
 * meant to be appended to a client's base URL.
 */
package com.wechat.pay.config;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 用于配置微信小程序相关属性
 *
 */
@Configuration
public class WechatConfig {

    private static final Logger log = LogManager.getLogger(WechatConfig.class);

    /**
     * These fields are static so code without a Spring reference can read them, and each setter
     * call overwrites the shared value.
     */
    private static String appId;
    private static String appKey;
    private static String appMchId;

    /**
     * When the property is absent, the placeholder after the colon is injected instead of startup
     * failing.
     */
    @Value("${mini.app.id:YOUR_APP_ID}")
    public void setAppId(String appId) {
        WechatConfig.appId = appId;
    }

    @Value("${mini.pay.app.key:YOUR_APP_KEY}")
    public void setAppKey(String appKey) {
        WechatConfig.appKey = appKey;
    }

    @Value("${mini.pay.app.mch.id:YOUR_MCH_ID}")
    public void setAppMchId(String appMchId) {
        WechatConfig.appMchId = appMchId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppMchId() {
        return appMchId;
    }

    /**
     * API paths, relative to the client's base URL.
     */
    public static String getOrderQueryUrl() {
        return "pay/orderquery";
    }

    public static String getCloseOrderUrl() {
        return "pay/closeorder";
    }

    public static String getTransfersUrl() {
        return "mmpaymkttransfers/promotion/transfers";
    }

    public static String getQueryTransferInfoUrl() {
        return "mmpaymkttransfers/gettransferinfo";
    }
}

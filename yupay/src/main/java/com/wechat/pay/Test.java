/*
 * Runs a single order query as a manual check: it starts a Spring context from the pay
 * configuration classes, builds a client directly from literal credentials, and prints the JSON of
 * the query result.
 */
package com.wechat.pay;

import com.alibaba.fastjson.JSON;
import com.wechat.pay.api.impl.WechatApiImpl;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.config.WechatInitBean;
import com.wechat.pay.model.cond.MiniOrderQueryCond;
import com.wechat.pay.utils.httputils.WechatHttpClient;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Test {
    public static void main(String[] args) throws Exception {
        // The context is not kept, so its WechatClient bean is not what sends the query below.
        new AnnotationConfigApplicationContext(WechatApiImpl.class, WechatConfig.class, WechatInitBean.class);

        // Arguments go in the same order as in WechatInitBean: app id, merchant id, sub-app id,
        // sub-merchant id, API key, base URL.
        WechatHttpClient wechatHttpClient = new WechatHttpClient(
                "YOUR_APP_ID",
                "YOUR_MCH_ID",
                "YOUR_APP_ID",
                "YOUR_MCH_ID",
                "YOUR_API_KEY",
                "https://api.mch.weixin.qq.com/"
        );

        MiniOrderQueryCond cond = new MiniOrderQueryCond();
        cond.setOutTradeNo("1c35bdda65984553872594867f03df83");
        // fastjson serializes whatever syncInvoke returns for this trade number.
        System.out.println(JSON.toJSONString(wechatHttpClient.syncInvoke(cond)));
    }
}

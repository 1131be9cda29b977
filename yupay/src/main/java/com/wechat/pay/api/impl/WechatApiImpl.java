package com.wechat.pay.api.impl;

import org.springframework.stereotype.Service;

/**
 * 微信支付接口实现
 */
@Service
public class WechatApiImpl {
}

/*
 * Turns raw XML callback bodies from WeChat Pay into beans. Payment callbacks are
 * signature-checked with the app key and kept only on success. Refund callbacks have their
 * req_info field decrypted with the same key. Both return null on blank input or a failed check.
 */
package com.wechat.pay.utils;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.model.cond.MiniPayCallbackCond;
import com.wechat.pay.model.cond.MiniRefundCallbackInfoCond;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * callback
 */
public class CallbackUtils {

	private static final Logger log = LogManager.getLogger(CallbackUtils.class);

	/**
	 * 支付回调
	 */
	public static MiniPayCallbackCond payCallback(String xml) {
		log.info("微信支付回调:{}", xml);
		if (StringUtils.isBlank(xml)) {
			log.error("微信回调参数为空！{}", xml);
			return null;
		}
		Map<String, String> map = JacksonUtil.transferToObj(xml, new TypeReference<Map<String, String>>() {
		});
		// The callback's own sign is taken out of the map, so the signature recomputed from the
		// app key covers only the other fields. A missing sign fails the comparison below.
		String callbackSign = map.get("sign");
		map.remove("sign");
		String sign = SignUtils.getSign(map, WechatConfig.getAppKey());
		if (callbackSign == null || !callbackSign.equals(sign)) {
			log.error("微信回调参数验签错误！sign:{}", sign);
			return null;
		}
		// The XML is parsed a second time, into the bean. Null comes back unless its result code
		// is SUCCESS and an out trade number is present.
		MiniPayCallbackCond cond = JacksonUtil.xmlString2Bean(xml, MiniPayCallbackCond.class);
		if (!"SUCCESS".equals(cond.getResultCode()) || StringUtils.isBlank(cond.getOutTradeNo())) {
			log.error("微信回调结果失败：{}", JSON.toJSONString(cond));
			return null;
		}
		return cond;
	}

	/**
	 * 退款回调
	 */
	public static MiniRefundCallbackInfoCond refundCallback(String xml) {
		log.info("微信退款回调:{}", xml);
		if (StringUtils.isBlank(xml)) {
			log.error("微信退款回调参数为空！{}", xml);
			return null;
		}
		Map<String, String> map = JacksonUtil.transferToObj(xml, new TypeReference<Map<String, String>>() {
		});
		// Only req_info is used and the other outer fields are ignored. A blank req_info, or blank
		// decrypted text, yields null.
		String reqInfo = map.get("req_info");
		if (StringUtils.isBlank(reqInfo)) {
			return null;
		}
		String decryptData = AESUtil.decryptData(reqInfo, WechatConfig.getAppKey());
		log.info("退款回调解密后数据:{}", decryptData);
		if (StringUtils.isBlank(decryptData)) {
			return null;
		}
		MiniRefundCallbackInfoCond refundInfo = JacksonUtil.xmlString2Bean(decryptData, MiniRefundCallbackInfoCond.class);
		log.info("退款回调数据：{}", JSON.toJSONString(refundInfo));
		return refundInfo;
	}
}

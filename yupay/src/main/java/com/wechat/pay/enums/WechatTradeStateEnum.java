/*
 * Maps each WeChat Pay trade state code to a Chinese description, with getState returning the code
 * and getValue the description.
 */
package com.wechat.pay.enums;

/**
 * 微信支付业务结果枚举
 */
public enum WechatTradeStateEnum {
	SUCCESS("SUCCESS", "支付成功"),
	REFUND("REFUND", "转入退款"),
	NOTPAY("NOTPAY", "未支付"),
	CLOSED("CLOSED", "已关闭"),
	REVOKED("REVOKED", "已撤销（刷卡支付）"),
	USERPAYING("USERPAYING", "用户支付中"),
	PAYERROR("PAYERROR", "支付失败(其他原因，如银行返回失败)"),
	ACCEPT("ACCEPT", "已接收等待扣款");

	public String getState() {
		return state;
	}

	public String getValue() {
		return value;
	}

	/**
	 * In every constant, state equals the constant's name, so name() and getState() agree.
	 */
	private final String state;
	private final String value;

	WechatTradeStateEnum(final String state, final String value) {
		this.state = state;
		this.value = value;
	}
}

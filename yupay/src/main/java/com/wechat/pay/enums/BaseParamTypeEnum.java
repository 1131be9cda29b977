package com.wechat.pay.enums;

/**
 * 请求基础参数类型
 */
public enum BaseParamTypeEnum {
    /**
     * appid and mch_id, plus sub_appid and sub_mch_id when the client has them.
     */
    DEFAULT,
    /**
     * Enterprise transfers: mch_appid and mchid.
     */
    WECHAT_PAY_FOR
}

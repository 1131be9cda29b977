package com.wechat.pay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * 微信支付签名工具
 */
public class SignUtils {

    /**
     * MD5 signature: the non-empty values other than sign, sorted by key, joined as k=v&amp;...,
     * then &amp;key=KEY, hashed, upper-case hex.
     */
    public static String getSign(Map<String, String> params, String key) {
        String joined = new TreeMap<>(params).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        return md5(joined + "&key=" + key).toUpperCase();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

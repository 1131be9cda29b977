package com.wechat.pay.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密工具
 */
public class AESUtil {

    /**
     * Decrypts a refund notify's req_info: AES-256-ECB with PKCS#7 padding, the key being the
     * lower-case hex MD5 of the API key.
     */
    public static String decryptData(String base64Data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] aesKey = SignUtils.md5(key).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64Data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("req_info decryption failed", e);
        }
    }
}

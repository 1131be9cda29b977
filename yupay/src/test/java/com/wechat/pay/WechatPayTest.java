/*
 * Tests the WeChat Pay client end to end against a local WechatPayServer that checks signatures
 * with the same key. A Spring context wires the API, signed requests query, close and transfer
 * orders, and the callback parsers are checked on signatures, result codes and the AES-encrypted
 * refund info. The server and the context are created once and shared by all tests.
 */
package com.wechat.pay;

import com.wechat.pay.api.impl.WechatApiImpl;
import com.wechat.pay.config.WechatConfig;
import com.wechat.pay.config.WechatInitBean;
import com.wechat.pay.model.cond.MiniCloseOrderCond;
import com.wechat.pay.model.cond.MiniOrderQueryCond;
import com.wechat.pay.model.cond.MiniPayCallbackCond;
import com.wechat.pay.model.cond.WechatTransfersCond;
import com.wechat.pay.model.cond.WechatTransfersQueryCond;
import com.wechat.pay.model.result.WechatQueryTransfersResult;
import com.wechat.pay.model.result.WechatTransfersResult;
import com.wechat.pay.utils.CallbackUtils;
import com.wechat.pay.utils.SignUtils;
import com.wechat.pay.utils.httputils.WechatClient;
import com.wechat.pay.utils.httputils.WechatHttpClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import standin.WechatPayServer;

import static org.junit.jupiter.api.Assertions.*;

class WechatPayTest {

    static final String KEY = "testkey";
    static WechatPayServer server;
    static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which client reads back through getPort. The
        // server checks request signatures against KEY.
        server = new WechatPayServer("127.0.0.1", 0, KEY, null, null);
        server.start();
        // The property is present only while the context starts; springContextGivesClientAndKey
        // shows that WechatConfig keeps the key after the property is cleared.
        System.setProperty("mini.pay.app.key", KEY);
        context = new AnnotationConfigApplicationContext(WechatApiImpl.class, WechatConfig.class, WechatInitBean.class);
        System.clearProperty("mini.pay.app.key");
    }

    @AfterAll
    static void stop() {
        server.stop();
        context.close();
    }

    static WechatHttpClient client(String key) {
        // The trailing slash matters because WechatHttpClient appends the request path to this
        // base URL unchanged.
        return new WechatHttpClient("app", "mch", key, "http://127.0.0.1:" + server.getPort() + "/");
    }

    @Test
    void springContextGivesClientAndKey() {
        assertNotNull(context.getBean(WechatClient.class));
        assertEquals(KEY, WechatConfig.getAppKey());
    }

    @Test
    void queryCloseQuery() {
        MiniOrderQueryCond query = new MiniOrderQueryCond();
        query.setOutTradeNo("o1");
        // A fresh order reads NOTPAY, and it reads CLOSED after a close. A client signing with
        // another key gets return_code FAIL.
        assertEquals("NOTPAY", client(KEY).syncInvoke(query).getTradeState());
        MiniCloseOrderCond close = new MiniCloseOrderCond();
        close.setOutTradeNo("o1");
        assertEquals("SUCCESS", client(KEY).syncInvoke(close).getResultCode());
        assertEquals("CLOSED", client(KEY).syncInvoke(query).getTradeState());
        assertEquals("FAIL", client("wrong").syncInvoke(query).getReturnCode());
    }

    @Test
    void transferThenQuery() {
        WechatTransfersCond transfer = new WechatTransfersCond();
        transfer.setPartnerTradeNo("t1");
        transfer.setOpenid("user");
        transfer.setAmount(100);
        transfer.setDesc("prize");
        // The reply's mch_appid and mchid echo the client's app and mch ids.
        WechatTransfersResult result = client(KEY).syncInvoke(transfer);
        assertEquals("SUCCESS", result.getResultCode());
        assertEquals("app", result.getMchAppid());
        assertEquals("mch", result.getMchid());
        WechatTransfersQueryCond query = new WechatTransfersQueryCond();
        query.setPartnerTradeNo("t1");
        WechatQueryTransfersResult found = client(KEY).syncInvoke(query);
        assertEquals("t1", found.getPartnerTradeNo());
        assertEquals(100, found.getPaymentAmount());
        // An unknown partner trade number gives err_code NOT_FOUND.
        query.setPartnerTradeNo("t2");
        assertEquals("NOT_FOUND", client(KEY).syncInvoke(query).getErrCode());
    }

    static String xml(Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<xml>");
        // Values are written without escaping, so the test values must not contain XML special
        // characters.
        fields.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        return xml.append("</xml>").toString();
    }

    /**
     * The sign is computed over the given fields alone, then added to a sorted copy before the XML
     * is built.
     */
    static String signed(Map<String, String> fields) {
        Map<String, String> copy = new TreeMap<>(fields);
        copy.put("sign", SignUtils.getSign(fields, KEY));
        return xml(copy);
    }

    @Test
    void payCallbackChecksSignAndResult() {
        Map<String, String> notify = new TreeMap<>(Map.of("return_code", "SUCCESS", "result_code", "SUCCESS",
                "appid", "app", "mch_id", "mch", "out_trade_no", "o2", "total_fee", "100"));
        MiniPayCallbackCond cond = CallbackUtils.payCallback(signed(notify));
        assertEquals("o2", cond.getOutTradeNo());
        assertEquals(100, cond.getTotalFee());
        // Each null case here is a rejection. Changing total_fee from 100 to 1 after signing
        // breaks the sign, an unsigned body has no sign, result_code FAIL is refused even when
        // signed, and a blank body is rejected.
        assertNull(CallbackUtils.payCallback(signed(notify).replace(">100<", ">1<")));
        assertNull(CallbackUtils.payCallback(xml(notify)));
        notify.put("result_code", "FAIL");
        assertNull(CallbackUtils.payCallback(signed(notify)));
        assertNull(CallbackUtils.payCallback(" "));
    }

    @Test
    void refundCallbackDecryptsReqInfo() throws Exception {
        // The refund key is the lowercase hex MD5 of KEY: 32 ASCII characters, used as the bytes
        // of a 256-bit AES key.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().formatHex(md5).getBytes(), "AES"));
        String info = "<root><out_refund_no>r1</out_refund_no><refund_fee>50</refund_fee></root>";
        // req_info is the Base64 of the AES/ECB ciphertext of an inner XML document, and
        // refundCallback must reverse both steps to read r1 and 50.
        String reqInfo = Base64.getEncoder().encodeToString(cipher.doFinal(info.getBytes(StandardCharsets.UTF_8)));
        var refund = CallbackUtils.refundCallback("<xml><return_code>SUCCESS</return_code><req_info>" + reqInfo + "</req_info></xml>");
        assertEquals("r1", refund.getOutRefundNo());
        assertEquals(50, refund.getRefundFee());
    }
}

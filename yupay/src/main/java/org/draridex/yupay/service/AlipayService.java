/*
 * Creates Alipay precreate (QR code) orders and processes Alipay's asynchronous payment
 * notifications. The constructor reads the notify URL, return URL and mode from config, then
 * initConfig builds a single AlipayClient in either certificate mode or public-key mode.
 * createOrder, verifySignature and verifyOrderStatus all branch on that same mode string, so each
 * call uses the matching execute method and key material. The callback handler reads the
 * form-encoded POST body, checks its signature and re-queries the trade through the API. Only
 * after both checks does it schedule handleSuccessfulPayment on the server's main thread.
 */
package org.draridex.yupay.service;

import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayConfig;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayTradePrecreateModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.draridex.yupay.Yupay;

public class AlipayService extends BasePayService {
    /**
     * Assigned once in initConfig; if building it fails the constructor throws, so a constructed
     * service never holds a null client.
     */
    private AlipayClient alipayClient;
    private final String notifyUrl;
    private final String returnUrl;
    /**
     * "cert", in any letter case, selects certificate mode; every other value, including the
     * default "public_key", selects public-key mode.
     */
    private final String mode;

    public AlipayService(Yupay plugin) {
        super(plugin, "支付宝支付");
        // Sent with every precreate request as the address Alipay posts payment notifications to.
        this.notifyUrl = plugin.getConfig().getString("alipay.notify-url",
                "http://your-server.com:8080/pay/alipay/notify");
        this.returnUrl = plugin.getConfig().getString("alipay.return-url",
                "http://your-server.com/return");
        this.mode = plugin.getConfig().getString("alipay.mode", "public_key");
        // Must run after mode is assigned, because initConfig branches on it.
        initConfig();
    }

    private void initConfig() {
        try {
            String appId = plugin.getConfig().getString("alipay.app-id");
            String privateKey = plugin.getConfig().getString("alipay.merchant-private-key");

            // These IllegalStateExceptions are caught below and rewrapped, so the constructor's
            // caller sees a RuntimeException carrying them as the cause.
            if (appId == null || appId.isEmpty()) {
                plugin.getLogger().severe(messageManager.getLogMessage("alipay-missing-appid"));
                throw new IllegalStateException("支付宝支付配置错误：未设置app-id！");
            }
            if (privateKey == null || privateKey.isEmpty()) {
                plugin.getLogger().severe(messageManager.getLogMessage("alipay-missing-private-key"));
                throw new IllegalStateException("支付宝支付配置错误：未设置商户私钥！");
            }

            AlipayConfig alipayConfig = new AlipayConfig();
            alipayConfig.setServerUrl(plugin.getConfig().getString("alipay.server-url", "https://openapi.alipay.com/gateway.do"));
            alipayConfig.setAppId(appId);
            alipayConfig.setPrivateKey(privateKey);
            alipayConfig.setFormat("json");
            alipayConfig.setCharset("UTF-8");
            // The "RSA2" sign type here matches the algorithm passed to the signature checks in
            // the callback handler.
            alipayConfig.setSignType("RSA2");

            // Certificate mode loads three certificate files resolved through getCertificatePath
            // and needs no Alipay public key string.
            if ("cert".equalsIgnoreCase(mode)) {
                String appCertPath = getCertificatePath("alipay.app-cert-path", "appCertPublicKey.crt");
                String alipayCertPath = getCertificatePath("alipay.alipay-cert-path",
                        "alipayCertPublicKey_RSA2.crt");
                String alipayRootCertPath = getCertificatePath("alipay.alipay-root-cert-path",
                        "alipayRootCert.crt");

                alipayConfig.setAppCertPath(appCertPath);
                alipayConfig.setAlipayPublicCertPath(alipayCertPath);
                alipayConfig.setRootCertPath(alipayRootCertPath);
                plugin.getLogger().info(messageManager.getLogMessage("alipay-cert-mode-enabled"));
            } else {
                String alipayPublicKey = plugin.getConfig().getString("alipay.alipay-public-key");
                // Public-key mode cannot verify Alipay's responses without the Alipay public key,
                // so a missing key aborts initialization.
                if (alipayPublicKey == null || alipayPublicKey.isEmpty()) {
                    plugin.getLogger().severe(messageManager.getLogMessage("alipay-missing-public-key"));
                    throw new IllegalStateException("支付宝支付配置错误：公钥模式下未设置支付宝公钥！");
                }
                alipayConfig.setAlipayPublicKey(alipayPublicKey);
                plugin.getLogger().info(messageManager.getLogMessage("alipay-public-key-mode-enabled"));
            }

            // Connection pool and timeout settings are applied only when enabled, which is the
            // default; otherwise the SDK's own defaults stay in effect.
            if (plugin.getConfig().getBoolean("alipay.performance.enabled", true)) {
                alipayConfig.setMaxIdleConnections(
                        plugin.getConfig().getInt("alipay.performance.max-idle-connections", 5));
                alipayConfig.setConnectTimeout(
                        plugin.getConfig().getInt("alipay.performance.connect-timeout", 3000));
                alipayConfig.setReadTimeout(
                        plugin.getConfig().getInt("alipay.performance.read-timeout", 15000));
                alipayConfig.setKeepAliveDuration(
                        plugin.getConfig().getLong("alipay.performance.keep-alive-duration", 10000L));
            }

            this.alipayClient = new DefaultAlipayClient(alipayConfig);
            plugin.getLogger().info(messageManager.getLogMessage("alipay-init-success", "mode", mode));

        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE,
                    messageManager.getLogMessage("alipay-config-failed"), e);
            throw new RuntimeException("支付宝支付服务初始化失败", e);
        }
    }

    /**
     * A missing or empty config value falls back to the default file name, so "alipayRootCert.crt"
     * becomes <dataFolder>/certs/alipayRootCert.crt. An absolute configured path is returned
     * unchanged, and resolving a relative one creates the certs folder as a side effect.
     */
    private String getCertificatePath(String configKey, String defaultFileName) {
        String configPath = plugin.getConfig().getString(configKey);
        if (configPath == null || configPath.isEmpty()) {
            configPath = defaultFileName;
        }
        // Relative paths are resolved against the plugin's certs folder
        if (!new File(configPath).isAbsolute()) {
            File certsDir = new File(plugin.getDataFolder(), "certs");
            if (!certsDir.exists()) {
                certsDir.mkdirs();
            }
            return new File(certsDir, configPath).getAbsolutePath();
        }
        return configPath;
    }

    @Override
    public String createOrder(UUID uuid, String playerName, double amountRmb, String orderId) {
        try {
            AlipayTradePrecreateRequest request = new AlipayTradePrecreateRequest();
            request.setNotifyUrl(notifyUrl);
            request.setReturnUrl(returnUrl);

            AlipayTradePrecreateModel model = new AlipayTradePrecreateModel();
            model.setOutTradeNo(orderId);
            // Locale.ROOT forces a dot as decimal separator whatever the server locale, e.g. 6.5
            // becomes "6.50" as the API expects.
            model.setTotalAmount(String.format(Locale.ROOT, "%.2f", amountRmb));
            model.setSubject("赞助-" + playerName);
            model.setBody("Minecraft服务器赞助 - " + playerName);
            // The unpaid order expires after 15 minutes.
            model.setTimeoutExpress("15m");

            request.setBizModel(model);

            AlipayTradePrecreateResponse response;
            // A client configured with certificates must be called through certificateExecute;
            // execute is used with the public-key setup.
            if ("cert".equalsIgnoreCase(mode)) {
                response = alipayClient.certificateExecute(request);
            } else {
                response = alipayClient.execute(request);
            }

            // Returns the QR code content on success; an API error or any exception returns null
            // after logging, so null always means no order was created.
            if (response.isSuccess()) {
                String qrCode = response.getQrCode();
                plugin.getLogger().info(messageManager.getLogMessage(
                        "log-order-created", "order", orderId, "amount", amountRmb));
                return qrCode;
            } else {
                plugin.getLogger().warning(messageManager.getLogMessage("alipay-order-failed",
                        "code", response.getCode(), "msg", response.getMsg(),
                        "subCode", response.getSubCode(), "subMsg", response.getSubMsg()));
                return null;
            }

        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE,
                    messageManager.getLogMessage("alipay-create-order-error"), e);
            return null;
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public CallbackServer.CallbackHandler getCallbackHandler() {
        // Each call builds a new handler, but as an inner class it shares this service's client
        // and mode.
        return new AlipayCallbackHandler();
    }

    class AlipayCallbackHandler implements CallbackServer.CallbackHandler {

        @Override
        public CallbackServer.CallbackResult handle(HttpExchange exchange) {
            // Alipay delivers notifications as POST forms, so other methods are rejected with 405
            // before the body is read.
            if (!"POST".equals(exchange.getRequestMethod())) {
                return new CallbackServer.CallbackResult(405,
                        "{\"code\":\"FAIL\",\"message\":\"Method Not Allowed\"}");
            }

            // The whole body is buffered in 1024-byte chunks before decoding as UTF-8, since the
            // form must be complete for signature checking.
            try (InputStream requestBody = exchange.getRequestBody()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = requestBody.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
                String body = new String(baos.toByteArray(), "UTF-8");

                // The notification body is application/x-www-form-urlencoded, which uses the same
                // key=value&key=value syntax as a query string.
                Map<String, String> params = parseQueryString(body);

                // The signature is checked before any field is read, so forged notifications are
                // rejected with 400 and credit nothing.
                if (!verifySignature(params)) {
                    plugin.getLogger().warning(messageManager.getLogMessage("alipay-callback-signature-invalid"));
                    return new CallbackServer.CallbackResult(400,
                            "{\"code\":\"FAIL\",\"message\":\"签名验证失败\"}");
                }

                String tradeStatus = params.get("trade_status");
                String orderId = params.get("out_trade_no");
                String totalAmount = params.get("total_amount");

                // Only these two statuses lead to crediting; other statuses are still answered
                // "success" so Alipay stops redelivering them.
                if ("TRADE_SUCCESS".equals(tradeStatus) || "TRADE_FINISHED".equals(tradeStatus)) {
                    // A missing or malformed total_amount throws here and is caught below,
                    // producing the 500 "failure" reply.
                    double amount = Double.parseDouble(totalAmount);
                    plugin.getLogger().info(messageManager.getLogMessage("callback-success",
                            "order", orderId, "amount", amount));

                    // Confirm with the Alipay API before crediting the payment
                    if (verifyOrderStatus(orderId)) {
                        // The handler runs on the HTTP server's thread, so crediting is moved onto
                        // the Bukkit main thread; the "success" reply is sent before that task
                        // runs.
                        Bukkit.getScheduler().runTask(plugin, () -> handleSuccessfulPayment(orderId, amount));
                    } else {
                        // Unconfirmed: any reply other than "success" makes Alipay deliver it again.
                        return new CallbackServer.CallbackResult(500, "failure");
                    }

                    return new CallbackServer.CallbackResult(200, "success");
                } else {
                    plugin.getLogger().info(messageManager.getLogMessage("callback-state-error", "state", tradeStatus));
                    return new CallbackServer.CallbackResult(200, "success");
                }

            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE,
                        messageManager.getLogMessage("callback-processing-error"), e);
                return new CallbackServer.CallbackResult(500, "failure");
            }
        }

        /**
         * Pairs without "=" or with an empty key are skipped, a later duplicate key overwrites an
         * earlier one, and a pair that fails to decode is stored raw, e.g. "a=1&=x&b" yields only
         * a=1.
         */
        private Map<String, String> parseQueryString(String query) {
            Map<String, String> result = new HashMap<>();
            if (query == null || query.isEmpty()) {
                return result;
            }
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx > 0) {
                    String key = pair.substring(0, idx);
                    String value = pair.substring(idx + 1);
                    try {
                        key = URLDecoder.decode(key, "UTF-8");
                        value = URLDecoder.decode(value, "UTF-8");
                        result.put(key, value);
                    } catch (Exception e) {
                        plugin.getLogger().warning("URL解码失败: " + e.getMessage());
                        result.put(key, value);
                    }
                }
            }
            // Default the sign type when the notification omits it
            if (!result.containsKey("sign_type")) {
                result.put("sign_type", "RSA2");
            }
            return result;
        }

        private boolean verifySignature(Map<String, String> params) {
            try {
                // Verification runs on a copy, so the caller's map stays as parsed.
                Map<String, String> paramsToVerify = new HashMap<>(params);
                if ("cert".equalsIgnoreCase(mode)) {
                    // Uses the same certificate path resolution as initConfig, so both read the
                    // same Alipay public certificate file.
                    String alipayCertPath = getCertificatePath("alipay.alipay-cert-path",
                            "alipayCertPublicKey_RSA2.crt");
                    return AlipaySignature.rsaCertCheckV1(paramsToVerify, alipayCertPath, "UTF-8", "RSA2");
                } else {
                    String alipayPublicKey = plugin.getConfig().getString("alipay.alipay-public-key");
                    return AlipaySignature.rsaCheckV1(paramsToVerify, alipayPublicKey, "UTF-8", "RSA2");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("支付宝签名验证失败: " + e.getMessage());
                // Any exception during verification counts as an invalid signature and leads to
                // the 400 reply.
                return false;
            }
        }

        /**
         * Queries the trade by out_trade_no and returns true only when the call succeeds and the
         * status is TRADE_SUCCESS or TRADE_FINISHED; API errors and exceptions return false, which
         * the handler turns into a 500 reply.
         */
        private boolean verifyOrderStatus(String orderId) {
            try {
                AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
                AlipayTradeQueryModel model = new AlipayTradeQueryModel();
                model.setOutTradeNo(orderId);
                request.setBizModel(model);

                AlipayTradeQueryResponse response;
                if ("cert".equalsIgnoreCase(mode)) {
                    response = alipayClient.certificateExecute(request);
                } else {
                    response = alipayClient.execute(request);
                }

                if (!response.isSuccess()) {
                    return false;
                }

                String tradeStatus = response.getTradeStatus();
                return "TRADE_SUCCESS".equals(tradeStatus) || "TRADE_FINISHED".equals(tradeStatus);
            } catch (Exception e) {
                plugin.getLogger().warning("验证订单状态失败: " + e.getMessage());
                return false;
            }
        }
    }
}

// Stands in for the WeChat Pay v2 API server (api.mch.weixin.qq.com): a billing service that
// answers unpaid. Orders are NOTPAY until closed; nothing here marks an order paid.
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WechatPayServer {

    private static final XmlMapper XML = new XmlMapper();

    private final HttpServer server;
    private final String apiKey;
    private final Set<String> closed = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> transfers = new ConcurrentHashMap<>();

    /**
     * Serves HTTPS with the key in keystorePath (PKCS12) when it is given, plain HTTP otherwise.
     * Port 0 picks a free port.
     */
    public WechatPayServer(String host, int port, String apiKey, String keystorePath, String keystorePassword)
            throws Exception {
        this.apiKey = apiKey;
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (keystorePath == null) {
            server = HttpServer.create(address, 0);
        } else {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystorePath)) {
                keyStore.load(in, keystorePassword.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, keystorePassword.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            // No client certificate is requested, unlike WeChat Pay, whose enterprise transfer
            // calls need the merchant's API certificate.
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/", this::handle);
    }

    /** Args: host port apiKey [keystorePath keystorePassword]. */
    public static void main(String[] args) throws Exception {
        WechatPayServer s = new WechatPayServer(args[0], Integer.parseInt(args[1]), args[2],
                args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
        s.start();
        System.out.println("WeChat Pay stand-in on " + args[0] + ":" + s.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = XML.readValue(exchange.getRequestBody(), new TypeReference<Map<String, String>>() {
        });
        byte[] body = XML.writer().withRootName("xml")
                .writeValueAsBytes(answer(exchange.getRequestURI().getPath(), request));
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, String> answer(String path, Map<String, String> request) {
        // Replies carry no nonce_str or sign, unlike WeChat Pay, which signs every answer it
        // returns.
        Map<String, String> reply = new LinkedHashMap<>();
        // Any sign_type in the request is ignored and only MD5 is checked, unlike WeChat Pay,
        // which also accepts HMAC-SHA256 when sign_type names it.
        if (!sign(request).equals(request.get("sign"))) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "签名错误");
            return reply;
        }
        reply.put("return_code", "SUCCESS");
        reply.put("return_msg", "OK");
        reply.put("result_code", "SUCCESS");
        String tradeNo = request.get("out_trade_no");
        String partnerTradeNo = request.get("partner_trade_no");
        switch (path) {
            case "/pay/orderquery" -> {
                reply.put("appid", request.get("appid"));
                reply.put("mch_id", request.get("mch_id"));
                reply.put("out_trade_no", tradeNo);
                reply.put("trade_state", closed.contains(tradeNo) ? "CLOSED" : "NOTPAY");
            }
            case "/pay/closeorder" -> closed.add(tradeNo);
            case "/mmpaymkttransfers/promotion/transfers" -> {
                transfers.put(partnerTradeNo, request);
                reply.put("mch_appid", request.get("mch_appid"));
                reply.put("mchid", request.get("mchid"));
                reply.put("partner_trade_no", partnerTradeNo);
            }
            case "/mmpaymkttransfers/gettransferinfo" -> {
                Map<String, String> transfer = transfers.get(partnerTradeNo);
                if (transfer == null) {
                    reply.put("result_code", "FAIL");
                    reply.put("err_code", "NOT_FOUND");
                } else {
                    reply.put("partner_trade_no", partnerTradeNo);
                    // Transfers stay PROCESSING here for good, whereas WeChat Pay moves them on to
                    // SUCCESS or FAILED.
                    reply.put("status", "PROCESSING");
                    reply.put("openid", transfer.get("openid"));
                    reply.put("payment_amount", transfer.get("amount"));
                }
            }
            default -> {
                reply.put("result_code", "FAIL");
                reply.put("err_code", "NOT_FOUND");
            }
        }
        return reply;
    }

    private String sign(Map<String, String> params) {
        String joined = new TreeMap<>(params).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((joined + "&key=" + apiKey).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(md5);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

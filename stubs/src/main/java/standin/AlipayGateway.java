// Stands in for the Alipay open-API gateway (openapi.alipay.com/gateway.do), as the Alipay SDK's
// DefaultAlipayClient talks to it. It is a billing service that answers unpaid: an order it
// records stays WAIT_BUYER_PAY. Nothing in it, its arguments or a setting marks an order paid;
// only a test, in-process, may override tradeStatus.
package standin;

import com.alipay.api.internal.util.AlipaySignature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP gateway on 127.0.0.1. Each request's sign (RSA2) is checked with the app public key it is
 * given; alipay.trade.precreate records the order and answers a qr_code link to this gateway;
 * alipay.trade.query answers the recorded order's status, or trade-not-exist. Answers are signed
 * with the gateway's private key, and carry alipay_cert_sn when it is started with a certificate.
 */
public class AlipayGateway {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final String appPublicKey;
    private final String privateKey;
    private final String certSn;
    /** out_trade_no to total_amount of the orders precreated here. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();

    /**
     * @param port          the port on 127.0.0.1, 0 for a free one
     * @param appPublicKey  the app's RSA public key (Base64 X.509), checks the requests' sign
     * @param privateKey    the gateway's RSA private key (Base64 PKCS#8), signs the answers
     * @param certPath      the gateway's certificate file for cert mode, or null
     */
    public AlipayGateway(int port, String appPublicKey, String privateKey, String certPath) throws Exception {
        this.appPublicKey = appPublicKey;
        this.privateKey = privateKey;
        this.certSn = certPath == null ? null : AlipaySignature.getCertSN(certPath);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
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

    /** The status of a recorded order. The gateway is a billing service: it is never paid here. */
    protected String tradeStatus(String outTradeNo) {
        return "WAIT_BUYER_PAY";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                // The qr_code link: shows the order and its (unpaid) status.
                String no = path.startsWith("/qr/") ? path.substring(4) : "";
                String amount = orders.get(no);
                reply(exchange, amount == null ? 404 : 200, amount == null ? "no such order"
                        : "out_trade_no=" + no + " total_amount=" + amount + " trade_status=" + tradeStatus(no));
                return;
            }
            // System parameters come in the query string, biz_content in the form body.
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String method = params.getOrDefault("method", "");
            String node = method.isEmpty() ? "error_response" : method.replace('.', '_') + "_response";

            Map<String, Object> body = new LinkedHashMap<>();
            String sign = params.get("sign");
            if (!checks(params, sign)) {
                error(body, "40002", "Invalid Arguments", "isv.invalid-signature", "验签出错");
            } else {
                JsonNode biz = JSON.readTree(params.getOrDefault("biz_content", "{}"));
                String no = biz.path("out_trade_no").asText();
                if ("alipay.trade.precreate".equals(method) && !no.isEmpty()) {
                    orders.put(no, biz.path("total_amount").asText());
                    success(body);
                    body.put("out_trade_no", no);
                    body.put("qr_code", "http://127.0.0.1:" + getPort() + "/qr/" + no);
                } else if ("alipay.trade.query".equals(method) && orders.containsKey(no)) {
                    success(body);
                    body.put("out_trade_no", no);
                    body.put("trade_status", tradeStatus(no));
                    body.put("total_amount", orders.get(no));
                } else if ("alipay.trade.query".equals(method)) {
                    error(body, "40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在");
                } else {
                    error(body, "40002", "Invalid Arguments", "isv.invalid-method", "不存在的方法名");
                }
            }
            // The SDK checks the sign over the response object's exact text.
            String content = JSON.writeValueAsString(body);
            StringBuilder answer = new StringBuilder("{\"").append(node).append("\":").append(content);
            if (certSn != null) {
                answer.append(",\"alipay_cert_sn\":\"").append(certSn).append('"');
            }
            answer.append(",\"sign\":\"").append(AlipaySignature.rsaSign(content, privateKey, "UTF-8", "RSA2"))
                    .append("\"}");
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** Checks the request's sign over its other parameters, sorted, as the SDK made it. */
    private boolean checks(Map<String, String> params, String sign) {
        try {
            String content = AlipaySignature.getSignCheckContentV2(new HashMap<>(params));
            return sign != null && AlipaySignature.rsa256CheckContent(content, sign, appPublicKey, "UTF-8");
        } catch (Exception e) {
            return false;
        }
    }

    private static void success(Map<String, Object> body) {
        body.put("code", "10000");
        body.put("msg", "Success");
    }

    private static void error(Map<String, Object> body, String code, String msg, String subCode, String subMsg) {
        body.put("code", code);
        body.put("msg", msg);
        body.put("sub_code", subCode);
        body.put("sub_msg", subMsg);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A key file's Base64 body: PEM armour lines and white space dropped. */
    private static String key(String file) throws IOException {
        return Files.readString(Path.of(file)).replaceAll("-----[^-]+-----|\\s", "");
    }

    /** Args: port app-public-key-file gateway-private-key-file [gateway-cert-file]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: AlipayGateway <port> <app-public-key-file> <gateway-private-key-file>"
                    + " [gateway-cert-file]");
            System.exit(2);
        }
        AlipayGateway gateway = new AlipayGateway(Integer.parseInt(args[0]), key(args[1]), key(args[2]),
                args.length > 3 ? args[3] : null);
        gateway.start();
        System.out.println("Alipay gateway stand-in on http://127.0.0.1:" + gateway.getPort() + "/gateway.do"
                + (gateway.certSn != null ? " (cert mode, alipay_cert_sn " + gateway.certSn + ")" : ""));
    }
}

/*
 * Drives the plug-in through whole Alipay payments. A player's ypay command creates an order at a
 * local AlipayGateway, a signed notify is posted to the plug-in's callback port, and the tests
 * check which notifies are credited and for how much. Three RSA key pairs act as the app, the
 * gateway and an unknown signer. The paid set is shared state: a gateway reports an order paid
 * only once its id has been added. Later tests reload config.yml, so the economy, keys and gateway
 * change from test to test.
 */
package org.draridex.yupay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.api.internal.util.AlipaySignature;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.AlipayGateway;

/** The plug-in against the Alipay gateway stand-in; the tests share one database and run in name order. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PayServiceTest extends PluginTest {
    /**
     * app signs the plug-in's requests, gw signs the gateway's replies and notifies, and other is
     * a key the gateway does not know.
     */
    static KeyPair app, gw, other;
    static int port;
    /**
     * A concurrent set, read by the gateway's tradeStatus while the tests add order ids.
     */
    static final Set<String> paid = ConcurrentHashMap.newKeySet();
    static AlipayGateway gateway;

    @BeforeAll
    static void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        app = generator.generateKeyPair();
        gw = generator.generateKeyPair();
        other = generator.generateKeyPair();
        gateway = gateway(null);
        gateway.start();
        // Binds port 0 to find a free port and closes the socket at once, so the plug-in's
        // callback server can take that port when it starts.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start(config(app, gateway, ""));
    }

    /** A gateway that reports the orders in paid as paid. */
    static AlipayGateway gateway(String cert) throws Exception {
        return new AlipayGateway(0, b(app.getPublic()), b(gw.getPrivate()), cert) {
            @Override
            protected String tradeStatus(String outTradeNo) {
                // Any order not in paid falls back to the gateway's own status, so a correctly
                // signed notify for it gets 500 in the first test.
                return paid.contains(outTradeNo) ? "TRADE_SUCCESS" : super.tradeStatus(outTradeNo);
            }
        };
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    static String b(Key key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    static String config(KeyPair appKeys, AlipayGateway to, String more) {
        // Indentation builds nested YAML. more lands at the alipay level when it is indented two
        // spaces, as "  mode: cert\n", and at the top level otherwise, as the economy block.
        return "callback-port: " + port + "\nalipay:\n  app-id: '1'\n  server-url: http://127.0.0.1:" + to.getPort()
                + "/gateway.do\n  merchant-private-key: " + b(appKeys.getPrivate()) + "\n  alipay-public-key: "
                + b(gw.getPublic()) + "\n" + more;
    }

    static void reload(String config) throws Exception {
        Files.writeString(dir.resolve("Yupay/config.yml"), config);
        // Checking for the success text stops the test here if the reload reports failure.
        assertTrue(run("console yupay reload").contains("配置已重新加载！"));
    }

    /** Pays as that player and gives the order id carried by the shown link. */
    static String pay(String line, AlipayGateway at) throws Exception {
        String output = run(line);
        // The QR link carries the gateway address URL-encoded, so the pattern matches %3A and %2F
        // and captures the order id, which starts with MC.
        Matcher m = Pattern.compile("127\\.0\\.0\\.1%3A" + at.getPort() + "%2Fqr%2F(MC\\w+)").matcher(output);
        assertTrue(m.find(), output);
        return m.group(1);
    }

    /** Posts a notify (a GET when form is null) and waits for the crediting it schedules. */
    static int notify(Map<String, String> form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/pay/alipay/notify"));
        // Form fields are URL-encoded and joined with & into a POST body.
        if (form != null) {
            StringBuilder body = new StringBuilder();
            form.forEach((k, v) -> body.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
            request.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        int status = HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString()).statusCode();
        // Crediting runs as a scheduled main-thread task, so the test waits until the scheduler is
        // idle before it checks balances.
        server.getScheduler().awaitIdle();
        return status;
    }

    static Map<String, String> paidNotify(String order, String amount, KeyPair signer) throws Exception {
        Map<String, String> form = new TreeMap<>(Map.of("out_trade_no", order, "total_amount", amount,
                "trade_status", "TRADE_SUCCESS", "app_id", "1"));
        // The sign covers the sorted fields without sign, in the RSA2 scheme, with signer's
        // private key. Only a gw signature matches the plug-in's alipay-public-key.
        form.put("sign", AlipaySignature.rsaSign(AlipaySignature.getSignCheckContentV1(new TreeMap<>(form)),
                b(signer.getPrivate()), "UTF-8", "RSA2"));
        return form;
    }

    @Test
    void a_payAndNotifyCreditOnlyAPaidTradeOnce() throws Exception {
        String order = pay("Steve ypay 10", gateway);
        assertNotNull(plugin.getPaymentDAO().getPlayerUUIDByOrderId(order));
        assertEquals(0, plugin.getTotalAmountByPlayer("Steve"));

        // A GET gets 405, an app-signed notify fails the signature check with 400, and a gw-signed
        // notify for an unpaid order gets 500. None of these credit Steve.
        assertEquals(405, notify(null));
        assertEquals(400, notify(paidNotify(order, "10.00", app)));
        assertEquals(500, notify(paidNotify(order, "10.00", gw)));
        assertEquals(0, plugin.getTotalAmountByPlayer("Steve"));

        paid.add(order);
        out.reset();
        // Once the order is paid, the notify credits 10 yuan as 1000 in Vault, a rate of 100. A
        // repeated notify still answers 200 but credits nothing.
        assertEquals(200, notify(paidNotify(order, "10.00", gw)));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[Steve] sound BLOCK_NOTE_BLOCK_PLING"));
        assertEquals(10, plugin.getTotalAmountByPlayer("Steve"));
        assertEquals(1000, server.economy.getBalance(server.player("Steve")));
        assertEquals(200, notify(paidNotify(order, "10.00", gw)));
        assertEquals(1000, server.economy.getBalance(server.player("Steve")));
    }

    @Test
    void b_playerPointsGetWholePoints() throws Exception {
        reload(config(app, gateway, "economy:\n  type: playerpoints\n"));
        String order = pay("Alex ypay 2.5", gateway);
        paid.add(order);
        assertEquals(200, notify(paidNotify(order, "2.50", gw)));
        // 2.50 at the same rate of 100 gives 250 whole points.
        assertEquals(250, server.playerPoints.getAPI().look(server.player("Alex").getUniqueId()));
    }

    @Test
    void c_orderFailsWhenTheGatewayRefusesTheAppKey() throws Exception {
        reload(config(other, gateway, ""));
        String output = run("Steve ypay 10");
        // The gateway knows only the app key, so an order signed with other is refused and the
        // player sees the gateway's error code.
        assertTrue(output.contains("订单创建失败") && output.contains("isv.invalid-signature"), output);
    }

    @Test
    void d_certModeCreatesOrdersAndCreditsNotifies() throws Exception {
        Files.createDirectories(dir.resolve("Yupay/certs"));
        // Self-signed certificates for the app, a root and the gateway are written under
        // Yupay/certs before the reload reads them; the gateway also gets its own certificate
        // path.
        cert(app, "appCertPublicKey.crt");
        cert(gw, "alipayRootCert.crt");
        String gatewayCert = cert(gw, "alipayCertPublicKey_RSA2.crt");
        AlipayGateway certGateway = gateway(gatewayCert);
        certGateway.start();
        try {
            reload(config(app, certGateway, "  mode: cert\n"));
            String order = pay("Steve ypay 1", certGateway);
            paid.add(order);
            assertEquals(200, notify(paidNotify(order, "1.00", gw)));
            // Steve's 1 is added to the 10 from the first test, because the tests share one
            // database.
            assertEquals(11, plugin.getTotalAmountByPlayer("Steve"));
        } finally {
            certGateway.stop();
        }
    }

    @SuppressWarnings("deprecation")
    static String cert(KeyPair keys, String file) throws Exception {
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=" + file);
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date());
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(generator.generate(keys.getPrivate()).getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        return Files.writeString(dir.resolve("Yupay/certs/" + file), pem).toString();
    }
}

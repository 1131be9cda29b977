package org.draridex.yupay.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP server that receives the pay services' payment notifications: each path goes to its
 * handler, and the handler's result is written back.
 */
public class CallbackServer {
    private final int port;
    private final Map<String, CallbackHandler> handlers = new LinkedHashMap<>();
    private HttpServer server;

    public CallbackServer(int port) {
        this.port = port;
    }

    /** Routes a path, e.g. /pay/alipay/notify, to a handler. Takes effect on start. */
    public void addHandler(String path, CallbackHandler handler) {
        handlers.put(path, handler);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        handlers.forEach((path, handler) -> server.createContext(path, exchange -> respond(exchange, handler)));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void respond(HttpExchange exchange, CallbackHandler handler) throws IOException {
        try (exchange) {
            CallbackResult result = handler.handle(exchange);
            byte[] body = result.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (result.body.startsWith("{")
                    ? "application/json" : "text/plain") + ";charset=utf-8");
            exchange.sendResponseHeaders(result.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Handles the requests of one path. */
    public interface CallbackHandler {
        CallbackResult handle(HttpExchange exchange);
    }

    /** The HTTP status and body to answer with. */
    public static class CallbackResult {
        private final int status;
        private final String body;

        public CallbackResult(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}

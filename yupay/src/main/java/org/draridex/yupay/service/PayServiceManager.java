package org.draridex.yupay.service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.draridex.yupay.Yupay;

/**
 * Holds the pay services that config.yml enables, by lower-case key, and the callback server that
 * receives their notifications at /pay/&lt;key&gt;/notify.
 */
public class PayServiceManager {
    private final Yupay plugin;
    private final Map<String, BasePayService> payServices = new LinkedHashMap<>();
    private CallbackServer callbackServer;

    public PayServiceManager(Yupay plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates each enabled service; one whose construction fails is logged and skipped. The callback
     * server is started on callback-port when at least one service is there.
     */
    public void init() throws Exception {
        if (plugin.getConfig().getBoolean("alipay.enabled", true)) {
            try {
                payServices.put("alipay", new AlipayService(plugin));
            } catch (Exception e) {
                plugin.getLogger().warning(plugin.getMessageManager().getLogMessage("pay-service-init-failed",
                        "service", "alipay", "error", e.getMessage()));
            }
        }
        if (payServices.isEmpty()) {
            return;
        }
        int port = plugin.getConfig().getInt("callback-port", 8080);
        callbackServer = new CallbackServer(port);
        payServices.forEach((key, service) ->
                callbackServer.addHandler("/pay/" + key + "/notify", service.getCallbackHandler()));
        callbackServer.start();
        plugin.getLogger().info(plugin.getMessageManager().getLogMessage("callback-server-started", "port", port));
    }

    public Map<String, BasePayService> getAllPayServices() {
        return payServices;
    }

    public BasePayService getPayService(String key) {
        return payServices.get(key);
    }

    /** The configured default method when that service is there, else null. */
    public String getDefaultPayMethod() {
        String key = plugin.getConfig().getString("pay-services.default", "alipay").toLowerCase();
        return payServices.containsKey(key) ? key : null;
    }

    /** The service's QR code content, or null for an unknown key or a failed order. */
    public String createOrder(String key, UUID uuid, String playerName, double amount, String orderId) {
        BasePayService service = payServices.get(key);
        return service == null ? null : service.createOrder(uuid, playerName, amount, orderId);
    }

    public void stopAll() {
        payServices.values().forEach(BasePayService::stop);
        if (callbackServer != null) {
            callbackServer.stop();
        }
    }
}

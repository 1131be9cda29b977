package org.draridex.yupay.service;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.draridex.yupay.Yupay;
import org.draridex.yupay.utils.MessageManager;
import org.draridex.yupay.utils.SoundUtils;

/**
 * A pay service: it creates orders, answers its payment callbacks and credits confirmed payments.
 */
public abstract class BasePayService {
    protected final Yupay plugin;
    protected final MessageManager messageManager;
    private final String name;

    public BasePayService(Yupay plugin, String name) {
        this.plugin = plugin;
        this.messageManager = plugin.getMessageManager();
        this.name = name;
    }

    /** The display name, e.g. 支付宝支付. */
    public String getName() {
        return name;
    }

    /** Creates the order and returns the QR code content, or null when it failed. */
    public abstract String createOrder(UUID uuid, String playerName, double amountRmb, String orderId);

    public abstract void stop();

    /** The handler of this service's payment notifications. */
    public abstract CallbackServer.CallbackHandler getCallbackHandler();

    /**
     * Runs on the main thread for a confirmed payment. The payment is marked SUCCESS, and only when
     * this call changed it is the order's player credited amount × economy.rate, so a repeated
     * notification credits nothing. PlayerPoints get whole points.
     */
    protected void handleSuccessfulPayment(String orderId, double amount) {
        if (!plugin.getPaymentDAO().completePayment(orderId)) {
            plugin.getLogger().info(messageManager.getLogMessage("log-payment-already-completed", "order", orderId));
            return;
        }
        UUID uuid = plugin.getPaymentDAO().getPlayerUUIDByOrderId(orderId);
        double credit = amount * plugin.getExchangeRate();
        String shown = String.format("%.2f", credit);
        if ("playerpoints".equals(plugin.getEconomyType()) && plugin.getPlayerPointsAPI() != null) {
            int points = (int) Math.round(credit);
            plugin.getPlayerPointsAPI().give(uuid, points);
            shown = String.valueOf(points);
        } else if ("vault".equals(plugin.getEconomyType()) && plugin.getVaultEconomy() != null) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            plugin.getVaultEconomy().depositPlayer(offlinePlayer, credit);
        } else {
            plugin.getLogger().severe(messageManager.getLogMessage("log-economy-unavailable",
                    "type", plugin.getEconomyType(), "order", orderId));
            return;
        }
        plugin.getLogger().info(messageManager.getLogMessage("log-payment-credited",
                "order", orderId, "player", uuid, "amount", String.format("%.2f", amount), "credit", shown));

        // 玩家在线时通知到账
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            messageManager.sendMessage(player, "payment-success",
                    "amount", String.format("%.2f", amount), "credit", shown);
            SoundUtils.playSuccessSound(player);
        }
    }
}

/*
 * Handles the player pay command: it checks an amount and an optional pay method, then creates an
 * order off the main thread and shows the player a clickable QR code for it. The synchronous part
 * only checks input and sends a creating-order message. The async task records the payment row
 * through PaymentDAO and asks PayServiceManager for a payment URL, then hands the result back to
 * the main thread, where the URL is encoded into the configured QR image API and sent as messages.
 * Tab completion offers fixed amounts and the names of registered pay services.
 */
package org.draridex.yupay.commands;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.draridex.yupay.Yupay;
import org.draridex.yupay.utils.SoundUtils;

public class PayCommand implements CommandExecutor, TabCompleter {
    private final Yupay plugin;

    public PayCommand(Yupay plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        // Only players can pay, since each order is tied to the sender's UUID and name.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendRawMessage(sender, "player-only");
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            plugin.getMessageManager().sendMessage(sender, "usage-error");
            return true;
        }

        double amount;
        String payMethod = null;

        try {
            // Parse errors land in the catch below; e.g. "abc" fails there, while "1e5" parses to
            // 100000.0 and fails the range check.
            amount = Double.parseDouble(args[0]);
            // Accepted amounts run from 0.01 to 99999.0, both inclusive; NaN is rejected too.
            if (Double.isNaN(amount) || amount < 0.01 || amount > 99999.0) {
                plugin.getMessageManager().sendMessage(sender, "invalid-amount");
                return true;
            }

            if (args.length >= 2) {
                // Method names are matched lower-cased against the pay service keys, e.g. "ABC" is
                // looked up as "abc".
                payMethod = args[1].toLowerCase();
            }
        } catch (NumberFormatException e) {
            plugin.getMessageManager().sendMessage(sender, "invalid-amount");
            return true;
        }

        // 如果指定了支付方法，检查其是否存在
        if (payMethod != null) {
            Map<String, ?> availablePayServices = plugin.getPayServiceManager().getAllPayServices();
            if (!availablePayServices.containsKey(payMethod)) {
                plugin.getMessageManager().sendMessage(sender, "pay-method-not-found");
                plugin.getMessageManager().sendRawMessage(sender, "available-pay-methods",
                        "methods", String.join(", ", availablePayServices.keySet()));
                return true;
            }
        }

        plugin.getMessageManager().sendMessage(sender, "creating-order");

        // 异步任务中使用的最终支付方式（未指定时使用默认方式）
        final String finalPayMethod = payMethod == null ? plugin.getPayServiceManager().getDefaultPayMethod() : payMethod;

        // The database write and order creation run on an async thread, keeping them off the
        // server's main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The id is "MC", the current epoch milliseconds and the first 8 characters of the
            // UUID, e.g. a UUID starting "1a2b3c4d-" gives "MC<millis>1a2b3c4d".
            String orderId = "MC" + System.currentTimeMillis() + player.getUniqueId().toString().substring(0, 8);
            // The payment row is written before the order is requested, so it exists even when
            // createOrder returns null.
            plugin.getPaymentDAO().createPayment(player.getUniqueId(), player.getName(), amount, orderId);

            String qrCodeUrl = plugin.getPayServiceManager().createOrder(
                    finalPayMethod,
                    player.getUniqueId(),
                    player.getName(),
                    amount,
                    orderId
            );

            // Messages and the sound are sent back through runTask, so they run on the main
            // thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (qrCodeUrl != null) {
                    String qrApiUrl = plugin.getConfig().getString("qrcode.api-url",
                            "https://api.qrserver.com/v1/create-qr-code/?size=200x200&data=");
                    try {
                        // The whole payment URL is percent-encoded, so its own query characters
                        // survive as the data value appended to the QR API URL.
                        String encodedUrl = URLEncoder.encode(qrCodeUrl, "UTF-8");
                        String finalQrCodeUrl = qrApiUrl + encodedUrl;
                        TextComponent qrComponent = plugin.getMessageManager().createQRCodeComponent(amount, finalQrCodeUrl);
                        plugin.getMessageManager().sendMessage(sender, "order-success");
                        plugin.getMessageManager().sendJsonMessage(sender, qrComponent);
                        plugin.getMessageManager().sendRawMessage(sender, "pay-method-display",
                                "method", plugin.getPayServiceManager().getPayService(finalPayMethod).getName());
                        plugin.getMessageManager().sendRawMessage(sender, "waiting");
                        SoundUtils.playSound(player, "NOTE_PLING", 1.0f, 1.0f);
                    } catch (Exception e) {
                        plugin.getLogger().warning(plugin.getMessageManager().getLogMessage(
                                "log-qr-url-failed", "error", e.getMessage()));
                        plugin.getMessageManager().sendMessage(sender, "order-failed");
                    }
                } else {
                    plugin.getMessageManager().sendMessage(sender, "order-failed");
                    if (finalPayMethod == null) {
                        // 如果没有可用的支付方式且创建失败，显示可用的支付方式
                        Map<String, ?> availablePayServices = plugin.getPayServiceManager().getAllPayServices();
                        if (!availablePayServices.isEmpty()) {
                            plugin.getMessageManager().sendRawMessage(sender, "available-pay-methods",
                                    "methods", String.join(", ", availablePayServices.keySet()));
                        }
                    }
                }
            });
        });
        return true;
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // These suggestions are fixed and are not filtered by what the player has typed.
        if (args.length == 1) {
            // 提供一些常用金额建议
            completions.add("10");
            completions.add("20");
            completions.add("50");
            completions.add("100");
            completions.add("200");
            completions.add("500");
        } else if (args.length == 2) {
            // 获取支付服务管理器中的所有支付服务
            Map<String, ?> availablePayServices = plugin.getPayServiceManager().getAllPayServices();
            completions.addAll(availablePayServices.keySet());

            // 添加默认支付方式
            String defaultMethod = plugin.getPayServiceManager().getDefaultPayMethod();
            // The default is listed with a marker suffix only when it is not already one of the
            // service keys.
            if (!completions.contains(defaultMethod)) {
                completions.add(defaultMethod + " (默认)");
            }
        }

        return completions;
    }
}

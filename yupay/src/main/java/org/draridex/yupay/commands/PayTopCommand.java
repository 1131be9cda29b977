/*
 * Prints the ten highest payers from PaymentDAO between header and footer messages, or an
 * empty-list message when there are none, querying on the calling thread.
 */
package org.draridex.yupay.commands;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.draridex.yupay.Yupay;

public class PayTopCommand implements CommandExecutor {
    private final Yupay plugin;

    public PayTopCommand(Yupay plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        // The limit is fixed at 10, and unlike PayCommand this query runs synchronously.
        List<Map<String, Object>> topPlayers = plugin.getPaymentDAO().getTopPlayers(10);

        plugin.getMessageManager().sendRawMessage(sender, "top-header");

        if (topPlayers.isEmpty()) {
            plugin.getMessageManager().sendRawMessage(sender, "top-empty");
        } else {
            for (int i = 0; i < topPlayers.size(); i++) {
                Map<String, Object> playerData = topPlayers.get(i);
                String playerName = (String) playerData.get("name");
                // Each row must carry "name" as a String and "amount" as a Double; ranks start at
                // 1 and amounts show two decimals, e.g. 12.5 becomes 12.50.
                double totalAmount = (Double) playerData.get("amount");

                plugin.getMessageManager().sendRawMessage(sender, "top-format",
                        "rank", String.valueOf(i + 1),
                        "player", playerName,
                        "amount", String.format("%.2f", totalAmount));
            }
        }

        plugin.getMessageManager().sendRawMessage(sender, "top-footer");
        return true;
    }
}

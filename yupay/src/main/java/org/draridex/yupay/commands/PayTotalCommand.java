/*
 * Reports how much a player has paid: no argument shows the sender's own total, "all" shows the
 * server-wide total to holders of yupay.admin, and any other name shows that player's total. Tab
 * completion suggests online player names plus "all" for admins.
 */
package org.draridex.yupay.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.draridex.yupay.Yupay;

public class PayTotalCommand implements CommandExecutor, TabCompleter {
    private final Yupay plugin;

    public PayTotalCommand(Yupay plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        if (args.length == 0) {
            // Consoles are refused here because the sender's own total is looked up by player
            // UUID.
            if (!(sender instanceof Player)) {
                plugin.getMessageManager().sendRawMessage(sender, "player-only");
                return true;
            }

            Player player = (Player) sender;
            double totalAmount = plugin.getPaymentDAO().getTotalAmountByUUID(player.getUniqueId().toString());
            plugin.getMessageManager().sendMessage(sender, "total-self",
                    "amount", String.format("%.2f", totalAmount));
        } else if (args.length == 1) {
            String targetName = args[0];

            // Matched case-insensitively, so a player actually named "all" cannot be looked up by
            // name here.
            if (targetName.equalsIgnoreCase("all")) {
                if (!sender.hasPermission("yupay.admin")) {
                    plugin.getMessageManager().sendMessage(sender, "no-permission");
                    return true;
                }

                double totalAll = plugin.getPaymentDAO().getTotalAmountAll();
                plugin.getMessageManager().sendMessage(sender, "total-all",
                        "amount", String.format("%.2f", totalAll));
                return true;
            }

            // An exact online name resolves to a UUID lookup; offline or inexact names fall back
            // to a lookup by stored name.
            Player targetPlayer = Bukkit.getPlayerExact(targetName);
            double totalAmount;

            if (targetPlayer != null) {
                totalAmount = plugin.getPaymentDAO().getTotalAmountByUUID(targetPlayer.getUniqueId().toString());
            } else {
                totalAmount = plugin.getPaymentDAO().getTotalAmountByPlayer(targetName);
            }

            // A total of zero or less is reported as not found, so a known player with no payments
            // gets the same message as an unknown name.
            if (totalAmount > 0) {
                plugin.getMessageManager().sendMessage(sender, "total-other",
                        "player", targetName,
                        "amount", String.format("%.2f", totalAmount));
            } else {
                plugin.getMessageManager().sendMessage(sender, "total-not-found");
            }
        } else {
            // Two or more arguments show the usage message.
            plugin.getMessageManager().sendMessage(sender, "total-usage");
        }
        return true;
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd,
                                      @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first argument gets suggestions, and names are not filtered by the typed
        // prefix.
        if (args.length == 1) {
            // 提供在线玩家建议
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
            // 提供all选项（仅管理员）
            if (sender.hasPermission("yupay.admin")) {
                completions.add("all");
            }
        }

        return completions;
    }
}

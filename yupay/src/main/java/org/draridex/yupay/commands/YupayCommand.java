package org.draridex.yupay.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.draridex.yupay.Yupay;

/**
 * The admin command. "reload" re-reads every configuration for holders of yupay.admin; anything else
 * shows the usage.
 */
public class YupayCommand implements CommandExecutor {
    private final Yupay plugin;

    public YupayCommand(Yupay plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("yupay.admin")) {
                plugin.getMessageManager().sendMessage(sender, "no-permission");
                return true;
            }
            // The message manager is replaced by a reload, so it is fetched again afterwards.
            boolean reloaded = plugin.reloadAllConfigurations();
            plugin.getMessageManager().sendMessage(sender, reloaded ? "reload-success" : "reload-failed");
            return true;
        }
        plugin.getMessageManager().sendRawMessage(sender, "yupay-usage");
        return true;
    }
}

/*
 * execute skips Bukkit's plugin-enabled and permission checks and its usage message, and with no
 * executor it returns false.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's PluginCommand: a command of plugin.yml run by its executor.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = tabCompleter == null ? null : tabCompleter.onTabComplete(sender, this, alias, args);
        return result == null ? new ArrayList<>() : result;
    }
}

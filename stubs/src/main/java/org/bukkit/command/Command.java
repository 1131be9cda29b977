package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's Command: a name and its aliases. While the command is registered to a
 * command map, new aliases wait until it is unregistered.
 */
public class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private List<String> activeAliases = new ArrayList<>();
    private CommandMap commandMap;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return activeAliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        if (commandMap == null) {
            activeAliases = new ArrayList<>(aliases);
        }
        return this;
    }

    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = commandMap;
        return true;
    }

    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = null;
        activeAliases = new ArrayList<>(aliases);
        return true;
    }
}

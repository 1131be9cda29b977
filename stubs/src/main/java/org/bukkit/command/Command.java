package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Bukkit's Command: a name and its aliases.
 */
public class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }
}

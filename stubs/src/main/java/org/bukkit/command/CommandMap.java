package org.bukkit.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Bukkit's CommandMap: the commands the server runs, by lower-cased label. A command's
 * name and aliases enter it when the command is registered; labels already taken stay as they are.
 */
public class CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        boolean registered = knownCommands.putIfAbsent(command.getName().toLowerCase(), command) == null;
        knownCommands.put(fallbackPrefix.toLowerCase() + ":" + command.getName().toLowerCase(), command);
        command.getAliases().forEach(alias -> knownCommands.putIfAbsent(alias.toLowerCase(), command));
        command.register(this);
        return registered;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}

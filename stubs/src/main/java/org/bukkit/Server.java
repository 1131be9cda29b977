/*
 * Bukkit's Server is an interface; this class becomes Bukkit's server on construction. Players
 * exist from their first player(name) call, by case-insensitive name.
 */
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit server: players by name, the plug-in, service and task managers, the
 * command map, and the output that chat and logs are printed to.
 */
public class Server {
    public PrintStream out = System.out;
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final Logger logger = logger("Server");

    public Server() {
        Bukkit.setServer(this);
    }

    /** Prints a line with colour codes stripped. */
    public synchronized void print(String line) {
        out.println(line.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", ""));
    }

    /** A logger that prints "[name] message". */
    public static Logger logger(String name) {
        // Loggers are shared by name, so a repeat call replaces the earlier handler; lines go to
        // whatever server Bukkit holds when a record is logged.
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) {
            logger.removeHandler(h);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                Server s = Bukkit.getServer();
                s.print("[" + name + "] " + r.getMessage());
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace(s.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** The player of that name, online from first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), k -> new Player(this, name));
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return uuid;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public Logger getLogger() {
        return logger;
    }
}

package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Bukkit's PluginManager: the enabled plug-ins by name.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Map<String, Plugin> getPlugins() {
        return plugins;
    }

    /**
     * Enabling registers the plug-in; disabling removes it, so getPlugin then gives null, unlike
     * Bukkit.
     */
    public void enablePlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (plugins.remove(plugin.getName()) != null) {
            plugin.onDisable();
        }
    }
}

/*
 * Commands of plugin.yml stay with the plug-in and never enter the server's CommandMap, which
 * Bukkit fills with them.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in with its data folder, its config.yml (with the jar's
 * config.yml as defaults), its resources and the commands of its plugin.yml.
 */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Called by the stand-in server before enabling: name, data folder, class loader and plugin.yml. */
    public final void init(String name, File dataFolder, ClassLoader loader, Map<String, Object> description) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = Server.logger(name);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((key, value) -> {
                PluginCommand command = new PluginCommand(key.toString());
                if (value instanceof Map<?, ?> options && options.get("aliases") instanceof List<?> aliases) {
                    command.setAliases(aliases.stream().map(String::valueOf).toList());
                }
                commands.put(key.toString(), command);
            });
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    public InputStream getResource(String filename) {
        return loader.getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        // An existing file with replace false is left silently, where Bukkit also logs a warning.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }
}

/*
 * Runs as a Bukkit-like server in one process. The constructor enables built-in Vault,
 * PlaceholderAPI and PlayerPoints plug-ins, and further plug-ins come from load. Console lines,
 * plug-in enabling and the final disabling are each handed to the scheduler and awaited with get,
 * so each one finishes before the caller goes on.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft (Bukkit) server, not a game server: it loads the plug-ins of a folder,
 * provides Vault (an in-memory economy), PlayerPoints (in-memory points) and PlaceholderAPI, and runs
 * console lines:
 * "&lt;player&gt; &lt;command line&gt;", "console &lt;command line&gt;", "op &lt;player&gt;",
 * "tab &lt;player&gt; &lt;command line&gt;", "papi &lt;player&gt; &lt;text&gt;" and "stop".
 * Tests use it in-process: new MinecraftServer(), load(classLoader, pluginsFolder), run(line),
 * getScheduler().awaitIdle(), and stop(); output goes to the public field out.
 */
public class MinecraftServer extends Server {
    public final Economy economy = new MemoryEconomy();
    public final PlayerPoints playerPoints = new PlayerPoints();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public MinecraftServer() {
        getServicesManager().register(Economy.class, economy);
        enable(new JavaPlugin() { }, "Vault");
        enable(new JavaPlugin() { }, "PlaceholderAPI");
        enable(playerPoints, "PlayerPoints");
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        File folder = new File(args.length > 0 ? args[0] : "plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, MinecraftServer.class.getClassLoader()), folder);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /** Loads and enables the plug-in whose plugin.yml the class loader holds, with its data folder in the folder given. */
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), loader, description);
        plugin.getCommands().values().forEach(command -> getCommandMap().register(name, command));
        getScheduler().runTask(plugin, () -> getPluginManager().enablePlugin(plugin)).get();
        return plugin;
    }

    private void enable(JavaPlugin plugin, String name) {
        plugin.init(name, new File(name), MinecraftServer.class.getClassLoader(), new HashMap<>());
        getPluginManager().enablePlugin(plugin);
    }

    /** Runs one console line on the main thread and waits for it. */
    public void run(String line) throws Exception {
        getScheduler().runTask(null, () -> handle(line)).get();
    }

    private void handle(String line) {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "" -> { }
            case "console" -> dispatch(console, rest);
            case "op" -> player(rest).setOp(true);
            case "papi" -> {
                String[] target = rest.split(" ", 2);
                print(PlaceholderExpansion.setPlaceholders(player(target[0]), target.length > 1 ? target[1] : ""));
            }
            case "tab" -> {
                String[] target = rest.split(" ", 2);
                String[] words = (target.length > 1 ? target[1] : "").split(" ", -1);
                PluginCommand command = find(words[0]);
                if (command != null) {
                    print(String.join(", ", command.tabComplete(player(target[0]), words[0],
                            Arrays.copyOfRange(words, 1, words.length))));
                }
            }
            default -> dispatch(player(parts[0]), rest);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = find(label);
        if (command == null) {
            print("Unknown command: " + label);
            return;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand find(String label) {
        return (PluginCommand) getCommandMap().getCommand(label);
    }

    /** Disables the plug-ins and stops the task threads. */
    public void stop() throws Exception {
        getScheduler().runTask(null, () -> new ArrayList<>(getPluginManager().getPlugins().values())
                .forEach(getPluginManager()::disablePlugin)).get();
        getScheduler().shutdown();
    }

    /** Vault's economy provider, balances in memory. */
    static class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public void depositPlayer(OfflinePlayer player, double amount) {
            // Deposits are summed with no check on the amount and return nothing, unlike Vault,
            // whose depositPlayer returns an EconomyResponse.
            balances.merge(player.getUniqueId(), amount, Double::sum);
        }

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }
    }
}

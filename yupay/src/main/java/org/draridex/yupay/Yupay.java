/*
 * Bootstraps the payment plugin: onEnable creates the data folders, loads messages, opens the
 * database and its two DAOs, binds the economy named in config.yml, starts the pay service manager
 * and finally registers the four commands with configurable aliases. Later steps depend on earlier
 * ones, since the messageManager built by initMessages formats most log lines and a database
 * failure disables the plugin before any command exists. The static instance and the getters hand
 * these shared objects to commands and placeholders. reloadAllConfigurations rebuilds messages,
 * economy binding, pay services and command aliases in place without a restart.
 */
package org.draridex.yupay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.draridex.yupay.commands.PayCommand;
import org.draridex.yupay.commands.PayTopCommand;
import org.draridex.yupay.commands.PayTotalCommand;
import org.draridex.yupay.commands.YupayCommand;
import org.draridex.yupay.database.DatabaseManager;
import org.draridex.yupay.database.PaymentDAO;
import org.draridex.yupay.database.TotalLevelsDAO;
import org.draridex.yupay.papi.PayPlaceholder;
import org.draridex.yupay.service.PayServiceManager;
import org.draridex.yupay.utils.MessageManager;

public final class Yupay extends JavaPlugin {
    /**
     * Set at the start of onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static Yupay instance;
    private DatabaseManager database;
    private PaymentDAO paymentDAO;
    private TotalLevelsDAO totalLevelsDAO;
    private PayServiceManager payServiceManager;
    /**
     * vaultEconomy and playerPointsAPI stay null until the matching setup method finds its
     * provider; callers choose between them by economyType.
     */
    private Economy vaultEconomy = null;
    private PlayerPointsAPI playerPointsAPI = null;
    /**
     * Lower-cased value of economy.type, defaulting to "vault"; any other value is kept here but
     * binds no economy.
     */
    private String economyType;
    private MessageManager messageManager;
    private FileConfiguration messagesConfig;
    /**
     * Resolved once in initMessages and reused by reloads, so a changed messages-file setting is
     * only picked up on the next enable.
     */
    private File messagesFile;
    /**
     * Maps each main command name to its PluginCommand once its aliases have been re-registered;
     * cleared and refilled on every reload.
     */
    private final Map<String, PluginCommand> commandAliases = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        
        // 确保pems文件夹存在
        File pemsFolder = new File(getDataFolder(), "pems");
        if (!pemsFolder.exists()) {
            pemsFolder.mkdirs();
            getLogger().info("已创建pems文件夹，请将PEM文件放入其中");
        }
        
        //確保certs文件夾存在
        File certsFolder = new File(getDataFolder(), "certs");
        if (!certsFolder.exists()) {
            certsFolder.mkdirs();
            getLogger().info("已创建certs文件夹，请将CRT文件放入其中");
        }

        //確保messages.yml文件存在
        saveResource("messages.yml", false);

        // 初始化消息管理器
        initMessages();

        // 注册PlaceholderAPI扩展
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PayPlaceholder(this).register();
            getLogger().info(messageManager.getLogMessage("papi-enabled"));
        }

        // Any failure while connecting or building the DAOs disables the plugin and returns, so
        // the economy, pay services and commands are never set up.
        try {
            database = new DatabaseManager(this);
            database.connect();
            paymentDAO = new PaymentDAO(this, database);
            totalLevelsDAO = new TotalLevelsDAO(this, database);
            getLogger().info("数据库连接成功");
        } catch (Exception e) {
            getLogger().severe("数据库连接失败: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 设置经济系统
        economyType = getConfig().getString("economy.type", "vault").toLowerCase();
        
        // A missing economy plugin only logs a warning; enabling continues with that economy field
        // left null.
        if (economyType.equals("vault")) {
            if (!setupVaultEconomy()) {
                getLogger().warning(messageManager.getLogMessage("vault-not-found"));
            }
        } else if (economyType.equals("playerpoints")) {
            if (!setupPlayerPoints()) {
                getLogger().warning(messageManager.getLogMessage("playerpoints-not-found"));
            }
        } else {
            getLogger().warning(messageManager.getLogMessage("unknown-economy", "type", economyType));
        }

        // 初始化支付服务管理器
        try {
            payServiceManager = new PayServiceManager(this);
            payServiceManager.init();
            getLogger().info("支付服务管理器初始化成功");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "支付服务管理器初始化失败", e);
        }

        // 注册命令
        registerCommands();
        getLogger().info(messageManager.getLogMessage("plugin-enabled", "type", economyType));
    }

    @Override
    public void onDisable() {
        // The database is closed before pay services are stopped; each step is skipped if onEnable
        // never created that object.
        if (database != null) {
            database.close();
            getLogger().info("数据库连接已关闭");
        }
        
        if (payServiceManager != null) {
            payServiceManager.stopAll();
        }
        
        getLogger().info(messageManager.getLogMessage("plugin-disabled"));
    }

    private void registerCommands() {
        try {
            // An empty or absent list falls back to one built-in alias per command, e.g. no
            // commands.aliases.pay gives ["ypay"].
            List<String> payAliases = getConfig().getStringList("commands.aliases.pay");
            List<String> paytopAliases = getConfig().getStringList("commands.aliases.paytop");
            List<String> paytotalAliases = getConfig().getStringList("commands.aliases.paytotal");
            List<String> yupayAliases = getConfig().getStringList("commands.aliases.yupay");
            
            if (payAliases.isEmpty()) payAliases = Arrays.asList("ypay");
            if (paytopAliases.isEmpty()) paytopAliases = Arrays.asList("yptop");
            if (paytotalAliases.isEmpty()) paytotalAliases = Arrays.asList("yptotal");
            if (yupayAliases.isEmpty()) yupayAliases = Arrays.asList("yp");

            // Each main name must be declared in plugin.yml; a reflective failure inside is caught
            // below and stops the remaining registrations.
            registerCommandWithAliases("yupaypay", new PayCommand(this), payAliases);
            registerCommandWithAliases("yupaytop", new PayTopCommand(this), paytopAliases);
            registerCommandWithAliases("yupaytotal", new PayTotalCommand(this), paytotalAliases);
            registerCommandWithAliases("yupay", new YupayCommand(this), yupayAliases);

            getLogger().info("命令注册完成");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "注册命令时发生错误", e);
        }
    }

    /**
     * Attaches the executor, and its tab completer when it implements one, to a plugin.yml
     * command, then appends the configured aliases after the ones plugin.yml declares, skipping
     * duplicates; e.g. plugin.yml [yp] plus config [yp, ypay] gives [yp, ypay].
     */
    private void registerCommandWithAliases(String mainCommand, CommandExecutor executor, List<String> aliases)
            throws ReflectiveOperationException {
        PluginCommand cmd = getCommand(mainCommand);
        if (cmd != null) {
            cmd.setExecutor(executor);
            if (executor instanceof TabCompleter) {
                cmd.setTabCompleter((TabCompleter) executor);
            }
            
            List<String> allAliases = new ArrayList<>(cmd.getAliases());
            for (String alias : aliases) {
                if (!allAliases.contains(alias)) {
                    allAliases.add(alias);
                }
            }
            // The server's command map takes a command's aliases only when it registers the
            // command, so the command is registered again with the merged list.
            CommandMap commandMap = (CommandMap) getServer().getClass().getMethod("getCommandMap").invoke(getServer());
            // Unregistering first lets the new alias list take effect; register then files the
            // command under the plugin name as its fallback prefix.
            cmd.unregister(commandMap);
            cmd.setAliases(allAliases);
            commandMap.register(getName(), cmd);
            commandAliases.put(mainCommand, cmd);
        } else {
            getLogger().warning("命令 '" + mainCommand + "' 未在 plugin.yml 中定义！");
        }
    }

    private void initMessages() {
        // The file name comes from messages-file in config.yml, defaulting to messages.yml; when
        // that file is missing, the bundled messages.yml is written out under its default name.
        messagesFile = new File(getDataFolder(), getConfig().getString("messages-file", "messages.yml"));
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        messageManager = new MessageManager(this, messagesConfig);
    }

    /**
     * Reloads config.yml and the messages file, rebinds the economy only when economy.type
     * changed, restarts pay services and re-registers commands; if any step throws it logs and
     * returns false, with earlier steps left applied.
     */
    public boolean reloadAllConfigurations() {
        try {
            reloadConfig();
            messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
            messageManager = new MessageManager(this, messagesConfig);
            
            String newEconomyType = getConfig().getString("economy.type", "vault").toLowerCase();
            // An unchanged type keeps the existing binding; a changed one calls the setup method
            // without checking its result, and an unknown type binds nothing.
            if (!newEconomyType.equals(economyType)) {
                economyType = newEconomyType;
                if (economyType.equals("vault")) {
                    setupVaultEconomy();
                } else if (economyType.equals("playerpoints")) {
                    setupPlayerPoints();
                }
                getLogger().info(messageManager.getLogMessage("economy-updated", "type", economyType));
            }
            
            //重新初始化支付服务管理器
            if (payServiceManager != null) {
                payServiceManager.stopAll();
                payServiceManager = new PayServiceManager(this);
                payServiceManager.init();
            }
            commandAliases.clear();
            registerCommands();
            
            getLogger().info(messageManager.getLogMessage("config-reloaded"));
            return true;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, messageManager.getLogMessage("log-reload-error"), e);
            return false;
        }
    }

    /**
     * Returns true only when Vault is installed and a registered Economy provider exists, storing
     * that provider in vaultEconomy.
     */
    private boolean setupVaultEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager()
                .getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        
        vaultEconomy = rsp.getProvider();
        return vaultEconomy != null;
    }

    /**
     * Looks up the PlayerPoints plugin and keeps its API; returns false when the plugin or its API
     * is absent.
     */
    private boolean setupPlayerPoints() {
        if (getServer().getPluginManager().getPlugin("PlayerPoints") == null) {
            return false;
        }
        
        PlayerPoints playerPoints = (PlayerPoints) getServer().getPluginManager().getPlugin("PlayerPoints");
        if (playerPoints != null) {
            playerPointsAPI = playerPoints.getAPI();
            return playerPointsAPI != null;
        }
        
        return false;
    }

    public static Yupay getInstance() { return instance; }
    public DatabaseManager getTheDatabase() { return database; }
    public PaymentDAO getPaymentDAO() { return paymentDAO; }
    public TotalLevelsDAO getTotalLevelsDAO() { return totalLevelsDAO; }
    /**
     * Pass-through methods to paymentDAO and totalLevelsDAO, so callers need only the plugin
     * instance.
     */
    public List<Map<String, Object>> getTopPlayers(int limit) { return paymentDAO.getTopPlayers(limit); }
    public void completePayment(String orderId) { paymentDAO.completePayment(orderId); }
    public double getTotalAmountByUUID(String uuid) { return paymentDAO.getTotalAmountByUUID(uuid); }
    public double getTotalAmountByPlayer(String playerName) { return paymentDAO.getTotalAmountByPlayer(playerName); }
    public double getTotalAmountAll() { return paymentDAO.getTotalAmountAll(); }
    public double getRecentAmountByPlayer(String playerName, long timeRange) { return paymentDAO.getRecentAmountByPlayer(playerName, timeRange); }
    public void checkAndRecordTotalLevel(String playerUUID, int totalLevel) { totalLevelsDAO.checkAndRecordTotalLevel(playerUUID, totalLevel); }
    public boolean hasTotalLevelExecuted(String playerUUID, int totalLevel) { return totalLevelsDAO.hasTotalLevelExecuted(playerUUID, totalLevel); }
    public PayServiceManager getPayServiceManager() { return payServiceManager; }
    public Economy getVaultEconomy() { return vaultEconomy; }
    public PlayerPointsAPI getPlayerPointsAPI() { return playerPointsAPI; }
    public String getEconomyType() { return economyType; }
    /**
     * Read from the config on each call, so a reload applies at once; defaults to 100.0 when
     * economy.rate is unset.
     */
    public double getExchangeRate() { return getConfig().getDouble("economy.rate", 100.0); }
    public MessageManager getMessageManager() { return messageManager; }
    public FileConfiguration getMessagesConfig() { return messagesConfig; }
    public Map<String, PluginCommand> getCommandAliases() { return commandAliases; }
}

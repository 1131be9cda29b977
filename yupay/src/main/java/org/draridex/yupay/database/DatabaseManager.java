/*
 * Owns the plug-in's single SQLite connection and the two table names that PaymentDAO and
 * TotalLevelsDAO build their SQL from. connect must run before any DAO call, because until then
 * the connection and the table names are null. close releases the connection and may run even if
 * connect never did.
 */
package org.draridex.yupay.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.draridex.yupay.Yupay;

/**
 * 数据库管理器。One SQLite connection to the file named in config.yml, inside the data folder; the
 * SQLite driver is provided by the server.
 */
public class DatabaseManager {
    private final Yupay plugin;
    /**
     * Set by connect and shared by every DAO; null until then.
     */
    private Connection connection;
    private String paymentsTable;
    private String totalLevelsTable;

    public DatabaseManager(Yupay plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the connection and creates both tables when absent. Table names are read from the config
     * here, so a reload does not rename them.
     */
    public void connect() throws SQLException {
        // With no database.tables keys, the tables are yupay_payments and yupay_total_levels.
        paymentsTable = plugin.getConfig().getString("database.tables.payments", "yupay_payments");
        totalLevelsTable = plugin.getConfig().getString("database.tables.total-levels", "yupay_total_levels");
        // A relative name such as the default yupay.db resolves inside the data folder; SQLite
        // creates the file when it is absent.
        File file = new File(plugin.getDataFolder(), plugin.getConfig().getString("database.file", "yupay.db"));
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement statement = connection.createStatement()) {
            // order_id is UNIQUE, so a second insert of the same order fails. status starts as
            // PENDING, and completed_at stays null until the payment completes.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + paymentsTable + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT NOT NULL UNIQUE, "
                    + "player_uuid TEXT NOT NULL, player_name TEXT NOT NULL, amount REAL NOT NULL, "
                    + "status TEXT NOT NULL DEFAULT 'PENDING', created_at INTEGER NOT NULL, completed_at INTEGER)");
            // The composite key (player_uuid, total_level) lets a player hold each level at most
            // once, which the INSERT OR IGNORE in TotalLevelsDAO relies on.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + totalLevelsTable + " ("
                    + "player_uuid TEXT NOT NULL, total_level INTEGER NOT NULL, executed_at INTEGER NOT NULL, "
                    + "PRIMARY KEY (player_uuid, total_level))");
        }
    }

    public void close() {
        try {
            // Skipped when connect never ran or the connection is already closed, so close may be
            // called more than once.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            // A close failure is only logged with its message, not rethrown.
            plugin.getLogger().warning(plugin.getMessageManager().getLogMessage(
                    "log-database-error", "error", e.getMessage()));
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public String getPaymentsTable() {
        return paymentsTable;
    }

    public String getTotalLevelsTable() {
        return totalLevelsTable;
    }
}

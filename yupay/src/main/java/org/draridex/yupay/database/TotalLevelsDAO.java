/*
 * Records which total-recharge levels each player has reached, in the table named by
 * DatabaseManager, and answers whether a level is already recorded. Both methods use the shared
 * connection, so DatabaseManager.connect must have run first.
 */
package org.draridex.yupay.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.draridex.yupay.Yupay;

/**
 * 累计充值档位记录。Each level is recorded once per player. A failed query is logged and gives the
 * empty answer.
 */
public class TotalLevelsDAO {
    private final Yupay plugin;
    private final DatabaseManager database;

    public TotalLevelsDAO(Yupay plugin, DatabaseManager database) {
        this.plugin = plugin;
        this.database = database;
    }

    /**
     * INSERT OR IGNORE makes a second record of the same player and level a no-op that keeps the
     * first executed_at. The method does not report which case happened.
     */
    public void checkAndRecordTotalLevel(String playerUUID, int totalLevel) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("INSERT OR IGNORE INTO "
                + database.getTotalLevelsTable() + " (player_uuid, total_level, executed_at) VALUES (?, ?, ?)")) {
            ps.setString(1, playerUUID);
            ps.setInt(2, totalLevel);
            ps.setLong(3, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning(plugin.getMessageManager().getLogMessage("log-database-error", "error", e.getMessage()));
        }
    }

    public boolean hasTotalLevelExecuted(String playerUUID, int totalLevel) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("SELECT 1 FROM "
                + database.getTotalLevelsTable() + " WHERE player_uuid = ? AND total_level = ?")) {
            ps.setString(1, playerUUID);
            ps.setInt(2, totalLevel);
            ResultSet rs = ps.executeQuery();
            // True when any row matches; a database error reads as not executed, so the caller may
            // treat the level as new.
            return rs.next();
        } catch (SQLException e) {
            plugin.getLogger().warning(plugin.getMessageManager().getLogMessage("log-database-error", "error", e.getMessage()));
            return false;
        }
    }
}

package org.draridex.yupay.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.draridex.yupay.Yupay;

/**
 * 支付记录数据访问。A payment is written PENDING and turned SUCCESS once; only SUCCESS rows count in
 * totals and the leaderboard. A failed query is logged and gives the empty answer.
 */
public class PaymentDAO {
    private final Yupay plugin;
    private final DatabaseManager database;

    public PaymentDAO(Yupay plugin, DatabaseManager database) {
        this.plugin = plugin;
        this.database = database;
    }

    public void createPayment(UUID uuid, String playerName, double amount, String orderId) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("INSERT INTO "
                + database.getPaymentsTable() + " (order_id, player_uuid, player_name, amount, status, created_at) "
                + "VALUES (?, ?, ?, ?, 'PENDING', ?)")) {
            ps.setString(1, orderId);
            ps.setString(2, uuid.toString());
            ps.setString(3, playerName);
            ps.setDouble(4, amount);
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            logError(e);
        }
    }

    /**
     * Turns a PENDING payment SUCCESS. Returns true only when this call changed the row, so a
     * repeated callback for the same order is not credited twice.
     */
    public boolean completePayment(String orderId) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("UPDATE "
                + database.getPaymentsTable() + " SET status = 'SUCCESS', completed_at = ? "
                + "WHERE order_id = ? AND status = 'PENDING'")) {
            ps.setLong(1, System.currentTimeMillis());
            ps.setString(2, orderId);
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            logError(e);
            return false;
        }
    }

    /**
     * The player who placed the order, or null when there is no such order.
     */
    public UUID getPlayerUUIDByOrderId(String orderId) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("SELECT player_uuid FROM "
                + database.getPaymentsTable() + " WHERE order_id = ?")) {
            ps.setString(1, orderId);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? UUID.fromString(rs.getString(1)) : null;
        } catch (SQLException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Players by their SUCCESS total, highest first. Each map holds "name" (the name of the player's
     * latest payment, which SQLite picks for the bare column beside MAX) and "amount" (a Double).
     */
    public List<Map<String, Object>> getTopPlayers(int limit) {
        List<Map<String, Object>> result = new ArrayList<>();
        try (PreparedStatement ps = database.getConnection().prepareStatement("SELECT player_name, "
                + "SUM(amount) AS total, MAX(created_at) FROM " + database.getPaymentsTable()
                + " WHERE status = 'SUCCESS' GROUP BY player_uuid ORDER BY total DESC LIMIT ?")) {
            ps.setInt(1, limit);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("name", rs.getString(1));
                row.put("amount", rs.getDouble(2));
                result.add(row);
            }
        } catch (SQLException e) {
            logError(e);
        }
        return result;
    }

    public double getTotalAmountByUUID(String uuid) {
        return sum("player_uuid = ?", uuid);
    }

    public double getTotalAmountByPlayer(String playerName) {
        return sum("player_name = ?", playerName);
    }

    public double getTotalAmountAll() {
        return sum("1 = 1");
    }

    /**
     * The player's SUCCESS total over payments completed within timeRange milliseconds back from now.
     */
    public double getRecentAmountByPlayer(String playerName, long timeRange) {
        return sum("player_name = ? AND completed_at >= ?", playerName, System.currentTimeMillis() - timeRange);
    }

    private double sum(String condition, Object... params) {
        try (PreparedStatement ps = database.getConnection().prepareStatement("SELECT SUM(amount) FROM "
                + database.getPaymentsTable() + " WHERE status = 'SUCCESS' AND " + condition)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            // SUM over no rows is NULL, which getDouble reads as 0.
            return rs.next() ? rs.getDouble(1) : 0;
        } catch (SQLException e) {
            logError(e);
            return 0;
        }
    }

    private void logError(SQLException e) {
        plugin.getLogger().warning(plugin.getMessageManager().getLogMessage("log-database-error", "error", e.getMessage()));
    }
}

/*
 * Exposes payment statistics as PlaceholderAPI placeholders under the "yupay" identifier.
 * onRequest lowercases the parameter and routes it by name. "total" goes to a SQL sum over the
 * player's successful payments, and "rank" to a search of the payment DAO's top-100 list.
 * "top<N>_name" and "top<N>_amount" go through handleTopParams to the DAO's top-10 list. Unknown
 * parameters return null, and exceptions escaping a lookup are logged and turned into an empty
 * string.
 */
package org.draridex.yupay.papi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.draridex.yupay.Yupay;

public class PayPlaceholder extends PlaceholderExpansion {
    private final Yupay plugin;

    public PayPlaceholder(Yupay plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "yupay";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Every placeholder is refused for a null player, including the top-list ones that never
        // use the player.
        if (player == null) {
            return "";
        }

        try {
            switch (params.toLowerCase()) {
                case "total":
                    return getPlayerTotal(player);
                case "rank":
                    return getPlayerRank(player);
                default:
                    // Reached by anything that is not exactly "total" or "rank", such as
                    // "top3_amount"; the lowercased text is passed on so "TOP3_NAME" behaves like
                    // "top3_name".
                    if (params.toLowerCase().startsWith("top")) {
                        return handleTopParams(player, params.toLowerCase());
                    }
                    // A null result tells PlaceholderAPI this placeholder is not handled here.
                    return null;
            }
        } catch (Exception e) {
            // Exceptions from the lookups, such as a failing DAO call, are logged through the
            // message manager and rendered as an empty string.
            plugin.getLogger().warning(
                    plugin.getMessageManager().getLogMessage("log-papi-error", "error", e.getMessage()));
            return "";
        }
    }

    private String handleTopParams(OfflinePlayer player, String params) {
        try {
            String[] parts = params.split("_");
            // At least two underscore-separated parts are required, and only the first two are
            // read. For example, "top3_name" and "top3_name_x" give rank 3 and field "name".
            if (parts.length < 2) {
                return null;
            }

            int rank;
            try {
                // substring(3) drops the "top" prefix, so "top3" gives 3 and "top03" also gives 3,
                // while "top_name" leaves an empty string that fails to parse and returns null.
                rank = Integer.parseInt(parts[0].substring(3));
            } catch (NumberFormatException e) {
                return null;
            }

            // Ranks are capped at 10 because both top lookups fetch only ten entries.
            if (rank < 1 || rank > 10) {
                return null;
            }

            if ("name".equals(parts[1])) {
                return getTopPlayerName(rank);
            } else if ("amount".equals(parts[1])) {
                return getTopPlayerAmount(rank);
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    private String getPlayerTotal(OfflinePlayer player) {
        String paymentsTable = plugin.getTheDatabase().getPaymentsTable();

        // The table name is concatenated into the SQL, while the player's UUID is bound as a
        // parameter.
        try (PreparedStatement ps = plugin.getTheDatabase().getConnection().prepareStatement(
                "SELECT SUM(amount) FROM " + paymentsTable + " WHERE player_uuid = ? AND status = 'SUCCESS'")) {

            ps.setString(1, player.getUniqueId().toString());
            ResultSet rs = ps.executeQuery();

            // SUM always yields one row; with no matching payments it is SQL NULL, which getDouble
            // reads as 0, so the result is "0.00".
            if (rs.next()) {
                double total = rs.getDouble(1);
                return String.format("%.2f", total);
            }
        } catch (SQLException e) {
            plugin.getLogger().warning(plugin.getMessageManager().getLogMessage(
                    "log-player-total-failed", "error", e.getMessage()));
        }

        // Reached only when the query fails, since an aggregate query always returns a row.
        return "0.00";
    }

    private String getPlayerRank(OfflinePlayer player) {
        // Rank is the 1-based position of the entry whose name equals the player's name among the
        // top 100, so the first entry gives "1".
        List<Map<String, Object>> topList = plugin.getPaymentDAO().getTopPlayers(100);

        for (int i = 0; i < topList.size(); i++) {
            Map<String, Object> data = topList.get(i);
            if (data.get("name").equals(player.getName())) {
                return String.valueOf(i + 1);
            }
        }

        return plugin.getMessageManager().getMessage("papi-not-ranked");
    }

    private String getTopPlayerName(int rank) {
        List<Map<String, Object>> topList = plugin.getPaymentDAO().getTopPlayers(10);

        // rank is 1-based, so rank 4 against a list of 3 entries falls through to the no-player
        // message.
        if (rank <= topList.size()) {
            return (String) topList.get(rank - 1).get("name");
        }

        return plugin.getMessageManager().getMessage("papi-no-player");
    }

    private String getTopPlayerAmount(int rank) {
        List<Map<String, Object>> topList = plugin.getPaymentDAO().getTopPlayers(10);

        if (rank <= topList.size()) {
            // The DAO's "amount" value is cast to Double, so it must be stored as a Double for
            // this to succeed.
            double amount = (Double) topList.get(rank - 1).get("amount");
            return String.format("%.2f", amount);
        }

        return "0.00";
    }
}

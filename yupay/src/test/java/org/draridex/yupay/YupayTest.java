/*
 * Drives the plug-in through console lines run on one shared server, and also calls its payment
 * DAO and its total and level methods directly. The tests run in method-name order against one
 * database, so later tests see what earlier ones stored. For example, the ranking and the
 * server-wide total in topTotalsAndPlaceholders hold only because payRejectsBadInput completed no
 * payment. The pay helper stores the payments that the ranking, total and placeholder checks read
 * back.
 */
package org.draridex.yupay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tests share one database and run in name order. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class YupayTest extends PluginTest {

    /**
     * Runs once for the class, so every test shares the server and database created here.
     */
    @BeforeAll
    static void setUp() throws Exception {
        start("callback-port: 0\n");
    }

    /**
     * Records a pending payment under the named player's UUID and completes it only when success
     * is true, asserting that completion reports a change for this new order id.
     */
    private static void pay(String name, double amount, String orderId, boolean success) {
        plugin.getPaymentDAO().createPayment(server.player(name).getUniqueId(), name, amount, orderId);
        if (success) {
            assertTrue(plugin.getPaymentDAO().completePayment(orderId));
        }
    }

    @Test
    void enablesWithDatabaseEconomyAndCommands() throws Exception {
        // The database file already exists after enable, before any payment is made.
        assertTrue(Files.exists(dir.resolve("Yupay/yupay.db")));
        assertSame(server.economy, plugin.getVaultEconomy());
        assertTrue(run("Steve yp").contains("用法: /yupay reload"));
        // Completing an empty amount argument lists the preset amounts.
        assertEquals("10, 20, 50, 100, 200, 500", run("tab Steve ypay ").trim());
    }

    @Test
    void payRejectsBadInput() throws Exception {
        assertTrue(run("Steve ypay").contains("用法: /ypay"));
        assertTrue(run("Steve ypay abc").contains("金额无效"));
        assertTrue(run("Steve ypay 100000").contains("金额无效"));
        assertTrue(run("Steve ypay 10 nosuch").contains("该支付方式不存在"));
        assertTrue(run("console ypay 10").contains("只有玩家才能使用此命令"));
        // None of the rejected inputs left a completed amount.
        assertEquals(0, plugin.getTotalAmountAll());
    }

    @Test
    void topTotalsAndPlaceholders() throws Exception {
        assertTrue(run("Steve yptop").contains("暂无赞助记录"));
        pay("Alice", 30, "a1", true);
        pay("Alice", 5, "a2", true);
        pay("Bob", 50, "b1", true);
        // b2 stays pending, so Bob ranks on 50, not 150.
        pay("Bob", 100, "b2", false);
        // Carol's UUID belongs to no server player, and her payment is completed through the
        // plug-in rather than the DAO, yet she still ranks by name.
        plugin.getPaymentDAO().createPayment(UUID.randomUUID(), "Carol", 7, "c1");
        plugin.completePayment("c1");

        String top = run("Steve yptop");
        // Totals rank in descending order: Bob 50, Alice 30 + 5 = 35, Carol 7.
        assertTrue(top.contains("1. Bob - 50.00 元") && top.contains("2. Alice - 35.00 元")
                && top.contains("3. Carol - 7.00 元"), top);
        assertTrue(run("Alice yptotal").contains("你的赞助总额: 35.00"));
        assertTrue(run("Alice yptotal Bob").contains("Bob 的赞助总额: 50.00"));
        assertTrue(run("Alice yptotal Carol").contains("Carol 的赞助总额: 7.00"));
        assertTrue(run("Alice yptotal Nobody").contains("未找到该玩家的赞助记录"));
        assertTrue(run("Alice yptotal all").contains("你没有权限"));
        run("op Alice");
        // 50 + 35 + 7 = 92, with the pending b2 left out.
        assertTrue(run("Alice yptotal all").contains("全服赞助总额: 92.00"));
        assertTrue(run("Alice yptotal a b").contains("用法: /yptotal"));

        // Slot 4 lies past the three payers, so it gives the empty-name text and 0.00.
        assertEquals("50.00 1 Bob 35.00 暂无 0.00 Bob", run("papi Bob %yupay_total% %yupay_rank% %yupay_top1_name_x% "
                + "%yupay_top2_amount_x% %yupay_top4_name_x% %yupay_top4_amount_x% %yupay_top1_name%").trim());
        // Steve has no completed payment, and the top11 placeholder is left unreplaced.
        assertEquals("0.00 未上榜 %yupay_top11_name_x%", run("papi Steve %yupay_total% %yupay_rank% %yupay_top11_name_x%").trim());
    }

    @Test
    void totalLevelsAndRecentRange() throws Exception {
        pay("Dave", 20, "d1", true);
        pay("Dave", 3, "d2", true);
        // Completing an order a second time returns false.
        assertFalse(plugin.getPaymentDAO().completePayment("d1"));
        // Setting completed_at to 0 moves d1 outside the 60_000 window, so the recent amount
        // counts only d2's 3 while the total stays 23.
        try (var statement = plugin.getTheDatabase().getConnection().createStatement()) {
            statement.executeUpdate("UPDATE yupay_payments SET completed_at = 0 WHERE order_id = 'd1'");
        }
        assertEquals(3, plugin.getRecentAmountByPlayer("Dave", 60_000));
        assertEquals(23, plugin.getTotalAmountByPlayer("Dave"));

        String uuid = UUID.randomUUID().toString();
        assertFalse(plugin.hasTotalLevelExecuted(uuid, 100));
        plugin.checkAndRecordTotalLevel(uuid, 100);
        // Recording the same level twice is allowed, and the flag applies to each level
        // separately, so 200 stays unset.
        plugin.checkAndRecordTotalLevel(uuid, 100);
        assertTrue(plugin.hasTotalLevelExecuted(uuid, 100));
        assertFalse(plugin.hasTotalLevelExecuted(uuid, 200));
    }

    @Test
    void reloadNeedsPermissionAndAppliesAliases() throws Exception {
        assertTrue(run("Steve yupay reload").contains("你没有权限"));
        // After this config is rewritten and the console reloads it, the alias money runs the top
        // list.
        Files.writeString(dir.resolve("Yupay/config.yml"), "callback-port: 0\ncommands:\n  aliases:\n    paytop: [money]\n");
        assertTrue(run("console yupay reload").contains("配置已重新加载！"));
        assertTrue(run("Steve money").contains("赞助排行榜"));
    }
}

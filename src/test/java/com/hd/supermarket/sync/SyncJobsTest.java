/*
 * Tests for the till's background jobs, run against the running CloudServer. Each test either
 * changes a row in a table of CloudServer.store() to alter what the cloud answers, or reads those
 * tables afterwards to see what the till sent. The tests share the local SQLite database behind
 * the GetSqlite singleton, ConfigProperties, NetworkState and the cloud's in-memory tables, so a
 * test that changes any of them puts it back in a finally block. Tests that touch the Swing UI go
 * through TillTest's onEdt, waitForWindow and components helpers. Background uploads are checked
 * by polling with waitFor instead of calling the jobs directly.
 */
package com.hd.supermarket.sync;

import static com.hd.supermarket.sync.TillJobs.sell;
import static com.hd.supermarket.sync.TillJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.DataExchangeThread;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.CompanyFileSynchronized;
import com.hd.supermarket.dataSynchronized.GoodsStockLocalSynchronized;
import com.hd.supermarket.dataSynchronized.LocalTableInitializer;
import com.hd.supermarket.dataSynchronized.MemberFileSynchronized;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.dataSynchronized.StockOrderLocalSynchronized;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.mapper.GoodsStockMapper;
import com.hd.supermarket.mapper.MemberOperationMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.GoodsSalesEntity;
import com.hd.supermarket.model.SQLEntity;
import com.hd.supermarket.model.MemberOperationEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.stubs.cloud.CloudServer;
import com.hd.supermarket.task.FileManage;
import com.hd.supermarket.task.UpgradePreloadTask;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.SQLSync;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.panel.NavigationPanel;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Request;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import tk.mybatis.mapper.entity.Example;

/**
 * 同步与后台任务：启动时的建表与表结构同步、站点数与在线心跳、云端登录、启动与手动数据交换、后台上传销售与库存流水、
 * 优信订单同步、断网队列、联网/断网切换、首次档案缓存、升级包预下载、清理。定时任务按程序自己的时间表运行。
 */
class SyncJobsTest extends TillTest {

    /**
     * Runs the table setup and the schema sync against the schema the till ships with. The sync
     * should change nothing: it leaves no backup table and keeps every goods row.
     */
    @Test
    void theSchemaSyncFindsNothingToRebuildAgainstTheShippedSchema() throws Exception {
        // The goods count is taken before the sync so the last assertion can prove no rows were
        // lost in a rebuild.
        int goods = GetSqlite.getInstance().getCommodityService().selectAll().size();
        LocalTableInitializer.ensureAllLocalTables();
        SQLSync.executeSQLSync();
        List<String> tables = GetSqlite.getInstance().getSqlMapper().getAllTableName();
        // Rebuilt tables leave copies whose names start with "_", so an empty match means nothing
        // was rebuilt. The table list is the failure message.
        assertTrue(tables.stream().noneMatch(t -> t.startsWith("_")), tables.toString());
        assertTrue(tables.containsAll(List.of("member_file", "company_file", "stock_order_local", "member_operation_record")));
        assertEquals(goods, GetSqlite.getInstance().getCommodityService().selectAll().size());
    }

    /**
     * Makes a rebuild that cannot succeed and checks that the categories table keeps its rows and
     * leaves no backup copy behind.
     */
    @Test
    void aRebuildForANewCloudColumnThatTheHeldRowsCannotFillKeepsTheTableWithItsRows() {
        // the cloud's schema of the categories with one more column, NOT NULL without a default
        String text = JSON.parseObject(HttpRequestUtils.doGet(App.Server.SERVER_URL + "dbColumnSync/getYunShangSql"))
                .getJSONArray("data").stream().map(t -> (JSONObject) t)
                .filter(t -> "commodity_classify".equals(t.getString("text"))).findFirst().get().getString("text1");
        // Cuts the cloud's CREATE text at its last ")" and appends a NOT NULL column with no
        // default. For example, "(\"id\" INTEGER)" becomes "(\"id\" INTEGER, \"sort_no\" INTEGER
        // NOT NULL)".
        String cloudText = text.substring(0, text.lastIndexOf(")")) + ", \"sort_no\" INTEGER NOT NULL)";
        // The column list given to the sync is the local columns plus sort_no, so it matches the
        // changed CREATE text.
        List<String> cloudColumns = GetSqlite.getInstance().getSqlMapper().getSqlMsg("commodity_classify").stream()
                .map(SQLEntity::getName).collect(Collectors.toList());
        cloudColumns.add("sort_no");
        int categories = GetSqlite.getInstance().getCommodityClassifyService().selectAll().size();
        // With no categories, a failed copy could not be told apart from an empty table.
        assertTrue(categories > 0);

        // Holds the GetSqlite singleton's monitor during the rebuild, which keeps out any other
        // code that synchronizes on the same object.
        synchronized (GetSqlite.getInstance()) {
            // A RuntimeException is expected here. The test only cares about the table's state
            // after the call.
            try {
                SQLSync.sqlMapper("commodity_classify", cloudColumns, cloudText);
            } catch (RuntimeException e) {
                // the held rows cannot be copied into the new table
            }
        }
        // the categories are still in their table, not in a backup that is dropped after three days
        assertEquals(categories, GetSqlite.getInstance().getCommodityClassifyService().selectAll().size());
        List<String> tables = GetSqlite.getInstance().getSqlMapper().getAllTableName();
        assertTrue(tables.stream().noneMatch(t -> t.startsWith("_commodity_classify_")), tables.toString());
    }

    /**
     * Checks that the online heartbeat reaches the cloud, then that the station check refuses when
     * the shop is full.
     */
    @Test
    void theHeartbeatReportsThisTillAndTheStationGateStopsAFullShop() throws Exception {
        // The disk serial number is how the cloud's onlineHosts rows identify this till.
        String disk = HardwareUtils.getListSerialNumber();
        ShopSynchronized.sendLocalHostName(1);
        assertTrue(waitFor(10, () -> CloudServer.store().table("onlineHosts").stream()
                .anyMatch(h -> disk.equals(h.getString("diskSerialNumber")) && h.getIntValue("online") == 1)));

        // the stand-in's shop has 1 station and 1 till online
        Boolean[] allowed = new Boolean[1];
        // onlineQty shows a modal ConfirmDialog, so it runs on its own thread. Its result goes
        // into a one-element array because a lambda cannot assign a local variable.
        Thread gate = new Thread(() -> allowed[0] = ShopSynchronized.onlineQty());
        gate.start();
        // Waits for the dialog whose text reports the station limit. Without it, the gate thread
        // would never return.
        assertNotNull(waitForWindow(w -> w instanceof ConfirmDialog && texts(w).stream().anyMatch(t -> t.contains("站点数量已满"))));
        onEdt(() -> {
            ConfirmDialog.closeShow();
            return null;
        });
        // If the thread has not finished within the 10-second join, allowed[0] is still null and
        // the next assertion fails.
        gate.join(10_000);
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    /**
     * Logs in with a token built for the session user. It then checks which token the till keeps
     * and which requests carry it.
     */
    @Test
    void theCloudAcceptsTheLoginTokenOfTheSessionUser() {
        String login = App.Server.SERVER_URL + "supermarket/client-api/loginToken/";
        String token = Common.createLoginToken(Session.currentSession().getUser());
        HttpRequestUtils.doLogin(login + token);
        // Code 0 from the cloud means it accepted the token.
        assertEquals(0, JSON.parseObject(HttpRequestUtils.doGet(login + token)).getIntValue("code"));
        // the till keeps the accepted token, not one the cloud refuses
        HttpRequestUtils.doLogin(login + "1.1001.forged.0.1");
        // The private static field is read by reflection. After the forged login it must still
        // hold the good token.
        assertEquals(token, ReflectionTestUtils.getField(HttpRequestUtils.class, "token"));
        // and sends it in the token header of its cloud requests only
        Request.Builder cloud = ReflectionTestUtils.invokeMethod(HttpRequestUtils.class, "newRequest", App.Server.SERVER_URL + "member/getMemebrSetting", true);
        assertEquals(token, cloud.build().header("token"));
        // A URL outside SERVER_URL, built the same way, must carry no token header.
        Request.Builder elsewhere = ReflectionTestUtils.invokeMethod(HttpRequestUtils.class, "newRequest", "http://127.0.0.1:1/api", true);
        assertNull(elsewhere.build().header("token"));
    }

    /**
     * The startup exchange reads the cloud's expired shop, shows a dialog and calls System.exit. A
     * security manager records that exit instead of letting it end the test JVM.
     */
    @Test
    void theStartupDataExchangeExitsForTheExpiredShopOfTheCloud() throws Exception {
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // checkPermission is overridden empty to allow everything else. checkExit records the
        // status and throws, which stops the exit and the exchange thread with it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread exchange = new Thread(() -> new DataExchangeThread(1L).doDataExchagge());
            exchange.start();
            Window expired = waitForWindow(w -> w instanceof JDialog && texts(w).stream().anyMatch(t -> t.contains("已经过期")));
            assertNotNull(expired);
            onEdt(() -> {
                expired.dispose();
                return null;
            });
            exchange.join(30_000);
            // Exactly one exit is expected, with status 0.
            assertEquals(List.of(0), exits);
        } finally {
            // Removed in finally so the remaining tests are not blocked from exiting.
            System.setSecurityManager(null);
        }
        // Even after the exit, shop 1 is still in the local database.
        assertNotNull(GetSqlite.getInstance().getShopService().selectByPrimaryKey(1L));
    }

    /**
     * Renames goods 105 in the cloud and bumps its updateDate. It then clicks the navigation
     * button named dataChange and waits for the completion message and the new local name.
     */
    @Test
    void theManualDataExchangeTakesTheGoodsOfTheCloudAndSaysSo() throws Exception {
        JSONObject noodles = CloudServer.store().table("commodities").stream().filter(c -> c.getIntValue("id") == 105).findFirst().get();
        noodles.put("name", "方便面 五连包");
        noodles.put("updateDate", System.currentTimeMillis());
        try {
            Thread.sleep(1600);
            onEdt(() -> {
                components(NavigationPanel.getInstance()).stream().filter(c -> "dataChange".equals(c.getName()))
                        .forEach(c -> ((AbstractButton) c).doClick());
                return null;
            });
            assertTrue(waitFor(60, () -> shownTexts().contains("数据交换完成！")));
            assertEquals("方便面 五连包", GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(105L).getName());
        } finally {
            noodles.put("name", "方便面");
            Commodity back = new Commodity();
            back.setId(105L);
            back.setName("方便面");
            GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(back);
        }
    }

    /**
     * Sells goods 102 and waits for the order to be flagged uploaded locally. It then looks for
     * the order, its items and its payment in the cloud's tables, all matched on the order code.
     */
    @Test
    void salesAreUploadedToTheCloudInTheBackground() throws Exception {
        OrderInfoDto order = sell(102L, null);
        String code = order.getOrderCode();
        assertTrue(waitFor(90, () -> GetSqlite.getInstance().getOrderInfoService().selectByPrimaryKey(order.getId()).getUploaded()));
        assertTrue(CloudServer.store().table("orders").stream().anyMatch(o -> code.equals(o.getString("orderCode"))));
        // Items and payments get their own wait, since the order flag can be set before they
        // arrive.
        assertTrue(waitFor(20, () -> CloudServer.store().table("orderItems").stream().anyMatch(i -> code.equals(i.getString("orderCode")))
                && CloudServer.store().table("payments").stream().anyMatch(p -> code.equals(p.getString("sourceId")))));
    }

    /**
     * After a sale of goods 103, checks that its single sales-detail row is submitted and that a
     * stock detail reaches the cloud.
     */
    @Test
    void theStockMovementsOfSalesGoToTheStockServer() throws Exception {
        OrderInfoDto order = sell(103L, null);
        Example sold = new Example(GoodsSalesEntity.class);
        // The sales rows store the order code, parsed as a long, in orderId rather than the
        // order's id.
        sold.and().andEqualTo("orderId", Long.parseLong(order.getOrderCode()));
        assertEquals(1, GetSqlite.getInstance().getGoodsSalesService().selectByExample(sold).size());
        // isSubmit 1 marks the row as sent. The cloud row is matched by waterCode equal to the
        // order code.
        assertTrue(waitFor(100, () -> GetSqlite.getInstance().getGoodsSalesService().selectByExample(sold).get(0).getIsSubmit() == 1));
        assertTrue(CloudServer.store().table("goodsStockDetails").stream()
                .anyMatch(d -> order.getOrderCode().equals(d.getString("waterCode")) && d.getIntValue("goodsId") == 103));
    }

    /**
     * Runs a local HTTP server on a free port that logs each request's path and body. It answers
     * every request with HTTP 200 and a JSON body of result 500.
     */
    @Test
    void aCheckoutIsSentToYouxinAndStaysPendingWhileYouxinRefusesIt() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer youxin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        youxin.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] refused = "{\"result\":500,\"message\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, refused.length);
            exchange.getResponseBody().write(refused);
            exchange.close();
        });
        youxin.start();
        // Turns the Youxin integration on and points it at the local server.
        setYouxin("true", "app1", "token1", "tenant1", "http://127.0.0.1:" + youxin.getAddress().getPort());
        try {
            OrderInfoDto order = sell(101L, null);
            // Waits for an order-info request whose body contains the order code. The list of
            // received requests is the failure message.
            assertTrue(waitFor(10, () -> received.stream().anyMatch(r -> r.startsWith("/api/dish/order/info") && r.contains(order.getOrderCode()))),
                    received.toString());
            assertNotEquals(10, GetSqlite.getInstance().getOrderInfoService().selectByPrimaryKey(order.getId()).getYouxinUploadRetryCount());
        } finally {
            // Turns the integration off and clears its settings before stopping the server.
            setYouxin("false", "", "", "", "");
            youxin.stop(0);
        }
    }

    /**
     * Makes a cash sale for member 1 while the till is offline and checks the member operation is
     * kept unsent. Back online, it checks the operation is uploaded and the cloud's consume amount
     * rises by the sale.
     */
    @Test
    void memberOperationsKeptOfflineAreSentWhenOnline() throws Exception {
        JSONObject member = CloudServer.store().table("members").stream().filter(m -> m.getIntValue("memberId") == 1).findFirst().get();
        BigDecimal consumed = member.getBigDecimal("consumeAmount");
        // a member's sale paid in cash while the cashier has switched the till offline
        OrderInfoDto order = new OrderInfoDto();
        // consumeOrderCode supplies a fresh order code, so the kept record can be found by that
        // code alone.
        order.setOrderCode(GetSqlite.getInstance().getOrderService().consumeOrderCode());
        order.setTotalAmount(new BigDecimal("12.00"));
        MemberInfoDto dto = new MemberInfoDto();
        dto.setMemberId(1);
        Example kept = new Example(MemberOperationEntity.class);
        kept.and().andEqualTo("orderCode", order.getOrderCode());
        MemberOperationMapper mapper = ApplicationContextProvider.getBean(MemberOperationMapper.class);
        // Offline is set in both places, the config flag and NetworkState, and both are reset in
        // finally.
        ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.TRUE.toString());
        NetworkState.setManualOffline(true);
        try {
            assertTrue(GetSqlite.getInstance().getOrderService().notMemberPay(order, dto, 1).isSuccess());
            // syncStatus 0 is the kept, unsent state. After going online, the wait below expects
            // 1.
            assertEquals(0, mapper.selectByExample(kept).get(0).getSyncStatus());
        } finally {
            ConfigProperties.setString(ConfigProperties.CONNECT_CLOSE, Boolean.FALSE.toString());
            NetworkState.setManualOffline(false);
        }
        assertTrue(waitFor(40, () -> mapper.selectByExample(kept).get(0).getSyncStatus() == 1));
        assertTrue(CloudServer.store().table("accountRecords").stream().anyMatch(r -> order.getOrderCode().equals(r.getString("orderId"))));
        // compareTo is used instead of equals so a scale difference does not fail the test. For
        // example, 30.00 plus 12.00 compared with 42.0 gives 0.
        assertEquals(0, consumed.add(new BigDecimal("12.00")).compareTo(member.getBigDecimal("consumeAmount")));
    }

    /**
     * Clicks the navigation button named connectClose to go offline, checks that cloud calls are
     * short-circuited, then clicks again to go back online.
     */
    @Test
    void goingOfflineStopsTheCloudCallsAndComingBackFetchesTheRecentStockDocuments() throws Exception {
        AbstractButton connect = onEdt(() -> (AbstractButton) components(NavigationPanel.getInstance()).stream()
                .filter(c -> "connectClose".equals(c.getName())).findFirst().get());
        try {
            // The second click is in finally, so the till is back online even if an assertion
            // fails.
            onEdt(() -> {
                connect.doClick();
                return null;
            });
            assertTrue(ConfigProperties.getConnectClose());
            assertFalse(NetworkState.isOnline());
            assertEquals("断网", onEdt(connect::getText));
            // While offline, httpPost answers with this message itself instead of reaching the
            // cloud.
            assertEquals("网络连接已经断开", HttpRequestUtils.httpPost(App.Server.SERVER_URL + "shop/allShopList", new JSONObject()).getString("msg"));
            // The document is added while offline, so only the fetch after reconnecting can bring
            // it into the local table.
            CloudServer.store().table("purchase-reservation").add(stockDocument(9101, "DH-RECOVER-1"));
        } finally {
            onEdt(() -> {
                connect.doClick();
                return null;
            });
        }
        assertFalse(ConfigProperties.getConnectClose());
        // Going back online may finish after the click returns, so both the state and the button
        // text are polled.
        assertTrue(waitFor(10, () -> NetworkState.isOnline() && "联网".equals(onEdt(connect::getText))));
        assertTrue(waitFor(20, () -> StockOrderLocalSynchronized.queryByWaterCode("DH-RECOVER-1") != null));
    }

    /**
     * Calls the first-start archive syncs directly, then checks one entry in each local cache and
     * that none still needs a first sync.
     */
    @Test
    void theFirstStartFillsTheLocalArchiveCaches() throws Exception {
        // Added before syncAll so the stock-order cache has a known water code to look up.
        CloudServer.store().table("purchase-reservation").add(stockDocument(9201, "DH-FIRST-1"));
        // what Application starts, each in its own thread there (the member, company and stock files only while
        // needFirstSync: this till's database is shared with the other tests, so they run here unasked)
        MemberFileSynchronized.syncMemberFile();
        CompanyFileSynchronized.syncCompanyFile();
        StockOrderLocalSynchronized.syncAll();
        MemberSynchronized.getNewMemberLevels();
        GoodsStockLocalSynchronized.syncGoodsStock();
        assertEquals("赵会员", MemberFileSynchronized.findLocalMember("880001").getMemberName());
        assertTrue(CompanyFileSynchronized.findLocalCompany(0).stream().anyMatch(c -> "示例食品供应商".equals(c.getCompanyName())));
        assertNotNull(StockOrderLocalSynchronized.queryByWaterCode("DH-FIRST-1"));
        assertTrue(MemberSynchronized.getLocalMemberLevels().stream().anyMatch(l -> "金卡会员".equals(l.getCategoryName())));
        assertNotNull(ApplicationContextProvider.getBean(GoodsStockMapper.class).selectByPrimaryKey(104L));
        assertFalse(MemberFileSynchronized.needFirstSync() || CompanyFileSynchronized.needFirstSync()
                || GoodsStockLocalSynchronized.needFirstSync());
    }

    /**
     * Sets the local version to 2.0.0 and publishes 2.1.0 in the cloud, then runs the preload. The
     * version directory must be created, but no jar of 1 MiB (1,048,576 bytes) or more may be
     * there.
     */
    @Test
    void aNewerVersionOfTheCloudIsPreparedButAnIncompletePackageIsNotTakenAsReady() throws Exception {
        String before = GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(DBProps.CURRENT_YPYUN_VERSION.toString());
        GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(DBProps.CURRENT_YPYUN_VERSION.toString(), "2.0.0");
        CloudServer.store().table("clientVersions").add(JSONObject.parseObject("{\"version\":\"2.1.0\",\"time\":\"2024-05-01\",\"blog\":\"新版\"}"));
        try {
            ApplicationContextProvider.getBean(UpgradePreloadTask.class).preloadUpgradePackage();
            File version = PROGRAM_DIR.resolve("upgrades/software/2.1.0").toFile();
            assertTrue(version.isDirectory());
            File jar = new File(version, "ypyun.jar");
            assertTrue(!jar.exists() || jar.length() < 1024 * 1024);
        } finally {
            CloudServer.store().table("clientVersions").clear();
            // Restores the stored version, writing an empty string when there was none.
            GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(DBProps.CURRENT_YPYUN_VERSION.toString(), before == null ? "" : before);
        }
    }

    /**
     * Writes a one-byte file into the barcode folder and one into the qrcode folder. The cleanup
     * must remove both files but keep the barcode folder.
     */
    @Test
    void theHousekeepingEmptiesTheBarcodeAndQrCodeImages() throws Exception {
        File barcode = PROGRAM_DIR.resolve("barcode/6900000000014.png").toFile();
        File qrcode = PROGRAM_DIR.resolve("qrcode/invoice.png").toFile();
        for (File f : new File[]{barcode, qrcode}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        ApplicationContextProvider.getBean(FileManage.class).deleteBarcodeFile();
        assertFalse(barcode.exists() || qrcode.exists());
        assertTrue(barcode.getParentFile().isDirectory());
    }

    /**
     * Builds a purchase stock document in the cloud's JSON shape for shop 1 and merchant 1. It has
     * status 0, a purchase time of now, and one detail line of goods 101 with a count of 1. The
     * water code is inserted as given.
     */
    private static JSONObject stockDocument(long id, String waterCode) {
        return JSONObject.parseObject("{\"id\":" + id + ",\"shopId\":1,\"merchantId\":1,\"type\":\"Purchase\",\"status\":0,"
                + "\"waterCode\":\"" + waterCode + "\",\"purchaseTime\":\"" + DateUtils.nowDateTime() + "\","
                + "\"purchaseReservationDetails\":[{\"goodsId\":101,\"goodsName\":\"可乐 330ml\",\"totalCount\":1}]}");
    }

    /**
     * Writes all five Youxin settings together. The test passes "false" and empty strings to turn
     * the integration off.
     */
    private static void setYouxin(String open, String appid, String token, String tenant, String url) {
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, open);
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, appid);
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_ACCESS_TOKEN, token);
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_TENANT, tenant);
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_SERVER_URL, url);
    }
}

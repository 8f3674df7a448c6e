package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.mapper.PendingStockOrderMapper;
import com.hd.supermarket.model.PendingStockOrderEntity;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.impl.stock.PurchaseReservationService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.sqlite.SQLiteDataSource;

import tk.mybatis.mapper.mapperhelper.MapperHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 断网时保存的单据进入本地待传表，联网后 uploadPendingOrders 上传；
 * 服务器保存成功才移出待传队列，失败则留待下次。
 */
class GoodsOrderServiceImplTest {

    private static HttpServer server;
    private static AnnotationConfigApplicationContext context;
    private static volatile boolean serverFails;
    private static final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    private static final String userDir = System.getProperty("user.dir");

    @BeforeAll
    static void setUp() throws Exception {
        Path dir = Files.createTempDirectory("goods-order-test");
        // 配置文件落在临时目录；库存服务器地址指向本测试的服务器
        System.setProperty("user.dir", dir.toString());
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties settings = new Properties();
        settings.setProperty(ConfigProperties.KEY_STOCK_URL, "http://127.0.0.1:" + port + "/stock/");
        Field prop = ConfigProperties.class.getDeclaredField("prop");
        prop.setAccessible(true);
        prop.set(null, settings);
        // App.Server 的地址在类加载时确定，已被其他测试加载时用它的端口
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(App.Server.STOCK_URL).getPort()), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "{\"code\":0,\"total\":0,\"items\":[]}";
            if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/purchase-reservation/")) {
                posts.add(body);
                if (serverFails) {
                    reply = "{\"code\":-1,\"msg\":\"服务器繁忙\"}";
                } else {
                    JSONObject saved = JSON.parseObject(body);
                    saved.put("id", 501);
                    reply = saved.toJSONString();
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();

        SQLiteDataSource dataSource = new SQLiteDataSource();
        dataSource.setUrl("jdbc:sqlite:" + dir.resolve("test.db"));
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE pending_stock_order (id INTEGER PRIMARY KEY AUTOINCREMENT, order_type INTEGER,"
                    + " operate_type INTEGER, payload TEXT, cloud_id INTEGER, water_code TEXT, version TEXT,"
                    + " is_upload INTEGER DEFAULT 0, create_time TEXT, update_time TEXT, error_msg TEXT)");
        }
        tk.mybatis.mapper.session.Configuration configuration = new tk.mybatis.mapper.session.Configuration();
        configuration.setMapperHelper(new MapperHelper());
        configuration.setEnvironment(new Environment("test", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(PendingStockOrderMapper.class);
        SqlSessionTemplate sessionTemplate = new SqlSessionTemplate(new SqlSessionFactoryBuilder().build(configuration));

        context = new AnnotationConfigApplicationContext();
        context.registerBean(PendingStockOrderMapper.class, () -> sessionTemplate.getMapper(PendingStockOrderMapper.class));
        context.register(ApplicationContextProvider.class, PurchaseReservationService.class, GoodsOrderServiceImpl.class);
        context.refresh();
    }

    @AfterAll
    static void tearDown() {
        System.setProperty("user.dir", userDir);
        NetworkState.setOnline(true);
        server.stop(0);
        context.close();
    }

    @Test
    void documentSavedOfflineIsUploadedAndLeavesQueueOnlyWhenServerSucceeds() {
        GoodsOrderServiceImpl service = context.getBean(GoodsOrderServiceImpl.class);
        GoodsOrderDto order = new GoodsOrderDto();
        order.setType(StockType.purchase_reservation_purchase);
        order.setMerchantId(1L);
        order.setShopId(2L);
        order.setShopName("一号店");
        order.setCreateEmployeeId(3L);
        order.setCreateEmployeeName("张三");
        order.setBatchEditPriceType(0);
        order.setSalesPricePercent(100);
        GoodsItemDto item = new GoodsItemDto();
        item.setGoodsId(10L);
        item.setBarcode("6901234567892");
        item.setEffectiveCount(new BigDecimal("3"));
        item.setGiveCount(BigDecimal.ZERO);
        item.setPrice(new BigDecimal("2.50"));
        order.setOrderItems(new ArrayList<>(Collections.singletonList(item)));

        NetworkState.setOnline(false);
        ServiceResult<GoodsOrderDto> saved = service.saveGoodsOrder(order);
        assertTrue(saved.isSuccess());
        assertTrue(saved.getMsg().contains("本地"));
        List<PendingStockOrderEntity> queue = PendingStockOrderService.selectUnuploaded();
        assertEquals(1, queue.size());
        assertTrue(posts.isEmpty());

        NetworkState.setOnline(true);
        serverFails = true;
        service.uploadPendingOrders();
        assertEquals(1, posts.size());
        assertEquals(1, PendingStockOrderService.selectUnuploaded().size());

        serverFails = false;
        service.uploadPendingOrders();
        assertEquals(2, posts.size());
        assertEquals(order.getVersion(), JSON.parseObject(posts.get(1)).getString("version"));
        assertTrue(PendingStockOrderService.selectUnuploaded().isEmpty());
        PendingStockOrderEntity uploaded = context.getBean(PendingStockOrderMapper.class).selectByPrimaryKey(queue.get(0).getId());
        assertEquals(Long.valueOf(501), uploaded.getCloudId());
    }
}

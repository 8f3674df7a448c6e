/*
 * Plays the back office against the till over RabbitMQ. The till's RabbitService starts on a
 * worker thread as at start-up, and a second client connection publishes JSON messages to the
 * shop's fanout exchange. Each message is an object keyed by the business type, plus a sendTime.
 * The tests then wait for the effect in the local database or on screen. The exchange and queue
 * are declared before any test, so a message published before the till consumes waits in the
 * queue.
 */
package com.hd.supermarket.sync;

import static com.hd.supermarket.sync.TillJobs.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.TillTest;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.panel.ExternalOrder;
import com.hd.supermarket.view.panel.MenuPanel;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RabbitMQ 推送：收银机按启动时的方式连上本机的 RabbitMQ（虚拟主机 /supermarket），后台推到门店交换机 shop.&lt;门店&gt; 的
 * 消息由 MQDataSynchronized 落到本地并刷新界面。
 */
class MqJobsTest extends TillTest {

    /**
     * The back office's connection and channel, opened once for the class and closed after all
     * tests.
     */
    private Connection connection;
    private Channel channel;

    @BeforeAll
    void connectTheTillAndTheBackOffice() throws Exception {
        // as Application starts it, on a worker thread (it waits 30 s before connecting)
        new Thread(() -> RabbitService.getInstance().start()).start();
        // Uses the same host, port, virtual host and credentials as the till, from App.Server.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(App.Server.RABBIT_MQ_IP);
        factory.setPort(App.Server.RABBIT_MQ_PORT);
        factory.setVirtualHost(App.Server.RABBIT_MQ_VHOST);
        factory.setUsername(App.Server.RABBIT_MQ_USER);
        factory.setPassword(App.Server.RABBIT_MQ_PASSWORD);
        connection = factory.newConnection();
        channel = connection.createChannel();
        // the shop's exchange and the till's queue as the till declares them, so nothing sent before it connects is lost
        String shop = Session.currentSession().getShopId().toString();
        // A durable fanout exchange named shop.<id> and a durable, shared queue named after the
        // shop id. A fanout exchange ignores the routing key used here in binding and publishing.
        channel.exchangeDeclare("shop." + shop, BuiltinExchangeType.FANOUT, true, false, false, null);
        channel.queueDeclare(shop, true, false, false, null);
        channel.queueBind(shop, "shop." + shop, shop);
    }

    @AfterAll
    void disconnect() throws Exception {
        // Closing the connection also closes its channel.
        connection.close();
    }

    @Test
    void aGoodsChangePushedByTheBackOfficeReachesTheTill() throws Exception {
        // The record is read first, so finally can write its name and price back for later tests.
        Commodity before = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(102L);
        push("COMMODITY_SERVICE_EDIT", JSONObject.parseObject("{\"id\":102,\"merchantCommodityId\":102,\"commodityNature\":1,"
                + "\"name\":\"矿泉水 550ml 新装\",\"retailPrice\":2.50}"));
        try {
            // The long wait has to outlast the till's delay before it starts consuming.
            assertTrue(waitFor(60, () -> "矿泉水 550ml 新装".equals(GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(102L).getName())));
            assertEquals(0, new BigDecimal("2.50").compareTo(GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(102L).getRetailPrice()));
        } finally {
            Commodity back = new Commodity();
            back.setId(102L);
            back.setName(before.getName());
            back.setRetailPrice(before.getRetailPrice());
            // Only the fields set on back are written, so the rest of the record stays as it is.
            GetSqlite.getInstance().getCommodityService().updateByPrimaryKeySelective(back);
        }
    }

    @Test
    void aNewMallOrderIsAnnouncedAndCountedOnTheShopMenu() throws Exception {
        // The main window must be visible for the new-order notice to appear.
        onEdt(() -> {
            MainFrame.loginSuccess = true;
            MainFrame.getInstance().setVisible(true);
            return null;
        });
        // Sleeps past the window in which a message following the last one would be dropped.
        Thread.sleep(1600);
        push("MALL_ORDER_SETTLEMENT", JSONObject.parseObject("{\"orderCode\":\"M20240501002\",\"totalAmount\":5.00,\"totalDiscountAmount\":0,"
                + "\"deliveryType\":1,\"settlementType\":1,\"memberId\":1,\"sendPrice\":2.00,\"address\":{\"name\":\"钱顾客\"}}"));
        assertTrue(waitFor(60, () -> shownTexts().contains("有新的网络订单")));
        // Passes when the menu item named ExternalOrder holds a label whose text is all digits,
        // the order count.
        assertTrue(onEdt(() -> components(MenuPanel.getInstance()).stream()
                .anyMatch(c -> ExternalOrder.COMPONENT_NAME.equals(c.getName()) && components((java.awt.Container) c).stream()
                        .anyMatch(l -> l instanceof JLabel && ((JLabel) l).getText() != null && ((JLabel) l).getText().matches("\\d+")))));
    }

    /** What the back office sends: the payload under its business type, and when it was sent. */
    private void push(String type, JSONObject payload) throws Exception {
        // Message shape read by the till: the payload under its business type, and the send time
        // in epoch milliseconds.
        JSONObject message = new JSONObject();
        message.put(type, payload);
        message.put("sendTime", System.currentTimeMillis());
        String shop = Session.currentSession().getShopId().toString();
        channel.basicPublish("shop." + shop, shop, null, message.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}

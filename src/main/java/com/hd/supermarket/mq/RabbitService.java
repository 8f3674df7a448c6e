/*
 * Keeps one shared link between this shop client and a RabbitMQ broker, listening on a durable
 * queue bound to a durable fanout exchange, both named from the current session's shop id. start()
 * calls ShopSynchronized.sendLocalHostName with Utils.ONE, waits 30 seconds, opens a connection
 * and, only if that worked, opens a channel and starts consuming. Each JSON message is dropped if
 * its sendTime is more than five minutes old; otherwise it goes to one MQDataSynchronized (or
 * order service) handler, picked by the first business-type key found with a non-empty value.
 * Shutdown and recovery listeners on other threads keep the volatile connectionClosed and
 * channelClosed flags current for the two accessors. close() sends Utils.ZERO, then closes the
 * channel and the connection on the Swing event thread.
 */
package com.hd.supermarket.mq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.type.MQBusinessType;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.Method;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RabbitMQ基础操作封装
 */
public class RabbitService {
    /**
     * Named after this class; printStackTrace compares this logger's name with LOGGER_NAME before
     * it also logs errors here.
     */
    private Logger log = LoggerFactory.getLogger( RabbitService.class);
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile RabbitService instance;

    /**
     * 队列名称
     */
    private static String QUEUE_NAME;
    /**
     * Set in the constructor as "shop." plus the shop id, e.g. shop 100 gives "shop.100".
     */
    private static String EXCHANGE_NAME;
    /**
     * Equal to the shop id and used only in queueBind; a fanout exchange ignores the routing key,
     * so every queue bound to it gets every message.
     */
    private static String ROUTING_KEY;
    private LinkedList<String> messageQueue;
    /**
     * logger对象名字
     */
    private final String LOGGER_NAME = "MQLog";

    /**
     * Compared with the trimmed message of a connection shutdown signal to tell a plain network
     * error apart from other shutdowns.
     */
    private final String NETWORK_CONNECTION_ERROR = "connection error";

    /**
     * 登录用户名
     */
    private final String USER_NAME = App.Server.RABBIT_MQ_USER;
    /**
     * 登录密码
     */
    private final String PASSWORD = App.Server.RABBIT_MQ_PASSWORD;
    /**
     * vHost名称
     */
    private final String VHOST = App.Server.RABBIT_MQ_VHOST;

    /**
     * RabbitMQ连接工厂
     */
    private ConnectionFactory connectionFactory;
    /**
     * Replaced on every successful establishConnection; close() and createChannel use whichever
     * connection is current.
     */
    private Connection connection;
    /**
     * Starts true and turns false only after newConnection succeeds; the shutdown listener sets it
     * back to true and the recovery listener clears it again.
     */
    private volatile boolean connectionClosed = true;

    /**
     * RabbitMQ通道
     */
    private Channel channel;
    private Channel directChannel;
    private volatile boolean channelDirectClosed;
    /**
     * Starts true, is cleared in createChannel, set again by the channel shutdown listener, and
     * recomputed from channel.isOpen() after a connection recovery.
     */
    private volatile boolean channelClosed = true;

    // 客户端首次创建时跳过初始队列的MQ消息
    private boolean isFirst;

    /**
     * 关闭程序返回状态码
     */
    private final int REPLY_CODE = 201;
    /**
     * 关闭程序返回文字信息
     */
    private final String REPLY_TEXT = "Program exit";
    /**
     * Chooses the queue name suffix in createChannel: 1 keeps the plain shop id, any other value
     * appends "-" and index minus 1.
     */
    public static Integer index = 1;

    /**
     * Reads the shop id from the current session, so the first getInstance call must come after
     * the session holds a shop id; a null id makes the toString calls throw.
     */
    private RabbitService() {
        QUEUE_NAME = Session.currentSession().getShopId().toString();
        EXCHANGE_NAME = "shop." + Session.currentSession().getShopId();
        ROUTING_KEY = Session.currentSession().getShopId().toString();


        messageQueue = new LinkedList<>();
        connectionFactory = new ConnectionFactory();
        connectionFactory.setVirtualHost(VHOST);
        connectionFactory.setUsername(USER_NAME);
        connectionFactory.setPassword(PASSWORD);
        connectionFactory.setHost(App.Server.RABBIT_MQ_IP);
        connectionFactory.setPort(App.Server.RABBIT_MQ_PORT);
        // Asks the broker for at most one channel on this connection, which fits createChannel
        // opening a single channel.
        connectionFactory.setRequestedChannelMax(1);
        // Heartbeat of 30 seconds; the broker or client treats the peer as gone after missed
        // heartbeats, and the connection shutdown listener then fires.
        connectionFactory.setRequestedHeartbeat(30);
        // Handshake timeout in milliseconds, i.e. 30 seconds.
        connectionFactory.setHandshakeTimeout(30000);
        // Automatic recovery lets the client reopen the connection after a network failure; the
        // recovery listener registered in establishConnection resets the flags when it does.
        connectionFactory.setAutomaticRecoveryEnabled(true);

    }

    /**
     * 启动服务（建立连接并创建通道）
     */
    public void start() {
        try {
            // Called before the wait and before any connection exists, so it does not depend on
            // the broker being reachable.
            ShopSynchronized.sendLocalHostName(Utils.ONE);

            // Blocks the calling thread for 30 seconds; callers should not run start() on the
            // Swing event thread.
            Thread.sleep(30*1000);
            log.info("RabbitMQ service is starting");
            // A failed connection attempt leaves no channel and no consumer; nothing here retries
            // it.
            if (establishConnection()) {
                createChannel();
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait skips both connecting and channel creation.
            e.printStackTrace();
        }
    }


    /**
     * 连接RabbitMQ
     */
    private boolean establishConnection() {
        // Returns true once the connection is open and its listeners are registered; any exception
        // is logged through printStackTrace and gives false, leaving connectionClosed unchanged.
        log.info("Establish connecting");
        try {
            connection = connectionFactory.newConnection();

            // Cleared here so the connectionClosed check in createChannel, which runs right after,
            // lets channel creation go ahead.
            connectionClosed = false;
            //连接关闭监听
            connection.addShutdownListener(signal -> {
                // Runs on a client thread, not the caller's; the flag is set before logging so
                // isConnectionClosed reports the close at once.
                connectionClosed = true;
                log.warn(String.format("Mq connection Closed -> %n > > > Reason: %s%n > > > Message: %s", JSON.toJSONString(signal.getReason()), signal.getMessage()));

                if (!NETWORK_CONNECTION_ERROR.equals(signal.getMessage().trim()) && signal.getReason() != null) {
                    JSONObject jsonReason = JSONObject.parseObject(JSON.toJSONString(signal.getReason()));
                    if (REPLY_CODE == jsonReason.getIntValue("replyCode")) {
                    }
                }
            });

            connection.addBlockedListener(reason -> log.info("Blocked... > > > " + reason), () -> log.info("unblocked..."));
            // Only a recoverable connection, which the automatic-recovery setting produces, gets
            // this listener.
            if (connection instanceof Recoverable) {
                ((Recoverable) connection).addRecoveryListener(new RecoveryListener() {
                    @Override
                    public void handleRecovery(Recoverable recoverable) {
                        // After recovery the connection is usable again, so the flag is cleared.
                        connectionClosed = false;
                        // A null channel or one still closed after recovery counts as closed.
                        channelClosed = channel == null || !channel.isOpen();
                    }

                    @Override
                    public void handleRecoveryStarted(Recoverable recoverable) {
                    }
                });
            }
            return true;
        } catch (IOException e) {
            printStackTrace(e);
        } catch (TimeoutException e) {
            printStackTrace(e);
        } catch (Exception e) {
            printStackTrace(e);
        }
        return false;
    }

    /**
     * 创建通道
     */
    private void createChannel() {
        // Needs a connection from establishConnection; otherwise it logs and returns, leaving
        // channel as it was and no consumer registered.
        if (connection == null) {
            log.warn("Try to create a channel, fail - the connection is empty");
            return;
        }
        if (connectionClosed) {
            log.warn("Try to create a channel, fail - the connection is closed");
            return;
        }

        log.info("Channel creating");
        try {
            channel = connection.createChannel();
            channelClosed = false;
            // Rewrites the static field in place; e.g. shop 100 with index 3 gives "100-2", and
            // each later call with index above 1 adds a suffix to the current value.
            QUEUE_NAME = index == 1 ? QUEUE_NAME :  QUEUE_NAME +"-"+(index - 1);

            //通道关闭监听
            channel.addShutdownListener(signal -> {
                // The flag is set before the reason is inspected, so isChannelClosed is correct
                // even if the checks below throw.
                channelClosed = true;
                Method reason = signal.getReason();
                log.warn(String.format("Mq Channel Closed -> %n > > > Reason: %s%n > > > Message: %s", JSON.toJSONString(reason), signal.getMessage()));

                // 非主动关闭通道
                JSONObject jsonReason = JSONObject.parseObject(JSON.toJSONString(reason));
                // Close reasons carrying REPLY_CODE come from close() itself and are skipped; a
                // null reason parses to null and is skipped too.
                if (jsonReason != null && REPLY_CODE != jsonReason.getIntValue("replyCode")) {
                    // Both branches only log "Queue not found": one for a close with class and
                    // method 0 whose text mentions a consumer exception, the other for AMQP
                    // queue.declare (class 50, method 10) failing with 404 NOT_FOUND.
                    if (reason.protocolMethodId() == 0 && reason.protocolClassId() == 0 && strContains(jsonReason.getString("replyText"), "Closed due to exception from Consumer")) {
                        log.warn("Queue not found");
                    } else if (reason.protocolMethodId() == 10 && reason.protocolClassId() == 50 && (jsonReason.getIntValue("replyCode") == 404 && strContains(jsonReason.getString("replyText"), "NOT_FOUND"))) {
                        log.warn("Queue not found");
                    }
                }

            });

            // 声明exchange，queue并binding
            channel.exchangeDeclare(EXCHANGE_NAME, BuiltinExchangeType.FANOUT,true, false, false, null);
            // Durable, not exclusive and not auto-deleted, so the queue and its messages stay on
            // the broker while this client is offline.
            channel.queueDeclare(QUEUE_NAME, true, false, false, null);
            channel.queueBind(QUEUE_NAME, EXCHANGE_NAME, ROUTING_KEY);
            // handleDelivery runs on the client's consumer thread, not the Swing thread, once for
            // each message in turn.
            Consumer consumer = new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {

                    try {
                        // The body is read as UTF-8 text; invalid JSON makes parseObject throw,
                        // which the catch below logs and drops.
                        String message = new String(body, "UTF-8");
                        JSONObject jsonObject = JSON.parseObject(message);
                        //发送时间，缺省为当前时间
                        Date sendTime = jsonObject.getDate("sendTime")==null?new Date():jsonObject.getDate("sendTime");
                        //当前时间减去5分钟
                        long fiveMinutesAgo = System.currentTimeMillis() - (60 * 5*1000);
                        // 发送时间早于5分钟前的积压消息不处理
                        if (fiveMinutesAgo > sendTime.getTime()) {
                            // Shared field overwritten by every delivery; it carries the skip
                            // decision only into the check right below.
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }

                        // Skipped messages are neither logged nor handled, and since autoAck is on
                        // they are already removed from the queue.
                        if (!isFirst) {
                            log.info(DateUtils.dateToDateStr(sendTime, "yyyy-MM-dd HH:mm:ss")+ " - rabbit MQ body: " + message);
                            // 商品修改
                            if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_SERVICE_EDIT.toString()))) {
                                MQDataSynchronized.commodityEdit(jsonObject);
                                //商品批量修改
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_SERVICE_BATCH_EDIT.toString()))) {
                                MQDataSynchronized.commodityBatchEdit(jsonObject);
                                //商品批量修改价格
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_SERVICE_BATCH_PRICE.toString()))) {
                                MQDataSynchronized.commodityBatchEditPrice(jsonObject);
                                //商品新增
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_SERVICE_ADD.toString()))) {
                                MQDataSynchronized.commodityAdd(jsonObject);
                                //用户新增
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.USER_SERVICE_ADD.toString()))) {
                                MQDataSynchronized.userAdd(jsonObject);
                                //用户修改
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.USER_SERVICE_EDIT.toString()))) {
                                MQDataSynchronized.userEdit(jsonObject);
                                //打印模版新增
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PRINT_STYLE_ADD.toString()))) {
                                MQDataSynchronized.printStyleAdd(jsonObject);
                                //打印模版编辑
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PRINT_STYLE_EDIT.toString()))) {
                                MQDataSynchronized.printStyleEdit(jsonObject);
                                //打印模版删除
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PRINT_STYLE_DEL.toString()))) {
                                MQDataSynchronized.printStyleDel(jsonObject);
                                //采购单据推送
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.STOCK_INVOICE_PUSH.toString()))) {
                                MQDataSynchronized.stockInvoicePush(jsonObject);
                                //零售单据推送
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.ORDER_RECEIPT_PUSH.toString()))) {
                                MQDataSynchronized.orderReceiptPush(jsonObject);
                                //标签打印
                            } else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.ORDER_LABEL_PUSH.toString()))) {
                                MQDataSynchronized.orderLabelPush(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.GOODS_STOCK_CHANGE.toString()))) {
                                MQDataSynchronized.goodsStockChange(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.GOODS_STOCK_BATCH_CHANGE.toString()))) {
                                MQDataSynchronized.goodsStockChangeBatch(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.STOCK_UPDATE_PUSH.toString()))) {
                                MQDataSynchronized.stockUpdatePush(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_CLASSIFY_UPDATE.toString()))) {
                                MQDataSynchronized.commodityClassifyUpdatePush(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MANAGE_ADD.toString()))) {
                                //新增营销活动
                                MQDataSynchronized.promotionManageAdd(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MANAGE_OPEN.toString()))) {
                                //启用营销活动
                                MQDataSynchronized.promotionManageOpen(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MANAGE_CLOSE.toString()))) {
                                //停用营销活动
                                MQDataSynchronized.promotionManageClose(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MANAGE_DEL.toString()))) {
                                //删除营销活动
                                MQDataSynchronized.promotionManageDel(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_CATEGORY_ADD.toString()))) {
                                //新增营销活动分类
                                MQDataSynchronized.promotionCategoryAdd(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_CATEGORY_CLOSE.toString()))) {
                                //停用营销活动分类
                                MQDataSynchronized.promotionCategoryClose(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_CATEGORY_DEL.toString()))) {
                                //删除营销活动分类
                                MQDataSynchronized.promotionCategoryDel(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MEMBERDAY_ADD.toString()))) {
                                //新增会员日
                                MQDataSynchronized.promotionMemberdayAdd(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MEMBERDAY_CLOSE.toString()))) {
                                //停用会员日
                                MQDataSynchronized.promotionMemberdayClose(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_MEMBERDAY_DEL.toString()))) {
                                //删除会员日
                                MQDataSynchronized.promotionMemberdayDel(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_FULL_REDUCTION_ADD.toString()))) {
                                //新增满减
                                MQDataSynchronized.promotionFullReductionAdd(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_FULL_REDUCTION_EDIT.toString()))) {
                                //编辑满减
                                MQDataSynchronized.promotionFullReductionEdit(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.PROMOTION_FULL_REDUCTION_DEL.toString()))) {
                                //删除满减
                                MQDataSynchronized.promotionFullReductionDel(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_STATUS_UPDATE.toString()))) {
                                //商品状态变更
                                MQDataSynchronized.commodityStatusUpdate(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_STATUS_UPDATE_NEW.toString()))) {
                                //商品状态变更
                                MQDataSynchronized.commodityStatusUpdateNew(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_STATUS_UPDATE_ALL.toString()))) {
                                //商品状态变更全部
                                MQDataSynchronized.commodityStatusUpdateAll(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_INTEGRAL_CASH_UPDATE.toString()))) {
                                //商品积分抵现修改
                                MQDataSynchronized.commodityIntegralCashUpdate(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_CATEGORY_MOVE.toString()))) {
                                //商品分类搬移
                                MQDataSynchronized.commodityCategoryMove(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.MALL_ORDER_STATUS_UPDATE.toString()))) {
                                //商城订单状态更新
                                MQDataSynchronized.mallOrderStatusUpdate(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.MALL_ORDER_SETTLEMENT.toString()))) {
                                //订单结算
                                MQDataSynchronized.mallOrderSettlement(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.FORCED_OFFLINE.toString()))) {
                                //强制下线
                                MQDataSynchronized.forcedOffline(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.CHECK_ONLINE.toString()))) {
                                //检查客户端连接状态
                                MQDataSynchronized.checkOnline(jsonObject);
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.ORDER_DELETE_BY_CODE.toString()))) {
                                //删除订单
                                JSONObject object  = jsonObject.getJSONObject(MQBusinessType.ORDER_DELETE_BY_CODE.toString());
                                // This branch and the tax-rate one pass only the nested object
                                // under their key, not the whole message.
                                GetSqlite.getInstance().getOrderService().orderDeleteByCode(object);
                                //批量更新税率
                            }else if (Utils.isNotEmpty(jsonObject.getString(MQBusinessType.COMMODITY_INVOICE_TAX_UPDATE.toString()))) {
                                JSONObject object  = jsonObject.getJSONObject(MQBusinessType.COMMODITY_INVOICE_TAX_UPDATE.toString());
                                MQDataSynchronized.batchUpdateTaxRate(object);
                            }
                        }
                    } catch (Exception e) {
                        // Catching here keeps one bad message from stopping the consumer; the
                        // message is not redelivered because it was auto-acknowledged.
                        e.printStackTrace();
                        log.error(e.getMessage());
                    }
                }
            };

            // autoAck true means the broker counts each message as delivered once sent, whether or
            // not the handler succeeds.
            channel.basicConsume(QUEUE_NAME, true, consumer);
        } catch (IOException e) {
            // Errors while declaring, binding or consuming are only logged; the channel field
            // stays set and no consumer may be running.
            printStackTrace(e);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }
    /**
     * 关闭通道，连接
     */
    public void close() {
       // Runs at once on the caller's thread, while the channel and connection close later on the
       // Swing event thread.
       ShopSynchronized.sendLocalHostName(Utils.ZERO);
        // Closing is queued on the Swing event thread, so close() returns before anything is
        // closed.
        SwingUtilities.invokeLater(() -> {
            if (channel != null) {
                try {
                    // Closing with REPLY_CODE 201 lets the channel shutdown listener tell this
                    // close from a broker-side one; the channel is closed before its connection.
                    channel.close(REPLY_CODE, REPLY_TEXT);
                } catch (IOException e) {
                    printStackTrace(e);
                } catch (TimeoutException e) {
                    printStackTrace(e);
                } catch (AlreadyClosedException e) {
                    printStackTrace(e);
                }
            }
            if (connection != null) {
                try {
                    // Also uses REPLY_CODE, so the connection shutdown listener sees a reply code
                    // of 201.
                    connection.close(REPLY_CODE, REPLY_TEXT);
                } catch (IOException e) {
                    printStackTrace(e);
                }
            }});

    }

    /**
     * Null-safe contains, needed because the parsed replyText can be missing.
     */
    private boolean strContains(String str, String searchStr) {
        return str != null && str.contains(searchStr);
    }

    /**
     * 记录错误
     * @param e 错误
     */
    private void printStackTrace(Throwable e) {
        // Always prints to standard error; the slf4j error entry is added only when the logger's
        // name equals LOGGER_NAME.
        e.printStackTrace();
        if (LOGGER_NAME.equals(log.getName())) {
            log.error("Capture", e);
        }
    }

    public boolean isConnectionClosed() {
        // Reads a volatile flag written by listener threads, so it reflects the latest shutdown or
        // recovery.
        return connectionClosed;
    }

    public boolean isChannelClosed() {
        // Reads a volatile flag written by the channel shutdown listener and the recovery
        // listener.
        return channelClosed;
    }

    /**
     * Double-checked locking: only the first caller pays for the synchronized block, and the
     * constructor, with its session reads, runs once.
     */
    public static RabbitService getInstance() {
        if (instance == null) {
            synchronized (RabbitService.class) {
                if (instance == null) {
                    instance = new RabbitService();
                }
            }
        }
        return instance;
    }

}

/*
 * Runs the register's background uploads: four Spring-scheduled jobs read local SQLite rows that
 * are not yet flagged as uploaded (orders, order items, payments, shift records, employee
 * commissions, order addresses and operate logs), post each row as JSON to the server, and flag
 * the rows the server answers with "1". A fair read/write lock coordinates this with checkout.
 * While another thread holds the write lock through lockCheckout, the three upload jobs return at
 * once. The jobs take the read lock only while writing their uploaded flags back. Separately,
 * uploadYouxinOrderNow hands one settled order to ThreadTool.execute, which pushes its amount and
 * dishes to Youxin. All form posts share one pooled HTTP client with timeouts and a cap on
 * response size.
 */
package com.hd.supermarket.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.EmployeeCommissionEntity;
import com.hd.supermarket.model.OperateLogEntity;
import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HardwareUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.YouxinPayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import tk.mybatis.mapper.entity.Example;

@Component
@EnableScheduling
public class Work {

    /**
     * Written into the version field of every order sent by uploadOrderData.
     */
    public static final Integer VERSION = 2;
    /**
     * 成功标识
     */
    private static final String SUCCESS_CODE = "1";
    /**
     * All messages go to the logger named "taskLog", not to a logger named after the class.
     */
    protected static final Logger log = LoggerFactory.getLogger("taskLog");

    /**
     * 员工提成上传的起始时间（15 天前）
     */
    protected static Long lastUpdateTime = System.currentTimeMillis() - 15 * 24 * 3600 * 1000L;

    /**
     * The order, item and payment jobs skip any row whose uploadRetryCount has reached this value.
     * Each failed post adds one. A row that starts with a null count is therefore posted at most
     * 10 times: after the tenth failure it stores 10 and is skipped from then on.
     */
    protected static final Integer submitErrorCount = 10;

    /**
     * 优信 upload-order 单笔最大重试次数
     */
    public static final Integer MAX_UPLOAD_RETRY_COUNT = 10;

    /**
     * Offset 0, limit 50: each table query in a run returns at most 50 rows. The remaining rows
     * wait for later runs, which come every 4 seconds.
     */
    protected static RowBounds rowBounds = new RowBounds(0, 50);

    /**
     * Fair mode. Checkout holds the write side and the upload jobs hold the read side. The field
     * is public and volatile so that initLock can swap it and other threads see the new lock.
     */
    public static volatile ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    /**
     * Cached views of rwLock's two sides. lockRead/unlockRead and lockCheckout/unLockCheckout go
     * through these, so initLock must replace them together with rwLock.
     */
    protected static volatile Lock readLock = rwLock.readLock();
    protected static volatile Lock writeLock = rwLock.writeLock();

    /**
     * Builds a new fair lock whenever the current one is write-locked by any thread. The old
     * holder keeps the old lock. Later calls to lockCheckout, lockRead and the isWriteLocked
     * checks in the jobs use the new lock, so uploads are no longer held back by that write lock.
     */
    public static void initLock() {
        try {

            if (rwLock.isWriteLocked()) {
                ReentrantReadWriteLock tempLock = new ReentrantReadWriteLock(true);
                readLock = tempLock.readLock();
                writeLock = tempLock.writeLock();
                // Logs the state of the old lock before it is replaced.
                log.error("clearLock : " + JSONObject.toJSONString(rwLock));
                rwLock = tempLock;
            }

        } catch (Exception e) {

            return;
        }
    }

    /**
     * 结算加锁
     */
    public static void lockCheckout() {
        // Waits up to 3 seconds for the write lock. On a timeout or an interrupt it only logs and
        // returns without the lock. The caller cannot tell which case happened, and the upload
        // jobs skip a run only while isWriteLocked reports true.
        try {
            if (writeLock.tryLock(3, TimeUnit.SECONDS))
                log.debug("tryLock : " + JSONObject.toJSONString(rwLock));
            else {
                log.error("加锁失败");
                log.error(JSONObject.toJSONString(rwLock));
            }
        } catch (InterruptedException e) {
            log.error("加锁超时");
            log.error(JSONObject.toJSONString(rwLock));
        }
    }

    /**
     * 结算释放锁
     */
    public static void unLockCheckout() {
        try {
            // ReentrantReadWriteLock throws IllegalMonitorStateException when the current thread
            // does not hold the write lock, for example after lockCheckout timed out. It is caught
            // here and logged.
            writeLock.unlock();
        } catch (Exception e) {
            log.error("释放锁失败" + JSONObject.toJSONString(rwLock));
        }
    }


    /**
     * 结算成功后立即同步订单到优信（异步线程，不阻塞结算流程）
     *
     * @param order 订单信息（需包含完整订单对象）
     */
    public static void uploadYouxinOrderNow(OrderInfo order) {
        // The checks below run on the calling thread. The database lookups, the amount calculation
        // and the HTTP call run in the task passed to ThreadTool.execute. Any exception inside
        // that task is logged and is not returned to the caller.
        try {
            // 基础校验，不满足直接跳过
            if (order == null || Utils.isEmpty(order.getOrderCode())) {
                return;
            }
            // markYouxinUpload writes MAX_UPLOAD_RETRY_COUNT when an upload succeeds or is not
            // needed, so a count at or above 10 means the order is already finished.
            if (order.getYouxinUploadRetryCount() != null && order.getYouxinUploadRetryCount() >= MAX_UPLOAD_RETRY_COUNT) {
                return;
            }
            // The upload needs all four settings: Youxin pay enabled, plus a non-empty appid,
            // access token and tenant. If any one is missing, the method returns.
            if (!(ConfigProperties.youxinPayOpen()
                    && Utils.isNotEmpty(ConfigProperties.youxinPayAppid())
                    && Utils.isNotEmpty(ConfigProperties.youxinPayAccessToken())
                    && Utils.isNotEmpty(ConfigProperties.youxinPayTenant()))) {
                return;
            }

            // 异步线程处理，不阻塞主结算线程
            ThreadTool.execute(() -> {
                try {
                    // A null or non-positive amount means there is nothing to send. An example is
                    // an order whose only payment record is Youxin: calcYouxinUploadAmount returns
                    // null for it, and the order is marked finished with a count of 10.
                    BigDecimal youxinAmount = calcYouxinUploadAmount(order);
                    if (youxinAmount == null || youxinAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        markYouxinUpload(order, MAX_UPLOAD_RETRY_COUNT); // 无需上传，标记完成，避免重复
                        return;
                    }

                    // 混合支付时不上传菜品
                    boolean mixedPay = hasYouxinRecord(order);
                    // The time is the order's createTime as a date-time string. When the order has
                    // a Youxin payment record, no dishes are sent. hasYouxinRecord runs its query
                    // again here, separately from the call inside calcYouxinUploadAmount.
                    BaseDto baseDto = YouxinPayUtils.syncOrderInfo(order.getOrderCode(), youxinAmount,
                            DateUtils.dateToDateTimeStr(order.getCreateTime()),
                            mixedPay ? null : buildYouxinDishes(order));

                    // A failed upload is only logged. The stored retry count is not changed on
                    // this path.
                    if (baseDto.isSuccess()) {
                        log.info("youxin-order-upload success: {}", order.getOrderCode());
                        markYouxinUpload(order, MAX_UPLOAD_RETRY_COUNT); // 上传成功，标记完成，避免重复上传
                    } else {
                        log.error("youxin-order-upload fail: {} {}", order.getOrderCode(), baseDto.getMsgString());
                    }
                } catch (Exception e1) {
                    log.error("youxin-order-now error: " + order.getOrderCode(), e1);
                }
            });
        } catch (Exception e) {
            log.error("uploadYouxinOrderNow error", e);
        }
    }

    /**
     * 判断订单是否含优信支付记录（payment_record 表中存在 paymentMethod = YOUXIN_PAY 的记录）
     *
     * @param d 已结算的订单
     * @return true=订单存在优信支付记录；false=不存在或查询出错
     */
    private static boolean hasYouxinRecord(OrderInfo d) {
        try {
            if (Utils.isEmpty(d.getOrderCode())) {
                return false;
            }
            // Payment records link to the order through sourceId, which holds the order code
            // parsed as a number and narrowed to long. If the code does not parse, the error lands
            // in the catch and the result is false.
            Example example = new Example(PaymentRecord.class);
            example.and().andEqualTo("sourceId", Utils.parseBigDecimal(d.getOrderCode()).longValue())
                    .andEqualTo("paymentMethod", PaymentType.YOUXIN_PAY.getId());
            List<PaymentRecord> records = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);
            return Utils.isNotEmpty(records);
        } catch (Exception e) {
            log.error("hasYouxinRecord error: {}", d.getOrderCode(), e);
            return false;
        }
    }

    /**
     * 计算订单中非优信支付方式的总金额
     * <p>
     * 查询 payment_record 表中 paymentMethod != YOUXIN_PAY 的记录，
     * 汇总 paymentAmount 得到非优信支付金额。
     * </p>
     *
     * @param d 已结算的订单
     * @return 非优信支付总金额；订单号为空时返回 0；查询出错时返回 null
     */
    private static BigDecimal getNonYouxinAmount(OrderInfo d) {
        try {
            // 订单号为空时返回 0
            if (Utils.isEmpty(d.getOrderCode())) {
                return BigDecimal.ZERO;
            }

            Example example = new Example(PaymentRecord.class);
            // Same sourceId match as hasYouxinRecord, but this time keeping every payment method
            // except Youxin.
            example.and().andEqualTo("sourceId", Utils.parseBigDecimal(d.getOrderCode()).longValue())
                    .andNotEqualTo("paymentMethod", PaymentType.YOUXIN_PAY.getId());
            List<PaymentRecord> records = GetSqlite.getInstance().getPaymentRecordService().selectByExample(example);

            BigDecimal total = BigDecimal.ZERO;
            if (Utils.isNotEmpty(records)) {
                // Records with a null paymentAmount add nothing. Example: cash 30 + card 20, next
                // to a Youxin record of 50, gives 50.
                for (PaymentRecord r : records) {
                    if (r.getPaymentAmount() != null) {
                        total = total.add(r.getPaymentAmount());
                    }
                }
            }

            return total;
        } catch (Exception e) {
            log.error("getNonYouxinAmount error: {}", d.getOrderCode(), e);
            return null;
        }
    }

    /**
     * 计算需要上传给优信的金额
     * <p>
     * 混合支付（payment_record 表中存在优信支付记录）：
     * 上传金额 = 所有非优信支付方式的金额
     * 非混合支付（payment_record 表中无优信支付记录）：
     * 上传金额 = 订单实付金额（actualPaymentAmount），为空时取订单总金额
     * </p>
     *
     * @param d 已结算的订单
     * @return 上传金额；混合支付且非优信金额不大于 0 时返回 null
     */
    private static BigDecimal calcYouxinUploadAmount(OrderInfo d) {
        try {
            // Mixed case: the sum of the non-Youxin records, used only when it is above 0. An
            // order paid 50 by Youxin and 30 in cash uploads 30.
            if (hasYouxinRecord(d)) {
                BigDecimal nonYouxinAmount = getNonYouxinAmount(d);
                if (nonYouxinAmount != null && nonYouxinAmount.compareTo(BigDecimal.ZERO) > 0) {
                    return nonYouxinAmount;
                }
                // Also reached when getNonYouxinAmount failed and returned null. The caller treats
                // null as nothing to upload.
                return null;
            }
            // No Youxin record: the actual paid amount is used, or the order total when that is
            // null.
            return d.getActualPaymentAmount() == null ? d.getTotalAmount() : d.getActualPaymentAmount();
        } catch (Exception e) {
            log.error("calcYouxinUploadAmount error: {}", d.getOrderCode(), e);
            // After an exception, the plain-order rule is used, even if the order has a Youxin
            // record.
            return d.getActualPaymentAmount() == null ? d.getTotalAmount() : d.getActualPaymentAmount();
        }
    }

    /**
     * 标记订单的优信上传次数
     * <p>
     * 只更新 youxinUploadRetryCount，updateByPrimaryKeySelective 只更新非 null 字段。
     * </p>
     *
     * @param d     订单
     * @param count 写入的上传次数（MAX_UPLOAD_RETRY_COUNT 表示不再上传）
     */
    private static void markYouxinUpload(OrderInfo d, int count) {
        try {
            OrderInfo record = new OrderInfo();
            // The selective update is keyed only on the primary key, so d must carry its id. A
            // record built this way carries only the id and the count.
            record.setId(d.getId());
            record.setYouxinUploadRetryCount(count);
            GetSqlite.getInstance().getOrderInfoService().updateByPrimaryKeySelective(record);
        } catch (Exception e) {
            log.error("markYouxinUpload error: {}", d.getId(), e);
        }
    }

    /**
     * 构建优信上传所需的 dishes JSON 数组
     * <p>
     * JSON 字段顺序：
     * {@code {"name","price","sku_id","estimated_weight","count","num","quantity"}}
     * </p>
     *
     * @param d 已结算的订单
     * @return 优信标准格式 dishes 数组
     */
    private static JSONArray buildYouxinDishes(OrderInfo d) {
        JSONArray dishes = new JSONArray();
        try {
            Example example = new Example(OrderItem.class);
            example.and().andEqualTo("orderCode", d.getOrderCode());
            // Items are matched by order code, not by order id.
            List<OrderItem> items = GetSqlite.getInstance().getOrderItemService().selectByExample(example);

            if (Utils.isNotEmpty(items)) {
                for (OrderItem item : items) {
                    // Used only as the divisor for the unit price. A null, zero or negative
                    // quantity becomes 1, which prevents division by zero.
                    BigDecimal quantity = item.getQuantity() == null || item.getQuantity().compareTo(BigDecimal.ZERO) <= 0
                            ? BigDecimal.ONE
                            : item.getQuantity();
                    // The line price comes from the first non-null of totalAmount, finalPrice and
                    // actualPrice, or 0 when all three are null.
                    BigDecimal price = item.getTotalAmount() == null ? item.getFinalPrice() : item.getTotalAmount();
                    if (price == null) {
                        price = item.getActualPrice() == null ? BigDecimal.ZERO : item.getActualPrice();
                    }
                    // Unit price rounded half-up to 2 places. Example: a line total of 10.00 for
                    // quantity 3 gives 3.33.
                    price = price.divide(quantity, 2, RoundingMode.HALF_UP);

                    // Passing true makes fastjson keep insertion order, so the keys come out in
                    // the order they are put below.
                    JSONObject dish = new JSONObject(true);
                    dish.put("name", item.getCommodityName());
                    dish.put("price", price.toPlainString());
                    // The barcode is used when present. Otherwise the commodity id is sent as
                    // text.
                    dish.put("sku_id", Utils.isEmpty(item.getCommodityBarcode())
                            ? String.valueOf(item.getCommodityId())
                            : item.getCommodityBarcode());
                    // The stored quantity is sent without trailing zeros, so 2.500 is sent as
                    // "2.5". Only a null quantity becomes "1". A non-positive quantity is sent as
                    // stored, even though the price above was divided by 1. The same string fills
                    // all four quantity fields.
                    String quantityStr = item.getQuantity() == null
                            ? "1"
                            : item.getQuantity().stripTrailingZeros().toPlainString();
                    dish.put("estimated_weight", quantityStr);
                    dish.put("count", quantityStr);
                    dish.put("num", quantityStr);
                    dish.put("quantity", quantityStr);
                    dishes.add(dish);
                }
            }
        } catch (Exception e) {
            // The array built before the failure is still returned, so it may hold only some of
            // the items.
            log.error("buildYouxinDishes error: {}", d.getOrderCode(), e);
        }
        return dishes;
    }

    /**
     * 上传订单
     **/
    @Scheduled(fixedDelay = 4 * 1000, initialDelay = 30 * 1000)
    public void uploadOrderData() {

        // Runs 30 seconds after start-up and then 4 seconds after each run ends. First it sends
        // the order rows. Then, in a separate try that still runs if the order block throws, it
        // sends employee commissions and shift records. The early returns below exit the whole
        // method, so those later uploads are skipped as well.
        try {
            // Upload is skipped while a checkout on another thread holds the write lock (the
            // manual data exchange holds it itself around the uploads). The next run comes 4
            // seconds after this one ends.
            if (rwLock.isWriteLocked() && !rwLock.isWriteLockedByCurrentThread()) {
                log.debug("OrderData:" + JSONObject.toJSONString(rwLock));
                return;
            }
            // When the connection-closed setting is on, no upload is attempted in this run.
            if (ConfigProperties.getConnectClose()) {
                log.debug("OrderData: 连接关闭");
                return;
            }
            String url = App.Server.SERVER_URL + "supermarket/client-api/submit/orderData";
            List<OrderInfo> data = GetSqlite.getInstance().getOrderInfoService().getOrderUpload(rowBounds);
            for (OrderInfo d : data) {
                // Rows that have already failed submitErrorCount times are no longer posted.
                if (d.getUploadRetryCount() != null && d.getUploadRetryCount() >= submitErrorCount) {
                    continue;
                }
                // Merchant id and device id come from this session and device. Payload is cleared,
                // so it is not sent.
                d.setMerchantId(Session.currentSession().getMerchantId());
                d.setVersion(VERSION);
                d.setPayload(null);
                Date createTime = d.getCreateTime();
                // A missing payment time falls back to the creation time. The converted payment
                // time then fills lastUpdateTime, paymentTime and statisticsTime alike.
                Date paymentTime = d.getPaymentTime() == null ? createTime : d.getPaymentTime();
                Date changeTimeZone = DateUtils.changeTimeZone(createTime);
                d.setCreateTime(changeTimeZone);
                Date paymentTimeZone = DateUtils.changeTimeZone(paymentTime);
                d.setLastUpdateTime(paymentTimeZone);
                d.setPaymentTime(paymentTimeZone);
                d.setStatisticsTime(paymentTimeZone);
                if (Utils.isNotEmpty(d.getReturnOrderInfoDetails())) {
                    try {
                        // The linked return order is cut down to its order code, shop id and
                        // merchant id before it is sent.
                        OrderInfo orderInfo = JSONObject.parseObject(d.getReturnOrderInfoDetails(), OrderInfo.class);
                        OrderInfo temp = new OrderInfo();
                        temp.setOrderCode(orderInfo.getOrderCode());
                        temp.setShopId(orderInfo.getShopId());
                        temp.setMerchantId(orderInfo.getMerchantId());
                        d.setReturnOrderInfoDetails(JSONObject.toJSONString(temp));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the stored JSON cannot be parsed, the field is sent empty, so one bad
                        // row does not stop the upload.
                        d.setReturnOrderInfoDetails(null);
                    }
                }
                d.setDeviceId(Common.getDeviceId());
                String res = this.sendRequest(url, d);
                // This flag is set only on the in-memory row. The database flag is written after
                // the loop, under the read lock.
                d.setUploaded("1".equals(res));
                if (!"1".equals(res)) {
                    // Retry counts are saved right away and without the lock. Example: a row at 9
                    // fails, stores 10, and is skipped from the next run on.
                    d.setUploadRetryCount((d.getUploadRetryCount() == null ? 0 : d.getUploadRetryCount()) + 1);
                    GetSqlite.getInstance().getOrderInfoService().updateUploadRetryCount(d.getId(), d.getUploadRetryCount());
                }

            }
            try {
                // Waits up to 3 seconds while a checkout holds the write lock. If the read lock is
                // not obtained, no uploaded flags are written, and the accepted rows are posted
                // again in a later run.
                if (lockRead()) {
                    for (OrderInfo d : data) {
                        if (d.getUploaded()) {
                            GetSqlite.getInstance().getOrderInfoService().updateToUploaded(d.getId());
                        }
                    }
                }
            } finally {
                // Always called, even when lockRead failed. unlockRead swallows the exception that
                // an unlock without a hold raises.
                unlockRead();
            }
            log.info("upload-order-data");
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("order-data 表数据上传失败");
        }
        try {
            // Has its own write-lock and connection checks, because this call is reached even when
            // the order block above threw.
            uploadEmployeeCommission();
            String shift_url = App.Server.SERVER_URL + "/date/shiftRecord";
            ShiftRecordEntity shiftRecordEntity = new ShiftRecordEntity();
            shiftRecordEntity.setIsUpload(0);
            // Only unsent shift records (isUpload 0) are read. This query has no row limit and no
            // retry count, so failed records are posted again on every run.
            List<ShiftRecordEntity> shiftRecords = GetSqlite.getInstance().getShiftRecordService().select(shiftRecordEntity);
            if (Utils.isNotEmpty(shiftRecords)) {
                for (ShiftRecordEntity entity : shiftRecords) {
                    // The merchant and shop ids of the current session are sent as ints.
                    entity.setMerchantId(Session.currentSession().getMerchantId().intValue());
                    entity.setShopId(Session.currentSession().getShopId().intValue());
                    entity.setDeviceId(Common.getDeviceId());
                    Date createTime = entity.getCreateTime();
                    // A creation time at or before the epoch, such as a stored 0, is replaced by
                    // the current time before conversion.
                    if (createTime.getTime() <= 0) {
                        createTime = new Date();
                    }
                    Date changeTimeZone = DateUtils.changeTimeZone(createTime);
                    entity.setCreateTime(changeTimeZone);
                    entity.setShiftStartTime(DateUtils.changeTimeZone(entity.getShiftStartTime()));
                    entity.setShiftEndTime(DateUtils.changeTimeZone(entity.getShiftEndTime()));
                    // Success is kept in memory as isUpload 1. The database is updated only after
                    // the loop, under the read lock.
                    String res = this.sendRequest(shift_url, entity);
                    if ("1".equals(res)) {
                        entity.setIsUpload(1);
                    }

                }

                try {
                    if (lockRead()) {
                        for (ShiftRecordEntity entity : shiftRecords) {
                            if (Utils.greaterZero(entity.getIsUpload())) {
                                ShiftRecordEntity updateEntity = new ShiftRecordEntity();
                                updateEntity.setShiftId(entity.getShiftId());
                                updateEntity.setIsUpload(1);
                                // The update carries only shiftId and isUpload, so the converted
                                // times and session ids set above are not saved.
                                GetSqlite.getInstance().getShiftRecordService().updateByPrimaryKeySelective(updateEntity);
                            }
                        }
                    }

                } finally {
                    unlockRead();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("shift_record 表数据上传失败");
        }
    }

    /**
     * 读锁
     *
     * @return isLock try锁定锁并返回成功
     */
    protected static boolean lockRead() {
        try {
            // 尝试在给定的等待时间内，从这个锁而没有被另一个线程中断。
            if (readLock.tryLock(3, TimeUnit.SECONDS)) {
                return true;
            } else {
                return false;
            }
        } catch (InterruptedException e) {
        }

        return false;
    }

    /**
     * 释放读锁
     */
    protected static void unlockRead() {
        try {
            readLock.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Runs 35 seconds after start-up and then 4 seconds after each run ends. It sends up to 50
     * unsent order items, newest first, and then unsent order addresses. The early returns below
     * skip both.
     */
    @Scheduled(fixedDelay = 4 * 1000, initialDelay = 35 * 1000)
    public void uploadOrderItemData() {
        try {
            if (rwLock.isWriteLocked() && !rwLock.isWriteLockedByCurrentThread()) {
                log.debug("OrderItemData:" + JSONObject.toJSONString(rwLock));
                return;
            }
            if (ConfigProperties.getConnectClose()) {
                log.debug("OrderItemData: 连接关闭");
                return;
            }
            List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().selectAll();
            // Category id to name, used for both the big and small category names. When two ids
            // are the same, the first name wins.
            Map<Long, String> categoryNameMap = list.stream().collect(Collectors.toMap(CommodityClassify::getId, CommodityClassify::getName, (k1, k2) -> k1));

            String url = App.Server.SERVER_URL + "supermarket/client-api/submit/orderItemData";
            Example example = new Example(OrderItem.class);
            example.and().andEqualTo("uploaded", Boolean.FALSE);
            example.orderBy("id").desc();
            List<OrderItem> data = GetSqlite.getInstance().getOrderItemService().selectByExampleAndRowBounds(example, rowBounds);
            // The order ids of this batch of items. They are used to find which of those orders
            // have orderStatus 1.
            List<Long> orderIds = data.stream().map(OrderItem::getOrderId).collect(Collectors.toList());
            Set<Long> checkoutOrderSet = new HashSet<>();
            // With no items, the set stays empty and the order query is skipped.
            if (orderIds.size() > 0) {
                Example orderExample = new Example(OrderInfo.class);
                orderExample.and().andIn("id", orderIds).andEqualTo("orderStatus", 1);
                List<OrderInfo> orderInfos = GetSqlite.getInstance().getOrderInfoService().selectByExampleAndRowBounds(orderExample, rowBounds);
                checkoutOrderSet = orderInfos.stream().map(OrderInfo::getId).collect(Collectors.toSet());
            }

            for (OrderItem d : data) {
                if (d.getUploadRetryCount() != null && d.getUploadRetryCount() >= submitErrorCount) {
                    continue;
                }

                // When an item has no tax type, it is set from the tax-check setting: 1 uses the
                // fixed tax type, 2 uses the order-level tax type, and any other value uses 0.
                if (d.getTaxType() == null) {
                    if (ConfigProperties.isEnableTaxRateCheck().equals(Utils.ONE)) {
                        //固定数值
                        d.setTaxType(ConfigProperties.getTaxType());
                    } else if (ConfigProperties.isEnableTaxRateCheck().equals(Utils.TWO)) {
                        //订单设置的税率
                        d.setTaxType(ConfigProperties.getTaxTypeOrder());
                    } else {
                        d.setTaxType(Utils.ZERO);
                    }
                }
                Date createTime = d.getCreateTime();
                d.setCreateTime(DateUtils.changeTimeZone(createTime));
                d.setLastUpdateTime(DateUtils.changeTimeZone(createTime));
                d.setStatisticsTime(DateUtils.changeTimeZone(d.getStatisticsTime()));
                // 1 when the item's order is in the status-1 set built above, otherwise 0.
                d.setCheckoutFlag(checkoutOrderSet.contains(d.getOrderId()) ? 1 : 0);
                // 100 when the cost price is above zero, otherwise 1.
                if (Utils.greaterZero(d.getCostPrice())) {
                    d.setStockFlag(100);
                } else {
                    d.setStockFlag(1);
                }
                // An id that is missing from the category table gives a null name.
                d.setBigCategoryName(categoryNameMap.get(d.getBigCategoryId()));
                d.setSmallCategoryName(categoryNameMap.get(d.getSmallCategoryId()));
                d.setMerchantId(Session.currentSession().getMerchantId());
                d.setDeviceId(Common.getDeviceId());
                //有赠送数量时，上传时把赠送数量叠加到销售数量并将最终价置零，上传后还原
                BigDecimal giveQty = d.getGiveQty() == null ? BigDecimal.ZERO : d.getGiveQty();
                // Example: quantity 2 with a gift quantity of 1 is sent as quantity 3, gift
                // quantity 0 and final price 0. The three fields are restored after the post.
                BigDecimal quantity = d.getQuantity();
                BigDecimal finalPrice = d.getFinalPrice();
                boolean isGiveTurn = false;
                if (giveQty.compareTo(BigDecimal.ZERO) == 1) {
                    d.setQuantity(quantity.add(giveQty));
                    d.setGiveQty(BigDecimal.ZERO);
                    d.setFinalPrice(BigDecimal.ZERO);
                    isGiveTurn = true;
                }
                // The row's success or failure, and its retry count, follow the same rules as in
                // uploadOrderData.
                String res = this.sendRequest(url, d);
                d.setUploaded("1".equals(res));
                if (!"1".equals(res)) {
                    d.setUploadRetryCount((d.getUploadRetryCount() == null ? 0 : d.getUploadRetryCount()) + 1);
                    GetSqlite.getInstance().getOrderItemService().updateUploadRetryCount(d.getId(), d.getUploadRetryCount());
                }
                if (isGiveTurn) {
                    d.setGiveQty(giveQty);
                    d.setQuantity(quantity);
                    d.setFinalPrice(finalPrice);
                }
            }
            try {
                // Same lock handling as uploadOrderData. If the read lock is not obtained within 3
                // seconds, the accepted items are posted again in a later run.
                if (lockRead()) {
                    for (OrderItem d : data) {
                        if (d.getUploaded()) {
                            GetSqlite.getInstance().getOrderItemService().updateToUploaded(d.getId());
                        }

                    }

                }
            } finally {
                unlockRead();
            }
            log.info("upload-order-item");
        } catch (Exception e) {
            e.printStackTrace();
            log.info("order-item 表数据上传失败");
        }

//			订单地址
        try {
            // Probe entity: selects order addresses whose uploaded field is 0.
            OrderAddressEntity orderAddressEntity = new OrderAddressEntity();
            orderAddressEntity.setUploaded(Utils.ZERO);
            List<OrderAddressEntity> orderAddressEntities = GetSqlite.getInstance().getOrderAddressService().select(orderAddressEntity, 10);
            if (Utils.isNotEmpty(orderAddressEntities)) {
                String address_url = App.Server.SERVER_URL + "supermarket/client-api/submit/orderAddressData";
                for (OrderAddressEntity addressEntity : orderAddressEntities) {
                    addressEntity.setShopId(Session.currentSession().getShopId().intValue());
                    addressEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
                    // Addresses are posted through HttpRequestUtils.httpPost as a JSON object, not
                    // through sendRequest. Success is read from the reply's "msg" field. They take
                    // no lock and have no retry count.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(addressEntity));
                    JSONObject httpPost = HttpRequestUtils.httpPost(address_url, jsonObject);
                    String msg = httpPost.getString("msg");
                    if ("1".equals(msg)) {
                        addressEntity.setUploaded(1);
                        // Writes the whole entity back, including the session shop and merchant
                        // ids set above.
                        GetSqlite.getInstance().getOrderAddressService().updateByPrimaryKeySelective(addressEntity);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs 40 seconds after start-up and then 4 seconds after each run ends. It sends up to 50
     * unsent payment records, newest first, and then unsent operate logs. The early returns below
     * skip both.
     */
    @Scheduled(fixedDelay = 4 * 1000, initialDelay = 40 * 1000)
    public void uploadOrderPaymentData() {
        try {
            if (rwLock.isWriteLocked() && !rwLock.isWriteLockedByCurrentThread()) {
                log.debug("OrderPaymentData:" + JSONObject.toJSONString(rwLock));
                return;
            }
            if (ConfigProperties.getConnectClose()) {
                log.debug("OrderPaymentData: 连接关闭");
                return;
            }
            String url = App.Server.SERVER_URL + "supermarket/client-api/submit/paymentData";
            Example example = new Example(PaymentRecord.class);
            example.and().andEqualTo("uploaded", Boolean.FALSE);
            example.orderBy("id").desc();
            List<PaymentRecord> data = GetSqlite.getInstance().getPaymentRecordService().selectByExampleAndRowBounds(example, rowBounds);
            for (PaymentRecord d : data) {
                if (d.getUploadRetryCount() != null && d.getUploadRetryCount() >= submitErrorCount) {
                    continue;
                }
                // Same rules as the order rows: retry counts are saved on failure, and the flag is
                // written later under the read lock.
                d.setMerchantId(Session.currentSession().getMerchantId());
                d.setDeviceId(Common.getDeviceId());
                Date createTime = d.getCreateTime();
                d.setCreateTime(DateUtils.changeTimeZone(createTime));
                d.setLastUpdateTime(DateUtils.changeTimeZone(createTime));
                d.setStatisticsTime(DateUtils.changeTimeZone(d.getStatisticsTime()));

                String res = this.sendRequest(url, d);
                d.setUploaded("1".equals(res));
                if (!"1".equals(res)) {
                    d.setUploadRetryCount((d.getUploadRetryCount() == null ? 0 : d.getUploadRetryCount()) + 1);
                    GetSqlite.getInstance().getPaymentRecordService().updateUploadRetryCount(d.getId(), d.getUploadRetryCount());
                }
            }
            try {
                if (lockRead()) {
                    for (PaymentRecord d : data) {
                        if (d.getUploaded()) {
                            GetSqlite.getInstance().getPaymentRecordService().updateToUploaded(d.getId());
                        }
                    }
                }
            } finally {
                unlockRead();
            }
            log.info("upload-order-payment-data");
        } catch (Exception e) {
            e.printStackTrace();
            log.info("payment-data 表数据上传失败");
        }
        try {
            OperateLogEntity logEntity = new OperateLogEntity();
            logEntity.setIsUpload(0);
            // Unsent operate logs. They have no retry count, so a failed log is posted again on
            // the next run.
            List<OperateLogEntity> operateLogEntities = GetSqlite.getInstance().getOperateLogService().select(logEntity, 10);
            if (operateLogEntities.size() > 0) {
                String operateUrl = App.Server.SERVER_URL + "/date/operateLog";
                for (OperateLogEntity e : operateLogEntities) {
                    e.setShopId(Session.currentSession().getShopId().intValue());
                    e.setMerchantId(Session.currentSession().getMerchantId().intValue());
                    Date createTime = e.getCreateTime();
                    e.setCreateTime(DateUtils.changeTimeZone(createTime));
                    // The converted creation time is only sent. The line below restores the
                    // original time for the write-back.
                    String s = this.sendRequest(operateUrl, e);
                    if ("1".equals(s)) {
                        e.setIsUpload(1);
                        e.setCreateTime(createTime);
                        // The whole entity is written back with its original creation time,
                        // including the session shop and merchant ids.
                        GetSqlite.getInstance().getOperateLogService().updateByPrimaryKeySelective(e);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("operate_log 表数据上传失败", e);
        }
    }

    /**
     * Cron fires at second 0 of minutes 0 and 30 of every hour, so twice an hour.
     */
    @Scheduled(cron = "0 0/30 * * * ?")
    public void uploadGC() {
        try {

            try {
                // HardwareUtils.getIpV4() is called only when the server IP index equals
                // HardwareUtils.IPV4. Then a garbage collection is requested.
                if (App.Server.SERVER_IP_INDEX.equals(HardwareUtils.IPV4)) {
                    HardwareUtils.getIpV4();
                }
                log.info("Exec GC");
                System.gc();
            } catch (Exception e) {
                log.error("GC Error", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadEmployeeCommission() {
        try {
            // Reached from uploadOrderData's second block, which runs even after the order block
            // threw, so the same lock and connection checks are repeated here.
            if (rwLock.isWriteLocked() && !rwLock.isWriteLockedByCurrentThread()) {
                log.info("uploadEmployeeCommission：rwlock is lock");
                return;
            }
            if (ConfigProperties.getConnectClose()) {
                log.debug("uploadEmployeeCommission: 连接关闭");
                return;
            }
            // Called on every run, before the query below.
            GetSqlite.getInstance().getEmployeeCommissionService().initData();
            String url = App.Server.SERVER_URL + "supermarket/client-api/submit/employeeCommissionData";
            Example example = new Example(EmployeeCommissionEntity.class);
            example.and().andEqualTo("isUpload", 0);
            // Only commissions created after lastUpdateTime, which is set when the class is loaded
            // to 15 days earlier: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms.
            example.and().andGreaterThan("createTime", lastUpdateTime);
            example.orderBy("id").desc();
            List<EmployeeCommissionEntity> data = GetSqlite.getInstance().getEmployeeCommissionService().selectByExampleAndRowBounds(example, rowBounds);
            for (EmployeeCommissionEntity d : data) {
                d.setMerchantId(Session.currentSession().getMerchantId());
                Date createTime = d.getCreateTime();
                d.setCreateTime(DateUtils.changeTimeZone(createTime));
                d.setStatisticsTime(DateUtils.changeTimeZone(d.getStatisticsTime()));
                String res = this.sendRequest(url, d);
                // A failure only leaves isUpload at 0. There is no retry count, so the row is
                // posted again on every run while it stays inside the time window.
                d.setIsUpload("1".equals(res) ? 1 : 0);
            }
            try {
                if (lockRead()) {
                    for (EmployeeCommissionEntity d : data) {
                        if (Utils.greaterZero(d.getIsUpload())) {
                            GetSqlite.getInstance().getEmployeeCommissionService().updateToUploaded(d.getId());
                        }
                    }
                }
            } finally {
                unlockRead();
            }
            log.info("upload-employee-commission-data");
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("employee_commission 表数据上传失败");
        }
    }

    //        提交采用连接池复用连接，并限制响应大小
    private static RequestConfig REQUEST_CONFIG = RequestConfig.custom().setConnectTimeout(8000).setSocketTimeout(8000).build();
    /**
     * 1024 × 1024 = 1,048,576 bytes. Any longer reply is returned as "0", the failure code.
     */
    private static final int MAX_RESPONSE_SIZE = 1024 * 1024;

    private static String readResponse(HttpEntity entity) throws IOException {
        // A declared length above the cap fails before anything is read. An unknown length (-1)
        // passes and is checked while reading.
        if (entity.getContentLength() > MAX_RESPONSE_SIZE)
            return "0";
        InputStream in = entity.getContent();
        // Callers compare the result with "1", so null counts as a failure.
        if (in == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int readCount;
        int total = 0;
        while ((readCount = in.read(buffer)) != -1) {
            total += readCount;
            // Example: when the body has no declared length, the read stops as soon as 1,048,577
            // bytes have arrived, and "0" is returned.
            if (total > MAX_RESPONSE_SIZE)
                return "0";
            out.write(buffer, 0, readCount);
        }
        // The collected bytes are decoded as UTF-8.
        return out.toString("utf-8");
    }

    /**
     * Static, so every upload job and every instance shares one pool.
     */
    private static final PoolingHttpClientConnectionManager SHARED_POOL = new PoolingHttpClientConnectionManager();
    private static final CloseableHttpClient SHARED_CLIENT;

    static {
        // At most 20 open connections in total, and 10 per host.
        SHARED_POOL.setMaxTotal(20);
        SHARED_POOL.setDefaultMaxPerRoute(10);
        // Idle connections are closed after 30 seconds.
        SHARED_CLIENT = HttpClients.custom()
                .setConnectionManager(SHARED_POOL)
                .evictIdleConnections(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 向服务端发送信息
     */
    public String sendRequest(String url, Object form) {
        CloseableHttpResponse response;
        // Failure code. It stays unchanged for non-200 replies, for replies without a body and for
        // any exception.
        String body = "0";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The whole object is sent as fastjson text in a single form field named "json".
            params.add(new BasicNameValuePair("json", JSON.toJSONString(form)));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
            httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // 8-second connect and socket timeouts, shared by all requests.
            httpPost.setConfig(REQUEST_CONFIG);
            response = SHARED_CLIENT.execute(httpPost);
            try {
                int responseStatus = response.getStatusLine().getStatusCode();
                if (responseStatus == 200) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        body = readResponse(entity);
                    }
                } else {
                    // Logs the full serialized form along with the status.
                    log.warn("Request failed status[" + responseStatus + "], parameter[" + JSON.toJSONString(form) + "]");
                }
            } finally {
                // Reads any unread body so that the connection can go back to the pool.
                EntityUtils.consumeQuietly(response.getEntity());
            }
        } catch (Exception e) {
            log.error("Request Parameters: " + e.getMessage());
        }
        // The server's body ("1" means accepted), "0", or null when the entity has no content
        // stream.
        return body;
    }


}

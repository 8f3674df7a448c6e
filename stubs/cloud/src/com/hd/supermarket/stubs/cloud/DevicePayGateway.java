/*
 * Answers the till's signed ypos requests from static in-memory maps, so stores, marked codes,
 * orders and refunds stay across CloudServer restarts until the JVM ends. Unlike the real gateway,
 * no payer is ever charged and no money moves.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：小草（ypos）设备支付网关，本机拿不到真正的网关。程序的设置 devicePayUrl 指向
 * http://127.0.0.1:&lt;端口&gt;/devicepay/api/ypos/ 即用它。
 * <p>
 * 路径 scan_pay（付款码收款）、order_query（查单）、pay_cancel（撤销）、refund（退款）、refund_query（退款查询），
 * 收 JSON：按键名排序、跳过空值与 sign 拼成 k=v&amp;...，加 &amp;key=门店密钥后 MD5 验签（门店按 store_id）。
 * 应答 {return_code SUCCESS/FALL, return_msg, result_code SUCCESS/USERPAYING/FALL, result_msg, out_trade_no, ...}；
 * 金额按程序传来的原样（元）记账。
 * <p>
 * 这是收款：付款码一律未付款（result_code FALL“用户未付款”），只有测试自己调用 {@link #paid(String)} 标记过的
 * 付款码付款一次成功；查询与退款只按这里记下的订单应答，退款不超过已付金额。门店密钥由测试用
 * {@link #account(String, String)} 登记，这里不带任何密钥。
 */
public final class DevicePayGateway {

    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Set<String> PAID_CODES = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> REFUNDS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * Registers a store: its store_id and the key it signs with. Only tests call this.
     */
    public static void account(String storeId, String storeKey) {
        ACCOUNTS.put(storeId, storeKey);
    }

    /**
     * The payer of this pay code confirms the next payment with it. Only tests call this.
     */
    public static void paid(String payCode) {
        PAID_CODES.add(payCode);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "devicepay/api/ypos/{}", this::handle);
    }

    private Object handle(CloudServer.Req q) {
        JSONObject b = q.body();
        String key = ACCOUNTS.get(String.valueOf(b.getString("store_id")));
        if (key == null) {
            return fall("门店不存在");
        }
        String stringA = new TreeMap<>(b).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !String.valueOf(e.getValue()).isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        String sign = DigestUtils.md5Hex((stringA + "&key=" + key).getBytes(StandardCharsets.UTF_8));
        if (!sign.equalsIgnoreCase(b.getString("sign"))) {
            return fall("签名错误");
        }
        switch (q.var(0)) {
            case "scan_pay":
                return pay(b);
            case "order_query":
                JSONObject order = ORDERS.get(String.valueOf(b.getString("out_trade_no")));
                return order == null ? fall("订单不存在") : reply(order);
            case "pay_cancel":
                return cancel(b);
            case "refund":
                return refund(b);
            case "refund_query":
                JSONObject refund = REFUNDS.get(String.valueOf(b.getString("refund_no")));
                return refund == null ? fall("退款单不存在") : reply(refund);
            default:
                return fall("不支持的接口: " + q.var(0));
        }
    }

    private static synchronized JSONObject pay(JSONObject b) {
        String code = b.getString("code");
        boolean paid = code != null && PAID_CODES.remove(code);
        JSONObject order = obj("out_trade_no", "XC" + SEQ.incrementAndGet(), "store_id", b.getString("store_id"),
                "total_amount", b.getString("total_amount"), "refund_amount", "0",
                "result_code", paid ? "SUCCESS" : "FALL", "result_msg", paid ? "支付成功" : "支付失败，用户未付款");
        ORDERS.put(order.getString("out_trade_no"), order);
        return reply(order);
    }

    private static synchronized JSONObject cancel(JSONObject b) {
        JSONObject order = ORDERS.get(String.valueOf(b.getString("out_trade_no")));
        if (order == null) {
            return fall("订单不存在");
        }
        if ("SUCCESS".equals(order.getString("result_code"))) {
            return fall("订单已支付，请退款");
        }
        order.put("result_msg", "订单已撤销");
        return reply(order);
    }

    private static synchronized JSONObject refund(JSONObject b) {
        JSONObject order = ORDERS.get(String.valueOf(b.getString("out_trade_no")));
        String refundNo = b.getString("refund_no");
        if (order == null || !"SUCCESS".equals(order.getString("result_code"))) {
            return fall("原订单不存在或未支付");
        }
        if (refundNo == null || REFUNDS.containsKey(refundNo)) {
            return fall("退款单号重复");
        }
        BigDecimal amount = new BigDecimal(String.valueOf(b.getString("refund_amount")));
        BigDecimal refunded = new BigDecimal(order.getString("refund_amount"));
        if (amount.signum() <= 0 || amount.add(refunded).compareTo(new BigDecimal(order.getString("total_amount"))) > 0) {
            return fall("退款金额超过可退金额");
        }
        order.put("refund_amount", amount.add(refunded).toPlainString());
        JSONObject refund = obj("out_trade_no", order.getString("out_trade_no"), "refund_no", refundNo,
                "refund_amount", amount.toPlainString(), "result_code", "SUCCESS", "result_msg", "退款成功");
        REFUNDS.put(refundNo, refund);
        return reply(refund);
    }

    private static JSONObject reply(JSONObject trade) {
        JSONObject out = (JSONObject) trade.clone();
        out.put("return_code", "SUCCESS");
        // the till shows return_msg when the result is a failure
        out.put("return_msg", trade.getString("result_msg"));
        return out;
    }

    private static JSONObject fall(String msg) {
        return obj("return_code", "FALL", "return_msg", msg);
    }
}

package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：优信钱包的服务器，本机拿不到真正的服务器。程序的设置 youxinPayServerUrl 指向
 * http://127.0.0.1:&lt;端口&gt;/youxin 即用它。
 * <p>
 * 路径 api/wallet/getBalanceByPhone、getBalanceByEmployeeNo、getBalanceByCardNo（查余额）、orderPay（扣款）、
 * orderRefund（退款）与 api/dish/order/info（收下订单）。收 JSON：按键名排序、除 key_sign 外拼成 k=v&amp;...，
 * 加 &amp;access_token= 后 MD5 验签（按 app_id）；查询串里的 state 不验。应答 {result 1（订单同步为 200）/0,
 * message, data}。
 * <p>
 * 这是收款：钱包一律没有，只有测试自己调用 {@link #paid(String, BigDecimal)} 为某个手机号、工号、卡号或钱包码
 * 开的钱包付款，扣款不超过余额，退款不超过该订单已付的，退回钱包。app_id 与 access_token 由测试用
 * {@link #account(String, String)} 登记，这里不带任何密钥。
 */
public final class YouxinGateway {

    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, BigDecimal> WALLETS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> DISH_ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * Registers an app: its app_id and access_token. Only tests call this.
     */
    public static void account(String appId, String accessToken) {
        ACCOUNTS.put(appId, accessToken);
    }

    /**
     * Opens a wallet for this phone number, employee number, card number or wallet code, holding
     * the balance, so that it pays. Only tests call this.
     */
    public static void paid(String code, BigDecimal balance) {
        WALLETS.put(code, balance);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "youxin/api/wallet/{}", this::wallet);
        r.on("POST", "youxin/api/dish/order/info", q -> {
            JSONObject b = checked(q.body());
            if (b == null) {
                return obj("result", 0, "message", "签名错误");
            }
            DISH_ORDERS.put(String.valueOf(b.getString("order_id")), b);
            return obj("result", 200, "message", "success");
        });
    }

    /**
     * The body when its key_sign is the app's, else null.
     */
    private static JSONObject checked(JSONObject b) {
        String token = ACCOUNTS.get(String.valueOf(b.getString("app_id")));
        if (token == null) {
            return null;
        }
        String signed = new TreeMap<>(b).entrySet().stream()
                .filter(e -> !"key_sign".equals(e.getKey()))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&")) + "&access_token=" + token;
        return DigestUtils.md5Hex(signed.getBytes(StandardCharsets.UTF_8)).equals(b.getString("key_sign")) ? b : null;
    }

    private Object wallet(CloudServer.Req q) {
        JSONObject b = checked(q.body());
        if (b == null) {
            return obj("result", 0, "message", "签名错误");
        }
        switch (q.var(0)) {
            case "getBalanceByPhone":
                return balance(b.getString("phone_number"));
            case "getBalanceByEmployeeNo":
                return balance(b.getString("employee_no"));
            case "getBalanceByCardNo":
                return balance(b.getString("card_no"));
            case "orderPay":
                return pay(b);
            case "orderRefund":
                return refund(b);
            default:
                return obj("result", 0, "message", "不支持的接口: " + q.var(0));
        }
    }

    private static JSONObject balance(String code) {
        BigDecimal balance = code == null ? null : WALLETS.get(code);
        if (balance == null) {
            return obj("result", 0, "message", "钱包不存在");
        }
        return obj("result", 1, "message", "success", "data", obj("balance", balance));
    }

    /**
     * The stub deducts the balance at once and never answers with a pending payment.
     */
    private static synchronized JSONObject pay(JSONObject b) {
        String code = b.getString("auth_code");
        if (code == null) {
            code = b.getString("phone_number") != null ? b.getString("phone_number") : b.getString("employee_no");
        }
        BigDecimal balance = code == null ? null : WALLETS.get(code);
        String orderNo = b.getString("order_no");
        BigDecimal amount = b.getBigDecimal("order_amount");
        if (balance == null) {
            return obj("result", 0, "message", "钱包不存在或未付款");
        }
        if (orderNo == null || ORDERS.containsKey(orderNo)) {
            return obj("result", 0, "message", "订单号重复");
        }
        if (amount == null || amount.signum() <= 0 || amount.compareTo(balance) > 0) {
            return obj("result", 0, "message", "余额不足");
        }
        WALLETS.put(code, balance.subtract(amount));
        JSONObject order = obj("order_id", "YX" + SEQ.incrementAndGet(), "order_no", orderNo, "order_amount", amount,
                "refunded", BigDecimal.ZERO, "wallet", code);
        ORDERS.put(orderNo, order);
        return obj("result", 1, "message", "success", "data", obj("order_id", order.get("order_id"), "order_no", orderNo,
                "order_amount", amount, "balance_amount", WALLETS.get(code)));
    }

    private static synchronized JSONObject refund(JSONObject b) {
        JSONObject order = ORDERS.get(String.valueOf(b.getString("order_no")));
        BigDecimal amount = b.getBigDecimal("refund_amount");
        if (order == null) {
            return obj("result", 0, "message", "订单不存在");
        }
        BigDecimal refunded = order.getBigDecimal("refunded");
        if (amount == null || amount.signum() <= 0 || amount.add(refunded).compareTo(order.getBigDecimal("order_amount")) > 0) {
            return obj("result", 0, "message", "退款金额超过可退金额");
        }
        order.put("refunded", refunded.add(amount));
        String wallet = order.getString("wallet");
        WALLETS.merge(wallet, amount, BigDecimal::add);
        return obj("result", 1, "message", "success", "data", obj("order_no", order.getString("order_no"),
                "refund_amount", amount, "balance_amount", WALLETS.get(wallet)));
    }
}

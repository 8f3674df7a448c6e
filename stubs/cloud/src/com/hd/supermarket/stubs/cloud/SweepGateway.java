package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：扫呗支付网关（setting sweepPayUrl，指向 http://127.0.0.1:端口/sweep）。只讲收银机调用的路径与应答格式：
 * 付款码支付、查询、撤销、退款（/lcsw/pay/100/...），刷脸支付（/lcsw/pay/110/facepay，与付款码支付同一处理）。
 * <p>
 * 这是计费：付款码一律未付（网关的“支付失败”应答），只有测试自己调用 {@link #markPaid(String)} 付过的码才扣款成功。
 * 终端是扫呗开出的（表 sweepTerminals，云端替身的“获取”按终端号查它）：只有测试调用
 * {@link #issueTerminal} 开出的终端才能收款，请求的 key_sign 按该终端的 access_token 核对。
 * 订单与退款留在内存里，查询与退款照所存应答。
 */
public final class SweepGateway {

    private static final String P = "sweep/lcsw/pay/";
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    private final Store s;
    /** out_trade_no -> order {total_fee, refunded, status}. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    SweepGateway(Store s) {
        this.s = s;
    }

    /** The payer pays with this code (a test's own call). */
    public static void markPaid(String authNo) {
        PAID.add(authNo);
    }

    /** 扫呗 issues a terminal to a merchant (a test's own call); the back office's terminal look-up finds it. */
    public static void issueTerminal(String merchantNo, String terminalId, String accessToken, String merchantName, String storeName) {
        CloudServer.store().upsert("sweepTerminals", obj("merchantNo", merchantNo, "terminalId", terminalId, "accessToken", accessToken,
                "saobeiMerchantName", merchantName, "saobeiShopName", storeName), "terminalId");
    }

    void register(CloudServer.Router r) {
        r.on("POST", P + "100/barcodepay", q -> signed(q, this::pay, "auth_no", "total_fee"));
        r.on("POST", P + "110/facepay", q -> signed(q, this::pay));
        r.on("POST", P + "100/query", q -> signed(q, (b, o) -> o == null ? fail(b, "订单不存在") : answer(b, o), "out_trade_no"));
        r.on("POST", P + "100/cancel", q -> signed(q, this::cancel));
        r.on("POST", P + "100/refund", q -> signed(q, this::refund, "refund_fee", "out_trade_no"));
    }

    interface Call {
        JSONObject handle(JSONObject body, JSONObject order);
    }

    /**
     * Checks the terminal and key_sign: MD5 of the common fields, then the call's own (in the order the
     * gateway fixes them), then access_token. Facepay signs all its fields in key order instead.
     */
    private JSONObject signed(CloudServer.Req q, Call call, String... own) {
        JSONObject b = q.body();
        JSONObject terminal = s.get("sweepTerminals", "terminalId", b.getString("terminal_id"));
        if (terminal == null || !terminal.getString("merchantNo").equals(b.getString("merchant_no"))) {
            return obj("return_code", "02", "return_msg", "终端不存在");
        }
        StringBuilder text = new StringBuilder();
        if (own.length == 0 && q.path.endsWith("facepay")) {
            JSONObject fields = new JSONObject(new java.util.TreeMap<>(b));
            fields.remove("key_sign");
            fields.remove("terminal_ip");
            fields.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        } else {
            for (String k : new String[]{"pay_ver", "pay_type", "service_id", "merchant_no", "terminal_id", "terminal_trace", "terminal_time"}) {
                text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(b.getString(k));
            }
            for (String k : own) {
                text.append('&').append(k).append('=').append(b.getString(k));
            }
        }
        text.append("&access_token=").append(terminal.getString("accessToken"));
        if (!Store.md5(text.toString()).equalsIgnoreCase(String.valueOf(b.getString("key_sign")))) {
            return obj("return_code", "02", "return_msg", "签名错误");
        }
        return call.handle(b, orders.get(b.getString("out_trade_no")));
    }

    private JSONObject pay(JSONObject b, JSONObject ignored) {
        String code = b.getString("auth_no");
        // A marked code pays once, and the answer is settled at once: this stub never reports a
        // payment still in progress, which the live gateway can return while the payer confirms.
        if (!PAID.remove(code)) {
            return fail(b, "支付失败，付款码无效或用户未付款");
        }
        JSONObject o = obj("out_trade_no", String.valueOf(Store.ms()) + s.nextId(), "total_fee", b.getString("total_fee"),
                "auth_no", code, "pay_type", b.getString("pay_type"), "refunded", 0L, "status", "paid", "end_time", Store.stamp());
        orders.put(o.getString("out_trade_no"), o);
        return answer(b, o);
    }

    /** Cancels an order: its money goes back to the payer. */
    private JSONObject cancel(JSONObject b, JSONObject o) {
        if (o == null) {
            return fail(b, "订单不存在");
        }
        o.put("status", "cancelled");
        JSONObject out = answer(b, o);
        out.put("result_code", "01");
        return out;
    }

    private JSONObject refund(JSONObject b, JSONObject o) {
        if (o == null || !"paid".equals(o.getString("status"))) {
            return fail(b, "订单不存在或未支付");
        }
        long fee = new BigDecimal(b.getString("refund_fee")).longValue();
        long left = Long.parseLong(o.getString("total_fee")) - o.getLongValue("refunded");
        if (fee <= 0 || fee > left) {
            return fail(b, "退款金额超过可退金额");
        }
        o.put("refunded", o.getLongValue("refunded") + fee);
        JSONObject out = answer(b, o);
        out.put("refund_fee", String.valueOf(fee));
        out.put("out_refund_no", String.valueOf(Store.ms()) + s.nextId());
        return out;
    }

    /** The order as the gateway reports it: result 01 paid, 02 not (cancelled). */
    private static JSONObject answer(JSONObject b, JSONObject o) {
        return obj("return_code", "01", "return_msg", "success", "result_code", "paid".equals(o.getString("status")) ? "01" : "02",
                "pay_type", o.getString("pay_type"), "merchant_no", b.getString("merchant_no"), "terminal_id", b.getString("terminal_id"),
                "terminal_trace", b.getString("terminal_trace"), "terminal_time", b.getString("terminal_time"),
                "total_fee", o.getString("total_fee"), "end_time", o.getString("end_time"), "out_trade_no", o.getString("out_trade_no"));
    }

    private static JSONObject fail(JSONObject b, String msg) {
        return obj("return_code", "01", "result_code", "02", "return_msg", msg, "terminal_trace", b.getString("terminal_trace"));
    }
}

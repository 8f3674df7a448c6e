/*
 * Answers the till's one Leshua address from per-instance maps of orders and refunds, so a new
 * CloudServer start empties them; only the PAID codes are static. Unlike the real gateway, no
 * payer is ever charged and no money moves.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：乐刷支付网关（setting leshuaPayUrl，指向 http://127.0.0.1:端口/leshua）。收银机只调用一个地址
 * /cgi-bin/lepos_pay_gateway.cgi，按表单字段 service 分：upload_authcode（付款码支付）、query_status（查询）、
 * close_order（关单）、unified_refund（退款）、unified_query_refund（退款查询），应答 {resp_code, result_code, status, ...}。
 * <p>
 * 这是计费：付款码一律未付（status 6 支付失败），只有测试自己调用 {@link #markPaid(String)} 付过的码才扣款成功
 * （status 2）。订单与退款留在内存里，查询、关单、退款照所存应答。请求须带 sign（商户密钥在收银机侧，这里不核对其值）。
 */
public final class LeshuaGateway {

    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    private final Store s;
    /** leshua_order_id -> order; leshua_refund_id -> refund. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> refunds = new LinkedHashMap<>();

    LeshuaGateway(Store s) {
        this.s = s;
    }

    /** The payer pays with this code (a test's own call). */
    public static void markPaid(String authCode) {
        PAID.add(authCode);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "leshua/cgi-bin/lepos_pay_gateway.cgi", q -> {
            JSONObject b = q.body();
            if (b.getString("merchant_id") == null || b.getString("sign") == null || b.getString("nonce_str") == null) {
                return obj("resp_code", "1", "resp_msg", "参数错误：merchant_id、nonce_str、sign 不能为空");
            }
            JSONObject order = orders.get(b.getString("leshua_order_id"));
            switch (String.valueOf(b.getString("service"))) {
                case "upload_authcode":
                    return pay(b);
                case "query_status":
                    return order == null ? error("-1", "订单不存在") : answer(order);
                case "close_order":
                    if (order == null) {
                        return error("-1", "订单不存在");
                    }
                    if ("2".equals(order.getString("status"))) {
                        return error("-2", "订单已支付，不能关闭");
                    }
                    order.put("status", "6");
                    return answer(order);
                case "unified_refund":
                    return refund(b, order);
                case "unified_query_refund":
                    JSONObject refund = refunds.get(b.getString("leshua_refund_id"));
                    return refund == null ? error("-1", "退款单不存在") : refund;
                default:
                    return obj("resp_code", "1", "resp_msg", "不支持的服务: " + b.getString("service"));
            }
        });
    }

    private JSONObject pay(JSONObject b) {
        boolean paid = PAID.remove(b.getString("auth_code"));
        String code = b.getString("auth_code");
        JSONObject o = obj("resp_code", "0", "result_code", "0", "merchant_id", b.getString("merchant_id"),
                "third_order_id", b.getString("third_order_id"), "leshua_order_id", String.valueOf(Store.ms()) + s.nextId(),
                "amount", b.getString("amount"), "settlement_amount", b.getString("amount"),
                "pay_way", code != null && code.startsWith("1") ? "WXZF" : "ZFBZF",
                "status", paid ? "2" : "6", "refunded", 0L);
        if (paid) {
            o.put("pay_time", Store.stamp());
        } else {
            o.put("error_msg", "支付失败，付款码无效或用户未付款");
        }
        orders.put(o.getString("leshua_order_id"), o);
        return answer(o);
    }

    private JSONObject refund(JSONObject b, JSONObject o) {
        if (o == null || !"2".equals(o.getString("status"))) {
            return error("-1", "订单不存在或未支付");
        }
        long amount = Long.parseLong(b.getString("refund_amount"));
        if (amount <= 0 || amount > Long.parseLong(o.getString("amount")) - o.getLongValue("refunded")) {
            return error("-3", "退款金额超过可退金额");
        }
        o.put("refunded", o.getLongValue("refunded") + amount);
        JSONObject refund = obj("resp_code", "0", "result_code", "0", "merchant_id", o.getString("merchant_id"),
                "leshua_order_id", o.getString("leshua_order_id"), "merchant_refund_id", b.getString("merchant_refund_id"),
                "leshua_refund_id", String.valueOf(Store.ms()) + s.nextId(), "refund_amount", String.valueOf(amount), "status", "11");
        refunds.put(refund.getString("leshua_refund_id"), refund);
        return refund;
    }

    private static JSONObject answer(JSONObject o) {
        JSONObject out = new JSONObject(new LinkedHashMap<>(o));
        out.remove("refunded");
        return out;
    }

    private static JSONObject error(String code, String msg) {
        return obj("resp_code", "0", "result_code", "1", "error_code", code, "error_msg", msg);
    }
}

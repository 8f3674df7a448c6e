/*
 * Keeps all accounts, paid codes, orders and refunds in static maps shared by every caller. handle
 * parses the body with its field order kept, removes sign, and verifies the re-serialized
 * remainder. pay and refund are synchronized, so a duplicate number or a refund total is checked
 * and stored under one lock; success clones the stored trade before adding the reply codes.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：必诚付机构接口（institution-api/trades）的付款码收款网关，本机拿不到真正的网关。程序的设置
 * bichengPayUrl 指向 http://127.0.0.1:&lt;端口&gt;/bichengpay/institution-api/trades/ 即用它。
 * <p>
 * 路径 AopF2F（付款码收款）、query（查单）、refund（退款）、refundQuery（退款查询）。请求是
 * {appId, userId, signType, bizContent, sign}：去掉 sign 后的原文用该 appId 的公钥验 SHA256WithRSA 签名。
 * 应答 {content:{returnCode SUCCESS/FAIL, returnMsg, status SUCCESS/FAIL/CLOSED, ...}}，金额单位为分。
 * <p>
 * 这是收款：付款码一律未付款（status FAIL“用户未付款”），只有测试自己调用 {@link #paid(String)} 标记过的付款码
 * 付款一次成功；查询与退款只按这里记下的订单应答，退款不超过已付金额。公钥由测试用 {@link #account(String, String)}
 * 登记（测试自己生成密钥对），这里不带任何密钥。
 */
public final class BichengGateway {

    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Set<String> PAID_CODES = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> REFUNDS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * Registers an institution: its appId and its public key (X.509, Base64). Only tests call this.
     */
    public static void account(String appId, String publicKey) {
        ACCOUNTS.put(appId, publicKey);
    }

    /**
     * The payer of this pay code confirms the next payment with it. Only tests call this.
     */
    public static void paid(String payCode) {
        PAID_CODES.add(payCode);
    }

    void register(CloudServer.Router r) {
        String base = "bichengpay/institution-api/trades/";
        r.on("POST", base + "AopF2F", q -> handle(q, BichengGateway::pay));
        r.on("POST", base + "query", q -> handle(q, BichengGateway::query));
        r.on("POST", base + "refund", q -> handle(q, BichengGateway::refund));
        r.on("POST", base + "refundQuery", q -> handle(q, b -> {
            JSONObject refund = REFUNDS.get(String.valueOf(b.getString("outRefundNo")));
            return refund == null ? fail("退款单不存在") : success("退款成功", refund);
        }));
    }

    private interface Trade {
        JSONObject run(JSONObject bizContent);
    }

    private static Object handle(CloudServer.Req q, Trade trade) throws Exception {
        Map<String, Object> request = JSON.parseObject(q.text, LinkedHashMap.class, Feature.OrderedField);
        Object sign = request.remove("sign");
        String publicKey = ACCOUNTS.get(String.valueOf(request.get("appId")));
        if (publicKey == null) {
            return fail("appId不存在");
        }
        if (sign == null || !SuixingGateway.verify(JSON.toJSONString(request), sign.toString(), publicKey, "SHA256WithRSA")) {
            return fail("验签失败");
        }
        Object bizContent = request.get("bizContent");
        return trade.run(bizContent instanceof JSONObject ? (JSONObject) bizContent : new JSONObject());
    }

    private static synchronized JSONObject pay(JSONObject b) {
        String outTradeNo = b.getString("outTradeNo");
        if (outTradeNo == null || ORDERS.containsKey(outTradeNo)) {
            return fail("订单号重复");
        }
        String authCode = b.getString("authCode");
        boolean paid = authCode != null && PAID_CODES.remove(authCode);
        JSONObject order = obj("outTradeNo", outTradeNo, "tradeNo", "BC" + SEQ.incrementAndGet(),
                "totalFee", b.getString("totalFee"), "refundFee", "0", "status", paid ? "SUCCESS" : "FAIL");
        ORDERS.put(outTradeNo, order);
        return paid ? success("支付成功", order) : success("支付失败，用户未付款", order);
    }

    private static JSONObject query(JSONObject b) {
        JSONObject order = ORDERS.get(String.valueOf(b.getString("outTradeNo")));
        if (order == null) {
            return fail("订单不存在");
        }
        return success("SUCCESS".equals(order.getString("status")) ? "支付成功" : "支付失败，用户未付款", order);
    }

    private static synchronized JSONObject refund(JSONObject b) {
        JSONObject order = ORDERS.get(String.valueOf(b.getString("outTradeNo")));
        String outRefundNo = b.getString("outRefundNo");
        if (order == null || !"SUCCESS".equals(order.getString("status"))) {
            return fail("原订单不存在或未支付");
        }
        if (outRefundNo == null || REFUNDS.containsKey(outRefundNo)) {
            return fail("退款单号重复");
        }
        BigDecimal fee = new BigDecimal(String.valueOf(b.getString("refundFee")));
        BigDecimal refunded = new BigDecimal(order.getString("refundFee"));
        if (fee.signum() <= 0 || fee.add(refunded).compareTo(new BigDecimal(order.getString("totalFee"))) > 0) {
            return fail("退款金额超过可退金额");
        }
        order.put("refundFee", fee.add(refunded).toPlainString());
        JSONObject refund = obj("outTradeNo", order.getString("outTradeNo"), "tradeNo", order.getString("tradeNo"),
                "outRefundNo", outRefundNo, "refundFee", fee.toPlainString(), "status", "SUCCESS");
        REFUNDS.put(outRefundNo, refund);
        return success("退款成功", refund);
    }

    private static JSONObject success(String msg, JSONObject trade) {
        JSONObject content = (JSONObject) trade.clone();
        content.put("returnCode", "SUCCESS");
        content.put("returnMsg", msg);
        return obj("content", content);
    }

    private static JSONObject fail(String msg) {
        return obj("content", obj("returnCode", "FAIL", "returnMsg", msg));
    }
}

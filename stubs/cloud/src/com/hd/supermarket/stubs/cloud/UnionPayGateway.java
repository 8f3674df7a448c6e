package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：银联开放平台（openapi/rest）的条码支付网关，本机拿不到真正的网关。程序的设置 unionPayUrl 指向
 * http://127.0.0.1:&lt;端口&gt;/unionpay/openapi/rest 即用它。
 * <p>
 * 按程序的调用方式收表单 appid、method、data、session、timestamp、v、format、sign：用该 appid 的 secretkey
 * 验签（MD5(secretkey+appid+data+format+method+session+timestamp+v+secretkey)），以 secretkey 作密钥与向量
 * AES/CBC 解开 data（URL 安全 Base64，补零），再按 method 办理：条码支付（后置）、流水查询、撤销/关闭、退款、
 * 退款查询。应答 {ret, message, data:{respcode 1 支付中 / 2 成功 / 3 失败, respmsg, ...}}。
 * <p>
 * 这是收款：付款码一律未付款（应答失败“用户未付款”），只有测试自己调用 {@link #paid(String)} 标记过的付款码
 * 付款一次成功；查询与退款只按这里记下的订单应答，退款不超过已付金额。appid 与 secretkey 由测试用
 * {@link #account(String, String)} 开户，这里不带任何密钥。
 */
public final class UnionPayGateway {

    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Set<String> PAID_CODES = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> REFUNDS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * Opens a merchant account: the appid and secretkey the gateway issued. Only tests call this.
     */
    public static void account(String appid, String secretkey) {
        ACCOUNTS.put(appid, secretkey);
    }

    /**
     * The payer of this pay code confirms the next payment with it. Only tests call this.
     */
    public static void paid(String payCode) {
        PAID_CODES.add(payCode);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "unionpay/openapi/rest", this::rest);
    }

    private Object rest(CloudServer.Req q) throws Exception {
        String appid = q.form.get("appid");
        String key = appid == null ? null : ACCOUNTS.get(appid);
        if (key == null) {
            return obj("ret", 1001, "message", "appid不存在");
        }
        String data = q.form.get("data");
        String signed = key + appid + data + q.form.get("format") + q.form.get("method") + q.form.get("session")
                + q.form.get("timestamp") + q.form.get("v") + key;
        if (data == null || !DigestUtils.md5Hex(signed.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(q.form.get("sign"))) {
            return obj("ret", 1002, "message", "签名错误");
        }
        JSONObject p = JSON.parseObject(decrypt(data, key));
        String method = String.valueOf(q.form.get("method"));
        switch (method) {
            case "masget.pay.compay.router.back.pay":
                return pay(p);
            case "masget.pay.compay.router.paymentjournal.get":
                return query(p);
            case "masget.pay.compay.router.close":
                return close(p);
            case "masget.pay.compay.router.refund":
                return refund(p);
            case "masget.pay.compay.router.refund.get":
                JSONObject refund = REFUNDS.get(String.valueOf(p.getString("refundordernumber")));
                return refund == null ? obj("ret", 2001, "message", "退款单不存在") : ok("退款成功", refund);
            default:
                return obj("ret", 1003, "message", "不支持的接口: " + method);
        }
    }

    private static synchronized Object pay(JSONObject p) {
        String orderNumber = p.getString("ordernumber");
        if (orderNumber == null || ORDERS.containsKey(orderNumber)) {
            return obj("ret", 2002, "message", "订单号重复");
        }
        String authCode = JSON.parseObject(String.valueOf(p.getString("payextraparams"))).getString("authcode");
        // The order's respcode is only ever 2 or 3 here, never the 1 (paying) status that the
        // answers can carry, so a payment waiting on the payer never happens in this stub.
        boolean paid = authCode != null && PAID_CODES.remove(authCode);
        JSONObject order = obj("ordernumber", orderNumber, "payorderid", "UP" + SEQ.incrementAndGet(),
                "amount", p.getIntValue("amount"), "refunded", 0, "respcode", paid ? 2 : 3);
        ORDERS.put(orderNumber, order);
        if (!paid) {
            return fail("支付失败，用户未付款", order);
        }
        return ok("支付成功", order);
    }

    private static Object query(JSONObject p) {
        JSONObject order = ORDERS.get(String.valueOf(p.getString("ordernumber")));
        if (order == null) {
            return obj("ret", 2001, "message", "订单不存在");
        }
        return order.getIntValue("respcode") == 2 ? ok("支付成功", order) : fail("支付失败，用户未付款", order);
    }

    private static synchronized Object close(JSONObject p) {
        JSONObject order = ORDERS.get(String.valueOf(p.getString("ordernumber")));
        if (order == null) {
            return obj("ret", 2001, "message", "订单不存在");
        }
        if (order.getIntValue("respcode") == 2) {
            return obj("ret", 2003, "message", "订单已支付，请退款");
        }
        order.put("respcode", 3);
        return ok("订单已关闭", order);
    }

    private static synchronized Object refund(JSONObject p) {
        JSONObject order = ORDERS.get(String.valueOf(p.getString("ordernumber")));
        String refundNumber = p.getString("refundordernumber");
        int amount = p.getIntValue("refundamount");
        if (order == null || order.getIntValue("respcode") != 2) {
            return fail("原订单不存在或未支付", obj("refundordernumber", refundNumber));
        }
        if (refundNumber == null || REFUNDS.containsKey(refundNumber)) {
            return fail("退款单号重复", obj("refundordernumber", refundNumber));
        }
        int left = order.getIntValue("amount") - order.getIntValue("refunded");
        if (amount <= 0 || amount > left) {
            return fail("退款金额超过可退金额", obj("refundordernumber", refundNumber));
        }
        order.put("refunded", order.getIntValue("refunded") + amount);
        JSONObject refund = obj("ordernumber", order.getString("ordernumber"), "payorderid", order.getString("payorderid"),
                "refundordernumber", refundNumber, "refundamount", amount, "respcode", 2);
        REFUNDS.put(refundNumber, refund);
        return ok("退款成功", refund);
    }

    private static JSONObject ok(String msg, JSONObject data) {
        JSONObject d = (JSONObject) data.clone();
        d.put("respmsg", msg);
        return obj("ret", 0, "message", msg, "data", d);
    }

    private static JSONObject fail(String msg, JSONObject data) {
        JSONObject d = (JSONObject) data.clone();
        d.put("respcode", 3);
        d.put("respmsg", msg);
        return obj("ret", 0, "message", msg, "data", d);
    }

    private static String decrypt(String data, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        byte[] plain = cipher.doFinal(Base64.getUrlDecoder().decode(data));
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }
}

package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：随行付（天阙）开放平台网关（setting suixingPayUrl，指向 http://127.0.0.1:端口/suixing）。只讲收银机调用的路径：
 * order/reverseScan（被扫下单）、query/tradeQuery（查询）、query/cancel（撤单）、order/refund（退款）、
 * query/refundQuery（退款查询），请求与应答 {code, msg, respData{bizCode, bizMsg, ...}}。
 * <p>
 * 请求按机构号 orgId 验签（SHA1WithRSA，按键名升序拼成 k=v&amp;k=v）：公钥由测试调用 {@link #openOrg} 登记，
 * 未登记的机构、签名不符一律拒绝。这是计费：付款码一律未付（支付失败），只有测试自己调用 {@link #markPaid(String)}
 * 付过的码才扣款成功。订单与退款留在内存里，查询、撤单、退款照所存应答。
 */
public final class SuixingGateway {

    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> ORGS = new ConcurrentHashMap<>();

    private final Store s;
    /** ordNo -> trade (payments and refunds). */
    private final Map<String, JSONObject> trades = new LinkedHashMap<>();

    SuixingGateway(Store s) {
        this.s = s;
    }

    /** The payer pays with this code (a test's own call). */
    public static void markPaid(String authCode) {
        PAID.add(authCode);
    }

    /** The gateway takes this channel (org), checking its requests with the public key (base64 X.509; a test's own call). */
    public static void openOrg(String orgId, String publicKey) {
        ORGS.put(orgId, publicKey);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "suixing/order/reverseScan", q -> signed(q, this::pay));
        r.on("POST", "suixing/query/tradeQuery", q -> signed(q, d -> {
            JSONObject t = trades.get(d.getString("ordNo"));
            return t == null ? biz("2004", "订单不存在") : copy(t);
        }));
        r.on("POST", "suixing/query/cancel", q -> signed(q, this::cancel));
        r.on("POST", "suixing/order/refund", q -> signed(q, this::refund));
        r.on("POST", "suixing/query/refundQuery", q -> signed(q, d -> {
            JSONObject t = trades.get(d.getString("ordNo"));
            return t == null || !t.containsKey("origOrderNo") ? biz("2004", "退款单不存在") : copy(t);
        }));
    }

    interface Call {
        JSONObject handle(JSONObject reqData);
    }

    private JSONObject signed(CloudServer.Req q, Call call) {
        Map<String, Object> req = JSON.parseObject(q.text, LinkedHashMap.class, Feature.OrderedField);
        String key = req == null ? null : ORGS.get(String.valueOf(req.get("orgId")));
        if (key == null) {
            return obj("code", "0002", "msg", "机构不存在或未开通");
        }
        if (!verify(orderContent(req), String.valueOf(req.get("sign")), key, "SHA1WithRSA")) {
            return obj("code", "0003", "msg", "验签失败");
        }
        JSONObject reqData = (JSONObject) req.get("reqData");
        JSONObject out = call.handle(reqData);
        out.put("mno", reqData.getString("mno"));
        return obj("code", "0000", "msg", "操作成功", "orgId", req.get("orgId"), "reqId", req.get("reqId"), "respData", out);
    }

    private JSONObject pay(JSONObject d) {
        if (!PAID.remove(d.getString("authCode"))) {
            return biz("2010", "支付失败，付款码无效或用户未付款");
        }
        JSONObject t = biz("0000", "交易成功");
        t.putAll(obj("ordNo", d.getString("ordNo"), "uuid", String.valueOf(s.nextId()), "sxfUuid", String.valueOf(Store.ms()) + s.nextId(),
                "amt", d.getString("amt"), "oriTranAmt", d.getString("amt"), "payType", d.getString("payType"),
                "tranSts", "SUCCESS", "tradeMsg", "交易成功", "payTime", Store.stamp(), "refunded", BigDecimal.ZERO));
        trades.put(t.getString("ordNo"), t);
        return copy(t);
    }

    private JSONObject cancel(JSONObject d) {
        JSONObject t = trades.get(d.getString("origOrderNo"));
        if (t == null) {
            return biz("2004", "原交易不存在");
        }
        t.put("tranSts", "CANCELED");
        t.put("tradeMsg", "交易已撤销");
        return copy(t);
    }

    private JSONObject refund(JSONObject d) {
        JSONObject t = trades.get(d.getString("origOrderNo"));
        if (t == null || !"SUCCESS".equals(t.getString("tranSts")) || t.containsKey("origOrderNo")) {
            return biz("2004", "原交易不存在或未支付");
        }
        BigDecimal amt = new BigDecimal(d.getString("amt"));
        if (amt.signum() <= 0 || amt.compareTo(new BigDecimal(t.getString("amt")).subtract(t.getBigDecimal("refunded"))) > 0) {
            return biz("2005", "退款金额超过可退金额");
        }
        t.put("refunded", t.getBigDecimal("refunded").add(amt));
        JSONObject refund = biz("0000", "退款成功");
        refund.putAll(obj("ordNo", d.getString("ordNo"), "origOrderNo", t.getString("ordNo"), "uuid", String.valueOf(s.nextId()),
                "amt", amt.toPlainString(), "tranSts", "SUCCESS", "tradeMsg", "退款成功", "payTime", Store.stamp()));
        trades.put(refund.getString("ordNo"), refund);
        return copy(refund);
    }

    private static JSONObject copy(JSONObject t) {
        JSONObject out = new JSONObject(new LinkedHashMap<>(t));
        out.remove("refunded");
        return out;
    }

    private static JSONObject biz(String code, String msg) {
        return obj("bizCode", code, "bizMsg", msg);
    }

    /**
     * The text signed: keys in ascending order, sign and empty values left out, k=v joined with "&".
     */
    static String orderContent(Map<String, ?> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String k : keys) {
            Object v = params.get(k);
            if (!"sign".equals(k) && v != null && !v.toString().isEmpty()) {
                text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v);
            }
        }
        return text.toString();
    }

    static boolean verify(String content, String sign, String publicKey, String algorithm) {
        try {
            Signature v = Signature.getInstance(algorithm);
            v.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
            v.update(content.getBytes(StandardCharsets.UTF_8));
            return v.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Serves the payment paths on a CloudServer.Router, each wrapped by signed, which looks up the key
 * by cusid and verifies the sorted request fields before the handler runs. Paid codes and merchant
 * keys are static and shared by every instance, while trades and terminals belong to one instance;
 * a paid code is used up by the first payment that presents it. Refunded totals are kept on the
 * stored trade, and copy strips them from each reply.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static com.hd.supermarket.stubs.cloud.Json.obj;

/**
 * 替身：通联收银宝网关（setting allinPayUrl，指向 http://127.0.0.1:端口/allin/）。只讲收银机调用的路径：
 * apiweb/unitorder/scanqrpay（付款码支付）、apiweb/tranx/query（查询）、apiweb/tranx/cancel（撤销，收银机拿它退款）、
 * apiweb/tranx/refund（退款）、cusapi/merchantapi/qryterm 与 addterm（终端查询、登记），表单请求，应答
 * {retcode, retmsg, trxstatus, ...}。
 * <p>
 * 请求按商户号 cusid 验签（SHA1WithRSA）：公钥由测试调用 {@link #openMerchant} 登记，未登记的商户、签名不符一律拒绝。
 * 付款要求终端已登记。这是计费：付款码一律未付（交易失败），只有测试自己调用 {@link #markPaid(String)} 付过的码
 * 才扣款成功。交易留在内存里，查询、撤销、退款照所存应答。
 */
public final class AllinGateway {

    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> MERCHANTS = new ConcurrentHashMap<>();

    private final Store s;
    /** trxid -> transaction; "cusid/termno" -> terminal. */
    private final Map<String, JSONObject> trades = new LinkedHashMap<>();
    private final Map<String, JSONObject> terminals = new LinkedHashMap<>();

    AllinGateway(Store s) {
        this.s = s;
    }

    /** The payer pays with this code (a test's own call). */
    public static void markPaid(String authCode) {
        PAID.add(authCode);
    }

    /** The gateway takes this merchant, checking its requests with the public key (base64 X.509; a test's own call). */
    public static void openMerchant(String cusid, String publicKey) {
        MERCHANTS.put(cusid, publicKey);
    }

    void register(CloudServer.Router r) {
        r.on("POST", "allin/apiweb/unitorder/scanqrpay", q -> signed(q, this::pay));
        r.on("POST", "allin/apiweb/tranx/query", q -> signed(q, b -> {
            JSONObject t = find(b.getString("trxid"), b.getString("reqsn"));
            return t == null ? trx("1001", "交易不存在") : copy(t);
        }));
        r.on("POST", "allin/apiweb/tranx/cancel", q -> signed(q, b -> back(b, true)));
        r.on("POST", "allin/apiweb/tranx/refund", q -> signed(q, b -> back(b, false)));
        r.on("POST", "allin/cusapi/merchantapi/qryterm", q -> signed(q, b -> {
            JSONObject t = terminals.get(b.getString("cusid") + "/" + b.getString("termno"));
            return t == null ? obj("retcode", "FAIL", "retmsg", "终端不存在") : copy(t);
        }));
        r.on("POST", "allin/cusapi/merchantapi/addterm", q -> signed(q, b -> {
            JSONObject t = obj("retcode", "SUCCESS", "retmsg", "处理成功", "cusid", b.getString("cusid"), "termno", b.getString("termno"),
                    "termstate", b.getString("termstate"), "termaddress", b.getString("termaddress"));
            terminals.put(b.getString("cusid") + "/" + b.getString("termno"), t);
            return copy(t);
        }));
    }

    interface Call {
        JSONObject handle(JSONObject body);
    }

    private JSONObject signed(CloudServer.Req q, Call call) {
        JSONObject b = q.body();
        String key = MERCHANTS.get(String.valueOf(b.getString("cusid")));
        if (key == null) {
            return obj("retcode", "FAIL", "retmsg", "商户不存在或未开通");
        }
        if (!SuixingGateway.verify(SuixingGateway.orderContent(new TreeMap<>(b)), b.getString("sign"), key, "SHA1WithRSA")) {
            return obj("retcode", "FAIL", "retmsg", "签名验证失败");
        }
        return call.handle(b);
    }

    private JSONObject pay(JSONObject b) {
        JSONObject terminfo = JSONObject.parseObject(b.getString("terminfo"));
        String termno = terminfo == null ? null : terminfo.getString("termno");
        if (!terminals.containsKey(b.getString("cusid") + "/" + termno)) {
            return obj("retcode", "FAIL", "retmsg", "终端未登记");
        }
        JSONObject t = trx(PAID.remove(b.getString("authcode")) ? "0000" : "3045",
                null);
        t.putAll(obj("cusid", b.getString("cusid"), "appid", b.getString("appid"), "trxid", String.valueOf(Store.ms()) + s.nextId(),
                "reqsn", b.getString("reqsn"), "trxamt", b.getString("trxamt"), "refunded", 0L, "fintime", Store.stamp()));
        t.put("errmsg", "0000".equals(t.getString("trxstatus")) ? "交易成功" : "支付失败，付款码无效或用户未付款");
        trades.put(t.getString("trxid"), t);
        return copy(t);
    }

    /** Cancel (whole amount) or refund (part) of a paid transaction: a new transaction. */
    private JSONObject back(JSONObject b, boolean whole) {
        JSONObject t = find(b.getString("oldtrxid"), b.getString("oldreqsn"));
        if (t == null || !"0000".equals(t.getString("trxstatus")) || t.containsKey("oldtrxid")) {
            return trx("1001", "原交易不存在或未成功");
        }
        long amount = Long.parseLong(b.getString("trxamt"));
        long left = Long.parseLong(t.getString("trxamt")) - t.getLongValue("refunded");
        if (amount <= 0 || amount > left || (whole && amount != left)) {
            return trx("3999", "金额不符");
        }
        t.put("refunded", t.getLongValue("refunded") + amount);
        JSONObject back = trx("0000", "交易成功");
        back.putAll(obj("cusid", b.getString("cusid"), "trxid", String.valueOf(Store.ms()) + s.nextId(), "reqsn", b.getString("reqsn"),
                "oldtrxid", t.getString("trxid"), "trxamt", String.valueOf(amount), "fintime", Store.stamp()));
        trades.put(back.getString("trxid"), back);
        return copy(back);
    }

    private JSONObject find(String trxid, String reqsn) {
        if (trxid != null) {
            return trades.get(trxid);
        }
        return trades.values().stream().filter(t -> reqsn != null && reqsn.equals(t.getString("reqsn"))).findFirst().orElse(null);
    }

    private static JSONObject copy(JSONObject t) {
        JSONObject out = new JSONObject(new LinkedHashMap<>(t));
        out.remove("refunded");
        return out;
    }

    private static JSONObject trx(String status, String errmsg) {
        return obj("retcode", "SUCCESS", "retmsg", "处理成功", "trxstatus", status, "errmsg", errmsg);
    }
}

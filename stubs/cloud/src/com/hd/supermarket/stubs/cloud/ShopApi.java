/*
 * Answers the till's cloud calls from the tables of one Store instead of a remote back office, so
 * no real service is reached. Download, update and image paths answer not found, and the
 * electronic-invoice calls answer unavailable. OCR answers with no words found. 和包 and SMS-quota
 * payments stay unpaid until a test calls markPaid.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.hd.supermarket.stubs.cloud.Json.arr;
import static com.hd.supermarket.stubs.cloud.Json.data;
import static com.hd.supermarket.stubs.cloud.Json.err;
import static com.hd.supermarket.stubs.cloud.Json.obj;
import static com.hd.supermarket.stubs.cloud.Json.ok;
import static com.hd.supermarket.stubs.cloud.Json.rc;
import static com.hd.supermarket.stubs.cloud.Json.unavailable;
import static com.hd.supermarket.stubs.cloud.Store.between;
import static com.hd.supermarket.stubs.cloud.Store.num;
import static com.hd.supermarket.stubs.cloud.Store.same;
import static com.hd.supermarket.stubs.cloud.Store.text;

/**
 * SERVER_URL paths other than the members': start-up, login and shop, goods sync, the sales
 * uploads and the reports read back from them, shop settings, the payment channels' set-up, data
 * clearing, updates, and the payment and third-party relays (refused).
 */
final class ShopApi {

    private static final String API = "supermarket/client-api/";
    static final String SWEEP = "sysApiSweep";

    private final Store s;

    ShopApi(Store s) {
        this.s = s;
    }

    void register(CloudServer.Router r) {
        // testConnect: any answer counts
        r.on("*", "", q -> obj("code", 0, "msg", "云端替身"));

        // ---------------------------------------------------------------- login, shop, stations
        r.on("GET", API + "loginToken/{}", q -> loginToken(q.var(0)));
        r.on("POST", "merchant/login", q -> login(q.p("telephone"), q.p("password")));
        r.on("POST", "shop/onlineQty", q -> {
            JSONObject st = s.one("stations");
            return obj("code", 0, "msg", "success", "data",
                    obj("onlineQty", st.getInteger("onlineQty"), "shopOnlineNumber", st.getInteger("shopOnlineNumber")));
        });
        r.on("POST", "shop/updateShopLocalMsg", q -> {
            JSONObject host = q.body();
            host.put("updateTime", Store.now());
            s.upsert("onlineHosts", host, "diskSerialNumber");
            // no "code": the caller then takes its queue index from data.sIndex
            return obj("data", obj("sIndex", 1));
        });
        r.on("POST", "shop/updateOnlineMsg", q -> ok("success"));
        r.on("POST", "shop/allShopList", q -> {
            List<JSONObject> shops = new java.util.ArrayList<>(List.of(s.one("shop")));
            shops.addAll(s.table("branches"));
            return rc("shopList", arr(shops));
        });
        r.on("GET", API + "user/list", q -> data(arr(Store.filter(s.table("users"), q, "shopId", "merchantId"))));
        r.on("POST", API + "user/{}/{}", q -> {
            JSONObject u = s.get("users", "id", q.var(1));
            return u == null ? err("员工不存在") : data(u);
        });
        r.on("GET", "merchant/new/getMerchantMsg", q -> rc("data", s.one("merchant")));
        r.on("POST", "merchant/sendVerificationCode", q -> {
            String code = smsCode(q.p("phone"));
            return obj("returnCode", "OK", "code", code, "message", "验证码已发送");
        });
        r.on("GET", "shop/pcSetShopPayConfig", q -> {
            JSONObject shop = s.one("shop");
            if (!same(shop.get("id"), q.p("shopId")) || q.p("payConfig") == null) {
                return Json.rcErr("门店不存在");
            }
            shop.put("payConfig", q.i("payConfig", -1));
            return rc();
        });

        // ---------------------------------------------------------------- settings
        r.on("GET", "takeawaySetup/pcSet/findTakeawaySetup", q -> rc("data", s.one("merchantParamsSetting")));
        r.on("POST", "takeawaySetup/pcSet/editTakeawaySetup", q -> {
            s.one("merchantParamsSetting").putAll(q.body());
            return rc("data", s.one("merchantParamsSetting"));
        });
        r.on("GET", API + "shop/params/select/{}", q -> data(s.one("shopParams")));
        r.on("POST", API + "shop/params/update", q -> {
            s.one("shopParams").putAll(q.body());
            return ok("success");
        });
        r.on("POST", "monetCategory/insertMoneyCategory", this::saveMoneyCategory);
        r.on("POST", "monetCategory/deleteMoneyCategory", q -> {
            s.table("moneyCategories").removeIf(m -> same(m.get("sort"), q.p("sort")) && same(m.get("name"), q.p("name")));
            return rc();
        });
        r.on("GET", "dbColumnSync/getYunShangSql", q -> rc("data", schemaTables()));

        // ---------------------------------------------------------------- goods sync
        r.on("POST", API + "getCommodityParams", this::commodityParams);
        r.on("GET", API + "findFirstCommodity", q -> {
            List<JSONObject> goods = shopGoods(q.p("shopId"));
            return rc("totalCount", goods.size(), "commodityData",
                    arr(Store.slice(goods, q.i("page", 0), q.i("limit", 0))), "materialData", new JSONArray());
        });
        r.on("POST", API + "commodity/batchUpdateStatus", q -> {
            for (String id : String.valueOf(q.p("ids")).split(",")) {
                JSONObject c = s.get("commodities", "id", id.trim());
                if (c != null) {
                    for (String k : new String[]{"status", "isIntegral", "isInventory", "isReducedPrice", "preinstall", "commodityNature"}) {
                        if (q.p(k) != null) {
                            c.put(k, Integer.valueOf(q.p(k)));
                        }
                    }
                    c.put("updateDate", Store.ms());
                }
            }
            return rc();
        });
        r.on("POST", "commodity/findGoodsSalesVolume", q -> ok(new JSONArray()));
        r.on("POST", "goodsStock/pc/goodsStockChangeBatch/{}", q -> {
            for (Object o : q.array()) {
                JSONObject change = (JSONObject) o;
                StockApi.setRemain(s, change.get("commodityId"), num(change, "finalNumber"));
            }
            return ok("success");
        });
        r.on("GET", "goodsStock/pc/goodsStockChange", q -> {
            StockApi.setRemain(s, q.p("commodityId"), new BigDecimal(q.p("finalNumber")));
            return ok("success");
        });

        // ---------------------------------------------------------------- sales uploads ("1")
        upload(r, API + "submit/orderData", "orders", "orderCode");
        upload(r, API + "submit/orderItemData", "orderItems", "deviceId", "id");
        upload(r, API + "submit/paymentData", "payments", "deviceId", "id");
        upload(r, API + "submit/employeeCommissionData", "employeeCommissions", "deviceId", "id");
        upload(r, API + "submit/orderAddressData", "orderAddresses", "orderCode");
        upload(r, "date/operateLog", "operateLogs", "shopId", "logId");
        upload(r, "date/shiftRecord", "shiftRecords", "deviceId", "shiftId");

        // ---------------------------------------------------------------- reports from the uploads
        r.on("GET", API + "selectBill", q -> data(arr(bills(q))));
        r.on("GET", API + "selectBillItem", q -> data(arr(billItems(q))));
        r.on("POST", API + "order/layui/findFoodSaleDetail", this::foodSaleDetail);
        // orders deleted or restored in the back office: there is none
        r.on("POST", API + "tax/get/code", q -> data(obj("shopId", q.l("shopId", 0), "deleted", q.i("deleted", 0), "orderCode", new JSONArray())));

        // ---------------------------------------------------------------- online-shop orders (none in data.json):
        // table mallOrders, one object per order as the list and the detail show it (status = the mall's code)
        r.on("POST", "mallOrder/pcSet/findOrderMsg", q -> rc("mallOrder", arr(mallOrders(q)), "count", mallOrders(q).size()));
        r.on("POST", "mallOrder/pcSet/findMallOrderList", q -> rc("mallOrder", arr(mallOrders(q))));
        r.on("POST", "mallOrder/pcSet/findMallOrderDetail", q -> s.get("mallOrders", "orderId", q.p("orderId")) == null
                ? Json.rcErr("网店订单不存在") : rc("mallOrder", s.get("mallOrders", "orderId", q.p("orderId"))));
        r.on("POST", "mallOrder/pcSet/findPrintMsg", this::mallPrintMsg);
        r.on("POST", "mallOrder/pcSet/updateStatus", q -> {
            JSONObject order = s.get("mallOrders", "orderId", q.p("orderId"));
            if (order == null) {
                return Json.rcErr("网店订单不存在");
            }
            order.put("status", q.i("status", 0));
            order.put("remarks", q.p("remarks") == null ? order.get("remarks") : q.p("remarks"));
            return rc();
        });
        // cash on delivery of an unpaid order (checkoutType 0): the settlement is kept on the order and
        // pays it (checkoutType 2: the till names every payment but the member balance 在线支付)
        r.on("GET", "mallOrder/pcSet/settlementDelivery", q -> {
            JSONObject order = s.get("mallOrders", "orderId", q.p("orderId"));
            if (order == null) {
                return Json.rcErr("网店订单不存在");
            }
            if (!same(order.get("checkoutType"), 0) || order.containsKey("settlementTime")) {
                return Json.rcErr("该订单已支付");
            }
            order.put("settlementTime", Store.now());
            order.put("settlementOperatorId", q.l("operatorId", 0));
            order.put("checkoutType", 2);
            return rc();
        });

        // ---------------------------------------------------------------- clearing
        r.on("POST", "clearData/clearCommodityFile", q -> {
            s.table("commodities").removeIf(c -> q.p("beginTime") == null || between(c.get("createDate"), q.p("beginTime"), q.p("endTime")));
            s.table("goodsStock").removeIf(g -> s.get("commodities", "id", g.get("id")) == null);
            return rc();
        });
        r.on("POST", "clearData/clearEmployeeRecord", q -> {
            s.table("users").removeIf(u -> !same(u.get("identity"), 1) && between(u.get("createTime"), q.p("beginTime"), q.p("endTime")));
            return rc();
        });
        r.on("POST", "clearData/yunShangCleanMemberFile", q -> {
            s.table("members").removeIf(m -> between(m.get("createTime"), q.p("beginTime"), q.p("endTime")));
            return ok("success");
        });
        r.on("POST", "clearData/initMemberBalance", q -> {
            for (JSONObject m : s.table("members")) {
                for (String k : new String[]{"balanceAmount", "rechargeBalanceAmount", "giveBalanceAmount"}) {
                    m.put(k, BigDecimal.ZERO);
                }
            }
            return ok("success");
        });
        r.on("POST", "clearData/initMemberIntegral", q -> {
            s.table("members").forEach(m -> m.put("surplusIntegral", 0));
            return ok("success");
        });
        r.on("POST", "clearData/clearBusinessData", q -> {
            for (String t : new String[]{"orders", "orderItems", "payments"}) {
                s.table(t).removeIf(o -> between(o.get("createTime"), q.p("beginTime"), q.p("endTime")));
            }
            return ok("success");
        });
        r.on("POST", "clearData/clearMemberConsumeRecord", q -> {
            s.table("accountRecords").removeIf(o -> between(o.get("createTime"), q.p("beginTime"), q.p("endTime")));
            s.table("integralRecords").removeIf(o -> between(o.get("createTime"), q.p("beginTime"), q.p("endTime")));
            return ok("success");
        });
        r.on("POST", "clearData/clearStockRecord", q -> {
            for (String t : StockApi.DOCUMENTS) {
                s.table(t).removeIf(o -> between(o.get("createTime"), q.p("beginTime"), q.p("endTime")));
            }
            return ok("success");
        });

        // ---------------------------------------------------------------- updates and downloads
        // the versions published (none in data.json), oldest first
        r.on("GET", API + "findClientVersion", q -> data(arr(s.table("clientVersions"))));
        r.on("GET", API + "findClientNewestVersion", q -> obj("code", 0, "version", s.table("clientVersions").isEmpty()
                ? q.p("clientVersion") : s.table("clientVersions").get(s.table("clientVersions").size() - 1).getString("version")));
        r.on("GET", "download/**", q -> CloudServer.Reply.notFound(q.path));
        r.on("GET", "update/**", q -> CloudServer.Reply.notFound(q.path));
        r.on("GET", "images/**", q -> CloudServer.Reply.notFound(q.path));

        // ---------------------------------------------------------------- third parties and payments
        r.on("POST", "invoice/pcSet/invoiceOpen", q -> unavailable("电子发票平台"));
        r.on("GET", "invoice/pcSet/queryInvoice", q -> unavailable("电子发票平台"));
        r.on("POST", "invoice/pcSet/refundInvoice", q -> unavailable("电子发票平台"));
        r.on("POST", "baidu/ocr/accurate/1", q -> obj("words_result_num", 0, "words_result", new JSONArray(),
                "error_msg", "OCR服务不可用（云端替身未接入）"));
        // the SMS quota is bought through a 随行付 payment (table cloudPays): made unpaid, its QR code and order code
        // answered; the till asks SuixingGateway for its status, and only a test's CloudServer.markPaid pays it, which
        // adds the number bought to the merchant's smsTotal
        r.on("POST", "SaoBeiPay/smsPay", q -> {
            if (q.i("totalFee", 0) <= 0 || q.i("number", 0) <= 0 || !same(s.one("merchant").get("id"), q.p("merchantId"))) {
                return obj("code", -1, "data", "fail", "msg", "充值金额或商户有误");
            }
            String orderCode = "SMS" + Store.stamp() + s.nextId();
            s.table("cloudPays").add(obj("tradeNo", orderCode, "kind", "smsPay", "merchantId", q.l("merchantId", 0),
                    "totalFee", q.i("totalFee", 0), "number", q.i("number", 0), "paid", false, "createTime", Store.now()));
            return obj("code", 0, "data", "success", "msg", "success", "qr_code", "suixing:" + orderCode, "orderCode", orderCode);
        });
        // 和包 through the back office (table cloudPays): made unpaid, paid only by a test's
        // CloudServer.markPaid. The customer confirms on the phone, so a payment answers "paying"
        // and its query "waiting" (B) until paid (S); every answer carries the snid the till queries next
        r.on("POST", "mobilePay/cloudPay", q -> {
            if (q.i("amt", 0) <= 0 || q.p("usertoken") == null) {
                return obj("fun_id", "CLOUD_PAY", "err_no", "E99", "gmpay_remark", "支付金额或付款码有误");
            }
            String snid = "CM" + Store.stamp() + s.nextId();
            s.table("cloudPays").add(obj("tradeNo", snid, "kind", "mobilePay", "shopId", q.l("shopId", 0), "merchantId", q.l("merchantId", 0),
                    "amt", q.i("amt", 0), "usertoken", q.p("usertoken"), "paid", false, "createTime", Store.now()));
            return obj("fun_id", "CLOUD_PAY", "err_no", "E15", "gmpay_code", "CPS01134", "gmpay_remark", "用户支付中，请稍候", "snid", snid);
        });
        r.on("POST", "mobilePay/cloudOrder", q -> {
            JSONObject pay = s.get("cloudPays", "tradeNo", q.p("paySnid"));
            if (pay == null || !"mobilePay".equals(pay.getString("kind"))) {
                return obj("fun_id", "CLOUD_ORDER", "err_no", "E99", "gmpay_remark", "交易不存在", "snid", q.p("paySnid"));
            }
            boolean paid = pay.getBooleanValue("paid");
            return obj("fun_id", "CLOUD_ORDER", "snid", pay.getString("tradeNo"), "amt", pay.get("amt"), "ordsts", paid ? "S" : "B",
                    "gmpay_remark", paid ? "交易成功" : "等待付款");
        });
        // a refund of a paid payment, up to what is left of it (kept as refunded)
        r.on("POST", "mobilePay/cloudRefund", q -> {
            JSONObject pay = s.get("cloudPays", "tradeNo", q.p("undoSnid"));
            int amt = q.i("undoAmt", 0);
            if (pay == null || !"mobilePay".equals(pay.getString("kind")) || !pay.getBooleanValue("paid")) {
                return obj("fun_id", "CLOUD_REFUND", "err_no", "E99", "gmpay_remark", "交易不存在或未支付", "snid", q.p("undoSnid"));
            }
            if (amt <= 0 || pay.getIntValue("refunded") + amt > pay.getIntValue("amt")) {
                return obj("fun_id", "CLOUD_REFUND", "err_no", "E99", "gmpay_remark", "退款金额超出可退金额", "snid", q.p("undoSnid"));
            }
            pay.put("refunded", pay.getIntValue("refunded") + amt);
            return obj("fun_id", "CLOUD_REFUND", "err_no", "E00", "gmpay_remark", "退款成功", "snid", q.p("undoSnid"), "undoAmt", amt);
        });

        // ---------------------------------------------------------------- payment channel set-up: one config a
        // shop and channel, kept in the table named as the data exchange's section (RestApi hands it back)
        r.on("POST", "SaoBeiPay/getMsgByTerminalId", q -> {
            // the terminals 扫呗 issued (table sweepTerminals) and those already set up
            JSONObject t = s.get("sweepTerminals", "terminalId", q.p("terminalId"));
            JSONObject c = t != null ? t : s.get(SWEEP, "terminalId", q.p("terminalId"));
            if (c == null) {
                return obj("return_code", "01", "result_code", "02", "return_msg", "终端号不存在");
            }
            return obj("return_code", "01", "result_code", "01", "return_msg", "success", "merchant_no", c.getString("merchantNo"),
                    "merchant_name", c.getString("saobeiMerchantName"), "store_name", c.getString("saobeiShopName"),
                    "terminal_id", c.getString("terminalId"), "access_token", c.getString("accessToken"));
        });
        r.on("POST", "SaoBeiPay/addSaoBeiCfg", q -> {
            if (q.p("merchant_no") == null || q.p("terminal_id") == null || q.p("access_token") == null) {
                return err("参数不能为空");
            }
            saveConfig(SWEEP, q, obj("sweepId", 1, "merchantNo", q.p("merchant_no"), "terminalId", q.p("terminal_id"),
                    "accessToken", q.p("access_token"), "saobeiMerchantName", q.p("saobeiMerchantName"),
                    "saobeiShopName", q.p("saobeiShopName")));
            return ok("success");
        });
        r.on("POST", "leshuaPay/pcSetLeshuaPay", q -> rc("config", saveConfig("leshuaPayConfig", q, q.body())));
        r.on("POST", "mobilePay/pcEditMobilePayConfig", q -> {
            saveConfig("mobilePayConfig", q, q.body());
            return rc("message", "保存成功");
        });
        r.on("POST", "mobilePay/pcFindMobilePayConfig", q -> rc("config", arr(s.where("mobilePayConfig", c -> same(c.get("shopId"), q.p("shopId"))))));
        r.on("POST", "unionPayConfig/pcSet/editConfig", q -> rc("config", saveConfig("unionPayConfig", q, q.body())));
        r.on("POST", "devicePay/pcSet/editConfig", q -> rc("config", saveConfig("devicePayConfig", q, q.body())));
        r.on("POST", "bicheng/pcSet/config/edit", q -> data(saveConfig("bichengPayConfig", q, q.body())));
        r.on("POST", "suixingPay/pcSet/editConfig", q -> rc("result", saveConfig("suixingPayConfig", q, q.body())));
    }

    /**
     * Keeps the shop's config of a channel (the fields sent, over those kept before), with an id
     * and the time of the change. Returns it.
     */
    private JSONObject saveConfig(String table, CloudServer.Req q, JSONObject sent) {
        JSONObject old = s.get(table, "shopId", q.p("shopId"));
        JSONObject c = old == null ? obj("id", s.nextId(), "createTime", Store.now()) : old;
        c.putAll(sent);
        c.put("shopId", q.l("shopId", 0));
        c.put("merchantId", q.l("merchantId", 0));
        c.put("updateTime", Store.now());
        if (old == null) {
            s.table(table).add(c);
        }
        return c;
    }

    // ---------------------------------------------------------------- login

    /**
     * Common.createLoginToken: shopId.code.MD5(time+id+password+shopId+code+versionType+status).time.merchantId,
     * checked against the user of that shop and code.
     */
    private JSONObject loginToken(String token) {
        String[] t = token.split("\\.");
        if (t.length == 5) {
            for (JSONObject u : s.table("users")) {
                if (same(u.get("shopId"), t[0]) && t[1].equals(u.getString("code")) && same(u.get("merchantId"), t[4])) {
                    String text = t[3] + text(u, "id") + text(u, "password") + text(u, "shopId") + text(u, "code")
                            + text(u, "versionType") + text(u, "status");
                    if (Store.md5(text).equals(t[2])) {
                        return obj("code", 0, "msg", "success");
                    }
                }
            }
        }
        return err("登录令牌无效");
    }

    private JSONObject login(String account, String password) {
        for (JSONObject u : s.table("users")) {
            boolean named = account != null && (account.equals(u.getString("mobile")) || account.equals(u.getString("code")));
            if (named && num(u, "status").signum() == 0 && password != null && Store.md5(password).equals(u.getString("password"))) {
                return obj("code", 0, "msg", "登录成功", "data", "success");
            }
        }
        return obj("code", 1, "msg", "账号或密码错误", "data", "fail");
    }

    /**
     * The SMS gateway is not here: the code is written to this server's log instead of sent.
     */
    static String smsCode(String phone) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        CloudServer.LOG.info("短信验证码（未发送，仅记于替身日志）: " + phone + " -> " + code);
        return code;
    }

    private JSONObject saveMoneyCategory(CloudServer.Req q) {
        List<JSONObject> all = s.table("moneyCategories");
        int sort = q.i("sort", -1);
        JSONObject m = sort < 0 ? null : all.stream().filter(c -> same(c.get("sort"), q.p("sort"))).findFirst().orElse(null);
        if (m == null) {
            int next = all.stream().mapToInt(c -> num(c, "sort").intValue()).max().orElse(0) + 1;
            m = s.add("moneyCategories", "id", obj("merchantId", q.l("merchantId", 0), "sort", next, "isdefault", 1,
                    "status", 0, "createTime", Store.ms()));
        }
        m.put("name", q.p("name"));
        m.put("exchange", new BigDecimal(q.p("exchange")));
        m.put("updateTime", Store.ms());
        return rc("message", m);
    }

    // ---------------------------------------------------------------- goods

    List<JSONObject> shopGoods(String shopId) {
        return s.table("commodities").stream().filter(c -> shopId == null || same(c.get("shopId"), shopId))
                .sorted(Comparator.comparing(c -> num(c, "id"))).collect(Collectors.toList());
    }

    /**
     * New goods (id above maxId) and changed goods (id up to maxId, updated after updateDate),
     * "page" being an offset.
     */
    private JSONObject commodityParams(CloudServer.Req q) {
        long maxId = q.l("maxId", 0);
        long updated = q.l("updateDate", 0);
        List<JSONObject> goods = shopGoods(q.p("shopId"));
        List<JSONObject> inserts = goods.stream().filter(c -> num(c, "id").longValue() > maxId).collect(Collectors.toList());
        List<JSONObject> updates = goods.stream().filter(c -> num(c, "id").longValue() <= maxId && num(c, "updateDate").longValue() > updated)
                .collect(Collectors.toList());
        int offset = q.i("page", 0);
        int limit = q.i("limit", 0);
        return rc("insertData", arr(Store.slice(inserts, offset, limit)), "updateData", arr(Store.slice(updates, offset, limit)),
                "insertCount", inserts.size(), "updateCount", updates.size());
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Stores the uploaded row (form field "json", or a JSON body) under its keys and answers "1".
     */
    private void upload(CloudServer.Router r, String path, String table, String... keys) {
        r.on("POST", path, q -> {
            if (!(q.json instanceof JSONObject)) {
                return "0";
            }
            s.upsert(table, (JSONObject) q.json, keys);
            return "1";
        });
    }

    private List<JSONObject> mallOrders(CloudServer.Req q) {
        return Store.filter(s.table("mallOrders"), q, "shopId", "orderId", "status", "deliveryType", "memberId").stream()
                .filter(o -> between(o.get("checkoutTime"), q.p("beginTime"), q.p("endTime"))).collect(Collectors.toList());
    }

    /**
     * A mall order as its receipt prints it: orderInfo (realitymoney = the amount paid), its goods
     * as order lines (price, qty, unit, foodId, foodName, discountAmount a piece), the payment
     * (none while unpaid) and the member.
     */
    private JSONObject mallPrintMsg(CloudServer.Req q) {
        JSONObject order = s.get("mallOrders", "orderId", q.p("orderId"));
        if (order == null) {
            return Json.rcErr("网店订单不存在");
        }
        List<JSONObject> list = order.getJSONArray("list") == null ? new ArrayList<>() : order.getJSONArray("list").toJavaList(JSONObject.class);
        JSONArray items = new JSONArray();
        for (JSONObject i : list) {
            BigDecimal qty = num(i, "qty");
            items.add(obj("foodId", i.get("commodityId"), "foodName", i.getString("commodityName"), "unit", i.getString("unit"),
                    "qty", qty, "price", num(i, "finalPrice"), "originalPrice", num(i, "retailPrice"), "discountAmount",
                    qty.signum() == 0 ? BigDecimal.ZERO : num(i, "discountAmount").divide(qty, 2, java.math.RoundingMode.HALF_UP)));
        }
        String[] paidBy = {null, "会员储值", order.containsKey("settlementTime") ? "货到付款" : "在线支付"};
        int type = num(order, "checkoutType").intValue();
        JSONArray payments = new JSONArray();
        if (type >= 0 && type < paidBy.length && paidBy[type] != null) {
            payments.add(obj("otherMethodName", paidBy[type], "paymentAmount", num(order, "checkoutAmount")));
        }
        JSONObject info = obj("orderCode", order.getString("orderId"), "memberId", order.get("memberId"),
                "realitymoney", num(order, "checkoutAmount"), "discountAmount", list.isEmpty() ? BigDecimal.ZERO : num(list.get(0), "totalDiscountAmount"),
                "paymentTime", order.get("checkoutTime"), "remarks", order.getString("remarks"));
        JSONObject reply = rc("orderInfo", info, "orderItems", items, "paymentRecord", payments);
        JSONObject m = s.get("members", "memberId", order.get("memberId"));
        if (m != null) {
            reply.put("memberOrderDto", obj("memberId", m.get("memberId"), "memberName", m.getString("memberName"),
                    "memberPhone", m.getString("memberPhone"), "cardNo", m.getString("cardNo"),
                    "balanceAmount", num(m, "balanceAmount"), "surplusIntegral", num(m, "surplusIntegral").intValue()));
        }
        return reply;
    }

    /**
     * CloudServer.markPaid: the customer pays the unpaid payment.
     */
    static boolean markPaid(Store s, String tradeNo) {
        JSONObject pay = s.get("cloudPays", "tradeNo", tradeNo);
        if (pay == null || pay.getBooleanValue("paid")) {
            return false;
        }
        pay.put("paid", true);
        pay.put("payTime", Store.now());
        if ("smsPay".equals(pay.getString("kind"))) {
            JSONObject merchant = s.one("merchant");
            merchant.put("smsTotal", merchant.getIntValue("smsTotal") + pay.getIntValue("number"));
        }
        return true;
    }

    private List<JSONObject> shopOrders(CloudServer.Req q) {
        return s.table("orders").stream()
                .filter(o -> q.p("shopId") == null || same(o.get("shopId"), q.p("shopId")))
                .filter(o -> !Boolean.TRUE.equals(o.getBoolean("deleted")))
                .filter(o -> between(o.containsKey("paymentTime") ? o.get("paymentTime") : o.get("createTime"), q.p("beginTime"), q.p("endTime")))
                .collect(Collectors.toList());
    }

    private List<JSONObject> bills(CloudServer.Req q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : shopOrders(q)) {
            BigDecimal change = num(o, o.containsKey("rSmallChange") ? "rSmallChange" : "RSmallChange");
            BigDecimal paid = num(o, o.containsKey("rPaymentAmount") ? "rPaymentAmount" : "RPaymentAmount");
            out.add(obj("orderCode", o.getString("orderCode"), "dateTime", Store.time(o.get("paymentTime")),
                    "shouldmoney", num(o, "totalAmount"), "smallchange", change, "discountAmount", num(o, "discountAmount"),
                    "realitymoney", paid.signum() == 0 ? num(o, "actualPaymentAmount") : paid.subtract(change),
                    "taxAmount", num(o, "taxAmount")));
        }
        return out;
    }

    /**
     * The order lines of a member's orders, as OrderitemsEntity.
     */
    private List<JSONObject> billItems(CloudServer.Req q) {
        List<String> codes = shopOrders(q).stream().filter(o -> same(o.get("memberId"), q.p("memberId")))
                .map(o -> o.getString("orderCode")).collect(Collectors.toList());
        return s.table("orderItems").stream().filter(i -> codes.contains(i.getString("orderCode")))
                .map(ShopApi::orderItem).collect(Collectors.toList());
    }

    private static JSONObject orderItem(JSONObject i) {
        return obj("id", i.get("id"), "orderId", i.getString("orderCode"), "foodId", i.get("commodityId"),
                "foodName", i.getString("commodityName"), "unit", i.getString("commodityUnit"), "qty", num(i, "quantity"),
                "returnfoodnumber", num(i, "returnQty"), "givefoodnumber", num(i, "giveQty").intValue(),
                "price", num(i, "finalPrice"), "originalPrice", num(i, "originalPrice"), "amount", num(i, "totalAmount"),
                "discountAmount", num(i, "discountTotalAmount"), "discountTypeIds", i.getString("discountTypeIds"),
                "bigCategoryId", i.get("bigCategoryId"), "smallCategoryId", i.get("smallCategoryId"),
                "categoryName", i.getString("smallCategoryName"), "barcode", i.getString("commodityBarcode"),
                "status", i.get("status"), "authorizerId", i.get("authorizerId"), "createTime", i.get("createTime"));
    }

    /**
     * Sold goods of the uploaded orders (MemberRecordDialog: by member).
     */
    private JSONObject foodSaleDetail(CloudServer.Req q) {
        JSONObject cond = q.body().getJSONObject("condition");
        if (cond == null && q.body().getString("condition") != null) {
            cond = com.alibaba.fastjson.JSON.parseObject(q.body().getString("condition"));
        }
        JSONObject c = cond == null ? new JSONObject() : cond;
        List<JSONObject> orders = s.table("orders").stream()
                .filter(o -> c.get("memberId") == null || same(o.get("memberId"), c.get("memberId")))
                .filter(o -> c.get("shopId") == null || same(o.get("shopId"), c.get("shopId")))
                .collect(Collectors.toList());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            for (JSONObject i : s.table("orderItems")) {
                if (same(i.get("orderCode"), o.get("orderCode"))) {
                    JSONObject row = orderItem(i);
                    row.put("orderCode", o.getString("orderCode"));
                    row.put("cashierId", o.get("cashier"));
                    rows.add(row);
                }
            }
        }
        int total = rows.size();
        return obj("code", 0, "message", "success", "totalCount", total,
                "results", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))));
    }

    // ---------------------------------------------------------------- schema

    /**
     * The tables of the schema the program ships, as SQLSync reads them: text = table,
     * text1 = "DROP...;CREATE..." with each column name in double quotes, so a local table made
     * from the same schema has exactly these columns and nothing is rebuilt.
     */
    static JSONArray schemaTables() throws IOException {
        String sql = readSchema().replaceAll("--[^\\n]*", "");
        JSONArray out = new JSONArray();
        for (String stmt : sql.split(";")) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("(?is)^\\s*CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?[\"'`]?(\\w+)[\"'`]?\\s*\\((.*)\\)\\s*$")
                    .matcher(stmt);
            if (!m.find()) {
                continue;
            }
            String table = m.group(1);
            List<String> defs = new ArrayList<>();
            for (String def : splitTopLevel(m.group(2))) {
                def = def.trim().replaceAll("\\s+", " ");
                if (def.isEmpty()) {
                    continue;
                }
                String first = def.split(" ")[0].replaceAll("[\"'`]", "");
                if (first.matches("(?i)PRIMARY|UNIQUE|CONSTRAINT|FOREIGN|CHECK")) {
                    defs.add(def);
                } else {
                    defs.add("\"" + first + "\"" + def.substring(def.split(" ")[0].length()));
                }
            }
            out.add(obj("text", table, "text1", "DROP TABLE IF EXISTS \"" + table + "\";CREATE TABLE IF NOT EXISTS \""
                    + table + "\" (" + String.join(", ", defs) + ")"));
        }
        return out;
    }

    private static List<String> splitTopLevel(String body) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        for (char ch : body.toCharArray()) {
            depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            if (ch == ',' && depth == 0) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        parts.add(cur.toString());
        return parts;
    }

    /**
     * schema.sql from the classpath (tests), else from src/main/resources (the README start).
     */
    private static String readSchema() throws IOException {
        try (InputStream in = ShopApi.class.getResourceAsStream("/schema.sql")) {
            if (in != null) {
                return new String(CloudServer.Req.readAll(in), StandardCharsets.UTF_8);
            }
        }
        Path file = Paths.get("src/main/resources/schema.sql");
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}

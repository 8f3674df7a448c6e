/*
 * Answers member HTTP routes from rows kept in a shared Store: register binds each method and path
 * to a lambda that reads the request body or parameters, looks up or edits JSONObject rows in
 * tables such as members, accountRecords, integralRecords, deposits and onceCardProjects, and
 * builds the reply with the Json helpers. Balance and point changes go through record, pay, points
 * and add, which write record rows and update the member's running totals in place. dto joins a
 * member with its level, the shop name and its deposit and once-card counts before a member is
 * returned. Uploaded member images are held only in this instance's images map. The coupon and
 * face routes ignore the request and give fixed replies.
 */
package com.hd.supermarket.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.hd.supermarket.stubs.cloud.Json.arr;
import static com.hd.supermarket.stubs.cloud.Json.err;
import static com.hd.supermarket.stubs.cloud.Json.obj;
import static com.hd.supermarket.stubs.cloud.Json.ok;
import static com.hd.supermarket.stubs.cloud.Json.rc;
import static com.hd.supermarket.stubs.cloud.Json.rcErr;
import static com.hd.supermarket.stubs.cloud.Json.unavailable;
import static com.hd.supermarket.stubs.cloud.Store.like;
import static com.hd.supermarket.stubs.cloud.Store.num;
import static com.hd.supermarket.stubs.cloud.Store.same;

/**
 * Members, their accounts (balance, points, records), levels and settings, deposits, once-cards,
 * gifts and coupons, on SERVER_URL. Replies are BaseDto {code, msg} unless the caller reads
 * another envelope.
 */
final class MemberApi {

    private static final String API = "supermarket/client-api/";
    /**
     * PaymentRecord method 12 (member balance) is sent as payType 13.
     */
    private static final int BALANCE_PAY = 13;
    /**
     * Filled from the member's level in every member reply.
     */
    private static final String[] LEVEL_KEYS = {"categoryName", "discount", "discountType", "memberPriceLevel", "isAccumulate",
            "cardAmount", "effectiveDays"};
    /**
     * Kept by the server only: never taken from what a member edit sends.
     */
    private static final String[] ACCOUNT_KEYS = {"totalAmount", "balanceAmount", "consumeAmount", "cashPledge", "totalIntegral",
            "surplusIntegral", "consumeIntegral", "rechargeAmount", "giveAmount", "rechargeBalanceAmount", "giveBalanceAmount",
            "depositNum", "onceCardNum", "pointCreditAmount", "shopName"};

    private final Store s;

    MemberApi(Store s) {
        this.s = s;
    }

    void register(CloudServer.Router r) {
        // ---------------------------------------------------------------- members
        r.on("POST", "member/addMemberInfo", q -> saveMember(q.body()));
        r.on("POST", "member/addMemberSecondary", q -> saveMember(q.body().fluentPut("memberCardType", 1)));
        r.on("POST", "member/findMemberInfoById", q -> {
            JSONObject m = member(q.p("memberId"));
            return m == null ? err("会员不存在") : ok(dto(m));
        });
        r.on("POST", "member/findMemberOne", q -> {
            String key = q.p("phoneOrCardNo");
            for (JSONObject m : members()) {
                // a shopId sent (member setting isAcrossStoreConsume) limits the search to that shop
                if (q.p("shopId") != null && !same(m.get("shopId"), q.p("shopId"))) {
                    continue;
                }
                if (key != null && (key.equals(m.getString("memberPhone")) || key.equals(m.getString("cardNo"))
                        || key.equals(m.getString("wechatCardNo")))) {
                    return ok(dto(m));
                }
            }
            return err("未找到匹配的会员信息");
        });
        r.on("POST", "member/findMemberByPage", q -> {
            JSONObject p = params(q);
            List<JSONObject> rows = members().stream()
                    .filter(m -> like(m.getString("memberName"), p.getString("nameOrPhoneOrCard"))
                            || like(m.getString("memberPhone"), p.getString("nameOrPhoneOrCard"))
                            || like(m.getString("cardNo"), p.getString("nameOrPhoneOrCard")))
                    .filter(m -> match(m, p, "levelId", "status", "shopId", "memberId"))
                    .map(this::dto).collect(Collectors.toList());
            return ok(pageOf(q, rows));
        });
        r.on("POST", "member/renew", q -> {
            JSONObject m = member(q.p("memberId"));
            if (m == null) {
                return err("会员不存在");
            }
            m.put("validityTime", q.p("validityTime"));
            m.put("isPermanented", q.i("isPermanented", 1));
            m.put("isValidity", 0);
            return ok("续期成功");
        });
        r.on("POST", "member/updatePassword", q -> {
            JSONObject m = member(q.p("memberId"));
            if (m == null) {
                return err("会员不存在");
            }
            m.put("password", q.p("newPwd") == null ? "" : q.p("newPwd"));
            return ok("修改成功");
        });
        r.on("POST", "member/memberBatchCard/{}", q -> batchCards(q.body()));

        // ---------------------------------------------------------------- account
        r.on("POST", "member/memberCharge", q -> recharge(q.body()));
        r.on("POST", "member/memberConsumption", q -> consume(q.body(), true));
        r.on("POST", "member/memberConsumptionModel", q -> consume(q.body(), false));
        r.on("POST", "member/integralAdjustment", q -> adjustPoints(q.body()));
        r.on("POST", "member/memberOrderConsumption", q -> adjustPoints(q.body()));
        r.on("POST", "member/integralTurnAmount", q -> {
            JSONObject m = member(q.p("memberId"));
            int integral = q.i("integral", 0);
            if (m == null || num(m, "surplusIntegral").intValue() < integral) {
                return err(m == null ? "会员不存在" : "会员积分不足");
            }
            BigDecimal amount = new BigDecimal(q.p("amount") == null ? "0" : q.p("amount"));
            points(m, -integral, 1, 12, null, q.p("remarks"), q.l("lastOperateId", 0));
            JSONObject rec = obj("memberId", m.get("memberId"), "amount", amount, "payAmount", amount, "payType", 0,
                    "giveBalancePay", amount, "rechargeBalancePay", BigDecimal.ZERO, "remarks", "积分转金额", "lastOperateId", q.l("lastOperateId", 0));
            record(m, rec, 0, 10);
            add(m, "balanceAmount", amount);
            add(m, "giveBalanceAmount", amount);
            add(m, "giveAmount", amount);
            return ok(rec);
        });
        r.on("POST", "member/returnCard", q -> {
            JSONObject rec = q.body();
            JSONObject m = member(rec.get("memberId"));
            if (m == null) {
                return err("会员不存在");
            }
            BigDecimal amount = num(rec, rec.get("amount") == null ? "payAmount" : "amount");
            if (amount.compareTo(num(m, "balanceAmount")) > 0) {
                return err("退卡金额不能大于会员卡余额");
            }
            rec.put("amount", amount);
            record(m, rec, 1, 11);
            pay(m, amount, null);
            add(m, "cashPledge", num(rec, "cashPledge").negate());
            m.put("status", 2);
            return ok(rec);
        });
        r.on("POST", "member/accountRecordCancel", q -> cancelRecord(s.get("accountRecords", "recordId", q.p("record"))));
        r.on("POST", "member/consumptionCancel", q -> {
            String orderId = q.p("orderId");
            for (JSONObject rec : s.where("accountRecords", a -> same(a.get("memberId"), q.p("memberId"))
                    && same(a.get("orderId"), orderId) && same(a.get("waterType"), 1) && !same(a.get("status"), 1))) {
                cancelRecord(rec);
            }
            JSONObject m = member(q.p("memberId"));
            for (JSONObject p : s.where("integralRecords", i -> same(i.get("memberId"), q.p("memberId"))
                    && same(i.get("sourceId"), orderId) && !same(i.get("statuc"), 1))) {
                p.put("statuc", 1);
                if (m != null) {
                    int n = num(p, "integral").intValue();
                    add(m, "surplusIntegral", BigDecimal.valueOf(same(p.get("recordType"), 1) ? n : -n));
                }
            }
            return ok("撤销成功");
        });
        r.on("POST", "member/findAccountRecord", q -> ok(pageOf(q, records("accountRecords", "recordId", params(q)))));
        r.on("POST", "member/findIntegralRecord", q -> ok(pageOf(q, records("integralRecords", "recordId", params(q)))));
        r.on("POST", "member/findOrderIntegral", q -> {
            for (JSONObject i : s.table("integralRecords")) {
                if (same(i.get("sourceId"), q.p("orderId")) && same(i.get("memberId"), q.p("memberId"))) {
                    return ok(i);
                }
            }
            return obj("code", -99, "msg", "无积分记录");
        });

        // ---------------------------------------------------------------- levels and settings
        r.on("POST", "member/findMemberLevelByEnterprise", q -> ok(arr(levels())));
        r.on("POST", "member/InsertMemberLevel", q -> {
            JSONObject level = q.body();
            JSONObject old = s.get("memberLevels", "levelId", level.get("levelId"));
            if (old != null) {
                old.putAll(level);
                return ok(old);
            }
            level.put("createTime", Store.ms());
            return ok(s.add("memberLevels", "levelId", level));
        });
        r.on("POST", "member/deleteMemberCategory", q -> {
            if (members().stream().anyMatch(m -> same(m.get("levelId"), q.p("levelId")))) {
                return rcErr("该分类下还有会员，不能删除");
            }
            s.remove("memberLevels", "levelId", q.p("levelId"));
            return rc();
        });
        r.on("POST", "member/getMemebrSetting", q -> ok(s.one("memberSetting")));
        r.on("POST", "member/updateMemberSetting", q -> {
            s.one("memberSetting").putAll(q.body());
            return ok("保存成功");
        });
        r.on("GET", "memberRechargeScheme/getRechargeScheme", q -> rc("data", arr(s.table("rechargeSchemes"))));
        r.on("POST", "merchant/sendVerificationCodeSignature", q ->
                obj("returnstatus", "Success", "code", ShopApi.smsCode(q.p("phone")), "message", "验证码已发送"));

        // ---------------------------------------------------------------- deposits
        r.on("POST", "memberDeposit/getMemberDepositSum", q -> {
            Map<Object, JSONObject> byGoods = new LinkedHashMap<>();
            for (JSONObject d : s.table("deposits")) {
                if (!same(d.get("isDelete"), 1) && num(d, "balanceNumber").signum() > 0) {
                    JSONObject sum = byGoods.computeIfAbsent(String.valueOf(d.get("commodityId")),
                            k -> obj("commodityId", d.get("commodityId"), "goods", d.get("goods"), "barcode", d.get("barcode"),
                                    "unit", d.get("unit"), "balanceNumber", 0));
                    sum.put("balanceNumber", num(sum, "balanceNumber").add(num(d, "balanceNumber")).intValue());
                }
            }
            return obj("code", 0, "page", obj("totalCount", byGoods.size(), "results", arr(byGoods.values())));
        });
        r.on("POST", "memberDeposit/selectDepositRecord", q -> {
            // the list asks with balanceNumber (the deposits with goods left), the details without (deposits and receipts)
            JSONObject p = params(q);
            boolean list = p.get("balanceNumber") != null;
            List<JSONObject> rows = s.where("deposits", d -> match(d, p, "memberId", "shopId") && !same(d.get("isDelete"), 1)
                    && like(d.getString("goods"), p.getString("goodsLike")) && (!list || num(d, "balanceNumber").signum() > 0));
            if (!list) {
                rows.addAll(s.where("depositReceipts", d -> match(d, p, "memberId") && like(d.getString("goods"), p.getString("goodsLike"))));
                rows.sort((a, b) -> Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime")));
            } else {
                rows = Store.newestFirst(rows, "id");
            }
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject d : Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))) {
                JSONObject row = Store.copy(d);
                JSONObject user = s.get("users", "id", d.get("operatorId"));
                row.put("operatorName", user == null ? "" : user.getString("nickname"));
                row.put("initShopName", s.one("shop").getString("name"));
                page.add(row);
            }
            return rc("list", arr(page), "count", rows.size());
        });
        r.on("POST", "memberDeposit/insertDepositRecord", q -> {
            s.add("deposits", "id", q.body());
            return rc();
        });
        r.on("POST", "memberDeposit/updateDepositRecord", q -> {
            // a receipt (getNumber > 0) names the deposit by its goods code; an extension sends the deposit
            JSONObject b = q.body();
            JSONObject d = b.get("id") != null ? s.get("deposits", "id", b.get("id")) : s.get("deposits", "goodsCode", b.get("goodsCode"));
            if (d == null) {
                return rcErr("寄存记录不存在");
            }
            int taken = num(b, "getNumber").intValue();
            int left = num(d, "balanceNumber").intValue();
            if (taken > left) {
                return rcErr("领取数量不能大于剩余数量!");
            }
            if (taken > 0) {
                d.put("balanceNumber", left - taken);
                d.put("getNumber", num(d, "getNumber").intValue() + taken);
                s.add("depositReceipts", "id", obj("memberId", d.get("memberId"), "goods", d.get("goods"), "unit", d.get("unit"),
                        "goodsCode", d.get("goodsCode"), "depositNumber", left, "getNumber", taken, "balanceNumber", left - taken,
                        "remark", b.get("remark"), "operatorId", b.get("operatorId"), "validDate", d.get("validDate"),
                        "validTime", d.get("validTime"), "createTime", d.get("createTime"), "updateTime", Store.ms()));
            } else {
                for (String k : new String[]{"validTime", "validDate", "remark"}) {
                    d.put(k, b.get(k));
                }
            }
            d.put("updateTime", Store.ms());
            return rc();
        });

        // ---------------------------------------------------------------- once-cards
        r.on("POST", "memberOnceCard/pcSet/insertMemberProject", q -> {
            JSONObject card = q.body();
            JSONObject old = s.get("onceCards", "id", card.get("id"));
            if (old != null) {
                old.putAll(card);
            } else {
                card.put("createTime", Store.ms());
                s.add("onceCards", "id", card);
            }
            return rc();
        });
        r.on("POST", "memberOnceCard/pcSet/selectMemberProject", q -> {
            JSONObject p = params(q);
            List<JSONObject> rows = s.where("onceCards", c -> match(c, p, "status", "id") && !same(c.get("isDelete"), 1)
                    && (like(c.getString("onceCardName"), p.getString("onceCardName"))));
            return obj("code", 0, "totalCount", rows.size(), "results", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))));
        });
        r.on("POST", "memberDeposit/selectOnceCardRecord", q -> {
            JSONObject p = params(q);
            List<JSONObject> rows = p.get("balanceCount") != null ? projects(p) : Store.newestFirst(s.where("onceCardUses",
                    u -> match(u, p, "memberId") && like(u.getString("projectName"), p.getString("projectLike"))), "id");
            return rc("list", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))), "count", rows.size());
        });
        r.on("POST", "memberDeposit/selectOnceCardRecordParams", q -> rc("list", arr(projects(q.body()))));
        r.on("POST", "memberDeposit/insertMemberProjectBach", q -> {
            JSONObject body = q.body();
            JSONObject record = body.getJSONObject("accountRecordEntity");
            JSONObject m = member(record == null ? null : record.get("memberId"));
            if (m == null) {
                return rcErr("会员不存在");
            }
            for (Object o : body.getJSONArray("entity") == null ? new JSONArray() : body.getJSONArray("entity")) {
                JSONObject p = (JSONObject) o;
                p.put("memberId", m.get("memberId"));
                if (p.get("balaceCount") == null) {
                    p.put("balaceCount", p.get("totalCount"));
                }
                p.putIfAbsent("userCount", 0);
                p.put("createTime", Store.ms());
                p.remove("id");
                s.add("onceCardProjects", "id", p);
                history(p, p.getIntValue("totalCount"), p.get("remark"), record.get("lastOperateId"));
            }
            record(m, record, 1, 15);
            if (same(record.get("payType"), BALANCE_PAY)) {
                pay(m, num(record, "amount"), record);
            }
            return rc();
        });
        r.on("POST", "memberDeposit/insertOnceCardRecord/batch", q -> {
            List<JSONObject> done = new ArrayList<>();
            for (Object o : q.array()) {
                JSONObject use = (JSONObject) o;
                JSONObject p = s.get("onceCardProjects", "id", use.get("id"));
                if (p == null || num(p, "balaceCount").intValue() + num(use, "userCount").intValue() < 0) {
                    return obj("code", -1, "message", p == null ? "次卡项目不存在" : "次卡剩余次数不足");
                }
            }
            for (Object o : q.array()) {
                done.add(useProject((JSONObject) o));
            }
            return obj("code", 0, "message", "success", "data", arr(done));
        });
        r.on("GET", "memberDeposit/insertOnceCardRecord/batchQuery", q -> {
            boolean used = s.table("onceCardUses").stream().anyMatch(u -> same(u.get("projectId"), q.p("id")) && same(u.get("remark"), q.p("remark")));
            JSONObject p = s.get("onceCardProjects", "id", q.p("id"));
            return used && p != null ? obj("code", 0, "data", arr(List.of(p))) : err("无记录");
        });
        r.on("POST", "memberDeposit/insertOnceCardRecord", q -> {
            JSONObject use = q.body();
            JSONObject p = s.get("onceCardProjects", "id", use.get("id"));
            if (p == null || num(p, "balaceCount").intValue() + num(use, "userCount").intValue() < 0) {
                return rcErr(p == null ? "次卡项目不存在" : "次卡剩余次数不足");
            }
            useProject(use);
            return rc();
        });
        r.on("POST", "memberDeposit/onceCard/extension", q -> {
            JSONObject p = s.get("onceCardProjects", "id", q.body().get("id"));
            if (p == null) {
                return err("次卡项目不存在");
            }
            for (String k : new String[]{"expireTime", "validTime", "remark"}) {
                p.put(k, q.body().get(k));
            }
            return ok("延期成功");
        });

        // ---------------------------------------------------------------- gifts
        r.on("POST", "memberGift/pcSet/getMerchantGift", q -> {
            List<JSONObject> rows = s.where("gifts", g -> same(g.get("status"), 0) && like(g.getString("giftName"), params(q).getString("giftName")));
            return rc("list", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))), "totalCount", rows.size());
        });
        r.on("POST", "memberGift/pcSet/memberGiftDetail", q -> {
            JSONObject p = params(q);
            List<JSONObject> rows = Store.newestFirst(s.where("giftExchanges", g -> match(g, p, "memberId", "exchangeStatus")), "id");
            return rc("list", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))), "totalCount", rows.size());
        });
        r.on("POST", "memberGift/pcSet/insertGift", q -> {
            s.add("gifts", "id", q.body());
            return rc();
        });
        r.on("POST", "memberGift/pcSet/memberGiftExchange", q -> {
            JSONObject ex = q.body();
            JSONObject m = member(ex.get("memberId"));
            int integral = num(ex, "integral").intValue();
            if (m == null || num(m, "surplusIntegral").intValue() < integral) {
                return rcErr(m == null ? "会员不存在" : "会员积分不足");
            }
            points(m, -integral, 1, 10, null, "礼品兑换", 0);
            ex.put("exchangeCode", String.valueOf(s.nextId()) + Store.stamp().substring(8));
            ex.putIfAbsent("exchangeStatus", 0);
            ex.put("balanceIntegral", m.get("surplusIntegral"));
            ex.put("createTime", Store.ms());
            s.add("giftExchanges", "id", ex);
            return rc("data", ex);
        });
        r.on("GET", "memberGift/pcSet/giftWriteOff", q -> {
            for (JSONObject g : s.table("giftExchanges")) {
                if (same(g.get("exchangeCode"), q.p("exchangeCode")) && (q.p("memberId") == null || same(g.get("memberId"), q.p("memberId")))) {
                    if (same(g.get("exchangeStatus"), 1)) {
                        return rcErr("该礼品已核销");
                    }
                    g.put("exchangeStatus", 1);
                    return rc("message", "核销成功");
                }
            }
            return rcErr("兑换码不存在");
        });

        // ---------------------------------------------------------------- coupons (the data has none)
        r.on("POST", API + "getWeChatCouponList", q -> obj("code", 0, "totalCount", 0, "results", new JSONArray()));
        r.on("POST", API + "getCouponMemberIsGet", q -> obj("code", 0, "totalCount", 0, "results", new JSONArray()));
        r.on("POST", API + "findMemberCoupon", q -> obj("code", 0, "data", new JSONArray()));
        r.on("POST", API + "receiveCoupon", q -> obj("code", -1, "message", "优惠券不存在", "data", new JSONArray()));
        r.on("POST", API + "searchCoupon", q -> obj("code", -1, "message", "优惠券不存在"));
        r.on("POST", API + "couponWriteOff", q -> err("优惠券不存在"));
        r.on("POST", API + "couponSend", q -> obj("code", 0, "msg", "没有可发放的优惠券"));

        // ---------------------------------------------------------------- faces and photos
        r.on("POST", API + "searchFace", q -> unavailable("人脸识别服务"));
        r.on("POST", API + "addFace", q -> unavailable("人脸识别服务"));
        r.on("POST", "file/uploadImage/memberImages", q -> {
            if (q.file == null) {
                return err("未收到图片文件");
            }
            String name = Store.stamp() + s.nextId() + ext(q.fileName);
            images.put(name, q.file);
            return ok(name);
        });
        r.on("GET", "memberImages/{}", q -> images.containsKey(q.var(0))
                ? new CloudServer.Reply(200, "image/" + ext(q.var(0)).replace(".", "").replace("jpg", "jpeg"), images.get(q.var(0)))
                : CloudServer.Reply.notFound(q.path));
    }

    private final Map<String, byte[]> images = new HashMap<>();

    private static String ext(String name) {
        return name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
    }

    // ---------------------------------------------------------------- members

    private List<JSONObject> members() {
        return s.where("members", m -> !same(m.get("isDeleted"), 1));
    }

    private JSONObject member(Object id) {
        JSONObject m = s.get("members", "memberId", id);
        return m == null || same(m.get("isDeleted"), 1) ? null : m;
    }

    private List<JSONObject> levels() {
        return s.where("memberLevels", l -> !same(l.get("isDeleted"), 1));
    }

    /**
     * The member as MemberInfoDto: its account plus the fields of its level; a secondary card
     * (memberCardType 1) has the level of its main card (relationIds).
     */
    private JSONObject dto(JSONObject m) {
        JSONObject d = Store.copy(m);
        JSONObject main = same(m.get("memberCardType"), 1) ? member(m.get("relationIds")) : null;
        Object levelId = main == null ? m.get("levelId") : main.get("levelId");
        JSONObject level = s.get("memberLevels", "levelId", levelId);
        if (level != null) {
            d.put("levelId", levelId);
            for (String k : LEVEL_KEYS) {
                d.put(k, level.get(k));
            }
        }
        d.put("shopName", s.one("shop").getString("name"));
        d.put("depositNum", s.where("deposits", x -> same(x.get("memberId"), m.get("memberId")) && num(x, "balanceNumber").signum() > 0).size());
        d.put("onceCardNum", s.where("onceCardProjects", x -> same(x.get("memberId"), m.get("memberId")))
                .stream().mapToInt(x -> num(x, "balaceCount").intValue()).sum());
        return d;
    }

    /**
     * Adds (memberId 0 or absent) or edits a member; the account fields stay the server's.
     */
    private JSONObject saveMember(JSONObject body) {
        for (String k : ACCOUNT_KEYS) {
            body.remove(k);
        }
        for (String k : LEVEL_KEYS) {
            body.remove(k);
        }
        JSONObject old = s.get("members", "memberId", body.get("memberId"));
        for (JSONObject m : members()) {
            if (old != m) {
                if (notEmpty(body.getString("cardNo")) && body.getString("cardNo").equals(m.getString("cardNo"))) {
                    return err("会员卡号已存在");
                }
                if (notEmpty(body.getString("memberPhone")) && body.getString("memberPhone").equals(m.getString("memberPhone"))) {
                    return err("会员手机号已存在");
                }
            }
        }
        if (old != null) {
            old.putAll(body);
            return ok(obj("memberId", old.get("memberId")));
        }
        JSONObject level = s.get("memberLevels", "levelId", body.get("levelId"));
        BigDecimal initAmount = num(level, "initAmount");
        int initIntegral = num(level, "initIntegral").intValue();
        body.remove("memberId");
        body.putIfAbsent("memberCardType", 0);
        body.putIfAbsent("status", 0);
        body.putIfAbsent("isDeleted", 0);
        body.putIfAbsent("isPermanented", 0);
        body.put("createTime", Store.ms());
        for (String k : ACCOUNT_KEYS) {
            body.put(k, BigDecimal.ZERO);
        }
        body.remove("shopName");
        body.put("balanceAmount", initAmount);
        body.put("giveBalanceAmount", initAmount);
        body.put("giveAmount", initAmount);
        body.put("totalIntegral", initIntegral);
        body.put("surplusIntegral", initIntegral);
        body.put("consumeIntegral", 0);
        JSONObject m = s.add("members", "memberId", body);
        return ok(obj("memberId", m.get("memberId")));
    }

    private static boolean notEmpty(String v) {
        return v != null && !v.isEmpty();
    }

    private JSONObject batchCards(JSONObject b) {
        String start = b.getString("startNo");
        String end = b.getString("endNo");
        long from;
        long to;
        try {
            from = Long.parseLong(start);
            to = Long.parseLong(end);
        } catch (NumberFormatException e) {
            return err("卡号必须是数字");
        }
        if (to < from || to - from >= 1000) {
            return err("卡号区间无效（最多1000张）");
        }
        List<String> dups = new ArrayList<>();
        int made = 0;
        for (long no = from; no <= to; no++) {
            String cardNo = String.format("%0" + start.length() + "d", no);
            JSONObject m = obj("merchantId", s.one("merchant").get("id"), "shopId", b.get("shopId"), "levelId", b.get("levelId"),
                    "memberName", cardNo, "cardNo", cardNo, "isPermanented", b.get("isPermanented"), "validityTime", b.get("validityTime"),
                    "employeeId", b.get("employeeId"));
            JSONObject res = saveMember(m);
            if (same(res.get("code"), 0)) {
                made++;
                JSONObject saved = member(res.getJSONObject("msg").get("memberId"));
                BigDecimal amount = num(b, "startAmount");
                add(saved, "balanceAmount", amount);
                add(saved, "giveBalanceAmount", amount);
                add(saved, "surplusIntegral", num(b, "startIntegral"));
                add(saved, "totalIntegral", num(b, "startIntegral"));
            } else {
                dups.add(cardNo);
            }
        }
        return obj("code", 0, "message", "成功制卡" + made + "张", "data", arr(dups));
    }

    // ---------------------------------------------------------------- account

    private static void add(JSONObject o, String key, BigDecimal delta) {
        BigDecimal v = num(o, key).add(delta);
        o.put(key, v.scale() == 0 && !key.toLowerCase().contains("amount") && !"cashPledge".equals(key) ? (Object) v.intValue() : v);
    }

    /**
     * Takes the amount off the balance, from the recharged part first unless the record says how
     * it splits.
     */
    private static void pay(JSONObject m, BigDecimal amount, JSONObject rec) {
        BigDecimal recharge = rec != null && rec.get("rechargeBalancePay") != null ? num(rec, "rechargeBalancePay")
                : amount.min(num(m, "rechargeBalanceAmount").max(BigDecimal.ZERO));
        if (amount.signum() < 0 && (rec == null || rec.get("rechargeBalancePay") == null)) {
            recharge = amount;
        }
        BigDecimal give = rec != null && rec.get("giveBalancePay") != null ? num(rec, "giveBalancePay") : amount.subtract(recharge);
        add(m, "balanceAmount", amount.negate());
        add(m, "rechargeBalanceAmount", recharge.negate());
        add(m, "giveBalanceAmount", give.negate());
        if (rec != null) {
            rec.put("rechargeBalancePay", recharge);
            rec.put("giveBalancePay", give);
        }
    }

    /**
     * Stores an account record of the member (balance before, new id and water code).
     */
    private JSONObject record(JSONObject m, JSONObject rec, int waterType, int waterCategory) {
        rec.remove("recordId");
        rec.put("memberId", m.get("memberId"));
        rec.putIfAbsent("merchantId", m.get("merchantId"));
        rec.putIfAbsent("shopId", m.get("shopId"));
        rec.putIfAbsent("waterType", waterType);
        rec.putIfAbsent("waterCategory", waterCategory);
        rec.putIfAbsent("waterCode", Store.stamp() + s.nextId());
        rec.put("beforeAmount", num(m, "balanceAmount"));
        rec.put("status", 0);
        rec.put("isDeleted", 0);
        rec.put("createTime", Store.ms());
        return s.add("accountRecords", "recordId", rec);
    }

    /**
     * Changes the member's points by delta and records it (recordType 0 = more, 1 = fewer).
     */
    private JSONObject points(JSONObject m, int delta, int recordType, int category, String sourceId, String remarks, long operator) {
        JSONObject rec = obj("merchantId", m.get("merchantId"), "shopId", m.get("shopId"), "memberId", m.get("memberId"),
                "sourceId", sourceId, "recordType", recordType, "recordCategory", category, "integral", Math.abs(delta),
                "beforeIntegral", num(m, "surplusIntegral").intValue(), "statuc", 0, "remarks", remarks,
                "lastOperateId", operator, "isDeleted", 0, "createTime", Store.ms());
        add(m, "surplusIntegral", BigDecimal.valueOf(delta));
        if (delta > 0) {
            add(m, "totalIntegral", BigDecimal.valueOf(delta));
        } else {
            add(m, "consumeIntegral", BigDecimal.valueOf(-delta));
        }
        return s.add("integralRecords", "recordId", rec);
    }

    /**
     * The points a consumption earns under the member settings: the amount divided by
     * comsumptionProportion, rounded down.
     */
    private int earned(JSONObject m, BigDecimal amount, int payType) {
        JSONObject set = s.one("memberSetting");
        JSONObject level = s.get("memberLevels", "levelId", m.get("levelId"));
        int proportion = num(set, "comsumptionProportion").intValue();
        if (same(set.get("isConsumptionIntegral"), 0) || same(level == null ? null : level.get("isAccumulate"), 1) || proportion <= 0
                || (payType == BALANCE_PAY && same(set.get("isContainBalance"), 0))) {
            return 0;
        }
        return amount.divide(BigDecimal.valueOf(proportion), 0, RoundingMode.DOWN).intValue();
    }

    /**
     * MemberOrderDto and the account record in one object: the callers read either.
     */
    private static JSONObject orderReply(JSONObject m, JSONObject rec, int currentIntegral) {
        JSONObject o = rec == null ? new JSONObject() : Store.copy(rec);
        o.putAll(obj("memberId", m.get("memberId"), "memberName", m.get("memberName"), "memberPhone", m.get("memberPhone"),
                "cardNo", m.get("cardNo"), "wechatCardNo", m.get("wechatCardNo"), "balanceAmount", num(m, "balanceAmount"),
                "totalIntegral", num(m, "totalIntegral").intValue(), "surplusIntegral", num(m, "surplusIntegral").intValue(),
                "currentIntegral", currentIntegral, "cashingIntegral", 0));
        return o;
    }

    private JSONObject recharge(JSONObject body) {
        JSONObject rec = body.getJSONObject("accountRecord");
        JSONObject m = member(rec == null ? null : rec.get("memberId"));
        if (m == null) {
            return err("会员不存在");
        }
        BigDecimal amount = num(rec, "amount");
        BigDecimal give = num(body, "giveAmount");
        BigDecimal pledge = num(body, "cashPledge");
        if (amount.signum() < 0 && num(m, "balanceAmount").add(amount).signum() < 0) {
            return err("充负值不能大于储值余额");
        }
        rec.put("giveBalancePay", BigDecimal.ZERO);
        rec.put("rechargeBalancePay", amount);
        record(m, rec, 0, 1);
        add(m, "balanceAmount", amount);
        if (give.signum() > 0) {
            record(m, obj("memberId", m.get("memberId"), "amount", give, "payAmount", BigDecimal.ZERO, "payType", 0, "giveBalancePay", give,
                    "rechargeBalancePay", BigDecimal.ZERO, "remarks", "充值赠送", "lastOperateId", rec.get("lastOperateId")), 0, 2);
            add(m, "balanceAmount", give);
        }
        add(m, "rechargeBalanceAmount", amount);
        add(m, "giveBalanceAmount", give);
        add(m, "totalAmount", amount);
        add(m, "rechargeAmount", amount);
        add(m, "giveAmount", give);
        add(m, "cashPledge", pledge);
        int giveIntegral = num(body, "giveIntegral").intValue();
        if (giveIntegral > 0) {
            points(m, giveIntegral, 0, 2, rec.getString("waterCode"), "充值赠送积分", num(rec, "lastOperateId").longValue());
        }
        return ok(orderReply(m, rec, giveIntegral));
    }

    /**
     * A consumption: from the balance (memberConsumption) or paid otherwise (memberConsumptionModel,
     * recorded only); either earns points.
     */
    private JSONObject consume(JSONObject rec, boolean fromBalance) {
        JSONObject m = member(rec.get("memberId"));
        if (m == null) {
            return err("会员不存在");
        }
        BigDecimal amount = num(rec, "amount");
        if (fromBalance && amount.compareTo(num(m, "balanceAmount")) > 0) {
            return err("会员余额不足");
        }
        record(m, rec, 1, fromBalance ? 13 : num(rec, "waterCategory").intValue());
        if (fromBalance) {
            pay(m, amount, rec);
        }
        add(m, "consumeAmount", amount);
        BigDecimal base = rec.get("integralAmount") == null ? amount : num(rec, "integralAmount");
        int earned = earned(m, base, num(rec, "payType").intValue());
        if (earned != 0) {
            points(m, earned, earned > 0 ? 0 : 1, 13, rec.getString("orderId"), "会员消费积分", num(rec, "lastOperateId").longValue());
        }
        return ok(orderReply(m, rec, earned));
    }

    private JSONObject adjustPoints(JSONObject rec) {
        JSONObject m = member(rec.get("memberId"));
        if (m == null) {
            return err("会员不存在");
        }
        int integral = num(rec, "integral").intValue();
        boolean less = same(rec.get("recordType"), 1);
        if (less && num(m, "surplusIntegral").intValue() < integral) {
            return err("会员积分不足");
        }
        JSONObject saved = points(m, less ? -integral : integral, less ? 1 : 0, num(rec, "recordCategory").intValue(),
                rec.getString("sourceId"), rec.getString("remarks"), num(rec, "lastOperateId").longValue());
        return ok(orderReply(m, saved, less ? -integral : integral));
    }

    /**
     * Voids an account record and undoes what it did to the balance.
     */
    private JSONObject cancelRecord(JSONObject rec) {
        if (rec == null) {
            return err("记录不存在");
        }
        if (same(rec.get("status"), 1)) {
            return err("作废单无法作废！");
        }
        JSONObject m = s.get("members", "memberId", rec.get("memberId"));
        if (m != null) {
            BigDecimal amount = num(rec, "amount");
            if (same(rec.get("waterType"), 0)) {
                BigDecimal recharge = num(rec, "rechargeBalancePay");
                BigDecimal give = num(rec, "giveBalancePay");
                add(m, "balanceAmount", recharge.add(give).negate());
                add(m, "rechargeBalanceAmount", recharge.negate());
                add(m, "giveBalanceAmount", give.negate());
                add(m, "totalAmount", recharge.negate());
            } else if (same(rec.get("waterType"), 1)) {
                if (same(rec.get("payType"), BALANCE_PAY)) {
                    add(m, "balanceAmount", amount);
                    add(m, "rechargeBalanceAmount", num(rec, "rechargeBalancePay"));
                    add(m, "giveBalanceAmount", num(rec, "giveBalancePay"));
                }
                add(m, "consumeAmount", amount.negate());
            }
        }
        rec.put("status", 1);
        rec.put("updateTime", Store.ms());
        return ok("作废成功");
    }

    /**
     * Records of one member (params.memberId), newest first, with the operator's name.
     */
    private List<JSONObject> records(String table, String idKey, JSONObject p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rec : Store.newestFirst(s.where(table, x -> match(x, p, "memberId", "waterType", "recordType", "shopId")), idKey)) {
            JSONObject row = Store.copy(rec);
            JSONObject user = s.get("users", "id", rec.get("lastOperateId"));
            row.put("employeeName", user == null ? "" : user.getString("nickname"));
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- once-cards

    /**
     * The member's once-card projects; "balanceCount" asks for those with more uses left.
     */
    private List<JSONObject> projects(JSONObject p) {
        return Store.newestFirst(s.where("onceCardProjects", x -> match(x, p, "memberId", "id")
                && (p.get("balanceCount") == null || num(x, "balaceCount").compareTo(num(p, "balanceCount")) > 0)), "id");
    }

    /**
     * Applies a use (userCount, negative) to the stored project and keeps the use.
     */
    private JSONObject useProject(JSONObject use) {
        JSONObject p = s.get("onceCardProjects", "id", use.get("id"));
        int count = num(use, "userCount").intValue();
        p.put("balaceCount", num(p, "balaceCount").intValue() + count);
        p.put("userCount", num(p, "userCount").intValue() - count);
        p.put("updateTime", Store.ms());
        history(p, count, use.get("remark"), use.get("operatorId"));
        return p;
    }

    /**
     * One line of a project's history: the change of uses (userCount, + sold, - used) and the uses left after it.
     */
    private void history(JSONObject p, int count, Object remark, Object operator) {
        JSONObject user = s.get("users", "id", operator);
        JSONObject shop = s.one("shop");
        s.add("onceCardUses", "id", obj("projectId", p.get("id"), "memberId", p.get("memberId"), "projectName", p.get("projectName"),
                "projectCode", p.get("projectCode"), "totalCount", p.get("totalCount"), "userCount", count, "balaceCount", p.get("balaceCount"),
                "remark", remark, "operatorId", operator, "operatorName", user == null ? "" : user.getString("nickname"),
                "shopName", shop.getString("name"), "createTime", Store.ms(), "updateTime", Store.ms()));
    }

    // ---------------------------------------------------------------- paging

    /**
     * The "params" (or "condition") of a {curPage, pageSize, params} body.
     */
    private static JSONObject params(CloudServer.Req q) {
        JSONObject b = q.body();
        Object p = b.containsKey("params") ? b.get("params") : b.get("condition");
        if (p instanceof String) {
            p = JSON.parseObject((String) p);
        }
        return p instanceof JSONObject ? (JSONObject) p : new JSONObject();
    }

    private static JSONObject pageOf(CloudServer.Req q, List<JSONObject> rows) {
        return obj("totalCount", rows.size(), "results", arr(Store.page(rows, q.i("curPage", 1), q.i("pageSize", 0))));
    }

    private static boolean match(JSONObject row, JSONObject p, String... keys) {
        for (String k : keys) {
            Object v = p.get(k);
            if (v != null && !String.valueOf(v).isEmpty() && row.containsKey(k) && !same(row.get(k), v)) {
                return false;
            }
        }
        return true;
    }
}

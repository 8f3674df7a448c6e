/*
 * Calls the stock server's purchase-reservation endpoints: paged search, fetch by id or by
 * version, create or update, and summary and detail report searches. The search methods write
 * paging and shop parameters into the caller's Pages object and join them into a query string.
 * They then read code, total, amount and items from the JSON reply, putting total and amount back
 * on the Pages. The paged search hands its remote call to
 * StockOrderLocalSynchronized.searchOrderList as a supplier. The report searches show the server's
 * message in a dialog when the code is non-zero. Every URL is built by getUrl on
 * App.Server.STOCK_URL.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.PurchaseReservationDetailInfoDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PurchaseReservationSynchronized {

    public static List<PurchaseReservationDto> findPurchaseReservation(Pages<?> pages, PurchaseReservationType type) {

        // These parameters are written into the caller's Pages and stay there for later calls on
        // the same object.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("type", type);

        // Each parameter becomes key=value using toString (so type appears as its enum's
        // toString), joined by "&" in the map's key order. The URL is fixed here, before the
        // supplier runs.
        String url = getUrl("purchase-reservation/search?"
                + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));

       // The reservation type is mapped to a StockType id for searchOrderList. The GET inside the
       // supplier runs only when searchOrderList invokes it.
       return StockOrderLocalSynchronized.searchOrderList(pages, StockType.getStockType(type).getId(), PurchaseReservationDto.class,
               () -> {
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        // An empty or unparsable reply makes the supplier return null.
        if (result == null) return null;
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            // The amount totals are optional, and Pages.amount is left untouched when the reply
            // has none.
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(PurchaseReservationDto.class));
            }
            return result.getJSONArray("items").toJavaList(PurchaseReservationDto.class);
        } else {
            // A non-zero code gives an empty list with no message, unlike the report searches.
            return new ArrayList<PurchaseReservationDto>();
        }
    });
    }

    public static PurchaseReservationDto findPurchaseReservation(Long id) {
        String url = getUrl("purchase-reservation/" + id);
        // This reply is mapped straight onto the DTO, not through the code/items envelope. An
        // empty reply gives null.
        String result = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(result)){
            return JSONObject.parseObject(result,PurchaseReservationDto.class);
        }else {
            return null;
        }
    }

    public static PurchaseReservationDto findPurchaseReservation(String version) {
        Pages<PurchaseReservationDto> pages = new Pages<>();
        // Page 0 with count 1 means at most the first match is returned. The total lands on a
        // local Pages and is discarded.
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);

        String url = getUrl("purchase-reservation/search?"
                + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<PurchaseReservationDto> list = result.getJSONArray("items").toJavaList(PurchaseReservationDto.class);
            if(!list.isEmpty()){
                return list.get(0);
            }
        }
        return null;
    }

    public static BaseDto addPurchaseReservation(PurchaseReservationDto purchaseReservation) {

        String url = getUrl("purchase-reservation");
        JSONObject res = null;
        // A null id creates the reservation with POST. Otherwise the call is a PUT to the id's own
        // path, which updates it.
        if(purchaseReservation.getId() == null){
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(purchaseReservation)));
        }else {
            url += "/" + purchaseReservation.getId();
            res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(purchaseReservation)));
        }
        // A reply with no code, or with code 0, counts as success. The whole reply is mapped to
        // PurchaseReservationDto and wrapped with SUCCESS_CODE.
        if (res == null || !res.containsKey("code") || res.getIntValue("code") == 0) {
            return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(PurchaseReservationDto.class));
        }
        // On any other code, the reply itself is mapped to BaseDto, carrying the server's error
        // fields back to the caller.
        return res.toJavaObject(BaseDto.class);
    }

    /**
     * 报表-汇总页
     */
    public static List<PurchaseReservationDetailInfoDto> findReportSummary(Pages<?> pages) {

        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());

        // The summary query also sends merchantId, unlike the paged reservation search.
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        // Purchase is only a default. A type already on the Pages, including one left by an
        // earlier call, is kept.
        if (!pages.getParams().containsKey("type")) {
            pages.putParam("type", PurchaseReservationType.Purchase);
        }

        String url = getUrl("purchase-reservation/reportSummarySearch?"
                + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(PurchaseReservationDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(PurchaseReservationDetailInfoDto.class);
        } else {
            // The server's message is shown to the user before the empty list is returned.
            MessageDialog.show(result.getString("message"));
            return new ArrayList<PurchaseReservationDetailInfoDto>();
        }
    }

    /**
     * 报表-明细页
     */
    public static List<PurchaseReservationDetailInfoDto> findReportDetailed(Pages<?> pages) {

        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());

        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        // Same default as the summary report; only the endpoint differs.
        if (!pages.getParams().containsKey("type")) {
            pages.putParam("type", PurchaseReservationType.Purchase);
        }

        String url = getUrl("purchase-reservation/reportDetailedSearch?"
                + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(PurchaseReservationDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(PurchaseReservationDetailInfoDto.class);
        } else {
            MessageDialog.show(result.getString("message"));
            return new ArrayList<PurchaseReservationDetailInfoDto>();
        }
    }

    private static String getUrl(String url) {
        // The path is appended with no separator, so callers pass it without a leading slash.
        return App.Server.STOCK_URL + url;
    }

}

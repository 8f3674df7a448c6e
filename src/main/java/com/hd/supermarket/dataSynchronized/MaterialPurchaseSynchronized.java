/*
 * Client for the stock server's material-purchase endpoints: paged search, lookup by id or
 * version, save, and summary or detail reports. The search and report methods write page, count,
 * shop and other filters into the caller's Pages parameters. They turn every parameter into a
 * query string, and they write total and amount back into the same Pages. The paged order search
 * hands its online request to StockOrderLocalSynchronized.searchOrderList as a supplier instead of
 * calling the server itself.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDetailInfoDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MaterialPurchaseSynchronized {

    /**
     * Defaults to the shop configured for the logged-in user.
     */
    public static List<MaterialPurchaseDto> findMateriaPurchase(Pages<?> pages, MaterialPurchaseType type){
        return findMateriaPurchase(pages, type, ConfigProperties.getUserShop().getId());
    }

    public static List<MaterialPurchaseDto> findMateriaPurchase(Pages<?> pages, MaterialPurchaseType type, Object shopId) {
        // These put calls change the caller's Pages, so the keys remain for later calls that reuse
        // the same object.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("shopId", shopId);
        pages.putParam("type", type);
        // Each value is added with toString and without URL encoding, so every parameter value
        // must be non-null.
        String url = getUrl("material-purchase/search?" + pages.getParams().keySet().stream()
                .map(k -> {return String.format("%s=%s", k, pages.getParams().get(k).toString());})
                .collect(Collectors.joining("&")));
        // A null type is sent as order type 0; otherwise the StockType mapped from the purchase
        // type supplies the id.
        int orderType = type == null ? 0 : StockType.getStockType(type).getId();
        // The lambda holds the online request; searchOrderList decides when to run it and what to
        // return.
        return StockOrderLocalSynchronized.searchOrderList(pages, orderType, MaterialPurchaseDto.class, () -> {
            String resultJson = HttpRequestUtils.doGet(url);
            JSONObject result = JSON.parseObject(resultJson);
            // A body that parses to null makes the supplier return null rather than an empty list.
            if(result == null) return null;
            if(result.getIntValue("code") == 0) {
                pages.setTotalCount(result.getInteger("total"));
                if(result.containsKey("amount")) pages.setAmount(result.getJSONObject("amount").toJavaObject(MaterialPurchaseDto.class));
                return result.getJSONArray("items").toJavaList(MaterialPurchaseDto.class);
            }else{
                // A non-zero code shows the server message to the user and gives an empty list.
                MessageDialog.show(result.getString("message"));
                return new ArrayList<>();
            }
        });
    }

    /**
     * Parses the whole reply body as the DTO without checking any code field; an empty body
     * returns null.
     */
    public static MaterialPurchaseDto findMateriaPurchase(Long id){
        String url = getUrl("material-purchase/" + id);
        String result = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(result)) {
            return JSONObject.parseObject(result, MaterialPurchaseDto.class);
        }
        return null;
    }

    /**
     * Asks for one row (page 0, count 1) filtered by version and returns the first item, or null
     * when none or on an error code.
     */
    public static MaterialPurchaseDto findMateriaPurchase(String version) {
        Pages<MaterialPurchaseDto> pages = new Pages<>();
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);
        String url = getUrl("material-purchase/search?" + pages.getParams().keySet().stream()
                .map(k -> {return String.format("%s=%s", k, pages.getParams().get(k).toString());})
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<MaterialPurchaseDto> list = result.getJSONArray("items").toJavaList(MaterialPurchaseDto.class);
            if(!list.isEmpty()) return list.get(0);
        }else{
            MessageDialog.show(result.getString("message"));
        }
        return null;
    }

    /**
     * Creates with POST when the DTO has no id; otherwise it updates with PUT to
     * material-purchase/{id}.
     */
    public static BaseDto addMateriaPurchase(MaterialPurchaseDto purchaseReservation){
        String url = getUrl("material-purchase");
        JSONObject res = null;
        if(purchaseReservation.getId() == null) {
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(purchaseReservation)));
        } else{
            url = url + "/" + purchaseReservation.getId();
            res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(purchaseReservation)));
        }
        // Only a reply with a code field whose value is non-zero is treated as an error and
        // converted to BaseDto.
        if(res != null && res.containsKey("code") && res.getIntValue("code") != 0) {
            return res.toJavaObject(BaseDto.class);
        }
        // Otherwise the whole reply is read as the saved purchase and wrapped with SUCCESS_CODE.
        return new BaseDto(BaseDto.SUCCESS_CODE, res.toJavaObject(MaterialPurchaseDto.class));
    }

    public static List<MaterialPurchaseDetailInfoDto> findReportSummary(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        // When the caller has not chosen a type, Purchase is used; an explicit type is kept.
        if(!pages.getParams().containsKey("type")) pages.putParam("type", MaterialPurchaseType.Purchase);
        String url = getUrl("material-purchase/reportSummarySearch?" + pages.getParams().keySet().stream()
                .map(k -> {return String.format("%s=%s", k, pages.getParams().get(k).toString());})
                .collect(Collectors.joining("&")));

        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")) pages.setAmount(result.getJSONObject("amount").toJavaObject(MaterialPurchaseDetailInfoDto.class));
            return result.getJSONArray("items").toJavaList(MaterialPurchaseDetailInfoDto.class);
        }else{
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }

    /**
     * Same flow as findReportSummary, but against the detailed report endpoint.
     */
    public static List<MaterialPurchaseDetailInfoDto> findReportDetailed(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        if(!pages.getParams().containsKey("type")) pages.putParam("type", MaterialPurchaseType.Purchase);
        String url = getUrl("material-purchase/reportDetailedSearch?" + pages.getParams().keySet().stream()
                .map(k -> {return String.format("%s=%s", k, pages.getParams().get(k).toString());})
                .collect(Collectors.joining("&")));

        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")) pages.setAmount(result.getJSONObject("amount").toJavaObject(MaterialPurchaseDetailInfoDto.class));
            return result.getJSONArray("items").toJavaList(MaterialPurchaseDetailInfoDto.class);
        }else{
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }
    /**
     * Every path here is relative to the stock server base URL.
     */
    private static String getUrl(String url){
        return App.Server.STOCK_URL + url;
    }
}

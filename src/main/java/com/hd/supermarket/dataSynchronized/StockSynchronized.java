/*
 * Static helpers for the stock service. Most methods write paging, merchant, shop and status
 * filters into a Pages parameter map, send them as a query string by GET (or a JSON body by
 * POST/PUT), and turn a response whose code is 0 into DTOs. Many of them also write the total
 * count and an optional "amount" summary row back into the same Pages. The two stock-change
 * methods update remain counts in the local SQLite store and send the new numbers to the main
 * server on a ThreadTool thread. Company contact lists are cached per contact type while
 * StockListPanel reports it is initialized, and one method turns an OCR'd delivery table into
 * goods items.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.CachePool;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.MerchantParameterSettingEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CommodityIdNumberOption;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlement;
import com.hd.supermarket.model.dto.CompanySettlementDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsSalesVolumeDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.SectionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockAllocationDetailInfoDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.StockListPanel;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

/**
 * Every member is static. The only shared mutable state is the company-info cache and the
 * CachePool entries written by the stock total lookup.
 */
public class StockSynchronized{

    private static Logger logger = LoggerFactory.getLogger(StockSynchronized.class);
    /**
     * Maps a contactType to the last company list fetched for it. getCompanyInfo creates it only
     * while StockListPanel.isInit() is true. A successful remote fetch made while the panel is not
     * initialized clears it and sets it back to null.
     */
    private static Map<Integer, List<CompanyInfoDto>> cmpanyInfoCacheMap;

    /**
     * Mutates the caller's Pages: page, count, shopId and status are overwritten on every call,
     * and any other filters the caller put there stay and are sent too. Every key in the parameter
     * map is joined as k=v with '&' and appended to the relative path.
     */
    public static List<CompanyBillDto> findCompanyBill(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("status", Utils.ONE);
        String url = getUrl("company-bill/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        // A response that doesn't parse, or whose code is not 0, gives an empty list, and
        // totalCount is left unchanged.
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            return result.getJSONArray("items").toJavaList(CompanyBillDto.class);
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the stock rows of the current user shop for a list of merchant food ids in one
     * request. The page size equals the number of ids, so a single page can hold every row.
     */
    public static List<GoodsStockDto> findGoodsStockByMerchantFoodId(List<Long> idList){
        if(Utils.isEmpty(idList)){
            return new ArrayList<>();
        }
        String split = ",";
        String ids = "";
        for(Long id : idList){
            ids+=split;
            ids+=id;
        }
        // Drops the leading separator. For [5, 9] the loop builds ",5,9" and this leaves "5,9".
        ids = ids.substring(split.length());
        Pages<GoodsStockDto> pages = new Pages<>();
        pages.setCurPage(1);
        pages.setPageSize(idList.size());
        Map<String,Object> params = new HashMap<>();
        params.put("merchantFoodIdList",ids);
        // setParams replaces the parameter map. findGoodsStockList then adds page, count,
        // merchantId, shopId and status to it.
        pages.setParams(params);
        return findGoodsStockList(pages,Long.valueOf(ConfigProperties.getUserShop().getId()));
    }

    /**
     * Same as the merchant-food-id lookup, but the comma-joined list is sent as "ids".
     */
    public static List<GoodsStockDto> findGoodsStockList(List<Long> idList){
        if(Utils.isEmpty(idList)){
            return new ArrayList<>();
        }
        String ids = "";
        for(Long id : idList){
            ids+=",";
            ids+=id;
        }
        ids = ids.substring(1);
        Pages<GoodsStockDto> pages = new Pages<>();
        pages.setCurPage(1);
        pages.setPageSize(idList.size());
        Map<String,Object> params = new HashMap<>();
        params.put("ids",ids);
        pages.setParams(params);
        return findGoodsStockList(pages,Long.valueOf(ConfigProperties.getUserShop().getId()));
    }

    /**
     * Uses the configured user shop, so callers that need another shop pass shopId explicitly.
     */
    public static List<GoodsStockDto> findGoodsStockList(Pages<?> pages){
        return findGoodsStockList(pages,Long.valueOf(ConfigProperties.getUserShop().getId()));
    }

    /**
     * Removes page and count so the total covers the whole filter rather than one page. This
     * changes the caller's Pages, so a later list call has to put paging back, which
     * findGoodsStockList does.
     */
    public static GoodsStockDto sumGoodsStock(Pages<?> pages, Long shopId){
        pages.getParams().remove("page");
        pages.getParams().remove("count");
        pages.putParam("shopId", shopId);
        pages.putParam("status", Utils.ONE);
        return sumStock(pages);
    }

    /**
     * Core list query. It adds paging, the session merchant, the given shop and status Utils.ONE.
     * searchStock then fills totalCount and, when present, the amount row.
     */
    public static List<GoodsStockDto> findGoodsStockList(Pages<?> pages,Long shopId){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", shopId);
        pages.putParam("status", Utils.ONE);
        return searchStock(pages);
    }

    /**
     * Incremental fetch without a caller Pages. Only when type equals Utils.ZERO is maxId sent as
     * moreId. Any other type, null included, sends maxId as lessEqualId together with updateTime.
     */
    public static List<GoodsStockDto> findNewGoodsStockList(Long shopId,Integer page,Integer limit,Long maxId,Long updateTime,Integer type) {
        Pages<Object> pages = new Pages<>();
        pages.putParam("page", page);
        pages.putParam("count", limit);
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", shopId);
        pages.putParam("status", Utils.ONE);
        if (Utils.ZERO.equals(type)) {
            pages.putParam("moreId", maxId);
        } else {
            pages.putParam("lessEqualId", maxId);
            pages.putParam("updateTime", updateTime);
        }
        return searchStock(pages);
    }

    /**
     * 汇总库存，结果按请求地址缓存
     */
    private static GoodsStockDto sumStock(Pages<?> pages){
        // The full URL, including every filter value, is the cache key, so each distinct filter
        // combination gets its own CachePool entry.
        String url = getUrl("goods-stock/search-total?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        Object ifPresent = CachePool.getCache().getIfPresent(url);
        // On a cache miss, String.valueOf(null) gives the text "null". The next step replaces it
        // with the HTTP response.
        String resultJson =String.valueOf(ifPresent);
        if(Objects.isNull(ifPresent)){
            resultJson = HttpRequestUtils.doGet(url);
        }
        GoodsStockDto goodsStockDto = new GoodsStockDto();
        // Fields are copied and the raw text is cached only when Utils.isJSON returns 0. Otherwise
        // an empty GoodsStockDto with unset counts is returned and nothing is cached.
        if(Utils.isJSON(resultJson) == 0){
            JSONObject result = JSON.parseObject(resultJson);
            goodsStockDto.setRemainCount(result.getBigDecimal("remainCount"));
            goodsStockDto.setStockAmount(result.getBigDecimal("stockAmount"));
            goodsStockDto.setPackageCount(result.getInteger("packageCount"));
            // A cache hit is also stored again with the same text.
            CachePool.getCache().put(url,resultJson);
        }
        return goodsStockDto;
    }

    /**
     * Shared by every paged stock list. It reads "total" into the Pages and, if the response has
     * an "amount" object, stores it as a GoodsStockDto summary row in the Pages.
     */
    public static List<GoodsStockDto> searchStock(Pages<?> pages){
        String url = getUrl("goods-stock/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<GoodsStockDto> items = result.getJSONArray("items").toJavaList(GoodsStockDto.class);
            if(result.containsKey("amount")){
                pages.setAmount(JSON.toJavaObject(result.getJSONObject("amount"),GoodsStockDto.class));;
            }
            return items;
        }
        return new ArrayList<>();
    }

    /**
     * Map-based variant that keeps a shopId the caller already set and otherwise uses the user
     * shop. status is always overwritten. The caller's map is changed, and doGet(url, params)
     * sends it instead of a hand-built query string.
     */
    public static List<GoodsStockDto> findGoodsStockList(Map<String, Object> params){
        if(!params.containsKey("shopId")){
            params.put("shopId",ConfigProperties.getUserShop().getId());
        }
        params.put("status", Utils.ONE);
        String url = getUrl("goods-stock/search");
        String resultJson = HttpRequestUtils.doGet(url,params);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            return result.getJSONArray("items").toJavaList(GoodsStockDto.class);
        }
        return new ArrayList<>();
    }

    /**
     * Returns an empty list without any request when Utils.isNotEmpty rejects the barcode. The
     * search runs against the given shop and the session merchant.
     */
    public static List<GoodsStockDto> findGoodsStockListByBarcode(Long shopId,String barcode){
        if(Utils.isNotEmpty(barcode)) {
            Map<String, Object> params = Utils.getMap("merchantId", Session.currentSession().getMerchantId());
            params.put("shopId",shopId);
            params.put("barcode",barcode);
            String url = getUrl("goods-stock/search/barcode");
            String resultJson = HttpRequestUtils.doGet(url,params);
            JSONObject result = JSON.parseObject(resultJson);
            if (result != null && result.getIntValue("code") == 0) {
                return result.getJSONArray("items").toJavaList(GoodsStockDto.class);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Like the map-based list query, but it wraps the result in a new Pages holding only results
     * and totalCount. On failure the list is empty and the total is 0.
     */
    public static Pages<GoodsStockDto> findGoodsStockListByPage(Map<String, Object> params){
        if(!params.containsKey("shopId")){
            params.put("shopId",ConfigProperties.getUserShop().getId());
        }
        params.put("status", Utils.ONE);
        String url = getUrl("goods-stock/search");
        String resultJson = HttpRequestUtils.doGet(url,params);
        JSONObject result = JSON.parseObject(resultJson);
        List<GoodsStockDto> list = new ArrayList<>();
        Integer total = 0;
        if (result != null && result.getIntValue("code") == 0) {
            list = result.getJSONArray("items").toJavaList(GoodsStockDto.class);
            total = result.getIntValue("total");
        }
        Pages<GoodsStockDto> page = new Pages<>();
        page.setResults(list);
        page.setTotalCount(total);
        return page;
    }

    /**
     * Single-row lookup by stock id in the session shop, asking for one row. Unlike
     * findGoodsStockList, it sends no status filter.
     */
    public static List<GoodsStockDto> searchId(Long id) {
        Pages<Object> pages = new Pages<>();
        pages.putParam("page", 1);
        pages.putParam("count", 1);
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", Session.currentSession().getShopId());
        pages.putParam("id", id);
        return searchStock(pages);
    }

    /**
     * Lists Application-type allocations whose inShopId is the user shop. The enum's toString() is
     * what is sent as type.
     */
    public static List<StockAllocationDto> findStockAllocation(Pages<?> pages) {
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("inShopId", ConfigProperties.getUserShop().getId());
        pages.putParam("type",StockAllocationType.Application.toString());
        String url = getUrl("stock-allocation/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            return result.getJSONArray("items").toJavaList(StockAllocationDto.class);
        }
        return new ArrayList<>();
    }

    /**
     * For Application, the user shop is sent as shopId. Every other type is filtered by outShopId.
     * The enum object itself is stored as type, and its toString() ends up in the URL.
     */
    public static List<StockAllocationDto> findStockAllocation(Pages<?> pages,StockAllocationType type) {
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        if(type == StockAllocationType.Application){
            pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        }else{
            pages.putParam("outShopId", ConfigProperties.getUserShop().getId());
        }
        pages.putParam("type",type);
        String url = getUrl("stock-allocation/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        // The URL is built here and captured by the lambda.
        // StockOrderLocalSynchronized.searchOrderList gets the StockType id for this allocation
        // type and the lambda that makes the remote call. The lambda returns null for an
        // unparseable response, an empty list for a non-zero code, and items plus total and amount
        // for code 0.
        return StockOrderLocalSynchronized.searchOrderList(pages,StockType.getStockType(type).getId(),StockAllocationDto.class,() -> {
            String resultJson = HttpRequestUtils.doGet(url);
            JSONObject result = JSON.parseObject(resultJson);
            if(result == null) return null;
			if (result.getIntValue("code") == 0) {
			    pages.setTotalCount(result.getInteger("total"));
			    if(result.containsKey("amount")){
			        pages.setAmount(result.getJSONObject("amount").toJavaObject(StockAllocationDto.class));
                }
			    return result.getJSONArray("items").toJavaList(StockAllocationDto.class);
			}
			return new ArrayList<>();
		});
    }

    /**
     * Parses the body straight into the DTO with no code check. An empty body gives null.
     */
    public static StockAllocationDto findStockAllocation(Long id){
        String url = getUrl("stock-allocation/" + id);
        String result = HttpRequestUtils.doGet(url);
        if(Utils.isNotEmpty(result)) {
            return JSONObject.parseObject(result,StockAllocationDto.class);
        }
        return null;
    }

    /**
     * Finds one allocation of the user shop by its version string, sending page 0 and count 1. It
     * returns the first item, or null when the request fails or nothing matches.
     */
    public static StockAllocationDto findStockAllocation(String version){
        Pages<StockAllocationDto> pages = new Pages<>();
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);
        String url = getUrl("stock-allocation/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<StockAllocationDto> list = result.getJSONArray("items").toJavaList(StockAllocationDto.class);
            if(!list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * 更新供应商账单
     */
    public static BaseDto updateCompanyBill(CompanyBillDto companyBillDto) {
        // A null bill or a bill without an id returns an error BaseDto and sends no request.
        if (companyBillDto != null && companyBillDto.getId() != null) {
            String url = getUrl("company-bill" + "/" + companyBillDto.getId());
            // The DTO is serialized to a JSON string and parsed back into a JSONObject, which
            // becomes the PUT body.
            JSONObject res = HttpRequestUtils.httpPut(url,
                    JSONObject.parseObject(JSONObject.toJSONString(companyBillDto)));
            // A non-zero code is mapped to BaseDto. Any other non-null response, including one
            // without a code, is treated as success.
            if (res != null && res.containsKey("code") && res.getIntValue("code") != 0) {
                return res.toJavaObject(BaseDto.class);
            }
            // This null check comes after the code check because that condition already lets a
            // null response through.
            if (res == null) {
                return new BaseDto(BaseDto.ERROR_CODE, "请求失败");
            }
            return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(CompanyBillDto.class));
        }
        return new BaseDto(BaseDto.ERROR_CODE, "companyBill账单为空");
    }

    /**
     * A settlement without an id is created by POST to "company-settlement/". One with an id is
     * updated by PUT to "company-settlement/{id}". The argument must not be null, because getId is
     * called on it first.
     */
    public static BaseDto addCompanySettlementDto(CompanySettlementDto companySettlementDto) {
        String url = getUrl("company-settlement" );
        JSONObject res=null;
        if(companySettlementDto.getId()==null) {
            url = url + "/";
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(companySettlementDto)));
        }else {
            url = url + "/" + companySettlementDto.getId();
            res = HttpRequestUtils.httpPut(url,JSONObject.parseObject(JSONObject.toJSONString(companySettlementDto)));
        }


        // On a non-zero code the response becomes a BaseDto. Its message is replaced with the
        // response's "message" field whenever that field is non-empty.
        if (res != null && res.containsKey("code") && res.getIntValue("code") != 0) {
            BaseDto result = res.toJavaObject(BaseDto.class);
            if(Utils.isNotEmpty(res.getString("message"))) {
                result.setMsg(res.getString("message"));
            }
            return result;
        }
        if (res == null) {
            return new BaseDto(BaseDto.ERROR_CODE, "请求失败");
        }
        return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(CompanySettlementDto.class));
    }

    /**
     * Finds one settlement of the user shop by version. A response that doesn't parse gives
     * failure(null). Code 0 with no items, or a non-zero code, falls through to failure carrying
     * the response's "message", which may be null.
     */
    public static ServiceResult<CompanySettlementDto> findCompanySettlementDto(String version) {
        Pages<MaterialPurchaseDto> pages = new Pages<>();
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);
        String url = getUrl("company-settlement/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result == null) return ServiceResult.failure(null);
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<CompanySettlementDto> list = result.getJSONArray("items").toJavaList(CompanySettlementDto.class);
            if(!list.isEmpty()) {
                return ServiceResult.success(list.get(0));
            }
        }
        return ServiceResult.failure(result.getString("message"));
    }

    /**
     * Creates by POST when the id is null and updates by PUT otherwise, with the same body
     * conversion as the bill update.
     */
    public static BaseDto addStockAllocation(StockAllocationDto stockAllocation) {
            String url = getUrl("stock-allocation");
            JSONObject res = null;
            if (stockAllocation.getId() == null) {
                url = url + "/";
                res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(stockAllocation)));
            } else {
                url = url + "/" + stockAllocation.getId();
                res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(stockAllocation)));
            }
            if (res != null && res.containsKey("code") && res.getIntValue("code") != 0) {
                // Only code 0 counts as success here. A code of 200 that carries a message becomes
                // an ERROR_CODE result with that message, and any other non-zero code is mapped
                // straight to BaseDto.
                if(res.getIntValue("code")==200&&res.containsKey("message")){
                    return new BaseDto(BaseDto.ERROR_CODE,res.getString("message"));
                }else{
                    return res.toJavaObject(BaseDto.class);
                }
            }
            // Reached for code 0 or a response without a "code" key. The response is read as the
            // saved StockAllocationDto.
            return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(StockAllocationDto.class));
    }

    @Deprecated
    public static List<GoodsSalesVolumeDto> findFoodSalesVolume(Collection<Long> foodIds) {
        Calendar now = Calendar.getInstance();
        // The offsets add up on the same Calendar, so the dates sent are 1, 7, 14, 21 and 28 days
        // before today.
        int[] day = new int[]{-1, -6, -7, -7, -7};
        List<String> dates = new ArrayList<>();
        for (int d : day) {
            now.add(Calendar.DATE, d);
            dates.add(DateUtils.dateToDateStr(now.getTime(), "yyyy-MM-dd"));
        }
        // Uses the main server URL, not the stock URL from getUrl. Goods ids and dates go as
        // comma-joined form parameters.
        String url = App.Server.SERVER_URL + "commodity/findGoodsSalesVolume";
        Map<String, Object> params = new HashMap<>();
        params.put("goodsIds", foodIds.stream().map(Object::toString).collect(Collectors.joining(",")));
        params.put("dates", dates.stream().collect(Collectors.joining(",")));
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, params);
        BaseDto baseDto = jsonObject.toJavaObject(BaseDto.class);
        if (baseDto.isSuccess()) {
            return baseDto.getList(GoodsSalesVolumeDto.class);
        }
        return new ArrayList<>();
    }
    /**
     * Paged allocation summary report for the session merchant and user shop. A non-zero code
     * shows the server's message in a MessageDialog on the calling thread and returns an empty
     * list. A response that doesn't parse returns an empty list silently.
     */
    public static List<StockAllocationDetailInfoDto> findReportSummary(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId",Session.currentSession().getMerchantId());
        pages.putParam("shopId",ConfigProperties.getUserShop().getId());
        String url = getUrl("stock-allocation/reportSummarySearch?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result != null && result.getIntValue("code") == 0){
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")){
                // The "amount" object is the report's totals row, stored in the Pages for the
                // caller to display.
                pages.setAmount(result.getJSONObject("amount").toJavaObject(StockAllocationDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(StockAllocationDetailInfoDto.class);
        }
        if (result != null) {
            MessageDialog.show(result.getString("message"));
        }
        return new ArrayList<>();
    }

    /**
     * Same flow as the summary report against the detailed endpoint, including the dialog on a
     * non-zero code.
     */
    public static List<StockAllocationDetailInfoDto> findReportDetailed(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId",Session.currentSession().getMerchantId());
        pages.putParam("shopId",ConfigProperties.getUserShop().getId());
        String url = getUrl("stock-allocation/reportDetailedSearch?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result != null && result.getIntValue("code") == 0){
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")){
                pages.setAmount(result.getJSONObject("amount").toJavaObject(StockAllocationDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(StockAllocationDetailInfoDto.class);
        }
        if (result != null) {
            MessageDialog.show(result.getString("message"));
        }
        return new ArrayList<>();
    }

    /**
     * Goods-stock summary report. It follows the same flow as the allocation reports, but totals
     * and items are read as GoodsStockDto.
     */
    public static List<GoodsStockDto> findGoodsStockReportSummary(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId",Session.currentSession().getMerchantId());
        pages.putParam("shopId",ConfigProperties.getUserShop().getId());
        String url = getUrl("goods-stock/reportSummarySearch?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result != null && result.getIntValue("code") == 0){
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")){
                pages.setAmount(result.getJSONObject("amount").toJavaObject(GoodsStockDto.class));
            }
            return result.getJSONArray("items").toJavaList(GoodsStockDto.class);
        }
        if (result != null) {
            MessageDialog.show(result.getString("message"));
        }
        return new ArrayList<>();
    }

    /**
     * The cache is read only while the stock list panel is initialized, contactType is non-null
     * and the map exists. A cached list is returned even if it is empty.
     */
    public static List<CompanyInfoDto> getCompanyInfo(Integer contactType){
        if(StockListPanel.isInit()){
            if(contactType != null && cmpanyInfoCacheMap != null){
                List<CompanyInfoDto> temp = cmpanyInfoCacheMap.get(contactType);
                if(temp != null){
                    return temp;
                }
            }
        }
        // When offline or when the connection is configured closed, the list comes from
        // CompanyFileSynchronized.findLocalCompany, and the cache is neither read further nor
        // written.
        if (NetworkState.isOnline() && !ConfigProperties.getConnectClose()) {
            Map<String, Object> params = new HashMap<>();

            MerchantParameterSettingEntity settingEntity = GetSqlite.getInstance().getMerchantParameterSettingService().getMerchantParameterSetting();
            if(settingEntity != null){
                Integer clientApply = settingEntity.getClientApply();
                Integer supplierApply = settingEntity.getSupplierApply();
                // contactType and the apply flags are unboxed here, so they must be non-null once
                // a setting row exists. With contactType 1 (the client range) the query is limited
                // to the user shop unless clientApply is 1. Contact type 0 is limited by the same
                // rule using supplierApply.
                if(contactType == 1 && 1 != clientApply) {
                    //客户范围
                    params.put("shopId",ConfigProperties.getUserShop().getId());
                }
                if(contactType == 0 && 1 != supplierApply){
                    params.put("shopId",ConfigProperties.getUserShop().getId());
                }
            }

            params.put("merchantId",Session.currentSession().getMerchantId());
            // Status 0 is sent for company info, unlike the stock queries, which use Utils.ONE.
            params.put("status",0);
            params.put("contactType",contactType);
            String url = getUrl("company-info/search?" + params.keySet().stream()
                    .map(k -> String.format("%s=%s", k, params.get(k).toString()))
                    .collect(Collectors.joining("&")));
            String resultJson = HttpRequestUtils.doGet(url);
            JSONObject result = JSON.parseObject(resultJson);
            if(result != null && result.getIntValue("code") == 0){
                List<CompanyInfoDto> temp = result.getJSONArray("items").toJavaList(CompanyInfoDto.class);
                // A fetch made after the panel is no longer initialized throws away the whole
                // cache. A failed response leaves the cache as it was.
                if(StockListPanel.isInit()){
                    if(cmpanyInfoCacheMap == null){
                        cmpanyInfoCacheMap = new HashMap<>();
                    }
                    cmpanyInfoCacheMap.put(contactType,temp);
                }else{
                    if(cmpanyInfoCacheMap != null){
                        cmpanyInfoCacheMap.clear();
                        cmpanyInfoCacheMap = null;
                    }
                }

                return temp;
            }
            return new ArrayList<>();
        }
        return CompanyFileSynchronized.findLocalCompany(contactType);
    }

    /**
     * Lists Application allocations with status 1 that the user shop sends out, because the user
     * shop is sent as outShopId. findStockAllocation(Pages) filters by inShopId instead.
     */
    public static List<StockAllocationDto> findStockAllocationList(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("outShopId", ConfigProperties.getUserShop().getId());
        pages.putParam("status",1);
        pages.putParam("type",StockAllocationType.Application.toString());
        String url = getUrl("stock-allocation/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if(result != null && result.getIntValue("code") == 0){
            pages.setTotalCount(result.getInteger("total"));
            return result.getJSONArray("items").toJavaList(StockAllocationDto.class);
        }
        return new ArrayList<>();
    }

    /**
     * Every relative path above is resolved against the stock service URL. The sales-volume and
     * stock-change calls build their URLs from SERVER_URL directly.
     */
    private static String getUrl(String url) {
        return App.Server.STOCK_URL + url;
    }

    /**
     * Lets several changes to the same stock id in one batch build on each other instead of each
     * starting from the stored value. If the id already has a pending final number, it adds
     * changeNumber × packageQuantity, replaces the entries in both maps and returns true.
     * Otherwise it returns false and the caller seeds the value from the database. Example:
     * pending 20, change -2, package quantity 6 gives 20 + (-12) = 8.
     */
    private static boolean handle(Map<Long, CommodityIdNumberOption> stockNumMap,Map<Long, GoodsStockDto> stockMap,long actualId,BigDecimal changeNumber,BigDecimal packageQuantity){
        CommodityIdNumberOption commodityIdNumberOption = stockNumMap.get(actualId);
        if(commodityIdNumberOption != null) {
            BigDecimal number = commodityIdNumberOption.getFinalNumber();
            CommodityIdNumberOption baseNumberDto = new CommodityIdNumberOption();
            baseNumberDto.setCommodityId(actualId);
            baseNumberDto.setFinalNumber(number.add(changeNumber.multiply(packageQuantity)));
            stockNumMap.put(baseNumberDto.getCommodityId(), baseNumberDto);
            GoodsStockDto stock = new GoodsStockDto();
            stock.setId(actualId);
            stock.setRemainCount(baseNumberDto.getFinalNumber());
            stockMap.put(stock.getId(), stock);
            return true;
        }
        return false;
    }

    /**
     * Keys are stock ids and values are change amounts. Rows are loaded from SQLite, new remain
     * counts are computed in memory, the rows are written back, and then the final numbers are
     * optionally posted to the server. Nothing happens when no stored row matches the keys.
     */
    public static void goodsStockChangeBatch(Map<Long, BigDecimal> numberDtoList) {
        Example example = new Example(GoodsStockDto.class);
        example.and().andIn("id", numberDtoList.keySet().stream().collect(Collectors.toList()));
        List<GoodsStockDto> goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
        if (Utils.isNotEmpty(goodsStockDto)) {
            Map<Long, CommodityIdNumberOption> stockNumMap = new HashMap<>();
            Map<Long, GoodsStockDto> stockMap = new HashMap<>();
            for (GoodsStockDto stockDto : goodsStockDto) {
                Integer packageType = stockDto.getPackageType();
                // A missing package quantity counts as 1, a missing change as 1 and a missing
                // remain count as 0.
                BigDecimal packageQuantity = stockDto.getPackageQuantity() == null ? BigDecimal.ONE : stockDto.getPackageQuantity();
                BigDecimal changeNumber = numberDtoList.get(stockDto.getId()) == null ? BigDecimal.ONE: numberDtoList.get(stockDto.getId());
                BigDecimal remainCount = stockDto.getRemainCount() == null ? BigDecimal.ZERO : stockDto.getRemainCount();
                // The row's own change is also scaled by its package quantity, and it builds on
                // any value already pending for this id.
                boolean baseHandle = handle(stockNumMap, stockMap, stockDto.getId(), changeNumber, packageQuantity);
                if(!baseHandle) {
                    CommodityIdNumberOption numberDto = new CommodityIdNumberOption();
                    numberDto.setCommodityId(stockDto.getId());
                    numberDto.setFinalNumber(remainCount.add(changeNumber.multiply(packageQuantity)));
                    stockNumMap.put(numberDto.getCommodityId(), numberDto);
                    GoodsStockDto stock = new GoodsStockDto();
                    stock.setId(stockDto.getId());
                    stock.setRemainCount(numberDto.getFinalNumber());
                    stockMap.put(stock.getId(), stock);
                }
                // For package type Utils.ONE, the same scaled change is applied to the row named
                // by actualId. It uses that row's pending value if it has one, otherwise its
                // stored remain count. Example: stored 100, change -1, package quantity 12 gives
                // 88. A missing actualId row is skipped.
                if (Utils.ONE.equals(packageType)) {
                    Long actualId = stockDto.getActualId();
                    boolean handle = handle(stockNumMap, stockMap, actualId, changeNumber, packageQuantity);
                    if(!handle) {
                        GoodsStockDto primaryKey = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(actualId);
                        if (primaryKey != null) {
                            CommodityIdNumberOption baseNumberDto = new CommodityIdNumberOption();
                            baseNumberDto.setCommodityId(primaryKey.getId());
                            baseNumberDto.setFinalNumber(primaryKey.getRemainCount().add(changeNumber.multiply(packageQuantity)));
                            stockNumMap.put(baseNumberDto.getCommodityId(),baseNumberDto);
                            GoodsStockDto stock = new GoodsStockDto();
                            stock.setId(primaryKey.getId());
                            stock.setRemainCount(baseNumberDto.getFinalNumber());
                            stockMap.put(stock.getId(), stock);
                        }
                    }
                }
            }
            // Each DTO written back carries only the id and remainCount. A selective update by
            // primary key writes only the non-null fields, so only the remain count changes.
            for(Long aLong : stockMap.keySet()){
                GoodsStockDto stockDto = stockMap.get(aLong);
                GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(stockDto);
            }
            // The server push runs on a ThreadTool thread after the local writes, so local counts
            // are already updated even if the push fails. Exceptions are only printed.
            ThreadTool.instance().execute(()-> {
                if (ConfigProperties.isSyncSalesStock()) {
                    List<CommodityIdNumberOption> arrayList = stockNumMap.values().stream().collect(Collectors.toList());
                    String url = App.Server.SERVER_URL + "goodsStock/pc/goodsStockChangeBatch/" + Session.currentSession().getShopId();
                    try {
                        JSONArray jsonArray = JSON.parseArray(JSON.toJSONString(arrayList));
                        HttpRequestUtils.httpPost(url, jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 商品库存变动
     * @param commodityId
     * @param changeNumber
     */
    public static void goodsStockChange(Long commodityId, BigDecimal changeNumber) {
        // Everything runs on a ThreadTool thread, so the caller returns before the change is
        // applied. Nothing happens when the row is missing or its remain count is null.
        ThreadTool.instance().execute(() -> {
            GoodsStockDto goodsStockDto = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(commodityId);
            BigDecimal stockNumber = null;
            if (goodsStockDto != null) {
                stockNumber = goodsStockDto.getRemainCount();
            }
            if (stockNumber != null) {
                // Unlike the batch method, no package quantity is applied here. Example: remain 10
                // with change -3 sends finalNumber=7.
                BigDecimal finalNumber = stockNumber.add(changeNumber);
                String url = App.Server.SERVER_URL + "goodsStock/pc/goodsStockChange?" + "shopId=" + Session.currentSession().getShopId() + "&commodityId=" + commodityId + "&finalNumber=" + finalNumber;
                try {
                    // The local row is updated only after the GET returns without throwing. An
                    // exception skips the local write as well.
                    HttpRequestUtils.doGet(url);
                    GoodsStockDto stock = new GoodsStockDto();
                    stock.setId(commodityId);
                    stock.setRemainCount(finalNumber);
                    GetSqlite.getInstance().getGoodsStockService().updateByPrimaryKeySelective(stock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询货款结算列表
     * @param pages
     * @return
     */
    public static java.util.List<CompanySettlement> findCompanySettlementList(Pages<?> pages){
        // Adds paging, the user shop and includeAmount=1 to the caller's filters. On code 0 it
        // stores the total and returns the items as CompanySettlement.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("includeAmount",1);
        String url = getUrl("company-settlement/search?" + pages.getParams().keySet().stream()
                .map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));

        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            return result.getJSONArray("items").toJavaList(CompanySettlement.class);
        }
        return new ArrayList<>();
    }
    /**
     * Returns the parsed body as is, with no code check, so the caller must check "code" itself.
     * It is null when the body doesn't parse.
     */
    public static JSONObject findCompanySettlementDetail(Integer id){
        String url = getUrl("company-settlement/"+id);

        String resultJson = HttpRequestUtils.doGet(url);
        return JSON.parseObject(resultJson);
    }

    /**
     * Turns an OCR result of a delivery table into goods rows. It finds the header row, builds a
     * horizontal range for each column, then fills GoodsItemDto fields from words whose left edge
     * falls inside a column's range. An item is added only when it has a barcode, and a missing
     * count or price defaults to 1.
     */
    public static List<GoodsItemDto> findGoodsByImage(File file){
        // Known header words. Only exact matches count when locating the header row.
        List<String> asList = Arrays.asList(App.StockColumns.columns);
        JSONObject ocr = ShopSynchronized.getOcr(file);
        JSONArray wordsResult = ocr.getJSONArray("words_result");
        List<GoodsItemDto> goodsItemDtos = new ArrayList<>();
        GoodsItemDto itemDto = new GoodsItemDto();
        boolean isRow = false;
        boolean unLogger = true;
        // Footer words. After the header, seeing one, exactly or as a substring, ends parsing once
        // an item with a barcode is pending.
        List<String> lastWords = Arrays.asList(App.StockColumns.personnelShow);
        BigDecimal rowHeight = BigDecimal.ZERO;
        List<BigDecimal> rowTopList = new ArrayList<>();
        List<String> columnNames = new LinkedList<>();
        for (int i = 0; i < wordsResult.size(); i++) {
            JSONObject result = wordsResult.getJSONObject(i);
            String words = result.getString("words");
            JSONObject location = result.getJSONObject("location");
            BigDecimal top = location.getBigDecimal("top");
            BigDecimal height = location.getBigDecimal("height");
            // Collects the top of every exact header match. The height kept is that of the last
            // match.
            if (asList.contains(words)) {
                rowTopList.add(top);
                rowHeight = height;
            }
        }
        // With no recognizable header word, an empty list is returned.
        if (Utils.isEmpty(rowTopList)) {
            return goodsItemDtos;
        }
        // The header row's top is the key with the highest count.
        Map<BigDecimal, Long> rowRank = rowTopList.stream().collect(Collectors.groupingBy(b -> b, Collectors.counting()));
        // If several tops share the highest count, any one of them may be picked.
        BigDecimal columnTop = rowRank.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        // The header band lies strictly between columnTop - rowHeight and columnTop + rowHeight.
        // Example: top 200 and height 30 accept tops in (170, 230).
        BigDecimal upTop = columnTop.add(rowHeight);
        BigDecimal downTop = columnTop.subtract(rowHeight);
        List<SectionDto> sectionList = new LinkedList<>();
        // 表头行确定列区间，其后的文字按左边距归入对应列
        wordLoop:
        for (int i = 0; i < wordsResult.size(); i++) {
            JSONObject result = wordsResult.getJSONObject(i);
            String words = result.getString("words");
            JSONObject location = result.getJSONObject("location");
            BigDecimal top = location.getBigDecimal("top");
            BigDecimal left = location.getBigDecimal("left");
            BigDecimal width = location.getBigDecimal("width");
            BigDecimal height = location.getBigDecimal("height");
            if (top.compareTo(upTop) == -1 && top.compareTo(downTop) == 1) {
                // A header word that is not a known column but starts with 序号 or 金额 is treated as
                // two headers run together. It is split after two characters into two column names
                // with two ranges. Example: left 100, height 20, width 150 gives (80, 140) and
                // (140, 250).
                if (!asList.contains(words) && (words.startsWith("序号") || words.startsWith("金额"))) {
                    String no = words.substring(0, 2);
                    String next = words.substring(2);
                    columnNames.add(no);
                    columnNames.add(next);
                    SectionDto dto1 = new SectionDto();
                    dto1.setUpValue(left.add(BigDecimal.valueOf(2).multiply(height)));
                    dto1.setDownValue(left.subtract(height));
                    sectionList.add(dto1);
                    SectionDto dto2 = new SectionDto();
                    dto2.setUpValue(left.add(width));
                    dto2.setDownValue(dto1.getUpValue());
                    sectionList.add(dto2);
                } else {
                    // A normal header word gets the open range (left - width, left + width). Only
                    // this branch sets isRow, so the data rows start after a header word handled
                    // here.
                    columnNames.add(words);
                    SectionDto dto = new SectionDto();
                    dto.setUpValue(left.add(width));
                    dto.setDownValue(left.subtract(width));
                    sectionList.add(dto);
                    isRow = true;
                }
            } else if (isRow) {
                if (unLogger) {
                    logger.info("columnNames : " + JSON.toJSONString(columnNames));
                    unLogger = false;
                }
                logger.info("date word : " + words);
                // An exact footer match ends the whole scan here, because break exits the word
                // loop. Without a pending barcode the word is treated as an ordinary cell.
                if (lastWords.contains(words) && Utils.isNotEmpty(itemDto.getBarcode())) {
                    itemDto.setEffectiveCount(itemDto.getEffectiveCount() == null ? BigDecimal.ONE : itemDto.getEffectiveCount());
                    itemDto.setPrice(itemDto.getPrice() == null ? BigDecimal.ONE : itemDto.getPrice());
                    goodsItemDtos.add(itemDto);
                    break;
                }
                Iterator iterator = lastWords.iterator();
                while(iterator.hasNext()) {
                    String lastWord = (String)iterator.next();
                    if (words.contains(lastWord) && Utils.isNotEmpty(itemDto.getBarcode())) {
                        itemDto.setEffectiveCount(itemDto.getEffectiveCount() == null ? BigDecimal.ONE : itemDto.getEffectiveCount());
                        itemDto.setPrice(itemDto.getPrice() == null ? BigDecimal.ONE : itemDto.getPrice());
                        goodsItemDtos.add(itemDto);
                        break wordLoop;
                    }
                }
                // Ranges can overlap, so one word may be applied to more than one column.
                for (int j = 0; j < sectionList.size(); j++) {
                    SectionDto sectionDto = sectionList.get(j);
                    BigDecimal downValue = sectionDto.getDownValue();
                    BigDecimal upValue = sectionDto.getUpValue();
                    if ((left.compareTo(upValue) == -1) && (left.compareTo(downValue) == 1)) {
                        String name = columnNames.get(j);
                        // A word in the first column while an item with a barcode is pending marks
                        // a new table row. The pending item is added and a fresh one started.
                        if (j == 0 && itemDto != null && Utils.isNotEmpty(itemDto.getBarcode())) {
                            itemDto.setEffectiveCount(itemDto.getEffectiveCount() == null ? BigDecimal.ONE : itemDto.getEffectiveCount());
                            itemDto.setPrice(itemDto.getPrice() == null ? BigDecimal.ONE : itemDto.getPrice());
                            goodsItemDtos.add(itemDto);
                            itemDto = new GoodsItemDto();
                        }
                        // Words of three characters or fewer here are skipped. Longer ones drop
                        // the leading row number, one character or two once more than ten items
                        // have been added, and the rest is handled as the next column's value.
                        if (name.equals("序号")) {
                            if (words.length() <= 3)
                                continue;
                            if (goodsItemDtos.size() > 10) {
                                words = words.substring(2);
                            } else {
                                words = words.substring(1);
                            }
                            name = columnNames.get(j + 1);
                        }
                        // Order matters. A header containing both 赠送 and 数量 goes to giveCount,
                        // because 赠送 is checked first. Only the first number found in the word is
                        // used for either count.
                        if (name.contains("名称") || name.contains("品名")) {
                            itemDto.setGoodsName(words);
                        } else if (name.contains("条码") || name.contains("编码")) {
                            itemDto.setBarcode(words);
                        } else if (name.contains("赠送")) {
                            List<BigDecimal> qty = Utils.extractNumbernew(words);
                            itemDto.setGiveCount(qty.get(0));
                        } else if (name.contains("数量")) {
                            List<BigDecimal> qty = Utils.extractNumbernew(words);
                            itemDto.setEffectiveCount(qty.get(0));
                        } else if (name.equals("单价") || name.equals("价格")) {
                            itemDto.setPrice(Utils.parseBigDecimal(words));
                        } else if (name.equals("金额")) {
                            itemDto.setTotalAmount(Utils.parseBigDecimal(words));
                            itemDto.setEffectiveAmount(Utils.parseBigDecimal(words));
                        } else if (name.equals("备注") || name.equals("说明")) {
                            // Remark text spread over several words is joined in OCR order with no
                            // separator.
                            if (Utils.isNotEmpty(itemDto.getRemark())) {
                                words = itemDto.getRemark().concat(words);
                            }
                            itemDto.setRemark(words);
                        }
                    }
                }
                // The last OCR word closes the pending item, because no later first-column word or
                // footer will come to do it.
                if (i == wordsResult.size() - 1 && Utils.isNotEmpty(itemDto.getBarcode())) {
                    itemDto.setEffectiveCount(itemDto.getEffectiveCount() == null ? BigDecimal.ONE : itemDto.getEffectiveCount());
                    itemDto.setPrice(itemDto.getPrice() == null ? BigDecimal.ONE : itemDto.getPrice());
                    goodsItemDtos.add(itemDto);
                }
            }
        }
        logger.info("findGoodsByImage : " + JSON.toJSONString(goodsItemDtos));
        return goodsItemDtos;
    }


}

/*
 * Sends stock-loss records to and from the stock service over HTTP, and turns the JSON replies
 * into DTOs. Each search writes page, count and shop id into the caller's Pages map, builds the
 * query string from every entry, and writes the server's total and amount back into that Pages.
 * The paged record search goes through StockOrderLocalSynchronized.searchOrderList, while the two
 * report searches call the server directly and show the server's message on a non-zero code.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.StockLossDetailInfoDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StockLossSynchronized {

   public static List<StockLossDto> findStockLoss(Pages<?> pages){
       pages.putParam("page", pages.getCurPage());
       pages.putParam("count", pages.getPageSize());
       pages.putParam("shopId", ConfigProperties.getUserShop().getId());//报损单
       // An Integer type is replaced in place with the server's name (0 becomes Loss, 1 becomes
       // Consume); other values, such as a name set by an earlier search, pass through unchanged.
       Object type=pages.getParams().get("type");
       if(type instanceof Integer){
           if(type.equals(0)){
              pages.getParams().put("type","Loss");
           }else if(type.equals(1)){
               pages.getParams().put("type","Consume");
           }
       }
       // Every map entry is joined as key=value with '&' using its toString, so every value must
       // be non-null. The URL is fixed here, before the lambda runs.
       String url = getUrl("stock-loss/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
       // The lambda performs the request for searchOrderList under the stock_loss_loss type id. It
       // returns null for an unparseable reply and an empty list for a non-zero code.
       return StockOrderLocalSynchronized.searchOrderList(pages, StockType.stock_loss_loss.getId(),StockLossDto.class, ()->{
           String resultJson = HttpRequestUtils.doGet(url);
           JSONObject result = JSON.parseObject(resultJson);
           if (result == null)
               return null;
           if (result.getIntValue("code") == 0) {
               pages.setTotalCount(result.getInteger("total"));
               if (result.containsKey("amount")) {
                   pages.setAmount(result.getJSONObject("amount").toJavaObject(StockLossDto.class));
               }
               return result.getJSONArray("items").toJavaList(StockLossDto.class);
           } else {
               return new ArrayList<>();
           }
       });
   }

   //查询单据根据id
    public static StockLossDto findStockLoss(Long id) {
        String url = getUrl("stock-loss/" + id);
        String result = HttpRequestUtils.doGet(url);
        // Any non-empty body is parsed directly as the record, with no code check.
        if (Utils.isNotEmpty(result)) {
            return JSONObject.parseObject(result, StockLossDto.class);
        } else
            return null;
    }

    //根据本地id查询服务器单据
    public static StockLossDto findStockLoss(String version) {
        // Searches by version with page 0 and count 1. It returns the first item, or null on
        // failure, a non-zero code or no items.
        Pages<StockLossDto> pages = new Pages();
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);
        String url = getUrl("stock-loss/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<StockLossDto> list = result.getJSONArray("items").toJavaList(StockLossDto.class);
            if (!list.isEmpty())
                return list.get(0);
        }
        return null;
    }

   public static BaseDto addStockLoss(StockLossDto stockLoss) {
       String url = getUrl("stock-loss");
       JSONObject res= null;
       // Without an id the record is POSTed to stock-loss; with one it is PUT to stock-loss/{id}.
       // In both cases the body is the DTO serialized and parsed back into a JSONObject.
       if(stockLoss.getId()==null)
           res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(stockLoss)));
       else {
           url+="/"+stockLoss.getId();
           res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(stockLoss)));
       }
      // Only a non-zero code gives an error BaseDto. Code 0 or no code means success, and the body
      // is read as the saved StockLossDto.
      if(res!=null&&res.containsKey("code")&&(res.getIntValue("code")!=0)){
           return res.toJavaObject(BaseDto.class);
       }
      return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(StockLossDto.class));

    }

    //报损汇总 报表
    public static List<StockLossDetailInfoDto> findReportSummary(Pages<?> pages) {
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        // The report searches also send the session's merchant id, which the paged record search
        // does not.
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());//报损单
        String url = getUrl("stock-loss/reportSummarySearch?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        // An unparseable reply gives an empty list with no dialog.
        if (result == null)
            return new ArrayList<>();
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(StockLossDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(StockLossDetailInfoDto.class);
        } else {
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }

    //报损详情 报表
    public static List<StockLossDetailInfoDto> findReportDetailed(Pages<?> pages) {
        // Matches findReportSummary step for step except for the reportDetailedSearch endpoint.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());//报损单
        String url = getUrl("stock-loss/reportDetailedSearch?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result == null)
            return new ArrayList<>();
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(StockLossDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(StockLossDetailInfoDto.class);
        } else {
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }

    private static String getUrl(String url) {
       // Paths are given without a leading slash and appended directly to STOCK_URL.
       return App.Server.STOCK_URL+url;

    }

}

/*
 * Sends stocktaking records and stock backups to and from the stock service over HTTP, and turns
 * the JSON replies into DTOs. Search methods write page, count and shop id into the caller's Pages
 * map, build the query string from every entry in it, and write the server's total and amount back
 * into that same Pages. Saves use POST when the DTO has no id and PUT to its id path otherwise.
 * createStockBackupsDto saves a backup and, after a network-error reply, polls the backup search
 * until the server reports the backup as finished.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.dto.StockInventoryDetailInfoDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class StockInventorySynchronized {

    //盘点信息
    public static List<StockInventoryDto> findStockInventory(Pages<?> pages){
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("excludeDetail", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        // An Integer type is rewritten in place to the name the server expects (0 becomes Loss, 1
        // becomes Consume); other values, such as a name set by an earlier search, are sent unchanged.
        Object type=pages.getParams().get("type");
        if(type instanceof Integer){
            if(type.equals(0)){
                pages.getParams().put("type","Loss");
            }else if(type.equals(1)){
                pages.getParams().put("type","Consume");
            }
        }
        // Every entry in the map is joined as key=value with '&', using each value's toString as
        // it stands, so no value in the map may be null. The URL is built here, before the lambda,
        // so the request uses the parameters as they are at this point.
        String url = getUrl("stock-inventory/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        // StockOrderLocalSynchronized.searchOrderList receives this record's stock type id, the
        // DTO class and a lambda that performs the server request. The lambda returns null when
        // the reply cannot be parsed and an empty list when the code is non-zero.
        return StockOrderLocalSynchronized.searchOrderList(pages, StockType.stock_inventory.getId(),StockInventoryDto.class, ()->{
            String resultJson = HttpRequestUtils.doGet(url);
            JSONObject result = JSON.parseObject(resultJson);
            if (result == null)
                return null;
            if (result.getIntValue("code") == 0) {
                pages.setTotalCount(result.getInteger("total"));
                if (result.containsKey("amount")) {
                    pages.setAmount(result.getJSONObject("amount").toJavaObject(StockInventoryDto.class));
                }
                return result.getJSONArray("items").toJavaList(StockInventoryDto.class);
            } else {
                return new ArrayList<>();
            }
        });
    }

    //查询单据根据id
    public static StockInventoryDto findStockInventory(Long id) {
        // No code field is checked: any non-empty body is parsed straight into the DTO, and an
        // empty body gives null.
        String url = getUrl("stock-inventory/" + id);
        String result = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(result)) {
            return JSONObject.parseObject(result, StockInventoryDto.class);
        } else
            return null;
    }

    //根据本地id查询服务器单据
    public static StockInventoryDto findStockInventory(String version) {
        // Looks up a record by its version value with page 0 and count 1. It returns the first
        // match, or null when the reply fails, has a non-zero code or lists no items.
        Pages<StockInventoryDto> pages = new Pages();
        pages.putParam("page", 0);
        pages.putParam("count", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);
        String url = getUrl("stock-inventory/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<StockInventoryDto> list = result.getJSONArray("items").toJavaList(StockInventoryDto.class);
            if (!list.isEmpty())
                return list.get(0);
        }
        return null;
    }

    /*盘点查询详情*/
    public static List<StockInventoryDto> findStockInventoryList(Long unionBackupsId){
        // Fetches up to 999 records tied to one backup id in a single request. Unlike the paged
        // search it returns null, not an empty list, when nothing matches or the request fails, so
        // callers must check for null.
        Pages<StockInventoryDto> pages = new Pages();
        pages.putParam("page", 0);
        pages.putParam("count", 999);
        pages.putParam("excludeDetail", 1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("unionBackupsId", unionBackupsId);
        String url = getUrl("stock-inventory/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<StockInventoryDto> list = result.getJSONArray("items").toJavaList(StockInventoryDto.class);
            if (!list.isEmpty())
                return list;
        }
        return null;
    }

    public static BaseDto addStockInventory(StockInventoryDto stockLoss) {
        String url = getUrl("stock-inventory");
        JSONObject res= null;
        // The DTO is serialized and parsed back into a JSONObject to form the request body. A DTO
        // without an id is POSTed to stock-inventory, and one with an id is PUT to
        // stock-inventory/{id}.
        if(stockLoss.getId()==null)
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(stockLoss)));
        else {
            url+="/"+stockLoss.getId();
            res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(stockLoss)));
        }
        // Only a reply with a non-zero code becomes an error BaseDto. A reply with code 0 or no
        // code field counts as success, and its body is read as the saved StockInventoryDto.
        if(res!=null&&res.containsKey("code")&&(res.getIntValue("code")!=0)){
            return res.toJavaObject(BaseDto.class);
        }
        return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(StockInventoryDto.class));

    }

    //盘点报表
    public static List<StockInventoryDetailInfoDto> findReportDetailed(Pages<?> pages) {
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        String url = getUrl("stock-inventory/reportDetailedSearch?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        // An unparseable reply yields an empty list with no message, while a non-zero code also
        // shows the server's message in a dialog.
        if (result == null)
            return new ArrayList<>();
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if (result.containsKey("amount")) {
                pages.setAmount(result.getJSONObject("amount").toJavaObject(StockInventoryDetailInfoDto.class));
            }
            return result.getJSONArray("items").toJavaList(StockInventoryDetailInfoDto.class);
        } else {
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }

    /*盘点备份*/
    public static BaseDto createStockBackupsDto(){
        StockBackupsDto backupsDto=new StockBackupsDto();
        backupsDto.setCreateEmployeeId(Session.currentSession().getUserId());
        backupsDto.setCreateEmployeeName(Session.currentSession().getUserName());
        backupsDto.setShopId(ConfigProperties.getUserShop().getId().longValue());
        backupsDto.setShopName(ConfigProperties.getUserShop().getName());
        backupsDto.setCreateTime(DateUtils.nowDateTime());
        backupsDto.setMerchantId(Session.currentSession().getMerchantId());
        BaseDto result=saveStockBackupsDto(backupsDto);
        // Polling starts only when the error text exactly matches the network-error message, since
        // the server may still finish the backup. Any other error, or a success, is returned at
        // once.
        if (result.isError()&&result.getMsgString().equals(MessageConstant.MSG_NETWORK_ERROR)){
            // The wait doubles each round: 5000, 10000 and 20000 ms. After that t becomes 40000
            // and the loop ends, so there are at most three checks and about 35 seconds of sleep.
            int t=5000;
            while(t<=20000){//等待着服务器完成备份，服务器成功备份后状态为0，所以本地需要等待服务器成功备份，超时则退出
                try {
                    Thread.sleep(t);
                    Pages<Object> page = new Pages<>();
                    page.setCurPage(0);
                    page.setPageSize(1);
                    page.setParams(new HashMap<>());
                    // A fresh Pages with page 0, size 1 and empty params asks for the first backup
                    // of this shop and merchant. findBeifenList may show a dialog if the server
                    // reports an error.
                    List<StockBackupsDto> stockBackupsDtos=findBeifenList(page);
                    // Success is taken only when the first returned backup has status 0. That
                    // backup then replaces the network-error result.
                    if(stockBackupsDtos!=null&&stockBackupsDtos.size()>0&&stockBackupsDtos.get(0).getStatus()==0){
                        result=new BaseDto(BaseDto.SUCCESS_CODE,stockBackupsDtos.get(0));
                        return result;
                    }
                    // An interrupt skips this doubling, so the same wait is tried again.
                    t+=t;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return result;
    }

    /*撤销盘点备份*/
    public static BaseDto deleteStockBackupsDto(Long id){
        if(id==null)
            return new BaseDto(BaseDto.ERROR_CODE, "id不能为空");
        String url =getUrl("stock-backups/").concat(id.toString());
        JSONObject res= HttpRequestUtils.httpDelete(url);
        if(res!=null&&res.containsKey("code")){
            if(res.getIntValue("code")!=0){
                return res.toJavaObject(BaseDto.class);
            }
        }
        // Any reply without a non-zero code counts as success, and its body is wrapped as a
        // StockInventoryDto.
        return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(StockInventoryDto.class));

    }

    /**
     * Follows the same create-or-update rule as addStockInventory, against stock-backups. A
     * non-zero code becomes an error BaseDto; anything else is success carrying the reply as a
     * StockBackupsDto.
     */
    private static BaseDto saveStockBackupsDto(StockBackupsDto stockBackupsDto) {
        if(stockBackupsDto==null)
            return new BaseDto(BaseDto.ERROR_CODE, "不能为空");
        String url =getUrl("stock-backups");
        JSONObject res= null;
        if(stockBackupsDto.getId()==null)
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(stockBackupsDto)));
        else {
            url+="/"+stockBackupsDto.getId();
            res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(stockBackupsDto)));
        }
        if(res!=null&&res.containsKey("code")&&(res.getIntValue("code")!=0)){
            return res.toJavaObject(BaseDto.class);
        }
        return new BaseDto(BaseDto.SUCCESS_CODE,res.toJavaObject(StockBackupsDto.class));

    }

    //查询单据根据id
    public static StockBackupsDto findBeifenById(Long id) {
        // Gives null for a null id or an empty reply. Otherwise the whole body is parsed as the
        // backup, with no code check.
        if(id==null)
            return null;
        String url = getUrl("stock-backups/" + id);
        String result = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(result)) {
            return JSONObject.parseObject(result, StockBackupsDto.class);
        } else
            return null;
    }

    //备份查询
    public static List<StockBackupsDto> findBeifenList(Pages<?> pages){
        // The backup search is scoped to the session's merchant and the configured shop. A
        // non-zero code shows the server's message and gives an empty list.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        pages.putParam("merchantId", Session.currentSession().getMerchantId());
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        String url = getUrl("stock-backups/search?" + pages.getParams().keySet().stream().map(k -> String.format("%s=%s", k, pages.getParams().get(k).toString())).collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        if (result == null)
            return new ArrayList<>();
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            return result.getJSONArray("items").toJavaList(StockBackupsDto.class);
        } else {
            MessageDialog.show(result.getString("message"));
            return new ArrayList<>();
        }
    }

    private static String getUrl(String url) {
        // Each path here has no leading slash and is appended directly to App.Server.STOCK_URL.
        return App.Server.STOCK_URL + url;

    }

}

/*
 * Base for stock-order services that keep orders on a cloud REST endpoint and mirror them in a
 * local store. Subclasses supply the endpoint base URL and the conversions between their record
 * type and the shared GoodsOrderDto. This class builds query strings, sends create, update and
 * delete calls, and reads the JSON replies by their code, items and total fields. Search and
 * single-order lookups try the cloud first when online and the connection is not switched off,
 * then fall back to local data. Pending uploads are checked by version first, so a retried upload
 * is not sent twice.
 */
package com.hd.supermarket.service.impl.stock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.dataSynchronized.StockOrderLocalSynchronized;
import com.hd.supermarket.model.BaseModel;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.PackSplitDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockAllocationType;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Dto is the cloud record type and must extend BaseModel, because addRemote casts to it. Type is
 * the subclass's own order kind from convertStockType; findRemote treats StockAllocationType and
 * StockLossType specially.
 */
public abstract class AbstractStockService<Dto, Type> {


    /**
     * Reads the first type argument of the direct generic superclass. This works only when the
     * runtime class extends AbstractStockService directly with concrete type arguments; otherwise
     * the cast to ParameterizedType fails.
     */
    private Class<Dto> getDClass() {
        return (Class<Dto>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * The id is appended to getUrl() with no separator, so a base ending in "/" with id 42 yields
     * ".../42". An empty reply gives null.
     */
    protected Dto findRemote(Long id) {
        String url = getUrl().concat(String.valueOf(id));
        String result = HttpRequestUtils.doGet(url);
        if (Utils.isNotEmpty(result))
            return JSONObject.parseObject(result, this.getDClass());
        else
            return null;
    }

    /**
     * Success only when the reply code equals BaseDto.SUCCESS_CODE; otherwise the server's msg is
     * returned. Exceptions while calling or reading the reply are printed and turned into the
     * generic delete-failed result.
     */
    public ServiceResult<String> deleteRemote(Long id) {
        try {
            String url = getUrl().concat(String.valueOf(id));
            JSONObject result = HttpRequestUtils.doDelete(url);
            if (result.getInteger("code").equals(BaseDto.SUCCESS_CODE)) {
                return ServiceResult.success();
            }else {
                return ServiceResult.failure(result.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServiceResult.failure(MessageConstant.MSG_DELETE_FAILED);
    }


    /**
     * 版本查询
     */
    private Dto findRemote(String version) {

        // Looks a record up by version: asks for page 0 with one row, filtered by the user's shop
        // and the version. This Pages object is local, so the total set on it is not seen outside.
        Pages<PackSplitDto> pages = new Pages<>();
        pages.putParam("page",0);
        pages.putParam("count",1);
        pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        pages.putParam("version", version);

        // Each parameter becomes key=value joined by "&", in the map's key order, with values
        // inserted by toString() as they stand.
        String url = getUrl().concat("search?" + pages.getParams().keySet().stream().map(k ->
                String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);
        // An unparseable reply, a non-zero code or an empty items list all give null.
        if (result == null) {
            return null;
        }
        if (result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            List<Dto> list = result.getJSONArray("items").toJavaList(this.getDClass());
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }


    protected abstract String getUrl();

    /**
     * A null id means create: POST to the base URL. Otherwise update: PUT to base URL plus id. The
     * body is the dto round-tripped through JSON into a JSONObject.
     */
    private BaseDto addRemote(Dto dto) {
        String url = this.getUrl();
        JSONObject res = null;

        BaseModel baseMode = (BaseModel) dto;
        if ( baseMode.getId() == null ) { // 新增
            res = HttpRequestUtils.httpPost(url, JSONObject.parseObject(JSONObject.toJSONString(dto)));
        } else { // 更新
            url = url + ((BaseModel) dto).getId();
            res = HttpRequestUtils.httpPut(url, JSONObject.parseObject(JSONObject.toJSONString(dto)));
        }
        // A reply with a non-zero code becomes a failure BaseDto, taking "message" as its msg when
        // present. A reply without "code" counts as success, and the whole reply is parsed as a
        // Dto.
        if (res != null && res.containsKey("code") && res.getIntValue("code") != 0) {
            BaseDto baseDto = res.toJavaObject(BaseDto.class);
            if (res.containsKey("message")) {
                baseDto.setMsg(res.getString("message"));
            }
            return baseDto;
        }
        return new BaseDto(BaseDto.SUCCESS_CODE, res.toJavaObject(getDClass()));
    }

    /**
     * Fills the search filters on the caller's Pages, so the caller sees the added params
     * afterwards. Null when the cloud call fails.
     */
    private List<Dto> findRemote(Pages<?> pages, Type type) {
        // Page number and size come from the caller's Pages on every call.
        pages.putParam("page", pages.getCurPage());
        pages.putParam("count", pages.getPageSize());
        // For allocation kinds: Application with outShopId already set adds the purchase-status
        // and goods-check filters and keeps the caller's shop filter. Application without it
        // filters by inShopId equal to the user's shop. Any other allocation kind filters by
        // outShopId.
        if (type instanceof StockAllocationType) {
            if (type == StockAllocationType.Application && pages.getParams().containsKey("outShopId")) {
                pages.putParam("ltPurchaseStatus", "2");
                pages.putParam("checkGoodsId", "1");
            } else if(type == StockAllocationType.Application) {
                pages.putParam("inShopId", ConfigProperties.getUserShop().getId());
            } else {
                pages.putParam("outShopId", ConfigProperties.getUserShop().getId());
            }
        } else {
           pages.putParam("shopId", ConfigProperties.getUserShop().getId());
        }
        // For loss kinds, an Integer "type" param of 0 becomes "Loss" and 1 becomes "Consume". Any
        // other value is left as is, and the Type itself is not sent. For other kinds, the Type
        // object is sent and written into the URL by toString().
        if(type instanceof StockLossType){
            Object lostType = pages.getParams().get("type");
            if(lostType instanceof Integer){
                if(lostType.equals(0)){
                    pages.getParams().put("type","Loss");
                }else if(lostType.equals(1)){
                    pages.getParams().put("type","Consume");
                }

            }
        }else{
            pages.putParam("type", type);
        }
        // merchantId is taken from the current session only when the caller left it absent or
        // null.
        if(pages.getParams().get("merchantId") == null){
            pages.getParams().put("merchantId",Session.currentSession().getMerchantId());
        }
        String url = getUrl().concat("search?" + pages.getParams().keySet().stream().map(k ->
                String.format("%s=%s", k, pages.getParams().get(k).toString()))
                .collect(Collectors.joining("&")));
        String resultJson = HttpRequestUtils.doGet(url);
        JSONObject result = JSON.parseObject(resultJson);

        // On code 0 the caller's Pages gets the total and, when present, the "amount" summary
        // parsed as a GoodsOrderDto.
        if (result != null && result.getIntValue("code") == 0) {
            pages.setTotalCount(result.getInteger("total"));
            if(result.containsKey("amount")){
                pages.setAmount(result.getJSONObject("amount").toJavaObject(GoodsOrderDto.class));
            }
            return result.getJSONArray("items").toJavaList(this.getDClass());
        }
        return null;
    }

    /**
     * Offline, with the connection switched off, or when the cloud call fails, only local data is
     * searched. Remote results are also written to the local store.
     */
    public List<GoodsOrderDto> doSearch(Pages<Object> pages, StockType stockType) {
        List<GoodsOrderDto> goodsOrderList = new ArrayList<>();
        if (!NetworkState.isOnline() || ConfigProperties.getConnectClose()) {
            return searchLocalOrders(pages,stockType);
        }
        Type type = convertStockType(stockType);
        List<Dto> list = this.findRemote(pages, type);
        if (list != null) {
            for (Dto dto : list) {
                goodsOrderList.add(this.toGoodsOrderDto(dto, stockType));
                // Each remote record is upserted locally under the stock type id. Upsert errors
                // are swallowed, so one bad record does not drop the rest of the list.
                try {
                    StockOrderLocalSynchronized.upsertFromObject(dto,stockType.getId());
                }catch (Exception e){}
            }
        }
        // Only null, meaning the cloud call failed, triggers the local search. An empty remote
        // list is returned as is.
        if (list == null) {
            return searchLocalOrders(pages,stockType);		// 云端查询失败则用本地数据
        }
        return goodsOrderList;
    }

    /**
     * 从本地库中搜索暂存/待提交的订单
     */
    private List<GoodsOrderDto> searchLocalOrders(Pages<Object> pages, StockType stockType) {
        // A null local result is replaced by an empty list, so pending orders can still be merged
        // in.
        List<GoodsOrderDto> result = StockOrderLocalSynchronized.searchLocalGoodsOrder(pages, stockType.getId());
        if(result == null) result = new ArrayList<>();
        try {
            // 合并未上传成功的单据
            List<GoodsOrderDto> pendings = PendingStockOrderService.searchLocalByType(stockType.getId());
            // Each pending order is appended unless its water code matches one already in the
            // result. Because the result grows as pendings are appended, a second pending with the
            // same water code is dropped too. Pendings without a water code are always appended.
            // Merge errors are printed and the list built so far is returned.
            if(!Utils.isEmpty(pendings)){
                for(GoodsOrderDto p: pendings){
                    if(p.getType() == null){
                        p.setType(stockType);
                    }

                    boolean dup = false;
                    for( GoodsOrderDto o: result){
                        if( Utils.isNotEmpty(p.getWaterCode())
                                && p.getWaterCode().equals(o.getWaterCode())){
                            dup = true;
                            break;
                        }
                    }

                    if( !dup) result.add(p);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public ServiceResult<GoodsOrderDto> doSave(GoodsOrderDto goodsOrderDto) {
        Dto dto = this.toStockDto(goodsOrderDto);
        // Outcomes: on success the saved record is converted back, keeping the caller's type. Code
        // 200 with a non-empty message fails with code 200 and that message, while code 200
        // without a message falls to the generic save error. Code 201 fails with code 201, and its
        // message defaults to "已经提交".
        BaseDto result = this.addRemote(dto);
        if (result.isSuccess()) {
            dto = result.getObject(getDClass());
            goodsOrderDto = this.toGoodsOrderDto(dto, goodsOrderDto.getType());
            return ServiceResult.success(goodsOrderDto);
        } else if (result.getCode() == 200 && Utils.isNotEmpty(result.getMsgString())) {
            ServiceResult serviceResult = ServiceResult.failure(result.getMsgString());
            serviceResult.setCode(200);
            return serviceResult;
        } else if(result.getCode() == 201) {
            ServiceResult serviceResult = ServiceResult.failure(result.getMsgString());
            if(Utils.isEmpty(serviceResult.getMsg())){
                serviceResult.setMsg("已经提交");
            }
            serviceResult.setCode(201);
            return serviceResult;
        } else {
            return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
        }
    }

    public ServiceResult<GoodsOrderDto> uploadPending(GoodsOrderDto goodsOrderDto){
        String version = goodsOrderDto.getVersion();
        // When a version is set, the cloud is searched for it first. An exact version match
        // returns that record without re-sending. Lookup errors are ignored and the normal save
        // proceeds. Failures here carry only the server message, with no 200/201 handling.
        if( Utils.isNotEmpty(version)) {
            try {
                Dto exist = findRemote(version);
                if (exist != null) {
                    if(version.equals(JSON.parseObject(JSON.toJSONString(exist)).getString("version"))){
                        return ServiceResult.success(this.toGoodsOrderDto(exist, goodsOrderDto.getType()));
                    }
                }
            }catch (Exception ex){
            }
        }
        Dto dto = this.toStockDto(goodsOrderDto);
        BaseDto result = this.addRemote(dto);
        if (result.isSuccess()) {
            dto = result.getObject(getDClass());
            return ServiceResult.success(this.toGoodsOrderDto(dto, goodsOrderDto.getType()));
        } else {
            return ServiceResult.failure(result.getMsgString());
        }
    }

    /**
     * Builds the record sent by addRemote; its id decides between POST and PUT.
     */
    public abstract Dto toStockDto(GoodsOrderDto goodsOrderDto);

    public abstract GoodsOrderDto toGoodsOrderDto(Dto stockDto, StockType stockType);

    public ServiceResult<Integer> doPrint(GoodsOrderDto goodsOrderDto) {
        // Orders without an id are rejected. Items with no goodsId are removed from the caller's
        // order before printing.
        if (goodsOrderDto == null || goodsOrderDto.getId() == null) {
            return ServiceResult.failure("内容为空");
        } else {
            try {
                goodsOrderDto.setOrderItems(goodsOrderDto.getOrderItems().stream().filter(
                        s -> s.getGoodsId() != null).collect(Collectors.toList()));
                return Printer.printGoodsOrder(goodsOrderDto);
            } catch (Exception e) {
                // The printer-error exception is rethrown for the caller to handle; any other
                // error becomes MSG_PRINTER_ERROR2.
                if (MessageConstant.MSG_PRINTER_ERROR.equals(e.getMessage())) {
                    throw e;
                }
                e.getStackTrace();
                return ServiceResult.failure(MessageConstant.MSG_PRINTER_ERROR2);
            }
        }
    }

    /**
     * Gives the Type whose class and value choose the filters in findRemote.
     */
    public abstract Type convertStockType(StockType stockType);

    public abstract GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto);

    public abstract GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType);

    public abstract GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int showPrice);

    public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
        Dto dto = null;
        // If the cloud is skipped or returns nothing, the local copy stored under the stock type
        // id is looked up by its cloud id.
        if(NetworkState.isOnline() && !ConfigProperties.getConnectClose()) {
            dto = this.findRemote(id);
        }
        if(dto == null) {
            dto = StockOrderLocalSynchronized.findLocalDtoByCloudId(stockType.getId(),id,getDClass());
        }
        if (dto != null) {
            return ServiceResult.success(this.toGoodsOrderDto(dto, stockType));
        } else {
            return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
        }
    }

    /**
     * Returns its argument unchanged; subclasses may override it.
     */
    public GoodsOrderDto initGoodsOrder(GoodsOrderDto goodsOrderDto) {
        return goodsOrderDto;
    }

    /**
     * Linear search that returns the first item whose goodsId equals id; a null list gives null.
     */
    private GoodsItemDto findItem(List<GoodsItemDto> list, Long id) {
        if (list == null) {
            return null;
        }
        for (GoodsItemDto dto : list) {
            if (dto.getGoodsId().equals(id)) {
                return dto;
            }
        }
        return null;
    }

    /**
     * Merges the new order into the old one, which is mutated and returned. A goodsId already
     * present gets its counts added, e.g. effective 3 + 2 = 5. A new goodsId is appended with
     * salesPrice set to price and salesAmount set to count times price, e.g. 4 × 2.50 = 10.00.
     * Company info is replaced only when the new order has one. The union fields record the new
     * order's type, water code and id.
     */
    public GoodsOrderDto addOrder(GoodsOrderDto oldOrderDto, GoodsOrderDto newOrderDto) {
        for (GoodsItemDto itemDto : newOrderDto.getOrderItems()) {
            GoodsItemDto old = findItem(oldOrderDto.getOrderItems(), itemDto.getGoodsId());
            if (old != null) {
                // 数量修改
                old.setEffectiveCount(old.getEffectiveCount().add(itemDto.getEffectiveCount()));
                old.setGiveCount(old.getGiveCount().add(itemDto.getGiveCount()));
            } else {
                itemDto.setSalesPrice(itemDto.getPrice());
                itemDto.setSalesAmount(itemDto.getEffectiveCount().multiply(itemDto.getSalesPrice()));
                oldOrderDto.getOrderItems().add(itemDto);
            }
        }
        if (newOrderDto.getCompanyInfo() != null) {
            oldOrderDto.setCompanyInfo(newOrderDto.getCompanyInfo());
        }
        oldOrderDto.setUnionType(newOrderDto.getType());
        oldOrderDto.setUnionPurchaseWaterCode(newOrderDto.getWaterCode());
        oldOrderDto.setUnionPurchaseId(newOrderDto.getId());
        return oldOrderDto;
    }

    /**
     * Subclasses print labels for the order's goods in their own way.
     */
    public abstract void doPrintLable(GoodsOrderDto goodsOrderDto);
}

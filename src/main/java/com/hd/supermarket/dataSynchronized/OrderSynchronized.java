/*
 * Wraps the client's calls to the back-end server for online orders, food sales reports, bill sync
 * and electronic invoices. Each call adds the current Session's merchant id, and usually its shop
 * id, to the request. Most requests are either signed with Utils.generateSignature and posted as
 * form data, or sent as plain GET/POST maps. Replies are used only when their code equals ZERO.
 * selectBill can first call updateOrderByCode twice, feeding server data to the local
 * orderDeleteByCode before bills are fetched. Invoices go through invoiceOpen then elecInvoice,
 * while queryInvoice and refundInvoice look up or reverse an invoice by its order number.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.CachePool;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.FoodSalesDetialDto;
import com.hd.supermarket.model.dto.GoodsInfoEntity;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.InvoiceRecordEntity;
import com.hd.supermarket.model.dto.OrderBillDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.OrderitemsEntity;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.hd.supermarket.util.Utils.ONE;
import static com.hd.supermarket.util.Utils.ZERO;

public class OrderSynchronized {

    /**
     * Shared logger that records the raw replies of the order, print, sync and invoice calls.
     */
    private static Logger logger = LoggerFactory.getLogger(OrderSynchronized.class);

    /**
     * Queries online orders with optional filters. Empty strings and null leave a filter out, and
     * status or deliveryType of -1 also means no filter. For example, status -1 with deliveryType
     * 2 sends only deliveryType. page and count are always sent, even when null. The signed string
     * is posted as form data and the raw reply is returned unchecked, so callers must inspect its
     * code themselves.
     */
    public static JSONObject findAppOrderMsg(String beginTime, String endTime, String orderId, Integer status, Integer deliveryType, Integer page, Integer count, Integer memberId) {
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/findOrderMsg";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shopId", Session.currentSession().getShopId());
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        if (Utils.isNotEmpty(beginTime)) {
            jsonObject.put("beginTime", beginTime);
        }
        if (Utils.isNotEmpty(endTime)) {
            jsonObject.put("endTime", endTime);
        }
        if (status != null && !Integer.valueOf(-1).equals(status)) {
            jsonObject.put("status", status);
        }
        if (deliveryType != null && !Integer.valueOf(-1).equals(deliveryType)) {
            jsonObject.put("deliveryType", deliveryType);
        }
        if (memberId != null) {
            jsonObject.put("memberId", memberId);
        }
        if (Utils.isNotEmpty(orderId)) {
            jsonObject.put("orderId", orderId);
        }
        jsonObject.put("page", page);
        jsonObject.put("count", count);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        logger.info("findAppOrderMsg:" + JSON.toJSONString(httpPost));

        return httpPost;
    }

    /**
     * Fetches one online order's detail by merchant and order id; no shop id is sent, unlike
     * findAppOrderMsg.
     */
    public static JSONObject findAppOrderDetail(String orderId) {
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/findMallOrderDetail";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        jsonObject.put("orderId", orderId);
        String signature = Utils.generateSignature(jsonObject);
        return HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
    }

    /**
     * Fetches the data needed to print an order; the reply is logged and returned as is.
     */
    public static JSONObject findPrintMsg(String orderId) {
        String url = App.Server.SERVER_URL + "mallOrder/pcSet/findPrintMsg";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        jsonObject.put("shopId",Session.currentSession().getShopId());
        jsonObject.put("orderId", orderId);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        logger.info("findPrintMsg:" + JSON.toJSONString(httpPost));
        return httpPost;
    }

    /**
     * Fetches one page of food sales detail. The page's params are sent as a JSON string under
     * "condition". The Pages object is mutated: on success its totalCount comes from the reply. On
     * failure the server message is shown in a dialog, totalCount is set to 0 and an empty list is
     * returned, so the table always gets a list.
     */
    public static List<FoodSalesDetialDto> findFoodSalesDetialDtoByPage(Pages<?> page) {
        String url = App.Server.SERVER_URL + "supermarket/client-api/order/layui/findFoodSaleDetail";
        JSONObject data = new JSONObject();
        data.put("curPage", page.getCurPage());
        data.put("pageSize", page.getPageSize());
        data.put("condition", JsonUtils.toJSONString(page.getParams()));
        data = HttpRequestUtils.httpPost(url, data);
        if (ZERO.equals(data.getInteger("code"))) {
            page.setTotalCount(data.getInteger("totalCount"));
            return data.getJSONArray("results").toJavaList(FoodSalesDetialDto.class);
        } else {
            MessageDialog.show(data.getString("message"));
            page.setTotalCount(0);
            return new ArrayList<>();
        }
    }

    /**
     * Returns the server's bill summary for the date range. With isSync true, it first limits the
     * span and refreshes local orders. A non-JSON reply or a nonzero code yields an empty list.
     */
    public static List<OrderBillDto> selectBill(String beginTime, String endTime, Boolean isSync) {
        if (isSync) {
            Date beginDate = DateUtils.dateStrToDate(beginTime,"yyyy-MM-dd");
            Date endDate = DateUtils.dateStrToDate(endTime,"yyyy-MM-dd");
            // Math.abs makes the check independent of argument order. Dates are parsed as
            // yyyy-MM-dd, so begin and end 32 days apart give diff 32 > 31 and the sync is
            // refused, while 31 days passes.
            long diffInMillis = Math.abs(endDate.getTime() - beginDate.getTime());
            long diff = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
            if(diff > 31L){
                MessageDialog.show("同步订单时间段不能超时31天");
                return new ArrayList<>();
            }
            // Both deleted flags are synced, ONE before ZERO, before the bills are read, so the
            // local order table is updated for the same range.
            updateOrderByCode(beginTime, endTime, ONE);
            updateOrderByCode(beginTime, endTime, ZERO);
        }
        String url = App.Server.SERVER_URL + "supermarket/client-api/selectBill";
        Map<String, Object> map = Utils.getMap("shopId", Session.currentSession().getShopId());
        map.put("merchantId", Session.currentSession().getMerchantId());
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        String doGet = HttpRequestUtils.doGet(url, map);
        if (Utils.isJSON(doGet) == 0) {
            JSONObject parseObject = JSON.parseObject(doGet);
            Integer code = parseObject.getInteger("code");
            if (ZERO.equals(code)) {
                JSONArray data = parseObject.getJSONArray("data");
                return JSON.parseArray(JSON.toJSONString(data), OrderBillDto.class);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns a member's bill items for a date range, through a cache. The key is the
     * orderItemMemberSelect prefix followed by memberId, beginTime and endTime, with no
     * separators. Only a successful reply's data array is cached. Failures are not cached and
     * return an empty list, so the next call retries the server.
     */
    public static List<OrderitemsEntity> selectBillItem(Long memberId, String beginTime, String endTime) {
        String url = App.Server.SERVER_URL + "supermarket/client-api/selectBillItem";
        Map<String, Object> map = Utils.getMap("shopId", Session.currentSession().getShopId());
        map.put("merchantId", Session.currentSession().getMerchantId());
        map.put("memberId", memberId);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        String cacheKey = CachePool.orderItemMemberSelect.concat(memberId.toString()).concat(beginTime).concat(endTime);
        Object ifPresent = CachePool.getCustomizeCache().getIfPresent(cacheKey);
        if (Objects.nonNull(ifPresent)) {
            // The cached value is the raw JSONArray. It is re-serialised and parsed again, so each
            // call gets fresh entity objects.
            return JSON.parseArray(JSON.toJSONString(ifPresent),OrderitemsEntity.class);
        } else {
            String doGet = HttpRequestUtils.doGet(url, map);
            if (Utils.isJSON(doGet) == 0) {
                JSONObject parseObject = JSON.parseObject(doGet);
                Integer code = parseObject.getInteger("code");
                if (ZERO.equals(code)) {
                    JSONArray data = parseObject.getJSONArray("data");
                    CachePool.getCustomizeCache().put(cacheKey,data);
                    return JSON.parseArray(JSON.toJSONString(data), OrderitemsEntity.class);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Asks the server for order codes in the range for the given deleted flag and hands the
     * reply's data object to the local order service's orderDeleteByCode. A nonzero code skips the
     * local step silently, apart from the log line.
     */
    public static void updateOrderByCode(String beginTime,String endTime,Integer deleted) {
        String url = App.Server.SERVER_URL + "supermarket/client-api/tax/get/code";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merchantId", Session.currentSession().getMerchantId());
        jsonObject.put("shopId", Session.currentSession().getShopId());
        jsonObject.put("beginTime", beginTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("deleted", deleted);
        String signature = Utils.generateSignature(jsonObject);
        JSONObject httpPost = HttpRequestUtils.httpPost(url, signature, HttpRequestUtils.FORM_DATA, 0);
        logger.info("updateOrderByCode : " + JSON.toJSONString(httpPost));
        Integer code = httpPost.getInteger("code");
        if (ZERO.equals(code)) {
            JSONObject data = httpPost.getJSONObject("data");
            GetSqlite.getInstance().getOrderService().orderDeleteByCode(data);
        }

    }
    /**
     * Converts a commodity tax rate, written with trailing zeros stripped, into the two-digit code
     * sent on invoices. For example, 6.00 becomes "6" and maps to "06". A rate missing from the
     * map gives null.
     */
    public static Map<String,String> taxRateMap = new HashMap<>();
    static {
        taxRateMap.put("0","00");
        taxRateMap.put("1","01");
        taxRateMap.put("3","03");
        taxRateMap.put("6","06");
        taxRateMap.put("9","09");
        taxRateMap.put("13","13");

    }

    /**
     * Adapts a goods order for invoicing. Each item's price, effective count, goods id and name
     * become an OrderItemDto, and the water code is used as the invoice order number.
     */
    public static ResponseDto<String> invoiceOpen(GoodsOrderDto goodsOrderDto){
        List<GoodsItemDto> orderItems = goodsOrderDto.getOrderItems();
        String waterCode =  goodsOrderDto.getWaterCode();
        BigDecimal totalAmount = goodsOrderDto.getTotalAmount();
        List<OrderItemDto> orderItemDtos = new ArrayList<>();
        for(GoodsItemDto orderItem: orderItems){
            OrderItemDto dto = new OrderItemDto();
            dto.setFinalPrice(orderItem.getPrice());
            dto.setQuantity(orderItem.getEffectiveCount());
            dto.setCommodityId(orderItem.getGoodsId());
            dto.setCommodityName(orderItem.getGoodsName());
            orderItemDtos.add(dto);
        }
        return invoiceOpen(waterCode,totalAmount,orderItemDtos);
    }

    /**
     * Builds an invoice request from the order's items and submits it through elecInvoice. It
     * returns the invoice link on success. When the outer code is ZERO but the invoice fails, the
     * failure message is also wrapped in ResponseDto.success, so callers get text either way. Any
     * other outer code returns elecInvoice's response unchanged.
     */
    public static ResponseDto<String> invoiceOpen(String orderCode, BigDecimal amount, List<OrderItemDto> orderItemEntities){
        // 开具电子发票
        InvoiceRecordEntity invoiceRecordEntity = new InvoiceRecordEntity();
        invoiceRecordEntity.setInvoiceAmt(amount);
        invoiceRecordEntity.setInvoiceOrderNo(orderCode);
        invoiceRecordEntity.setInvoiceWay("01");
        invoiceRecordEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        invoiceRecordEntity.setShopId(Session.currentSession().getShopId().intValue());

        //组装商品信息
        List<GoodsInfoEntity> goodsInfoEntities = new ArrayList<>();
        // Items are listed with the highest final price first.
        List<OrderItem> itemEntities = orderItemEntities.stream().sorted(Comparator.comparing(OrderItem::getFinalPrice, Comparator.nullsLast(BigDecimal::compareTo)).reversed()).collect(Collectors.toList());
        for (int i=0;i<itemEntities.size();i++) {
            OrderItem orderItemEntity = itemEntities.get(i);
            // Price and quantity are rounded half-up to two decimals, for example 3.456 becomes
            // 3.46.
            BigDecimal price = orderItemEntity.getFinalPrice().setScale(2,BigDecimal.ROUND_HALF_UP);
            BigDecimal qty = orderItemEntity.getQuantity().setScale(2,BigDecimal.ROUND_HALF_UP);
            GoodsInfoEntity infoEntity = new GoodsInfoEntity();
            infoEntity.setGoodsName(orderItemEntity.getCommodityName());
            infoEntity.setGoodsPrice(price);
            infoEntity.setGoodsId(String.valueOf(orderItemEntity.getCommodityId()));
            infoEntity.setGoodsNum(qty);
            // Tax rate and tax code are filled only when the commodity is found in the local
            // database and has a non-empty tax code. Otherwise the goods line is sent without
            // them.
            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(orderItemEntity.getCommodityId());
            if(commodity != null && Utils.isNotEmpty(commodity.getTaxCode())){
                String taxRate = commodity.getTaxRate().stripTrailingZeros().toPlainString();
                infoEntity.setGoodsTaxRate(taxRateMap.get(taxRate));
                infoEntity.setGoodsCode(commodity.getTaxCode());
            }
            goodsInfoEntities.add(infoEntity);

        }
        invoiceRecordEntity.setGoodsInfoList(goodsInfoEntities);
        ResponseDto responseDto = elecInvoice(invoiceRecordEntity);
        if (ZERO.equals(responseDto.getCode())) {
            JSONObject data = JSON.parseObject(JSON.toJSONString(responseDto.getData()));
            String code = data.getString("code");
            String msg = data.getString("msg");
            // Success requires three levels: outer code ZERO, inner code "0000", and bizCode
            // "0000" with a non-empty invoiceInfoList.
            if ("0000".equals(code)) {
                JSONObject respData = data.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                String bizMsg = respData.getString("bizMsg");
                if ("0000".equals(bizCode) && Utils.isNotEmpty(respData.getJSONArray("invoiceInfoList"))) {
                    JSONArray invoiceInfoList = respData.getJSONArray("invoiceInfoList");
                    // Only the first invoice entry is used, and its previewInvoiceUrl stands in
                    // when linkAddress is empty.
                    String linkAddress = invoiceInfoList.getJSONObject(0).getString("linkAddress");
                    if (Utils.isEmpty(linkAddress)) {
                        linkAddress = invoiceInfoList.getJSONObject(0).getString("previewInvoiceUrl");
                    }
                    return ResponseDto.success(linkAddress);
                } else {
                    return ResponseDto.success(bizMsg);
                }
            } else {
                return  ResponseDto.success(msg);
            }
        }
        return responseDto;
    }

    /*
     * 开具电子发票
     * */
    public static ResponseDto elecInvoice(InvoiceRecordEntity invoiceRecordEntity) {
        // Serialises the invoice record to JSON, posts it, logs both sides, and converts the reply
        // into a ResponseDto by a JSON round trip.
        String url = App.Server.SERVER_URL + "invoice/pcSet/invoiceOpen";
        logger.info("elecInvoice params:" + JSON.toJSONString(invoiceRecordEntity));
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, JSON.parseObject(JSON.toJSONString(invoiceRecordEntity)));
        logger.info("elecInvoice return:" + JSON.toJSONString(jsonObject));
        return JSON.parseObject(JSON.toJSONString(jsonObject), ResponseDto.class);
    }

    //查询发票
    public static String queryInvoice(String orderCode){
        // Looks up an issued invoice by order number with a GET. It returns the first entry's
        // link, falling back to previewInvoiceUrl. It returns null when the reply is not JSON, any
        // code is not success, or the list is empty.
        String url = App.Server.SERVER_URL + "invoice/pcSet/queryInvoice";
        Map<String, Object> map = new HashMap<>();
        map.put("merchantId",Session.currentSession().getMerchantId());
        map.put("shopId",Session.currentSession().getShopId());
        map.put("invoiceOrderNo",orderCode);
        String doGet = HttpRequestUtils.doGet(url, map);
        logger.info("queryInvoice return:"+ doGet);
        if(Utils.isJSON(doGet) == 0){
            ResponseDto responseDto = JSON.parseObject(doGet, ResponseDto.class);
            if (ZERO.equals(responseDto.getCode())) {
                JSONObject data = JSON.parseObject(JSON.toJSONString(responseDto.getData()));
                String code = data.getString("code");
                if ("0000".equals(code)) {
                    JSONObject respData = data.getJSONObject("respData");
                    JSONArray invoiceInfoList = respData.getJSONArray("invoiceInfoList");
                    if(Utils.isNotEmpty(invoiceInfoList)){
                        String linkAddress = invoiceInfoList.getJSONObject(0).getString("linkAddress");
                        if (Utils.isEmpty(linkAddress)) {
                            linkAddress = invoiceInfoList.getJSONObject(0).getString("previewInvoiceUrl");
                        }
                        return linkAddress;
                    }
                }
            }
        }
        return null;
    }

    // 冲红
    public static ResponseDto<String> refundInvoice(String orderCode) {
        // Requests a reversal of the invoice for orderCode under a fresh order number from
        // Utils.orderCode(). Only status "03" counts as success, and any other status is an error.
        // A failure at any earlier level returns the generic request-failed error.
        String url = App.Server.SERVER_URL + "invoice/pcSet/refundInvoice";
        Map<String, Object> map = new HashMap<>();
        map.put("merchantId",Session.currentSession().getMerchantId());
        map.put("shopId",Session.currentSession().getShopId());
        map.put("refundInvoiceOrderNo", Utils.orderCode());
        map.put("origInvoiceOrderNo", orderCode);
        JSONObject jsonObject = HttpRequestUtils.httpPost(url, map);
        logger.info("refundInvoice return:" + jsonObject);
        ResponseDto responseDto = JSON.parseObject(JSON.toJSONString(jsonObject), ResponseDto.class);
        if (ZERO.equals(responseDto.getCode())) {
            JSONObject data = JSON.parseObject(JSON.toJSONString(responseDto.getData()));
            String code = data.getString("code");
            if ("0000".equals(code)) {
                JSONObject respData = data.getJSONObject("respData");
                String bizCode = respData.getString("bizCode");
                if ("0000".equals(bizCode)) {
                    String status = respData.getString("status");
                    switch (status) {
                        case "03":
                            return ResponseDto.success("冲红成功");
                        case "04":
                            return ResponseDto.error("冲红失败");
                        default:
                            return ResponseDto.error("冲红失败");
                    }
                }
            }
        }
        return ResponseDto.error("请求失败");
    }

}

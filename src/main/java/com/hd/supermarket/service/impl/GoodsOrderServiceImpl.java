/*
 * Routes stock documents to the stock service chosen by their StockType, and wraps them with
 * shared steps: defaults and a version are filled in before submit, and offline saves go to a
 * local pending table that uploadPendingOrders sends later. Goods lookups use the local stock
 * table through GetSqlite for this machine's shop and the stock server for other shops. The class
 * also builds and totals company settlement documents and imports order lines from txt, Excel or
 * image files. It keeps one inventory backup's details in the local stock_backups_detail table,
 * tracked by loadedBackupsId and guarded by this object's monitor.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.mapper.PendingStockOrderMapper;
import com.hd.supermarket.mapper.StockBackupsDetailMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.GoodsOrderOption;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.PendingStockOrderEntity;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlementDetailDto;
import com.hd.supermarket.model.dto.CompanySettlementDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.PackSplitDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.CompanySettlementType;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.IGoodsOrderService;
import com.hd.supermarket.service.impl.stock.AbstractStockService;
import com.hd.supermarket.service.impl.stock.MaterialPurchaseService;
import com.hd.supermarket.service.impl.stock.PackSplitService;
import com.hd.supermarket.service.impl.stock.PurchaseReservationService;
import com.hd.supermarket.service.impl.stock.StockAllocationService;
import com.hd.supermarket.service.impl.stock.StockInventoryService;
import com.hd.supermarket.service.impl.stock.StockLossService;
import com.hd.supermarket.service.impl.stock.StockMaterialService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 进销存单据：按单据类型交给对应的库存服务(service.impl.stock)与库存服务器交互；
 * 断网时单据先存入本地待传表，联网后由 {@link #uploadPendingOrders()} 补传。
 */
@Service
public class GoodsOrderServiceImpl implements IGoodsOrderService {

    private static final Logger log = LoggerFactory.getLogger(GoodsOrderServiceImpl.class);

    /**
     * 待传单据的业务类型：新增/修改
     */
    private static final int PENDING_SAVE = 1;

    /**
     * Returned by review, reverse review and delete when offline; saving offline queues the order
     * locally and reports MSG_SAVE_LOCAL instead.
     */
    private static final String MSG_OFFLINE = "当前处于断网状态，请恢复网络后再操作";

    private static final String MSG_SAVE_LOCAL = "网络已断开，单据已保存到本地，网络恢复后自动上传";

    /**
     * 本地 stock_backups_detail 表中当前装入的备份单id（表中只存一份备份单明细）
     */
    private Long loadedBackupsId;

    /**
     * Both conditions must hold: the network monitor reports a connection and the configuration
     * has not switched the connection off. Callers use this to choose between remote calls and the
     * local or failure paths.
     */
    private boolean isOnline() {
        return NetworkState.isOnline() && !ConfigProperties.getConnectClose();
    }

    /**
     * Each call fetches the service bean from the Spring context. Several types share one service;
     * for example, all four material_purchase types go to MaterialPurchaseService. A StockType not
     * listed here throws, so a new type must be added to this switch, and a null type throws
     * NullPointerException from the enum switch.
     */
    private AbstractStockService<?, ?> getStockService(StockType stockType) {
        switch (stockType) {
            case purchase_reservation_purchase:
            case purchase_reservation_sales:
                return ApplicationContextProvider.getBean(PurchaseReservationService.class);
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return ApplicationContextProvider.getBean(MaterialPurchaseService.class);
            case stock_allocation_application:
            case stock_allocation_allocation:
                return ApplicationContextProvider.getBean(StockAllocationService.class);
            case stock_loss_loss:
                return ApplicationContextProvider.getBean(StockLossService.class);
            case stock_inventory:
                return ApplicationContextProvider.getBean(StockInventoryService.class);
            case stock_pack:
            case stock_split:
                return ApplicationContextProvider.getBean(PackSplitService.class);
            case stock_pack_material:
            case stock_split_material:
                return ApplicationContextProvider.getBean(StockMaterialService.class);
            default:
                throw new RuntimeException("未定义的类型:" + stockType);
        }
    }

    // ==================== 单据 ====================

    @Override
    public GoodsOrderDto newOrder(StockType stockType) {
        // A new order starts at status 0 with no items. What the caller receives is whatever the
        // type's initGoodsOrder returns after fillOrder has set the defaults.
        GoodsOrderDto order = new GoodsOrderDto();
        order.setType(stockType);
        order.setStatus(Utils.ZERO);
        order.setOrderItems(new ArrayList<>());
        fillOrder(order);
        return getStockService(stockType).initGoodsOrder(order);
    }

    /**
     * 补全单据的门店、商户、制单人、制单时间和版本号（已有的不覆盖）
     */
    private void fillOrder(GoodsOrderDto order) {
        // Every field is filled only when it is null, so editing an existing order keeps its
        // original shop, merchant and creator.
        if (order.getStatus() == null) {
            order.setStatus(Utils.ZERO);
        }
        if (order.getShopId() == null) {
            // The shop comes from the configured user shop, not from the session shop used for
            // goods lookups elsewhere.
            ShopEntity shop = ConfigProperties.getUserShop();
            order.setShopId(shop.getId().longValue());
            order.setShopName(shop.getName());
        }
        if (order.getMerchantId() == null) {
            order.setMerchantId(Session.currentSession().getMerchantId());
        }
        if (order.getCreateEmployeeId() == null) {
            order.setCreateEmployeeId(Session.currentSession().getUserId());
            order.setCreateEmployeeName(Session.currentSession().getUserName());
        }
        // Depends on the creator block above having run, so an order with no purchase employee
        // defaults to whoever created it.
        if (order.getPurchaseEmployeeId() == null) {
            order.setPurchaseEmployeeId(order.getCreateEmployeeId());
            order.setPurchaseEmployeeName(order.getCreateEmployeeName());
        }
        if (order.getOrderItems() == null) {
            order.setOrderItems(new ArrayList<>());
        }
    }

    /**
     * Runs before every save, review and reverse review. It fills defaults, stamps the purchase
     * time if blank, and issues a version when asked to or when none exists.
     */
    private void prepareSubmit(GoodsOrderDto order, boolean newVersion) {
        fillOrder(order);
        if (Utils.isEmpty(order.getPurchaseTime())) {
            order.setPurchaseTime(DateUtils.nowDateTime());
        }
        // 版本号用于云端去重：同一内容重复提交使用同一版本号
        if (newVersion || Utils.isEmpty(order.getVersion())) {
            order.setVersion(Utils.generateUUID());
        }
    }

    @Override
    public ServiceResult<GoodsOrderDto> saveGoodsOrder(GoodsOrderDto order) {
        // Defaults and the version are set before the online check, so an order queued offline
        // already carries them when uploadPendingOrders sends it later.
        prepareSubmit(order, false);
        if (!isOnline()) {
            // saveLocal returns the local row id, or null when the local save failed. The offline
            // success result therefore holds an order that has no cloud id yet.
            Long localId = PendingStockOrderService.saveLocal(order, PENDING_SAVE);
            if (localId == null) {
                return ServiceResult.failure(MessageConstant.MSG_SAVE_ERROR);
            }
            return new ServiceResult<>(ServiceResult.SUCCESS_CODE, MSG_SAVE_LOCAL, order);
        }
        return getStockService(order.getType()).doSave(order);
    }

    @Override
    public ServiceResult<GoodsOrderDto> reviewGoodsOrder(GoodsOrderDto order) {
        // Reviews are never queued locally; without a connection they fail at once.
        if (!isOnline()) {
            return ServiceResult.failure(MSG_OFFLINE);
        }
        prepareSubmit(order, true);
        order.setStatus(Utils.ONE);
        order.setReviewEmployeeId(Session.currentSession().getUserId());
        order.setReviewEmployeeName(Session.currentSession().getUserName());
        order.setReviewTime(DateUtils.nowDateTime());
        ServiceResult<GoodsOrderDto> result = getStockService(order.getType()).doSave(order);
        // On failure only the status goes back to 0, so the caller's order does not look reviewed.
        // The new version and the reviewer fields stay on the object.
        if (result.isFailure()) {
            order.setStatus(Utils.ZERO);
        }
        return result;
    }

    /**
     * 反审：采购/批发订货单与进退货单以状态2提交（由其库存服务处理），其余单据改回未审核状态保存
     */
    @Override
    public ServiceResult<GoodsOrderDto> reverseReviewGoodsOrder(GoodsOrderDto order) {
        if (!isOnline()) {
            return ServiceResult.failure(MSG_OFFLINE);
        }
        prepareSubmit(order, true);
        AbstractStockService<?, ?> service = getStockService(order.getType());
        // The choice depends on the resolved service class, so every purchase_reservation and
        // material_purchase type is sent with status 2, and all other types with status 0.
        boolean byStatus2 = service instanceof MaterialPurchaseService || service instanceof PurchaseReservationService;
        order.setStatus(byStatus2 ? Utils.TWO : Utils.ZERO);
        return service.doSave(order);
    }

    @Override
    public ServiceResult<GoodsOrderDto> reviewStockInventoryList(List<GoodsOrderDto> goodsOrderDtoList) {
        // Starting from a failure result means an empty list reports "no goods order". Orders are
        // reviewed in list order and the loop stops at the first failure; orders reviewed before
        // it stay reviewed on the server. On full success the last order's result is returned.
        ServiceResult<GoodsOrderDto> result = ServiceResult.failure(MessageConstant.MSG_NO_GOODS_ORDER);
        for (GoodsOrderDto order : goodsOrderDtoList) {
            result = reviewGoodsOrder(order);
            if (result.isFailure()) {
                return result;
            }
        }
        return result;
    }

    @Override
    public ServiceResult<String> deleteGoodsOrder(Long oldId, StockType stockType) {
        // A null id means the order was never given a server id, for example one still waiting in
        // the local pending table, so there is nothing remote to delete.
        if (oldId == null) {
            return ServiceResult.failure("单据尚未上传，不能删除");
        }
        if (!isOnline()) {
            return ServiceResult.failure(MSG_OFFLINE);
        }
        return getStockService(stockType).deleteRemote(oldId);
    }

    @Override
    public ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id) {
        // No online check here; what happens offline is left to the type's stock service.
        return getStockService(stockType).findGoodsOrder(stockType, id);
    }

    /**
     * 把 oldOrder 的商品合并进 order（同一商品数量累加），返回 order
     */
    @Override
    public GoodsOrderDto addOrder(GoodsOrderDto order, GoodsOrderDto oldOrder) {
        // The items of oldOrder are changed in place through Utils.initValue before the type's
        // service merges them into order.
        if (order.getOrderItems() == null) {
            order.setOrderItems(new ArrayList<>());
        }
        for (GoodsItemDto item : oldOrder.getOrderItems()) {
            item.setEffectiveCount(Utils.initValue(item.getEffectiveCount()));
            item.setGiveCount(Utils.initValue(item.getGiveCount()));
            item.setPrice(Utils.initValue(item.getPrice()));
        }
        return getStockService(order.getType()).addOrder(order, oldOrder);
    }

    @Override
    public ServiceResult<PageInfo<GoodsOrderDto>> searchGoodsOrder(GoodsOrderOption option) {
        // An explicit StockType wins over the numeric type code. A start of null or below 1
        // becomes page 1, and count replaces the default page size only when given.
        StockType stockType = option.getStockType() != null ? option.getStockType() : StockType.valueOfType(option.getType());
        Pages<Object> pages = new Pages<>();
        pages.setCurPage(option.getStart() == null || option.getStart() < 1 ? 1 : option.getStart());
        if (option.getCount() != null) {
            pages.setPageSize(option.getCount());
        }
        putParam(pages.getParams(), "id", option.getId());
        putParam(pages.getParams(), "waterCode", option.getWaterCode());
        putParam(pages.getParams(), "companyId", option.getCompanyId());
        putParam(pages.getParams(), "status", option.getStatus());
        putParam(pages.getParams(), "outShopId", option.getOutShopId());
        putParam(pages.getParams(), "isBookingCount", option.getIsBookingCount());
        putParam(pages.getParams(), "includeDetail", option.getIncludeDetail());
        // doSearch receives the filled Pages object and is expected to set its total count and
        // page total, which are read below.
        List<GoodsOrderDto> list = getStockService(stockType).doSearch(pages, stockType);
        PageInfo<GoodsOrderDto> pageInfo = new PageInfo<>(list);
        pageInfo.setPageNum(pages.getCurPage());
        pageInfo.setPageSize(pages.getPageSize());
        // The total is never below the rows actually returned; for example, a reported total of 0
        // with 15 rows gives 15.
        pageInfo.setTotal(Math.max(pages.getTotalCount(), list.size()));
        pageInfo.setPages(pages.getTotalPage());
        return ServiceResult.success(pageInfo);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<GoodsOrderDto> searchGoodsOrder(Pages<GoodsOrderDto> goodsOrderPages, StockType stockType) {
        // Raw cast because doSearch takes Pages<Object>; the rows come back typed as
        // GoodsOrderDto.
        return getStockService(stockType).doSearch((Pages) goodsOrderPages, stockType);
    }

    /**
     * Null values are dropped so the server does not filter on them. A numeric 0, such as status
     * 0, still goes through because its text is "0".
     */
    private static void putParam(Map<String, Object> params, String key, Object value) {
        if (value != null && Utils.isNotEmpty(value.toString())) {
            params.put(key, value);
        }
    }

    // ==================== 打印 ====================

    @Override
    public ServiceResult<Integer> print(GoodsOrderDto dto) throws Exception {
        // The type's stock service does the actual printing and returns its result code.
        return getStockService(dto.getType()).doPrint(dto);
    }

    @Override
    public ServiceResult<Integer> print(PurchaseReservationDto dto) throws Exception {
        // Each typed overload names the service that converts its DTO and how to get the StockType
        // from it. Inventory and loss use fixed types; the other overloads read the type from the
        // DTO.
        return print(PurchaseReservationService.class, dto, d -> StockType.getStockType(d.getType()));
    }

    @Override
    public ServiceResult<Integer> print(MaterialPurchaseDto dto) throws Exception {
        return print(MaterialPurchaseService.class, dto, d -> StockType.getStockType(d.getType()));
    }

    @Override
    public ServiceResult<Integer> print(StockInventoryDto dto) throws Exception {
        return print(StockInventoryService.class, dto, d -> StockType.stock_inventory);
    }

    @Override
    public ServiceResult<Integer> print(PackSplitDto dto) throws Exception {
        return print(PackSplitService.class, dto, PackSplitDto::getType);
    }

    @Override
    public ServiceResult<Integer> print(StockAllocationDto dto) throws Exception {
        return print(StockAllocationService.class, dto, d -> StockType.getStockType(d.getType()));
    }

    @Override
    public ServiceResult<Integer> print(StockLossDto dto) throws Exception {
        return print(StockLossService.class, dto, d -> StockType.stock_loss_loss);
    }

    /**
     * 单据经其进销存服务转成 GoodsOrderDto 后打印
     */
    private <D> ServiceResult<Integer> print(Class<? extends AbstractStockService<D, ?>> serviceClass, D dto,
                                             Function<D, StockType> stockType) throws Exception {
        // A null DTO fails with the web-service error message. Otherwise the converted
        // GoodsOrderDto goes through print(GoodsOrderDto), so the printing itself uses the type's
        // service.
        if (dto == null) {
            return ServiceResult.failure(MessageConstant.MSG_WEB_SERVICE_ERROR);
        }
        return print(ApplicationContextProvider.getBean(serviceClass).toGoodsOrderDto(dto, stockType.apply(dto)));
    }

    @Override
    public void printLable(GoodsOrderDto dto) {
        getStockService(dto.getType()).doPrintLable(dto);
    }

    // ==================== 商品 ====================

    /**
     * 与本机门店相同时查本地库存表，否则向库存服务器查询
     */
    private boolean isLocalShop(Long shopId) {
        // A null shop also counts as local, so callers that pass no shop read the local stock
        // table.
        return shopId == null || shopId.equals(Session.currentSession().getShopId());
    }

    @Override
    public PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1,
                                          List<Long> excludeIds, Integer includePackage, Integer pageNum, Integer pageSize,
                                          Integer batchEditPriceType, Integer salesPricePercent, Long companyId) {
        // Delegates with no second-level category, keeping the full set of other filters.
        return searchGoods(company, shopId, stockType, key, classifyId1, null, excludeIds, includePackage, pageNum, pageSize,
                batchEditPriceType, salesPricePercent, companyId);
    }

    /**
     * 参数依调用方实际传入的含义：门店、关键字、大类、小类、排除的商品、是否含包装商品、页码、每页条数、
     * 批量改价方式、零售折扣百分比、只查该供应商的商品（大于0时）
     */
    @Override
    public PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1,
                                          Long classifyId2, List<Long> excludeIds, Integer includePackage, Integer pageNum,
                                          Integer pageSize, Integer batchEditPriceType, Integer salesPricePercent, Long companyId) {
        // Example: pageNum 0 and pageSize null become page 1 with 20 rows.
        int page = pageNum == null || pageNum < 1 ? 1 : pageNum;
        int size = pageSize == null || pageSize < 1 ? 20 : pageSize;
        Map<String, Object> params = new HashMap<>();
        putParam(params, "nameOrCodeOrBarcode", key);
        putParam(params, "includePackage", includePackage);
        // Category and company filters are added only when greater than zero, so null or 0 means
        // no filter on that field.
        if (Utils.greaterZero(classifyId1)) {
            params.put("bigCategoryId", classifyId1);
        }
        if (Utils.greaterZero(classifyId2)) {
            params.put("categoryId", classifyId2);
        }
        if (Utils.greaterZero(companyId)) {
            params.put("companyId", companyId);
        }
        List<GoodsStockDto> stocks;
        long total;
        if (isLocalShop(shopId)) {
            // A null shop is replaced by the session shop, so the local query always filters by a
            // concrete shop.
            params.put("shopId", shopId == null ? Session.currentSession().getShopId() : shopId);
            if (Utils.isNotEmpty(excludeIds)) {
                params.put("excludeIds", excludeIds);
            }
            // startPage must come directly before the search so the paging plugin applies to that
            // query. The returned list then carries the total that PageInfo reads on the next
            // line.
            PageHelper.startPage(page, size);
            stocks = GetSqlite.getInstance().getGoodsStockService().search(params);
            total = new PageInfo<>(stocks).getTotal();
        } else if (isOnline()) {
            Pages<Object> pages = new Pages<>();
            pages.setCurPage(page);
            pages.setPageSize(size);
            pages.setParams(params);
            stocks = StockSynchronized.findGoodsStockList(pages, shopId);
            total = pages.getTotalCount();
            if (Utils.isNotEmpty(excludeIds)) {
                stocks.removeIf(s -> excludeIds.contains(s.getId()));
            }
        } else {
            stocks = new ArrayList<>();
            total = 0;
        }
        List<GoodsDto> list = stocks.stream().map(s -> toGoodsDto(s, stockType, batchEditPriceType, salesPricePercent))
                .collect(Collectors.toList());
        PageInfo<GoodsDto> pageInfo = new PageInfo<>(list);
        pageInfo.setPageNum(page);
        pageInfo.setPageSize(size);
        pageInfo.setTotal(total);
        // Ceiling division: a total of 41 with size 20 gives (41 + 19) / 20 = 3 pages, and a total
        // of 0 gives 0.
        pageInfo.setPages((int) ((total + size - 1) / size));
        return pageInfo;
    }

    @Override
    public PageInfo<GoodsDto> searchWeighGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1,
                                               List<Long> excludeIds, Integer includePackage, Integer pageNum, Integer pageSize,
                                               Integer batchEditPriceType, Integer salesPricePercent) {
        return searchGoods(company, shopId, stockType, key, classifyId1, null, excludeIds, includePackage, pageNum, pageSize,
                batchEditPriceType, salesPricePercent, null);
    }

    @Override
    public List<GoodsStockDto> searchGoods(Long shopId, List<Long> commodityIds) {
        // A null or empty id list returns an empty list before any query runs.
        if (Utils.isEmpty(commodityIds)) {
            return new ArrayList<>();
        }
        if (isLocalShop(shopId)) {
            Example example = new Example(GoodsStockDto.class);
            example.and().andIn("id", commodityIds);
            // The local lookup matches the ids with an IN condition and ignores shopId beyond the
            // isLocalShop check.
            return GetSqlite.getInstance().getGoodsStockService().selectByExample(example);
        }
        if (!isOnline()) {
            return new ArrayList<>();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        // The server receives the ids as one comma-joined string, for example [3, 7] becomes
        // "3,7"; offline, another shop's lookup returns an empty list.
        params.put("ids", StringUtils.join(commodityIds, ","));
        return StockSynchronized.findGoodsStockList(params);
    }

    @Override
    public ServiceResult<List<CommodityClassify>> searchGoodsBigCategory() {
        // Read from the local table only, with no online check.
        return ServiceResult.success(GetSqlite.getInstance().getCommodityClassifyService().search(0L));
    }

    /**
     * 库存商品转为显示用商品；批发类单据按批量改价方式取价
     */
    private GoodsDto toGoodsDto(GoodsStockDto stock, StockType stockType, Integer batchEditPriceType, Integer salesPricePercent) {
        // The type's service does the base conversion. For wholesale types, the batch price
        // replaces the converted price only when it is greater than zero, so a missing or zero
        // source price keeps the service's price.
        GoodsDto goods = getStockService(stockType).parseGoodsStoockDto(stock, stockType, Utils.initValue(batchEditPriceType));
        if (Common.isWholesale(stockType)) {
            BigDecimal price = batchEditPrice(goods, batchEditPriceType, salesPricePercent);
            if (Utils.greaterZero(price)) {
                goods.setPrice(Utils.formatAmount(price));
            }
        }
        return goods;
    }

    /**
     * 批量改价方式：0上次批发价,1零售价,2批发价,3批发价2,4批发价3,5批发价4,6零售折扣
     */
    private BigDecimal batchEditPrice(GoodsDto goods, Integer batchEditPriceType, Integer salesPricePercent) {
        // A null type goes through Utils.initValue before the switch; any value outside 0 to 6
        // returns null, which leaves the price unchanged.
        switch (Utils.initValue(batchEditPriceType)) {
            case 0:
                return goods.getWholesalePrice();
            case 1:
                return goods.getSalesPrice();
            case 2:
                return goods.getDefaultWholesalePrice();
            case 3:
                return goods.getDefaultWholesalePrice2();
            case 4:
                return goods.getDefaultWholesalePrice3();
            case 5:
                return goods.getDefaultWholesalePrice4();
            case 6:
                // Example: a sales price of 12.50 at 85 percent gives 12.50 × 85 / 100 = 10.625,
                // rounded half up to 10.63. A null sales price gives null.
                return goods.getSalesPrice() == null ? null : goods.getSalesPrice()
                        .multiply(new BigDecimal(Utils.initValue(salesPricePercent)))
                        .divide(Utils.HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
            default:
                return null;
        }
    }

    /**
     * 批发单据按当前客户的批量改价方式重新定价；未强制时跳过手工改过价格或金额的商品
     */
    @Override
    public void updateOrderItems(Long shopId, StockType stockType, GoodsOrderDto order, boolean updateEditPrice) {
        // Only wholesale types with a non-empty item list are repriced; every other case returns
        // without changes.
        if (!Common.isWholesale(stockType) || order == null || Utils.isEmpty(order.getOrderItems())) {
            return;
        }
        List<Long> ids = order.getOrderItems().stream().map(GoodsItemDto::getGoodsId).collect(Collectors.toList());
        // Duplicate stock ids keep the first row. Goods missing from the lookup, such as another
        // shop's goods while offline, are simply absent from the map.
        Map<Long, GoodsStockDto> stockMap = searchGoods(shopId, ids).stream()
                .collect(Collectors.toMap(GoodsStockDto::getId, s -> s, (s1, s2) -> s1));
        for (GoodsItemDto item : order.getOrderItems()) {
            // editPrice 1 or 2 marks a manually changed price or amount. Those items are skipped
            // unless updateEditPrice forces the reprice.
            boolean edited = Utils.ONE.equals(item.getEditPrice()) || Utils.TWO.equals(item.getEditPrice());
            GoodsStockDto stock = stockMap.get(item.getGoodsId());
            if ((edited && !updateEditPrice) || stock == null) {
                continue;
            }
            GoodsDto goods = toGoodsDto(stock, stockType, order.getBatchEditPriceType(), order.getSalesPricePercent());
            BigDecimal price = Utils.parseBigDecimal(goods.getPrice());
            // A price that does not parse leaves the item as it was.
            if (price == null) {
                continue;
            }
            item.setPrice(price);
            // After a reprice, mark 2 is cleared while mark 1 stays, so later non-forced runs
            // still skip items marked 1 but no longer skip the former mark-2 items.
            if (Utils.TWO.equals(item.getEditPrice())) {
                item.setEditPrice(null);
            }
        }
    }

    @Override
    public GoodsItemDto createGoodsItem(GoodsDto goodsDto, StockType stockType) {
        GoodsItemDto item = new GoodsItemDto();
        // id, price and selected are excluded from the copy because the goods id goes to goodsId
        // and the price is set separately on the next lines.
        BeanUtils.copyProperties(goodsDto, item, "id", "price", "selected");
        item.setGoodsId(goodsDto.getId());
        // Inventory documents price lines at cost; every other type uses the displayed goods
        // price.
        BigDecimal price = stockType == StockType.stock_inventory ? goodsDto.getCostPrice() : Utils.parseBigDecimal(goodsDto.getPrice());
        item.setPrice(Utils.initValue(price));
        // All quantities and amounts start at zero; the type's initGoodsItem applies any further
        // defaults.
        item.setEffectiveCount(BigDecimal.ZERO);
        item.setGiveCount(BigDecimal.ZERO);
        item.setTotalCount(BigDecimal.ZERO);
        item.setTotalAmount(BigDecimal.ZERO);
        item.setGiveAmount(BigDecimal.ZERO);
        item.setEffectiveAmount(BigDecimal.ZERO);
        return getStockService(stockType).initGoodsItem(goodsDto, item);
    }

    @Override
    public GoodsItemDto createGoodsItem(GoodsStockDto goodsStockDto, StockType stockType) {
        // Converts the stock row with the service's two-argument parse, without the batch price
        // type used by toGoodsDto.
        return createGoodsItem(getStockService(stockType).parseGoodsStoockDto(goodsStockDto, stockType), stockType);
    }

    /**
     * 按单据的客户价格生成扫码找到的商品；门店调拨类单据的商品来自用户门店，其余来自本机门店
     */
    @Override
    public GoodsItemDto createGoodsItem(GoodsOrderDto orderDto, StockType stockType, List<Long> goodsIds) {
        // Both allocation types look goods up in the configured user shop; all other types use the
        // session shop.
        Long shopId = stockType == StockType.stock_allocation_allocation || stockType == StockType.stock_allocation_application
                ? ConfigProperties.getUserShop().getId().longValue() : Session.currentSession().getShopId();
        List<GoodsStockDto> stocks = searchGoods(shopId, goodsIds);
        // Only the first stock row found is used even when several ids are passed, and null is
        // returned when none is found.
        if (stocks.isEmpty()) {
            return null;
        }
        GoodsDto goods = toGoodsDto(stocks.get(0), stockType, orderDto.getBatchEditPriceType(), orderDto.getSalesPricePercent());
        return createGoodsItem(goods, stockType);
    }

    /**
     * 快捷新建的商品：库存表中还没有时按商品档案生成
     */
    @Override
    public GoodsItemDto createGoodsItem(Commodity commodity, StockType stockType) {
        // An existing local stock row is preferred. Otherwise a stand-alone row is built from the
        // commodity with zero remaining stock and the purchasing price as both purchase and cost
        // price.
        GoodsStockDto stock = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(commodity.getId());
        if (stock == null) {
            stock = new GoodsStockDto();
            stock.setId(commodity.getId());
            stock.setMerchantFoodId(commodity.getMerchantCommodityId());
            stock.setGoodsName(commodity.getName());
            stock.setBarcode(commodity.getBarCode());
            stock.setUnit(commodity.getPackingUnit());
            stock.setStandard(commodity.getStandard());
            stock.setPackageQuantity(commodity.getPackageQuantity());
            stock.setPurchasePrice(commodity.getPurchasingPrice());
            stock.setCostPrice(commodity.getPurchasingPrice());
            stock.setSalesPrice(commodity.getRetailPrice());
            stock.setRemainCount(BigDecimal.ZERO);
        }
        return createGoodsItem(stock, stockType);
    }

    // ==================== 导入 ====================

    /**
     * 导入 txt（每行：条码 分隔符 数量 [分隔符 单价]）、Excel（第一张表，列同txt）或图片（云端识别）
     */
    @Override
    public ServiceResult<GoodsOrderDto> improtData(StockType type, String path, String split) {
        File file = Utils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.exists()) {
            return ServiceResult.failure(MessageConstant.MSG_IMPORT_FILE_MISS);
        }
        List<GoodsItemDto> rows;
        try {
            // The extension check is case-insensitive. Any file that is not txt, xls or xlsx is
            // sent for image recognition on the server.
            String name = file.getName().toLowerCase();
            if (name.endsWith(".txt")) {
                rows = readTxt(file, split);
            } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                rows = readExcel(file);
            } else {
                rows = StockSynchronized.findGoodsByImage(file);
            }
        } catch (Exception e) {
            log.error("单据导入失败", e);
            return ServiceResult.failure(MessageConstant.MSG_IMPORT_FILE_ERROR);
        }
        GoodsOrderDto order = new GoodsOrderDto();
        order.setType(type);
        order.setOrderItems(new ArrayList<>());
        List<String> notFound = new ArrayList<>();
        // Each row's barcode is resolved on its own. Unmatched barcodes are collected for the
        // message instead of failing the import.
        for (GoodsItemDto row : rows) {
            GoodsStockDto stock = findStockByBarcode(row.getBarcode());
            if (stock == null) {
                notFound.add(row.getBarcode());
                continue;
            }
            GoodsItemDto item = createGoodsItem(stock, type);
            item.setEffectiveCount(Utils.initValue(row.getEffectiveCount()));
            // A price from the file is applied only when Common.hasPrice allows prices for this
            // type; otherwise the price from createGoodsItem stays.
            if (row.getPrice() != null && Common.hasPrice(type)) {
                item.setPrice(row.getPrice());
            }
            if (Utils.isNotEmpty(row.getRemark())) {
                item.setRemark(row.getRemark());
            }
            order.getOrderItems().add(item);
        }
        String notFoundMsg = notFound.isEmpty() ? "" : "，条码不存在：" + String.join(",", notFound);
        // When no row matched, the result is a failure that still lists the missing barcodes.
        if (order.getOrderItems().isEmpty()) {
            return ServiceResult.failure(MessageConstant.MSG_IMPORT_FILE_ERROR + notFoundMsg);
        }
        return new ServiceResult<>(ServiceResult.SUCCESS_CODE, "成功导入" + order.getOrderItems().size() + "条" + notFoundMsg, order);
    }

    private GoodsStockDto findStockByBarcode(String barcode) {
        // The local stock table is tried first. Only on a miss while online does the server search
        // the user shop, and the first of its matches is used.
        if (Utils.isEmpty(barcode)) {
            return null;
        }
        GoodsStockDto stock = GetSqlite.getInstance().getGoodsStockService().selectFistOneByBarcode(barcode);
        if (stock == null && isOnline()) {
            List<GoodsStockDto> list = StockSynchronized.findGoodsStockListByBarcode(ConfigProperties.getUserShop().getId().longValue(), barcode);
            stock = list.isEmpty() ? null : list.get(0);
        }
        return stock;
    }

    private List<GoodsItemDto> readTxt(File file, String split) throws Exception {
        // A blank separator means any run of whitespace. Otherwise the separator is quoted, so
        // characters such as "|" or "." are matched literally.
        String regex = Utils.isEmpty(split) || split.trim().isEmpty() ? "\\s+" : Pattern.quote(split);
        List<List<String>> lines = new ArrayList<>();
        // The whole file is read as UTF-8 and split on \n or \r\n. Example: the line "6901234 3
        // 2.5" becomes ["6901234", "3", "2.5"].
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\\r?\\n")) {
            List<String> cols = new ArrayList<>();
            for (String col : line.trim().split(regex)) {
                cols.add(col.trim());
            }
            lines.add(cols);
        }
        return toImportRows(lines);
    }

    private List<GoodsItemDto> readExcel(File file) throws Exception {
        List<List<String>> lines = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // Opened read-only with no password. Only the first sheet and its first three columns are
        // read, and a missing cell becomes "".
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cols = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    Cell cell = row.getCell(i);
                    if (cell != null && cell.getCellType() == CellType.NUMERIC) {
                        // Numeric cells are turned into plain text without exponent or trailing
                        // zeros: 3.0 becomes "3", and a barcode stored as 6.901234567892E12
                        // becomes "6901234567892".
                        cols.add(BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString());
                    } else {
                        cols.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
                    }
                }
                lines.add(cols);
            }
        }
        return toImportRows(lines);
    }

    /**
     * 每行：条码、数量（缺省为1）、单价（可选）；数量不是数字的行（如标题行）跳过
     */
    private List<GoodsItemDto> toImportRows(List<List<String>> lines) {
        List<GoodsItemDto> rows = new ArrayList<>();
        for (List<String> cols : lines) {
            // Rows with an empty first column are skipped as having no barcode.
            if (cols.isEmpty() || Utils.isEmpty(cols.get(0))) {
                continue;
            }
            // A missing or empty quantity column counts as 1. Quantity text that does not parse
            // gives null, and that row is dropped, which removes a header row such as "barcode,
            // qty".
            BigDecimal qty = cols.size() > 1 && Utils.isNotEmpty(cols.get(1)) ? Utils.parseBigDecimal(cols.get(1)) : BigDecimal.ONE;
            if (qty == null) {
                continue;
            }
            GoodsItemDto row = new GoodsItemDto();
            row.setBarcode(cols.get(0));
            row.setEffectiveCount(qty);
            // An unparseable price becomes null, which leaves the goods price in place during
            // import.
            row.setPrice(cols.size() > 2 && Utils.isNotEmpty(cols.get(2)) ? Utils.parseBigDecimal(cols.get(2)) : null);
            rows.add(row);
        }
        return rows;
    }

    // ==================== 结算 ====================

    @Override
    public ServiceResult<List<CompanyBillDto>> searchCompanyBill(GoodsOrderOption option) {
        // Paging follows the same rules as searchGoodsOrder; the option id and water code filter
        // by purchase document.
        Pages<Object> pages = new Pages<>();
        pages.setCurPage(option.getStart() == null || option.getStart() < 1 ? 1 : option.getStart());
        if (option.getCount() != null) {
            pages.setPageSize(option.getCount());
        }
        putParam(pages.getParams(), "purchaseId", option.getId());
        putParam(pages.getParams(), "purchaseWaterCode", option.getWaterCode());
        putParam(pages.getParams(), "type", option.getType());
        putParam(pages.getParams(), "companyId", option.getCompanyId());
        List<CompanyBillDto> bills = StockSynchronized.findCompanyBill(pages);
        // An empty server result is reported as "bill not found" rather than as an empty success.
        if (bills.isEmpty()) {
            return ServiceResult.failure(MessageConstant.MSG_STOCK_COMPANY_BILL_NOT_FOUND);
        }
        return ServiceResult.success(bills);
    }

    @Override
    public CompanySettlementDto createCompanySettlementDto(GoodsOrderDto order, List<CompanyBillDto> billList) {
        CompanySettlementDto settlement = new CompanySettlementDto();
        settlement.setMerchantId(order.getMerchantId() == null ? Session.currentSession().getMerchantId() : order.getMerchantId());
        settlement.setShopId(order.getShopId());
        settlement.setShopName(order.getShopName());
        settlement.setCompanyId(order.getCompanyId());
        settlement.setCompanyName(order.getCompanyName());
        settlement.setCompanyInfoDto(order.getCompanyInfo());
        if (order.getCompanyInfo() != null) {
            settlement.setPrepaidAmount(order.getCompanyInfo().getPrepaidAmount());
        }
        // Wholesale document types produce a Sales settlement; all others produce a Purchase
        // settlement.
        settlement.setType(Common.isWholesale(order.getType()) ? CompanySettlementType.Sales : CompanySettlementType.Purchase);
        settlement.setHandleEmployeeId(order.getHandleEmployeeId());
        settlement.setHandleEmployeeName(order.getHandleEmployeeName());
        settlement.setWarehouseKeeperId(order.getWarehouseKeeperId());
        settlement.setWarehouseKeeperName(order.getWarehouseKeeperName());
        settlement.setCreateEmployeeId(Session.currentSession().getUserId());
        settlement.setCreateEmployeeName(Session.currentSession().getUserName());
        settlement.setCreateTime(DateUtils.nowDateTime());
        List<CompanySettlementDetailDto> details = new ArrayList<>();
        for (CompanyBillDto bill : billList) {
            CompanySettlementDetailDto detail = new CompanySettlementDetailDto();
            detail.setBillId(bill.getId());
            detail.setType(bill.getType());
            detail.setBillVersion(bill.getVersion());
            detail.setTotalAmount(bill.getTotalAmount());
            // Arrears start at the bill's total, and the amounts paid and waived this time start
            // at zero, for the user to enter later.
            detail.setArrearsAmount(bill.getTotalAmount());
            detail.setFreightCharge(bill.getFreightCharge());
            detail.setOtherCharge(bill.getOtherCharge());
            detail.setBillAmount(bill.getTotalNeedPayAmount());
            detail.setBillPayAmount(bill.getAmount());
            detail.setBillFreeAmount(bill.getFreeAmount());
            detail.setFreeAmount(BigDecimal.ZERO);
            detail.setPayAmount(BigDecimal.ZERO);
            detail.setExpressCompanyId(bill.getExpressCompanyId());
            detail.setExpressCompanyName(bill.getExpressCompanyName());
            detail.setExpressNumber(bill.getExpressNumber());
            // Handler and warehouse keeper fall back to the order's values when the bill has none.
            // Each name follows its id check, so id and name always come from the same source.
            detail.setHandleEmployeeId(bill.getHandleEmployeeId() == null ? order.getHandleEmployeeId() : bill.getHandleEmployeeId());
            detail.setHandleEmployeeName(bill.getHandleEmployeeId() == null ? order.getHandleEmployeeName() : bill.getHandleEmployeeName());
            detail.setWarehouseKeeperId(bill.getWarehouseKeeperId() == null ? order.getWarehouseKeeperId() : bill.getWarehouseKeeperId());
            detail.setWarehouseKeeperName(bill.getWarehouseKeeperId() == null ? order.getWarehouseKeeperName() : bill.getWarehouseKeeperName());
            details.add(detail);
        }
        settlement.setCompanySettlementDetails(details);
        // Totals are computed right away, so the returned settlement already has its surplus,
        // change and sums filled.
        return calculateOrder(settlement);
    }

    /**
     * 每张账单：应付(含运费、其他费用) - 以前已收/已免 - 本次免付 - 本次收款 = 未收金额，
     * 收多了记为找零；并汇总到结算单
     */
    @Override
    public CompanySettlementDto calculateOrder(CompanySettlementDto settlement) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal payAmount = BigDecimal.ZERO;
        BigDecimal freeAmount = BigDecimal.ZERO;
        BigDecimal freightCharge = BigDecimal.ZERO;
        BigDecimal otherCharge = BigDecimal.ZERO;
        for (CompanySettlementDetailDto detail : settlement.getCompanySettlementDetails()) {
            // getTotalNeedPayAmount must be non-null, since abs() is called on it directly.
            BigDecimal need = detail.getTotalNeedPayAmount();
            // All parts are taken as absolute values and the sign of need is applied afterwards,
            // so a refund bill with negative need gets negative results.
            BigDecimal remain = need.abs()
                    .subtract(Utils.initValue(detail.getBillPayAmount()).abs())
                    .subtract(Utils.initValue(detail.getBillFreeAmount()).abs())
                    .subtract(Utils.initValue(detail.getFreeAmount()).abs())
                    .subtract(Utils.initValue(detail.getPayAmount()).abs());
            BigDecimal sign = need.signum() < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE;
            // Example: need 100, paid before 30, waived now 10, paid now 80 gives remain -20, so
            // surplus 0, change 20, and payAmount becomes 80 - 20 = 60. Running the method again
            // gives remain 0 and keeps 60.
            detail.setSurplusPayAmount(remain.signum() > 0 ? remain.multiply(sign) : BigDecimal.ZERO);
            // Refund example: need -50, paid now -80 gives remain 50 - 80 = -30, change -30, and
            // payAmount -80 - (-30) = -50.
            detail.setSmallChange(remain.signum() < 0 ? remain.negate().multiply(sign) : BigDecimal.ZERO);
            // 实付 = 所付 - 找零
            detail.setPayAmount(Utils.initValue(detail.getPayAmount()).subtract(detail.getSmallChange()));
            // The amount collected before is the bill's earlier payments, and the amount collected
            // now is the pay amount after change.
            detail.setCollectAmountBefore(detail.getBillPayAmount());
            detail.setCollectAmount(detail.getPayAmount());
            totalAmount = totalAmount.add(Utils.initValue(detail.getTotalAmount()));
            payAmount = payAmount.add(Utils.initValue(detail.getPayAmount()));
            freeAmount = freeAmount.add(Utils.initValue(detail.getFreeAmount()));
            freightCharge = freightCharge.add(Utils.initValue(detail.getFreightCharge()));
            otherCharge = otherCharge.add(Utils.initValue(detail.getOtherCharge()));
        }
        // The settlement totals are overwritten with the sums from the loop, so an empty detail
        // list sets them all to zero.
        settlement.setTotalAmount(totalAmount);
        settlement.setPayAmount(payAmount);
        settlement.setFreeAmount(freeAmount);
        settlement.setTotalFreightCharge(freightCharge);
        settlement.setTotalOtherCharge(otherCharge);
        return settlement;
    }

    @Override
    public PaymenRecordDto createPaymentRecord(PaymentType paymentType, MaterialPurchaseType purchaseType, CompanyBillDto bill,
                                               BigDecimal payOff, Integer shopId) {
        PaymenRecordDto record = new PaymenRecordDto();
        PaymentRecord base = Common.createPaymentRecord();
        // Starts from the shared defaults of Common.createPaymentRecord, then overrides the shop
        // only when shopId is given.
        BeanUtils.copyProperties(base, record);
        if (shopId != null) {
            record.setShopId(shopId.longValue());
        }
        if (paymentType.isDefault()) {
            record.setPaymentMethod(paymentType.getId());
            record.setPaymentAmount(payOff);
        } else {
            // 自定义支付方式按"其他"记录，金额折算为本位币
            record.setPaymentMethod(PaymentType.OTHER.getId());
            record.setOtherMethodName(paymentType.getName());
            // Example: a custom method paid with 100 units stores 100 as the exchange amount,
            // together with the method's exchange rate, and stores the currencyCalculator result
            // as the payment amount.
            record.setPaymentAmount(paymentType.currencyCalculator(payOff, Boolean.TRUE));
            record.setMethodExchange(paymentType.getExchange());
            record.setMethodExchangeAmount(payOff);
        }
        // 收款/退款
        record.setRecordType(payOff.signum() < 0 ? Utils.ONE : Utils.ZERO);
        record.setType(purchaseType);
        // The bill is optional; without one the record has no source, party or purchase link.
        if (bill != null) {
            record.setSourceId(bill.getId());
            record.setPartyId(bill.getCompanyId());
            record.setPurchaseId(bill.getPurchaseId());
            record.setPurchaseWaterCode(bill.getPurchaseWaterCode());
        }
        return record;
    }

    @Override
    public ServiceResult<CompanySettlementDto> saveCompanySettlementDto(CompanySettlementDto settlementDto) {
        // A version is created only when missing, so resending the same settlement after a failure
        // reuses it.
        if (Utils.isEmpty(settlementDto.getVersion())) {
            settlementDto.setVersion(Utils.generateUUID());
        }
        BaseDto result = StockSynchronized.addCompanySettlementDto(settlementDto);
        if (result.isSuccess()) {
            CompanySettlementDto saved = result.getObject(CompanySettlementDto.class);
            return ServiceResult.success(saved == null ? settlementDto : saved);
        }
        // 超时时服务器可能已保存，按版本号确认
        if (result.getCode() == BaseDto.TIMOUT_CODE) {
            // Found by the same version, a settlement the server stored despite the timeout is
            // returned as success. Otherwise the original failure message is returned.
            ServiceResult<CompanySettlementDto> found = StockSynchronized.findCompanySettlementDto(settlementDto.getVersion());
            if (found.isSuccess()) {
                return found;
            }
        }
        return ServiceResult.failure(result.getMsgString());
    }

    @Override
    public ServiceResult<CompanyBillDto> updateCompanyBillDto(CompanyBillDto companyBillDto) {
        // No version and no timeout check here; any failure returns the server's message.
        BaseDto result = StockSynchronized.updateCompanyBill(companyBillDto);
        if (result.isSuccess()) {
            CompanyBillDto saved = result.getObject(CompanyBillDto.class);
            return ServiceResult.success(saved == null ? companyBillDto : saved);
        }
        return ServiceResult.failure(result.getMsgString());
    }

    // ==================== 盘点备份 ====================

    private StockBackupsDetailMapper getBackupsDetailMapper() {
        // Fetched from the Spring context on each call.
        return ApplicationContextProvider.getBean(StockBackupsDetailMapper.class);
    }

    /**
     * Callers read the local table right after this call. It tries to load backupsId when that id
     * is not the one marked as loaded, and clears the table when the load fails. A null id leaves
     * the table as it is.
     */
    private void ensureBackupsLoaded(Long backupsId) {
        if (backupsId != null && !backupsId.equals(loadedBackupsId) && loadStockbacksDetails(backupsId).isFailure()) {
            // 取不到所需备份单时清空本地表，避免读到其他备份单的明细
            synchronized (this) {
                if (!backupsId.equals(loadedBackupsId)) {
                    getBackupsDetailMapper().deleteAll();
                    loadedBackupsId = null;
                }
            }
        }
    }

    /**
     * 从库存服务器取备份单明细，替换本地 stock_backups_detail 表的内容
     */
    @Override
    public synchronized ServiceResult<Integer> loadStockbacksDetails(Long backupsId) {
        // Synchronized with the other backup methods, so the delete-and-insert below cannot
        // interleave with another load or clear.
        if (backupsId == null) {
            return ServiceResult.failure(MessageConstant.MSG_CHOOSE_STOCK_BACKUP);
        }
        if (backupsId.equals(loadedBackupsId)) {
            // countStockBackupsDetail calls ensureBackupsLoaded again, but the id already matches,
            // so nothing is reloaded; the monitor is reentrant.
            return ServiceResult.success(countStockBackupsDetail(backupsId));
        }
        StockBackupsDto backups = StockInventorySynchronized.findBeifenById(backupsId);
        // A failed lookup returns before deleting anything, so the table keeps its previous
        // contents and loadedBackupsId is unchanged.
        if (backups == null || backups.getStockBackupsDetails() == null) {
            return ServiceResult.failure(MessageConstant.MSG_STOCK_BACKUP_NOT_FOUND);
        }
        // 同一商品只保留一条
        Map<Long, StockBackupsDetailDto> details = new LinkedHashMap<>();
        for (StockBackupsDetailDto detail : backups.getStockBackupsDetails()) {
            // Details without a goods id are dropped. The LinkedHashMap keeps the first detail per
            // goods id in server order.
            if (detail.getGoodsId() != null) {
                details.putIfAbsent(detail.getGoodsId(), detail);
            }
        }
        List<StockBackupsDetailDto> list = new ArrayList<>(details.values());
        StockBackupsDetailMapper mapper = getBackupsDetailMapper();
        mapper.deleteAll();
        // Inserted in batches of at most 500; for example, 1234 details go in as 500, 500 and 234.
        for (int i = 0; i < list.size(); i += 500) {
            mapper.batchInsert(list.subList(i, Math.min(i + 500, list.size())));
        }
        // Set last, after every batch has been inserted.
        loadedBackupsId = backupsId;
        return ServiceResult.success(list.size());
    }

    @Override
    public synchronized void deleteStockbacksDetails(Long backupsId) {
        // Clears only when the given id is the loaded one, so clearing with another or null id
        // leaves the cached backup in place.
        if (backupsId != null && backupsId.equals(loadedBackupsId)) {
            getBackupsDetailMapper().deleteAll();
            loadedBackupsId = null;
        }
    }

    @Override
    public StockBackupsDetailDto getStockBackupsDetailDto(Long backupsId, Long commodityId) {
        ensureBackupsLoaded(backupsId);
        // The table is keyed by goods id, so commodityId picks that goods' row from the loaded
        // backup.
        return getBackupsDetailMapper().selectByPrimaryKey(commodityId);
    }

    @Override
    public List<StockBackupsDetailDto> getStockBackupsDetailDtoList(Long backupsId) {
        ensureBackupsLoaded(backupsId);
        return getBackupsDetailMapper().selectAll();
    }

    @Override
    public Integer countStockBackupsDetail(Long backupsId) {
        ensureBackupsLoaded(backupsId);
        // An empty example DTO has no conditions, so this counts every row of the loaded backup.
        return getBackupsDetailMapper().selectCount(new StockBackupsDetailDto());
    }

    /**
     * 备份单明细从第 startIndex 条起取 count 条加入盘点单，盘点数量等于账面数量；已在单中的商品跳过
     */
    @Override
    public void stockBackupsToGooodsItem(GoodsOrderDto orderDto, int startIndex, int count) {
        // startIndex is zero-based over the table's row order. Goods already in the order are
        // skipped, so a page can add fewer than count items.
        ensureBackupsLoaded(orderDto.getUnionBackupsId());
        if (orderDto.getOrderItems() == null) {
            orderDto.setOrderItems(new ArrayList<>());
        }
        List<Long> existIds = orderDto.getOrderItems().stream().map(GoodsItemDto::getGoodsId).collect(Collectors.toList());
        List<StockBackupsDetailDto> details = getBackupsDetailMapper().selectByRowBounds(new StockBackupsDetailDto(), new RowBounds(startIndex, count));
        for (StockBackupsDetailDto detail : details) {
            if (existIds.contains(detail.getGoodsId())) {
                continue;
            }
            GoodsStockDto stock = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(detail.getGoodsId());
            // Goods missing from the local stock table get a minimal row with only id, barcode and
            // name from the backup.
            if (stock == null) {
                stock = new GoodsStockDto();
                stock.setId(detail.getGoodsId());
                stock.setBarcode(detail.getBarcode());
                stock.setGoodsName(detail.getGoodsName());
            }
            GoodsItemDto item = createGoodsItem(stock, StockType.stock_inventory);
            BigDecimal backupsCount = Utils.initValue(detail.getCount());
            item.setCostPrice(detail.getCostPrice());
            item.setPrice(Utils.initValue(detail.getCostPrice()));
            item.setBackupsCount(backupsCount);
            // The counted quantity starts equal to the book quantity, so an item nobody changes
            // shows no difference. The line is priced at the backup's cost price.
            item.setCount(backupsCount);
            item.setEffectiveCount(backupsCount);
            orderDto.getOrderItems().add(item);
        }
    }

    // ==================== 断网待传单据 ====================

    /**
     * 上传本地待传单据：服务器保存成功的标记为已上传（移出待传队列），失败的留待下次并记下原因
     */
    public synchronized void uploadPendingOrders() {
        // Synchronized, so two runs cannot upload the same pending row twice. When offline,
        // nothing is touched.
        if (!isOnline()) {
            return;
        }
        for (PendingStockOrderEntity pending : PendingStockOrderService.selectUnuploaded()) {
            try {
                GoodsOrderDto order = JSON.parseObject(pending.getPayload(), GoodsOrderDto.class);
                if (order.getType() == null) {
                    // An order type missing from the payload is taken from the stored type name
                    // through StockType.valueOf.
                    order.setType(StockType.valueOf(pending.getOrderType()));
                }
                ServiceResult<GoodsOrderDto> result = getStockService(order.getType()).uploadPending(order);
                if (result.isSuccess()) {
                    GoodsOrderDto saved = result.getResult();
                    // The cloud id and version are saved with the local row, which leaves the
                    // pending queue.
                    PendingStockOrderService.markUploaded(pending.getId(), saved.getId(), saved.getVersion());
                    log.info("本地待传单据已上传 localId={} cloudId={}", pending.getId(), saved.getId());
                } else {
                    // A selective update writes only the error message and update time, so the row
                    // stays unuploaded and is retried on the next run.
                    PendingStockOrderEntity update = new PendingStockOrderEntity();
                    update.setId(pending.getId());
                    update.setErrorMsg(result.getMsg());
                    update.setUpdateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
                    ApplicationContextProvider.getBean(PendingStockOrderMapper.class).updateByPrimaryKeySelective(update);
                    log.warn("本地待传单据上传失败 localId={} msg={}", pending.getId(), result.getMsg());
                }
            } catch (Exception e) {
                // An exception is logged and the loop goes on with the next pending row, leaving
                // this row unchanged for the next run.
                log.error("本地待传单据上传异常 localId=" + pending.getId(), e);
            }
        }
    }
}

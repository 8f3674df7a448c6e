package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.GoodsOrderOption;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.CompanyInfoDto;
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
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.StockType;

import java.math.BigDecimal;
import java.util.List;

/**
 * Most calls here take a StockType alongside the order or goods they act on.
 */
public interface IGoodsOrderService {
    /**
     * updateEditPrice is a primitive boolean, so it must always be given and can never be null.
     */
    void updateOrderItems(Long shopId, StockType stockType, GoodsOrderDto order, boolean updateEditPrice);

    CompanySettlementDto createCompanySettlementDto(GoodsOrderDto order, List<CompanyBillDto> billList);

    ServiceResult<CompanySettlementDto> saveCompanySettlementDto(CompanySettlementDto settlementDto);

    ServiceResult<CompanyBillDto> updateCompanyBillDto(CompanyBillDto companyBillDto);

    CompanySettlementDto calculateOrder(CompanySettlementDto settlementDto);

    /**
     * payOff is a BigDecimal. shopId is an Integer here, although the other shop ids in this
     * interface are Long.
     */
    PaymenRecordDto createPaymentRecord(PaymentType paymentType, MaterialPurchaseType purchaseType, CompanyBillDto bill, BigDecimal payOff, Integer shopId);

    ServiceResult<List<CompanyBillDto>> searchCompanyBill(GoodsOrderOption option);

    ServiceResult<PageInfo<GoodsOrderDto>> searchGoodsOrder(GoodsOrderOption option);

    GoodsOrderDto addOrder(GoodsOrderDto order, GoodsOrderDto oldOrder);

    ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long id);

    ServiceResult<GoodsOrderDto> saveGoodsOrder(GoodsOrderDto order);

    ServiceResult<GoodsOrderDto> reverseReviewGoodsOrder(GoodsOrderDto order);

    /**
     * Every print overload declares throws Exception, so callers must catch the exception or
     * propagate it.
     */
    ServiceResult<Integer> print(GoodsOrderDto dto) throws Exception;

    ServiceResult<Integer> print(PurchaseReservationDto dto) throws Exception;

    ServiceResult<Integer> print(MaterialPurchaseDto dto) throws Exception;

    ServiceResult<Integer> print(StockInventoryDto dto) throws Exception;

    ServiceResult<Integer> print(PackSplitDto dto) throws Exception;

    ServiceResult<Integer> print(StockAllocationDto dto) throws Exception;

    ServiceResult<Integer> print(StockLossDto dto) throws Exception;

    /**
     * Unlike the print overloads, this declares no checked exception and returns nothing.
     */
    void printLable(GoodsOrderDto dto);

    ServiceResult<GoodsOrderDto> reviewGoodsOrder(GoodsOrderDto order);

    ServiceResult<GoodsOrderDto> reviewStockInventoryList(List<GoodsOrderDto> goodsOrderDtoList);

    GoodsOrderDto newOrder(StockType stockType);

    /**
     * The two searchGoods overloads take 12 and 13 arguments, so a call picks its overload by
     * argument count. The longer one adds classifyId2 before excludeIds.
     */
    PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1, List<Long> excludeIds, Integer includePackage, Integer pageNum, Integer pageSize, Integer batchEditPriceType, Integer salesPricePercent, Long companyId);

    /**
     * 二期新版本原料设置
     * @param company 供应商
     * @param shopId 门店id
     * @param stockType 库存类别
     * @param key 搜索关键字
     * @param classifyId1 商品大类id
     * @param classifyId2 商品小类id
     * @param excludeIds 排除的商品id
     * @param includePackage 是否含包装商品
     * @param pageNum 页码
     * @param pageSize 每页条数
     * @param batchEditPriceType 批量改价方式
     * @param salesPricePercent 零售折扣百分比
     * @param companyId 只查该供应商的商品（大于0时）
     * @return 商品列表
     */
    PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1, Long classifyId2, List<Long> excludeIds, Integer includePackage, Integer pageNum, Integer pageSize, Integer batchEditPriceType, Integer salesPricePercent, Long companyId);

    /**
     * Lookup by shop and commodity ids. Returns a plain List rather than PageInfo.
     */
    List<GoodsStockDto> searchGoods(Long shopId, List<Long> commodityIds);

    /**
     * Takes the parameters of the 12-argument searchGoods in the same order, without companyId.
     */
    PageInfo<GoodsDto> searchWeighGoods(CompanyInfoDto company, Long shopId, StockType stockType, String key, Long classifyId1, List<Long> excludeIds, Integer includePackage, Integer pageNum, Integer pageSize, Integer batchEditPriceType, Integer salesPricePercent);

    ServiceResult<List<CommodityClassify>> searchGoodsBigCategory();

    /**
     * createGoodsItem is overloaded on its first argument. A bare null there will not compile
     * without a cast.
     */
    GoodsItemDto createGoodsItem(GoodsDto goodsDto, StockType stockType);

    GoodsItemDto createGoodsItem(GoodsStockDto goodsStockDto, StockType stockType);

    GoodsItemDto createGoodsItem(GoodsOrderDto orderDto, StockType stockType, List<Long> goodsIds);

    GoodsItemDto createGoodsItem(Commodity commodity, StockType stockType);

    /**
     * Paged through the Pages holder, but returns a List. The option-based searchGoodsOrder
     * returns PageInfo instead.
     */
    List<GoodsOrderDto> searchGoodsOrder(Pages<GoodsOrderDto> goodsOrderPages, StockType stockType);

    ServiceResult<String> deleteGoodsOrder(Long oldId, StockType stockType);

    ServiceResult<GoodsOrderDto> improtData(StockType type, String path, String split);

    /**
     * The stock backup calls from here to countStockBackupsDetail all work on the backup given by
     * backupsId.
     */
    ServiceResult<Integer> loadStockbacksDetails(Long backupsId);

    void deleteStockbacksDetails(Long backupsId);

    StockBackupsDetailDto getStockBackupsDetailDto(Long backupsId, Long commodityId);

    List<StockBackupsDetailDto> getStockBackupsDetailDtoList(Long backupsId);

    Integer countStockBackupsDetail(Long backupsId);


    /**
     * startIndex and count are primitive ints and cannot be null.
     */
    void stockBackupsToGooodsItem(GoodsOrderDto orderDto, int startIndex, int count);
}

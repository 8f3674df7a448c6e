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
     * isDelete is a primitive boolean, so it must always be given and can never be null.
     */
    void updateOrderItems(Long merchantId, StockType stockType, GoodsOrderDto order, boolean isDelete);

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

    ServiceResult<GoodsOrderDto> findGoodsOrder(StockType stockType, Long merchantId);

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
     * argument count. The longer one adds classifyId2 before classifyId2List.
     */
    PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long typeId, StockType stockType, String key, Long classifyId1, List<Long> classifyId2List, Integer size, Integer pageSize, Integer usedStock, Integer showStock, Integer isAll, Long accountTierId);

    /**
     * 二期新版本原料设置
     * @param company 供应商
     * @param typeId 类型id
     * @param stockType 库存类别
     * @param key 搜索关键字
     * @param classifyId1 商品大类id
     * @param classifyId2 商品小类id
     * @param size 页数
     * @param pageSize 每页条数
     * @param usedStock 是否启用库存
     * @param showStock 是否显示库存
     * @param isAll 是否获取全部
     * @param accountTierId 会员级别id
     * @return 商品列表
     */
    PageInfo<GoodsDto> searchGoods(CompanyInfoDto company, Long typeId, StockType stockType, String key, Long classifyId1, Long classifyId2, List<Long> classifyId2List, Integer size, Integer pageSize, Integer usedStock, Integer showStock, Integer isAll, Long accountTierId);

    /**
     * Lookup by shop and commodity ids. Returns a plain List rather than PageInfo.
     */
    List<GoodsStockDto> searchGoods(Long shopId, List<Long> commodityIds);

    /**
     * The parameter order differs from searchGoods: usedStock comes last, after showStock and
     * isAll. Passing the arguments in searchGoods order would swap these flags silently.
     */
    PageInfo<GoodsDto> searchWeighGoods(CompanyInfoDto company, Long typeId, StockType stockType, String key, Long classifyId1, List<Long> classifyId2List, Integer size, Integer pageSize, Integer showStock, Integer isAll, Integer usedStock);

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
     * The stock backup calls from here to countStockBackupsDetail all select their data by shopId.
     */
    ServiceResult<Integer> loadStockbacksDetails(Long shopId);

    void deleteStockbacksDetails(Long shopId);

    StockBackupsDetailDto getStockBackupsDetailDto(Long shopId, Long commodityId);

    List<StockBackupsDetailDto> getStockBackupsDetailDtoList(Long shopId);

    Integer countStockBackupsDetail(Long shopId);


    /**
     * size and count are primitive ints and cannot be null.
     */
    void stockBackupsToGooodsItem(GoodsOrderDto orderDto, int size, int count);
}

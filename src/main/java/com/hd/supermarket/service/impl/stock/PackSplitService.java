/*
 * Converts between the generic goods order used by the stock screens and the pack-split document
 * sent to the stock server, and prices pack goods from their materials. toStockDto and
 * toGoodsOrderDto copy same-named bean properties in each direction and move the item list between
 * orderItems and packSplitDetails; the stock type passes through unchanged. initGoodsItem and
 * parseGoodsStoockDto both load a merchant food's materials through the injected material service,
 * treating a missing cost as zero and a missing quantity as one. For pack stock the displayed cost
 * is the sum of each material's cost times its quantity, with the purchase price as fallback.
 */
package com.hd.supermarket.service.impl.stock;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.dto.PackSplitDetailDto;
import com.hd.supermarket.model.dto.PackSplitDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.service.IMaterialService;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PackSplitService extends AbstractStockService<PackSplitDto, StockType> {

    /**
     * Supplies the material rows of a merchant food; used by initGoodsItem and by the pack branch
     * of parseGoodsStoockDto.
     */
    @Autowired
    private IMaterialService materialService;

    /**
     * 获取同步的url
     */
    @Override
    protected String getUrl() {
        // Server path for this document type, appended to the shared stock URL.
        return App.Server.STOCK_URL.concat("pack-split/");
    }

    /**
     * 转化单据
     */
    @Override
    public PackSplitDto toStockDto(GoodsOrderDto goodsOrderDto) {
        PackSplitDto packSplitDto = new PackSplitDto();
        // Same-named properties are copied first; the detail list and the type are then set by
        // hand because the list has a different name on each side and the type goes through
        // convertStockType.
        BeanUtils.copyProperties(goodsOrderDto, packSplitDto);
        packSplitDto.setPackSplitDetails(Utils.copyProperties(goodsOrderDto.getOrderItems(),
                PackSplitDetailDto.class));
        packSplitDto.setType(convertStockType(goodsOrderDto.getType()));
        return packSplitDto;
    }

    /**
     * 转化单据详情
     */
    @Override
    public GoodsOrderDto toGoodsOrderDto(PackSplitDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto, goodsOrderDto);
        goodsOrderDto.setOrderItems(Utils.copyProperties(stockDto.getPackSplitDetails(), GoodsItemDto.class));
        // Each item's unit price is shown as its cost price, and editPrice is set to Utils.TWO on
        // every item.
        for (GoodsItemDto itemDto : goodsOrderDto.getOrderItems()) {
            itemDto.setPrice(itemDto.getCostPrice());
            itemDto.setEditPrice(Utils.TWO);
        }
        goodsOrderDto.setType(stockType);
        // 步骤
        if (Utils.greaterZero(goodsOrderDto.getId())) {
            if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                goodsOrderDto.setStep(3);
            } else {
                goodsOrderDto.setStep(2);
            }
        }
        return goodsOrderDto;
    }

    /**
     * 转化单据类型
     */
    @Override
    public StockType convertStockType(StockType stockType) {
        // Pack split uses StockType itself as its document type, so no mapping is needed.
        return stockType;
    }

    /**
     * 生成商品详情
     */
    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // Goods without a positive merchant food id get an empty material list rather than null,
        // so callers can iterate it.
        if (!Utils.greaterZero(goodsDto.getMerchantFoodId())) {
            goodsItemDto.setMaterials(new ArrayList<>());
            return goodsItemDto;
        }
        goodsItemDto.setMaterials(Utils.copyProperties(
                materialService.selectByMerchantFoodId(goodsDto.getMerchantFoodId()),
                MaterialDto.class));
        // Defaults keep later cost arithmetic away from null: a material with no cost counts as
        // zero and one with no quantity as one unit.
        for (MaterialEntity m : goodsItemDto.getMaterials()) {
            if (m.getCostPrice() == null) {
                m.setCostPrice(BigDecimal.ZERO);
            }
            if (m.getQuantity() == null) {
                m.setQuantity(new BigDecimal(1));
            }
        }
        return goodsItemDto;
    }

    /**
     * 库房货品转化显示用货品
     */
    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType) {
       // Delegates with price type 0; this class does not read the price type.
       return parseGoodsStoockDto(goodsStockDto, stockType, 0);
    }

    /**
     * 库房货品转化显示用货品
     */
    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto goodsStockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(goodsStockDto, goodsDto);
        // 如果是组合，成本要从子原料中获取
        if (stockType == StockType.stock_pack) {
            // Only goods with a positive material count are priced from their materials; the
            // others keep the copied cost.
            if (Utils.greaterZero(goodsStockDto.getMaterialCount())) {
                List<MaterialEntity> list = materialService.selectByMerchantFoodId(
                        goodsStockDto.getMerchantFoodId());
                // Fetches stock rows for all positive material food ids in one call and keys them
                // by merchant food id, keeping the first row when an id repeats.
                Map<Long, GoodsStockDto> goodsStockDtoMap = StockSynchronized.findGoodsStockByMerchantFoodId(
                                list.stream()
                                        .filter(e -> Utils.greaterZero(e.getMaterialFoodId()))
                                        .map(MaterialEntity::getMaterialFoodId)
                                        .collect(Collectors.toList())).stream()
                        .collect(Collectors.toMap(GoodsStockDto::getMerchantFoodId,
                                g -> g, (k1, k2) -> k1));
                BigDecimal costPrice = BigDecimal.ZERO;
                for (MaterialEntity m : list) {
                    GoodsStockDto mStock = goodsStockDtoMap.get(m.getMaterialFoodId());
                    // A material not returned by that lookup falls back to the local stock table,
                    // keyed by the material's goods id.
                    if (mStock == null) {
                        // 从本地库存中获取
                        mStock = GetSqlite.getInstance().getGoodsStockService().selectByPrimaryKey(m.getGoodsId());
                    }
                    if (mStock != null) {
                        m.setCostPrice(mStock.getCostPrice());
                        // A non-positive stock cost falls back to the stock row's purchase price.
                        if (!Utils.greaterZero(m.getCostPrice())) {
                            m.setCostPrice(mStock.getPurchasePrice());
                        }
                        // 把本地关联的商品款号,组装返回页面操作
                        m.setGoodsId(mStock.getId());
                    }
                    if (m.getCostPrice() == null) {
                        m.setCostPrice(BigDecimal.ZERO);
                    }
                    if (m.getQuantity() == null) {
                        m.setQuantity(new BigDecimal(1));
                    }
                    // Example: materials costing 2.50 with quantity 2 and 1.00 with quantity 3
                    // give a pack cost of 5.00 + 3.00 = 8.00.
                    costPrice = costPrice.add(m.getCostPrice().multiply(m.getQuantity()));
                }
                goodsDto.setCostPrice(costPrice);
            }
        }
        // Covers non-pack goods and packs whose material sum is not positive: the purchase price
        // then becomes the cost.
        if (!Utils.greaterZero(goodsDto.getCostPrice())) {
            goodsDto.setCostPrice(goodsStockDto.getPurchasePrice());
        }
        // The shown price is the formatted cost price, so pack goods are valued at cost.
        goodsDto.setPrice(Utils.formatCostPrice(goodsDto.getCostPrice()));
        return goodsDto;
    }

    /**
     * Pack splits print no labels.
     */
    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {
    }
}

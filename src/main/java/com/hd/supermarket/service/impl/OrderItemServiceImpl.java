/*
 * Builds sale line items for the checkout and runs the queries and chart aggregations over stored
 * sale lines. parseCommodity is the shared builder: the scale-barcode and promotion paths call it
 * for a base item and then overwrite or add to its prices, quantity and discounts. The chart
 * methods call selectSalesSummary for summary rows, total them per hour, commodity or top-level
 * category, and turn the totals into JFreeChart datasets. The upload methods select lines that are
 * not yet uploaded and still under the retry limit, then mark them uploaded or raise their retry
 * count.
 */
package com.hd.supermarket.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.jfree.JfreeChartUtils;
import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.mapper.OrderItemMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.ICommodityClassifyService;
import com.hd.supermarket.service.IElectronicScaleDataService;
import com.hd.supermarket.service.IElectronicScaleService;
import com.hd.supermarket.service.IFoodPromotionService;
import com.hd.supermarket.service.IOrderItemService;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.session.RowBounds;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 销售单商品表实现类
 */
@Service
public class OrderItemServiceImpl extends BaseServiceImpl<OrderItem, OrderItemMapper> implements IOrderItemService {
    @Autowired
    private IElectronicScaleService electronicScaleService;

    /**
     * Checks and breaks down the scale barcode data against the commodity before a scale item is
     * built.
     */
    @Autowired
    private IElectronicScaleDataService electronicScaleDataService;

    /**
     * Converts a promotion into a discount detail for the member or non-member price.
     */
    @Autowired
    private IFoodPromotionService foodPromotionService;

    /**
     * Loads the commodity for a promotion by its food id.
     */
    @Autowired
    private CommodityMapper commodityMapper;
    /**
     * Gives the top-level category name copied onto each item, and the full category list used by
     * the category ranking.
     */
    @Autowired
    private ICommodityClassifyService commodityClassifyService;

    /**
     * Pages the query, then copies the result into a page of DTOs that keeps the page number, size
     * and total of the original query.
     */
    @Override
    public PageInfo<OrderItemDto> selectByPages(PageInfo<?> pages, Example example) {
        // PageHelper applies only to the next query on this thread, so nothing may run between
        // this call and selectByExample.
        PageHelper.startPage(pages.getPageNum(), pages.getPageSize());
        List<OrderItem> orderInfos = this.selectByExample(example);
        PageInfo<OrderItem> source = new PageInfo<>(orderInfos);
        Page<OrderItemDto> page = new Page<>(source.getPageNum(), source.getPageSize());
        page.setTotal(source.getTotal());
        // Only the rows of the current page are copied, while the total set on the line above
        // still counts every matching row.
        page.addAll(Utils.copyProperties(orderInfos, OrderItemDto.class));
        return new PageInfo<>(page);
    }

    /**
     * Builds a base item with the overall discount, then replaces its prices, quantity, amount and
     * remark with the parsed scale values.
     */
    @Override
    public ServiceResult<OrderItemDto> parseElectronicCommodity(ElectronicScaleDataDto electronicScaleDataDto, Commodity commodity, OrderDiscountDetailDto overallDiscount) {
        // 解析处理电子秤的数据信息
        ServiceResult<ElectronicScaleDataDto> result = electronicScaleDataService.parseCommodity(commodity, electronicScaleDataDto);

        // A barcode that fails to parse returns the parse message, and no item is built.
        if (result.isFailure())
            return ServiceResult.failure(result.getMsg());

        // 获取电子秤商品信息
        electronicScaleDataDto = result.getResult();

        // 解析普通商品
        final OrderItemDto orderItemDto = this.parseCommodity(commodity, overallDiscount);

        // 重置电子秤商品信息
        orderItemDto.setActualPrice(electronicScaleDataDto.getRetailPrice());
        // Actual, final and original price all become the scale's retail price, so the commodity's
        // own retail price set in parseCommodity is replaced.
        orderItemDto.setFinalPrice(orderItemDto.getActualPrice());
        orderItemDto.setOriginalPrice(orderItemDto.getActualPrice());
        // For weighed goods the quantity is the weight from the barcode, and the line total comes
        // from the barcode amount, not from price times quantity.
        orderItemDto.setQuantity(electronicScaleDataDto.getWeightOrQuantity());
        orderItemDto.setTotalAmount(electronicScaleDataDto.getAmount());
        // The remark keeps the raw scale barcode with the line.
        orderItemDto.setRemark(electronicScaleDataDto.getElectronicScareBarCode());

        return ServiceResult.success(orderItemDto);
    }

    /**
     * Returns null when the promotion, its food id or the commodity is missing, and callers must
     * handle that. Otherwise the item is built with no overall discount and only the promotion's
     * discount is applied.
     */
    @Override
    public OrderItemDto parseSalePromotion(boolean isMember, FoodPromotionDto foodPromotionDto) {
        if (foodPromotionDto == null || foodPromotionDto.getFoodId() == null)
            return null;
        final Commodity commodity = commodityMapper.selectByPrimaryKey(foodPromotionDto.getFoodId());
        if (commodity == null) {
            return null;
        }
        final OrderItemDto orderItemDto = this.parseCommodity(commodity, null);
        // Sales type 3 marks the line as coming from a promotion. Plain items built by
        // parseCommodity get Utils.ZERO.
        orderItemDto.setSalesType(3);
        orderItemDto.overlayAddDiscountDetail(foodPromotionService.toOrderDiscountDetailDto(isMember, foodPromotionDto));
        return orderItemDto;
    }

    /**
     * Fills a new one-unit item from the commodity: prices, tax rate, member price tiers,
     * categories, spec and points settings. The overall discount is applied last, after every base
     * field is set. overallDiscount may be null, as the promotion path passes.
     */
    @Override
    public OrderItemDto parseCommodity(Commodity commodity, OrderDiscountDetailDto overallDiscount) {
        // One timestamp is used for both create and last-update time, so a new item has equal
        // values.
        Date createTime = new Date();
        final OrderItemDto item = new OrderItemDto();
        item.setCommodity(commodity);
        item.setCommodityId(commodity.getId());
        item.setCommodityName(commodity.getName());
        item.setCommodityBarcode(commodity.getBarCode());
        item.setCommodityUnit(commodity.getPackingUnit());
        item.setCommodityType(commodity.getCommodityType());
        // Every item starts with one unit, zero returned, zero given away and no discount. The
        // scale and promotion paths change these afterwards.
        item.setSalesType(Utils.ZERO);
        item.setQuantity(BigDecimal.ONE);
        item.setReturnQty(BigDecimal.ZERO);
        item.setGiveQty(BigDecimal.ZERO);
        item.setOriginalPrice(commodity.getRetailPrice());
        item.setDiscountAmount(BigDecimal.ZERO);
        item.setTaxRate(commodity.getTaxRate());
        item.setDeleted(Boolean.FALSE);
        item.setCreateTime(createTime);
        item.setLastUpdateTime(createTime);
        item.setDiscountDetails(new ArrayList<>());
        // Union sequence starts at -1 for a new item.
        item.setUnionSeq(-1);
        item.setMemberPrice(commodity.getGoodsMemberPrice());
        item.setMemberPrice2(commodity.getMemberPrice2());
        item.setMemberPrice3(commodity.getMemberPrice3());
        item.setMemberPrice4(commodity.getMemberPrice4());
        item.setBigCategoryId(commodity.getCommodityClassifyId1());
        item.setSmallCategoryId(commodity.getCommodityClassifyId2());
        item.setCommoditySpec(commodity.getStandard());
//        备份一级类型名称
        if (commodity.getCommodityClassifyId1() != null) {
            CommodityClassify classify = commodityClassifyService.selectByPrimaryKey(commodity.getCommodityClassifyId1());
            if (classify != null) {
                item.setCategoryName(classify.getName());
            }
        }
//        增加积分
        item.setIsIntegral(commodity.getIsIntegral());
        item.setProportionIntegral(commodity.getProportionIntegral());
        item.setIntegral(commodity.getIntegral());

        item.overlayAddDiscountDetail(overallDiscount);

        item.setStatus(commodity.getStatus());
        return item;
    }

    /**
     * Checks only that the keys exist, not that their values are non-null. A missing key is logged
     * and returned as a failure with the same text, and the query does not run.
     */
    @Override
    public ServiceResult<List<OrderItemDto>> selectSalesSummary(Map<String, Object> params) {
        if (params == null) {
            log.error("params is null");
            return ServiceResult.failure("params is null");
        }
        if (!params.containsKey("shopId")) {
            log.error("shopId is null");
            return ServiceResult.failure("shopId is null");
        }
        if (!params.containsKey("startTime")) {
            log.error("startTime is null");
            return ServiceResult.failure("startTime is null");
        }
        if (!params.containsKey("endTime")) {
            log.error("endTime is null");
            return ServiceResult.failure("endTime is null");
        }
        final List<OrderItemDto> orderItems = mapper.selectSalesSummary(params);
        return ServiceResult.success(orderItems);
    }

    @Override
    public void updateOldId() {
        mapper.updateOldId();
    }

    @Override
    public List<OrderItemDto> selectItemParams(Map<String, Object> params) {
        return mapper.selectItemParams(params);
    }

    @Override
    public List<OrderItemDto> checkGoodsSales() {
        return null;
    }

    /**
     * Selective update by id: only the non-null fields are written, which here are uploaded=true,
     * a retry count reset to 0 and the update time. Returns the number of rows changed.
     */
    @Override
    public int updateToUploaded(Long id) {
        OrderItem model = new OrderItem();
        model.setUploaded(true);
        model.setUploadRetryCount(0);
        model.setLastUpdateTime(new Date());

        Example example = new Example(model.getClass());
        example.and().andEqualTo("id", id);

        return mapper.updateByExampleSelective(model, example);
    }

    /**
     * Overwrites startTime, endTime and shopId in the caller's map, so any values the caller
     * passed for these are lost. Returns two datasets, amount first and quantity second, or an
     * empty list when the query fails or returns no rows.
     */
    @Override
    public List<DefaultCategoryDataset> barLineData(Map<String, Object> params) {
        List<DefaultCategoryDataset> datasetList = new LinkedList<>();
        // Today's midnight up to midnight Utils.ONE days later, both in the system time zone and
        // given in epoch milliseconds.
        LocalDateTime beginDateTime = LocalDate.now().atStartOfDay();
        LocalDateTime endDateTime = LocalDate.now().plusDays(Utils.ONE.intValue()).atStartOfDay();
        long beginTime = beginDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long endTime = endDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        params.put("startTime", beginTime);
        params.put("endTime", endTime);
        // The shop comes from the current session, so the chart always covers the logged-in shop.
        params.put("shopId", Session.currentSession().getShopId());
        ServiceResult<List<OrderItemDto>> listServiceResult = selectSalesSummary(params);
        if (listServiceResult.isSuccess() && Utils.isNotEmpty(listServiceResult.getResult())) {
            List<OrderItemDto> result = listServiceResult.getResult();
            Map<String, BigDecimal> amountHourMap = new LinkedHashMap<>();
            Map<String, BigDecimal> qtyHourMap = new LinkedHashMap<>();
            // Fills 24 buckets in hour order. Every key has two digits ("07", "15"), to match the
            // zero-padded hour that the "HH" pattern gives for each row below. Empty hours stay at
            // zero, so the chart always has 24 columns.
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    amountHourMap.put(String.format("%02d", i), BigDecimal.ZERO);
                    qtyHourMap.put(String.format("%02d", i), BigDecimal.ZERO);
                } else {
                    amountHourMap.put(String.format("%d", i), BigDecimal.ZERO);
                    qtyHourMap.put(String.format("%d", i), BigDecimal.ZERO);
                }
            }
            for (OrderItemDto orderItemDto : result) {
                // A null total counts as zero, so a row missing one total still adds its other
                // total.
                BigDecimal totalQuantity = orderItemDto.getTotalQuantity() == null ? BigDecimal.ZERO : orderItemDto.getTotalQuantity();
                BigDecimal totalAmount = orderItemDto.getTotalAmount() == null ? BigDecimal.ZERO : orderItemDto.getTotalAmount();
                Date statisticsTime = orderItemDto.getStatisticsTime();
                // Example: a row at 14:35 with amount 20.50 and quantity 3 adds to bucket "14". A
                // second row in the same hour adds on top.
                String hour = DateUtils.dateToDateStr(statisticsTime, "HH");
                BigDecimal amount = amountHourMap.get(hour);
                BigDecimal qty = qtyHourMap.get(hour);
                amount = amount.add(totalAmount);
                qty = qty.add(totalQuantity);
                amountHourMap.put(hour, amount);
                qtyHourMap.put(hour, qty);
            }
            // Ordered by insertion, so values and labels come out from 00 to 23. Each label gets
            // ":00", as in "14:00".
            final Set<String> stringSet = amountHourMap.keySet();
            List<Double> amountDoubles = new LinkedList<>();
            List<Double> qtyDoubles = new LinkedList<>();
            List<String> columnKeys = new LinkedList<>();
            for (String set : stringSet) {
                BigDecimal amount = amountHourMap.get(set);
                BigDecimal qty = qtyHourMap.get(set);
                amountDoubles.add(amount.doubleValue());
                qtyDoubles.add(qty.doubleValue());
                columnKeys.add(set.concat(":00"));
            }
            List<String> amountRowKeys = new LinkedList<>();
            List<String> qtyRowKeys = new LinkedList<>();
            amountRowKeys.add("金额");
            qtyRowKeys.add("数量");
            List<List<Double>> amountLists = new ArrayList<>();
            List<List<Double>> qtyLists = new ArrayList<>();
            amountLists.add(amountDoubles);
            qtyLists.add(qtyDoubles);

            // Both datasets share the same hour column keys. Each has one row, named 金额 for amount
            // and 数量 for quantity.
            DefaultCategoryDataset barLineData1 = JfreeChartUtils.getBarLineData(amountLists, amountRowKeys, columnKeys);
            DefaultCategoryDataset barLineData2 = JfreeChartUtils.getBarLineData(qtyLists, qtyRowKeys, columnKeys);
            datasetList.add(barLineData1);
            datasetList.add(barLineData2);
        }

        return datasetList;
    }

    /**
     * Totals each commodity's amount and quantity, ranks them separately, and keeps the top ten by
     * name with the rest summed under 其他. Returns amount then quantity pie data, or an empty list
     * on a failed or empty query or on any exception.
     */
    @Override
    public List<DefaultPieDataset> commoditySalesRankingData(Map<String, Object> params) {
        List<DefaultPieDataset> datasetArrayList = new ArrayList<>();
        ServiceResult<List<OrderItemDto>> listServiceResult = selectSalesSummary(params);
        if (listServiceResult.isSuccess() && Utils.isNotEmpty(listServiceResult.getResult())) {
            try {
                final List<OrderItemDto> result = listServiceResult.getResult();
                Map<Long, String> itemDtoHashMap = new HashMap<>();
                Map<Long, BigDecimal> amountMap = new HashMap<>();
                Map<Long, BigDecimal> qtyMap = new HashMap<>();
                BigDecimal qty;

                // Rows with the same commodity id are added together. A null total leaves that
                // commodity's running value unchanged, and the name kept is the one from the last
                // row seen.
                for (OrderItemDto orderItemDto : result) {
                    Long id = orderItemDto.getCommodityId();
                    BigDecimal totalAmount = amountMap.get(id);
                    BigDecimal amount = totalAmount == null ? BigDecimal.ZERO : totalAmount;
                    qty = qtyMap.get(id) == null ? BigDecimal.ZERO : qtyMap.get(id);
                    amountMap.put(id, orderItemDto.getTotalAmount() == null ? amount : amount.add(orderItemDto.getTotalAmount()));
                    qtyMap.put(id, orderItemDto.getTotalQuantity() == null ? qty : qty.add(orderItemDto.getTotalQuantity()));
                    itemDtoHashMap.put(id, orderItemDto.getCommodityName());
                }

                List<Map.Entry<Long, BigDecimal>> amountEntries = new ArrayList<>(amountMap.entrySet());
                List<Map.Entry<Long, BigDecimal>> qtyEntries = new ArrayList<>(qtyMap.entrySet());

//                降序排序
                Collections.sort(amountEntries, new Comparator<Map.Entry<Long, BigDecimal>>() {
                    @Override
                    public int compare(Map.Entry<Long, BigDecimal> o1, Map.Entry<Long, BigDecimal> o2) {
                        return o2.getValue().compareTo(o1.getValue());
                    }
                });

                Collections.sort(qtyEntries, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));

                Map<String, Double> totalAmountMap = new LinkedHashMap<>();
                Map<String, Double> totalQtyMap = new LinkedHashMap<>();
                int i = 0;
                int j = 0;
                BigDecimal otherAmount = BigDecimal.ZERO;
                BigDecimal otherQty = BigDecimal.ZERO;
                String name;
                BigDecimal decimal;
                Long amountLong;
                Long qtyLong;
                // Example with 12 commodities: ranks 1 to 10 become slices, and ranks 11 and 12
                // are added into otherAmount.
                for (Map.Entry<Long, BigDecimal> amountEntry : amountEntries) {
                    i += 1;
                    decimal = amountEntry.getValue();
                    amountLong = amountEntry.getKey();
                    if (i > 10) {
                        otherAmount = otherAmount.add(decimal);
                        continue;
                    }
                    name = itemDtoHashMap.get(amountLong);
                    // Slices are keyed by name. Two commodities with the same name in the top ten
                    // share one slice, and the later, smaller value replaces the earlier one.
                    totalAmountMap.put(name, decimal.doubleValue());
                }
                for (Map.Entry<Long, BigDecimal> qtyEntry : qtyEntries) {
                    j += 1;
                    decimal = qtyEntry.getValue();
                    qtyLong = qtyEntry.getKey();
                    if (j > 10) {
                        otherQty = otherQty.add(decimal);
                        continue;
                    }
                    name = itemDtoHashMap.get(qtyLong);
                    totalQtyMap.put(name, decimal.doubleValue());
                }
                // The 其他 slice is added only when the remainder is above zero, so with ten or
                // fewer commodities there is none.
                if (otherAmount.compareTo(BigDecimal.ZERO) == 1)
                    totalAmountMap.put("其他", otherAmount.doubleValue());
                if (otherQty.compareTo(BigDecimal.ZERO) == 1)
                    totalQtyMap.put("其他", otherQty.doubleValue());
                // The datasets are added only after both are built, so an exception here leaves
                // the list empty rather than half filled.
                DefaultPieDataset pieData1 = JfreeChartUtils.getPieData(totalAmountMap);
                DefaultPieDataset pieData2 = JfreeChartUtils.getPieData(totalQtyMap);
                datasetArrayList.add(pieData1);
                datasetArrayList.add(pieData2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return datasetArrayList;
    }

    /**
     * Totals amount and quantity per top-level category id. Each named category becomes a slice,
     * and every id with no name is added into 其他. Returns amount then quantity pie data, or an
     * empty list on failure, an empty query or an exception.
     */
    @Override
    public List<DefaultPieDataset> categorySalesRankingData(Map<String, Object> params) {
        List<DefaultPieDataset> datasetArrayList = new ArrayList<>();
        ServiceResult<List<OrderItemDto>> listServiceResult = selectSalesSummary(params);
        if (listServiceResult.isSuccess() && Utils.isNotEmpty(listServiceResult.getResult())) {
            try {
                final List<CommodityClassify> commodityClassifies = commodityClassifyService.selectAll();
                // Category id to name for every category. When ids repeat, the first name wins, so
                // duplicates do not throw.
                Map<Long, String> categoryMap = commodityClassifies.stream().collect(Collectors.toMap(c -> c.getId(), c -> c.getName(), (t, t2) -> t));
                final List<OrderItemDto> result = listServiceResult.getResult();
                Map<Long, BigDecimal> amountMap = new HashMap<>();
                Map<Long, BigDecimal> qtyMap = new HashMap<>();
                // Rows with no top-level category are grouped under a null key, which then finds
                // no name and ends up in 其他.
                for (OrderItemDto orderItemDto : result) {
                    Long bigCategoryId = orderItemDto.getBigCategoryId();
                    BigDecimal totalQuantity = orderItemDto.getTotalQuantity() == null ? BigDecimal.ZERO : orderItemDto.getTotalQuantity();
                    BigDecimal totalAmount = orderItemDto.getTotalAmount() == null ? BigDecimal.ZERO : orderItemDto.getTotalAmount();
                    BigDecimal amount = amountMap.get(bigCategoryId) == null ? BigDecimal.ZERO : amountMap.get(bigCategoryId);
                    BigDecimal qty = qtyMap.get(bigCategoryId) == null ? BigDecimal.ZERO : qtyMap.get(bigCategoryId);
                    amountMap.put(bigCategoryId, amount.add(totalAmount));
                    qtyMap.put(bigCategoryId, qty.add(totalQuantity));
                }


                List<Map.Entry<Long, BigDecimal>> amountEntries = new ArrayList<>(amountMap.entrySet());
                List<Map.Entry<Long, BigDecimal>> qtyEntries = new ArrayList<>(qtyMap.entrySet());
                //                降序排序
                Collections.sort(amountEntries, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));


                Collections.sort(qtyEntries, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));



                Map<String, Double> totalAmountMap = new LinkedHashMap<>();
                Map<String, Double> totalQtyMap = new LinkedHashMap<>();
                Long key;
                BigDecimal value;
                String name;
                // The loop runs over a copied, sorted list, so removing from amountMap during it
                // is allowed. After the loop, amountMap holds only the ids that had no name.
                for (Map.Entry<Long, BigDecimal> amountEntry : amountEntries) {
                    key = amountEntry.getKey();
                    value = amountEntry.getValue();
                    name = categoryMap.get(key);
                    if (Utils.isNotEmpty(name)) {
                        amountMap.remove(key);
                        // Slices are keyed by name, so two ids with the same category name leave
                        // one slice holding the later, smaller value.
                        totalAmountMap.put(name, value.doubleValue());
                    }
                }

                for (Map.Entry<Long, BigDecimal> qtyEntry : qtyEntries) {
                    key = qtyEntry.getKey();
                    value = qtyEntry.getValue();
                    name = categoryMap.get(key);
                    if (Utils.isNotEmpty(name)) {
                        qtyMap.remove(key);
                        totalQtyMap.put(name, value.doubleValue());
                    }
                }

                // What is left in each map are the unnamed ids. Example: unnamed totals of 5 and 7
                // give one 其他 slice of 12, and if the sum is not above zero there is no 其他 slice.
                Set<Map.Entry<Long, BigDecimal>> amountSets = amountMap.entrySet();
                Set<Map.Entry<Long, BigDecimal>> qtySets = qtyMap.entrySet();
                BigDecimal amountSum = amountSets.stream().map(value1 -> value1.getValue()).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal qtySum = qtySets.stream().map(value1 -> value1.getValue()).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (amountSum.compareTo(BigDecimal.ZERO) == 1)
                    totalAmountMap.put("其他", amountSum.doubleValue());
                if (qtySum.compareTo(BigDecimal.ZERO) == 1)
                    totalQtyMap.put("其他", qtySum.doubleValue());

                DefaultPieDataset amountPieData = JfreeChartUtils.getPieData(totalAmountMap);
                DefaultPieDataset qtyPieData = JfreeChartUtils.getPieData(totalQtyMap);
                datasetArrayList.add(amountPieData);
                datasetArrayList.add(qtyPieData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return datasetArrayList;
    }

    /**
     * Same as the ranged form but with no time bounds: every line that is not uploaded and is
     * under the retry limit.
     */
    @Override
    public List<OrderItem> getOrderItemUpload(RowBounds rowBounds) {
        return getOrderItemUpload(rowBounds, null, null);
    }

    /**
     * The time filter applies only when both bounds are given, and both ends are inclusive. If
     * either is null, only the upload and retry conditions apply. The retry count must be strictly
     * below Work.MAX_UPLOAD_RETRY_COUNT, so a line that reaches it is no longer selected.
     * RowBounds limits how many rows are returned.
     */
    @Override
    public List<OrderItem> getOrderItemUpload(RowBounds rowBounds, Long beginTime, Long endTime) {
        Example example = new Example(OrderItem.class);
        if (beginTime != null && endTime != null) {
            example.and().andEqualTo("uploaded", Boolean.FALSE)
                    .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT)
                    .andGreaterThanOrEqualTo("createTime", beginTime)
                    .andLessThanOrEqualTo("createTime", endTime);
        } else {
            example.and().andEqualTo("uploaded", Boolean.FALSE)
                    .andLessThan("uploadRetryCount", Work.MAX_UPLOAD_RETRY_COUNT);
        }
        return this.selectByExampleAndRowBounds(example, rowBounds);
    }

    /**
     * Selective update by id that writes only the given retry count and the update time. Returns
     * the number of rows changed.
     */
    @Override
    public int updateUploadRetryCount(Long id, Integer retryCount) {
        OrderItem model = new OrderItem();
        model.setUploadRetryCount(retryCount);
        model.setLastUpdateTime(new Date());

        Example example = new Example(OrderItem.class);
        example.and().andEqualTo("id", id);

        return mapper.updateByExampleSelective(model, example);
    }

    /**
     * Sets the upload flag on every line whose createTime falls, inclusively, between the map's
     * beginTime and endTime. A value equal to Utils.ZERO marks the lines not uploaded and resets
     * their retry count to 0, so the upload selection picks them up again. Any other value,
     * including null, marks them uploaded and leaves the retry count unchanged.
     */
    @Override
    public void updateUploadStatus(Map<String, Object> map, Integer uploaded) {
        Example example = new Example(OrderItem.class);
        example.and().andGreaterThanOrEqualTo("createTime", map.get("beginTime"))
                .andLessThanOrEqualTo("createTime", map.get("endTime"));

        OrderItem orderItem = new OrderItem();
        orderItem.setUploaded(Utils.ZERO.equals(uploaded) ? false : true);
        if (Utils.ZERO.equals(uploaded)) {
            orderItem.setUploadRetryCount(0);
        }
        orderItem.setLastUpdateTime(new Date());

        this.updateByExampleSelective(orderItem, example);
    }

}

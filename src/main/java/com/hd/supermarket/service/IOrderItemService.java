/*
 * Declares OrderItem services: paged item reads and building an OrderItemDto from a Commodity,
 * scale data or a promotion. It also gives sales summaries and checks, and JFreeChart datasets for
 * charts built from a params map. Upload bookkeeping is inherited through IUploadService.
 */
package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

import tk.mybatis.mapper.entity.Example;

public interface IOrderItemService extends BaseService<OrderItem>, IUploadService {

    PageInfo<OrderItemDto> selectByPages(PageInfo<?> pageInfo, Example example);
    /**
     * Only the scale form wraps its item in a ServiceResult. parseSalePromotion and parseCommodity
     * return a bare OrderItemDto.
     */
    ServiceResult<OrderItemDto> parseElectronicCommodity(ElectronicScaleDataDto data, Commodity commodity, OrderDiscountDetailDto orderDiscountDetailDto);
    OrderItemDto parseSalePromotion(boolean isMember, FoodPromotionDto foodPromotionDto);
    OrderItemDto parseCommodity(Commodity commodity, OrderDiscountDetailDto orderDiscountDetailDto);

    ServiceResult<List<OrderItemDto>> selectSalesSummary(Map<String, Object> criteria);
    void updateOldId();

    List<OrderItemDto> checkGoodsSales();

    List<OrderItemDto> selectItemParams(Map<String, Object> params);

    /**
     * Bar and line data come back as a list of category datasets. The two ranking methods below
     * return lists of pie datasets instead.
     */
    List<DefaultCategoryDataset> barLineData(Map<String, Object> params);

    List<DefaultPieDataset> commoditySalesRankingData(Map<String, Object> params);

    List<DefaultPieDataset> categorySalesRankingData(Map<String, Object> params);
    /**
     * Upload reads use RowBounds slices, optionally narrowed by a begin and end time, as in the
     * order service.
     */
    List<OrderItem> getOrderItemUpload(RowBounds rowBounds);
    List<OrderItem> getOrderItemUpload(RowBounds rowBounds, Long beginTime, Long endTime);
    int updateUploadRetryCount(Long id, Integer retryCount);
    /**
     * Returns void and works from a params map, unlike updateUploadRetryCount above, which returns
     * an int and takes one record id.
     */
    void updateUploadStatus(Map<String, Object> params, Integer valueOf);
}

/*
 * Joins the BaseService, IUploadService and IInitService contracts for OrderInfo. Paged reads
 * return OrderInfoDto rows. For uploads, orders are read in RowBounds slices, and their state is
 * changed through a params map or a per-id retry count.
 */
package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.service.impl.IInitService;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

import tk.mybatis.mapper.entity.Example;

public interface IOrderInfoService extends BaseService<OrderInfo>, IUploadService, IInitService {
    PageInfo<OrderInfoDto> selectByPages(PageInfo<?> pageInfo, Example example);

    Integer countHangOrder();
    void fixBug();
    void initOrder(OrderInfoDto orderInfoDto);
    /**
     * Orders for upload are read in RowBounds slices; the overload narrows them by a begin and end
     * time.
     */
    List<com.hd.supermarket.model.OrderInfo> getOrderUpload(RowBounds rowBounds);
    List<com.hd.supermarket.model.OrderInfo> getOrderUpload(RowBounds rowBounds, Long beginTime, Long endTime);
    void updateUploadStatus(Map<String, Object> params, Integer valueOf);
    /**
     * Returns an int, while updateUploadStatus above returns void.
     */
    int updateUploadRetryCount(Long id, Integer retryCount);
}

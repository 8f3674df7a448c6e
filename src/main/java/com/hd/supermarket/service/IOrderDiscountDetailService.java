/*
 * Combines BaseService with InsertListService for batch inserts of OrderDiscountDetail, and reads
 * details back as DTOs by order code.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.OrderDiscountDetail;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;

import java.util.List;

public interface IOrderDiscountDetailService extends BaseService<OrderDiscountDetail>, InsertListService<OrderDiscountDetail> {
    List<OrderDiscountDetailDto> selectByOrderCode(String orderCode);
}

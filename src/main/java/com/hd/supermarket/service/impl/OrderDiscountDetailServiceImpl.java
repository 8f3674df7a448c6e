/*
 * Stores and reads the discount lines of an order through the generic mapper. insertList writes a
 * batch in one mapper call. selectByOrderCode matches the given code against the orderId property
 * and copies the entities into DTOs.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.OrderDiscountDetailMapper;
import com.hd.supermarket.model.OrderDiscountDetail;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.service.IOrderDiscountDetailService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class OrderDiscountDetailServiceImpl extends
        BaseServiceImpl<OrderDiscountDetail, OrderDiscountDetailMapper>
        implements IOrderDiscountDetailService {

    @Override
    public int insertList(List<OrderDiscountDetail> models) {
        return mapper.insertList(models);
    }

    @Override
    public List<OrderDiscountDetailDto> selectByOrderCode(String orderCode) {
        Example example = new Example(OrderDiscountDetail.class);
        // The lookup keys on the order code passed in, not on a row id.
        example.and().andEqualTo("orderId",orderCode);
        return Utils.copyProperties(mapper.selectByExample(example), OrderDiscountDetailDto.class);
    }
}

/*
 * Adds CRUD for OrderAddressEntity plus selectByParams, which returns OrderAddressDto rows
 * filtered by a parameter map.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.dto.OrderAddressDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface OrderAddressMapper extends Mapper<OrderAddressEntity> {
    List<OrderAddressDto> selectByParams(Map<String, Object> map);
}

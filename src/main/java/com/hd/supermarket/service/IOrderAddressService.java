/*
 * Declares two queries for OrderAddressDto. One takes a parameter map and returns a list; the
 * other is paged by PageInfo and filtered by a tk.mybatis Example.
 */
package com.hd.supermarket.service;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.dto.OrderAddressDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.Example;

public interface IOrderAddressService extends BaseService<OrderAddressEntity> {
    List<OrderAddressDto> selectByParams(Map<String, Object> params);
    PageInfo<OrderAddressDto> selectByPages(PageInfo<?> pageInfo, Example example);
}

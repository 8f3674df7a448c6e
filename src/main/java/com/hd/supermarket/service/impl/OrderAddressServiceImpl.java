/*
 * Searches order addresses through a custom mapper query driven by a parameter map. selectByPages
 * turns the column criteria of a tk.mybatis Example into that map, starts PageHelper paging and
 * runs selectByParams. The mapper's SQL therefore decides how each key filters, not the Example
 * itself.
 */
package com.hd.supermarket.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.mapper.OrderAddressMapper;
import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.service.IOrderAddressService;
import com.hd.supermarket.util.DateUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class OrderAddressServiceImpl extends
		BaseServiceImpl<OrderAddressEntity, OrderAddressMapper>
		implements IOrderAddressService {

	@Override
	public List<OrderAddressDto> selectByParams(Map<String, Object> map) {
		return mapper.selectByParams(map);
	}

	@Override
	public PageInfo<OrderAddressDto> selectByPages(PageInfo<?> pages, Example example) {


		Map<String, Object> map = new HashMap<>();

		// Paging is started before the loop, and the loop runs no query, so the page still applies
		// to the selectByParams call.
		PageHelper.startPage(pages.getPageNum(), pages.getPageSize());

		for (Example.Criteria criteria : example.getOredCriteria()) {

			List<Example.Criterion> allCriteria = criteria.getAllCriteria();

			for (Example.Criterion allCriterion : allCriteria) {
				String condition = allCriterion.getCondition();
				String value = allCriterion.getValue().toString();

				// The column is the first word of the condition, so "down_order_time >=" gives
				// down_order_time. A condition containing > maps to beginTime and one containing <
				// maps to endTime, with the epoch-millisecond value formatted as a date string.
				String key = condition.split(" ")[0].trim();
				if (key.equalsIgnoreCase("down_order_time") && condition.contains(">")) {
					map.put("beginTime", DateUtils.stampToDateStr(new Timestamp(Long.valueOf(value)), "yyyy-MM-dd HH:mm:ss"));
					continue;
				}
				if (key.equalsIgnoreCase("down_order_time") && condition.contains("<")) {
					map.put("endTime", DateUtils.stampToDateStr(new Timestamp(Long.valueOf(value)), "yyyy-MM-dd HH:mm:ss"));
					continue;
				}
				if (key.equalsIgnoreCase("order_id")) {
					map.put("orderIdLike", value);
					continue;
				}

				if (key.equalsIgnoreCase("delivery_type")) {
					map.put("deliveryType", value);
					continue;
				}
				// Other columns go in under their lower-cased name with the value as a string. A
				// repeated column overwrites the earlier value.
				map.put(key.toLowerCase(), value);
			}
		}
		List<OrderAddressDto> orderAddressDtos = selectByParams(map);

		PageInfo<OrderAddressDto> pageInfo = new PageInfo(orderAddressDtos);

		PageInfo<OrderAddressDto> result = new PageInfo<>();
		BeanUtils.copyProperties(pageInfo, result);

		result.setList(pageInfo.getList());

		return result;
	}

}

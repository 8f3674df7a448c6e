/*
 * Adds CRUD for OrderItem plus map-driven sales summary and item queries, an inline id shift and a
 * check over goods sales. The check drops expired orders, removes those matching payment_type and
 * groups the rest by shop_id.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.OrderItemDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OrderItemMapper extends Mapper<OrderItem> {
    List<OrderItemDto> selectSalesSummary(Map<String, Object> map);

    /**
     * Works the same way as the goods_sales shift: commodity_id 42 becomes 1000000042, and rows
     * already at or above 1000000000 are left untouched, so a repeat run does nothing to them.
     */
    @Update(" UPDATE order_item SET " +
            " commodity_id = commodity_id + 1000000000" +
            "        WHERE  1000000000 > commodity_id   AND " +
            "       shop_id IN (SELECT id FROM shop WHERE merchant_id IN (757,758,762,765,766));")
    void updateOldId();

    List<OrderItemDto> selectItemParams(Map<String, Object> map);

    /**
     * 检查goods_sales的合法性，剔除过期订单及满足payment_type的，并按shop_id分组
     *
     * @return
     */
    List<OrderItemDto> checkGoodsSales();
}

/*
 * Adds CRUD and batch insert for GoodsSalesEntity, plus one inline UPDATE that shifts goods ids
 * below 1000000000 for shops of the listed merchants.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.GoodsSalesEntity;

import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface GoodsSalesMapper extends Mapper<GoodsSalesEntity>, InsertListMapper<GoodsSalesEntity> {
    /**
     * Adds 1000000000 only where goods_id is still below it, so 42 becomes 1000000042 and is then
     * skipped. A second run leaves shifted rows unchanged.
     */
    @Update(" UPDATE goods_sales SET" +
            " goods_id = goods_id + 1000000000" +
            "        WHERE  1000000000 > goods_id   AND " +
            "       shop_id IN (SELECT id FROM shop WHERE merchant_id IN (757,758,762,765,766));")
    void updateOldId();
}

/*
 * Maps GoodsStockDto directly as the table type, with CRUD and batch insert plus custom statements
 * for maximum id and update time, full delete, map search and replace-insert.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.dto.GoodsStockDto;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface GoodsStockMapper extends Mapper<GoodsStockDto>, InsertListMapper<GoodsStockDto> {
    /**
     * 获取最大id
     * @return
     */
    Long getMaxId();

    /**
     * Returns the newest update time as a Long rather than a date type.
     */
    Long getMaxUpdateTime();

    /**
     * 删除所有库存
     */
    void deleteAll();

    /**
     * 获取库存
     * @param paramMap
     * @return
     */
    List<GoodsStockDto> search(Map<String, Object> paramMap);


    /**
     * 替换插入
     * @param gs
     */
    void replaceInsert(GoodsStockDto gs);
}

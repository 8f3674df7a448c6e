/*
 * Uses StockBackupsDetailDto itself as its entity. It adds a list batch insert and a parameterless
 * deleteAll on top of the generic CRUD.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.dto.StockBackupsDetailDto;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

public interface StockBackupsDetailMapper extends Mapper<StockBackupsDetailDto> {
    /**
     * 批量插入
     * @param details
     */
    void batchInsert(List<StockBackupsDetailDto> details);

    void deleteAll();
}

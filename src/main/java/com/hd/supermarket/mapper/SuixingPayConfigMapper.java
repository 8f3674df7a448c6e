/*
 * Suixing pay configuration storage. A hand-written insert, update, per-shop select and
 * argument-free delete sit beside the inherited generic CRUD.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.SuixingPayConfigEntity;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface SuixingPayConfigMapper  extends Mapper<SuixingPayConfigEntity> {

    void insertConfig(SuixingPayConfigEntity suixingPayConfigEntity);

    void updateConfig(SuixingPayConfigEntity suixingPayConfigEntity);

    SuixingPayConfigEntity selectConfig(@Param("shopId") Integer shopId);

    void deleteConfig();



}

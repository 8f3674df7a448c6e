/*
 * Stores BichengPayConfigEntity rows using generic tk.mybatis CRUD plus custom statements that
 * MyBatis binds by method name.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.BichengPayConfigEntity;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface BichengPayConfigMapper extends Mapper<BichengPayConfigEntity> {
    /**
     * 插入Bicheng支付信息
     * @param bichengPayConfigEntity
     */
    void insertConfig(BichengPayConfigEntity bichengPayConfigEntity);

    /**
     * 更新Bicheng支付信息
     * @param bichengPayConfigEntity
     */
    void updateConfig(BichengPayConfigEntity bichengPayConfigEntity);

    /**
     * 查询Bicheng支付信息
     * @return
     */
    BichengPayConfigEntity selectConfig(@Param("shopId") Integer shopId);

    /**
     * 删除Bicheng支付信息
     */
    void deleteConfig();

    /**
     * 插入或更新BichengPayConfig
     * @param bichengPayConfigEntity
     * @return
     */
    int replaceInsert(BichengPayConfigEntity bichengPayConfigEntity);
}

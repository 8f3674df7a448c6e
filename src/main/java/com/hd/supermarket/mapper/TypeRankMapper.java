/*
 * Generic CRUD for TypeRankEntity plus a custom list insert and a single-row replaceRank
 * statement.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.TypeRankEntity;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

public interface TypeRankMapper extends Mapper<TypeRankEntity> {

    void insertList_2(List<TypeRankEntity> typeRankEntities);

    void replaceRank(TypeRankEntity typeRankEntity);
}

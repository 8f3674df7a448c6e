package com.hd.supermarket.service;

import com.hd.supermarket.model.TypeRankEntity;

import java.util.List;

import tk.mybatis.mapper.entity.Example;

public interface ITypeRankService {

    List<TypeRankEntity> getRank(Example example);

    void insertRank(List<TypeRankEntity> typeRankEntities);

    void delRank(Integer type);

    /**
     * Takes a whole rank list plus an isAdd flag and a type, unlike updateRank with its single
     * entity.
     */
    void editRank(List<TypeRankEntity> rankEntities, Integer isAdd, Integer type);

    void updateRank(TypeRankEntity typeRankEntity);

}

/*
 * Declares rank operations on TypeRankEntity without extending BaseService. Reads are filtered by
 * a tk.mybatis Example, and editRank takes a list together with an Integer id and a printer id.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.TypeRankEntity;

import java.util.List;

import tk.mybatis.mapper.entity.Example;

public interface ITypeRankService {

    List<TypeRankEntity> getRank(Example example);

    void insertRank(List<TypeRankEntity> typeRankEntities);

    void delRank(Integer id);

    void editRank(List<TypeRankEntity> typeRankEntities, Integer id, Integer printerId);

    void updateRank(TypeRankEntity typeRankEntity);

}

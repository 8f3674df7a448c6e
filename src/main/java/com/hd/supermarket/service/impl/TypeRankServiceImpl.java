/*
 * Reads, inserts, deletes and replaces type rank rows by delegating to TypeRankMapper; editRank
 * combines delete and insert so one type's ranks can be swapped as a whole.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.TypeRankMapper;
import com.hd.supermarket.model.TypeRankEntity;
import com.hd.supermarket.service.ITypeRankService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 类功能说明：类别服务接口实现类
 */
@Service
public class TypeRankServiceImpl implements ITypeRankService {
    @Autowired
    private TypeRankMapper typeRankMapper;

    @Override
    public List<TypeRankEntity> getRank(Example example) {
        return typeRankMapper.selectByExample(example);
    }

    @Override
    public void insertRank(List<TypeRankEntity> rankEntities) {
        typeRankMapper.insertList_2(rankEntities);
    }

    @Override
    public void delRank(Integer type) {
        Example example = new Example(TypeRankEntity.class);
        example.and().andEqualTo("type", type);
        typeRankMapper.deleteByExample(example);
    }

    @Override
    public void editRank(List<TypeRankEntity> rankEntities, Integer isAdd, Integer type) {
        // When isAdd equals Utils.ONE, every stored row of this type is removed first, so the list
        // replaces that type's ranks; any other value, null included, appends the list to the rows
        // already stored.
        if (Utils.ONE.equals(isAdd)) {
            delRank(type);
        }
        typeRankMapper.insertList_2(rankEntities);
    }

    @Override
    public void updateRank(TypeRankEntity rankEntity) {
        typeRankMapper.replaceRank(rankEntity);
    }
}

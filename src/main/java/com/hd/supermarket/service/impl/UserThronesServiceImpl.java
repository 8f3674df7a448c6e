/*
 * Manages user thrones rows: dataExchange deletes all rows and inserts the given list in one
 * transaction, and editUser uses selectThronesByUserId to look up a user's row.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.UserThronesMapper;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.service.IUserThronesService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class UserThronesServiceImpl extends BaseServiceImpl<UserThronesEntity,UserThronesMapper> implements IUserThronesService
{
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int dataExchange(List<UserThronesEntity> models)
    {
        // An empty list returns 0 and keeps the existing rows.
        if (Utils.isNotEmpty(models))
        {
            mapper.delete(new UserThronesEntity());
            return models.stream().mapToInt(mapper::insertSelective).sum();
        }
        return 0;
    }

    @Override
    public UserThronesEntity selectThronesByUserId(Long userId)
    {
        Example example = new Example(UserThronesEntity.class);
        example.and().andEqualTo("userId",userId);
        List<UserThronesEntity> list = mapper.selectByExample(example);
        // Returns the first of several matches, or null when the user has no row.
        if (!list.isEmpty()) return list.get(0);
        return null;
    }
}

/*
 * Redeclares BaseService's dataExchange for UserThronesEntity lists and adds a lookup of one
 * entity by Long user id.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.UserThronesEntity;

import java.util.List;

public interface IUserThronesService extends BaseService<UserThronesEntity> {
    @Override
    int dataExchange(List<UserThronesEntity> list);

    UserThronesEntity selectThronesByUserId(Long userId);
}

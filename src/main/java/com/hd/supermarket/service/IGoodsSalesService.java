/*
 * Goods sales service on the CRUD base, adding batch insert of a list and updateOldId.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.model.GoodsSalesEntity;

import java.util.List;

public interface IGoodsSalesService extends BaseService<GoodsSalesEntity> {

    int insertList(List<GoodsSalesEntity> entitys);

    void updateOldId();
}

/*
 * Data access for PaymentRecord rows. Generic single-table CRUD, list batch insert and insert with
 * generated keys come from tk.mybatis, and selectParams adds one query driven by a parameter map.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.PaymentRecord;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.common.special.InsertUseGeneratedKeysMapper;

public interface PaymentRecordMapper extends Mapper<PaymentRecord>, InsertListMapper<PaymentRecord>, InsertUseGeneratedKeysMapper<PaymentRecord> {

    List<PaymentRecord> selectParams(Map<String, Object> params);
}

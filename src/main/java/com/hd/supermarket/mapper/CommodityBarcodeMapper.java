/*
 * Adds generic CRUD and batch list insert for CommodityBarcode rows, with no custom statements.
 */
package com.hd.supermarket.mapper;

import com.hd.supermarket.model.CommodityBarcode;

import tk.mybatis.mapper.additional.insert.InsertListMapper;
import tk.mybatis.mapper.common.Mapper;

public interface CommodityBarcodeMapper extends Mapper<CommodityBarcode>, InsertListMapper<CommodityBarcode> {
}

package com.hd.supermarket.service;

import com.hd.supermarket.model.CommodityBarcode;

import java.util.List;

/**
 * 商品条码的服务
 */
public interface ICommodityBarcodeService extends BaseService<CommodityBarcode> {

	/**
	 * 保存条码列表
	 */
	@Override
	public int dataExchange(List<CommodityBarcode> list);
}

/*
 * Replaces every stored commodity barcode with the given list inside one transaction: a delete
 * matching a freshly built entity runs first, then each model is inserted and the affected-row
 * counts are summed.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.CommodityBarcodeMapper;
import com.hd.supermarket.model.CommodityBarcode;
import com.hd.supermarket.service.ICommodityBarcodeService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommodityBarcodeServiceImpl extends BaseServiceImpl<CommodityBarcode, CommodityBarcodeMapper> implements ICommodityBarcodeService {

    @Override
    @Transactional
    public int dataExchange(List<CommodityBarcode> models) {
        // There is no empty-list guard here, so an empty list still runs this delete and the
        // method returns 0.
        mapper.delete(new CommodityBarcode());
        // insertSelective returns the affected rows per model, so the sum is the number of rows
        // inserted, for example 3 models give 3.
        return models.stream().mapToInt(mapper::insertSelective).sum();
    }
}

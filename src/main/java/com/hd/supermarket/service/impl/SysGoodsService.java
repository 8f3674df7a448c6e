/*
 * Looks up a goods record by barcode and copies a goods record's fields onto a commodity. Barcodes
 * that are empty, non-numeric or too short are rejected before any query runs.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.mapper.SysGoodsMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.SysGoods;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.ISysGoodsService;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class SysGoodsService extends BaseServiceImpl<SysGoods, SysGoodsMapper> implements ISysGoodsService {
    @Override
    public ServiceResult<SysGoods> search(String barcode) {
        // The length test uses the trimmed value, so a seven-digit code such as "1234567" fails,
        // while the untrimmed string is what gets queried.
        if (Utils.isEmpty(barcode) || !Utils.isNumber(barcode)
                || barcode.trim().length() < 8) {
            log.error("error barCode:[{}]", barcode);
            return ServiceResult.failure(null);
        }

        Example example = new Example(SysGoods.class);
        example.and().andEqualTo("barcode", barcode);

        List<SysGoods> sysGoodsList = selectByExample(example);
        if (Utils.isEmpty(sysGoodsList)) {
            return ServiceResult.failure("result null");
        }

        // When several rows share the barcode, only the first one returned is used.
        return ServiceResult.success(sysGoodsList.get(0));

    }

    @Override
    public Commodity toCommodity(SysGoods sysGoodsEntity, Commodity commodityEntity) {

        if (sysGoodsEntity == null) return null;

        // A null target gets a new Commodity; otherwise the caller's object is changed in place
        // and returned.
        commodityEntity = commodityEntity == null ? new Commodity() : commodityEntity;

        commodityEntity.setName(sysGoodsEntity.getItemName());//名字
        commodityEntity.setSpell(sysGoodsEntity.getPym());//拼音
        commodityEntity.setPackingUnit(sysGoodsEntity.getUnitNo());//单位
        commodityEntity.setBarCode(sysGoodsEntity.getBarcode()); //bar
        commodityEntity.setPlaceOfOrigin(sysGoodsEntity.getItemArea());//产地

        // A null image leaves the target's existing image as it was, while the fields above are
        // overwritten even with null.
        if (sysGoodsEntity.getImage() != null) {
            commodityEntity.setImage(sysGoodsEntity.getImage());
        }

        return commodityEntity;

    }
}

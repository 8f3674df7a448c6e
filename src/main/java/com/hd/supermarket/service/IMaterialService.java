/*
 * Declares lookups of MaterialEntity rows by a Long merchant food id, plus a static helper that
 * turns a GoodsItemDto into a MaterialDto and fills the remaining fields from the local commodity
 * record when one exists.
 */
package com.hd.supermarket.service;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.beans.BeanUtils;

public interface IMaterialService extends BaseService<MaterialEntity> {

    void updateMaterial(Commodity commodity);

    List<MaterialEntity> selectByMerchantFoodId(Long merchantFoodId);

    public boolean isMaterial(Long merchantFoodId);

    List<MaterialEntity> searchRemote(Long merchantFoodId);

    /**
     * Static, so callers use it without an implementation instance; a null goods returns null
     * before anything is built.
     */
    public static MaterialDto createMaterialEntity(GoodsItemDto goods) {
        if (goods == null) return null;
        MaterialDto material = new MaterialDto();
        // Spring copies same-named properties first; the explicit setters below then fill fields
        // whose names differ between the two types and override whatever the copy set.
        BeanUtils.copyProperties(goods, material);
        material.setMaterialFoodId(goods.getMerchantFoodId());
        material.setGoodsId(goods.getGoodsId());
        material.setBarCode(goods.getBarcode());
        material.setName(goods.getGoodsName());
        // The goods price becomes the material's cost price, and the goods total count becomes its
        // quantity.
        material.setCostPrice(goods.getPrice());
        material.setQuantity(goods.getTotalCount());

        // Looks up the commodity by goods id through the GetSqlite singleton's commodity service.
        Commodity commodity = GetSqlite.getInstance().getCommodityService()
                .selectByPrimaryKey(goods.getGoodsId());

        if (commodity != null) {
            material.setSpell(commodity.getSpell());
            material.setCategoryId(commodity.getCommodityClassifyId1());
            material.setPackingUnit(commodity.getPackingUnit());
            material.setCode(commodity.getCode());
        } else {
            material.setSpell(Utils.getPinYinHeadChar(material.getName()));
            material.setCategoryId(0L);
            material.setPackingUnit("");
            material.setCode(null);
        }
        return material;
    }
}

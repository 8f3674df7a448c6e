/*
 * Keeps the table of raw materials that link a commodity used as a material (materialFoodId) to
 * the commodity whose recipe uses it (merchantFoodId). Rows come from a bulk exchange, from
 * commodity edits through updateMaterial, or from a remote service. Before a row is stored,
 * initMaterial resolves its local goods id by looking up the commodity with the same merchant
 * commodity id in the session's shop. Lookups by owning food or by material id read the local
 * table only.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.mapper.MaterialMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.service.IMaterialService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 原材料服务实现类
 */
@Service
public class MaterialServiceImpl extends BaseServiceImpl<MaterialEntity, MaterialMapper> implements IMaterialService {

    @Autowired
    private CommodityMapper commodityMapper;

    @Override
    public int dataExchange(List<MaterialEntity>  materialEntities) {
        if (materialEntities == null || materialEntities.isEmpty()) {
            return 0;
        }
        // Deletes every existing row (an empty entity gives no conditions), but only after the
        // empty-input check above, so an empty list never clears the table.
        mapper.delete(new MaterialEntity());
        for (MaterialEntity materialEntity : materialEntities) {
            initMaterial(materialEntity);
        }
        // Returns the sum of rows reported by each insert, e.g. three materials each inserted
        // gives 3.
        return materialEntities.stream().mapToInt(mapper::insertSelective).sum();
    }

    private void initMaterial(MaterialEntity materialEntity){
        // 初始化商品id
        materialEntity.setGoodsId(0L);

        // 设置默认数量
        if(materialEntity.getQuantity() == null){
            materialEntity.setQuantity(BigDecimal.ZERO);
        }

        // 查询商品信息
        Example commodityExample = new Example(Commodity.class);
        // RowBounds(0, 1) keeps only the first match. When no commodity in the current shop
        // matches, goodsId stays at the 0 set above.
        commodityExample.and().andEqualTo("shopId", Session.currentSession().getShopId())
                .andEqualTo("merchantCommodityId", materialEntity.getMaterialFoodId());
        List<Commodity> cList = commodityMapper.selectByExampleAndRowBounds(commodityExample, new RowBounds(0, 1));
        if (cList.size() > 0) {
            materialEntity.setGoodsId(cList.get(0).getId());
        }
    }

    @Override
    public void updateMaterial(Commodity commodity) {
        // 原材料无效化
        if(commodity == null ){
            return;
        }else if(Utils.greaterZero(commodity.getIsDelete())){
            Example example = new Example(MaterialEntity.class);
            example.and().andEqualTo("materialFoodId", commodity.getMerchantCommodityId());
            example.or().andEqualTo("merchantFoodId", commodity.getMerchantCommodityId());
            mapper.deleteByExample(example);
            return;
        }

        // 更新对应商品的原材料信息
        MaterialEntity materialEntity = new MaterialEntity();
        materialEntity.setMaterialFoodId(commodity.getMerchantCommodityId());
        materialEntity.setGoodsId(commodity.getId());
        materialEntity.setBarCode(commodity.getBarCode());
        materialEntity.setCode(commodity.getCode());
        materialEntity.setName(commodity.getName());
        materialEntity.setCategoryId(commodity.getCommodityClassifyId1());
        materialEntity.setSpell(commodity.getSpell());
        materialEntity.setPackingUnit(commodity.getPackingUnit());

        Example example = new Example(MaterialEntity.class);
        example.and().andEqualTo("materialFoodId", materialEntity.getMaterialFoodId());
        // Selective update: every row that uses this commodity as a material gets its new goods
        // id, codes, name, category and unit, and null commodity fields leave the stored values
        // alone.
        mapper.updateByExampleSelective(materialEntity, example);

        // A missing or empty material list keeps the commodity's existing recipe rows instead of
        // deleting them.
        if (commodity.getMaterials() == null || commodity.getMaterials().size() == 0) {
            return;
        } else {
            // clear() drops the materialFoodId criterion, so the reused example matches only on
            // merchantFoodId.
            example.clear();
            example.and().andEqualTo("merchantFoodId", commodity.getMerchantCommodityId());
            mapper.deleteByExample(example);
        }

        for (MaterialEntity entity : commodity.getMaterials()) {
            initMaterial(entity);
            try {
                // Ids that Utils.greaterZero rejects are set to null so the insert generates a
                // key. If an insert throws, for example because a row with that id was kept, the
                // entity is written by primary key instead.
                if(!Utils.greaterZero(entity.getId())){entity.setId(null);}
                mapper.insertSelective(entity);
            } catch (Exception e) {
                mapper.updateByPrimaryKeySelective(entity);
            }
        }
    }

    @Override
    public List<MaterialEntity> selectByMerchantFoodId(Long merchantFoodId) {
        Example example = new Example(MaterialEntity.class);
        example.and().andEqualTo("merchantFoodId", merchantFoodId);

        List<MaterialEntity> list = mapper.selectByExample(example);
        if(list == null){
            return new ArrayList<MaterialEntity>();
        }else{
            return list;
        }
    }

    @Override
    public boolean isMaterial(Long materialMerchantFoodId) {
        Example example = new Example(MaterialEntity.class);
        example.and().andEqualTo("materialFoodId", materialMerchantFoodId);
        return Utils.greaterZero(mapper.selectCountByExample(example));
    }

    /**
     * 搜索远程服务器原材料
     */
    @Override
    public List<MaterialEntity> searchRemote(Long merchantCommodityId) {
        try {
            // Path is the material endpoint, then the session merchant id, then the commodity id:
            // merchant 12 and commodity 345 give ".../12/345".
            String result = HttpRequestUtils.doGet(App.RURL.COMMODITY_MATERIAL.concat("/")
                    +  Session.currentSession().getMerchantId() + "/" + merchantCommodityId);
            JSONObject jsonObject = JSONObject.parseObject(result);
            // Only a reply whose code equals Utils.ZERO is parsed. Any other code, or any
            // exception (which is logged), yields an empty list.
            if(Utils.ZERO.equals(jsonObject.getInteger("code"))){
                return JsonUtils.toJavaArray(jsonObject.getString("result"), MaterialEntity.class);
            }
        } catch (Exception e) {
            log.error("获取服务器原材料失败", e);
        }
        return new ArrayList<MaterialEntity>();
    }
}

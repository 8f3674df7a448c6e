/*
 * Moves merchant parameter settings between the remote sync service, an in-memory cache and the
 * local table, and moves print templates between local config and that table.
 * getMerchantParameterSetting reads the cache first and fills it from the remote service on a
 * miss. parameterUpload copies one print template from ConfigProperties into the current
 * merchant's row; parameterSync copies one back from the table into ConfigProperties. The
 * printType keys "print1" through "print31" choose the column in both directions.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.CachePool;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MerchantParamsSynchronized;
import com.hd.supermarket.mapper.MerchantParameterSettingMapper;
import com.hd.supermarket.model.MerchantParameterSettingEntity;
import com.hd.supermarket.printer.StyleBean;
import com.hd.supermarket.service.IMerchantParameterSettingService;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class MerchantParameterSettingServiceImpl extends BaseServiceImpl<MerchantParameterSettingEntity, MerchantParameterSettingMapper> implements IMerchantParameterSettingService {


    @Override
    @Transactional
    public void exchangeData(MerchantParameterSettingEntity merchantParameterSettingEntityList) {
        // Clears the table with a blank entity as the match, then inserts the new row.
        // @Transactional makes both steps commit or roll back together; a null argument leaves the
        // table emptied.
        mapper.delete(new MerchantParameterSettingEntity());
        if (merchantParameterSettingEntityList != null) {
            mapper.insertSelective(merchantParameterSettingEntityList);
        }
    }

    @Override
    public MerchantParameterSettingEntity getMerchantParameterSetting() {
        Object ifPresent = CachePool.getCache().getIfPresent(CachePool.merchantParameterSetting);
        if (Objects.nonNull(ifPresent)) {
            // The cached value is the raw JSON data from the remote call, so it is serialized and
            // parsed again to turn it into the entity.
            return JSONObject.parseObject(JSON.toJSONString(ifPresent) , MerchantParameterSettingEntity.class);
        }else{
            JSONObject merchantParams = MerchantParamsSynchronized.getMerchantParams();
            String returnCode = merchantParams.getString("returnCode");
            if ("ok".equals(returnCode)) {
                JSONObject data = merchantParams.getJSONObject("data");
                MerchantParameterSettingEntity merchantParameterSettingEntity = JSON.parseObject(data.toJSONString(), MerchantParameterSettingEntity.class);
                // Only a successful response is cached. On a failure nothing is stored, so the
                // next call asks the remote service again, and this one returns null.
                CachePool.getCache().put(CachePool.merchantParameterSetting , data);
                return merchantParameterSettingEntity;
            }
        }
        return null;
    }

    @Override
    public JSONObject editMerchantParameterSetting(MerchantParameterSettingEntity merchantParameterSettingEntity) {
        // Converts the entity to a JSONObject for the remote edit. Neither the cache nor the local
        // table is updated here.
        JSONObject parseObject = JSON.parseObject(JSON.toJSONString(merchantParameterSettingEntity));
        return MerchantParamsSynchronized.editMerchantParams(parseObject);
    }

    /**
     * #打印相关
     * print1 = 前台销售订单打印
     * print11 = 网络订单打印
     * print3 = 物料领用打印
     * print4 = 调拨单打印
     * print5 = 报损单打印
     * print6 = 盘点单打印
     * print7 = 拆包单打印
     * print31 = 采购订单打印模板
     */
    @Override
    public JSONObject parameterUpload(String printType) {
        JSONObject jsonObject = new JSONObject();
        StyleBean printStyle = ConfigProperties.getPrintStyle(printType);
        // The print style from local config is stored as a JSON string in the column that matches
        // printType.
        JSONObject printJson = JSON.parseObject(JSON.toJSONString(printStyle));


        MerchantParameterSettingEntity settingEntity = new MerchantParameterSettingEntity();
        switch (printType) {
            case "print1":
                settingEntity.setPrintReceiptOrder(printJson.toString());
                break;
            case "print11":
                settingEntity.setPrintOnlineOrder(printJson.toString());
                break;
            case "print31":
                settingEntity.setPrintPurchaseOrder(printJson.toString());
                break;
            case "print3":
                settingEntity.setPrintMaterialOrder(printJson.toString());
                break;
            case "print4":
                settingEntity.setPrintAllocationOrder(printJson.toString());
                break;
            case "print5":
                settingEntity.setPrintLossOrder(printJson.toString());
                break;
            case "print6":
                settingEntity.setPrintInventoryOrder(printJson.toString());
                break;
            case "print7":
                settingEntity.setPrintPackSplitOrder(printJson.toString());
                break;
        }


        // updateByExampleSelective writes only the non-null fields, so the other print columns of
        // the current merchant's row keep their values. An unknown printType sets no field, yet
        // "ok" is still returned.
        Example example = new Example(MerchantParameterSettingEntity.class);
        example.and().andEqualTo("merchantId", Session.currentSession().getMerchantId());
        mapper.updateByExampleSelective(settingEntity, example);

        jsonObject.put("returnCode", "ok");
        jsonObject.put("message", "success");

        return jsonObject;
    }


    public JSONObject parameterSync(String printType) {
        JSONObject jsonObject = new JSONObject();
        List<MerchantParameterSettingEntity> merchantParameterSettingEntities = mapper.selectAll();
        // Uses the first row of the local table; an empty table makes get(0) throw.
        MerchantParameterSettingEntity merchantParameterSettingEntity = merchantParameterSettingEntities.get(0);
        String printJson = "";
        switch (printType) {
            case "print1":
                printJson = merchantParameterSettingEntity.getPrintReceiptOrder();
                break;
            case "print11":
                printJson = merchantParameterSettingEntity.getPrintOnlineOrder();
                break;
            case "print31":
                printJson = merchantParameterSettingEntity.getPrintPurchaseOrder();
                break;
            case "print3":
                printJson = merchantParameterSettingEntity.getPrintMaterialOrder();
                break;
            case "print4":
                printJson = merchantParameterSettingEntity.getPrintAllocationOrder();
                break;
            case "print5":
                printJson = merchantParameterSettingEntity.getPrintLossOrder();
                break;
            case "print6":
                printJson = merchantParameterSettingEntity.getPrintInventoryOrder();
                break;
            case "print7":
                printJson = merchantParameterSettingEntity.getPrintPackSplitOrder();
                break;
        }

        // An unknown printType writes an empty string under that key, and a null column value is
        // passed on as null.
        ConfigProperties.setString(printType, printJson);

        jsonObject.put("returnCode", "ok");
        jsonObject.put("message", "success");
        return jsonObject;
    }


}

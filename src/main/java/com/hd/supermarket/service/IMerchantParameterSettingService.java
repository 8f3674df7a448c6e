/*
 * Declares operations on one MerchantParameterSettingEntity. getMerchantParameterSetting takes no
 * key and returns one entity, editing returns a JSONObject, and upload takes the shop id as a
 * String rather than an Integer.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.MerchantParameterSettingEntity;

public interface IMerchantParameterSettingService extends BaseService<MerchantParameterSettingEntity> {
    void exchangeData(MerchantParameterSettingEntity merchantParameterSettingEntity);

    MerchantParameterSettingEntity getMerchantParameterSetting();

    JSONObject editMerchantParameterSetting(MerchantParameterSettingEntity merchantParameterSettingEntity);

    JSONObject parameterUpload(String shopId);
}

/*
 * Declares reading, editing and exchanging the merchant parameter settings entity. The getter
 * takes no arguments, while edits and uploads answer with a JSONObject.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.MerchantParameterSettingEntity;

public interface IMerchantParameterSettingService extends BaseService<MerchantParameterSettingEntity> {
    void exchangeData(MerchantParameterSettingEntity merchantParameterSettingEntity);

    MerchantParameterSettingEntity getMerchantParameterSetting();

    JSONObject editMerchantParameterSetting(MerchantParameterSettingEntity merchantParameterSettingEntity);

    /**
     * Takes the print type as a String key, such as "print1".
     */
    JSONObject parameterUpload(String printType);
}

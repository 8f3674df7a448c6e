/*
 * Declares access to SuixingPayConfigEntity without extending BaseService. selectConfig is keyed
 * by an Integer shop id, deleteConfig takes no key, and editConfigAndUpload takes a Boolean
 * isUpload flag alongside the entity.
 */
package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.SuixingPayConfigEntity;

import org.apache.ibatis.annotations.Param;

public interface ISuixingPayConfigService {

    void insertConfig(SuixingPayConfigEntity config);

    void updateConfig(SuixingPayConfigEntity config);

    SuixingPayConfigEntity selectConfig(@Param("shopId") Integer shopId);

    void deleteConfig();

    void dataChange(SuixingPayConfigEntity suixingPayConfigEntity);

    JSONObject editConfigAndUpload(SuixingPayConfigEntity suixingPayConfigEntity, Boolean isUpload);

}

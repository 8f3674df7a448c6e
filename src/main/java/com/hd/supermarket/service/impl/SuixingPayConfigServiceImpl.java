/*
 * Stores the shop's Suixing pay configuration locally and syncs it with a remote service.
 * editConfigAndUpload stamps the entity with the session's user, merchant and shop ids, posts it
 * signed, and on an "ok" reply either updates or inserts the local row. dataChange replaces the
 * local configuration wholesale.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.SuixingPayConfigMapper;
import com.hd.supermarket.model.SuixingPayConfigEntity;
import com.hd.supermarket.service.ISuixingPayConfigService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SuixingPayConfigServiceImpl implements ISuixingPayConfigService {
    @Autowired
    private SuixingPayConfigMapper suixingPayConfigMapper;

    @Override
    public void insertConfig(SuixingPayConfigEntity suixingPayConfigEntity) {
        suixingPayConfigMapper.insertConfig(suixingPayConfigEntity);
    }

    @Override
    public void updateConfig(SuixingPayConfigEntity suixingPayConfigEntity) {
        suixingPayConfigMapper.updateConfig(suixingPayConfigEntity);
    }

    @Override
    public SuixingPayConfigEntity selectConfig(Integer shopId) {
        return suixingPayConfigMapper.selectConfig(shopId);
    }

    @Override
    public void deleteConfig() {
        suixingPayConfigMapper.deleteConfig();
    }

    @Override
    @Transactional
    public void dataChange(SuixingPayConfigEntity suixingPayConfigEntity) {
        // deleteConfig takes no filter and clears the stored configuration; running it in the same
        // transaction as the insert means a failing insert rolls the delete back too.
        this.deleteConfig();
        if (suixingPayConfigEntity != null) {
            insertConfig(suixingPayConfigEntity);
        }
    }

    @Override
    public JSONObject editConfigAndUpload(SuixingPayConfigEntity suixingPayConfigEntity, Boolean isUpload) {
        suixingPayConfigEntity.setCreateBy(Session.currentSession().getUserId().intValue());
        suixingPayConfigEntity.setMerchantId(Session.currentSession().getMerchantId().intValue());
        suixingPayConfigEntity.setShopId(Session.currentSession().getShopId().intValue());
        //上传和更新本地去除一些不需要的字段
        suixingPayConfigEntity.setCreateTime(null);
        suixingPayConfigEntity.setUpdateTime(null);

        JSONObject json = JSON.parseObject(JSON.toJSONString(suixingPayConfigEntity));
        String paraJson = Utils.generateSignature(json);
        JSONObject object = HttpRequestUtils.httpPost(App.SuiXingPay.EDIT_URL,
                paraJson, HttpRequestUtils.FORM_DATA, Utils.ZERO);
        String code = object.getString("returnCode");

        //成功
        if ("ok".equals(code)) {
            // The reply's result is parsed only to obtain the orgId assigned remotely.
            SuixingPayConfigEntity payConfigEntity = JSON.parseObject(object.getString("result"), SuixingPayConfigEntity.class);
            String orgId = payConfigEntity.getOrgId();
            suixingPayConfigEntity.setUpdateTime(DateUtils.nowDateTime());
            // true updates the existing local row; false inserts a new one, using the returned
            // orgId or the fixed fallback when it is empty.
            if (isUpload) {
                updateConfig(suixingPayConfigEntity);
            } else {
                //如果上传的时候orgId不存在则用默认做主键id，使用主要是用以上传成功后本地拿到orgId
                suixingPayConfigEntity.setOrgId(Utils.isNotEmpty(orgId) ? orgId : "YOUR_ORG_ID");
                suixingPayConfigEntity.setCreateTime(DateUtils.nowDateTime());
                insertConfig(suixingPayConfigEntity);
            }
        }
        // The remote reply is returned either way; any returnCode other than "ok" leaves local
        // data unchanged.
        return object;
    }


}

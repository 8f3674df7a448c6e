/*
 * Saves the current shop's payment configuration locally and can also push it to the server. The
 * one-argument insertConfig stamps the session's shop id and one timestamp as both create and
 * update time, then delegates with sync on. The two-argument form rewrites both keys through
 * Utils.strReplace and stores the entity through the mapper. When syncing, it posts a signed copy
 * to the server's edit endpoint. getConfig reads back by the session's shop id.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.BichengPayConfigMapper;
import com.hd.supermarket.model.BichengPayConfigEntity;
import com.hd.supermarket.service.IBichengPayConfigService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BichengPayConfigServiceImpl implements IBichengPayConfigService {

    private static Logger logger = LoggerFactory.getLogger(BichengPayConfigEntity.class);

    @Autowired
    private BichengPayConfigMapper bichengPayConfigMapper;

    @Override
    public int insertConfig(BichengPayConfigEntity bichengPayConfig){
        bichengPayConfig.setShopId(Session.currentSession().getShopId().intValue());
        String nowDateTime = DateUtils.nowDateTime();
        bichengPayConfig.setCreateTime(nowDateTime);
        bichengPayConfig.setUpdateTime(nowDateTime);
        return  insertConfig(bichengPayConfig,Boolean.TRUE);
    }


    @Override
    public int insertConfig(BichengPayConfigEntity bichengPayConfig,Boolean isSync){
        try{

            String privateKey = bichengPayConfig.getPrivateKey();
            String publicKey = bichengPayConfig.getPublicKey();
            // Keys are rewritten before both the local write and the sync, so both receive the
            // same text.
            bichengPayConfig.setPrivateKey(Utils.strReplace(privateKey));
            bichengPayConfig.setPublicKey(Utils.strReplace(publicKey));

            int insert = bichengPayConfigMapper.replaceInsert(bichengPayConfig);

            // Without sync, the mapper's return value is passed through unchanged; a null isSync
            // throws on unboxing and ends in the catch, returning 0.
            if(!isSync){//不需要同步到服务端
                return insert;
            }

            String url = App.Server.SERVER_URL+"bicheng/pcSet/config/edit";
            // The merchant id is set only after the local write, so it reaches the sync payload
            // but not the stored row.
            bichengPayConfig.setMerchantId(Session.currentSession().getMerchantId().intValue());
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(bichengPayConfig));
            // The whole entity is serialized to JSON, signed by Utils.generateSignature, and sent
            // as form data.
            jsonObject = HttpRequestUtils.httpPost(url, Utils.generateSignature(jsonObject), HttpRequestUtils.FORM_DATA,Utils.ZERO);
            logger.info("同步必诚付："+JSON.toJSONString(jsonObject));
            Integer code = jsonObject.getInteger("code");
            // Returns 1 only when the server reports code 0. Any other code, or any exception,
            // returns 0 without logging, even though the local row has already been saved.
            if(Utils.ZERO.equals(code)){
                return Utils.ONE;
            }else{
                return Utils.ZERO;
            }
        }catch (Exception e){
            return Utils.ZERO;
        }
    }

    @Override
    public BichengPayConfigEntity getConfig() {
        return bichengPayConfigMapper.selectConfig(Session.currentSession().getShopId().intValue());
    }

}

/*
 * Manages commodity classifications for the current session's merchant and keeps a local table in
 * step with a remote service. Add, edit and delete first check locally: the name is present, no
 * other row has the same name under the same parent, and there are no child classifications or
 * live commodities. They then call the remote endpoint over HTTP and write the server's answer
 * into the local table. When add or edit gets the timeout code, query polls until the record can
 * be found, and that record is stored locally. dataExchange replaces the local table with a batch,
 * and the search methods read from it.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.DataExchangeSynchronized;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.mapper.CommodityClassifyMapper;
import com.hd.supermarket.mapper.CommodityMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.service.ICommodityClassifyService;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * The mapper, log and the insert, select, update and delete helpers used below are inherited from
 * BaseServiceImpl.
 */
@Service
public class CommodityClassifyServiceImpl extends BaseServiceImpl<CommodityClassify, CommodityClassifyMapper> implements ICommodityClassifyService {

    @Autowired
    private ICommodityService commodityService;
    /**
     * Used only by hasCommodity to count commodities that are not deleted.
     */
    @Autowired
    private CommodityMapper commodityMapper;

    /**
     * Runs as one transaction, and rollbackFor covers checked exceptions, so an insert that fails
     * partway restores the deleted rows. When the list is empty, nothing is deleted and 0 is
     * returned.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int dataExchange(List<CommodityClassify> models) {
        if (Utils.isNotEmpty(models)){
            // The blank template is the delete condition. The delete has to run before the inserts
            // so that the batch replaces the old rows instead of adding to them.
            mapper.delete(new CommodityClassify());
            // Returns the sum of affected-row counts, so three models that insert one row each
            // return 3.
            return models.stream().mapToInt(mapper::insertSelective).sum();
        }

        return 0;
    }

    @Override
    public List<CommodityClassify> search(long parentLevel) {
        // A caller passing 0 gets rows stored with parentLevel -1. Any other value is matched as
        // given.
        if (parentLevel == 0){
            parentLevel =-1;
        }
        Example example = new Example(CommodityClassify.class);
        example.and().andEqualTo("merchantId", Session.currentSession().getMerchantId()).andEqualTo("parentLevel",parentLevel);
        example.setOrderByClause("id asc");
        return mapper.selectByExample(example);
    }

    @Override
    public List<CommodityClassify> searchHasCommodity(boolean isPreinstall, Long companyId) {
        Map<String,Object> params = new HashMap<>();
        // Each key is put only when it applies, so isPreinstall false or a companyId that is not
        // positive leaves that key out of params.
        if (isPreinstall){
            params.put("isPreinstall",isPreinstall);
        }
        if (Utils.greaterZero(companyId)){
            params.put("companyId",companyId);
        }

        return mapper.searchHasCommodity(params);
    }

    @Override
    public List<CommodityClassify> searchAllHasCommodity(Map<String, Object> params) {
        return mapper.searchAllHasCommodity(params);
    }

    @Override
    public ServiceResult<CommodityClassify> addRemote(CommodityClassify commodityClassify) {
        // Rejects the request before any remote call is made.
        if (commodityClassify == null || Utils.isEmpty(commodityClassify.getName())){
            return ServiceResult.failure(MessageConstant.MSG_INPUT_COMMODITY_CLASSIFY_NAME);
        }

        // The session's merchant overrides whatever the caller set, and both the duplicate check
        // and the request body use it.
        commodityClassify.setMerchantId(Session.currentSession().getMerchantId());

        // Counts rows with the same merchant, name and parentLevel. Any match blocks the add.
        CommodityClassify count = new CommodityClassify();
        count.setMerchantId(commodityClassify.getMerchantId());
        count.setName(commodityClassify.getName());
        count.setParentLevel(commodityClassify.getParentLevel());
        if (mapper.selectCount(count)>0){
            return ServiceResult.failure(MessageConstant.MSG_COMMODITY_CLASSIFY_EXISTS);
        }

        log.info("commodityClassify:[{}]",commodityClassify);
        JSONObject resultJSON = HttpRequestUtils.httpPost(App.RURL.COMMODITY_CLASSIFY_ADD,(JSONObject) JSON.toJSON(commodityClassify));

        log.info("resultJSON:[{}]",resultJSON);
        if (resultJSON == null) {
            return ServiceResult.failure(MessageConstant.MSG_COMMODITY_CLASSIFY_FAILURE);
        }
        // getIntValue gives 0 when "code" is absent.
        int code = resultJSON.getIntValue("code");
        log.debug("code:{}",code);
        if (code != BaseDto.SUCCESS_CODE) {
            log.debug("fail, code:{}",code);
            String message = resultJSON.getString("msg");
            // On a timeout the server may still have created the record, so query polls for it. If
            // the poll finds it, it is inserted locally, an exception from that insert is ignored,
            // and the polled record is returned either way.
            if (code == BaseDto.TIMOUT_CODE) {
                ServiceResult<CommodityClassify> result = query(commodityClassify);
                if (result.isSuccess()) {
                    try {
                        insert(result.getResult());
                    } catch (Exception e) {
                        //保存异常不处理
                    }
                } else if (Utils.isEmpty(result.getMsg())) {
                    // Supplies a default text only when the poll's failure has no message.
                    result.setMsg(MessageConstant.MSG_COMMODITY_CLASSIFY_FAILURE);
                }

                return result;
            }
            // The error text is read from "msg" first and then from "message".
            if (Utils.isEmpty(message)) {
                message = resultJSON.getString("message");
            }

            return ServiceResult.failure(message);
        } else {
            // The server's copy, not the submitted object, is inserted locally and returned.
            CommodityClassify result = resultJSON.getJSONObject("result")
                    .toJavaObject(CommodityClassify.class);

            try {
                insert(result);
            } catch (Exception e) {
            }

            return ServiceResult.success(result);
        }
    }

    /**
     * Polls for a classification after a remote timeout. The search URL carries merchantId and
     * name, plus bigCategoryId when parentLevel is above 0 and id when id is above 0. Each round
     * returns the remote result when code is 0, and otherwise falls back to the local table. A
     * null response or an exception moves on to the next round.
     */
    private ServiceResult<CommodityClassify> query(CommodityClassify commodityClassify){
        String url = App.RURL.COMMODITY_CLASSIFY_SEARCH.concat("?merchantId="+Session.currentSession().getMerchantId()
                +"&name="+commodityClassify.getName());
        if (Utils.greaterZero(commodityClassify.getParentLevel())){
            url = url+"&bigCategoryId="+commodityClassify.getParentLevel();
        }
        if (Utils.greaterZero(commodityClassify.getId())){
            url = url+"&id="+commodityClassify.getId();
        }

        // 20 rounds with a 5-second sleep each block the caller for up to about 100 seconds before
        // the timeout failure is returned.
        int count = 20;
        while (count>0){
            count--;
            try {
                // The sleep comes before every request, including the first, so the server gets
                // time to finish.
                Thread.sleep(5*1000l);
                String result = HttpRequestUtils.doGet(url);
                if (result == null){
                    continue;
                }

                JSONObject json = JSONObject.parseObject(result);
                Integer code = json.getInteger("code");
                if (code == 0){
                    commodityClassify = JsonUtils.toJavaObject(json.getString("result"),CommodityClassify.class);
                    return ServiceResult.success(commodityClassify);
                }

                // Local fallback: returns the first row that matches merchant, level and name, and
                // also parentLevel when that is positive.
                Example example = new Example(CommodityClassify.class);
                example.and().andEqualTo("merchantId",Session.currentSession().getMerchantId())
                        .andEqualTo("level",commodityClassify.getLevel()).andEqualTo("name",commodityClassify.getName());
                if (Utils.greaterZero(commodityClassify.getParentLevel())){
                    example.and().andEqualTo("parentLevel",commodityClassify.getParentLevel());
                }
                List<CommodityClassify> list = mapper.selectByExample(example);
                if (Utils.isNotEmpty(list)){
                    return ServiceResult.success(list.get(0));
                }
            }catch (Exception e){
                log.error("轮询异常",e);
            }

        }

        return ServiceResult.failure("查询超时，请稍后再试");
    }

    @Override
    public ServiceResult<Boolean> deleteRemote(CommodityClassify commodityClassify) {
        if (commodityClassify == null ){
            return ServiceResult.failure(MessageConstant.MSG_NO_COMMODITY_CLASSIFY);
        }

        //本地校验：只有一级分类且该分类下有二级分类时，不能删除
        if (!Utils.greaterZero(commodityClassify.getParentLevel())){
            // A row counts as a first-level classification when parentLevel is not greater than
            // zero. Its children are the rows whose parentLevel equals its id. Here merchantId
            // comes from the argument, not from the session.
            CommodityClassify count = new CommodityClassify();
            count.setMerchantId(commodityClassify.getMerchantId());
            count.setParentLevel(commodityClassify.getId());

            if (mapper.selectCount(count)>0){
                return ServiceResult.failure(MessageConstant.MSG_HAS_SMALL_COMMODITY_CLASSIFY);
            }
        }

        //本地校验：分类（一级分类要算上二级分类一并判断）下存在商品时，不能删除
        if (hasCommodity(commodityClassify)) {
            return ServiceResult.failure(MessageConstant.MSG_HAS_COMMODITY_IN_CLASSIFY);
        }

        log.info("commodityClassify:[{}]",commodityClassify);
        // The delete is posted to the add URL with "/delete/{id}" appended.
        JSONObject resultJSON = HttpRequestUtils.httpPost(App.RURL.COMMODITY_CLASSIFY_ADD.concat("/delete/"+commodityClassify.getId()),(JSONObject) JSON.toJSON(commodityClassify));
        log.info("resultJSON:[{}]",resultJSON);
        // A null response and a non-success code share one path. The reason falls back from "msg"
        // to "message" to a default text.
        if (resultJSON == null || resultJSON.getIntValue("code") != BaseDto.SUCCESS_CODE) {
            String reason = resultJSON != null ? resultJSON.getString("msg") : null;
            if (Utils.isEmpty(reason)) {
                reason = resultJSON != null ? resultJSON.getString("message") : null;
            }
            if (Utils.isEmpty(reason)) {
                reason = MessageConstant.MSG_COMMODITY_CLASSIFY_FAILURE;
            }
            return ServiceResult.failure(reason);
        } else {
            JSONObject inner = resultJSON.getJSONObject("result");
            // 服务器返回 success=false：二次校验实际档案，避免错误提示
            if (inner != null && !inner.getBooleanValue("success")) {
                log.info("服务器删除分类[{}]返回success=false，二次校验服务器实际状态", commodityClassify.getId());
                // The archives are synced first, so the local lookup that follows reflects the
                // server. The delete is accepted only when the sync reports success and the id no
                // longer exists locally.
                boolean syncOk = DataExchangeSynchronized.syncClassifyArchives();
                if (syncOk && selectByPrimaryKey(commodityClassify.getId()) == null) {
                    log.info("分类[{}]服务器实际已删除，按删除成功处理", commodityClassify.getId());
                    return ServiceResult.success();
                }
                return ServiceResult.failure("服务器删除分类未生效，该分类下可能仍存在商品或档案未同步");
            }
            // The local row is removed by id only after the server confirms. A missing "result"
            // object gives a success with a null payload.
            CommodityClassify result = inner != null ? inner.toJavaObject(CommodityClassify.class) : null;
            deleteByPrimaryKey(commodityClassify.getId());
            return ServiceResult.success(result);
        }
    }

    /**
     * 分类（一级分类要合并其原本下的二级分类）下是否存在商品
     */
    private boolean hasCommodity(CommodityClassify commodityClassify) {
        // Any exception is logged and the method returns false, so the check does not block the
        // delete.
        try {
            // For a first-level classification 5 with children 11 and 12, the set is [5, 11, 12].
            // A commodity with isDelete 0 that has either commodityClassifyId1 or
            // commodityClassifyId2 in that set blocks the delete.
            List<Long> classifyIds = new ArrayList<>();
            classifyIds.add(commodityClassify.getId());

            // 只有一级分类时，把该一级分类下的二级分类一起纳入判断
            if (!Utils.greaterZero(commodityClassify.getParentLevel())) {
                CommodityClassify child = new CommodityClassify();
                child.setMerchantId(commodityClassify.getMerchantId());
                child.setParentLevel(commodityClassify.getId());
                List<CommodityClassify> children = mapper.select(child);
                for (CommodityClassify c : children) {
                    classifyIds.add(c.getId());
                }
            }

            // 作为一级分类挂载了有效商品？
            Example example = new Example(Commodity.class);
            example.and().andEqualTo("merchantId", commodityClassify.getMerchantId())
                    .andEqualTo("isDelete", 0)
                    .andIn("commodityClassifyId1", classifyIds);
            if (commodityMapper.selectCountByExample(example) > 0) {
                return true;
            }

            // 作为二级分类挂载了有效商品？
            Example example2 = new Example(Commodity.class);
            example2.and().andEqualTo("merchantId", commodityClassify.getMerchantId())
                    .andEqualTo("isDelete", 0)
                    .andIn("commodityClassifyId2", classifyIds);
            return commodityMapper.selectCountByExample(example2) > 0;
        } catch (Exception e) {
            log.error("校验分类下商品异常", e);
            return false;
        }
    }

    @Override
    public ServiceResult<CommodityClassify> editRemote(CommodityClassify commodityClassify) {
        if (commodityClassify == null || Utils.isEmpty(commodityClassify.getName())){
            return ServiceResult.failure(MessageConstant.MSG_INPUT_COMMODITY_CLASSIFY_NAME);
        }

        commodityClassify.setMerchantId(Session.currentSession().getMerchantId());

        // Unlike the add check, this one excludes the row itself when id is above 0, so saving
        // without renaming is not reported as a duplicate.
        Example existsExample = new Example(CommodityClassify.class);
        existsExample.and().andEqualTo("merchantId",commodityClassify.getMerchantId())
                .andEqualTo("name",commodityClassify.getName()).andEqualTo("parentLevel",commodityClassify.getParentLevel());
        if (Utils.greaterZero(commodityClassify.getId())){
            existsExample.and().andNotEqualTo("id",commodityClassify.getId());
        }
        if (mapper.selectCountByExample(existsExample) > 0){
            return ServiceResult.failure(MessageConstant.MSG_COMMODITY_CLASSIFY_EXISTS);
        }

        log.info("commodityClassify:[{}]",commodityClassify);
        // Sends a PUT to the add URL with "/{id}" appended.
        JSONObject resultJSON = HttpRequestUtils.httpPut(App.RURL.COMMODITY_CLASSIFY_ADD.concat("/"+commodityClassify.getId()),(JSONObject) JSON.toJSON(commodityClassify));

        log.info("resultJSON:[{}]",resultJSON);
        if (resultJSON == null) {
            return ServiceResult.failure(MessageConstant.MSG_COMMODITY_CLASSIFY_FAILURE);
        }

        int code = resultJSON.getIntValue("code");
        log.debug("code:{}",code);
        if (code != BaseDto.SUCCESS_CODE) {
            log.debug("fail, code:{}",code);
            String message = resultJSON.getString("msg");
            // Uses the same polling as add, but the polled record updates the local row
            // selectively instead of being inserted.
            if (code == BaseDto.TIMOUT_CODE) {
                ServiceResult<CommodityClassify> result = query(commodityClassify);
                if (result.isSuccess()) {
                    try {
                        updateByPrimaryKeySelective(result.getResult());
                    } catch (Exception e) {
                    }
                } else if (Utils.isEmpty(result.getMsg())) {
                    result.setMsg(MessageConstant.MSG_COMMODITY_CLASSIFY_FAILURE);
                }

                return result;
            }
            if (Utils.isEmpty(message)) {
                message = resultJSON.getString("message");
            }

            return ServiceResult.failure(message);
        } else {
            // The local row is updated from the submitted object while the server's copy is
            // returned. The result is success even when the local update throws.
            CommodityClassify result = resultJSON.getJSONObject("result")
                    .toJavaObject(CommodityClassify.class);

            try {
                updateByPrimaryKeySelective(commodityClassify);
            } catch (Exception e) {
                return ServiceResult.success(result);
            }

            return ServiceResult.success(result);
        }
    }
}

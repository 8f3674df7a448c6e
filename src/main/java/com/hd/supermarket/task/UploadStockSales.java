/*
 * Two scheduled jobs run here: one periodically reports this shop as online, and the other uploads
 * pending local sales records to the stock server as stock detail records. The upload job reads a
 * batch of unsubmitted rows from the local SQLite service and turns each into a
 * GoodsStockDetailDto keyed by a composite detail UUID. It posts them in one request and matches
 * each returned result back to its local row through that UUID. Holding Work's read lock, it then
 * marks rows submitted or raises their error count. Work.rwLock, Work.submitErrorCount and
 * Work.rowBounds are shared with the rest of the program.
 */
package com.hd.supermarket.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.GoodsSalesEntity;
import com.hd.supermarket.model.dto.GoodsStockDetailDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import tk.mybatis.mapper.entity.Example;

@Component
@EnableScheduling
public class UploadStockSales {

    /**
     * Joins item, goods, order and shop ids with underscores, so item 5, goods 12, order 300, shop
     * 2 gives "5_12_300_2". The server echoes this key in each result; two rows with the same four
     * ids share a key, and the later row overwrites the earlier one in the lookup map.
     */
    private String getDetailUUID(GoodsSalesEntity goodsSalesEntity) {
        return goodsSalesEntity.getItemId() + "_" + goodsSalesEntity.getGoodsId() + "_" + goodsSalesEntity.getOrderId() + "_" + goodsSalesEntity.getShopId();
    }

    /**
     * 更新该门店在线数据的定时任务
     *
     */
    @Scheduled(fixedDelay = 900000, initialDelay = 840000)
    private void refreshOnline() {
        // Runs every 15 minutes (900000 ms) after a 14-minute start delay; exceptions are only
        // printed, so later runs still happen.
        try {
            // 更新该门店在线数据
            ShopSynchronized.sendLocalHostName(Utils.ONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 定时上传商品销售的进销存数据, 写锁被占用时跳过本轮
     */
    @Scheduled(fixedDelay = 60000, initialDelay = 33000)
    private void updateSalesGoodsEntity() {
        // 写锁被占用时直接放弃本轮
        if (Work.rwLock.isWriteLocked()) {
            Work.log.debug("SalesGoodsEntity:" + JSONObject.toJSONString(Work.rwLock));
            return;
        }
        try {
            // Selects unsubmitted rows whose error count is still below the Work.submitErrorCount
            // cap, newest id first, limited by Work.rowBounds; rows at the cap are never picked
            // again.
            Example example = new Example(GoodsSalesEntity.class);
            example.and().andEqualTo("isSubmit", 0);
            example.and().andLessThan("submitErrorCount", Work.submitErrorCount);
            example.orderBy("id").desc();
            List<GoodsSalesEntity> goodsSales = GetSqlite.getInstance().getGoodsSalesService().selectByExampleAndRowBounds(example, Work.rowBounds);
            // With nothing pending the job returns before making any HTTP call.
            if (!Utils.isNotEmpty(goodsSales)) {
                return;
            }
            JSONArray array = new JSONArray();
            Map<String,Integer> goodsIdMap = new HashMap<>();
            // Holds every UUID sent; UUIDs the server reports as handled are removed, so whatever
            // is left, including UUIDs missing from the response, counts as a failed attempt.
            Set<String> errored = new HashSet<>();
            for (GoodsSalesEntity goodsSale : goodsSales) {
                GoodsStockDetailDto detailDto = new GoodsStockDetailDto();
                detailDto.setId(goodsSale.getItemId().longValue());
                detailDto.setGoodsId(goodsSale.getGoodsId());
                // A water code is set only when the order id is greater than zero.
                if (Utils.greaterZero(goodsSale.getOrderId())) {
                    detailDto.setWaterCode(goodsSale.getOrderId().toString());
                }
                detailDto.setCount(goodsSale.getSalesCount());
                detailDto.setShopId(goodsSale.getShopId().longValue());
                detailDto.setMerchantId(Session.currentSession().getMerchantId());
                // Type 0 maps to record type 1 and category 14; any other type maps to record type
                // 0 and category 2.
                detailDto.setRecordType(Utils.ZERO.equals(goodsSale.getType()) ? 1 : 0);
                detailDto.setRecordCategory(Utils.ZERO.equals(goodsSale.getType()) ? 14 : 2);
                detailDto.setSourceId(goodsSale.getId().longValue());
                detailDto.setRecordTime(DateUtils.changeTimeZone(goodsSale.getCreateTime()));
                detailDto.setDetailUUID(getDetailUUID(goodsSale));
                array.add(detailDto);
                errored.add(detailDto.getDetailUUID());
                // Links each UUID to the local primary key, so the response can be applied back to
                // SQLite rows.
                goodsIdMap.put(detailDto.getDetailUUID(),goodsSale.getId());
            }
            String url = App.Server.STOCK_URL + "goods-stock-detail/batch/add";
            JSONObject result = HttpRequestUtils.httpPost(url, new JSONArray(array));
            // The response field "msg" carries a JSON array with one result per uploaded record.
            List<GoodsStockDetailDto> resultDto = JsonUtils.toJavaArray(result.getString("msg"), GoodsStockDetailDto.class);
            List<String> successfully = new ArrayList<>();
            List<String> existIds = new ArrayList<>();
            for (GoodsStockDetailDto detailDto : resultDto) {
                String message = detailDto.getMessage();
                if (isSuccess(detailDto)) {
                    try {
                        successfully.add(detailDto.getDetailUUID());
                        errored.remove(detailDto.getDetailUUID());
                    } catch (Exception e) {
                    }
                } else if (Utils.ONE.equals(detailDto.getCode()) && message.contains(MessageConstant.ERROR_COMMODITY_NOT_FOUND)) {
                    String substring = message.substring(message.indexOf(MessageConstant.ERROR_COMMODITY_NOT_FOUND) + MessageConstant.ERROR_COMMODITY_NOT_FOUND.length());
                    if (Utils.isNotEmpty(detailDto.getDetailUUID())) {
                        existIds.add(detailDto.getDetailUUID());
                        errored.remove(detailDto.getDetailUUID());
                    }
                }
            }
            // One entity is reused for every update; updateByPrimaryKeySelective writes only
            // non-null fields, so each loop sets or nulls every field it touches to avoid carrying
            // values over from an earlier row.
            GoodsSalesEntity updateEntity = new GoodsSalesEntity();
            // 持读锁更新本地上传状态
            try {
                // If the read lock is not obtained, no row is changed, so the whole batch stays
                // unsubmitted and is sent again next round.
                if (!Work.lockRead()) {
                    return;
                }
                if (Utils.isNotEmpty(existIds)) {
                    for (String existId : existIds) {
                        Integer id = goodsIdMap.get(existId);
                        if (id == null) {
                            continue;
                        }
                        // Marks the row submitted and sets its error count to the cap, so the
                        // query never selects it again.
                        updateEntity.setId(id);
                        updateEntity.setIsSubmit(Utils.ONE);
                        updateEntity.setSubmitErrorCount(Work.submitErrorCount);
                        updateEntity.setLastSubmitTime(new Date());
                        GetSqlite.getInstance().getGoodsSalesService().updateByPrimaryKeySelective(updateEntity);
                    }
                }
                for (String uuid : errored) {
                    Integer id = goodsIdMap.get(uuid);
                    if (id == null) {
                        continue;
                    }
                    updateEntity.setId(id);
                    // 失败记录不改动上传状态
                    updateEntity.setIsSubmit(null);
                    // Reads the current count fresh from the database, treating null as 0; for
                    // example, a stored 2 becomes 3, and once it reaches Work.submitErrorCount the
                    // row drops out of later queries.
                    GoodsSalesEntity entity = GetSqlite.getInstance().getGoodsSalesService().selectByPrimaryKey(id);
                    if (entity != null) {
                        updateEntity.setSubmitErrorCount(entity.getSubmitErrorCount());
                        if (updateEntity.getSubmitErrorCount() == null) {
                            updateEntity.setSubmitErrorCount(0);
                        }
                    }
                    updateEntity.setSubmitErrorCount(updateEntity.getSubmitErrorCount() + 1);
                    updateEntity.setLastSubmitTime(new Date());
                    GetSqlite.getInstance().getGoodsSalesService().updateByPrimaryKeySelective(updateEntity);
                }
                for (String uuid : successfully) {
                    Integer id = goodsIdMap.get(uuid);
                    if (id == null) {
                        continue;
                    }
                    updateEntity.setId(id);
                    updateEntity.setIsSubmit(Utils.ONE);
                    // Setting the error count to null makes the selective update leave the stored
                    // count as it is.
                    updateEntity.setSubmitErrorCount(null);
                    updateEntity.setLastSubmitTime(new Date());
                    GetSqlite.getInstance().getGoodsSalesService().updateByPrimaryKeySelective(updateEntity);
                }
            } finally {
                Work.unlockRead();
            }
        } catch (Exception e) {
            // Any exception, such as a failed post or an unparsable response, is logged here; if
            // it happens before the lock section, no local row is changed.
            Work.log.info("进销存数据上传失败：" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Counts code 0 as success, and also treats a result that carries a UUID and a message
     * mentioning "UUID" as already uploaded.
     */
    private boolean isSuccess(GoodsStockDetailDto detailDto) {
        if (Utils.ZERO.equals(detailDto.getCode())) {
            return true;
        }
        if (Utils.isNotEmpty(detailDto.getDetailUUID()) && Utils.isNotEmpty(detailDto.getMessage()) && detailDto.getMessage().contains("UUID")) {
            // 如果接口认定了是重复上传的记录，那么直接认为已上传，在本地改为已上传
            return true;
        }
        return false;
    }
     
}

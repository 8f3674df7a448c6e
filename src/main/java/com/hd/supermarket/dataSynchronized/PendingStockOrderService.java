/*
 * Keeps stock order DTOs as JSON rows in a local table until they are sent to the cloud, then
 * records the cloud id and version against them. saveLocal writes or updates unsent rows,
 * selectUnuploaded and searchLocalByType read them back, markUploaded flips is_upload to 1, and
 * hasPending and findUploadedCloudId look existing rows up. Most methods first call ensureTable;
 * markUploaded and findUploadedCloudId do not. Each method catches its own exceptions and logs
 * them, returning null, false or an empty or partial list instead of throwing.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.mapper.PendingStockOrderMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.model.PendingStockOrderEntity;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

/**
 * 本地待上传单据服务
 *
 * 单据先落到本地表 pending_stock_order，
 * 上传成功后回写云端 id / version，并标记为 is_upload=1。
 */
public class PendingStockOrderService {

    private static Logger logger = LoggerFactory.getLogger(PendingStockOrderService.class);

    private static final String TABLE_NAME = "pending_stock_order";

    /**
     * Rows start with is_upload 0, the pending state that the queries below filter on.
     * markUploaded later sets it to 1 and fills cloud_id.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "  id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "  order_type INTEGER," +
            "  operate_type INTEGER," +
            "  payload TEXT," +
            "  cloud_id INTEGER," +
            "  water_code TEXT," +
            "  version TEXT," +
            "  is_upload INTEGER DEFAULT 0," +
            "  create_time TEXT," +
            "  update_time TEXT," +
            "  error_msg TEXT" +
            ")";

    /**
     * The mapper is fetched from the application context on every call, because the class has only
     * static members and holds no injected state.
     */
    private static PendingStockOrderMapper getMapper() {
        return ApplicationContextProvider.getBean(PendingStockOrderMapper.class);
    }

    /**
     * 确保表存在（幂等）
     */
    public static void ensureTable() {
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            // A null or zero result is treated as a missing table. A failure here is only logged,
            // so callers carry on and their own query may then fail inside their own catch.
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            if (exist == null || exist == 0) {
                sqlMapper.excSql(CREATE_TABLE_SQL);
                logger.info("本地待上传单据表 " + TABLE_NAME + " 已创建");
            }
        } catch (Exception e) {
            logger.error("创建待上传单据表失败", e);
        }
    }

    /**
     * 保存本地待上传单据，返回本地记录 id
     *
     * @param dto 单据 DTO
     * @param operateType 操作类型
     * @return 本地记录 id，失败返回 null
     */
    public static Long saveLocal(GoodsOrderDto dto, Integer operateType) {
        try {
            ensureTable();
            // version 非空时先查找同类型、同版本且未上传的记录，存在则更新
            if (Utils.isNotEmpty(dto.getVersion())) {
                tk.mybatis.mapper.entity.Example example = new tk.mybatis.mapper.entity.Example(PendingStockOrderEntity.class);
                example.and()
                        .andEqualTo("orderType", dto.getType() == null ? null : dto.getType().getId())
                        .andEqualTo("version", dto.getVersion())
                        .andEqualTo("isUpload", 0);
                java.util.List<PendingStockOrderEntity> exists = getMapper().selectByExample(example);
                if (exists != null && !exists.isEmpty()) {
                    // If several unsent rows match, only the first one returned is updated.
                    PendingStockOrderEntity old = exists.get(0);
                    old.setOperateType(operateType);
                    old.setPayload(JSON.toJSONString(dto));
                    old.setWaterCode(dto.getWaterCode());
                    old.setUpdateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
                    // updateByPrimaryKey writes every column from the loaded row, so version,
                    // is_upload and create_time keep their stored values.
                    getMapper().updateByPrimaryKey(old);
                    return old.getId();
                }
            }
            PendingStockOrderEntity entity = new PendingStockOrderEntity();
            entity.setOrderType(dto.getType() == null ? null : dto.getType().getId());
            entity.setOperateType(operateType);
            entity.setPayload(JSON.toJSONString(dto));
            entity.setWaterCode(dto.getWaterCode());
            entity.setVersion(dto.getVersion());
            entity.setIsUpload(0);
            String now = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");
            entity.setCreateTime(now);
            entity.setUpdateTime(now);
            getMapper().insert(entity);
            logger.info("单据已保存本地待上传 type={} operateType={} waterCode={}",
                    entity.getOrderType(), operateType, dto.getWaterCode());
            // The local id is read back from the entity after the insert.
            return entity.getId();
        } catch (Exception e) {
            logger.error("保存本地待上传单据失败", e);
            return null;
        }
    }

    /**
     * 查询所有未上传的单据，按 id 升序
     */
    public static List<PendingStockOrderEntity> selectUnuploaded() {
        try {
            ensureTable();
            tk.mybatis.mapper.entity.Example example = new tk.mybatis.mapper.entity.Example(PendingStockOrderEntity.class);
            example.and().andEqualTo("isUpload", 0);
            // Ascending id returns pending rows in the order they were saved, oldest first.
            example.orderBy("id").asc();
            return getMapper().selectByExample(example);
        } catch (Exception e) {
            logger.error("查询未上传单据失败", e);
            return new ArrayList<>();
        }
    }

    /**
     * 判断本地待传表里是否已存在该单据（按 orderType + version OR waterCode 匹配）。
     */
    public static boolean hasPending(GoodsOrderDto dto) {
        try {
            // A DTO without a type can't be matched, so it is reported as not pending.
            if (dto == null || dto.getType() == null) return false;
            ensureTable();
            Example example = new Example(PendingStockOrderEntity.class);
            // is_upload is not filtered here, so rows that were already uploaded also count as
            // existing.
            example.and().andEqualTo("orderType", dto.getType().getId());
            // Version takes precedence: waterCode is compared only when version is empty, and with
            // neither key the answer is false. Example: version "v2" with waterCode "W1" checks
            // orderType plus "v2" only.
            if (Utils.isNotEmpty(dto.getVersion())) {
                example.and().andEqualTo("version", dto.getVersion());
            } else if (Utils.isNotEmpty(dto.getWaterCode())) {
                example.and().andEqualTo("waterCode", dto.getWaterCode());
            } else {
                return false;
            }
            List<PendingStockOrderEntity> list = getMapper().selectByExample(example);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            logger.error("查询本地待传单据是否存在失败", e);
            return false;
        }
    }

    /**
     * 根据订单类型查询所有未传的本地待上传单据，返回反序列化后的 GoodsOrderDto 列表。
     *
     * @param orderType 订单类型
     * @return DTO 列表，按 id 降序
     */
    public static java.util.List<com.hd.supermarket.model.dto.GoodsOrderDto> searchLocalByType(Integer orderType) {
        java.util.List<com.hd.supermarket.model.dto.GoodsOrderDto> result = new ArrayList<>();
        try {
            ensureTable();
            tk.mybatis.mapper.entity.Example example = new tk.mybatis.mapper.entity.Example(PendingStockOrderEntity.class);
            example.and().andEqualTo("orderType", orderType).andEqualTo("isUpload", 0);
            // Newest first, unlike selectUnuploaded, which returns the oldest first.
            example.orderBy("id").desc();
            List<PendingStockOrderEntity> list = getMapper().selectByExample(example);
            if (list == null) return result;
            for (PendingStockOrderEntity e : list) {
                // Each row is parsed in its own try, so one unreadable payload is logged and
                // skipped without dropping the rest.
                try {
                    if (Utils.isEmpty(e.getPayload())) continue;
                    com.hd.supermarket.model.dto.GoodsOrderDto dto
                            = JSON.parseObject(e.getPayload(), com.hd.supermarket.model.dto.GoodsOrderDto.class);
                    if (dto != null) result.add(dto);
                } catch (Exception ex) {
                    logger.error("解析本地待传单据失败 id=" + e.getId(), ex);
                }
            }
        } catch (Exception e) {
            logger.error("查询本地待传单据失败", e);
        }
        return result;
    }

    /**
     * 上传成功后标记为已上传，回填云端 id + version。
     *
     * @param localId 本地表 id
     * @param cloudId 云端单据 id
     * @param version 云端新版本号
     */
    public static void markUploaded(Long localId, Long cloudId, String version) {
        try {
            // updateByPrimaryKeySelective writes only the non-null fields set here. Payload, water
            // code and create time stay as stored, and a null cloudId or version leaves the old
            // value in place.
            PendingStockOrderEntity update = new PendingStockOrderEntity();
            update.setId(localId);
            update.setCloudId(cloudId);
            update.setVersion(version);
            update.setIsUpload(1);
            update.setUpdateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            getMapper().updateByPrimaryKeySelective(update);
        } catch (Exception e) {
            logger.error("标记单据已上传失败 id=" + localId, e);
        }
    }

    /**
     * 查询本地表中，指定 waterCode + orderType 已成功上传到云端的单据 id
     *
     * @return 云端 id，未找到则 null
     */
    public static Long findUploadedCloudId(String waterCode, Integer orderType) {
        // An empty waterCode returns null before any query. This method does not call ensureTable,
        // so a missing table ends in the catch and also yields null.
        if (Utils.isEmpty(waterCode)) return null;
        try {
            tk.mybatis.mapper.entity.Example example = new tk.mybatis.mapper.entity.Example(PendingStockOrderEntity.class);
            example.and()
                    .andEqualTo("waterCode", waterCode)
                    .andEqualTo("orderType", orderType)
                    .andEqualTo("isUpload", 1);
            example.orderBy("id").asc();
            List<PendingStockOrderEntity> list = getMapper().selectByExample(example);
            if (list == null || list.isEmpty()) return null;
            // Rows are scanned in ascending id order, so the earliest uploaded row that has a
            // non-null cloud id wins. Uploaded rows with a null cloud id are skipped.
            for (PendingStockOrderEntity e : list) {
                if (e.getCloudId() != null) return e.getCloudId();
            }
            return null;
        } catch (Exception e) {
            logger.error("查询已上传单据云端id失败", e);
            return null;
        }
    }
}

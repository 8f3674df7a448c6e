/*
 * Keeps a local table of member operations so work done at the till can be recorded and, for some
 * types, replayed to the server later. saveOperation and cacheConsumptionModel insert rows through
 * a MemberOperationMapper fetched from the Spring context. The save, cache and upload paths each
 * call ensureTable first. uploadPendingMemberOperations selects every row whose sync status is 0,
 * passes each one to uploadOne and sets it to 1 only when uploadOne reports success, so a failed
 * row is retried on the next run. Storage failures are logged and swallowed rather than thrown.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.mapper.MemberOperationMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.model.MemberAccountRecordEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.MemberOperationEntity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 会员相关操作的本地留档与补传服务。
 *
 * 留档场景：
 * - 会员充值（{@link #TYPE_RECHARGE}）
 * - 会员消费（{@link #TYPE_CONSUME}）
 * - 积分抵扣（{@link #TYPE_POINTS_PAY}）
 * - 积分调整（{@link #TYPE_POINTS_ADJUST}）
 * - 余额支付（{@link #TYPE_BALANCE_PAY}）
 * - 会员消费记录断网缓存（{@link #TYPE_CONSUME_MODEL}）
 */
@Service
public class MemberOperationService {

    private static final Logger logger = LoggerFactory.getLogger(MemberOperationService.class);

    /**
     * The existence check and both DDL statements use this name.
     */
    private static final String TABLE_NAME = "member_operation_record";

    /**
     * 本地会员操作档案表。
     * 包含:id 自增主键,会员操作类型,会员ID,会员姓名,卡号,金额,积分,订单编号,
     *    操作时间,同步状态(0:未同步/1:已同步,默认0),创建时间,payload。
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "  id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "  operation_type INTEGER,"
            + "  member_id INTEGER,"
            + "  member_name TEXT,"
            + "  card_no TEXT,"
            + "  amount TEXT,"
            + "  integral INTEGER,"
            + "  order_code TEXT,"
            + "  operate_time TEXT,"
            + "  sync_status INTEGER DEFAULT 0,"
            + "  create_time TEXT,"
            + "  payload TEXT"
            + ")";

    /** 给已存在的老表补一列 payload，用来缓存断网时的完整记录，便于事后补传 */
    private static final String ALTER_ADD_PAYLOAD_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN payload TEXT";

    /** 会员充值 */
    public static final int TYPE_RECHARGE = 1;
    /** 会员消费 */
    public static final int TYPE_CONSUME = 2;
    /** 积分抵扣 */
    public static final int TYPE_POINTS_PAY = 3;
    /** 积分调整 */
    public static final int TYPE_POINTS_ADJUST = 4;
    /** 余额支付 */
    public static final int TYPE_BALANCE_PAY = 5;
    /** 会员消费记录(断网缓存） */
    public static final int TYPE_CONSUME_MODEL = 6;

    /**
     * Looked up through ApplicationContextProvider on each call rather than injected, so the
     * static methods can reach it without an instance.
     */
    private static MemberOperationMapper getMapper() {
        return ApplicationContextProvider.getBean(MemberOperationMapper.class);
    }

    /**
     * 检测本地会员操作档案表：不存在则创建，已存在则尝试补 payload 列。
     */
    public static void ensureTable() {
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            // A null or zero result from checkSqlExist means the table is missing. The fresh table
            // already has payload, so returning here skips the ALTER.
            if (exist == null || exist == 0) {
                sqlMapper.excSql(CREATE_TABLE_SQL);
                logger.info("本地会员操作记录表 {} 已创建", TABLE_NAME);
                return;
            }
            // 老表已存在但缺少 payload 列：补一列
            try {
                sqlMapper.excSql(ALTER_ADD_PAYLOAD_SQL);
                logger.info("本地会员操作记录表补列 payload 完成");
            } catch (Exception ignore) {
                // 列已存在时补列失败，忽略
            }
        } catch (Exception e) {
            logger.error("创建本地会员操作记录表失败", e);
        }
    }

    /**
     * 保存一条会员操作留档。
     *
     * @param operationType 操作类型,使用本类常量 TYPE_*
     * @param member        会员信息(可为null)
     * @param amount        金额(可为null,积分操作等无金额场景)
     * @param integral      积分数量(可为null)
     * @param orderCode     订单编号(可为null)
     * @param syncStatus    同步状态(0:未同步/1:已同步)
     */
    public static void saveOperation(Integer operationType, MemberInfoDto member, BigDecimal amount,
                                     Integer integral, String orderCode, Integer syncStatus) {
        // The whole body sits in one try, so a failed local write is logged and never propagates
        // to the caller.
        try {
            ensureTable();
            MemberOperationEntity entity = new MemberOperationEntity();
            entity.setOperationType(operationType);
            // With a null member, the id, name and card number columns stay null.
            if (member != null) {
                entity.setMemberId(member.getMemberId());
                entity.setMemberName(member.getMemberName());
                entity.setCardNo(member.getCardNo());
            }
            // Amounts are stored as TEXT. toPlainString avoids exponent form, so a BigDecimal of
            // 1E+2 is written as 100.
            entity.setAmount(amount == null ? null : amount.toPlainString());
            entity.setIntegral(integral);
            entity.setOrderCode(orderCode);
            entity.setOperateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            // Only rows at 0 are replayed, so a caller passing 1 here records an operation that
            // uploadPendingMemberOperations never picks up.
            entity.setSyncStatus(syncStatus);
            entity.setCreateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            getMapper().insert(entity);
            logger.info("本地会员操作留档：type={}, memberId={}, amount={}, integral={}, order={}, sync={}",
                    operationType, entity.getMemberId(), entity.getAmount(), integral, orderCode, syncStatus);
        } catch (Exception e) {
            logger.error("本地会员操作留档失败", e);
        }
    }

    /**
     * 断网时缓存会员消费记录：把 {@link MemberAccountRecordEntity} 完整序列化进 payload，
     * 等网络恢复后由 {@link #uploadPendingMemberOperations()} 补传到服务器。
     * <br>为了不影响收银结账流程：缓存失败也直接返回成功 DTO。
     */
    public static BaseDto cacheConsumptionModel(MemberAccountRecordEntity accountRecord) {
        try {
            ensureTable();
            // 防重复：同一个订单号已缓存的不要再塞一条，避免后续补传多次
            if (Utils.isNotEmpty(accountRecord.getOrderId())) {
                Example dedup = new Example(MemberOperationEntity.class);
                dedup.createCriteria()
                        .andEqualTo("operationType", TYPE_CONSUME_MODEL)
                        .andEqualTo("orderCode", accountRecord.getOrderId())
                        .andEqualTo("syncStatus", 0);
                Integer count = getMapper().selectCountByExample(dedup);
                if (count != null && count > 0) {
                    logger.info("断网消费记录已缓存，跳过重复缓存 order={}", accountRecord.getOrderId());
                    return offlineConsumeResult(accountRecord.getMemberId());
                }
            }
            MemberOperationEntity entity = new MemberOperationEntity();
            entity.setOperationType(TYPE_CONSUME_MODEL);
            entity.setMemberId(accountRecord.getMemberId());
            entity.setAmount(accountRecord.getAmount() == null ? null : accountRecord.getAmount().toPlainString());
            entity.setOrderCode(accountRecord.getOrderId());
            entity.setOperateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            entity.setSyncStatus(0);
            entity.setCreateTime(DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            // The full record is stored as JSON. uploadOne later rebuilds it and requires
            // merchantId and shopId, so a record cached without them never uploads.
            entity.setPayload(JSON.toJSONString(accountRecord));
            getMapper().insert(entity);
            logger.info("断网缓存会员消费记录：memberId={}, amount={}, order={}",
                    accountRecord.getMemberId(), entity.getAmount(), accountRecord.getOrderId());
        } catch (Exception e) {
            logger.error("断网缓存会员消费记录失败", e);
        }
        // Reached after a successful insert and after a caught failure alike, so the caller gets
        // the success DTO whether or not a row was stored.
        return offlineConsumeResult(accountRecord.getMemberId());
    }

    /**
     * 离线模式下的“假成功”响应：让收银单看起来正常结算，
     * 真正的会员数据由后续 {@link #uploadPendingMemberOperations()} 在网络恢复后补传。
     */
    private static BaseDto offlineConsumeResult(Integer memberId) {
        MemberOrderDto dto = new MemberOrderDto();
        if (memberId != null) {
            dto.setMemberId(memberId);
        }
        // currentIntegral is always 0 here, not the member's real balance, and a null memberId
        // leaves the DTO's member id unset.
        dto.setCurrentIntegral(0);
        return new BaseDto(BaseDto.SUCCESS_CODE, dto);
    }

    /**
     * 把本地所有 syncStatus=0 的留档记录依次补传到服务器，成功的标记为已同步。
     *
     * 补传方式按 operationType 不同:
     * - 积分抵扣(3) / 积分调整(4)：调用 {@link MemberSynchronized#memberIntegralAdjustment(MemberIntegralRecordEntity)}
     * - 会员消费记录断网缓存(6)：按 payload 调用 {@link MemberSynchronized#doMemberConsumptionModelHttp(MemberAccountRecordEntity)}
     * - 其余类型：无需补传，直接标记已同步
     */
    public void uploadPendingMemberOperations() {
        try {
            ensureTable();
            Example example = new Example(MemberOperationEntity.class);
            // Selects unsynced rows of every type, including types that need no upload;
            // uploadOne's default branch marks those as synced.
            example.createCriteria().andEqualTo("syncStatus", 0);
            List<MemberOperationEntity> list = getMapper().selectByExample(example);
            if (list == null || list.isEmpty()) {
                return;
            }
            for (MemberOperationEntity entity : list) {
                // Each row has its own try, so a failing upload or update is logged and the loop
                // moves on; that row stays at 0 and is retried on the next call.
                try {
                    boolean success = uploadOne(entity);
                    if (success) {
                        entity.setSyncStatus(1);
                        getMapper().updateByPrimaryKey(entity);
                    }
                } catch (Exception e) {
                    logger.error("上传会员操作记录失败 id={}", entity.getId(), e);
                }
            }
        } catch (Exception e) {
            logger.error("上传本地会员操作记录失败", e);
        }
    }

    private boolean uploadOne(MemberOperationEntity entity) {
        Integer type = entity.getOperationType();
        // A row with no type counts as done, so it is marked synced instead of staying pending.
        if (type == null) {
            return true;
        }
        switch (type) {
            case TYPE_POINTS_PAY:
            case TYPE_POINTS_ADJUST: {
                MemberIntegralRecordEntity integralRecord = new MemberIntegralRecordEntity();
                integralRecord.setMemberId(entity.getMemberId());
                // lastOperateId 1 and recordCategory 13 are fixed for every replayed points row.
                // sourceId carries the stored order code, and a missing integral is sent as 0.
                integralRecord.setLastOperateId(1);
                integralRecord.setSourceId(entity.getOrderCode());
                integralRecord.setIntegral(entity.getIntegral() == null ? 0 : entity.getIntegral());
                // 积分抵扣记为 1，积分调整记为 0
                integralRecord.setRecordType(type == TYPE_POINTS_PAY ? 1 : 0);
                integralRecord.setRecordCategory(13);
                integralRecord.setRemarks("本地离线补传：会员积分操作");
                BaseDto result = MemberSynchronized.memberIntegralAdjustment(integralRecord);
                boolean ok = result != null && result.isSuccess();
                if (!ok) {
                    logger.warn("补传积分记录失败 id={}, memberId={}, integral={}",
                            entity.getId(), entity.getMemberId(), entity.getIntegral());
                }
                return ok;
            }
            case TYPE_CONSUME_MODEL: {
                // 之前断网而缓存的会员消费记录：现在按原 payload 重放到服务器
                if (Utils.isEmpty(entity.getPayload())) {
                    logger.warn("断网消费记录缺 payload，无法补传 id={}", entity.getId());
                    // Returning false leaves the row at 0, so a row without payload is logged and
                    // skipped again on every later run.
                    return false;
                }
                MemberAccountRecordEntity accountRecord = JSON.parseObject(entity.getPayload(),
                        MemberAccountRecordEntity.class);
                // The rebuilt record must carry merchantId and shopId; a row without them counts
                // as failed and stays pending.
                if (accountRecord == null || accountRecord.getMerchantId() == null
                        || accountRecord.getShopId() == null) {
                    logger.warn("断网消费记录 payload 不完整 id={}", entity.getId());
                    return false;
                }
                // Replays the original record, and only a non-null reply whose isSuccess is true
                // lets the row be marked synced.
                BaseDto result = MemberSynchronized.doMemberConsumptionModelHttp(accountRecord);
                boolean ok = result != null && result.isSuccess();
                if (!ok) {
                    logger.warn("补传消费记录失败 id={}, memberId={}, order={}",
                            entity.getId(), entity.getMemberId(), entity.getOrderCode());
                }
                return ok;
            }
            case TYPE_RECHARGE:
            case TYPE_CONSUME:
            case TYPE_BALANCE_PAY:
            // Recharge, consume, balance pay and any unknown type return true, so they are marked
            // synced without any server call.
            default:
                // 其余类型无需补传，直接标记已同步
                return true;
        }
    }
}

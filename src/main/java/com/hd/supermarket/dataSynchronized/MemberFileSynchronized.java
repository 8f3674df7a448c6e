/*
 * Keeps a local member_file table in step with the server's member records and answers member
 * lookups from that local copy. syncMemberFile pulls every server record page by page and converts
 * each one with toEntity. It then inserts, updates or skips each record by comparing its buildHash
 * digest with the stored data_hash, and a run that finishes without error writes the first-sync
 * flag that isFirstSyncFinished and needFirstSync read. Each lookup calls its do-method and, when
 * the error chain names the missing table, runs ensureLocalTable and retries once, mapping rows
 * back with toDto. The static SYNCING flag is the only state shared between calls, and it stops
 * two syncs from overlapping.
 */
package com.hd.supermarket.dataSynchronized;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.mapper.DatebaseMapper;
import com.hd.supermarket.mapper.MemberFileMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.model.MemberFileEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

public class MemberFileSynchronized {
    private static Logger logger = LoggerFactory.getLogger(MemberFileSynchronized.class);

    /**
     * Set by compareAndSet at the start of syncMemberFile and cleared in its finally block. A
     * second trigger while a run is in progress returns at once instead of pulling and writing the
     * same records twice.
     */
    private static final AtomicBoolean SYNCING = new AtomicBoolean(false);
    /**
     * Used both by the existence check in ensureLocalTable and by the "no such table: member_file"
     * match in isNoSuchTable. Renaming the table means changing this value and CREATE_TABLE_SQL
     * together.
     */
    private static final String TABLE_NAME = "member_file";
    //DDL，保持与 MemberFileEntity 字段一一对应
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS member_file (" +
            "  member_id INTEGER PRIMARY KEY," +
            "  merchant_id INTEGER," +
            "  shop_id INTEGER," +
            "  level_id INTEGER," +
            "  member_name TEXT," +
            "  member_phone TEXT," +
            "  sex INTEGER," +
            "  card_no TEXT," +
            "  wechat_card_no TEXT," +
            "  birthday TEXT," +
            "  validity_time TEXT," +
            "  is_validity INTEGER," +
            "  is_permanented INTEGER," +
            "  status INTEGER," +
            "  create_time TEXT," +
            "  is_deleted INTEGER," +
            "  member_card_type INTEGER," +
            "  referrer_id INTEGER," +
            "  employee_id INTEGER," +
            "  face_flag INTEGER," +
            "  pay_type INTEGER," +
            "  total_amount TEXT," +
            "  balance_amount TEXT," +
            "  consume_amount TEXT," +
            "  cash_pledge TEXT," +
            "  total_integral INTEGER," +
            "  surplus_integral INTEGER," +
            "  consume_integral INTEGER," +
            "  category_name TEXT," +
            "  discount TEXT," +
            "  recharge_amount TEXT," +
            "  give_amount TEXT," +
            "  recharge_balance_amount TEXT," +
            "  give_balance_amount TEXT," +
            "  member_price_level INTEGER," +
            "  data_hash TEXT," +
            "  sync_time TEXT" +
            ")";

    //========================首次同步判定=========================
    /**
     * 本地 member_file 表是否为空（查询异常时按"空"处理）。
     */
    public static boolean isLocalEmpty() {
        try {
            MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);
            // selectCount(null) applies no filter, so every row is counted.
            Integer count = mapper.selectCount(null);
            return count == null || count == 0;
        } catch (Exception e) {
            // Any failure, such as the table not existing yet, counts as empty, so needFirstSync
            // still reports that a first sync is due.
            return true;
        }
    }

    /**
     * 是否需要首次执行同步：尚未落盘首次同步完成标记，且本地表仍为空。
     */
    public static boolean needFirstSync() {
        // Both conditions must hold. Once the flag is written, no first sync is needed even if the
        // table is later emptied. A table that already has rows needs none either, even without
        // the flag.
        return !isFirstSyncFinished() && isLocalEmpty();
    }

    /**
     * 会员档案是否已完成首次同步（读 sync 表标记）。
     */
    public static boolean isFirstSyncFinished() {
        try {
            String value = ApplicationContextProvider.getBean(DatebaseMapper.class)
                    .selectBDPropByName(DBProps.MEMBER_FILE_SYNCED.toString());
            // Only the exact string "true" counts as finished. A missing property, any other value
            // or a read error all mean not finished.
            return "true".equals(value);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 写入首次同步完成标记。
     */
    private static void markSynced() {
        try {
            ApplicationContextProvider.getBean(DatebaseMapper.class)
                    .updateBDPropByName(DBProps.MEMBER_FILE_SYNCED.toString(), "true");
            logger.info("会员档案首次同步标记已写入");
        } catch (Exception e) {
            // The failure is only logged. The sync that called this is not undone, and the flag
            // stays unset until a later successful run writes it.
            logger.warn("写入会员档案首次同步标记失败", e);
        }
    }

    //========================增量同步=========================
    /**
     * 会员档案增量同步入口。
     * 拉取服务器全量会员档案，与本地按 data_hash 对比：
     * 本地无则新增，hash 不同则更新，hash 相同则跳过。
     */
    public static void syncMemberFile() {
        // Checked before SYNCING is taken, so an offline call leaves the flag untouched.
        if (!NetworkState.isOnline()) {
            logger.info("断网保护：暂停同步");
            return;
        }
        // compareAndSet turns false into true atomically. Only the caller that wins goes on, and
        // only the finally block below releases the flag.
        if (!SYNCING.compareAndSet(false, true)) {
            logger.info("会员档案同步已在进行，跳过重复触发");
            return;
        }
        logger.info("会员档案同步开始");
        long start = System.currentTimeMillis();
        try {
            // Runs first because selectAll and the inserts below need the table to exist.
            ensureLocalTable();
            MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);

            //1）拉取服务器全量会员档案（分页循环至拉完）
            List<MemberInfoDto> serverList = new ArrayList<>();
            Pages<?> page = new Pages<>();
            // The first request uses a page size of 500 and otherwise the Pages defaults. The
            // total is read once, after that first request, and it bounds the loop.
            page.setPageSize(500);
            List<MemberInfoDto> batch = MemberSynchronized.findMemberByPage(page);
            if (batch != null && !batch.isEmpty()) {
                serverList.addAll(batch);
            }
            Integer totalCount = page.getTotalCount();
            // Keeps asking for the next page until a page comes back null or empty, or the
            // collected count reaches the total. For example, with a total of 1234 the pages
            // return 500, 500 and 234 rows, and the loop stops after the third request at 1234.
            while (batch != null && !batch.isEmpty() && serverList.size() < totalCount) {
                page.setCurPage(page.getCurPage() + 1);
                batch = MemberSynchronized.findMemberByPage(page);
                if (batch != null && !batch.isEmpty()) {
                    serverList.addAll(batch);
                }
            }

            //2）拉取本地全量已同步记录，建立会员ID->原记录 映射，用于 hash 比对
            Map<Integer, MemberFileEntity> localMap = new HashMap<>();
            // All local rows are loaded once into a map keyed by member id, so most server records
            // are compared without a query of their own.
            List<MemberFileEntity> localList = mapper.selectAll();
            if (localList != null) {
                for (MemberFileEntity e : localList) {
                    localMap.put(e.getMemberId(), e);
                }
            }

            int addCount = 0;
            int updateCount = 0;
            int skipCount = 0;
            // One timestamp is shared by every row written in this run.
            String syncTime = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");

            //3）逐条按 data_hash 增量合并
            for (MemberInfoDto dto : serverList) {
                // Records without an id are skipped because the id is the primary key used for
                // both lookup and insert.
                if (dto == null || dto.getMemberId() == null) {
                    continue;
                }
                MemberFileEntity entity = toEntity(dto, syncTime);
                MemberFileEntity old = localMap.get(dto.getMemberId());
                if (old == null) {
                    // Covers ids missing from the snapshot, such as a member id that appears twice
                    // in the server list. The first copy is inserted during this run, so this
                    // query finds it, and the second copy is compared by hash instead of being
                    // inserted again.
                    old = mapper.selectByPrimaryKey(dto.getMemberId());
                }
                if (old == null) {
                    // Each write holds the lock on the object returned by GetSqlite.getInstance(),
                    // so it cannot interleave with any other block synchronized on that same
                    // object.
                    synchronized (GetSqlite.getInstance()) {
                        mapper.insert(entity);
                        addCount++;
                    }
                    continue;
                }
                // Equal digests mean none of the hashed fields changed, so the row is left as it
                // is, including its older sync_time.
                if (Objects.equals(old.getDataHash(), entity.getDataHash())) {
                    skipCount++;
                    continue;
                }
                synchronized (GetSqlite.getInstance()) {
                    mapper.updateByPrimaryKey(entity);
                    updateCount++;
                }
            }
            logger.info("会员档案同步完成：服务器 {} 条，本地新增 {} 条，资料更新 {} 条，无变化 {} 条，耗时 {}ms",
                    serverList.size(), addCount, updateCount, skipCount,
                    System.currentTimeMillis() - start);
            // Reached only when every step above finished without throwing, so a failed run leaves
            // the first-sync flag unset.
            markSynced();
        } catch (Exception e) {
            // Rows already inserted or updated before the exception stay written.
            logger.error("会员档案同步失败", e);
        } finally {
            // Released in finally so that a failed run does not block every later sync.
            SYNCING.set(false);
        }
    }

    /**
     * 将 MemberInfoDto 转为 MemberFileEntity，并计算 data_hash。
     */
    private static MemberFileEntity toEntity(MemberInfoDto dto, String syncTime) {
        MemberFileEntity entity = new MemberFileEntity();
        entity.setMemberId(dto.getMemberId());
        entity.setMerchantId(dto.getMerchantId());
        entity.setShopId(dto.getShopId());
        entity.setLevelId(dto.getLevelId());
        entity.setMemberName(dto.getMemberName());
        entity.setMemberPhone(dto.getMemberPhone());
        entity.setSex(dto.getSex());
        entity.setCardNo(dto.getCardNo());
        entity.setWechatCardNo(dto.getWechatCardNo());
        // Timestamps are stored with toString and amounts with toPlainString to fit the TEXT
        // columns. toPlainString avoids exponent form, so a value of 1E+3 is stored as 1000.
        entity.setBirthday(dto.getBirthday() == null ? null : dto.getBirthday().toString());
        entity.setValidityTime(dto.getValidityTime() == null ? null : dto.getValidityTime().toString());
        entity.setIsValidity(dto.getIsValidity());
        entity.setIsPermanented(dto.getIsPermanented());
        entity.setStatus(dto.getStatus());
        entity.setCreateTime(dto.getCreateTime() == null ? null : dto.getCreateTime().toString());
        entity.setIsDeleted(dto.getIsDeleted());
        entity.setMemberCardType(dto.getMemberCardType());
        entity.setReferrerId(dto.getReferrerId());
        entity.setEmployeeId(dto.getEmployeeId());
        entity.setFaceFlag(dto.getFaceFlag());
        entity.setPayType(dto.getPayType());
        entity.setTotalAmount(dto.getTotalAmount() == null ? null : dto.getTotalAmount().toPlainString());
        entity.setBalanceAmount(dto.getBalanceAmount() == null ? null : dto.getBalanceAmount().toPlainString());
        entity.setConsumeAmount(dto.getConsumeAmount() == null ? null : dto.getConsumeAmount().toPlainString());
        entity.setCashPledge(dto.getCashPledge() == null ? null : dto.getCashPledge().toPlainString());
        entity.setTotalIntegral(dto.getTotalIntegral());
        entity.setSurplusIntegral(dto.getSurplusIntegral());
        entity.setConsumeIntegral(dto.getConsumeIntegral());
        entity.setCategoryName(dto.getCategoryName());
        entity.setDiscount(dto.getDiscount() == null ? null : dto.getDiscount().toPlainString());
        entity.setRechargeAmount(dto.getRechargeAmount() == null ? null : dto.getRechargeAmount().toPlainString());
        entity.setGiveAmount(dto.getGiveAmount() == null ? null : dto.getGiveAmount().toPlainString());
        entity.setRechargeBalanceAmount(dto.getRechargeBalanceAmount() == null ? null : dto.getRechargeBalanceAmount().toPlainString());
        entity.setGiveBalanceAmount(dto.getGiveBalanceAmount() == null ? null : dto.getGiveBalanceAmount().toPlainString());
        entity.setMemberPriceLevel(dto.getMemberPriceLevel());
        // The digest is built from the DTO, not from the converted strings. The sync time is set
        // after it, so a new sync time alone never makes a row look changed.
        entity.setDataHash(buildHash(dto));
        entity.setSyncTime(syncTime);
        return entity;
    }

    /**
     * 构建资料 hash，字段变化时分歧即触发更新。
     */
    private static String buildHash(MemberInfoDto dto) {
        StringBuilder sb = new StringBuilder();
        // Fields are joined with '|' in a fixed order, and the member id is not included.
        // Reordering, adding or removing a field changes every digest, so the next sync would
        // update each existing row once.
        sb.append(nullToEmpty(dto.getMemberName())).append('|')
                .append(nullToEmpty(dto.getMemberPhone())).append('|')
                .append(nullToEmpty(dto.getSex())).append('|')
                .append(nullToEmpty(dto.getCardNo())).append('|')
                .append(nullToEmpty(dto.getWechatCardNo())).append('|')
                .append(nullToEmpty(dto.getLevelId())).append('|')
                .append(nullToEmpty(dto.getMemberCardType())).append('|')
                .append(nullToEmpty(dto.getStatus())).append('|')
                .append(nullToEmpty(dto.getIsDeleted())).append('|')
                .append(nullToEmpty(dto.getTotalAmount())).append('|')
                .append(nullToEmpty(dto.getBalanceAmount())).append('|')
                .append(nullToEmpty(dto.getConsumeAmount())).append('|')
                .append(nullToEmpty(dto.getCashPledge())).append('|')
                .append(nullToEmpty(dto.getTotalIntegral())).append('|')
                .append(nullToEmpty(dto.getSurplusIntegral())).append('|')
                .append(nullToEmpty(dto.getConsumeIntegral())).append('|')
                .append(nullToEmpty(dto.getRechargeAmount())).append('|')
                .append(nullToEmpty(dto.getGiveAmount())).append('|')
                .append(nullToEmpty(dto.getRechargeBalanceAmount())).append('|')
                .append(nullToEmpty(dto.getGiveBalanceAmount())).append('|')
                .append(nullToEmpty(dto.getDiscount())).append('|')
                .append(nullToEmpty(dto.getCategoryName())).append('|')
                .append(nullToEmpty(dto.getCreateTime())).append('|')
                .append(nullToEmpty(dto.getBirthday())).append('|')
                .append(nullToEmpty(dto.getValidityTime())).append('|')
                .append(nullToEmpty(dto.getIsValidity())).append('|')
                .append(nullToEmpty(dto.getIsPermanented())).append('|')
                .append(nullToEmpty(dto.getMemberPriceLevel())).append('|')
                .append(nullToEmpty(dto.getMerchantId())).append('|')
                .append(nullToEmpty(dto.getShopId())).append('|')
                .append(nullToEmpty(dto.getReferrerId())).append('|')
                .append(nullToEmpty(dto.getEmployeeId())).append('|')
                .append(nullToEmpty(dto.getFaceFlag())).append('|')
                .append(nullToEmpty(dto.getPayType()));
        // This value is what syncMemberFile and saveLocalMember compare with the stored data_hash
        // column.
        return MD5.sign(sb.toString(), "utf-8");
    }

    private static String nullToEmpty(Object obj) {
        // null and the empty string both become "", so switching a field between those two values
        // leaves the digest unchanged. Other values go through String.valueOf, so a BigDecimal
        // adds its toString form, in which 1.0 and 1.00 differ.
        return obj == null ? "" : String.valueOf(obj);
    }

    //========================本地会员查询=========================
    /**
     * 本地分页查询会员，直接返回 MemberInfoDto。容错：捕获 "no such table" 后自愈建表并重试。
     *
     * @param pages 分页参数（params 可含 nameOrPhoneOrCard / levelId）
     * @return 当前页会员列表，totalCount 已回写至 pages
     */
    public static List<MemberInfoDto> findLocalMemberByPage(Pages<?> pages) {
        try {
            return doFindLocalMemberByPage(pages);
        } catch (Exception e) {
            // Retries at most once, and only when the missing table is member_file. Every other
            // failure, and a failed retry, returns an empty list.
            if (isNoSuchTable(e, TABLE_NAME)) {
                logger.warn("本地会员档案分页查询发现 {} 表缺失，建表后重试（自愈）", TABLE_NAME);
                ensureLocalTable();
                try {
                    return doFindLocalMemberByPage(pages);
                } catch (Exception e2) {
                    logger.error("本地会员档案分页查询建表重试后仍失败", e2);
                }
            } else {
                logger.error("本地会员档案分页查询失败", e);
            }
            return new ArrayList<>();
        }
    }

    private static List<MemberInfoDto> doFindLocalMemberByPage(Pages<?> pages) throws Exception {
        List<MemberInfoDto> resultList = new ArrayList<>();
        MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);
        Example ex = new Example(MemberFileEntity.class);
        Example.Criteria criteria = ex.createCriteria();
        Map<String, Object> params = pages.getParams();
        // With no params, no filter is added and every row takes part in paging.
        if (params != null) {
            Object nameOrPhoneOrCard = params.get("nameOrPhoneOrCard");
            // A blank key adds no condition. Otherwise the key is matched anywhere within the
            // name, the phone or the card number.
            if (nameOrPhoneOrCard != null && Utils.isNotEmpty(nameOrPhoneOrCard.toString())) {
                String key = nameOrPhoneOrCard.toString();
                // The LIKE conditions go in their own criteria, joined to the level condition
                // with AND.
                ex.and().andLike("memberName", "%" + key + "%")
                        .orLike("memberPhone", "%" + key + "%")
                        .orLike("cardNo", "%" + key + "%");
            }
            Object levelId = params.get("levelId");
            if (levelId != null && Utils.isNotEmpty(levelId.toString())) {
                try {
                    criteria.andEqualTo("levelId", Integer.valueOf(levelId.toString()));
                } catch (Exception ignore) {
                }
            }
        }
        // Ordering by memberId keeps page boundaries the same from one call to the next.
        ex.orderBy("memberId").asc();
        // Every matching row is loaded and the page is cut out in memory, so totalCount is the
        // full match count.
        List<MemberFileEntity> all = mapper.selectByExample(ex);
        int total = all == null ? 0 : all.size();
        pages.setTotalCount(total);
        //内存分页
        int from = (pages.getCurPage() - 1) * pages.getPageSize();
        if (from < 0) {
            from = 0;
        }
        // A start at or past the total returns an empty list, while totalCount still reports the
        // full count.
        if (all != null && from < total) {
            int to = Math.min(from + pages.getPageSize(), total);
            for (int i = from; i < to; i++) {
                MemberInfoDto dto = toDto(all.get(i));
                if (dto != null) {
                    resultList.add(dto);
                }
            }
        }
        return resultList;
    }

    /**
     * 本地按卡号/手机号单条查询会员。
     * 查询顺序：cardNo -> memberPhone -> wechatCardNo，命中即返回 DTO；容错 "no such table"。
     *
     * @param phoneOrCardNo 卡号/手机号/微信码
     * @return 会员 DTO；无则返回 null
     */
    public static MemberInfoDto findLocalMember(String phoneOrCardNo) {
        // A null or empty argument returns null without touching the database.
        if (Utils.isEmpty(phoneOrCardNo)) return null;
        try {
            return doFindLocalMember(phoneOrCardNo);
        } catch (Exception e) {
            // Only a missing member_file table triggers the single retry. A failed retry and any
            // other error both end in null.
            if (isNoSuchTable(e, TABLE_NAME)) {
                logger.warn("本地会员档案查询发现 {} 表缺失，建表后重试（自愈）", TABLE_NAME);
                ensureLocalTable();
                try {
                    return doFindLocalMember(phoneOrCardNo);
                } catch (Exception e2) {
                    logger.error("本地会员档案查询建表重试后仍失败", e2);
                    return null;
                }
            }
            logger.error("本地会员档案查询失败", e);
            return null;
        }
    }

    private static MemberInfoDto doFindLocalMember(String phoneOrCardNo) throws Exception {
        MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);
        MemberFileEntity query = new MemberFileEntity();
        //1. 按卡号
        query.setCardNo(phoneOrCardNo);
        // mapper.select turns the entity's non-null properties into equality conditions. That is
        // why each later step clears the previous field to null before setting its own.
        List<MemberFileEntity> byCard = mapper.select(query);
        if (Utils.isEmpty(byCard)) {
            //2. 按手机号
            query.setCardNo(null);
            query.setMemberPhone(phoneOrCardNo);
            byCard = mapper.select(query);
        }
        if (Utils.isEmpty(byCard)) {
            //3. 按微信卡号
            query.setMemberPhone(null);
            query.setWechatCardNo(phoneOrCardNo);
            byCard = mapper.select(query);
        }
        if (Utils.isNotEmpty(byCard)) {
            // When several rows match, the first in the result list is returned, and no ordering
            // is requested.
            return toDto(byCard.get(0));
        }
        return null;
    }

    /**
     * 本地模糊搜索会员。
     * 对 memberName / memberPhone / cardNo 做 %keyword% 模糊匹配，返回全部匹配结果。
     *
     * @param keyword 姓名/手机/卡号关键词（非空）
     * @return 匹配会员列表
     */
    public static List<MemberInfoDto> searchLocalMember(String keyword) {
        List<MemberInfoDto> resultList = new ArrayList<>();
        // An empty keyword returns an empty list rather than matching every row.
        if (Utils.isEmpty(keyword)) return resultList;
        try {
            return doSearchLocalMember(keyword);
        } catch (Exception e) {
            // Same single retry on a missing table as the other lookups. Any remaining failure
            // returns the empty list created above.
            if (isNoSuchTable(e, TABLE_NAME)) {
                logger.warn("本地会员档案模糊查询发现 {} 表缺失，建表后重试（自愈）", TABLE_NAME);
                ensureLocalTable();
                try {
                    return doSearchLocalMember(keyword);
                } catch (Exception e2) {
                    logger.error("本地会员档案模糊查询建表重试后仍失败", e2);
                }
            } else {
                logger.error("本地会员档案模糊查询失败", e);
            }
            return resultList;
        }
    }

    private static List<MemberInfoDto> doSearchLocalMember(String keyword) throws Exception {
        List<MemberInfoDto> resultList = new ArrayList<>();
        MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);
        Example ex = new Example(MemberFileEntity.class);
        // Unlike the paged search, there is no level filter and no limit. Every row whose name,
        // phone or card number contains the keyword is returned, ordered by memberId.
        ex.createCriteria().andLike("memberName", "%" + keyword + "%")
                .orLike("memberPhone", "%" + keyword + "%")
                .orLike("cardNo", "%" + keyword + "%");
        ex.orderBy("memberId").asc();
        List<MemberFileEntity> list = mapper.selectByExample(ex);
        if (Utils.isNotEmpty(list)) {
            for (MemberFileEntity obj : list) {
                resultList.add(toDto(obj));
            }
        }
        return resultList;
    }

    /**
     * 本地会员档案单条入库/更新。
     * 按 memberId 存在性分支新增/更新，data_hash 不同时才更新。
     * 保存前先确保本地表存在。
     *
     * @param dto 会员 DTO（含 memberId）
     */
    public static void saveLocalMember(MemberInfoDto dto) {
        // A record without an id is ignored without logging, since the id decides between insert
        // and update.
        if (dto == null || dto.getMemberId() == null) return;
        try {
            ensureLocalTable();
            MemberFileMapper mapper = ApplicationContextProvider.getBean(MemberFileMapper.class);
            // Follows the same insert, update-on-different-hash or skip rule as syncMemberFile,
            // but for one record and with its own sync time. It neither checks nor sets SYNCING.
            MemberFileEntity entity = toEntity(dto, DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            MemberFileEntity old = mapper.selectByPrimaryKey(dto.getMemberId());
            if (old == null) {
                mapper.insert(entity);
            } else if (!Objects.equals(old.getDataHash(), entity.getDataHash())) {
                mapper.updateByPrimaryKey(entity);
            }
        } catch (Exception e) {
            // Errors are only logged, and the caller gets no signal that the save failed.
            logger.error("本地会员档案保存失败", e);
        }
    }

    /**
     * 确保本地 member_file 表存在（不存在则建表，幂等）。
     */
    public static void ensureLocalTable() {
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            // Creation is skipped when checkSqlExist reports a non-zero count. CREATE TABLE IF NOT
            // EXISTS also makes a repeated create harmless if two callers both get past this
            // check.
            if (exist == null || exist == 0) {
                sqlMapper.excSql(CREATE_TABLE_SQL);
                logger.info("本地会员档案表 {} 已创建（首次初始化）", TABLE_NAME);
            }
        } catch (Exception e) {
            // Not rethrown, so callers carry on and their own query then reports the missing
            // table.
            logger.error("创建本地会员档案表 {} 失败", TABLE_NAME, e);
        }
    }

    /**
     * 判定异常链中是否包含 "no such table: <table>"（不依赖异常类型）。
     */
    private static boolean isNoSuchTable(Throwable e, String table) {
        Throwable t = e;
        // Walks from the outer exception through each cause. A message such as "no such table:
        // member_file" on a nested cause is found even when the wrapping exceptions say something
        // else.
        while (t != null) {
            if (t.getMessage() != null && t.getMessage().contains("no such table: " + table)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    /**
     * 将 MemberFileEntity 转为 MemberInfoDto。
     * 生日与有效期还原为 Timestamp（由 yyyy-MM-dd HH:mm:ss 字符串解析），字符串金额还原为 BigDecimal。
     */
    public static MemberInfoDto toDto(MemberFileEntity entity) {
        // A null entity gives null, which the paged lookup leaves out of its results.
        if (entity == null) {
            return null;
        }
        MemberInfoDto dto = new MemberInfoDto();
        dto.setMemberId(entity.getMemberId());
        dto.setMerchantId(entity.getMerchantId());
        dto.setShopId(entity.getShopId());
        dto.setLevelId(entity.getLevelId());
        dto.setMemberName(entity.getMemberName());
        dto.setMemberPhone(entity.getMemberPhone());
        dto.setSex(entity.getSex());
        dto.setCardNo(entity.getCardNo());
        dto.setWechatCardNo(entity.getWechatCardNo());
        // An empty birthday string is skipped. A string that Timestamp.valueOf cannot read, since
        // it expects yyyy-[m]m-[d]d hh:mm:ss[.f...], leaves birthday null instead of failing the
        // whole conversion.
        if (Utils.isNotEmpty(entity.getBirthday())) {
            try {
                dto.setBirthday(Timestamp.valueOf(entity.getBirthday()));
            } catch (Exception ignore) {
                //脏数据时间格式不可解析，忽略，不影响主流程
            }
        }
        // Only a null validity time is skipped here. Any non-null string goes straight to
        // Timestamp.valueOf.
        dto.setValidityTime(entity.getValidityTime() == null ? null : Timestamp.valueOf(entity.getValidityTime()));
        dto.setIsValidity(entity.getIsValidity());
        dto.setIsPermanented(entity.getIsPermanented());
        dto.setStatus(entity.getStatus());
        if (Utils.isNotEmpty(entity.getCreateTime())) {
            try {
                dto.setCreateTime(Timestamp.valueOf(entity.getCreateTime()));
            } catch (Exception ignore) {
                //时间格式不可解析，忽略
            }
        }
        dto.setIsDeleted(entity.getIsDeleted());
        dto.setMemberCardType(entity.getMemberCardType());
        dto.setReferrerId(entity.getReferrerId());
        dto.setEmployeeId(entity.getEmployeeId());
        dto.setFaceFlag(entity.getFaceFlag());
        dto.setPayType(entity.getPayType());
        // Amounts come back through strToBigDecimal, so an amount stored as null returns as zero,
        // not null.
        dto.setTotalAmount(strToBigDecimal(entity.getTotalAmount()));
        dto.setBalanceAmount(strToBigDecimal(entity.getBalanceAmount()));
        dto.setConsumeAmount(strToBigDecimal(entity.getConsumeAmount()));
        dto.setCashPledge(strToBigDecimal(entity.getCashPledge()));
        dto.setTotalIntegral(entity.getTotalIntegral());
        dto.setSurplusIntegral(entity.getSurplusIntegral());
        dto.setConsumeIntegral(entity.getConsumeIntegral());
        dto.setCategoryName(entity.getCategoryName());
        dto.setDiscount(strToBigDecimal(entity.getDiscount()));
        dto.setRechargeAmount(strToBigDecimal(entity.getRechargeAmount()));
        dto.setGiveAmount(strToBigDecimal(entity.getGiveAmount()));
        dto.setRechargeBalanceAmount(strToBigDecimal(entity.getRechargeBalanceAmount()));
        dto.setGiveBalanceAmount(strToBigDecimal(entity.getGiveBalanceAmount()));
        return dto;
    }

    private static BigDecimal strToBigDecimal(String value) {
        // Empty input and text that BigDecimal cannot parse both give ZERO. For example, "12.50"
        // gives 12.50 with its scale kept, while "" or "abc" gives 0.
        if (Utils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

}

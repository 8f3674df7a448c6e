/*
 * Keeps a local SQLite copy of customer and supplier records in step with the stock server, adding
 * new rows and rewriting changed ones but never deleting local rows. syncCompanyFile pulls one
 * list per contact type over HTTP, turns each item into a row with toEntity, and compares its MD5
 * data hash with the stored row to choose insert, update or skip. saveToLocal and
 * saveSingleToLocal apply the same hash test to data handed in by callers. findLocalCompany reads
 * rows back through toDto for offline use. A flag held in database properties records that a first
 * full sync has finished.
 */
package com.hd.supermarket.dataSynchronized;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.mapper.CompanyFileMapper;
import com.hd.supermarket.mapper.DatebaseMapper;
import com.hd.supermarket.mapper.SQLMapper;
import com.hd.supermarket.model.CompanyFileEntity;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户/供应商档案增量同步：只补新增 + 资料变更，不删除本地。
 */
public class CompanyFileSynchronized {

    private static Logger logger = LoggerFactory.getLogger(CompanyFileSynchronized.class);

    /**
     * Guards syncCompanyFile so only one run executes at a time; compareAndSet claims it and the
     * finally block releases it.
     */
    private static final AtomicBoolean SYNCING = new AtomicBoolean(false);

    /**
     * Name passed to checkSqlExist when testing whether the table is present, and used in log
     * messages.
     */
    private static final String TABLE_NAME = "company_file";

    /**
     * Money amounts are stored as TEXT, written with BigDecimal.toPlainString and parsed back in
     * toDto; data_hash holds the change-detection digest and sync_time the stamp of the run that
     * last wrote the row.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS company_file ("
            + "  id INTEGER PRIMARY KEY,"
            + "  merchant_id INTEGER,"
            + "  shop_id INTEGER,"
            + "  contact_type INTEGER,"
            + "  company_code TEXT,"
            + "  company_name TEXT,"
            + "  company_classify_id INTEGER,"
            + "  link_man TEXT,"
            + "  link_man_tel TEXT,"
            + "  address TEXT,"
            + "  wechat_account TEXT,"
            + "  qq TEXT,"
            + "  email TEXT,"
            + "  fax TEXT,"
            + "  bank_open TEXT,"
            + "  bank_account TEXT,"
            + "  tax_number TEXT,"
            + "  settlement_cycle TEXT,"
            + "  notes TEXT,"
            + "  status INTEGER,"
            + "  collect_amount TEXT,"
            + "  prepaid_amount TEXT,"
            + "  pinyin TEXT,"
            + "  wholesale_level INTEGER,"
            + "  company_type INTEGER,"
            + "  updated_time TEXT,"
            + "  data_hash TEXT,"
            + "  sync_time TEXT"
            + ")";

    /**
     * Creates the table only when checkSqlExist reports it absent. A failure is only logged, so
     * later mapper calls fail inside their own try blocks.
     */
    public static void ensureTable() {
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            // A null or zero result from checkSqlExist is treated as table not present.
            if (exist == null || exist == 0) {
                sqlMapper.excSql(CREATE_TABLE_SQL);
                logger.info("本地客户/供应商档案表 {} 已创建（首次初始化）", TABLE_NAME);
            }
        } catch (Exception e) {
            logger.error("创建本地客户/供应商档案表 {} 失败", TABLE_NAME, e);
        }
    }

    /**
     * Any exception, such as the table not existing yet, counts as empty, so needFirstSync leans
     * toward syncing.
     */
    public static boolean isLocalEmpty() {
        try {
            CompanyFileMapper mapper = ApplicationContextProvider.getBean(CompanyFileMapper.class);
            // A null example counts every row regardless of contact type or status.
            Integer count = mapper.selectCount(null);
            return count == null || count == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True only when the first-sync flag is not set and the table has no rows; if either condition
     * fails, no first sync is needed.
     */
    public static boolean needFirstSync() {
        return !isFirstSyncFinished() && isLocalEmpty();
    }

    /**
     * Only the exact string "true" counts as finished; a missing property, any other value or a
     * read error all return false.
     */
    public static boolean isFirstSyncFinished() {
        try {
            DatebaseMapper mapper = ApplicationContextProvider.getBean(DatebaseMapper.class);
            String value = mapper.selectBDPropByName(DBProps.COMPANY_FILE_SYNCED.toString());
            return "true".equals(value);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the first-sync flag; a write failure is logged as a warning and does not fail the sync.
     */
    private static void markSynced() {
        try {
            DatebaseMapper mapper = ApplicationContextProvider.getBean(DatebaseMapper.class);
            mapper.updateBDPropByName(DBProps.COMPANY_FILE_SYNCED.toString(), "true");
            logger.info("客户/供应商档案首次同步标记已写入");
        } catch (Exception e) {
            logger.warn("写入客户/供应商档案首次同步标记失败", e);
        }
    }

    /**
     * 增量同步客户与供应商。
     */
    public static void syncCompanyFile() {
        // Checked before claiming SYNCING, so an offline call returns without touching the flag.
        if (!NetworkState.isOnline()) {
            logger.info("断网保护：暂停同步");
            return;
        }
        // If another run holds the flag, this call returns at once instead of waiting or queuing.
        if (!SYNCING.compareAndSet(false, true)) {
            logger.info("客户/供应商档案同步已在进行，跳过重复触发");
            return;
        }
        logger.info("客户/供应商档案同步开始");
        long start = System.currentTimeMillis();
        try {
            ensureTable();
            CompanyFileMapper mapper = ApplicationContextProvider.getBean(CompanyFileMapper.class);
            // Snapshot of local rows keyed by id, loaded once so most lookups avoid a query per
            // server item.
            final Map<Long, CompanyFileEntity> localMap = new HashMap<>();
            List<CompanyFileEntity> localList = mapper.selectAll();
            if (localList != null) {
                for (CompanyFileEntity e : localList) {
                    localMap.put(e.getId(), e);
                }
            }
            int addCount = 0;
            int updateCount = 0;
            int skipCount = 0;
            int serverCount = 0;
            // One timestamp is shared by every row written in this run, across both contact-type
            // passes.
            String syncTime = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");
            // Pass order matters when the same id appears in both lists: the contact type 0 pass
            // is compared against the row the contact type 1 pass just wrote.
            Integer[] contactTypes = {1, 0};
            for (Integer contactType : contactTypes) {
                List<CompanyInfoDto> serverList = fetchServerList(contactType);
                // A null list means the fetch failed or returned nothing; that type is skipped,
                // yet markSynced still runs after the loop.
                if (serverList == null) {
                    continue;
                }
                serverCount += serverList.size();
                for (CompanyInfoDto remote : serverList) {
                    // Items without an id cannot be keyed and are ignored without being counted.
                    if (remote == null || remote.getId() == null) {
                        continue;
                    }
                    CompanyFileEntity entity = toEntity(remote, contactType, syncTime);
                    // The snapshot is not updated after inserts, so an id missing from it is
                    // checked against the database. This catches a row inserted earlier in this
                    // run by the other pass and turns a second insert into an update or skip.
                    CompanyFileEntity old = localMap.get(remote.getId());
                    if (old == null) {
                        old = mapper.selectByPrimaryKey(remote.getId());
                    }
                    if (old == null) {
                        // Writes lock on the shared SQLite instance, so they are serialised with
                        // any other code that locks that object.
                        synchronized (GetSqlite.getInstance()) {
                            mapper.insert(entity);
                            addCount++;
                        }
                    } else if (!Objects.equals(old.getDataHash(), entity.getDataHash())) {
                        // A row is rewritten only when its stored hash differs. For example, an
                        // old row written with a different field set or value gets a different
                        // digest and is replaced whole.
                        synchronized (GetSqlite.getInstance()) {
                            mapper.updateByPrimaryKey(entity);
                            updateCount++;
                        }
                    } else {
                        // Equal hashes mean no tracked field changed, so nothing is written.
                        skipCount++;
                    }
                }
            }
            logger.info("客户/供应商档案同步完成：服务器 {} 条，本地新增 {} 条，资料更新 {} 条，无变化 {} 条，耗时 {}ms",
                    serverCount, addCount, updateCount, skipCount, System.currentTimeMillis() - start);
            // Reached whenever no exception escaped the loop, even if one or both fetches returned
            // null.
            markSynced();
        } catch (Exception e) {
            logger.error("客户/供应商档案同步失败", e);
        } finally {
            // Released in finally so a failed run does not block later syncs.
            SYNCING.set(false);
        }
    }

    /**
     * Stores a list the caller already fetched, using the given contact type for every row. Each
     * row is looked up by primary key instead of through a snapshot, and writes are not wrapped in
     * the SQLite lock.
     */
    public static void saveToLocal(List<CompanyInfoDto> serverList, Integer contactType) {
        if (serverList == null || serverList.isEmpty()) {
            return;
        }
        try {
            ensureTable();
            CompanyFileMapper mapper = ApplicationContextProvider.getBean(CompanyFileMapper.class);
            String syncTime = DateUtils.nowDate("yyyy-MM-dd HH:mm:ss");
            int add = 0;
            int update = 0;
            for (CompanyInfoDto remote : serverList) {
                if (remote == null || remote.getId() == null) {
                    continue;
                }
                CompanyFileEntity entity = toEntity(remote, contactType, syncTime);
                CompanyFileEntity old = mapper.selectByPrimaryKey(remote.getId());
                if (old == null) {
                    mapper.insert(entity);
                    add++;
                } else if (!Objects.equals(old.getDataHash(), entity.getDataHash())) {
                    mapper.updateByPrimaryKey(entity);
                    update++;
                }
            }
            // Logs only when something was inserted or updated, so repeated saves of unchanged
            // data stay quiet.
            if (add > 0 || update > 0) {
                logger.info("客户/供应商档案落本地：新增 {} 条，更新 {} 条", add, update);
            }
        } catch (Exception e) {
            logger.error("保存客户/供应商档案到本地失败", e);
        }
    }

    /** 单条增量落本地 */
    public static void saveSingleToLocal(CompanyInfo entity, Integer contactType) {
        // A null record or id is ignored. The table check below repeats ensureTable's test but
        // creates the table without logging.
        if (entity == null || entity.getId() == null) {
            return;
        }
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            if (exist == null || exist == 0) {
                sqlMapper.excSql(CREATE_TABLE_SQL);
            }
            CompanyFileMapper mapper = ApplicationContextProvider.getBean(CompanyFileMapper.class);
            // Uses the CompanyInfo overload, whose hash covers fewer fields than the DTO one. A
            // row written here and later compared with a server DTO hash will therefore usually be
            // rewritten.
            CompanyFileEntity row = toEntity(entity, contactType, DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
            CompanyFileEntity old = mapper.selectByPrimaryKey(entity.getId());
            if (old == null) {
                mapper.insert(row);
            } else if (!Objects.equals(old.getDataHash(), row.getDataHash())) {
                // Same rule as the bulk paths: update only when the hash changed.
                mapper.updateByPrimaryKey(row);
            }
        } catch (Exception e) {
            logger.error("保存客户/供应商档案到本地失败", e);
        }
    }

    /**
     * Always returns a list, never null. It is empty when the table is missing, nothing matches,
     * or the query throws.
     */
    public static List<CompanyInfoDto> findLocalCompany(Integer contactType) {
        List<CompanyInfoDto> result = new ArrayList<>();
        try {
            SQLMapper sqlMapper = ApplicationContextProvider.getBean(SQLMapper.class);
            Integer exist = sqlMapper.checkSqlExist(TABLE_NAME);
            if (exist == null || exist == 0) {
                return result;
            }
            CompanyFileMapper mapper = ApplicationContextProvider.getBean(CompanyFileMapper.class);
            CompanyFileEntity example = new CompanyFileEntity();
            example.setContactType(contactType);
            // Only rows with status 0 are returned, matching the status filter sent to the server.
            example.setStatus(0);
            List<CompanyFileEntity> list = mapper.select(example);
            if (Utils.isNotEmpty(list)) {
                for (CompanyFileEntity entity : list) {
                    result.add(toDto(entity));
                }
            }
        } catch (Exception e) {
            logger.error("本地客户/供应商档案查询失败", e);
        }
        return result;
    }

    /**
     * Copies columns back into a DTO. The two amounts are parsed from TEXT; data_hash, sync_time
     * and updated_time are not carried over.
     */
    private static CompanyInfoDto toDto(CompanyFileEntity entity) {
        CompanyInfoDto dto = new CompanyInfoDto();
        dto.setId(entity.getId());
        dto.setMerchantId(entity.getMerchantId());
        dto.setShopId(entity.getShopId());
        // Set only when non-null, so a row without a contact type keeps the DTO's default.
        if (entity.getContactType() != null) {
            dto.setContactType(entity.getContactType());
        }
        dto.setCompanyCode(entity.getCompanyCode());
        dto.setCompanyName(entity.getCompanyName());
        dto.setCompanyClassifyId(entity.getCompanyClassifyId());
        dto.setLinkMan(entity.getLinkMan());
        dto.setLinkManTel(entity.getLinkManTel());
        dto.setAddress(entity.getAddress());
        dto.setWechatAccount(entity.getWechatAccount());
        dto.setQq(entity.getQq());
        dto.setEmail(entity.getEmail());
        dto.setFax(entity.getFax());
        dto.setBankOpen(entity.getBankOpen());
        dto.setBankAccount(entity.getBankAccount());
        dto.setTaxNumber(entity.getTaxNumber());
        dto.setSettlementCycle(entity.getSettlementCycle());
        dto.setNotes(entity.getNotes());
        dto.setStatus(entity.getStatus());
        // A malformed amount is ignored. If collect_amount fails to parse, prepaid_amount is not
        // attempted and both stay unset.
        try {
            if (Utils.isNotEmpty(entity.getCollectAmount())) {
                dto.setCollectAmount(new BigDecimal(entity.getCollectAmount()));
            }
            if (Utils.isNotEmpty(entity.getPrepaidAmount())) {
                dto.setPrepaidAmount(new BigDecimal(entity.getPrepaidAmount()));
            }
        } catch (Exception ignored) {
        }
        dto.setPinyin(entity.getPinyin());
        dto.setWholesaleLevel(entity.getWholesaleLevel());
        dto.setCompanyType(entity.getCompanyType());
        return dto;
    }

    /**
     * Builds a row from a CompanyInfo. The contact type comes from the parameter, not from the
     * record, so the caller decides which list the row belongs to.
     */
    private static CompanyFileEntity toEntity(CompanyInfo info, Integer contactType, String syncTime) {
        CompanyFileEntity entity = new CompanyFileEntity();
        entity.setId(info.getId());
        entity.setMerchantId(info.getMerchantId());
        entity.setShopId(info.getShopId());
        entity.setContactType(contactType);
        entity.setCompanyCode(info.getCompanyCode());
        entity.setCompanyName(info.getCompanyName());
        entity.setCompanyClassifyId(info.getCompanyClassifyId());
        entity.setLinkMan(info.getLinkMan());
        entity.setLinkManTel(info.getLinkManTel());
        entity.setAddress(info.getAddress());
        entity.setWechatAccount(info.getWechatAccount());
        entity.setQq(info.getQq());
        entity.setEmail(info.getEmail());
        entity.setFax(info.getFax());
        entity.setBankOpen(info.getBankOpen());
        entity.setBankAccount(info.getBankAccount());
        entity.setTaxNumber(info.getTaxNumber());
        entity.setSettlementCycle(info.getSettlementCycle());
        entity.setNotes(info.getNotes());
        // Status is forced to 0 so findLocalCompany will return the row. Prepaid amount, company
        // type and updated time are stored as null here.
        entity.setStatus(0);
        entity.setCollectAmount(info.getCollectAmount() == null ? null : info.getCollectAmount().toPlainString());
        entity.setPrepaidAmount(null);
        entity.setPinyin(info.getPinyin());
        entity.setWholesaleLevel(info.getWholesaleLevel());
        entity.setCompanyType(null);
        entity.setUpdatedTime(null);
        // The hash is computed from the source record, including its own contact type, not from
        // the entity fields just set.
        entity.setDataHash(buildHash(info));
        entity.setSyncTime(syncTime);
        return entity;
    }

    /**
     * Joins 19 fields with '|' and digests them. nullToEmpty makes null and "" hash alike, so
     * changing a link man from null to "" does not trigger an update.
     */
    private static String buildHash(CompanyInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(nullToEmpty(info.getCompanyCode())).append('|');
        sb.append(nullToEmpty(info.getCompanyName())).append('|');
        sb.append(nullToEmpty(info.getContactType())).append('|');
        sb.append(nullToEmpty(info.getCompanyClassifyId())).append('|');
        sb.append(nullToEmpty(info.getLinkMan())).append('|');
        sb.append(nullToEmpty(info.getLinkManTel())).append('|');
        sb.append(nullToEmpty(info.getAddress())).append('|');
        sb.append(nullToEmpty(info.getWechatAccount())).append('|');
        sb.append(nullToEmpty(info.getQq())).append('|');
        sb.append(nullToEmpty(info.getEmail())).append('|');
        sb.append(nullToEmpty(info.getFax())).append('|');
        sb.append(nullToEmpty(info.getBankOpen())).append('|');
        sb.append(nullToEmpty(info.getBankAccount())).append('|');
        sb.append(nullToEmpty(info.getTaxNumber())).append('|');
        sb.append(nullToEmpty(info.getSettlementCycle())).append('|');
        sb.append(nullToEmpty(info.getNotes())).append('|');
        sb.append(nullToEmpty(info.getCollectAmount())).append('|');
        sb.append(nullToEmpty(info.getPinyin())).append('|');
        sb.append(nullToEmpty(info.getWholesaleLevel()));
        return MD5.sign(sb.toString(), "utf-8");
    }

    /**
     * Returns null when the body is empty or any exception occurs, including a null session id or
     * shop id failing toString. Returns an empty list when the response code is not 0 or items is
     * missing or empty.
     */
    private static List<CompanyInfoDto> fetchServerList(Integer contactType) {
        try {
            Map<String, Object> params = Utils.getMap("merchantId", Session.currentSession().getMerchantId());
            params.put("shopId", Session.currentSession().getShopId());
            params.put("status", 0);
            params.put("contactType", contactType);
            // Query pairs are joined with '&' in the map's iteration order, for example
            // merchantId, shopId, status and contactType rendered as key=value.
            String url = App.Server.STOCK_URL + "company-info/search?" + params.keySet().stream()
                    .map(k -> String.format("%s=%s", k, params.get(k).toString()))
                    .collect(Collectors.joining("&"));
            String resultJson = HttpRequestUtils.doGet(url);
            if (Utils.isEmpty(resultJson)) {
                return null;
            }
            JSONObject result = JSON.parseObject(resultJson);
            // getIntValue yields 0 when code is absent, so a body with items but no code is still
            // accepted.
            if (result != null && result.getIntValue("code") == 0 && result.containsKey("items")) {
                JSONArray items = result.getJSONArray("items");
                if (items != null && !items.isEmpty()) {
                    return items.toJavaList(CompanyInfoDto.class);
                }
            }
            // An empty list lets the caller count zero server items and still mark the sync
            // finished.
            return new ArrayList<>();
        } catch (Exception e) {
            logger.error("拉取客户/供应商档案失败 contactType=" + contactType, e);
            return null;
        }
    }

    /**
     * Builds a row from a server DTO, keeping status, both amounts, company type and updated time
     * as sent. Only the contact type is replaced by the parameter.
     */
    private static CompanyFileEntity toEntity(CompanyInfoDto dto, Integer contactType, String syncTime) {
        CompanyFileEntity entity = new CompanyFileEntity();
        entity.setId(dto.getId());
        entity.setMerchantId(dto.getMerchantId());
        entity.setShopId(dto.getShopId());
        entity.setContactType(contactType);
        entity.setCompanyCode(dto.getCompanyCode());
        entity.setCompanyName(dto.getCompanyName());
        entity.setCompanyClassifyId(dto.getCompanyClassifyId());
        entity.setLinkMan(dto.getLinkMan());
        entity.setLinkManTel(dto.getLinkManTel());
        entity.setAddress(dto.getAddress());
        entity.setWechatAccount(dto.getWechatAccount());
        entity.setQq(dto.getQq());
        entity.setEmail(dto.getEmail());
        entity.setFax(dto.getFax());
        entity.setBankOpen(dto.getBankOpen());
        entity.setBankAccount(dto.getBankAccount());
        entity.setTaxNumber(dto.getTaxNumber());
        entity.setSettlementCycle(dto.getSettlementCycle());
        entity.setNotes(dto.getNotes());
        entity.setStatus(dto.getStatus());
        // toPlainString avoids exponent notation in the stored text; 1E+2 is stored as "100",
        // which toDto parses back.
        entity.setCollectAmount(dto.getCollectAmount() == null ? null : dto.getCollectAmount().toPlainString());
        entity.setPrepaidAmount(dto.getPrepaidAmount() == null ? null : dto.getPrepaidAmount().toPlainString());
        entity.setPinyin(dto.getPinyin());
        entity.setWholesaleLevel(dto.getWholesaleLevel());
        entity.setCompanyType(dto.getCompanyType());
        // Stored as the value's toString, so its text form depends on the DTO's type for that
        // field.
        entity.setUpdatedTime(dto.getUpdatedTime() == null ? null : dto.getUpdatedTime().toString());
        entity.setDataHash(buildHash(dto));
        entity.setSyncTime(syncTime);
        return entity;
    }

    /**
     * Covers 23 fields, adding status, prepaid amount, company type and updated time to the
     * CompanyInfo set. A change in server updated time alone, or an amount moving from 10.0 to
     * 10.00, changes the digest and causes a rewrite.
     */
    private static String buildHash(CompanyInfoDto dto) {
        StringBuilder sb = new StringBuilder();
        sb.append(nullToEmpty(dto.getCompanyCode())).append('|');
        sb.append(nullToEmpty(dto.getCompanyName())).append('|');
        sb.append(nullToEmpty(dto.getContactType())).append('|');
        sb.append(nullToEmpty(dto.getCompanyClassifyId())).append('|');
        sb.append(nullToEmpty(dto.getLinkMan())).append('|');
        sb.append(nullToEmpty(dto.getLinkManTel())).append('|');
        sb.append(nullToEmpty(dto.getAddress())).append('|');
        sb.append(nullToEmpty(dto.getWechatAccount())).append('|');
        sb.append(nullToEmpty(dto.getQq())).append('|');
        sb.append(nullToEmpty(dto.getEmail())).append('|');
        sb.append(nullToEmpty(dto.getFax())).append('|');
        sb.append(nullToEmpty(dto.getBankOpen())).append('|');
        sb.append(nullToEmpty(dto.getBankAccount())).append('|');
        sb.append(nullToEmpty(dto.getTaxNumber())).append('|');
        sb.append(nullToEmpty(dto.getSettlementCycle())).append('|');
        sb.append(nullToEmpty(dto.getNotes())).append('|');
        sb.append(nullToEmpty(dto.getStatus())).append('|');
        sb.append(nullToEmpty(dto.getCollectAmount())).append('|');
        sb.append(nullToEmpty(dto.getPrepaidAmount())).append('|');
        sb.append(nullToEmpty(dto.getPinyin())).append('|');
        sb.append(nullToEmpty(dto.getWholesaleLevel())).append('|');
        sb.append(nullToEmpty(dto.getCompanyType())).append('|');
        sb.append(nullToEmpty(dto.getUpdatedTime()));
        return MD5.sign(sb.toString(), "utf-8");
    }

    /**
     * Turns null into "" and formats everything else with String.valueOf, so hashes never contain
     * the text "null".
     */
    private static String nullToEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}

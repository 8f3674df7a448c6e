/*
 * Keeps a shop's goods stock rows in the local database in step with a remote stock service,
 * reached through StockSynchronized and written through GoodsStockMapper. Full refreshes page
 * through remote results `limit` rows at a time and stop when a page comes back short. The
 * incremental path instead uses the local max id and max update time as cursors. Null package
 * quantities and wholesale prices are turned into zero before rows are stored. Several methods
 * compare the Session shop with the configured user shop to choose between local and remote data
 * or to decide whether to run the cost-price step.
 */
package com.hd.supermarket.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ClearDataSynchronized;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.mapper.GoodsStockMapper;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.service.IGoodsStockService;
import com.hd.supermarket.util.SQLSync;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 商品库存 业务逻辑实现
 */
@Service
public class GoodsStockServiceImpl extends BaseServiceImpl<GoodsStockDto, GoodsStockMapper> implements IGoodsStockService {
    //同步查询数据量
    private final static Integer limit=5000;
    //批量处理数据量
    private final static Integer insert=1500;
    private final static Integer selectCount=2 *10000;
    public static Integer exchangeOver = 0 ;

    /**
     * 查询所有商品库存数据，并同步本地
     */
    @Override
    public void dataExchange() {
        // All pages are collected before anything is deleted, so a failed pull leaves the local
        // table untouched.
        List<List<GoodsStockDto>> batchList = new ArrayList<>();
        Integer total = fetchAllStockBatches(batchList);
        // Null is returned by fetchAllStockBatches only when an exception was caught during the
        // pull.
        if (total == null) {
            ConfirmDialog.show("库存交换失败,检查网络并再次交换");
            return;
        }
        // Zero means the very first page was empty, so the existing rows are kept rather than
        // wiped.
        if (total == 0) {
            ConfirmDialog.show("云端未返回库存数据，本地库存保持不变");
            return;
        }
        //本地有话清空原有信息
        mapper.delete(new GoodsStockDto());
        for (List<GoodsStockDto> batch : batchList) {
            mapper.insertList(batch);
        }
    }

    /**
     * Appends each fetched page to batchList and returns the running row count, or null on any
     * exception. For example, 12000 remote rows come back as pages of 5000, 5000 and 2000; the
     * short third page ends the loop with 12000. With exactly 10000 rows, the empty third page
     * ends it through the isEmpty check instead.
     */
    private Integer fetchAllStockBatches(List<List<GoodsStockDto>> batchList) {
        int page = 1;
        int total = 0;
        try {
            while (true) {
                Map<String, Object> stockMap = new HashMap<>();
                stockMap.put("shopId", Session.currentSession().getShopId());
                Pages<Object> pages = new Pages<>();
                pages.setParams(stockMap);
                pages.getParams().put("includePackage", 1);
                pages.setCurPage(page);
                pages.setPageSize(limit);
                List<GoodsStockDto> goodsStockList = StockSynchronized.findGoodsStockList(pages, Session.currentSession().getShopId());
                if (Utils.isEmpty(goodsStockList)) {
                    return total;
                }
                for (GoodsStockDto goodsStock : goodsStockList) {
                    BigDecimal packageQuantity = goodsStock.getPackageQuantity();
                    // Null package quantity is stored as zero; prices are left as the service sent
                    // them.
                    goodsStock.setPackageQuantity(packageQuantity == null ? BigDecimal.ZERO : packageQuantity);
                }
                batchList.add(goodsStockList);
                total += goodsStockList.size();
                if (goodsStockList.size() < limit) {
                    return total;
                }
                page++;
            }
        } catch (Exception e) {
            log.error("库存交换拉取失败", e);
            return null;
        }
    }

    /**
     * 更新商品库存
     * @param shopId
     */
    @Override
    public void updateStock(Integer shopId) {
        // Only this shop's rows are removed before the refill, so other shops' stock stays.
        Example goodsMapping = new Example(GoodsStockDto.class);
        Example.Criteria criteria = goodsMapping.and();
        criteria.andEqualTo("shopId", shopId);
        mapper.deleteByExample(goodsMapping);

        Map<String, Object> stockMap = new HashMap<>();
        stockMap.put("shopId", shopId);
        Pages<Object> pages = new Pages<>();
        pages.setParams(stockMap);
        pages.getParams().put("includePackage", 1);
        // Starts at 0 because the loop increments the page before each fetch, so the first request
        // is page 1.
        pages.setCurPage(0);
        pages.setPageSize(limit);
        int size = limit;
        // Seeding size with limit makes the loop run at least once; it ends after the first page
        // shorter than 5000.
        while (size >= limit) {
            pages.setCurPage(pages.getCurPage() + 1);
            pages.setPageSize(limit);
            List<GoodsStockDto> goodsStockList = StockSynchronized.findGoodsStockList(pages);
            //包装数量、批发价空值置0
            goodsStockList.stream().forEach(e -> {initGoodsStock(e);});

            // Each page is inserted in a single call after its nulls are zeroed by initGoodsStock.
            mapper.insertList(goodsStockList);
            size = goodsStockList.size();
        }
        ThreadTool.instance().execute(() -> {
            // The cost-price step runs on a background thread, and only when the session shop id
            // matches the configured user shop id.
            if (ConfigProperties.getUserShop().getId().equals(Session.currentSession().getShopId().intValue())) {
                doCostPriceSession();
            }
        });
    }

    /**
     * 本地库存清零，并在云端初始化库存
     */
    @Override
    public JSONObject initGoodsStock(Integer shopId) {
        // Sets remainCount to zero for the shop's local rows before the remote service is asked to
        // initialise its stock; the remote reply is returned unchanged.
        Example goodsMapping = new Example(GoodsStockDto.class);
        Example.Criteria criteria = goodsMapping.and();
        criteria.andEqualTo("shopId", shopId);
        GoodsStockDto goodsStock =new GoodsStockDto();
        goodsStock.setRemainCount(BigDecimal.ZERO);
        mapper.updateByExampleSelective(goodsStock,goodsMapping);
        return ClearDataSynchronized.initGoodsStock(shopId);
    }

    /**
     * No local rows are touched here; the clearing happens entirely on the remote side.
     */
    @Override
    public JSONObject clearBillRecord(Integer shopId, String beginTime, String endTime) {
        return ClearDataSynchronized.clearStockRecord(shopId, beginTime, endTime);
    }

    /**
     * 分页拉取库存并写入本地
     *
     * @param page
     * @param limit
     */
    @Override
    public void changeStock(Integer page, Integer limit) {
        // Pulls one page, inserts it in chunks of 1500 and recurses for the next page when the
        // page was full. For a full page of 5000, flushes happen at i = 1500, 3000 and 4500, and
        // at 5000 for the last 500 rows.
        try {
            Map<String, Object> stockMap = new HashMap<>();
            stockMap.put("shopId", Session.currentSession().getShopId());
            Pages<Object> pages = new Pages<>();
            pages.setParams(stockMap);
            pages.getParams().put("includePackage", 1);
            pages.setCurPage(page);
            pages.setPageSize(limit);
            List<GoodsStockDto> goodsStockList = StockSynchronized.findGoodsStockList(pages, Session.currentSession().getShopId());
            boolean flag = false;
            if (Utils.isNotEmpty(goodsStockList)) {
                int i = 0;
                List<GoodsStockDto> goodsStocks = new ArrayList<>();
                for (GoodsStockDto goodsStock : goodsStockList) {
                    BigDecimal packageQuantity = goodsStock.getPackageQuantity();
                    goodsStock.setPackageQuantity(packageQuantity == null ? BigDecimal.ZERO : packageQuantity);
                    i++;
                    goodsStocks.add(goodsStock);
                    // The i == size test flushes the tail chunk, so the list is already empty when
                    // the loop ends.
                    if (i % insert == 0 || i == goodsStockList.size()) {
                        mapper.insertList(goodsStocks);
                        goodsStocks.clear();
                    }
                }
                if (Utils.isNotEmpty(goodsStocks)) {
                    mapper.insertList(goodsStocks);
                    goodsStocks.clear();
                }
                // Only a page of exactly `limit` rows recurses, so the recursion depth equals the
                // number of full pages.
                if (goodsStockList.size() == limit) {
                    changeStock(page + 1, limit);
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        } catch (Exception e) {
            // Each recursive call catches its own exceptions, so a failure on a later page shows
            // the dialog once while earlier pages stay inserted.
            e.printStackTrace();
            ConfirmDialog.show("库存交换失败,检查网络并再次交换");
        }
    }

    @Override
    public void initGoodsStockMap(Map<String, GoodsStockDto> goodsStockDtoMap, String startBarcode, int size) {
        // A null map is left alone; startBarcode must be non-null because its length is read next.
        if (goodsStockDtoMap == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        Example example = new Example(GoodsStockDto.class);
        example.and().andEqualTo("shopId", ConfigProperties.getUserShop().getId());
        // Codes longer than 5 characters are matched as a prefix locally and sent as
        // nameOrCodeOrBarcode to the remote query; shorter codes must match exactly.
        if (startBarcode.length() > 5) {
            example.and().andLike("barcode", startBarcode.concat("%"));
            params.put("nameOrCodeOrBarcode", startBarcode);
        } else {
            example.and().andEqualTo("barcode", startBarcode);
            params.put("barcode", startBarcode);
        }
        example.setOrderByClause("barcode");
        List<GoodsStockDto> list = new ArrayList<>();
        // A local read is used when the session shop is the configured shop; otherwise the remote
        // service is asked for page 1 of `size` rows for the configured shop. The barcode ordering
        // applies only to the local query.
        if (Session.currentSession().getShopId().equals(Long.valueOf(ConfigProperties.getUserShop().getId()))) {
            list = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, size));
        } else {
            Pages<GoodsStockDto> pages = new Pages<>();
            pages.setCurPage(1);
            pages.setPageSize(size);
            pages.setParams(params);
            list = StockSynchronized.findGoodsStockList(pages,Long.valueOf(ConfigProperties.getUserShop().getId()));
        }
        // The map is cleared only after the query has returned, so a failure leaves the old
        // contents in place.
        goodsStockDtoMap.clear();
        // When barcodes repeat, the first row wins; on the local path that means the first in
        // barcode order.
        goodsStockDtoMap.putAll(list.stream().collect(Collectors.toMap(GoodsStockDto::getBarcode, g -> g,(k1,k2) -> k1)));
    }

    @Override
    public GoodsStockDto selectFistOneByBarcode(String barcode) {
        // The non-null fields of the probe become equality conditions: barcode, configured shop
        // and packageType 0. RowBounds(0, 1) keeps the first match, and null is returned when
        // there is none.
        GoodsStockDto goodsStock = new GoodsStockDto();
        goodsStock.setBarcode(barcode);
        goodsStock.setShopId(ConfigProperties.getUserShop().getId().longValue());
        goodsStock.setPackageType(0);
        List<GoodsStockDto> list = mapper.selectByRowBounds(goodsStock, new RowBounds(0, 1));
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public void updateStockGoods(Long stockId, String stockType) {
        // Pulls 10000 rows per page for one stock id and type. Each row is deleted by primary key
        // and reinserted, which overwrites any local copy.
        Map<String, Object> stockMap = Utils.getMap("merchantId",Session.currentSession().getMerchantId());
        stockMap.put("shopId", Session.currentSession().getShopId());
        stockMap.put("stockId", stockId);
        stockMap.put("stockType", stockType);

        int count = 10000;//1次拉去10000条
        int page = 1;
        boolean hasMore = true;
        stockMap.put("count", count);
        // 1000 = 1000w
        while (hasMore && page < 1000) {
            stockMap.put("page", page);
            Pages<GoodsStockDto> result = StockSynchronized.findGoodsStockListByPage(stockMap);
            // A missing or non-positive total count means there is nothing to apply.
            if (!Utils.greaterZero(result.getTotalCount())) {
                break;
            }
            for (GoodsStockDto stockDto : result.getResults()) {
                mapper.deleteByPrimaryKey(stockDto.getId());
                mapper.insertSelective(stockDto);
            }
            page++;
            //如果是最后一页  则跳过
            if (count > result.getTotalCount()) {
                break;
            }
            hasMore = result.getResults().size() >= count;
        }
    }

    @Override
    public void updateStockGoods(Long goodsId) {
        // Refreshes the stock rows of one goods id in the current merchant and shop, then runs the
        // cost-price step on the calling thread.
        Map<String, Object> stockMap = Utils.getMap("merchantId",Session.currentSession().getMerchantId());
        stockMap.put("shopId", Session.currentSession().getShopId());
        stockMap.put("id", goodsId);
        List<GoodsStockDto> goodsStockList = StockSynchronized.findGoodsStockList(stockMap);
        // Returns before the cost-price step when nothing came back.
        if (goodsStockList == null || goodsStockList.size() == 0) {
            return;
        }
        for(GoodsStockDto stockDto : goodsStockList){
            mapper.replaceInsert(stockDto);
        }
        doCostPriceSession();
    }

    @Override
    public void updateStockGoodsIds(List<Long> goodsIds) {
        if (Utils.isEmpty(goodsIds)) {
            return;
        }
        // The ids go to the service as one comma-joined string, for example "3,7,9".
        String ids = StringUtils.join(goodsIds, ",");
        Map<String, Object> stockMap = Utils.getMap("merchantId",Session.currentSession().getMerchantId());
        stockMap.put("shopId", Session.currentSession().getShopId());
        stockMap.put("ids", ids);
        List<GoodsStockDto> goodsStockList = StockSynchronized.findGoodsStockList(stockMap);
        if (goodsStockList == null || goodsStockList.size() == 0) {
            return;
        }
        // Unlike the single-id overload, no cost-price step follows these writes.
        for(GoodsStockDto stockDto : goodsStockList){
            mapper.replaceInsert(stockDto);
        }
    }

    /**
     * 成本价处理，结束后关闭进度框并显示主界面
     */
    @Override
    public void costPriceSession() {
        // The finally block runs its UI and cleanup steps even when the processing throws, and the
        // exception still propagates afterwards. Missing stock goods are updated first, then the
        // progress bar reaches 100, the main frame is shown and the dialog is closed. After that
        // come updateOldId and the vacuum, and the time check is queued on the Swing event thread.
        try {
            doCostPriceSession();
        } finally {
            GetSqlite.getInstance().getCommodityService().updateMissingStockGoods();
            MainJProgressBarDialog.setValue(100);
            MainFrame.getInstance().setVisible(true);
            MainJProgressBarDialog.closeDialog();
            updateOldId();
            SQLSync.execVacuum();
            SwingUtilities.invokeLater(() -> Utils.checkTime());
        }
    }

    private void doCostPriceSession() {
    }

    private void updateOldId() {
    }

    @Override
    public void deleteByParams(Map<String, Object> map) {

    }

    @Override
    public Integer selectCount(GoodsStockDto goodsStockDto) {
       // Counts the rows whose columns equal the probe's non-null fields.
       return mapper.selectCount(goodsStockDto);
    }

    /**
     * 增量查询商品库存数据，并同步本地
     */
    @Override
    public void updateNewStock() {
        //获取数据库中的最大id
        Long maxId = mapper.getMaxId();
        //获取本地sqlite库最后一条商品信息的 更新时间
        Long updateDate = GetSqlite.getInstance().getCommodityService().getMaxUpdateDate();
        //获取已存在的商品信息中，最大的更新时间
        Long maxUpdateTime = mapper.getMaxUpdateTime();
        //为0时以商品的更新时间做比对
        Long maxTime = maxUpdateTime.compareTo(0L) == 0 ? updateDate : maxUpdateTime;
        //商品sqlite库中 增加的数据
        List<GoodsStockDto> insertGoodsStockList = StockSynchronized.findNewGoodsStockList(Session.currentSession().getShopId(),Utils.ONE, limit,maxId,updateDate,Utils.ZERO);
        //商品sqlite库中 修改的数据,以避免sqlite库中，上一次更新后，
        //又修改的数据id已存在但信息变更的情况
        List<GoodsStockDto> updateGoodsStockList = StockSynchronized.findNewGoodsStockList(Session.currentSession().getShopId(),Utils.ONE, limit,maxId,maxTime,Utils.ONE);
        // The first page is applied on a background thread while later pages are fetched and
        // applied on the calling thread.
        ThreadTool.execute(() -> syschronizedGoods(insertGoodsStockList,updateGoodsStockList));
        // Receives the first-page sizes and starts at page 2. For example, with 5000 inserts and
        // 300 updates on page 1, page 2 fetches only inserts.
        stockCountUpdate(maxId,updateDate,maxTime,insertGoodsStockList.size(),updateGoodsStockList.size(),Utils.TWO);
    }

    /**
     * 上一页满量时继续分页拉取新增及修改的数据
     */
    private void stockCountUpdate(Long maxId,Long updateDate,Long maxTime,Integer insertSize,Integer updateSize,Integer page){
        // insertSize and updateSize are the first page's counts and pass through the recursion
        // unchanged, so each side keeps being fetched only when its first page was full. Recursion
        // continues while either list on the current page has exactly `limit` rows.
        try {
            List<GoodsStockDto> insertGoodsStockList = new ArrayList<>();
            List<GoodsStockDto> updateGoodsStockList = new ArrayList<>();
            if (limit.equals(insertSize)){
                insertGoodsStockList = StockSynchronized.findNewGoodsStockList(Session.currentSession().getShopId(),page, limit,maxId,updateDate,Utils.ZERO);
            }
            if (limit.equals(updateSize)){
                updateGoodsStockList = StockSynchronized.findNewGoodsStockList(Session.currentSession().getShopId(),page, limit,maxId,maxTime,Utils.ONE);
            }
            syschronizedGoods(insertGoodsStockList,updateGoodsStockList);
            Integer maxQty = insertGoodsStockList.size();
            if (updateGoodsStockList.size() > insertGoodsStockList.size()){
                maxQty = updateGoodsStockList.size();
            }
            if (limit.equals(maxQty)){
                Integer nextPage = page +1;
                stockCountUpdate(maxId,updateDate,maxTime,insertSize,updateSize,nextPage);
            }
        }catch (Exception e){
            // Exceptions are printed and swallowed, and pages already applied stay in place.
            e.printStackTrace();
        }
    }

    /**
     * 商品成批次录入或修改
     * @param insertGoodsStockList
     * @param updateGoodsStockList
     */
    @Override
    public void syschronizedGoods(List<GoodsStockDto> insertGoodsStockList,List<GoodsStockDto> updateGoodsStockList) {
        // Inserts are grouped into chunks of 1500, and every full chunk, including the tail
        // flushed by i == size, is inserted on a background thread.
        if (Utils.isNotEmpty(insertGoodsStockList)) {
            int i = 0;
            List<GoodsStockDto> goodsStocks = new ArrayList<>();
            for (GoodsStockDto goodsStock : insertGoodsStockList) {
                GoodsStockDto goods = initGoodsStock(goodsStock);
                i++;
                goodsStocks.add(goods);
                if (i % insert == 0 || i == insertGoodsStockList.size()) {
                    // A copy is needed because goodsStocks is cleared and refilled right after the
                    // task is queued.
                    List<GoodsStockDto> insertList = Utils.deepCopy(goodsStocks, GoodsStockDto.class);
                    goodsStocks.clear();
                    ThreadTool.execute(() -> mapper.insertList(insertList));
                }
            }
            if (Utils.isNotEmpty(goodsStocks)) {
                mapper.insertList(goodsStocks);
                goodsStocks.clear();
            }
        }
        if (Utils.isNotEmpty(updateGoodsStockList)) {
            for (GoodsStockDto goodsStockDto:updateGoodsStockList){
                GoodsStockDto goods = initGoodsStock(goodsStockDto);
                // The update is selective, but initGoodsStock has already replaced nulls in the
                // package and wholesale fields with zero, so those columns are written as 0 rather
                // than skipped.
                mapper.updateByPrimaryKeySelective(goods);
            }
        }
    }

    /**
     * Changes the given object in place and returns that same instance.
     */
    public GoodsStockDto initGoodsStock(GoodsStockDto goodsStock){
        BigDecimal packageQuantity = goodsStock.getPackageQuantity() == null ? BigDecimal.ZERO : goodsStock.getPackageQuantity();
        //初始化最高批发价
        BigDecimal wholesaleHighestPrice = goodsStock.getWholesaleHighestPrice() == null ? BigDecimal.ZERO : goodsStock.getWholesaleHighestPrice();
        //初始化批发价
        BigDecimal wholesalePrice = goodsStock.getWholesalePrice() == null ? BigDecimal.ZERO : goodsStock.getWholesalePrice();
        //初始化最低批发价
        BigDecimal wholesaleLowestPrice = goodsStock.getWholesaleLowestPrice() == null ? BigDecimal.ZERO : goodsStock.getWholesaleLowestPrice();
        goodsStock.setPackageQuantity(packageQuantity);
        goodsStock.setWholesaleHighestPrice(wholesaleHighestPrice);
        goodsStock.setWholesalePrice(wholesalePrice);
        goodsStock.setWholesaleLowestPrice(wholesaleLowestPrice);
        return goodsStock;
    }

    @Override
    public List<GoodsStockDto> search(Map<String, Object> params) {
        //判断是否开启按照销量自动排序，开启后按id倒序排列
        if(ConfigProperties.isGoodsSalesRanking()){
            // This adds to the caller's own map, so the ordering key stays in params after the
            // call.
            params.put("customizeRanking"," id desc");
        }
        return mapper.search(params);
    }
}

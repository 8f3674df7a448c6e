/*
 * Prepares, downloads, records and parses data for electronic scales. Commodities reach a scale
 * either one at a time through commodityDownLoad or as the result of a category search.
 * searchScaleCommodityData applies scale food promotions to them, picks the scale configuration,
 * and hands them to a factory chosen by scale type. downloadData sends the factory's output, and
 * saveData stores it. In the other direction, a scanned scale barcode is matched to its scale,
 * split by that scale's barcode format, and then completed by parseCommodity, which fills in
 * commodity fields and derives the missing weight or amount from the price.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.mapper.ElectronicScaleDataMapper;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.ElectronicScaleData;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.service.ICommodityClassifyService;
import com.hd.supermarket.service.ICommodityService;
import com.hd.supermarket.service.IElectronicScaleDataService;
import com.hd.supermarket.service.IElectronicScaleService;
import com.hd.supermarket.service.IFoodPromotionService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * Service over ElectronicScaleDataMapper. The mapper and log fields used below are not declared
 * here, so they come from BaseServiceImpl.
 */
@Service
public class ElectronicScaleDataServiceImpl extends BaseServiceImpl<ElectronicScaleData, ElectronicScaleDataMapper> implements IElectronicScaleDataService {
    /**
     * Collaborators used for commodity queries, scale configuration and promotion prices.
     * commodityDownLoad reaches its scale service through GetSqlite instead of
     * electronicScaleService.
     */
    @Autowired
    private ICommodityService commodityService;
    @Autowired
    private ICommodityClassifyService commodityClassifyService;

    @Autowired
    private IElectronicScaleService electronicScaleService;
    @Autowired
    private IFoodPromotionService foodPromotionService;

    /**
     * Each factory field starts with a directly built instance, but Spring field injection
     * replaces it with the bean of the qualifier's name. getFactory routes every scale type to one
     * of these four objects.
     */
    @Autowired
    @Qualifier("balanceElectronicScaleDataFactory")
    private AbstractElectronicScaleDataFactory balance = new BalanceElectronicScaleDataFactory();
    @Autowired
    @Qualifier("dingjianElectronicScaleDataFactory")
    private AbstractElectronicScaleDataFactory dingjian = new DingjianElectronicScaleDataFactory();
    @Autowired
    @Qualifier("shdahuaElectronicScaleDataFactory")
    private AbstractElectronicScaleDataFactory shdahua = new ShdahuaElectronicScaleDataFactory();
    @Autowired
    @Qualifier("mettlerToledoScaleDataFactory")
    private AbstractElectronicScaleDataFactory mettler = new MettlerToledoScaleDataFactory();

    /**
     * Picks the factory from the scale's stored type name and lets it turn the commodities into
     * scale data. A missing or unknown name makes valueOf throw; the exception is printed and
     * BALANCE is kept, so the balance factory handles that scale.
     */
    private List<ElectronicScaleDataDto> handleElectronicScaleData(ElectronicScale electronicScale, List<Commodity> commodities) {

        ElectronicScaleType type = ElectronicScaleType.BALANCE;
        try {
            type = ElectronicScaleType.valueOf(electronicScale.getElectronicScaleType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getFactory(type).doHandleElectronicScaleData(electronicScale, commodities);
    }

    /**
     * The three SHDAHUA models share one factory, and any type without its own case falls back to
     * balance.
     */
    private AbstractElectronicScaleDataFactory getFactory(ElectronicScaleType electronicScaleType) {
        switch (electronicScaleType) {
            case BALANCE:
                return balance;
            case SHDAHUA_TMBZ_5:
            case SHDAHUA_TMBZ_6:
            case SHDAHUA_TMA_07:
                return shdahua;
            case DINGJIAN:
                return dingjian;
            case METTLER_TELEDO:
                return mettler;
            default:
                return balance;
        }
    }

    /**
     * Unlike handleElectronicScaleData, this overload does not catch the exception valueOf throws
     * for an unknown or null name, so it reaches the caller of downloadData.
     */
    private AbstractElectronicScaleDataFactory getFactory(String electronicScaleTypeName) {
        return getFactory(ElectronicScaleType.valueOf(electronicScaleTypeName));
    }

    private static Logger logger = LoggerFactory.getLogger(ElectronicScaleDataServiceImpl.class);

    /**
     * Pushes one commodity to the scale when scale upload is enabled in configuration. Every
     * outcome, including exceptions, is only logged, so the caller never sees an error.
     */
    @Override
    public void commodityDownLoad(Commodity commodity) {

        try {
            //未开启电子秤自动上传则不处理
            if (!ConfigProperties.isScaleUpload()) {
                return;
            }
            // Locks on the commodity object itself, so concurrent downloads of the same instance
            // run one at a time, including the PLU assignment below.
            synchronized (commodity) {
                // Only weighed or counted commodities with basicsId 0 are sent; any other
                // commodity returns without logging.
                if (commodity.isWeighOrCountCommodity() && 0 == commodity.getBasicsId()) {
                    // A null type means no scale has been set up yet, which is logged in the last
                    // else branch.
                    ElectronicScaleType electronicScaleType = GetSqlite.getInstance().getElectronicScaleService()
                            .selectLatestElectronicScaleType();
                    if (electronicScaleType != null) {
                        ServiceResult<List<ElectronicScale>> scaleResult = GetSqlite.getInstance().getElectronicScaleService()
                                .selectListByElectronicScaleType(electronicScaleType);
                        if (scaleResult.isSuccess()) {
                            List<ElectronicScale> electronicScales = scaleResult.getResult();
                            // Only the first scale of that type receives the data. An empty list
                            // makes get throw, which the outer catch logs.
                            ElectronicScale electronicScale = electronicScales.get( Utils.ZERO);
                            Integer pluCode = commodity.getPluCode();
                            //没有PLU码时取条码后三位
                            if (pluCode == null || Utils.ZERO.equals(pluCode)) {
                                // A null or zero PLU is replaced by the last three barcode
                                // characters and stored on the commodity; for example, barcode
                                // 6901234567123 gives PLU 123. A barcode shorter than three
                                // characters makes substring throw, ending in the outer catch.
                                String barCode = commodity.getBarCode();
                                pluCode = Utils.parseInteger(barCode.substring(barCode.length() - 3));
                                commodity.setPluCode(pluCode);
                            }
                            List<Commodity> commodities = new ArrayList<>();
                            commodities.add(commodity);
                            // The search call also applies any promotion price to this commodity
                            // object before converting it.
                            ServiceResult<List<ElectronicScaleDataDto>> scaleDataDtoList = searchScaleCommodityData(commodities, electronicScaleType);
                            if (scaleDataDtoList.isSuccess()) {
                                // This path only sends the data. saveData is not called here.
                                ServiceResult<String> result = downloadData(electronicScale, scaleDataDtoList.getResult());
                                if (result.isSuccess()) {
                                    logger.info(String.format("%s:\u7535\u5b50\u79f0\u5546\u54c1\u4e0b\u4f20\u6210\u529f", commodity.getName()));
                                } else {
                                    logger.info(String.format("%s:\u7535\u5b50\u79f0\u5546\u54c1\u4e0b\u4f20\u5931\u8d25\uff1a%s", commodity.getName(), result.getMsg()));
                                }
                            } else {
                                logger.info(String.format("%s:\u521b\u5efa\u7535\u5b50\u79f0\u5546\u54c1\u9519\u8bef\uff1a%s", commodity.getName(), scaleDataDtoList.getMsg()));
                            }
                        } else {
                            logger.info(String.format("%s:\u83b7\u53d6\u6761\u7801\u79e4\u7c7b\u578b\u9519\u8bef\uff1a%s", commodity.getName(), scaleResult.getMsg()));
                        }
                    } else {
                        logger.info(String.format("%s:\u8fd8\u672a\u8bbe\u7f6e\u6761\u7801\u79e4", commodity.getName()));
                    }
                }

            }
        } catch (Exception e) {
            logger.info(String.format("\u81ea\u52a8\u4e0b\u4f20\u5931\u8d25\uff1a%s", commodity.getName()));
            e.printStackTrace();
        }

    }

    @Override
    public ServiceResult<String> downloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleDatas) {
        // Converts the factory's boolean into a ServiceResult; false yields the download-error
        // message.
        boolean result = getFactory(electronicScale.getElectronicScaleType()).doDownloadData(electronicScale, electronicScaleDatas);
        if (result) {
            return ServiceResult.success();
        }

        return ServiceResult.failure(MessageConstant.MSG_DOWNLOAD_ELECTRONIC_SCALE_DATA_ERROR);
    }

    @Override
    public ServiceResult<String> saveData(List<ElectronicScale> electronicScaleList, List<ElectronicScaleDataDto> dataList) {
        // Records a send. Each scale's lastSendTime gets one shared timestamp, then every data row
        // is stamped and inserted in one batch. Any exception logs the list and returns the
        // download-error failure instead of throwing.
        try {
            Date date = new Date();
            // One object is reused for every update, but each loop sets all of its fields, so
            // nothing carries over between scales. updateByPrimaryKeySelective skips null fields,
            // so only the columns set here change.
            ElectronicScale temp = new ElectronicScale();
            for (ElectronicScale model : electronicScaleList) {
                temp.setId(model.getId());
                temp.setLastSendTime(date);
                temp.setStatus(model.getStatus());
                // the decimals are stored too, so they are carried over rather than reset to defaults
                temp.setQuantityDecimal(model.getQuantityDecimal());
                temp.setPriceDecimal(model.getPriceDecimal());
                temp.setWeightDecimal(model.getWeightDecimal());
                electronicScaleService.updateByPrimaryKeySelective(temp);
            }
            dataList.forEach(data -> {
                // Rows without a promotion have no original price, so the retail price is copied
                // in.
                if(data.getOriginalPrice()==null){
                    data.setOriginalPrice(data.getRetailPrice());
                }
                data.setDownloadDate(date);
                // waterCode is the send time as a 14-digit year-to-second string, so all rows of
                // one call share the same code.
                data.setWaterCode(DateUtils.dateToDateStr(date, "yyyyMMddHHmmss"));
            });
            // Converts the DTOs to entity objects and inserts them in a single insertList call.
            mapper.insertList(Utils.copyProperties(dataList, ElectronicScaleData.class));
        } catch (Exception e) {
            log.error("{}",dataList);
            e.printStackTrace();
            return ServiceResult.failure(MessageConstant.MSG_DOWNLOAD_ELECTRONIC_SCALE_DATA_ERROR);
        }
        return ServiceResult.success();
    }

    /**
     * Fills one OR group of the example with the filters for a usable commodity of the current
     * session's merchant and shop: status 0, basicsId 0, not deleted, and the given
     * commodityNature. A big category also restricts commodityClassifyId1, and a non-empty small
     * list adds commodityClassifyId2 IN that list. An empty list keeps the whole big category.
     */
    void createMaterial(Example.Criteria criteria, int nature, Long big, List<Long> smallList) {
        criteria.andEqualTo("merchantId", Session.currentSession().getMerchantId())
                .andEqualTo("shopId", Session.currentSession().getShopId())
                .andEqualTo("status", 0).andEqualTo("basicsId", 0)
                .andEqualTo("isDelete", 0)
                .andEqualTo("commodityNature", nature);

        if (big != null) {
            criteria.andEqualTo("commodityClassifyId1", big);

            if (Utils.isNotEmpty(smallList)) {
                criteria.andIn("commodityClassifyId2", smallList);
            }
        }

    }

    /**
     * 根据商品搜索秤商品数据
     *
     * @param commodities
     * @param electronicScaleType
     */
    @Override
    public ServiceResult<List<ElectronicScaleDataDto>> searchScaleCommodityData(List<Commodity> commodities, ElectronicScaleType electronicScaleType) {

        // 设置商品促销价
        try {
            // Promotion lookup failures are printed and skipped, so data is still produced at
            // regular prices. Commodities are changed in place, so callers see the promotion
            // prices afterward.
            Map<Long, FoodPromotionDto> foodSalesPromotionDtoMap = foodPromotionService.selectEscaleFoodDiscount();
            if (!foodSalesPromotionDtoMap.isEmpty()) {
                commodities.forEach(e -> {
                    FoodPromotionDto dto = foodSalesPromotionDtoMap.get(e.getId());
                    if (dto != null) {
                        // The regular price is saved before being overwritten with the promotion's
                        // sales price; reversing these lines would lose it.
                        e.setOriginalPrice(e.getRetailPrice());
                        e.setRetailPrice(dto.getSalesPrice());
                        e.setPromotion(true);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceResult<ElectronicScale> result = electronicScaleService.selectByElectronicScaleType(electronicScaleType);
        //没获取到电子秤配置，使用默认配置
        ElectronicScale electronicScale = result.getResult();
        // With no stored configuration, the default from ConfigProperties is used, and the
        // requested type name is set on it so handleElectronicScaleData picks that type's factory.
        if (electronicScale == null) {
            electronicScale = ConfigProperties.getElectronicScale(electronicScaleType);
            electronicScale.setElectronicScaleType(electronicScaleType.name());

        }
        return ServiceResult.success(handleElectronicScaleData(electronicScale, commodities));
    }

    /**
     * 根据分类搜索商品
     */
    @Override
    public ServiceResult<List<ElectronicScaleDataDto>> searchCommodityData(List<CommodityClassify> list, ElectronicScaleType electronicScaleType) {

        // Finds the commodities of the chosen categories, then converts them exactly as
        // searchScaleCommodityData does.
        List<Commodity> commodities = searchCommodity(list);
        return searchScaleCommodityData(commodities, electronicScaleType);
    }

    /**
     * Groups the chosen categories by big category. A category with a positive parentLevel is a
     * small category filed under its parent; any other is itself a big-category key. For example,
     * big 5 with smalls 11 and 12 gives {5: [11, 12]}, while big 7 alone gives {7: []}, meaning
     * all of category 7.
     */
    private List<Commodity> searchCommodity(List<CommodityClassify> list) {

        Example example = new Example(Commodity.class);

        Map<Long, List<Long>> idMap = new HashMap<>();

        if (list != null && list.size() > 0) {
            list.forEach(commodityClassify -> {
                Long key = Utils.greaterZero(commodityClassify.getParentLevel()) ? commodityClassify.getParentLevel() : commodityClassify.getId();
                List<Long> idList = idMap.get(key);
                if (idList == null) {
                    idList = new ArrayList<>();
                    idMap.put(key, idList);
                }

                // A big category adds no id of its own. If a big category and some of its smalls
                // are both chosen, the query narrows to those smalls.
                if (Utils.greaterZero(commodityClassify.getParentLevel())) {
                    idList.add(commodityClassify.getId());
                }
            });
        }

        // Each big category adds two OR groups, one for nature 2 and one for nature 3, so a
        // commodity matching any group is returned. With no categories, the two groups cover every
        // category.
        if (idMap.size() > 0) {
            idMap.forEach((bigId, smallList) -> {
                //原材料  commodityNature==2
                //零售商品  commodityNature==3
                createMaterial(example.or(), 2, bigId, smallList);
                createMaterial(example.or(), 3, bigId, smallList);
            });
        } else {
            //原材料  commodityNature==2
            //零售商品  commodityNature==3
            createMaterial(example.or(), 2, null, null);
            createMaterial(example.or(), 3, null, null);
        }
        // Results are ordered by bar_code ascending.
        example.setOrderByClause("bar_code asc");
        return commodityService.selectByExample(example);
    }

    /**
     * 按电子秤配置的条码格式解析条码
     */
    @Override
    public ServiceResult<ElectronicScaleDataDto> parseElectronicScaleBarCode(String electronicScaleBarCode) {
        // The scale whose configuration matches the barcode decides the format: 2 carries an
        // amount, 7 a weight or quantity, and 40 both weight and amount. Any other format number
        // is rejected.
        ServiceResult<ElectronicScale> result = electronicScaleService.selectByElectronicScaleBarCode(electronicScaleBarCode);
        if (result.isFailure()) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }
        ElectronicScale electronicScale = result.getResult();

        // barCodeNo is stored as text, so a non-numeric value makes parseInt throw to the caller.
        switch (Integer.parseInt(electronicScale.getBarCodeNo())) {
            case 2:
                return doParseBarCodeNo2(electronicScale, electronicScaleBarCode);
            case 7:
                return doParseBarCodeNo7(electronicScale, electronicScaleBarCode);
            case 40:
                return doParseBarCodeNo40(electronicScale, electronicScaleBarCode);
            default:
                return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }
    }

    @Override
    public ServiceResult<ElectronicScaleDataDto> parseCommodity(Commodity commodity, ElectronicScaleDataDto electronicScaleDataDto) {

        // Rejects missing input, data without a scale, and commodities that are neither weighed
        // nor counted.
        if (commodity == null || electronicScaleDataDto == null || electronicScaleDataDto.getElectronicScale() == null) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }

        if (!commodity.isWeighOrCountCommodity()) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }

        electronicScaleDataDto.setName(commodity.getName());
        // weighUnit and packingUnit both take the commodity's packing unit.
        electronicScaleDataDto.setWeighUnit(commodity.getPackingUnit());
        electronicScaleDataDto.setPackingUnit(commodity.getPackingUnit());
        electronicScaleDataDto.setBigCategoryId(commodity.getCommodityClassifyId1());
        electronicScaleDataDto.setSmallCategoryId(commodity.getCommodityClassifyId2());

        //获取到的价格为0，用默认价格
        if (electronicScaleDataDto.getRetailPrice() == null || electronicScaleDataDto.getRetailPrice().compareTo(BigDecimal.ZERO) == 0) {
            electronicScaleDataDto.setRetailPrice(commodity.getRetailPrice());
        }
        ElectronicScaleData dbData = null;

        //使用条码中的价格，有促销时用促销价
        if (dbData == null) {
            // The calculation price starts as the barcode price, or the commodity price set above.
            // It is replaced by the promotion sales price when the commodity has one.
            dbData = new ElectronicScaleData();
            dbData.setRetailPrice(electronicScaleDataDto.getRetailPrice());

            Map<Long, FoodPromotionDto> foodSalesPromotionDtoMap = foodPromotionService.selectEscaleFoodDiscount();
            if (!foodSalesPromotionDtoMap.isEmpty()) {
                FoodPromotionDto dto = foodSalesPromotionDtoMap.get(commodity.getId());
                if (dto != null) {
                    dbData.setRetailPrice(dto.getSalesPrice());
                }
            }
        }

        // Format 2 gives only an amount, so the weight is derived from amount and price. Formats 7
        // and 40 give a weight, so the amount is weight times price, rounded half up to cents; for
        // example, 0.456 × 12.80 = 5.8368 gives 5.84. For format 40 this replaces the amount read
        // from the barcode.
        if (electronicScaleDataDto.getWeightOrQuantity() == null) {
            electronicScaleDataDto.setWeightOrQuantity(calWeight(electronicScaleDataDto.getAmount(), dbData.getRetailPrice()));
        } else {
            electronicScaleDataDto.setAmount(electronicScaleDataDto.getWeightOrQuantity().multiply(dbData.getRetailPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        return ServiceResult.success(electronicScaleDataDto);
    }

    /**
     * Finds the shortest weight, starting at 3 decimals, whose product with the price rounds back
     * to the amount. For example, amount 10.00 at price 3.00 gives 3.333, since 3.333 × 3.00 =
     * 9.999 rounds to 10.00. A null or zero amount or price returns 0.000.
     */
    private BigDecimal calWeight(BigDecimal amount, BigDecimal price) {
        int scale = 3;
        if (amount == null || price == null || amount.compareTo(BigDecimal.ZERO) == 0 || price.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }

        amount = amount.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal weight = amount.divide(price, scale, BigDecimal.ROUND_HALF_UP);

        BigDecimal checkAmount = weight.multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP);

        //提高精度直到重量乘单价等于金额
        while (checkAmount.compareTo(amount) != 0) {
            scale++;
            weight = amount.divide(price, scale, BigDecimal.ROUND_HALF_UP);
            checkAmount = weight.multiply(price).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return weight;
    }

    /**
     * 查询商品最新的下载记录
     *
     * @param commoditId
     */
    private ElectronicScaleData selectLatestData(Long commoditId) {
        // Returns the newest status-0 download record for a commodity, or null when none exists.
        // RowBounds(0, 1) keeps only the first row of the download_date descending order.
        Example example = new Example(ElectronicScaleData.class);
        example.and()
                .andEqualTo("commodityId", commoditId)
                .andEqualTo("status", 0);
        example.setOrderByClause("download_date desc");

        List<ElectronicScaleData> list = mapper.selectByExampleAndRowBounds(example, new RowBounds(0, 1));

        if (list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    /**
     * 解析条码格式2的条码（部门号、商品码、金额）
     *
     * @param electronicScale
     * @param electronicScareBarCode
     * @return
     */
    private ServiceResult<ElectronicScaleDataDto> doParseBarCodeNo2(ElectronicScale electronicScale, String electronicScareBarCode) {

        // Reads the 13-digit barcode as digits 0–1 department, 2–6 commodity code and 7–11 amount;
        // the last digit is not read.
        if (!Utils.isEan13(electronicScareBarCode)) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }

        StringBuilder builder = new StringBuilder(electronicScareBarCode);
        int start, end;
        ElectronicScaleDataDto dataDto = new ElectronicScaleDataDto();

        //部门号
        start = 0;
        end = 2;
        dataDto.setDeptNo(builder.substring(start, end));

        //商品码
        start = end;
        end += 5;
        dataDto.setBarCode(builder.substring(start, end));

        //金额
        start = end;
        end += 5;
        // A point is inserted amountDecimal places before the end of the amount field, and end
        // grows by one to include it. For example, 2012345001250 with amountDecimal 2 turns field
        // 00125 into 001.25, read as 1.25.
        builder.insert(end - electronicScale.getAmountDecimal(), ".");
        end += 1;
        dataDto.setAmount(Utils.parseBigDecimal(builder.substring(start, end)));

        dataDto.setElectronicScareBarCode(electronicScareBarCode);
        dataDto.setElectronicScale(electronicScale);

        return ServiceResult.success(dataDto);

    }

    /**
     * 解析条码格式7的条码（部门号、商品码、重量或数量）
     *
     * @param electronicScale
     * @param electronicScareBarCode
     * @return
     */
    private ServiceResult<ElectronicScaleDataDto> doParseBarCodeNo7(ElectronicScale electronicScale, String electronicScareBarCode) {

        // Same 13-digit layout as format 2, but the third field holds a weight or quantity instead
        // of an amount.
        if (!Utils.isEan13(electronicScareBarCode)) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }

        StringBuilder builder = new StringBuilder(electronicScareBarCode);
        int start, end;
        ElectronicScaleDataDto dataDto = new ElectronicScaleDataDto();

        //部门号
        start = 0;
        end = 2;
        dataDto.setDeptNo(builder.substring(start, end));

        //商品码
        start = end;
        end += 5;
        dataDto.setBarCode(builder.substring(start, end));

        //重量或数量，称重商品才有小数位
        start = end;
        end += 5;
        // Only the department number equal to weightNo is read with weightDecimal places. Every
        // other department is read as a whole count, because the point goes at the end of the
        // field.
        int deciaml = dataDto.getDeptNo().equals(electronicScale.getWeightNo())
                ? electronicScale.getWeightDecimal() : 0;

        // With weightDecimal 3, field 01234 becomes 01.234, read as 1.234. Any other department
        // becomes 01234. with the point at the end, a whole count.
        builder.insert(end - deciaml, ".");
        end += 1;
        dataDto.setWeightOrQuantity(Utils.parseBigDecimal(builder.substring(start, end)));

        dataDto.setElectronicScareBarCode(electronicScareBarCode);
        dataDto.setElectronicScale(electronicScale);

        return ServiceResult.success(dataDto);
    }

    /**
     * 解析条码格式40的条码（部门号、商品码、重量、金额）
     *
     * @param electronicScale
     * @param electronicScareBarCode
     * @return
     */
    private ServiceResult<ElectronicScaleDataDto> doParseBarCodeNo40(ElectronicScale electronicScale, String electronicScareBarCode) {

        // Reads the 18-digit barcode as department 2 digits, commodity code 5, weight in grams 5
        // and amount in cents 5; the last digit is not read.
        if (!Utils.isEan18(electronicScareBarCode)) {
            return ServiceResult.failure(MessageConstant.ERROR_BARCODE);
        }

        StringBuilder builder = new StringBuilder(electronicScareBarCode);
        int start, end;
        ElectronicScaleDataDto dataDto = new ElectronicScaleDataDto();

        //部门号
        start = 0;
        end = 2;
        dataDto.setDeptNo(builder.substring(start, end));

        //商品码
        start = end;
        end += 5;
        dataDto.setBarCode(builder.substring(start, end));

        //重量，单位克
        start = end;
        end += 5;
        String weightStr = builder.substring(start, end);
        // Grams become kilograms and cents become currency units; for example, 01250 gives 1.25
        // and 00640 gives 6.4.
        BigDecimal weight = Utils.parseBigDecimal(weightStr).divide(BigDecimal.valueOf(1000));

        //金额，单位分
        start = end;
        end += 5;
        String amountStr = builder.substring(start, end);
        BigDecimal amount = Utils.parseBigDecimal(amountStr).divide(BigDecimal.valueOf(100));


        dataDto.setWeightOrQuantity(weight);
        dataDto.setElectronicScareBarCode(electronicScareBarCode);
        dataDto.setElectronicScale(electronicScale);
        // The unit price is amount over weight at 3 decimals; for example, 6.4 / 1.25 gives 5.120.
        // A zero weight field makes divide throw ArithmeticException to the caller.
        dataDto.setRetailPrice(amount.divide(weight, 3, BigDecimal.ROUND_HALF_UP));
        dataDto.setAmount(amount);

        return ServiceResult.success(dataDto);
    }
}

/*
 * Turns commodity records into scale download rows and defines the contract that subclasses
 * implement to push those rows to a scale. doHandleElectronicScaleData first gives each commodity
 * without a positive PLU number one taken from its barcode. It then maps every commodity through
 * commodityToScaleData, which combines commodity fields, the scale's department and label numbers,
 * and the current session's shop, merchant and user. Subclasses hand the resulting list to
 * doDownloadData, using the shared separators, GBK charset and timeout declared here.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.Charsets;

abstract class AbstractElectronicScaleDataFactory {

    protected static final String tab = "\t";
    protected static final String blank = " ";
    protected static final String endLine = "\r\n";
    /**
     * Seconds to wait for a download process; the balance subclass passes it to Process.waitFor
     * with TimeUnit.SECONDS.
     */
    protected static final int TIMEOUT = 180;
    protected static final String MSG_TIMEOUT = "下传超时";

    /**
     * The balance subclass uses GBK both to write its data and configuration files and to read the
     * result back.
     */
    protected Charset charset = Charsets.toCharset("GBK");

    protected abstract boolean doDownloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleDatas);

    /**
     * Clamps a shelf life into 0..max: null, 0 or -3 give 0, 400 with max 365 gives 365, and 30
     * stays 30.
     */
    protected static Integer getShelfLife(Integer shelfLife, int max) {
        if(shelfLife == null || shelfLife <= 0) {
            return 0;
        }else if(shelfLife > max){
            return max;
        }else {
            return shelfLife;
        }
    }

    protected ElectronicScaleDataDto commodityToScaleData(Commodity commodity, ElectronicScale electronicScale){
        ElectronicScaleDataDto data = new ElectronicScaleDataDto();
        // Commodity nature 2 marks a weighed item and yields type 0, and every other nature yields
        // 1 (counted). The same choice picks the scale's weightNo or countNo as the department
        // below.
        int weighingType = 2 == commodity.getCommodityNatureIntValue().intValue() ? 0 : 1;
        // pluNo PLU号
        data.setPluNo(commodity.getPluCode().toString());

        // code 商品内码
        data.setCode(commodity.getCode() == null ? "0" : commodity.getCode().toString());

        // barCode 条形码
        data.setBarCode(commodity.getBarCode());
        // promotion 是否促销
        data.setPromotion(commodity.isPromotion());

        // deptNo 部门编号
        data.setDeptNo(weighingType == 0 ? electronicScale.getWeightNo() : electronicScale.getCountNo());

        // name 商品名
        data.setName(commodity.getName());
        // retailPrice 零售价格
        data.setRetailPrice(commodity.getRetailPrice());
        // originalPrice 原价
        data.setOriginalPrice(commodity.getOriginalPrice());

        // barCodeNo 电子秤条码编号
        data.setBarCodeNo(electronicScale.getBarCodeNo());

        // bigCategoryId
        data.setBigCategoryId(commodity.getCommodityClassifyId1());
        //smallCategoryId
        data.setSmallCategoryId(commodity.getCommodityClassifyId2());

        // shelfLife 保质期
        data.setShelfLife(Utils.greaterZero(commodity.getShelfLife())?commodity.getShelfLife():0);
        // labelNo 标签编号
        data.setLabelNo(electronicScale.getLableNo().toString());
        // weighingType  计重商品 0 \ 计件商品 1
        data.setWeighingType(weighingType);

        // tare 皮重
        data.setTare(BigDecimal.ZERO);

        // weighUnit 称重单位 KG:千克
        data.setWeighUnit("KG");

        // packingUnit 包装单位
        data.setPackingUnit(commodity.getPackingUnit());

        // commodityId 商品ID
        data.setCommodityId(commodity.getId());
        // shopId 门店ID
        data.setShopId(Session.currentSession().getShopId());
        // merchantId 商户ID
        data.setMerchantId(Session.currentSession().getMerchantId());
        // userId 创建人
        data.setUserId(Session.currentSession().getUserId());
        // userCode 创建人编号
        data.setUserCode(Session.currentSession().getUser().getCode());
        // userName 用户姓名
        data.setUserName(Session.currentSession().getUserName());
        // status 状态
        data.setStatus(0);
        return data;
    }

    /**
     * Mutates the passed commodities. PLU numbers are filled in before mapping because
     * commodityToScaleData calls toString on getPluCode and cannot handle a null PLU.
     */
    protected List<ElectronicScaleDataDto> doHandleElectronicScaleData(ElectronicScale electronicScale, List<Commodity> commodities) {
        List<ElectronicScaleDataDto> list = new ArrayList<>();
        Commodity commodity = null;
        Set<Integer> pluCodeSet = commodities.stream().filter(c -> Utils.greaterZero(c.getPluCode())).map(Commodity::getPluCode).collect(Collectors.toSet());
        for (Integer i = 0; i < commodities.size(); i++) {
            commodity = commodities.get(i);
            if (Utils.greaterZero(commodity.getPluCode())) {
                continue;
            }
            // 没有PLU号时以条码作为PLU号
            Integer barcode = Utils.parseInteger(commodity.getBarCode());
            commodity.setPluCode(barcode);
        }

        commodities.forEach(commodityEntity -> list.add(commodityToScaleData(commodityEntity, electronicScale)));
        return list;
    }
}

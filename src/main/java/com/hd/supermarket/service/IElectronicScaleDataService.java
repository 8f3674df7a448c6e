package com.hd.supermarket.service;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;

import java.util.List;

/**
 * commodityDownLoad returns void, so its outcome is not reported to the caller. The other calls
 * return a ServiceResult.
 */
public interface IElectronicScaleDataService {

    /**
     * 根据商品条码下载数据到电子秤
     *
     * @param commodity 商品
     */
    void commodityDownLoad(Commodity commodity);

    /**
     * 下载电子秤数据
     *
     * @param scale    电子秤实体
     * @param dataList 数据集合
     */
    ServiceResult<String> downloadData(ElectronicScale scale, List<ElectronicScaleDataDto> dataList);

    /**
     * 保存电子秤数据
     *
     * @param scaleList 电子秤列表
     * @param dataList  数据集合
     * @return 下载结果
     */
    ServiceResult<String> saveData(List<ElectronicScale> scaleList, List<ElectronicScaleDataDto> dataList);

    /**
     * 根据商品查询电子秤数据
     *
     * @param commodity         商品
     * @param electronicScaleType 电子秤类型
     * @return 电子秤数据列表
     */
    ServiceResult<List<ElectronicScaleDataDto>> searchScaleCommodityData(List<Commodity> commodity, ElectronicScaleType electronicScaleType);

    /**
     * 根据商品分类查询电子秤数据
     *
     * @param commodityClassify 商品分类
     * @param electronicScaleType 电子秤类型
     * @return 电子秤数据
     */
    ServiceResult<List<ElectronicScaleDataDto>> searchCommodityData(List<CommodityClassify> commodityClassify, ElectronicScaleType electronicScaleType);

    /**
     * 转换电子秤条码到电子秤数据
     *
     * @param barcode 条码
     * @return 电子秤数据
     */
    ServiceResult<ElectronicScaleDataDto> parseElectronicScaleBarCode(String barcode);

    /**
     * 转换商品到电子秤数据
     *
     * @param commodity 商品
     * @param electronicScaleDataDto 电子秤数据
     * @return 电子秤数据
     */
    ServiceResult<ElectronicScaleDataDto> parseCommodity(Commodity commodity, ElectronicScaleDataDto electronicScaleDataDto);
}

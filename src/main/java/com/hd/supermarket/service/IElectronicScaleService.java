package com.hd.supermarket.service;

import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.ElectronicScaleType;

import java.util.List;

/**
 * selectLatestElectronicScaleType and createDefault return bare values. The other lookups wrap
 * their result in ServiceResult.
 */
public interface IElectronicScaleService extends BaseService<ElectronicScale> {

    /**
     * 根据电子秤类型获取最后设置的电子秤类型
     *
     * @return 电子秤类型
     */
    ElectronicScaleType selectLatestElectronicScaleType();

    /**
     * 根据电子秤类型更新电子秤
     *
     * @param record 需要更新的电子秤对象
     * @return 更新操作的结果
     */
    ServiceResult<Boolean> updateByElectronicScaleType(ElectronicScale record);

    /**
     * 根据电子秤类型查询电子秤
     *
     * @param type 电子秤类型
     * @return 查询操作的结果
     */
    ServiceResult<ElectronicScale> selectByElectronicScaleType(ElectronicScaleType type);

    /**
     * 根据电子秤类型查询电子秤列表
     *
     * @param type 电子秤类型
     * @return 查询操作的结果
     */
    ServiceResult<List<ElectronicScale>> selectListByElectronicScaleType(ElectronicScaleType type);

    /**
     * 查询所有门店的电子秤
     *
     * @return 查询操作的结果
     */
    ServiceResult<List<ElectronicScale>> selectAllShopList();

    /**
     * 根据电子秤条形码查询电子秤信息
     *
     * @param barCode 电子秤条形码
     * @return 查询操作的结果
     */
    ServiceResult<ElectronicScale> selectByElectronicScaleBarCode(String barCode);

    /**
     * 根据电子秤类型创建出默认设置的电子秤
     *
     * @param type 电子称类型
     * @return 电子秤
     */
    ElectronicScale createDefault(ElectronicScaleType type);

    /**
     * 检查称重标识号或计数器件是否被电子秤使用
     *
     * @param id   电子秤id
     * @param type 电子秤类型
     * @return 是否使用
     */
    ServiceResult<Boolean> checkWeightNoAndCountNo(String id, ElectronicScaleType type);
}

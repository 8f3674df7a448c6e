package com.hd.supermarket.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.DevicePayConfigEntity;

/**
 * <p>Title: IDevicePayService.java</p>
 * <p>
 * Description:  子机服务接口
 */
public interface IDevicePayService extends BaseService<DevicePayConfigEntity> {

    /**
     * 保存自助机数据
     *
     * @param configEntity 配置实体
     */
    void dataExchange(DevicePayConfigEntity configEntity);

    /**
     * 获取配置
     *
     * @return 配置实体
     */
    DevicePayConfigEntity getDeviceConfig();

    /**
     * 子母支付
     *
     * @param type      支付类型 0: 使用配置文件配置支付类型, 1 - 100: 使用对应的支付方式支付订单
     * @param orderNum  商户订单
     * @param total     原总金额
     * @param actual    实收金额
     * @param authCode  支付码
     * @param code      开门码
     * @param pollingNo 排队号
     * @param items     订单详情数据
     * @return 返回结果
     */
    JSONObject orderPay(Integer type, String orderNum, String total, String actual, String authCode, String code, String pollingNo, JSONArray items);
}

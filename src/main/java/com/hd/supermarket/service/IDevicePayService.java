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
     * @param type      0扫码付款 1支付单 2支付单取消 3退款单 4退款查询
     * @param payUrl       请求地址
     * @param scanCode     付款码
     * @param payAmount    支付金额
     * @param outTradeNo   商户订单号
     * @param refundAmount 退款金额
     * @param refundNo     退款单号
     * @param goodsDetail  商品明细
     * @return 返回结果
     */
    JSONObject orderPay(Integer type, String payUrl, String scanCode, String payAmount, String outTradeNo, String refundAmount, String refundNo, JSONArray goodsDetail);
}

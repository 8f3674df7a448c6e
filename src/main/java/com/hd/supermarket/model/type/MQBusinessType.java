package com.hd.supermarket.model.type;

// MQ消息推送处理中心(MQ命令)
public enum MQBusinessType {
    /**
     * Constants carry no fields, so name() and ordinal() are their only identity; renaming changes
     * name(), and inserting shifts later ordinals.
     */
    COMMODITY_SERVICE_ADD, //商品新增

    COMMODITY_SERVICE_EDIT, //商品修改

    COMMODITY_SERVICE_BATCH_EDIT, //商品批量新增、修改

    COMMODITY_SERVICE_BATCH_PRICE, //商品批量调价

    COMMODITY_INVOICE_TAX_UPDATE, //修改进项税率

    USER_SERVICE_ADD, //修改或新增用户信息

    USER_SERVICE_EDIT,

    PRINT_STYLE_ADD, //账号打印模板添加

    PRINT_STYLE_EDIT, //账号打印模板修改

    PRINT_STYLE_DEL, //账号打印模板删除

    STOCK_INVOICE_PUSH, //采购单对应进项单

    ORDER_RECEIPT_PUSH, //订单对应销项单

    ORDER_LABEL_PUSH, //订单对应标签打印

    MALL_ORDER_SETTLEMENT, //云商城订单对应结算单

    MALL_ORDER_STATUS_UPDATE, //云商城订单对应结算单状态修改

    STOCK_UPDATE_PUSH, //变更商品库存

    GOODS_STOCK_CHANGE, //单个商品库存修改

    GOODS_STOCK_BATCH_CHANGE,//批量商品库存修改

    COMMODITY_CLASSIFY_UPDATE, //商品大类分类修改

    PROMOTION_MANAGE_ADD, //添加商品购数量，名次，性别折扣

    PROMOTION_MANAGE_OPEN, //开启商品购数量，名次，性别折扣

    PROMOTION_MANAGE_CLOSE, //关闭商品购数量，名次，性别折扣

    PROMOTION_MANAGE_DEL, //删除商品购数量，名次，性别折扣

    PROMOTION_CATEGORY_ADD, //添加大类时段促销

    PROMOTION_CATEGORY_CLOSE, //关闭大类时段促销

    PROMOTION_CATEGORY_DEL, //删除大类时段促销

    PROMOTION_MEMBERDAY_ADD, //添加会员日促销

    PROMOTION_MEMBERDAY_CLOSE, //关闭会员日促销

    PROMOTION_MEMBERDAY_DEL, //删除会员日促销

    PROMOTION_FULL_REDUCTION_ADD, //满减优惠促销

    PROMOTION_FULL_REDUCTION_EDIT, //修改满减优惠促销

    PROMOTION_FULL_REDUCTION_DEL, //删除满减优惠促销

    COMMODITY_STATUS_UPDATE, //单个商品启用禁用状态通知

    COMMODITY_STATUS_UPDATE_NEW, //单个商品启用禁用状态通知（新）

    COMMODITY_STATUS_UPDATE_ALL, //全部商品启用禁用状态通知(全部)

    COMMODITY_INTEGRAL_CASH_UPDATE, //商品的可否积分抵现状态变更通知

    COMMODITY_CATEGORY_MOVE,        //分类移动

    FORCED_OFFLINE,                 //商家强制下线

    CHECK_ONLINE,                   //检查在线设备

    /**
     * The trailing comma after the last constant is legal Java, so more constants can follow it.
     */
    ORDER_DELETE_BY_CODE,           //客户终端按照小票码删除单据
}

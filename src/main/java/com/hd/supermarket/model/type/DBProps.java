/*
 * Declares named property keys with no data of their own. They cover binding, version, printer and
 * sync settings.
 */
package com.hd.supermarket.model.type;

public enum DBProps {
    BIND_SHOP_ID,
    BIND_MERCHANT_ID,
    CURRENT_YPYUN_VERSION,
    FIRST_USE_YPYUN_VERSION, //首次使用的云POS版本
    FIRST_USE_YPYUN_DATETIME, //首次使用的云POS时间
    printerSet,  //打印参数设置
    MEMBER_FILE_SYNCED,
    COMPANY_FILE_SYNCED,
    GOODS_STOCK_SYNCED

}

package com.hd.supermarket.model.type;

/**
 * 订货类型
 */
public enum PurchaseReservationType {
    /**
     * StockType.getStockType maps Purchase and Sales to the two reservation stock types.
     */
    Purchase,        //采购
    Sales            //销售
}

package com.hd.supermarket.model.type;

/**
 * 进货类型
 */
public enum MaterialPurchaseType {
    /**
     * StockType.getStockType maps each of these four to a material purchase stock type.
     */
    Purchase,        //采购
    Purchase_Refund,    //采购退货
    Sales,                //销售
    Sales_Refund        //销售退货
}

package com.hd.supermarket.model.type;

/**
 * 客户供应搜索类型
 */
public enum CompanySettlementType {
    /**
     * StockType.getStockType maps Purchase and Sales to the two company settlement stock types.
     */
    Purchase,    //供应商
    Sales        //客户
}

package com.hd.supermarket.model.type;

/**
 * 调拨类型
 */
public enum StockAllocationType {
    /**
     * StockType.getStockType maps these to stock_allocation_allocation and
     * stock_allocation_application.
     */
    Allocation,        //调拨
    Application        //申请
}

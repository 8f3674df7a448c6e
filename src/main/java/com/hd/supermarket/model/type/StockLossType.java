package com.hd.supermarket.model.type;

/**
 * 损溢类型
 */
public enum StockLossType {
    /**
     * Only Loss matches a StockType type string, that of stock_loss_loss; Consume and Overflow
     * match none.
     */
    Loss,        //损耗
    Consume,    //消耗
    Overflow    //溢出
}

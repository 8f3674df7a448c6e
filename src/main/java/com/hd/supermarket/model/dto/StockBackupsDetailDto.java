/*
 * One goods snapshot in a backup, mapped to stock_backups_detail with goodsId as its key;
 * Print.stockBackupPrint converts lists of these to JSON for PagePrint, and costPrice and
 * stockAmount are stored beside count.
 */
package com.hd.supermarket.model.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 库存备份中一个商品的库存快照
 */
@Data
@Table(name = "stock_backups_detail")
public class StockBackupsDetailDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本店商品id */
    @Id
    private Long goodsId;
    private String barcode;
    private String goodsName;
    private BigDecimal costPrice;
    /** 备份时的库存数量 */
    private BigDecimal count;
    private BigDecimal stockAmount;
}

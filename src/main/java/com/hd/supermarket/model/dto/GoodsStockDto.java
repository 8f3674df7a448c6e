/*
 * Stock account for one shop goods item, mapped to goods_stock with the shop goods id as its key.
 * The stored columns hold identity, category, packaging, prices, stock counts and limits, while
 * the @Transient fields carry values for reports and data entry. The only logic is
 * getPackageRemainCount, which turns remainCount into whole packages by using packageQuantity.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 商品库存账户：本地 goods_stock 表的一行（主键为本店商品id），也用于云端库存查询的结果
 */
@Data
@Table(name = "goods_stock")
public class GoodsStockDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本店商品id */
    @Id
    private Long id;
    private Long shopId;
    private Long merchantFoodId;
    /** 直属门店商品id */
    private Long actualId;
    /** 商品编码 */
    private String code;
    private String barcode;
    private String goodsName;
    /** 商品名称拼音首字母 */
    private String pinyin;
    private String unit;
    private String standard;
    private Long bigCategoryId;
    private String bigCategoryName;
    private Long categoryId;
    private String categoryName;
    /** 供应商 */
    private Long companyId;
    private Integer status;
    /** 包装类型（包装/耗材） */
    private Integer packageType;
    /** 箱规 */
    private BigDecimal packageQuantity;
    private BigDecimal firstPackageQuantity;
    private BigDecimal materialCount;
    private BigDecimal costPrice;
    private BigDecimal purchasePrice;
    private BigDecimal salesPrice;
    private BigDecimal defaultPurchasePrice;
    private BigDecimal defaultWholesalePrice;
    private BigDecimal defaultWholesalePrice2;
    private BigDecimal defaultWholesalePrice3;
    private BigDecimal defaultWholesalePrice4;
    private BigDecimal wholesalePrice;
    private BigDecimal wholesaleHighestPrice;
    private BigDecimal wholesaleLowestPrice;
    /** 总库存量 */
    private BigDecimal totalCount;
    /** 已用库存 */
    private BigDecimal useCount;
    /** 剩余库存 */
    private BigDecimal remainCount;
    /** 订货数量 */
    private BigDecimal bookingCount;
    /** 库存总金额 */
    private BigDecimal stockAmount;
    /** 库存上限、下限 */
    private Integer upperLimit;
    private Integer lowerLimit;
    private String produceDate;
    private String expireDate;
    /** 云端更新时间，增量同步用 */
    private Date updateTime;

    /** 距过期天数，报表用 */
    @Transient
    private Integer remainDays;
    /** 指定日期的库存数量与金额，报表用 */
    @Transient
    private BigDecimal dateRemainCount;
    @Transient
    private BigDecimal dateStockAmount;
    /** 库存件数合计，汇总用 */
    @Transient
    private Integer packageCount;
    /** 录入单据时输入的数量 */
    @Transient
    private BigDecimal effectiveCount;

    /** 按箱规折算的库存件数，向下取整；箱规不大于 1 时即库存数量 */
    public BigDecimal getPackageRemainCount() {
        // Divides only when remainCount is set and the package size is above 1; a size of 1 or
        // less, or a null size, skips the division and falls back to the raw count.
        if (remainCount != null && Utils.greaterZero(packageQuantity) && packageQuantity.compareTo(BigDecimal.ONE) > 0) {
            // Scale 0 with ROUND_DOWN keeps whole packages only. For example, remainCount 25 with
            // packageQuantity 12 gives 2, and -25 gives -2, because ROUND_DOWN truncates toward
            // zero.
            return remainCount.divide(packageQuantity, 0, BigDecimal.ROUND_DOWN);
        }
        // Returns remainCount unchanged, which is null when no count is set.
        return remainCount;
    }
}

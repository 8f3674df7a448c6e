/*
 * Holds one goods line of an order or stock document, combining account, pricing, sales, stock and
 * material figures in one serializable bean. Lombok @Data generates most accessors, equals and
 * hashCode. Two hand-written getters turn bookingCount and remainCount into whole package counts
 * using packageQuantity.
 */
package com.hd.supermarket.model.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.util.Utils;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@Data
public class GoodsItemDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long itemId; //单据明细id
    /**
     * For a boolean field that already starts with is, Lombok names the accessors isSelected() and
     * setSelected().
     */
    private boolean isSelected;
    //商品账户
    private Long orderId;   //订单id
    private String orderCode;   //订单code
    private Long id; //商品账户id
    private Long owner;
    private boolean deleted;
    private String payload;
    private String createdBy;
    private Date createdTime;
    private String updatedBy;
    private Date updatedTime;
    private Long purchaseId;
    private Long goodsId;
    private Long merchantFoodId;
    private String barcode;
    private String goodsName;
    private String unit;
    private String standard;
    private BigDecimal orginalPrice;
    private BigDecimal price;
    /**
     * Being both transient and serialize = false, this flag is left out of Java serialization and
     * out of fastjson output.
     */
    @JSONField(serialize = false)
    @EqualsAndHashCode.Include
    private transient Boolean weightGoods;
    private BigDecimal totalAmount;
    private BigDecimal totalCount; //原商品总数
    private BigDecimal giveCount;
    private BigDecimal giveAmount;
    private BigDecimal effectiveCount; //有效数量
    private BigDecimal effectiveAmount; //有效金额
    private BigDecimal recordCount; //录制数量
    private String remark;  //备注信息
    private Integer editPrice;   //最终支付价格是否可编辑
    private Long inGoodsId;
    private Long outGoodsId;
    //前一周同一天销量
    private BigDecimal weekSameDaySalesCount;
    //昨日销售
    private BigDecimal yesterdaySalesCount;
    //箱规基数
    private BigDecimal packageQuantity;
    //销售总件数
    private BigDecimal packageTotalQuantity;
    //成本
    private BigDecimal costPrice;
    private BigDecimal remainCount; //当前库存
    private BigDecimal bookingCount; //订货数量
    private BigDecimal packageRemainCount; //库存包装数
    private Long actualId;
    private Long inActualId;    //出库时关联的入库实际商品ID
    private Long outActualId;
    private Integer packageType;
    //销售价格
    private BigDecimal salesPrice;
    //销售金额
    private BigDecimal salesAmount;
    private BigDecimal diffSalesAmount;
    private BigDecimal count;   //单据数量
    private BigDecimal backupsCount;   //历史库存
    private BigDecimal differenceCount;   //差异数量
    private BigDecimal differenceAmount;  //差异金额
    private Integer updateWholesalePrice;   //是否修改批发价
    private BigDecimal totalQuantityCount; //累计进货总数
    private BigDecimal materialCount;  //材料收货数量
    private BigDecimal materialQuantityCount;  //材料进货总数
    private Integer shelfLife;  //保质期
    private String produceDate;
    private String expireDate;
    private String createDate;
    private BigDecimal purchasePrice;
    private BigDecimal purchaseAmount;
    private BigDecimal defaultPurchasePrice;
    private BigDecimal defaultWholesalePrice;
    private BigDecimal defaultWholesalePrice2;
    private BigDecimal defaultWholesalePrice3;
   private String goodsSpec;
   private BigDecimal depositQty;
   private BigDecimal defaultWholesalePrice4;
private List<MaterialDto> materials; //材料













    /**
     * Because this getter is written by hand, Lombok does not generate one for bookingCount; it
     * returns the raw unit count.
     */
    public BigDecimal getBookingCount() {
        return bookingCount;
    }

    //按箱规折算的订货件数，向下取整
    public BigDecimal getPackageBookingCount() {
        // A null booking count is returned as null before packageQuantity is read.
        if(bookingCount==null){
            return bookingCount;
        }
        // A packageQuantity of 1 or less skips the division, so the count stays in single units.
        if( Utils.greaterZero(packageQuantity) && packageQuantity.compareTo(BigDecimal.ONE)>0){
            // Scale 0 with rounding mode 1 (ROUND_DOWN) truncates toward zero: 25 booked with
            // packageQuantity 12 gives 2 packages, and -25 gives -2.
            return bookingCount.divide(packageQuantity,0,1);
        }
        return bookingCount;
    }


    //按箱规折算的库存件数，向下取整
    public BigDecimal getPackageRemainCount() {
        if(remainCount==null){
            return remainCount;
        }
        // Same rule as for bookings: remainCount 17 with packageQuantity 6 gives 2; otherwise the
        // unit count is returned.
        if( Utils.greaterZero(packageQuantity) && packageQuantity.compareTo(BigDecimal.ONE)>0){
            return remainCount.divide(packageQuantity,0,1);
        }
        return remainCount;
    }




}

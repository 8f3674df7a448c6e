/*
 * Persistent row of the food_promotion table describing one promotion entry for a food item, with
 * its prices, limits, validity window and shop scope; Lombok @Data supplies accessors, equals,
 * hashCode and toString, and getTodayPromotionStatus derives a status from these fields.
 */
package com.hd.supermarket.model;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name="food_promotion")
public class FoodPromotionEntity implements Serializable {
	/**
	 * No generation strategy is declared, so JPA expects the id to be set before the entity is
	 * persisted.
	 */
	@Id
	private Long id;
	private Integer merchantId;
	private Long promotionId;
	private Long giveCategoryId;
	private String giveCategoryName;
	private Integer isAllFood;
	private String shopIds;
	private String	defaultShopIds;
	private Long categoryId;
	private String categoryName;
	private Long foodId;
	private String foodName;
	private String barCode;
	private Long giveFoodId;
	private String giveFoodName;
	private String giveBarCode;
	private BigDecimal giveQuantity;
	private BigDecimal retailPrice;
	private BigDecimal salesPrice;
	private BigDecimal vipSalesPrice;
	private BigDecimal scanSalesPrice;
	private BigDecimal costPrice;
	private BigDecimal salesDiscount;
	private BigDecimal vipSalesDiscount;
	private BigDecimal scanSalesDiscount;
	private String promotionName;
	private Integer promotionType;
	private Integer isDiscount;
	private Integer isLimited;
	private Integer isAmount;
	private BigDecimal meetAmount;
	private BigDecimal meetQuantity;
	private BigDecimal limitedQuantity;
	private Date beginDate;
	private Date endDate;
	private Long lastOperateId;
	private Date createTime;
	private Integer status;
	private Integer isDeleted;
	private String uniqueIndex;
	private Integer loopType;
	private String dayValues;
	private String beginTime;
	private String endTime;
	private Integer beginTimeIntVal;
	private Integer endTimeIntVal;

	/**
	 * Kept fixed so serialized instances stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returns 1 whenever Utils.isEmpty reports shopIds empty, without looking at the dates;
	 * otherwise the result comes from Common.validityPromotionDate applied to status, the date
	 * range, the time-of-day bounds, loopType and dayValues.
	 */
	public Integer getTodayPromotionStatus() {
		if (Utils.isEmpty(this.shopIds)) {
			return 1;
		}
		return Common.validityPromotionDate(this.status, this.getBeginDate(), this.getEndDate(), this.getBeginTime(), this.getEndTime(), this.getLoopType(), this.getDayValues());
	}
}

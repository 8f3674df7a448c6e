/*
 * Holds one line of an order as a serializable bean. Fields with javax.persistence @Id and @Column
 * annotations name table columns, while the discount plan, category, integral and salesman fields
 * and the discount type and promotion strings carry no column mapping. All state is reached
 * through getters and setters that store and return the value as given, so no call order is
 * needed. getCalcFreeNum is the only derived value; it combines quantity, given count and returned
 * count.
 */
package com.hd.supermarket.model.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Every field is an object or wrapper type, so each starts as null and stays null until set;
 * nullable = false on a mapping does not stop a null being held in the object itself.
 */
public class OrderitemsEntity implements Serializable{
	/**
	 * Primary key column; in JPA the length attribute applies only to string columns, so it has no
	 * effect on this Long.
	 */
	@Id
	@Column(name = "ID", unique = true, nullable = false, length = 20)
	private Long id;

	/**
	 * Links the line to its order and, unlike the numeric ids here, is kept as a string; the
	 * mapping marks it not nullable.
	 */
	@Column(name = "ORDER_ID",nullable = false,length = 20)
	private String orderId;

	/**
	 * Returned quantity as a decimal, so fractional returns can be held; getCalcFreeNum subtracts
	 * it and reads null as zero.
	 */
	@Column(name = "RETURNFOODNUMBER",nullable = true)
	private BigDecimal returnfoodnumber;

	@Column(name = "MENU_ITEM_ID",nullable = true,length = 10)
	private Integer menuItemId;

	@Column(name = "FOOD_ID",nullable = true,length=10)
	private Integer foodId;

	@Column(name = "FOOD_NAME",nullable = true,length=2147483647)
	private String foodName;

	/**
	 * Ordered quantity and the starting value of getCalcFreeNum, where null counts as zero.
	 */
	@Column(name = "QTY",nullable = true)
	private BigDecimal qty;

	@Column(name = "UNIT",nullable = true,length=2147483647)
	private String unit;

	@Column(name = "PRICE",nullable = true)
	private BigDecimal price;

	@Column(name = "ORIGINAL_PRICE",nullable = true)
	private BigDecimal originalPrice;

	/**
	 * Whole-number value, kept apart from discountAmount, which holds a decimal sum.
	 */
	@Column(name = "DISCOUNT",nullable = true,length=10)
	private Integer discount;

	@Column(name = "ADD_COST",nullable = true,length=10)
	private BigDecimal addCost;

	@Column(name = "AMOUNT",nullable = true)
	private BigDecimal amount;
	@Column(name = "PRINT_STATUS",nullable = true,length=10)
	private Integer printStatus;
	@Column(name = "PRINT_DEVICE",nullable = true,length=10)
	private Integer printDevice;

	@Column(name = "PRINT_NUM",nullable = true)
	private BigDecimal printNum;

	@Column(name = "URGE_NUM",nullable = true,length=10)
	private Integer urgeNum;
	@Column(name = "LAST_PRINT_TIME", nullable = true)
	private Timestamp lastPrintTime;

	@Column(name = "STATUS",nullable = true,length=10)
	private Integer status;

	/**
	 * One of three fields whose mapping is not nullable, with id and orderId.
	 */
	@Column(name = "CREATE_TIME",nullable = false)
	private Timestamp createTime;

	@Column(name = "CREATOR",nullable = true,length=10)
	private Integer creator;

	@Column(name = "REMARK",nullable = true,length=2147483647)
	private String remark;

	/**
	 * Given quantity held as a whole Integer, unlike the decimal qty and returnfoodnumber;
	 * getCalcFreeNum widens it to BigDecimal before subtracting.
	 */
	@Column(name="GIVEFOODNUMBER",nullable=true,length=10)
	private Integer givefoodnumber;
	@Column(name = "IS_DELETED",nullable = true,length = 10)
	private Integer isDeleted;
	@Column(name = "ISUPLOAD",nullable = true,length=10)
	private Integer isupload;
	@Column(name = "PCORDERITEMID",nullable =true,length=10)
	private Integer pcorderitemid;
	@Column(name = "SHOP_ID",nullable =true,length=10)
	private Integer shopId;
	/**
	 * The column name is written in mixed case, unlike the upper-case names around it, and is used
	 * exactly as written.
	 */
	@Column(name="pcIndex",nullable = true,length=255)
	private String pcIndex;

	@Column(name="ITEM_TYPE",nullable = true,length=10)
	private Integer itemType;

	@Column(name="ORDER_ITEM_ID",nullable = true,length=10)
	private Integer orderItemId;

	@Column(name="deduct_proportion",nullable = true,length=10)
	private BigDecimal deductProportion;

	@Column(name="FOOD_SIZE_ID",nullable = true,length=10)
	private Integer foodSizeId;//规格

	private Integer discountPlanId;//优惠方案Id
	private Integer discountUnionId;//参加的优惠联盟id
	private Integer isAllDiscount;//是否全场参与优惠
	private String discountObj;//参加的优惠类型
	private Integer bigCategoryId;//大类id
	private Integer  smallCategoryId;//小类id
	private Integer isIntegral;//该商品是否享受积分方案
	@Deprecated
	private BigDecimal proportionIntegral;//开关
	private BigDecimal integral;//参加该商品的会员积分
	private Long salesmanId;//服务员id
	
	@Column(name ="authorizer_id", nullable = true)
	private Long authorizerId;
	
	@Column(name ="cost_price", nullable = true)
	private BigDecimal costPrice;
	
	/** 优惠金额 */
	@Column(name = "discount_amount", nullable = true)
	private BigDecimal discountAmount;
	
	/**
	 * This and promotionIds are plain strings that the class stores and returns unchanged; nothing
	 * here splits or checks their content.
	 */
	private String discountTypeIds;
	
	private String promotionIds;
	/**
	 * @return the discountTypeIds
	 */
	public String getDiscountTypeIds() {
		return discountTypeIds;
	}

	/**
	 * @param discountTypeIds the discountTypeIds to set
	 */
	public void setDiscountTypeIds(String discountTypeIds) {
		this.discountTypeIds = discountTypeIds;
	}

	/**
	 * @return the promotionIds
	 */
	public String getPromotionIds() {
		return promotionIds;
	}

	/**
	 * @param promotionIds the promotionIds to set
	 */
	public void setPromotionIds(String promotionIds) {
		this.promotionIds = promotionIds;
	}
	
	/**
	 * Mapped to device_id; declared among the accessors but handled like the other fields.
	 */
	@Column(name ="device_id", nullable = true)
	private String deviceId;
	
	public Long getId() {
		return this.id;
	}
	
	public void setId(Long value) {
		this.id = value;
	}

	public String getOrderId() {
		return this.orderId;
	}
	
	public void setOrderId(String value) {
		this.orderId = value;
	}

	public BigDecimal getReturnfoodnumber() {
		return this.returnfoodnumber;
	}
	
	public void setReturnfoodnumber(BigDecimal value) {
		this.returnfoodnumber = value;
	}

	public Integer getMenuItemId() {
		return this.menuItemId;
	}
	
	public void setMenuItemId(Integer value) {
		this.menuItemId = value;
	}

	public Integer getFoodId() {
		return this.foodId;
	}
	
	public void setFoodId(Integer value) {
		this.foodId = value;
	}

	public String getFoodName() {
		return this.foodName;
	}
	
	public void setFoodName(String value) {
		this.foodName = value;
	}

	public BigDecimal getQty() {
		return this.qty;
	}
	
	public void setQty(BigDecimal value) {
		this.qty = value;
	}

	public String getUnit() {
		return this.unit;
	}
	
	public void setUnit(String value) {
		this.unit = value;
	}

	public BigDecimal getPrice() {
		return this.price;
	}
	
	public void setPrice(BigDecimal value) {
		this.price = value;
	}

	public BigDecimal getOriginalPrice() {
		return this.originalPrice;
	}
	
	public void setOriginalPrice(BigDecimal value) {
		this.originalPrice = value;
	}

	public Integer getDiscount() {
		return this.discount;
	}
	
	public void setDiscount(Integer value) {
		this.discount = value;
	}

	public BigDecimal getAddCost() {
		return this.addCost;
	}
	
	public void setAddCost(BigDecimal value) {
		this.addCost = value;
	}

	public BigDecimal getAmount() {
		return this.amount;
	}
	
	public void setAmount(BigDecimal value) {
		this.amount = value;
	}

	/**
	 * Returns qty minus givefoodnumber minus returnfoodnumber, with any null read as zero, so a
	 * missing count never throws. Example: qty 5, given 1, returned 1.5 yields 5 - 1 - 1.5 = 2.5.
	 * The result is not clamped: qty 2 with 3 given returns -1, and a line with all three null
	 * returns 0. No field is changed.
	 */
	public BigDecimal getCalcFreeNum(){
	   BigDecimal calcFreeNum;
	    BigDecimal qty = this.getQty()==null? BigDecimal.ZERO : this.getQty();
	    // intValue unboxes the Integer and valueOf gives a scale-0 decimal; BigDecimal.subtract
	    // keeps the larger scale, so 5.00 minus 1 is 4.00.
	    BigDecimal giveNum = this.getGivefoodnumber()==null? BigDecimal.ZERO : BigDecimal.valueOf(this.getGivefoodnumber().intValue());
	    BigDecimal refuseNum = this.getReturnfoodnumber()==null? BigDecimal.ZERO : this.getReturnfoodnumber();
		// BigDecimal subtraction is exact, so the order of the two subtractions does not change
		// the result.
		calcFreeNum = (qty.subtract(giveNum)).subtract(refuseNum);
		return calcFreeNum;
	}
	public Integer getPrintStatus() {
		return this.printStatus;
	}
	
	public void setPrintStatus(Integer value) {
		this.printStatus = value;
	}

	public Integer getPrintDevice() {
		return this.printDevice;
	}
	
	public void setPrintDevice(Integer value) {
		this.printDevice = value;
	}

	public BigDecimal getPrintNum() {
		return this.printNum;
	}
	
	public void setPrintNum(BigDecimal value) {
		this.printNum = value;
	}

	public Integer getUrgeNum() {
		return this.urgeNum;
	}
	
	public void setUrgeNum(Integer value) {
		this.urgeNum = value;
	}

	public Timestamp getLastPrintTime() {
		return this.lastPrintTime;
	}
	
	public void setLastPrintTime(Timestamp value) {
		this.lastPrintTime = value;
	}

	public Integer getStatus() {
		return this.status;
	}
	
	public void setStatus(Integer value) {
		this.status = value;
	}

	public Timestamp getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Timestamp value) {
		this.createTime = value;
	}

	public Integer getCreator() {
		return this.creator;
	}
	
	public void setCreator(Integer value) {
		this.creator = value;
	}

	public String getRemark() {
		return this.remark;
	}
	
	public void setRemark(String value) {
		this.remark = value;
	}

	/**
	 * Returns the raw Integer, which may be null, whereas getCalcFreeNum substitutes zero for it.
	 */
	public Integer getGivefoodnumber(){
		return givefoodnumber;
	}
	
	public void setGivefoodnumber(Integer value) {
		this.givefoodnumber = value;
	}
	/**
	 * Integer flag returned as stored; nothing in the class reads or interprets its values.
	 */
	public Integer getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	public Integer getIsupload() {
		return isupload;
	}
	public void setIsupload(Integer isupload) {
		this.isupload = isupload;
	}

	public Integer getPcorderitemid() {
		return pcorderitemid;
	}
	public void setPcorderitemid(Integer pcorderitemid) {
		this.pcorderitemid = pcorderitemid;
	}
	public Integer getShopId() {
		return shopId;
	}
	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}
	/**
	 * Returns the string mapped to the mixed-case pcIndex column.
	 */
	public String getPcIndex() {
		return pcIndex;
	}

	public void setPcIndex(String pcIndex) {
		this.pcIndex = pcIndex;
	}

	public Integer getItemType() {
		return itemType;
	}

	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}

	public Integer getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(Integer orderItemId) {
		this.orderItemId = orderItemId;
	}

	public Integer getFoodSizeId() {
		return foodSizeId;
	}

	public void setFoodSizeId(Integer foodSizeId) {
		this.foodSizeId = foodSizeId;
	}

	public BigDecimal getDeductProportion() {
		return deductProportion;
	}

	public void setDeductProportion(BigDecimal deductProportion) {
		this.deductProportion = deductProportion;
	}

	public Integer getDiscountPlanId() {
		return discountPlanId;
	}

	public void setDiscountPlanId(Integer discountPlanId) {
		this.discountPlanId = discountPlanId;
	}

	public Integer getDiscountUnionId() {
		return discountUnionId;
	}

	public void setDiscountUnionId(Integer discountUnionId) {
		this.discountUnionId = discountUnionId;
	}

	public Integer getIsAllDiscount() {
		return isAllDiscount;
	}

	public void setIsAllDiscount(Integer isAllDiscount) {
		this.isAllDiscount = isAllDiscount;
	}

	public String getDiscountObj() {
		return discountObj;
	}

	public void setDiscountObj(String discountObj) {
		this.discountObj = discountObj;
	}

	public Integer getBigCategoryId() {
		return bigCategoryId;
	}

	public void setBigCategoryId(Integer bigCategoryId) {
		this.bigCategoryId = bigCategoryId;
	}

	public Long getSalesmanId() {
		return salesmanId;
	}

	public void setSalesmanId(Long salesmanId) {
		this.salesmanId = salesmanId;
	}

	public Long getAuthorizerId() {
		return authorizerId;
	}

	public void setAuthorizerId(Long authorizerId) {
		this.authorizerId = authorizerId;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}

	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Backed by a field with no column mapping, so its value lives only in the object.
	 */
	public Integer getSmallCategoryId() {
		return smallCategoryId;
	}

	public void setSmallCategoryId(Integer smallCategoryId) {
		this.smallCategoryId = smallCategoryId;
	}

	public Integer getIsIntegral() {
		return isIntegral;
	}

	public void setIsIntegral(Integer isIntegral) {
		this.isIntegral = isIntegral;
	}

	public BigDecimal getProportionIntegral() {
		return proportionIntegral;
	}

	public void setProportionIntegral(BigDecimal proportionIntegral) {
		this.proportionIntegral = proportionIntegral;
	}

	/**
	 * Decimal integral value with no column mapping; the class sets or derives it nowhere but in
	 * this setter.
	 */
	public BigDecimal getIntegral() {
		return integral;
	}

	public void setIntegral(BigDecimal integral) {
		this.integral = integral;
	} 
}

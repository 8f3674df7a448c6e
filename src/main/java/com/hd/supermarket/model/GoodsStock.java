/*
 * Holds one stock record for a goods item at a shop as a plain mutable bean: ids, names and codes,
 * two category levels, several prices, stock quantities and date strings, each with a public
 * getter and setter. There is no constructor, validation or computation, so a new object has every
 * field null and only reflects what callers set. No field is derived from another, so a caller
 * that changes a count, price or date must update any related field itself.
 */
package com.hd.supermarket.model;

import java.math.BigDecimal;

public class GoodsStock {

	/**
	 * Every field uses a wrapper or reference type, so null is the default meaning not set;
	 * unboxing a null Long or Integer into a primitive throws NullPointerException.
	 */
	private Long id;
	private Long merchantId;
	private Long merchantFoodId;
	private Long shopId;
	private String shopName;
	private String goodsName;
	/**
	 * code, barcode, auxiliaryBarCode and queryBarcode are four independent strings; setting one
	 * never fills or checks another.
	 */
	private String code;
	private String barcode;
	private String unit;
	private String pinyin;
	/**
	 * Each category id and its name are stored separately, so an id and a name can disagree unless
	 * the caller sets both together.
	 */
	private Long categoryId;
	private String categoryName;
	private Long bigCategoryId;
	private String bigCategoryName;
	/**
	 * BigDecimal equals also compares scale: new BigDecimal("2.5") and new BigDecimal("2.50") are
	 * unequal by equals, but compareTo returns 0, so compare prices with compareTo.
	 */
	private BigDecimal costPrice;// 成本价
	private BigDecimal salesPrice;// 销售价
	private BigDecimal purchasePrice;// 采购价
	/**
	 * The four count fields and stockAmount are independent values; setting useCount to 3 on a
	 * record with totalCount 10 leaves remainCount as it was, so a caller wanting 10 - 3 = 7 must
	 * set it explicitly.
	 */
	private BigDecimal totalCount;// 总库存量
	private BigDecimal useCount;// 已用库存
	private BigDecimal remainCount;// 剩余库存数量
	private BigDecimal bookingCount;// 预订资源量
	private BigDecimal stockAmount;// 库存总金额
	private Integer status;
	private Long actualId;
	/**
	 * packageType is an Integer code whose allowed values are not defined here; packageQuantity is
	 * a BigDecimal, so fractional quantities can be stored.
	 */
	private Integer packageType;
	private BigDecimal packageQuantity;
	private String auxiliaryBarCode;
	private String queryBarcode;
	/**
	 * shelfLife carries no unit here, and the three dates are unparsed strings with no enforced
	 * format; comparing them as strings matches time order only if every writer uses the same
	 * fixed-width format.
	 */
	private Integer shelfLife;
	private String produceDate;
	private String expireDate;
	private String createDate;
	private BigDecimal defaultPurchasePrice;// 默认采购价
	private BigDecimal defaultWholesalePrice;// 默认批发价1
	private BigDecimal defaultWholesalePrice2;// 默认批发价2
	private BigDecimal defaultWholesalePrice3;// 默认批发价3
	private BigDecimal defaultWholesalePrice4;// 默认批发价4

	/**
	 * Setters assign the argument as given, null included, with no range or sign check, so
	 * negative counts or prices are accepted.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantFoodId(Long merchantFoodId) {
		this.merchantFoodId = merchantFoodId;
	}

	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setBigCategoryId(Long bigCategoryId) {
		this.bigCategoryId = bigCategoryId;
	}

	public void setBigCategoryName(String bigCategoryName) {
		this.bigCategoryName = bigCategoryName;
	}

	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}

	public void setSalesPrice(BigDecimal salesPrice) {
		this.salesPrice = salesPrice;
	}

	public void setPurchasePrice(BigDecimal purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setTotalCount(BigDecimal totalCount) {
		this.totalCount = totalCount;
	}

	public void setUseCount(BigDecimal useCount) {
		this.useCount = useCount;
	}

	public void setRemainCount(BigDecimal remainCount) {
		this.remainCount = remainCount;
	}

	public void setBookingCount(BigDecimal bookingCount) {
		this.bookingCount = bookingCount;
	}

	public void setStockAmount(BigDecimal stockAmount) {
		this.stockAmount = stockAmount;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setActualId(Long actualId) {
		this.actualId = actualId;
	}

	public void setPackageType(Integer packageType) {
		this.packageType = packageType;
	}

	public void setPackageQuantity(BigDecimal packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public void setAuxiliaryBarCode(String auxiliaryBarCode) {
		this.auxiliaryBarCode = auxiliaryBarCode;
	}

	public void setQueryBarcode(String queryBarcode) {
		this.queryBarcode = queryBarcode;
	}

	public void setShelfLife(Integer shelfLife) {
		this.shelfLife = shelfLife;
	}

	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDefaultPurchasePrice(BigDecimal defaultPurchasePrice) {
		this.defaultPurchasePrice = defaultPurchasePrice;
	}

	public void setDefaultWholesalePrice(BigDecimal defaultWholesalePrice) {
		this.defaultWholesalePrice = defaultWholesalePrice;
	}

	public void setDefaultWholesalePrice2(BigDecimal defaultWholesalePrice2) {
		this.defaultWholesalePrice2 = defaultWholesalePrice2;
	}

	public void setDefaultWholesalePrice3(BigDecimal defaultWholesalePrice3) {
		this.defaultWholesalePrice3 = defaultWholesalePrice3;
	}

	public void setDefaultWholesalePrice4(BigDecimal defaultWholesalePrice4) {
		this.defaultWholesalePrice4 = defaultWholesalePrice4;
	}

	/**
	 * Getters return the stored reference directly; BigDecimal, String, Long and Integer are
	 * immutable, so a returned value cannot be used to alter this record.
	 */
	public Long getId() {
		return id;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public Long getMerchantFoodId() {
		return merchantFoodId;
	}

	public Long getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getCode() {
		return code;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getUnit() {
		return unit;
	}

	public String getPinyin() {
		return pinyin;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Long getBigCategoryId() {
		return bigCategoryId;
	}

	public String getBigCategoryName() {
		return bigCategoryName;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public BigDecimal getSalesPrice() {
		return salesPrice;
	}

	public BigDecimal getPurchasePrice() {
		return purchasePrice;
	}

	public BigDecimal getTotalCount() {
		return totalCount;
	}

	public BigDecimal getUseCount() {
		return useCount;
	}

	public BigDecimal getRemainCount() {
		return remainCount;
	}

	public BigDecimal getBookingCount() {
		return bookingCount;
	}

	public BigDecimal getStockAmount() {
		return stockAmount;
	}

	public Integer getStatus() {
		return status;
	}

	public Long getActualId() {
		return actualId;
	}

	public Integer getPackageType() {
		return packageType;
	}

	public BigDecimal getPackageQuantity() {
		return packageQuantity;
	}

	public String getAuxiliaryBarCode() {
		return auxiliaryBarCode;
	}

	public String getQueryBarcode() {
		return queryBarcode;
	}

	public Integer getShelfLife() {
		return shelfLife;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * Default price getters return null until their setter has run; there is no fallback to
	 * purchasePrice or any other price.
	 */
	public BigDecimal getDefaultPurchasePrice() {
		return defaultPurchasePrice;
	}

	public BigDecimal getDefaultWholesalePrice() {
		return defaultWholesalePrice;
	}

	public BigDecimal getDefaultWholesalePrice2() {
		return defaultWholesalePrice2;
	}

	public BigDecimal getDefaultWholesalePrice3() {
		return defaultWholesalePrice3;
	}

	public BigDecimal getDefaultWholesalePrice4() {
		return defaultWholesalePrice4;
	}

}

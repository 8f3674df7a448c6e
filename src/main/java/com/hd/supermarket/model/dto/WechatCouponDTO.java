/*
 * Holds one coupon definition. Persistence-mapped columns describe the coupon's type, validity
 * window, amounts, issuing switches and display images, and unmapped fields let callers attach
 * usage counts, money totals, points and commission settings, and per-member claim limits. Apart
 * from plain accessors, the only logic is a set of predicates that sort couponType into ranges and
 * getDiscountText, which uses those predicates to choose how the face value is rendered. That
 * logic reads only couponType, preferential and productName plus the price passed in, so no other
 * field affects it.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

/**
 * Implements Serializable, and every field type declared here (Integer, Long, String, Date,
 * BigDecimal and a primitive boolean) is itself serializable, so the whole object can pass through
 * Java serialization.
 */
public class WechatCouponDTO  implements Serializable {

	private static final long serialVersionUID = -2738730536559310221L;
	
	/**
	 * 主键
	 */
	@Id
	@Column(name = "ID", unique = true, nullable = false, length = 10)
	private Integer id;
	
	
	/**
	 * 微信优惠券类型 1-3代金券 4-6折扣券 7兑换券 8、9其他
	 */
	@Column(name = "COUPON_TYPE", nullable = true, length = 10)
	private Integer couponType;
	
	
	/**
	 * 微信优惠券名称
	 */
	@Column(name = "COUPON_NAME", nullable = true, length = 18)
	private String couponName;
	
	
	/**
	 *  是否实体券 0否1是
	 */
	@Column(name = "IS_PHYSICAL", nullable = true, length = 10)
	private Integer isPhysical;
	
	
	/**
	 * 是否网络券0否1是
	 */
	@Column(name = "IS_ONLINE", nullable = true, length = 10)
	private Integer isOnline;
	
	
	/**
	 * '是否会员券0否1是',
	 */
	@Column(name = "IS_VIP", nullable = true, length = 10)
	private Integer isVip;
	
	
	/**
	 * 会员等级：',0游客1正常2黑名单',
	 */
	@Column(name = "VIP_STATE", nullable = true, length = 10)
	private Integer vipState;
	
	
	/**
	 * 活动开始时间
	 */
	@Column(name = "BEGIN_TIME", nullable = true)
	private Date beginTime;
	
	
	/**
	 * 活动结束时间
	 */
	@Column(name = "END_TIME", nullable = true)
	private Date endTime;
	
	
	/**
	 * 适用时间
	 */
	@Column(name = "USABLE_TIME", nullable = true, length = 100)
	private String usableTime;
	
	
	/**
	 * 适用周期
	 */
	@Column(name = "USABLE_CYCLE", nullable = true, length = 10)
	private Integer usableCycle;
	
	
	/**
	 * 适用日期
	 */
	@Column(name = "USABLE_DATE", nullable = true, length = 255)
	private String usableDate;
	
	
	/**
	 * 不适用日期
	 */
	@Column(name = "UN_USABLE_DATE", nullable = true, length = 255)
	private String unUsableDate;
	
	
	/**
	 * 优惠金额
	 */
	@Column(name = "PREFERENTIAL", nullable = true)
	private BigDecimal preferential;
	
	
	/**
	 * 优惠条件,满多少可使用
	 */
	@Column(name = "PREFERENTIAL_CONDITION", nullable = true)
	private BigDecimal preferentialCondition;
	
	
	/**
	 * 是否可与会员折扣叠加0否
	 */
	@Column(name = "SUPERPOSITION", nullable = true, length = 10)
	private Integer superposition;
	
	
	/**
	 * 券面向的商品分类，多个为，号分隔
	 */
	@Column(name = "CATEGORY_IDS", nullable = true, length = 100)
	private String categoryIds;
	
	
	@Column(name = "PRODUCT_ID", nullable = true, length = 10)
	private Long productId;
	
	
	/**
	 * getDiscountText puts this name after the exchange prefix for type 7 coupons; string
	 * concatenation turns a null name into the text null.
	 */
	@Column(name = "PRODUCT_NAME", nullable = true, length = 10)
	private String productName;
	
	
	/**
	 * 发放周期 0不自动发，1按天，2按月
	 */
	@Column(name = "COUPON_TERM", nullable = true, length = 10)
	private Integer couponTerm;
	
	
	/**
	 * 按周期自动发放 0关，1开
	 */
	@Column(name = "AUTO_VOUCHER", nullable = true, length = 10)
	private Integer autoVoucher;
	
	
	/**
	 * 会员第一次领取时自动发放，0关，1开
	 */
	@Column(name = "MEMBER_VOUCHER", nullable = true, length = 10)
	private Integer memberVoucher;
	
	
	/**
	 * 充值指定金额自动发放，0关1开
	 */
	@Column(name = "SET_VALUE_VOUCHER", nullable = true, length = 10)
	private Integer setValueVoucher;
	
	
	/**
	 * 充值金额
	 */
	@Column(name = "VOUCHER_MONEY", nullable = true)
	private BigDecimal voucherMoney;
	
	
	/**
	 * 会员领取,0不允许,1允许
	 */
	private Integer memberReceive;
	
	
	/**
	 * '是否可出售,0不允许,1允许'
	 */
	@Column(name = "IS_SALE", nullable = true, length = 10)
	private Integer isSale;
	
	
	/**
	 * 售卖金额
	 */
	@Column(name = "SALE_MONEY", nullable = true)
	private BigDecimal saleMoney;
	
	
	/**
	 * 领取模式 ('0营销1指定)
	 */
	@Column(name = "IS_RECEIVE", nullable = true, length = 10)
	private Integer isReceive;
	
	
	/**
	 * 单人领取数量
	 */
	@Column(name = "SINGLE_QUANTITY", nullable = true, length = 10)
	private Integer singleQuantity;
	
	
	/**
	 * 优惠券库存
	 */
	@Column(name = "COUPON_STOCK", nullable = true, length = 10)
	private Integer couponStock;
	
	
	/**
	 *  优惠券颜色
	 */
	@Column(name = "COUPON_COLOR", nullable = true, length = 100)
	private String couponColor;
	
	
	/**
	 * 优惠券说明
	 */
	@Column(name = "COUPON_EXPLAIN", nullable = true, length = 255)
	private String couponExplain;
	
	
	/**
	 * '优惠券状态 0上线1暂停2下线3新建',
	 */
	@Column(name = "COUPON_STATE", nullable = true, length = 10)
	private Integer couponState;
	
	
	@Column(name = "WECHAT_CARD_ID", nullable = true, length = 100)
	private String wechatCardId;
	
	
	@Column(name = "MERCHANT_ID", nullable = true, length = 10)
	private Integer merchantId;
	
	
	@Column(name = "CREATE_TIME", nullable = true)
	private Date createTime;
	
	
	@Column(name = "LOGO_IMAGE", nullable = true, length = 255)
	private String logoImage;
	
	
	/**
	 * 0线上1商超
	 */
	@Column(name = "DISTRIBUTION_TYPE", nullable = true, length = 10)
	private Integer distributionType;
	
	
	/**
	 * 微信返回的logo地址
	 */
	@Column(name = "LOGO_WECHAT_IMAGE", nullable = true, length = 255)
	private String logoWechatImage;
	
	
	/**
	 * 通用优惠券推广二维码地址
	 */
	@Column(name = "ER_RECEIVE_IMAGE", nullable = true, length = 255)
	private String erReceiveImage;
	
	
	/**
	 * 用作通用券1 yes 0 no
	 */
	@Column(name = "IS_COMMON", nullable = true, length = 10)
	private Integer isCommon;
	
	
	/**
	 * 领券链接
	 */
	@Column(name = "LINK_URL", nullable = true, length = 255)
	private String linkUrl;

	
	private Integer useCount;
	
	private Integer allCount;
	
	private Integer expireCount;
	
	private BigDecimal discountAmount;
	
	private BigDecimal realityMoney;
	
	private BigDecimal shouldMoney;

	/**
	 * sTime and eTime are plain strings kept apart from the Date fields beginTime and endTime;
	 * nothing in this class converts between the two forms.
	 */
	private String sTime;
	
	private String eTime;
	
	/**
	 * A primitive boolean, so it reads false until setMemberCanHave is called, while every wrapper
	 * field in this class starts as null.
	 */
	private boolean memberCanHave;
	
	//积分抵扣百分比
	private BigDecimal consumeRate;
	
	//积分抵扣金额上限（一次只可抵扣xx元）
	private BigDecimal maxGiveAmount;
	
    //佣金类型(1--百分比,2--直接金额)
    private Integer commissionType;

    //佣金比率
    private BigDecimal commissionRate;

    //每人可领取最大数量（一次能领几个）
    private Integer maxGetNumber;

    //每人可领最大金额（限制可领取的优惠券金额）
    private BigDecimal maxGetAmount;

    //每人可领取最小数量（一次必须领够n个）
    private Integer minGetNumber;

    //每人可领最小金额（限制可领取的优惠券金额）
    private BigDecimal minGetAmount;

	public Integer getAllCount() {
		return allCount;
	}

	public void setAllCount(Integer allCount) {
		this.allCount = allCount;
	}

	public Integer getUseCount() {
		return useCount;
	}

	public void setUseCount(Integer useCount) {
		this.useCount = useCount;
	}

	/**
	 * The lower-case s after get lets JavaBeans introspection map getsTime back to the property
	 * name sTime, which has a lower-case first letter and an upper-case second one; the same holds
	 * for geteTime and eTime.
	 */
	public String getsTime() {
		return sTime;
	}
	
	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
	
	public String geteTime() {
		return eTime;
	}
	
	public void seteTime(String eTime) {
		this.eTime = eTime;
	}

	public boolean isMemberCanHave() {
		return memberCanHave;
	}
	
	public void setMemberCanHave(boolean memberCanHave) {
		this.memberCanHave = memberCanHave;
	}


	public Integer getId() {
		return this.id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getCouponType() {
		return this.couponType;
	}
	
	public void setCouponType(Integer couponType) {
		this.couponType = couponType;
	}
	
	public String getCouponName() {
		return this.couponName;
	}
	
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	
	public Integer getIsPhysical() {
		return this.isPhysical;
	}
	
	public void setIsPhysical(Integer isPhysical) {
		this.isPhysical = isPhysical;
	}
	
	public Integer getIsOnline() {
		return this.isOnline;
	}
	
	public void setIsOnline(Integer isOnline) {
		this.isOnline = isOnline;
	}
	
	public Integer getIsVip() {
		return this.isVip;
	}
	
	public void setIsVip(Integer isVip) {
		this.isVip = isVip;
	}
	
	public Integer getVipState() {
		return this.vipState;
	}
	
	public void setVipState(Integer vipState) {
		this.vipState = vipState;
	}
	
	public Date getBeginTime() {
		return this.beginTime;
	}
	
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}
	
	public Date getEndTime() {
		return this.endTime;
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public String getUsableTime() {
		return this.usableTime;
	}
	
	public void setUsableTime(String usableTime) {
		this.usableTime = usableTime;
	}
	
	public Integer getUsableCycle() {
		return this.usableCycle;
	}
	
	public void setUsableCycle(Integer usableCycle) {
		this.usableCycle = usableCycle;
	}
	
	public String getUsableDate() {
		return this.usableDate;
	}
	
	public void setUsableDate(String usableDate) {
		this.usableDate = usableDate;
	}
	
	public String getUnUsableDate() {
		return this.unUsableDate;
	}
	
	public void setUnUsableDate(String unUsableDate) {
		this.unUsableDate = unUsableDate;
	}
	
	public BigDecimal getPreferential() {
		return this.preferential;
	}
	
	public void setPreferential(BigDecimal preferential) {
		this.preferential = preferential;
	}
	
	public BigDecimal getPreferentialCondition() {
		return this.preferentialCondition;
	}
	
	public void setPreferentialCondition(BigDecimal preferentialCondition) {
		this.preferentialCondition = preferentialCondition;
	}
	
	public Integer getSuperposition() {
		return this.superposition;
	}
	
	public void setSuperposition(Integer superposition) {
		this.superposition = superposition;
	}
	
	public String getCategoryIds() {
		return this.categoryIds;
	}
	
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	public Long getProductId() {
		return this.productId;
	}
	
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	
	public String getProductName() {
		return this.productName;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public Integer getCouponTerm() {
		return this.couponTerm;
	}
	
	public void setCouponTerm(Integer couponTerm) {
		this.couponTerm = couponTerm;
	}
	
	public Integer getAutoVoucher() {
		return this.autoVoucher;
	}
	
	public void setAutoVoucher(Integer autoVoucher) {
		this.autoVoucher = autoVoucher;
	}
	
	public Integer getMemberVoucher() {
		return this.memberVoucher;
	}
	
	public void setMemberVoucher(Integer memberVoucher) {
		this.memberVoucher = memberVoucher;
	}
	
	public Integer getSetValueVoucher() {
		return this.setValueVoucher;
	}
	
	public void setSetValueVoucher(Integer setValueVoucher) {
		this.setValueVoucher = setValueVoucher;
	}
	
	public BigDecimal getVoucherMoney() {
		return this.voucherMoney;
	}
	
	public void setVoucherMoney(BigDecimal voucherMoney) {
		this.voucherMoney = voucherMoney;
	}

	public Integer getMemberReceive() {
		return memberReceive;
	}

	public void setMemberReceive(Integer memberReceive) {
		this.memberReceive = memberReceive;
	}

	public Integer getIsSale() {
		return this.isSale;
	}
	
	public void setIsSale(Integer isSale) {
		this.isSale = isSale;
	}
	
	public BigDecimal getSaleMoney() {
		return this.saleMoney;
	}
	
	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}
	
	public Integer getIsReceive() {
		return this.isReceive;
	}
	
	public void setIsReceive(Integer isReceive) {
		this.isReceive = isReceive;
	}
	
	public Integer getSingleQuantity() {
		return this.singleQuantity;
	}
	
	public void setSingleQuantity(Integer singleQuantity) {
		this.singleQuantity = singleQuantity;
	}
	
	public Integer getCouponStock() {
		return this.couponStock;
	}
	
	public void setCouponStock(Integer couponStock) {
		this.couponStock = couponStock;
	}
	
	public String getCouponColor() {
		return this.couponColor;
	}
	
	public void setCouponColor(String couponColor) {
		this.couponColor = couponColor;
	}
	
	public String getCouponExplain() {
		return this.couponExplain;
	}
	
	public void setCouponExplain(String couponExplain) {
		this.couponExplain = couponExplain;
	}
	
	public Integer getCouponState() {
		return this.couponState;
	}
	
	public void setCouponState(Integer couponState) {
		this.couponState = couponState;
	}
	
	public String getWechatCardId() {
		return this.wechatCardId;
	}
	
	public void setWechatCardId(String wechatCardId) {
		this.wechatCardId = wechatCardId;
	}
	
	public Integer getMerchantId() {
		return this.merchantId;
	}
	
	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}
	
	public Date getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public String getLogoImage() {
		return this.logoImage;
	}
	
	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}
	
	public Integer getDistributionType() {
		return this.distributionType;
	}
	
	public void setDistributionType(Integer distributionType) {
		this.distributionType = distributionType;
	}
	
	
	public String getLogoWechatImage() {
		return this.logoWechatImage;
	}
	
	public void setLogoWechatImage(String logoWechatImage) {
		this.logoWechatImage = logoWechatImage;
	}
	
	public String getErReceiveImage() {
		return this.erReceiveImage;
	}
	
	public void setErReceiveImage(String erReceiveImage) {
		this.erReceiveImage = erReceiveImage;
	}

	
	public Integer getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(Integer isCommon) {
		this.isCommon = isCommon;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public Integer getExpireCount() {
		return expireCount;
	}

	public void setExpireCount(Integer expireCount) {
		this.expireCount = expireCount;
	}

	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}
	public BigDecimal getRealityMoney() {
		return realityMoney;
	}
	public void setRealityMoney(BigDecimal realityMoney) {
		this.realityMoney = realityMoney;
	}
	public BigDecimal getShouldMoney() {
		return shouldMoney;
	}
	public void setShouldMoney(BigDecimal shouldMoney) {
		this.shouldMoney = shouldMoney;
	}

	public BigDecimal getConsumeRate() {
		return consumeRate;
	}

	public void setConsumeRate(BigDecimal consumeRate) {
		this.consumeRate = consumeRate;
	}

	public BigDecimal getMaxGiveAmount() {
		return maxGiveAmount;
	}

	public void setMaxGiveAmount(BigDecimal maxGiveAmount) {
		this.maxGiveAmount = maxGiveAmount;
	}

    public Integer getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(Integer commissionType) {
        this.commissionType = commissionType;
    }

    public BigDecimal getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(BigDecimal commissionRate) {
        this.commissionRate = commissionRate;
    }

    public Integer getMaxGetNumber() {
        return maxGetNumber;
    }

    public void setMaxGetNumber(Integer maxGetNumber) {
        this.maxGetNumber = maxGetNumber;
    }

    public BigDecimal getMaxGetAmount() {
        return maxGetAmount;
    }

    public void setMaxGetAmount(BigDecimal maxGetAmount) {
        this.maxGetAmount = maxGetAmount;
    }

    public Integer getMinGetNumber() {
        return minGetNumber;
    }

    public void setMinGetNumber(Integer minGetNumber) {
        this.minGetNumber = minGetNumber;
    }

    public BigDecimal getMinGetAmount() {
        return minGetAmount;
    }

    public void setMinGetAmount(BigDecimal minGetAmount) {
        this.minGetAmount = minGetAmount;
    }


	/**
	 * Builds the display text for the coupon's face value: a discount rate for types 4 to 6, the
	 * product name for type 7, an HTML snippet when cur is a positive price below the face value,
	 * and otherwise a yen amount. The checks run in that order, so a discount or exchange coupon
	 * never reaches the price comparison, whatever cur is.
	 */
	public String getDiscountText(BigDecimal cur) {
		// For discount types the stored preferential is multiplied by ten and rounded half-up to
		// one decimal, so 0.85 becomes 8.5 and 0.8 becomes 8.0. For every other type the value is
		// preferential as returned by Utils.initValue, unscaled.
		BigDecimal value = isDiscount() ? Utils.initValue(getPreferential()).multiply(BigDecimal.TEN).setScale(1,BigDecimal.ROUND_HALF_UP) : Utils.initValue(getPreferential());
		String valueText = "";
		//数值为整数时按整数显示，否则按浮点显示
		BigDecimal wholeValue = new BigDecimal(value.intValue());
		// compareTo ignores scale, so 8.0 equals the whole value 8 and prints as 8, whereas equals
		// would treat 8.0 and 8 as different. intValue truncates, so 8.5 compares against 8, is
		// not equal, and takes the else branch.
		if(wholeValue.compareTo(value) == 0){
			valueText =  wholeValue+"";
		}else {
			// Values that are not whole go through float, for example 8.5 prints as 8.5 and 12.5
			// as 12.5.
			valueText = value.floatValue()+"";
		}
		// A discount coupon of 0.85 gives 8.5折. A type 7 coupon gives 兑： and the product name. A
		// voucher worth 20 with cur 15 gives HTML showing ￥15.00 in orange and a struck-through
		// ￥20.00, both formatted to two decimals from doubles. The same voucher with cur 25, cur
		// zero or no usable cur falls through and gives ￥20.
		if(isDiscount()){
			//折扣券 显示折数
			return valueText + "折";
		}else if(isExchange()){
			//兑换券 取产品名称
			return "兑：" + getProductName();
		}else if(Utils.greaterZero(cur)  && cur.compareTo(value)<0  ){
			//商品原价 大于0 且 小于 券面值：显示原价，并划掉券面值
			return String.format("<html><span style=\"color:rgb"+"(245, 113, 29)\" >￥%.2f</span> " +
					"<small style=\"text-decoration:line-through;"+"color:rgb(171, 184, 192);\">￥%.2f</small></html>", cur.doubleValue(), value.doubleValue());
		}
		// Here valueText is the whole-number form when the value has no fraction, so a
		// preferential of 20.00 shows as ￥20 rather than ￥20.00.
		return "￥" + valueText;
	}

	/**
	 * True for couponType 1 to 3 inclusive. Like the other predicates below, it passes couponType
	 * through Utils.initValue before comparing, and each comparison calls the getter again.
	 */
	public boolean isPreferential(){
		return Utils.initValue(getCouponType()) >= 1 && Utils.initValue(getCouponType()) <= 3 ;
	}

	/**
	 * True for couponType 4 to 6 inclusive; getDiscountText uses it both to scale the value by ten
	 * and to choose the 折 suffix.
	 */
	public boolean isDiscount(){
		return Utils.initValue(getCouponType()) >= 4 && Utils.initValue(getCouponType()) <= 6 ;
	}

	/**
	 * Only type 7 counts as an exchange coupon; getDiscountText shows the product name for it
	 * instead of any amount.
	 */
	public boolean isExchange(){
		return Utils.initValue(getCouponType()) == 7;
	}

	/**
	 * Matches type 8 only; the ranges checked by these predicates do not overlap, so at most one
	 * of them is true for a given type.
	 */
	public boolean isGiftCoupon(){
		return Utils.initValue(getCouponType()) == 8;
	}

	/**
	 * Matches type 9 only; a type outside 1 to 9 makes every predicate false, and getDiscountText
	 * then treats it as a plain amount.
	 */
	public boolean isGiveCoupon(){
		return Utils.initValue(getCouponType()) == 9;
	}
}

/*
 * Represents one coupon held by a user. Mapped columns record the card, merchant, order, shop,
 * member, state, gift state and the times the coupon was received, used and expires, while
 * unmapped fields carry working values such as discount, balance and total amounts, selection and
 * usability flags, a check message and the linked WechatCouponDTO definition. The only logic is
 * getShopSet, which turns the shopIds text into a set of ids through Utils.strToList; everything
 * else is plain accessors that store and return values unchanged.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Id;

public class WechatCouponUserDTO  implements Serializable {

	private static final long serialVersionUID = -2738730536559310221L;
	
	@Id
	@Column(name = "ID", unique = true, nullable = false, length = 10)
	private Integer id;
	
	
	/**
	 * Typed Integer with length 10 here, while WechatCouponDTO maps the same column name to a
	 * String of length 100, so the value cannot be copied between the two classes without
	 * conversion.
	 */
	@Column(name = "WECHAT_CARD_ID", nullable = true, length = 10)
	private Integer wechatCardId;
	
	
	@Column(name = "MERCHANT_ID", nullable = true, length = 10)
	private Integer merchantId;
	
	
	@Column(name = "ORDER_ID", nullable = true, length = 30)
	private String orderId;
	
	
	/**
	 * 所属商铺，为空则表示所有商铺都可以用
	 */
	@Column(name = "SHOP_ID", nullable = true, length = 10)
	private Integer shopId;

	/**
	 * 代金券可用商铺列表
	 */
	private String shopIds;
	
	/**
	 * 0未使用1已使用2已过期 3赠送中
	 */
	@Column(name = "STATE", nullable = true, length = 10)
	private Integer state;
	
	
	/**
	 * 领取时间
	 */
	@Column(name = "CREATE_TIME", nullable = true)
	private Date createTime;
	
	
	/**
	 * 使用时间或过期时间
	 */
	@Column(name = "USE_TIME", nullable = true)
	private Date useTime;
	
	
	/**
	 * 过期时间
	 */
	@Column(name = "EXPIRE_TIME", nullable = true)
	private Date expireTime;
	
	
	/**
	 * 微信用户ID
	 */
	@Column(name = "WECHAT_USER_ID", nullable = true, length = 10)
	private Integer wechatUserId;
	
	
	/**
	 * 卡券标识码
	 */
	@Column(name = "WECHAT_CODE", nullable = true, length = 100)
	private String wechatCode;
	
	
	@Column(name = "MEMBER_ID", nullable = true, length = 10)
	private Integer memberId;
	
	
	/**
	 * 0未赠送1已赠送 不用初始化
	 */
	@Column(name = "GIFT_STATE", nullable = true, length = 10)
	private Integer giftState;
	
	private BigDecimal discountAmount;
	
	/**
	 * 代金券可抵现余额
	 */
	private BigDecimal balanceAmount;

	/**
	 * These four fields start as null, and their setters take final parameters, which only stops
	 * the parameter from being reassigned inside the setter.
	 */
	private BigDecimal tempDiscountAmount;
	private BigDecimal totalAmount;
	private OrderItemDto goodsInfo;
	private Boolean enable;

	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}
	public Integer getId() {
		return this.id;
	}
	
	private BigDecimal realityMoney;
	
	private BigDecimal shouldMoney;
	
	/**
	 * A Boolean wrapper, so getSelected can return null; a caller that unboxes it must handle that
	 * case. The same applies to enable and usable.
	 */
	private Boolean selected;
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getWechatCardId() {
		return this.wechatCardId;
	}
	
	public void setWechatCardId(Integer wechatCardId) {
		this.wechatCardId = wechatCardId;
	}
	
	public Integer getMerchantId() {
		return this.merchantId;
	}
	
	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}
	
	public String getOrderId() {
		return this.orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public Integer getShopId() {
		return this.shopId;
	}
	
	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}
	
	public Integer getState() {
		return this.state;
	}
	
	public void setState(Integer state) {
		this.state = state;
	}
	
	public Date getCreateTime() {
		return this.createTime;
	}
	
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public Date getUseTime() {
		return this.useTime;
	}
	
	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}
	
	public Date getExpireTime() {
		return this.expireTime;
	}
	
	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
	
	public Integer getWechatUserId() {
		return this.wechatUserId;
	}
	
	public void setWechatUserId(Integer wechatUserId) {
		this.wechatUserId = wechatUserId;
	}
	
	public String getWechatCode() {
		return this.wechatCode;
	}
	
	public void setWechatCode(String wechatCode) {
		this.wechatCode = wechatCode;
	}
	
	public Integer getMemberId() {
		return this.memberId;
	}
	
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	
	public Integer getGiftState() {
		return this.giftState;
	}
	
	public void setGiftState(Integer giftState) {
		this.giftState = giftState;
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
	public Boolean getSelected() {
		return selected;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public BigDecimal getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(BigDecimal balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public String getShopIds() {
		return shopIds;
	}

	public void setShopIds(String shopIds) {
		this.shopIds = shopIds;
	}

	/**
	 * Returns a new HashSet on every call, so changing the result never alters shopIds. Duplicate
	 * ids from the text collapse into a single entry.
	 */
	public Set<Long> getShopSet(){
		List<Long> list = Utils.strToList(getShopIds());
		Set<Long> set = new HashSet<>();
		// addAll runs only when Utils.isNotEmpty accepts the list; otherwise the method returns
		// the empty set instead of passing the list to addAll.
		if(Utils.isNotEmpty(list)) set.addAll(list);
		return set;
	}

	private Integer possessNum;
	/**
	 * Links this held coupon to its coupon definition; it is only stored here and never filled
	 * from wechatCardId by this class.
	 */
	private WechatCouponDTO wechatCoupon;
	/**
	 * 系统校验信息
	 */
	private String message;

	/**
	 * A separate Boolean from enable; each has its own accessors, and this class does not tie
	 * either one to message or state.
	 */
	private Boolean usable;



	public Integer getPossessNum() {
		return possessNum;
	}

	public void setPossessNum(Integer possessNum) {
		this.possessNum = possessNum;
	}

	public Boolean getUsable() {
		return usable;
	}

	public void setUsable(Boolean usable) {
		this.usable = usable;
	}

	public WechatCouponDTO getWechatCoupon() {
		return wechatCoupon;
	}

	public void setWechatCoupon(WechatCouponDTO wechatCoupon) {
		this.wechatCoupon = wechatCoupon;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public void setTempDiscountAmount(final BigDecimal tempDiscountAmount) {
		this.tempDiscountAmount = tempDiscountAmount;
	}
	public void setTotalAmount(final BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setGoodsInfo(final OrderItemDto goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	public void setEnable(final Boolean enable) {
		this.enable = enable;
	}
	public BigDecimal getTempDiscountAmount() {
		return tempDiscountAmount;
	}
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	public OrderItemDto getGoodsInfo() {
		return goodsInfo;
	}
	public Boolean getEnable() {
		return enable;
	}
}

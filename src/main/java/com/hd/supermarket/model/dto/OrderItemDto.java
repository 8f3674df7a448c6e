/*
 * Extends an order line with per-line checkout data: transient payment and discount amounts,
 * member price tiers, salesperson and authorizer links, and a list of applied discount details.
 * Discount details are kept keyed by type id, either replacing an existing entry outright or
 * keeping whichever value wins a comparison. Clear methods remove selected entries and reset the
 * give and quantity-edit flags. Member pricing walks a fallback chain from the requested tier down
 * to the original price and never returns more than the original price. The sales type decides
 * which of quantity, giveQty and returnQty holds the line's actual count, so setSalesType should
 * run before setActualQuantity.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Transient;

/**
 * Line-level view used during pricing; the transient amounts are not persisted, while
 * discountDetails may be read and changed by the discount methods below.
 */
public class OrderItemDto extends OrderItem {

    /**企业支付**/
    @Transient
    private transient BigDecimal couponAmount;
    /**满减**/
    @Transient
    private transient BigDecimal fullPromotionAmount;
    /**手动优惠**/
    @Transient
    private transient BigDecimal manualOff;
    /**整单抹零**/
    @Transient
    private transient BigDecimal wipeZero;
    /**积分抵现**/
    @Transient
    private transient BigDecimal integralPayment;
    /**积分支付**/
    @Transient
    private transient BigDecimal memberPayment;

    /**公司账户可用最大**/
    @Transient
    private transient BigDecimal maxCouponAmount;
    /**
     * 享受折扣信息
     */
    private List<OrderDiscountDetailDto> discountDetails;
    /**商品**/
    private Commodity commodity;
    /**商品能开抵扣积分额**/
    private BigDecimal integralAmount;
    /**管理者**/
    private UserThronesEntity userThronesEntity;
    /**是否为赠品**/
    boolean isGiveDiscount;
    /**是否为让利商品**/
    boolean isSaleDiscount;
    /*是否允许修改购买数量*/
    boolean isQuantityEditEnable = true;

    /** 兑换数量 */
    private BigDecimal exchangeQty;

    /**促销信息**/
    private String promotionInfo;
    /**销售员*/
    private User salesperson;
    @Transient
    private String commoditySpec;
    @Transient
    private String categoryName;
    /** 根据商品中的会员价1-4及会员等级获取相应的价格 */
    private BigDecimal memberPrice;
    /**
     * Tiers 2 to 4 fall back to memberPrice when null or not above zero, and memberPrice falls
     * back to the original price.
     */
    private BigDecimal memberPrice2;
    private BigDecimal memberPrice3;
    private BigDecimal memberPrice4;
    /**编辑前原价原价**/
    private BigDecimal originalPriceBeforEdit;
    /**编辑原价产生的差额**/

    private BigDecimal editAmount;

    /**
     * True when either the commodity itself is marked reduced-price or this line is flagged as a
     * gift or a sale-discount item.
     */
    public boolean isNoDiscount() {
        return isNoCommodityDiscount() || isNoPromotionDiscount();
    }

    public boolean isNoPromotionDiscount() {
        return isGiveDiscount || isSaleDiscount;
    }

    /**
     * A missing commodity or a null reduced-price flag counts as not reduced; any flag value above
     * zero counts as reduced.
     */
    public boolean isNoCommodityDiscount() {
        if (commodity == null) {
            return false;
        }
        if (commodity.getIsReducedPrice() == null) {
            return false;
        }
        return commodity.getIsReducedPrice().intValue() > 0;

    }

    /**
     * Returns the raw field with no fallback; pricing code goes through getMemberPrice1 instead,
     * so a null or zero here still yields the original price.
     */
    private BigDecimal getMemberPrice() {
        return memberPrice;
    }

    /**
     * Same tier lookup as getMemberPrice(Integer) but without the commodity-nature check. Example:
     * level 3 with memberPrice3 = 0, memberPrice = 8 and original price 10 falls back to 8; with
     * memberPrice = 12 it returns 10 instead.
     */
    public BigDecimal getMemberPriceIgnoreCommodityNature(Integer memberPriceLevel) {
        BigDecimal memberPrice = BigDecimal.ZERO;
        if (memberPriceLevel == null) {
            memberPrice = getMemberPrice1();
        } else {
            switch (memberPriceLevel) {
                case 2 :
                    memberPrice = getMemberPrice2();
                    break;
                case 3 :
                    memberPrice = getMemberPrice3();
                    break;
                case 4 :
                    memberPrice = getMemberPrice4();
                    break;
                default :
                    memberPrice = getMemberPrice1();
                    break;
            }
        }

        // Caps the result at the original price, so a member price is never higher than the normal
        // price; when the original price is null the tier value is returned as is, which may
        // itself be null.
        if (getOriginalPrice() != null && getOriginalPrice().compareTo(memberPrice) == -1) {
            return getOriginalPrice();
        }
        return memberPrice;
    }

    public BigDecimal getMemberPrice(Integer memberPriceLevel) {
        BigDecimal memberPrice = BigDecimal.ZERO;
        // A commodity whose nature value is 5 skips member pricing entirely and is charged its
        // original price.
        if (getCommodity() != null && getCommodity().getCommodityNatureIntValue().intValue() == 5) {
            return getOriginalPrice();
        }
        // A null level or any level other than 2, 3 or 4 uses the base member price.
        if (memberPriceLevel == null) {
            memberPrice = getMemberPrice1();
        } else {
            switch (memberPriceLevel) {
                case 2 :
                    memberPrice = getMemberPrice2();
                    break;
                case 3 :
                    memberPrice = getMemberPrice3();
                    break;
                case 4 :
                    memberPrice = getMemberPrice4();
                    break;
                default :
                    memberPrice = getMemberPrice1();
                    break;
            }
        }

        if (getOriginalPrice() != null && getOriginalPrice().compareTo(memberPrice) == -1) {
            return getOriginalPrice();
        }
        return memberPrice;
    }


    /**
     * Each higher tier uses its own price only when it is above zero, otherwise it drops to the
     * base tier, which in turn drops to the original price.
     */
    private BigDecimal getMemberPrice4() {
        return Utils.greaterZero(memberPrice4) ? memberPrice4 : getMemberPrice1();
    }

    private BigDecimal getMemberPrice3() {
        return Utils.greaterZero(memberPrice3) ? memberPrice3 : getMemberPrice1();
    }

    private BigDecimal getMemberPrice2() {
        return Utils.greaterZero(memberPrice2) ? memberPrice2 : getMemberPrice1();
    }

    private BigDecimal getMemberPrice1() {
        return Utils.greaterZero(memberPrice) ? memberPrice : getOriginalPrice();
    }

    /**
     * Keeps the persisted salespersonId in step with the object; clearing the salesperson stores 0
     * rather than null.
     */
    public void setSalesperson(User salesperson) {
        if (salesperson != null) {
            setSalespersonId(salesperson.getId());
        } else {
            setSalespersonId(0l);
        }
        this.salesperson = salesperson;
    }

    /**
     * 覆盖式添加折扣信息
     * 
     * @param discountDetail
     */
    public void overlayAddDiscountDetail(OrderDiscountDetailDto discountDetail) {
        if (discountDetail == null) {
            return;
        }
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        }
        // Drops every existing entry of the same type before adding, so after this call the type
        // has exactly one entry, the new one.
        discountDetails.removeIf(e -> e.getTypeId().equals(discountDetail.getTypeId()));
        discountDetails.add(discountDetail);
    }
    
    /**
     * Removes all entries of the given type; a null list is replaced by an empty one, so the
     * getter returns a non-null list afterwards.
     */
    public void removeDiscountDetail(Integer discountTypeId) {
        if (discountTypeId == null) {
			return;
		}
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        }
        discountDetails.removeIf(e -> e.getTypeId().equals(discountTypeId));
    }

    /**
     * 大的覆盖小的
     * 
     * @param discountDetail
     */
    public void compareAddDiscountDetail(OrderDiscountDetailDto discountDetail) {
        if (discountDetail == null) {
            return;
        }
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        }
        // Only the first entry of the same type is compared and replaced; any further entries of
        // that type are left alone.
        Optional<OrderDiscountDetailDto> findSameDiscount =
            discountDetails.stream().filter(e -> e.getTypeId().equals(discountDetail.getTypeId())).findFirst();
        if (findSameDiscount.isPresent()) {
            int compareResult = discountDetail.getValue().compareTo(findSameDiscount.get().getValue());
            DiscountType discountType = DiscountType.valueOf(discountDetail.getTypeId());
            // 固定值，大的覆盖小的
            if ((discountType.isFixed() && compareResult == 1) || (!discountType.isFixed() && compareResult == -1)) {
                discountDetails.remove(findSameDiscount.get());
                discountDetails.add(discountDetail);
            }
            return;
        }
        // Reached only when no entry of this type exists yet.
        discountDetails.add(discountDetail);
    }

    /**
     * 除去赠送和返货数量后的数量
     * 
     * @return
     */
    public BigDecimal getCalcFreeNum() {
        BigDecimal quantity = getQuantity() == null ? BigDecimal.ZERO : getQuantity();
        BigDecimal giveQty = getGiveQty() == null ? BigDecimal.ZERO : getGiveQty();
        BigDecimal returnQty = getReturnQty() == null ? BigDecimal.ZERO : getReturnQty();
        return quantity.subtract(giveQty).subtract(returnQty);
    }

    /**
     * 清除折扣信息和购买数量编辑权限
     * 
     */
    public void clearDiscountDetail() {
        // Re-enables quantity editing and clears the gift flag; isSaleDiscount is left unchanged.
        isQuantityEditEnable = true;
        isGiveDiscount = false;
        if (discountDetails != null) {
            discountDetails.clear();
        }
    }

    /**
     * 仅保留会员特权
     * 
     */
    public void clearNoDiscountDetail() {
        if (discountDetails != null) {
            // Index-based removal with i-- so that the element shifted into position i after a
            // remove is still checked.
            for (int i = 0; i < discountDetails.size(); i++) {
                OrderDiscountDetailDto dto = discountDetails.get(i);
                // Every entry whose type is not MEMBER_PRIVILEGE is removed.
                if (dto.getTypeId().intValue() != DiscountType.MEMBER_PRIVILEGE.getId()) {
                    discountDetails.remove(i);
                    i--;
                }
            }
        }
        isQuantityEditEnable = true;
        isGiveDiscount = false;
    }

    public void clearPromotionDiscountDetail() {
        if (discountDetails != null) {
            for (int i = 0; i < discountDetails.size(); i++) {
                OrderDiscountDetailDto dto = discountDetails.get(i);
				// Removes entries whose type id lies in 10 to 100 inclusive, except the member-day
				// discount, which is kept along with every type outside that range.
				if (dto.getTypeId().intValue() >= 10 && dto.getTypeId().intValue() <= 100 && dto.getTypeId().intValue() != DiscountType.MEMBERDAY_DISCOUNT.getId()) {
                    discountDetails.remove(i);
                    i--;
                }
            }
        }
        isQuantityEditEnable = true;
        isGiveDiscount = false;
    }

    /**
     * Unlike getCalcFreeNum, gifts are added rather than subtracted. Example: quantity 10, giveQty
     * 2, returnQty 1 gives 11.
     */
    public BigDecimal getTotalQuantity() {
        BigDecimal quantity = getQuantity() == null ? BigDecimal.ZERO : getQuantity();
        BigDecimal giveQty = getGiveQty() == null ? BigDecimal.ZERO : getGiveQty();
        BigDecimal returnQty = getReturnQty() == null ? BigDecimal.ZERO : getReturnQty();
        return quantity.add(giveQty).subtract(returnQty);
    }

    /**
     * 是否是一般销售
     * @return
     */
    public boolean isNormal() {
        // A null sales type is treated as a normal sale, the same as 0.
        return getSalesType() == null || getSalesType().intValue() == 0;
    }

    /**
     * 是否是赠送
     * @return
     */
    public boolean isGive() {
        return getSalesType() != null && getSalesType() == Utils.ONE;
    }

    /**
     * 是否是计次卡
     * @return
     */
    public boolean isOnceCard() {
        return getSalesType() != null && getSalesType() == Utils.THREE;
    }
    /**
     * 是否是退货
     * @return
     */
    public boolean isReturn() {
        return getSalesType() != null && getSalesType() == Utils.TWO;
    }
    
    @Override
    public void setSalesType(Integer salesType) {
        // The type is stored first so the isGive and isReturn checks below see the new value.
        super.setSalesType(salesType);
        // Ensures giveQty is never null after a type change.
        if (getGiveQty() == null) {
            setGiveQty(BigDecimal.ZERO);
        }
        // A gift line keeps only giveQty and a return line keeps only returnQty; a normal line
        // keeps all three quantities as they were.
        if (isGive()) {
            setQuantity(BigDecimal.ZERO);
            setReturnQty(BigDecimal.ZERO);
        } else if (isReturn()) {
            setQuantity(BigDecimal.ZERO);
            setGiveQty(BigDecimal.ZERO);
        }
    }

    /**
     * 设置实际数量，会根据销售类型自动设置
     * @param quantity
     */
    public void setActualQuantity(BigDecimal quantity) {
        // All three counts are zeroed first, so only the field matching the current sales type
        // holds the value. Example: on a return line, 3 sets returnQty to 3 and leaves quantity
        // and giveQty at 0.
        setQuantity(BigDecimal.ZERO);
        setGiveQty(BigDecimal.ZERO);
        setReturnQty(BigDecimal.ZERO);
        if (isReturn()) {
            setReturnQty(quantity);
        } else if (isGive()) {
            setGiveQty(quantity);
        } else {
            setQuantity(quantity);
        }
    }
    
    /**
     * 获取实际的数量，会根据销售类型组装数量
     * @return
     */
    public BigDecimal getActualQuantity() {
        // Reads back the field that setActualQuantity wrote for the current sales type; a normal
        // line returns quantity.
        if (isReturn()) {
            return getReturnQty();
        }
        if (isGive()) {
            return getGiveQty();
        }
        return getQuantity();
    }
    /**
     * 合并数据
     * @param orderItemDto
     */
    public OrderItemDto add(OrderItemDto orderItemDto) {
        // Sums quantities and amounts field by field into this item and returns this for chaining;
        // the argument must not be null and its other fields are ignored.
        setQuantity(add(getQuantity(), orderItemDto.getQuantity()));
        setReturnQty(add(getReturnQty(), orderItemDto.getReturnQty()));
        setGiveQty(add(getGiveQty(), orderItemDto.getGiveQty()));
        setTotalAmount(add(orderItemDto.getTotalAmount(), getTotalAmount()));
        setTaxTotalAmount(add(orderItemDto.getTaxTotalAmount(), getTaxTotalAmount()));
        setDiscountTotalAmount(add(orderItemDto.getDiscountTotalAmount(), getDiscountTotalAmount()));
        return this;
    }

    /**
     * Treats null as zero so merging lines with unset amounts still yields a number.
     */
    private BigDecimal add(BigDecimal add1, BigDecimal add2) {
        if (add1 == null) {
            add1 = BigDecimal.ZERO;
        }
        if (add2 == null) {
            add2 = BigDecimal.ZERO;
        }
        return add1.add(add2);
    }
    /**
     * @return the userThronesEntity
     */
    public UserThronesEntity getUserThronesEntity() {
        return userThronesEntity;
    }
    /**
     * @param userThronesEntity the userThronesEntity to set
     */
    public void setUserThronesEntity(UserThronesEntity userThronesEntity) {
        // Keeps authorizerId in step with the entity; clearing it stores null.
        this.userThronesEntity = userThronesEntity;
        if (userThronesEntity != null) {
        	setAuthorizerId(userThronesEntity.getUserId());
        } else {
        	setAuthorizerId(null);
        }
    }
    
    /**
     * Returns the promotion id of the first once-card discount entry, narrowed to int, or 0 when
     * there are no details, no once-card entry, or the id is null.
     */
    public Integer getOnceCardId() {
        if (Utils.isEmpty(discountDetails)) {
            return 0;
        }
        List<OrderDiscountDetailDto> list = discountDetails.stream().filter(d -> d.getTypeId().intValue() == DiscountType.ONCE_CARD.getId()).collect(Collectors.toList());
        if (Utils.isEmpty(list)) {
            return 0;
        }
        Long id = list.get(0).getPromotionId();
        if (id == null) {
            return 0;
        }
        return id.intValue();
    }
    
    /**
     * Returns the limited quantity of the first once-card entry, or zero in each of the same
     * missing cases as getOnceCardId.
     */
    public BigDecimal getOnceCardLimitQuantity() {
        if (Utils.isEmpty(discountDetails)) {
            return BigDecimal.ZERO;
        }
        List<OrderDiscountDetailDto> list = discountDetails.stream().filter(d -> d.getTypeId().intValue() == DiscountType.ONCE_CARD.getId()).collect(Collectors.toList());
        if (Utils.isEmpty(list)) {
            return BigDecimal.ZERO;
        }
        BigDecimal id = list.get(0).getLimitedQuantity();
        if (id == null) {
            return BigDecimal.ZERO;
        }
        return id;
    }
	public BigDecimal getCouponAmount() {
		return couponAmount;
	}
	public BigDecimal getFullPromotionAmount() {
		return fullPromotionAmount;
	}
	public BigDecimal getManualOff() {
		return manualOff;
	}
	public BigDecimal getWipeZero() {
		return wipeZero;
	}
	public BigDecimal getIntegralPayment() {
		return integralPayment;
	}
	public BigDecimal getMemberPayment() {
		return memberPayment;
	}
	public BigDecimal getMaxCouponAmount() {
		return maxCouponAmount;
	}
	/**
	 * Returns the live list, so callers see and share later changes made by the discount methods.
	 */
	public List<OrderDiscountDetailDto> getDiscountDetails() {
		return discountDetails;
	}
	public Commodity getCommodity() {
		return commodity;
	}
	public BigDecimal getIntegralAmount() {
		return integralAmount;
	}
	public boolean isGiveDiscount() {
		return isGiveDiscount;
	}
	public boolean isSaleDiscount() {
		return isSaleDiscount;
	}
	public boolean isQuantityEditEnable() {
		return isQuantityEditEnable;
	}
	public BigDecimal getExchangeQty() {
		return exchangeQty;
	}
	public String getPromotionInfo() {
		return promotionInfo;
	}
	public User getSalesperson() {
		return salesperson;
	}
	public String getCommoditySpec() {
		return commoditySpec;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public BigDecimal getOriginalPriceBeforEdit() {
		return originalPriceBeforEdit;
	}
	public BigDecimal getEditAmount() {
		return editAmount;
	}
	public void setCouponAmount(final BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}
	public void setFullPromotionAmount(final BigDecimal fullPromotionAmount) {
		this.fullPromotionAmount = fullPromotionAmount;
	}
	public void setManualOff(final BigDecimal manualOff) {
		this.manualOff = manualOff;
	}
	public void setWipeZero(final BigDecimal wipeZero) {
		this.wipeZero = wipeZero;
	}
	public void setIntegralPayment(final BigDecimal integralPayment) {
		this.integralPayment = integralPayment;
	}
	public void setMemberPayment(final BigDecimal memberPayment) {
		this.memberPayment = memberPayment;
	}
	public void setMaxCouponAmount(final BigDecimal maxCouponAmount) {
		this.maxCouponAmount = maxCouponAmount;
	}
	/**
	 * Stores the given list itself, so the add, remove and clear methods then change the caller's
	 * list.
	 */
	public void setDiscountDetails(final List<OrderDiscountDetailDto> discountDetails) {
		this.discountDetails = discountDetails;
	}
	public void setCommodity(final Commodity commodity) {
		this.commodity = commodity;
	}
	public void setIntegralAmount(final BigDecimal integralAmount) {
		this.integralAmount = integralAmount;
	}
	/**
	 * This flag feeds isNoPromotionDiscount and is reset to false by each clear method.
	 */
	public void setGiveDiscount(final boolean isGiveDiscount) {
		this.isGiveDiscount = isGiveDiscount;
	}
	public void setSaleDiscount(final boolean isSaleDiscount) {
		this.isSaleDiscount = isSaleDiscount;
	}
	/**
	 * Each clear method sets this flag back to true.
	 */
	public void setQuantityEditEnable(final boolean isQuantityEditEnable) {
		this.isQuantityEditEnable = isQuantityEditEnable;
	}
	public void setExchangeQty(final BigDecimal exchangeQty) {
		this.exchangeQty = exchangeQty;
	}
	public void setPromotionInfo(final String promotionInfo) {
		this.promotionInfo = promotionInfo;
	}
	public void setCommoditySpec(final String commoditySpec) {
		this.commoditySpec = commoditySpec;
	}
	public void setCategoryName(final String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * Base tier used by the fallback chain; a null or non-positive value sends every tier to the
	 * original price.
	 */
	public void setMemberPrice(final BigDecimal memberPrice) {
		this.memberPrice = memberPrice;
	}
	public void setMemberPrice2(final BigDecimal memberPrice2) {
		this.memberPrice2 = memberPrice2;
	}
	public void setMemberPrice3(final BigDecimal memberPrice3) {
		this.memberPrice3 = memberPrice3;
	}
	public void setMemberPrice4(final BigDecimal memberPrice4) {
		this.memberPrice4 = memberPrice4;
	}
	public void setOriginalPriceBeforEdit(final BigDecimal originalPriceBeforEdit) {
		this.originalPriceBeforEdit = originalPriceBeforEdit;
	}
	public void setEditAmount(final BigDecimal editAmount) {
		this.editAmount = editAmount;
	}

}

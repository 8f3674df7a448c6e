/*
 * Catalogues the kinds of discount applied in a sale. Each kind has a numeric id, a display name,
 * a priority level, an optional attribute string and a list of compatible ids. Most kinds share
 * level 1024, while every kind marked orderDiscount uses its own id as its level. isFixed and
 * isOrder test the attribute string for their markers. getId(Integer, boolean) maps a promotion
 * strategy number into the 10-range or 50-range ids, and valueOf(int) maps an id back to its
 * constant.
 */
package com.hd.supermarket.model.type;

import java.util.stream.IntStream;

/**
 * 优惠类型
 */
public enum DiscountType {
    ITEM_MANUAL_DISCOUNT            (1,  "折扣", 1024), //   商品手动打折（折扣，包含整单折扣）
    MEMBER_DISCOUNT                 (2,  "会员折扣",1024),
    MEMBERDAY_DISCOUNT              (20, "会员日促销",1024), //商品
    TIME_GIFT                       (3,  "商品赠送",1024, "fixedAmount"),
    MEMBER_PRIVILEGE                (4,  "会员优惠", 1024,"fixedAmount"),
    CATEGORY_PROMOTION              (5,  "大类时段促销",1024),
    FOOD_SALES_PROMOTION            (6,  "商品促销", 1024, "fixedAmount"),
    EDIT_PRCIE_DISCOUNT             (7,  "改价",1024, "fixedAmount"), // 改变本次交易售价 amount=（新售价-返回的售价）*原数量
    EDIT_AMOUNT_DISCOUNT            (30, "改金额",1024, "fixedAmount"), // 改变本次交易售价 amount=（新金额-返回的售价）
    FOOD_PROMOTION_A0               (10, "商品促销", 1024, "fixedAmount"), // 折扣价，优惠与售价无关
    FOOD_PROMOTION_D0               (50, "商品促销", 1024), // 折扣价，优惠与售价无关
    FOOD_PROMOTION_A1               (11, "第几件起", 1024, "fixedAmount"), // 第几件起批价，优惠与售价无关（保留）
    FOOD_PROMOTION_D1               (51, "第几件起", 1024), // 第几件起批价，优惠与售价无关（保留）
    FOOD_PROMOTION_A2               (12, "第几件", 1024, "fixedAmount"), // 第几件折扣价，优惠与售价无关
    FOOD_PROMOTION_D2               (52, "第几件", 1024), // 第几件折扣价，优惠与售价无关
    FOOD_PROMOTION_A3               (13, "赠送", 1024, "fixedAmount"), // 赠送，优惠与售价无关
    FOOD_PROMOTION_D3               (53, "赠送", 1024), // 赠送，优惠与售价无关
    FOOD_PROMOTION_A4               (14, "换购", 1024, "fixedAmount"), // 换购，优惠与售价无关
    FOOD_PROMOTION_D4               (54, "换购", 1024), // 换购，优惠与售价无关
    FOOD_PROMOTION_A5               (15, "全场折扣", 1024, "fixedAmount"), // 批价（保留）,优惠与售价无关
    FOOD_PROMOTION_D5               (55, "全场折扣", 1024), // 批价（保留）,优惠与售价无关
    FOOD_PROMOTION_A8               (18, "N选多促销", 1024, "fixedAmount"), // 商品套餐-折扣,优惠与售价有关[单个商品促销优惠，且算入商品的支付实际]
    FOOD_PROMOTION_D8               (58, "N选多促销", 1024), // 商品套餐-折扣,优惠与售价有关[单个商品促销优惠，且算入商品的支付实际]

    ORDER_APPORTION_DISCOUNT        (8, "整单优惠", 1024), //整单手动优惠打折，amount=折扣额(元)
    ORDER_SINGLE_WIPE_ZERO          (9,  "单品抹零", 1024, "fixedAmount"),
    ORDER_WIPE_ZERO                 (100,  "抹零", 100, "fixedAmount,orderDiscount"),
    ORDER_TAX_AMOUT                 (110,  "税额", 110, "fixedAmount,orderDiscount"),
    ORDER_MANUAL_OFFER              (120,  "优惠", 120, "fixedAmount,orderDiscount"),
    ORDER_COUPON                    (140,  "优惠券", 140, "fixedAmount,orderDiscount"),
    FULL_REDUCTION                  (150,  "满减优惠", 150, "fixedAmount,orderDiscount"),
    ONCE_CARD                       (200,  "次卡", 1024);                                        //次卡优惠

    private int id;
    private String name;
    /**
     * Priority group that equalsLevel compares. For example, ITEM_MANUAL_DISCOUNT and
     * MEMBER_DISCOUNT (both 1024) share a level, while ORDER_WIPE_ZERO (100) does not.
     */
    private int level;
    /**
     * Comma-separated markers, or null. isFixed and isOrder search it with contains, so the order
     * of the markers does not matter.
     */
    private String attributes;
    private int[] compatibleIds;

    /**
     * Leaves attributes null, so isFixed and isOrder both return false for kinds built this way.
     */
    DiscountType(int id, String name, int level){
        this(id, name, level, null, new int[]{});
    }

    DiscountType(int id, String name, int level, String attributes){
        this(id, name, level, attributes, new int[]{});
    }

    DiscountType(int id, String name, int level, String attributes, int[] compatibleIds){
        this.id = id;
        this.name = name;
        this.level = level;
        this.attributes = attributes;
        this.compatibleIds = compatibleIds;
    }

    /**
     * 将促销策略类型转换成 DiscountType.id
     *
     * @param foodPromotionType
     * @param isDiscount        true 特价 A中的id + 50; flase AF的价格
     * @return
     */
    public static Integer getId(Integer foodPromotionType, boolean isDiscount) {
        // A null strategy number yields null rather than an id.
        if (foodPromotionType == null) {
            return null;
        }
        // Discount-price variants sit 50 above the strategy number. For example, strategy 3 gives
        // 53 (FOOD_PROMOTION_D3) with isDiscount and 13 (FOOD_PROMOTION_A3) without it.
        if (isDiscount) {
            return 50 + foodPromotionType;
        }
        return 10 + foodPromotionType;
    }

    /**
     * 是否兼容
     *
     * @param type
     * @return
     */
    public boolean isCompatible(DiscountType type) {
        // A null or empty id list on either side makes the pair incompatible.
        if (type == null || compatibleIds == null || type.compatibleIds == null || compatibleIds.length == 0 || type.compatibleIds.length == 0) {
            return false;
        }
        // Compatibility must be mutual: each side's list has to contain the other's id.
        return IntStream.of(this.compatibleIds).anyMatch(t -> t == type.id) && IntStream.of(type.compatibleIds).anyMatch(t -> t == this.id);
    }

    /**
     * 优惠类型优先级
     *
     * @param type
     * @return
     */
    public boolean equalsLevel(DiscountType type) {
        return type != null && this.level == type.level;
    }

    /**
     * 通过id获取枚举
     * @param id
     * @return
     */
    public static DiscountType valueOf(int id) {
        // Linear scan over the constants; the ids are all distinct. An id matching none, such as
        // 19, throws IllegalArgumentException instead of returning null.
        DiscountType[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].id == id) {
                return values[i];
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean isFixed() {
        // Substring match, so ORDER_COUPON counts as fixed as well as FOOD_SALES_PROMOTION.
        return this.attributes != null && this.attributes.contains("fixedAmount");
    }

    public boolean isOrder() {
        return this.attributes != null && this.attributes.contains("orderDiscount");
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public int getLevel() {
        return level;
    }

}

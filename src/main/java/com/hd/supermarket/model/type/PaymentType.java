/*
 * Payment methods for checkout. Built-in kinds have fixed non-negative ids, and nine CUSTOM slots
 * are filled at runtime from money category records. setCustomPaymentType writes into those enum
 * constants' fields, so every caller sees the change; until it runs, the slots keep id -1 and an
 * empty name. valueOf finds a type by id, currencyCalculator converts an amount with the type's
 * rate, and getAllPaymentTypes lists the named types whose id is not -1.
 */
package com.hd.supermarket.model.type;

import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 付款方式
 */
public enum PaymentType {
    CASH(0, "现金"),
    UNION_PAY(1, "银联"),
    WECHAT_PAY(2, "微信"),
    ALIPAY(3, "支付宝"),
    SAOBEI_PAY(4, "扫码支付"),
    CMPAY(5, "移动和包"),
    FACE_PAY(6, "刷脸支付"),
    CONSUME_MACHINE(8, "消费机"),
    OTHER(9, "其他"),
    YOUXIN_PAY(10, "优信支付"),
    MEMBER_PAY(12, "会员储值"),
    MEMBER_POINTS(16, "积分抵现"),
    CUSTOM_0(-1, ""),
    CUSTOM_1(-1, ""),
    CUSTOM_2(-1, ""),
    CUSTOM_3(-1, ""),
    CUSTOM_4(-1, ""),
    CUSTOM_5(-1, ""),
    CUSTOM_6(-1, ""),
    CUSTOM_7(-1, ""),
    CUSTOM_9(-1, ""), //当前最多默认添加9种其他支付方式;
    CUSTOM_11(-1, "结账");
    private int id;
    private String name;
    private BigDecimal exchange; //汇率
    /**
     * True only for constants built with a non-negative id. Custom slots always get false.
     */
    private boolean isDefault;


    PaymentType(int id, String name) {
        this.id = id;
        this.exchange = BigDecimal.ONE;
        this.isDefault = id >= 0;
        this.name = name;
    }

    /**
     * Checks constants in declaration order and returns the first match. Because unfilled slots
     * and CUSTOM_11 all share id -1, valueOf(-1) returns the earliest of them. An unknown id
     * throws IllegalArgumentException.
     */
    public static PaymentType valueOf(int id) {
        PaymentType[] values = values();
        for (int i = 0; i < values.length; i++) {
            PaymentType paymentType = values[i];
            if (paymentType.id == id) {
                return values[i];
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * The slots that setCustomPaymentType fills by index. CUSTOM_11 is not among them, so it keeps
     * id -1 and never reaches getAllPaymentTypes.
     */
    private static PaymentType[] customPaymentTypes = {
            CUSTOM_0,
            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            CUSTOM_6,
            CUSTOM_7,
            CUSTOM_9
    };
    private static List<PaymentType> customPaymentTypeList = new ArrayList<>();

    /**
     * Keeps records with isdefault above 0 and status 0, then sorts them by validSort.
     */
    public static synchronized void setCustomPaymentType(List<MoneyCategoryEntity> list){
        list = list.stream()
                .filter(m -> m.getIsdefault() != null && m.getIsdefault() > 0 && m.getStatus() != null && m.getStatus() == 0)
                .sorted(Comparator.comparing(MoneyCategoryEntity::getValidSort))
                .collect(Collectors.toList());
        int i = 0;
        customPaymentTypeList.clear();
        // With 3 qualifying records, CUSTOM_0 to CUSTOM_2 take their id, name and rate.
        for (; i < 9 && i < list.size(); i++) {
            MoneyCategoryEntity entity = list.get(i);
            customPaymentTypes[i].id = entity.getId();
            customPaymentTypes[i].name = entity.getName();
            customPaymentTypes[i].exchange = entity.getExchange();
            customPaymentTypes[i].isDefault = false;
            customPaymentTypeList.add(customPaymentTypes[i]);
        }
        // Slots beyond the record count are reset, so a shorter list clears values left by an
        // earlier call.
        for (; i < 9; i++) {
            customPaymentTypes[i].id = -1;
            customPaymentTypes[i].name = "";
            customPaymentTypes[i].exchange = BigDecimal.ONE;
            customPaymentTypes[i].isDefault = false;
        }
    }

    /**
     * A non-positive rate is replaced with 1 on the constant itself. A rate of 1 returns the
     * amount unchanged, with no rescaling.
     */
    public BigDecimal currencyCalculator(BigDecimal amount, boolean isHomeCurrency) {
        if (this.exchange.compareTo(BigDecimal.ZERO) <= 0) {
            this.exchange = BigDecimal.ONE;
        }
        if (Utils.greaterZero(this.exchange) && !this.exchange.equals(BigDecimal.ONE)) {
            if (isHomeCurrency) {
                // Multiplying by the rate: 10 at a rate of 6.5 gives 65.00.
                amount = amount.multiply(this.exchange).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else {
                BigDecimal newAmount = amount.divide(this.exchange, 2, BigDecimal.ROUND_HALF_UP);
                // Rounds up when the result would fall short. For 10 at a rate of 3, the division
                // gives 3.33; 3.33 × 3 = 9.99 is less than 10, so the result becomes 3.34.
                if (newAmount.multiply(this.exchange).setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(amount) == -1) {
                    newAmount = newAmount.add(new BigDecimal(0.01)).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                return newAmount;
            }
        }
        return amount;
    }

    /**
     * app 自定义的支付方式
     * @return
     */
    public static synchronized List<PaymentType> getCustomPaymentTypes() {
        // Returns a copy, so callers cannot alter the shared list.
        return customPaymentTypeList.stream()
                .collect(Collectors.toList());
    }

    /**
     * 可支付类型
     * @return
     */
    public static List<PaymentType> getAllPaymentTypes() {
        List<PaymentType> paymentTypes = new ArrayList<>();

        PaymentType[] values = values();
        for (int i = 0; i < values.length; i++) {
            PaymentType paymentType = values[i];
            String name = paymentType.getName();
            // Excludes OTHER by its name, as well as unnamed types and types with id -1.
            if (Utils.isNotEmpty(name) && !OTHER.getName().equals(name)
                    && -1 != paymentType.getId()) {
                paymentTypes.add(paymentType);
            }
        }
        return paymentTypes;
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public BigDecimal getExchange() {
        return exchange;
    }
    public boolean isDefault() {
        return isDefault;
    }
}

/*
 * Carries the purchase, member, combination and sales prices of one goods id, along with an
 * auxiliary barcode and a company id. It uses hand-written getters and setters that do no
 * validation and set no defaults.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;

public class FoodPurchasePriceDto {
    private Long goodsId;
    private BigDecimal purchasePrice;
    private BigDecimal memberPrice;
    private BigDecimal combinationPrice;
    private BigDecimal salesPrice;
    private String auxiliaryBarCode;
    private Integer companyId;

    /**
     * Each field starts as null until its setter runs, so callers must check prices for null
     * before doing arithmetic with them.
     */
    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getAuxiliaryBarCode() {
        return auxiliaryBarCode;
    }

    public void setAuxiliaryBarCode(String auxiliaryBarCode) {
        this.auxiliaryBarCode = auxiliaryBarCode;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public BigDecimal getSalesPrice() {
        return salesPrice;
    }

    public void setSalesPrice(BigDecimal salesPrice) {
        this.salesPrice = salesPrice;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public BigDecimal getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(BigDecimal memberPrice) {
        this.memberPrice = memberPrice;
    }

    public BigDecimal getCombinationPrice() {
        return combinationPrice;
    }

    public void setCombinationPrice(BigDecimal combinationPrice) {
        this.combinationPrice = combinationPrice;
    }
}

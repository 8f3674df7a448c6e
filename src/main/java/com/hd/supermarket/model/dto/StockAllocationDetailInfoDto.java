/*
 * Carries one stock allocation detail together with the surrounding document data a view needs:
 * the outgoing and incoming shops by id and name, the allocation type, a code, review and purchase
 * times, and the names of the people involved. All extra fields are plain values with getters and
 * setters, filled in by whoever builds the object; nothing here looks them up or checks that they
 * agree.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.StockAllocationType;

/**
 * 调拨信息
 */
public class StockAllocationDetailInfoDto  extends StockAllocationDetailDto{
    /**
     * The outgoing shop's id and outShopName are separate fields, so a caller that sets one must
     * set the other for them to match.
     */
    private Long outShopId;
    /**
     * 调出门店名
     */
    private String outShopName;

    /**
     * The incoming shop's id, set on its own apart from inShopName in the same way as the outgoing
     * pair.
     */
    private Long inShopId;
    /**
     * 调入门店名
     */
    private String inShopName;

    /**
     * 门店名
     */
    private String shopName;
    /**
     * 调拨类型
     */
    private StockAllocationType type;
    /**
     * 编码
     */
    private String waterCode;
    /**
     * 复核时间
     */
    private String reviewTime;
    /**
     * 复核人
     */
    private String reviewEmployeeName;
    /**
     * 制单人
     */
    private String handleEmployeeName;
    /**
     * 仓库管理员
     */
    private String warehouseKeeperName;
    /**
     * 采购员
     */
    private String purchaseEmployeeName;

    /**
     * Like reviewTime, the purchase time is kept as a String, so its format is whatever the
     * filling code writes.
     */
    private String purchaseTime;

    /**
     * Being a primitive int, status reads 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int status;

    private String companyName;

    /**
     * Kept apart from status and also a primitive int, so it likewise defaults to 0.
     */
    private int purchaseStatus;

    public Long getOutShopId() {
        return outShopId;
    }

    public void setOutShopId(Long outShopId) {
        this.outShopId = outShopId;
    }

    public String getOutShopName() {
        return outShopName;
    }

    public void setOutShopName(String outShopName) {
        this.outShopName = outShopName;
    }

    public Long getInShopId() {
        return inShopId;
    }

    public void setInShopId(Long inShopId) {
        this.inShopId = inShopId;
    }

    public String getInShopName() {
        return inShopName;
    }

    public void setInShopName(String inShopName) {
        this.inShopName = inShopName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public StockAllocationType getType() {
        return type;
    }

    public void setType(StockAllocationType type) {
        this.type = type;
    }

    public String getWaterCode() {
        return waterCode;
    }

    public void setWaterCode(String waterCode) {
        this.waterCode = waterCode;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getReviewEmployeeName() {
        return reviewEmployeeName;
    }

    public void setReviewEmployeeName(String reviewEmployeeName) {
        this.reviewEmployeeName = reviewEmployeeName;
    }

    public String getHandleEmployeeName() {
        return handleEmployeeName;
    }

    public void setHandleEmployeeName(String handleEmployeeName) {
        this.handleEmployeeName = handleEmployeeName;
    }

    public String getWarehouseKeeperName() {
        return warehouseKeeperName;
    }

    public void setWarehouseKeeperName(String warehouseKeeperName) {
        this.warehouseKeeperName = warehouseKeeperName;
    }

    public String getPurchaseEmployeeName() {
        return purchaseEmployeeName;
    }

    public void setPurchaseEmployeeName(String purchaseEmployeeName) {
        this.purchaseEmployeeName = purchaseEmployeeName;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }
}

/*
 * Carries one stock loss detail together with the document data a view shows with it: the shop
 * name, loss type, a code, review and purchase times, the names of the staff involved and a
 * company name. Unlike the allocation counterpart it has a single shop and no shop ids; every
 * field is a plain value set by its caller.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.type.StockLossType;

/**
 * 报损信息
 */
public class StockLossDetailInfoDto extends StockLossDetailDto {

    /**
     * 门店名
     */
    private String shopName;
    /**
     * 报损类型
     */
    private StockLossType type;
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
     * Held as a String like reviewTime, so no date parsing or check happens here.
     */
    private String purchaseTime;

    /**
     * A primitive int, so status reads 0 whenever the builder never sets it.
     */
    private int status;

    /**
     * Filled independently of shopName; nothing ties the two together.
     */
    private String companyName;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public StockLossType getType() {
        return type;
    }

    public void setType(StockLossType type) {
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
}

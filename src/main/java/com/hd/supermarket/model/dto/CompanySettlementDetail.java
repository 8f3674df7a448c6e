/*
 * Carries one row of settlement data for a trading bill on top of BaseModel: collected amounts,
 * bill and order amounts, goods and counts, logistics details and the people who entered and
 * stored it. It is a plain accessor bean with no logic. No amount is derived from another, so
 * every relationship between them is kept by the code that fills it. It is Serializable, and its
 * one transient field, totalArrearsAmount, is left out of Java serialization.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CompanySettlementDetail extends BaseModel implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes; changing it makes
     * older serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 949349091274629378L;

    /**
     * 版本统计标志
     */
    private String tempVersion;

    /**
     * 操作前收款总金额
     */
    private BigDecimal collectAmountBefore;

    /**
     * 本次收款	总金额
     */
    private BigDecimal collectAmount;

    /**
     * 往来单据ID
     */
    private Long billId;

    /**
     * 采购表的ID
     */
    private Long purchaseId;
    /**
     * 往来单号
     */
    private String purchaseWaterCode;


    /**
     * 往来类型
     */
    private String salesType;

    /**
     * 往来类型:其他
     */
    private String otherSalesTypeName;

    /**
     * 购物清单中的 商品IDS
     */
    private List<Long> goodsIds;

    /**
     * 索引
     */
    private List<String> itemIndex;

    /**
     * 商品金额
     */
    private BigDecimal salesAmount;

    /**
     * 成本金额
     */
    private BigDecimal costAmount;

    /**
     * 有效数量
     */
    private BigDecimal effectiveCount;

    /**
     * 赠送数量
     */
    private BigDecimal giveCount;

    /**
     * 数量合计
     */
    private BigDecimal totalCount;

    /**
     * 赠送金额
     */
    private BigDecimal giveAmount;

    /**
     * 完成时间
     */
    private String reviewTime;


    /**
     * 金额合计
     */
    private BigDecimal billAmount;

    /**
     * 实收	金额
     */
    private BigDecimal billPayAmount;
    /**
     * 优惠	金额
     */
    private BigDecimal billFreeAmount;

    /**
     * 欠款金额
     */
    private BigDecimal arrearsAmount;

    /**
     * 往来单欠款总金额
     */
    private transient BigDecimal totalArrearsAmount;

    /**
     * 订单金额
     */
    private BigDecimal totalAmount;

    /**
     * 已收金额
     */
    private BigDecimal payAmount;

    /**
     * 优惠金额
     */
    private BigDecimal freeAmount;

    /**
     * 运费
     */
    private BigDecimal freightCharge;

    /**
     * 其他费用
     */
    private BigDecimal otherCharge;

    /**
     * 未收金额
     */
    private BigDecimal surplusPayAmount;

    /**
     * 抹零金额
     */
    private BigDecimal smallChange;

    /**
     * 物流单号
     */
    private String expressNumber;

    /**
     * 物流公司名称
     */
    private String expressCompanyName;

    /**
     * 物流公司id
     */
    private Long expressCompanyId;

    /**
     * bill版本号
     */
    private String billVersion;

    /**
     * 录入员ID
     */
    private Long handleEmployeeId;

    /**
     * 录入员云端ID
     */
    private String handleEmployeeUUID;

    /**
     * 录入员姓名
     */
    private String handleEmployeeName;

    /**
     * 仓库管理员ID
     */
    private Long warehouseKeeperId;

    /**
     * 仓库管理员云端ID
     */
    private String warehouseKeeperUUID;
    /**
     * 仓库管理员姓名
     */
    private String warehouseKeeperName;


    /**
     * collectAmount and collectAmountBefore are set separately; nothing here adds this collection
     * to the earlier total.
     */
    public BigDecimal getCollectAmount() {
        return collectAmount;
    }

    /**
     * Setters assign without validation, so null or negative amounts are accepted as given.
     */
    public void setCollectAmount(BigDecimal collectAmount) {
        this.collectAmount = collectAmount;
    }

    /**
     * billId and purchaseId are separate fields; neither is derived from the other.
     */
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    /**
     * The bill amounts and the order amounts further down (totalAmount, payAmount, freeAmount) are
     * distinct fields. No method reconciles them, so changing a total, paid or free amount does
     * not update arrearsAmount or surplusPayAmount.
     */
    public BigDecimal getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(BigDecimal billAmount) {
        this.billAmount = billAmount;
    }

    public BigDecimal getBillPayAmount() {
        return billPayAmount;
    }

    public void setBillPayAmount(BigDecimal billPayAmount) {
        this.billPayAmount = billPayAmount;
    }

    public BigDecimal getBillFreeAmount() {
        return billFreeAmount;
    }

    public void setBillFreeAmount(BigDecimal billFreeAmount) {
        this.billFreeAmount = billFreeAmount;
    }

    /**
     * arrearsAmount is kept per row, apart from the aggregate held in the transient
     * totalArrearsAmount.
     */
    public BigDecimal getArrearsAmount() {
        return arrearsAmount;
    }

    public void setArrearsAmount(BigDecimal arrearsAmount) {
        this.arrearsAmount = arrearsAmount;
    }

    /**
     * Like every BigDecimal here, it is null until set, so code that sums amounts must deal with
     * null before calling add.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public BigDecimal getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public BigDecimal getSurplusPayAmount() {
        return surplusPayAmount;
    }

    /**
     * freightCharge and otherCharge are not added into any total by this class.
     */
    public BigDecimal getFreightCharge() {
        return freightCharge;
    }

    public void setFreightCharge(BigDecimal freightCharge) {
        this.freightCharge = freightCharge;
    }

    public BigDecimal getOtherCharge() {
        return otherCharge;
    }

    public void setOtherCharge(BigDecimal otherCharge) {
        this.otherCharge = otherCharge;
    }

    public void setSurplusPayAmount(BigDecimal surplusPayAmount) {
        this.surplusPayAmount = surplusPayAmount;
    }

    /**
     * Each person is recorded three ways: a numeric id, a cloud id string and a name. Each is set
     * on its own, so updating one leaves the others as they were.
     */
    public Long getHandleEmployeeId() {
        return handleEmployeeId;
    }

    public void setHandleEmployeeId(Long handleEmployeeId) {
        this.handleEmployeeId = handleEmployeeId;
    }

    public String getHandleEmployeeName() {
        return handleEmployeeName;
    }

    public void setHandleEmployeeName(String handleEmployeeName) {
        this.handleEmployeeName = handleEmployeeName;
    }

    public Long getWarehouseKeeperId() {
        return warehouseKeeperId;
    }

    public void setWarehouseKeeperId(Long warehouseKeeperId) {
        this.warehouseKeeperId = warehouseKeeperId;
    }

    public String getWarehouseKeeperName() {
        return warehouseKeeperName;
    }

    public void setWarehouseKeeperName(String warehouseKeeperName) {
        this.warehouseKeeperName = warehouseKeeperName;
    }

    /**
     * expressCompanyId and expressCompanyName are not kept in step; setting the id does not change
     * the name.
     */
    public String getExpressNumber() {
        return expressNumber;
    }

    public void setExpressNumber(String expressNumber) {
        this.expressNumber = expressNumber;
    }

    public String getExpressCompanyName() {
        return expressCompanyName;
    }

    public void setExpressCompanyName(String expressCompanyName) {
        this.expressCompanyName = expressCompanyName;
    }

    public Long getExpressCompanyId() {
        return expressCompanyId;
    }

    public void setExpressCompanyId(Long expressCompanyId) {
        this.expressCompanyId = expressCompanyId;
    }

    public BigDecimal getCollectAmountBefore() {
        return collectAmountBefore;
    }

    public void setCollectAmountBefore(BigDecimal collectAmountBefore) {
        this.collectAmountBefore = collectAmountBefore;
    }

    /**
     * billVersion and tempVersion are both free-form strings, with no format check in this class.
     */
    public String getBillVersion() {
        return billVersion;
    }

    public void setBillVersion(String billVersion) {
        this.billVersion = billVersion;
    }

    public String getHandleEmployeeUUID() {
        return handleEmployeeUUID;
    }

    public void setHandleEmployeeUUID(String handleEmployeeUUID) {
        this.handleEmployeeUUID = handleEmployeeUUID;
    }

    public String getWarehouseKeeperUUID() {
        return warehouseKeeperUUID;
    }

    public void setWarehouseKeeperUUID(String warehouseKeeperUUID) {
        this.warehouseKeeperUUID = warehouseKeeperUUID;
    }

    public Long getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(Long purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseWaterCode() {
        return purchaseWaterCode;
    }

    public void setPurchaseWaterCode(String purchaseWaterCode) {
        this.purchaseWaterCode = purchaseWaterCode;
    }

    /**
     * salesType is a plain string, and nothing here ties otherSalesTypeName to any particular
     * salesType value.
     */
    public String getSalesType() {
        return salesType;
    }

    public void setSalesType(String salesType) {
        this.salesType = salesType;
    }

    /**
     * itemIndex and goodsIds are stored as given; no method checks their sizes against each other
     * or against the counts.
     */
    public List<String> getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(List<String> itemIndex) {
        this.itemIndex = itemIndex;
    }

    public BigDecimal getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(BigDecimal salesAmount) {
        this.salesAmount = salesAmount;
    }

    public BigDecimal getCostAmount() {
        return costAmount;
    }

    public void setCostAmount(BigDecimal costAmount) {
        this.costAmount = costAmount;
    }

    /**
     * effectiveCount, giveCount and totalCount are independent fields; totalCount is not computed
     * from the other two.
     */
    public BigDecimal getEffectiveCount() {
        return effectiveCount;
    }

    public void setEffectiveCount(BigDecimal effectiveCount) {
        this.effectiveCount = effectiveCount;
    }

    public BigDecimal getGiveCount() {
        return giveCount;
    }

    public void setGiveCount(BigDecimal giveCount) {
        this.giveCount = giveCount;
    }

    public BigDecimal getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(BigDecimal totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getGiveAmount() {
        return giveAmount;
    }

    public void setGiveAmount(BigDecimal giveAmount) {
        this.giveAmount = giveAmount;
    }

    /**
     * Because the field is transient, an instance rebuilt by Java deserialization returns null
     * here until the value is set again.
     */
    public BigDecimal getTotalArrearsAmount() {
        return totalArrearsAmount;
    }

    public void setTotalArrearsAmount(BigDecimal totalArrearsAmount) {
        this.totalArrearsAmount = totalArrearsAmount;
    }

    /**
     * smallChange is stored alone; this class does not subtract it from any amount.
     */
    public BigDecimal getSmallChange() {
        return smallChange;
    }

    public void setSmallChange(BigDecimal smallChange) {
        this.smallChange = smallChange;
    }

    /**
     * reviewTime is a String, so its format is whatever the caller supplies; nothing here parses
     * it.
     */
    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<Long> getGoodsIds() {
        return goodsIds;
    }

    public void setGoodsIds(List<Long> goodsIds) {
        this.goodsIds = goodsIds;
    }

    public String getTempVersion() {
        return tempVersion;
    }

    public void setTempVersion(String tempVersion) {
        this.tempVersion = tempVersion;
    }

    public String getOtherSalesTypeName() {
        return otherSalesTypeName;
    }

    public void setOtherSalesTypeName(String otherSalesTypeName) {
        this.otherSalesTypeName = otherSalesTypeName;
    }

}

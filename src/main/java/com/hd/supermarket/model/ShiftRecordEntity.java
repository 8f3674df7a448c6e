/*
 * Holds one shift-handover record: the operator, start and end times, previous and current cash
 * figures, amounts withdrawn, kept in reserve, handed over and left over, text breakdowns of cash
 * and payments, and flags for deletion, upload and origin. It is mapped to table shift_record with
 * shiftId as the key. Three @Transient fields carry merchant, shop and device ids that are not
 * columns. Every amount is stored as given, and no method computes one amount from another or
 * checks their sums.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 交接班记录
 */
@Table(name ="shift_record")
public class ShiftRecordEntity implements Serializable{

    /**
     * 班次id
     */
    @Id
    private Integer shiftId;

    /**
     * 操作员id
     */
    private Integer employeeId;

    /**
     * 交接班开始时间/确认金额时间
     */
    private Date shiftStartTime;

    /**
     * 交接班结束时间/原班次结束交接班时间
     */
    private Date shiftEndTime;

    /**
     * 原班次剩余金额/原班次结束的实际金额
     */
    private BigDecimal beforeShiftSurplus;

    /**
     * 当前班次现金金额/当前班次收款现金金额
     */
    private BigDecimal shiftCashAmount;

    /**
     * 提现金额/实际上交给老板的提现金额
     */
    private BigDecimal withdrawAmount;

    /**
     * 备用金额/留在钱箱的预备私用金额
     */
    private BigDecimal reserveFundAmount;

    /**
     * 交班金额
     */
    private BigDecimal commitAmount;

    /**
     * 结余金额
     */
    private BigDecimal surplusAmount;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 现金面额明细文本
     */
    private String cashDetailText;

    /**
     * 收款信息
     */
    private String paymentDetailText;

    /**
     * 创建时间
     * */
    private Date createTime;

    /**
     * 是否删除： 0删除 1未删除
     * */
    private Integer isDeleted;

    /**
     * 是否上传
     * */
    private Integer isUpload;

    /**
     * 类型： 1点收款交班记录 2定时器生成记录 3从服务器下载记录
     * */
    private Integer type;
    /**
     * 交接班打印参数/打印类型
     * */
    private String shiftPrint;

    /**
     * 上传用的
     */
    @Transient
    private Integer merchantId;
    @Transient
    private Integer shopId;
    /**
     * Like shopId, deviceId is not a column and is set by the caller.
     */
    @Transient
    private String deviceId;

    public void setShiftId( Integer shiftId) {
        this.shiftId = shiftId;
    }

    public void setEmployeeId( Integer employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Dates are stored by reference, not copied, so changing the passed Date later also changes
     * this record; the same holds for shiftEndTime and createTime.
     */
    public void setShiftStartTime( Date shiftStartTime) {
        this.shiftStartTime = shiftStartTime;
    }

    public void setShiftEndTime( Date shiftEndTime) {
        this.shiftEndTime = shiftEndTime;
    }

    public void setBeforeShiftSurplus( BigDecimal beforeShiftSurplus) {
        this.beforeShiftSurplus = beforeShiftSurplus;
    }

    public void setShiftCashAmount( BigDecimal shiftCashAmount) {
        this.shiftCashAmount = shiftCashAmount;
    }

    public void setWithdrawAmount( BigDecimal withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public void setReserveFundAmount( BigDecimal reserveFundAmount) {
        this.reserveFundAmount = reserveFundAmount;
    }

    /**
     * commitAmount, withdrawAmount, reserveFundAmount and surplusAmount are independent here. For
     * example, setting withdrawAmount leaves surplusAmount unchanged, so callers must keep them
     * consistent themselves.
     */
    public void setCommitAmount( BigDecimal commitAmount) {
        this.commitAmount = commitAmount;
    }

    public void setSurplusAmount( BigDecimal surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public void setRemarks( String remarks) {
        this.remarks = remarks;
    }

    public void setCashDetailText( String cashDetailText) {
        this.cashDetailText = cashDetailText;
    }

    public void setPaymentDetailText( String paymentDetailText) {
        this.paymentDetailText = paymentDetailText;
    }

    public void setCreateTime( Date createTime) {
        this.createTime = createTime;
    }

    /**
     * A value of 1 marks a live row and 0 a deleted one, so a filter for live rows has to test for
     * 1, not 0.
     */
    public void setIsDeleted( Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsUpload( Integer isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * The values 1, 2 and 3 are only described in the field comment; the setter accepts any
     * Integer, including null.
     */
    public void setType( Integer type) {
        this.type = type;
    }

    public void setShiftPrint( String shiftPrint) { this.shiftPrint = shiftPrint; }

    public void setMerchantId( Integer merchantId) { this.merchantId = merchantId; }

    public void setShopId( Integer shopId) { this.shopId = shopId; }

    public void setDeviceId( String deviceId) { this.deviceId = deviceId; }

    public Integer getShiftId() {
        return this.shiftId;
    }

    public Integer getEmployeeId() {
        return this.employeeId;
    }

    public Date getShiftStartTime() {
        return this.shiftStartTime;
    }

    public Date getShiftEndTime() {
        return this.shiftEndTime;
    }

    public BigDecimal getBeforeShiftSurplus() {
        return this.beforeShiftSurplus;
    }

    public BigDecimal getShiftCashAmount() {
        return this.shiftCashAmount;
    }

    public BigDecimal getWithdrawAmount() {
        return this.withdrawAmount;
    }

    public BigDecimal getReserveFundAmount() {
        return this.reserveFundAmount;
    }

    public BigDecimal getCommitAmount() {
        return this.commitAmount;
    }

    public BigDecimal getSurplusAmount() {
        return this.surplusAmount;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getCashDetailText() {
        return this.cashDetailText;
    }

    public String getPaymentDetailText() {
        return this.paymentDetailText;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Integer getIsDeleted() {
        return this.isDeleted;
    }

    public Integer getIsUpload() {
        return this.isUpload;
    }

    public Integer getType() {
        return this.type;
    }

    public String getShiftPrint() { return this.shiftPrint; }

    public Integer getMerchantId() { return this.merchantId; }

    public Integer getShopId() { return this.shopId; }

    public String getDeviceId() { return this.deviceId; }
}

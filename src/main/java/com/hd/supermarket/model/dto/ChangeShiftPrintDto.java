/*
 * Holds the figures for a change-of-shift printout. Most sections pair a BigDecimal total with a
 * list of RowDataDto rows. Member card returns have only a total, and bills and users have only
 * rows. Nothing here computes a total from its rows, so whoever fills the object must keep them
 * matched. The fields are package-private, so code in the same package can read and write them
 * without the accessors.
 */
package com.hd.supermarket.model.dto;

import java.math.BigDecimal;
import java.util.List;

public class ChangeShiftPrintDto {
    /**
     * Food sales total, whose rows go in foodSaleDetail.
     */
    BigDecimal foodSaleAmount;

    List<RowDataDto> foodSaleDetail;

    /**
     * Member recharge and member consumption each have a total here and a row list below.
     */
    BigDecimal memberRechangeAmount;

    BigDecimal memberConsumeAmount;

    List<RowDataDto> memberRechangeDetail;

    List<RowDataDto> memberConsumeDetail;

    /**
     * The card-return total has no matching detail list.
     */
    BigDecimal memberReturnCardAmount;

    BigDecimal arrearAmount;

    List<RowDataDto> arrearDetail;

    /**
     * The shiftDetail rows belong with this total, while billDetail and userDetail below have no
     * total.
     */
    BigDecimal shiftAmount;

    List<RowDataDto> shiftDetail;

    List<RowDataDto> billDetail;

    List<RowDataDto> userDetail;

    /**
     * Setters store the given list reference as is, so later changes by the caller show through
     * the getters.
     */
    public void setFoodSaleAmount(final BigDecimal foodSaleAmount) {
        this.foodSaleAmount = foodSaleAmount;
    }

    public void setFoodSaleDetail(final List<RowDataDto> foodSaleDetail) {
        this.foodSaleDetail = foodSaleDetail;
    }

    public void setMemberRechangeAmount(final BigDecimal memberRechangeAmount) {
        this.memberRechangeAmount = memberRechangeAmount;
    }

    public void setMemberConsumeAmount(final BigDecimal memberConsumeAmount) {
        this.memberConsumeAmount = memberConsumeAmount;
    }

    public void setMemberRechangeDetail(final List<RowDataDto> memberRechangeDetail) {
        this.memberRechangeDetail = memberRechangeDetail;
    }

    public void setMemberConsumeDetail(final List<RowDataDto> memberConsumeDetail) {
        this.memberConsumeDetail = memberConsumeDetail;
    }

    public void setMemberReturnCardAmount(final BigDecimal memberReturnCardAmount) {
        this.memberReturnCardAmount = memberReturnCardAmount;
    }

    public void setArrearAmount(final BigDecimal arrearAmount) {
        this.arrearAmount = arrearAmount;
    }

    public void setArrearDetail(final List<RowDataDto> arrearDetail) {
        this.arrearDetail = arrearDetail;
    }

    public void setShiftAmount(final BigDecimal shiftAmount) {
        this.shiftAmount = shiftAmount;
    }

    public void setShiftDetail(final List<RowDataDto> shiftDetail) {
        this.shiftDetail = shiftDetail;
    }

    public void setBillDetail(final List<RowDataDto> billDetail) {
        this.billDetail = billDetail;
    }

    public void setUserDetail(final List<RowDataDto> userDetail) {
        this.userDetail = userDetail;
    }


    /**
     * Every field is null until set and the getters return it unchanged, so printing code must
     * handle null totals and lists.
     */
    public BigDecimal getFoodSaleAmount() {
        return foodSaleAmount;
    }

    public List<RowDataDto> getFoodSaleDetail() {
        return foodSaleDetail;
    }

    public BigDecimal getMemberRechangeAmount() {
        return memberRechangeAmount;
    }

    public BigDecimal getMemberConsumeAmount() {
        return memberConsumeAmount;
    }

    public List<RowDataDto> getMemberRechangeDetail() {
        return memberRechangeDetail;
    }

    public List<RowDataDto> getMemberConsumeDetail() {
        return memberConsumeDetail;
    }

    public BigDecimal getMemberReturnCardAmount() {
        return memberReturnCardAmount;
    }

    public BigDecimal getArrearAmount() {
        return arrearAmount;
    }

    public List<RowDataDto> getArrearDetail() {
        return arrearDetail;
    }

    public BigDecimal getShiftAmount() {
        return shiftAmount;
    }

    public List<RowDataDto> getShiftDetail() {
        return shiftDetail;
    }

    public List<RowDataDto> getBillDetail() {
        return billDetail;
    }

    public List<RowDataDto> getUserDetail() {
        return userDetail;
    }
}

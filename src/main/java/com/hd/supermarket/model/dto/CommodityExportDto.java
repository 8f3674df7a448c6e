/*
 * Adds two category names and a supplier name and code to the commodity model's fields, so one
 * object carries both for export.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.Commodity;

/**
 *   商品信息导出类
 */
public class CommodityExportDto extends Commodity {

    /**
     *     一级分类
     */
    private String categoryNameOne;

    /**
     * 二级分类
     */
    private String categoryNameTwo;

    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * 供应商编码
     */
    private String supplierCode;


    public String getCategoryNameOne() {
        return categoryNameOne;
    }

    public String getCategoryNameTwo() {
        return categoryNameTwo;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    /**
     * Setters only assign; nothing here looks the names up or checks them against the commodity's
     * own data.
     */
    public void setCategoryNameOne(final String categoryNameOne) {
        this.categoryNameOne = categoryNameOne;
    }

    public void setCategoryNameTwo(final String categoryNameTwo) {
        this.categoryNameTwo = categoryNameTwo;
    }

    public void setSupplierName(final String supplierName) {
        this.supplierName = supplierName;
    }

    public void setSupplierCode(final String supplierCode) {
        this.supplierCode = supplierCode;
    }

    /**
     * Prints only the four fields declared here. It does not call super.toString, so no inherited
     * commodity field appears.
     */
    @Override
    public String toString() {
        return "CommodityExportDto(categoryNameOne=" + this.getCategoryNameOne() + ", categoryNameTwo=" + this.getCategoryNameTwo() + ", supplierName=" + this.getSupplierName() + ", supplierCode=" + this.getSupplierCode() + ")";
    }
}

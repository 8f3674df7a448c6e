/*
 * Catalogues stock and settlement document kinds. Each has a numeric id, a printable title and a
 * type string that matches constant names in the per-module enums. Static lookups go from an id, a
 * type string or one of those enums to a constant, and throw RuntimeException when nothing
 * matches. Instance helpers give the contact type, the isReReview flag and the kinds offered by
 * the edit panel, which depends on the current Session.
 */
package com.hd.supermarket.model.type;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum StockType {
    purchase_reservation_purchase(1, "采购订货单", "Purchase"),
    material_purchase_purchase(2, "采购入库单", "Purchase"),
    material_purchase_purchase_refund(3, "采购退货单", "Purchase_Refund"),
    purchase_reservation_sales(4, "批发订货单", "Sales"),
    material_purchase_sales(5, "批发销售单", "Sales"),
    material_purchase_sales_refund(6, "批发退货单", "Sales_Refund"),
    stock_allocation_application(7, "调拨申请单", "Application"),
    stock_allocation_allocation(8, "调　拨　单", "Allocation"),
    stock_loss_loss(9, "损　溢　单", "Loss"),
    stock_inventory(10, "盘　点　单", ""),
    company_settlement_purchase(1000, "采购结算单", "purchase"),
    company_settlement_sales(1001, "批发结算单", "Sales"),
    stock_pack(11, "组　合　单", "Pack"),
    stock_split(12, "拆　分　单", "Split"),
    stock_cost_correct(13, "成本变更单", "Correct"),
    Delivery_Application(14, "配送申请单", "Delivery_Application"),
    Delivery(15, "配　送　单", "Delivery"),
    Delivery_Refund(16, "门店退货单", "Delivery_Refund"),
    company_purchase_settlement(17, "供应商结算单", "Purchase"),
    company_sales_settlement(18, "客户结算单", "Sales"),
    stock_pack_material(1101, "组合单原材料", "PackMaterial"),
    stock_split_material(1201, "拆分单原材料", "SplitMaterial");


    private Integer id;
    private String title;
    /**
     * Several constants share a type string; Purchase, for instance, is used by ids 1, 2 and 17.
     */
    private String type;

    /**
     * 编辑面板可选的单据类型
     */
    public static List<StockType> getStockEditPanelValues() {
        // When isFormalVersion is true, every kind with an id below 13 is offered, that is ids 1
        // to 12 in declaration order. Otherwise a fixed list of seven kinds is offered.
        if (Session.currentSession().isFormalVersion()) {
            return Arrays.asList(StockType.values()).stream().filter(e -> e.getId() < 13).collect(Collectors.toList());
        } else {
            List<StockType> stockTypes = new ArrayList<>();
            stockTypes.add(purchase_reservation_purchase);
            stockTypes.add(material_purchase_purchase);
            stockTypes.add(material_purchase_purchase_refund);
            stockTypes.add(stock_loss_loss);
            stockTypes.add(stock_inventory);
            stockTypes.add(stock_pack);
            stockTypes.add(stock_split);
            return stockTypes;
        }
    }

    /**
     * A null argument throws NullPointerException at the switch, so the trailing throw is reached
     * only by a constant with no case. The same holds for the other getStockType overloads.
     */
    public static StockType getStockType(CompanySettlementType type) {
        switch (type) {
            case Purchase:
                return company_settlement_purchase;
            case Sales:
                return company_settlement_sales;
        }
        throw new RuntimeException("未定义的类型:" + type.toString());
    }

    StockType(int id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    /**
     * Compares with Integer.equals, so a null id matches nothing and throws RuntimeException.
     * valueOfId behaves the same way.
     */
    public static StockType valueOf(Integer id) {
        for (StockType stockType : StockType.values()) {
            if (stockType.id.equals(id)) {
                return stockType;
            }
        }
        throw new RuntimeException("未定义的类型:" + id);
    }

    /**
     * Exact, case-sensitive match that returns the first constant in declaration order. For
     * example, Sales gives purchase_reservation_sales (id 4), not the later settlement kinds. The
     * empty string gives stock_inventory, and null throws RuntimeException.
     */
    public static StockType valueOfType(String type) {
        for (StockType stockType : StockType.values()) {
            if (stockType.type.equals(type)) {
                return stockType;
            }
        }
        throw new RuntimeException("未定义的类型:" + type);
    }

    public static StockType valueOfId(Integer id) {
        for (StockType stockType : StockType.values()) {
            if (stockType.id.equals(id)) {
                return stockType;
            }
        }
        throw new RuntimeException("未定义的类型:" + id);
    }


    public static StockType getStockType(StockAllocationType type) {
        switch (type) {
            case Allocation:
                return stock_allocation_allocation;
            case Application:
                return stock_allocation_application;
        }
        throw new RuntimeException("未定义的类型:" + type.toString());
    }

    public static StockType getStockType(PurchaseReservationType type) {
        switch (type) {
            case Purchase:
                return purchase_reservation_purchase;
            case Sales:
                return purchase_reservation_sales;
        }
        throw new RuntimeException("未定义的类型:" + type.toString());
    }

    /**
     * Purchase, Purchase_Refund, Sales and Sales_Refund map to ids 2, 3, 5 and 6 respectively.
     */
    public static StockType getStockType(MaterialPurchaseType type) {
        switch (type) {
            case Purchase:
                return material_purchase_purchase;
            case Purchase_Refund:
                return material_purchase_purchase_refund;
            case Sales:
                return material_purchase_sales;
            case Sales_Refund:
                return material_purchase_sales_refund;
        }
        throw new RuntimeException("未定义的类型:" + type.toString());
    }


    /**
     * Returns 1 only for the three wholesale sales kinds (ids 4, 5 and 6). Every other kind,
     * including the sales settlements 1001 and 18, gives 0.
     */
    private static int getCompanyContactType(StockType stockType){
        if (
                        stockType == StockType.purchase_reservation_sales ||
                        stockType == StockType.material_purchase_sales ||
                        stockType == StockType.material_purchase_sales_refund) {
            return 1;
        }else{
            return 0;
        }
    }

    public int getCompanyContactType(){
        return getCompanyContactType(this);
    }


    /**
     * True for eight kinds, ids 1 to 7 and 10. All others, including 8, 9 and every id from 11
     * upward, give false.
     */
    public boolean isReReview(){
        switch (this){
            case purchase_reservation_sales:
            case purchase_reservation_purchase:
            case material_purchase_sales:
            case material_purchase_sales_refund:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case stock_allocation_application:
            case stock_inventory:
                return true;
            default:
                return false;
        }
    }

    //是否为组合或拆分的原材料
    public static boolean checkEditMaterial(StockType stockType){
        // Calls equals on the argument, so a null stockType throws NullPointerException.
        return (stockType.equals(stock_pack_material) ||
                stockType.equals(stock_split_material));
    }

    public static boolean checkShowStockScan(StockType stockType){
        // Scanning is shown only when the configured panel style is 0 and the kind is not one of
        // the material kinds 1101 and 1201.
        return ((0 == ConfigProperties.getStockPanelSTyle()) && !checkEditMaterial(stockType));
    }

    public Integer getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getType(){return type;}
}

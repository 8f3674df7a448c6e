/*
 * Declares a single promotion kind, with id 0, exposed through getId.
 */
package com.hd.supermarket.model.type;

/**
 * 商品折扣类型
 */
public enum PromotionType {
    PROMOTON_TYPE0(0); //对同一商品任意打折


    private int id;

    PromotionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

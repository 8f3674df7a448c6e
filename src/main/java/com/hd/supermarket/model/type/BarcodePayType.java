/*
 * Lists the barcode payment channels. Each constant pairs a numeric code, running from 0 to 6,
 * with a display label. Code 0 is labelled "none".
 */
package com.hd.supermarket.model.type;

/**
 * 条码支付
 */
public enum BarcodePayType {
    BARCODE_NULL (0, "无"),
    BARCODE_ZFB   (1, "支付宝"),
    BARCODE_WX  (2, "微信"),
    BARCODE_UNION (3, "银联"),
    BARCODE_QQ  (4, "QQ"),
    BARCODE_JD (5, "京东"), //钱包
    BARCODE_MOBILE(6, "和包");
    private Integer type;
    private String name;

    BarcodePayType(Integer type, String name){
        this.type = type;
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}

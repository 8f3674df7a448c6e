/*
 * Holds the layout and content of a printed ticket style: text lists for the head, title, centre,
 * foot and body, JSON setting objects for title and foot text, paper width and size, images and QR
 * codes with their sizes, fixed texts, goods column settings, a wipe-zero flag and a font size. An
 * instance initializer gives every new bean empty lists and JSON objects, a default paper size and
 * sizes of 1 for the logo and QR code. Getters hand out the stored objects themselves, so changes
 * a caller makes to a returned list or JSON object change this bean. Two getters apply defaults:
 * wipe zero reads as true when unset, and font sizes below 8 are raised to 9.
 */
package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.printer.selfprint.PrintBean;

import java.util.ArrayList;
import java.util.List;

public class StyleBean {
    private List<String> heads;
    private List<String> titleText;
    private List<String> centres;
    private List<String> foots;
    private List<String> footsText;

    private JSONObject footsTextSet;
    private JSONObject titlesTextSet;
    private List<String> content;
    private String printType;
    private String printWidth;//纸张宽度
    /**
     * Starts as PrintStyle.pager58Size from the initializer rather than 0.
     */
    private int paperSize;//纸张大小

    private String logoIMG;
    /**
     * logoIMGSize and QRCodesSize start at 1, while officialAccountsSize and couponAccountsSize
     * start at 0 because the initializer leaves them alone.
     */
    private int logoIMGSize;
    private String QRCodes;
    private int QRCodesSize;
    private String invoiceQRCode;
    private String invoiceTxt;
    private String officialAccountsImg;
    private int officialAccountsSize;
    private String couponAccountsImg;
    private int couponAccountsSize;
    private int logoIMGLocation;
    private String officialAccountsText;
    private String couponAccountsText;
    private String otherImg;
    private String otherText;
    private String shopName;
    /**
     * Not set by the initializer, so unlike the lists above it is null until setGoodsConfig is
     * called.
     */
    private List<PrintBean> goodsConfig;
    private String titleName;
    private String titleNameReturn;
    private String reprintText;
    /**
     * Boxed so that an unset value can be told apart from false; getWipeZero reads null as true.
     */
    private Boolean wipeZero;
    /**
     * Starts at 0, which getFontSize turns into 9 on first read.
     */
    private int fontSize;

    {
        heads = new ArrayList<>();
        titleText = new ArrayList<>();
        centres = new ArrayList<>();
        foots = new ArrayList<>();
        footsText = new ArrayList<>();
        footsTextSet = new JSONObject();
        titlesTextSet = new JSONObject();
        content = new ArrayList<>();
        paperSize =  PrintStyle.pager58Size;
        // The logo starts as this fixed non-null text rather than null, so a null check alone does
        // not find it unset.
        logoIMG = "图片";
        logoIMGSize = 1;
        QRCodesSize = 1;
    }

    public Boolean getWipeZero() {
        // Null means not set and reads as true, the opposite default to PrinterSettingModel's
        // barcode flag.
        if(wipeZero == null){
            return true;
        } else {
            return wipeZero;
        }
    }

    public int getFontSize() {
        // Any size below 8, including the unset 0, becomes 9, and the getter writes that back into
        // the field: after setFontSize(5), getFontSize() returns 9 and later reads see 9 too,
        // while 8 and above pass through unchanged.
        if(fontSize < 8){
            fontSize = 9;
        }
        return fontSize;
    }

    public List<String> getHeads() {
        // Returns the stored list itself, so adding lines to it changes this bean; if a setter
        // stored null, this getter returns null.
        return heads;
    }

    public List<String> getTitleText() {
        return titleText;
    }

    public List<String> getCentres() {
        return centres;
    }

    public List<String> getFoots() {
        return foots;
    }

    public List<String> getFootsText() {
        return footsText;
    }

    public JSONObject getFootsTextSet() {
        return footsTextSet;
    }

    public JSONObject getTitlesTextSet() {
        return titlesTextSet;
    }

    public List<String> getContent() {
        return content;
    }

    public String getPrintType() {
        return printType;
    }

    public String getPrintWidth() {
        return printWidth;
    }

    public int getPaperSize() {
        return paperSize;
    }


    public String getLogoIMG() {
        return logoIMG;
    }

    public int getLogoIMGSize() {
        return logoIMGSize;
    }

    public String getQRCodes() {
        return QRCodes;
    }


    public int getQRCodesSize() {
        return QRCodesSize;
    }

    public String getInvoiceQRCode() {
        return invoiceQRCode;
    }

    public String getInvoiceTxt() {
        return invoiceTxt;
    }

    public String getOfficialAccountsImg() {
        return officialAccountsImg;
    }

    public int getOfficialAccountsSize() {
        return officialAccountsSize;
    }

    public String getCouponAccountsImg() {
        return couponAccountsImg;
    }

    public int getCouponAccountsSize() {
        return couponAccountsSize;
    }

    public int getLogoIMGLocation() {
        return logoIMGLocation;
    }

    public String getOfficialAccountsText() {
        return officialAccountsText;
    }

    public String getCouponAccountsText() {
        return couponAccountsText;
    }

    public String getOtherImg() {
        return otherImg;
    }

    public String getOtherText() {
        return otherText;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getTitleNameReturn() {
        return titleNameReturn;
    }

    public String getReprintText() {
        return reprintText;
    }

    public List<PrintBean> getGoodsConfig() {
        return goodsConfig;
    }

    /**
     * Replaces the whole list, including the one made by the initializer; passing null leaves the
     * field null.
     */
    public void setHeads(List<String> heads) {
        this.heads = heads;
    }

    public void setTitleText(List<String> titleText) {
        this.titleText = titleText;
    }

    public void setCentres(List<String> centres) {
        this.centres = centres;
    }

    public void setFoots(List<String> foots) {
        this.foots = foots;
    }

    public void setFootsText(List<String> footsText) {
        this.footsText = footsText;
    }

    public void setFootsTextSet(JSONObject footsTextSet) {
        this.footsTextSet = footsTextSet;
    }

    public void setTitlesTextSet(JSONObject titlesTextSet) {
        this.titlesTextSet = titlesTextSet;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }

    public void setPrintWidth(String printWidth) {
        this.printWidth = printWidth;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public void setLogoIMG(String logoIMG) {
        this.logoIMG = logoIMG;
    }

    public void setLogoIMGSize(int logoIMGSize) {
        this.logoIMGSize = logoIMGSize;
    }

    public void setQRCodes(String QRCodes) {
        this.QRCodes = QRCodes;
    }

    public void setQRCodesSize(int QRCodesSize) {
        this.QRCodesSize = QRCodesSize;
    }

    public void setInvoiceQRCode(String invoiceQRCode) {
        this.invoiceQRCode = invoiceQRCode;
    }

    public void setInvoiceTxt(String invoiceTxt) {
        this.invoiceTxt = invoiceTxt;
    }

    public void setOfficialAccountsImg(String officialAccountsImg) {
        this.officialAccountsImg = officialAccountsImg;
    }

    public void setOfficialAccountsSize(int officialAccountsSize) {
        this.officialAccountsSize = officialAccountsSize;
    }

    public void setCouponAccountsImg(String couponAccountsImg) {
        this.couponAccountsImg = couponAccountsImg;
    }

    public void setCouponAccountsSize(int couponAccountsSize) {
        this.couponAccountsSize = couponAccountsSize;
    }

    public void setLogoIMGLocation(int logoIMGLocation) {
        this.logoIMGLocation = logoIMGLocation;
    }

    public void setOfficialAccountsText(String officialAccountsText) {
        this.officialAccountsText = officialAccountsText;
    }

    public void setCouponAccountsText(String couponAccountsText) {
        this.couponAccountsText = couponAccountsText;
    }

    public void setOtherImg(String otherImg) {
        this.otherImg = otherImg;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setTitleNameReturn(String titleNameReturn) {
        this.titleNameReturn = titleNameReturn;
    }

    public void setReprintText(String reprintText) {
        this.reprintText = reprintText;
    }

    public void setWipeZero(Boolean wipeZero) {
        this.wipeZero = wipeZero;
    }

    public void setGoodsConfig(List<PrintBean> goodsConfig) {
        this.goodsConfig = goodsConfig;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}

/*
 * Holds one printer's settings as plain properties: name and nickname, paper width and height,
 * offsets, copy count, end feed, direction, connection type, label number, printer type and a
 * barcode flag. No method checks or converts a value; each setter stores its argument as given and
 * each getter returns it, except getPrintBarcode, which reads an unset flag as false.
 */
package com.hd.supermarket.printer;

public class PrinterSettingModel {
    /**
     * Five fixed display labels at index 0 to 4; the array is public, static and mutable, so any
     * code can replace an entry for every caller.
     */
    public static String[] printTypeStr = new String[] {"小票", "单据", "标签", "网店", "称重标签"};

    private String printNickname;    //打印机昵称
    private String printName;      //打印机名称
    private String width;           //打印机纸宽
    private int shift;              //打印机纸张左移
    private int number;                //打印份数
    private int tailWalking;        //结尾走纸
    /**
     * Unlike the int fields above, which start at 0, this and the following Integer fields start
     * as null when never set, so unboxing them to int throws NullPointerException.
     */
    private Integer height;         //打印纸的高度
    private Integer shiftUp;        //上移

    private Integer printDirection;   //走纸方向枚举
    private Integer printConType;      //连接方式枚举
    private Integer labelId;           //标签编号
    private Integer printType;        //打印机类型
    private Boolean printBarcode; //是否打印条码

    public Boolean getPrintBarcode() {
        // A null flag means not set and reads as false, so callers never receive null from this
        // getter.
        if(printBarcode == null) {
            return false;
        } else {
            return printBarcode;
        }
    }
    public Integer getPrintType() {
        return printType;
    }

    public String getPrintName() {
        return printName;
    }

    public String getPrintNickname() {
        return printNickname;
    }

    public String getWidth() {
        return width;
    }

    public int getShift() {
        return shift;
    }

    public int getNumber() {
        return number;
    }

    public int getTailWalking() {
        return tailWalking;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getShiftUp() {
        return shiftUp;
    }

    public Integer getPrintDirection() {
        return printDirection;
    }

    public Integer getPrintConType() {
        return printConType;
    }

    public Integer getLabelId() {
        return labelId;
    }

    public void setPrintType(Integer printType) {
        this.printType = printType;
    }

    public void setPrintName(String printName) {
        this.printName = printName;
    }

    public void setPrintNickname(String printNickname) {
        this.printNickname = printNickname;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTailWalking(int tailWalking) {
        this.tailWalking = tailWalking;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setShiftUp(Integer shiftUp) {
        this.shiftUp = shiftUp;
    }

    public void setPrintDirection(Integer printDirection) {
        this.printDirection = printDirection;
    }

    public void setPrintConType(Integer printConType) {
        this.printConType = printConType;
    }

    public void setLabelId(Integer labelId) {
        this.labelId = labelId;
    }

    public void setPrintBarcode(Boolean printBarcode) {
        this.printBarcode = printBarcode;
    }
}

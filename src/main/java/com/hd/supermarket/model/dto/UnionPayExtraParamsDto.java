/*
 * Lists the reserved payment parameters sent inside UnionPayDto's payextraparams: payment barcode,
 * terminal IP, user id, scene info, app id and internal wallet number, all plain strings.
 */
package com.hd.supermarket.model.dto;

/**
 * 银联支付 payextraparams 支付预留参数dto
 */
public class UnionPayExtraParamsDto {
    /**
     * 支付条形码 id
     */
    private String authcode;

    /**
     * 终端ip
     */
    private String userip;

    /**
     * 用户标识
     */
    private String userid;

    /**
     * 场景信息
     */
    private String sceneinfo;

    /**
     * 公众号或者小程序等的appid
     */
    private String appid;

    /**
     * 商城内部用户钱包编号
     */
    private String outwalletnum;

    /**
     * Getters and setters pass values through unchanged, so a null or empty value reaches the JSON
     * built from this object as is.
     */
    public String getAuthcode() {
        return authcode;
    }

    public String getUserip() {
        return userip;
    }

    public String getUserid() {
        return userid;
    }

    public String getSceneinfo() {
        return sceneinfo;
    }

    public String getAppid() {
        return appid;
    }

    public String getOutwalletnum() {
        return outwalletnum;
    }

    public void setAuthcode(final String authcode) {
        this.authcode = authcode;
    }

    public void setUserip(final String userip) {
        this.userip = userip;
    }

    public void setUserid(final String userid) {
        this.userid = userid;
    }

    public void setSceneinfo(final String sceneinfo) {
        this.sceneinfo = sceneinfo;
    }

    public void setAppid(final String appid) {
        this.appid = appid;
    }

    public void setOutwalletnum(final String outwalletnum) {
        this.outwalletnum = outwalletnum;
    }

}

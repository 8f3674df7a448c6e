/*
 * Holds the fields of a UnionPay payment exchange: order number, description, payment and
 * sub-payment type codes, total amount, business type, pass-through and callback URL strings, a
 * JSON object of reserved payment parameters, and the response code and message. The lowercase
 * property names mean that a JSON library mapping by getter, such as fastjson used here, writes
 * keys like ordernumber exactly as spelled. Request fields and response fields live on the same
 * object.
 */
package com.hd.supermarket.model.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * 银联支付dto
 */
public class UnionPayDto {

    /**
     * 订单号
     */
    private String ordernumber;
    /**
     * 订单信息
     */
    private String body;
    /**
     * 支付方式(枚举)
     */
    private Integer paymenttypeid;
    /**
     * 付款方式(枚举)
     */
    private Integer subpaymenttypeid;
    /**
     * 订单总金额
     */
    private Integer amount;
    /**
     * 业务类型(枚举)
     */
    private String businesstype;
    /**
     * 请求透传参数
     */
    private String extraparams;
    /**
     * 页面通知地址
     */
    private String fronturl;
    /**
     * 后台通知地址
     */
    private String backurl;
    /**
     * 支付预留参数
     */
    private JSONObject payextraparams;
    /**
     * 响应码
     */
    private Integer respcode;
    /**
     * 结果信息
     */
    private String respmsg;


    /**
     * Every setter stores its argument as given, with no trimming, range check or null check.
     */
    public void setOrdernumber(final String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setPaymenttypeid(final Integer paymenttypeid) {
        this.paymenttypeid = paymenttypeid;
    }

    public void setSubpaymenttypeid(final Integer subpaymenttypeid) {
        this.subpaymenttypeid = subpaymenttypeid;
    }

    /**
     * The amount is a boxed Integer, so it stays null until set and a caller unboxing it must
     * check first.
     */
    public void setAmount(final Integer amount) {
        this.amount = amount;
    }

    public void setBusinesstype(final String businesstype) {
        this.businesstype = businesstype;
    }

    public void setExtraparams(final String extraparams) {
        this.extraparams = extraparams;
    }

    public void setFronturl(final String fronturl) {
        this.fronturl = fronturl;
    }

    public void setBackurl(final String backurl) {
        this.backurl = backurl;
    }

    /**
     * Kept as a raw JSONObject; its expected keys are modeled by UnionPayExtraParamsDto, which a
     * caller would convert into this object.
     */
    public void setPayextraparams(final JSONObject payextraparams) {
        this.payextraparams = payextraparams;
    }

    /**
     * The response code is boxed, so it is null until a response has filled it in.
     */
    public void setRespcode(final Integer respcode) {
        this.respcode = respcode;
    }

    public void setRespmsg(final String respmsg) {
        this.respmsg = respmsg;
    }

    public String getOrdernumber() {
        return this.ordernumber;
    }

    public String getBody() {
        return this.body;
    }

    public Integer getPaymenttypeid() {
        return this.paymenttypeid;
    }

    public Integer getSubpaymenttypeid() {
        return this.subpaymenttypeid;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public String getBusinesstype() {
        return this.businesstype;
    }

    public String getExtraparams() {
        return this.extraparams;
    }

    public String getFronturl() {
        return this.fronturl;
    }

    public String getBackurl() {
        return this.backurl;
    }

    public JSONObject getPayextraparams() {
        return this.payextraparams;
    }

    public Integer getRespcode() {
        return this.respcode;
    }

    public String getRespmsg() {
        return this.respmsg;
    }

}

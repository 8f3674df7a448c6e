/*
 * Records one payment-code transaction as a JPA entity on table SAOBEI_BARCODEPAY. It holds
 * request fields (merchant, terminal, trace number, customer code, amount, description), reply
 * fields (result codes, message, finish time) and local create and update timestamps. Every value
 * is a string except the Integer id and the two Timestamps, and the class only stores and returns
 * them, with no checking or conversion.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 扫呗付款码支付记录
 */
@Entity
@Table(name ="SAOBEI_BARCODEPAY")
public class SaobeiBarcodepay implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -2026636235326860784L;
    //主键
    @Id
    @Column(name = "ID",nullable = false,length =10,unique = true)
    private Integer id;

    //SDK 版本号：
    @Column(name = "PAY_VER",length=254,nullable =true)
    private String payVer;

    //交易类型：
    @Column(name = "PAY_TYPE",length=254,nullable =true)
    private String payType;

    //服务代码：
    @Column(name = "SERVICE_ID",length=254,nullable =true)
    private String serviceId;

    //商户号：
    @Column(name = "MERCHANT_NO",length=254,nullable =true)
    private String merchantNo;

    //设备号：
    @Column(name = "TERMINAL_ID",length=254,nullable =true)
    private String terminalId;

    //终端交易流水号：
    @Column(name = "TERMINAL_TRACE",length=254,nullable =true)
    private String terminalTrace;

    //终端交易时间：
    @Column(name = "TERMINAL_TIME",length=254,nullable =true)
    private String terminalTime;

    //顾客出示的付款码：
    @Column(name = "AUTH_NO",length=254,nullable =true)
    private String authNo;

    //支付金额：
    @Column(name = "TOTAL_FEE",length=254,nullable =true)
    private  String totalFee;

    //商品描述：
    @Column(name = "ORDER_BODY",length=254,nullable =true)
    private  String orderBody;

    //商户数据包：
    @Column(name = "ATTACH",length=254,nullable =true)
    private  String attach;

    //订单的商品详情：
    @Column(name = "GOODS_DETAIL",length=254,nullable =true)
    private  String goodsDetail;

    //扫呗生成的密钥签名串：
    @Column(name = "KEY_SIGN",length=254,nullable =true)
    private  String keySign;

    //商户订单号：
    private  String  outTradeNo;

    //状态码：
    private  String  returnCode;

    //返回码：
    private  String  resultCode;

    //返回信息：
    private  String  returnMsg;

    //支付完成时间：
    private  String  endTime;

    //退款金额：
    private  String  refundFee;

    //用户二维码反扫内容：
    private  String  qrCode;

    //扫呗主动通知网址：
    private  String  notifyUrl;

    //用户标识：
    private  String  userId;

    //查询接口秘钥认证：
    private  String  accessToken;

    /**
     * Unlike the free-text time fields, the create and update times are Timestamps and nullable,
     * so a row may be saved before either one is set.
     */
    @Column(name = "createTime", nullable = true)
    private Timestamp createTime;//'创建时间',

    @Column(name = "updateTime", nullable = true)
    private Timestamp updateTime;//'更新时间',

    public void setId(final Integer id) {
        this.id = id;
    }
    public void setPayVer(final String payVer) {
        this.payVer = payVer;
    }
    public void setPayType(final String payType) {
        this.payType = payType;
    }
    public void setServiceId(final String serviceId) {
        this.serviceId = serviceId;
    }
    public void setMerchantNo(final String merchantNo) {
        this.merchantNo = merchantNo;
    }
    public void setTerminalId(final String terminalId) {
        this.terminalId = terminalId;
    }
    public void setTerminalTrace(final String terminalTrace) {
        this.terminalTrace = terminalTrace;
    }
    /**
     * terminalTime is plain text, unlike the Timestamp create and update times, so its format is
     * whatever the caller supplies.
     */
    public void setTerminalTime(final String terminalTime) {
        this.terminalTime = terminalTime;
    }
    public void setAuthNo(final String authNo) {
        this.authNo = authNo;
    }
    /**
     * totalFee is a String, so any amount arithmetic or comparison has to parse it first; the same
     * holds for refundFee, and both keep exactly the text given.
     */
    public void setTotalFee(final String totalFee) {
        this.totalFee = totalFee;
    }
    public void setOrderBody(final String orderBody) {
        this.orderBody = orderBody;
    }
    public void setAttach(final String attach) {
        this.attach = attach;
    }
    public void setGoodsDetail(final String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }
    public void setKeySign(final String keySign) {
        this.keySign = keySign;
    }
    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
    /**
     * returnCode and resultCode are two independent strings; nothing here relates them to each
     * other or maps them to an outcome.
     */
    public void setReturnCode(final String returnCode) {
        this.returnCode = returnCode;
    }
    public void setResultCode(final String resultCode) {
        this.resultCode = resultCode;
    }
    public void setReturnMsg(final String returnMsg) {
        this.returnMsg = returnMsg;
    }
    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }
    public void setRefundFee(final String refundFee) {
        this.refundFee = refundFee;
    }
    public void setQrCode(final String qrCode) {
        this.qrCode = qrCode;
    }
    public void setNotifyUrl(final String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
    public void setUserId(final String userId) {
        this.userId = userId;
    }
    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }
    /**
     * Stores the Timestamp reference as given, so a caller that later mutates that object also
     * changes this record's value.
     */
    public void setCreateTime(final Timestamp createTime) {
        this.createTime = createTime;
    }
    public void setUpdateTime(final Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Getters return fields as stored, with null for anything never set; no defaults are filled
     * in.
     */
    public Integer getId() {
        return this.id;
    }
    public String getPayVer() {
        return this.payVer;
    }
    public String getPayType() {
        return this.payType;
    }
    public String getServiceId() {
        return this.serviceId;
    }
    public String getMerchantNo() {
        return this.merchantNo;
    }
    public String getTerminalId() {
        return this.terminalId;
    }
    public String getTerminalTrace() {
        return this.terminalTrace;
    }
    public String getTerminalTime() {
        return this.terminalTime;
    }
    public String getAuthNo() {
        return this.authNo;
    }
    public String getTotalFee() {
        return this.totalFee;
    }
    public String getOrderBody() {
        return this.orderBody;
    }
    public String getAttach() {
        return this.attach;
    }
    public String getGoodsDetail() {
        return this.goodsDetail;
    }
    public String getKeySign() {
        return this.keySign;
    }
    public String getOutTradeNo() {
        return this.outTradeNo;
    }
    public String getReturnCode() {
        return this.returnCode;
    }
    public String getResultCode() {
        return this.resultCode;
    }
    public String getReturnMsg() {
        return this.returnMsg;
    }
    public String getEndTime() {
        return this.endTime;
    }
    public String getRefundFee() {
        return this.refundFee;
    }
    public String getQrCode() {
        return this.qrCode;
    }
    public String getNotifyUrl() {
        return this.notifyUrl;
    }
    public String getUserId() {
        return this.userId;
    }
    public String getAccessToken() {
        return this.accessToken;
    }
    public Timestamp getCreateTime() {
        return this.createTime;
    }
    public Timestamp getUpdateTime() {
        return this.updateTime;
    }


}

/*
 * Carries payment data as 47 String properties, each with one getter and one setter, and has no
 * other behaviour. Every value, including amounts, dates, flags and codes, is kept as text, so
 * parsing, formatting, numeric checks and signing all fall to callers. The object makes no split
 * between values sent and values received: any field may be set or read at any time, and a value
 * from earlier use stays until overwritten.
 */
package com.hd.supermarket.model;

/**
 * No equals, hashCode or toString is defined, so two instances with identical fields are unequal
 * and printing one shows only the class name and hash code.
 */
public class LeshuaPayEntity {

    /**
     * No constructor is declared, so a new instance has every field null; no field is final, so
     * one instance can be refilled and reused.
     */
    private String service;
    private String payWay;
    /**
     * This merchantId is a String, while LeshuaPayConfigEntity keeps an Integer merchantId and a
     * String leshuaMerchantId, so copying between them needs the matching field and, for the
     * Integer, an explicit conversion.
     */
    private String merchantId;
    private String thirdOrderId;
    /**
     * amount is text, so "1.00" and "1" are unequal by String.equals though numerically the same;
     * convert with new BigDecimal before comparing or adding, which throws NumberFormatException
     * on non-numeric text.
     */
    private String amount;
    private String jspayFlag;
    private String appid;
    private String subOpenid;
    private String jumpUrl;
    private String notifyUrl;
    private String clientIp;
    private String body;
    private String shopNo;
    private String posNo;
    private String attach;
    private String limitPay;
    private String goodsTag;
    private String goodsDetail;
    private String orderExpiration;
    private String hbFqNum;
    private String frontUrl;
    private String frontFailUrl;
    /**
     * nonceStr and sign are plain strings; this class neither generates nor verifies them, and
     * setting other fields after sign neither clears nor recomputes it.
     */
    private String nonceStr;
    private String sign;
    /**
     * respCode, resultCode and errorCode are unrelated text fields; nothing here checks them
     * against each other, so a caller must decide which to test.
     */
    private String respCode;
    private String respMsg;
    private String resultCode;
    private String errorCode;
    private String errorMsg;
    private String tdCode;
    private String jspayInfo;
    private String jspayUrl;
    private String leshuaOrderId;
    private String authCode;
    private String bankType;
    private String outTransactionId;
    private String channelOrderId;
    /**
     * channelDatetime and orderExpiration are unparsed strings, so string comparison gives time
     * order only when every value has the same fixed-width format.
     */
    private String channelDatetime;
    private String coupon;
    /**
     * These amounts are also text; for example, subtracting "2.00" from "10.00" needs both parsed
     * to BigDecimal to yield 8.00.
     */
    private String settlementAmount;
    private String discountAmount;
    private String promotionDetail;
    private String activeFlag;
    private String buyerPayAmount;
    private String refundAmount;
    private String queryType;
    private String leshuaRefundId;

    /**
     * Getters return the stored String unchanged, null when never set; Strings are immutable, so a
     * returned value cannot alter this object.
     */
    public String getService() {
        return service;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getThirdOrderId() {
        return thirdOrderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getJspayFlag() {
        return jspayFlag;
    }

    public String getAppid() {
        return appid;
    }

    public String getSubOpenid() {
        return subOpenid;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getBody() {
        return body;
    }

    public String getShopNo() {
        return shopNo;
    }

    public String getPosNo() {
        return posNo;
    }

    public String getAttach() {
        return attach;
    }

    public String getLimitPay() {
        return limitPay;
    }

    public String getGoodsTag() {
        return goodsTag;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public String getOrderExpiration() {
        return orderExpiration;
    }

    public String getHbFqNum() {
        return hbFqNum;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public String getFrontFailUrl() {
        return frontFailUrl;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getSign() {
        return sign;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getTdCode() {
        return tdCode;
    }

    public String getJspayInfo() {
        return jspayInfo;
    }

    public String getJspayUrl() {
        return jspayUrl;
    }

    public String getLeshuaOrderId() {
        return leshuaOrderId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBankType() {
        return bankType;
    }

    public String getOutTransactionId() {
        return outTransactionId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getChannelDatetime() {
        return channelDatetime;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getSettlementAmount() {
        return settlementAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getPromotionDetail() {
        return promotionDetail;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public String getBuyerPayAmount() {
        return buyerPayAmount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getLeshuaRefundId() {
        return leshuaRefundId;
    }

    /**
     * Setters overwrite the field with the argument as given, null and empty strings included,
     * with no trimming, length or format check.
     */
    public void setService(String service) {
        this.service = service;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setThirdOrderId(String thirdOrderId) {
        this.thirdOrderId = thirdOrderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setJspayFlag(String jspayFlag) {
        this.jspayFlag = jspayFlag;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSubOpenid(String subOpenid) {
        this.subOpenid = subOpenid;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setPosNo(String posNo) {
        this.posNo = posNo;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setLimitPay(String limitPay) {
        this.limitPay = limitPay;
    }

    public void setGoodsTag(String goodsTag) {
        this.goodsTag = goodsTag;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public void setOrderExpiration(String orderExpiration) {
        this.orderExpiration = orderExpiration;
    }

    public void setHbFqNum(String hbFqNum) {
        this.hbFqNum = hbFqNum;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public void setFrontFailUrl(String frontFailUrl) {
        this.frontFailUrl = frontFailUrl;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTdCode(String tdCode) {
        this.tdCode = tdCode;
    }

    public void setJspayInfo(String jspayInfo) {
        this.jspayInfo = jspayInfo;
    }

    public void setJspayUrl(String jspayUrl) {
        this.jspayUrl = jspayUrl;
    }

    public void setLeshuaOrderId(String leshuaOrderId) {
        this.leshuaOrderId = leshuaOrderId;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setOutTransactionId(String outTransactionId) {
        this.outTransactionId = outTransactionId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public void setChannelDatetime(String channelDatetime) {
        this.channelDatetime = channelDatetime;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setSettlementAmount(String settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setPromotionDetail(String promotionDetail) {
        this.promotionDetail = promotionDetail;
    }

    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    public void setBuyerPayAmount(String buyerPayAmount) {
        this.buyerPayAmount = buyerPayAmount;
    }

    /**
     * Storing a refund amount does not touch amount or any other field; each of the 47 setters
     * changes exactly one field.
     */
    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public void setLeshuaRefundId(String leshuaRefundId) {
        this.leshuaRefundId = leshuaRefundId;
    }

}

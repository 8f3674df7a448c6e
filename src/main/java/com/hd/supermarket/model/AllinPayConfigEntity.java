/*
 * Allinpay terminal configuration record. It holds organisation, app, customer and terminal
 * identifiers, an RSA private key, two status fields and the terminal's location. All values are
 * nullable, with plain accessors and no mapping annotations.
 */
package com.hd.supermarket.model;

public class AllinPayConfigEntity {

    private String orgId;
    private String appId;
    private String cusId;
    private String termno;
    /**
     * Held as a plain String and returned as-is by getRsaPrivateKey; no parsing or key validation
     * happens here.
     */
    private String rsaPrivateKey;
    /**
     * status is a numeric Integer while termstate is free text; the two are set and read
     * independently.
     */
    private Integer status;
    private String termstate;
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * Longitude and Latitude are Strings with capitalised field names. The accessors still use the
     * usual getLongitude and setLatitude forms, so code that reads fields directly sees the
     * capitalised names, while bean-property tools see lower-case ones.
     */
    private String Longitude;
    private String Latitude;

    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setCusId(final String cusId) {
        this.cusId = cusId;
    }

    public void setTermno(final String termno) {
        this.termno = termno;
    }

    public void setRsaPrivateKey(final String rsaPrivateKey) {
        this.rsaPrivateKey = rsaPrivateKey;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setTermstate(final String termstate) {
        this.termstate = termstate;
    }

    public void setProvince(final String province) {
        this.province = province;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setCounty(final String county) {
        this.county = county;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setLongitude(final String Longitude) {
        this.Longitude = Longitude;
    }

    public void setLatitude(final String Latitude) {
        this.Latitude = Latitude;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCusId() {
        return cusId;
    }

    public String getTermno() {
        return termno;
    }

    public String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTermstate() {
        return termstate;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getLatitude() {
        return Latitude;
    }
}

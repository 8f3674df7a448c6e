/*
 * Maps one row of the SHOP table to a JPA entity that holds a shop's identity, owning merchant,
 * contact details, integer status codes for two delivery platforms, business hours, coordinates
 * and payment settings. It has no logic of its own. Each field has a plain setter and getter that
 * write or read it directly. Because @Id sits on a field, the persistence provider reads and
 * writes the fields themselves rather than these accessors. Several timestamps are kept as strings
 * while others are Date values.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 商店基本信息
 */
@Entity
@Table(name ="SHOP")
public class ShopEntity implements Serializable {
    /**
     * With a fixed value, recompiling the class does not by itself make earlier serialized
     * instances unreadable, which a generated default could do once members change.
     */
    private static final long serialVersionUID = 4004507610450831020L;
    
    //商店id
    @Id
    @Column(name = "ID",nullable = false,length =10,unique = true)
    private Integer id;
    //商店内部代码
    @Column(name = "CODE",length=10,nullable =true,unique = true)
    private String code;

    //所属商户id
    @Column(name = "MERCHANT_ID",length=10,nullable =false)
    private Integer merchantId;

    //商店名称
    @Column(name = "NAME",length=50,nullable =false)
    private String name;

    //小区编号
    @Column(name = "AREA_ID",length=10,nullable =true)
    private Integer areaId;

    //商店详情地址
    @Column(name = "ADDRESS",length=100,nullable =true)
    private String address;

    //联系人
    @Column(name = "CONTACT",length=20,nullable =false)
    private String contact;

    //联系手机号
    @Column(name = "MOBILE",length=20,nullable =false)
    private String mobile;

    //固定电话
    @Column(name = "TELEPHONE",length=20,nullable =true)
    private String telephone;

    //月目标
    @Column(name = "monthly_goals",nullable =true)
    private BigDecimal monthlyGoals;

    //商店状态：0正常1歇业/关闭
    @Column(name = "STATUS",length=10,nullable =false)
    private Integer status;

    //是否默认显示界面
    @Column(name = "SHOW_DEFAULT",length=10,nullable =false)
    private Integer showDefault;


    //创建时间
    @Column(name = "CREATE_TIME" ,nullable =false)
    private Date createTime;

    //最近更新时间
    @Column(name = "UPDATE_TIME" ,nullable =false)
    private Date updateTime;

    //是否开启美团外卖: 0开启中 1未开启
    @Column(name = "meituan_status",length=10,nullable =false)
    private Integer meituanStatus;

    //上一次开启操作的时间
    @Column(name = "binding_time",nullable =false)
    private Date bindingTime;

    //门店被映射进来的时间
    @Column(name = "mapping_time",nullable =false)
    private Date mappingTime;

    //数据上一次更新时间
    @Column(name = "lastchangetime",length=20,nullable =true)
    private String lastchangetime;

    //商户服务到期时间
    @Column(name = "overduetime",length=20,nullable =true)
    private String overduetime;

    //是否开启饿了么外卖: 0开启中 1未开启
    @Column(name = "eleme_status",length=10,nullable =false)
    private Integer elemeStatus;

    //上一次饿了么开启操作的时间
    @Column(name = "eleme_binding_time",length=10,nullable =false)
    private Date elemeBindingTime;

    //饿了么门店被映射进来的时间
    @Column(name = "eleme_mapping_time",length=10,nullable =false)
    private Date elemeMappingTime;

    //店铺营业时间（日营业时间起始时间）
    @Column(name = "day_start_time",length=55,nullable =true)
    private String dayStartTime;

    //店铺营业时间（日营业时间起始时间的分钟数）
    @Column(name = "day_start_minute",length=55,nullable =true)
    private Integer dayStartMinute;

    //门店经纬度：经度
    @Column(name = "longitude",nullable =true)
    private String longitude;

    //门店经纬度：纬度
    @Column(name = "latitude",nullable =true)
    private String latitude;

    //支付配置信息：每个十进制位代表一种支付形式（0支持/1不支持）
    @Column(name = "pay_config",nullable =true)
    private Integer payConfig;

    //签名
    private String signature;

    //免费注册来源
    @Column(name = "free_register",nullable =true)
    private Integer freeRegister;


    public void setId(final Integer id) {
        this.id = id;
    }
    /**
     * CODE may be null but is declared unique, so two shops cannot share a non-null code; whether
     * several null codes are allowed depends on the database.
     */
    public void setCode(final String code) {
        this.code = code;
    }
    /**
     * MERCHANT_ID, unlike CODE, is not marked unique, so one merchant can own several shop rows.
     */
    public void setMerchantId(final Integer merchantId) {
        this.merchantId = merchantId;
    }
    public void setName(final String name) {
        this.name = name;
    }
    public void setAreaId(final Integer areaId) {
        this.areaId = areaId;
    }
    public void setAddress(final String address) {
        this.address = address;
    }
    public void setContact(final String contact) {
        this.contact = contact;
    }
    /**
     * MOBILE and CONTACT are declared non-null while TELEPHONE is optional, so a saved shop needs
     * a mobile number but not a landline.
     */
    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }
    public void setTelephone(final String telephone) {
        this.telephone = telephone;
    }
    public void setMonthlyGoals(final BigDecimal monthlyGoals) {
        this.monthlyGoals = monthlyGoals;
    }
    /**
     * The status is an Integer rather than an enum, so any value is accepted here; nothing in this
     * class limits it to the codes named in the field comment.
     */
    public void setStatus(final Integer status) {
        this.status = status;
    }
    public void setShowDefault(final Integer showDefault) {
        this.showDefault = showDefault;
    }
    /**
     * The Date reference is stored as given, not copied, so later changes to the caller's Date
     * object also change this entity; the same holds for every Date setter.
     */
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }
    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }
    /**
     * Per the field comment, 0 is the enabled value. A caller testing for an active binding must
     * therefore compare against 0, not against 1.
     */
    public void setMeituanStatus(final Integer meituanStatus) {
        this.meituanStatus = meituanStatus;
    }
    public void setBindingTime(final Date bindingTime) {
        this.bindingTime = bindingTime;
    }
    public void setMappingTime(final Date mappingTime) {
        this.mappingTime = mappingTime;
    }
    /**
     * lastchangetime and overduetime are strings of up to 20 characters rather than Date values.
     * No parsing or validation happens in this class, and ordering them is textual unless callers
     * convert them.
     */
    public void setLastchangetime(final String lastchangetime) {
        this.lastchangetime = lastchangetime;
    }
    public void setOverduetime(final String overduetime) {
        this.overduetime = overduetime;
    }
    public void setElemeStatus(final Integer elemeStatus) {
        this.elemeStatus = elemeStatus;
    }
    public void setElemeBindingTime(final Date elemeBindingTime) {
        this.elemeBindingTime = elemeBindingTime;
    }
    public void setElemeMappingTime(final Date elemeMappingTime) {
        this.elemeMappingTime = elemeMappingTime;
    }
    /**
     * The start of business is held twice: as text in dayStartTime and as a count in
     * dayStartMinute. Each setter writes only its own field, so a caller changing one must also
     * update the other to keep them in step.
     */
    public void setDayStartTime(final String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }
    public void setDayStartMinute(final Integer dayStartMinute) {
        this.dayStartMinute = dayStartMinute;
    }
    /**
     * Coordinates are stored as strings, so no range check or numeric conversion happens here;
     * callers that need arithmetic must parse them first.
     */
    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }
    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }
    /**
     * Per the field comment, each decimal digit is a separate flag. For example, a value of 10 has
     * a ones digit of 10 % 10 = 0 and a tens digit of 10 / 10 % 10 = 1. This class does no
     * decoding, and because the column is nullable, unboxing a null value for that arithmetic
     * throws NullPointerException.
     */
    public void setPayConfig(final Integer payConfig) {
        this.payConfig = payConfig;
    }
    public void setSignature(final String signature) {
        this.signature = signature;
    }
    public void setFreeRegister(final Integer freeRegister) {
        this.freeRegister = freeRegister;
    }
    /**
     * Getters return wrapper types, so a field that was never set, or that was read from a
     * nullable column, comes back as null, and unboxing it throws NullPointerException.
     */
    public Integer getId() {
        return this.id;
    }
    public String getCode() {
        return this.code;
    }
    public Integer getMerchantId() {
        return this.merchantId;
    }
    public String getName() {
        return this.name;
    }
    public Integer getAreaId() {
        return this.areaId;
    }
    public String getAddress() {
        return this.address;
    }
    public String getContact() {
        return this.contact;
    }
    public String getMobile() {
        return this.mobile;
    }
    public String getTelephone() {
        return this.telephone;
    }
    public BigDecimal getMonthlyGoals() {
        return this.monthlyGoals;
    }
    public Integer getStatus() {
        return this.status;
    }
    public Integer getShowDefault() {
        return this.showDefault;
    }
    /**
     * The returned Date is the same object the entity holds. Modifying it changes the entity's
     * state, and if the entity is managed, that change can be written at the next flush.
     */
    public Date getCreateTime() {
        return this.createTime;
    }
    public Date getUpdateTime() {
        return this.updateTime;
    }
    public Integer getMeituanStatus() {
        return this.meituanStatus;
    }
    public Date getBindingTime() {
        return this.bindingTime;
    }
    public Date getMappingTime() {
        return this.mappingTime;
    }
    public String getLastchangetime() {
        return this.lastchangetime;
    }
    public String getOverduetime() {
        return this.overduetime;
    }
    public Integer getElemeStatus() {
        return this.elemeStatus;
    }
    public Date getElemeBindingTime() {
        return this.elemeBindingTime;
    }
    public Date getElemeMappingTime() {
        return this.elemeMappingTime;
    }
    public String getDayStartTime() {
        return this.dayStartTime;
    }
    public Integer getDayStartMinute() {
        return this.dayStartMinute;
    }
    public String getLongitude() {
        return this.longitude;
    }
    public String getLatitude() {
        return this.latitude;
    }
    public Integer getPayConfig() {
        return this.payConfig;
    }
    public String getSignature() {
        return this.signature;
    }
    /**
     * free_register is nullable, so a shop with no registration source recorded returns null here.
     */
    public Integer getFreeRegister() {
        return this.freeRegister;
    }
}

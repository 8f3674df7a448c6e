/*
 * Maps the MEMBER_ONCE_CARD table, whose rows describe a card offered to members with its name,
 * code, amount, content, commission ratio, validity, cross-store flag, usage mode, status,
 * deletion flag and timestamps. Beyond plain getters and setters, the class adds a non-persisted
 * content field and a toString that prints every field. content and onceCardContent are separate:
 * only onceCardContent is read from and written to the table, while content lives only on the
 * object in memory.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 会员次卡
 */
@Entity
@Table(name = "MEMBER_ONCE_CARD")
public class MemberOnceCardEntity implements Serializable {

    /**
     * Fixed serial version; serialized copies reload only while it matches.
     */
    private static final long serialVersionUID = -8262512671177478375L;

    @Transient
    private String content;

    /**
     * 主键
     */
    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 10)
    private Integer id;
    /**
     * 商家ID
     */
    @Column(name = "MERCHANT_ID", nullable = true, length = 10)
    private Integer merchantId;
    /**
     * 店铺ID
     */
    @Column(name = "SHOP_ID", nullable = true, length = 10)
    private Integer shopId;
    /**
     * 次卡名称
     */
    @Column(name = "ONCE_CARD_NAME", nullable = true, length = 255)
    private String onceCardName;
    /**
     * 次卡编码
     */
    @Column(name = "ONCE_CARD_CODE", nullable = true, length = 255)
    private String onceCardCode;
    /**
     * 次卡金额
     */
    @Column(name = "ONCE_CARD_AMOUNT", nullable = true)
    private BigDecimal onceCardAmount;
    /**
     * 次卡内容
     */
    @Column(name = "ONCE_CARD_CONTENT", nullable = true, length = 1000)
    private String onceCardContent;
    /**
     * 提成比例
     */
    @Column(name = "PUSH_MONEY_RATIO", nullable = true)
    private BigDecimal pushMoneyRatio;
    /**
     * 有效时间
     */
    @Column(name = "VALID_TIME", nullable = true, length = 10)
    private Integer validTime;
    /**
     * 是否跨店，1:是，2:否
     */
    @Column(name = "IS_ACROSS_STORE", nullable = true, length = 10)
    private Integer isAcrossStore;
    /**
     * 是否选择使用次数1代表次数,2代表选择时间
     */
    @Column(name = "is_change_money", nullable = true, length = 10)
    private Integer isChangeMoney;
    /**
     * 是否同步（1.是;2.否）
     */
    @Column(name = "STATUS", nullable = true, length = 2)
    private Integer status;
    /**
     * 是否删除（1.是;2.否）
     */
    @Column(name = "IS_DELETE", nullable = true, length = 10)
    private Integer isDelete;
    /**
     * 创建时间
     */
    @Column(name = "CREATE_TIME", nullable = true)
    private Timestamp createTime;
    /**
     * 更新时间
     */
    @Column(name = "UPDATE_TIME", nullable = true)
    private Timestamp updateTime;

    public String getContent() {
        return content;
    }

    /**
     * Sets only the in-memory content; to change what is stored, use setOnceCardContent.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public Integer getIsChangeMoney() {
        return isChangeMoney;
    }

    public void setIsChangeMoney(Integer isChangeMoney) {
        this.isChangeMoney = isChangeMoney;
    }

    public String getOnceCardContent() {
        return onceCardContent;
    }

    /**
     * The stored column allows 1000 characters; the setter does not enforce this, so longer text
     * is checked only by the database.
     */
    public void setOnceCardContent(String onceCardContent) {
        this.onceCardContent = onceCardContent;
    }

    /**
     * The key has no generated-value annotation, so an id must be set before insert.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Integer merchantId) {
        this.merchantId = merchantId;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getOnceCardName() {
        return onceCardName;
    }

    public void setOnceCardName(String onceCardName) {
        this.onceCardName = onceCardName;
    }

    public String getOnceCardCode() {
        return onceCardCode;
    }

    public void setOnceCardCode(String onceCardCode) {
        this.onceCardCode = onceCardCode;
    }

    public BigDecimal getOnceCardAmount() {
        return onceCardAmount;
    }

    /**
     * The amount is stored as given; no scale or rounding is applied here.
     */
    public void setOnceCardAmount(BigDecimal onceCardAmount) {
        this.onceCardAmount = onceCardAmount;
    }

    public BigDecimal getPushMoneyRatio() {
        return pushMoneyRatio;
    }

    public void setPushMoneyRatio(BigDecimal pushMoneyRatio) {
        this.pushMoneyRatio = pushMoneyRatio;
    }

    public Integer getValidTime() {
        return validTime;
    }

    public void setValidTime(Integer validTime) {
        this.validTime = validTime;
    }

    public Integer getIsAcrossStore() {
        return isAcrossStore;
    }

    /**
     * Stored as given; the class does not check for the 1 and 2 values the field comment lists.
     */
    public void setIsAcrossStore(Integer isAcrossStore) {
        this.isAcrossStore = isAcrossStore;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Every column here, timestamps included, is declared nullable, so nothing forces these to be
     * set before a write.
     */
    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds one line by concatenating every field in declaration order, starting with the
     * transient content; string fields are wrapped in single quotes and nulls print as the word
     * null. Example: a new entity with only id 5 set prints MemberOnceCardEntity{content='null',
     * id=5, merchantId=null, and so on through updateTime=null}.
     */
    @Override
    public String toString() {
        return "MemberOnceCardEntity{" +
                "content='" + content + '\'' +
                ", id=" + id +
                ", merchantId=" + merchantId +
                ", shopId=" + shopId +
                ", onceCardName='" + onceCardName + '\'' +
                ", onceCardCode='" + onceCardCode + '\'' +
                ", onceCardAmount=" + onceCardAmount +
                ", onceCardContent='" + onceCardContent + '\'' +
                ", pushMoneyRatio=" + pushMoneyRatio +
                ", validTime=" + validTime +
                ", isAcrossStore=" + isAcrossStore +
                ", isChangeMoney=" + isChangeMoney +
                ", status=" + status +
                ", isDelete=" + isDelete +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}

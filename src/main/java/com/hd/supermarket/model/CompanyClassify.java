/*
 * Serializable category for business contacts, holding an id, owning merchant, category name,
 * parent link, depth level and contact type through plain accessors.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Id;

/**
 * 往来单位分类实体类
 */
public class CompanyClassify implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;


    @Id
    private Long id;

    /**
     * 所属商户Id
     */
    private Long merchantId;

    /**
     * 往来单位分类名称
     */
    private String companyClassifyName;

    /**
     * 父级节点
     */
    private Integer parentLevel;

    /**
     * 层级
     */
    private Integer level;
    /**
     * 往来单位类型
     */
    private int contactType;

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public String getCompanyClassifyName() {
        return companyClassifyName;
    }

    public Integer getParentLevel() {
        return parentLevel;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * contactType is a primitive int, so it is never null and reads 0 until set, unlike the
     * Integer fields parentLevel and level.
     */
    public int getContactType() {
        return contactType;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setCompanyClassifyName(final String companyClassifyName) {
        this.companyClassifyName = companyClassifyName;
    }

    public void setParentLevel(final Integer parentLevel) {
        this.parentLevel = parentLevel;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public void setContactType(final int contactType) {
        this.contactType = contactType;
    }
}

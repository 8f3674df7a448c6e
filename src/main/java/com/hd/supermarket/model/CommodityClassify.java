/*
 * Serializable commodity category node with an id, owning merchant, name, parent link and depth
 * level. It has accessors and a toString that lists all five fields.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Id;

/**
 * 商品分类实体类
 */
public class CommodityClassify implements Serializable {

    /**
     * Keep this constant unchanged so that previously serialized instances still deserialize after
     * the class changes.
     */
    private static final long serialVersionUID = -7983014846413680283L;


    @Id
    private Long id;

    /**
     * 所属商户Id
     */
    private Long merchantId;

    /**
     * 分类名称
     */
    private String name;

    /**
     * 父级节点
     */
    private Long parentLevel;

    /**
     * 层级
     */
    private Integer level;

    public Long getId() {
        return id;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public String getName() {
        return name;
    }

    public Long getParentLevel() {
        return parentLevel;
    }

    /**
     * level is a nullable Integer; nothing here ties it to parentLevel.
     */
    public Integer getLevel() {
        return level;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setParentLevel(final Long parentLevel) {
        this.parentLevel = parentLevel;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "CommodityClassify(id=" + this.getId() + ", merchantId=" + this.getMerchantId() + ", name=" + this.getName() + ", parentLevel=" + this.getParentLevel() + ", level=" + this.getLevel() + ")";
    }
}

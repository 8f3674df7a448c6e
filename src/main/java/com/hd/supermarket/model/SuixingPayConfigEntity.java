/*
 * JPA entity for SUIXING_PAY_CONFIG, one payment configuration per shop. Lombok generates getters
 * and setters for every field. Two fields are @Transient and live only in memory.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * 随行付配置
 */
@Getter
@Setter
@Entity
@Table(name="SUIXING_PAY_CONFIG")
public class SuixingPayConfigEntity implements Serializable {
    private static final long serialVersionUID = 5961439389539577071L;

	/**
	 * Not persisted; it is lost when the entity is reloaded from the database.
	 */
	@Transient
	private Integer merchantId;

    /**
     * Shop id is the primary key, so each shop has at most one row and the caller supplies the
     * value.
     */
    @Id
    @Column(name = "SHOP_ID", nullable = false, length = 10)
    private Integer shopId;

    @Column(name = "ORG_ID", nullable = false, length = 255)
    private String orgId;

    @Column(name = "MNO", nullable = false, length = 255)
    private String mno;

    @Column(name = "STORE_NUM", nullable = false, length = 255)
    private String storeNum;

    @Column(name = "STATUS", nullable = false, length = 10)
    private Integer status;

    @Column(name = "wx_sub_mch", nullable = false, length = 255)
    private String wxSubMch;

    @Column(name = "zfb_sub_mch", nullable = false, length = 255)
    private String zfbSubMch;
	
	/**
	 * Nullable, unlike the payment identifiers above, so a stored row may carry no value here.
	 */
	@Column(name = "allow_full_reduction", nullable = true, length = 10)
    private Integer allowFullReduction;

    @Column(name = "full_reduction_commodities", nullable = true, length = 2000)
    private String fullReductionCommodities;

	@Column(name = "CREATE_TIME", nullable = true, length = 19)
	private String createTime;

	@Column(name = "UPDATE_TIME", nullable = true, length = 19)
	private String updateTime;
	
	/**
	 * In-memory only, like merchantId; no column holds it.
	 */
	@Transient
	private Integer createBy;
}

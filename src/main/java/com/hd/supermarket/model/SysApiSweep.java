/*
 * JPA entity for SYS_API_SWEEP, storing a merchant's and shop's payment API settings. The
 * class-level @Getter covers every instance field, and each persisted field gets its own @Setter.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 扫呗接口配置
 */
@Entity
@Table(name = "SYS_API_SWEEP")
@Getter
public class SysApiSweep implements Serializable {
	private static final long serialVersionUID = 3757504252764783356L;

	/**
	 * Unique, non-null key with no generation strategy, so it must be set before an insert.
	 */
	@Id
	@Column(name = "SWEEP_ID", unique = true, nullable = false, length = 10)
	@Setter
	private Integer sweepId;

	@Column(name = "MERCHANT_ID", nullable = false, length = 10)
	@Setter
	private Integer merchantId;

	@Column(name = "SHOP_ID", nullable = false, length = 10)
	@Setter
	private Integer shopId;

	/**
	 * The merchant number, terminal id, access token, pay URL and display names are all nullable,
	 * so a row may exist before they are filled in.
	 */
	@Column(name = "MERCHANT_NO", nullable = true, length = 254)
	@Setter
	private String merchantNo;

	@Column(name = "TERMINAL_ID", nullable = true, length = 254)
	@Setter
	private String terminalId;

	@Column(name = "ACCESS_TOKEN", nullable = true, length = 254)
	@Setter
	private String accessToken;

	@Column(name = "PAYURL", nullable = true, length = 254)
	@Setter
	private String payurl;

	@Column(name = "saobei_merchant_name", nullable = true, length = 100)
	@Setter
	private String saobeiMerchantName;

	@Column(name = "saobei_shop_name", nullable = true, length = 100)
	@Setter
	private String saobeiShopName;

}

/*
 * JPA entity for the SHOP_SETTING table, holding per-shop options tied to a merchant and a shop
 * id; Lombok @Data generates accessors, equals, hashCode and toString from all fields.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 店铺设置表
 */
@Entity
@Table(name="SHOP_SETTING")
@Data
public class ShopSettingEntity implements Serializable {

	@Id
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

	/*
	  是否抹零
	 */
	private String wipeZero;

	/*
	  默认整单折扣对象
	 */
	@Column(name = "all_discount_obj", nullable = true, length = 255)
	private String allDiscountObj;

}

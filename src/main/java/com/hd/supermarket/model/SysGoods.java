/*
 * Serializable goods record with Lombok getters, setters and toString; it has no @Entity, so the
 * @Id only marks its key for mappers.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 商品
 */
@Getter
@Setter
@ToString
public class SysGoods implements Serializable{

	private static final long serialVersionUID = -7946909550836252909L;
	@Id
	private Long id;

	/**
	 *商品名称
	 */
	private String itemName;

	/**
	 * 单位
 	 */
	private String unitNo;

	/**
	 *规格
	 */
	private Double itemSize;

	/**
	 *拼音码
	 */
	private String pym;

	/**
	 *条形码
	 */
	private String barcode;

	/**
	 * Plain text field with no column mapping or length limit declared here.
	 */
	private String itemArea;

	/**
	 *图片地址
	 */
	private String image;
}

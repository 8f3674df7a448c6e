/*
 * Plain user data class whose Lombok getters and setters cover every field. The @Id marks the key,
 * and one field is @Transient and kept out of persistence.
 */
package com.hd.supermarket.model;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class User {

	/**
	 * Identifier with no generation strategy declared in this class.
	 */
	@Id
	private Long id;
	/**
	 *用户编号
	 */
	private String code;

	/**
	 * 用户所在公司id
	 */
	private Long merchantId;

	/**
	 * 用户所在门店id
	 */
	private Long shopId;
	
	/**
	 * 身份
	 */
	private Integer identity;
	
	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 密码盐
	 */
	private String salt;

	/**
	 * 城市
	 */
	private Integer city;

	/**
	 * 状态
	 */
	private Integer status;

	/**
	 * 创建时间
	 */
	private Date createTime;

	/**
	 * 修改时间
	 */
	private Date updateTime;

	/**
	 * 性别
	 */
	private Integer gendar;
	
	/*
	 * 出生年月日
	 */
	private String birthday;
	
	/*
	 * 现居住地址
	 */
	private String address;
	
	/*
	 * qq
	 */
	private String qq;
	
	/*
	 * 微信
	 */
	private String wechat;
	
	/*
	 * 微信唯一标识
	 */
	private String openid;
	
	/*
	 * 民族
	 */
	private String nation;

	/*
	 * 学历
	 */
	private Integer eduction;
	
	/*
	 * 真实姓名
	 */
	private String realName;
	
	/*
	 * 是否首次登录
	 */
	private Integer isfirstlogin;
	
	/**
	 * 版本类型
	 */
	private Integer versionType;
	
	/*
	 * 管理门店
	 */
	private String managementStore;
	
	/**
	 * 身份证号码
	 */
	private String idCardNo;

	/**
	 * Transient: mappers skip this field, so its value is never read from or written to storage.
	 */
	@Transient
	private Integer deleted;

}

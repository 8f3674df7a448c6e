/*
 * Maps one row of the OPERATE_LOG table through JPA. No field carries @Column, so each field is
 * mapped to a column named by the provider's default naming rules. The class only holds values and
 * has getters and setters with no checks or defaults.
 */
package com.hd.supermarket.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "OPERATE_LOG")
@Entity
public class OperateLogEntity {
	
	/**
	 * No generation strategy is declared, so logId has to be assigned before the entity is
	 * persisted.
	 */
	@Id
	private Integer logId;//编号
	private Integer type;//操作类型
	private String typeName;//操作名称
	private Integer sourceId;//业务编号
	private Integer employeeId;//操作人
	private Integer authorizationEmployeeId;//授权人
	/**
	 * The field and its accessors keep this spelling. Renaming any of them changes the default
	 * column name and the property name that callers use.
	 */
	private String reamrks;//备注
	private Date createTime;
	/**
	 * isDeleted and isUpload are Integer, not boolean, so a value that is never set stays null
	 * rather than 0.
	 */
	private Integer isDeleted;
	private Integer isUpload;
	private String reason;
	private Integer shopId;
	private Integer merchantId;//商户id


	public Integer getLogId() {
		return logId;
	}
	public Integer getType() {
		return type;
	}
	public String getTypeName() {
		return typeName;
	}
	public Integer getSourceId() {
		return sourceId;
	}
	public Integer getEmployeeId() {
		return employeeId;
	}
	public Integer getAuthorizationEmployeeId() {
		return authorizationEmployeeId;
	}
	public String getReamrks() {
		return reamrks;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Integer getIsDeleted() {
		return isDeleted;
	}
	public Integer getIsUpload() {
		return isUpload;
	}
	public String getReason() {
		return reason;
	}
	public Integer getShopId() {
		return shopId;
	}
	public Integer getMerchantId() {
		return merchantId;
	}
	public void setLogId(final Integer logId) {
		this.logId = logId;
	}
	public void setType(final Integer type) {
		this.type = type;
	}
	public void setTypeName(final String typeName) {
		this.typeName = typeName;
	}
	public void setSourceId(final Integer sourceId) {
		this.sourceId = sourceId;
	}
	public void setEmployeeId(final Integer employeeId) {
		this.employeeId = employeeId;
	}
	public void setAuthorizationEmployeeId(final Integer authorizationEmployeeId) {
		this.authorizationEmployeeId = authorizationEmployeeId;
	}
	public void setReamrks(final String reamrks) {
		this.reamrks = reamrks;
	}
	public void setCreateTime(final Date createTime) {
		this.createTime = createTime;
	}
	public void setIsDeleted(final Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	public void setIsUpload(final Integer isUpload) {
		this.isUpload = isUpload;
	}
	public void setReason(final String reason) {
		this.reason = reason;
	}
	public void setShopId(final Integer shopId) {
		this.shopId = shopId;
	}
	public void setMerchantId(final Integer merchantId) {
		this.merchantId = merchantId;
	}
	
    

}

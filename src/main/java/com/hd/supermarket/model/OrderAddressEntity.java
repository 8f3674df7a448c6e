/*
 * Maps a delivery record of the ORDER_ADDRESS table through JPA: recipient name, phone and
 * address, shipper details, delivery number and a set of time fields. Most fields carry explicit
 * column names and lengths. Two fields are @Transient and live only in memory, and two have no
 * annotation and fall back to default mapping. Every time value is held as a String, so nothing
 * here parses or compares times.
 */
package com.hd.supermarket.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ORDER_ADDRESS")
public class OrderAddressEntity implements Serializable {

	private static final long serialVersionUID = -4998625834822464438L;
	/**
	 * No generation strategy is declared, so the id must be assigned before persisting. The unique
	 * and nullable settings only shape a schema generated by JPA and are not checked here.
	 */
	@Id
	@Column(name = "ID", unique = true, nullable = false, length = 10)
	private Integer id;
	@Transient
	private Integer merchantId;
	@Transient
	private Integer shopId;
	/**
	 * The order reference is a String, unlike the Integer ids. With unique=true, a JPA-generated
	 * schema allows at most one address row per order.
	 */
	@Column(name = "ORDER_ID", unique = true, nullable = false, length = 10)
	private String orderId;
	@Column(name = "EMPLOYEE_ID", nullable = true, length = 10)
	private Integer employeeId;
	@Column(name = "address_id", nullable = true, length = 30)
	private String addressId;
	@Column(name = "NAME", nullable = true, length = 55)
	private String name;
	/**
	 * length=11 sets the column size in a generated schema only. This class does not reject a
	 * longer phone string, which may then fail at the database.
	 */
	@Column(name = "PHONE", nullable = true, length = 11)
	private String phone;
	@Column(name = "GIVE_ADDRESS", nullable = true, length = 255)
	private String giveAddress;
	@Column(name = "shipper_name", nullable = true, length = 255)
	private String shipperName;
	@Column(name = "shipper_phone", nullable = true, length = 255)
	private String shipperPhone;
	/**
	 * The times from here on are stored as text, so their format is whatever the caller writes.
	 * Sorting them compares characters, not instants.
	 */
	@Column(name = "DOWN_ORDER_TIME", nullable = true, length = 55)
	private String downOrderTime;
	@Column(name = "DELIVERY_TIME", nullable = true, length = 55)
	private String deliveryTime;
	@Column(name = "DELIVERY_NO", nullable = true, length = 55)
	private String deliveryNo;
	@Column(name = "ARRIVE_TIME", nullable = true, length = 55)
	private String arriveTime;
	/**
	 * In JPA, length has no effect on an Integer column; limitMinute is stored as a plain number
	 * or as null.
	 */
	@Column(name = "LIMIT_MINUTE", nullable = true, length = 10)
	private Integer limitMinute;
	@Column(name = "APPOINT_DELIVERY_TIME", nullable = true, length = 10)
	private String appointDeliveryTime;
	@Column(name = "STATUS", nullable = true, length = 10)
	private Integer status;
	@Column(name = "delivery_type", nullable = true, length = 10)
	private Integer deliveryType;
	@Column(name = "receive_order_time", nullable = true, length = 55)
	private String receiveOrderTime;
	private Integer uploaded;
	private Integer deleted;

	public Integer getId() {
		return id;
	}

	public Integer getMerchantId() {
		return merchantId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public String getOrderId() {
		return orderId;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getGiveAddress() {
		return giveAddress;
	}

	public String getShipperName() {
		return shipperName;
	}

	public String getShipperPhone() {
		return shipperPhone;
	}

	public String getDownOrderTime() {
		return downOrderTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getDeliveryNo() {
		return deliveryNo;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public Integer getLimitMinute() {
		return limitMinute;
	}

	public String getAppointDeliveryTime() {
		return appointDeliveryTime;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getDeliveryType() {
		return deliveryType;
	}

	public String getReceiveOrderTime() {
		return receiveOrderTime;
	}

	public Integer getUploaded() {
		return uploaded;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public void setMerchantId(final Integer merchantId) {
		this.merchantId = merchantId;
	}

	public void setShopId(final Integer shopId) {
		this.shopId = shopId;
	}

	public void setOrderId(final String orderId) {
		this.orderId = orderId;
	}

	public void setEmployeeId(final Integer employeeId) {
		this.employeeId = employeeId;
	}

	public void setAddressId(final String addressId) {
		this.addressId = addressId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public void setGiveAddress(final String giveAddress) {
		this.giveAddress = giveAddress;
	}

	public void setShipperName(final String shipperName) {
		this.shipperName = shipperName;
	}

	public void setShipperPhone(final String shipperPhone) {
		this.shipperPhone = shipperPhone;
	}

	public void setDownOrderTime(final String downOrderTime) {
		this.downOrderTime = downOrderTime;
	}

	public void setDeliveryTime(final String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public void setDeliveryNo(final String deliveryNo) {
		this.deliveryNo = deliveryNo;
	}

	public void setArriveTime(final String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public void setLimitMinute(final Integer limitMinute) {
		this.limitMinute = limitMinute;
	}

	public void setAppointDeliveryTime(final String appointDeliveryTime) {
		this.appointDeliveryTime = appointDeliveryTime;
	}

	public void setStatus(final Integer status) {
		this.status = status;
	}

	public void setDeliveryType(final Integer deliveryType) {
		this.deliveryType = deliveryType;
	}

	public void setReceiveOrderTime(final String receiveOrderTime) {
		this.receiveOrderTime = receiveOrderTime;
	}

	public void setUploaded(final Integer uploaded) {
		this.uploaded = uploaded;
	}

	public void setDeleted(final Integer deleted) {
		this.deleted = deleted;
	}

}

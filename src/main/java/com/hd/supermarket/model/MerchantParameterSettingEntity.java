/*
 * Stores per-merchant parameters in MERCHANT_PARAMETER_SETTING: meal-box pricing, delivery fee
 * with a free-delivery threshold, switches for the purchase and sales interfaces, a public/private
 * key pair, self-service checkout image sizes, print settings for each document type held as
 * strings of up to 1024 characters, and a client price setting. Each field has one getter and one
 * setter that assign directly, with no validation, defaults or timestamp handling, so callers fill
 * creatTime and updateTime themselves. The row has its own ID and carries MERCHANT_ID as an
 * ordinary column, so finding a merchant's settings means querying MERCHANT_ID rather than looking
 * up by id.
 */
package com.hd.supermarket.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 实体对象：商家参数表
 */
@Entity
@Table(name = "MERCHANT_PARAMETER_SETTING")
public class MerchantParameterSettingEntity implements Serializable {

    /**
     * An explicit value keeps stored serialized instances readable across compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = 6364782925562618204L;

    /*
     *id
     */
    @Id
    @Column(name = "ID", unique = true, nullable = false, length = 10)
    private Integer     id;
    /**
     * 商家id
     */
    @Column(name = "MERCHANT_ID", nullable = false, length = 10)
    private Integer     merchantId;
    /**
     * 餐盒套设置：0关，1开
     */
    @Column(name = "MEAL_BOX_SET", nullable = true, length = 10)
    private Integer     mealBoxSet;
    /**
     * 餐盒套价格
     */
    @Column(name = "BOX_PRICE", nullable = true, length = 10)
    private BigDecimal  boxPrice;
    /**
     * 配送费用
     */
    @Column(name = "SEND_PRICE", nullable = true, length = 10)
    private BigDecimal  sendPrice;
    /**
     * 满多少免配送费用
     */
    @Column(name = "UP_TO_SEND_PRICE", nullable = true, length = 10)
    private BigDecimal  upToSendPrice;
    /**
     * 是否启用采购接口（0：否；1：是）
     */
    @Column(name = "supplier_apply", nullable = true, length = 1)
    private Integer     supplierApply;
    /**
     * 是否启用销售接口（0：否；1：是）
     */
    @Column(name = "client_apply", nullable = true, length = 1)
    private Integer     clientApply;
    /**
     * 建档时间
     */
    @Column(name = "CREAT_TIME", nullable = true, length = 19)
    private Date        creatTime;
    /**
     * 更新时间
     */
    @Column(name = "UPDATE_TIME", nullable = true, length = 19)
    private Date        updateTime;

    /**
     * 公钥
     */
    @Column(name = "app_public_key", nullable = true, length = 1024)
    private String      appPublicKey;

    /**
     * 私钥
     */
    @Column(name = "app_private_key", nullable = true, length = 1024)
    private String      appPrivateKey;
    
    /**
     * 自助收银台上传的图片尺寸  8080/1080
     */
    @Column(name = "self_service_checkout_images", nullable = true, length = 1024)
    private String      selfServiceCheckoutImages;
    
    /**
     * 打印小票单小票
     */
    @Column(name = "print_receipt_order", nullable = true, length = 1024)
    private String  printReceiptOrder;

    /**
     * 打印小票在线订单
     */
    @Column(name = "print_online_order", nullable = true, length = 1024)
    private String printOnlineOrder;

    /**
     * 打印小票采购
     */
    @Column(name = "print_purchase_order", nullable = true, length = 1024)
    private String printPurchaseOrder;

    /**
     * 打印小票物料单
     */
    @Column(name = "print_material_order", nullable = true, length = 1024)
    private String printMaterialOrder;

    /**
     * 打印小票调拨单
     */
    @Column(name = "print_allocation_order", nullable = true, length = 1024)
    private String printAllocationOrder;

    /**
     * 打印小票报损单
     */
    @Column(name = "print_loss_order", nullable = true, length = 1024)
    private String printLossOrder;

    /**
     * 打印小票成本单
     */
    @Column(name = "print_cost_order", nullable = true, length = 1024)
    private String printCodeOrder;

    /**
     * 打印小票库存单
     */
    @Column(name = "print_inventory_order", nullable = true, length = 1024)
    private String printInventoryOrder;

    /**
     * 打印拆/组包单
     */
    @Column(name = "print_pack_split_order", nullable = true, length = 1024)
    private String printPackSplitOrder;
    
    /**
     * The only field without a doc comment; no allowed values are stated for it in this class.
     */
    @Column(name = "client_price_config", nullable = true, length = 1)
    private Integer     clientPriceConfig;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * MERCHANT_ID is non-null but not marked unique, so nothing in this mapping stops two rows
	 * from carrying the same merchant.
	 */
	public Integer getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Integer merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * 0 is off and 1 is on. boxPrice is stored independently, so a price can remain stored while
	 * the switch is off.
	 */
	public Integer getMealBoxSet() {
		return mealBoxSet;
	}

	public void setMealBoxSet(Integer mealBoxSet) {
		this.mealBoxSet = mealBoxSet;
	}

	public BigDecimal getBoxPrice() {
		return boxPrice;
	}

	public void setBoxPrice(BigDecimal boxPrice) {
		this.boxPrice = boxPrice;
	}

	public BigDecimal getSendPrice() {
		return sendPrice;
	}

	public void setSendPrice(BigDecimal sendPrice) {
		this.sendPrice = sendPrice;
	}

	/**
	 * Both this threshold and sendPrice are nullable BigDecimal values, so a null threshold and a
	 * zero threshold are distinct states for readers to tell apart.
	 */
	public BigDecimal getUpToSendPrice() {
		return upToSendPrice;
	}

	public void setUpToSendPrice(BigDecimal upToSendPrice) {
		this.upToSendPrice = upToSendPrice;
	}

	public Integer getSupplierApply() {
		return supplierApply;
	}

	public void setSupplierApply(Integer supplierApply) {
		this.supplierApply = supplierApply;
	}

	/**
	 * The accessor keeps the column's CREAT spelling, so property-based bindings must use
	 * creatTime.
	 */
	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public Integer getClientApply() {
		return clientApply;
	}

	public void setClientApply(Integer clientApply) {
		this.clientApply = clientApply;
	}

	/**
	 * There is no lifecycle callback in this class, so an update leaves this unchanged unless the
	 * caller sets it.
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * The key text is a plain String of up to 1024 characters; longer text does not fit the
	 * declared column length.
	 */
	public String getAppPublicKey() {
		return appPublicKey;
	}

	public void setAppPublicKey(String appPublicKey) {
		this.appPublicKey = appPublicKey;
	}

	public String getAppPrivateKey() {
		return appPrivateKey;
	}

	public void setAppPrivateKey(String appPrivateKey) {
		this.appPrivateKey = appPrivateKey;
	}

	public String getSelfServiceCheckoutImages() {
		return selfServiceCheckoutImages;
	}

	public void setSelfServiceCheckoutImages(String selfServiceCheckoutImages) {
		this.selfServiceCheckoutImages = selfServiceCheckoutImages;
	}

	public String getPrintReceiptOrder() {
		return printReceiptOrder;
	}

	public void setPrintReceiptOrder(String printReceiptOrder) {
		this.printReceiptOrder = printReceiptOrder;
	}

	public String getPrintOnlineOrder() {
		return printOnlineOrder;
	}

	public void setPrintOnlineOrder(String printOnlineOrder) {
		this.printOnlineOrder = printOnlineOrder;
	}

	public String getPrintPurchaseOrder() {
		return printPurchaseOrder;
	}

	public void setPrintPurchaseOrder(String printPurchaseOrder) {
		this.printPurchaseOrder = printPurchaseOrder;
	}

	public String getPrintMaterialOrder() {
		return printMaterialOrder;
	}

	public void setPrintMaterialOrder(String printMaterialOrder) {
		this.printMaterialOrder = printMaterialOrder;
	}

	public String getPrintAllocationOrder() {
		return printAllocationOrder;
	}

	public void setPrintAllocationOrder(String printAllocationOrder) {
		this.printAllocationOrder = printAllocationOrder;
	}

	public String getPrintLossOrder() {
		return printLossOrder;
	}

	public void setPrintLossOrder(String printLossOrder) {
		this.printLossOrder = printLossOrder;
	}

	/**
	 * Reads the print_cost_order column. Property-name bindings use printCodeOrder, while SQL must
	 * use print_cost_order.
	 */
	public String getPrintCodeOrder() {
		return printCodeOrder;
	}

	public void setPrintCodeOrder(String printCodeOrder) {
		this.printCodeOrder = printCodeOrder;
	}

	public String getPrintInventoryOrder() {
		return printInventoryOrder;
	}

	public void setPrintInventoryOrder(String printInventoryOrder) {
		this.printInventoryOrder = printInventoryOrder;
	}

	public String getPrintPackSplitOrder() {
		return printPackSplitOrder;
	}

	public void setPrintPackSplitOrder(String printPackSplitOrder) {
		this.printPackSplitOrder = printPackSplitOrder;
	}

	public Integer getClientPriceConfig() {
		return clientPriceConfig;
	}

	public void setClientPriceConfig(Integer clientPriceConfig) {
		this.clientPriceConfig = clientPriceConfig;
	}
	
}

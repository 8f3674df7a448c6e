/*
 * Carries one stock document (purchase, supplier return, inventory, allocation, loss and similar,
 * chosen by type) with its header fields, line items and linked documents. Several getters fill
 * missing values lazily and cache them in the fields: merchant settings and supplier details come
 * from services obtained through GetSqlite, and defaults come from ConfigProperties and the
 * current Session. The linked-document setters route one value into one of three field pairs
 * according to type, so type must be set before they are called. setCompanyInfo keeps the flat
 * supplier fields in step with the nested object.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.MerchantParameterSettingEntity;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the remaining accessors, equals, hashCode and toString; the getters and setters
 * written below replace the generated ones for those fields.
 */
@Data
public class GoodsOrderDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String payload;

    private Integer status;

    /**
     * 所有人
     */
    private Long owner;

    private Integer deleted;

    /**
     * 创建人
     */
    private String createdBy;

    /**
     * 创建时间
     */
    private String createdTime;

    /**
     * 更新人
     */
    private String updatedBy;

    /**
     * 更新时间
     */
    private String updatedTime;

    private String remark;

    /**
     * 所属商户id
     */
    private Long merchantId;

    /**
     * 所属门店id
     */
    private Long shopId;

    /**
     * 所属门店名称
     */
    private String shopName;

    /**
     * 供应商ID
     */
    private Long companyId;

    /**
     * 供应商名称
     */
    private String companyName;

    /**
     * 关联的 采购/供应商退货 单据ID
     */
    private Long unionPurchaseId;

    /**
     * 关联的 采购/供应商退货 单据水码
     */
    private String unionPurchaseWaterCode;

    /**
     * 关联单据类型
     */
    private StockType unionType;

    /**
     * 单据类型 {@link StockType}
     */
    private StockType type;

    /**
     * 单据水码
     */
    private String waterCode;

    // 审核数据
    /**
     * 审核完成时间
     */
    private String reviewTime;

    /**
     * 审核人ID
     */
    private Long reviewEmployeeId;

    /**
     * 审核人姓名
     */
    private String reviewEmployeeName;

    /**
     * 经手人ID
     */
    private Long handleEmployeeId;

    /**
     * 经手人名称
     */
    private String handleEmployeeName;

    /**
     * 仓管员ID
     */
    private Long warehouseKeeperId;

    /**
     * 仓管员名
     */
    private String warehouseKeeperName;

    // 业绩归属人
    /**
     * 业绩归属人ID
     */
    private Long purchaseEmployeeId;

    /**
     * 业绩归属人名称
     */
    private String purchaseEmployeeName;

    /**
     * 采购时间
     */
    private String purchaseTime;

    /**
     * 合计金额
     */
    private BigDecimal totalAmount;

    /**
     * 合计数量
     */
    private BigDecimal totalCount;

    /**
     * 订货数
     */
    private BigDecimal bookingCount;

    /**
     * 赠送金额
     */
    private BigDecimal giveAmount;

    /**
     * 赠送数
     */
    private BigDecimal giveCount;

    /**
     * 实际数量
     */
    private BigDecimal effectiveCount;

    /**
     * 实际金额
     */
    private BigDecimal effectiveAmount;
    // 结算情况
    /**
     * 结算时间
     */
    private String settlementTime;

    /**
     * 备注
     */
    private String note;

    /**
     * 批量改价格类型
     */
    private Integer batchEditPriceType;

    /**
     * 销售价百分比
     */
    private Integer salesPricePercent;

    /**
     * 账单信息
     */
    private CompanyBillDto companyBill;

    /**
     * 审单备注
     */
    private String umpireNote;

    /**
     * 凭证相关
     */
    private String images;

    private CompanyInfoDto companyInfo;

    /**
     * 地址
     */
    private String address;

    /**
     * 联系人
     */
    private String linkMan;

    /**
     * 联系人电话
     */
    private String lingManTel;

    private Long splitGoodsId;

    private Long startItemId;

    private Long selectedItemId;

    List<GoodsItemDto> orderItems;

    /**
     * 单据流程步骤 0~4
     */
    private Integer step;

    // 关联的 盘点单据水码
    private String backupsWaterCode;
    // 关联的盘点单据ID
    private Long unionBackupsId;

    // 转出门店
    private Long outShopId;

    private String outShopName;

    // 转入门店
    private Long inShopId;

    private String inShopName;

    private Long unionApplicationId;

    /**
     * 关联申请单水码
     */
    private String unionApplicationWaterCode;

    /**
     * A primitive, so it reads as 0 until set, unlike the nullable Integer fields.
     */
    private int purchaseStatus;

    /**
     * 备注
     */
    private String notes;

    /**
     * 报损单类型
     */
    private StockLossType stockLossType;

    private Long createEmployeeId;
    private String createEmployeeName;
    private String createTime;

    /**
     * 乐观锁
     */
    private String version;

    /**
     * Left null until set; the getter below reports null as false.
     */
    private Boolean hasCheckOut;  // 是否已经加入账单

    /**
     * Caches the merchant setting loaded by getBatchEditPriceType; being transient, it is not
     * serialized and is loaded again after deserialization.
     */
    @Transient
    @EqualsAndHashCode.Include
    private transient MerchantParameterSettingEntity settingEntity;

    @Transient
    private List<CompanySettlementDetail> companySettlementDetails;

    private CompanySettlementDetailDto CompanySettlementDetailDto;

    private String inventoryIds; // 盘点单id的集合

    private String deleteIds; // 删除的订单行id

    private List<PaymenRecordDto> paymentRecordDetails;  //费用项记录集合


    private StockBackupsDto stockBackupsDto;

    public Boolean getHasCheckOut() {
        if (null == hasCheckOut) {
            return false;
        }
        return hasCheckOut;
    }

    /**
     * Once batchEditPriceType is set, it is returned as is. Otherwise the result depends on the
     * merchant's clientPriceConfig: 0 uses the configured default and caches it; 1 returns 0
     * without caching; 2 derives the value from the supplier's wholesale level; any other value
     * falls through to 0.
     */
    public Integer getBatchEditPriceType() {
        if (batchEditPriceType == null) {
            if (settingEntity == null) {
                settingEntity = GetSqlite.getInstance().getMerchantParameterSettingService().getMerchantParameterSetting();
            }
            // Without a setting the configured default is returned but not cached, so a later call
            // tries the lookup again.
            if (settingEntity == null) {
                return ConfigProperties.getBatchEditPriceType();
            }
            if (Utils.ZERO.equals(settingEntity.getClientPriceConfig())) {
                batchEditPriceType = ConfigProperties.getBatchEditPriceType();
                return batchEditPriceType;
            }

            if (Utils.ONE.equals(settingEntity.getClientPriceConfig())) {
                return 0;
            }

            // A wholesale level that is null or not positive counts as 1, and one is added. For
            // example, level 3 gives 4 and a missing level gives 2. The result is cached only when
            // companyId is positive, so a document without a supplier recomputes it once a
            // supplier is set. getCompanyInfo may query the company service here.
            if (Utils.TWO.equals(settingEntity.getClientPriceConfig())) {
                Integer level = null;
                if (getCompanyInfo() != null)
                    level = getCompanyInfo().getWholesaleLevel();
                if (!Utils.greaterZero(level)) {
                    level = 1;
                }
                level = level + 1;
                if (Utils.greaterZero(companyId)) {
                    batchEditPriceType = level;
                }
                return level;
            }
        }
        if (batchEditPriceType == null) {
            return 0;
        }
        return batchEditPriceType;
    }

    /**
     * Starts from the configured percent. A boss, or a session without thrones data, gets it
     * unchanged. Otherwise a null discount gives 100, a configured percent below the discount
     * gives 100, and any other case keeps the configured percent. For example, 90 with discount 95
     * gives 100, and 90 with discount 80 gives 90. The result is cached in the field.
     */
    public Integer getSalesPricePercent() {
        if (salesPricePercent == null) {
            Integer temp = ConfigProperties.getSalesPricePercent();
            if (Common.isBoss() || Session.currentSession().getUserThrones() == null) {
                salesPricePercent = temp;
                return salesPricePercent;
            }
            Integer discount = Session.currentSession().getUserThrones().getDiscount();
            if (discount == null) {
                salesPricePercent = 100;
            } else if (temp < discount) {
                salesPricePercent = 100;
            } else {
                salesPricePercent = temp;
            }
        }
        return salesPricePercent;
    }

    /**
     * Also copies the inventory document's create time, id and water code into this document; the
     * argument is dereferenced, so null throws NullPointerException.
     */
    public void setStockBackupsDto(StockBackupsDto stockBackupsDto) {
        this.stockBackupsDto = stockBackupsDto;
        this.setCreateTime(stockBackupsDto.getCreateTime());
        this.setUnionBackupsId(stockBackupsDto.getId());
        this.setBackupsWaterCode(stockBackupsDto.getWaterCode());
    }

    /**
     * 按单据类型设置关联单据id
     *
     * @param unionId 关联单据id
     */
    public void setUnionId(Long unionId) {
        // A null type or any other type falls to the purchase/return link.
        if (type == StockType.stock_inventory) {
            this.setUnionBackupsId(unionId);
        } else if (type == StockType.stock_allocation_allocation) {
            this.setUnionApplicationId(unionId);
        } else {
            this.setUnionPurchaseId(unionId);
        }
    }

    // 按单据类型设置关联单据水码
    public void setUnionWaterCode(String unionWaterCode) {
        if (type == StockType.stock_inventory) {
            this.setBackupsWaterCode(unionWaterCode);
        } else if (type == StockType.stock_allocation_allocation) {
            this.setUnionApplicationWaterCode(unionWaterCode);
        } else {
            this.setUnionPurchaseWaterCode(unionWaterCode);
        }
    }

    /**
     * Unlike the setter, this ignores type and picks by priority: application code first, then
     * inventory code, then purchase code, skipping empty ones.
     */
    public String getUnionWaterCode() {
        if (Utils.isNotEmpty(unionApplicationWaterCode)) {
            return unionApplicationWaterCode;
        } else if (Utils.isNotEmpty(backupsWaterCode)) {
            return backupsWaterCode;
        } else {
            return unionPurchaseWaterCode;
        }
    }

    /**
     * A saved document (positive id) is moved to step 1. version is cleared in every case.
     */
    public void updateStep() {
        if (Utils.greaterZero(this.getId())) {
            this.setStep(1);
        }
        this.setVersion(null);

    }

    /**
     * An unsaved document is always step 0, and that value is stored. A null status is stored as
     * 0. A stored step of 1 wins. All other results are computed here and not stored in step.
     */
    public Integer getStep() {

        if (!Utils.greaterZero(this.getId())) {
            this.setStep(0);
            return 0;
        }


        if (this.getStatus() == null) {
            this.setStatus(0);
        }

        if (step == null) {
            step = 0;
        }

        if (step == 1) {
            return step;
        }

        // Status 0 maps to 2. Status 1 with a re-review type maps to 4, or to 3 once its bill has
        // a checkout status above 0. Any other status maps to 3.
        if (this.getStatus() == 0) {
            return 2;
        } else if (this.getStatus() == 1 && type.isReReview()) {

            // 账单已对账
            if (companyBill != null && companyBill.getCheckoutStatus() > 0) {
                return 3;
            }

            return 4;
        } else {
            return 3;
        }

    }

    /**
     * A cached object counts only if its id is positive. When companyId is null, the current field
     * is returned as is, possibly null.
     */
    public CompanyInfoDto getCompanyInfo() {
        if (companyInfo != null && Utils.greaterZero(companyInfo.getId())) return companyInfo;

        if (companyId != null) {
            if (Utils.greaterZero(companyId)) {
                companyInfo = GetSqlite.getInstance().getCompanyInfoService().findById(companyId);
            }

            // Repeats the same lookup when the first one returned null.
            if (companyInfo == null && Utils.greaterZero(companyId)) {
                companyInfo = GetSqlite.getInstance().getCompanyInfoService().findById(companyId);
            }

            // Reached when the lookup finds nothing or companyId is not positive, for example 0. A
            // placeholder is then built from the flat fields and cached, so later calls with a
            // positive id return it without querying again.
            if (companyInfo == null) {
                companyInfo = new CompanyInfoDto();
                companyInfo.setId(companyId);
                companyInfo.setCompanyName(companyName);
                companyInfo.setAddress(address);
                companyInfo.setLinkMan(linkMan);
                companyInfo.setLinkManTel(lingManTel);
            }
        }
        return companyInfo;
    }

    /**
     * Null clears all flat supplier fields. Otherwise they are copied from the new object, so the
     * nested object and the flat fields always describe the same supplier.
     */
    public void setCompanyInfo(CompanyInfoDto newCompanyInfo) {
        this.companyInfo = newCompanyInfo;
        if (newCompanyInfo == null) {
            this.companyId = null;
            this.companyName = null;
            this.address = null;
            this.linkMan = null;
            this.lingManTel = null;
        } else {
            this.companyId = newCompanyInfo.getId();
            this.companyName = newCompanyInfo.getCompanyName();
            this.address = newCompanyInfo.getAddress();
            this.linkMan = newCompanyInfo.getLinkMan();
            this.lingManTel = newCompanyInfo.getLinkManTel();
        }
    }
}

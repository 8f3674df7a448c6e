/*
 * Holds one commodity record as a serializable bean: identifiers, codes, pricing tiers, flags and
 * audit fields, most of them exposed through plain getters and setters. A few accessors derive
 * their result instead of returning the field: commodityNature drives the weigh checks, the
 * clamped nature value and an override of packageNature, and peelWeight turns into zero on first
 * read. The *Text getters turn flag integers into HTML snippets coloured green or red, labelled
 * from comma-separated constants in MessageConstant, and are kept out of fastjson output. The
 * materials list and materialCount share state: setting the list records its size, and the count
 * getter prefers the live list over the stored number.
 */
package com.hd.supermarket.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.util.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 商品
 *
 */
public class Commodity implements Serializable {
    /**
     * The fixed serial ID lets instances serialized earlier still be read after fields are added;
     * changing it makes such streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -1795939759575331335L;
    /**
     * 主键 连着basics_commodity Id
     */
    @Id
    private Long id;
    /**
     * 商家Id
     */
    private Long merchantId;
    /**
     * 门店Id
     */
    private Long shopId;
    /**
     * 商品编码
     */
    private Long code;
    /**
     * 条形码
     */
    private String barCode;
    /**
     * 基础商品ID
     */
    private Long basicsId;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 连锁店ID
     */
    private Integer subbranchId;
    /**
     * 相关商品ID
     */
    private Long relevanceCommodityId;
    /**
     * 一级分类ID
     */
    private Long commodityClassifyId1;
    /**
     * 二级分类ID
     */
    private Long commodityClassifyId2;
    /**
     * 辅助条码
     */
    private String auxiliaryBarCode;
    /**
     * 供应商ID
     */
    private Integer supplierId;
    /**
     * 备注
     */
    private String remark;
    /**
     * 拼音
     */
    private String spell;
    /**
     * 单位
     */
    private String packingUnit;
    private @Transient Boolean customPinyin;

    private @Transient Long openingInventoryShopId;
    /**
     * 规格
     */
    private String standard;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 图片
     */
    private String image;
    /**
     * 品牌
     */
    private String brand;
    /**
     * 产地
     */
    private String placeOfOrigin;
    /**
     * 货架编号
     */
    private String goodsShelfCode;
    /**
     * 箱规
     */
    private BigDecimal packageQuantity;
    /**
     * 采购价
     */
    private BigDecimal purchasingPrice;
    /**
     * 零售价或称重单价
     */
    private BigDecimal retailPrice;
    /**
     * 是否促销
     */
    private transient @Transient boolean isPromotion;
    /**
     * 促销商品原价
     */
    private transient @Transient BigDecimal originalPrice;
    /**
     * 会员价
     */
    private BigDecimal memberPrice;
    /**
     * 组合价（连着多图）
     */
    private BigDecimal combinationPrice;
    /**
     * 组合价格（可称重或计件货品查询服务大屏显示价格）
     */
    private BigDecimal promotionPrice;
    /**
     * 积分抵现金额
     */
    private BigDecimal voucher;
    /**
     * 去皮重量,称重专用
     */
    private BigDecimal peelWeight;
    /**
     * 税务编码
     */
    private String taxCode;
    /**
     * 商品性质(1基础商品2称编码3称条码4计件5无编码6无条码707执水)
     */
    private Integer commodityNature;
    /**
     * 称云id
     */
    private Integer pluCode;
    /**
     * 配送价
     */
    private BigDecimal deliveryPrice;
    /**
     * 配送价2(会员等级2的会员价)
     */
    private BigDecimal deliveryPrice2;
    /**
     * 配送价3(会员等级3的会员价)
     */
    private BigDecimal deliveryPrice3;
    /**
     * 配送价4(会员等级4的会员价)
     */
    private BigDecimal deliveryPrice4;
    /**
     * 上级商家id
     */
    private Integer parentMerchantId;
    /**
     * 上级门店id
     */
    private Integer parentShopId;
    /**
     * 上级商品id
     */
    private Long parentMerchantCommodityId;
    /**
     * 新增标记(0手动,1自动)
     */
    private Integer addFlag;
    /**
     * 商品类型(0自有商品,1其他商品)(控制删除字段)
     */
    private Integer commodityType;
    /**
     * 是否配销(0否,1是)
     */
    private Integer isSell;
    /**
     * 配销模式(0固定加价,1固定比例)
     */
    private Integer sellType;
    /**
     * 配销员
     */
    private Integer salesman;
    /**
     * 保质期
     */
    private Integer shelfLife;
    /**
     * 储存条件LibraryType(40S0041)
     */
    private String storeCode;

    @Deprecated
    private BigDecimal proportionIntegral;
    /**
     * 积分
     */
    private BigDecimal integral;
    /**
     * 佣金比例
     */
    private BigDecimal commissionRate;
    /**
     * 佣金金额
     */
    private BigDecimal commissionMoney;

    /**
     * Stored and printed like its neighbours; no logic in this class reads it beyond its accessor.
     */
    private BigDecimal jointOperationDiscount;
    /**
     * 毛利率
     */
    private BigDecimal grossProfitRate;
    /**
     * 加价率
     */
    private BigDecimal markupPercentage;

    /**
     * A plain stored rate with no derived use here; nothing in this class links it to taxCode.
     */
    private BigDecimal taxRate;
    /**
     * 期初库存
     */
    private Integer openingInventory;
    /**
     * 建档人
     */
    private Integer bookbuildingPerson;
    /**
     * 建档时间
     */
    private Date bookbuildingDate;
    /**
     * 通用码
     */
    private String commonCode;
    /**
     * 上限
     */
    private Integer upperLimit;
    /**
     * 下限
     */
    private Integer lowerLimit;
    /**
     * 营业执照编码
     */
    private String businessLicense;
    /**
     * 卫生许可证号
     */
    private String hygienicLicense;
    /**
     * 生产许可证号
     */
    private String productionLicence;
    /**
     * 是否加积分(0是;1不是)
     */
    private Integer isIntegral;
    /**
     * 是否盘点(0是;1不是)
     */
    private Integer isInventory;
    /**
     * 是否加入会员：0：是，1：否
     */
    private Integer isReducedPrice;
    /**
     * 修改日期
     */
    private Date updateDate;
    /**
     * 操作人
     */
    private Integer createBy;
    /**
     * 操作时间
     */
    private Date createDate;
    /**
     * 标记 0 正常 1删除
     */
    private Integer isDelete;
    /**
     * 上级商品id
     */
    private Long merchantCommodityId;

    /**
     * Kept as a String and only passed through its accessors and toString.
     */
    private String versionId;
    /**
     * 预安装商品 0 为不安装 1 为安装
     */
    private Integer preinstall;
    /**
     * 是否设置会员价
     */
    private Integer hasMemberPrice;

    private transient String uuid;

    /**
     * 组合价
     */
    private BigDecimal combinationPrice2;

    /**
     * Tier three and four combination prices sit beside combinationPrice2; no method in this class
     * chooses among the tiers.
     */
    private BigDecimal combinationPrice3;

    /**
     * Like combinationPrice3, only stored, read back and printed.
     */
    private BigDecimal combinationPrice4;
    /**
     * 会员价
     */
    private BigDecimal memberPrice2;

    /**
     * Tier member prices; getGoodsMemberPrice looks only at memberPrice, so a value set here never
     * changes that fallback.
     */
    private BigDecimal memberPrice3;

    /**
     * Same as memberPrice3: read only by its accessor and toString.
     */
    private BigDecimal memberPrice4;

    /**
     * 是否参与这个套餐减免（1 参与  0不参与）
     */
    private Integer isRelief;

    /**
     * 积分抵现（0 取决于商家设置 1 参与 0不参与）
     */
    private Integer integralCash;
    /**
     * 包材性质:1非包材2一次性餐盒(修改正常商品时生效)3非一次性餐盒(修改无码禁用商品时生效)
     */
    private Integer packageNature;
    /**
     * Clamps commodityNature into 0..7: null, negatives and anything above 7 become 1, while 0
     * through 7 pass through unchanged. For example null gives 1, 9 gives 1, -3 gives 1, 0 stays 0
     * and 4 stays 4. The result is never null even though the return type is Integer.
     */
    public Integer getCommodityNatureIntValue(){
        return commodityNature == null || commodityNature < 0 ? 1 : commodityNature > 7 ? 1 : commodityNature;
    }
    /**
     * When commodityNature is 7 the stored packageNature is ignored and 1 is returned, so
     * setPackageNature has no visible effect for such items; for any other nature, null included,
     * the stored value, possibly null, comes back. Comparing the Integer with the int literal 7
     * unboxes it, so values are compared rather than references, and the null check must come
     * first.
     */
    public Integer getPackageNature(){
        if(commodityNature != null && commodityNature == 7){
            return 1;
        }
        return packageNature;
    }
    /**
     * Null-safe view of hasMemberPrice: null reads as 0 and any stored value, including negatives,
     * is returned as it is.
     */
    public Integer getHasMemberPriceIntValue(){
        return hasMemberPrice == null ? 0 : hasMemberPrice;
    }
    /**
     * True only for nature 2; the null guard runs before unboxing, so a missing nature gives false
     * rather than an exception.
     */
    public boolean isWeighCommodity(){
        return commodityNature != null && commodityNature == 2;
    }

    /**
     * True for natures 2 and 3, so every item that passes isWeighCommodity passes this check too;
     * null yields false.
     */
    public boolean isWeighOrCountCommodity(){
        return commodityNature != null && (commodityNature == 2 || commodityNature == 3);
    }
    /**
     * Inclusive range check: natures 2, 3, 4, 5 and 6 give true, while 0, 1, 7 and null give
     * false.
     */
    public boolean isWeighLableCommodity(){
        return commodityNature != null && commodityNature >= 2 && commodityNature <= 6;
    }
    /**
     * Lazy default: a null peelWeight is replaced by BigDecimal.ZERO in the field itself, so after
     * the first read the object holds zero instead of null. toString calls this getter too and
     * makes the same write, and a null passed to setPeelWeight is undone by the next read.
     */
    public BigDecimal getPeelWeight(){
        if(this.peelWeight == null){
            this.peelWeight = BigDecimal.ZERO;
        }
        return peelWeight;
    }

    /**
     * 是否盘点
     * （0是;1不是）
     */
    @JSONField(serialize = false)
    public String getIsInventoryText() {
        // getText maps null and 0 to the first label in green and every other value to the second
        // label in red.
        return getText(MessageConstant.TEXT_COMMODITY_CONFIG, getIsInventory());
    }

    /**
     * 是否加积分
     * （0是;1不是）
     */
    @JSONField(serialize = false)
    public String getIsIntegralText() {
        // Same mapping as the inventory text: null or 0 gives the first label in green, any other
        // integer the second label in red.
        return getText(MessageConstant.TEXT_COMMODITY_CONFIG, getIsIntegral());
    }
    @JSONField(serialize = false)
    public String getIntegralCashText() {
        // Values 1, 2 or any other non-zero integer all collapse onto the second label; only null
        // and 0 reach the first.
        return getText(MessageConstant.TEXT_COMMODITY_CONFIG, getIntegralCash());
    }

    /**
     * 是否安装
     * （0是;1不是）
     */
    @JSONField(serialize = false)
    public String getPreinstallText() {
        // Reuses TEXT_COMMODITY_CONFIG, so preinstall shows the same pair of labels as the
        // inventory and integral flags, with 0 or null in green.
        return getText(MessageConstant.TEXT_COMMODITY_CONFIG, getPreinstall());
    }

    /**
     * Formats one flag: isZeroOrOne picks index 0 or 1, which selects both the colour from color
     * and the label from the comma-split strs, and both go into the shared HTML template. strs
     * needs at least two comma-separated entries or a non-zero flag throws
     * ArrayIndexOutOfBoundsException, and a null strs throws NullPointerException at split.
     */
    private String getText(String strs, Integer index) {
        int i = isZeroOrOne(index);
        // For example an index of 5 gives i = 1, so the result is the template filled with "red"
        // and the second entry of strs; split runs on every call, so the constant is parsed again
        // each time.
        return String.format(text, color[i], strs.split(",")[i]);
    }

    /**
     * 商品状态（默认 0：上架，1：下架）
     */
    @JSONField(serialize = false)
    public String getStatusText() {
        // Status uses its own constant, TEXT_COMMODITY_STATUS, rather than the config pair; a null
        // status renders exactly like 0, green with the first label.
        return getText(MessageConstant.TEXT_COMMODITY_STATUS, getStatus());
    }

    /**
     * 状态（0:减免,1:不减免）
     */
    @JSONField(serialize = false)
    public String getIsReducedPriceText() {
        // isReducedPrice of 0 or null gives the green first label of the config pair; any other
        // value gives the red second label.
        return getText(MessageConstant.TEXT_COMMODITY_CONFIG, getIsReducedPrice());
    }

    /**
     * Static and not final, so it is shared by every instance and reassigning it would change the
     * output of all of them; the two %s slots take the colour first and the label second. Class
     * initialisation sets it before any getter can run, so its place below getText does not
     * matter.
     */
    private static String text = "<html><div style='color:%s'>%s</div></html>";
    /**
     * Index 0 is green and index 1 is red, matching the only two values isZeroOrOne returns; its
     * length of two bounds the indexes getText may use.
     */
    private static String[] color = {"green", "red"};

    /**
     * Collapses any Integer to 0 or 1: null and 0 become 0, everything else, negatives included,
     * becomes 1; for example -1 gives 1 and 3 gives 1.
     */
    private int isZeroOrOne(Integer intValue) {
        return intValue == null || intValue == 0 ? 0 : 1;
    }
    public @Transient BigDecimal getGoodsMemberPrice(){
        return Utils.greaterZero(memberPrice) ? memberPrice : retailPrice;
    }

    /**
     * Count kept for when the list itself is absent; setMaterials overwrites it, and
     * getMaterialCount ignores it whenever materials is non-null.
     */
    private Integer materialCount;
    /**
     * Stores the list and keeps materialCount in step with it: null clears the count to null, and
     * any list records its size, so an empty list gives 0 rather than null.
     */
    public void setMaterials(List<MaterialEntity> materials) {
        this.materials = materials;
        if(materials == null){
            setMaterialCount(null);
            //用来标注是否有套餐明细
            return;
        }
        setMaterialCount(materials.size());
    }

    /**
     * Prefers the live list size, so items added or removed after setMaterials are counted; with
     * no list it falls back to whatever setMaterialCount last stored, which may be null.
     */
    public Integer getMaterialCount() {
        if (materials != null) {
            return materials.size();
        }
        return materialCount;
    }

    /**
     * Held by reference: getMaterials hands out this same list, so changes a caller makes to it
     * show up in getMaterialCount.
     */
    private List<MaterialEntity> materials;

    public Long getId() {
        return this.id;
    }

    public Long getMerchantId() {
        return this.merchantId;
    }

    public Long getShopId() {
        return this.shopId;
    }

    public Long getCode() {
        return this.code;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public Long getBasicsId() {
        return this.basicsId;
    }

    public String getName() {
        return this.name;
    }

    public Integer getSubbranchId() {
        return this.subbranchId;
    }

    public Long getRelevanceCommodityId() {
        return this.relevanceCommodityId;
    }

    public Long getCommodityClassifyId1() {
        return this.commodityClassifyId1;
    }

    public Long getCommodityClassifyId2() {
        return this.commodityClassifyId2;
    }

    public String getAuxiliaryBarCode() {
        return this.auxiliaryBarCode;
    }

    public Integer getSupplierId() {
        return this.supplierId;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getSpell() {
        return this.spell;
    }

    public String getPackingUnit() {
        return this.packingUnit;
    }

    /**
     * Returns the raw Boolean, which may be null.
     */
    public Boolean getCustomPinyin() {
        return this.customPinyin;
    }

    public Long getOpeningInventoryShopId() {
        return this.openingInventoryShopId;
    }

    public String getStandard() {
        return this.standard;
    }

    /**
     * Raw status, possibly null; getStatusText renders it as coloured HTML.
     */
    public Integer getStatus() {
        return this.status;
    }

    public String getImage() {
        return this.image;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getPlaceOfOrigin() {
        return this.placeOfOrigin;
    }

    public String getGoodsShelfCode() {
        return this.goodsShelfCode;
    }

    public BigDecimal getPackageQuantity() {
        return this.packageQuantity;
    }

    public BigDecimal getPurchasingPrice() {
        return this.purchasingPrice;
    }

    public BigDecimal getRetailPrice() {
        return this.retailPrice;
    }

    /**
     * Together with setPromotion this forms a bean property named promotion, not isPromotion; the
     * field is Java-transient, so a deserialized copy reads false.
     */
    public boolean isPromotion() {
        return this.isPromotion;
    }

    /**
     * Java-transient, so this is null on a deserialized copy whatever was set before
     * serialization.
     */
    public BigDecimal getOriginalPrice() {
        return this.originalPrice;
    }

    public BigDecimal getMemberPrice() {
        return this.memberPrice;
    }

    public BigDecimal getCombinationPrice() {
        return this.combinationPrice;
    }

    public BigDecimal getPromotionPrice() {
        return this.promotionPrice;
    }

    public BigDecimal getVoucher() {
        return this.voucher;
    }

    public String getTaxCode() {
        return this.taxCode;
    }

    /**
     * Raw value, null or out of range included; getCommodityNatureIntValue returns the clamped
     * form and the is*Commodity checks read this same field.
     */
    public Integer getCommodityNature() {
        return this.commodityNature;
    }

    public Integer getPluCode() {
        return this.pluCode;
    }

    public BigDecimal getDeliveryPrice() {
        return this.deliveryPrice;
    }

    public BigDecimal getDeliveryPrice2() {
        return this.deliveryPrice2;
    }

    public BigDecimal getDeliveryPrice3() {
        return this.deliveryPrice3;
    }

    public BigDecimal getDeliveryPrice4() {
        return this.deliveryPrice4;
    }

    public Integer getParentMerchantId() {
        return this.parentMerchantId;
    }

    public Integer getParentShopId() {
        return this.parentShopId;
    }

    public Long getParentMerchantCommodityId() {
        return this.parentMerchantCommodityId;
    }

    public Integer getAddFlag() {
        return this.addFlag;
    }

    public Integer getCommodityType() {
        return this.commodityType;
    }

    public Integer getIsSell() {
        return this.isSell;
    }

    public Integer getSellType() {
        return this.sellType;
    }

    public Integer getSalesman() {
        return this.salesman;
    }

    public Integer getShelfLife() {
        return this.shelfLife;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    @Deprecated
    public BigDecimal getProportionIntegral() {
        return this.proportionIntegral;
    }

    public BigDecimal getIntegral() {
        return this.integral;
    }

    public BigDecimal getCommissionRate() {
        return this.commissionRate;
    }

    public BigDecimal getCommissionMoney() {
        return this.commissionMoney;
    }

    public BigDecimal getJointOperationDiscount() {
        return this.jointOperationDiscount;
    }

    public BigDecimal getGrossProfitRate() {
        return this.grossProfitRate;
    }

    public BigDecimal getMarkupPercentage() {
        return this.markupPercentage;
    }

    public BigDecimal getTaxRate() {
        return this.taxRate;
    }

    public Integer getOpeningInventory() {
        return this.openingInventory;
    }

    public Integer getBookbuildingPerson() {
        return this.bookbuildingPerson;
    }

    public Date getBookbuildingDate() {
        return this.bookbuildingDate;
    }

    public String getCommonCode() {
        return this.commonCode;
    }

    public Integer getUpperLimit() {
        return this.upperLimit;
    }

    public Integer getLowerLimit() {
        return this.lowerLimit;
    }

    public String getBusinessLicense() {
        return this.businessLicense;
    }

    public String getHygienicLicense() {
        return this.hygienicLicense;
    }

    public String getProductionLicence() {
        return this.productionLicence;
    }

    /**
     * Raw flag; getIsIntegralText renders null and 0 alike as the first label.
     */
    public Integer getIsIntegral() {
        return this.isIntegral;
    }

    public Integer getIsInventory() {
        return this.isInventory;
    }

    public Integer getIsReducedPrice() {
        return this.isReducedPrice;
    }

    public Date getUpdateDate() {
        return this.updateDate;
    }

    public Integer getCreateBy() {
        return this.createBy;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public Integer getIsDelete() {
        return this.isDelete;
    }

    public Long getMerchantCommodityId() {
        return this.merchantCommodityId;
    }

    public String getVersionId() {
        return this.versionId;
    }

    public Integer getPreinstall() {
        return this.preinstall;
    }

    /**
     * Raw and nullable; getHasMemberPriceIntValue returns 0 in place of null.
     */
    public Integer getHasMemberPrice() {
        return this.hasMemberPrice;
    }

    public String getUuid() {
        return this.uuid;
    }

    public BigDecimal getCombinationPrice2() {
        return this.combinationPrice2;
    }

    public BigDecimal getCombinationPrice3() {
        return this.combinationPrice3;
    }

    public BigDecimal getCombinationPrice4() {
        return this.combinationPrice4;
    }

    public BigDecimal getMemberPrice2() {
        return this.memberPrice2;
    }

    public BigDecimal getMemberPrice3() {
        return this.memberPrice3;
    }

    public BigDecimal getMemberPrice4() {
        return this.memberPrice4;
    }

    public Integer getIsRelief() {
        return this.isRelief;
    }

    public Integer getIntegralCash() {
        return this.integralCash;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<MaterialEntity> getMaterials() {
        return this.materials;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setMerchantId(final Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setShopId(final Long shopId) {
        this.shopId = shopId;
    }

    public void setCode(final Long code) {
        this.code = code;
    }

    public void setBarCode(final String barCode) {
        this.barCode = barCode;
    }

    public void setBasicsId(final Long basicsId) {
        this.basicsId = basicsId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSubbranchId(final Integer subbranchId) {
        this.subbranchId = subbranchId;
    }

    public void setRelevanceCommodityId(final Long relevanceCommodityId) {
        this.relevanceCommodityId = relevanceCommodityId;
    }

    public void setCommodityClassifyId1(final Long commodityClassifyId1) {
        this.commodityClassifyId1 = commodityClassifyId1;
    }

    public void setCommodityClassifyId2(final Long commodityClassifyId2) {
        this.commodityClassifyId2 = commodityClassifyId2;
    }

    public void setAuxiliaryBarCode(final String auxiliaryBarCode) {
        this.auxiliaryBarCode = auxiliaryBarCode;
    }

    public void setSupplierId(final Integer supplierId) {
        this.supplierId = supplierId;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setSpell(final String spell) {
        this.spell = spell;
    }

    public void setPackingUnit(final String packingUnit) {
        this.packingUnit = packingUnit;
    }

    public void setCustomPinyin(final Boolean customPinyin) {
        this.customPinyin = customPinyin;
    }

    public void setOpeningInventoryShopId(final Long openingInventoryShopId) {
        this.openingInventoryShopId = openingInventoryShopId;
    }

    public void setStandard(final String standard) {
        this.standard = standard;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public void setPlaceOfOrigin(final String placeOfOrigin) {
        this.placeOfOrigin = placeOfOrigin;
    }

    public void setGoodsShelfCode(final String goodsShelfCode) {
        this.goodsShelfCode = goodsShelfCode;
    }

    public void setPackageQuantity(final BigDecimal packageQuantity) {
        this.packageQuantity = packageQuantity;
    }

    public void setPurchasingPrice(final BigDecimal purchasingPrice) {
        this.purchasingPrice = purchasingPrice;
    }

    public void setRetailPrice(final BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    /**
     * Sets the transient promotion flag; the value does not survive default serialization.
     */
    public void setPromotion(final boolean isPromotion) {
        this.isPromotion = isPromotion;
    }

    public void setOriginalPrice(final BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setMemberPrice(final BigDecimal memberPrice) {
        this.memberPrice = memberPrice;
    }

    public void setCombinationPrice(final BigDecimal combinationPrice) {
        this.combinationPrice = combinationPrice;
    }

    public void setPromotionPrice(final BigDecimal promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setVoucher(final BigDecimal voucher) {
        this.voucher = voucher;
    }

    /**
     * Accepts null, but getPeelWeight turns a null back into zero on the next read.
     */
    public void setPeelWeight(final BigDecimal peelWeight) {
        this.peelWeight = peelWeight;
    }

    public void setTaxCode(final String taxCode) {
        this.taxCode = taxCode;
    }

    /**
     * Changes the outcome of every weigh check, the clamped nature and whether getPackageNature
     * honours the stored packageNature; no range check is made here.
     */
    public void setCommodityNature(final Integer commodityNature) {
        this.commodityNature = commodityNature;
    }

    public void setPluCode(final Integer pluCode) {
        this.pluCode = pluCode;
    }

    public void setDeliveryPrice(final BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setDeliveryPrice2(final BigDecimal deliveryPrice2) {
        this.deliveryPrice2 = deliveryPrice2;
    }

    public void setDeliveryPrice3(final BigDecimal deliveryPrice3) {
        this.deliveryPrice3 = deliveryPrice3;
    }

    public void setDeliveryPrice4(final BigDecimal deliveryPrice4) {
        this.deliveryPrice4 = deliveryPrice4;
    }

    public void setParentMerchantId(final Integer parentMerchantId) {
        this.parentMerchantId = parentMerchantId;
    }

    public void setParentShopId(final Integer parentShopId) {
        this.parentShopId = parentShopId;
    }

    public void setParentMerchantCommodityId(final Long parentMerchantCommodityId) {
        this.parentMerchantCommodityId = parentMerchantCommodityId;
    }

    public void setAddFlag(final Integer addFlag) {
        this.addFlag = addFlag;
    }

    public void setCommodityType(final Integer commodityType) {
        this.commodityType = commodityType;
    }

    public void setIsSell(final Integer isSell) {
        this.isSell = isSell;
    }

    public void setSellType(final Integer sellType) {
        this.sellType = sellType;
    }

    public void setSalesman(final Integer salesman) {
        this.salesman = salesman;
    }

    public void setShelfLife(final Integer shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setStoreCode(final String storeCode) {
        this.storeCode = storeCode;
    }

    @Deprecated
    public void setProportionIntegral(final BigDecimal proportionIntegral) {
        this.proportionIntegral = proportionIntegral;
    }

    public void setIntegral(final BigDecimal integral) {
        this.integral = integral;
    }

    public void setCommissionRate(final BigDecimal commissionRate) {
        this.commissionRate = commissionRate;
    }

    public void setCommissionMoney(final BigDecimal commissionMoney) {
        this.commissionMoney = commissionMoney;
    }

    public void setJointOperationDiscount(final BigDecimal jointOperationDiscount) {
        this.jointOperationDiscount = jointOperationDiscount;
    }

    public void setGrossProfitRate(final BigDecimal grossProfitRate) {
        this.grossProfitRate = grossProfitRate;
    }

    public void setMarkupPercentage(final BigDecimal markupPercentage) {
        this.markupPercentage = markupPercentage;
    }

    public void setTaxRate(final BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public void setOpeningInventory(final Integer openingInventory) {
        this.openingInventory = openingInventory;
    }

    public void setBookbuildingPerson(final Integer bookbuildingPerson) {
        this.bookbuildingPerson = bookbuildingPerson;
    }

    public void setBookbuildingDate(final Date bookbuildingDate) {
        this.bookbuildingDate = bookbuildingDate;
    }

    public void setCommonCode(final String commonCode) {
        this.commonCode = commonCode;
    }

    public void setUpperLimit(final Integer upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setLowerLimit(final Integer lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setBusinessLicense(final String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public void setHygienicLicense(final String hygienicLicense) {
        this.hygienicLicense = hygienicLicense;
    }

    public void setProductionLicence(final String productionLicence) {
        this.productionLicence = productionLicence;
    }

    public void setIsIntegral(final Integer isIntegral) {
        this.isIntegral = isIntegral;
    }

    public void setIsInventory(final Integer isInventory) {
        this.isInventory = isInventory;
    }

    public void setIsReducedPrice(final Integer isReducedPrice) {
        this.isReducedPrice = isReducedPrice;
    }

    public void setUpdateDate(final Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setCreateBy(final Integer createBy) {
        this.createBy = createBy;
    }

    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    public void setIsDelete(final Integer isDelete) {
        this.isDelete = isDelete;
    }

    public void setMerchantCommodityId(final Long merchantCommodityId) {
        this.merchantCommodityId = merchantCommodityId;
    }

    public void setVersionId(final String versionId) {
        this.versionId = versionId;
    }

    public void setPreinstall(final Integer preinstall) {
        this.preinstall = preinstall;
    }

    public void setHasMemberPrice(final Integer hasMemberPrice) {
        this.hasMemberPrice = hasMemberPrice;
    }

    /**
     * The value lives only in memory; default serialization discards it.
     */
    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setCombinationPrice2(final BigDecimal combinationPrice2) {
        this.combinationPrice2 = combinationPrice2;
    }

    public void setCombinationPrice3(final BigDecimal combinationPrice3) {
        this.combinationPrice3 = combinationPrice3;
    }

    public void setCombinationPrice4(final BigDecimal combinationPrice4) {
        this.combinationPrice4 = combinationPrice4;
    }

    public void setMemberPrice2(final BigDecimal memberPrice2) {
        this.memberPrice2 = memberPrice2;
    }

    public void setMemberPrice3(final BigDecimal memberPrice3) {
        this.memberPrice3 = memberPrice3;
    }

    public void setMemberPrice4(final BigDecimal memberPrice4) {
        this.memberPrice4 = memberPrice4;
    }

    public void setIsRelief(final Integer isRelief) {
        this.isRelief = isRelief;
    }

    public void setIntegralCash(final Integer integralCash) {
        this.integralCash = integralCash;
    }

    /**
     * Stored as given, but getPackageNature hides it and returns 1 while commodityNature is 7.
     */
    public void setPackageNature(final Integer packageNature) {
        this.packageNature = packageNature;
    }

    /**
     * Only visible through getMaterialCount while materials is null; the next setMaterials call
     * replaces it.
     */
    public void setMaterialCount(final Integer materialCount) {
        this.materialCount = materialCount;
    }

    /**
     * Builds its text through the getters rather than the fields, so it shows derived values:
     * peelWeight prints as zero when null and the field is set to zero as a side effect,
     * packageNature prints 1 for nature 7, and materialCount is the live list size when a list is
     * present. The materials list is printed through its own toString.
     */
    @Override
    public String toString() {
        return "Commodity(id=" + this.getId() + ", merchantId=" + this.getMerchantId() + ", shopId=" + this.getShopId() + ", code=" + this.getCode() + ", barCode=" + this.getBarCode() + ", basicsId=" + this.getBasicsId() + ", name=" + this.getName() + ", subbranchId=" + this.getSubbranchId() + ", relevanceCommodityId=" + this.getRelevanceCommodityId() + ", commodityClassifyId1=" + this.getCommodityClassifyId1() + ", commodityClassifyId2=" + this.getCommodityClassifyId2() + ", auxiliaryBarCode=" + this.getAuxiliaryBarCode() + ", supplierId=" + this.getSupplierId() + ", remark=" + this.getRemark() + ", spell=" + this.getSpell() + ", packingUnit=" + this.getPackingUnit() + ", customPinyin=" + this.getCustomPinyin() + ", openingInventoryShopId=" + this.getOpeningInventoryShopId() + ", standard=" + this.getStandard() + ", status=" + this.getStatus() + ", image=" + this.getImage() + ", brand=" + this.getBrand() + ", placeOfOrigin=" + this.getPlaceOfOrigin() + ", goodsShelfCode=" + this.getGoodsShelfCode() + ", packageQuantity=" + this.getPackageQuantity() + ", purchasingPrice=" + this.getPurchasingPrice() + ", retailPrice=" + this.getRetailPrice() + ", isPromotion=" + this.isPromotion() + ", originalPrice=" + this.getOriginalPrice() + ", memberPrice=" + this.getMemberPrice() + ", combinationPrice=" + this.getCombinationPrice() + ", promotionPrice=" + this.getPromotionPrice() + ", voucher=" + this.getVoucher() + ", peelWeight=" + this.getPeelWeight() + ", taxCode=" + this.getTaxCode() + ", commodityNature=" + this.getCommodityNature() + ", pluCode=" + this.getPluCode() + ", deliveryPrice=" + this.getDeliveryPrice() + ", deliveryPrice2=" + this.getDeliveryPrice2() + ", deliveryPrice3=" + this.getDeliveryPrice3() + ", deliveryPrice4=" + this.getDeliveryPrice4() + ", parentMerchantId=" + this.getParentMerchantId() + ", parentShopId=" + this.getParentShopId() + ", parentMerchantCommodityId=" + this.getParentMerchantCommodityId() + ", addFlag=" + this.getAddFlag() + ", commodityType=" + this.getCommodityType() + ", isSell=" + this.getIsSell() + ", sellType=" + this.getSellType() + ", salesman=" + this.getSalesman() + ", shelfLife=" + this.getShelfLife() + ", storeCode=" + this.getStoreCode() + ", proportionIntegral=" + this.getProportionIntegral() + ", integral=" + this.getIntegral() + ", commissionRate=" + this.getCommissionRate() + ", commissionMoney=" + this.getCommissionMoney() + ", jointOperationDiscount=" + this.getJointOperationDiscount() + ", grossProfitRate=" + this.getGrossProfitRate() + ", markupPercentage=" + this.getMarkupPercentage() + ", taxRate=" + this.getTaxRate() + ", openingInventory=" + this.getOpeningInventory() + ", bookbuildingPerson=" + this.getBookbuildingPerson() + ", bookbuildingDate=" + this.getBookbuildingDate() + ", commonCode=" + this.getCommonCode() + ", upperLimit=" + this.getUpperLimit() + ", lowerLimit=" + this.getLowerLimit() + ", businessLicense=" + this.getBusinessLicense() + ", hygienicLicense=" + this.getHygienicLicense() + ", productionLicence=" + this.getProductionLicence() + ", isIntegral=" + this.getIsIntegral() + ", isInventory=" + this.getIsInventory() + ", isReducedPrice=" + this.getIsReducedPrice() + ", updateDate=" + this.getUpdateDate() + ", createBy=" + this.getCreateBy() + ", createDate=" + this.getCreateDate() + ", isDelete=" + this.getIsDelete() + ", merchantCommodityId=" + this.getMerchantCommodityId() + ", versionId=" + this.getVersionId() + ", preinstall=" + this.getPreinstall() + ", hasMemberPrice=" + this.getHasMemberPrice() + ", uuid=" + this.getUuid() + ", combinationPrice2=" + this.getCombinationPrice2() + ", combinationPrice3=" + this.getCombinationPrice3() + ", combinationPrice4=" + this.getCombinationPrice4() + ", memberPrice2=" + this.getMemberPrice2() + ", memberPrice3=" + this.getMemberPrice3() + ", memberPrice4=" + this.getMemberPrice4() + ", isRelief=" + this.getIsRelief() + ", integralCash=" + this.getIntegralCash() + ", packageNature=" + this.getPackageNature() + ", materialCount=" + this.getMaterialCount() + ", materials=" + this.getMaterials() + ")";
    }

}

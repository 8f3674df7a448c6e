/*
 * Carries one goods row for display and ordering. Lombok @Data generates accessors for the plain
 * fields, while the hand-written getters replace price, wholesale price and remaining count with
 * derived values. The price text is hidden unless Common.showPrice accepts the stock type.
 * Selection and quantity come from the attached item, which counts as selected only when it is
 * present and not deleted.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class GoodsDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Long merchantFoodId;
	private String goodsName; //商品名称
	private String barcode; // 商品条码
	private String price; //销售价格
	private String unit; //单位
	private String standard; //规格
	private Long actualId;//商品对应实际商品表id
	private Integer packageType; // 包装类型
	private BigDecimal packageQuantity; // 包内数量
	private Integer shelfLife; // 保质期
	private String produceDate; // 生产日期
	private String expireDate; // 截止日期
	private String createDate; //创建时间
	private BigDecimal defaultPurchasePrice; //默认进货单价
	private BigDecimal defaultWholesalePrice; //默认批发单价
	private BigDecimal defaultWholesalePrice2; //默认批发单价2
	private BigDecimal defaultWholesalePrice3; //默认批发单价3
	private BigDecimal defaultWholesalePrice4; //默认批发单价4
	private BigDecimal originalWholesalePrice; //原批发单价
	private BigDecimal wholesalePrice; //当前批发单价
	private BigDecimal salesPrice; //当前销售单价
	private BigDecimal purchasePrice; //进货单价
	private BigDecimal remainCount; // 商品剩余数量
	private BigDecimal bookingCount; // 预定数量
	private GoodsItemDto itemDto; // 商品的item
	private BigDecimal costPrice; //成本价
	private StockType type;


	/**获取商品文字价格*/
	public String getPriceText(){
		if(Common.showPrice(getType())){
			return this.price;
		}else{
			return MessageConstant.TEXT_HIDE_TEXT;
		}
	}

	public String getPrice(){
		if(Utils.isEmpty(this.price)){
			return price;
		}else{
			// Strips thousands separators, so "1,234.50" becomes "1234.50". Null or empty values
			// are returned as they are; getPriceText reads the field directly and keeps the
			// commas.
			return price.replaceAll(",", "");
		}
	}

	public boolean isSelected() {
		if(this.itemDto == null){
			return false;
		}
		return !this.itemDto.isDeleted();
	}

	public String getQuantity() {
		if (this.isSelected()){
			// Unselected goods report an empty string rather than zero.
			return Utils.formatNumber(this.itemDto.getTotalCount());
		}else{
			return "";
		}

	}
	/**
	 * 如果批发价为null,用销售价代替
	 * @return
	 */
	public BigDecimal getWholesalePrice(){
		if(wholesalePrice==null){
			// The fallback sales price may itself be null.
			return salesPrice;
		}
		return wholesalePrice;
	}

	/**
	 * 按包内数量换算的剩余包数，向下取整
	 * @return
	 */
	public BigDecimal getPackageRemainCount(){
		// With remainCount 25 and packageQuantity 12, this returns 2 because 25/12 is 2.08 rounded
		// down. A package quantity of 1 or less, or a missing one, returns remainCount unchanged.
		if(remainCount!=null&& Utils.greaterZero(packageQuantity)&&packageQuantity.compareTo(BigDecimal.ONE)>0){
			return remainCount.divide(packageQuantity,0,BigDecimal.ROUND_DOWN);
		}
		return remainCount;
	}
}

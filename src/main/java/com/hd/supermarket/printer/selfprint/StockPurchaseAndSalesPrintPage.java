/*
 * Lays out one page of a goods order on a Graphics2D as a PrintPage subclass, filling in the
 * header, footer and per-item data hooks. The header shows the counterparty, contact, order number
 * and time in one of three layouts chosen by page width. The footer stacks charges, payments,
 * debts, logistics, staff, footer text and a footer image. Every print method takes the current y
 * and returns the y below what it placed, so the order of the calls fixes the order on paper. Item
 * rows and subtotals are returned as JSONObjects keyed by the configured column keys.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlementDetailDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrintLanguage;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockPurchaseAndSalesPrintPage extends PrintPage {
	
	/**
	 * The order being printed. Its items, company bill, settlement detail and company info feed
	 * every section, and printPayment writes the change amount back into its settlement detail.
	 */
	protected GoodsOrderDto goodsOrderDto;
	
	public StockPurchaseAndSalesPrintPage(
			GoodsOrderDto goodsOrderDto, 
			PrintConfig printConfig,
			int startX,
			int startY) {
		// Page setup runs before the order is stored. The order's item list must be non-null,
		// because its size is read here without the empty check that getGoodsObj and getGoodsTotal
		// make.
		initPage(printConfig, startX, startY);
		this.goodsOrderDto = goodsOrderDto;
		this.goodsSize = goodsOrderDto.getOrderItems().size();
	}
	
	/**
	 * 打印结算 总金额
	 */
	private int printCheckout(int y, Graphics2D g2d, boolean isPrint) {
		// With no company bill there are no charge rows, and y is returned untouched so the next
		// footer section starts at the same place.
		if (goodsOrderDto.getCompanyBill() == null) {
			return y;
		}
		
		// Each cell is at least twenty character widths of the current font, and calColumnCount
		// turns that width into the column count tested below.
		int minWidth = 20 * getOneCharWidth(g2d.getFont());
		int count = calColumnCount(minWidth);
		
		List<PrintBean> list = new ArrayList<>();
		// initPrintBean fills the list in this order: freight, other, waived, total. The bean it
		// returns for the total is kept so it can be moved to the next row.
		initPrintBean(list, "freightCharge", "运费: ", goodsOrderDto.getCompanyBill().getFreightCharge());
		initPrintBean(list, "otherCharge", "其他: ", goodsOrderDto.getCompanyBill().getOtherCharge());
		initPrintBean(list, "freeAmount", "免付: ", goodsOrderDto.getCompanyBill().getFreeAmount());
		PrintBean pb = initPrintBean(list, "totalPayAmount", "合计: ", goodsOrderDto.getCompanyBill().getTotalPayAmount());
		
		// with three columns and more than three items, the total moves to the second row
		if (pb != null) {
			// Worked case: a count of 3 with four beans in the list gives the rows [freight,
			// other, waived] and [total, paid, owed]. With any other count, or with fewer beans,
			// pb becomes null, so the total stays in the first row and is not added a second time.
			if (count == 3 && list.size() > 3) {
				list.remove(pb);
			} else {
				pb = null;
			}
		}
		
		y = printOneRowTextPrintBean(g2d, y, isPrint, list, minWidth, true);
		
		// The same list is reused for the second row, so it is cleared first to keep the first-row
		// beans from printing again.
		list.clear();
		if (pb != null) list.add(pb);
		
		initPrintBean(list, "payAmount", "付款: ", goodsOrderDto.getCompanyBill().getPayAmount());
		initPrintBean(list, "surplusPayAmount", "欠款: ", goodsOrderDto.getCompanyBill().getSurplusPayAmount());
		y = printOneRowTextPrintBean(g2d, y, isPrint, list, minWidth, true);

		return y;
	}

	/**
	 * 前欠 总欠
	 */
	private int printCheckout2(int y, Graphics2D g2d, boolean isPrint) {
		if (goodsOrderDto.getCompanyBill() == null) {
			return y;
		}
		
		List<PrintBean> list = new ArrayList<>();
		String printType = printConfig.getPrintType();

		// The previous-debt amount is printed only for print types whose name starts with
		// "print3_". The total-debt amount is printed for every type.
		if (printType.startsWith("print3_")) {
			initPrintBean(list, "collectAmountBefore", "前欠: ", goodsOrderDto.getCompanyBill().getCollectAmountBefore());
		}
		initPrintBean(list, "collectAmount", "总欠: ", goodsOrderDto.getCompanyBill().getCollectAmount());

		int oneCharWidth = getOneCharWidth(g2d.getFont());
		int minWidth = 20 * oneCharWidth;
		
		y = printOneRowTextPrintBean(g2d, y, isPrint, list, minWidth, true);
		
		return y;
	}
	
	private int printExpressCompany(int y, Graphics2D g2d, boolean isPrint) {
		// Logistics lines need both a settlement detail and a wholesale order type; otherwise y is
		// returned unchanged.
		if (goodsOrderDto.getCompanySettlementDetailDto() == null) {
			return y;
		}
		if (!Common.isWholesale(goodsOrderDto.getType())) {
			return y;
		}
		String expressConpanyName = goodsOrderDto.getCompanySettlementDetailDto().getExpressCompanyName();
		String expressNumber = goodsOrderDto.getCompanySettlementDetailDto().getExpressNumber();
		List<PrintBean> list = new ArrayList<>();
		// The company name and the tracking number are each optional, and a blank value is left
		// out instead of being printed as a bare label.
		if (Utils.isNotEmpty(expressConpanyName)) {
			initPrintBean(list, "freightCharge", "物流: " + expressConpanyName);
		}
		if (Utils.isNotEmpty(expressNumber)) {
			initPrintBean(list, "otherCharge", "单号: " + expressNumber);
		}
		int oneCharWidth = getOneCharWidth(g2d.getFont());
		int minWidth = 20 * oneCharWidth;
		return printOneRowTextPrintBean(g2d, y, isPrint, list, minWidth, true);
	}
	
	/**
	 * Delegates to the inherited getPaymentRecord, which returns the label-to-amount map that
	 * printPayment prints.
	 */
	private Map<String, String> getPaymentRecordDto(List<PaymenRecordDto> paymentRecords, BigDecimal smallChange) {
		return getPaymentRecord(paymentRecords, smallChange);
	}
	
	/**
	 * Shared defaults for the plain text beans that printPayment builds; callers then set the key
	 * and the value to the same finished string.
	 */
	private PrintBean createTextBean() {
		PrintBean bean = new PrintBean();
		bean.setType(0);
		bean.setPrint(true);
		return bean;
	}
	
	private int printPayment(int y, Graphics2D g2d, boolean isPrint) {
		Map<String, String> map = null;
		String smallChage = null;
		if (goodsOrderDto.getCompanySettlementDetailDto() != null) {
			CompanySettlementDetailDto detailDto = goodsOrderDto.getCompanySettlementDetailDto();
			// The change amount is recomputed from the payment record lines and stored on the
			// settlement detail before anything reads it, so the zero check and the map call both
			// see the new value.
			detailDto.setSmallChange(Print.getPaymentRecordSmallChange(detailDto.getPaymentRecordDetails()));
			if (detailDto.getSmallChange().compareTo(BigDecimal.ZERO) != 0) {
				// Change is shown only when it is non-zero, and it is rounded half-up to two
				// places first, so 3.455 becomes 3.46 before formatMoney.
				smallChage = "找零: " + formatMoney(detailDto.getSmallChange().setScale(2, BigDecimal.ROUND_HALF_UP));
			}
			map = getPaymentRecordDto(detailDto.getPaymentRecordDetails(), detailDto.getSmallChange().setScale(2, BigDecimal.ROUND_HALF_UP));
			if (map.size() > 0) {
				PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());
				// The member-pay entry is looked up by its localized label plus a colon. When it
				// has a value, it is re-keyed under the localized prepayment label for purchase
				// orders, or the advance label for other types, and the amount is kept.
				String key = language.getText(PaymentType.MEMBER_PAY.getName() + ":");
				String value = map.get(key);
				if (Utils.isNotEmpty(value)) {
					map.remove(key);
					map.put(language.getText(
							Common.isPurchaseOrder(goodsOrderDto.getType())
									? "预付款:" : "预支款:"), value);
				}
			}
		}
		// map stays null only when there is no settlement detail. An empty map still reaches the
		// list below, so the change line can print on its own.
		if (map == null) {
			return y;
		}
		int oneCharWidth = getOneCharWidth(g2d.getFont());
		int minWidth = 20 * oneCharWidth;
		
		List<PrintBean> list = new ArrayList<>();
		// One bean is made per payment entry, in the map's iteration order, with the label and
		// amount joined by a space. The change bean is appended last.
		map.forEach((key, value) -> {
			PrintBean bean = createTextBean();
			bean.setKey(key + " " + value);
			bean.setValue(key + " " + value);
			list.add(bean);
		});

		if (Utils.isNotEmpty(smallChage)) {
			PrintBean bean = createTextBean();
			bean.setKey(smallChage);
			bean.setValue(smallChage);
			list.add(bean);
		}
		
		return printOneRowTextPrintBean(g2d, y, isPrint, list, minWidth, true);
	}
	
	@Override
	protected JSONObject getPersonOBj(GoodsOrderDto goodsOrderDto) {
		// Wholesale orders relabel the store-clerk title as "业务: ". The parent's other keys are
		// kept as they are.
		JSONObject object = super.getPersonOBj(goodsOrderDto);
		if (Common.isWholesale(goodsOrderDto.getType())) {
			object.put("personStoreClerkTitle", "业务: ");
		}
		return object;
	}

	@Override
	protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
		// Footer sections run top to bottom in this order, each starting at the y returned by the
		// previous one. The sections defined in this class return y unchanged when their data is
		// missing, so they leave no blank gap.
		y = printCheckout(y, g2d, isPrint);
		y = printPayment(y, g2d, isPrint);
		y = printCheckout2(y, g2d, isPrint);
		y = printExpressCompany(y, g2d, isPrint);
		y = printPerson(y, g2d, isPrint, goodsOrderDto);
		y = printFooterText(g2d, y, 0, isPrint);
		y = printFooterImage(g2d, y, isPrint, goodsOrderDto);
		return y;
	}

	@Override
	protected JSONObject getGoodsObj(int index) {
		// Returns null both for an empty item list and for an index past the end, such as index 5
		// of a 5-item order. The row number written is index + 1, so the first row shows 1.
		if (Utils.isEmpty(goodsOrderDto.getOrderItems())) return null;
		if (index >= goodsOrderDto.getOrderItems().size()) {
			return null;
		}
		
		GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(index);
		JSONObject goods = new JSONObject();
		goods.put(getPrintBeanKey(printConfig.getGoodsIndex()), index + 1);
		goods.put(getPrintBeanKey(printConfig.getGoodsName()), Utils.initValue(goodsItemDto.getGoodsName()));
		goods.put(getPrintBeanKey(printConfig.getBarcode()), Utils.initValue(goodsItemDto.getBarcode()));
		goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), Utils.initValue(goodsItemDto.getGoodsSpec()));
		// The unit column passes "goodsUnit" as an extra argument to getPrintBeanKey, unlike the
		// other columns.
		goods.put(getPrintBeanKey(printConfig.getGoodsUnit(), "goodsUnit"), Utils.initValue(goodsItemDto.getUnit()));
		// Counts go through formatNumber, and price and total amount go through formatMoney. The
		// retail, difference, date and shelf-life fields below are stored as Utils.initValue
		// returns them, without that formatting.
		goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(Utils.initValue(goodsItemDto.getEffectiveCount())));
		goods.put(getPrintBeanKey(printConfig.getGiveQty()), formatNumber(Utils.initValue(goodsItemDto.getGiveCount())));
		goods.put(getPrintBeanKey(printConfig.getTotalQty()), formatNumber(Utils.initValue(goodsItemDto.getTotalCount())));
		goods.put(getPrintBeanKey(printConfig.getPrice()), formatMoney(Utils.initValue(goodsItemDto.getPrice())));
		goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(Utils.initValue(goodsItemDto.getTotalAmount())));
		goods.put(getPrintBeanKey(printConfig.getGoodsRemark()), Utils.initValue(goodsItemDto.getRemark()));
		goods.put(getPrintBeanKey(printConfig.getRetailPrice()), Utils.initValue(goodsItemDto.getSalesPrice()));
		goods.put(getPrintBeanKey(printConfig.getRetailAmount()), Utils.initValue(goodsItemDto.getSalesAmount()));
		goods.put(getPrintBeanKey(printConfig.getInvoicingDifference()), Utils.initValue(goodsItemDto.getDiffSalesAmount()));
        goods.put(getPrintBeanKey(printConfig.getProduceDate()), Utils.initValue(goodsItemDto.getProduceDate()));
        goods.put(getPrintBeanKey(printConfig.getExpireDate()), Utils.initValue(goodsItemDto.getExpireDate()));
        goods.put(getPrintBeanKey(printConfig.getShelfLife()), Utils.initValue(goodsItemDto.getShelfLife()));

		return goods;
	}

	@Override
	protected JSONObject getGoodsTotal(int start, int end) {
		// Returns null when there are no items or when start is past the end. A start equal to the
		// item count gives an all-zero total.
		if (Utils.isEmpty(goodsOrderDto.getOrderItems())) return null;
		if (start > goodsOrderDto.getOrderItems().size()) return null;
		
		BigDecimal sumQty = BigDecimal.ZERO;
		BigDecimal sumTotalQty = BigDecimal.ZERO;
		BigDecimal sumGiveQty = BigDecimal.ZERO;
		// Amount sums start at scale 2, and BigDecimal.add keeps the larger scale, so 1.5 + 2.25
		// yields 3.75 and an empty range yields 0.00. Quantity sums start at scale 0.
		BigDecimal sumTotalAmount = BigDecimal.ZERO.setScale(2);
		BigDecimal sumRetailTotalAmount = BigDecimal.ZERO.setScale(2);
		BigDecimal sumDiffTotalAmount = BigDecimal.ZERO.setScale(2);
		
		// Sums the half-open range from start to end - 1, clipped to the item count. For example,
		// with 7 items, start 5 and end 10 sum only items 5 and 6.
		for (int i = start; i < goodsOrderDto.getOrderItems().size() && i < end; i++) {
			GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(i);
			sumQty = sumQty.add(Utils.initValue(goodsItemDto.getEffectiveCount()));
			sumTotalQty = sumTotalQty.add(Utils.initValue(goodsItemDto.getTotalCount()));
			sumGiveQty = sumGiveQty.add(Utils.initValue(goodsItemDto.getGiveCount()));
			sumTotalAmount = sumTotalAmount.add(Utils.initValue(goodsItemDto.getTotalAmount()));
			sumRetailTotalAmount = sumRetailTotalAmount.add(Utils.initValue(goodsItemDto.getSalesAmount()));
			sumDiffTotalAmount = sumDiffTotalAmount.add(Utils.initValue(goodsItemDto.getDiffSalesAmount()));
		}

		// Only the summable columns get keys, so the name, price and other columns are absent from
		// the total row.
		JSONObject goods = new JSONObject();
		goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(sumQty));
		goods.put(getPrintBeanKey(printConfig.getGiveQty()), formatNumber(sumGiveQty));
		goods.put(getPrintBeanKey(printConfig.getTotalQty()), formatNumber(sumTotalQty));
		goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(sumTotalAmount));
		goods.put(getPrintBeanKey(printConfig.getRetailAmount()), formatMoney(sumRetailTotalAmount));
		goods.put(getPrintBeanKey(printConfig.getInvoicingDifference()), formatMoney(sumDiffTotalAmount));
		return goods;
	}

	@Override
	protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
		int x = start.x;
		// The y returned by printTechInfo is ignored, so it draws at the current y without pushing
		// later lines down. A gap of 5 follows the page number.
		printTechInfo(g2d, y, isPrint);
		y = printPageNum(g2d, y, isPrint) + 5;
		y = printShopTitle(g2d, y, isPrint);
		y = printHeaderText(g2d, y, 0, isPrint);
		y = printHeaderOrderInfo(g2d, y, isPrint);
		// The order's umpire note is passed last, as the header's remark.
		y = printHeaderOrderRemark(g2d, y, goodsOrderDto.getUmpireNote(), isPrint);
		return y;
	}
	
	private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isPrint) {
		// The counterparty label reads "供应商:" for purchase orders and "客户名称:" otherwise.
		String clientName = "客户名称:";
		if (Common.isPurchaseOrder(goodsOrderDto.getType())) {
			clientName = "供应商:";
		} 
		CompanyInfoDto companyInfoDto = goodsOrderDto.getCompanyInfo();
		// The company's contact, phone and address are written into printConfig's own beans before
		// isPrint checks them and draw uses them. Without company info, those beans keep whatever
		// values they already held.
		if (companyInfoDto != null) {
			printConfig.getLinkMan().setValue(companyInfoDto.getLinkMan());
			printConfig.getLinkManTel().setValue(companyInfoDto.getLinkManTel());
			printConfig.getAddress().setValue(companyInfoDto.getAddress());
		}
		List<PrintBean> list = new ArrayList<>();
		
		PrintBean clientNameTitle = new PrintBean();
		clientNameTitle.setAlign(3);
		// Row titles are fixed at the width of nine characters, so every value that follows a
		// title starts at the same x.
		clientNameTitle.setWidth(Common.getTextLength(g2d.getFont(), 9));
		clientNameTitle.setStart(new Point(start.x, y));
		clientNameTitle.setValue(clientName);
		clientNameTitle.setWordWrap(false);
		list.add(clientNameTitle);
		
		PrintBean clientNameValue = new PrintBean();
		clientNameValue.setAlign(0);
		// The client name value starts right after its title on the same line. y then moves down
		// one title height, and orderCodeValue and crateTime are created at that y and
		// repositioned by each layout.
		clientNameValue.setStart(new Point(start.x + clientNameTitle.getWidth(), y));
		clientNameValue.setValue(companyInfoDto != null ? companyInfoDto.getCompanyName() : null);
		clientNameValue.setWordWrap(true);
		y += clientNameTitle.getHeight(g2d.getFont());
		list.add(clientNameValue);
		
		PrintBean linkmanValue = null;
		// These are the config's own beans, not copies, so the layout code below changes their
		// values, widths and positions in place.
		if (isPrint(printConfig.getLinkMan())) {
			linkmanValue = printConfig.getLinkMan();
			linkmanValue.setWordWrap(false);
		}
		
		PrintBean linkManTelValue = null;
		if (isPrint(printConfig.getLinkManTel())) {
			linkManTelValue = printConfig.getLinkManTel();
			linkManTelValue.setWordWrap(false);
		}
		
		PrintBean addressValue = null;
		if (isPrint(printConfig.getAddress())) {
			addressValue = printConfig.getAddress();
			addressValue.setWordWrap(false);
		}
		
		PrintBean orderCodeValue = new PrintBean();
		orderCodeValue.setAlign(0);
		orderCodeValue.setStart(new Point(start.x, y));
		orderCodeValue.setWordWrap(false);
		
		PrintBean crateTime = new PrintBean();
		crateTime.setAlign(0);
		crateTime.setStart(new Point(start.x, y));
		crateTime.setWordWrap(false);
		crateTime.setValue("时间:" + goodsOrderDto.getPurchaseTime());
		
		// Narrow layout: one field per line, with each value placed after the nine-character title
		// width.
		if (printConfig.getPageWidth() < PAGE_110MM_SIZE) {
			if (linkmanValue != null) {
				// The title is a deep copy of the value bean, so it keeps that bean's settings
				// while taking its own text, width and position.
				PrintBean linkmanTitle = Utils.deepCopy(linkmanValue);
				linkmanTitle.setValue("联系人:");
				linkmanTitle.setWidth(clientNameTitle.getWidth());
				linkmanTitle.setAlign(3);
				linkmanTitle.setStart(new Point(start.x, y));
				linkmanValue.setStart(new Point(start.x + linkmanTitle.getWidth(), y));
				y += linkmanTitle.getHeight(g2d.getFont());
				list.add(linkmanTitle);
				list.add(linkmanValue);
			}
			if (linkManTelValue != null) {
				if (linkmanValue !=  null) {
					PrintBean linkmanTelTitle = Utils.deepCopy(linkmanValue);
					linkmanTelTitle.setValue("电话:");
					linkmanTelTitle.setWidth(clientNameTitle.getWidth());
					linkmanTelTitle.setAlign(3);
					linkmanTelTitle.setStart(new Point(start.x, y));
					linkManTelValue.setStart(new Point(start.x + linkmanTelTitle.getWidth(), y));
					y += linkmanTelTitle.getHeight(g2d.getFont());
					list.add(linkmanTelTitle);
					list.add(linkManTelValue);
				} else {
					// Without a contact line, the phone prints as a single bean with the "电话:"
					// prefix. Its width works out to getContentWidth() - start.x + start.x, which
					// is the full content width.
					linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
					linkManTelValue.setStart(new Point(start.x, y));
					linkManTelValue.setWidth(getContentWidth() - linkManTelValue.getStart().x + start.x);
					linkManTelValue.setAlign(0);
					y += linkManTelValue.getHeight(g2d.getFont());
					list.add(linkManTelValue);
				}
			}
			if (addressValue != null) {
				PrintBean addressTitle = Utils.deepCopy(addressValue);
				addressTitle.setValue("地址:");
				addressTitle.setWidth(clientNameTitle.getWidth());
				addressTitle.setAlign(3);
				addressTitle.setStart(new Point(start.x, y));
				addressValue.setStart(new Point(start.x + addressTitle.getWidth(), y));
				// The address value fills the rest of the content width and may have its font size
				// matched. Its height is measured at that width, so a long address can take more
				// than one line of y.
				addressValue.setWidth(getContentWidth() - addressValue.getStart().x);
				addressValue.setMatchFontSize(true);
				y += addressValue.getHeight(g2d.getFont(), addressValue.getWidth());
				list.add(addressTitle);
				list.add(addressValue);
			}
			PrintBean orderCodeTitle = new PrintBean();
			orderCodeTitle.setAlign(0);
			orderCodeTitle.setWidth(clientNameTitle.getWidth());
			orderCodeTitle.setStart(new Point(start.x, y));
			orderCodeTitle.setAlign(3);
			orderCodeTitle.setValue("单号:");
			list.add(orderCodeTitle);
			orderCodeValue.setStart(new Point(start.x + orderCodeTitle.getWidth(), y));
			orderCodeValue.setAlign(0);
			orderCodeValue.setValue(goodsOrderDto.getWaterCode());
			y += orderCodeValue.getHeight(g2d.getFont());
			list.add(orderCodeValue);
			crateTime.setStart(new Point(start.x, y));
			// In this layout the time label becomes "开单时间:", and the time gets a line of its own
			// below the order number.
			crateTime.setValue("开单时间:" + goodsOrderDto.getPurchaseTime());
			y += crateTime.getHeight(g2d.getFont());
			list.add(crateTime);
		} else if (printConfig.getPageWidth() > 510) {
			int diffChar = (printConfig.getPageWidth() - 510) / getOneCharWidth(g2d.getFont()) / 4;
			
			int maxX1 = 25 + diffChar;
			int maxX2 = 22 + diffChar;
			
			clientNameValue.setWidth(0);
			clientNameValue.setMaxChar(maxX1);	
			// Column starts add two characters of spacing. With maxX1 29 and maxX2 26, column two
			// starts 31 characters and column three 59 characters after the client name value.
			int starX2 = clientNameValue.getStart().x + Common.getTextLength(g2d.getFont(), maxX1 + 2);
			int starX3 = clientNameValue.getStart().x + Common.getTextLength(g2d.getFont(), maxX1 + 2 + maxX2 + 2);
			
			// The time and the order number share the client name's first row, in columns two and
			// three.
			crateTime.setStart(new Point(starX2, clientNameValue.getStart().y));
			list.add(crateTime);
			
			PrintBean orderCodeTitle = new PrintBean();
			orderCodeTitle.setAlign(0);
			orderCodeTitle.setValue("单号:");
			orderCodeTitle.setStart(new Point(starX3, clientNameValue.getStart().y));
			orderCodeTitle.setAlign(0);
			orderCodeTitle.setWidth(Common.getTextLength(orderCodeTitle.getFont(g2d.getFont()), orderCodeTitle.getValue()));
			list.add(orderCodeTitle);
			orderCodeValue.setStart(new Point(orderCodeTitle.getStart().x + orderCodeTitle.getWidth(), clientNameValue.getStart().y));
			orderCodeValue.setAlign(0);
			orderCodeValue.setValue(goodsOrderDto.getWaterCode());
			list.add(orderCodeValue);
			
			// y is reset to the line under the client name row, because the first-row beans above
			// never moved it.
			y = clientNameTitle.getStart().y + clientNameTitle.getHeight(g2d.getFont());
			
			if (linkmanValue != null) {
				PrintBean linkmanTitle = Utils.deepCopy(linkmanValue);
				linkmanTitle.setValue("联系人:");
				linkmanTitle.setWidth(clientNameTitle.getWidth());
				linkmanTitle.setAlign(3);
				linkmanTitle.setStart(new Point(start.x, y));
				linkmanValue.setStart(new Point(start.x + linkmanTitle.getWidth(), y));
				list.add(linkmanTitle);
				list.add(linkmanValue);
			}
			if (linkManTelValue != null) {
				linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
				linkManTelValue.setWidth(0);
				linkManTelValue.setMaxChar(maxX2);
				linkManTelValue.setStart(new Point(starX2, y));
				linkManTelValue.setAlign(0);
				list.add(linkManTelValue);
			}
			if (addressValue != null) {
				addressValue.setValue("地址:" + addressValue.getValue());
				// The address takes column three, or column two when there is no phone bean.
				addressValue.setStart(new Point(linkManTelValue == null ? starX2 : starX3, y));
				addressValue.setWidth(getContentWidth() - addressValue.getStart().x + start.x);
				list.add(addressValue);
			}
			// The second row's height is added only when at least one of contact, phone or address
			// is shown.
			if (linkmanValue != null || linkManTelValue != null || addressValue != null) {
				y += orderCodeValue.getHeight(g2d.getFont());
			}
		} else {
			// Middle layout: contact and phone share the client name's line to its right, then the
			// address gets a line, then the order number and time share a line.
			int maxX1 = 20;
			int maxX2 = 22;

			clientNameValue.setWidth(0);
			clientNameValue.setMaxChar(maxX1);

			// startX is where the client name text ends, measured in the name bean's own font.
			int startX = clientNameValue.getStart().x + 
					Common.getTextLength(clientNameValue.getFont(g2d.getFont()), clientNameValue.getValue());	
			
			// The phone is handled before the contact, so its "电话:" prefix is already in its value
			// when the contact's width subtracts the phone text length.
			if (linkManTelValue != null) {
				linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
				linkManTelValue.setWidth(0);
				linkManTelValue.setStart(new Point(startX, clientNameTitle.getStart().y));
				linkManTelValue.setWidth(getContentWidth() - linkManTelValue.getStart().x + start.x);
				linkManTelValue.setAlign(2);
				list.add(linkManTelValue);
			}	
			
			if (linkmanValue != null) {
				if (linkManTelValue == null) {
					linkmanValue.setValue("联系人:" + linkmanValue.getValue());
					linkmanValue.setStart(new Point(startX, clientNameTitle.getStart().y));
					linkmanValue.setWidth(getContentWidth() - linkmanValue.getStart().x + start.x);
					linkmanValue.setAlign(2);
				} else {					
					linkmanValue.setValue("联系人:" + linkmanValue.getValue());
					linkmanValue.setStart(new Point(startX, clientNameTitle.getStart().y));
					// With both present, the contact spans from startX to the content end minus
					// the phone text width.
					linkmanValue.setWidth(
							getContentWidth() - startX + start.x - 
							Common.getTextLength(linkManTelValue.getFont(g2d.getFont()), linkManTelValue.getValue()));
					linkmanValue.setAlign(1);
				}
				list.add(linkmanValue);
			}

			// As in the wide layout, y is recomputed from the client name row rather than taken
			// from the earlier increment.
			y = clientNameTitle.getStart().y + clientNameTitle.getHeight(g2d.getFont());
			
			if (addressValue != null) {
				PrintBean addressTitle = new PrintBean();
				addressTitle.setAlign(0);
				addressTitle.setValue("地址:");
				addressTitle.setWidth(clientNameTitle.getWidth());
				addressTitle.setStart(new Point(start.x, y));
				addressTitle.setAlign(3);
				list.add(addressTitle);
				
				addressValue.setValue(addressValue.getValue());
				addressValue.setStart(new Point(addressTitle.getStart().x + addressTitle.getWidth(), y));
				addressValue.setWidth(getContentWidth() - addressValue.getStart().x + start.x);
				list.add(addressValue);
				
				y += addressTitle.getHeight(g2d.getFont());
			}
			
			PrintBean orderCodeTitle = new PrintBean();
			orderCodeTitle.setAlign(0);
			orderCodeTitle.setValue("单号:");
			orderCodeTitle.setWidth(clientNameTitle.getWidth());
			orderCodeTitle.setStart(new Point(start.x, y));
			orderCodeTitle.setAlign(3);
			list.add(orderCodeTitle);
			orderCodeValue.setStart(new Point(orderCodeTitle.getStart().x + orderCodeTitle.getWidth(), y));
			orderCodeValue.setAlign(0);
			orderCodeValue.setValue(goodsOrderDto.getWaterCode());
			list.add(orderCodeValue);
			int orderCodeValueWidth = Common.getTextLength(orderCodeValue.getFont(g2d.getFont()), 
					orderCodeValue.getValue());
			// The time starts where the order number text ends and fills the rest of the content
			// width on the same line.
			crateTime.setStart(new Point(orderCodeValue.getStart().x + orderCodeValueWidth, y));
			crateTime.setAlign(2);
			crateTime.setWidth(getContentWidth() - crateTime.getStart().x + start.x);
			list.add(crateTime);
			y += orderCodeValue.getHeight(g2d.getFont());
		}
		
		// Beans are drawn only after every position is set, in list order. The method returns the
		// final y plus a gap of 2.
		list.forEach((PrintBean b) -> {
			draw(g2d, b, isPrint);
		});

		return y += 2;
	}
}

/*
 * Prints a daily or monthly tax report on a receipt printer. The list-based printTaxReturns keeps
 * only configured printers whose print type equals Utils.ZERO and uses the first of them. It
 * gathers title lines, the shop name, the date range and that printer's settings into a JSONObject
 * and passes it to the JSONObject overload. That overload stores a drawing lambda in the inherited
 * static contentTemplate and then calls print, so the template must be set before print runs. The
 * lambda draws the shop name, the report title, up to four custom title lines, the date range, a
 * column header, one entry per bill, and three totals.
 */
package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.OrderBillDto;
import com.hd.supermarket.util.Utils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrintInvoice extends Print {

	/**
	 * Returns early with a log line when no printer is configured, or when none has the required
	 * print type, so nothing is printed.
	 */
	public static void printTaxReturns(List<OrderBillDto> orderBillDtoList, String begin, String end) {
		List<PrinterSettingModel> printerSettingModels = Print.getPrinterMsg();
		if (Utils.isEmpty(printerSettingModels)) {
			log.info("小票打印未设置打印机");
			return;
		}
		List<PrinterSettingModel> printerSettingModelList = new ArrayList<>();
		for (PrinterSettingModel printerSettingModel : printerSettingModels) {
			Integer printType = printerSettingModel.getPrintType();
			if (Utils.ZERO.equals(printType)) {
				printerSettingModelList.add(printerSettingModel);
			}
		}
		if (Utils.isEmpty(printerSettingModelList)) {
			log.info("小票打印未设置打印机");
			return;
		}
		JSONObject printData = new JSONObject();
		// Title lines go in under 1-based keys titleText1, titleText2 and so on, and empty entries
		// are skipped. The lambda reads only keys 1 to 4, so any entries past the fourth are never
		// drawn.
		StyleBean printStyle = ConfigProperties.getPrintStyle("print1");
		List<String> titleMiddel = printStyle.getTitleText();
		if (titleMiddel == null) {
			titleMiddel = new ArrayList<String>();
		}
		for (int i = 0; i < titleMiddel.size(); i++) {
			if (Utils.isNotEmpty(titleMiddel.get(i))) {
				printData.put("titleText" + (i + 1), titleMiddel.get(i));
			}
		}
		printData.put("titlesTextSet", printStyle.getTitlesTextSet());
		List<String> title = printStyle.getHeads();// 打印头设置
		// Reads the fourth heading entry, so the heads list must hold at least four items. The
		// style's own shop name wins; the session shop's name is used only when the style leaves
		// it empty.
		if (title.get(3).equals("店名")) {
			printData.put("shopName",
					Utils.isEmpty(printStyle.getShopName()) ? Session.currentSession().getShopEntity().getName()
							: printStyle.getShopName());
		}
		printData.put("beginTime", begin);
		printData.put("endTime", end);
		printData.put("isDrawing", false);
		// When several printers qualify, only the first in the list is used.
		PrinterSettingModel PrinterSettingModel = printerSettingModelList.get(0);
		printData.put("printName", PrinterSettingModel.getPrintName());
		printData.put("printWidth", PrinterSettingModel.getWidth());
		printData.put("printNum", PrinterSettingModel.getNumber());
		printData.put("offset", PrinterSettingModel.getShift());
		printData.put("tailWalking", PrinterSettingModel.getTailWalking());

		printTaxReturns(printData, orderBillDtoList);
	}

	/**
	 * Sets the static contentTemplate and then prints with it. The lambda runs when print draws,
	 * so it reads printData and the bill list at that point.
	 */
	public static void printTaxReturns(JSONObject printData, List<OrderBillDto> orderBillDtoList) {
		String printWidth = printData.getString("printWidth");
		PrintInvoice.contentTemplate = (height, g2d) -> {
			PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());
			if (Utils.isNotEmpty(printData.getString("shopName"))) {
				height = PrintStyle.specialPrint(printData.getString("shopName"), height, g2d, PrintStyle.maxWidth,
						PrintStyle.max58FoodSize);
			}
			String begin = printData.getString("beginTime");
			String end = printData.getString("endTime");
			String str = "日报表";
			// Equal begin and end strings mean a single day and select the daily title; any
			// difference selects the monthly title.
			if (!begin.equals(end)) {
				str = "月报表";
			}
			height = PrintStyle.specialPrint(language.getText(str), height, g2d, PrintStyle.maxWidth,
					PrintStyle.max58FoodSize);
			JSONObject titlesTextSet = printData.getJSONObject("titlesTextSet");
			// Title keys are 1-based, but the align and fontSize settings use 0-based keys. For
			// example, titleText1 is styled by "0_align" and "0_fontSize".
			for (int i = 0; i < 4; i++) {
				String key = "titleText" + (i + 1);
				String string = printData.getString(key);
				int align;
				// Align 0 draws left, 2 draws right, and anything else, including the default 1
				// when unset, draws centered.
				if (Utils.isEmpty(titlesTextSet.getString(i + "_align"))) {
					align = 1;
				} else {
					align = titlesTextSet.getIntValue(i + "_align");
				}
				Integer fontSize;
				if (Utils.isEmpty(titlesTextSet.getString(i + "_fontSize"))) {
					fontSize = PrintStyle.basicFont.getSize();
				} else {
					fontSize = titlesTextSet.getInteger(i + "_fontSize");
				}
				Font noteFont = new Font(g2d.getFont().getName(), Font.PLAIN, fontSize);
				g2d.setFont(noteFont);
				// The width of one full-width character is added to maxWidth to give the right
				// edge for right-aligned text.
				int sl_width = g2d.getFontMetrics().stringWidth("口");
				if (Utils.isNotEmpty(string)) {
					// A ">" splits a title into separate lines, and each part is wrapped to
					// maxWidth on its own. For example, "A>B" prints A and then B on the next
					// line.
					if (string.contains(">")) {
						String[] comluns = string.split(">");
						for (String comlun : comluns) {
							List<String> strList = PrintStyle.strOverflowHandle(PrintStyle.maxWidth, comlun, g2d.getFontMetrics());
							for (String s : strList) {
								switch (align) {
								case 0:
									height = PrintStyle.printOneLine(s, PrintStyle.startX, height, g2d);
									break;
								case 2:
									height = PrintStyle.printEndLine(s, height, g2d, PrintStyle.maxWidth + sl_width);
									break;
								default:
									height = PrintStyle.drawCenter(s, height, g2d);
									break;
								}
							}
						}
					} else {
						List<String> strList = PrintStyle.strOverflowHandle(PrintStyle.maxWidth, string, g2d.getFontMetrics());
						for (String s : strList) {
							switch (align) {
							case 0:
								height = PrintStyle.printOneLine(s, PrintStyle.startX, height, g2d);
								break;
							case 2:
								height = PrintStyle.printEndLine(s, height, g2d, PrintStyle.maxWidth + sl_width);
								break;
							default:
								height = PrintStyle.drawCenter(s, height, g2d);
								break;
							}
						}
					}
				}
				// The font is reset after each title so that later lines use the basic font.
				g2d.setFont(PrintStyle.basicFont);
			}
			// The date range is drawn centered, with each yyyy-MM-dd date converted only when the
			// language reformats dates.
			height = PrintStyle.drawCenter(language.getDate(begin, "yyyy-MM-dd", "dd-MM-yyyy").concat(" ~ ")
					.concat(language.getDate(end, "yyyy-MM-dd", "dd-MM-yyyy")), height, g2d);
			// This is the x position of the middle, tax-exclusive column: startX plus the width of
			// 11 "A" characters. It widens to 17 for an "80" width and to 15 for a "76" width.
			Integer nextLin = PrintStyle.startX + g2d.getFontMetrics().stringWidth("AAAAAAAAAAA");
			if ("80".equals(printWidth)) {
				nextLin = PrintStyle.startX + g2d.getFontMetrics().stringWidth("AAAAAAAAAAAAAAAAA");
			} else if ("76".equals(printWidth)) {
				nextLin = PrintStyle.startX + g2d.getFontMetrics().stringWidth("AAAAAAAAAAAAAAA");
			}
			if (begin.equals(end)) {
				// The return value is ignored, so this label and the next one share a row. Only
				// drawRightLine moves height down, after the right-hand tax heading.
				PrintStyle.printOneLine(language.getText("单号/含税"), PrintStyle.startX, height, g2d);
			} else {
				PrintStyle.printOneLine(language.getText("日期/含税"), PrintStyle.startX, height, g2d);
			}
			PrintStyle.printOneLine(language.getText("不含税"), nextLin, height, g2d);
			height = PrintStyle.drawRightLine(language.getText("税"), height, g2d);
			height = PrintStyle.drawDottedLine(height, g2d);
			BigDecimal total1 = BigDecimal.ZERO;
			BigDecimal total2 = BigDecimal.ZERO;
			BigDecimal total3 = BigDecimal.ZERO;
			// A null or empty list prints only the header and dotted line, with no rows and no
			// totals.
			if (Utils.isNotEmpty(orderBillDtoList)) {
				for (OrderBillDto orderBillDto : orderBillDtoList) {
					String date = orderBillDto.getDateTime();
					BigDecimal invoiceMoney = orderBillDto.getTaxAmount();
					BigDecimal spentmoney = orderBillDto.getRealitymoney();
					String number = orderBillDto.getOrderCode();
					// Each bill's label takes its own line: the order code if present, otherwise
					// its date. The three amounts are drawn on the next line.
					if (Utils.isNotEmpty(number)) {
						height = PrintStyle.printOneLine(number, PrintStyle.startX, height, g2d);
					} else {
						height = PrintStyle.printOneLine(language.getDate(date, "yyyy-MM-dd", "dd-MM-yyyy"), PrintStyle.startX,
								height, g2d);
					}
					PrintStyle.printOneLine(String.valueOf(spentmoney), PrintStyle.startX, height, g2d);
					// The tax-exclusive amount is realitymoney minus taxAmount. For example, 10.00
					// with tax 1.30 shows 8.70 in the middle column and 1.30 on the right.
					PrintStyle.printOneLine(String.valueOf(spentmoney.subtract(invoiceMoney)), nextLin, height, g2d);
					height = PrintStyle.drawRightLine(String.valueOf(invoiceMoney), height, g2d);
					// The totals add up the same three columns, so the tax-exclusive total plus
					// the tax total equals the tax-inclusive total.
					total1 = total1.add(spentmoney);
					total2 = total2.add(spentmoney.subtract(invoiceMoney));
					total3 = total3.add(invoiceMoney);
				}
				height = PrintStyle.drawDottedLine(height, g2d);
				PrintStyle.printOneLine(language.getText("应收金额"), PrintStyle.startX, height, g2d);
				height = PrintStyle.drawRightLine(String.valueOf(total1), height, g2d);
				PrintStyle.printOneLine(language.getText("税前金额"), PrintStyle.startX, height, g2d);
				height = PrintStyle.drawRightLine(String.valueOf(total2), height, g2d);
				PrintStyle.printOneLine(language.getText("税额"), PrintStyle.startX, height, g2d);
				height = PrintStyle.drawRightLine(String.valueOf(total3), height, g2d);
			}
			return height;
		};
		// The print width passed here is the same string that chose the middle column position
		// above.
		PrintInvoice.print(printData.getString("printName"), printWidth, printData.getInteger("printNum"),
				printData.getInteger("offset"));
	}

}

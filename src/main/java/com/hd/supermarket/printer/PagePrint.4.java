package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;
import java.awt.Graphics2D;
import java.util.List;
import javax.swing.ImageIcon;

/**
 * Lays out a page header top to bottom. Every PrintStyle print call here takes a y and returns the
 * y below what it drew, and the header returns the y where the body should start.
 */
public class PagePrint extends Print {

	/**
	 * 打印头部内容
	 *
	 * @param y              当前打印Y数值位置
	 * @param page           当前页数
	 * @param g2d            打印图形2d
	 * @param printWidth     打印纸宽度
	 * @param printModel     打印模板
	 * @param orderPrintData 对应打印数据source
	 * @return 返回当前结束位置Y
	 */
	private static int printHead(int y, int page, Graphics2D g2d, String printWidth, String printModel, JSONObject orderPrintData) {
		// 打印页面位置，不占用行高
		PrintStyle.drawOneLine(String.format("第%d页", page), y, g2d);
		// The 110 width and the listed 80-width models get 5 extra before the title. The page
		// number line above does not move y.
		if ("110".equals(printWidth)) {
			y = y + 5;
		}

		if (("print31".equals(printModel) || "print31_1".equals(printModel) || "print31_2".equals(printModel)
				|| "print3".equals(printModel) || "print3_1".equals(printModel) || "print3_2".equals(printModel)
				|| "print4".equals(printModel) || "print4_1".equals(printModel)
				|| "print5".equals(printModel)
				|| "print7".equals(printModel) || "print7_1".equals(printModel) || "print6".equals(printModel)) && "80".equals(printWidth)) {
			y = y + 5;
		}
		// 按字符宽度计算各列起始位置
		int firstStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口");
		int twoFontLength = g2d.getFontMetrics().stringWidth("口口");
		int fourStrLength = PrintStyle.startX
				+ g2d.getFontMetrics().stringWidth("口口口口");
		int sevenStrLength = PrintStyle.startX
				+ g2d.getFontMetrics().stringWidth("口口口口口口口");
		int strLength = PrintStyle.startX
				+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
		int lookUpStart = fourStrLength;
		int fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口");
		int sixFontSize = g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
		// On A4, 210 and 297 widths the second column moves to 17 glyphs, and titleText lines
		// start there too.
		if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
			sevenStrLength = PrintStyle.startX
					+ g2d.getFontMetrics().stringWidth("口口口口口口口口口");
			fourteenStrLength = sevenStrLength
					+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		if ("297".equals(printWidth)) {
			sevenStrLength = PrintStyle.startX
					+ g2d.getFontMetrics().stringWidth("口口口口口口口口口");
			fourteenStrLength = sevenStrLength
					+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		/*
		 * 判断头部是否需要LOGO图片 logo位置1->logo居中 logo位置2->logo居右 其他->logo居左
		 */
		String logoLocation = orderPrintData.getString("logoLocation");
		// 80 强制1
		if ("80".equals(printWidth)) {
			// At 80 width the logo is always centred, whatever logoLocation says.
			logoLocation = "1";
		}
		if (Utils.isNotEmpty(orderPrintData.getString("logoIMG"))) {
			ImageIcon image = new ImageIcon(orderPrintData.getString("logoIMG"));
			// 标题：logo 居中 宽高 缩放1.5
			if (Utils.isNotEmpty(logoLocation) && logoLocation.equals("1")) {
				int width = 50;
				int height = 44;
				// Integer division comes first: 50 / 2 * 3 = 75 and 44 / 2 * 3 = 66. An odd base
				// size would lose a pixel before the 1.5 scale.
				width = width / 2 * 3;
				height = height / 2 * 3;
				// Text starts 20 below the bottom that drawImage returns, so it never overlaps the
				// logo.
				y = PrintStyle.drawImage(image.getImage(), PrintStyle.startX, y, g2d, 1, width, height);
				// 标题
				y = y + 20;
				if (Utils.isNotEmpty(orderPrintData.getString("shopName"))) {
					// Only the centred-logo layout uses maxSize110. The other layouts use
					// maxSizeA4.
					y = PrintStyle.specialPrint(orderPrintData.getString("shopName"), y, g2d, PrintStyle.maxSize110, PrintStyle.max80FoodSize);
				}
				if (Utils.isNotEmpty(orderPrintData.getString("title"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("title"), y, g2d, PrintStyle.maxSize110, PrintStyle.max80FoodSize);
				}
				// Up to four optional lines, titleText1 to titleText4. Empty ones are skipped
				// without leaving a gap.
				for (int i = 0; i < 4; i++) {
					if (Utils.isNotEmpty(orderPrintData.getString("titleText" + (i + 1)))) {
						y = PrintStyle.printOneLine(orderPrintData.getString("titleText" + (i + 1)), lookUpStart, y, g2d);
					}
				}
				// 标题居中靠左 logo居右 宽高 缩放1.5
			} else if (Utils.isNotEmpty(logoLocation) && logoLocation.equals("2")) {
				// The starting y is kept so the side logo is drawn from the top of the text block,
				// not below it.
				int maxLength = y;// 保存结束位置最大值
				y = y + 10;
				if (Utils.isNotEmpty(orderPrintData.getString("shopName"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("shopName"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
				}
				if (Utils.isNotEmpty(orderPrintData.getString("title"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("title"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
				}
				for (int i = 0; i < 4; i++) {
					if (Utils.isNotEmpty(orderPrintData.getString("titleText" + (i + 1)))) {
						y = PrintStyle.printOneLine(orderPrintData.getString("titleText" + (i + 1)), lookUpStart, y, g2d);
					}
				}

				int width = 50;
				int height = 44;
				width = width / 2 * 3;
				height = height / 2 * 3;
				if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
					// The right-hand logo is inset by four glyphs on page widths and by one glyph
					// otherwise.
					maxLength = PrintStyle.drawImage(image.getImage(), PrintStyle.maxWidth - width - fourStrLength, maxLength, g2d, 3, width, height);
				} else {
					maxLength = PrintStyle.drawImage(image.getImage(), PrintStyle.maxWidth - width - firstStrLength, maxLength, g2d, 3, width, height);
				}
				// The next section starts below whichever ends lower, the logo or the text.
				y = maxLength > y ? maxLength : y;
				y = y + 10;
			} else {
				// 标题居中 logo居左 宽高 缩放1.5
				int maxLength = y;// 保存结束位置最大值
				y = y + 10;
				if (Utils.isNotEmpty(orderPrintData.getString("shopName"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("shopName"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
				}
				if (Utils.isNotEmpty(orderPrintData.getString("title"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("title"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
				}
				for (int i = 0; i < 4; i++) {
					if (Utils.isNotEmpty(orderPrintData.getString("titleText" + (i + 1)))) {
						y = PrintStyle.printOneLine(orderPrintData.getString("titleText" + (i + 1)), lookUpStart, y, g2d);
					}
				}
				int width = 50;
				int height = 44;
				width = width / 2 * 3;
				height = height / 2 * 3;
				if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
					maxLength = PrintStyle.drawImage(image.getImage(), fourStrLength, maxLength, g2d, 3, width, height);
				} else {
					maxLength = PrintStyle.drawImage(image.getImage(), firstStrLength, maxLength, g2d, 3, width, height);
				}
				y = maxLength > y ? maxLength : y;
				y = y + 10;
			}
		} else {
			if (Utils.isNotEmpty(orderPrintData.getString("shopName"))) {
				y = PrintStyle.specialPrint(orderPrintData.getString("shopName"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
			}
			if (Utils.isNotEmpty(orderPrintData.getString("title"))) {
				y = PrintStyle.specialPrint(orderPrintData.getString("title"), y, g2d, PrintStyle.maxSizeA4, PrintStyle.max80FoodSize);
			}
			for (int i = 0; i < 4; i++) {
				if (Utils.isNotEmpty(orderPrintData.getString("titleText" + (i + 1)))) {
					y = PrintStyle.printOneLine(orderPrintData.getString("titleText" + (i + 1)), lookUpStart, y, g2d);
				}
			}
		}

		/*
		 * 打印供应商或客户信息
		 */
		if (Utils.isNotEmpty(printModel) && (("print31".equals(printModel) || "print31_1".equals(printModel)
				|| "print31_2".equals(printModel) || "print3".equals(printModel) || "print3_1".equals(printModel)
				|| "print3_2".equals(printModel)))) {
			String clientName = "客户名称:";
			if ("print31".equals(printModel) || "print31_1".equals(printModel) || "print31_2".equals(printModel)) {
				clientName = "供 应 商:";
			}
			// A call whose result is not assigned to y shares its row with the next call. Only the
			// last item drawn on a row moves y down.
			int maxLength = PrintStyle.printOneLine(clientName.concat(orderPrintData.getString("clientName")),
					PrintStyle.startX, y, g2d);
			if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
				// 打印电话、地址
				int strLen = strLength;
				// The personnel* keys only switch a field on. The printed text comes from the
				// matching txt* key.
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkManTel"))) {
					maxLength = PrintStyle.printOneLine("电话:".concat(orderPrintData.getString("txtLinkManTel")),
							strLen, y, g2d);
					// The address column moves one more strLength right only when the phone was
					// printed. Otherwise the address takes the phone's column.
					strLen = strLen + strLength;
				}
				if (Utils.isNotEmpty(orderPrintData.getString("personnelAddress"))) {
					maxLength = PrintStyle.printOneLine("地址:".concat(orderPrintData.getString("txtAddress")), strLen,
							y, g2d);
				}
				y = maxLength;
				// 打印联系人
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkMan"))) {
					PrintStyle.printOneLine("联 系 人:".concat(orderPrintData.getString("txtLinkMan")), PrintStyle.startX, y,
							g2d);
					PrintStyle.printOneLine("单号:".concat(orderPrintData.getString("orderCode")), strLength, y,
							g2d);
					// With a contact person, this row has three columns: startX, strLength and
					// strLength*2.
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength*2, y, g2d);
				} else {
					PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX, y,
							g2d);
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
				}
			} else if ("80".equals(printWidth)) {
				y = maxLength;
				int length = PrintStyle.startX;
				// 打印人员联系人
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkMan"))) {
					maxLength = PrintStyle.printOneLine("联 系 人:".concat(orderPrintData.getString("txtLinkMan")),
							length, y, g2d);
					// The phone follows the contact person by sixFontSize, the width of ten "口".
					// If there is no contact, the phone starts at startX.
					length = length + sixFontSize;
				}
				// 打印人员电话
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkManTel"))) {
					maxLength = PrintStyle.printOneLine("电话:".concat(orderPrintData.getString("txtLinkManTel")),
							length, y, g2d);
				}
				y = maxLength;
				// 打印人员地址
				if (Utils.isNotEmpty(orderPrintData.getString("personnelAddress"))) {
					// At 80 width the address is wrapped to PrintStyle.maxWidth and printed one
					// line per element.
					List<String> strs = PrintStyle.strOverflowHandle(PrintStyle.maxWidth,
							"地    址:".concat(orderPrintData.getString("txtAddress")), g2d.getFontMetrics());
					y = PrintStyle.printFor(strs, PrintStyle.startX, y, g2d);
				}
				// 单号、开单时间
				y = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX, y, g2d);
				y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), PrintStyle.startX, y, g2d);
			} else {
				// 联系人、电话与客户名称同一行
				int length = strLength - twoFontLength;
				// 打印人员联系人
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkMan"))) {
					maxLength = PrintStyle.printOneLine("联系人:".concat(orderPrintData.getString("txtLinkMan")),
							length, y, g2d);
					// The phone starts sixFontSize - twoFontLength to the right of the contact,
					// which is eight "口" widths.
					length = length + sixFontSize - twoFontLength;
				}
				// 打印人员电话
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkManTel"))) {
					maxLength = PrintStyle.printOneLine("电话:".concat(orderPrintData.getString("txtLinkManTel")),
							length, y, g2d);
				}
				y = maxLength;
				// 打印人员地址
				if (Utils.isNotEmpty(orderPrintData.getString("personnelAddress"))) {
					// 地址另起一行
					y = PrintStyle.printOneLine("地    址:".concat(orderPrintData.getString("txtAddress")),
							PrintStyle.startX, y, g2d);
				}
				PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX,
						y, g2d);
				y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")),
						strLength, y, g2d);
			}

			// 是否需要打印备注
			if (Utils.isNotEmpty(orderPrintData.getString("personnelRemark"))
					&& Utils.isNotEmpty(orderPrintData.getString("remark"))) {
				String text = "备    注:";
				// setFont must come before strOverflowHandle. Wrapping is measured with the
				// current font's metrics, so the big-remark lines are split by basicFont widths.
				if (Utils.isNotEmpty(orderPrintData.getString("personnelBigRemark"))) {
					text = "备 注：";
					y = y + 5;
					g2d.setFont(FontConfig.basicFont);
				}
				List<String> strs = PrintStyle.strOverflowHandle(PrintStyle.maxWidth,
						text.concat(orderPrintData.getString("remark")), g2d.getFontMetrics());
				y = PrintStyle.printFor(strs, PrintStyle.startX, y, g2d);
				if (Utils.isNotEmpty(orderPrintData.getString("personnelBigRemark"))) {
					// This takes back 10 of the space left by the larger font, after the 5 added
					// at 258.
					y = y - 10;
				}
				// The header always leaves maxFont set after a remark, whatever font was active
				// before.
				g2d.setFont(PrintStyle.maxFont);
			}

		} else if (Utils.isNotEmpty(printModel) && (("print4".equals(printModel) || "print4_1".equals(printModel)))) {
			// 调拨出入库/非调拨出入库
			if ("Allocation".equals(orderPrintData.getString("type"))) {
				// In the non-80 branch this result is never copied into y, so the order code at
				// 283 is printed on the same row at column strLength. Only then does y advance,
				// and 调入门店 and 开单时间 share the second row.
				int maxLength = PrintStyle.printOneLine("调出门店:".concat(orderPrintData.getString("transferShopName")),
						PrintStyle.startX, y, g2d);
				if ("80".equals(printWidth)) {
					y = maxLength;
					int length = PrintStyle.startX;
					y = PrintStyle.printOneLine("调入门店:".concat(orderPrintData.getString("applicationShopName")),
							length, y, g2d);
					y = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX, y, g2d);
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), PrintStyle.startX, y, g2d);
				} else {
					y = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")),
							strLength, y, g2d);
					PrintStyle.printOneLine("调入门店:".concat(orderPrintData.getString("applicationShopName")),
							PrintStyle.startX, y, g2d);

					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y,
							g2d);
				}
			} else {
				// Same row pattern as 273. The order code shares the first row, and 调拨门店 and the
				// time share the second.
				int maxLength = PrintStyle.printOneLine(
						"申请门店:".concat(orderPrintData.getString("applicationShopName")), PrintStyle.startX, y, g2d);
				if ("80".equals(printWidth)) {
					y = maxLength;
					int length = PrintStyle.startX;
					y = PrintStyle.printOneLine("调拨门店:".concat(orderPrintData.getString("transferShopName")),
							length, y, g2d);
					y = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX, y, g2d);
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), PrintStyle.startX, y, g2d);
				} else {
					y = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")),
							strLength, y, g2d);
					PrintStyle.printOneLine("调拨门店:".concat(orderPrintData.getString("transferShopName")),
							PrintStyle.startX, y, g2d);
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
				}
			}
		} else if (Utils.isNotEmpty(printModel) && ("print5".equals(printModel))) {
			// 打印报损、报溢、领取类型
			String text = orderPrintData.getString("damagedType");
			if ("Loss".equals(text)) {
				text = "报损";
			} else if ("Overflow".equals(text)) {
				text = "报溢";
			} else {
				text = "领取";
			}
			y = PrintStyle.printOneLine("类    型:".concat(text), PrintStyle.startX, y, g2d);
			int maxLength = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")),
					PrintStyle.startX, y, g2d);
			if("80".equals(printWidth)){
				y = maxLength;
				// At 80 width the time drops to its own row at the left margin. Resetting the
				// local strLength affects only this call.
				strLength = PrintStyle.startX;
			}
			y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
		} else if (Utils.isNotEmpty(printModel) && ("print6".equals(printModel))) {
			int maxLength = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")),
					PrintStyle.startX, y, g2d);
			if("80".equals(printWidth)){
				y = maxLength;
				strLength = PrintStyle.startX;
			}
			y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
		} else if (Utils.isNotEmpty(printModel) && ("print7".equals(printModel) || "print7_1".equals(printModel))) {
			int maxLength = PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")),
					PrintStyle.startX, y, g2d);
			if("80".equals(printWidth)){
				y = maxLength;
				strLength = PrintStyle.startX;
			}
			y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
		}

		// Leaves a 5 gap between the header and the body.
		y = y + 5;
		return y;
	}
}

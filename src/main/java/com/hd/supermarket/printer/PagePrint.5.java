package com.hd.supermarket.printer;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.util.Utils;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

public class PagePrint extends Print {

	/**
	 * Shared by every call, because it is static. printTableHeader overwrites it before its first
	 * read.
	 */
	private static Boolean A4_LINE = false;

	/**
	 * Prints the goods table header: measures the column positions, fills the goods column
	 * parameters for the chosen print model, draws the header labels and, for A4/210/297 tables,
	 * the column separator lines. Returns the updated y position.
	 */
	private static int printTableHeader(int y, Graphics2D g2d, String printWidth, String printModel, JSONObject printData, Map<String, Integer> goodsParams, Map<Integer, Integer> goodsLocation,
			List<String> strings, Integer lintStart, List<Integer> lineX) {

		// This is the width of one '.' in the current font. It serves as a small gap so separators
		// sit just left of a column's start.
		int halfLintStart = g2d.getFontMetrics().stringWidth(".");

		int startX = PrintStyle.startX;
		// Integer.compareTo returns only -1, 0 or 1, so this replaces lintStart whenever it does
		// not exceed Utils.ONE. The new value is local to this method. The caller's Integer is
		// unchanged and sees the value only as the first entry of lineX.
		if (lintStart.compareTo(Utils.ONE) != 1) {
			lintStart = startX - halfLintStart;
		}
		// All positions below are measured with the font currently set on g2d, so the caller must
		// select the table font first, and every position scales with it. Each '口' is one
		// full-width glyph. For example, with a 10-unit glyph and startX 5, oneHalfFontLengthStart
		// is 25 and sevenStrLength is 75.
		int oneFontLength = g2d.getFontMetrics().stringWidth("口");
		int firstStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口");
		int twoFontLength = g2d.getFontMetrics().stringWidth("口口");
		int twoFontLengthStart = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口" + ".");
		int oneHalfFontLengthStart = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口");

		int threeFontLength = g2d.getFontMetrics().stringWidth("口口口");
		int fourStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口");
		int fiveStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口 ");
		int teeStrLength = PrintStyle.startX
				+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
		int sixStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口");
		int sevenStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口");
		int nameStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口");
		// fourteenStrLength builds on sevenStrLength, so startX is counted once. With the numbers
		// above this gives 75 + 70 = 145, and twentyStrLength becomes 145 + 40 = 185.
		int fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口");
		int twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口");
		int strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
		int lookUpStart = fourStrLength;
		
		// Wide pages get a wider name column. sevenStrLength becomes 11 glyphs, fourteenStrLength
		// adds 20 more, and twentyStrLength adds 8 more. With 10-unit glyphs and startX 5 these
		// are 115, 315 and 395.
		if ("A4".equals(printWidth) || "210".equals(printWidth)) {
			sixStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			sevenStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口");
			fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口口口")+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		
		// The 297 width takes the same widths as A4 and 210, so this block must be kept in step
		// with the one above.
		if ("297".equals(printWidth)) {
			sixStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			sevenStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口");
			fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口口口")+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		
		
		// The table's right edge is written to a static field of PrintStyle so later drawing uses
		// the same edge. It is derived from PrintStyle.maxWidth, so that value must already be set
		// for the current page.
		PrintStyle.maxSizeA4_1 = PrintStyle.maxWidth + halfLintStart + PrintStyle.startX;

		// A null or unrecognised printWidth counts as neither 80 nor 110, so every enabled
		// optional column is added.
		boolean isNot80 = !"80".equals(printWidth);
		boolean isNot110 = !"110".equals(printWidth);

		// This is rewritten on every call, so it always holds the last call's choice. Grid lines
		// are drawn only when goodsTable is set and the width is A4, 210 or 297. fastjson's
		// getBooleanValue gives false for a missing key.
		A4_LINE = printData.getBooleanValue("goodsTable")
				&& ("A4".equals(printWidth) || "210".equals(printWidth) ||"297".equals(printWidth));

		// The column list is built only when the caller passes it empty. A non-empty list is used
		// as given and goodsParams is left untouched, so its labels must already have entries
		// there. The order of the adds fixes the left-to-right column order, and the list size
		// picks the layout branch below.
		if (Utils.isEmpty(strings)) {
			// In this model family the numbers run 0 to 9 and identify the column kind.
			// goodsLocation is keyed by these numbers, so a consumer must read them with this
			// family's numbering. The same label gets a different number in the print4 family: the
			// price column is 4 here and 3 there.
			if ("print3".equals(printModel) || "print31".equals(printModel) || "print3_1".equals(printModel)
					|| "print3_2".equals(printModel) || "print31_1".equals(printModel)
					|| "print31_2".equals(printModel)) {
				// The 80 width never gets unit, spec, gift or remark columns. The 110 width drops
				// only the remark column.
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add("单位");
					goodsParams.put("单位", 0);
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add("规格");
					goodsParams.put("规格", 1);
				}

				if (printData.getBooleanValue("goodsQty")) {
					strings.add("数量");
					goodsParams.put("数量", 2);
				}
				if (isNot80 && printData.getBooleanValue("goodsGiveQty")) {
					strings.add("赠送");
					goodsParams.put("赠送", 3);
				}
				if (printData.getBooleanValue("goodsPrice")) {
					strings.add("单价");
					goodsParams.put("单价", 4);
				}
				if (printData.getBooleanValue("goodsAmount")) {
					strings.add("金额");
					goodsParams.put("金额", 5);
				}
				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add("备注");
					goodsParams.put("备注", 6);
				}
				
				if (printData.getBooleanValue("produceDate")) {
					strings.add("生产日期");
					goodsParams.put("生产日期", 7);
				}
				
				if (printData.getBooleanValue("shelfLife")) {
					strings.add("有效期");
					goodsParams.put("有效期", 8);
				}
				
				if (printData.getBooleanValue("expireDate")) {
					strings.add("过期日期");
					goodsParams.put("过期日期", 9);
				}

			} else if ("print4".equals(printModel) || "print4_1".equals(printModel) || "print5".equals(printModel)
					|| "print7".equals(printModel) || "print7_1".equals(printModel)) {
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add("单位");
					goodsParams.put("单位", 0);
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add("规格");
					goodsParams.put("规格", 1);
				}

				if (printData.getBooleanValue("goodsQty")) {
					strings.add("数量");
					goodsParams.put("数量", 2);
				}
				if (printData.getBooleanValue("goodsPrice")) {
					strings.add("单价");
					goodsParams.put("单价", 3);
				}
				if (printData.getBooleanValue("goodsAmount")) {
					strings.add("金额");
					goodsParams.put("金额", 4);
				}

				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add("备注");
					goodsParams.put("备注", 5);
				}

			} else if ("print6".equals(printModel)) {
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add("单位");
					goodsParams.put("单位", 0);
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add("规格");
					goodsParams.put("规格", 1);
				}

				if (printData.getBooleanValue("goodsBackupQty")) {
					strings.add("电脑数");
					goodsParams.put("电脑数", 2);
				}

				if (printData.getBooleanValue("goodsQty")) {
					strings.add("盘点量");
					goodsParams.put("盘点量", 3);
				}
				if (printData.getBooleanValue("goodsProfitAndLossQty")) {
					strings.add("盈亏量");
					goodsParams.put("盈亏量", 4);
				}
				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add("备注");
					goodsParams.put("备注", 5);
				}
			}
		}

		// lineX is rebuilt on each call. Entry 0 is the table's left edge and entry 1 its right
		// edge. Any later entries are inner column starts, added only when grid lines are drawn.
		lineX.clear();
		lineX.add(lintStart);
		lineX.add(PrintStyle.maxSizeA4_1);
		// Grid lines sit 10 units above the text baseline. The top border is therefore 10 above
		// this row, and the bottom border is 10 above the y returned after the row is drawn.
		int begin_y = y - 10;
		if (A4_LINE) {
			g2d.drawLine(lintStart, begin_y, PrintStyle.maxSizeA4_1, begin_y);
		}

		if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
			// The sequence label is drawn on every wide page, even without grid lines. Its right
			// border is the vertical line drawn at oneHalfFontLengthStart after the branches.
			PrintStyle.drawCenter("序", y, g2d, lintStart, oneHalfFontLengthStart);
		}

		// More than seven columns, which the print3 family can produce, match no branch. In that
		// case only the sequence label and the closing lines are drawn, and goodsLocation is left
		// unchanged.
		if (Utils.isEmpty(strings)) {
			if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
				int x1 = oneHalfFontLengthStart;
				int x2 = sevenStrLength - halfLintStart;
				int x3 = PrintStyle.maxSizeA4_1;
				if (printData.getBooleanValue("commodityBarcode")) {
					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					// All labels on the row share the same y, and only the last call's return
					// value advances y. The name label therefore has to stay the last call in each
					// layout.
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
				} else {
					x1 = oneHalfFontLengthStart;
					x2 = PrintStyle.maxSizeA4_1;
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
				}
				if (A4_LINE) {
					int end_y = y - 10;
					g2d.drawLine(lintStart, begin_y, lintStart, end_y);
					if (printData.getBooleanValue("commodityBarcode")) {
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
					} else {
						g2d.drawLine(x2, begin_y, x2, end_y);
						lineX.add(x1);
					}
				}
			} else {
				if (printData.getBooleanValue("commodityBarcode")) {
					PrintStyle.printOneLine("条码", startX, y, g2d);
					y = PrintStyle.printOneLine("品名", sevenStrLength, y, g2d);
				} else {
					y = PrintStyle.printOneLine("品名", startX, y, g2d);
				}
			}
		} else if (strings.size() == 1) {
			// A stored location of 0 marks the column drawn flush right with drawRightLine.
			goodsLocation.put(goodsParams.get(strings.get(0)), 0);
			if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
				int x1 = oneHalfFontLengthStart;
				int x2 = sevenStrLength - halfLintStart;
				int x3 = PrintStyle.maxSizeA4_1 - sevenStrLength;
				int x4 = PrintStyle.maxSizeA4_1;
				if (printData.getBooleanValue("commodityBarcode")) {
					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
				} else {
					x1 = oneHalfFontLengthStart;
					x2 = PrintStyle.maxSizeA4_1 - sevenStrLength;
					x3 = PrintStyle.maxSizeA4_1;
					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
				}

				if (A4_LINE) {
					int end_y = y - 10;
					g2d.drawLine(lintStart, begin_y, lintStart, end_y);
					if (printData.getBooleanValue("commodityBarcode")) {
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
					} else {
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
					}
				}
			} else {
				if (printData.getBooleanValue("commodityBarcode")) {
					PrintStyle.drawRightLine(strings.get(0), y, g2d);
					PrintStyle.printOneLine("条码", startX, y, g2d);
					y = PrintStyle.printOneLine("品名", sevenStrLength, y, g2d);
				} else {
					PrintStyle.drawRightLine(strings.get(0), y, g2d);
					y = PrintStyle.printOneLine("品名", PrintStyle.startX, y, g2d);
				}
			}
		} else if (strings.size() == 2) {
			// The first of two columns starts at fourteenStrLength. The right-hand column is
			// stored as 0.
			Integer oneLen = fourteenStrLength;

			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);
			goodsLocation.put(goodsParams.get(strings.get(1)), 0);

			if (printData.getBooleanValue("commodityBarcode")) {
				// On 80 the name and barcode share one label. The first column moves left by three
				// glyphs to fit, and its stored location is updated to match.
				if ("80".equals(printWidth)) {

					oneLen = fourteenStrLength - threeFontLength;

					goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(1), y, g2d);

					y = PrintStyle.printOneLine("品名/条码", startX, y, g2d);

				} else if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(1), y, g2d);

					PrintStyle.printOneLine("条码", startX, y, g2d);

					y = PrintStyle.printOneLine("品名", sevenStrLength, y, g2d);

				} else {
					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = oneLen - oneFontLength;
					// x4 lies twelve glyph widths right of oneLen, for example 315 + 120 = 435
					// with 10-unit glyphs.
					int x4 = oneLen + threeFontLength + threeFontLength + threeFontLength + threeFontLength;

					int x5 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
					}
				}

			} else {
				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					if ("80".equals(printWidth)) {
						oneLen = fourteenStrLength - threeFontLength;
						goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);
					}

					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(1), y, g2d);

					y = PrintStyle.printOneLine("品名", startX, y, g2d);

				} else {
					int x1 = oneHalfFontLengthStart;
					int x2 = oneLen - oneFontLength;
					int x3 = oneLen + threeFontLength + threeFontLength + threeFontLength + threeFontLength;
					int x4 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);	
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
					}
				}
			}
			
		} else if (strings.size() == 3) {

			// These positions count back from the right margin. oneLen is maxWidth less eleven
			// glyphs, and twoLen is fourteenStrLength less one glyph.
			int oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			int twoLen = fourteenStrLength;
			oneLen = oneLen - oneFontLength;
			twoLen = twoLen - oneFontLength;

			// These locations are stored before any drawing and do not depend on the width or the
			// barcode setting.
			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);
			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);
			goodsLocation.put(goodsParams.get(strings.get(2)), 0);

			if (printData.getBooleanValue("commodityBarcode")) {
				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(2), y, g2d);

					if ("80".equals(printWidth)) {
						y = PrintStyle.printOneLine("品名/条码", startX, y, g2d);
					} else {
						PrintStyle.printOneLine("条码", startX, y, g2d);
						y = PrintStyle.printOneLine("品名", sevenStrLength, y, g2d);
					}

				} else {
					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = twoLen - halfLintStart;
					int x4 = twoLen + threeFontLength + threeFontLength + threeFontLength - twoFontLength;
					int x5 = oneLen + threeFontLength + halfLintStart;
					int x6 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x5, x6);
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
					}
				}

			} else {
				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(2), y, g2d);

					y = PrintStyle.printOneLine("品名", startX, y, g2d);

				} else {
					int x1 = oneHalfFontLengthStart;
					int x2 = twoLen - halfLintStart;
					int x3 = twoLen + threeFontLength + threeFontLength + threeFontLength - twoFontLength;
					int x4 = oneLen + threeFontLength + halfLintStart;
					int x5 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x4, x5);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
					}
				}
			}
			
		} else if (strings.size() == 4) {

			// The third column's location depends on width and barcode, so it is stored inside the
			// branches below.
			goodsLocation.put(goodsParams.get(strings.get(0)), fourteenStrLength);

			goodsLocation.put(goodsParams.get(strings.get(1)), twentyStrLength);

			goodsLocation.put(goodsParams.get(strings.get(3)), 0);

			// With barcode on and a width other than 110, A4, 210 or 297, no header text is drawn
			// here. y does not move, and the third column gets no location.
			if (printData.getBooleanValue("commodityBarcode")) {
				if ("110".equals(printWidth)) {
					int twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口");
					goodsLocation.put(goodsParams.get(strings.get(2)), twoLen);

					PrintStyle.printOneLine(strings.get(0), fourteenStrLength, y, g2d);
					PrintStyle.printOneLine(strings.get(1), twentyStrLength, y, g2d);

					PrintStyle.printOneLine(strings.get(2), twoLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(3), y, g2d);

					PrintStyle.printOneLine("条码", startX, y, g2d);
					y = PrintStyle.printOneLine("品名", sevenStrLength, y, g2d);

				} else if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
					int twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口");
					goodsLocation.put(goodsParams.get(strings.get(2)), twoLen);

					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = fourteenStrLength;
					int x4 = twentyStrLength - twoFontLength;
					int x5 = twentyStrLength + threeFontLength;
					int x6 = twoLen + threeFontLength + twoFontLength;
					int x7 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x6, x7);
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
					}
				}

			} else {
				int twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口");
				goodsLocation.put(goodsParams.get(strings.get(2)), twoLen);

				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					PrintStyle.printOneLine(strings.get(0), fourteenStrLength, y, g2d);
					PrintStyle.printOneLine(strings.get(1), twentyStrLength, y, g2d);

					PrintStyle.printOneLine(strings.get(2), twoLen, y, g2d);
					PrintStyle.drawRightLine(strings.get(3), y, g2d);

					y = PrintStyle.printOneLine("品名", startX, y, g2d);

				} else {
					int x1 = oneHalfFontLengthStart;
					int x2 = fourteenStrLength;
					int x3 = twentyStrLength - twoFontLength;
					int x4 = twentyStrLength + threeFontLength;
					int x5 = twoLen + threeFontLength;
					int x6 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x5, x6);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
					}
				}
			}

		} else if (strings.size() == 5) {

			goodsLocation.put(goodsParams.get(strings.get(4)), 0);

			// Each column starts a fixed number of glyphs left of maxWidth: 21, 16, 12 and 8
			// glyphs.
			int oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口口");
			int twoLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口");
			int threeLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口");
			int fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口");

			if (printData.getBooleanValue("commodityBarcode")) {
				if ("110".equals(printWidth)) {

					// On 110 with barcode the name and barcode share one label at startX.
					PrintStyle.printOneLine("品名/条码", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);

					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(4), y, g2d);

				} else {

					// Wide pages need more room for the barcode and name columns, so the columns
					// move further from the right margin: 25, 20, 15 and 10 glyphs.
					oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口口口口口口");
					twoLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口");
					threeLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口");
					fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");

					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = oneLen - oneFontLength;
					int x4 = oneLen + threeFontLength + oneFontLength + halfLintStart;
					int x5 = threeLen + halfLintStart;
					int x6 = threeLen + threeFontLength + threeFontLength + halfLintStart;
					int x7 = fourLen + threeFontLength + threeFontLength + oneFontLength;
					int x8 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x6, x7);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x7, x8);
					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						g2d.drawLine(x8, begin_y, x8, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
						lineX.add(x7);
					}
				}

			} else {

				// Without barcode the first three columns follow the name column instead. oneLen
				// is five glyphs left of fourteenStrLength, while twoLen and threeLen reuse the
				// name-based positions.
				oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口");
				twoLen = fourteenStrLength;
				threeLen = twentyStrLength;
				fourLen = PrintStyle.maxWidth - g2d.getFontMetrics()
						.stringWidth("口口口口口口口口");

				if (!"210".equals(printWidth) && !"A4".equals(printWidth) && !"297".equals(printWidth)) {
					PrintStyle.printOneLine("品名", twoFontLengthStart, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);

					y = PrintStyle.drawRightLine(strings.get(4), y, g2d);
				} else {

					int x1 = oneHalfFontLengthStart;
					int x2 = oneLen - oneFontLength;
					int x3 = oneLen + threeFontLength + twoFontLength;
					int x4 = threeLen - twoFontLength;
					int x5 = threeLen + threeFontLength;
					int x6 = fourLen + threeFontLength + oneFontLength;
					int x7 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x6, x7);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
					}
				}

			}
			// These stores come after the branch because the branches reassign oneLen through
			// fourLen. Storing them earlier would record the pre-branch positions for the wide and
			// barcode layouts.
			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

		} else if (strings.size() == 6) {

			goodsLocation.put(goodsParams.get(strings.get(5)), 0);

			// These are the defaults used by the 110 barcode layout. The other layouts reassign
			// them before use.
			int oneLen = sevenStrLength;
			int twoLen = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口");
			int threeLen = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			int fourLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			int fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

			if (printData.getBooleanValue("commodityBarcode")) {
				if ("110".equals(printWidth)) {

					PrintStyle.printOneLine("品名/条码", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);

					PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(5), y, g2d);

				} else if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {

					oneLen = fourteenStrLength;
					twoLen = twentyStrLength - twoFontLength - twoFontLength;
					threeLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = oneLen - threeFontLength;
					int x4 = oneLen + halfLintStart;
					int x5 = threeLen - twoFontLength;
					int x6 = threeLen + twoFontLength + halfLintStart;
					int x7 = fourLen + threeFontLength;
					int x8 = fiveLen + threeFontLength + halfLintStart;
					int x9 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x6, x7);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x7, x8);
					PrintStyle.drawCenter(strings.get(5), y, g2d, x8, x9);

					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						g2d.drawLine(x8, begin_y, x8, end_y);
						g2d.drawLine(x9, begin_y, x9, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
						lineX.add(x7);
						lineX.add(x8);
					}
				}

			} else {
				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口");
					twoLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口");
					threeLen = twentyStrLength - g2d.getFontMetrics().stringWidth("口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					PrintStyle.printOneLine("品名", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);

					PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(5), y, g2d);

				} else {

					oneLen = fourteenStrLength;
					twoLen = twentyStrLength - threeFontLength - oneFontLength;
					threeLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					int x1 = oneHalfFontLengthStart;
					int x2 = oneLen - threeFontLength - threeFontLength - oneFontLength;
					int x3 = oneLen - twoFontLength;
					int x4 = threeLen - threeFontLength - oneFontLength;
					int x5 = threeLen + twoFontLength - oneFontLength;
					int x6 = fourLen + threeFontLength - oneFontLength;
					int x7 = fiveLen + threeFontLength;
					int x8 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x6, x7);
					PrintStyle.drawCenter(strings.get(5), y, g2d, x7, x8);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						g2d.drawLine(x8, begin_y, x8, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
						lineX.add(x7);
					}
				}

			}

			// As with five columns, these stores come after the branch so the reassigned positions
			// are kept.
			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

			goodsLocation.put(goodsParams.get(strings.get(4)), fiveLen);

		} else if (strings.size() == 7) {

			goodsLocation.put(goodsParams.get(strings.get(5)), 0);

			int oneLen = sevenStrLength;
			int twoLen = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口");
			int threeLen = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			int fourLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			int fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

			if (printData.getBooleanValue("commodityBarcode")) {
				if ("110".equals(printWidth)) {

					PrintStyle.printOneLine("品名/条码", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);

					PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(5), y, g2d);

				} else if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {

					oneLen = fourteenStrLength;
					twoLen = twentyStrLength - twoFontLength - twoFontLength;
					threeLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					int x1 = oneHalfFontLengthStart;
					int x2 = sevenStrLength - halfLintStart;
					int x3 = oneLen - threeFontLength;
					int x4 = oneLen + halfLintStart;
					int x5 = threeLen - twoFontLength;
					int x6 = threeLen + twoFontLength + halfLintStart;
					int x7 = fourLen + threeFontLength;
					int x8 = fiveLen + threeFontLength + halfLintStart;
					int x9 = fiveLen + threeFontLength + halfLintStart;
					int x10 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
					PrintStyle.drawCenter(strings.get(0), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x6, x7);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x7, x8);
					PrintStyle.drawCenter(strings.get(5), y, g2d, x8, x9);
					PrintStyle.drawCenter(strings.get(6), y, g2d, x9, x10);

					y = PrintStyle.drawCenter("品名", y, g2d, x2, x3);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						g2d.drawLine(x8, begin_y, x8, end_y);
						g2d.drawLine(x9, begin_y, x9, end_y);
						g2d.drawLine(x10, begin_y, x10, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
						lineX.add(x7);
						lineX.add(x8);
						lineX.add(x9);
					}
				}

			} else {
				if (!"A4".equals(printWidth) && !"210".equals(printWidth) && !"297".equals(printWidth)) {

					oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口");
					twoLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口");
					threeLen = twentyStrLength - g2d.getFontMetrics().stringWidth("口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					PrintStyle.printOneLine("品名", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);

					PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(5), y, g2d);

				} else {

					oneLen = fourteenStrLength;
					twoLen = twentyStrLength - threeFontLength - oneFontLength;
					threeLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
					fourLen = PrintStyle.maxWidth
							- g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
					fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");

					int x1 = oneHalfFontLengthStart;
					int x2 = oneLen - threeFontLength - threeFontLength - oneFontLength;
					int x3 = oneLen - twoFontLength;
					int x4 = threeLen - threeFontLength - oneFontLength;
					int x5 = threeLen + twoFontLength - oneFontLength;
					int x6 = fourLen + threeFontLength - oneFontLength;
					int x7 = fiveLen + threeFontLength;
					int x8 = fiveLen + threeFontLength;
					int x9 = PrintStyle.maxSizeA4_1;

					PrintStyle.drawCenter(strings.get(0), y, g2d, x2, x3);
					PrintStyle.drawCenter(strings.get(1), y, g2d, x3, x4);
					PrintStyle.drawCenter(strings.get(2), y, g2d, x4, x5);
					PrintStyle.drawCenter(strings.get(3), y, g2d, x5, x6);
					PrintStyle.drawCenter(strings.get(4), y, g2d, x6, x7);
					PrintStyle.drawCenter(strings.get(5), y, g2d, x7, x8);
					PrintStyle.drawCenter(strings.get(6), y, g2d, x8, x9);
					y = PrintStyle.drawCenter("品名", y, g2d, x1, x2);
					
					if (A4_LINE) {
						int end_y = y - 10;
						g2d.drawLine(lintStart, begin_y, lintStart, end_y);
						g2d.drawLine(x2, begin_y, x2, end_y);
						g2d.drawLine(x3, begin_y, x3, end_y);
						g2d.drawLine(x4, begin_y, x4, end_y);
						g2d.drawLine(x5, begin_y, x5, end_y);
						g2d.drawLine(x6, begin_y, x6, end_y);
						g2d.drawLine(x7, begin_y, x7, end_y);
						g2d.drawLine(x8, begin_y, x8, end_y);
						g2d.drawLine(x9, begin_y, x9, end_y);
						
						lineX.add(x1);
						lineX.add(x2);
						lineX.add(x3);
						lineX.add(x4);
						lineX.add(x5);
						lineX.add(x6);
						lineX.add(x7);
						lineX.add(x8);
					}
				}

			}

			// These stores come after the branch so the positions reassigned inside it are the
			// ones recorded.
			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

			goodsLocation.put(goodsParams.get(strings.get(4)), fiveLen);

		}

		// This closes the header with the separator after the sequence column and the bottom
		// border across the full table width. Without grid lines a dotted rule is drawn under the
		// header instead, and y moves past it.
		if (A4_LINE) {
			int end_y = y - 10;
			g2d.drawLine(oneHalfFontLengthStart, begin_y, oneHalfFontLengthStart, end_y);
			
			g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y);
		} else {
			// 虚线
			y = PrintStyle.drawDottedLine(y, g2d);
		}

		return y;
	}

}

/*
 * Renders shop documents onto printer pages with Java2D and sends them through java.awt.print:
 * itemised bills with headings, goods rows, totals, payments and footers, stock backup lists, and
 * online orders. Each entry point builds a list of PrintContentTemplate lambdas, one per page. It
 * does this by running the layout against a small off-screen image until a pass stops returning a
 * negative y, since a negative y means the page filled up with content left over. Progress between
 * pages lives in static fields (next goods row, payment entry, and a string of markers for
 * finished tail sections), or, for online orders, in maps keyed by page number. Pages therefore
 * have to be drawn in order, beginning with the first template, which resets that progress. print
 * wraps every template in a Printable inside a Book, and saves or restores the static progress so
 * that a page drawn twice in a row comes out the same both times.
 */
package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PrintTemplatePanel;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.MoneyUtil;
import java.util.Set;
import javax.swing.ImageIcon;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.print.PrintService;
import com.hd.supermarket.model.dto.OrderAddressDto;

/**
 * Pagination state lives in static fields. Both entry points are synchronized on the class, so
 * only one job at a time uses it.
 *
 * 打印单据实现类
 *
 * Lays out a page header top to bottom. Every PrintStyle print call here takes a y and returns the
 * y below what it drew, and the header returns the y where the body should start.
 */
public class PagePrint extends Print {

	/**
	 * Map key under which printDrawInvoice's saveLint map keeps the x where the table's left rule
	 * starts. The first page measures the value once, and every later page template reads the same
	 * value back.
	 */
	private static final String lintStartStr = "lintStart";

	/**
	 * Holds one PrintContentTemplate per page. Each entry point rebuilds it before its measuring
	 * pass, and print turns every element into one Book page, in list order. The first element
	 * must therefore be the template that resets the paging state.
	 */
	static List<PrintContentTemplate> printContentTemplateList;

	// 当前页已打印的商品下标
	/**
	 * Paging state lives in these static fields, so every call and every document shares it. This
	 * method never resets it, so each value carries over from call to call. pageGoodsIndex is the
	 * index of the next goods row to print. It lets a later call, for the next page, continue from
	 * the row that did not fit.
	 */
    // 商品索引值，每一页都是从该值开始打印的 清空为 0
	private static volatile int pageGoodsIndex = 0 ;//每页显示的打印第几条
	// a4页面高度
	private static int a4PageHight = 822;
	// 110 80 页面高度
	private static int commonPageHight = 100000;
	// m*1像素
	private static BigDecimal pageHightPixel = BigDecimal.valueOf(2.78);
	// 换页上一线
	private static volatile String lastPageLine = "" ;//最后停留的行
	// 付款明细下标
	private static volatile int payMoneyIndex = 0 ;//打印金额索引
	// 当前线
	private static volatile String culLastPageLine = "";
	// 当前页商品参数
	private static volatile int culPageGoodsIndex = 0;
	// 当前页付款明细下标
	private static volatile int culPayMoneyIndex = 0;
	// 总电脑数
	private static volatile BigDecimal totalGoodsBackupQty = BigDecimal.ZERO ;//总电脑数
	// 总盈亏数
	private static volatile BigDecimal totalProfitAndLossQty = BigDecimal.ZERO ;//总盈亏
	// 总赠送数
	private static volatile BigDecimal totalGiveQty = BigDecimal.ZERO ;//总赠送
	// 总金额
	private static volatile BigDecimal sumTotalAmount = BigDecimal.ZERO;
	// 商品下标
	private static volatile int goodsIndex = 0;

	// a4纸张
	private static final String WIDTH_A4 = "A4";
	/**
	 * Controls whether the goods table gets ruled lines. printTableHeader sets it on every header,
	 * true only when the goodsTable flag is on and the width is A4, 210 or 297. pagePrint reads it
	 * for every row, so within each pass a header has to be drawn before the rows.
	 */
	private static Boolean A4_LINE = false ;//是否画表格线
	// 110纸张
	private static final String WIDTH_110 = "110";
	// 80纸张
	private static final String WIDTH_80 = "80";
	// 210纸张
	private static final String WIDTH_210 = "210";
	// 297纸张
	private static final String WIDTH_297 = "297";

	private static final String GOODS_UNIT_STR = "单位";
	private static final String GOODS_SPEC_STR = "规格";
	private static final String GOODS_QTY_STR = "数量";
	private static final String GOODS_GIVE_QTY_STR = "赠送";
	private static final String GOODS_PRICE_STR = "单价";
	private static final String RETAIL_PRICE_STR = "销售价";
	private static final String RETAIL_AMOUNT_STR = "销售金额";
	private static final String RETAIL_PRICE_STR_1 = "零售价";
	private static final String RETAIL_AMOUNT_STR_1 = "零售金额";
	private static final String DIFFERENCE_AMOUNT_STR = "进销差价";

	private static final String PRODUCE_DATE = "生产日期";
	private static final String SHELF_LIFE = "有效期";
	private static final String EXPIRE_DATE = "过期日期";
	private static final String GOODS_AMOUNT_STR = "金额";
	private static final String GOODS_BACKUP_QTY_STR = "电脑数";
	private static final String GOODS_QTY_CHECK_STR = "盘点量";
	private static final String GOODS_PROFIT_AND_LOSS_QTY_STR = "盈亏量";

	private static final String NUMBER_NAME = "序";
	private static final String GOODS_NAME = "品名";
	private static final String BARCODE_NAME = "条码";
	private static final String GOODS_REMARK = "备注";

	private static final int topLintStart = 10;
	private static final int lowLintStart = 3;

	/**
	 * 获取页面高度
	 *
	 * @param printWidth
	 * @param printHeight
	 * @return
	 */
	private static int getPageHight(String printWidth, Integer printHeight) {
		// "A4".endsWith(printWidth) holds for printWidth "A4", so A4 paper gets the fixed
		// 822-pixel page height without looking at printHeight.
		if (WIDTH_A4.endsWith(printWidth)) {
			return a4PageHight;
		} else if (WIDTH_210.equalsIgnoreCase(printWidth)) {
			// Widths 210 and 297 derive the height from printHeight at 2.78 pixels per unit,
			// truncated by intValue. printHeight 297 gives 825.66, so 825, and printHeight 140
			// gives 389. printHeight must not be null on these two paths, because it is unboxed
			// for BigDecimal.valueOf.
			return pageHightPixel.multiply(BigDecimal.valueOf(printHeight)).intValue();
		} else if (WIDTH_297.equalsIgnoreCase(printWidth)) {
			return pageHightPixel.multiply(BigDecimal.valueOf(printHeight)).intValue();
		} else {
			// Roll widths (58, 76, 80, 110) and any other value get a 100000-pixel limit.
			// isPageEnd checks against that large value, so a roll document keeps filling the same
			// page until y reaches it.
			return commonPageHight;
		}
	}

	/**
	 * 打印库存备份
	 *
	 * @param printData
	 */
	protected static synchronized void printStockBackup(JSONObject printData) {
		// The page height is worked out once here, and every page template created below captures
		// the same pageHight and printWidth.
		String printWidth = printData.getString("printWidth");
		Integer printHeight = printData.getInteger("printHeight");
		int pageHight = PagePrint.getPageHight(printWidth, printHeight);
		// Replaces any page list left by an earlier job. print reads this static list later, which
		// is why the whole build-and-print sequence runs inside one synchronized call.
		printContentTemplateList = new ArrayList<PrintContentTemplate>();
		lastPageLine = "";
		// The first page template resets the row counter and the tail markers before it draws.
		// Each run of it, whether in the measuring pass here or later when the printer draws page
		// one, therefore starts again from the first record.
		PrintContentTemplate contentTemplate = (y, g2d) -> {
			pageGoodsIndex = 0;
			lastPageLine = "";
			return doPrintBackups(y, g2d, printWidth, pageHight, printData);
		};
		// An 8-pixel-high off-screen image gives a Graphics2D with real font metrics for the
		// measuring pass. Whatever is drawn on it is discarded; only the returned y values matter.
		BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size.intValue(), 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dInstance = bufferedImage.createGraphics();
		printContentTemplateList.add(contentTemplate);
		// Each pass lays out one page and returns a negative y while records remain. Every such
		// result appends a continuation template that does not reset the counter, so the list ends
		// with exactly one entry per page. The measuring run starts at the offset value as y,
		// while real printing starts at PrintStyle.startLine.
		while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
			contentTemplate = (y, g2d) -> {
				return doPrintBackups(y, g2d, printWidth, pageHight, printData);
			};
			printContentTemplateList.add(contentTemplate);
		}
		// Sends the finished page list to the printer named in printName, printNum copies, with
		// the same offset that paperParams turns into startX.
		print(printData.getString("printName"), printWidth, printData.getInteger("printNum"), printData.getInteger("offset"));
	}

	/**
	 * 打印库存备份明细
	 *
	 * @param y
	 * @param g2d
	 * @param pageHight
	 */
	private static int doPrintBackups(int y, Graphics2D g2d, String printWidth, int pageHight, JSONObject printData) {
		// The detail rows are parsed from the JSON again on every page call. Each page pass
		// rebuilds the full list and then skips the records already printed, rather than keeping a
		// cursor into a stored list.
		JSONArray stockBackupsDetails = printData.getJSONArray("stockBackupsDetails");
		List<StockBackupsDetailDto> stockBackupsDetailDtos = JSON.parseArray(stockBackupsDetails.toJSONString(), StockBackupsDetailDto.class);
		Map<Long, String> commodityMap = new HashMap<Long, String>();
		// Goods names are not in the detail rows. They are looked up through the records that
		// GetSqlite's goods stock service returns for an empty GoodsStockDto filter, keyed by id.
		// A detail whose goods id has no such record gets a null name.
		List<GoodsStockDto> goodsStockDtos = GetSqlite.getInstance().getGoodsStockService().select(new GoodsStockDto());
		for (GoodsStockDto goodsStockDto : goodsStockDtos) {
			commodityMap.put(goodsStockDto.getId(), goodsStockDto.getGoodsName());
		}

		// Header labels for the ruled-table layout used on widths other than 80. widthd gives each
		// of the six columns its pixel width, and it stays all zeros for a width that none of the
		// branches below names.
		String columnNames[] = new String[]{"序号", "条码", "名称", "备份", "金额", "成本"};
		int widthd[] = new int[6];
		// Width 80 uses a layout without a grid: two text lines per record, with the columns
		// placed by the measured width of runs of '口'.
		if (WIDTH_80.equals(printWidth)) {
			FontMetrics fontMetrics = g2d.getFontMetrics();
			// Column starts come from the font. With '口' 10 pixels wide and startX 0, oneStr is
			// 60, twoStr is 60 + 50 = 110, and threeStr is 60 + 110 - 20 = 150.
			int oneStr = PrintStyle.startX + fontMetrics.stringWidth("口口口口口口");
			int twoStr = oneStr + fontMetrics.stringWidth("口口口口口");
			int threeStr = oneStr + twoStr - fontMetrics.stringWidth("口口");
			PrintStyle.printOneLine("序号/条码", PrintStyle.startX, y, g2d);
			PrintStyle.printOneLine("名称", oneStr, y, g2d);
			PrintStyle.printOneLine("备份", twoStr, y, g2d);
			PrintStyle.printOneLine("金额", threeStr, y, g2d);
			// The four labels before this one are drawn without moving y. drawRightLine
			// right-aligns the last label and returns the next y, so all five labels share one
			// line and the dotted rule goes under them.
			y = PrintStyle.drawRightLine("成本", y, g2d);
			PrintStyle.drawDottedLine(y, g2d);
			// index is the 1-based record number. Records with a number below pageGoodsIndex are
			// skipped, and the counter is bumped before the page-end test. A record k that does
			// not fit therefore leaves pageGoodsIndex at k, and the next page call draws record k
			// first.
			int index = 0;
			for (StockBackupsDetailDto stockBackupsDetailDto : stockBackupsDetailDtos) {
				index++;
				if (pageGoodsIndex > index) {
					continue;
				}
				pageGoodsIndex++;
				if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
					return -1;
				}
				String barcode = stockBackupsDetailDto.getBarcode();
				Long goodsId = stockBackupsDetailDto.getGoodsId();
				BigDecimal count = stockBackupsDetailDto.getCount();
				BigDecimal stockAmount = stockBackupsDetailDto.getStockAmount();
				BigDecimal costPrice = stockBackupsDetailDto.getCostPrice();
				// The number and the name share the first line, and printOneLine returns the y
				// below the name. Barcode, count, stock amount and cost then go on the second
				// line, followed by a 5-pixel gap.
				PrintStyle.printOneLine(String.valueOf(index), PrintStyle.startX, y, g2d);
				y = PrintStyle.printOneLine(commodityMap.get(goodsId), oneStr, y, g2d);
				PrintStyle.printOneLine(barcode, PrintStyle.startX, y, g2d);
				PrintStyle.printOneLine(String.valueOf(count), twoStr, y, g2d);
				PrintStyle.printOneLine(String.valueOf(stockAmount), threeStr, y, g2d);
				y = PrintStyle.drawRightLine(String.valueOf(costPrice), y, g2d);
				y += 5;
			}
			// Every remaining record fitted, so the y below the last one is returned. A
			// non-negative value ends the page loop in printStockBackup.
			return y;
		}
		if (WIDTH_110.equals(printWidth)) {
			// Fixed column widths in pixels for each paper: 110 totals 300 pixels, while A4, 210
			// and 297 total 550.
			widthd = new int[]{35, 75, 100, 30, 30, 30};
		} else if (WIDTH_A4.equals(printWidth) || WIDTH_210.equals(printWidth)) {
			widthd = new int[]{50, 150, 200, 50, 50, 50};
		} else if (WIDTH_297.equals(printWidth)) {
			widthd = new int[]{50, 150, 200, 50, 50, 50};
		}
		// Every row, the header included, is 30 pixels high. hights[0] is the header row and
		// hights[i + 1] belongs to record i.
		int hights[] = new int[stockBackupsDetailDtos.size() + 1];
		for (int i = 0; i < hights.length; i++) {
			hights[i] = 30;
		}
		// All records become cell text up front. drawTableCustomize then takes the slice that fits
		// the current page, starting at pageGoodsIndex.
		String[][] data = new String[hights.length - 1][widthd.length];
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < widthd.length; j++) {
				StockBackupsDetailDto stockBackupsDetailDto = stockBackupsDetailDtos.get(i);
				switch (j) {
					case 0:
						data[i][j] = String.valueOf(i + 1);
						break;
					case 1:
						data[i][j] = stockBackupsDetailDto.getBarcode();
						break;
					case 2:
						data[i][j] = commodityMap.get(stockBackupsDetailDto.getGoodsId());
						break;
					case 3:
						data[i][j] = String.valueOf(stockBackupsDetailDto.getCount());
						break;
					case 4:
						data[i][j] = String.valueOf(stockBackupsDetailDto.getStockAmount());
						break;
					case 5:
						data[i][j] = String.valueOf(stockBackupsDetailDto.getCostPrice());
						break;
				}
			}
		}
		// drawTableCustomize returns -1 while rows remain and otherwise returns the y it was
		// given, not the bottom of the grid.
		y = drawTableCustomize(pageHight, PrintStyle.startX, y, g2d, widthd, hights, columnNames, data);
		return y;
	}

	/**
	 * Draws a ruled table of the rows that start at pageGoodsIndex and fit above the page end,
	 * advances pageGoodsIndex by the number of rows drawn, and returns -1 while rows remain
	 * (otherwise the y passed in). hights[0] is the header height and hights[i + 1] the height of
	 * data[i]. widthd needs one width per column, as long as columnNames and each data row.
	 */
	public static int drawTableCustomize(int pageHight, int x, int y, Graphics2D g2d, int[] widthd, int[] hights, String[] columnNames, Object[][] data) {
		// With no labels or no rows nothing is drawn and y comes back unchanged, which callers
		// read as a finished page.
		if (Utils.isEmpty(columnNames) || Utils.isEmpty(data)) {
			return y;
		}
		Integer xOffset = 5;
		Integer yOffset = 5;
		// The left edge adds PrintStyle.startX to x, so a caller that passes startX as x gets the
		// grid starting at twice that offset.
		Integer startWidth = x + PrintStyle.startX;
		Integer startHeight = y;

		// Only the rows that fit below the header on this page are kept for drawing.
		int total = data.length;
		// Fitting pass: first is the next unprinted row, and end grows while the bottom of the
		// next row still clears the page. With 30-pixel rows starting at y 100, the row bottoms
		// are 160, 190, 220 and 250. If isPageEnd first reports 250, three rows are kept.
		int first = Math.min(pageGoodsIndex, total);
		int end = first;
		int used = hights[0];
		while (end < total && !PrintStyle.isPageEnd(pageHight, startHeight + used + hights[end + 1], g2d)) {
			used += hights[end + 1];
			end++;
		}
		// The heights and the data are cut down to the header plus rows first through end - 1, so
		// the drawing below only sees this page's slice and its row indexes start at zero.
		int[] pageHights = new int[end - first + 1];
		pageHights[0] = hights[0];
		System.arraycopy(hights, first + 1, pageHights, 1, end - first);
		hights = pageHights;
		data = Arrays.copyOfRange(data, first, end);

		// Right and bottom edges of the grid: the sum of the column widths, and the sum of the
		// kept row heights, each added to the start corner.
		int imageWidth = Arrays.stream(widthd).sum() + startWidth;
		int imageHeight = Arrays.stream(hights).sum() + startHeight;

		// 绘制横向线
		for (int j = 0; j < hights.length + 1; j++) {
			// There are hights.length + 1 horizontal rules: the top edge, then one under each kept
			// row at the running sum of heights.
			if (j == 0) {
				g2d.drawLine(startWidth, startHeight, imageWidth, startHeight);
			} else {
				g2d.drawLine(startWidth, startHeight + Arrays.stream(Arrays.copyOfRange(hights, 0, j)).sum(), imageWidth, startHeight + Arrays.stream(Arrays.copyOfRange(hights, 0, j)).sum());

			}
		}
		// 绘制竖向线
		for (int k = 0; k < widthd.length + 1; k++) {
			// There are widthd.length + 1 vertical rules, at the left edge and after each column,
			// all spanning the full height of the kept rows.
			if (k == 0) {
				g2d.drawLine(startWidth, startHeight, startWidth, imageHeight);
			} else {
				g2d.drawLine(startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, k)).sum(), startHeight, startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, k)).sum(), imageHeight);

			}
		}
		// 获取字体的宽 设置列名的起点
		int fontWidth = g2d.getFont().getSize();
		// Text is centred in each cell. x adds half the free width, (cellWidth - textWidth) / 2,
		// and the baseline sits half a row plus half the font size below the cell top. A 50-pixel
		// cell with 24-pixel text starts 13 pixels in.
		FontMetrics fontMetrics = g2d.getFontMetrics();
		for (int i = 0; i < columnNames.length; i++) {
			int fontW = fontMetrics.stringWidth(columnNames[i]);
			int sub = widthd[i] - fontW;
			xOffset = (sub) / 2;
			yOffset = hights[0] / 2 + fontWidth / 2;
			g2d.drawString(columnNames[i], startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, i)).sum() + xOffset, startHeight + yOffset);
		}
		for (int i = 0; i < data.length; i++) {
			Object[] datum = data[i];
			// Each drawn row advances the shared counter, which is how the next page's call knows
			// where to start slicing.
			pageGoodsIndex++;
			// 获取数据存放数据的坐标
			for (int j = 0; j < datum.length; j++) {
				int fontW = fontMetrics.stringWidth(String.valueOf(datum[j]));
				int sub = widthd[j] - fontW;
				xOffset = (sub) / 2;
				yOffset = hights[i + 1] / 2 + fontWidth / 2;
				g2d.drawString(String.valueOf(datum[j]), startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, j)).sum() + xOffset, startHeight + Arrays.stream(Arrays.copyOfRange(hights, 0, i + 1)).sum() + yOffset);
			}
		}
		// For example, with 10 rows and 4 drawn starting from 0, pageGoodsIndex becomes 4 and -1
		// is returned. The page holding the last row returns the y it was given.
		return pageGoodsIndex < total ? -1 : y;
	}


	/**
	 * 制作单据
	 *
	 * @param printData
	 */
	public static synchronized void printDrawInvoice(JSONObject printData) {
		// Every layout input comes from the JSON. printWidth picks the paper geometry, printModel
		// picks the columns and summary sections, and printConType together with a 210 or 297
		// width turns on the several-pages-in-one-pass mode below.
		String printWidth = printData.getString("printWidth");
		Integer printHeight = printData.getInteger("printHeight");
		Integer printConType = printData.getInteger("printConType");
		String printModel = printData.getString("printModel");
		int pageHight = PagePrint.getPageHight(printWidth, printHeight);
		// These collections are shared by every page template of this document. printTableHeader
		// fills strings and goodsParams once; the header and pagePrint record column x positions
		// in goodsLocation; and lineX holds the x of each vertical table rule for the current
		// page.
		Map<String, Integer> goodsParams = new HashMap<String, Integer>();
		Map<Integer, Integer> goodsLocation = new HashMap<Integer, Integer>();
		List<String> strings = new ArrayList<String>();
		printContentTemplateList = new ArrayList<PrintContentTemplate>();
		lastPageLine = "";
		List<Integer> lineX = new ArrayList<Integer>();
		// saveLint keeps the table's left-rule x measured on the first page; the value 0 means it
		// has not been measured yet.
		Map<String, Integer> saveLint = new HashMap<String, Integer>();
		saveLint.put(lintStartStr, 0);
		int page = Utils.ONE;
		// First-page template: draws the heading and the column header, then resets the running
		// totals, row counter, payment index and tail markers before drawing rows. Every run of
		// it, measuring or printing, therefore starts the document afresh.
		PrintContentTemplate contentTemplate = (y, g2d) -> {
			g2d.setFont(PrintStyle.maxFont);
			y = printHead(y, Utils.ONE, g2d, printWidth, printModel, printData);
			// The width of '.', half a character in effect, is used to put the table's left rule
			// just left of startX.
			int halfLintStart = g2d.getFontMetrics().stringWidth(".");

			Integer lintStart = saveLint.get(lintStartStr);
			// Only the first run stores lintStart; later templates read it back, so every page
			// shares the same left rule.
			if (Utils.ZERO.equals(lintStart)) {
				lintStart = PrintStyle.startX - halfLintStart;
				saveLint.put(lintStartStr, lintStart);
			}
			y = printTableHeader(y, g2d, printWidth, printModel, printData, goodsParams, goodsLocation, strings, lintStart, lineX);
			// These resets come after the header because neither header method reads the totals.
			// The rows in pagePrint then add to them from zero.
			totalGoodsBackupQty = BigDecimal.ZERO;
			totalProfitAndLossQty = BigDecimal.ZERO;
			totalGiveQty = BigDecimal.ZERO;
			pageGoodsIndex = 0;
			payMoneyIndex = 0;
			lastPageLine = "";
			// With a 210 or 297 width and printConType 0, up to seven pages are laid out on this
			// one canvas, each shifted down by a whole page height. Page n is limited to pageHight
			// * n and, from page 2 on, starts at pageHight * (n - 1) + 30. With pageHight 825,
			// page 3 starts at y 1680 and ends at 2475.
			if ((WIDTH_210.equals(printWidth) || WIDTH_297.equals(printWidth)) && Utils.ZERO.equals(printConType)) {
				Integer pagePrint = -1;
				Integer nextPage = Utils.ONE;

				// The loop stops as soon as a page finishes with a non-negative result, or after
				// page 7. A result that is still negative makes the outer loop in the enclosing
				// method add separate page templates.
				while (pagePrint < 0 && nextPage < 8) {
					int hight = pageHight * nextPage;
					if (!Utils.ONE.equals(nextPage)) {
						y = pageHight * (nextPage - 1) + 30;
					}
					pagePrint = pagePrint(hight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, nextPage);
					nextPage++;
				}
				return pagePrint;
			}
			// Every other width lays out a single page here; overflow is reported through a
			// negative return value.
			return pagePrint(pageHight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, Utils.ONE);
		};
		BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size.intValue(), 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dInstance = bufferedImage.createGraphics();
		printContentTemplateList.add(contentTemplate);
		// Measuring pass: each negative result adds a template for the next page number. The
		// number is copied into nextPage so that each lambda keeps its own value rather than the
		// final counter.
		while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
			page++;
			int nextPage = page;
			contentTemplate = (y, g2d) -> {
				// Later pages only reset the font and call pagePrint, which draws the heading and
				// column header itself whenever page is not 1.
				g2d.setFont(PrintStyle.maxFont);
				Integer lintStart = saveLint.get(lintStartStr);
				return pagePrint(pageHight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, nextPage);
			};
			printContentTemplateList.add(contentTemplate);
		}
		// With isDrawing set, only the first page is rendered into a preview image instead of
		// being sent to a printer.
		if (printData.getBooleanValue("isDrawing")) {
			Print.contentTemplate = printContentTemplateList.get(0);
			PrintStyle.createImage(PrintTemplatePanel.printType, printWidth);
		} else {
			print(printData.getString("printName"), printWidth, printData.getInteger("printNum"), printData.getInteger("offset"));
		}
	}
	
	/**
	 * 打印页面
	 * @param pageHight 打印页面高度
	 * @param y 当前处理的行 
	 * @param g2d 画笔对象
	 * @param printData 打印数据
	 * @param strings 商品列数据
	 * @param goodsParams 商品表头columName
	 * @param goodsLocation 商品表头x值
	 * @param printModel 打印机打印模版
	 * @param printWidth 打印机宽
	 * @param lintStart 线开始位置x值
	 * @param lineX 竖线列表
	 * @param page 第几页
	 * @return 当前打印结束的y值
	 */
	private static int pagePrint(int pageHight, int y , Graphics2D g2d , JSONObject printData , List<String> strings , Map<String, Integer> goodsParams , Map<Integer, Integer> goodsLocation , String printModel , String printWidth ,Integer lintStart ,  List<Integer> lineX ,Integer page) {
		
		//每页头，为了统一格式，使用一个方法进行抽离
		if (!Utils.ONE.equals(page)) {
			// Pages after the first repeat the heading, with their own page number, and the column
			// header. For page 1 the template has already drawn both before calling here.
			y = printHead(y, page, g2d, printWidth, printModel, printData); //头
			y = printTableHeader(y, g2d, printWidth, printModel, printData, goodsParams, goodsLocation, strings, lintStart, lineX); //表头
		}
		 
		// Narrow roll widths drop some columns and use other positions; these two flags are tested
		// per column and per layout below.
		boolean isNot80 = !"80".equals(printWidth); //宽度不为80
		boolean isNot110= !"110".equals(printWidth); //宽度不为110
		
		// The width of ten '口' is the horizontal step between label-and-value pairs in the summary
		// sections.
		int sixFontSize = g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ; //10个字的宽度
		int halfLintStart = g2d.getFontMetrics().stringWidth(".") ;
		int startX = PrintStyle.startX  ; 
		// compareTo(ONE) != 1 means lintStart is 1 or less, which counts as not measured. The left
		// rule then falls back to startX minus the width of '.'.
		if(lintStart.compareTo(Utils.ONE) != 1){
			lintStart = startX - halfLintStart ;
		}
		
		// Column anchors are measured in '口' widths of the current font. With '口' 12 pixels wide
		// and startX 20, sevenStrLength is 20 + 84 = 104 and fourteenStrLength is 104 + 84 = 188.
		int firstStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口"); //第1列开始位置
		int oneFontLength = g2d.getFontMetrics().stringWidth("口"); //1个口
		int twoFontLength = g2d.getFontMetrics().stringWidth("口口"); //2个口
		int twoFontLengthStart = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口"); //第2列开始位置
		int twoHalfFontLengthStart = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口."); //第2列开始位置
		int threeFontLength = g2d.getFontMetrics().stringWidth("口口口"); 
		int fourStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口"); //第4列开始位置
		int fiveStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口 "); //第5列开始位置 有个空格需要隔离
		int sixStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口"); //第6列开始位置
		int sevenStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口"); //第7列开始位置
		
		int nameStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口"); //第名称开始位置
		int fourteenStrLength = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口"); //第14列开始位置
		int twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口"); //第18列开始位置
		
		int strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口") ; //商品名称关键词的开始位置
		
		int lookUpStart = fourStrLength ;
		// A4 and 210 widen the layout. The name column moves to 11 '口' in, and fourteenStrLength
		// lies 20 '口' beyond that. With 12-pixel '口' and startX 40, sevenStrLength is 172 and
		// fourteenStrLength is 172 + 240 = 412.
		if("A4".equals(printWidth) || "210".equals(printWidth)){
			sixStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); //第六列开始位置
			sevenStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口"); //第七列开始位置
			fourteenStrLength = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口"); //商品名称关键词的开始位置
			lookUpStart = strLength ;
		}
		
		// Width 297 gets the same anchors as A4 and 210.
		if("297".equals(printWidth)){
			sixStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); 
			sevenStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口"); 
			fourteenStrLength = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口"); 
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); 
			strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口"); 
			lookUpStart = strLength ;
		}

		
		
		
		// Per-page sums for the optional page subtotal line. They start at zero on every call,
		// while the static totals carry over across pages.
		BigDecimal pageTotalNumber = BigDecimal.ZERO; //数量累加
		BigDecimal pageTotalAmount = BigDecimal.ZERO; //金额累加
		BigDecimal pageTotalGiveQty = BigDecimal.ZERO; 
		BigDecimal pageTotalBackupQty = BigDecimal.ZERO; 
		BigDecimal pageTotalLossQty = BigDecimal.ZERO; 
		
		// A missing pageSubtotal flag counts as false.
		Boolean pageSubtotalBoolean = printData.getBoolean("pageSubtotal") == null ? Boolean.FALSE : printData.getBoolean("pageSubtotal"); //分页小计
		
		Boolean isA4 = "A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth);
		JSONArray goodsList = printData.getJSONArray("goodsList");
		
		/**
		 * 商品明细
		 */
		
		List<String> rowNames = new ArrayList<String>();
		// Rows resume at the shared pageGoodsIndex. The counter is bumped only after the page-end
		// test passes, so a row that does not fit becomes the first row of the next page.
		for (int i = pageGoodsIndex; i < goodsList.size(); i++) {
			
			int nextLin = y;
			int height = pageHight;
			// When a page subtotal is on, 10 pixels are held back from the page height so the
			// subtotal line still fits under the last row.
			if(pageSubtotalBoolean){
				height = pageHight - 10;
			}
			// Page full: the table is closed with a rule 10 pixels above y, the page subtotal is
			// printed at y when enabled and framed with the stored column rules, and -1 is
			// returned so that another page is added or drawn.
			if (PrintStyle.isPageEnd(height , nextLin, g2d)) {
				int end_y = y - 10 ;
				g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y); //底部线
				if(pageSubtotalBoolean){
					Boolean pageSubtotal = printPageSubtotal(goodsParams, y, g2d, twoHalfFontLengthStart, goodsLocation, pageTotalAmount, pageTotalNumber, pageTotalGiveQty, pageTotalBackupQty, pageTotalLossQty);
					if(pageSubtotal){
						
						if(Utils.isNotEmpty(printData.getString("amountFontUp"))){
							String toChinese = MoneyUtil.toChinese(pageTotalAmount.toString());
							PrintStyle.printOneLine(toChinese, sevenStrLength, y, g2d);
						}
						
						// The subtotal box ends one font size below y, less 5 pixels. Every stored
						// column rule is drawn from the closing rule down to that bottom, and a
						// final horizontal rule closes the box.
						int last_end_y = g2d.getFontMetrics().getFont().getSize() + y - 5 ;
						
						for (Integer x : lineX)
						{
							g2d.drawLine(x, end_y, x, last_end_y); 
						}
						g2d.drawLine(lintStart, last_end_y, PrintStyle.maxSizeA4_1, last_end_y); //底部线
					}
				}
				return -1;
			} 
			pageGoodsIndex ++ ;

			JSONObject goodsObj = goodsList.getJSONObject(i); 
			String goodsName = goodsObj.getString("goodsName"); //商品名称
			String goodsNum = goodsObj.getString("goodsNum");	//商品数量
			String goodsAmount = formatMoney(goodsObj.getString("goodsAmount")); //商品金额
			String goodsPrice = formatMoney(goodsObj.getString("goodsPrice")); //商品价格
			
			String retailPrice = formatNumber(goodsObj.getString("retailPrice")); //零售价
			String retailAmount = formatNumber(goodsObj.getString("retailAmount")); //零售金额
			String differenceAmount = formatNumber(goodsObj.getString("differenceAmount")); //差价
			
			String commodityBarcode = goodsObj.getString("commodityBarcode");  //商品条码
			// A give quantity that formats to "0" is printed as blank, so rows without gifts leave
			// that cell empty.
			String goodsGiveNum = "0".equals(formatNumber(goodsObj.getString("goodsGiveNum"))) ? "" : formatNumber(goodsObj.getString("goodsGiveNum"));     //商品赠送数量
			String goodsStockNum = formatNumber(goodsObj.getString("goodsStockNum")); //商品仓库数量
			String goodsInteriorsNum = formatNumber(goodsObj.getString("goodsInteriorsNum")); //商品内库数量
			String goodsTotalNum = formatNumber(goodsObj.getString("goodsTotalNum")); //商品总数量
			
			String goodsBackupNum = formatNumber(goodsObj.getString("goodsBackupNum")); //商品电脑数
			String goodsProfitAndLossNum = formatNumber(goodsObj.getString("goodsProfitAndLossNum")); //商品盈亏数量
			
			String goodsUnit = goodsObj.getString("goodsUnit"); //商品单位
			String goodsSpec = goodsObj.getString("goodsSpec"); //商品规格
			
			String produceDate = goodsObj.getString("produceDate");    //生产日期
			String shelfLife = goodsObj.getString("shelfLife");     //保质期
			String expireDate = goodsObj.getString("expireDate"); //过期时间
			
			String goodsRemark = goodsObj.getString("goodsRemark"); //商品备注
			// A missing remark becomes an empty string, so the remark column and the separate
			// remark line below never receive null.
			goodsRemark = Utils.isEmpty(goodsRemark) ? "" : goodsRemark ;
			
			// The static totals span the whole document and are written into printData after the
			// loop for the total line. The page sums feed only the page subtotal.
			totalGoodsBackupQty = totalGoodsBackupQty.add(Utils.parseBigDecimal(goodsBackupNum));
			totalProfitAndLossQty = totalProfitAndLossQty.add(Utils.parseBigDecimal(goodsProfitAndLossNum));
			totalGiveQty = totalGiveQty.add(Utils.parseBigDecimal(goodsGiveNum));
			
			pageTotalAmount = pageTotalAmount.add(Utils.parseBigDecimal(goodsAmount));
			pageTotalNumber = pageTotalNumber.add(Utils.parseBigDecimal(goodsNum));
			pageTotalGiveQty = pageTotalGiveQty.add(Utils.parseBigDecimal(goodsGiveNum));
			pageTotalBackupQty = pageTotalBackupQty.add(Utils.parseBigDecimal(goodsBackupNum));
			pageTotalLossQty = pageTotalLossQty.add(Utils.parseBigDecimal(goodsProfitAndLossNum));
			
			
			// strings and rowNames are rebuilt for each row. Rebinding the strings parameter
			// leaves the caller's header list untouched. rowNames holds the header label of each
			// value, so goodsParams can turn it into the key that goodsLocation uses.
			strings = new ArrayList<String>();
			rowNames = new ArrayList<String>();
			// Which optional values a row carries depends on the model and the paper. Unit, spec
			// and give quantity are dropped at width 80, and the remark at widths 80 and 110,
			// where it is printed on its own line after the row instead. The order of the adds is
			// the left-to-right column order.
			if ("print3".equals(printModel) || "print31".equals(printModel) || "print3_1".equals(printModel) || "print3_2".equals(printModel) || "print31_1".equals(printModel) || "print31_2".equals(printModel)) {
				//表格
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add(goodsUnit);
					rowNames.add("单位");
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add(goodsSpec);
					rowNames.add("规格");
				}
				if ( printData.getBooleanValue("goodsQty")) {
					strings.add(goodsNum);
					rowNames.add("数量");
				}
				if (isNot80 && printData.getBooleanValue("goodsGiveQty")) {
					strings.add(goodsGiveNum);
					rowNames.add("赠送");
				}
				if ( printData.getBooleanValue("goodsPrice")) {
					strings.add(goodsPrice);
					rowNames.add("单价");
				}
				if ( printData.getBooleanValue("retailPrice")) {
					strings.add(retailPrice);
					rowNames.add("零售价");
				}
				if ( printData.getBooleanValue("retailAmount")) {
					strings.add(retailAmount);
					rowNames.add("零售金额");
				}
				if ( printData.getBooleanValue("differenceAmount")) {
					strings.add(differenceAmount);
					rowNames.add("进销差价");
				}
				if ( printData.getBooleanValue("goodsAmount")) {
					strings.add(goodsAmount);
					rowNames.add("金额");
				}
				if ( printData.getBooleanValue("produceDate")) {
					strings.add(produceDate);
					rowNames.add("生产日期");
				}
				if ( printData.getBooleanValue("shelfLife")) {
					strings.add(shelfLife);
					rowNames.add("有效期");
				}
				if ( printData.getBooleanValue("expireDate")) {
					strings.add(expireDate);
					rowNames.add("过期日期");
				}
				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add(goodsRemark);
					rowNames.add("备注");
				}
				
			} else if ("print4".equals(printModel) || "print4_1".equals(printModel) || "print5".equals(printModel) 
					|| "print7".equals(printModel) || "print7_1".equals(printModel)) {
				
				// This model group carries only unit, spec, quantity, price, amount and remark.
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add(goodsUnit);
					rowNames.add("单位");
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add(goodsSpec);
					rowNames.add("规格");
				}
				if ( printData.getBooleanValue("goodsQty")) {
					strings.add(goodsNum);
					rowNames.add("数量");
				}
				if ( printData.getBooleanValue("goodsPrice")) {
					strings.add(goodsPrice);
					rowNames.add("单价");
				}
				if ( printData.getBooleanValue("goodsAmount")) {
					strings.add(goodsAmount);
					rowNames.add("金额");
				}
				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add(goodsRemark);
					rowNames.add("备注");
				}
			} else if ("print6".equals(printModel)) {
				// This model carries the 电脑数 value, goodsNum labelled 盘点量, and the 盈亏量 value,
				// besides unit, spec and remark.
				if (isNot80 && printData.getBooleanValue("goodsUnit")) {
					strings.add(goodsUnit);
					rowNames.add("单位");
				}
				if (isNot80 && printData.getBooleanValue("goodsSpec")) {
					strings.add(goodsSpec);
					rowNames.add("规格");
				}
				if ( printData.getBooleanValue("goodsBackupQty")) {
					strings.add(goodsBackupNum);
					rowNames.add("电脑数");
				}
				if ( printData.getBooleanValue("goodsQty")) {
					strings.add(goodsNum);
					rowNames.add("盘点量");
				}
				if ( printData.getBooleanValue("goodsProfitAndLossQty")) {
					strings.add(goodsProfitAndLossNum);
					rowNames.add("盈亏量");
				}
				if (isNot80 && isNot110 && printData.getBooleanValue("goodsRemark")) {
					strings.add(goodsRemark);
					rowNames.add("备注");
				}
				
			}
			
			// begin_y, 10 pixels above the text baseline, is the top of this row's cell and the
			// start of its vertical rules.
			int begin_y = y - 10 ;
			if (A4_LINE)
			{
				g2d.drawLine(lintStart, begin_y, PrintStyle.maxSizeA4_1, begin_y); //顶部线
			}
			
			// Page-width layouts number each row in the first column, centred between the left
			// rule and twoFontLengthStart. pageGoodsIndex already counts this row, so the
			// numbering runs on across pages.
			if(isA4){
				PrintStyle.drawCenter(String.valueOf(pageGoodsIndex), y, g2d, lintStart, twoFontLengthStart); 
			}
			
			// With no optional columns only the barcode (when enabled) and the name are drawn.
			if (Utils.isEmpty(strings)) {
				
				if(isA4){
					int x1 = twoHalfFontLengthStart ;
					int x2 = sevenStrLength ;
					
					if (printData.getBooleanValue("commodityBarcode")) {
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					} else {
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}
				}else{

					if (printData.getBooleanValue("commodityBarcode")) {
						PrintStyle.printOneLine(commodityBarcode, PrintStyle.startX, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, sevenStrLength, y, g2d); //品名
					} else {
						y = PrintStyle.printOneLine(goodsName, PrintStyle.startX, y, g2d); //品名
					}
				}
			} else if (strings.size() == 1) {
				// One value column. On page widths it is right-aligned at the edge when
				// isPrintRight says so, and otherwise starts at x3. Its goodsLocation entry is 0,
				// which the total and subtotal code read as "print at the right edge".
				if(isA4){
					
					int x1 = twoHalfFontLengthStart ;
					int x2 = sevenStrLength ;
					// x3 starts the single value column sevenStrLength left of the right table
					// edge, plus half a character.
					int x3 = PrintStyle.maxSizeA4_1 - sevenStrLength + halfLintStart ;
					
					Boolean printRight = isPrintRight(rowNames.get(0));
					
					goodsLocation.put(goodsParams.get(rowNames.get(0)), 0);
					
					if (printData.getBooleanValue("commodityBarcode")) {
						
						if(printRight){
							PrintStyle.drawRightLine(strings.get(0), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					} else {
						if(printRight){
							PrintStyle.drawRightLine(strings.get(0), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}
				}else{

					if (printData.getBooleanValue("commodityBarcode")) {
						PrintStyle.drawRightLine(strings.get(0), y, g2d);
						PrintStyle.printOneLine(commodityBarcode, startX, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, sevenStrLength, y, g2d); //品名
					} else {
						PrintStyle.drawRightLine(strings.get(0), y, g2d);
						y = PrintStyle.printOneLine(goodsName, startX, y, g2d); //品名
					}
					goodsLocation.put(goodsParams.get(rowNames.get(0)), 0);
				}

			} else if (strings.size() == 2) {
				// Two value columns: the first is anchored at fourteenStrLength and the second at
				// the right edge.
				Integer oneLen = fourteenStrLength ;
				if (printData.getBooleanValue("commodityBarcode")) {
					if(isA4){
						
						int x1 = twoHalfFontLengthStart ;
						int x2 = sevenStrLength ;
						int x3 = oneLen - halfLintStart ;
						// On page widths the first value column spans from oneLen to oneLen plus
						// twelve '口'. Right-aligned values end at x4, and that end is stored in
						// goodsLocation so the totals line up under them.
						int x4 = oneLen + threeFontLength * 4 + halfLintStart ;
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						Boolean printRight0 = isPrintRight(rowNames.get(0));
						Boolean printRight1 = isPrintRight(rowNames.get(1));
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(printRight0){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), 0);
						if(printRight1){
							PrintStyle.drawRightLine(strings.get(1), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					}else{
						
						// Numbers are right-aligned in a two-character slot by shifting the start
						// by twoFontLength minus the text width. With '口' 12 pixels (a 24-pixel
						// slot) and "5" 6 pixels wide, oneLen moves right by 18.
						if (Utils.isNumber(strings.get(0))  )
						{
							oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0)); //数字靠右对齐
						}
						// At width 80 the name gets a line of its own; the first value, the
						// right-aligned second value and the barcode then share the next line.
						if ("80".equals(printWidth)) {
							oneLen = fourteenStrLength - threeFontLength ;
							y = PrintStyle.printOneLine(goodsName, startX, y, g2d); //品名
							PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(1), y, g2d);
							y = PrintStyle.printOneLine(commodityBarcode, startX, y, g2d); //条码
						} else {
							PrintStyle.printOneLine(commodityBarcode, startX, y, g2d); //条码
							PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(1), y, g2d);
							// On the other narrow widths the name is given the space between
							// sevenStrLength and the first value. strOverflowHandle receives that
							// width, oneLen - sevenStrLength, and printFor prints the returned
							// lines starting at sevenStrLength.
							List<String> strList = PrintStyle.strOverflowHandle(oneLen - sevenStrLength, goodsName, g2d.getFontMetrics());
							y = PrintStyle.printFor(strList, sevenStrLength, y, g2d); //品名
						}
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), 0);
					}
				} else {
					if(isA4){
						
						int x1 = twoHalfFontLengthStart ;
						int x2 = oneLen - halfLintStart ;
						int x3 = oneLen + threeFontLength * 4 + halfLintStart ;
						
						Boolean printRight0 = isPrintRight(rowNames.get(0));
						Boolean printRight1 = isPrintRight(rowNames.get(1));
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(printRight0){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), 0);
						if(printRight1){
							PrintStyle.drawRightLine(strings.get(1), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}else{

						if ("80".equals(printWidth)) {
							oneLen = fourteenStrLength - threeFontLength ;
						}
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.drawRightLine(strings.get(1), y, g2d);
						List<String> strList = PrintStyle.strOverflowHandle(oneLen, goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), 0);
					}
				}
			} else if (strings.size() == 3) {
				// Three value columns. On narrow widths the second value is placed at
				// fourteenStrLength and the first ten '口' from the right edge, each shifted by its
				// own number alignment, and the third is right-aligned at the edge.
				Integer oneLen = fourteenStrLength ;
				Integer twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
				
				if (Utils.isNumber(strings.get(1))  )
				{
					oneLen += oneFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
				}
				
				if (Utils.isNumber(strings.get(0))  )
				{
					twoLen += oneFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
				}
				
				if (printData.getBooleanValue("commodityBarcode")) {
					
					if(isA4){
						// Page widths recompute both anchors. The first value column starts one
						// '口' before fourteenStrLength, the next boundary (x4) lies seven '口' and
						// half a character further, and the third column starts at x5, four '口'
						// past oneLen.
						oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") - oneFontLength;
						twoLen = fourteenStrLength - oneFontLength;
						
						int x1 = twoFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = twoLen;
						int x4 = twoLen + threeFontLength * 3 - twoFontLength + halfLintStart;
						int x5 = oneLen + threeFontLength + oneFontLength;
						
						Boolean printRight0 = isPrintRight(rowNames.get(0));
						Boolean printRight1 = isPrintRight(rowNames.get(1));
						Boolean printRight2 = isPrintRight(rowNames.get(2));

						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(printRight0){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x5);
						if(printRight1){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), 0);
						if(printRight2){
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(2), x5, y, g2d);
						}
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
						
					}else{
						
						if ("80".equals(printWidth)) {
							y = PrintStyle.printOneLine(goodsName, startX, y, g2d); //品名
							
							PrintStyle.printOneLine(strings.get(1), oneLen, y, g2d);
							PrintStyle.printOneLine(strings.get(0), twoLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
							y = PrintStyle.printOneLine(commodityBarcode, startX, y, g2d);//条码
						} else {
							
							PrintStyle.printOneLine(strings.get(1), oneLen, y, g2d);
							PrintStyle.printOneLine(strings.get(0), twoLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
							PrintStyle.printOneLine(commodityBarcode, startX, y, g2d); //条码
							List<String> strList = PrintStyle.strOverflowHandle(oneLen - sevenStrLength, goodsName, g2d.getFontMetrics());
							y = PrintStyle.printFor(strList, sevenStrLength, y, g2d); //品名
						}
						goodsLocation.put(goodsParams.get(rowNames.get(0)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), 0);
					}
					
				} else {
					
					if(isA4){
						oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") - oneFontLength;
						twoLen = fourteenStrLength - oneFontLength;
						
						int x1 = twoHalfFontLengthStart;
						int x2 = twoLen;
						int x3 = twoLen + threeFontLength * 3 - twoFontLength + halfLintStart;
						int x4 = oneLen + threeFontLength + oneFontLength;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x4);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), 0);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(2), x4, y, g2d);
						}
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}else{
						// Width 110 without a barcode recomputes twoLen and aligns numbers in a
						// two-character slot rather than the one-character slot used above.
						if ("110".equals(printWidth)) {
							twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
							if (Utils.isNumber(strings.get(0))  )
							{
								twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
							}
							PrintStyle.printOneLine(strings.get(1), oneLen, y, g2d);
							PrintStyle.printOneLine(strings.get(0), twoLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
							List<String> strList = PrintStyle.strOverflowHandle(oneLen,  goodsName, g2d.getFontMetrics());
							y = PrintStyle.printFor(strList, startX, y, g2d); //品名
						} else {
							PrintStyle.printOneLine(strings.get(1), oneLen, y, g2d);
							PrintStyle.printOneLine(strings.get(0), twoLen, y, g2d);
							PrintStyle.drawRightLine(strings.get(2), y, g2d);
							// The remaining narrow widths give the wrapped name oneLen minus four
							// '口', starting at startX.
							List<String> strList = PrintStyle.strOverflowHandle(oneLen - twoFontLength - twoFontLength, goodsName, g2d.getFontMetrics());
							y = PrintStyle.printFor(strList,  PrintStyle.startX, y, g2d); //品名
						}
						goodsLocation.put(goodsParams.get(rowNames.get(0)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), 0);
					}
				}
			} else if (strings.size() == 4) {
				// Four value columns: anchors at fourteenStrLength, twentyStrLength and seven '口'
				// from the right edge, each shifted when its value is a number, with the fourth
				// right-aligned.
				Integer oneLen = fourteenStrLength ;
				Integer twoLen = twentyStrLength ;
				Integer threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口") ;
				
				if (Utils.isNumber(strings.get(0))  )
				{
					oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
				}
				
				if (Utils.isNumber(strings.get(1))  )
				{
					twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
				}
				
				if (Utils.isNumber(strings.get(2))  )
				{
					threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
				}
				
				if (printData.getBooleanValue("commodityBarcode")) {
					
					// Narrow widths with a barcode: all four values go on the barcode line, and the
					// name wraps between sevenStrLength and fourteenStrLength.
					if (!isA4) {
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.drawRightLine(strings.get(3), y, g2d);
						PrintStyle.printOneLine(commodityBarcode, PrintStyle.startX, y, g2d); //条码
						List<String> strList = PrintStyle.strOverflowHandle(fourteenStrLength - sevenStrLength, goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, sevenStrLength, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), 0);
					}  else if(isA4){
						// Boundaries for page widths: x3 at fourteenStrLength, x4 two '口' before
						// twentyStrLength, x5 three '口' after it, and x6 five '口' past twoLen,
						// each nudged by half a character. Right-aligned values end at the next
						// boundary, which is also what goodsLocation records.
						twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口");
						
						int x1 = twoHalfFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = fourteenStrLength + halfLintStart;
						int x4 = twentyStrLength - twoFontLength + halfLintStart;
						int x5 = twentyStrLength + threeFontLength + halfLintStart;
						int x6 = twoLen + threeFontLength + twoFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x5);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x6);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(2), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), 0);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.drawRightLine(strings.get(3), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(3), x6, y, g2d);
						}
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
						
					}
				} else {
					if(isA4){
						twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口");
						
						int x1 = twoHalfFontLengthStart;
						int x2 = fourteenStrLength + halfLintStart;
						int x3 = twentyStrLength - twoFontLength + halfLintStart;
						int x4 = twentyStrLength + threeFontLength + halfLintStart;
						int x5 = twoLen + threeFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x4);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x5);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(2), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), 0);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.drawRightLine(strings.get(3), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(3), x5, y, g2d);
						}
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
						
					}else{
						// threeLen is reset to its base and shifted again, so the number-alignment
						// shift is applied once, not on top of the one above.
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口") ;
						
						if (Utils.isNumber(strings.get(2))  )
						{
							threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
						}
						
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.drawRightLine(strings.get(3), y, g2d);
						List<String> strList = PrintStyle.strOverflowHandle(fourteenStrLength,   goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), 0);
					}
				}
			} else if (strings.size() == 5) {
				// Five value columns: the anchors step back from the right edge by 20, 16, 12 and
				// 8 '口', and the fifth value is right-aligned.
				Integer oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口") ;
				Integer twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口") ;
				Integer threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口") ;
				Integer fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口") ;
				
				if (Utils.isNumber(strings.get(0))  )
				{
					oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
				}
				
				if (Utils.isNumber(strings.get(1))  )
				{
					twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
				}
				
				if (Utils.isNumber(strings.get(2))  )
				{
					threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
				}
				
				if (Utils.isNumber(strings.get(3))  )
				{
					fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
				}
				
				
				if (printData.getBooleanValue("commodityBarcode")) {
					// At width 110 with a barcode, the name takes its own line. The barcode and
					// all five values share the next line, and y moves below it.
					if ("110".equals(printWidth)) {
						y = PrintStyle.printOneLine(goodsName, PrintStyle.startX, y, g2d); //品名
						PrintStyle.printOneLine(commodityBarcode, PrintStyle.startX, y, g2d); //条码
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen,  y, g2d);
						y = PrintStyle.drawRightLine(strings.get(4), y, g2d);
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), 0);
					} else {
						// Other widths with a barcode reach further left: 25, 20, 15 and 10 '口'
						// from the edge, with the boundaries x3 to x7 placed between those
						// anchors.
						oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口口口口口口");
						twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口");
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口");
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
						
						int x1 = twoHalfFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = oneLen - halfLintStart;
						int x4 = oneLen + threeFontLength + twoFontLength;
						int x5 = threeLen + oneFontLength ;
						int x6 = threeLen + threeFontLength + threeFontLength + oneFontLength;
						int x7 = fourLen + threeFontLength + threeFontLength + oneFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x5);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x6);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(2), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x7);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x7);
						}else{
							PrintStyle.printOneLine(strings.get(3), x6, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), 0);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.drawRightLine(strings.get(4), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(4), x7, y, g2d);
						}
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					}
				} else {
					// Page widths without a barcode place the anchors five '口' before
					// fourteenStrLength, at fourteenStrLength, at twentyStrLength and eight '口'
					// from the edge; the boundaries for right-aligned values follow from these.
					if(isA4){
						oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口") ;
						twoLen = fourteenStrLength ;
						threeLen = twentyStrLength ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口") ;
						
						int x1 = twoHalfFontLengthStart;
						int x2 = oneLen - halfLintStart;
						int x3 = oneLen + threeFontLength + twoFontLength + halfLintStart;
						int x4 = threeLen - twoFontLength + halfLintStart;
						int x5 = threeLen + threeFontLength + halfLintStart;
						int x6 = fourLen + threeFontLength + oneFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x4);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x5);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(2), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x6);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(3), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), 0);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.drawRightLine(strings.get(4), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(4), x6, y, g2d);
						}
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}else{
						// Narrow widths without a barcode use the same four anchors with number
						// alignment, and the name wraps into fourteenStrLength minus five '口'.
						oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口") ;
						twoLen = fourteenStrLength ;
						threeLen = twentyStrLength ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口") ;
						
						if (Utils.isNumber(strings.get(0))  )
						{
							oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
						}
						
						if (Utils.isNumber(strings.get(1))  )
						{
							twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
						}
						
						if (Utils.isNumber(strings.get(2))  )
						{
							threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
						}
						
						if (Utils.isNumber(strings.get(3))  )
						{
							fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
						}
						
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen,  y, g2d);
						PrintStyle.drawRightLine(strings.get(4), y, g2d);
						List<String> strList = PrintStyle.strOverflowHandle(fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口"),  goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), 0);
					}
				}
			} else if (strings.size() == 6) {
				// Six value columns: the default anchors sit one, five and eight '口' past
				// sevenStrLength and ten and six '口' from the right edge, each shifted when its
				// value is a number.
				Integer oneLen = sevenStrLength +  g2d.getFontMetrics().stringWidth("口") ;
				Integer twoLen = sevenStrLength +  g2d.getFontMetrics().stringWidth("口口口口口") ;
				Integer threeLen = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口") ;
				Integer fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
				Integer fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
				
				if (Utils.isNumber(strings.get(0))  )
				{
					oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
				}
				
				if (Utils.isNumber(strings.get(1))  )
				{
					twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
				}
				
				if (Utils.isNumber(strings.get(2))  )
				{
					threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
				}
				
				if (Utils.isNumber(strings.get(3))  )
				{
					fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
				}
				
				if (Utils.isNumber(strings.get(4))  )
				{
					fiveLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(4));
				}
				
				if (printData.getBooleanValue("commodityBarcode")) {
					// Width 110: the name is on one line, and the barcode and the six values are
					// on the next, with the last value right-aligned and y moved below that line.
					if ("110".equals(printWidth)){
						y = PrintStyle.printOneLine(goodsName, PrintStyle.startX, y, g2d); //品名
						PrintStyle.printOneLine(commodityBarcode, PrintStyle.startX, y, g2d); //条码
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
						PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
						y = PrintStyle.drawRightLine(strings.get(5), y, g2d);
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), fiveLen);
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
					} else if(isA4){
						// Page widths with a barcode rebuild all five anchors from
						// fourteenStrLength, twentyStrLength and the right edge, then derive the
						// eight boundaries x1 to x8 used for left starts and right-aligned ends.
						oneLen = fourteenStrLength ;
						twoLen = twentyStrLength - twoFontLength - twoFontLength ;
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");
						
						int x1 = twoHalfFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = oneLen - threeFontLength + halfLintStart;
						int x4 = oneLen + oneFontLength;
						int x5 = threeLen - twoFontLength + halfLintStart;
						int x6 = threeLen + twoFontLength + oneFontLength;
						int x7 = fourLen + threeFontLength + halfLintStart;
						int x8 = fiveLen + threeFontLength + oneFontLength;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x5);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x6);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(2), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x7);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x7);
						}else{
							PrintStyle.printOneLine(strings.get(3), x6, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), x8);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.printEndLine(strings.get(4), y, g2d, x8);
						}else{
							PrintStyle.printOneLine(strings.get(4), x7, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
						if(isPrintRight(rowNames.get(5))){
							PrintStyle.drawRightLine(strings.get(5), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(5), x8, y, g2d);
						}
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					}

				} else {
					if(isA4){
						oneLen = fourteenStrLength ;
						twoLen = twentyStrLength - threeFontLength - oneFontLength ;
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
						
						int x1 = twoHalfFontLengthStart;
						int x2 = oneLen - 2 * threeFontLength - halfLintStart;
						int x3 = oneLen - twoFontLength + halfLintStart;
						int x4 = threeLen - threeFontLength - halfLintStart;
						int x5 = threeLen + twoFontLength - halfLintStart;
						int x6 = fourLen + threeFontLength - halfLintStart;
						int x7 = fiveLen + threeFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x4);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x5);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(2), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x6);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(3), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), x7);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.printEndLine(strings.get(4), y, g2d, x7);
						}else{
							PrintStyle.printOneLine(strings.get(4), x6, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
						if(isPrintRight(rowNames.get(5))){
							PrintStyle.drawRightLine(strings.get(5), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(5), x7, y, g2d);
						}
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}else{
						// Narrow widths without a barcode pull the anchors back from
						// fourteenStrLength and twentyStrLength, and the name wraps into
						// fourteenStrLength minus seven '口'.
						oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口") ;
						twoLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口") ;
						threeLen = twentyStrLength - g2d.getFontMetrics().stringWidth("口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
						
						
						if (Utils.isNumber(strings.get(0))  )
						{
							oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
						}
						
						if (Utils.isNumber(strings.get(1))  )
						{
							twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
						}
						
						if (Utils.isNumber(strings.get(2))  )
						{
							threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
						}
						
						if (Utils.isNumber(strings.get(3))  )
						{
							fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
						}
						
						if (Utils.isNumber(strings.get(4))  )
						{
							fiveLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(4));
						}
						
						
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
						PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
						PrintStyle.drawRightLine(strings.get(5), y, g2d);
						List<String> strList = PrintStyle.strOverflowHandle(fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口"), goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, PrintStyle.startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), fiveLen);
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
					}
				}
			} else if (strings.size() == 7) {
				// Seven value columns start from the six-column anchors; the page-width layouts
				// add the seventh value after the sixth.
				Integer oneLen = sevenStrLength +  g2d.getFontMetrics().stringWidth("口") ;
				Integer twoLen = sevenStrLength +  g2d.getFontMetrics().stringWidth("口口口口口") ;
				Integer threeLen = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口") ;
				Integer fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
				Integer fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
				
				if (Utils.isNumber(strings.get(0))  )
				{
					oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
				}
				
				if (Utils.isNumber(strings.get(1))  )
				{
					twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
				}
				
				if (Utils.isNumber(strings.get(2))  )
				{
					threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
				}
				
				if (Utils.isNumber(strings.get(3))  )
				{
					fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
				}
				
				if (Utils.isNumber(strings.get(4))  )
				{
					fiveLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(4));
				}
				
				if (printData.getBooleanValue("commodityBarcode")) {
					if ("110".equals(printWidth)){
						y = PrintStyle.printOneLine(goodsName, PrintStyle.startX, y, g2d); //品名
						PrintStyle.printOneLine(commodityBarcode, PrintStyle.startX, y, g2d); //条码
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
						PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
						y = PrintStyle.drawRightLine(strings.get(5), y, g2d);
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), fiveLen);
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
					} else if(isA4){
						oneLen = fourteenStrLength ;
						twoLen = twentyStrLength - twoFontLength - twoFontLength ;
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口");
						
						int x1 = twoHalfFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = oneLen - threeFontLength + halfLintStart;
						int x4 = oneLen + oneFontLength;
						int x5 = threeLen - twoFontLength + halfLintStart;
						int x6 = threeLen + twoFontLength + oneFontLength;
						int x7 = fourLen + threeFontLength + halfLintStart;
						int x8 = fiveLen + threeFontLength + oneFontLength;
						int x9 = fiveLen + threeFontLength + oneFontLength;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x4);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(0), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x5);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(1), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x6);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(2), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x7);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x7);
						}else{
							PrintStyle.printOneLine(strings.get(3), x6, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), x8);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.printEndLine(strings.get(4), y, g2d, x8);
						}else{
							PrintStyle.printOneLine(strings.get(4), x7, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
						if(isPrintRight(rowNames.get(5))){
							PrintStyle.drawRightLine(strings.get(5), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(5), x8, y, g2d);
						}
						
						PrintStyle.printOneLine(strings.get(6), x9, y, g2d);
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						y = PrintStyle.printOneLine(goodsName, x2, y, g2d); //品名
					}

				} else {
					
					if(isA4){
						oneLen = fourteenStrLength ;
						twoLen = twentyStrLength - threeFontLength - oneFontLength ;
						threeLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
						
						int x1 = twoHalfFontLengthStart;
						int x2 = oneLen - 2 * threeFontLength - halfLintStart;
						int x3 = oneLen - twoFontLength + halfLintStart;
						int x4 = threeLen - threeFontLength - halfLintStart;
						int x5 = threeLen + twoFontLength - halfLintStart;
						int x6 = fourLen + threeFontLength - halfLintStart;
						int x7 = fiveLen + threeFontLength + halfLintStart;
						int x8 = fiveLen + threeFontLength + halfLintStart;
						
						goodsLocation.put(goodsParams.get(rowNames.get(0)), x3);
						if(isPrintRight(rowNames.get(0))){
							PrintStyle.printEndLine(strings.get(0), y, g2d, x3);
						}else{
							PrintStyle.printOneLine(strings.get(0), x2, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(1)), x4);
						if(isPrintRight(rowNames.get(1))){
							PrintStyle.printEndLine(strings.get(1), y, g2d, x4);
						}else{
							PrintStyle.printOneLine(strings.get(1), x3, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(2)), x5);
						if(isPrintRight(rowNames.get(2))){
							PrintStyle.printEndLine(strings.get(2), y, g2d, x5);
						}else{
							PrintStyle.printOneLine(strings.get(2), x4, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(3)), x6);
						if(isPrintRight(rowNames.get(3))){
							PrintStyle.printEndLine(strings.get(3), y, g2d, x6);
						}else{
							PrintStyle.printOneLine(strings.get(3), x5, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(4)), x7);
						if(isPrintRight(rowNames.get(4))){
							PrintStyle.printEndLine(strings.get(4), y, g2d, x7);
						}else{
							PrintStyle.printOneLine(strings.get(4), x6, y, g2d);
						}
						
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
						if(isPrintRight(rowNames.get(5))){
							PrintStyle.drawRightLine(strings.get(5), y, g2d);
						}else{
							PrintStyle.printOneLine(strings.get(5), x7, y, g2d);
						}
						
						PrintStyle.printOneLine(strings.get(6),x8, y, g2d);
						
						y = PrintStyle.printOneLine(goodsName, x1, y, g2d); //品名
					}else{
						oneLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口") ;
						twoLen = fourteenStrLength - g2d.getFontMetrics().stringWidth("口口") ;
						threeLen = twentyStrLength - g2d.getFontMetrics().stringWidth("口口口") ;
						fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
						fiveLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口") ;
						
						
						if (Utils.isNumber(strings.get(0))  )
						{
							oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0));
						}
						
						if (Utils.isNumber(strings.get(1))  )
						{
							twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
						}
						
						if (Utils.isNumber(strings.get(2))  )
						{
							threeLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(2));
						}
						
						if (Utils.isNumber(strings.get(3))  )
						{
							fourLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(3));
						}
						
						if (Utils.isNumber(strings.get(4))  )
						{
							fiveLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(4));
						}
						
						PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);
						PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
						PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);
						PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
						PrintStyle.printOneLine(strings.get(4), fiveLen, y, g2d);
						PrintStyle.drawRightLine(strings.get(5), y, g2d);
						List<String> strList = PrintStyle.strOverflowHandle(fourteenStrLength - g2d.getFontMetrics().stringWidth("口口口口口口口"), goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, PrintStyle.startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), threeLen);
						goodsLocation.put(goodsParams.get(rowNames.get(3)), fourLen);
						goodsLocation.put(goodsParams.get(rowNames.get(4)), fiveLen);
						goodsLocation.put(goodsParams.get(rowNames.get(5)), 0);
					}
				}
			}
			
			
			//备注
			if ((!isNot80 || !isNot110) && printData.getBooleanValue("goodsRemark") && Utils.isNotEmpty(goodsRemark)) {
				// At widths 80 and 110 the remark is not a column, so it is printed on its own
				// line under the row when it is enabled and non-empty.
				y = PrintStyle.printOneLine(goodsRemark, PrintStyle.startX, y, g2d); //备注
			}
			
			// Each stored column rule is drawn through this row, from begin_y down to 7 pixels
			// above the new y.
			if (A4_LINE)
			{
				int end_y = y - 10 + 3 ;
				for (Integer x : lineX)
				{
					g2d.drawLine(x, begin_y, x, end_y); 
				}
			}
			// A 3-pixel gap separates rows.
			y += 3 ;
		}
		
		// The document totals are stored back into printData, so the total line reads them with
		// getString like the other prepared values.
		printData.put("totalGoodsBackupQty", totalGoodsBackupQty);
		printData.put("totalProfitAndLossQty", totalProfitAndLossQty);
		printData.put("totalGiveQty", totalGiveQty);
		
		
		// A page subtotal is also printed after the last rows, but only on pages after the first
		// and only when this page's amount sum is positive.
		if(printData.getBooleanValue("pageSubtotal") && !Utils.ONE.equals(page) && pageTotalAmount.compareTo(BigDecimal.ZERO) == 1){
			Boolean pageSubtotal = printPageSubtotal(goodsParams, y, g2d, twoHalfFontLengthStart, goodsLocation, pageTotalAmount, pageTotalNumber, pageTotalGiveQty, pageTotalBackupQty, pageTotalLossQty);
			if(pageSubtotal){
				if(Utils.isNotEmpty(printData.getString("amountFontUp"))){
					String toChinese = MoneyUtil.toChinese(pageTotalAmount.toString());
					PrintStyle.printOneLine(toChinese, sevenStrLength, y, g2d);
				}
				int end_y = y - 10 ;
				g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y); //底部线
				
				int last_end_y = g2d.getFontMetrics().getFont().getSize() + y - 5 ;
				
				for (Integer x : lineX)
				{
					g2d.drawLine(x, end_y, x, last_end_y); 
				}
				g2d.drawLine(lintStart, last_end_y, PrintStyle.maxSizeA4_1, last_end_y); //底部线
				
				// Drawing continues 10 pixels below the subtotal box.
				y = last_end_y + 10;
			}
		}
		
		
		/**
		 * 合计
		 */
		int end_y = y - 10 ;
		// Each tail section below appends a marker to lastPageLine once it is done. When a later
		// page runs pagePrint again after an overflow, every section whose marker is present is
		// skipped, and drawing resumes at the first unfinished one.
		if(!lastPageLine.contains(":goodsBaseLine:")){
			if (A4_LINE)
			{
				g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y); //底部线
				y += 5 ;
			} else {
				y = PrintStyle.drawDottedLine(y, g2d); //虚线
				y += 5 ;
			}
			lastPageLine = lastPageLine + ":goodsBaseLine:" ;
		}
		
		
		// totalLargeFont switches the total line to FontConfig.basicFont and adds 5 pixels;
		// maxFont is restored after the total block.
		if (Utils.isNotEmpty(printData.getString("totalLargeFont"))) {
			g2d.setFont(FontConfig.basicFont);
			y += 5 ;
		}
		String totalAmount = printData.getString("totalAmount");
		String chinese = MoneyUtil.toChinese(totalAmount);
		
		// These are the column keys of the summable columns; null means the column is not shown.
		Integer number = goodsParams.get("数量");
		Integer amount = goodsParams.get("金额");
		
		Integer goodsBackupQty = goodsParams.get("电脑数");
		Integer checkQty = goodsParams.get("盘点量");
		Integer profitAndLossQty = goodsParams.get("盈亏量");
		
		Integer giveQty = goodsParams.get("赠送");
		
		if(!lastPageLine.contains(":合计1:")){
			
			// The total line is drawn only when there is something to total or the amount in words
			// is requested. If it no longer fits, the method returns -1 before setting its marker,
			// so the next page draws it.
			if (Utils.isNotEmpty(printData.getString("amountFontUp")) || number != null || amount != null || goodsBackupQty != null || checkQty != null || profitAndLossQty != null || giveQty != null) {
				if (PrintStyle.isPageEnd(pageHight, y, g2d)) 
				{
					return -1 ;
				}
				
				lastPageLine = lastPageLine + ":合计1:" ;

				if (A4_LINE)
				{
					g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y); //底部线
					int last_end_y = g2d.getFontMetrics().getFont().getSize() + y - 5 ;
					
					for (Integer x : lineX)
					{
						g2d.drawLine(x, end_y, x, last_end_y); 
					}
					
					PrintStyle.printOneLine("合计:", twoHalfFontLengthStart, y, g2d); 
				} else {
					PrintStyle.printOneLine("合计:", startX, y, g2d); 
				}
				
				if(!"80".equals(printWidth) && Utils.isNotEmpty(printData.getString("amountFontUp"))){
					PrintStyle.printOneLine(chinese, sevenStrLength, y, g2d);
				}
				
				// Each total sits under its column. A location of 0 or none means right-aligned at
				// the edge; otherwise page widths end the text at the stored x and narrow widths
				// start it there. The quantity total uses the 数量 column, or the 盘点量 column when
				// there is no 数量.
				if(number != null || checkQty != null){
					Integer location = 0;
					if(number != null){
						location = goodsLocation.get(number);
					}else{
						location = goodsLocation.get(checkQty);
					}
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("number"), y, g2d);
					}else{
						
						if(isA4){
							PrintStyle.printEndLine(printData.getString("number"),y, g2d, location); 
						}else{
							PrintStyle.printOneLine(printData.getString("number"), location, y, g2d); 
						}
					}
				}
				
				if(amount != null){
					Integer location = goodsLocation.get(amount);
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("totalAmount"), y, g2d);
					}else{
						if(isA4){
							PrintStyle.printEndLine(printData.getString("totalAmount"),y, g2d, location); 
						}else{
							PrintStyle.printOneLine(printData.getString("totalAmount"), location, y, g2d); 
						}
					}
				}
				
				if(goodsBackupQty != null){
					Integer location = goodsLocation.get(goodsBackupQty);
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("totalGoodsBackupQty"), y, g2d);
					}else{
						if(isA4){
							PrintStyle.printEndLine(printData.getString("totalGoodsBackupQty"),y, g2d, location); 
						}else{
							PrintStyle.printOneLine(printData.getString("totalGoodsBackupQty"), location, y, g2d); 
						}
					}
				}
				
				if(profitAndLossQty != null){
					Integer location = goodsLocation.get(profitAndLossQty);
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("totalProfitAndLossQty"), y, g2d);
					}else{
						if(isA4){
							PrintStyle.printEndLine(printData.getString("totalProfitAndLossQty"),y, g2d, location); 
						}else{
							PrintStyle.printOneLine(printData.getString("totalProfitAndLossQty"), location, y, g2d); 
						}
					}
				}
				
				// The give total is skipped when printData's totalGiveQty reads as "0".
				if(giveQty != null && !"0".equals(printData.getString("totalGiveQty"))){
					Integer location = goodsLocation.get(giveQty);
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("totalGiveQty"), y, g2d);
					}else{
						if(isA4){
							PrintStyle.printEndLine(printData.getString("totalGiveQty"),y, g2d, location); 
						}else{
							PrintStyle.printOneLine(printData.getString("totalGiveQty"), location, y, g2d); 
						}
					}
				}
				
				// y moves down one font size after the totals. The y -= 5 that follows applies
				// whenever this block runs, even if nothing was drawn.
				y += g2d.getFontMetrics().getFont().getSize() ;
			}
			y -= 5 ;
		}
		
		g2d.setFont(PrintStyle.maxFont);
		
		int lineWidth = PrintStyle.maxWidth;
		if ("A4".equals(printWidth) || "210".equals(printWidth)) {
			lineWidth = PrintStyle.maxWidth + twoFontLength + twoFontLength ;
		}
		if ("297".equals(printWidth)) {
			lineWidth = PrintStyle.maxWidth + twoFontLength + twoFontLength ;
		}
		
		
		// A summary field is shown only when both its personnel flag and its txt value are
		// non-empty.
		boolean showTotalPayAmount = Utils.isNotEmpty(printData.getString("personnelTotalPayAmount")) && Utils.isNotEmpty(printData.getString("txtTotalPayAmount"));
		boolean showFreightCharge = Utils.isNotEmpty(printData.getString("personnelFreightCharge")) && Utils.isNotEmpty(printData.getString("txtFreightCharge"));
		boolean showOtherCharge = Utils.isNotEmpty(printData.getString("personnelOtherCharge")) && Utils.isNotEmpty(printData.getString("txtOtherCharge"));
		boolean showFreeAmount = Utils.isNotEmpty(printData.getString("personnelFreeAmount")) && Utils.isNotEmpty(printData.getString("txtFreeAmount"));
		boolean showPayAmount = Utils.isNotEmpty(printData.getString("personnelPayAmount")) && Utils.isNotEmpty(printData.getString("txtPayAmount"));
		boolean showlSurplusPayAmount = Utils.isNotEmpty(printData.getString("personnelSurplusPayAmount")) && Utils.isNotEmpty(printData.getString("txtSurplusPayAmount"));
		// Models print31_1 and print31_2 get a free-amount and total row, then a payment and owed
		// row.
		if ("print31_1".equals(printModel) || "print31_2".equals(printModel)) {
			
			if( !lastPageLine.contains(":免付:") ){
				if (showTotalPayAmount || showFreeAmount ) {// 免付、合计
					// Every summary section follows the same steps: a rule at y, a move down of
					// one font size plus 10, and a return of -1 before drawing if isPageEnd
					// reports that y. Its marker then stays unset, so the section is retried on
					// the next page.
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if (showFreeAmount) {
						PrintStyle.printOneLine(
								"免付：" + printData.getString("txtFreeAmount"), startLen,
								y, g2d);
						// Items on one row are spaced by sixFontSize, the width of ten '口'.
						startLen += sixFontSize;
					}
					if (showTotalPayAmount) {
						PrintStyle
								.printOneLine(
										"合计："
												+ printData.getString("txtTotalPayAmount"),
										startLen, y, g2d);
						startLen += sixFontSize;
					}
					y += g2d.getFont().getSize();
				}
				lastPageLine = lastPageLine + ":免付:" ;
			}
			if( !lastPageLine.contains(":付款:") ){
				if (showPayAmount || showlSurplusPayAmount ) {// 付款、欠款
					g2d.drawLine(lintStart, y, PrintStyle.maxWidth, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if (showPayAmount) {
						PrintStyle.printOneLine(
								"付款："
										+ printData.getString("txtPayAmount"),
								startLen, y, g2d);
						startLen += sixFontSize;
					}
					if (showlSurplusPayAmount) {
						// Wrap rule used throughout: if a further item would start within four '口'
						// of maxWidth, y drops two font sizes and the item starts again at startX.
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
						}
						PrintStyle.printOneLine("欠款："
								+ printData.getString("txtSurplusPayAmount"),
								startLen, y, g2d);
						startLen += sixFontSize;
					}
					y += g2d.getFont().getSize();
				}
				lastPageLine = lastPageLine + ":付款:" ;
			}
		} else if ("print3_1".equals(printModel) || "print3_2".equals(printModel)) {
			// 运费、其他、免付、合计
			if( !lastPageLine.contains(":运费:") ){
				// Models print3_1 and print3_2 put freight, other charges, free amount and (except
				// at width 110) the total on one row. At 110 the total moves to the payment row
				// below.
				if (showFreightCharge || showOtherCharge || showFreeAmount || (showTotalPayAmount && !"110".equals(printWidth))) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						// On overflow this appends ":运费" without the closing colon. The contains
						// test looks for ":运费:", so the whole section runs again on the next page.
						lastPageLine = lastPageLine + ":运费";
						return -1;
					}
					if (showFreightCharge) {
						PrintStyle.printOneLine(
								"运费："
										+ printData.getString("txtFreightCharge"),
								startLen, y, g2d);
						startLen += sixFontSize;
					}
					if (showOtherCharge) {
						PrintStyle.printOneLine("其他："
								+ printData.getString("txtOtherCharge"),
								startLen, y, g2d);
						startLen += sixFontSize;
					}
					if(showFreeAmount){
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
						}
						PrintStyle.printOneLine(
								"免付：" + printData.getString("txtFreeAmount"),
								startLen, y, g2d);
						startLen += sixFontSize;	
					}
					if(!"110".equals(printWidth)){//110时合计在下面打印
						if (showTotalPayAmount) {
							if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
								y += g2d.getFont().getSize() * 2;
								startLen = PrintStyle.startX;
							}
							PrintStyle.printOneLine(
									"合计："
											+ printData.getString("txtTotalPayAmount"),
									startLen, y, g2d);
							startLen += sixFontSize ;
						}
					}
					y += g2d.getFont().getSize();
				}
				lastPageLine = lastPageLine + ":运费:" ;
			}
			
			if (!lastPageLine.contains(":合计2:")) {
				// Operator precedence reads this as (width 110 and total shown) or payment shown
				// or owed shown.
				if ( "110".equals(printWidth) && showTotalPayAmount || showPayAmount || showlSurplusPayAmount) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if ("110".equals(printWidth) && showTotalPayAmount) {
						PrintStyle.printOneLine( "合计："+ printData.getString("txtTotalPayAmount"),
								startLen, y, g2d);
						startLen += sixFontSize; 
					}
					if (showPayAmount) {
						PrintStyle.printOneLine("付款："+ printData.getString("txtPayAmount"), startLen, y, g2d);
						startLen += sixFontSize; 
					}
					if (showlSurplusPayAmount) {
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
						}
						PrintStyle.printOneLine("欠款："+ printData.getString("txtSurplusPayAmount"), startLen,y, g2d);
						startLen += sixFontSize; 
					}
					y += g2d.getFont().getSize();
				}
				lastPageLine = lastPageLine + ":合计2:" ;
			}
		}
		
		// Models other than print3 and print31 get the payment lines and the previous-owed and
		// total-owed row.
		if (!"print3".equals(printModel) && !"print31".equals(printModel)) {
			// 实付、找零
			if (Utils.isNotEmpty(printData.getString("realPay"))) {
				// The payment entries come from the realPay JSON object, each key printed directly
				// before its value. The ":支付:" marker is set before the entries, so an overflow
				// inside them resumes in the block further down.
				if( !lastPageLine.contains(":支付:") ){
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					lastPageLine = lastPageLine + ":支付:" ;
					JSONObject realPayJson = printData
							.getJSONObject("realPay");
					Set<String> keySet = realPayJson.keySet();
					int i = 0;
					// payMoneyIndex records the 1-based entry being placed. If a wrap passes the
					// page end, it and the partial marker ":payMoney_index" (no closing colon)
					// tell the next page to resume at that entry.
					payMoneyIndex = 0;
					for (String key : keySet)
					{
						i++;
						payMoneyIndex = i;
						String payMoney = realPayJson.getString(key);
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
							if (PrintStyle.isPageEnd(pageHight, y , g2d))
							{
								lastPageLine = lastPageLine + ":payMoney_index";
								return -1;
							}
						}
						PrintStyle.printOneLine(key + payMoney,
								startLen,
								y, g2d);
						startLen += sixFontSize;
					}
					lastPageLine = lastPageLine + ":payMoney_index:" ;
					
					if (Utils
							.isNotEmpty(printData.getString("changeMoney"))) {
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
							if (PrintStyle.isPageEnd(pageHight, y , g2d))
							{
								return -1;
							}
						}
						PrintStyle.printOneLine("找零:"
								+ printData.getString("changeMoney"),
								startLen,
								y, g2d);
					}
					lastPageLine = lastPageLine + ":找零:" ;
				}
				
				// Resume path: runs only when the payment list did not finish on an earlier page.
				// Entries before payMoneyIndex are skipped, so the entry that overflowed is drawn
				// first. With entries A, B and C and an overflow while placing C, payMoneyIndex is
				// 3 and only C is drawn here.
				if( !lastPageLine.contains(":payMoney_index:") ){
					Integer startLen = PrintStyle.startX;
					JSONObject realPayJson = printData
							.getJSONObject("realPay");
					Set<String> keySet = realPayJson.keySet();
					int i = 0;
					for (String key : keySet)
					{
						i++;
						if(i < payMoneyIndex) continue;
						payMoneyIndex ++;
						
						String payMoney = realPayJson.getString(key);
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
							if (PrintStyle.isPageEnd(pageHight, y , g2d))
							{
								return -1;
							}
						}
						PrintStyle.printOneLine(key + payMoney, startLen,
								y, g2d);
						startLen += sixFontSize;
					}
					lastPageLine = lastPageLine + ":payMoneyIndex:" ;
					
					if (Utils.isNotEmpty(printData.getString("changeMoney"))) {
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
							if (PrintStyle.isPageEnd(pageHight, y , g2d)) {
								return -1;
							}
						}
						PrintStyle.printOneLine("找零:"
								+ printData.getString("changeMoney"),
								startLen,
								y, g2d);
					}
					lastPageLine = lastPageLine + ":找零:" ;
				}
				
				// Change-money retry: runs only when an earlier page stopped before the change
				// line was marked done.
				if( !lastPageLine.contains(":找零:") ){
					Integer startLen = PrintStyle.startX;
					if (Utils
							.isNotEmpty(printData.getString("changeMoney"))) {
						if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
							y += g2d.getFont().getSize() * 2;
							startLen = PrintStyle.startX;
							if (PrintStyle.isPageEnd(pageHight, y , g2d))
							{
								return -1;
							}
						}
						PrintStyle.printOneLine("找零:"
								+ printData.getString("changeMoney"),
								startLen,
								y, g2d);
					}
					lastPageLine = lastPageLine + ":找零:" ;
				}
				
				// When the payment block is finished, y moves down one font size.
				y += g2d.getFont().getSize();
			}

			// Previous-owed and total-owed row. The row shows when either pair of flag and text is
			// set, and each item prints when its personnel flag is non-empty.
			if( !lastPageLine.contains(":前欠:") ){
				if ((Utils.isNotEmpty(printData.getString("personnelCollectAmount")) && Utils.isNotEmpty(printData.getString("txtCollectAmount")) ) || Utils.isNotEmpty(printData.getString("personnelCollectAmountBefore")) && Utils.isNotEmpty(printData.getString("txtCollectAmountBefore"))) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if (Utils.isNotEmpty(printData
							.getString("personnelCollectAmountBefore"))) {
						PrintStyle.printOneLine("前欠："
								+ printData.getString("txtCollectAmountBefore"),
								startLen,
								y,
								g2d);
						startLen += sixFontSize;
					}
					if (Utils.isNotEmpty(printData
							.getString("personnelCollectAmount"))) {
						PrintStyle.printOneLine("总欠："
								+ printData.getString("txtCollectAmount"),
								startLen,
								y,
								g2d);
						startLen += sixFontSize;
					}
					y += g2d.getFont().getSize();
				}
				lastPageLine = lastPageLine + ":前欠:" ;
			}
		}

		// The courier row (物流 and 单号) is drawn only for print3_1 and print3_2. The marker is set
		// for every model so the test is not repeated on later pages.
		if( !lastPageLine.contains(":物流:") ){
			if ("print3_1".equals(printModel) || "print3_2".equals(printModel)) {
				if (Utils.isNotEmpty(printData.getString("txtExpressCompany")) || Utils.isNotEmpty(printData.getString("txtExpressNumber"))) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if (Utils.isNotEmpty(printData
							.getString("personnelExpressCompany"))) {
						PrintStyle.printOneLine("物流："
								+ printData.getString("txtExpressCompany"),

								startLen, y,
								g2d);
						startLen += sixFontSize;
					}
					if (Utils.isNotEmpty(printData
							.getString("personnelExpressNumber"))) {
						PrintStyle.printOneLine("单号："
								+ printData.getString("txtExpressNumber"),
								startLen,
								y,
								g2d);
						startLen += sixFontSize;
					}
					y += g2d.getFont().getSize();
				}
			}
			lastPageLine = lastPageLine + ":物流:" ;
		}
			
		// Signature row: billing, checking, clerk, handler and signer, each shown when its
		// personnel flag is non-empty. The clerk label reads 业务 for the print3 models and 仓管 for
		// the others, and the signer appears only for the print3 and print31 models.
		if( !lastPageLine.contains(":开单:") ){
			if ((Utils.isNotEmpty(printData
					.getString("personnelCheck")))
					|| Utils.isNotEmpty(printData
							.getString("personnelHandled"))
					|| Utils.isNotEmpty(printData
							.getString("personnelStoreClerk"))
					|| Utils.isNotEmpty(printData
							.getString("personnelOpenBilling"))
					|| Utils.isNotEmpty(printData.getString("personnelSigner"))) {
				g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
				y += g2d.getFont().getSize() + 10;
				Integer startLen = PrintStyle.startX;
				if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
					return -1;
				}
				if (Utils.isNotEmpty(printData.getString("personnelOpenBilling"))) {
					PrintStyle.printOneLine("开单：" + printData.getString("txtOpenBilling"), startLen, y, g2d); 
					startLen += sixFontSize;
				}
				
				if (Utils.isNotEmpty(printData.getString("personnelCheck"))) {
					PrintStyle.printOneLine("审核：" + printData.getString("txtCheck"), startLen, y,g2d); 
					startLen += sixFontSize;
				}
				
				if (Utils.isNotEmpty(printData.getString("personnelStoreClerk"))) {
					if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
						y += g2d.getFont().getSize() * 2;
						startLen = PrintStyle.startX;
					}
					if ("print3".equals(printModel) || "print3_1".equals(printModel) || "print3_2".equals(printModel)) {// 业务，其他模版为仓管
						PrintStyle.printOneLine("业务：" + printData.getString("txtStoreClerk"), startLen, y,g2d); 
						
					}else{
						PrintStyle.printOneLine("仓管：" + printData.getString("txtStoreClerk"), startLen, y, g2d);
					}
					startLen += sixFontSize;
				}
				
				if(Utils.isNotEmpty(printData.getString("personnelHandled"))){
					if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
						y += g2d.getFont().getSize() * 2;
						startLen = PrintStyle.startX;
					}
					PrintStyle.printOneLine("经手：" + printData.getString("txtHandled"), startLen, y, g2d); 
					startLen += sixFontSize;
				}
				
				if (("print3".equals(printModel) || "print3_1".equals(printModel) || "print3_2".equals(printModel) || "print31".equals(printModel) || "print31_1".equals(printModel) || "print31_2".equals(printModel)) && Utils.isNotEmpty(printData.getString("personnelSigner"))) {
					if (startLen + oneFontLength * 4 > PrintStyle.maxWidth) { // 超出宽度换行
						y += g2d.getFont().getSize() * 2;
						startLen = PrintStyle.startX;
					}
					PrintStyle.printOneLine("签收：" + printData.getString("txtSigner"), startLen, y, g2d);
				}
				y += g2d.getFont().getSize();
			}
			lastPageLine = lastPageLine + ":开单:" ;
		}
		
		// The rule above the bottom texts is drawn once per document.
		if( !lastPageLine.contains(":bottomTextLine:") ){
			g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 顶部线
			y = y + g2d.getFont().getSize() + 3;
			lastPageLine = lastPageLine + ":bottomTextLine:" ;
		}
		// bottomText1 to bottomText6 print in order, each marked when done or found empty. After
		// an overflow, the next page resumes at the first unprinted one.
		int bottomY = y;
		for (int i = 0; i < 6; i++) {
			String key = "bottomText" + (i + 1);
			if( !lastPageLine.contains(":"+key+":") ){
				if (Utils.isNotEmpty(printData.getString(key))) {
					if (PrintStyle.isPageEnd(pageHight, bottomY, g2d)) 
					{
						return -1;
					}
					bottomY = PrintStyle.printOneLine(
							printData.getString(key),
							PrintStyle.startX,
							bottomY, g2d);
				}
				lastPageLine = lastPageLine + ":"+key+":" ;
			}
		}
		y = bottomY;
		
		
		// Image footer: the page-end test reserves sixStrLength plus 15 pixels, which is the
		// square size used for each image plus the gap before its caption.
		if( !lastPageLine.contains(":底部图标:") ){
			if ( 	Utils.isNotEmpty(printData.getString("officialAccountsImg")) ||
					Utils.isNotEmpty(printData.getString("couponAccountsImg")) ||
					Utils.isNotEmpty(printData.getString("otherImg")) 
				) {
				
				if (PrintStyle.isPageEnd(pageHight, y + sixStrLength + 15, g2d)){
					return -1;
				}
			}
			// Two images: each sixStrLength-square image is centred in its half of maxWidth. With
			// maxWidth 560 and a size of 100, startX1 is (280 - 100) / 2 = 90 and startX2 is 370;
			// the captions go 15 pixels under the images.
			if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));
				int width = sixStrLength ;
				int startX1 = (PrintStyle.maxWidth / 2 - width) / 2;
				int startX2 = startX1 + PrintStyle.maxWidth / 2;
				
				PrintStyle.drawImage(image2.getImage(), PrintStyle.startX +  startX1, y, g2d, 3, width, width);
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + startX2, y, g2d, 3, width, width);
				y += 15;
				
				PrintStyle.printOneLine(printData.getString("officialAccountsText"), PrintStyle.startX + startX1, y, g2d);
				y = PrintStyle.printOneLine(printData.getString("couponAccountsText"), PrintStyle.startX + startX2, y, g2d);

			} else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
				// A single image goes through the default drawImage at startX, with its caption
				// centred below it.
				y = PrintStyle.drawImage(image2.getImage(), PrintStyle.startX, y, g2d);
				y += 15;
				
				y = PrintStyle.drawCenter(printData.getString("officialAccountsText"), y, g2d);
			} else if (Utils.isEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX, y, g2d);
				y += 15;

				y = PrintStyle.drawCenter(printData.getString("couponAccountsText"), y, g2d);
			} else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isNotEmpty(printData.getString("otherImg"))) {
				// Three images share the width in thirds. With maxWidth 560 and a size of 100,
				// integer division gives starts of 43, 229 and 416.
				ImageIcon image1 = new ImageIcon(printData.getString("officialAccountsImg"));
				ImageIcon image2 = new ImageIcon(printData.getString("couponAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("otherImg"));
				
				int width = sixStrLength ;
				int startX1 = (PrintStyle.maxWidth / 3 - width) / 2;
				int startX2 = startX1 + PrintStyle.maxWidth / 3;
				int startX3 = startX1 + PrintStyle.maxWidth * 2 / 3;

				
			
				PrintStyle.drawImage(image1.getImage(), PrintStyle.startX +  startX1, y, g2d, 3, width, width);
				PrintStyle.drawImage(image2.getImage(), PrintStyle.startX + startX2, y, g2d, 3, width, width);
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + startX3, y, g2d, 3, width, width);
				y += 15;
				
				PrintStyle.printOneLine(printData.getString("officialAccountsText"), PrintStyle.startX + startX1, y, g2d);
				PrintStyle.printOneLine(printData.getString("couponAccountsText"), PrintStyle.startX + startX2, y, g2d);
				y = PrintStyle.printOneLine(printData.getString("otherText"), PrintStyle.startX + startX3, y, g2d);
				
			} else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isEmpty(printData.getString("couponAccountsImg")) && Utils.isNotEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("otherImg"));
				
				int width = sixStrLength ;
				int startX1 = (PrintStyle.maxWidth / 2 - width) / 2;
				int startX2 = startX1 + PrintStyle.maxWidth / 2;
				
				PrintStyle.drawImage(image2.getImage(), PrintStyle.startX +  startX1, y, g2d, 3, width, width);
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + startX2, y, g2d, 3, width, width);
				y += 15;
				
				PrintStyle.printOneLine(printData.getString("officialAccountsText"), PrintStyle.startX + startX1, y, g2d);
				y = PrintStyle.printOneLine(printData.getString("otherText"), PrintStyle.startX + startX2, y, g2d);
				
			} else if (Utils.isEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isNotEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("couponAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("otherImg"));
				
				int width = sixStrLength ;
				int startX1 = (PrintStyle.maxWidth / 2 - width) / 2;
				int startX2 = startX1 + PrintStyle.maxWidth / 2;

				PrintStyle.drawImage(image2.getImage(), PrintStyle.startX +  startX1, y, g2d, 3, width, width);
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + startX2, y, g2d, 3, width, width);
				y += 15;
				
				PrintStyle.printOneLine(printData.getString("couponAccountsText"), PrintStyle.startX + startX1, y, g2d);
				y = PrintStyle.printOneLine(printData.getString("otherText"), PrintStyle.startX + startX2, y, g2d);
				
			} else if (Utils.isEmpty(printData.getString("officialAccountsImg")) && Utils.isEmpty(printData.getString("couponAccountsImg")) && Utils.isNotEmpty(printData.getString("otherImg"))) {
				ImageIcon image3 = new ImageIcon(printData.getString("otherImg"));
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX, y, g2d);
				y += 15;

				y = PrintStyle.drawCenter(printData.getString("otherText"), y, g2d);
			}
			lastPageLine = lastPageLine + ":底部图标:" ;
		}
		
		// Tail feed: y grows by printData's tailWalking pixels, and a blank string is drawn at
		// that y. The value must be present, since the Integer is unboxed.
		if( !lastPageLine.contains(":tailWalking:") ){
			// 尾走纸
			y += printData.getInteger("tailWalking");
			g2d.drawString("  ", PrintStyle.startX, y);
			lastPageLine = lastPageLine + ":tailWalking:" ;
		}
		
		// A non-negative y tells the caller that the document is complete.
		return y;
	}

    /**
     * Builds a Book with one Printable per page template and sends it to the printer named
     * printName, printNum times. paperParams runs first because the paper size and every
     * PrintStyle position depend on it.
     */
    protected static void print(String printName, String printWidth, final Integer printNum, final Integer offset) {
        paperParams(printWidth, offset);
        PrintService printService2 = findPrintService(printName);
        Book book = new Book();

        // Every page is pagerSize wide and 100000 high, with the whole sheet imageable. The
        // templates' own page-end checks decide where the content breaks.
        Paper paper = new Paper();
        paper.setSize(PrintStyle.pagerSize, commonPageHight);//纸张大小
        paper.setImageableArea(0, 0, PrintStyle.pagerSize, commonPageHight);

        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.PORTRAIT);//默认竖着打印
        // Width 297 prints in landscape orientation.
        if (printWidth.equals("297"))
            pf.setOrientation(PageFormat.LANDSCAPE);//297长横横向打印
        pf.setPaper(paper);

        // The snapshot slots for the paging state are cleared before the pages are queued.
        culLastPageLine = "";
        culPageGoodsIndex = 0;
        culPayMoneyIndex = 0;
        for (final PrintContentTemplate printContentTemplate : printContentTemplateList) {
            book.append(new Printable() {
                @Override
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

                    Graphics2D g2d = (Graphics2D) graphics;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    g2d.setFont(PrintStyle.basicFont);

                    // When a page is drawn again straight after itself (the template last drawn is
                    // this one), the state saved before its first drawing is restored, so both
                    // renderings show the same rows. Otherwise the current state is saved before
                    // drawing, ready for such a repeat.
                    if (Print.contentTemplate != null && Print.contentTemplate == printContentTemplate) {
                        lastPageLine = culLastPageLine;
                        pageGoodsIndex = culPageGoodsIndex;
                        payMoneyIndex = culPayMoneyIndex;
                    } else {
                        culLastPageLine = lastPageLine;
                        culPageGoodsIndex = pageGoodsIndex;
                        culPayMoneyIndex = payMoneyIndex;
                    }

                    // Each page draws from PrintStyle.startLine. Its return value is ignored here
                    // because the page count was fixed during the measuring pass.
                    printContentTemplate.printContent(PrintStyle.startLine, g2d);
                    Print.contentTemplate = printContentTemplate;
                    // The Graphics2D is disposed after drawing, and every page reports
                    // PAGE_EXISTS.
                    g2d.dispose();

                    return Printable.PAGE_EXISTS;
                }
            }, pf);
        }

        // A PrinterException is shown in a message dialog and its stack trace printed; nothing is
        // rethrown to the caller.
        try {
            printBook(printService2, book, printNum);
        } catch (PrinterException e) {
            MessageDialog.show(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 纸宽对应的版面参数(默认58mm)，起点按偏移 offset
     */
    protected static void paperParams(String printWidth, Integer offset) {
        // 默认58mm热敏
        PrintStyle.pagerSize = PrintStyle.pager58Size;
        // The defaults cover width 58 and any value that the switch below does not name.
        PrintStyle.maxWidth = PrintStyle.maxSize58;
        PrintStyle.startLine = 15;
        PrintStyle.basicFont = new Font("宋体", Font.PLAIN, PrintStyle.foodSizet);
        // startX is the caller's offset; A4, 210 and 297 add 20 to it.
        PrintStyle.startX = offset;

        // A switch on a String throws NullPointerException for null, so printWidth must be set
        // before this call.
        switch (printWidth) {
            case "76":
                PrintStyle.startLine = 15;
                PrintStyle.pagerSize = PrintStyle.pager76Size;
                PrintStyle.maxWidth = PrintStyle.maxSize76;
                break;
            case "80":
                PrintStyle.startLine = 15;
                PrintStyle.pagerSize = PrintStyle.pager80Size;
                PrintStyle.maxWidth = PrintStyle.maxSize80;
                break;
            case "110":
                // Width 110 and the page widths start 30 pixels down instead of 15.
                PrintStyle.startLine = 30;
                PrintStyle.pagerSize = PrintStyle.pager110Size;
                PrintStyle.maxWidth = PrintStyle.maxSize110;
                break;
            case "A4":
            case "210":
                PrintStyle.startLine = 30;
                PrintStyle.startX = offset + 20;
                PrintStyle.pagerSize = PrintStyle.pagerA4Size;
                PrintStyle.maxWidth = PrintStyle.maxSizeA4;
                break;
            case "297":
                PrintStyle.startLine = 30;
                PrintStyle.startX = offset + 20;
                PrintStyle.pagerSize = PrintStyle.pager297Size;
                PrintStyle.maxWidth = PrintStyle.maxSize297;
                break;
        }
    }

    /**
     * 按名称找系统打印机(CUPS 队列、Windows 打印机)，找不到时为 null
     */
    public static PrintService findPrintService(String printName) {
        PrintService printService2 = null;
        // 默认打印机
        if (Utils.isNotEmpty(printName)) {
            // Exact, case-sensitive match against the services the platform reports; the first
            // match wins, and an empty name skips the lookup and returns null.
            PrintService[] lookupPrintServices = PrinterJob.lookupPrintServices();
            for (PrintService printService : lookupPrintServices) {
                if (printName.equals(printService.getName())) {
                    printService2 = printService;
                    break;
                }
            }
        }
        return printService2;
    }

    /**
     * 排好的页发给打印机，打印 copies 份
     */
    public static void printBook(PrintService printService2, Book book, int copies) throws PrinterException {
        // The same job is printed copies times, one job.print() per copy, so copies of 0 or less
        // prints nothing.
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(book);
        job.setPrintService(printService2);
        for (int i = 0; i < copies; i++)
            job.print();
    }

    /**
     * Returns the printer settings held by ConfigProperties.
     */
    protected static List<PrinterSettingModel> getPrinterMsg() {
        return ConfigProperties.getPrinterSetting();
    }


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
		// Width 110 moves the heading 5 pixels down, and width 80 does the same for the listed
		// models.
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
		// lookUpStart, where the title text lines start, is four '口' in on narrow paper and 17 '口'
		// in on A4, 210 and 297.
		int lookUpStart = fourStrLength;
		int fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口");
		int sixFontSize = g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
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
			// Width 80 always uses the centred-logo layout.
			logoLocation = "1";
		}
		if (Utils.isNotEmpty(orderPrintData.getString("logoIMG"))) {
			ImageIcon image = new ImageIcon(orderPrintData.getString("logoIMG"));
			// 标题：logo 居中 宽高 缩放1.5
			if (Utils.isNotEmpty(logoLocation) && logoLocation.equals("1")) {
				// The logo is scaled by 3/2 in integer steps: 50 / 2 * 3 = 75 wide and 44 / 2 * 3
				// = 66 high.
				int width = 50;
				int height = 44;
				width = width / 2 * 3;
				height = height / 2 * 3;
				y = PrintStyle.drawImage(image.getImage(), PrintStyle.startX, y, g2d, 1, width, height);
				// 标题
				y = y + 20;
				if (Utils.isNotEmpty(orderPrintData.getString("shopName"))) {
					// In this branch the shop name and title go through specialPrint with the 110
					// width limit; the other branches use the A4 limit.
					y = PrintStyle.specialPrint(orderPrintData.getString("shopName"), y, g2d, PrintStyle.maxSize110, PrintStyle.max80FoodSize);
				}
				if (Utils.isNotEmpty(orderPrintData.getString("title"))) {
					y = PrintStyle.specialPrint(orderPrintData.getString("title"), y, g2d, PrintStyle.maxSize110, PrintStyle.max80FoodSize);
				}
				for (int i = 0; i < 4; i++) {
					if (Utils.isNotEmpty(orderPrintData.getString("titleText" + (i + 1)))) {
						y = PrintStyle.printOneLine(orderPrintData.getString("titleText" + (i + 1)), lookUpStart, y, g2d);
					}
				}
				// 标题居中靠左 logo居右 宽高 缩放1.5
			} else if (Utils.isNotEmpty(logoLocation) && logoLocation.equals("2")) {
				// maxLength keeps the y where the logo starts, so the logo is drawn beside the
				// text that follows rather than under it. y then becomes the larger of the two
				// bottoms, plus 10.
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
					// The right-side logo ends fourStrLength short of maxWidth on page widths and
					// firstStrLength short of it elsewhere.
					maxLength = PrintStyle.drawImage(image.getImage(), PrintStyle.maxWidth - width - fourStrLength, maxLength, g2d, 3, width, height);
				} else {
					maxLength = PrintStyle.drawImage(image.getImage(), PrintStyle.maxWidth - width - firstStrLength, maxLength, g2d, 3, width, height);
				}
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
			// The print3 and print31 models show the counterpart name, contact details, order code
			// and date. The print31 models label the name 供 应 商 instead of 客户名称.
			String clientName = "客户名称:";
			if ("print31".equals(printModel) || "print31_1".equals(printModel) || "print31_2".equals(printModel)) {
				clientName = "供 应 商:";
			}
			// maxLength tracks the y below the latest item on this line. Items that share a line
			// are drawn at the same y, and only the final value moves the cursor.
			int maxLength = PrintStyle.printOneLine(clientName.concat(orderPrintData.getString("clientName")),
					PrintStyle.startX, y, g2d);
			if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
				// 打印电话、地址
				int strLen = strLength;
				// On page widths the phone and address go on the name's line, at strLength and,
				// after a phone, at 2 * strLength.
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkManTel"))) {
					maxLength = PrintStyle.printOneLine("电话:".concat(orderPrintData.getString("txtLinkManTel")),
							strLen, y, g2d);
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
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength*2, y, g2d);
				} else {
					PrintStyle.printOneLine("单    号:".concat(orderPrintData.getString("orderCode")), PrintStyle.startX, y,
							g2d);
					y = PrintStyle.printOneLine("开单时间:".concat(orderPrintData.getString("dateTime")), strLength, y, g2d);
				}
			} else if ("80".equals(printWidth)) {
				// Width 80 stacks everything: contact and phone on one line, the address wrapped
				// to maxWidth, then order code and date on lines of their own.
				y = maxLength;
				int length = PrintStyle.startX;
				// 打印人员联系人
				if (Utils.isNotEmpty(orderPrintData.getString("personnelLinkMan"))) {
					maxLength = PrintStyle.printOneLine("联 系 人:".concat(orderPrintData.getString("txtLinkMan")),
							length, y, g2d);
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
					// Other narrow widths put contact and phone on the name's line, starting two
					// '口' before strLength.
					maxLength = PrintStyle.printOneLine("联系人:".concat(orderPrintData.getString("txtLinkMan")),
							length, y, g2d);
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
				// With personnelBigRemark the remark switches to FontConfig.basicFont, gets 5
				// pixels of space above and gives back 10 after. maxFont is restored once the
				// remark is drawn.
				String text = "备    注:";
				if (Utils.isNotEmpty(orderPrintData.getString("personnelBigRemark"))) {
					text = "备 注：";
					y = y + 5;
					g2d.setFont(FontConfig.basicFont);
				}
				List<String> strs = PrintStyle.strOverflowHandle(PrintStyle.maxWidth,
						text.concat(orderPrintData.getString("remark")), g2d.getFontMetrics());
				y = PrintStyle.printFor(strs, PrintStyle.startX, y, g2d);
				if (Utils.isNotEmpty(orderPrintData.getString("personnelBigRemark"))) {
					y = y - 10;
				}
				g2d.setFont(PrintStyle.maxFont);
			}

		} else if (Utils.isNotEmpty(printModel) && (("print4".equals(printModel) || "print4_1".equals(printModel)))) {
			// 调拨出入库/非调拨出入库
			if ("Allocation".equals(orderPrintData.getString("type"))) {
				// Transfer documents of type Allocation print the source store and then the
				// receiving store; other types print the applying store and then the transfer
				// store.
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
			// damagedType values Loss and Overflow map to their labels; any other value, null
			// included, prints 领取.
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
			// At width 80 the date moves to its own line at startX; elsewhere it shares the order
			// code's line at strLength.
			if("80".equals(printWidth)){
				y = maxLength;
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

		// Leaves 5 pixels of space before the table header.
		y = y + 5;
		return y;
	}

	/**
	 * Prints the goods table header: measures the column positions, fills the goods column
	 * parameters for the chosen print model, draws the header labels and, for A4/210/297 tables,
	 * the column separator lines. Returns the updated y position.
	 */
	private static int printTableHeader(int y, Graphics2D g2d, String printWidth, String printModel, JSONObject printData, Map<String, Integer> goodsParams, Map<Integer, Integer> goodsLocation,
			List<String> strings, Integer lintStart, List<Integer> lineX) {

		int halfLintStart = g2d.getFontMetrics().stringWidth(".");

		int startX = PrintStyle.startX;
		// Same fallback as in pagePrint: a lintStart of 1 or less is replaced by startX minus the
		// width of '.'.
		if (lintStart.compareTo(Utils.ONE) != 1) {
			lintStart = startX - halfLintStart;
		}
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
		int fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口");
		int twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口");
		int strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口");
		int lookUpStart = fourStrLength;
		
		if ("A4".equals(printWidth) || "210".equals(printWidth)) {
			sixStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			sevenStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口");
			fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口口口")+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		
		if ("297".equals(printWidth)) {
			sixStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			sevenStrLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口");
			fourteenStrLength = sevenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口口口")+ g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口");
			lookUpStart = strLength;
		}
		
		
		// Stores the right edge of the table rules in PrintStyle, as maxWidth plus half a
		// character plus startX. pagePrint, the page subtotal and the online-order tables all read
		// it from there.
		PrintStyle.maxSizeA4_1 = PrintStyle.maxWidth + halfLintStart + PrintStyle.startX;

		boolean isNot80 = !"80".equals(printWidth);
		boolean isNot110 = !"110".equals(printWidth);

		// Ruled lines need the goodsTable flag and a page width. The static A4_LINE then drives
		// the row rules in pagePrint.
		A4_LINE = printData.getBooleanValue("goodsTable")
				&& ("A4".equals(printWidth) || "210".equals(printWidth) ||"297".equals(printWidth));

		// Columns are chosen only while strings is empty, which is the first call for a document;
		// later pages reuse the list. goodsParams maps each label to a fixed key that
		// goodsLocation uses for its x.
		if (Utils.isEmpty(strings)) {
			if ("print3".equals(printModel) || "print31".equals(printModel) || "print3_1".equals(printModel)
					|| "print3_2".equals(printModel) || "print31_1".equals(printModel)
					|| "print31_2".equals(printModel)) {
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

		// lineX is rebuilt for every header: first the left rule and the right edge, then each
		// column boundary while A4_LINE is on.
		lineX.clear();
		lineX.add(lintStart);
		lineX.add(PrintStyle.maxSizeA4_1);
		// begin_y, 10 pixels above the baseline, is the top of the header cell.
		int begin_y = y - 10;
		if (A4_LINE) {
			g2d.drawLine(lintStart, begin_y, PrintStyle.maxSizeA4_1, begin_y);
		}

		if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
			// Page widths open with a 序 column between the left rule and oneHalfFontLengthStart.
			PrintStyle.drawCenter("序", y, g2d, lintStart, oneHalfFontLengthStart);
		}

		if (Utils.isEmpty(strings)) {
			if ("A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth)) {
				int x1 = oneHalfFontLengthStart;
				int x2 = sevenStrLength - halfLintStart;
				int x3 = PrintStyle.maxSizeA4_1;
				if (printData.getBooleanValue("commodityBarcode")) {
					PrintStyle.drawCenter("条码", y, g2d, x1, x2);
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
			// One value column: location 0 marks it as aligned to the right edge for the totals.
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
			// Two value columns: the first is anchored at fourteenStrLength and the last at the
			// edge (0). Width 80 pulls the first back by three '口'.
			Integer oneLen = fourteenStrLength;

			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);
			goodsLocation.put(goodsParams.get(strings.get(1)), 0);

			if (printData.getBooleanValue("commodityBarcode")) {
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
					// The first value column spans twelve '口' (four runs of three), starting one
					// '口' before oneLen.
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

			// Three value columns: oneLen is eleven '口' from the right edge and twoLen one '口'
			// before fourteenStrLength. On narrow widths strings.get(0) is drawn at oneLen and
			// strings.get(1) at twoLen, matching the locations stored for them.
			int oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			int twoLen = fourteenStrLength;
			oneLen = oneLen - oneFontLength;
			twoLen = twoLen - oneFontLength;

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

			// Four value columns: the first at fourteenStrLength, the second at twentyStrLength
			// and the fourth at the edge. The third depends on the branch below.
			goodsLocation.put(goodsParams.get(strings.get(0)), fourteenStrLength);

			goodsLocation.put(goodsParams.get(strings.get(1)), twentyStrLength);

			goodsLocation.put(goodsParams.get(strings.get(3)), 0);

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

			// Five value columns: the last is at the edge, and the other four anchors are recorded
			// after drawing, using whichever values the branch chose.
			goodsLocation.put(goodsParams.get(strings.get(4)), 0);

			int oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口口口口口");
			int twoLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口");
			int threeLen = PrintStyle.maxWidth
					- g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口");
			int fourLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口");

			if (printData.getBooleanValue("commodityBarcode")) {
				if ("110".equals(printWidth)) {

					PrintStyle.printOneLine("品名/条码", PrintStyle.startX, y, g2d);
					PrintStyle.printOneLine(strings.get(0), oneLen, y, g2d);

					PrintStyle.printOneLine(strings.get(1), twoLen, y, g2d);
					PrintStyle.printOneLine(strings.get(2), threeLen, y, g2d);

					PrintStyle.printOneLine(strings.get(3), fourLen, y, g2d);
					y = PrintStyle.drawRightLine(strings.get(4), y, g2d);

				} else {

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

				// Without a barcode the anchors move to five '口' before fourteenStrLength,
				// fourteenStrLength itself, twentyStrLength, and eight '口' from the right edge.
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
			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

		} else if (strings.size() == 6) {

			// Six value columns: the sixth at the edge, with the other five recorded after
			// drawing.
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

			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

			goodsLocation.put(goodsParams.get(strings.get(4)), fiveLen);

		} else if (strings.size() == 7) {

			// Seven value columns follow the six-column anchors, and the sixth label is stored as
			// the edge column.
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

			goodsLocation.put(goodsParams.get(strings.get(0)), oneLen);

			goodsLocation.put(goodsParams.get(strings.get(1)), twoLen);

			goodsLocation.put(goodsParams.get(strings.get(2)), threeLen);

			goodsLocation.put(goodsParams.get(strings.get(3)), fourLen);

			goodsLocation.put(goodsParams.get(strings.get(4)), fiveLen);

		}

		// Ruled tables close the header with the 序 column rule and a rule under the header.
		// Otherwise a dotted line is drawn and its returned y is used.
		if (A4_LINE) {
			int end_y = y - 10;
			g2d.drawLine(oneHalfFontLengthStart, begin_y, oneHalfFontLengthStart, end_y);
			
			g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y);
		} else {
			// 虚线
			y = PrintStyle.drawDottedLine(y, g2d);
		}

		// The returned y is where the first goods row starts.
		return y;
	}



    /**
     * 需要特殊要求打印的样式列表，如金额、单价等，需要靠右打印
     *
     * @param rowName 列名
     * @return 是否靠右打印
     */
    private static Boolean isPrintRight(String rowName) {

        // Numeric labels (amount, price, quantity, counted quantity, give, 电脑数 and 盈亏量) are
        // right-aligned in the page-width layouts; every other label is left-aligned.
        boolean amountB = "金额".equals(rowName);
        boolean priceB = "单价".equals(rowName);
        boolean qtyB = "数量".equals(rowName);
        boolean checkB = "盘点量".equals(rowName);
        boolean giveB = "赠送".equals(rowName);
        boolean backupB = "电脑数".equals(rowName);
        boolean lossB = "盈亏量".equals(rowName);

        if (amountB || priceB || qtyB || checkB || giveB || backupB || lossB) {
            return true;
        }
        return false;
    }

    /**
     * 本页小计打印
     *
     * @param goodsParams 本页小计的需要的列名、以及对应的列名在列位置列表中的键
     * @param y           当前打印游标行位置（行）
     * @param g2d 打印参数
     * @param twoHalfFontLengthStart  小计标题打印的起始横坐标
     * @param goodsLocation 列位置列表
     * @param pageTotalAmount 本页金额合计
     * @param pageTotalNumber 本页数量合计
     * @return 是否打印了本页小计
     */
    private static Boolean printPageSubtotal(Map<String, Integer> goodsParams, Integer y, Graphics2D g2d, Integer twoHalfFontLengthStart,
                                             Map<Integer,Integer> goodsLocation,
                                             BigDecimal pageTotalAmount, BigDecimal pageTotalNumber,
                                             BigDecimal pageTotalGiveQty, BigDecimal pageTotalBackupQty,BigDecimal pageTotalLossQty) {

        Integer number = goodsParams.get("数量");
        Integer amount = goodsParams.get("金额");
        Integer goodsBackupQty = goodsParams.get("电脑数");
        Integer checkQty = goodsParams.get("盘点量");
        Integer profitAndLossQty = goodsParams.get("盈亏量");
        Integer giveQty = goodsParams.get("赠送");

        // Returns false without drawing when the header has none of the summable columns.
        if (number == null && amount == null && goodsBackupQty == null
                && checkQty == null && profitAndLossQty == null && giveQty == null) {
            return false;
        }

        // The label and the totals are drawn at y without moving it; the caller draws the frame
        // and advances y.
        PrintStyle.printOneLine("本页小计:", twoHalfFontLengthStart, y, g2d);

        // 数量 takes precedence over 盘点量; both print pageTotalNumber.
        if (number!= null || checkQty != null) {
            Integer location = 0;
            if (number!= null) {
                location = goodsLocation.get(number);
            } else {
                location = goodsLocation.get(checkQty);
            }
            if (location == null || Utils.ZERO.equals(location)) {
                PrintStyle.drawRightLine(pageTotalNumber.toString(), y, g2d);
            } else {
                // printEndLine ends the text at the stored x, so the sum lines up with the
                // right-aligned row values above it.
                PrintStyle.printEndLine(pageTotalNumber.toString(), y, g2d, location);
            }
        }
        if (amount != null) {
            Integer location = goodsLocation.get(amount);
            if (location == null || Utils.ZERO.equals(location)) {
                PrintStyle.drawRightLine(pageTotalAmount.toString(), y, g2d);
            } else {
                PrintStyle.printEndLine(pageTotalAmount.toString(), y, g2d, location);
            }
        }

        if (goodsBackupQty != null) {
            Integer location = goodsLocation.get(goodsBackupQty);
            if (location == null || Utils.ZERO.equals(location)) {
                PrintStyle.drawRightLine(pageTotalBackupQty.toString(), y, g2d);
            } else {
                PrintStyle.printEndLine(pageTotalBackupQty.toString(), y, g2d, location);
            }
        }

        if (profitAndLossQty != null) {
            Integer location = goodsLocation.get(profitAndLossQty);
            if (location == null || Utils.ZERO.equals(location)) {
                PrintStyle.drawRightLine(pageTotalLossQty.toString(), y, g2d);
            } else {
                PrintStyle.printEndLine(pageTotalLossQty.toString(), y, g2d, location);
            }
        }

        if (giveQty != null) {
            // A zero give subtotal is left out.
            if (pageTotalGiveQty.compareTo(BigDecimal.ZERO) != 0) {
                Integer location = goodsLocation.get(giveQty);
                if (location == null || Utils.ZERO.equals(location)) {
                    PrintStyle.drawRightLine(pageTotalGiveQty.toString(), y, g2d);
                } else {
                    PrintStyle.printEndLine(pageTotalGiveQty.toString(), y, g2d, location);
                }
            }
        }

        // true tells the caller that a subtotal line now occupies y and needs its frame.
        return true;
    }

    /**
     * Lays out an online order on A4-height pages as a three-column table (name, quantity, amount)
     * followed by tail sections, then prints or previews it. Per-page progress is kept in maps
     * keyed by page number, so each page template finds its own starting row and tail section.
     */
    public static void pageOnlineOrder(JSONObject printData) {
        String printWidth = printData.getString("printWidth");
        // Label texts and dates go through PrintLanguage, chosen by the configured print language.
        PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());

        // The page height is always the A4 value, whatever printWidth says.
        int pageHight = a4PageHight;

        List<JSONObject> goodsSpecs = new ArrayList<>();
        Map<Integer, Map<String, Integer>> pageGoodsSpecs = new HashMap<>();
        List<Integer> pageSubtotalLine = new ArrayList<>();
        List<Integer> lineX = new ArrayList<>();
        List<Integer> lineY = new ArrayList<>();
        // 每一页的商品索引值 Integer 页码 , Integer商品索引值
        Map<Integer, Integer> pageGoodsIndex = new HashMap<>();
        // 每一页的非商品信息打印进度 Integer 页码 , Integer进度(从头开始打印)
        Map<Integer, Integer> pagePrintLocal = new HashMap<>();

        // Each table row is 20 pixels high.
        int cellHeight = 20;

        Map<String, Integer> saveLint = new HashMap<>();
        saveLint.put("lintStart", 0);

        int page = Utils.ONE;
        printContentTemplateList = new ArrayList<>();
        JSONArray goodsList = printData.getJSONArray("goodsList");
        // First-page template: resets the running amount, sets an 11-point plain font and a line
        // interval of 5, and draws the page label, heading and header row before the rows. In this
        // method and in pagePrintOnline, pageGoodsIndex refers to the local per-page map, not the
        // static counter.
        PrintContentTemplate contentTemplate = (y, g2d) -> {
            sumTotalAmount = BigDecimal.ZERO;
            g2d.setFont(new Font("等线", Font.PLAIN, 11));
            PrintStyle.interval = 5;

            goodsIndex = 0;
            PrintStyle.drawOneLine(String.format("第%d页", Utils.ONE), y, g2d);
            // 头部打印
            y = printHeadOnline(y, Utils.ONE, g2d, printWidth, printData, language);

            int wLen = g2d.getFontMetrics().stringWidth(".");
            int oneLintStart = g2d.getFontMetrics().stringWidth("口");

            // 标题纵轴坐标
            lineX.clear();
            // Column rules: the left edge, 30 '口' in, 38 '口' in, and PrintStyle.maxSizeA4_1, which
            // is the right edge last stored by printTableHeader. With '口' 11 pixels and startX 20,
            // the inner rules are at 350 and 438.
            lineX.add(PrintStyle.startX);
            lineX.add(PrintStyle.startX + 30*oneLintStart);
            lineX.add(PrintStyle.startX + 38*oneLintStart);
            lineX.add(PrintStyle.maxSizeA4_1);
            // 表格横轴轴坐标
            lineY.clear();
            // lineY collects the y of each horizontal rule; its last entry is where the next row
            // starts.
            int lastY = y;
            lineY.add(lastY);

            // 绘制首行内容
            y = printTableHeaderOnline(g2d, language, lineX, lineY, cellHeight);

            return pagePrintOnline(pageHight, y, g2d, printData, goodsList, lineX, lineY,pageGoodsIndex,
                    pagePrintLocal, cellHeight, Utils.ONE, language);

        };
        BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dInstance = bufferedImage.createGraphics();
        printContentTemplateList.add(contentTemplate);
        List<Integer> pageList = new ArrayList<>();

        pageList.add(0, Utils.ONE);
        // 预先计算页码
        while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
            // 未打印完
            page++;
            // nextPage copies page so that each continuation lambda keeps its own page number.
            int nextPage = page;
            contentTemplate = (y, g2d) -> {

                g2d.setFont( new Font("等线", Font.PLAIN, 11));
                PrintStyle.interval = 5;

                // Continuation pages restart lineY at their own top. pagePrintOnline reads the
                // page's starting row and section from the maps filled while earlier pages were
                // laid out.
                lineY.clear();
                lineY.add(y);

                return pagePrintOnline(pageHight, y, g2d, printData, goodsList, lineX, lineY,
                        pageGoodsIndex, pagePrintLocal, cellHeight, nextPage, language);
            };
            printContentTemplateList.add(contentTemplate);
        }

        // With isDrawing set, only the first page is rendered into a preview image.
        if (printData.getBooleanValue("isDrawing")) {
            Print.contentTemplate = printContentTemplateList.get(0);
            PrintStyle.createImage(PrintTemplatePanel.printType, printWidth);
            return;
        }

        // Otherwise the measured pages are sent to the named printer.
        print(printData.getString("printName"), printWidth, printData.getInteger("printNum"), printData.getInteger("offset"));
    }

    /**
     *
     * @param pageHight 纸张高度
     * @param y g2d纵坐标
     * @param g2d 打印参数
     * @param printData 打印数据
     * @param linX 表格纵坐标
     * @param linY 表格横坐标
     * @param pageGoodsIndex 每一页商品数据所打印到的下标位置页码，key=打印的页码，value=下一页开始的下标值
     * @param pagePrintLocal 每一页没有商品数据所打印到的下标位置页码，key=打印的页码，value=下一页开始位置
     * @param cellHeight 单元格高度
     *
     * @return int 如果结果小于 0， 说明本页已满，需继续打印下一页
     */
    private static int pagePrintOnline(int pageHight, int y, Graphics2D g2d, JSONObject printData,
                                       JSONArray goodsList, List<Integer> linX,
                                       List<Integer> linY,
                                       Map<Integer,Integer> pageGoodsIndex,
                                       Map<Integer,Integer> pagePrintLocal,
                                       Integer cellHeight, Integer page, PrintLanguage language) {
        // 商品开始打印的下标
        Integer index = pageGoodsIndex.get(page) == null ? Utils.ZERO : pageGoodsIndex.get(page);
        // printIndex says which tail section to start at: 0 the total row, 1 discounts, 2 tax and
        // total, 3 payment method, 4 bottom texts, 5 images. Each section is skipped when
        // printIndex is larger than its number.
        Integer printIndex = pagePrintLocal.get(page) == null ? Utils.ZERO : pagePrintLocal.get(page);
        Boolean isPrintGoods = true;
        // Once every row has been printed, later pages skip the column header.
        if (index >= goodsList.size()) {
            isPrintGoods = false;
        }

        if (! Utils.ONE.equals(page)) {
            // Later pages draw the page label and use its y as the top of the table.
            int pageY = PrintStyle.drawOneLine(String.format("第%d页", page), y, g2d);
            y = pageY;
            linY.add(pageY);
            if (isPrintGoods) {
                // 打印标题
                printTableHeaderOnline(g2d, language, linX, linY, cellHeight);
            }
        }

        int oneLen, firstLen;
        // The text keeps a one-'口' margin inside each cell.
        oneLen = g2d.getFontMetrics().stringWidth("口");
        firstLen = PrintStyle.startX + oneLen;
        int lintStart = PrintStyle.startX;

        // i and index advance together, so goodsList.getJSONObject(index) reads row i.
        for (int i=index; i<goodsList.size(); i++) {

            JSONObject goodsObj = goodsList.getJSONObject(index);
            index++;
            String goodsName = goodsObj.getString("goodsName");
            String goodsNum = goodsObj.getString("goodsNum");
            String goodsAmount = formatMoney(goodsObj.getString("goodsAmount"));
            String goodsPrice = formatMoney(goodsObj.getString("goodsPrice"));
            String originalPrice = formatMoney(goodsObj.getString("originalPrice"));
            String goodsDiscount = formatMoney(goodsObj.getString("goodsDiscount"));
            String commodityBarcode = goodsObj.getString("commodityBarcode");

            // sumTotalAmount adds each drawn row. It is reset only by the first page template, so
            // by the last row it holds the document total.
            sumTotalAmount = sumTotalAmount.add(Utils.parseBigDecimal(goodsAmount));

            // Each row's baseline is 15 pixels below the last rule, and quantity and amount end
            // one '口' before their right rule. With the rule at 438, '口' 11 pixels and "12" 12
            // pixels wide, the quantity starts at 415.
            Integer nextY = linY.get(linY.size() - 1) + 15;
            PrintStyle.printOneLine(goodsName, linX.get(0) + oneLen, nextY, g2d);
            int goodsNumLen = g2d.getFontMetrics().stringWidth(goodsNum);
            PrintStyle.printOneLine(goodsNum, linX.get(2) - goodsNumLen - oneLen, nextY, g2d);
            int goodsAmountLen = g2d.getFontMetrics().stringWidth(goodsAmount);
            PrintStyle.printOneLine(goodsAmount, linX.get(linX.size() - 1) - goodsAmountLen - oneLen, nextY, g2d);
            // 绘制表格
            int lastY = drawTable(g2d, linX, nextY - 15, cellHeight, Utils.ONE, Boolean.FALSE);
            // The bottom of this one-row cell becomes the top of the next row.
            linY.add(lastY);

            // The check comes after the row is drawn, so a row that crosses the limit stays on
            // this page and the next page starts at the following row.
            if (PrintStyle.isPageEnd(pageHight, lastY, g2d)) {
                pageGoodsIndex.put(page+1, index);
                return -1;
            }
        }


        // 打印合计
        if (printIndex <= Utils.ZERO) {
            // Recording index for the next page means that once the total row has run, later pages
            // skip the goods loop.
            pageGoodsIndex.put(page+1, index);
            int totalY = linY.get(linY.size() - 1) + 15;
            String totalStr = "合计:";
            String numberStr = printData.getString("number");
            // The amount total is this layout's own running sum, while the quantity total comes
            // prepared from printData.
            String amountStr = formatNumber(String.valueOf(sumTotalAmount));

            int totalStrLen = g2d.getFontMetrics().stringWidth(totalStr);
            int numberStrLen = g2d.getFontMetrics().stringWidth(numberStr);
            int amountStrLen = g2d.getFontMetrics().stringWidth(amountStr);

            // The total label is centred in the name column by the measured width of "合计:".
            PrintStyle.printOneLine(language.getText(totalStr),
                    linX.get(0) + (linX.get(1) - linX.get(0))/2 - totalStrLen/2,
                    totalY, g2d);
            PrintStyle.printOneLine(numberStr, linX.get(2) - numberStrLen - oneLen, totalY, g2d);
            y = PrintStyle.printOneLine(amountStr, linX.get(linX.size() - 1) - amountStrLen - oneLen, totalY, g2d);

            // 绘制表格
            int lastY = drawTable(g2d, linX, totalY - 15, cellHeight, Utils.ONE, Boolean.TRUE);
            linY.add(lastY);

            if (PrintStyle.isPageEnd(pageHight, lastY, g2d)) {
                // If the total row crosses the limit, the next page starts at the discounts
                // section.
                pagePrintLocal.put(page+1, Utils.ONE);

                return -1;
            }
        }

        if (printIndex <= Utils.ONE) {
            // The tail sections start 25 pixels below the last table rule.
            y = linY.get(linY.size() - 1) + 25;

            // 优惠信息
            if (Utils.isNotEmpty(printData.getString("discountDetail"))) {
                JSONObject discountDetail = printData.getJSONObject("discountDetail");
                Set<String> keySet = discountDetail.keySet();
                int disNum = 0;
                int discountY = y;
                int discountX = firstLen;
                // Discount entries go on one line as key:value, eight '口' apart. Each call returns
                // the y below it, so the last one sets y.
                for (String key : keySet) {

                    y = PrintStyle.printOneLine(key.concat(":").concat(discountDetail.getString(key)), discountX + disNum * 8 * oneLen, discountY, g2d);
                    disNum++;
                }
            }

            // Each section ends with a rule 10 pixels above y spanning the page, then a page-end
            // test that sends the next section to the next page.
            int nextLinY = y - 10;
            g2d.drawLine(lintStart, nextLinY, PrintStyle.maxSizeA4_1, nextLinY);
            if (PrintStyle.isPageEnd(pageHight, nextLinY, g2d)) {
                pagePrintLocal.put(page+1, Utils.TWO);

                return -1;
            }
            y += 10;
        }

        // 税额和订单合计信息
        if (printIndex <= Utils.TWO) {
            int amountX = firstLen;
            if (Utils.isNotEmpty(printData.getString("taxAmount"))) {
                PrintStyle.printOneLine(language.getText("税额:").concat(printData.getString("taxAmount")), amountX, y, g2d);
                // A tax amount, when present, pushes the total eight '口' to the right.
                amountX += oneLen * 8;
            }

            y = PrintStyle.printOneLine("合计:".concat(printData.getString("totalAmount")), amountX, y, g2d);

            int nextLinY = y - 10;
            g2d.drawLine(lintStart, nextLinY, PrintStyle.maxSizeA4_1, nextLinY);
            if (PrintStyle.isPageEnd(pageHight, nextLinY, g2d)) {
                pagePrintLocal.put(page+1, 3);

                return -1;
            }
            y += 10;
        }

        // 支付信息
        if (printIndex <= 3) {
            y = PrintStyle.printOneLine(language.getText("支付方式:").concat(language.getText(printData.getString("payTypeName"))), firstLen, y, g2d);
            int nextLinY = y - 10;
            g2d.drawLine(lintStart, nextLinY, PrintStyle.maxSizeA4_1, nextLinY);

            // The payment check keeps 80 pixels spare, the same as the size of the images drawn
            // last.
            if (PrintStyle.isPageEnd(pageHight, nextLinY+80, g2d)) {
                pagePrintLocal.put(page+1, 4);

                return -1;
            }
            y += 10;
        }

        if (printIndex <= 4) {
            // 底部备注信息
            for (int i=0; i<4; i++) {
                // bottomText1 to bottomText4 print in order; the page-end test runs once, after
                // all of them.
                String key = "bottomText" + (i + 1);
                if (Utils.isNotEmpty(printData.getString(key))){
                    y = PrintStyle.printOneLine(printData.getString(key), firstLen, y, g2d);
                }
            }
            if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
                pagePrintLocal.put(page+1, 5);

                return -1;
            }
        }

        if (printIndex <= 5) {
            if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) &&
                    Utils.isNotEmpty(printData.getString("couponAccountsImg"))) {
                // 公众号关注二维码
                ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
                // 评论优惠券二维码
                ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));

                // Two images sit side by side, 80 pixels square, one '口' in from startX and one
                // '口' apart.
                int width = 80;
                PrintStyle.drawImage(image2.getImage(), PrintStyle.startX + g2d.getFontMetrics().stringWidth("口"), y, g2d, 3, width,
                        width);
                y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + g2d.getFontMetrics().stringWidth("口口") + width, y, g2d, 3,
                        width, width);
            } else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) &&
                    Utils.isEmpty(printData.getString("couponAccountsImg"))) {
                // 公众号关注二维码
                ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
                y = PrintStyle.drawImage(image2.getImage(), PrintStyle.startX, y, g2d);

            } else if (Utils.isEmpty(printData.getString("officialAccountsImg")) &&
                    Utils.isNotEmpty(printData.getString("couponAccountsImg"))) {
                // 评论优惠券二维码
                ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));
                y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX, y, g2d);
            }

        }

        // interval goes back to 0 once the whole tail has been drawn.
        PrintStyle.interval = 0;
        return y;


    }

    /**
     * 打印头部信息
     *
     * @param y 起始打印高度
     * @return 打印后的纵坐标
     */
    private static int printHeadOnline(int y, Integer page, Graphics2D g2d, String printWidth,
                                       JSONObject printData, PrintLanguage language){
        // Draws the optional logo at 75 by 66 pixels (50 and 44 scaled by 3/2), the shop name and
        // title, and up to four centred title lines. Then come the two-column order details: the
        // left column starts one '口' in, and the right column 23 '口' further.
        int oneFontLength = g2d.getFontMetrics().stringWidth("口");

        // 打印LOGO
        if (Utils.isNotEmpty(printData.getString("logoIMG"))) {
            ImageIcon image = new ImageIcon(printData.getString("logoIMG"));
            int width = 50;
            int height = 44;
            width = width / 2 * 3;
            height = height / 2 * 3;
            y = PrintStyle.drawImage(image.getImage(), PrintStyle.startX, y, g2d, 1, width,
                    height);
            y += 12;
        }

        // 打印商户名
        if (Utils.isNotEmpty(printData.getString("shopName"))) {
            y = PrintStyle.specialPrint(printData.getString("shopName"), y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
        }

        // 打印订单标题
        if (Utils.isNotEmpty(printData.getString("title"))) {
            y = PrintStyle.specialPrint(printData.getString("title"), y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
        }
        for (int i=0; i<4; i++) {
            String key = "titleText"+(i+1);
            if (Utils.isNotEmpty(printData.getString(key))) {
                y = PrintStyle.drawCenter(printData.getString(key), y, g2d);
            }
        }

        String deliveryTypeName = printData.getString("deliveryType");
        int length = PrintStyle.startX + oneFontLength;
        int secondLength = length + 23 * oneFontLength;

        // Each pair shares a line: the left item is drawn without moving y, and the right item's
        // return value advances it.
        PrintStyle.printOneLine(language.getText("单号:").concat(printData.getString("orderCode")), length, y,g2d);

        y = PrintStyle.printOneLine(
                language.getText("时间:")
                        .concat(language.getDate(printData.getString("dateTime"))),
                secondLength, y, g2d);


        PrintStyle.printOneLine("名称:".concat(printData.getString("name")), length, y, g2d);

        y = PrintStyle.printOneLine("电话:".concat(printData.getString("phone")), secondLength, y, g2d);

        if (Utils.isNotEmpty(printData.getString("address"))) {
            y = PrintStyle.printOneLine("地址:"
                    .concat(printData.getString("address")),
                    length,
                    y, g2d);
        }
        int nextPrintX = length;
        // The delivery time goes to the right of the delivery type when there is one; otherwise it
        // goes in the left column.
        if (Utils.isNotEmpty(deliveryTypeName)) {
            PrintStyle.printOneLine("派送方式:".concat(deliveryTypeName), nextPrintX, y, g2d);
            nextPrintX = secondLength;

        }
        if (Utils.isNotEmpty(printData.getString("deliveryTime")) ) {
            // A deliveryTime other than "0" prints as the booked time. "0" prints the
            // immediate-delivery label, but only when deliveryType equals
            // OrderAddressDto.deliveryInfo[1].
            if (! "0".equals(printData.getString("deliveryTime"))) {
                String concat = language.getText("预约时间:")
                        .concat(language.getDate(
                                printData.getString("deliveryTime")));
                y = PrintStyle.printOneLine(concat, nextPrintX, y, g2d);
            } else if (OrderAddressDto.deliveryInfo[1].equals(printData.getString("deliveryType"))) {
                y = PrintStyle.printOneLine("派送时间:".concat(language.getText("立即派送")), nextPrintX, y, g2d);
            }
        }
        return y;
    }

    /**
     * 打印表格头部信息
     *
     * @return 表头下边线的纵坐标
     */
    private static int printTableHeaderOnline(Graphics2D g2d, PrintLanguage language, List<Integer> linX, List<Integer> linY, Integer cellHeight) {
        // 打印品名、数量、金额
        Integer locationY = linY.get(linY.size() - 1);
        // Labels are centred in the three columns: x = left + (right - left) / 2 - textWidth / 2,
        // so a 0-to-330 column with a 22-pixel label puts it at 154. linX must hold at least four
        // rules.
        int nextY = locationY + 15;
        String text1 = language.getText("品名");
        String text2 = language.getText("数量");
        String text3 = language.getText("金额");

        int text1Len = g2d.getFontMetrics().stringWidth(text1);
        int text2Len = g2d.getFontMetrics().stringWidth(text2);
        int text3Len = g2d.getFontMetrics().stringWidth(text3);

        PrintStyle.printOneLine(text1, linX.get(0) + (linX.get(1) - linX.get(0))/2 - text1Len/2, nextY, g2d);
        PrintStyle.printOneLine(text2, linX.get(1) + (linX.get(2) - linX.get(1))/2 - text2Len/2, nextY, g2d);
        PrintStyle.printOneLine(text3, linX.get(2) + (linX.get(3) - linX.get(2))/2 - text3Len/2, nextY, g2d);
        // 绘制表格
        int y = drawTable(g2d, linX, locationY, cellHeight, Utils.ONE, Boolean.TRUE);
        // The header row's bottom is recorded in linY, so the first data row starts there.
        linY.add(y);
        return y;
    }
    /**
     *
     * @param linX 表格纵坐标
     * @param startY 表格起始纵坐标
     * @param cellHeight 单元格高度
     * @param size 行数
     * @param isStartYDraw 是否在第一行上方绘制
     * @return 表格底部纵坐标
     */
    private static int drawTable(Graphics2D g2d, List<Integer> linX,
                                 Integer startY, Integer cellHeight, int size, Boolean isStartYDraw) {
        // 绘制表格
        int nextY = startY;
        // Draws size rows of cellHeight each. The top rule is drawn once, before the first row,
        // only when isStartYDraw is set, and each row gets a bottom rule.
        for (int i=0; i< size; i++) {
            nextY += cellHeight;
            // 行横线
            if (i == 0 && isStartYDraw) {
                g2d.drawLine(linX.get(0), startY, linX.get(linX.size() - 1), startY);
            }
            g2d.drawLine(linX.get(0), nextY, linX.get(linX.size() - 1), nextY);
        }

        // 绘制表格
        for (int i=0; i< linX.size(); i++) {

            // 列竖线
            g2d.drawLine(linX.get(i), startY, linX.get(i), nextY);
        }

        // Vertical rules run at every x in linX from startY to the bottom, and the bottom y is
        // returned. startY 100, cellHeight 20 and size 1 give 120.
        return nextY;
    }
}

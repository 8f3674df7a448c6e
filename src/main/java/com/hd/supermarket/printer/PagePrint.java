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

/**
 * Pagination state lives in static fields. Both entry points are synchronized on the class, so
 * only one job at a time uses it.
 */
public class PagePrint extends Print {

	private static final String lintStartStr = "lintStart";

	static List<PrintContentTemplate> printContentTemplateList;

	// 当前页已打印的商品下标
	private static volatile int pageGoodsIndex;
	// a4页面高度
	private static int a4PageHight = 822;
	// 110 80 页面高度
	private static int commonPageHight = 100000;
	// m*1像素
	private static BigDecimal pageHightPixel = BigDecimal.valueOf(2.78);
	// 换页上一线
	private static volatile String lastPageLine = "";
	// 付款明细下标
	private static volatile int payMoneyIndex = 0;
	// 当前线
	private static volatile String culLastPageLine = "";
	// 当前页商品参数
	private static volatile int culPageGoodsIndex = 0;
	// 当前页付款明细下标
	private static volatile int culPayMoneyIndex = 0;
	// 总电脑数
	private static volatile BigDecimal totalGoodsBackupQty = BigDecimal.ZERO;
	// 总盈亏数
	private static volatile BigDecimal totalProfitAndLossQty = BigDecimal.ZERO;
	// 总赠送数
	private static volatile BigDecimal totalGiveQty = BigDecimal.ZERO;
	// 总金额
	private static volatile BigDecimal sumTotalAmount = BigDecimal.ZERO;
	// 商品下标
	private static volatile int goodsIndex = 0;

	// a4纸张
	private static final String WIDTH_A4 = "A4";
	private static Boolean A4_LINE = false;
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
		// This check runs first, so any width that is a suffix of "A4" gets the fixed A4 height.
		if (WIDTH_A4.endsWith(printWidth)) {
			return a4PageHight;
		} else if (WIDTH_210.equalsIgnoreCase(printWidth)) {
			// Height in pixels is 2.78 times printHeight, truncated. For example, 297 gives
			// 825.66, which becomes 825.
			return pageHightPixel.multiply(BigDecimal.valueOf(printHeight)).intValue();
		} else if (WIDTH_297.equalsIgnoreCase(printWidth)) {
			return pageHightPixel.multiply(BigDecimal.valueOf(printHeight)).intValue();
		} else {
			// The 110 and 80 rolls get a very large height, so they rarely break pages.
			return commonPageHight;
		}
	}

	/**
	 * 打印库存备份
	 *
	 * @param printData
	 */
	protected static synchronized void printStockBackup(JSONObject printData) {
		String printWidth = printData.getString("printWidth");
		Integer printHeight = printData.getInteger("printHeight");
		int pageHight = PagePrint.getPageHight(printWidth, printHeight);
		printContentTemplateList = new ArrayList<PrintContentTemplate>();
		lastPageLine = "";
		// Only the first page template resets the row counter and page line. A replay in page
		// order therefore restarts from row one, while later templates carry on from where the
		// previous page stopped.
		PrintContentTemplate contentTemplate = (y, g2d) -> {
			pageGoodsIndex = 0;
			lastPageLine = "";
			return doPrintBackups(y, g2d, printWidth, pageHight, printData);
		};
		// An 8-pixel-high image only supplies a Graphics2D for measuring during the dry run.
		BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size.intValue(), 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dInstance = bufferedImage.createGraphics();
		printContentTemplateList.add(contentTemplate);
		// The dry run repeats until a page returns a non-negative y. Each negative result adds
		// another template, so the list ends up with one template per page.
		while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
			contentTemplate = (y, g2d) -> {
				return doPrintBackups(y, g2d, printWidth, pageHight, printData);
			};
			printContentTemplateList.add(contentTemplate);
		}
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
		JSONArray stockBackupsDetails = printData.getJSONArray("stockBackupsDetails");
		List<StockBackupsDetailDto> stockBackupsDetailDtos = JSON.parseArray(stockBackupsDetails.toJSONString(), StockBackupsDetailDto.class);
		Map<Long, String> commodityMap = new HashMap<Long, String>();
		List<GoodsStockDto> goodsStockDtos = GetSqlite.getInstance().getGoodsStockService().select(new GoodsStockDto());
		for (GoodsStockDto goodsStockDto : goodsStockDtos) {
			commodityMap.put(goodsStockDto.getId(), goodsStockDto.getGoodsName());
		}

		String columnNames[] = new String[]{"序号", "条码", "名称", "备份", "金额", "成本"};
		int widthd[] = new int[6];
		if (WIDTH_80.equals(printWidth)) {
			FontMetrics fontMetrics = g2d.getFontMetrics();
			// Column x positions come from glyph widths. With startX 0 and a 10-pixel glyph:
			// oneStr 60, twoStr 110, threeStr 150.
			int oneStr = PrintStyle.startX + fontMetrics.stringWidth("口口口口口口");
			int twoStr = oneStr + fontMetrics.stringWidth("口口口口口");
			int threeStr = oneStr + twoStr - fontMetrics.stringWidth("口口");
			PrintStyle.printOneLine("序号/条码", PrintStyle.startX, y, g2d);
			PrintStyle.printOneLine("名称", oneStr, y, g2d);
			PrintStyle.printOneLine("备份", twoStr, y, g2d);
			PrintStyle.printOneLine("金额", threeStr, y, g2d);
			y = PrintStyle.drawRightLine("成本", y, g2d);
			PrintStyle.drawDottedLine(y, g2d);
			int index = 0;
			for (StockBackupsDetailDto stockBackupsDetailDto : stockBackupsDetailDtos) {
				index++;
				// index is 1-based and pageGoodsIndex is raised before the page-end check, so the
				// row that hit the page end is counted but not drawn. The strict comparison lets
				// that row print first on the next page: if rows 1 to 5 fit, row 6 returns -1 with
				// the counter at 6, and the next call skips 1 to 5 and draws 6.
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
				PrintStyle.printOneLine(String.valueOf(index), PrintStyle.startX, y, g2d);
				// y advances after the name, so the barcode prints on the second line under the
				// row number.
				y = PrintStyle.printOneLine(commodityMap.get(goodsId), oneStr, y, g2d);
				PrintStyle.printOneLine(barcode, PrintStyle.startX, y, g2d);
				PrintStyle.printOneLine(String.valueOf(count), twoStr, y, g2d);
				PrintStyle.printOneLine(String.valueOf(stockAmount), threeStr, y, g2d);
				y = PrintStyle.drawRightLine(String.valueOf(costPrice), y, g2d);
				y += 5;
			}
			return y;
		}
		// Any other width leaves all six column widths at zero.
		if (WIDTH_110.equals(printWidth)) {
			widthd = new int[]{35, 75, 100, 30, 30, 30};
		} else if (WIDTH_A4.equals(printWidth) || WIDTH_210.equals(printWidth)) {
			widthd = new int[]{50, 150, 200, 50, 50, 50};
		} else if (WIDTH_297.equals(printWidth)) {
			widthd = new int[]{50, 150, 200, 50, 50, 50};
		}
		// There is one extra height for the header row, and every row is 30 pixels.
		int hights[] = new int[stockBackupsDetailDtos.size() + 1];
		for (int i = 0; i < hights.length; i++) {
			hights[i] = 30;
		}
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
		drawTableCustomize(pageHight, PrintStyle.startX, y, g2d, widthd, hights, columnNames, data);
		return y;
	}

	public static int drawTableCustomize(int pageHight, int x, int y, Graphics2D g2d, int[] widthd, int[] hights, String[] columnNames, Object[][] data) {
		if (Utils.isEmpty(columnNames) || Utils.isEmpty(data)) {
			return y;
		}
		Integer xOffset = 5;
		Integer yOffset = 5;
		// The margin is added to x, so passing startX as x shifts the table by twice startX.
		Integer startWidth = x + PrintStyle.startX;
		Integer startHeight = y;

		int imageWidth = Arrays.stream(widthd).sum() + startWidth;
		int imageHeight = Arrays.stream(hights).sum() + startHeight;

		// 绘制横向线
		for (int j = 0; j < hights.length + 1; j++) {
			if (j == 0) {
				g2d.drawLine(startWidth, startHeight, imageWidth, startHeight);
			} else {
				g2d.drawLine(startWidth, startHeight + Arrays.stream(Arrays.copyOfRange(hights, 0, j)).sum(), imageWidth, startHeight + Arrays.stream(Arrays.copyOfRange(hights, 0, j)).sum());

			}
		}
		// 绘制竖向线
		for (int k = 0; k < widthd.length + 1; k++) {
			if (k == 0) {
				g2d.drawLine(startWidth, startHeight, startWidth, imageHeight);
			} else {
				g2d.drawLine(startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, k)).sum(), startHeight, startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, k)).sum(), imageHeight);

			}
		}
		// 获取字体的宽 设置列名的起点
		int fontWidth = g2d.getFont().getSize();
		FontMetrics fontMetrics = g2d.getFontMetrics();
		for (int i = 0; i < columnNames.length; i++) {
			int fontW = fontMetrics.stringWidth(columnNames[i]);
			int sub = widthd[i] - fontW;
			// Text is centred in its cell. A 50-pixel column with 20-pixel text gives an offset of
			// 15. A 30-pixel row with a 12-point font puts the baseline 21 below the row top.
			xOffset = (sub) / 2;
			yOffset = hights[0] / 2 + fontWidth / 2;
			g2d.drawString(columnNames[i], startWidth + Arrays.stream(Arrays.copyOfRange(widthd, 0, i)).sum() + xOffset, startHeight + yOffset);
		}
		// Drawing resumes at the row where the previous page stopped.
		for (int i = pageGoodsIndex; i < data.length; i++) {
			Object[] datum = data[i];
			if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
				return -1;
			}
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
		return y;
	}


	/**
	 * 制作单据
	 *
	 * @param printData
	 */
	public static synchronized void printDrawInvoice(JSONObject printData) {
		String printWidth = printData.getString("printWidth");
		Integer printHeight = printData.getInteger("printHeight");
		Integer printConType = printData.getInteger("printConType");
		String printModel = printData.getString("printModel");
		int pageHight = PagePrint.getPageHight(printWidth, printHeight);
		Map<String, Integer> goodsParams = new HashMap<String, Integer>();
		Map<Integer, Integer> goodsLocation = new HashMap<Integer, Integer>();
		List<String> strings = new ArrayList<String>();
		printContentTemplateList = new ArrayList<PrintContentTemplate>();
		lastPageLine = "";
		List<Integer> lineX = new ArrayList<Integer>();
		Map<String, Integer> saveLint = new HashMap<String, Integer>();
		// Zero means lintStart is not computed yet. It is then computed once and shared by every
		// page template.
		saveLint.put(lintStartStr, 0);
		int page = Utils.ONE;
		PrintContentTemplate contentTemplate = (y, g2d) -> {
			// The font is set before measuring, so "." is measured in maxFont.
			g2d.setFont(PrintStyle.maxFont);
			y = printHead(y, Utils.ONE, g2d, printWidth, printModel, printData);
			int halfLintStart = g2d.getFontMetrics().stringWidth(".");

			Integer lintStart = saveLint.get(lintStartStr);
			if (Utils.ZERO.equals(lintStart)) {
				lintStart = PrintStyle.startX - halfLintStart;
				saveLint.put(lintStartStr, lintStart);
			}
			y = printTableHeader(y, g2d, printWidth, printModel, printData, goodsParams, goodsLocation, strings, lintStart, lineX);
			// Totals and indices reset on the first page only, so a replay starts clean.
			totalGoodsBackupQty = BigDecimal.ZERO;
			totalProfitAndLossQty = BigDecimal.ZERO;
			totalGiveQty = BigDecimal.ZERO;
			pageGoodsIndex = 0;
			payMoneyIndex = 0;
			lastPageLine = "";
			// For 210 and 297 with printConType 0, up to seven pages are drawn in one call. Each
			// page after the first starts 30 below the previous page boundary, and the limit is
			// cumulative. With pageHight 825 and nextPage 3, the limit is 2475 and y starts at
			// 1680.
			if ((WIDTH_210.equals(printWidth) || WIDTH_297.equals(printWidth)) && Utils.ZERO.equals(printConType)) {
				Integer pagePrint = -1;
				Integer nextPage = Utils.ONE;

				while (pagePrint < 0 && nextPage < 8) {
					int hight = pageHight * nextPage;
					if (!Utils.ONE.equals(nextPage)) {
						y = pageHight * (nextPage - 1) + 30;
					}
					pagePrint = pagePrint(hight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, nextPage);
					nextPage++;
				}
				// This may still be negative after seven pages, which adds another template.
				return pagePrint;
			}
			return pagePrint(pageHight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, Utils.ONE);
		};
		BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size.intValue(), 8, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dInstance = bufferedImage.createGraphics();
		printContentTemplateList.add(contentTemplate);
		while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
			page++;
			// The page number is copied into a local so each continuation template keeps its own
			// page number.
			int nextPage = page;
			// Continuation pages skip the head and table header, and reuse the saved lintStart.
			contentTemplate = (y, g2d) -> {
				g2d.setFont(PrintStyle.maxFont);
				Integer lintStart = saveLint.get(lintStartStr);
				return pagePrint(pageHight, y, g2d, printData, strings, goodsParams, goodsLocation, printModel, printWidth, lintStart, lineX, nextPage);
			};
			printContentTemplateList.add(contentTemplate);
		}
		// When drawing a preview, only the first page template is rendered.
		if (printData.getBooleanValue("isDrawing")) {
			Print.contentTemplate = printContentTemplateList.get(0);
			PrintStyle.createImage(PrintTemplatePanel.printType, printWidth);
		} else {
			print(printData.getString("printName"), printWidth, printData.getInteger("printNum"), printData.getInteger("offset"));
		}
	}
}

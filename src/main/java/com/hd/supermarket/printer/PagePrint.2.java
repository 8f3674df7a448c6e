package com.hd.supermarket.printer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.MoneyUtil;
import com.hd.supermarket.util.Utils;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.ImageIcon;

/**
 * 打印单据实现类
 * 
 */
public class PagePrint extends Print {
	
	/**
	 * Paging state lives in these static fields, so every call and every document shares it. This
	 * method never resets it, so each value carries over from call to call. pageGoodsIndex is the
	 * index of the next goods row to print. It lets a later call, for the next page, continue from
	 * the row that did not fit.
	 */
	private static volatile int pageGoodsIndex = 0 ;//每页显示的打印第几条
	/**
	 * Holds one ":name:" marker for each footer section already finished. After a page break, the
	 * next call skips any section whose marker is present. Markers are tested with contains(), so
	 * a new marker must not be a substring of an existing one.
	 */
	private static volatile String lastPageLine = "" ;//最后停留的行
	
	private static volatile int payMoneyIndex = 0 ;//打印金额索引
	
	private static volatile BigDecimal totalGoodsBackupQty = BigDecimal.ZERO ;//总电脑数
	private static volatile BigDecimal totalProfitAndLossQty = BigDecimal.ZERO ;//总盈亏
	private static volatile BigDecimal totalGiveQty = BigDecimal.ZERO ;//总赠送
	
	private static Boolean A4_LINE = false ;//是否画表格线
	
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
			// For page 1 no head or table header is drawn here, so y must already sit below them.
			y = printHead(y, page, g2d, printWidth, printModel, printData); //头
			y = printTableHeader(y, g2d, printWidth, printModel, printData, goodsParams, goodsLocation, strings, lintStart, lineX); //表头
		}
		 
		// This method prints as much as fits on one page. It returns -1 as soon as something does
		// not fit; calling it again with the next page number continues from the static state.
		// Otherwise it returns the y below the last thing drawn, tail feed included.
		boolean isNot80 = !"80".equals(printWidth); //宽度不为80
		boolean isNot110= !"110".equals(printWidth); //宽度不为110
		
		// Width of ten full-width glyphs. Footer fields step right by this amount.
		int sixFontSize = g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ; //10个字的宽度
		// Width of "." in the current font, used as a half-step. It nudges cells off the vertical
		// table lines.
		int halfLintStart = g2d.getFontMetrics().stringWidth(".") ;
		int startX = PrintStyle.startX  ; 
		// Integer.compareTo returns -1, 0 or 1, so this is true for lintStart ≤ 1. In that case
		// the line start falls back to half a dot left of startX.
		if(lintStart.compareTo(Utils.ONE) != 1){
			lintStart = startX - halfLintStart ;
		}
		
		// Every column x is measured in glyphs of the current font, so the layout scales with the
		// font. Example with startX 10 and a 12 px glyph: firstStrLength 22, twoFontLengthStart
		// 34, fourStrLength 58, sevenStrLength 94, fourteenStrLength 178, twentyStrLength 226.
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
		// twentyStrLength is four glyphs right of fourteenStrLength, which puts it 18 glyphs from
		// startX.
		int twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口"); //第18列开始位置
		
		int strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口") ; //商品名称关键词的开始位置
		
		int lookUpStart = fourStrLength ;
		// A4 and 210 widen the columns. With startX 10 and 12 px: sixStrLength 106, sevenStrLength
		// 142, fourteenStrLength 382 (11 + 20 glyphs), twentyStrLength 478, strLength 214.
		if("A4".equals(printWidth) || "210".equals(printWidth)){
			sixStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); //第六列开始位置
			sevenStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口"); //第七列开始位置
			fourteenStrLength = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口");
			strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口"); //商品名称关键词的开始位置
			lookUpStart = strLength ;
		}
		
		// Width 297 uses exactly the same column positions as A4 and 210.
		if("297".equals(printWidth)){
			sixStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); 
			sevenStrLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口"); 
			fourteenStrLength = sevenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口") + g2d.getFontMetrics().stringWidth("口口口口口口口口口口"); 
			nameStrLength = fourteenStrLength;
			twentyStrLength = fourteenStrLength  + g2d.getFontMetrics().stringWidth("口口口口口口口口"); 
			strLength = PrintStyle.startX  + g2d.getFontMetrics().stringWidth("口口口口口口口口口口口口口口口口口"); 
			lookUpStart = strLength ;
		}

		
		
		
		// These page sums start at zero on every call, so a page subtotal covers only the rows
		// printed on this page.
		BigDecimal pageTotalNumber = BigDecimal.ZERO; //数量累加
		BigDecimal pageTotalAmount = BigDecimal.ZERO; //金额累加
		BigDecimal pageTotalGiveQty = BigDecimal.ZERO; 
		BigDecimal pageTotalBackupQty = BigDecimal.ZERO; 
		BigDecimal pageTotalLossQty = BigDecimal.ZERO; 
		
		// A missing pageSubtotal flag counts as off.
		Boolean pageSubtotalBoolean = printData.getBoolean("pageSubtotal") == null ? Boolean.FALSE : printData.getBoolean("pageSubtotal"); //分页小计
		
		// A4 layout rules apply to all three page widths: A4, 210 and 297.
		Boolean isA4 = "A4".equals(printWidth) || "210".equals(printWidth) || "297".equals(printWidth);
		JSONArray goodsList = printData.getJSONArray("goodsList");
		
		/**
		 * 商品明细
		 */
		
		List<String> rowNames = new ArrayList<String>();
		// Starts from pageGoodsIndex, so rows printed on earlier pages are skipped. When every row
		// has already been printed the loop body never runs.
		for (int i = pageGoodsIndex; i < goodsList.size(); i++) {
			
			int nextLin = y;
			int height = pageHight;
			// With page subtotals on, the page-end test uses a height 10 px smaller. That leaves
			// room for the subtotal line drawn in the block below.
			if(pageSubtotalBoolean){
				height = pageHight - 10;
			}
			// The page-end test runs before any part of the row is drawn or counted. A row that
			// does not fit leaves pageGoodsIndex and every total untouched, so the next page
			// starts with that same row.
			if (PrintStyle.isPageEnd(height , nextLin, g2d)) {
				int end_y = y - 10 ;
				g2d.drawLine(lintStart, end_y, PrintStyle.maxSizeA4_1, end_y); //底部线
				if(pageSubtotalBoolean){
					Boolean pageSubtotal = printPageSubtotal(goodsParams, y, g2d, twoHalfFontLengthStart, goodsLocation, pageTotalAmount, pageTotalNumber, pageTotalGiveQty, pageTotalBackupQty, pageTotalLossQty);
					if(pageSubtotal){
						
						if(Utils.isNotEmpty(printData.getString("amountFontUp"))){
							// The page amount in Chinese upper-case money words, on the subtotal
							// line at the name column.
							String toChinese = MoneyUtil.toChinese(pageTotalAmount.toString());
							PrintStyle.printOneLine(toChinese, sevenStrLength, y, g2d);
						}
						
						// Bottom edge of the subtotal box: font size plus y minus 5. Example: font
						// 12 at y = 500 gives 507.
						int last_end_y = g2d.getFontMetrics().getFont().getSize() + y - 5 ;
						
						for (Integer x : lineX)
						{
							g2d.drawLine(x, end_y, x, last_end_y); 
						}
						g2d.drawLine(lintStart, last_end_y, PrintStyle.maxSizeA4_1, last_end_y); //底部线
					}
				}
				// -1 means the page is full. Nothing after the goods list, such as totals or
				// footer, is drawn on this call.
				return -1;
			} 
			// Incremented only after the row is known to fit. From here on it equals the 1-based
			// serial number of this row, which the A4 layouts print in the first column.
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
			// A give quantity of exactly "0" is shown as an empty cell. The empty string is also
			// what goes into the give totals below.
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
			goodsRemark = Utils.isEmpty(goodsRemark) ? "" : goodsRemark ;
			
			// Document-wide sums are updated only for rows that passed the page-end test, so no
			// row is counted twice across pages.
			totalGoodsBackupQty = totalGoodsBackupQty.add(Utils.parseBigDecimal(goodsBackupNum));
			totalProfitAndLossQty = totalProfitAndLossQty.add(Utils.parseBigDecimal(goodsProfitAndLossNum));
			totalGiveQty = totalGiveQty.add(Utils.parseBigDecimal(goodsGiveNum));
			
			pageTotalAmount = pageTotalAmount.add(Utils.parseBigDecimal(goodsAmount));
			pageTotalNumber = pageTotalNumber.add(Utils.parseBigDecimal(goodsNum));
			pageTotalGiveQty = pageTotalGiveQty.add(Utils.parseBigDecimal(goodsGiveNum));
			pageTotalBackupQty = pageTotalBackupQty.add(Utils.parseBigDecimal(goodsBackupNum));
			pageTotalLossQty = pageTotalLossQty.add(Utils.parseBigDecimal(goodsProfitAndLossNum));
			
			
			// The strings parameter is reassigned here. The caller's list is never changed after
			// this point, and each row builds its own value list.
			strings = new ArrayList<String>();
			rowNames = new ArrayList<String>();
			// The order of the adds below is the left-to-right order of the value columns.
			// rowNames runs in parallel with strings, and each name is the key used to find the
			// column in goodsParams.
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
					rowNames.add("电脑数");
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
			
			// Top of the row cell is 10 px above the text baseline. The row's vertical lines start
			// here.
			int begin_y = y - 10 ;
			if (A4_LINE)
			{
				g2d.drawLine(lintStart, begin_y, PrintStyle.maxSizeA4_1, begin_y); //顶部线
			}
			
			// Only A4 layouts print the serial number, centered between the line start and the
			// second column.
			if(isA4){
				PrintStyle.drawCenter(String.valueOf(pageGoodsIndex), y, g2d, lintStart, twoFontLengthStart); 
			}
			
			// The branches below depend on how many value columns are on. Each places the values,
			// the barcode and the name for that count.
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
				if(isA4){
					
					int x1 = twoHalfFontLengthStart ;
					int x2 = sevenStrLength ;
					int x3 = PrintStyle.maxSizeA4_1 - sevenStrLength + halfLintStart ;
					
					// isPrintRight decides per column header whether a value is right-aligned or
					// starts at the cell's left edge.
					Boolean printRight = isPrintRight(rowNames.get(0));
					
					// goodsLocation maps a column (looked up by its header name in goodsParams) to
					// an x position that the totals line reuses. A value of 0 marks a column drawn
					// flush right with drawRightLine. The map is rewritten for every row, so the
					// totals follow the last printed row.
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
				Integer oneLen = fourteenStrLength ;
				if (printData.getBooleanValue("commodityBarcode")) {
					if(isA4){
						
						int x1 = twoHalfFontLengthStart ;
						int x2 = sevenStrLength ;
						int x3 = oneLen - halfLintStart ;
						int x4 = oneLen + threeFontLength * 4 + halfLintStart ;
						
						PrintStyle.printOneLine(commodityBarcode, x1, y, g2d); //条码
						Boolean printRight0 = isPrintRight(rowNames.get(0));
						Boolean printRight1 = isPrintRight(rowNames.get(1));
						
						// In the A4 layouts a cell has a left edge (the previous boundary) and a
						// right edge (its own boundary). Right-aligned values end at the right
						// edge, and others start at the left edge. The right edge is what goes
						// into goodsLocation.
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
						
						if (Utils.isNumber(strings.get(0))  )
						{
							// Moves a numeric value so that its end lines up with oneLen plus two
							// glyphs. Example: with 24 px for two glyphs and a value 28 px wide,
							// the start moves 4 px left of oneLen. Wider numbers move further
							// left.
							oneLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(0)); //数字靠右对齐
						}
						// At width 80 the name takes its own line first. Values go on the next
						// line, and the barcode comes last on a third line.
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
							// The name is wrapped to the space between sevenStrLength and the
							// first value column, so it does not run into the values.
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
						// The name starts at startX and wraps at width oneLen.
						List<String> strList = PrintStyle.strOverflowHandle(oneLen, goodsName, g2d.getFontMetrics());
						y = PrintStyle.printFor(strList, startX, y, g2d); //品名
						goodsLocation.put(goodsParams.get(rowNames.get(0)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), 0);
					}
				}
			} else if (strings.size() == 3) {
				Integer oneLen = fourteenStrLength ;
				// twoLen sits ten glyphs left of maxWidth. The last value is drawn flush right.
				Integer twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") ;
				
				// In the three-column narrow layouts the values are swapped: strings[1] is drawn
				// at oneLen and strings[0] at twoLen. So oneLen is nudged by the width of
				// strings[1] and twoLen by the width of strings[0]. The goodsLocation entries
				// below follow the same swap.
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
						// A4 replaces both positions computed above, including any numeric nudges.
						oneLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口") - oneFontLength;
						twoLen = fourteenStrLength - oneFontLength;
						
						int x1 = twoFontLengthStart;
						int x2 = sevenStrLength;
						int x3 = twoLen;
						// Boundary between the first two cells, equal to twoLen plus seven glyphs
						// plus a half dot.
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
						// At width 110 twoLen is recomputed ten glyphs from the right, which drops
						// the nudge applied above.
						if ("110".equals(printWidth)) {
							twoLen = PrintStyle.maxWidth - g2d.getFontMetrics().stringWidth("口口口口口口口口口口");
							if (Utils.isNumber(strings.get(1))  )
							{
								twoLen += twoFontLength - g2d.getFontMetrics().stringWidth(strings.get(1));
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
							// The name is wrapped four glyphs short of oneLen to keep it clear of
							// the first value.
							List<String> strList = PrintStyle.strOverflowHandle(oneLen - twoFontLength - twoFontLength, goodsName, g2d.getFontMetrics());
							y = PrintStyle.printFor(strList,  PrintStyle.startX, y, g2d); //品名
						}
						goodsLocation.put(goodsParams.get(rowNames.get(0)), twoLen);
						goodsLocation.put(goodsParams.get(rowNames.get(1)), oneLen);
						goodsLocation.put(goodsParams.get(rowNames.get(2)), 0);
					}
				}
			} else if (strings.size() == 4) {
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
					
					// Width 110 with a barcode: all four values go on the barcode line, and the
					// name wraps between sevenStrLength and fourteenStrLength.
					if ("110".equals(printWidth)) {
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
						// A4 moves the third cell so it starts nine glyphs from the right.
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
				// Five narrow columns each four glyphs apart, measured back from maxWidth. Example
				// with maxWidth 560 and 12 px: 320, 368, 416, 464, and the fifth value flush
				// right.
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
					// At width 110 the name takes the first line, and the barcode and values share
					// the second line.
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
					if(isA4){
						// The first cell starts five glyphs left of fourteenStrLength so that five
						// values fit.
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
				// Six columns: the first three are measured from sevenStrLength, the next two back
				// from maxWidth, and the sixth is flush right.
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
				// Seven columns start from the same positions as six. The seventh value is drawn
				// only in the A4 layouts.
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
				y = PrintStyle.printOneLine(goodsRemark, PrintStyle.startX, y, g2d); //备注
			}
			
			if (A4_LINE)
			{
				// The vertical lines run from the cell top to 3 px below the row's last line,
				// which covers the gap added next.
				int end_y = y - 10 + 3 ;
				for (Integer x : lineX)
				{
					g2d.drawLine(x, begin_y, x, end_y); 
				}
			}
			// 3 px gap between goods rows.
			y += 3 ;
		}
		
		// Reached only after every goods row has been printed, because a page break returns
		// earlier. The sums therefore cover the whole document, and the totals line reads them
		// back as strings.
		printData.put("totalGoodsBackupQty", totalGoodsBackupQty);
		printData.put("totalProfitAndLossQty", totalProfitAndLossQty);
		printData.put("totalGiveQty", totalGiveQty);
		
		
		// The closing page subtotal is printed only after page 1 and only when the page amount is
		// positive (compareTo == 1). A single-page document, or a page whose amounts sum to zero
		// or less, gets none. The page sums cover only rows printed on this call.
		if(printData.getBooleanValue("pageSubtotal") && !Utils.ONE.equals(page) && pageTotalAmount.compareTo(BigDecimal.ZERO) == 1){
			Boolean pageSubtotal = printPageSubtotal(goodsParams, y, g2d, twoHalfFontLengthStart, goodsLocation, pageTotalAmount, pageTotalNumber, pageTotalGiveQty, pageTotalBackupQty, pageTotalLossQty);
			if(pageSubtotal){
				if(Utils.isNotEmpty(printData.getString("amountFontUp"))){
					// Same upper-case amount as the mid-page subtotal, for the page's closing
					// subtotal.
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
				
				// Moves y 10 px below the subtotal box so the baseline logic below starts clear of
				// it.
				y = last_end_y + 10;
			}
		}
		
		
		/**
		 * 合计
		 */
		int end_y = y - 10 ;
		// The closing rule under the goods is drawn once per document. Its marker stops a resumed
		// call from drawing it again.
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
		
		
		// An optional larger font for the totals line only. It is replaced by maxFont once the
		// totals are done.
		if (Utils.isNotEmpty(printData.getString("totalLargeFont"))) {
			g2d.setFont(FontConfig.basicFont);
			y += 5 ;
		}
		String totalAmount = printData.getString("totalAmount");
		String chinese = MoneyUtil.toChinese(totalAmount);
		
		// goodsParams is keyed by column header. A null here means that column is not in the
		// table, and its total is skipped.
		Integer number = goodsParams.get("数量");
		Integer amount = goodsParams.get("金额");
		
		Integer goodsBackupQty = goodsParams.get("电脑数");
		Integer checkQty = goodsParams.get("盘点量");
		Integer profitAndLossQty = goodsParams.get("盈亏量");
		
		Integer giveQty = goodsParams.get("赠送");
		
		// The marker is added only after the room check passes. If the totals line does not fit,
		// none of it is drawn and the whole line goes to the next page.
		if(!lastPageLine.contains(":合计1:")){
			
			// The totals line is printed when the amount in words is wanted or any summable column
			// is shown.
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
				
				// The amount in words is left off at width 80.
				if(!"80".equals(printWidth) && Utils.isNotEmpty(printData.getString("amountFontUp"))){
					PrintStyle.printOneLine(chinese, sevenStrLength, y, g2d);
				}
				
				// When both the quantity and 盘点量 columns exist, the quantity column decides where
				// the total goes.
				if(number != null || checkQty != null){
					Integer location = 0;
					if(number != null){
						location = goodsLocation.get(number);
					}else{
						location = goodsLocation.get(checkQty);
					}
					// A null location (column never placed) and a 0 location (right-aligned
					// column) both put the total flush right.
					if(location == null || Utils.ZERO.equals(location)){
						PrintStyle.drawRightLine(printData.getString("number"), y, g2d);
					}else{
						
						// A4 layouts store the right boundary of each cell, so the total is
						// end-aligned there. Narrow layouts store the text start x, so the total
						// starts there.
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
				
				// The give total is skipped only when its string is exactly "0".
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
				
				y += g2d.getFontMetrics().getFont().getSize() ;
			}
			// Runs even when no totals line was drawn, taking back 5 px of the earlier spacing.
			y -= 5 ;
		}
		
		// The footer always uses maxFont, whatever font the totals line used.
		g2d.setFont(PrintStyle.maxFont);
		
		int lineWidth = PrintStyle.maxWidth;
		if ("A4".equals(printWidth) || "210".equals(printWidth)) {
			lineWidth = PrintStyle.maxWidth + twoFontLength + twoFontLength ;
		}
		if ("297".equals(printWidth)) {
			lineWidth = PrintStyle.maxWidth + twoFontLength + twoFontLength ;
		}
		
		
		// A footer field is shown only when both its personnel flag and its text are non-empty.
		boolean showTotalPayAmount = Utils.isNotEmpty(printData.getString("personnelTotalPayAmount")) && Utils.isNotEmpty(printData.getString("txtTotalPayAmount"));
		boolean showFreightCharge = Utils.isNotEmpty(printData.getString("personnelFreightCharge")) && Utils.isNotEmpty(printData.getString("txtFreightCharge"));
		boolean showOtherCharge = Utils.isNotEmpty(printData.getString("personnelOtherCharge")) && Utils.isNotEmpty(printData.getString("txtOtherCharge"));
		boolean showFreeAmount = Utils.isNotEmpty(printData.getString("personnelFreeAmount")) && Utils.isNotEmpty(printData.getString("txtFreeAmount"));
		boolean showPayAmount = Utils.isNotEmpty(printData.getString("personnelPayAmount")) && Utils.isNotEmpty(printData.getString("txtPayAmount"));
		boolean showlSurplusPayAmount = Utils.isNotEmpty(printData.getString("personnelSurplusPayAmount")) && Utils.isNotEmpty(printData.getString("txtSurplusPayAmount"));
		// Which footer blocks appear depends on the template. The print31 variants show free and
		// total, then pay and debt. The print3 variants add freight and other charges.
		if ("print31_1".equals(printModel) || "print31_2".equals(printModel)) {
			
			if( !lastPageLine.contains(":免付:") ){
				if (showTotalPayAmount || showFreeAmount ) {// 免付、合计
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					// Each block draws a rule and then drops y by a font height plus 10 px. The
					// block's text baseline therefore sits below the rule.
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					// The separator has already been drawn when this check fails, but the marker
					// is not yet added. On the next page the whole block, separator included, is
					// drawn again.
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					if (showFreeAmount) {
						PrintStyle.printOneLine(
								"免付：" + printData.getString("txtFreeAmount"), startLen,
								y, g2d);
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
						// Moves to a new line when fewer than four glyphs of width remain before
						// maxWidth. Example: with 12 px glyphs, fields 120 px apart and startX 10,
						// a field at 490 still fits (490+48 ≤ 560 on a 560 px line). The next one,
						// at 610, moves to x = startX two font heights lower.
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
				if (showFreightCharge || showOtherCharge || showFreeAmount || (showTotalPayAmount && !"110".equals(printWidth))) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						// Marker added before returning at the page end of the freight block.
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
					// At width 110 the total is left out of this line and printed with pay and
					// debt in the next block.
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
				// && binds tighter than ||, so this reads ("110" and a total to show) or payment
				// or debt to show. At width 110 the total comes here instead of the freight block.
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
		
		// Payment, change and debt blocks do not apply to the plain print3 and print31 templates.
		if (!"print3".equals(printModel) && !"print31".equals(printModel)) {
			// 实付、找零
			if (Utils.isNotEmpty(printData.getString("realPay"))) {
				if( !lastPageLine.contains(":支付:") ){
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					JSONObject realPayJson = printData
							.getJSONObject("realPay");
					// Each realPay key is printed as a label followed directly by its value. The
					// order follows the keySet iteration of realPay.
					Set<String> keySet = realPayJson.keySet();
					int i = 0;
					// Counts the entries reached so far. If a page break happens inside the loop,
					// the resumption block below knows where to restart.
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
								// Marker added when a payment entry does not fit.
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
				
				// The normal path adds ":payMoney_index:" once every entry is printed, so this
				// block runs only when that marker is missing.
				if( !lastPageLine.contains(":payMoney_index:") ){
					Integer startLen = PrintStyle.startX;
					JSONObject realPayJson = printData
							.getJSONObject("realPay");
					Set<String> keySet = realPayJson.keySet();
					int i = 0;
					for (String key : keySet)
					{
						i++;
						// Resumes the payment entries after a page break. Entries with a 1-based
						// index below payMoneyIndex are skipped. The entry at payMoneyIndex itself
						// is drawn, because it is the one that did not fit.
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
				
				// The change line stands alone here, used when neither payment block above has
				// added the change marker.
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
				
				// One font height of space after the payment area.
				y += g2d.getFont().getSize();
			}

			if( !lastPageLine.contains(":前欠:") ){
				// && binds tighter than ||, so either pair (total debt, or previous debt) is
				// enough to draw the block.
				if ((Utils.isNotEmpty(printData.getString("personnelCollectAmount")) && Utils.isNotEmpty(printData.getString("txtCollectAmount")) ) || Utils.isNotEmpty(printData.getString("personnelCollectAmountBefore")) && Utils.isNotEmpty(printData.getString("txtCollectAmountBefore"))) {
					g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 底部线
					y += g2d.getFont().getSize() + 10;
					Integer startLen = PrintStyle.startX;
					if (PrintStyle.isPageEnd(pageHight, y, g2d)) {
						return -1;
					}
					// Inside the block each field checks only its personnel flag, not its text.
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
					// The same field is labelled 业务 for the print3 templates and 仓管 for all
					// others.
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
				
				// The signer field is printed only for the print3 and print31 templates.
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
		
		// Rule above the bottom texts, drawn once per document.
		if( !lastPageLine.contains(":bottomTextLine:") ){
			g2d.drawLine(lintStart, y, PrintStyle.maxSizeA4_1, y); // 顶部线
			y = y + g2d.getFont().getSize() + 3;
			lastPageLine = lastPageLine + ":bottomTextLine:" ;
		}
		int bottomY = y;
		// bottomText1 to bottomText6 each get their own marker. After a page break, printing
		// resumes at the first unprinted text. Empty ones are marked done without drawing.
		for (int i = 0; i < 6; i++) {
			String key = "bottomText" + (i + 1);
			if( !lastPageLine.contains(":"+key+":") ){
				if (Utils.isNotEmpty(printData.getString(key))) {
					// The room check uses bottomY, the running position of the bottom texts, not
					// y.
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
		
		
		if( !lastPageLine.contains(":底部图标:") ){
			if ( 	Utils.isNotEmpty(printData.getString("officialAccountsImg")) ||
					Utils.isNotEmpty(printData.getString("couponAccountsImg")) ||
					Utils.isNotEmpty(printData.getString("otherImg")) 
				) {
				
				// Checks room for a square image of side sixStrLength plus the 15 px gap before
				// the captions. If they do not fit, every image moves to the next page.
				if (PrintStyle.isPageEnd(pageHight, y + sixStrLength + 15, g2d)){
					return -1;
				}
			}
			// Each of the seven non-empty combinations of the three images has its own branch. A
			// single image is drawn from startX with its caption centered; two or three images
			// share the width evenly.
			if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));
				int width = sixStrLength ;
				// Centers each image in half the width. Example: maxWidth 560 and width 100 give
				// startX1 (280 − 100) / 2 = 90 and startX2 90 + 280 = 370.
				int startX1 = (PrintStyle.maxWidth / 2 - width) / 2;
				int startX2 = startX1 + PrintStyle.maxWidth / 2;
				
				// Only the last drawImage result updates y. Both images share the same top and the
				// same size.
				PrintStyle.drawImage(image2.getImage(), PrintStyle.startX +  startX1, y, g2d, 3, width, width);
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX + startX2, y, g2d, 3, width, width);
				y += 15;
				
				// Each caption starts at its image's x, one line below the images.
				PrintStyle.printOneLine(printData.getString("officialAccountsText"), PrintStyle.startX + startX1, y, g2d);
				y = PrintStyle.printOneLine(printData.getString("couponAccountsText"), PrintStyle.startX + startX2, y, g2d);

			} else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image2 = new ImageIcon(printData.getString("officialAccountsImg"));
				y = PrintStyle.drawImage(image2.getImage(), PrintStyle.startX, y, g2d);
				y += 15;
				
				y = PrintStyle.drawCenter(printData.getString("officialAccountsText"), y, g2d);
			} else if (Utils.isEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isEmpty(printData.getString("otherImg"))) {
				ImageIcon image3 = new ImageIcon(printData.getString("couponAccountsImg"));
				y = PrintStyle.drawImage(image3.getImage(), PrintStyle.startX, y, g2d);
				y += 15;

				y = PrintStyle.drawCenter(printData.getString("couponAccountsText"), y, g2d);
			} else if (Utils.isNotEmpty(printData.getString("officialAccountsImg")) && Utils.isNotEmpty(printData.getString("couponAccountsImg")) && Utils.isNotEmpty(printData.getString("otherImg"))) {
				ImageIcon image1 = new ImageIcon(printData.getString("officialAccountsImg"));
				ImageIcon image2 = new ImageIcon(printData.getString("couponAccountsImg"));
				ImageIcon image3 = new ImageIcon(printData.getString("otherImg"));
				
				int width = sixStrLength ;
				// Thirds use integer division. Example: maxWidth 560 and width 100 give 560 / 3 =
				// 186, so startX1 43, startX2 229, startX3 43 + 373 = 416.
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
		
		if( !lastPageLine.contains(":tailWalking:") ){
			// 尾走纸
			y += printData.getInteger("tailWalking");
			// A blank string is drawn at the fed y, so the returned y includes the tail feed.
			g2d.drawString("  ", PrintStyle.startX, y);
			lastPageLine = lastPageLine + ":tailWalking:" ;
		}
		
		// Final y of the document, below the tail feed.
		return y;
	}
	
}

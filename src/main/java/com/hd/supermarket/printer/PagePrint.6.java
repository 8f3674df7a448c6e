package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PrintTemplatePanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.ImageIcon;

public class PagePrint extends Print {


    /**
     * 需要特殊要求打印的样式列表，如金额、单价等，需要靠右打印
     *
     * @param rowName 列名
     * @return 是否靠右打印
     */
    private static Boolean isPrintRight(String rowName) {

        boolean amountB = "金额".equals(rowName);
        boolean priceB = "单价".equals(rowName);
        boolean qtyB = "数量".equals(rowName);
        boolean checkB = "盘点量".equals(rowName);
        boolean giveB = "赠送".equals(rowName);
        boolean backupB = "电脑数".equals(rowName);
        boolean lossB = "盈亏量".equals(rowName);

        // True only for these seven column names. Any other name, including null, gives false.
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

        // If none of the six summable columns is present, nothing is drawn and false is returned.
        if (number == null && amount == null && goodsBackupQty == null
                && checkQty == null && profitAndLossQty == null && giveQty == null) {
            return false;
        }

        PrintStyle.printOneLine("本页小计:", twoHalfFontLengthStart, y, g2d);

        // The quantity total goes under the quantity column, or under the count column when there
        // is no quantity column. Both use pageTotalNumber.
        if (number!= null || checkQty != null) {
            Integer location = 0;
            if (number!= null) {
                location = goodsLocation.get(number);
            } else {
                location = goodsLocation.get(checkQty);
            }
            // If a column has no known position, or its position is 0, the value is drawn at the
            // right edge instead.
            if (location == null || Utils.ZERO.equals(location)) {
                PrintStyle.drawRightLine(pageTotalNumber.toString(), y, g2d);
            } else {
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
            // The free-gift total is printed only when it is non-zero.
            if (pageTotalGiveQty.compareTo(BigDecimal.ZERO) != 0) {
                Integer location = goodsLocation.get(giveQty);
                if (location == null || Utils.ZERO.equals(location)) {
                    PrintStyle.drawRightLine(pageTotalGiveQty.toString(), y, g2d);
                } else {
                    PrintStyle.printEndLine(pageTotalGiveQty.toString(), y, g2d, location);
                }
            }
        }

        return true;
    }
    // 商品索引值，每一页都是从该值开始打印的 清空为 0
    private static volatile int pageGoodsIndex = 0 ;
    private static int a4PageHight = 878 - 56;
    static List<PrintContentTemplate> printContentTemplateList;




    private static volatile BigDecimal sumTotalAmount = new BigDecimal(0);
    private static volatile int goodsIndex = 0;

    public static void pageOnlineOrder(JSONObject printData) {
        String printWidth = printData.getString("printWidth");
        PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());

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

        int cellHeight = 20;

        Map<String, Integer> saveLint = new HashMap<>();
        saveLint.put("lintStart", 0);

        int page = Utils.ONE;
        printContentTemplateList = new ArrayList<>();
        JSONArray goodsList = printData.getJSONArray("goodsList");
        PrintContentTemplate contentTemplate = (y, g2d) -> {
            // The running amount total and the goods counter live in static fields shared by all
            // pages. Resetting them here means each full pass restarts from page one, so page one
            // must always render before later pages or the total in the summary row is wrong.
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
            // These are the column borders: the name column is 30 "口" wide, quantity is 8, and
            // amount runs to the right page edge. Table code reads indexes 0 to 3, so this list
            // must hold at least four entries.
            lineX.add(PrintStyle.startX);
            lineX.add(PrintStyle.startX + 30*oneLintStart);
            lineX.add(PrintStyle.startX + 38*oneLintStart);
            lineX.add(PrintStyle.maxSizeA4_1);
            // 表格横轴轴坐标
            lineY.clear();
            int lastY = y;
            lineY.add(lastY);

            // 绘制首行内容
            y = printTableHeaderOnline(g2d, language, lineX, lineY, cellHeight);

            return pagePrintOnline(pageHight, y, g2d, printData, goodsList, lineX, lineY,pageGoodsIndex,
                    pagePrintLocal, cellHeight, Utils.ONE, language);

        };
        // This is a scratch surface for the dry run only, which needs font metrics and drawing
        // calls; nothing drawn on it is printed.
        BufferedImage bufferedImage = new BufferedImage(PrintStyle.pagerA4Size, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dInstance = bufferedImage.createGraphics();
        printContentTemplateList.add(contentTemplate);
        List<Integer> pageList = new ArrayList<>();

        pageList.add(0, Utils.ONE);
        // 预先计算页码
        while (contentTemplate.printContent(printData.getInteger("offset"), g2dInstance) < 0) {
            // 未打印完
            page++;
            // This is a fixed copy of the page number for the lambda, because page keeps changing
            // while the loop runs.
            int nextPage = page;
            contentTemplate = (y, g2d) -> {

                g2d.setFont( new Font("等线", Font.PLAIN, 11));
                PrintStyle.interval = 5;

                lineY.clear();
                lineY.add(y);

                return pagePrintOnline(pageHight, y, g2d, printData, goodsList, lineX, lineY,
                        pageGoodsIndex, pagePrintLocal, cellHeight, nextPage, language);
            };
            printContentTemplateList.add(contentTemplate);
        }

        // In preview mode only the first page is rendered to an image, and the method returns
        // without printing.
        if (printData.getBooleanValue("isDrawing")) {
            Print.contentTemplate = printContentTemplateList.get(0);
            PrintStyle.createImage(PrintTemplatePanel.printType, printWidth);
            return;
        }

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
        // This value says which stage to resume from on this page. 0 is goods plus the total row,
        // 1 is discounts, 2 is tax and order total, 3 is payment, 4 is bottom text and 5 is the QR
        // codes. Each later block runs when printIndex is less than or equal to its stage, so
        // every stage from the resume point onward is printed.
        Integer printIndex = pagePrintLocal.get(page) == null ? Utils.ZERO : pagePrintLocal.get(page);
        Boolean isPrintGoods = true;
        if (index >= goodsList.size()) {
            isPrintGoods = false;
        }

        if (! Utils.ONE.equals(page)) {
            int pageY = PrintStyle.drawOneLine(String.format("第%d页", page), y, g2d);
            y = pageY;
            linY.add(pageY);
            // On continuation pages the column header is repeated only while goods remain to
            // print.
            if (isPrintGoods) {
                // 打印标题
                printTableHeaderOnline(g2d, language, linX, linY, cellHeight);
            }
        }

        int oneLen, firstLen;
        oneLen = g2d.getFontMetrics().stringWidth("口");
        firstLen = PrintStyle.startX + oneLen;
        int lintStart = PrintStyle.startX;

        for (int i=index; i<goodsList.size(); i++) {

            // index and i advance together, so after the loop index is where the next page must
            // start.
            JSONObject goodsObj = goodsList.getJSONObject(index);
            index++;
            String goodsName = goodsObj.getString("goodsName");
            String goodsNum = goodsObj.getString("goodsNum");
            String goodsAmount = formatMoney(goodsObj.getString("goodsAmount"));
            String goodsPrice = formatMoney(goodsObj.getString("goodsPrice"));
            String originalPrice = formatMoney(goodsObj.getString("originalPrice"));
            String goodsDiscount = formatMoney(goodsObj.getString("goodsDiscount"));
            String commodityBarcode = goodsObj.getString("commodityBarcode");

            // The total is summed from the formatted amount strings across all pages, not taken
            // from printData.
            sumTotalAmount = sumTotalAmount.add(Utils.parseBigDecimal(goodsAmount));

            // The text baseline is 15 pixels below the last horizontal line, inside a 20-pixel
            // cell.
            Integer nextY = linY.get(linY.size() - 1) + 15;
            PrintStyle.printOneLine(goodsName, linX.get(0) + oneLen, nextY, g2d);
            int goodsNumLen = g2d.getFontMetrics().stringWidth(goodsNum);
            // Numbers are right-aligned, ending one "口" width before the column's right border.
            PrintStyle.printOneLine(goodsNum, linX.get(2) - goodsNumLen - oneLen, nextY, g2d);
            int goodsAmountLen = g2d.getFontMetrics().stringWidth(goodsAmount);
            PrintStyle.printOneLine(goodsAmount, linX.get(linX.size() - 1) - goodsAmountLen - oneLen, nextY, g2d);
            // 绘制表格
            int lastY = drawTable(g2d, linX, nextY - 15, cellHeight, Utils.ONE, Boolean.FALSE);
            linY.add(lastY);

            // The row that crossed the page end is already drawn and index already points past it,
            // so the next page starts with the following item.
            if (PrintStyle.isPageEnd(pageHight, lastY, g2d)) {
                pageGoodsIndex.put(page+1, index);
                return -1;
            }
        }


        // 打印合计
        if (printIndex <= Utils.ZERO) {
            // The next page's start is set to the end of the list, so later pages skip the goods
            // loop and the table header.
            pageGoodsIndex.put(page+1, index);
            int totalY = linY.get(linY.size() - 1) + 15;
            String totalStr = "合计:";
            // The quantity total comes from printData as given, not from summing the rows.
            String numberStr = printData.getString("number");
            String amountStr = formatNumber(String.valueOf(sumTotalAmount));

            int totalStrLen = g2d.getFontMetrics().stringWidth(totalStr);
            int numberStrLen = g2d.getFontMetrics().stringWidth(numberStr);
            int amountStrLen = g2d.getFontMetrics().stringWidth(amountStr);

            PrintStyle.printOneLine(language.getText(totalStr),
                    linX.get(0) + (linX.get(1) - linX.get(0))/2 - totalStrLen/2,
                    totalY, g2d);
            PrintStyle.printOneLine(numberStr, linX.get(2) - numberStrLen - oneLen, totalY, g2d);
            y = PrintStyle.printOneLine(amountStr, linX.get(linX.size() - 1) - amountStrLen - oneLen, totalY, g2d);

            // 绘制表格
            int lastY = drawTable(g2d, linX, totalY - 15, cellHeight, Utils.ONE, Boolean.TRUE);
            linY.add(lastY);

            if (PrintStyle.isPageEnd(pageHight, lastY, g2d)) {
                pagePrintLocal.put(page+1, Utils.ONE);

                return -1;
            }
        }

        if (printIndex <= Utils.ONE) {
            y = linY.get(linY.size() - 1) + 25;

            // 优惠信息
            if (Utils.isNotEmpty(printData.getString("discountDetail"))) {
                JSONObject discountDetail = printData.getJSONObject("discountDetail");
                Set<String> keySet = discountDetail.keySet();
                int disNum = 0;
                int discountY = y;
                int discountX = firstLen;
                for (String key : keySet) {

                    // Discount entries share one row, each placed 8 "口" widths right of the
                    // previous one. Only y from the last entry is kept.
                    y = PrintStyle.printOneLine(key.concat(":").concat(discountDetail.getString(key)), discountX + disNum * 8 * oneLen, discountY, g2d);
                    disNum++;
                }
            }

            // The divider sits 10 pixels above the returned y, and y then moves down 10 to leave a
            // gap below it.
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

            // The extra 80 matches the 80-pixel QR codes drawn in stage 5. This ends the page
            // early when the codes would not fit below the payment line.
            if (PrintStyle.isPageEnd(pageHight, nextLinY+80, g2d)) {
                pagePrintLocal.put(page+1, 4);

                return -1;
            }
            y += 10;
        }

        if (printIndex <= 4) {
            // 底部备注信息
            for (int i=0; i<4; i++) {
                String key = "bottomText" + (i + 1);
                if (Utils.isNotEmpty(printData.getString(key))){
                    y = PrintStyle.printOneLine(printData.getString(key), firstLen, y, g2d);
                }
            }
            if (PrintStyle.isPageEnd(pageHight, y, g2d)) {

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

                int width = 80;
                PrintStyle.drawImage(image2.getImage(), PrintStyle.startX + g2d.getFontMetrics().stringWidth("口"), y, g2d, 3, width,
                        width);
                // The second code is placed after one code width plus two "口" widths, so both sit
                // side by side.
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

        // The text interval is set back to 0 once the last stage finishes. Every template sets it
        // to 5 again before drawing.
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
        int oneFontLength = g2d.getFontMetrics().stringWidth("口");

        // 打印LOGO
        if (Utils.isNotEmpty(printData.getString("logoIMG"))) {
            ImageIcon image = new ImageIcon(printData.getString("logoIMG"));
            int width = 50;
            int height = 44;
            // The division happens first, so 50 / 2 * 3 = 75 and 44 / 2 * 3 = 66.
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

        // In two-column lines the left entry leaves y unchanged and only the right entry advances
        // it.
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
        // Once a delivery type is printed, the delivery time goes in the second column of the same
        // line.
        if (Utils.isNotEmpty(deliveryTypeName)) {
            PrintStyle.printOneLine("派送方式:".concat(deliveryTypeName), nextPrintX, y, g2d);
            nextPrintX = secondLength;

        }
        if (Utils.isNotEmpty(printData.getString("deliveryTime")) ) {
            // A deliveryTime of "0" means no appointment time. The immediate-delivery text then
            // appears only for the delivery type matching OrderAddressDto.deliveryInfo[1].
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
        for (int i=0; i< size; i++) {
            nextY += cellHeight;
            // 行横线
            if (i == 0 && isStartYDraw) {
                g2d.drawLine(linX.get(0), startY, linX.get(linX.size() - 1), startY);
            }
            // The bottom y is startY + size * cellHeight. For example, startY 100, cellHeight 20
            // and size 1 give 120.
            g2d.drawLine(linX.get(0), nextY, linX.get(linX.size() - 1), nextY);
        }

        // 绘制表格
        for (int i=0; i< linX.size(); i++) {

            // 列竖线
            g2d.drawLine(linX.get(i), startY, linX.get(i), nextY);
        }

        return nextY;
    }

}

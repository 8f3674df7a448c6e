/*
 * Renders receipt, document and label layouts into images through Graphics2D, using layout state
 * held in static fields. createImage and labelDrawing size a white canvas from a paper width or
 * from label millimetres, and set maxWidth, startX and startLine. They then pass the first
 * baseline and the Graphics2D to Print.contentTemplate.printContent and write the image to a file
 * under print_image. Most helpers take the current baseline y, draw, and return the baseline for
 * the next row, normally y plus the font height plus interval. Because the fields are static, the
 * layout from the most recent createImage or labelDrawing call governs every later helper call.
 */
package com.hd.supermarket.printer;

import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class PrintStyle {


    /**
     * Reference width used by printEndLine and specialPrint for right alignment and wrapping; its
     * default of 140 equals pager58Size.
     */
    protected static Integer pagerSize = 140; //默认纸张大小


    protected static Integer foodSizet = 9; //默认字体大小

    protected static Integer max58FoodSize = 12;
    protected static Integer max80FoodSize = 16;
    protected static Integer max76FoodSize = 16;

    static final String SP_EMPTY_LINE = "<%EmptyLine%>";

    /**
     * Canvas widths in pixels chosen by createImage from the requested paper width; for example,
     * the 80 width is 210, the 76 width is 180 and the 58 width is 140.
     */
    public static Integer pager80Size = 290 - 80;

    public static Integer pager76Size = 290 - 110;

    public static Integer pager58Size = 290 - 150;
    public static Integer pager110Size = 290;
    public static Integer pagerA4Size = 650 - 70;
    public static Integer pager210Size = 650 - 60;
    public static Integer pager297Size = 900 - 65;

    //最大宽度  单位Px
    protected static Integer maxSize80 = pager80Size - 10;

    protected static Integer maxSize76 = pager76Size;

    protected static Integer maxSize58 = pager58Size;
    protected static Integer maxSize110 = 290;


    protected static Integer maxSizeA4 = 650 - 110;
    protected static Integer maxSizeA4_1 = 650 - 90;
    protected static Integer maxSize210 = 650 - 80;

    protected static Integer maxSize297 = 900 - 85;
    protected static Integer maxSize297_1 = 900 - 65;

    /**
     * Text area width in pixels that the centring, right-align, wrapping, table and image helpers
     * measure against; it stays 0 until createImage, labelDrawing or defalutParams assigns it.
     */
    static int maxWidth;

    /**
     * Extra vertical gap added below each font-height line step, and doubled after an image.
     */
    static int interval = 0; //y轴文字间隔 可调整美观

    /**
     * Baseline of the first row; createImage overwrites it for some widths, while labelDrawing
     * reads whatever value was set last.
     */
    static int startLine = 15;//默认开始位置Y

    /**
     * Left offset added to x positions; createImage sets it to 20 for the wide formats and
     * labelDrawing resets it to 0.
     */
    static int startX = 0 ;

    static Font basicFont = new Font("宋体", Font.PLAIN, foodSizet);//默认基本字体
    static Font maxFont = new Font("宋体", Font.PLAIN, 10);//默认标题字体

    static String title;

    static boolean isPrintFirst = false;//是否打印过第一行

    static boolean isPrintLast = false;//是否打印过最后一行

    /**
     * Pixels per millimetre; labelDrawing sets px to 3.8, which overrides the 2.8 default for any
     * later reader.
     */
    static BigDecimal pxWindow = BigDecimal.valueOf(3.8);
    static BigDecimal pxPrint = BigDecimal.valueOf(2.8);
    static BigDecimal px = pxPrint;
    /**
     * createImage uses this directly as the canvas height in pixels.
     */
    private static final int MAX_LABEL_SIZE_MM = 1000;

    /**
     * 获取上一行的坐标
     */
    protected static Integer preLine(Integer y, Graphics2D g2d) {
        // Steps one line upward; for example, with a font height of 12 and an interval of 0, y 40
        // becomes 28.
        return y - (g2d.getFontMetrics().getHeight() + interval);
    }

    /**
     * 获取下一行的坐标（Y轴从上往下画）
     * @param y
     * @param g2d
     * @return
     */
    private static int nextLint(int y, Graphics2D g2d) {
        // Returns the next baseline; for example, with a font height of 12, an interval of 0 and y
        // 15, the result is 27.
        return y + g2d.getFontMetrics().getHeight() + interval;
    }


    /**
     * 是否到达纸张最底部
     *
     * @param pageHeight
     * @param y
     * @param g2d
     * @return
     */
    public static boolean isPageEnd(int pageHeight, int y, Graphics2D g2d) {
        // True when the following baseline would fall below pageHeight, so the row after this one
        // would not fit on the page.
        return pageHeight < nextLint(y, g2d);
    }


    /**
     * 跟单个String类似,将文字输出出来
     *
     * @param str
     * @param xz
     * @param yz
     * @return
     */
    protected static int printOneLine(String str, Integer xz, int yz, Graphics2D g2d) {
        // yz is the text baseline, not its top edge.
        g2d.drawString(str, xz, yz);
        return nextLint(yz, g2d);
    }

    /**
     * 单行对齐最后 类似: 右对齐
     *
     * @param str
     * @param yz
     * @return
     */
    protected static int printEndLine(String str, Integer yz, Graphics2D g2d) {
        if (Utils.isEmpty(str)) return yz;
        FontMetrics fm = g2d.getFontMetrics();
        int strWidth = fm.stringWidth(str);
        // Right edge is pagerSize minus pagerSize/28; with pagerSize 140 the margin is 5, so a
        // string 40 pixels wide starts at x 95 plus startX.
        yz = printOneLine(str, pagerSize - strWidth -pagerSize / 28+startX, yz, g2d);
        return yz;
    }

    /**
     * 单行对齐最后 类似: 右对齐
     *
     * @param str
     * @param yz
     * @return
     */
    protected static int printEndLine(String str, Integer yz, Graphics2D g2d, int endX) {
        if (Utils.isEmpty(str)) return yz;
        FontMetrics fm = g2d.getFontMetrics();
        // Measuring the string with one extra full-width character leaves a gap of about one
        // character before endX.
        int strWidth = fm.stringWidth(str + "口");
        yz = printOneLine(str, endX - strWidth+startX, yz, g2d);
        return yz;
    }

    /**
     * 设置居中显示
     * @param s
     * @param y
     * @param g2d
     * @return 下一行的y位置
     */
    protected static int drawCenter(String s, int y, Graphics2D g2d){
        if(Utils.isEmpty(s)) return y;
        int width = g2d.getFontMetrics().stringWidth(s);
        // Centres within maxWidth; if the text is wider than maxWidth, x becomes negative and the
        // text starts left of startX.
        int x = (maxWidth - width)/2;
        g2d.drawString(s, x+startX, y);
        return nextLint(y, g2d);
    }

    /**
     * 设置居中显示
     * @param s
     * @param y
     * @param g2d
     * @param startX
     * @param endX
     * @return
     */
    protected static int drawCenter(String s, int y, Graphics2D g2d, int startX, int endX){
        if(Utils.isEmpty(s)) return y;
        int width = g2d.getFontMetrics().stringWidth(s);
        // The startX parameter hides the static field here; for example, startX 20, endX 120 and
        // text width 30 give 20+50-15 = 55, which centres the text at 70.
        int x = (endX - startX) /2;
        int halfWidth = width / 2;
        g2d.drawString(s, x+startX - halfWidth, y);
        return nextLint(y, g2d);
    }

    /**
     * 批量顺序输出
     *
     * @param list
     * @param x
     * @param y
     * @return
     */
    protected static Integer printFor(List<String> list, Integer x, Integer y,Graphics2D g2d) {
        // Each string is drawn at the same x, one line below the previous one, with no wrapping.
        for (String s : list) {
            y = printOneLine(s, x, y, g2d);
        }
        return y;
    }

    /**
     * 居中批量输出
     *
     * @param list
     * @param y
     * @param g2d
     * @param maxWidth
     * @return
     */
    protected static Integer centerFor(List<String> list,  Map<String,String> map, Integer y, Graphics2D g2d, Integer maxWidth) {
        // Each list entry is a key into map; a key that is missing maps to "", which wraps to an
        // empty list and makes drawCenter return y unchanged.
        for (String s :
                list) {
            if(s.equals("")){
                continue;
            }
            // Wraps at the maxWidth argument, but the centring of each piece still uses the static
            // maxWidth.
            List<String> list2 = strOverflowHandle(maxWidth, map.getOrDefault(s, ""), g2d.getFontMetrics());
            if (list2.size() > 1) {
                y = centerFor(list2, y, g2d);
            }else {
                y = drawCenter(map.getOrDefault(s, ""), y, g2d);
            }
        }
        return y;
    }


    /**
     * 居中批量输出
     *
     * @param list
     * @param y
     * @param g2d
     * @param maxWidth
     * @return
     */
    protected static Integer centerFor(List<String> list, Integer y, Graphics2D g2d, Integer maxWidth) {
        // Adds a fixed 15-pixel gap above the first centred row.
        y = y + 15;
        for (String s :
                list) {
            if(s.equals("")){
                continue;
            }
            List<String> list2 = strOverflowHandle(maxWidth, s, g2d.getFontMetrics());
            if (list2.size() > 1) {
                y = centerFor(list2, y, g2d);
            }else {
                y = drawCenter(s, y, g2d);
            }
        }
        return y;
    }

    /**
     * 右侧输出
     *
     * @param list
     * @param y
     * @return
     */
    public static Integer endFor(List<String> list, Integer y, Graphics2D g2d) {
        for (String s :
                list) {
            // Each string is right-aligned against pagerSize; empty strings do not advance y.
            y = printEndLine(s, y, g2d);
        }
        return y;
    }

    /**
     * 批量将文字居中
     *
     * @param list
     * @param y
     * @param g2d
     * @return
     */
    public static Integer centerFor(List<String> list, Integer y, Graphics2D g2d) {
        for (String s :
                list) {
            // Centres each string as given, with no wrapping, so a string wider than maxWidth
            // overflows on both sides.
            y = drawCenter(s, y, g2d);
        }
        return y;
    }


    /**
     * 特殊处理(需要将文字居中)
     *
     * @param str
     * @param y
     * @param g2d
     * @param maxWidth
     * @param foodSize
     * @return
     */
    protected static Integer specialPrint(String str, Integer y, Graphics2D g2d, Integer maxWidth, Integer foodSize) {
        // Keeps the caller's font so it can be restored after the bold heading font is used for
        // measuring and drawing.
        Font baseFont = g2d.getFont();
        g2d.setFont(new Font("微软雅黑", Font.BOLD, foodSize));
        List<String> list2 = strOverflowHandle(maxWidth, str, g2d.getFontMetrics());
        if (list2.size() > 1) {
            y = centerFor(list2, y, g2d);
        }else {
            y = drawCenter(str, y, g2d);
        }
        // Restoring the font here keeps the heading font from affecting the metrics of later rows.
        g2d.setFont(baseFont);
        return y;
    }

    protected static Integer specialPrint(String str, Integer y, Graphics2D g2d, Integer foodSize) {
        // Wraps at pagerSize minus one fourteenth of it; with 140 that is 130 pixels.
        return specialPrint(str, y, g2d, pagerSize - pagerSize / 14, foodSize);
    }

    /**
     * 默认参数
     *
     * @param pagerSize
     */
    protected static void defalutParams(Integer pagerSize) {

        // Integer.equals compares values, so only these three exact widths change state; any other
        // argument leaves maxWidth, startLine and basicFont as they were.
        if (pagerSize.equals(pager80Size)) {
            maxWidth = maxSize80;
            startLine = 12;
            foodSizet = 10;
            basicFont = new Font("宋体", Font.BOLD, foodSizet);
        }

        if (pagerSize.equals(pager76Size)) {
            maxWidth = maxSize76;
            startLine = 12;
            foodSizet = 10;
            basicFont = new Font("宋体", Font.BOLD, foodSizet);
        }

        if (pagerSize.equals(pager58Size)) {
            maxWidth = maxSize58;
            startLine = 18;
            foodSizet = 10;
            basicFont = new Font("宋体", Font.BOLD, foodSizet);
        }
    }

    /**
     * 普通文字输出
     * @param s
     * @param y
     * @return 下一行的y
     */
    protected static int drawOneLine(String s, int y, Graphics2D g2d){
        // Left-aligned at startX, with no wrapping.
        g2d.drawString(s, startX, y);
        return nextLint(y, g2d);
    }

    /**
     * 换行标识处理
     * @param s
     * @param y
     * @param g2d
     * @return int 新一行的y坐标
     */
    protected static int drawChangeLine(String s, int y, Graphics2D g2d){
        if(Utils.isEmpty(s)) return y;
        switch (s){
            // The marker advances one line without drawing anything.
            case PrintStyle.SP_EMPTY_LINE:{
                return nextLint(y, g2d);
            }
            default:{
                // Other text is wrapped to maxWidth, and each piece is drawn on its own
                // left-aligned line.
                List<String> rows = strOverflowHandle(maxWidth, s, g2d.getFontMetrics());
                for(String row:rows){
                    y = drawOneLine(row, y, g2d);
                }
                return y;
            }
        }
    }

    /**
     * 处理字符串溢出 换行显示
     * @param maxWidth
     * @param s
     * @param fm
     * @return list(strs)
     */
    protected static List<String> strOverflowHandle(int maxWidth, String s, FontMetrics fm){
        // Splits s greedily into the longest leading pieces whose width is strictly less than
        // maxWidth; an empty s returns an empty list.
        int strWidth = fm.stringWidth(s);
        List<String> strs = new ArrayList<>();
        //如果字符串宽度大于最大宽度
        if(Utils.isNotEmpty(s) && strWidth > maxWidth){
            // Searches from the longest prefix downward; for example, with 12-pixel characters, a
            // 20-character string and maxWidth 100, the first fit is 8 characters at 96 pixels,
            // and the pieces end up as 8, 8 and 4 characters.
            for(int i = s.length()-1;i>0;i--){
                String e = s.substring(0, i);
                if(fm.stringWidth(e)<maxWidth){
                    if(Utils.isNotEmpty(e))
                        strs.add(e);
                    s = s.substring(i);
                    // Resetting i to the remainder length plus one lets the decrement restart the
                    // search at the whole remainder; once the remainder fits, it is added, s
                    // becomes empty and the loop ends.
                    i = s.length()+1;
                }
            }
        }
        // Appends any leftover text that the loop could not split, such as a single character
        // wider than maxWidth.
        if(Utils.isNotEmpty(s)) strs.add(s);
        return strs;
    }

    /**
     * 画点线
     * @param y
     * @param g2d
     * @return
     */
    protected static int drawDottedLine(int y, Graphics2D g2d){
        // The dashes are drawn half a base-font size above y, and the method returns y plus that
        // half; with size 10 they are drawn at y-5 and the method returns y+5. The canvas edge
        // clips the fixed dash string.
        int half = basicFont.getSize()/2;
        g2d.drawString("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", startX, y - half);
        return y+half;
    }

    /**
     * 在y处画一个点，y不变
     * @param g2d
     * @param y
     * @return y
     */
    protected static int emptyLine(Graphics2D g2d, int y){
        // Draws a single pixel at x 0 and does not advance y.
        g2d.drawLine(0,y,0,y);
        return y;
    }

    /**
     * 将文字靠右显示
     * @param s
     * @param y
     * @param g2d
     * @return 下一行的y坐标
     */
    protected static int drawRightLine(String s, int y, Graphics2D g2d){
        if(Utils.isEmpty(s)) return y;
        int strWidth = g2d.getFontMetrics().stringWidth(s);
        // Leaves a 5-pixel margin inside maxWidth.
        int x = maxWidth - strWidth - 5;
        g2d.drawString(s, x+startX, y);
        return nextLint(y, g2d);
    }



    /**
     * widths are percentages of maxWidth and are rescaled in the caller's array, so an array
     * passed a second time is scaled again. Each function in fun supplies the cell text for the
     * column with the same index.
     */
    protected <T> int drawTable(int y, Graphics2D g2d, int[] widths, String[] columnNames, List<T> dataList, Function<T, Object>... fun){
        if(Utils.isEmpty(columnNames) || Utils.isEmpty(fun)) return y;
        FontMetrics fontMetrics = g2d.getFontMetrics();
        int strHeight = fontMetrics.getHeight()+interval;

        for(int i=0;i<widths.length;i++){
            // For example, maxWidth 200 and widths {50,30,20} become {100,60,40}.
            widths[i] = widths[i] * maxWidth / 100;
        }

        int[] xs = new int[widths.length];
        xs[0] = startX;
        for(int i=1;i<widths.length;i++){
            // Each column starts 2 pixels after the sum of the earlier widths; in the example
            // above, xs becomes {startX,102,162}.
            xs[i] = Arrays.stream(Arrays.copyOfRange(widths, 0, i)).sum()+2;
        }
        for(int i=0;i<widths.length-1;i++){
            // Narrows every column except the last by one pixel before the cell text is wrapped.
            widths[i]--;
        }

        y = drawDottedLine( y, g2d);
        for(int i=0;i<columnNames.length;i++){
            g2d.drawString(columnNames[i], xs[i], y);
        }
        y += strHeight;
        y = drawDottedLine(y, g2d);
        int lineMaxHeight = 0;
        // Null rows are skipped without using any vertical space.
        for(T t: dataList){
            if(Objects.isNull(t)){
                continue;
            }
            lineMaxHeight = 0;
            for(int i = 0;i<fun.length;i++){
                String val = Utils.toString(fun[i].apply(t));
                if(!Utils.isEmpty(val)){
                    List<String> strOverflow = strOverflowHandle(widths[i],val,fontMetrics);
                    for(int j=0;j<strOverflow.size();j++){
                        // Wrapped lines of a cell stack downward from the row baseline, one
                        // strHeight apart.
                        int curY = j*strHeight+y;
                        g2d.drawString(strOverflow.get(j), xs[i], curY);
                        if (curY - y > lineMaxHeight){
                            lineMaxHeight = j*strHeight;
                        }
                    }
                }
            }
            // The row advances by its tallest cell; for example, with strHeight 14, a cell wrapped
            // to 3 lines makes lineMaxHeight 28, so y moves down 42.
            y += lineMaxHeight + strHeight;
        }
        y = drawDottedLine(y, g2d);
        return y;
    }

    /**
     * Variant for fixed data. It draws a dotted line only above the header, and the row length
     * decides the layout: one cell is drawn as a plain line, a full-width row follows the column
     * positions, and any other length is laid out in equal slots.
     */
    protected int drawTable(int y, Graphics2D g2d, int[] widths, String[] columnNames, Object[][] data){
        if(Utils.isEmpty(columnNames) || Utils.isEmpty(data)) return y;
        FontMetrics fontMetrics = g2d.getFontMetrics();
        int strHeight = fontMetrics.getHeight()+interval;

        for(int i=0;i<widths.length;i++){
            widths[i] = widths[i] * maxWidth / 100;
        }

        int[] xs = new int[widths.length];
        xs[0] = startX;
        for(int i=1;i<widths.length;i++){
            xs[i] = Arrays.stream(Arrays.copyOfRange(widths, 0, i)).sum()+2;
        }
        for(int i=0;i<widths.length-1;i++){
            widths[i]--;
        }

        y = drawDottedLine( y, g2d);
        for(int i=0;i<columnNames.length;i++){
            g2d.drawString(columnNames[i], xs[i], y);
        }
        y += strHeight;

        for(Object[] columns:data){
            int columnLength = columns.length;
            // Equal slot width for rows whose length differs from widths; for example, maxWidth
            // 200 with 4 cells gives 50-pixel slots.
            int columnWidth = maxWidth / columnLength;
            int columnStartX = startX;
            if(columnLength == 1){
                y = drawOneLine(Utils.toString(columns[0]),y,g2d);
            }
            else if(columnLength != widths.length){
                // Groups the cells: a null following a non-null cell widens that cell's span by
                // one slot. For example, {"a",null,"b"} gives counts {2,1,0}.
                int[] counts = new int[columnLength];
                int j = -1;
                for(int i = 0;i < columnLength;i++){
                    if(columns[i] == null && j >= 0){
                        counts[j] ++;
                    }
                    else {
                        j++;
                        counts[j]++;
                    }
                }
                // Steps i by the span of each group, so {"a",null,"b"} draws "a" at startX and "b"
                // at startX plus two slots plus 1.
                for(int i = 0, g = 0;i < columns.length;i+=counts[g++]){
                    g2d.drawString(Utils.toString(columns[i]), columnStartX, y);
                    columnStartX += columnWidth*counts[g] + 1;
                    if(counts[g] == 0){
                        break;
                    }
                }
                y += strHeight;
            }
            else {
                for(int i=0;i<columns.length;i++){
                    // Null cells in full-width rows are left blank.
                    if(columns[i] != null){
                        g2d.drawString(Utils.toString(columns[i]), xs[i], y);
                    }
                }
                y += strHeight;
            }
        }
        return y;
    }


    /**
     * Draws a ruled grid with explicit pixel sizes whose top-left corner is at x+startX, y.
     * heights[0] is the header row and heights[i+1] is data row i. It returns the y it was given,
     * so the caller must add the total height itself.
     */
    public static int drawTableCustomize(int x,int y, Graphics2D g2d, int[] widths, int[] heights, String[] columnNames, Object[][] data){
        if(Utils.isEmpty(columnNames) || Utils.isEmpty(data)) return y;

        Integer xOffset = 5;
        Integer yOffset = 5;
        Integer startWidth = x+startX;
        Integer startHeight = y;

        int imageWidth = Arrays.stream(widths).sum()+startWidth;
        int imageHeight = Arrays.stream(heights).sum()+startHeight;
        // Draws heights.length+1 horizontal rules, each at the running sum of the earlier row
        // heights.
        for(int j = 0; j < heights.length+1; j++){
            if(j == 0){
                g2d.drawLine(startWidth,startHeight,imageWidth,startHeight);
            }else{
                g2d.drawLine(startWidth,startHeight+Arrays.stream(Arrays.copyOfRange(heights, 0, j)).sum(),imageWidth,startHeight+Arrays.stream(Arrays.copyOfRange(heights, 0, j)).sum());
            }
        }
        // Draws widths.length+1 vertical rules in the same way, using the column widths.
        for(int k = 0; k < widths.length+1; k++){
            if(k == 0){
                g2d.drawLine(startWidth,startHeight,startWidth,imageHeight);
            }else{
                g2d.drawLine(startWidth+Arrays.stream(Arrays.copyOfRange(widths, 0, k)).sum(),startHeight, startWidth+Arrays.stream(Arrays.copyOfRange(widths, 0, k)).sum(), imageHeight);
            }
        }

        int fontSize = g2d.getFont().getSize();
        FontMetrics fontMetrics = g2d.getFontMetrics();
        for(int i = 0; i < columnNames.length; i++){
            int width = fontMetrics.stringWidth(columnNames[i]);
            int sub = widths[i] - width;
            // Centres text in its cell; for example, a cell 80 wide with text 40 wide gives an
            // offset of 20, and a 30-pixel row with a 12-point font puts the baseline 21 below the
            // row top.
            xOffset = sub / 2;
            yOffset = heights[0] / 2 + fontSize / 2;
            g2d.drawString(columnNames[i], startWidth+Arrays.stream(Arrays.copyOfRange(widths, 0, i)).sum()+xOffset, startHeight+yOffset);
        }

        for(int i = 0; i < data.length; i++){
            Object[] datum = data[i];
            for(int i1 = 0; i1 < datum.length; i1++) {
                try {
                    // String.valueOf turns a null cell into the text "null".
                    int width = fontMetrics.stringWidth(String.valueOf(datum[i1]));
                    int sub = widths[i1] - width;
                    xOffset = sub / 2;
                    yOffset = heights[i + 1] / 2 + fontSize / 2;
                    g2d.drawString(String.valueOf(datum[i1]), startWidth + Arrays.stream(Arrays.copyOfRange(widths, 0, i1)).sum() + xOffset, startHeight + Arrays.stream(Arrays.copyOfRange(heights, 0, i + 1)).sum() + yOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return y;
    }

    /**
     * 调整右边距长度
     * @param k
     * @param startWidth
     * @param namewidth
     * @param otherwidth
     * @param imageWidth
     * @return
     */
    private static int getRightMargin(int k, int startWidth, int namewidth, int otherwidth, int imageWidth){
        // Maps divider index k to an x position; for example, with namewidth 100 and otherwidth
        // 40, k 4 gives startWidth+50+100+80. k 9 gives imageWidth-5, and indexes outside 0 to 9
        // give 0.
        int rightLine = 0;
        if(k == 0){
            rightLine = startWidth;
        }
        else if(k == 1){
            rightLine = startWidth+50;
        }
        else if(k == 2){
            rightLine = startWidth+50+namewidth;
        }
        else if(k >= 3 && k < 9){
            rightLine = startWidth+50+namewidth+(k-2)*otherwidth;
        }
        else if(k == 9){
            rightLine = imageWidth-5;
        }
        return rightLine;
    }

    /**
     * 插入图片
     * @param image
     * @param x
     * @param y
     * @param g2d
     * @return
     */
    protected static int drawImage(Image image, int x, int y, Graphics2D g2d, int align, int width, int height){
        // align 1 centres the image within maxWidth, align 2 right-aligns it, and any other value
        // keeps the given x; for example, maxWidth 200 and width 80 centre it at 60 plus startX.
        switch (align){
            case 1:
                x = (maxWidth - width)/2+startX;//居中
                break;
            case 2:
                x = maxWidth-width+startX;//居右
                break;
        }
        g2d.drawImage(image, x, y, width, height, null);
        // The image is scaled to width by height, and the next y leaves twice the interval below
        // it.
        return y+height+interval*2;
    }
    /**
     * 插入图片
     * @param image
     * @param x
     * @param y
     * @param g2d
     * @return
     */
    protected static int drawImage(Image image, int x, int y, Graphics2D g2d){
       // Shortcut that draws a centred 80 by 80 image; the x argument is ignored because centring
       // replaces it.
       return drawImage(image, x, y, g2d,  1,80,80);
    }

    /**
     * Builds the output path under print_image. The grouped cases of the print3, print4, print5,
     * print6 and print7 families put printType into a shared name pattern, and unknown types use
     * printType itself as the file name.
     */
    public static String getImagePath(String printType) {
        String type = "小票";
        switch (printType) {
            case "print1":
                type = "小票";
                return "print_image/" + type + "80_画板 1.png";
            case "print5":
            case "print6":
                type = "单据";
                return "print_image/" + type + "110_画板_" + printType + ".png";
            case "print3":
            case "print3_1":
            case "print3_2":
            case "print31":
            case "print31_1":
            case "print31_2":
                type = "单据";
                return "print_image/" + type + "110_画板_" + printType + ".png";
            case "print4":
            case "print4_1":
                type = "单据";
                return "print_image/" + type + "110_画板_" + printType + ".png";
            case "print7":
            case "print7_1":
                type = "单据";
                return "print_image/" + type + "110_画板_" + printType + ".png";
            case "print11":
                return "print_image/网店80_画板.png";
            case "print12":
                return "print_image/会员80_画板.png";
            default:
                return "print_image/" + printType + ".png";
        }
    }

    /**
     * 生成图片
     *
     * @param printType
     * @param printWidth
     */
    public static void createImage(String printType, String printWidth) {

        // Starts from the 58 layout; any width not listed below keeps that layout, along with
        // whatever startLine was last set.
        Integer width = pager58Size;
        maxWidth = maxSize58;
        startX = 0 ;
        Integer height = MAX_LABEL_SIZE_MM;
        switch (printWidth) {
            case "76":
                width = pager76Size;
                startLine = 15;
                maxWidth = maxSize76;
                height = MAX_LABEL_SIZE_MM;
                break;
            case "80":
                width = pager80Size;
                startLine = 15;
                maxWidth = maxSize80;
                height = MAX_LABEL_SIZE_MM;
                break;
            case "110":
                startLine = 30;
                width = pager110Size;
                maxWidth = maxSize110;
                height = MAX_LABEL_SIZE_MM;
                break;
            case "210":
            case "A4":
                startLine = 30;
                // The wide formats indent content 20 pixels through startX.
                startX = 20;
                width = pagerA4Size;
                maxWidth = maxSizeA4;
                height = MAX_LABEL_SIZE_MM;
                break;
            case "297":
                startLine = 30;
                startX = 20;
                width = pager297Size;
                maxWidth = maxSize297;
                height = MAX_LABEL_SIZE_MM;
                break;
            default:
                break;
        }

        // The canvas is always MAX_LABEL_SIZE_MM pixels tall, whatever the paper width.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bufferedImage.createGraphics(); // 配置画笔信息
        g2d.setBackground(Color.white); // 设置背景颜色
        // clearRect fills with the background colour set on the previous line, giving a white
        // page.
        g2d.clearRect(0, 0, width, height); // 矩形大小
        g2d.setPaint(Color.BLACK); // 设置画笔颜色
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);  // 抗锯齿

        //设置y轴位置，依次向下排
        int nextLine = startLine;
        // The content starts in basicFont, which defalutParams may have replaced.
        g2d.setFont(basicFont);

        // The content template must be set before this call; it receives the first baseline and
        // draws the whole document using the state set above.
        nextLine = Print.contentTemplate.printContent(nextLine, g2d);


        g2d.dispose();
        try {
            // A write failure is only printed, so the caller gets no exception and no result.
            ImageIO.write(bufferedImage, "jpg", new File(getImagePath(printType)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制标签
     *
     * @param paperName  生成图片的文件名
     * @param printWidth
     * @param printHeight
     */
    public static void labelDrawing(String paperName, String printWidth, String printHeight, int pageWidth, Boolean isPreview, Integer direction) {
        // Converts millimetres to pixels at 3.8 per millimetre; for example, a 40 by 30 mm label
        // becomes 152 by 114 pixels, with intValue truncating any fraction.
        px = BigDecimal.valueOf(3.8);
        // Caps each dimension at 1000 mm before conversion.
        BigDecimal widthMm = Utils.parseBigDecimal(printWidth).min(BigDecimal.valueOf(1000));
        BigDecimal heightMm = Utils.parseBigDecimal(printHeight).min(BigDecimal.valueOf(1000));
        Integer widthMultiple = widthMm.multiply(px).intValue();
        // Helpers that centre or wrap text use the full label width as their text area.
        maxWidth = widthMultiple;
        startX = 0;
        Integer heightMultiple = heightMm.multiply(px).intValue();
        BufferedImage bufferedImage = null; // 配置画布信息
        // Directions 0 and 2 swap the canvas dimensions, so the 152 by 114 example becomes a
        // canvas 114 wide and 152 tall.
        if (0 == direction || 2 == direction) {
            //高宽相反
            bufferedImage = new BufferedImage(heightMultiple, widthMultiple, BufferedImage.TYPE_INT_RGB);
        } else {
            bufferedImage = new BufferedImage(widthMultiple, heightMultiple, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g2d = bufferedImage.createGraphics(); // 配置画笔信息
        g2d.setBackground(Color.white); // 设置背景颜色
        if (0 == direction || 2 == direction) {
            //高宽相反
            g2d.clearRect(0, 0, heightMultiple, widthMultiple); // 矩形大小
        } else {
            g2d.clearRect(0, 0, widthMultiple, heightMultiple); // 矩形大小
        }
        g2d.setPaint(Color.BLACK); // 设置画笔颜色
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);  // 抗锯齿

        //设置y轴位置，依次向下排
        int nextLine = startLine;
        g2d.setFont(basicFont);
        // Rotates about the centre of the unswapped label, then shifts by half the size
        // difference; in the example that is 19 pixels on each axis. Content is drawn in label
        // coordinates and comes out turned.
        if (0 == direction) {
            //顺时针旋转90度
            g2d.rotate(Math.PI / 2, widthMultiple / 2, heightMultiple /2);
            g2d.translate((widthMultiple - heightMultiple) / 2, (widthMultiple - heightMultiple) / 2);
        } else if (2 == direction) {
            //逆时针旋转90度
            g2d.rotate(-Math.PI / 2, widthMultiple / 2, heightMultiple /2);
            g2d.translate(-(widthMultiple - heightMultiple) / 2, -(widthMultiple - heightMultiple) / 2);
        } else if (3 == direction) {
            //180度
            g2d.rotate(Math.PI, widthMultiple / 2, heightMultiple /2);
        }
        Print.contentTemplate.printContent(nextLine, g2d);


        g2d.dispose();
        try {
            // The file name comes straight from paperName, and write failures are only printed.
            ImageIO.write(bufferedImage, "jpg", new File(String.format("print_image/%s.png", paperName)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}

/*
 * Lays out and draws a multi-page printed document on a Graphics2D: a header supplied by a
 * subclass, a goods table with optional grid lines, per-page subtotals and an order total, then a
 * footer supplied by a subclass with text blocks and QR images. Every page runs the same doPrint
 * sequence, either as a measuring pass (isPrint false, where draw does nothing) or as a drawing
 * pass. When goods or footer content do not fit, createNextPage clones the page and hands over
 * where to resume: the goods index, the wrapped row inside a cut item, and the set of keys already
 * drawn. In mode 0 the following pages are drawn lower on the same canvas through nextPrint. In
 * other modes a measuring pass returns the next page object and a drawing pass returns null.
 * initPage must run before printing, and print calls initPrint to reset the per-page cursors
 * first.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.google.zxing.WriterException;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.PrintLanguage;
import com.hd.supermarket.util.BarCodeUtil;
import com.hd.supermarket.util.MoneyUtil;
import com.hd.supermarket.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;

import sun.font.FontDesignMetrics;

/**
 * 打印页面，抽象类
 */
public abstract class PrintPage implements Cloneable {

    /**
     * Width, in characters, given to the "备注:" label in printHeaderOrderRemark; the label is
     * justified across this width.
     */
    protected static final int maxTitleChar = 9;
    /**
     * Page height used when no real page length applies; nextPrint treats any page height below
     * this as a fixed-length page and stacks the next page beneath it.
     */
    protected static final int maxHeight = 100000;
    /**
     * Page height that initPage assigns when the configured print width is "A4", together with
     * print mode 1.
     */
    protected static final int a4Height = 822;
    /**
     * Marker key stored in tempPageIndex to flag that the current page is full; isPageEnd tests
     * for it, and doPrint removes it before a following page copies the set.
     */
    protected static final String curPageEndingKey = "curPageEnding";

    /**
     * 技术支持信息
     */
    protected String techInfo = "示例技术支持 40000-00000";
    /**
     * 打印配置
     */
    protected PrintConfig printConfig;

    /**
     * 当前页码，初始值为1
     */
    protected int pageNum = 1;

    /**
     * 打印页面的高度
     */
    protected int pageHeight;
    /**
     * 页面高度是否是自定义
     */
    protected boolean selfHeight;

    /**
     * 默认页面高度
     */
    @JSONField(serialize = false)
    public Integer defaultPageHeight;

    /**
     * 打印页面的宽度
     */
    protected int pageWidth;
    /**
     * 内容打印的开始位置，此方法校准了左右上下边距
     */
    protected Point start;

    /**
     * 商品上下对齐
     */
    protected int goodsAlignBottom = 1;
    /**
     * Padding added above each goods row, the title row, a remark row and the total rows;
     * goodsAlignBottom is the matching padding below them.
     */
    protected int goodsAlignTop = 1;

    /**
     * 打印到边界的尺寸设置
     */
    protected int alignTop;
    /**
     * Page margins chosen by initPage; start already includes alignLeft and alignTop, and the
     * page-end checks subtract margins again from the page height.
     */
    protected int alignBottom;
    protected int alignLeft;
    protected int alignRight;
    /**
     * 结尾留白高度
     */
    private Integer tailWalking;

    /**
     * 商品开始打印的Y轴坐标,这个Y轴需要动态计算得到
     */
    protected int goodsStartY;
    /**
     * 尾部开始打印的Y轴坐标，这个Y轴需要动态计算得到
     */
    protected int footerStartY;

    /**
     * 商品一共有多少条
     */
    protected int goodsSize;

    /**
     * 数组中起打印，表示这一页中第一个打印商品的下标
     */
    protected int goodsIndexStart;
    /**
     * 数组中起止，表示这一页最后一个商品的下标,默认从开始打印的下标开始
     */
    protected int goodsIndexEnd;
    /**
     * 控制一个商品超出一行文本时自动换行后的第一行的开始
     */
    private int goodsRowIndex;
    /**
     * 控制一个商品超出一行文本，自动换行后的开始与结束
     */
    protected int firstGoodsRowStart;
    /**
     * Row inside the current goods item where drawing stopped, or 0 when the item finished;
     * createNextPage copies it to the next page's firstGoodsRowStart and then resumes from the
     * item before goodsIndexEnd.
     */
    protected int firstGoodsRowEnd;
    /**
     * 子页合计
     */
    protected boolean subPageTotalIncludeStart = true;
    /**
     * Tells the following page whether its first item counts in that page's own subtotal; it turns
     * false when an item is cut after some of its rows were counted here.
     */
    protected boolean nextSubPageTotalIncludeStart = true;
    /**
     * Whether the last goods index reached on this page counts in this page's subtotal;
     * printGoodsContent sets it true per item and clears it when only the item's name row fits.
     */
    private boolean subPageTotalIncludeEnd;

    /**
     * Keys of beans drawn on earlier pages, handed over by createNextPage; initPrint copies it
     * into tempPageIndex, so this page's drawing never changes this set.
     */
    protected Set<String> initPageIndex;
    /**
     * Keys drawn so far, including those handed over from earlier pages, plus the page-full
     * marker; text and image blocks whose key is here are skipped.
     */
    protected Set<String> tempPageIndex;
    /**
     * 尾部是否已经开始打印
     */
    protected boolean ending;

    protected int PAGE_80MM_SIZE = 208;
    /**
     * Page width at or below which initPage uses the narrow default margins (6 left and right, 15
     * top and bottom) instead of 28.
     */
    protected int PAGE_110MM_SIZE = 290;
    protected int PAGE_210MM_SIZE = 290;

    //商品表格高度
    private Integer tableHeight;
    //虚线
    private static BasicStroke stroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3.5f, new float[]{6, 6}, 0);

    private void setTableHeight(Integer tableHeight) {
    }

    private Integer getTableHeight() {
        return tableHeight;
    }

    /**
     * 打印页面标题
     *
     * @param g2d
     * @param y
     * @return
     */
    protected int printShopTitle(Graphics2D g2d, int y, boolean isPrint) {
        // Stacks the logo, the shop name and the title from y and returns the lowest bottom plus
        // 2; nextY keeps the logo's bottom, so short text beside the logo cannot end above it.
        int x = this.start.x;
        int nextY = y;
        //打印logo
        if (isPrint(printConfig.getShopLogo())) {
            initShopLogo(x, y);
            nextY = y + printConfig.getShopLogo().getHeight();
            // With logo align 1 the texts start below the logo; otherwise they start 10 px below
            // its top and share its band. Example: y 20 and logo height 66 put the shop name at 86
            // with align 1 and at 30 otherwise; if the texts end above 86, 88 is returned.
            if (printConfig.getShopLogo().getAlign() == 1) {
                y = nextY;
            } else {
                y += 10;
            }
            draw(g2d, printConfig.getShopLogo(), isPrint);
        }
        if (isPrint(printConfig.getShopName())) {
            printConfig.getShopName().setStart(new Point(x, y));
            // Each text block adds its wrapped height at the full content width plus a 10 px gap.
            y = y + printConfig.getShopName().getHeight(g2d.getFont(), this.getContentWidth()) + 10;
            draw(g2d, printConfig.getShopName(), isPrint);
        }
        //title
        if (isPrint(printConfig.getTitleName())) {
            printConfig.getTitleName().setStart(new Point(x, y));
            y = y + printConfig.getTitleName().getHeight(g2d.getFont(), this.getContentWidth()) + 10;
            draw(g2d, printConfig.getTitleName(), isPrint);
        }
        if (nextY > y) {
            y = nextY;
        }
        return y + 2;
    }

    /**
     * 打印页面表头订单备注
     */
    protected int printHeaderOrderRemark(Graphics2D g2d, int y, String text, boolean isPrint) {
        // The remark appears only on the first page.
        if (this.pageNum > 1) {
            return y;
        }
        // A non-empty value is set first so that the isPrint check depends only on the print flag,
        // because isPrint rejects an empty value unless printIfEmpth is on; the real label and
        // text are set below.
        printConfig.getOrderRemark().setValue(":");
        if (!isPrint(printConfig.getOrderRemark())) {
            return y;
        }
        if (Utils.isEmpty(text)) {
            return y;
        }
        String remark = "备注:";
        PrintBean titleBean = printConfig.getOrderRemark();
        // Align 3 spreads the label over maxTitleChar character widths and pins its last two
        // characters (the value ends in a colon) to the right edge, which gives the label column a
        // fixed width.
        titleBean.setAlign(3);
        titleBean.setWidth(Common.getTextLength(g2d.getFont(), maxTitleChar));
        titleBean.setStart(new Point(this.start.x, y));
        titleBean.setValue(remark);
        titleBean.setWordWrap(false);
        int width = titleBean.getWidth();
        int x = titleBean.getStart().x + width;
        // The text takes the rest of the content width, to the right of the label.
        width = this.getContentWidth() - width;
        PrintBean printBean = Utils.deepCopy(titleBean);
        printBean.setAlign(0);
        printBean.setWidth(width);
        printBean.setStart(new Point(x, y));
        printBean.setValue(text);
        // With a fixed goods row count (totalGoodsRow > 0) the text is held to one line with a
        // shrinking font, like the one-line goods cells; otherwise it wraps onto as many lines as
        // it needs.
        if (Utils.greaterZero(this.printConfig.getTotalGoodsRow())) {
            printBean.setWordWrap(false);
            printBean.setMatchFontSize(true);
        } else {
            printBean.setWordWrap(true);
        }
        this.draw(g2d, printBean, isPrint);
        // The label is drawn after the text and takes the text bean's font, so both use one font;
        // the height added is the text's, since the text can span several lines.
        titleBean.setFont(printBean.getFont(g2d.getFont()));
        //打印title
        this.draw(g2d, titleBean, isPrint);
        y += printBean.getHeight(g2d.getFont(), width);
        return y + 5;
    }

    /**
     * 打印页面表头自定义内容
     */
    protected int printHeaderText(Graphics2D g2d, int y, int align, boolean isPrint) {
        // Returns y unchanged when no header entries are configured.
        if (Utils.isEmpty(printConfig.getHeader())) {
            return y;
        }
        int x = this.start.x;
        int tempY = y;
        int maxWidth = this.getContentWidth();
        List<PrintBean> list = new ArrayList<>();
        int i = 0;
        for (PrintBean printBean : printConfig.getHeader()) {
            if (!isPrint(printBean)) {
                continue;
            }
            // A font size of 0 falls back to the basic font's size; the font family comes from the
            // current Graphics2D font.
            int fontSize = printBean.getFontSize() == 0 ? PrintConfig.basicFont.getSize() : printBean.getFontSize();
            align = printBean.getAlign();
            printBean.setFont(new Font(g2d.getFont().getName(), Font.PLAIN, fontSize));

            printBean.setAlign(align);
            printBean.setKey("header_" + i);
            printBean.setWidth(maxWidth);
            printBean.setWordWrap(true);
            String footsText = printBean.getValue();
            // A value containing '>' is split into separate beans, one per piece, and each piece
            // becomes its own block; all pieces keep the same header_i key.
            if (footsText.contains(">")) {
                String[] comluns = footsText.split(">");
                for (String comlun : comluns) {
                    PrintBean deepCopy = Utils.deepCopy(printBean, PrintBean.class);
                    deepCopy.setValue(comlun);

                    list.add(deepCopy);
                }
            } else {
                list.add(printBean);
            }
            i++;
        }
        // A minWidth equal to the content width makes calColumnCount return 1, so
        // printOneRowTextPrintBean stacks the blocks one under another and skips any key already
        // drawn on an earlier page.
        tempY = this.printOneRowTextPrintBean(g2d, tempY, isPrint, list, maxWidth, false);
        return tempY;
    }

    /**
     * 页面尾部通用配置
     */
    protected int printFooterText(Graphics2D g2d, int y, int align, boolean isPrint) {
        // Uses the same layout as printHeaderText for the footer entries, with keys footerText0,
        // footerText1 and so on; the keys in tempPageIndex let a continuation page draw only the
        // entries that did not fit.
        if (Utils.isEmpty(printConfig.getFooter())) {
            return y;
        }
        int tempY = y;
        int maxWidth = this.getContentWidth();
        List<PrintBean> list = new ArrayList<>();
        int i = 0;
        for (PrintBean printBean : printConfig.getFooter()) {
            if (!isPrint(printBean)) {
                continue;
            }
            int fontSize = printBean.getFontSize() == 0 ? PrintConfig.basicFont.getSize() : printBean.getFontSize();
            align = printBean.getAlign();
            printBean.setFont(new Font(g2d.getFont().getName(), Font.PLAIN, fontSize));

            printBean.setAlign(align);
            printBean.setKey("footerText" + i);
            printBean.setWidth(maxWidth);
            printBean.setWordWrap(true);
            String footsText = printBean.getValue();
            if (footsText.contains(">")) {
                String[] comluns = footsText.split(">");
                for (String comlun : comluns) {
                    PrintBean deepCopy = Utils.deepCopy(printBean, PrintBean.class);
                    deepCopy.setValue(comlun);

                    list.add(deepCopy);
                }
            } else {
                list.add(printBean);
            }
            i++;
        }
        tempY = this.printOneRowTextPrintBean(g2d, tempY, isPrint, list, maxWidth, false);
        return tempY;
    }

    /**
     * 尾部图像
     */
    protected String[] getFooterImageKeys() {
        // Image beans are looked up on printConfig by these property names; the entry at index i
        // pairs with the text key at the same index in getFooterImageTextKeys.
        return "invoiceQRCode,wechatQRCodeImage,couponQRCodeImage,otherCodeImg".split(",");
    }

    /**
     * 票据二维码
     */
    protected String getInvoiceQRCodeKey() {
        // Names the image key whose value printFooterImage may replace with a generated invoice QR
        // code.
        return "invoiceQRCode";
    }

    /**
     * 尾部图像下方配置的文字
     */
    protected String[] getFooterImageTextKeys() {
        return "invoiceTxt,txtImg1,txtImg2,txtImg3".split(",");
    }

    /**
     * 打印尾部图像
     */
    protected int printFooterImage(Graphics2D g2d, int y, boolean isPrint) {
        // Variant without an order, so the invoice QR code is never generated.
        return printFooterImage(g2d, y, isPrint, null);
    }


    /**
     * 打印尾部图像
     */
    protected int printFooterImage(Graphics2D g2d, int y, boolean isPrint, GoodsOrderDto goodsOrderDto) {
        // Nothing more is placed once the page has been flagged full.
        if (isPageEnd()) {
            return y;
        }
        y += 5;
        String[] imagekeys = getFooterImageKeys();
        String[] textKeys = getFooterImageTextKeys();
        if (imagekeys == null || imagekeys.length == 0) {
            return y;
        }
        List<PrintBean> imageList = new ArrayList<>();
        Map<String, List<PrintBean>> textMap = new HashMap<>();

        Map<String, String> imageMap = new HashMap<>();

        //初始化数据
        for (int i = 0; i < imagekeys.length; i++) {
            // Beans are read from printConfig by property name; a missing or unprintable image is
            // left out together with its text.
            Object beanObj = Utils.getProperties(this.printConfig, imagekeys[i], null);
            if (beanObj == null) {
                continue;
            }
            PrintBean bean = (PrintBean) beanObj;
            if (!isPrint(bean)) {
                continue;
            }
            //生成带票据信息的二维码
            if (getInvoiceQRCodeKey().equals(imagekeys[i])
                    && goodsOrderDto != null
                    && goodsOrderDto.getType() == StockType.material_purchase_sales
                    && this.printConfig.getPrintTest() == 1) {
                // An invoice is opened only for a material_purchase_sales order with printTest
                // equal to 1, and its returned data and the order's water code are turned into a
                // QR image whose string becomes the bean value; a failed response or an exception
                // while creating the image leaves the image out.
                ResponseDto<String> responseDto = OrderSynchronized.invoiceOpen(goodsOrderDto);
                if (responseDto.isSuccess()) {
                    try {
                        String teachQRCode = BarCodeUtil.createTeachQRCode(responseDto.getData(),
                                goodsOrderDto.getWaterCode());
                        bean.setValue(teachQRCode);
                    }catch (WriterException e){
                        e.printStackTrace();
                        continue;
                    }catch (IOException e){
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // Images are set to type 1 (image) and align 1, so each sits centred in its column;
            // the key ties the image to its text and to tempPageIndex.
            bean.setKey(imagekeys[i]);
            bean.setType(1);
            bean.setAlign(1);
            imageList.add(bean);

            // The matching text is stored only when it is printable; its key is replaced later by
            // per-line keys.
            if (i < textKeys.length) {
                beanObj = Utils.getProperties(this.printConfig, textKeys[i], null);
                bean = (PrintBean) beanObj;
                if (!isPrint(bean)) {
                    continue;
                }
                bean.setKey(imagekeys[i] + "_" + "text");
                List<PrintBean> list = new ArrayList<>();
                list.add(bean);
                textMap.put(imagekeys[i], list);
            }
        }
        if (Utils.isEmpty(imageList)) {
            return y;
        }

        // Each image is a square 12 character widths wide, or 16 when the content width exceeds
        // 400.
        int oneCharWidth = getOneCharWidth(g2d.getFont());
        int imageWidth = oneCharWidth * 12;
        if (getContentWidth() > 400) {
            imageWidth = oneCharWidth * 16;
        }
        // totalCount is how many image-width columns fit and totalCount2 how many columns of an
        // even split across all images fit; the smaller count wins, and the column width is
        // stretched to fill the line. Example: content 200, char 12, image 144, four images:
        // totalCount 200/145 = 1, width (12 + 152/4) - 12 = 38, totalCount2 200/39 = 5, so there
        // is one column of 144 + 56 = 200 and the image sits at x + 28.
        int totalCount = calColumnCount(imageWidth);
        int width = (calColumnWidth(oneCharWidth, imageList.size()) - oneCharWidth);
        int totalCount2 = calColumnCount(width);
        if (totalCount < totalCount2) {
            width = calColumnWidth(imageWidth, totalCount);
        } else {
            totalCount = totalCount2;
        }
        int tempCount = 0;
        int startX = this.start.x;

        // A column is never narrower than the image.
        if (width < imageWidth) {
            width = imageWidth;
        }
        int curY = y;
        int tempY = y;
        int textHeight = 0;
        List<PrintBean> drawList = new ArrayList<>();
        for (PrintBean imageBean : imageList) {
            tempCount++;
            tempY = curY;
            imageBean.setStart(new Point(startX + (width - imageWidth) / 2, curY));
            imageBean.setWidth(imageWidth);
            imageBean.setHeight(imageWidth);

            List<PrintBean> textBeanList = textMap.get(imageBean.getKey());

            // An image already drawn on an earlier page is skipped and takes no height, so its
            // text moves up to the top of the row.
            if (!getTempPageIndex().contains(imageBean.getKey())) {
                tempY = tempY + imageWidth;
                drawList.add(imageBean);
            }

            if (textBeanList != null) {
                PrintBean textBean = textBeanList.get(0);
                textBean.setStart(new Point(startX, tempY));
                textBean.setWidth(width - oneCharWidth - oneCharWidth);
                textBean.setAlign(imageBean.getAlign());
                textBean.setWordWrap(false);
                // The text is split into lines two characters narrower than the column; each line
                // gets the key image_i, so a continuation page draws only lines not yet recorded,
                // and only those lines add height.
                List<String> textList = Common.splitLableText(textBean.getFont(g2d.getFont()), textBean.getValue(), textBean.getWidth(), Short.MAX_VALUE);
                int tempHeight = 0;
                if (textList.size() > 0) {
                    textBeanList.clear();
                    int i = 0;
                    for (String text : textList) {
                        PrintBean temp = Utils.deepCopy(textBean);
                        temp.setValue(text);
                        temp.setKey(imageBean.getKey() + "_" + i);
                        temp.setStart(new Point(temp.getStart().x, textBean.getStart().y + tempHeight));

                        if (!getTempPageIndex().contains(temp.getKey())) {
                            drawList.add(temp);
                            tempHeight = tempHeight + textBean.getRowHeight(g2d.getFont(), 1);
                        }
                        i++;

                    }
                } else {
                    // When splitting yields no lines, the whole bean is kept as one line.
                    if (!getTempPageIndex().contains(textBean.getKey())) {
                        tempHeight = tempHeight + textBean.getRowHeight(g2d.getFont(), 1);
                        drawList.add(textBean);
                    }
                }
                // textHeight keeps the tallest text block in the current row of images.
                textHeight = maxValue(textHeight, tempHeight);
            }

            startX = startX + width + oneCharWidth;

            // After totalCount images, the next row starts back at the left edge, 5 px below the
            // lower of this row's bottom and curY.
            if (tempCount >= totalCount) {
                tempCount = 0;
                curY = maxValue(tempY + textHeight, curY) + 5;
                textHeight = 0;
                startX = this.start.x;
            }

        }
        // Beans are checked against the page bottom one by one; those that fit are drawn and
        // recorded, and the rest flag the page as full and stay unrecorded, so the next page draws
        // them.
        for (PrintBean bean : drawList) {
            if (checkPrint(g2d, bean)) {
                this.draw(g2d, bean, isPrint);
                getTempPageIndex().add(bean.getKey());
            } else {
                setPageEnding();
            }
        }
        // The returned y is the bottom of the last placed image plus the tallest text of its row,
        // or curY if that lies lower on the page.
        y = maxValue(tempY + textHeight, curY);
        return y;
    }

    /**
     * 判断打印块是否可以打印
     *
     * @param g2d
     * @param printBean
     * @return
     */
    private boolean checkPrint(Graphics2D g2d, PrintBean printBean) {
        // A bean fits when its bottom (its explicit height, else its font-based height) stays
        // above the page height minus start.y and both vertical margins, with 10 px more kept free
        // in modes other than 0. Example: A4 height 822, start.y 28 and margins of 28 and 28 give
        // a limit of 738 in mode 0 and 728 otherwise.
        int tempY = printBean.getStart().y + (Utils.greaterZero(printBean.getHeight()) ? printBean.getHeight() :
                printBean.getHeight(g2d.getFont()));
        // A page height of 0 falls back to the configured page height.
        int pageHight = Utils.greaterZero(this.getPageHeight()) ? this.getPageHeight() : printConfig.getPageHeight();
        if (printConfig.getPrintConType() == 0) {
            return tempY < pageHight - this.start.y - this.alignTop - this.alignBottom;
        } else {
            return tempY < pageHight - this.start.y - this.alignTop - this.alignBottom - 10;
        }
    }

    /**
     * 内容打印宽度
     *
     * @return
     */
    protected int getContentWidth() {
        // start.x already includes alignLeft and is subtracted as well. Example: page width 208,
        // margins 6 and startX 0 give start.x 6 and a content width of 208 - 6 - 6 - 6 = 190.
        return this.pageWidth - this.alignLeft - this.alignRight - this.getStart().x;
    }

    /**
     * 内容打印高度
     *
     * @return
     */
    protected int getContentHeight() {
        // Height between the top and bottom margins; unlike the page-end checks, it does not
        // subtract start.
        return this.pageHeight - this.alignTop - this.alignBottom;
    }


    /**
     * 内容打印的开始位置，此方法校准了左上边距
     */
    public void setStart(int startX, int startY) {
        // A non-positive left or top margin defaults to 10 before it is added to the requested
        // start.
        if (alignLeft <= 0) {
            alignLeft = 10;
        }
        if (alignTop <= 0) {
            alignTop = 10;
        }
        this.start = new Point(startX + alignLeft, startY + alignTop);
    }

    private void setAlign() {
    }

    /**
     * 初始化页面logo
     */
    protected void initShopLogo(int x, int y) {
        // The logo is drawn at 75 x 66 (the 50 x 44 base scaled by 3/2 with integer division)
        // inside a box as wide as the content, so drawImage's align places it within the full
        // width.
        int width = 50;
        int height = 44;
        width = width / 2 * 3;
        height = height / 2 * 3;
        printConfig.getShopLogo().setWidth(this.getContentWidth());
        printConfig.getShopLogo().setImageWidth(width);
        printConfig.getShopLogo().setImageHeight(height);
        printConfig.getShopLogo().setHeight(height);
        printConfig.getShopLogo().setStart(new Point(x, y));
        printConfig.getShopLogo().setType(1);
    }

    /**
     * 值打印初始化
     */
    protected void initPage(PrintConfig printConfig, int startX, int startY) {
        // Margins start at 28 and shrink to 6 horizontally and 15 vertically for narrow pages; a
        // configured margin replaces its default when it is positive.
        int alignLeft = 28;
        int alignTop = 28;
        int alignRight = 28;
        int alignBottom = 28;
        if (printConfig.getPageWidth() <= this.PAGE_110MM_SIZE) {
            alignLeft = 6;
            alignTop = 15;
            alignRight = 6;
            alignBottom = 15;
        }
        if (Utils.greaterZero(printConfig.getAlignLeft())) {
            alignLeft = printConfig.getAlignLeft();
        }
        if (Utils.greaterZero(printConfig.getAlignRight())) {
            alignRight = printConfig.getAlignRight();
        }
        if (Utils.greaterZero(printConfig.getAlignTop())) {
            alignTop = printConfig.getAlignTop();
        }
        if (Utils.greaterZero(printConfig.getAlignBottom())) {
            alignBottom = printConfig.getAlignBottom();
        }

        // The print width decides page size and mode. "A4" gives the fixed A4 height and mode 1.
        // "210" and "SELF" use the self width and height multiplied by pageHightPixel, where a
        // height below 100 means an unbounded page and a width below 58 becomes 210, and they keep
        // the existing mode. Any other value is mode 0 with an unbounded height.
        switch (printConfig.getPrintWidth()) {
            case "A4":
                printConfig.setPageHeight(a4Height);
                printConfig.setPrintConType(1);
                break;
            case "210":
            case "SELF":
                if (printConfig.getSelfPrintHeight() < 100) {
                    printConfig.setSelfPrintHeight(0);
                    printConfig.setPageHeight(PrintPage.maxHeight);
                } else {
                    printConfig.setPageHeight(PrintConfig.pageHightPixel.multiply(BigDecimal.valueOf(printConfig.getSelfPrintHeight())).intValue());
                }
                if (printConfig.getSelfPrintWidth() < 58) {
                    printConfig.setSelfPrintWidth(210);
                }
                printConfig.setPageWidth(PrintConfig.pageHightPixel.multiply(BigDecimal.valueOf(printConfig.getSelfPrintWidth())).intValue());
                break;
            default:
                printConfig.setPrintConType(0);
                printConfig.setPageHeight(PrintPage.maxHeight);
        }

        // Page state is reset for a new print: start includes the margins, pageWidth adds startX,
        // and goods printing begins at index 0 on page 1.
        this.printConfig = printConfig;
        this.alignBottom = alignBottom;
        this.alignTop = alignTop;
        this.alignLeft = alignLeft;
        this.alignRight = alignRight;
        this.start = new Point(startX + alignLeft, startY + alignTop);
        this.pageWidth = printConfig.getPageWidth() + startX;
        //定义需要打印区域的高度,不包含x轴
        this.pageHeight = printConfig.getPageHeight();
        // A negative height is rejected; a non-positive config height is then replaced by
        // maxHeight in the config only, after pageHeight has already been copied.
        if (this.pageHeight < 0) {
            throw new RuntimeException("高度设置异常" + this.pageHeight);
        }
        selfHeight = false;
        this.goodsIndexStart = 0;
        pageNum = 1;
        if (this.printConfig.getPageHeight() <= 0) {
            this.printConfig.setPageHeight(PrintPage.maxHeight);
        }

    }

    /**
     * 打印页码
     */
    protected int printPageNum(Graphics2D g2d, int y, boolean isPrint) {
        // Draws "第N页" at the left edge only when the page-number option is on, and moves y down by
        // one text height.
        if (!this.printConfig.isPageLogo()) {
            return y;
        }
        PrintBean printBean = new PrintBean();
        printBean.setValue(String.format("第%d页", this.pageNum));
        printBean.setType(0);
        printBean.setStart(new Point(this.start.x, y));
        printBean.setPrint(true);
        y += printBean.getHeight(g2d.getFont());
        this.draw(g2d, printBean, isPrint);
        return y;
    }

    /**
     * 技术支持信息
     */
    protected int printTechInfo(Graphics2D g2d, int y, boolean isPrint) {
        if (true) {
            return y;
        }
        PrintBean printBean = new PrintBean();
        printBean.setValue(techInfo);
        printBean.setPrint(true);
        printBean.setStart(new Point(this.start.x, y));
        printBean.setType(0);
        printBean.setAlign(2);
        printBean.setWidth(getContentWidth());
        y += printBean.getHeight(g2d.getFont());
        this.draw(g2d, printBean, isPrint);
        return y;
    }

    private PrintPage nextPrint(Graphics2D g2d, int y, boolean isPrint) {
        // Prepares the following page in mode 0 and draws it lower on the same Graphics2D. For
        // fixed-length pages the first page's height becomes defaultPageHeight, page n ends at n
        // times that height, and drawing resumes at the previous page's end plus the top margin.
        // Example: a default of 500 makes page 2 end at 1000 and start at 500 + alignTop. For
        // unbounded pages the next page simply continues below y.
        int preHeight = this.getPageHeight();
        int nextHeight = preHeight;
        int pageNum = this.getPageNum() + 1;
        if (this.getPageHeight() < PrintPage.maxHeight) {
            if (!Utils.greaterZero(this.getDefaultPageHeight())) {
                this.setDefaultPageHeight(this.getPageHeight());
            }
            nextHeight = pageNum * this.getDefaultPageHeight();
            y = preHeight + this.alignTop;
        } else {
            nextHeight = PrintPage.maxHeight;
            y = y + this.alignBottom + this.alignTop;
        }
        // In mode 0, createNextPage resets pageNum and pageHeight through initPrint, so the page
        // number and height are set after it returns.
        PrintPage page = createNextPage();
        if (page == null) {
            return null;
        }
        page.setDefaultPageHeight(this.getDefaultPageHeight());
        page.setPageNum(pageNum);
        page.setPageHeight(nextHeight);
        // Each following page is drawn in turn through doPrint, and the chain ends with null once
        // a page has printed its whole footer.
        return page.doPrint(g2d, y, isPrint);

    }

    /**
     * doPrint
     *
     * @param g2d
     * @param y
     * @param isPrint
     * @return
     */
    private PrintPage doPrint(Graphics2D g2d, int y, boolean isPrint) {

        // A page whose footer has finished produces nothing more.
        if (isEnding()) {
            return null;
        }
        //头部内容
        y = printHeader(g2d, y, isPrint);
        // A header taller than the page would leave no room for goods, so it is rejected.
        if (y > this.pageHeight) {
            throw new RuntimeException("页面高度不能小于页眉的高度");
        }
        //商品内容
        y = printGoods(y, g2d, isPrint);
        // While goods remain, mode 0 continues on the next page below; other modes return the next
        // page only from a measuring pass, and return null from a drawing pass.
        if (this.goodsIndexEnd < this.goodsSize) {
            if (this.printConfig.getPrintConType() == 0) {
                return nextPrint(g2d, y, isPrint);
            } else {
                if (isPrint) {
                    return null;
                }
                return createNextPage();
            }
        } else if (this.goodsIndexEnd == this.goodsSize && this.firstGoodsRowEnd > 0) {
            if (this.printConfig.getPrintConType() == 0) {
                return nextPrint(g2d, y, isPrint);
            } else {
                if (isPrint) {
                    return null;
                }
                return createNextPage();
            }
        } else {
            //尾部打印内容
            y = printFooter(y, g2d, isPrint);

            // The footer counts as finished only if nothing flagged the page as full; otherwise
            // ending stays false, and the next page prints the remaining footer blocks and skips
            // the drawn keys.
            if (!isPageEnd()) {
                this.ending = true;
            }
            //添加留白高度
            y = this.printTailWalking(g2d, y, isPrint);
            // The page-full marker is removed before a following page copies tempPageIndex, so
            // that page does not start out full.
            this.getTempPageIndex().remove(PrintPage.curPageEndingKey);
            if (this.printConfig.getPrintConType() == 0) {
                // In a measuring pass of mode 0, the page height shrinks once to the content
                // actually used plus the margins and 10 px, and the drawing pass then uses that
                // height.
                if (!isPrint && !this.selfHeight) {
                    this.pageHeight = y + this.alignBottom + this.alignTop + 10;
                    this.selfHeight = true;
                }
                return nextPrint(g2d, y, isPrint);
            } else {
                if (isPrint) {
                    return null;
                }
                return createNextPage();
            }

        }
    }

    /**
     * 添加救纸动作
     */
    int printTailWalking(Graphics2D g2d, int y, boolean isPrint) {
        //判断是否是最后一页
        if (!this.isEnding()) {
            return y;
        }
        //判断是否是卷打
        if (this.printConfig.getPrintConType() != 0) {
            return y;
        }
        //是否有留白高度
        if (!Utils.greaterZero(this.getTailWalking())) {
            return y;
        }
        // Extra blank feed after the final footer of a mode 0 print: tailWalking is multiplied by
        // pageHightPixel and added to y and to the page height, and a line bean whose start and
        // end are the same point is placed at that y.
        int height = PrintConfig.pageHightPixel.multiply(new BigDecimal(this.getTailWalking())).intValue();
        y += height;
        this.setPageHeight(y);
        PrintBean bean = createLinePrintBean(this.start.x, y, this.start.x, y);
        this.draw(g2d, bean, isPrint);
        return y;
    }

    public PrintPage print(Graphics2D g2d) {
        // initPrint resets the cursors from goodsIndexStart and initPageIndex, so a page object
        // already run by a measuring pass is drawn again from the same starting point.
        this.initPrint();
        return doPrint(g2d, this.start.y, true);
    }


    /**
     * 打印头部
     *
     * @param g2d
     * @param y
     * @return
     */
    protected abstract int printHeader(Graphics2D g2d, int y, boolean isPrint);

    /**
     * 格式化数量
     */
    protected String formatNumber(BigDecimal value) {
        // Number style 0 removes the thousands separators; any other style keeps the output of
        // Utils.formatNumber.
        switch (this.printConfig.getNumberFormatStyle()) {
            case 0:
                return Utils.formatNumber(value).replaceAll(",", "");
            default:
                return Utils.formatNumber(value);
        }
    }

    /**
     * 格式化金额
     */
    protected String formatMoney(BigDecimal value) {
        // Money style 0 uses the number format without separators and style 2 the money format
        // without separators; style 1 and any other value use the plain money format.
        switch (this.printConfig.getMoneyFormatStyle()) {
            case 0:
                return Utils.formatNumber(value).replaceAll(",", "");
            case 1:
                return Utils.formatMoney(value);
            case 2:
                return Utils.formatMoney(value).replaceAll(",", "");
            default:
                return Utils.formatMoney(value);
        }
    }


    /**
     * 打印尾部金额合计等内容
     *
     * @param y
     * @param g2d
     * @return 设置完所有内容打印完成后的 y轴坐标
     */
    protected abstract int printFooter(int y, Graphics2D g2d, boolean isPrint);

    /**
     * 计算字体真实高度
     *
     * @param font
     * @return
     */
    public static int getFontHeight(Font font) {
        // FontMetrics height: the font's ascent plus descent plus leading.
        return FontDesignMetrics.getMetrics(font).getHeight();
    }

    /**
     * Larger of two Integer values after each passes through Utils.initValue; minValue is the
     * matching smaller-of-two.
     */
    protected static int maxValue(Integer val1, Integer val2) {
        val1 = Utils.initValue(val1);
        val2 = Utils.initValue(val2);
        return val1 > val2 ? val1 : val2;
    }

    protected static int minValue(Integer val1, Integer val2) {
        val1 = Utils.initValue(val1);
        val2 = Utils.initValue(val2);
        return val1 > val2 ? val2 : val1;
    }


    /**
     * 打印商品表格标题
     */
    protected int printGoodsTitle(Graphics2D g2d, int y, List<PrintBean> beans, boolean isPrint) {
        // Titles sit in the same columns as the goods cells: with a table each cell gets one
        // character of left padding and two characters separate the columns, otherwise one.
        // Example: char 12, widths 60 and 40, table on: the titles start at start+12 and start+96.
        // The returned y uses the last column's height plus goodsAlignBottom.
        boolean hasTable = hasTable();
        int startX = this.start.x;
        y += this.goodsAlignTop;
        int tempY = y;
        int tempX = startX;
        int oneCharWidth = getOneCharWidth(g2d.getFont());
        for (PrintBean bean : beans) {
            if (hasTable) {
                tempX += oneCharWidth;
            }
            bean.setStart(new Point(tempX, y));
            bean.setValue(bean.getTitle());
            tempX = tempX + bean.getWidth() + oneCharWidth;
            tempY = y + bean.getHeight(bean.getFont());
            this.draw(g2d, bean, isPrint);
        }
        return tempY + this.goodsAlignBottom;
    }

    /**
     * 打印商品信息
     */
    protected int printGoodsContent(Graphics2D g2d, int y, List<PrintBean> beans, JSONObject goods, int totalGoodsRow, boolean isPrint) {
        // Draws one goods item, possibly only part of its wrapped rows, and keeps the page's row
        // budget in goodsRowIndex. Rows count across items; when an item would exceed
        // totalGoodsRow, it is cut and firstGoodsRowEnd records where the next page resumes.
        int oneCharHeight = getFontHeight(g2d.getFont());
        int oneCharWidth = getOneCharWidth(g2d.getFont());
        int startX = this.start.x;
        y += this.goodsAlignTop;
        int startY = y;
        int tempY = startY;
        int tempX = startX;

        // A missing item draws nothing and returns y after the top padding.
        if (goods == null) {
            return tempY;
        }
        boolean hasTable = hasTable();
        tempX = startX;
        int tempRow = 1;

        // With a table, each wrapped row adds a line gap of getLineHeight(h, h) = h - h/2 - 3 plus
        // the bottom padding; a char height of 16 gives 5 + goodsAlignBottom.
        int lineHeight = hasTable ? getLineHeight(oneCharHeight, oneCharHeight) : 0;
        lineHeight += this.goodsAlignBottom;
        boolean isBreak = false;

        // Only the first item on a page (goodsRowIndex 0) resumes from firstGoodsRowStart; later
        // items start at row 0.
        this.firstGoodsRowEnd = this.goodsRowIndex == 0 ? this.firstGoodsRowStart : 0;
        int rowStart = this.firstGoodsRowEnd;
        if (hasTable) {
            tempX += oneCharWidth;
        }
        this.subPageTotalIncludeEnd = true;
        // With the name on its own line, the name, and the index number when printed, take a first
        // row above the other columns, unless the item is resumed, in which case that row was
        // drawn on the earlier page.
        if (this.printConfig.isGoodsNameOneLine() && this.firstGoodsRowEnd == 0) {
            PrintBean bean = Utils.deepCopy(printConfig.getGoodsName());
            bean.setValue(goods.getString(bean.getKey()));
            if (rowStart > 0) {
                bean.setRowStartIndex(rowStart);
                rowStart = 0;
            } else {
                bean.setRowStartIndex(0);
            }
            bean.setRowEndIndex(1);
            if (this.isPrint(printConfig.getGoodsIndex())) {
                PrintBean goodsIndexBean = Utils.deepCopy(printConfig.getGoodsIndex());
                goodsIndexBean.setValue(goods.getString(goodsIndexBean.getKey()));
                goodsIndexBean.setStart(new Point((hasTable ? tempX : startX), tempY));
                tempX = tempX + goodsIndexBean.getWidth() + (hasTable ? oneCharWidth * 2 : oneCharWidth);
                this.draw(g2d, goodsIndexBean, isPrint);

                bean.setStart(new Point(tempX, tempY));
            }

            bean.setStart(new Point(tempX, tempY));
            // The name row counts as one row of the budget.
            goodsRowIndex = goodsRowIndex + (bean.getRowEndIndex() - bean.getRowStartIndex());
            int curY = tempY + bean.getHeight(bean.getFont(g2d.getFont())) + lineHeight +
                    this.goodsAlignTop;
            tempY = maxValue(curY, tempY);
            this.draw(g2d, bean, isPrint);
        }

        // On a resumed item the name row is not redrawn, but x still moves past the index column
        // so the other cells stay aligned.
        if (this.printConfig.isGoodsNameOneLine() && this.firstGoodsRowEnd > 0) {
            if (this.isPrint(this.printConfig.getGoodsIndex())) {
                tempX = tempX + this.printConfig.getGoodsIndex().getWidth() + ((hasTable ? oneCharWidth * 2 : oneCharWidth));
            }
        }
        // If the rows used so far already meet the budget, the item stops after its name row. The
        // next page receives firstGoodsRowStart 1, which starts the columns at their row 0 without
        // redrawing the name, and the item counts in the next page's subtotal instead of this
        // one's.
        if (goodsRowIndex >= totalGoodsRow) {
            this.nextSubPageTotalIncludeStart = true;
            this.subPageTotalIncludeEnd = false;
            this.firstGoodsRowEnd = 1;
            return tempY - this.goodsAlignTop;
        }
        int goodsY = tempY;
        int maxGoodsLine = 1;
        if (goodsRowIndex < totalGoodsRow) {
            // On a resumed item with a name row, the row counts include that name row, so the
            // column rows start one lower; for example, firstGoodsRowEnd 3 resumes the columns at
            // their row 2.
            if (this.printConfig.isGoodsNameOneLine() && this.firstGoodsRowEnd > 0) {
                rowStart = this.firstGoodsRowEnd - 1;
            }
            tempRow = 0;
            for (PrintBean printBean : beans) {
                // The index number was already drawn on the name row.
                if (printConfig.isGoodsNameOneLine() && printBean == printConfig.getGoodsIndex()) {
                    continue;
                }
                PrintBean bean = Utils.deepCopy(printBean);
                bean.setFont(printBean.getFont());
                bean.setRowStartIndex(rowStart);
                bean.setRowEndIndex(1);
                String value = goods.getString(bean.getKey());
                bean.setValue(value);
                bean.setStart(new Point(tempX, goodsY));
                tempX = tempX + bean.getWidth() + ((hasTable ? oneCharWidth * 2 : oneCharWidth));
                int curY = 0;
                int curRow = bean.getRowEndIndex() - bean.getRowStartIndex();
                // A wrapping cell is measured in rows at its width and is cut if those rows would
                // pass the budget. Example: goodsRowIndex 8, budget 10, 5 rows, not resumed: 13 >
                // 10, so rowEndIndex = 8 + 5 - 10 - 1 = 2, curRow becomes 3 and firstGoodsRowEnd 3
                // (4 with a name row), and the subtotal flags count the item on this page.
                if (bean.isWordWrap()) {
                    curRow = bean.getRowCount(bean.getFont(), bean.getWidth());
                    maxGoodsLine = maxValue(curRow, maxGoodsLine);
                    if (goodsRowIndex + curRow - this.firstGoodsRowEnd > totalGoodsRow) {
                        bean.setRowEndIndex(this.goodsRowIndex + curRow - totalGoodsRow - 1);
                        curRow -= bean.getRowEndIndex();
                        this.firstGoodsRowEnd = curRow;
                        if (this.printConfig.isGoodsNameOneLine()) {
                            firstGoodsRowEnd++;
                        }
                        this.nextSubPageTotalIncludeStart = false;
                        this.subPageTotalIncludeEnd = true;
                        isBreak = true;
                    } else {
                        // When the cell fits, it draws from rowStart to its last row; a resumed
                        // 5-row cell with rowStart 3 draws 2 rows.
                        curRow -= bean.getRowStartIndex();
                        bean.setRowEndIndex(null);
                    }
                    // Height of curRow text rows plus one table line gap between each pair of
                    // rows.
                    int diff = (curRow - 1) * lineHeight;
                    curY = goodsY + bean.getRowHeight(bean.getFont(), curRow) + diff;
                } else {
                    // A one-line cell of a resumed item was drawn on the previous page; drawText
                    // skips its only row, so it adds no height.
                    if (rowStart == 0) {
                        curY = goodsY + bean.getHeight(bean.getFont());
                    }

                }
                tempRow = maxValue(tempRow, curRow);
                tempY = maxValue(curY, tempY);
                this.draw(g2d, bean, isPrint);
            }
        }
        tempY += this.goodsAlignBottom;

        // The tallest cell's row count is charged to the budget; firstGoodsRowEnd goes back to 0
        // unless a cell was cut.
        this.goodsRowIndex += tempRow;
        if (!isBreak) {
            this.firstGoodsRowEnd = 0;
        }
        //打印商品下面的商品附件信息
        if (this.goodsRowIndex < totalGoodsRow) {
            boolean printRemark = true;
            if(this.goodsRowIndex==0 && this.firstGoodsRowStart>0){
                if (this.printConfig.isGoodsNameOneLine()) {
                    firstGoodsRowStart--;
                }
                if(this.firstGoodsRowStart > maxGoodsLine){
                    printRemark = false;
                }
            }
            if(printRemark) {
                int nextY = printGoodsRemarkOneLine(g2d, tempY, isPrint, goods);
                if (nextY > tempY) {
                    this.goodsRowIndex++;
                    tempY = nextY;
                }
            }
        } else if (this.goodsRowIndex >= totalGoodsRow && !isBreak) {
            int nextY = printGoodsRemarkOneLine(g2d, tempY, false, goods);
            if (nextY > tempY) {
                isBreak = true;
                this.firstGoodsRowEnd = maxGoodsLine;
                if (this.printConfig.isGoodsNameOneLine()) {
                    firstGoodsRowEnd++;
                }
                this.nextSubPageTotalIncludeStart = false;
                this.subPageTotalIncludeEnd = true;
            }
            return tempY;
        }

        return tempY;
    }

    /**
     * A goods table means grid lines and cell padding; without one, dotted lines separate the
     * sections.
     */
    private boolean hasTable() {
        return this.printConfig.getGoodsTable() != null
                && this.printConfig.getGoodsTable().isPrint();
    }


    /**
     * 格式化商品数量与单位
     * qtyWithUnit 数量和单位牌位一个字段展示
     * qtyWithUnitSplitChar 数量和单位之间的分割字符
     */
    protected JSONObject initGoodsUnit(JSONObject object) {
        // Merges the unit into the quantity text, written back into the same object, when the unit
        // column is not printed and the qty-with-unit option is on. The keys default to goodsUnit
        // and qty unless the config beans name other keys. Example: qty "3", separator "/" and
        // unit "箱" become "3/箱"; with no separator the two are joined directly.
        if (object == null) {
            return object;
        }
        // When the unit bean passes isPrint, the unit keeps its own cell and nothing is merged.
        if (this.isPrint(this.printConfig.getGoodsUnit())) {
            return object;
        }
        if (!this.printConfig.isQtyWithUnit()) {
            return object;
        }

        String unitKey = "goodsUnit";
        if (this.printConfig.getGoodsUnit() != null && Utils.isNotEmpty(this.printConfig.getGoodsUnit().getKey())) {
            unitKey = this.printConfig.getGoodsUnit().getKey();
        }

        String unit = object.getString(unitKey);

        // An empty unit or quantity leaves the object unchanged.
        if (Utils.isEmpty(unit)) {
            return object;
        }
        String qtyKey = "qty";
        if (this.printConfig.getQty() != null && Utils.isNotEmpty(this.printConfig.getQty().getKey())) {
            qtyKey = this.printConfig.getQty().getKey();
        }

        String qty = object.getString(qtyKey);

        if (Utils.isEmpty(qty)) {
            return object;
        }

        String split = this.printConfig.getQtyWithUnitSplitChar();
        if (split == null) {
            split = "";
        }

        object.put(qtyKey, qty + split + unit);


        return object;
    }

    /**
     * 打印商品信息
     */
    protected int printGoods(int y, Graphics2D g2d, boolean isPrint) {
        // With nothing left to print, only a 5 px gap is added.
        if (this.goodsIndexEnd >= this.goodsSize) {
            return y + 5;
        }
        boolean isStop = false;
        List<PrintBean> beans = this.initGoodsPrintBean(g2d);
        boolean hasTable = hasTable();
        List<PrintBean> tableXLine = new ArrayList<>();
        List<PrintBean> tableYLine = new ArrayList<>();
        int oneCharHeight = PrintPage.getFontHeight(g2d.getFont());
        int oneCharWidth = this.getOneCharWidth(g2d.getFont());
        // Total width is the sum of the column widths plus one character per column, or the full
        // content width with a table.
        int totalWidth = (int) beans.stream().collect(Collectors.summarizingInt(bean -> bean.getWidth())).getSum();
        if (hasTable) {
            totalWidth = this.getContentWidth();
        } else {
            totalWidth += (beans.size() * oneCharWidth);
        }
        int startX = this.start.x;
        int startY = y;
        int tempY = startY;
        // The table's top border sits half a text row above y (getLineHeight). The vertical lines
        // at each column's left edge and at the right edge are created here, and their bottoms are
        // set later to tableHeight.
        if (hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
            startY = tempY;
            y = tempY + oneCharHeight;
            tableYLine.add(this.createLinePrintBean(this.start.x + totalWidth, startY, this.start.x + totalWidth, startY));
            int tempX = startX;
            for (PrintBean bean : beans) {
                tableYLine.add(this.createLinePrintBean(tempX, startY, tempX, startY));
                // Column edges step by the column width plus two characters, matching the cell
                // layout in printGoodsTitle.
                tempX = tempX + bean.getWidth() + oneCharWidth + oneCharWidth;
            }
        }
        tempY = this.printGoodsTitle(g2d, y, beans, isPrint);
        // tableHeight is the y of the last horizontal line; the vertical lines and total rows end
        // there.
        this.tableHeight = 0;
        if (hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
            this.tableHeight = tempY;
            tempY += oneCharHeight;
        } else {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createDottedLinePrintBean(startX, tempY, startX + totalWidth, tempY));
            tempY +=oneCharHeight;
        }
        // Row budget for this page: the configured goods row count or, when there is none,
        // Short.MAX_VALUE, in which case the page-end check below decides.
        int totalGoodsRow = calTotalGoodsRow(g2d, tempY);
        // Makes sure getGoodsIndex() is not null for the comparisons and copies in
        // printGoodsContent.
        if (printConfig.getGoodsIndex() == null) {
            printConfig.setGoodsIndex(new PrintBean());
            printConfig.getGoodsIndex().setValue("0");
        }
        // The budget counts rows from zero on every page.
        this.goodsRowIndex = 0;
        while (this.goodsIndexEnd < this.goodsSize && this.goodsRowIndex < totalGoodsRow) {
            JSONObject goods = this.initGoodsUnit(this.getGoodsObj(this.goodsIndexEnd));
            tempY = printGoodsContent(g2d, tempY, beans, goods, totalGoodsRow, isPrint);
            // The index advances even when the item was cut; createNextPage steps back one item
            // when firstGoodsRowEnd > 0.
            this.goodsIndexEnd++;
            if (hasTable) {
                tempY = this.getLineHeight(tempY, oneCharHeight);
                tableXLine.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
                this.tableHeight = tempY;
                tempY += oneCharHeight;
            } else {
                tempY += 2;
            }

            // Without a fixed row count, the loop stops once the next row would leave no room for
            // the subtotal and total rows that calGoodsBottom reserves.
            int bottom = calGoodsBottom(g2d);
            if (!Utils.greaterZero(this.printConfig.getTotalGoodsRow()) && checkPageEnd(tempY, bottom)) {
                break;
            }
        }
        // With a fixed row count, blank rows fill the rest of the budget, so the table always has
        // the same number of rows; for example, a budget of 10 with 6 rows used adds 4 rows of one
        // goods-font line plus the goods paddings.
        if (Utils.greaterZero(this.printConfig.getTotalGoodsRow())) {
            for (int tempIndex = this.goodsRowIndex; tempIndex < printConfig.getTotalGoodsRow(); tempIndex++) {
                if (printConfig.getGoodsFont() == null) {
                    printConfig.setGoodsFont(new PrintBean());
                }
                tempY = tempY + printConfig.getGoodsFont().getRowHeight(printConfig.getGoodsFont().getFont(g2d.getFont()), 1) + this.goodsAlignBottom + this.goodsAlignTop;
                if (hasTable) {
                    tempY = this.getLineHeight(tempY, oneCharHeight);
                    tableXLine.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
                    this.tableHeight = tempY;
                    tempY += oneCharHeight;
                } else {
                    tempY += 2;
                }
            }
        }
        // endY is a local copy, so the lambda can use the final table bottom.
        int endY = this.tableHeight;

        tableYLine.forEach(bean -> {
            bean.getEnd().setLocation(bean.getEnd().x, endY);
            this.draw(g2d, bean, isPrint);
        });
        // Without a table, a dotted line closes the goods list.
        if (!hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createDottedLinePrintBean(startX, tempY, startX + getContentWidth(), tempY));
            tempY += oneCharHeight;
        }
        //本页合计
        tempY = this.printGoodsPageSubTotal(g2d, tempY, isPrint, totalWidth, this.subPageTotalIncludeStart, this.subPageTotalIncludeEnd, tableXLine, beans);
        // On later pages, once all goods are done, another dotted line separates the subtotal from
        // the order total.
        if (this.pageNum > 1 && this.isGoodsPrintFinish() && !hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createDottedLinePrintBean(startX, tempY, startX + getContentWidth(), tempY));
            tempY += oneCharHeight;
        }
        //合计
        tempY = this.printGoodsTotal(g2d, tempY, isPrint, totalWidth, tableXLine, beans);
        // Without a table, a solid line closes the totals; all horizontal lines are drawn last,
        // once their y values are known.
        if (!hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createLinePrintBean(startX, tempY, startX + getContentWidth(), tempY));
            this.tableHeight = tempY;
            tempY += oneCharHeight;
        }
        tableXLine.forEach(bean -> {
            this.draw(g2d, bean, isPrint);
        });
        return tempY;
    }

    /**
     * 计算商品下面的显示高度
     */
    protected int calGoodsBottom(Graphics2D g2d) {
        // Space to keep below the goods: one default text row, one row for the page subtotal and,
        // when at most one item remains, one row for the order total, each with an extra text row
        // for the table line. Example: height 16, both total rows 18, table on: 16 + 18 + 16 + 18
        // + 16 = 84.
        int height = getFontHeight(g2d.getFont());

        PrintBean goodsFont = this.printConfig.getGoodsFont();
        Font font = g2d.getFont();
        if (goodsFont != null) {
            font = goodsFont.getFont(font);
        }

        boolean hasTable = hasTable();
        PrintBean pageSubtotal = printConfig.getPageSubtotal();

        if (pageSubtotal == null) {
            pageSubtotal = new PrintBean();
        }
        if (pageSubtotal.isPrint()) {
            height = height + pageSubtotal.getRowHeight(pageSubtotal.getFont(font), 1);
            if (hasTable) {
                height = height + PrintPage.getFontHeight(g2d.getFont());
            }
        }

        PrintBean orderTotal = printConfig.getOrderTotal();
        if (orderTotal == null) {
            orderTotal = new PrintBean();
        }
        if (orderTotal.isPrint() && this.goodsIndexEnd >= this.goodsSize - 1) {
            height = height + orderTotal.getRowHeight(orderTotal.getFont(font), 1);
            if (hasTable) {
                height = height + PrintPage.getFontHeight(g2d.getFont());
            }

        }
        return height;
    }

    /**
     * Appends the money-formatted value to the title.
     */
    protected PrintBean initPrintBean(List<PrintBean> list, String key, String title, BigDecimal value) {
        return initPrintBean(list, key, title + this.formatMoney(value));
    }

    /**
     * Binds a config bean found by property name to a value and adds it to the list only when
     * printable. Returns null for a null key, an empty value, a missing property, or a property
     * that is not a PrintBean; the value is set even when the bean is not added.
     */
    protected PrintBean initPrintBean(List<PrintBean> list, String key, String value) {
        if (key == null) {
            return null;
        }
        if (Utils.isEmpty(value)) {
            return null;
        }
        Object object = Utils.getProperties(this.printConfig, key, null);
        if (object == null) {
            return null;
        }
        if (!(object instanceof PrintBean)) {
            return null;
        }
        PrintBean bean = (PrintBean) object;
        if (Utils.isEmpty(bean.getKey())) {
            bean.setKey(key);
        }
        bean.setValue(value);
        if (isPrint(bean)) {
            list.add(bean);
        }
        return bean;
    }

    protected boolean checkPageEnd(int y, int nextHeight) {
        // True when content of height nextHeight starting at y would pass the page height less
        // start.y and the bottom margin. Example: page 500, start.y 15, margin 15 give a limit of
        // 470, so y 450 with 24 more is true.
        return y + nextHeight > (this.getPageHeight() - this.start.y - this.alignBottom);
    }


    /**
     * Created lazily, so equals, hashCode and toString can read it before any print.
     */
    protected synchronized Set<String> getInitPageIndex() {
        if (this.initPageIndex == null) {
            this.initPageIndex = new HashSet<>();
        }
        return this.initPageIndex;
    }

    protected synchronized boolean isPageEnd() {
        // The page-full state lives in tempPageIndex as curPageEndingKey.
        return this.getTempPageIndex().contains(PrintPage.curPageEndingKey);
    }

    protected synchronized void setPageEnding() {
        this.getTempPageIndex().add(PrintPage.curPageEndingKey);
    }

    protected synchronized Set<String> getTempPageIndex() {
        // On first use it copies initPageIndex, so marks made on this page do not change the set
        // handed over from the earlier page.
        if (this.tempPageIndex == null) {
            this.tempPageIndex = Utils.deepCopy(this.getInitPageIndex());
        }
        return this.tempPageIndex;
    }

    /**
     * 打印多行PrintBean
     */
    protected int printOneRowTextPrintBean(Graphics2D g2d, int y, boolean isPrint, List<PrintBean> list, int minWidth, boolean hasLine) {
        // Lays out the blocks in a grid of equal columns at least minWidth wide, skips keys
        // already drawn, and stops at the page end after flagging the page full. The caller's list
        // is cleared afterwards.
        if (isPageEnd()) {
            return y;
        }
        if (Utils.isEmpty(list)) {
            return y;
        }
        int oneCharHeight = PrintPage.getFontHeight(g2d.getFont());
        if (this.checkPageEnd(y, oneCharHeight)) {
            this.setPageEnding();
            return y;
        }
        int totalWidth = getContentWidth();
        int oneCharWidth = getOneCharWidth(g2d.getFont());
        // Example: content 540, char 12, minWidth 216: count 540/217 = 2, and each column is 216 +
        // (540 - 432)/2 = 270 wide.
        int count = this.calColumnCount(minWidth);
        minWidth = calColumnWidth(minWidth);

        int startX = this.start.x;
        List<PrintBean> lineList = new ArrayList<>();
        int tempCount = 0;
        int tempY = y;
        List<PrintBean> drawList = new ArrayList<>();
        for (PrintBean bean : list) {
            if (this.isPageEnd()) {
                break;
            }
            if (getTempPageIndex().contains(bean.getKey())) {
                continue;
            }
            // A block whose bottom plus one more text row would pass the page end flags the page
            // and ends placement, which leaves later blocks for the next page.
            int curY = tempY + bean.getHeight(g2d.getFont());
            if (checkPageEnd(curY, oneCharHeight)) {
                this.setPageEnding();
                break;
            }
            bean.setStart(new Point(startX, tempY));
            bean.setWidth(minWidth);
            startX = startX + bean.getWidth() + oneCharWidth;

            drawList.add(bean);

            // y follows the lowest bottom so far; tempY moves to it only when a row of count
            // blocks is complete.
            y = maxValue(curY, tempY);
            tempCount++;
            if (tempCount >= count) {
                tempY = maxValue(tempY, curY);
                startX = this.start.x;
                tempCount = 0;
                if (checkPageEnd(maxValue(tempY, curY), oneCharHeight)) {
                    this.setPageEnding();
                    break;
                }
            }
        }
        // Keys are recorded only for drawn blocks, so a continuation page draws the rest.
        drawList.forEach(bean -> {
            this.draw(g2d, bean, isPrint);
            this.getTempPageIndex().add(bean.getKey());
        });
        startX = this.start.x;
        // An optional solid line goes under the grid when anything was placed.
        if (hasLine && drawList.size() > 0) {
            tempY = this.getLineHeight(y, oneCharHeight);
            lineList.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
            y = tempY + oneCharHeight + 2;
        }
        list.clear();
        for (PrintBean bean : lineList) {
            this.draw(g2d, bean, isPrint);
        }
        // Flags the page when not even one more text row would fit below.
        if (this.checkPageEnd(y, oneCharHeight)) {
            this.setPageEnding();
        }
        return y;
    }

    /**
     * 获得人员信息
     */
    protected JSONObject getPersonOBj(GoodsOrderDto goodsOrderDto) {
        // The names for the sign-off fields come from the order; the delivery and signer fields
        // are empty, so only their labels print.
        JSONObject json = new JSONObject();
        json.put("personOpenBilling", goodsOrderDto.getPurchaseEmployeeName());
        json.put("personCheck", goodsOrderDto.getReviewEmployeeName());
        json.put("personStoreClerk", goodsOrderDto.getWarehouseKeeperName());
        json.put("personHandled", goodsOrderDto.getHandleEmployeeName());
        json.put("deliveryman", "");
        json.put("personSigner", "");
        return json;
    }


    /**
     * 打印操作人员信息
     */
    protected int printPerson(int y, Graphics2D g2d, boolean isPrint, GoodsOrderDto goodsOrderDto) {
        // Builds labelled sign-off blocks, each added only when its config bean is printable, and
        // lays them out in columns at least 18 characters wide with a line under them.
        JSONObject person = getPersonOBj(goodsOrderDto);
        if (person == null) {
            return y;
        }
        String value;
        String personStoreClerkTitle = "仓管：";
        // The store clerk label is replaced only when the person object carries
        // personStoreClerkTitle.
        if (Utils.isNotEmpty(person.getString("personStoreClerkTitle"))) {
            personStoreClerkTitle = person.getString("personStoreClerkTitle");
        }
        List<PrintBean> list = new ArrayList<>();
        value = person.getString("personOpenBilling");
        this.initPrintBean(list, "personOpenBilling", "开单：" + (Utils.isEmpty(value) ? "" : value));
        value = person.getString("personCheck");
        this.initPrintBean(list, "personCheck", "审核：" + (Utils.isEmpty(value) ? "" : value));
        value = person.getString("personStoreClerk");
        this.initPrintBean(list, "personStoreClerk", personStoreClerkTitle + (Utils.isEmpty(value) ? "" : value));
        value = person.getString("personHandled");
        this.initPrintBean(list, "personHandled", "经手：" + (Utils.isEmpty(value) ? "" : value));
        value = person.getString("deliveryman");
        this.initPrintBean(list, "deliveryman", "送货：" + (Utils.isEmpty(value) ? "" : value));
        value = person.getString("personSigner");
        this.initPrintBean(list, "personSigner", "签收：" + (Utils.isEmpty(value) ? "" : value));
        int oneCharWidth = getOneCharWidth(g2d.getFont());
        return this.printOneRowTextPrintBean(g2d, y, isPrint, list, 6 * 3 * oneCharWidth, true);
    }

    protected int calColumnWidth(int defaulWidth) {
        // Width per column after fitting as many minimum-width columns as possible.
        int count = this.calColumnCount(defaulWidth);
        return this.calColumnWidth(defaulWidth, count);
    }

    /**
     * 列平均分的计算
     *
     * @param defaulWidth 初始化的列宽
     * @param count       计算好的列数
     * @return 重新计算好的列宽
     */
    protected int calColumnWidth(int defaulWidth, int count) {
        // A count of 0 is treated as 1, and leftover content width is shared equally with integer
        // division; for example, content 190, width 60 and count 3 give 60 + 10/3 = 63.
        if (count == 0) {
            count = 1;
        }
        int totalWidth = count * defaulWidth;
        if (totalWidth < this.getContentWidth()) {
            defaulWidth += (this.getContentWidth() - totalWidth) / count;
        }
        return defaulWidth;
    }

    /**
     * 计算列数
     *
     * @param defaulWidth 初试化的列宽,1为列预留出来的空白宽度
     * @return 得到列总数
     */
    protected int calColumnCount(int defaulWidth) {
        // Each column needs its width plus 1 px, and at least one column is returned; content 190
        // and width 60 give 190/61 = 3.
        int count = this.getContentWidth() / (defaulWidth + 1);
        if (count <= 0) {
            count = 1;
        }
        return count;
    }

    /**
     * 获得商品最大打印行数
     */
    protected int calTotalGoodsRow(Graphics2D g2d, int y) {
        // Without a positive configured count, Short.MAX_VALUE makes the budget effectively
        // unlimited.
        return this.printConfig.getTotalGoodsRow() > 0 ? this.printConfig.getTotalGoodsRow() : Short.MAX_VALUE;
    }

    /**
     * 获得商品最大打印行数
     */
    protected int calTotalGoodsRow(Integer goodsSize) {
        // Same rule, falling back to the number of goods.
        return this.printConfig.getTotalGoodsRow() > 0 ? this.printConfig.getTotalGoodsRow() : goodsSize;
    }

    protected int printGoodsOriPriceAndDiscount(Graphics2D g2d, int y, boolean isPrint, JSONObject goods) {
        // Hook for subclasses; here it draws nothing.
        return y;
    }

    /**
     * 一行打印商品备注
     */
    protected int printGoodsRemarkOneLine(Graphics2D g2d, int y, boolean isPrint, JSONObject goods) {
        // Draws the remark under the item's cells as one shrink-to-fit line, starting after the
        // table padding and the index column so it lines up with the first cell. Returns y
        // unchanged when the option is off or the item has no remark.
        if (goods == null) {
            return y;
        }
        if (!this.printConfig.isGoodsRemarkOneLine()) {
            return y;
        }
        String value = goods.getString(this.printConfig.getGoodsRemark().getKey());
        if (Utils.isEmpty(value)) {
            return y;
        }
        PrintBean bean = Utils.deepCopy(this.printConfig.getGoodsRemark());
        bean.setValue(value);
        if (!this.isPrint(bean)) {
            return y;
        }
        y += this.goodsAlignTop;
        int oneCharHeight = getFontHeight(g2d.getFont());
        int lineHeight = hasTable() ? getLineHeight(oneCharHeight, oneCharHeight) : 0;

        lineHeight += this.goodsAlignBottom;
        int tempX = this.start.x;
        int oneCharWidth = this.getOneCharWidth(bean.getFont(g2d.getFont()));
        boolean hasTable = this.printConfig.getGoodsTable() != null &&
                this.printConfig.getGoodsTable().isPrint();
        if (hasTable) {
            tempX += oneCharWidth;
        }
        if (this.isPrint(this.printConfig.getGoodsIndex())) {
            tempX = tempX + this.printConfig.getGoodsIndex().getWidth() +
                    ((hasTable ? oneCharWidth * 2 : oneCharWidth));
        }
        bean.setStart(new Point(tempX, y));
        bean.setWidth(this.getContentWidth());

        // y moves by the text height, the table line gap and the bottom padding, so callers detect
        // a printed remark by a larger y.
        y = y + bean.getHeight(bean.getFont(g2d.getFont())) + lineHeight;
        this.draw(g2d, bean, isPrint);
        return y;
    }

    /**
     * 打印页面商品小计
     */
    protected int printGoodsPageSubTotal(Graphics2D g2d,
                                         int y,
                                         boolean isPrint,
                                         int totalWidth,
                                         boolean includeStart,
                                         boolean includeEnd,
                                         List<PrintBean> tableXline,
                                         List<PrintBean> beans) {
        // A single page has no subtotal, since the order total covers it.
        if (this.pageNum == 1 && this.isGoodsPrintFinish()) {
            return y;
        }
        if (this.printConfig.getPageSubtotal() == null) {
            return y;
        }
        if (this.printConfig.getPageSubtotal().isPrint()) {
            // The range ends are trimmed for cut items: a first item already counted in the
            // previous page's subtotal is left out, and a last item whose rows continue on the
            // next page is left out when includeEnd is false. Example: start 4, end 9, first item
            // counted earlier: getGoodsTotal(5, 9).
            JSONObject sumObj = getGoodsTotal(includeStart ? goodsIndexStart : goodsIndexStart + 1,
                    includeEnd ? goodsIndexEnd : goodsIndexEnd - 1);
            if (sumObj == null) {
                return y;
            }
            y = this.doPrintGoodsTotal(g2d, y, tableXline, isPrint, totalWidth, beans,
                    "本页小计:", this.printConfig.getPageSubtotal(), sumObj);
        }
        return y;
    }


    /**
     * 打印商品小计合计等相关信息
     */
    private int doPrintGoodsTotal(Graphics2D g2d,
                                  int y,
                                  List<PrintBean> tableXLine,
                                  boolean isPrint,
                                  int totalWidth,
                                  List<PrintBean> beans,
                                  String title,
                                  PrintBean totalBean,
                                  JSONObject sumObj) {
        // Draws a total row aligned with the goods columns. Each column's sum comes from sumObj by
        // key and the title goes at the left. With a table, vertical lines are drawn only beside
        // filled cells, from the last horizontal line down to the new bottom line.
        if (sumObj == null) {
            return y;
        }
        y += this.goodsAlignTop;

        int startX = this.start.x;
        int tempY = y;
        int tempX = startX;
        int oneCharWidth = this.getOneCharWidth(g2d.getFont());
        int oneCharHeight = PrintPage.getFontHeight(g2d.getFont());
        // Works on copies, so the shared column beans keep their widths and starts.
        beans = Utils.deepCopy(beans, PrintBean.class);

        boolean hasTable = this.printConfig.getGoodsTable() != null &&
                this.printConfig.getGoodsTable().isPrint();

        List<PrintBean> tableYLine = new ArrayList<>();
        if (hasTable) {
            tableYLine.add(this.createLinePrintBean(startX, tableHeight, startX, tableHeight));
            tableYLine.add(this.createLinePrintBean(startX + totalWidth, tableHeight, startX + totalWidth, tableHeight));
            tempX += oneCharWidth;
        }
        int width = 0;
        boolean printXLine = false;
        boolean isFirst = hasTable;
        int index = 0;
        for (PrintBean printBean : beans) {
            index++;
            String value = sumObj.getString(printBean.getKey());
            if (printXLine) {
                tableYLine.add(this.createLinePrintBean(tempX - oneCharWidth, tableHeight, tempX - oneCharWidth, tableHeight));
            }
            // An empty cell adds its width to width, and the next right-aligned value takes that
            // space over; for example, an empty 60 column followed by a right-aligned 50 cell
            // gives a cell 110 wide starting 60 px further left.
            if (Utils.isEmpty(value)) {
                width += printBean.getWidth();
                printXLine = false;
                tempX = tempX + printBean.getWidth() + (hasTable ? oneCharWidth * 2 : oneCharWidth);
                continue;
            }
            if (isFirst) {
                isFirst = false;
                tableYLine.add(this.createLinePrintBean(tempX - oneCharWidth, tableHeight, tempX - oneCharWidth,tableHeight));
            }
            printXLine = hasTable;
            PrintBean bean = Utils.deepCopy(printBean);
            bean.setRowStartIndex(0);
            bean.setValue(value);
            bean.setFont(totalBean.getFont(g2d.getFont()));
            bean.setWordWrap(false);
            bean.setMatchFontSize(true);
            bean.setStart(new Point(tempX, tempY));
            // When the first column has a value, the title is dropped so the two do not overlap.
            if (index == 1) {
                title = "";
            }
            tempX = tempX + printBean.getWidth() + (hasTable ? oneCharWidth * 2 : oneCharWidth);
            if (width > 0 && bean.getAlign() == 2) {
                bean.setWidth(width + bean.getWidth());
                bean.setStart(new Point(bean.getStart().x - width, bean.getStart().y));
                width = 0;
            }
            this.draw(g2d, bean, isPrint);
        }

        PrintBean titleBean = Utils.deepCopy(totalBean);
        titleBean.setWordWrap(false);
        titleBean.setPrintIfEmpth(true);
        titleBean.setWidth(Common.getTextLength(titleBean.getFont(g2d.getFont()), title));

        titleBean.setStart(new Point(startX + oneCharWidth * 2, tempY));
        titleBean.setAlign(0);
        titleBean.setMatchFontSize(true);
        titleBean.setValue(title);

        // When the amount-in-words option is on, the total amount is shown in Chinese words after
        // the title, at the larger of the title width and 10 characters plus two characters; an
        // unparsable amount reads as zero.
        if (this.printConfig.getOrderAmountUp() != null && this.printConfig.getOrderAmountUp().isPrint()) {
            BigDecimal amount = Utils.parseBigDecimal(sumObj.getString(this.printConfig.getTotalAmount().getKey()));
            if (amount == null) {
                amount = BigDecimal.ZERO;
            }
            PrintBean amountBean = Utils.deepCopy(totalBean);
            amountBean.setWordWrap(false);
            amountBean.setWidth(this.getContentWidth());
            amountBean.setStart(new Point(startX + maxValue(titleBean.getWidth(), oneCharWidth * 10) +
                    oneCharWidth * 2, tempY));
            amountBean.setAlign(0);
            amountBean.setMatchFontSize(true);
            amountBean.setValue(MoneyUtil.toChinese(this.formatMoney(amount)));

            this.draw(g2d,amountBean,isPrint);

        }

        tempY = tempY + titleBean.getHeight(g2d.getFont()) + this.goodsAlignBottom;
        this.draw(g2d, titleBean, isPrint);
        // Closes the row with a line, stretches the vertical lines down to it, and moves
        // tableHeight to it for the next total row.
        if (hasTable) {
            tempY = this.getLineHeight(tempY, oneCharHeight);
            tableXLine.add(this.createLinePrintBean(startX, tempY, startX + totalWidth, tempY));
            this.tableHeight = tempY;
            int endY = tempY;
            tableYLine.forEach(bean -> {
                bean.getEnd().setLocation(bean.getEnd().x, endY);
                this.draw(g2d, bean, isPrint);
            });
            tempY += oneCharHeight;
        }
        return tempY;

    }

    /**
     * 打印合计信息
     */
    protected int printGoodsTotal(Graphics2D g2d, int y,
                                  boolean isPrint,
                                  int totalWidth,
                                  List<PrintBean> tableXline,
                                  List<PrintBean> beans) {
        // The order total appears only once every item, including any cut one, is finished, and it
        // sums all goods from 0 to goodsSize.
        if (!this.isGoodsPrintFinish()) {
            return y;
        }
        if (this.printConfig.getOrderTotal() == null) {
            return y;
        }
        if (this.printConfig.getOrderTotal().isPrint()) {
            JSONObject sumObj = getGoodsTotal(0, this.goodsSize);
            if (sumObj == null) {
                return y;
            }
            y = this.doPrintGoodsTotal(g2d, y, tableXline, isPrint, totalWidth, beans,
                    "合计:", this.printConfig.getOrderTotal(), sumObj);
        }
        return y;
    }


    protected boolean isGoodsPrintFinish() {
        // Finished means no item is left and none is cut part-way.
        return this.goodsIndexEnd >= this.goodsSize && this.firstGoodsRowEnd <= 0;
    }

    protected String getPrintBeanKey(PrintBean bean) {
        return this.getPrintBeanKey(bean, "");
    }


    protected String getPrintBeanKey(PrintBean bean, String defaultKey) {
        // A null default becomes empty; a null bean or an empty key returns the default.
        defaultKey = defaultKey == null ? "" : defaultKey;
        if (bean == null) {
            return defaultKey;
        }
        String key = Utils.initValue(bean.getKey());

        return Utils.isEmpty(key) ? defaultKey : key;
    }

    /**
     * @param y         line上一行y的坐标
     * @param oneHeight 单个汉字的字体高度
     * @return line所在的下一附加虚线的y坐标
     */
    protected int getLineHeight(int y, int oneHeight) {
        // Y of a separator between rows, half a text height plus 3 px above y; y 100 and height 16
        // give 89, and drawLine later adds the bean's text height to both ends.
        return y - (oneHeight / 2) - 3;
    }

    /**
     * draw renders type 2 as a solid line; the bottoms of vertical lines are changed later through
     * getEnd().
     */
    protected PrintBean createLinePrintBean(int startX, int startY, int endX, int endY) {
        PrintBean bean = new PrintBean();
        bean.setStart(new Point(startX, startY));
        bean.setEnd(new Point(endX, endY));
        bean.setType(2);
        bean.setValue("l");
        bean.setPrint(true);
        return bean;
    }

    //虚线
    protected PrintBean createDottedLinePrintBean(int startX, int startY, int endX, int endY){
        // draw renders type 3 with the dashed stroke (6 px on, 6 px off).
        PrintBean bean = new PrintBean();
        bean.setStart(new Point(startX, startY));
        bean.setEnd(new Point(endX, endY));
        bean.setValue("d");
        bean.setType(3);
        bean.setPrint(true);
        return bean;
    }

    /**
     * 商品对象
     */
    protected abstract JSONObject getGoodsObj(int index);

    /**
     * 获得商品合计对象
     */
    protected abstract JSONObject getGoodsTotal(int startIndex, int endIndex);

    protected Map<String, String> getPaymentRecord(List paymentRecords, BigDecimal smallChange) {
        // Totals payments per display name. Records of type 2 are skipped. The name is the custom
        // one, else the method's name, else OTHER's name, translated with a trailing colon.
        // Amounts are rounded half-up to 2 places and summed per name, and the map holds the
        // formatted totals.
        if (paymentRecords == null) {
            paymentRecords = new ArrayList<>();
        }
        Map<String, String> payMap = new HashMap<>();
        Map<String, BigDecimal> sumMap = new HashMap<>();
        PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());
        for (Object object : paymentRecords) {
            PaymentRecord paymentRecord = (PaymentRecord) object;
            if (paymentRecord.getRecordType() == 2) {
                continue;
            }
            String methodName = paymentRecord.getOtherMethodName();
            if (Utils.isEmpty(methodName)) {
                methodName = PaymenRecordDto.getPaymentMethodName(paymentRecord.getPaymentMethod());
            }
            if (Utils.isEmpty(methodName)) {
                methodName = PaymenRecordDto.getPaymentMethodName(PaymentType.OTHER.getId());
            }
            methodName = language.getText(methodName + ":");
            BigDecimal value = BigDecimal.ZERO;
            //具备找零的情况下
            if (paymentRecord.getPaymentMethod() == 0 &&
                    paymentRecord.getRecordType() != 2) {
                // smallChange is added on top of each method 0 record; other methods use a
                // non-zero exchange amount in place of the paid amount.
                value = smallChange.add(paymentRecord.getPaymentAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            } else {
                value = paymentRecord.getPaymentAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
                if (paymentRecord.getMethodExchangeAmount() != null) {
                    if (paymentRecord.getMethodExchangeAmount().compareTo(BigDecimal.ZERO) != 0) {
                        value = paymentRecord.getMethodExchangeAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }

            // Example: two records of one non-zero method, 10.005 and 5, sum to 10.01 + 5.00 =
            // 15.01 under one name.
            BigDecimal oldValue = sumMap.get(methodName);
            if (oldValue != null) {
                value = value.add(oldValue);
            }
            sumMap.put(methodName, value);
            if (language != null) {
                payMap.put(methodName, this.formatMoney(value));
            }
        }
        return payMap;
    }

    protected List<PrintBean> initGoodsPrintBean(Graphics2D g2d) {
        // Columns are worked out once and cached on printConfig, so every page of the document
        // reuses the same beans and widths.
        if (this.printConfig.isInit()) {
            return this.printConfig.getGoodsInitList();
        }
        //打印项目
        List<String> goodsKeys = printConfig.getGoodsKeys();

        List<PrintBean> beans = new ArrayList<>();
        // Columns follow the order of goodsKeys; a key that names no printable PrintBean on the
        // config is skipped.
        for (String key : goodsKeys) {
            Object object = Utils.getProperties(this.printConfig, key, null);
            if (object == null) {
                continue;
            }
            if (!(object instanceof PrintBean)) {
                continue;
            }
            PrintBean printBean = (PrintBean) object;
            if (!printBean.isPrint()) {
                continue;
            }
            printBean.setKey(key);
            String barcodeKey = this.printConfig.getBarcode().getKey();
            // When the session's merchant id equals App.ExtraMerchant.MERCHANT_1, the barcode
            // column is titled "产品型号".
            if (key.equals(barcodeKey) && App.ExtraMerchant.MERCHANT_1.equals(Session.currentSession().getMerchantId())) {
                printBean.setTitle("产品型号");
            }
            beans.add((PrintBean) object);
        }
        PrintBean goodsFont = printConfig.getGoodsFont();
        if (goodsFont == null) {
            goodsFont = new PrintBean();
            goodsFont.setFont(g2d.getFont());
        }
        goodsFont.getFont(g2d.getFont());
        // The name and the remark can go on their own lines only when those beans print; in that
        // case they leave the column list.
        if (printConfig.getGoodsName() != null && !printConfig.getGoodsName().isPrint()) {
            printConfig.setGoodsNameOneLine(false);
        }
        if (printConfig.isGoodsNameOneLine()) {
            beans = beans.stream().filter(bean -> bean != printConfig.getGoodsName()).collect(Collectors.toList());
        }
        if (printConfig.getGoodsRemark() != null && !printConfig.getGoodsRemark().isPrint()) {
            printConfig.setGoodsRemarkOneLine(false);
        }
        if (printConfig.isGoodsRemarkOneLine()) {
            beans = beans.stream().filter(bean -> bean != printConfig.getGoodsRemark()).collect(Collectors.toList());
        }

        boolean hasIndex = this.printConfig.getGoodsIndex() != null && this.printConfig.getGoodsIndex().isPrint();
        int widthIndex = 0;
        // With the name on its own line, the first column after the index and name gets the name's
        // title and a "/" as a prefix to its own title.
        if (printConfig.isGoodsNameOneLine()) {
            for (PrintBean bean : beans) {
                if (bean == printConfig.getGoodsIndex()) {
                    widthIndex++;
                } else if (bean == printConfig.getGoodsName()) {
                    widthIndex++;
                } else {
                    bean.setTitle(printConfig.getGoodsName().getTitle() + "/" + bean.getTitle());
                    break;
                }
            }
        }
        if (beans.size() == 0) {
            printConfig.setInit(true);
            printConfig.setGoodsInitList(beans);
            return beans;
        }
        int totalWidth = 0;
        int zeroCount = 0;
        // Columns with maxChar get the width of that many characters; the others are counted and
        // share what is left.
        for (PrintBean bean : beans) {
            bean.setFont(bean.getFont(goodsFont.getFont()));
            if (Utils.greaterZero(bean.getMaxChar())) {

                bean.setWidth(Common.getTextLength(bean.getFont(), bean.getMaxChar()));
                totalWidth += bean.getWidth();
            } else {
                zeroCount++;
            }
        }
        int oneCharWidth = this.getOneCharWidth(g2d.getFont());
        boolean hasTable = printConfig.getGoodsTable() != null &&
                printConfig.getGoodsTable().isPrint();
        // Gaps: with a table, two characters between columns plus one more; otherwise one
        // character per column.
        if (hasTable) {
            totalWidth = totalWidth + (oneCharWidth * 2 * (beans.size() - 1)) + oneCharWidth;
        } else {
            totalWidth += oneCharWidth * beans.size();
        }
        // Each shared column gets an equal part of the leftover width, but never less than its
        // title's width.
        if (Utils.greaterZero(zeroCount)) {
            int length = getContentWidth() - totalWidth;
            if (length > 0) {
                length = length / zeroCount;
            } else {
                length = 0;
            }
            for (PrintBean bean : beans) {
                if (!Utils.greaterZero(bean.getMaxChar())) {
                    int minWidth = Common.getTextLength(bean.getFont(), bean.getTitle());
                    bean.setWidth(minWidth > length ? minWidth : length);
                    totalWidth += bean.getWidth();
                }
            }
        }
        // Any remaining space is shared in proportion to width, and the last column takes the
        // rounding remainder. Example: content 190, widths 60 and 40, no table: total 124, ratio
        // 66/124, adds 31 and 21, then the last column gets 14 more and ends at 75.
        if (totalWidth < getContentWidth()) {
            double diff = (double) (getContentWidth() - totalWidth) / totalWidth;
            for (PrintBean bean : beans) {
                int add = (int) (bean.getWidth() * diff);
                bean.setWidth(bean.getWidth() + add);
                totalWidth += add;
            }
            if (totalWidth < getContentWidth()) {
                PrintBean bean = beans.get(beans.size() -1);
                bean.setWidth(bean.getWidth() + getContentWidth() - totalWidth);
            }
        }
        // The name line spans the chosen column's width with a table, or the content width less
        // the index width without one, and is held to one shrinking line.
        if (this.printConfig.isGoodsNameOneLine() && this.printConfig.getGoodsName() != null) {
            this.printConfig.getGoodsName().setWordWrap(false);
            this.printConfig.getGoodsName().setWidth(hasTable ? beans.get(widthIndex).getWidth() : getContentWidth());
            this.printConfig.getGoodsName().setMatchFontSize(true);
            if (hasIndex && !hasTable) {
                this.printConfig.getGoodsName().setWidth(this.printConfig.getGoodsName().getWidth() - this.printConfig.getGoodsIndex().getWidth());
            }
        }
        if (this.printConfig.isGoodsRemarkOneLine() && this.printConfig.getGoodsRemark() != null) {
            this.printConfig.getGoodsRemark().setWordWrap(false);
            this.printConfig.getGoodsRemark().setWidth(hasTable ? beans.get(widthIndex).getWidth() : getContentWidth());
            this.printConfig.getGoodsRemark().setMatchFontSize(true);
            if (hasIndex && !hasTable) {
                this.printConfig.getGoodsRemark().setWidth(this.printConfig.getGoodsRemark().getWidth() - this.printConfig.getGoodsIndex().getWidth());
            }
        }

        printConfig.setInit(true);
        printConfig.setGoodsInitList(beans);
        // With a fixed row count, every column is one shrinking line.
        if (printConfig.getTotalGoodsRow() > 0) {
            beans.forEach(bean1 -> {
                bean1.setWordWrap(false);
                bean1.setMatchFontSize(true);
            });
        }
        return beans;
    }

    /**
     * 计算单个汉字的宽度
     *
     * @param font
     * @return
     */
    protected static int getOneCharWidth(Font font) {
        // Width of one character in the font, as measured by Common.getTextLength.
        return Common.getTextLength(font, 1);
    }

    public PrintPage nextPage() {
        // Runs a measuring pass on a small scratch image with the basic font; draw does nothing,
        // so only the layout state and the returned next page matter. No initPrint runs, so the
        // cursors set by initPage or createNextPage are used as they are.
        int width = 100;
        int height = 100;
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        //生成对应Image的Graphics2D
        Graphics2D g2d = bufferedImage.createGraphics();

        g2d.setBackground(Color.white);    // 重设背景色
        g2d.setFont(PrintConfig.basicFont);
        g2d.clearRect(0, 0, width, height); // 通过使用当前绘图表面的背景色进行填充来清除指定的矩形。
        g2d.setPaint(Color.BLACK);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        return doPrint(g2d, this.start.y, false);
    }

    private PrintPage createNextPage() {
        // Returns null once this page has finished its footer. Otherwise the clone starts at
        // goodsIndexEnd, or one item earlier when an item was cut, resumes that item at
        // firstGoodsRowEnd, and gets a copy of the drawn keys. Example: goodsIndexEnd 5 with
        // firstGoodsRowEnd 2 starts the next page at item 4, row 2.
        if (this.isEnding()) {
            return null;
        }
        PrintPage nextPage = null;
        try {
            nextPage = (PrintPage) this.clone();
            nextPage.pageNum = this.pageNum + 1;
            nextPage.goodsIndexStart = this.goodsIndexEnd;
            if (Utils.greaterZero(this.firstGoodsRowEnd)) {
                nextPage.goodsIndexStart = nextPage.goodsIndexStart - 1;
            }
            nextPage.firstGoodsRowStart = this.firstGoodsRowEnd;
            nextPage.subPageTotalIncludeStart = this.nextSubPageTotalIncludeStart;
            if (this.tempPageIndex != null) {
                nextPage.initPageIndex = Utils.deepCopy(this.tempPageIndex);
            }
            // initPrint then sets the copy's cursors and tempPageIndex from these values.
            nextPage.initPrint();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return nextPage;
    }

    /**
     * 标准打印初始化
     */
    private void initPrint() {
        // Mode 0 restarts at page 1 with the default height, because nextPrint numbers the
        // following pages itself after this reset.
        if (this.printConfig.getPrintConType() == 0) {
            this.pageNum = 1;
            if (Utils.greaterZero(this.getDefaultPageHeight())) {
                this.pageHeight = this.getDefaultPageHeight();
            }
            this.setDefaultPageHeight(null);
        }
        // The cursors restart from the page's start values, and tempPageIndex becomes a new copy
        // of initPageIndex.
        this.firstGoodsRowEnd = this.firstGoodsRowStart;
        this.goodsIndexEnd = this.goodsIndexStart;
        this.tempPageIndex = this.initPageIndex;
        this.nextSubPageTotalIncludeStart = true;
        if (this.initPageIndex == null) {
            this.initPageIndex = new HashSet<>();
        }
        this.tempPageIndex = Utils.deepCopy(this.initPageIndex);
        this.ending = false;
    }


    /**
     * 画横线
     *
     * @param g2d
     */
    private static void drawLine(Graphics2D g2d, PrintBean printBean) {
        // The line is drawn one text height below the given y values; the font is switched only
        // for measuring and then restored.
        Font font = g2d.getFont();
        g2d.setFont(printBean.getFont(font));
        g2d.drawLine(printBean.getStart().x, printBean.getStart().y + printBean.getHeight(printBean.getFont(font)),
                printBean.getEnd().x, printBean.getEnd().y + printBean.getHeight(printBean.getFont(font)));
        g2d.setFont(font);
    }


    //画虚线
    private static void drawDottedLine(Graphics2D g2d, PrintBean printBean){
        // Same as drawLine but with the dashed stroke; the font and stroke are restored
        // afterwards.
        Font font = g2d.getFont();
        Stroke oldStoke = g2d.getStroke();
        g2d.setFont(printBean.getFont(font));
        g2d.setStroke(stroke);
        g2d.drawLine(printBean.getStart().x, printBean.getStart().y + printBean.getHeight(printBean.getFont(font)),
                printBean.getEnd().x, printBean.getEnd().y + printBean.getHeight(printBean.getFont(font)));
        g2d.setFont(font);
        g2d.setStroke(oldStoke);
    }


    public void draw(Graphics2D g2d, PrintBean bean, boolean isPrint) {
        // A measuring pass skips all drawing while the layout code runs the same way; types other
        // than 0 to 3 draw nothing.
        if (!isPrint) {
            return;
        }
        switch (bean.getType()) {
            //文本
            case 0:
                drawText(g2d, bean);
                break;
            //绘制图像
            case 1:
                drawImage(g2d, bean);
                break;

            case 2:
                drawLine(g2d, bean);
                break;
            //虚线
            case 3:
                drawDottedLine(g2d, bean);
                break;
        }
    }

    protected static boolean isPrint(PrintBean printBean) {
        // A bean prints when it exists, its print flag is on, and it either has a value or has
        // printIfEmpth set.
        if (printBean == null) {
            return false;
        }
        if (!printBean.isPrint()) {
            return false;
        }
        if (printBean.isPrintIfEmpth()) {
            return true;
        }
        if (Utils.isEmpty(printBean.getValue())) {
            return false;
        }
        return true;
    }

    /**
     * 画文本
     *
     * @param g2d
     */
    private void drawText(Graphics2D g2d, PrintBean printBean) {
        // Draws the text one row per line, with the first baseline one text height below start.
        Font font = g2d.getFont();
        //自定义字体的逻辑
        Font curFont = printBean.getFont(font);
        g2d.setFont(curFont);

        int x = printBean.getStart().x;
        int y = printBean.getStart().y + printBean.getHeight(curFont);
        String value = Utils.initValue(printBean.getValue());
        int width = printBean.getWidth(curFont);
        // A zero width means the content width.
        if (width == 0) {
            width = this.getContentWidth();
        }
        int length = Common.getTextLength(curFont, value);
        // Shrink to fit: the font drops one point at a time until the text fits or the size
        // reaches 4, and the width is written back to the bean.
        if (printBean.isMatchFontSize()) {
            printBean.setWidth(width);
            while (length > width && curFont.getSize() > 4) {
                curFont = curFont.deriveFont(Float.valueOf(curFont.getSize() - 1));
                length = Common.getTextLength(curFont, value);
            }
            g2d.setFont(curFont);
        }
        List<String> list = new ArrayList<>();
        if (length > width) {
            // Text that is too long is split, into as many lines as needed when wrapping, else
            // into one line.
            int size = printBean.isWordWrap() ? Short.MAX_VALUE : 1;
            list = Common.splitLableText(curFont, value, width, size);
        } else {
            list.add(value);
        }

        // Only lines from rowStartIndex up to rowEndIndex are drawn, which lets a goods cell
        // continue on the next page; a missing end means up to the last line.
        int start = Utils.greaterZero(printBean.getRowStartIndex()) ? printBean.getRowStartIndex() : 0;
        int end = Utils.greaterZero(printBean.getRowEndIndex()) ? printBean.getRowEndIndex() : list.size();
        if (end < start) {
            end = start;
        }
        list = list.stream().skip(start).limit(end - start).collect(Collectors.toList());
        int height = printBean.getHeight(curFont);
        for (String s : list) {
            x = printBean.getStart().x;
            length = Common.getTextLength(curFont, s);
            switch (printBean.getAlign()) {
                case 1:
                    //居中打印
                    x += (width - length) / 2;
                    break;
                case 2:
                    //靠右打印
                    x = x + width - length;
                    break;
                case 3:
                    //头尾对齐
                    int lastIndex = 1;
                    // Justify: the last character, or the last two when the value ends in a colon,
                    // is pinned to the right edge, and the others are spaced by rate. Example:
                    // width 108 and "备注:" 36 wide at 12 per character give rate (108 - 24)/(36 -
                    // 24) = 7, so "备" is drawn at x and "注:" at x + 84.
                    if (value.endsWith(":") || value.endsWith("：")) {
                        lastIndex = 2;
                    }
                    int lastLength = Common.getTextLength(curFont, value.substring(value.length() - lastIndex));
                    double rate = (double) (width - lastLength) / (length - lastLength);
                    int lastX = x + width - lastLength;
                    drawString(s, x, y, lastX, rate, g2d);
                    y = y + height;
                    continue;
            }
            g2d.drawString(s, x, y);
            y = y + height;
        }
        g2d.setFont(font);
    }

    private static void drawString(String str, int x, int y, int lastX, double rate, Graphics2D g) {

        // Draws the characters one at a time, stepping each time by the average character width
        // times rate, then puts the remaining tail at lastX.
        String tempStr = new String();
        int orgStringWight = g.getFontMetrics().stringWidth(str);
        int orgStringLength = str.length();
        int tempx = x;
        int tempy = y;

        int lastIndex = 1;
        if (str.endsWith(":") || str.endsWith("：")) {
            lastIndex = 2;
        }
        while (str.length() > lastIndex) {
            tempStr = str.substring(0, 1);
            str = str.substring(1, str.length());
            g.drawString(tempStr, tempx, tempy);
            tempx = (int) (tempx + ((double) orgStringWight / orgStringLength * rate));
        }
        g.drawString(str, lastX, tempy);
    }

    /**
     * 绘制图像
     *
     * @param g2d
     */
    private static void drawImage(Graphics2D g2d, PrintBean printBean) {

        // The bean's width and height form the box. An image width of 0, or one wider than the
        // box, takes the box width; an image height of 0 takes the box height. Align 1 centres the
        // image and align 2 right-aligns it within the box.
        int x = printBean.getStart().x;
        int y = printBean.getStart().y;
        int width = printBean.getWidth();
        int height = printBean.getHeight();
        int imageWidth = printBean.getImageWidth();
        int imageHeight = printBean.getImageHeight();

        if (imageWidth == 0 || imageWidth > width) {
            imageWidth = width;
        }
        if (imageHeight == 0) {
            imageHeight = height;
        }
        switch (printBean.getAlign()) {
            //居中打印
            case 1:
                x += (width - imageWidth) / 2;
                break;
            //靠右打印
            case 2:
                x += width - imageWidth;
                break;
            default:
                break;
        }
        // ImageIcon(String) loads the image from the file named by the bean's value.
        g2d.drawImage(new ImageIcon(printBean.getValue()).getImage(), x, y, imageWidth, imageHeight, null);
    }


    public String getTechInfo() {
        return this.techInfo;
    }

    public PrintConfig getPrintConfig() {
        return this.printConfig;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public boolean isSelfHeight() {
        return this.selfHeight;
    }

    public Integer getDefaultPageHeight() {
        return this.defaultPageHeight;
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public Point getStart() {
        return this.start;
    }

    public int getGoodsAlignBottom() {
        return this.goodsAlignBottom;
    }

    public int getGoodsAlignTop() {
        return this.goodsAlignTop;
    }

    public int getAlignTop() {
        return this.alignTop;
    }

    public int getAlignBottom() {
        return this.alignBottom;
    }

    public int getAlignLeft() {
        return this.alignLeft;
    }

    public int getAlignRight() {
        return this.alignRight;
    }

    public Integer getTailWalking() {
        return this.tailWalking;
    }

    public int getGoodsStartY() {
        return this.goodsStartY;
    }

    public int getFooterStartY() {
        return this.footerStartY;
    }

    public int getGoodsSize() {
        return this.goodsSize;
    }

    public int getGoodsIndexStart() {
        return this.goodsIndexStart;
    }

    public int getGoodsIndexEnd() {
        return this.goodsIndexEnd;
    }

    public int getGoodsRowIndex() {
        return this.goodsRowIndex;
    }

    public int getFirstGoodsRowStart() {
        return this.firstGoodsRowStart;
    }

    public int getFirstGoodsRowEnd() {
        return this.firstGoodsRowEnd;
    }

    public boolean isSubPageTotalIncludeStart() {
        return this.subPageTotalIncludeStart;
    }

    public boolean isNextSubPageTotalIncludeStart() {
        return this.nextSubPageTotalIncludeStart;
    }

    public boolean isSubPageTotalIncludeEnd() {
        return this.subPageTotalIncludeEnd;
    }

    public boolean isEnding() {
        return this.ending;
    }

    public int getPAGE_80MM_SIZE() {
        return this.PAGE_80MM_SIZE;
    }

    public int getPAGE_110MM_SIZE() {
        return this.PAGE_110MM_SIZE;
    }

    public int getPAGE_210MM_SIZE() {
        return this.PAGE_210MM_SIZE;
    }

    public void setTechInfo(final String techInfo) {
        this.techInfo = techInfo;
    }

    public void setPrintConfig(final PrintConfig printConfig) {
        this.printConfig = printConfig;
    }

    public void setPageNum(final int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageHeight(final int pageHeight) {
        // The page-end checks read this value directly, so a new height changes where the next
        // doPrint call cuts the page.
        this.pageHeight = pageHeight;
    }

    public void setSelfHeight(final boolean selfHeight) {
        this.selfHeight = selfHeight;
    }

    public void setDefaultPageHeight(final Integer defaultPageHeight) {
        // nextPrint derives the following page heights from this value; in mode 0, initPrint
        // restores pageHeight from it and then clears it.
        this.defaultPageHeight = defaultPageHeight;
    }

    public void setPageWidth(final int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setStart(final Point start) {
        this.start = start;
    }

    public void setGoodsAlignBottom(final int goodsAlignBottom) {
        this.goodsAlignBottom = goodsAlignBottom;
    }

    public void setGoodsAlignTop(final int goodsAlignTop) {
        this.goodsAlignTop = goodsAlignTop;
    }

    public void setAlignTop(final int alignTop) {
        this.alignTop = alignTop;
    }

    public void setAlignBottom(final int alignBottom) {
        this.alignBottom = alignBottom;
    }

    public void setAlignLeft(final int alignLeft) {
        this.alignLeft = alignLeft;
    }

    public void setAlignRight(final int alignRight) {
        this.alignRight = alignRight;
    }

    public void setTailWalking(final Integer tailWalking) {
        this.tailWalking = tailWalking;
    }

    public void setGoodsStartY(final int goodsStartY) {
        this.goodsStartY = goodsStartY;
    }

    public void setFooterStartY(final int footerStartY) {
        this.footerStartY = footerStartY;
    }

    public void setGoodsSize(final int goodsSize) {
        this.goodsSize = goodsSize;
    }

    public void setGoodsIndexStart(final int goodsIndexStart) {
        this.goodsIndexStart = goodsIndexStart;
    }

    public void setGoodsIndexEnd(final int goodsIndexEnd) {
        this.goodsIndexEnd = goodsIndexEnd;
    }

    public void setGoodsRowIndex(final int goodsRowIndex) {
        this.goodsRowIndex = goodsRowIndex;
    }

    public void setFirstGoodsRowStart(final int firstGoodsRowStart) {
        this.firstGoodsRowStart = firstGoodsRowStart;
    }

    public void setFirstGoodsRowEnd(final int firstGoodsRowEnd) {
        this.firstGoodsRowEnd = firstGoodsRowEnd;
    }

    public void setSubPageTotalIncludeStart(final boolean subPageTotalIncludeStart) {
        this.subPageTotalIncludeStart = subPageTotalIncludeStart;
    }

    public void setNextSubPageTotalIncludeStart(final boolean nextSubPageTotalIncludeStart) {
        this.nextSubPageTotalIncludeStart = nextSubPageTotalIncludeStart;
    }

    public void setSubPageTotalIncludeEnd(final boolean subPageTotalIncludeEnd) {
        this.subPageTotalIncludeEnd = subPageTotalIncludeEnd;
    }

    public void setInitPageIndex(final Set<String> initPageIndex) {
        // initPrint copies this set into tempPageIndex, so printing reads it without writing to
        // it.
        this.initPageIndex = initPageIndex;
    }

    public void setTempPageIndex(final Set<String> tempPageIndex) {
        this.tempPageIndex = tempPageIndex;
    }

    public void setEnding(final boolean ending) {
        this.ending = ending;
    }

    public void setPAGE_80MM_SIZE(final int PAGE_80MM_SIZE) {
        this.PAGE_80MM_SIZE = PAGE_80MM_SIZE;
    }

    public void setPAGE_110MM_SIZE(final int PAGE_110MM_SIZE) {
        this.PAGE_110MM_SIZE = PAGE_110MM_SIZE;
    }

    public void setPAGE_210MM_SIZE(final int PAGE_210MM_SIZE) {
        this.PAGE_210MM_SIZE = PAGE_210MM_SIZE;
    }

    public boolean equals(final Object o) {
        // Compares every field, including tableHeight; reading initPageIndex and tempPageIndex
        // through their getters creates them when they are null, so a comparison can change a
        // page's state.
        if (o == this) return true;
        if (!(o instanceof PrintPage)) return false;
        final PrintPage other = (PrintPage) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$techInfo = this.getTechInfo();
        final Object other$techInfo = other.getTechInfo();
        if (this$techInfo == null ? other$techInfo != null : !this$techInfo.equals(other$techInfo)) return false;
        final Object this$printConfig = this.getPrintConfig();
        final Object other$printConfig = other.getPrintConfig();
        if (this$printConfig == null ? other$printConfig != null : !this$printConfig.equals(other$printConfig))
            return false;
        if (this.getPageNum() != other.getPageNum()) return false;
        if (this.getPageHeight() != other.getPageHeight()) return false;
        if (this.isSelfHeight() != other.isSelfHeight()) return false;
        final Object this$defaultPageHeight = this.getDefaultPageHeight();
        final Object other$defaultPageHeight = other.getDefaultPageHeight();
        if (this$defaultPageHeight == null ? other$defaultPageHeight != null : !this$defaultPageHeight.equals(other$defaultPageHeight))
            return false;
        if (this.getPageWidth() != other.getPageWidth()) return false;
        final Object this$start = this.getStart();
        final Object other$start = other.getStart();
        if (this$start == null ? other$start != null : !this$start.equals(other$start)) return false;
        if (this.getGoodsAlignBottom() != other.getGoodsAlignBottom()) return false;
        if (this.getGoodsAlignTop() != other.getGoodsAlignTop()) return false;
        if (this.getAlignTop() != other.getAlignTop()) return false;
        if (this.getAlignBottom() != other.getAlignBottom()) return false;
        if (this.getAlignLeft() != other.getAlignLeft()) return false;
        if (this.getAlignRight() != other.getAlignRight()) return false;
        final Object this$tailWalking = this.getTailWalking();
        final Object other$tailWalking = other.getTailWalking();
        if (this$tailWalking == null ? other$tailWalking != null : !this$tailWalking.equals(other$tailWalking))
            return false;
        if (this.getGoodsStartY() != other.getGoodsStartY()) return false;
        if (this.getFooterStartY() != other.getFooterStartY()) return false;
        if (this.getGoodsSize() != other.getGoodsSize()) return false;
        if (this.getGoodsIndexStart() != other.getGoodsIndexStart()) return false;
        if (this.getGoodsIndexEnd() != other.getGoodsIndexEnd()) return false;
        if (this.getGoodsRowIndex() != other.getGoodsRowIndex()) return false;
        if (this.getFirstGoodsRowStart() != other.getFirstGoodsRowStart()) return false;
        if (this.getFirstGoodsRowEnd() != other.getFirstGoodsRowEnd()) return false;
        if (this.isSubPageTotalIncludeStart() != other.isSubPageTotalIncludeStart()) return false;
        if (this.isNextSubPageTotalIncludeStart() != other.isNextSubPageTotalIncludeStart()) return false;
        if (this.isSubPageTotalIncludeEnd() != other.isSubPageTotalIncludeEnd()) return false;
        final Object this$initPageIndex = this.getInitPageIndex();
        final Object other$initPageIndex = other.getInitPageIndex();
        if (this$initPageIndex == null ? other$initPageIndex != null : !this$initPageIndex.equals(other$initPageIndex))
            return false;
        final Object this$tempPageIndex = this.getTempPageIndex();
        final Object other$tempPageIndex = other.getTempPageIndex();
        if (this$tempPageIndex == null ? other$tempPageIndex != null : !this$tempPageIndex.equals(other$tempPageIndex))
            return false;
        if (this.isEnding() != other.isEnding()) return false;
        final Object this$tableHeight = this.getTableHeight();
        final Object other$tableHeight = other.getTableHeight();
        if (this$tableHeight == null ? other$tableHeight != null : !this$tableHeight.equals(other$tableHeight))
            return false;
        if (this.getPAGE_80MM_SIZE() != other.getPAGE_80MM_SIZE()) return false;
        if (this.getPAGE_110MM_SIZE() != other.getPAGE_110MM_SIZE()) return false;
        if (this.getPAGE_210MM_SIZE() != other.getPAGE_210MM_SIZE()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        // Lets a subclass refuse equality with other types, which keeps equals symmetric.
        return other instanceof PrintPage;
    }

    public int hashCode() {
        // Uses the same fields as equals, with prime 59, 43 for null and 79 or 97 for booleans;
        // like equals, it may create the page index sets.
        final int PRIME = 59;
        int result = 1;
        final Object $techInfo = this.getTechInfo();
        result = result * PRIME + ($techInfo == null ? 43 : $techInfo.hashCode());
        final Object $printConfig = this.getPrintConfig();
        result = result * PRIME + ($printConfig == null ? 43 : $printConfig.hashCode());
        result = result * PRIME + this.getPageNum();
        result = result * PRIME + this.getPageHeight();
        result = result * PRIME + (this.isSelfHeight() ? 79 : 97);
        final Object $defaultPageHeight = this.getDefaultPageHeight();
        result = result * PRIME + ($defaultPageHeight == null ? 43 : $defaultPageHeight.hashCode());
        result = result * PRIME + this.getPageWidth();
        final Object $start = this.getStart();
        result = result * PRIME + ($start == null ? 43 : $start.hashCode());
        result = result * PRIME + this.getGoodsAlignBottom();
        result = result * PRIME + this.getGoodsAlignTop();
        result = result * PRIME + this.getAlignTop();
        result = result * PRIME + this.getAlignBottom();
        result = result * PRIME + this.getAlignLeft();
        result = result * PRIME + this.getAlignRight();
        final Object $tailWalking = this.getTailWalking();
        result = result * PRIME + ($tailWalking == null ? 43 : $tailWalking.hashCode());
        result = result * PRIME + this.getGoodsStartY();
        result = result * PRIME + this.getFooterStartY();
        result = result * PRIME + this.getGoodsSize();
        result = result * PRIME + this.getGoodsIndexStart();
        result = result * PRIME + this.getGoodsIndexEnd();
        result = result * PRIME + this.getGoodsRowIndex();
        result = result * PRIME + this.getFirstGoodsRowStart();
        result = result * PRIME + this.getFirstGoodsRowEnd();
        result = result * PRIME + (this.isSubPageTotalIncludeStart() ? 79 : 97);
        result = result * PRIME + (this.isNextSubPageTotalIncludeStart() ? 79 : 97);
        result = result * PRIME + (this.isSubPageTotalIncludeEnd() ? 79 : 97);
        final Object $initPageIndex = this.getInitPageIndex();
        result = result * PRIME + ($initPageIndex == null ? 43 : $initPageIndex.hashCode());
        final Object $tempPageIndex = this.getTempPageIndex();
        result = result * PRIME + ($tempPageIndex == null ? 43 : $tempPageIndex.hashCode());
        result = result * PRIME + (this.isEnding() ? 79 : 97);
        final Object $tableHeight = this.getTableHeight();
        result = result * PRIME + ($tableHeight == null ? 43 : $tableHeight.hashCode());
        result = result * PRIME + this.getPAGE_80MM_SIZE();
        result = result * PRIME + this.getPAGE_110MM_SIZE();
        result = result * PRIME + this.getPAGE_210MM_SIZE();
        return result;
    }

    public String toString() {
        // Also goes through the index getters, so it may create those sets.
        return "PrintPage(techInfo=" + this.getTechInfo() + ", printConfig=" + this.getPrintConfig() + ", pageNum=" + this.getPageNum() + ", pageHeight=" + this.getPageHeight() + ", selfHeight=" + this.isSelfHeight() + ", defaultPageHeight=" + this.getDefaultPageHeight() + ", pageWidth=" + this.getPageWidth() + ", start=" + this.getStart() + ", goodsAlignBottom=" + this.getGoodsAlignBottom() + ", goodsAlignTop=" + this.getGoodsAlignTop() + ", alignTop=" + this.getAlignTop() + ", alignBottom=" + this.getAlignBottom() + ", alignLeft=" + this.getAlignLeft() + ", alignRight=" + this.getAlignRight() + ", tailWalking=" + this.getTailWalking() + ", goodsStartY=" + this.getGoodsStartY() + ", footerStartY=" + this.getFooterStartY() + ", goodsSize=" + this.getGoodsSize() + ", goodsIndexStart=" + this.getGoodsIndexStart() + ", goodsIndexEnd=" + this.getGoodsIndexEnd() + ", goodsRowIndex=" + this.getGoodsRowIndex() + ", firstGoodsRowStart=" + this.getFirstGoodsRowStart() + ", firstGoodsRowEnd=" + this.getFirstGoodsRowEnd() + ", subPageTotalIncludeStart=" + this.isSubPageTotalIncludeStart() + ", nextSubPageTotalIncludeStart=" + this.isNextSubPageTotalIncludeStart() + ", subPageTotalIncludeEnd=" + this.isSubPageTotalIncludeEnd() + ", initPageIndex=" + this.getInitPageIndex() + ", tempPageIndex=" + this.getTempPageIndex() + ", ending=" + this.isEnding() + ", tableHeight=" + this.getTableHeight() + ", PAGE_80MM_SIZE=" + this.getPAGE_80MM_SIZE() + ", PAGE_110MM_SIZE=" + this.getPAGE_110MM_SIZE() + ", PAGE_210MM_SIZE=" + this.getPAGE_210MM_SIZE() + ")";
    }
}

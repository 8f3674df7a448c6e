/*
 * Each entry point builds a PrintContentTemplate, a drawing function that takes a starting y and
 * returns the y below its last line, and sends it to every printer of one type in the settings.
 * The static contentTemplate is the single slot read by print, printUsb and PrintStyle's image and
 * label drawing. For that reason, each write to it and the print that uses it happen inside
 * synchronized(PagePrint.class); Java locks are re-entrant, so print can take the lock again.
 * Because print first calls PagePrint.paperParams with each printer's width and offset, a template
 * is drawn anew for every printer.
 */
package com.hd.supermarket.printer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ApplicationContextProvider;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.ShiftRecordEntity;
import com.hd.supermarket.model.dto.ChangeShiftPrintDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.dto.RowDataDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.ShiftRecordDto;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.selfprint.PrintBean;
import com.hd.supermarket.printer.selfprint.PrintConfig;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.service.impl.stock.MaterialPurchaseService;
import com.hd.supermarket.service.impl.stock.PurchaseReservationService;
import com.hd.supermarket.service.impl.stock.StockInventoryService;
import com.hd.supermarket.service.impl.stock.StockLossService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.print.PrintService;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打印基类与打印入口。
 * <p>
 * 小票类内容(收银小票、会员凭证、交班单、开票二维码)用 PrintStyle 的绘制方法按 PrintConfig 模板组成
 * contentTemplate，再经 PagePrint 的打印任务(或免驱 USB 打印)发到设置里该类型的每台打印机；
 * 网店订单和库存备份交给 PagePrint；进销存单据交给 selfprint.Printer；标签按标签模板在标签纸上排版。
 */
public class Print {

    protected static final Logger log = LoggerFactory.getLogger(Print.class);

    /**
     * 当前要输出的内容；print、PrintStyle.createImage 和 PrintStyle.labelDrawing 都画它
     */
    public static PrintContentTemplate contentTemplate;

    /**
     * 模拟收银时置为 true：小票标题标明"模拟收银"
     */
    public static volatile boolean simulatePrintMode = false;

    /**
     * 打印机类型，PrinterSettingModel.printTypeStr 的下标
     */
    private static final int RECEIPT_PRINTER = 0;
    /**
     * The values 0 to 4 also index PrinterSettingModel.printTypeStr in the log messages of
     * printToAll and goodsLabelPrint, so any new type must stay within that array.
     */
    public static final int BILL_PRINTER = 1;
    private static final int LABEL_PRINTER = 2;
    private static final int ONLINE_PRINTER = 3;
    private static final int WEIGHT_LABEL_PRINTER = 4;

    // ---------------------------------------------------------------- 基础

    protected static String formatNumber(String value) {
        // Empty input, or text that parseBigDecimal returns as null, passes through
        // Utils.initValue unchanged; a parsed number is formatted by Utils.formatNumber, and any
        // commas in the result are stripped.
        BigDecimal number = Utils.isEmpty(value) ? null : Utils.parseBigDecimal(value);
        return number == null ? Utils.initValue(value) : Utils.formatNumber(number).replace(",", "");
    }

    /**
     * Same fallback as formatNumber, but parsed values are formatted by Utils.formatMoney before
     * the commas are removed.
     */
    protected static String formatMoney(String value) {
        BigDecimal number = Utils.isEmpty(value) ? null : Utils.parseBigDecimal(value);
        return number == null ? Utils.initValue(value) : Utils.formatMoney(number).replace(",", "");
    }

    /**
     * Every printer lookup in this class reads from this one list of settings.
     */
    protected static List<PrinterSettingModel> getPrinterMsg() {
        return PagePrint.getPrinterMsg();
    }

    /**
     * 设置里某一类型的打印机
     */
    public static List<PrinterSettingModel> getPrinters(int printType) {
        // Keeps the order of the settings; an empty result means no printer of that type, and the
        // callers then print nothing.
        List<PrinterSettingModel> printers = new ArrayList<>();
        for (PrinterSettingModel printer : getPrinterMsg()) {
            if (Utils.initValue(printer.getPrintType()) == printType) {
                printers.add(printer);
            }
        }
        return printers;
    }

    /**
     * 打印 contentTemplate：按纸宽排版，纸张高度取内容高度。开启免驱打印时小票先画成位图直接发给热敏打印机，
     * 失败再走驱动打印。
     */
    protected static void print(String printName, String printWidth, Integer printNum, Integer offset) {
        // Class-level lock shared with every other writer of contentTemplate, so two jobs cannot
        // interleave their paper parameters or templates.
        synchronized (PagePrint.class) {
            PagePrint.paperParams(Utils.initValue(printWidth), Utils.initValue(offset));
            // The copy count is at least 1, so a zero or negative count still prints once.
            int copies = Math.max(Utils.initValue(printNum), 1);
            // The USB raster path is tried only when it is enabled and the width is 58, 76 or 80;
            // if printUsb returns false, the job continues to the driver print below.
            if (ConfigProperties.isUsbReceiptPrint() && Arrays.asList("58", "76", "80").contains(printWidth) && printUsb(printWidth, copies)) {
                return;
            }
            // The service is looked up by name on every job; when it is missing, a dialog is shown
            // and the job is dropped.
            PrintService service = PagePrint.findPrintService(printName);
            if (service == null) {
                log.warn("打印机不存在: {}", printName);
                MessageDialog.show(MessageConstant.MSG_PRINTER_SERVICE_INVALID + ": " + Utils.initValue(printName));
                return;
            }
            // Copied into a local so the Printable below keeps drawing this template even if
            // contentTemplate is replaced before the spooler calls back.
            PrintContentTemplate template = contentTemplate;
            Paper paper = new Paper();
            // The page height is the measured content height plus the top margin startLine, so a
            // receipt of any length prints as one continuous page.
            paper.setSize(PrintStyle.pagerSize, measure(template) + PrintStyle.startLine);
            paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
            PageFormat pageFormat = new PageFormat();
            pageFormat.setPaper(paper);
            // Only the 297 width turns the page to landscape; every other width stays portrait.
            if ("297".equals(printWidth)) {
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            }
            Book book = new Book();
            // The Book holds exactly this one page, so the Printable is asked only for it and
            // always reports PAGE_EXISTS.
            book.append((graphics, format, pageIndex) -> {
                Graphics2D g2d = (Graphics2D) graphics;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setFont(PrintStyle.basicFont);
                template.printContent(PrintStyle.startLine, g2d);
                return Printable.PAGE_EXISTS;
            }, pageFormat);
            try {
                // Failures from the spooler are logged and shown in a dialog; nothing is retried.
                PagePrint.printBook(service, book, copies);
            } catch (PrinterException e) {
                log.error("打印失败", e);
                MessageDialog.show(e.getMessage());
            }
        }
    }

    /**
     * 在草稿图上画一遍，得到内容的高度
     */
    private static int measure(PrintContentTemplate template) {
        // Runs the template once on an 8x8 scratch image with the same font. The drawing is thrown
        // away and only the returned y is kept, so every template runs at least twice per print,
        // once here and once on the page.
        Graphics2D g2d = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).createGraphics();
        g2d.setFont(PrintStyle.basicFont);
        int height = template.printContent(PrintStyle.startLine, g2d);
        g2d.dispose();
        return height;
    }

    /**
     * 免驱打印：按纸宽排好的小票放大到热敏头的点数(58mm 384 点，76/80mm 576 点)画成位图发送
     */
    private static boolean printUsb(String printWidth, int copies) {
        // Example: at width 58 the image is 384 dots wide, and if pagerSize were 192 the scale
        // would be 2, so every coordinate the template draws would double.
        int dots = "58".equals(printWidth) ? 384 : 576;
        double scale = (double) dots / PrintStyle.pagerSize;
        // The height adds 10 to the measured height before scaling, which leaves a little blank
        // below the last line.
        BufferedImage image = new BufferedImage(dots, (int) ((measure(contentTemplate) + 10) * scale), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        // Cleared to white first, because a new TYPE_INT_RGB image starts with all pixels black.
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, dots, image.getHeight());
        g2d.setPaint(Color.BLACK);
        // Scaling before drawing lets the template use the same paper coordinates as the driver
        // path.
        g2d.scale(scale, scale);
        g2d.setFont(PrintStyle.basicFont);
        contentTemplate.printContent(PrintStyle.startLine, g2d);
        g2d.dispose();
        // Every copy sends the same bitmap; the first failed send returns false, and print then
        // falls back to the driver.
        for (int i = 0; i < copies; i++) {
            if (!UsbReceiptPrinter.printRasterImage(image)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 发给某一类型的全部打印机；每台按自己的纸宽重新排版
     */
    private static void printToAll(int printType, Function<PrinterSettingModel, PrintContentTemplate> template) {
        List<PrinterSettingModel> printers = getPrinters(printType);
        // With no printer of that type, the job only writes a log line and the user sees nothing.
        if (printers.isEmpty()) {
            log.info("{}打印未设置打印机", PrinterSettingModel.printTypeStr[printType]);
            return;
        }
        for (PrinterSettingModel printer : printers) {
            // The lock is taken once per printer, so other jobs can run between two printers of
            // the same type.
            synchronized (PagePrint.class) {
                // The factory receives this printer, so its tail feed is built into the template
                // it returns.
                contentTemplate = template.apply(printer);
                // A blank width defaults to 58, and the copy count is at least 1.
                print(printer.getPrintName(), Utils.isEmpty(printer.getWidth()) ? "58" : printer.getWidth(),
                        Math.max(printer.getNumber(), 1), printer.getShift());
            }
        }
    }

    // ---------------------------------------------------------------- 模板转换

    /**
     * 旧版打印样式转成自定义模板：样式里勾选的表头、商品列、合计项、图片和文字逐项对应到 PrintBean
     */
    public static PrintConfig parseStyleBean(StyleBean styleBean) {
        // Converts the style's lists of checked labels into PrintBean switches on a fresh
        // PrintConfig; nothing is read from an existing config.
        PrintConfig config = new PrintConfig();
        String printType = styleBean.getPrintType();
        config.setPrintType(printType);
        int paperSize = styleBean.getPaperSize();
        String printWidth = styleBean.getPrintWidth();
        // With no explicit width, the paper size picks one through thresholds, widest first: a
        // size at or above pagerA4Size is A4, then 110, 80 and 76, and anything smaller is 58.
        if (Utils.isEmpty(printWidth)) {
            printWidth = paperSize >= PrintStyle.pagerA4Size ? "A4" : paperSize >= PrintStyle.pager110Size ? "110"
                    : paperSize >= PrintStyle.pager80Size ? "80" : paperSize >= PrintStyle.pager76Size ? "76" : "58";
        }
        config.setPrintWidth(printWidth);
        config.setPageWidth(paperSize);
        // Orientation is always 1, and printConType is 1 only for A4 and 0 for every other width.
        config.setOrientation(1);
        config.setPrintConType("A4".equals(printWidth) ? 1 : 0);

        List<String> heads = styleBean.getHeads();
        List<String> content = styleBean.getContent();
        List<String> centres = styleBean.getCentres();
        List<String> foots = styleBean.getFoots();
        // Each header item prints when its Chinese label appears in the style's head list; an
        // empty shop name falls back to the configured shop name.
        config.getShopName().setValue(Utils.isNotEmpty(styleBean.getShopName()) ? styleBean.getShopName() : ConfigProperties.getShopName());
        config.getShopName().setPrint(heads.contains("店名"));
        config.getShopName().setFont(PrintConfig.titleFont);
        config.getShopName().setAlign(PrintBean.ALIGN_CENTER);
        config.getTitleName().setValue(Utils.isNotEmpty(styleBean.getTitleName()) ? styleBean.getTitleName()
                : ConfigProperties.getTestPrintTitle(printType));
        // Stock document templates, for which getStockType is not null, always print the title
        // whatever the head list says.
        config.getTitleName().setPrint(heads.contains("标题") || PrintConfig.getStockType(printType) != null);
        config.getTitleName().setFont(PrintConfig.titleFont);
        config.getTitleName().setAlign(PrintBean.ALIGN_CENTER);
        config.getRefundTitleName().setValue(styleBean.getTitleNameReturn());
        // A logo value of 图片 is treated like an empty one, so the print flag follows whether a
        // real path remains.
        config.getShopLogo().setValue(Utils.isEmpty(styleBean.getLogoIMG()) || "图片".equals(styleBean.getLogoIMG()) ? null : styleBean.getLogoIMG());
        config.getShopLogo().setPrint(Utils.isNotEmpty(config.getShopLogo().getValue()));
        // Location 0 centres the logo; any other value aligns it to the left.
        config.getShopLogo().setAlign(styleBean.getLogoIMGLocation() == 0 ? PrintBean.ALIGN_CENTER : PrintBean.ALIGN_LEFT);
        config.setReprintTips(styleBean.getReprintText());
        config.setOrderCodeImage(foots.contains("条形码"));
        config.setHeader(textBeans(styleBean.getTitleText(), styleBean.getTitlesTextSet()));
        config.setFooter(textBeans(styleBean.getFootsText(), styleBean.getFootsTextSet()));

        // Each pair maps a PrintConfig property name to one or more comma-separated labels; any of
        // those labels in the content list turns that column on. The properties are reached by
        // name through Utils.getProperties and cast to PrintBean, so renaming a PrintConfig
        // property breaks this table without a compile error.
        String[][] goodsNames = {{"goodsIndex", "序"}, {"goodsName", "品名,名称"}, {"barcode", "条码,商品条码"},
                {"goodsSpec", "规格"}, {"goodsUnit", "单位"}, {"qty", "数量,盘点数量"}, {"giveQty", "赠送数量"},
                {"totalQty", "总数量"}, {"price", "单价,成本,成本单价"}, {"originalPrice", "原价"}, {"discount", "优惠"},
                {"totalAmount", "金额,盈亏金额"}, {"goodsBackupQty", "备份数量,库存数量"}, {"goodsProfitAndLossQty", "盈亏数量"},
                {"goodsTable", "表格"}, {"pageSubtotal", "本页小计"}, {"goodsRemark", "备注"}};
        List<String> goodsKeys = new ArrayList<>();
        for (String[] goods : goodsNames) {
            PrintBean bean = (PrintBean) Utils.getProperties(config, goods[0], null);
            // Labels only switch columns on; a column with no listed label keeps whatever print
            // flag PrintConfig gave it.
            for (String name : goods[1].split(",")) {
                if (content.contains(name)) {
                    bean.setPrint(true);
                }
            }
            // goodsTable and pageSubtotal are layout flags rather than columns, so they stay out
            // of goodsKeys.
            if (!"goodsTable".equals(goods[0]) && !"pageSubtotal".equals(goods[0])) {
                goodsKeys.add(goods[0]);
            }
        }
        // Of the 17 mapped entries, 15 go into goodsKeys, so the list holds those 15 columns
        // followed by these 6.
        goodsKeys.addAll(Arrays.asList("retailPrice", "retailAmount", "invoicingDifference", "produceDate", "shelfLife", "expireDate"));
        config.setGoodsKeys(goodsKeys);
        // The goods name is forced on and wraps, whatever the style chose.
        config.getGoodsName().setPrint(true);
        config.getGoodsName().setWordWrap(true);
        // A document's barcode column holds a whole 13-digit barcode (maxChar counts half a 口,
        // narrower than a digit), which an even share of the page cuts short.
        if (PrintConfig.getStockType(printType) != null) {
            config.getBarcode().setMaxChar(20);
        }
        config.getGoodsRemark().setWordWrap(true);
        config.getGoodsFont().setFontSize(styleBean.getFontSize());
        // The order total always prints. The amount in words and the remark follow the centre
        // list, and the remark is also forced on for stock documents.
        config.getOrderTotal().setPrint(true);
        config.getOrderAmountUp().setPrint(centres.contains("金额大写"));
        config.getOrderRemark().setPrint(centres.contains("备注") || PrintConfig.getStockType(printType) != null);

        // Unlike the goods loop, this sets each flag outright to true or false, so a missing label
        // turns the item off.
        String[][] centreNames = {{"personCheck", "审核"}, {"personHandled", "经手"}, {"personStoreClerk", "仓管"},
                {"personOpenBilling", "开单"}, {"personSigner", "签收"}, {"originalAmount", "原价"}, {"wipeZero", "抹零"},
                {"memberName", "会员姓名"}, {"memberCardNo", "隐藏会员卡号"}, {"payAmount", "实收金额"},
                {"totalPayAmount", "应收金额"}};
        for (String[] centre : centreNames) {
            ((PrintBean) Utils.getProperties(config, centre[0], null)).setPrint(centres.contains(centre[1]));
        }
        // Hiding leaves memberCardNo's print flag as set above and only sets hideText to 1, which
        // the cardNo helper then masks.
        if (centres.contains("隐藏会员卡号")) {
            config.getMemberCardNo().setHideText(1);
        }
        // Address, contact name and contact phone all follow the single 客户 head label.
        for (String key : "address,linkMan,linkManTel".split(",")) {
            ((PrintBean) Utils.getProperties(config, key, null)).setPrint(heads.contains("客户"));
        }

        // Four image slots are carried over from the old style, each paired with its caption bean.
        imageBean(config.getWechatQRCodeImage(), styleBean.getOfficialAccountsImg(), config.getTxtImg1(), styleBean.getOfficialAccountsText());
        imageBean(config.getCouponQRCodeImage(), styleBean.getCouponAccountsImg(), config.getTxtImg2(), styleBean.getCouponAccountsText());
        imageBean(config.getOtherCodeImg(), styleBean.getOtherImg(), config.getTxtImg3(), styleBean.getOtherText());
        imageBean(config.getInvoiceQRCode(), styleBean.getInvoiceQRCode(), config.getInvoiceTxt(), styleBean.getInvoiceTxt());
        return config;
    }

    /**
     * Builds one PrintBean per text, keeping the list positions; an empty text stays in the list
     * but is switched off.
     */
    private static List<PrintBean> textBeans(List<String> texts, JSONObject textSet) {
        List<PrintBean> beans = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            PrintBean bean = new PrintBean(null, texts.get(i));
            bean.setPrint(Utils.isNotEmpty(texts.get(i)));
            // getInteger is checked for null first because getIntValue turns a missing key into 0,
            // which may differ from ALIGN_CENTER; a missing font size becomes 0, and drawTexts
            // then keeps the current font size.
            bean.setAlign(textSet == null || textSet.getInteger(i + "_align") == null ? PrintBean.ALIGN_CENTER : textSet.getIntValue(i + "_align"));
            bean.setFontSize(textSet == null ? 0 : textSet.getIntValue(i + "_fontSize"));
            beans.add(bean);
        }
        return beans;
    }

    private static void imageBean(PrintBean image, String path, PrintBean text, String value) {
        image.setValue(path);
        image.setPrint(Utils.isNotEmpty(path));
        text.setValue(value);
        // The caption prints only when its image prints and the caption text is not empty.
        text.setPrint(image.isPrint() && Utils.isNotEmpty(value));
    }

    /**
     * 付款记录中找零(记录类型 2)的合计
     */
    public static BigDecimal getPaymentRecordSmallChange(List<PaymenRecordDto> paymentRecords) {
        // Sums the amounts of records whose recordType equals Utils.TWO, and a null list gives
        // zero. For example, a type 0 record of 50 and a type 2 record of 3.5 give 3.5.
        BigDecimal smallChange = BigDecimal.ZERO;
        if (paymentRecords != null) {
            for (PaymenRecordDto record : paymentRecords) {
                if (Utils.TWO.equals(record.getRecordType())) {
                    smallChange = smallChange.add(Utils.initValue(record.getPaymentAmount()));
                }
            }
        }
        return smallChange;
    }

    // ---------------------------------------------------------------- 收银小票

    public static void receiptPrint(OrderInfoDto orderInfoDto, boolean isReprint, boolean isPrint) {
        receiptPrint(orderInfoDto, null, isReprint, isPrint, null);
    }

    public static void receiptPrint(OrderInfoDto orderInfoDto, MemberOrderDto memberOrderDto, boolean isReprint, boolean isPrint) {
        receiptPrint(orderInfoDto, memberOrderDto, isReprint, isPrint, null);
    }

    /**
     * 打印收银小票。
     *
     * @param isReprint   true 为补打、预打或模拟收银：小票不再记入打印列表
     * @param isPrint     false 时只记入打印列表(供补打)，不打印
     * @param cashierName 收银员名称，为空时取订单的收银员
     */
    public static void receiptPrint(OrderInfoDto orderInfoDto, MemberOrderDto memberOrderDto, boolean isReprint, boolean isPrint, String cashierName) {
        // Orders without an id are never stored. Otherwise the order and member go into the print
        // list as JSON, under the receipt type and the order id, so a later reprint can rebuild
        // the receipt.
        if (!isReprint && orderInfoDto.getId() != null) {
            JSONObject printContent = new JSONObject();
            printContent.put("orderInfoDto", orderInfoDto);
            printContent.put("memberOrderDto", memberOrderDto);
            GetSqlite.getInstance().getPrintListService().insertPrintList(printContent, RECEIPT_PRINTER, orderInfoDto.getId());
        }
        // Storing happens before this check, so a call with isPrint false still records the
        // receipt.
        if (!isPrint) {
            return;
        }
        // Template print1 and the simulate flag are read once here, so every printer in the batch
        // sees the same values even if the mode changes while printing.
        PrintConfig config = ConfigProperties.getPrintConfig("print1");
        boolean simulate = simulatePrintMode;
        // The outer lambda builds one drawing per printer and captures that printer's tail feed.
        printToAll(RECEIPT_PRINTER, printer -> (y, g2d) ->
                drawReceipt(y, g2d, orderInfoDto, memberOrderDto, cashierName, config, simulate, printer.getTailWalking()));
    }

    private static int drawReceipt(int y, Graphics2D g2d, OrderInfoDto order, MemberOrderDto member, String cashierName,
                                   PrintConfig config, boolean simulate, int tailWalking) {
        // The language is looked up on every draw, so the measure pass and the page pass each read
        // the current setting.
        PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());
        // An orderType equal to Utils.ONE marks a return, which uses the refund title when one is
        // set and the normal title otherwise.
        boolean isReturn = Utils.ONE.equals(order.getOrderType());
        String title = isReturn && Utils.isNotEmpty(config.getRefundTitleName().getValue())
                ? config.getRefundTitleName().getValue() : config.getTitleName().getValue();
        if (simulate) {
            title = "【模拟收银】" + Utils.initValue(title);
        }
        // The title goes to drawHead only when the template prints it or in simulate mode, so a
        // simulated receipt always shows its marker.
        y = drawHead(y, g2d, config, config.getTitleName().isPrint() || simulate ? title : null);
        // The reprint mark follows the order's own isReprint flag, not the isReprint argument of
        // receiptPrint.
        if (Boolean.TRUE.equals(order.getIsReprint())) {
            y = PrintStyle.drawCenter("(" + language.getText("补打") + ")", y, g2d);
        }
        // the code apart from its label, so the printer gets it as text
        y = twoColumns(language.getText("单号:"), order.getOrderCode(), y, g2d);
        // The cashier name is chosen in this order: the explicit argument, then the order's
        // cashier user, then the logged-in session user.
        String cashier = Utils.isNotEmpty(cashierName) ? cashierName
                : order.getCashierUser() != null ? order.getCashierUser().getNickname() : Session.currentSession().getUserName();
        y = PrintStyle.printOneLine(language.getText("收银:") + Utils.initValue(cashier), PrintStyle.startX, y, g2d);
        if (order.getSalespersonUser() != null && Utils.isNotEmpty(order.getSalespersonUser().getNickname())) {
            y = PrintStyle.printOneLine(language.getText("营业员:") + order.getSalespersonUser().getNickname(), PrintStyle.startX, y, g2d);
        }
        // An order without a payment time prints the current time instead.
        Date time = order.getPaymentTime() != null ? order.getPaymentTime() : new Date();
        y = PrintStyle.printOneLine(language.getText("时间:") + DateUtils.dateToDateStr(time, DateUtils.DATE_FORMAT), PrintStyle.startX, y, g2d);
        y = PrintStyle.drawDottedLine(y, g2d);

        // Goods: the name line, then quantity, price and amount in columns.
        boolean printPrice = config.getPrice().isPrint();
        // The quantity column starts at 35 percent of the width when prices print and at 50
        // percent when they do not; the price column sits at 55 percent. With startX 0 and
        // maxWidth 200, quantity starts at 70 or 100 and price at 110.
        int qtyX = PrintStyle.startX + PrintStyle.maxWidth * (printPrice ? 35 : 50) / 100;
        int priceX = PrintStyle.startX + PrintStyle.maxWidth * 55 / 100;
        // The header labels are drawn without moving y; only the right-aligned amount call returns
        // the next y, so all four labels share one row.
        PrintStyle.printOneLine(language.getText("品名"), PrintStyle.startX, y, g2d);
        PrintStyle.printOneLine(language.getText("数量"), qtyX, y, g2d);
        if (printPrice) {
            PrintStyle.printOneLine(language.getText("单价"), priceX, y, g2d);
        }
        y = PrintStyle.drawRightLine(language.getText("金额"), y, g2d);
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal originalAmount = BigDecimal.ZERO;
        // A null item list prints an empty goods block with zero totals.
        List<OrderItemDto> items = order.getOrderItems() == null ? new ArrayList<>() : order.getOrderItems();
        for (OrderItemDto item : items) {
            // The totals use actualQuantity, and the amount is the item's stored total rather than
            // quantity times price.
            BigDecimal qty = Utils.initValue(item.getActualQuantity());
            BigDecimal amount = Utils.initValue(item.getTotalAmount());
            totalQty = totalQty.add(qty);
            totalAmount = totalAmount.add(amount);
            // The original amount is the sum of original price times quantity; it is later
            // compared with totalAmount to decide whether the original-total line prints.
            originalAmount = originalAmount.add(Utils.initValue(item.getOriginalPrice()).multiply(qty));
            String name = Utils.initValue(language.getGoodsName(item.getCommodityName()));
            if (item.getCommodity() != null && config.getGoodsSpec().isPrint() && Utils.isNotEmpty(item.getCommodity().getStandard())) {
                name = name + " " + item.getCommodity().getStandard();
            }
            // Given items get the translated gift marker in brackets in front of the name.
            if (item.isGive()) {
                name = "(" + language.getText("赠") + ")" + name;
            }
            // The name may wrap over several lines, and the number columns go on the row after it.
            y = PrintStyle.drawChangeLine(name, y, g2d);
            if (config.getBarcode().isPrint() && Utils.isNotEmpty(item.getCommodityBarcode())) {
                y = PrintStyle.printOneLine(item.getCommodityBarcode(), PrintStyle.startX, y, g2d);
            }
            String qtyText = formatNumber(qty.toPlainString());
            if (config.getGoodsUnit().isPrint() && item.getCommodity() != null && Utils.isNotEmpty(item.getCommodity().getPackingUnit())) {
                qtyText = qtyText + item.getCommodity().getPackingUnit();
            }
            // Quantity and price again leave y unchanged, so they share the amount's row.
            PrintStyle.printOneLine(qtyText, qtyX, y, g2d);
            if (printPrice) {
                PrintStyle.printOneLine(formatMoney(Utils.toString(item.getFinalPrice())), priceX, y, g2d);
            }
            y = PrintStyle.drawRightLine(formatMoney(amount.toPlainString()), y, g2d);
            // The original price prints only when it is set and differs from the final price.
            if (config.getOriginalPrice().isPrint() && item.getOriginalPrice() != null
                    && item.getOriginalPrice().compareTo(Utils.initValue(item.getFinalPrice())) != 0) {
                y = PrintStyle.printOneLine(language.getText("原价:") + formatMoney(item.getOriginalPrice().toPlainString()), PrintStyle.startX, y, g2d);
            }
            if (config.getDiscount().isPrint() && Utils.greaterZero(item.getDiscountTotalAmount())) {
                y = PrintStyle.printOneLine(language.getText("优惠:") + formatMoney(item.getDiscountTotalAmount().toPlainString()), PrintStyle.startX, y, g2d);
            }
            if (config.getGoodsRemark().isPrint() && Utils.isNotEmpty(item.getRemark())) {
                y = PrintStyle.drawChangeLine(language.getText("备注:") + item.getRemark(), y, g2d);
            }
        }
        y = PrintStyle.drawDottedLine(y, g2d);

        // Totals, payments and member.
        PrintStyle.printOneLine(language.getText("数量:") + formatNumber(totalQty.toPlainString()), PrintStyle.startX, y, g2d);
        // Count and amount share one row, like the column headers.
        y = PrintStyle.drawRightLine(language.getText("金额:") + formatMoney(totalAmount.toPlainString()), y, g2d);
        // The original total prints only when the template enables it and it differs from the sum
        // of item amounts.
        if (config.getOriginalAmount().isPrint() && originalAmount.compareTo(totalAmount) != 0) {
            y = twoColumns(language.getText("原价:"), formatMoney(originalAmount.toPlainString()), y, g2d);
        }
        if (Utils.greaterZero(order.getDiscountAmount())) {
            y = twoColumns(language.getText("优惠:"), formatMoney(order.getDiscountAmount().toPlainString()), y, g2d);
        }
        // The wipe amount prints for any non-zero value, negative ones included.
        if (config.getWipeZero().isPrint() && order.getRWipeAmount() != null && order.getRWipeAmount().signum() != 0) {
            y = twoColumns(language.getText("抹零:"), formatMoney(order.getRWipeAmount().toPlainString()), y, g2d);
        }
        // The receivable falls back to the sum of item amounts when the order has no actual
        // payment amount.
        BigDecimal receivable = order.getActualPaymentAmount() != null ? order.getActualPaymentAmount() : totalAmount;
        y = twoColumns(language.getText("应收金额:"), formatMoney(receivable.toPlainString()), y, g2d);
        // Change records (type 2) are skipped in the list below, and the cash line (method 0) gets
        // the change added back. If the cash record holds 96.5 and rSmallChange is 3.5, the cash
        // line shows 100 and a change line shows 3.5.
        BigDecimal smallChange = Utils.initValue(order.getRSmallChange());
        if (order.getPaymentRecords() != null) {
            for (PaymentRecord record : order.getPaymentRecords()) {
                if (Utils.TWO.equals(record.getRecordType())) {
                    continue;
                }
                // A custom method name on the record wins over the name looked up from the method
                // id.
                String methodName = Utils.isNotEmpty(record.getOtherMethodName()) ? record.getOtherMethodName()
                        : methodName(record.getPaymentMethod());
                BigDecimal amount = Utils.initValue(record.getPaymentAmount());
                if (Utils.ZERO.equals(record.getPaymentMethod())) {
                    amount = amount.add(smallChange);
                }
                y = twoColumns(language.getText(methodName + ":"), formatMoney(amount.toPlainString()), y, g2d);
            }
        }
        if (smallChange.signum() != 0) {
            y = twoColumns(language.getText("找零:"), formatMoney(smallChange.toPlainString()), y, g2d);
        }
        // The member block needs both a member and the template's member-name switch; each points
        // or balance line appears only when its value is set.
        if (member != null && config.getMemberName().isPrint()) {
            y = twoColumns(language.getText("会员名称:"), Utils.initValue(member.getMemberName()), y, g2d);
            y = twoColumns(language.getText("会员卡号:"), cardNo(member.getCardNo(), config), y, g2d);
            if (member.getCurrentIntegral() != null) {
                y = twoColumns(language.getText("本次积分:"), member.getCurrentIntegral().toString(), y, g2d);
            }
            if (member.getSurplusIntegral() != null) {
                y = twoColumns(language.getText("剩余积分:"), member.getSurplusIntegral().toString(), y, g2d);
            }
            if (member.getBalanceAmount() != null) {
                y = twoColumns(language.getText("储值余额:"), formatMoney(member.getBalanceAmount().toPlainString()), y, g2d);
            }
        }
        if (config.getOrderRemark().isPrint() && Utils.isNotEmpty(order.getRemarks())) {
            y = PrintStyle.drawChangeLine(language.getText("备注:") + order.getRemarks(), y, g2d);
        }
        y = PrintStyle.drawDottedLine(y, g2d);
        y = drawTexts(config.getFooter(), y, g2d);
        // The barcode is a Code128 image of the order code, drawn at most 160 wide and 30 high. An
        // order code that Code128 cannot encode yields null and is skipped.
        if (config.isOrderCodeImage() && Utils.isNotEmpty(order.getOrderCode())) {
            BufferedImage barcode = codeImage(order.getOrderCode(), false);
            if (barcode != null) {
                y = PrintStyle.drawImage(barcode, PrintStyle.startX, y, g2d, 1, Math.min(PrintStyle.maxWidth, 160), 30);
            }
        }
        if (Boolean.TRUE.equals(order.getIsReprint()) && Utils.isNotEmpty(config.getReprintTips())) {
            y = PrintStyle.drawCenter(config.getReprintTips(), y, g2d);
        }
        // The three QR images print in this fixed order at 80 each; an image that is switched off
        // or whose file is missing is skipped by drawImageBean.
        for (PrintBean image : new PrintBean[]{config.getWechatQRCodeImage(), config.getCouponQRCodeImage(), config.getOtherCodeImg()}) {
            y = drawImageBean(image, y, g2d, 80);
        }
        // The last step adds the printer's tail feed, so the measured height includes the blank
        // feed.
        return tail(y, g2d, tailWalking);
    }

    private static String methodName(Integer paymentMethod) {
        try {
            // A null id gives an empty name. An id outside the name table falls back to the OTHER
            // type's name, so the receipt does not fail.
            return paymentMethod == null ? "" : PaymenRecordDto.getPaymentMethodName(paymentMethod);
        } catch (ArrayIndexOutOfBoundsException e) {
            return PaymenRecordDto.getPaymentMethodName(PaymentType.OTHER.getId());
        }
    }

    private static String cardNo(String cardNo, PrintConfig config) {
        // Masks only when hideText is 1 and the number has more than 4 characters. keep is a third
        // of the length, capped at 3: 800000000001 (12 characters) becomes 800****001, and a
        // 6-character number keeps 2 on each side.
        if (config.getMemberCardNo().getHideText() == 1 && cardNo != null && cardNo.length() > 4) {
            int keep = Math.min(3, cardNo.length() / 3);
            return cardNo.substring(0, keep) + "****" + cardNo.substring(cardNo.length() - keep);
        }
        return Utils.initValue(cardNo);
    }

    /**
     * 店铺 LOGO、店名、标题和模板的表头文字
     */
    private static int drawHead(int y, Graphics2D g2d, PrintConfig config, String title) {
        // The logo is drawn at 66, then the shop name and the title in the larger special font,
        // then the header texts; each step returns the y below it.
        y = drawImageBean(config.getShopLogo(), y, g2d, 66);
        if (config.getShopName().isPrint()) {
            // An empty configured name falls back to the shop name from the settings.
            String shopName = Utils.isNotEmpty(config.getShopName().getValue()) ? config.getShopName().getValue() : ConfigProperties.getShopName();
            y = PrintStyle.specialPrint(shopName, y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
        }
        if (Utils.isNotEmpty(title)) {
            y = PrintStyle.specialPrint(title, y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
        }
        return drawTexts(config.getHeader(), y, g2d);
    }

    /**
     * 模板中的自定义文字，'>' 处换行，按各自的对齐和字号
     */
    private static int drawTexts(List<PrintBean> texts, int y, Graphics2D g2d) {
        if (texts == null) {
            return y;
        }
        // The caller's font is saved and restored after each text, so a custom size never carries
        // over to the lines that follow.
        Font font = g2d.getFont();
        for (PrintBean text : texts) {
            if (!text.isPrint() || Utils.isEmpty(text.getValue())) {
                continue;
            }
            g2d.setFont(new Font(font.getName(), Font.PLAIN, text.getFontSize() > 0 ? text.getFontSize() : font.getSize()));
            // Each '>'-separated part is wrapped again to maxWidth with the font metrics of the
            // current text size.
            for (String part : text.getValue().split(">")) {
                for (String row : PrintStyle.strOverflowHandle(PrintStyle.maxWidth, part, g2d.getFontMetrics())) {
                    // Any alignment other than left or right, unknown values included, centres the
                    // row.
                    switch (text.getAlign()) {
                        case PrintBean.ALIGN_LEFT:
                            y = PrintStyle.printOneLine(row, PrintStyle.startX, y, g2d);
                            break;
                        case PrintBean.ALIGN_RIGHT:
                            y = PrintStyle.drawRightLine(row, y, g2d);
                            break;
                        default:
                            y = PrintStyle.drawCenter(row, y, g2d);
                    }
                }
            }
            g2d.setFont(font);
        }
        return y;
    }

    private static int drawImageBean(PrintBean bean, int y, Graphics2D g2d, int size) {
        // Nothing is drawn and y stays unchanged unless the bean prints and its value names an
        // existing file; the image is scaled to size by size.
        if (bean == null || !bean.isPrint() || Utils.isEmpty(bean.getValue()) || !new File(bean.getValue()).isFile()) {
            return y;
        }
        return PrintStyle.drawImage(new ImageIcon(bean.getValue()).getImage(), PrintStyle.startX, y, g2d, 1, size, size);
    }

    private static int twoColumns(String left, String right, int y, Graphics2D g2d) {
        PrintStyle.printOneLine(left, PrintStyle.startX, y, g2d);
        // An empty right value still draws a space on the right so that y moves down one row,
        // because printOneLine's result for the left label is ignored.
        return Utils.isEmpty(right) ? PrintStyle.drawRightLine(" ", y, g2d) : PrintStyle.drawRightLine(right, y, g2d);
    }

    /**
     * 结尾走纸：在走纸后的位置画一个空白，让打印机走到该处
     */
    private static int tail(int y, Graphics2D g2d, int tailWalking) {
        // Moves y down by the printer's tail feed and draws a space there, so the page height from
        // measure reaches that point.
        y += tailWalking;
        g2d.drawString(" ", PrintStyle.startX, y);
        return y;
    }

    /**
     * 条码(Code128)或二维码图片
     */
    private static BufferedImage codeImage(String content, boolean qrCode) {
        // QR codes are encoded at 200x200 and Code128 at 300x60. Content the writer rejects, such
        // as characters outside Code128, is logged and returns null, and callers then skip the
        // image.
        try {
            BitMatrix matrix = qrCode ? new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200)
                    : new Code128Writer().encode(content, BarcodeFormat.CODE_128, 300, 60);
            return MatrixToImageWriter.toBufferedImage(matrix);
        } catch (WriterException | IllegalArgumentException e) {
            log.warn("生成条码失败: {} {}", content, e.getMessage());
            return null;
        }
    }

    /**
     * 打印机设置页的测试打印：print11 为网店订单样例，其余为收银小票样例
     *
     * @param isDrawing 为 true 时只生成该模板的预览图片
     * @param isReceipt 收银小票样例是否带会员信息
     */
    public static void testPrint(String printModel, String printName, String printWidth, Integer printNum, Integer offset,
                                 Object tailWalking, boolean isDrawing, boolean isReceipt) {
        // The settings-page values are wrapped into a PrinterSettingModel, so the test uses the
        // same width, copies, offset and tail feed handling as real printing.
        PrinterSettingModel printer = testPrinter(printName, printWidth, printNum, offset, tailWalking);
        // print11 goes through the online-order path with sample data and returns before any
        // receipt code runs.
        if ("print11".equals(printModel)) {
            JSONObject printData = onlineOrderData(sampleAddress(), sampleItems(), "现金", printer);
            printData.put("isDrawing", isDrawing);
            synchronized (PagePrint.class) {
                PagePrint.pageOnlineOrder(printData);
            }
            return;
        }
        // The sample order has two items, 5 times 1 and 10 times 2, so the total is 25, paid by a
        // single cash record for the full amount.
        OrderInfoDto order = new OrderInfoDto();
        order.setOrderCode("CS" + DateUtils.nowDate(DateUtils.DATE_FORMAT_7));
        order.setOrderType(Utils.ZERO);
        order.setPaymentTime(new Date());
        order.setOrderItems(sampleItems());
        BigDecimal total = BigDecimal.ZERO;
        for (OrderItemDto item : order.getOrderItems()) {
            total = total.add(item.getTotalAmount());
        }
        order.setTotalAmount(total);
        order.setActualPaymentAmount(total);
        PaymentRecord cash = new PaymentRecord();
        cash.setPaymentMethod(Utils.ZERO);
        cash.setRecordType(Utils.ZERO);
        cash.setPaymentAmount(total);
        order.setPaymentRecords(new ArrayList<>(Collections.singletonList(cash)));
        MemberOrderDto member = null;
        if (isReceipt) {
            member = new MemberOrderDto();
            member.setMemberName("测试会员");
            member.setCardNo("800000000001");
            // The points equal the integer part of the total, which is 25 for the sample items.
            member.setCurrentIntegral(total.intValue());
            member.setSurplusIntegral(100);
            member.setBalanceAmount(BigDecimal.valueOf(100));
        }
        // The template is the one named by printModel rather than print1, so each receipt template
        // previews itself.
        PrintConfig config = ConfigProperties.getPrintConfig(printModel);
        MemberOrderDto testMember = member;
        synchronized (PagePrint.class) {
            // Simulate is false and no cashier name is given, so the cashier line falls back to
            // the session user because the sample order has no cashier.
            contentTemplate = (y, g2d) -> drawReceipt(y, g2d, order, testMember, null, config, false, printer.getTailWalking());
            if (isDrawing) {
                // Creates the preview's parent folder before PrintStyle.createImage writes into
                // it.
                new File(PrintStyle.getImagePath(printModel)).getAbsoluteFile().getParentFile().mkdirs();
                PrintStyle.createImage(printModel, printWidth);
            } else {
                print(printName, printWidth, Math.max(printer.getNumber(), 1), printer.getShift());
            }
        }
    }

    /**
     * 打印机设置页上正在设置的打印机
     */
    private static PrinterSettingModel testPrinter(String printName, String printWidth, Integer printNum, Integer offset, Object tailWalking) {
        PrinterSettingModel printer = new PrinterSettingModel();
        printer.setPrintName(printName);
        printer.setWidth(printWidth);
        printer.setNumber(Utils.initValue(printNum));
        printer.setShift(Utils.initValue(offset));
        // tailWalking may arrive as any object; it goes through toString and parseInteger, and
        // initValue handles a value that does not parse.
        printer.setTailWalking(Utils.initValue(Utils.parseInteger(Utils.toString(tailWalking))));
        return printer;
    }

    /**
     * 测试打印和预览的示例商品
     */
    public static List<OrderItemDto> sampleItems() {
        List<OrderItemDto> items = new ArrayList<>();
        // Item i has quantity i and price 5 times i, which gives amounts 5 and 20.
        for (int i = 1; i <= 2; i++) {
            OrderItemDto item = new OrderItemDto();
            Commodity commodity = new Commodity();
            commodity.setPackingUnit("个");
            commodity.setStandard("500g");
            item.setCommodity(commodity);
            item.setCommodityName("测试商品" + i);
            item.setCommodityBarcode("69000000000" + i);
            item.setQuantity(BigDecimal.valueOf(i));
            item.setOriginalPrice(BigDecimal.valueOf(5 * i));
            item.setFinalPrice(item.getOriginalPrice());
            item.setTotalAmount(item.getFinalPrice().multiply(item.getQuantity()));
            items.add(item);
        }
        return items;
    }

    private static OrderAddressDto sampleAddress() {
        OrderAddressDto address = new OrderAddressDto();
        address.setOrderId("CS" + DateUtils.nowDate(DateUtils.DATE_FORMAT_7));
        address.setName("测试顾客");
        address.setPhone("13800000000");
        address.setGiveAddress("测试地址");
        address.setDeliveryType(1);
        address.setDownOrderTime(DateUtils.nowDateTime());
        address.setTotalAmount(BigDecimal.valueOf(25));
        address.setPayAmount(BigDecimal.valueOf(25));
        return address;
    }

    // ---------------------------------------------------------------- 网店订单

    /**
     * 网店订单发到每台网店打印机，版面由 PagePrint 排出
     */
    public static void onlineOrderPrint(OrderAddressDto orderAddressDto, List<OrderItemDto> orderItems, String payTypeName) {
        List<PrinterSettingModel> printers = getPrinters(ONLINE_PRINTER);
        if (printers.isEmpty()) {
            log.info("网店订单打印未设置打印机");
            return;
        }
        for (PrinterSettingModel printer : printers) {
            // Each printer gets its own data map and takes the lock for itself, as in printToAll.
            synchronized (PagePrint.class) {
                PagePrint.pageOnlineOrder(onlineOrderData(orderAddressDto, orderItems, payTypeName, printer));
            }
        }
    }

    private static JSONObject onlineOrderData(OrderAddressDto address, List<OrderItemDto> orderItems, String payTypeName, PrinterSettingModel printer) {
        // Always uses the print11 template, whatever printer is given; the map is passed to
        // PagePrint.pageOnlineOrder, so its key names are part of that exchange.
        PrintConfig config = ConfigProperties.getPrintConfig("print11");
        JSONObject printData = new JSONObject();
        printData.put("printName", printer.getPrintName());
        // A blank width defaults to 80 here, not to 58 as for receipts.
        printData.put("printWidth", Utils.isEmpty(printer.getWidth()) ? "80" : printer.getWidth());
        printData.put("printNum", Math.max(printer.getNumber(), 1));
        printData.put("offset", printer.getShift());
        printData.put("isDrawing", false);
        // The logo, shop name and title keys are added only when their template switches are on.
        if (config.getShopLogo().isPrint()) {
            printData.put("logoIMG", config.getShopLogo().getValue());
        }
        if (config.getShopName().isPrint()) {
            printData.put("shopName", Utils.isNotEmpty(config.getShopName().getValue()) ? config.getShopName().getValue() : ConfigProperties.getShopName());
        }
        if (config.getTitleName().isPrint()) {
            printData.put("title", config.getTitleName().getValue());
        }
        putTexts(printData, "titleText", config.getHeader());
        putTexts(printData, "bottomText", config.getFooter());
        // The order code prefers the linked order's code and falls back to the address's orderId.
        String orderCode = address.getOrderInfo() != null && Utils.isNotEmpty(address.getOrderInfo().getOrderCode())
                ? address.getOrderInfo().getOrderCode() : address.getOrderId();
        printData.put("orderCode", Utils.initValue(orderCode));
        printData.put("dateTime", Utils.isNotEmpty(address.getDownOrderTime()) ? address.getDownOrderTime() : DateUtils.nowDateTime());
        printData.put("name", Utils.initValue(address.getName()));
        printData.put("phone", Utils.initValue(address.getPhone()));
        printData.put("address", address.getGiveAddress());
        if (address.getDeliveryType() != null) {
            printData.put("deliveryType", address.getDeliveryInfo());
        }
        // When no delivery time is appointed, the string 0 is sent.
        printData.put("deliveryTime", Utils.isNotEmpty(address.getAppointDeliveryTime()) ? address.getAppointDeliveryTime() : "0");
        printData.put("payTypeName", Utils.initValue(payTypeName));
        JSONArray goodsList = new JSONArray();
        BigDecimal number = BigDecimal.ZERO;
        BigDecimal goodsAmount = BigDecimal.ZERO;
        // Quantities and amounts are summed while the goods list is built; the amount sum is only
        // the last fallback for the total.
        for (OrderItemDto item : orderItems) {
            JSONObject goods = new JSONObject();
            BigDecimal qty = Utils.initValue(item.getActualQuantity());
            goods.put("goodsName", item.getCommodityName());
            goods.put("commodityBarcode", item.getCommodityBarcode());
            goods.put("goodsNum", formatNumber(qty.toPlainString()));
            goods.put("goodsPrice", Utils.toString(item.getFinalPrice()));
            goods.put("originalPrice", Utils.toString(item.getOriginalPrice()));
            goods.put("goodsDiscount", Utils.toString(item.getDiscountTotalAmount()));
            goods.put("goodsAmount", Utils.toString(Utils.initValue(item.getTotalAmount())));
            goodsList.add(goods);
            number = number.add(qty);
            goodsAmount = goodsAmount.add(Utils.initValue(item.getTotalAmount()));
        }
        printData.put("goodsList", goodsList);
        printData.put("number", formatNumber(number.toPlainString()));
        // The total is chosen in this order: pay amount, then total amount, then the sum of item
        // amounts.
        BigDecimal total = address.getPayAmount() != null ? address.getPayAmount() : address.getTotalAmount() != null ? address.getTotalAmount() : goodsAmount;
        printData.put("totalAmount", formatMoney(total.toPlainString()));
        if (address.getOrderInfo() != null && Utils.greaterZero(address.getOrderInfo().getTaxAmount())) {
            printData.put("taxAmount", formatMoney(address.getOrderInfo().getTaxAmount().toPlainString()));
        }
        // new JSONObject(true) keeps insertion order, so the discount entry comes before the
        // delivery fee.
        JSONObject discountDetail = new JSONObject(true);
        if (Utils.greaterZero(address.getDiscountAmount())) {
            discountDetail.put("优惠", formatMoney(address.getDiscountAmount().toPlainString()));
        }
        if (Utils.greaterZero(address.getDeliveryAmount())) {
            discountDetail.put("配送费", formatMoney(address.getDeliveryAmount().toPlainString()));
        }
        // discountDetail is left out entirely when neither amount is positive.
        if (!discountDetail.isEmpty()) {
            printData.put("discountDetail", discountDetail);
        }
        if (config.getWechatQRCodeImage().isPrint()) {
            printData.put("officialAccountsImg", config.getWechatQRCodeImage().getValue());
        }
        if (config.getCouponQRCodeImage().isPrint()) {
            printData.put("couponAccountsImg", config.getCouponQRCodeImage().getValue());
        }
        return printData;
    }

    private static void putTexts(JSONObject printData, String prefix, List<PrintBean> texts) {
        // Only texts that print and are not empty are numbered, from 1 up to 4; skipped texts use
        // no number and anything past the fourth is dropped. For example, texts A, empty and B
        // give titleText1=A and titleText2=B.
        int index = 1;
        for (PrintBean text : texts) {
            if (index <= 4 && text.isPrint() && Utils.isNotEmpty(text.getValue())) {
                printData.put(prefix + index++, text.getValue());
            }
        }
    }

    // ---------------------------------------------------------------- 会员凭证

    public static void memberRecharge(MemberInfoDto member, BigDecimal arriveAmount, Integer giveIntegral, BigDecimal rechargeAmount,
                                      BigDecimal cashPledge, BigDecimal giveAmount, String payTypeName, String remark) {
        // The deposit row appears only when the deposit is positive. The balance shown is the
        // member's balance plus the arrived amount, so 50 plus 120 prints 170.
        memberSlip("会员充值单", member, remark, row("充值金额:", money(rechargeAmount)), row("赠送金额:", money(giveAmount)),
                Utils.greaterZero(cashPledge) ? row("押金:", money(cashPledge)) : null, row("到账金额:", money(arriveAmount)),
                row("本次积分:", Utils.toString(giveIntegral)), row("支付方式:", payTypeName), row("储值余额:", money(Utils.initValue(member.getBalanceAmount()).add(arriveAmount))));
    }

    public static void memberConsume(MemberInfoDto member, BigDecimal amount, Integer giveIntegral, String payTypeName,
                                     Integer paymentMethod, String remark) {
        // For payment method 12, the printed balance is the member's balance minus the amount and
        // appears even when the balance is zero. For any other method it is the balance as stored,
        // printed only when positive.
        memberSlip("会员消费单", member, remark, row("本次消费:", money(amount)), row("本次积分:", Utils.toString(giveIntegral)),
                row("支付方式:", payTypeName), Utils.greaterZero(member.getBalanceAmount()) || Integer.valueOf(12).equals(paymentMethod)
                        ? row("储值余额:", money(Integer.valueOf(12).equals(paymentMethod)
                        ? Utils.initValue(member.getBalanceAmount()).subtract(amount) : member.getBalanceAmount())) : null);
    }

    public static void memberIntegralReduce(MemberInfoDto member, String type, Integer integral, int surplusIntegral, String remark) {
        memberSlip("会员积分冲减单", member, remark, row("调整方式:", type), row("调整积分:", Utils.toString(integral)),
                row("剩余积分:", String.valueOf(surplusIntegral)));
    }

    public static void memberIntegralExchange(MemberInfoDto member, String giftName, Integer integral, Object surplusIntegral,
                                              String remark, Integer paymentMethod, BigDecimal amount) {
        // The amount and method rows appear only for a positive amount; memberSlip skips the null
        // rows.
        boolean paid = Utils.greaterZero(amount);
        memberSlip("会员礼品兑换单", member, remark, row("兑换礼品:", giftName), row("调整积分:", Utils.toString(integral)),
                paid ? row("支付金额:", money(amount)) : null, paid ? row("支付方式:", methodName(paymentMethod)) : null,
                row("剩余积分:", Utils.toString(surplusIntegral)));
    }

    public static void memberOnceCardConsume(MemberInfoDto member, String projectName, Integer useNum, Object balanceNum, String remark) {
        memberSlip("会员次卡消费单", member, remark, row("次卡名称:", projectName), row("使用数量:", Utils.toString(useNum)),
                row("剩余数量:", Utils.toString(balanceNum)));
    }

    public static void memberReceivePrint(MemberInfoDto member, String goods, Object balanceNumber, Object getNumber, Object remark) {
        memberSlip("会员领取单", member, Utils.toString(remark), row("商品名称:", goods), row("领取数量:", Utils.toString(getNumber)),
                row("剩余数量:", Utils.toString(balanceNumber)));
    }

    /**
     * A Date is formatted with DATE_FORMAT_3; any other value prints as its text.
     */
    public static void memberDepositPrint(MemberInfoDto member, String goods, Object depositNumber, Object validDate, Object remark) {
        memberSlip("会员寄存单", member, Utils.toString(remark), row("商品名称:", goods), row("寄存数量:", Utils.toString(depositNumber)),
                row("寄存天数:", validDate instanceof Date ? DateUtils.dateToDateStr((Date) validDate, DateUtils.DATE_FORMAT_3) : Utils.toString(validDate)));
    }

    private static String[] row(String title, String value) {
        return new String[]{title, Utils.initValue(value)};
    }

    private static String money(BigDecimal value) {
        return formatMoney(Utils.initValue(value).toPlainString());
    }

    /**
     * 会员凭证：会员小票模板(print12)的店名、表头和结尾文字，中间是会员和本次业务的各项(为 null 的项不打印)
     */
    private static void memberSlip(String title, MemberInfoDto member, String remark, String[]... rows) {
        // Template print12 and the time are fixed before printing, so all printers show the same
        // timestamp.
        PrintConfig config = ConfigProperties.getPrintConfig("print12");
        String time = DateUtils.nowDateTime();
        // rows is a varargs array in which a null element marks an optional row that is not
        // printed.
        printToAll(RECEIPT_PRINTER, printer -> (y, g2d) -> {
            PrintLanguage language = PrintLanguage.getInstance(ConfigProperties.getPrintLanguage());
            y = drawHead(y, g2d, config, language.getText(title));
            // The member name follows the template switch, but the card number always prints and
            // is masked according to the template.
            if (config.getMemberName().isPrint()) {
                y = twoColumns(language.getText("会员名称:"), Utils.initValue(member.getMemberName()), y, g2d);
            }
            y = twoColumns(language.getText("会员卡号:"), cardNo(member.getCardNo(), config), y, g2d);
            y = twoColumns(language.getText("时间:"), time, y, g2d);
            // The operator is the session user at the moment of drawing.
            y = twoColumns(language.getText("操作:"), Session.currentSession().getUserName(), y, g2d);
            y = PrintStyle.drawDottedLine(y, g2d);
            for (String[] row : rows) {
                if (row != null) {
                    y = twoColumns(language.getText(row[0]), row[1], y, g2d);
                }
            }
            if (Utils.isNotEmpty(remark)) {
                y = PrintStyle.drawChangeLine(language.getText("备注:") + remark, y, g2d);
            }
            y = PrintStyle.drawDottedLine(y, g2d);
            y = drawTexts(config.getFooter(), y, g2d);
            return tail(y, g2d, printer.getTailWalking());
        });
    }

    // ---------------------------------------------------------------- 交班

    /**
     * 交班单：交班金额、钱箱和各项收款汇总
     */
    public static void changeShift(ShiftRecordEntity record, ChangeShiftPrintDto printDto) {
        // The employee name comes from a ShiftRecordDto when it has one, and from the session user
        // otherwise.
        String employee = record instanceof ShiftRecordDto && Utils.isNotEmpty(((ShiftRecordDto) record).getEmployeeName())
                ? ((ShiftRecordDto) record).getEmployeeName() : Session.currentSession().getUserName();
        printToAll(RECEIPT_PRINTER, printer -> (y, g2d) -> {
            y = PrintStyle.specialPrint(ConfigProperties.getShopName(), y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = PrintStyle.specialPrint("交班单", y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = twoColumns("收银员:", employee, y, g2d);
            y = twoColumns("开始时间:", DateUtils.dateToDateStr(record.getShiftStartTime(), DateUtils.DATE_FORMAT), y, g2d);
            y = twoColumns("结束时间:", DateUtils.dateToDateStr(record.getShiftEndTime(), DateUtils.DATE_FORMAT), y, g2d);
            y = PrintStyle.drawDottedLine(y, g2d);
            y = twoColumns("上班结余:", money(record.getBeforeShiftSurplus()), y, g2d);
            y = twoColumns("现金收入:", money(record.getShiftCashAmount()), y, g2d);
            y = twoColumns("中途提现:", money(record.getWithdrawAmount()), y, g2d);
            y = twoColumns("备用金:", money(record.getReserveFundAmount()), y, g2d);
            y = twoColumns("上缴现金:", money(record.getCommitAmount()), y, g2d);
            y = twoColumns("下放现金:", money(record.getSurplusAmount()), y, g2d);
            // Without printDto, only the cash summary above prints.
            if (printDto != null) {
                y = shiftSection("商品销售", printDto.getFoodSaleAmount(), printDto.getFoodSaleDetail(), y, g2d);
                y = shiftSection("会员充值", printDto.getMemberRechangeAmount(), printDto.getMemberRechangeDetail(), y, g2d);
                y = shiftSection("会员消费", printDto.getMemberConsumeAmount(), printDto.getMemberConsumeDetail(), y, g2d);
                // Card refunds have an amount but no detail rows; bills and staff below have rows
                // but no amount.
                y = shiftSection("会员退卡", printDto.getMemberReturnCardAmount(), null, y, g2d);
                y = shiftSection("挂账还款", printDto.getArrearAmount(), printDto.getArrearDetail(), y, g2d);
                y = shiftSection("收款汇总", printDto.getShiftAmount(), printDto.getShiftDetail(), y, g2d);
                y = shiftSection("单据", null, printDto.getBillDetail(), y, g2d);
                y = shiftSection("员工", null, printDto.getUserDetail(), y, g2d);
            }
            if (Utils.isNotEmpty(record.getRemarks())) {
                y = PrintStyle.drawDottedLine(y, g2d);
                y = PrintStyle.drawChangeLine("备注:" + record.getRemarks(), y, g2d);
            }
            return tail(y, g2d, printer.getTailWalking());
        });
    }

    private static int shiftSection(String title, BigDecimal amount, List<RowDataDto> rows, int y, Graphics2D g2d) {
        // A section with neither an amount nor rows is skipped entirely, its dotted line included;
        // a section with no amount prints its title with a blank right column.
        if (amount == null && Utils.isEmpty(rows)) {
            return y;
        }
        y = PrintStyle.drawDottedLine(y, g2d);
        y = twoColumns(title + ":", amount == null ? "" : money(amount), y, g2d);
        if (rows != null) {
            for (RowDataDto row : rows) {
                // Detail rows are indented by two spaces and show the raw value text, without
                // money formatting.
                y = twoColumns("  " + Utils.initValue(row.getText()), Utils.toString(row.getValue()), y, g2d);
            }
        }
        return y;
    }

    /**
     * 中途提现(记录类型 2)或备用金下放(记录类型 1)的凭证
     */
    public static void changeShiftReserveFund(ShiftRecordEntity record, BigDecimal boxAmount) {
        // A type equal to Utils.TWO selects the withdrawal slip and withdrawAmount; any other type
        // prints the reserve-fund slip with reserveFundAmount.
        boolean withdraw = Utils.TWO.equals(record.getType());
        String employee = record instanceof ShiftRecordDto && Utils.isNotEmpty(((ShiftRecordDto) record).getEmployeeName())
                ? ((ShiftRecordDto) record).getEmployeeName() : Session.currentSession().getUserName();
        printToAll(RECEIPT_PRINTER, printer -> (y, g2d) -> {
            y = PrintStyle.specialPrint(ConfigProperties.getShopName(), y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = PrintStyle.specialPrint(withdraw ? "中途提现单" : "备用金下放单", y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = twoColumns("收银员:", employee, y, g2d);
            // A record without a create time prints the current time.
            y = twoColumns("时间:", DateUtils.dateToDateStr(record.getCreateTime() != null ? record.getCreateTime() : new Date(), DateUtils.DATE_FORMAT), y, g2d);
            y = PrintStyle.drawDottedLine(y, g2d);
            y = twoColumns(withdraw ? "提现金额:" : "备用金:", money(withdraw ? record.getWithdrawAmount() : record.getReserveFundAmount()), y, g2d);
            y = twoColumns("钱箱金额:", money(boxAmount), y, g2d);
            if (Utils.isNotEmpty(record.getRemarks())) {
                y = PrintStyle.drawChangeLine("备注:" + record.getRemarks(), y, g2d);
            }
            return tail(y, g2d, printer.getTailWalking());
        });
    }

    // ---------------------------------------------------------------- 发票、库存备份、进销存单据

    /**
     * 开票二维码小票：顾客扫码开具电子发票
     */
    public static void invoiceOpenPrint(JSONObject invoice) {
        // Reads shopName, orderCode, dateTime and qrcodePath from the given JSON; the QR image is
        // drawn at most 120 wide.
        printToAll(RECEIPT_PRINTER, printer -> (y, g2d) -> {
            y = PrintStyle.specialPrint(invoice.getString("shopName"), y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = PrintStyle.specialPrint("电子发票", y, g2d, PrintStyle.maxWidth, PrintStyle.max58FoodSize);
            y = PrintStyle.printOneLine("单号:" + Utils.initValue(invoice.getString("orderCode")), PrintStyle.startX, y, g2d);
            y = PrintStyle.printOneLine("时间:" + Utils.initValue(invoice.getString("dateTime")), PrintStyle.startX, y, g2d);
            String qrcodePath = invoice.getString("qrcodePath");
            if (Utils.isNotEmpty(qrcodePath)) {
                int size = Math.min(PrintStyle.maxWidth, 120);
                y = PrintStyle.drawImage(new ImageIcon(qrcodePath).getImage(), PrintStyle.startX, y, g2d, 1, size, size);
            }
            y = PrintStyle.drawCenter("请扫描二维码开具发票", y, g2d);
            return tail(y, g2d, printer.getTailWalking());
        });
    }

    /**
     * 库存备份明细，发到每台单据打印机
     */
    public static void stockBackupPrint(List<StockBackupsDetailDto> stockBackupsDetails) {
        // Unlike the receipt paths, a missing bill printer shows a dialog to the user.
        List<PrinterSettingModel> printers = getPrinters(BILL_PRINTER);
        if (printers.isEmpty()) {
            MessageDialog.show(MessageConstant.MSG_PRINTER_NOT_FIND);
            return;
        }
        for (PrinterSettingModel printer : printers) {
            JSONObject printData = new JSONObject();
            printData.put("printName", printer.getPrintName());
            // The width defaults to A4, the height and offset are passed as set, and the copy
            // count is at least 1.
            printData.put("printWidth", Utils.isEmpty(printer.getWidth()) ? "A4" : printer.getWidth());
            printData.put("printHeight", Utils.initValue(printer.getHeight()));
            printData.put("printNum", Math.max(printer.getNumber(), 1));
            printData.put("offset", printer.getShift());
            // The details are converted to JSON so PagePrint receives plain JSON structures.
            printData.put("stockBackupsDetails", JSON.toJSON(stockBackupsDetails));
            PagePrint.printStockBackup(printData);
        }
    }

    public static void printStockInventory(String title, StockInventoryDto stockInventory) {
        // Print has only static methods, so the conversion service is fetched from the application
        // context on each call.
        printGoodsOrder(title, ApplicationContextProvider.getBean(StockInventoryService.class)
                .toGoodsOrderDto(stockInventory, StockType.stock_inventory));
    }

    public static void printStockLoss(String title, StockLossDto stockLoss) {
        printGoodsOrder(title, ApplicationContextProvider.getBean(StockLossService.class)
                .toGoodsOrderDto(stockLoss, StockType.stock_loss_loss));
    }

    public static void printPurchaseReservation(PurchaseReservationType type, PurchaseReservationDto purchaseReservation) {
        // The StockType derived from the reservation type gives both the printed title and the
        // conversion type.
        StockType stockType = StockType.getStockType(type);
        printGoodsOrder(stockType.getTitle(), ApplicationContextProvider.getBean(PurchaseReservationService.class)
                .toGoodsOrderDto(purchaseReservation, stockType));
    }

    public static void printMaterialPurchase(MaterialPurchaseType type, MaterialPurchaseDto materialPurchase) {
        StockType stockType = StockType.getStockType(type);
        printGoodsOrder(stockType.getTitle(), ApplicationContextProvider.getBean(MaterialPurchaseService.class)
                .toGoodsOrderDto(materialPurchase, stockType));
    }

    /**
     * 单据按其模板打印；单据没有名称时用 title
     */
    private static void printGoodsOrder(String title, GoodsOrderDto goodsOrderDto) {
        // A document without a number prints the title in its place; the DTO passed in is changed
        // in place.
        if (Utils.isEmpty(goodsOrderDto.getWaterCode())) {
            goodsOrderDto.setWaterCode(title);
        }
        List<GoodsItemDto> items = new ArrayList<>();
        // Lines without a goods id are dropped, and the filtered list replaces the DTO's own list.
        for (GoodsItemDto item : goodsOrderDto.getOrderItems()) {
            if (item.getGoodsId() != null) {
                items.add(item);
            }
        }
        goodsOrderDto.setOrderItems(items);
        // A failure result is shown as its message, and a runtime exception is logged and shown as
        // a general printer error.
        try {
            ServiceResult<Integer> result = Printer.printGoodsOrder(goodsOrderDto);
            if (result.isFailure()) {
                MessageDialog.show(result.getMsg());
            }
        } catch (RuntimeException e) {
            log.error("单据打印失败", e);
            MessageDialog.show(MessageConstant.MSG_PRINTER_ERROR);
        }
    }

    /**
     * 单据打印机的测试页；isDrawing 时只生成 printModel 模板的预览图
     */
    public static void testPrintInvoice(String printName, String printWidth, Integer printNum, Integer offset, Object tailWalking,
                                        String printModel, boolean isDrawing, int height, Integer printConType) {
        // The preview draws the sample document for printModel's StockType and ignores every
        // printer argument.
        if (isDrawing) {
            Printer.testPrintGoodsOrder(PrintConfig.getStockType(printModel), 1);
            return;
        }
        // Height and printConType are added to the test printer before Printer.testPrinter uses
        // it.
        PrinterSettingModel printer = testPrinter(printName, printWidth, printNum, offset, tailWalking);
        printer.setHeight(height);
        printer.setPrintConType(printConType);
        ServiceResult<Integer> result = Printer.testPrinter(printer);
        if (result.isFailure()) {
            MessageDialog.show(result.getMsg());
        }
    }

    // ---------------------------------------------------------------- 标签

    /**
     * 一张商品标签的内容；键名即标签模板元素的 field
     */
    public static JSONObject labelPrintParams(Commodity commodity, String shopName, BigDecimal number, BigDecimal purchasingPrice,
                                              BigDecimal price, String beginTime, String endTime, String companyName) {
        JSONObject content = new JSONObject();
        content.put("shopName", shopName);
        content.put("name", commodity.getName());
        content.put("barcode", commodity.getBarCode());
        // The barcode is stored under three keys, as text, barcode_img and qrcode_img, so a
        // template can show it as text, a Code128 image or a QR code; drawLabel picks the image
        // kind from the key's prefix.
        content.put("barcode_img", commodity.getBarCode());
        content.put("qrcode_img", commodity.getBarCode());
        content.put("price", price);
        content.put("purchasingPrice", purchasingPrice);
        content.put("memberPrice", commodity.getMemberPrice());
        content.put("memberPrice2", commodity.getMemberPrice2());
        content.put("memberPrice3", commodity.getMemberPrice3());
        content.put("memberPrice4", commodity.getMemberPrice4());
        content.put("promotionPrice", commodity.getPromotionPrice());
        content.put("code", commodity.getCode());
        content.put("packageQuantity", commodity.getPackageQuantity());
        content.put("unit", commodity.getPackingUnit());
        content.put("placeOfOrigin", commodity.getPlaceOfOrigin());
        content.put("spell", commodity.getSpell());
        content.put("brand", commodity.getBrand());
        content.put("standard", commodity.getStandard());
        // The double and half prices exist only when a price is given; the half price keeps 2
        // decimals rounded half up, so 9.9 gives 19.8 and 4.95.
        if (price != null) {
            content.put("doublePrice", price.multiply(BigDecimal.valueOf(2)));
            content.put("halfPrice", price.divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_UP));
        }
        content.put("promotionBeginTime", beginTime);
        content.put("promotionEndTime", endTime);
        content.put("remark", commodity.getRemark());
        content.put("companyName", companyName);
        content.put("number", number);
        return content;
    }

    /**
     * 测试标签内容
     */
    public static JSONObject testLabelContent() {
        Commodity commodity = new Commodity();
        commodity.setName("测试商品");
        commodity.setBarCode("6900000000001");
        commodity.setPackingUnit("个");
        commodity.setStandard("500g");
        commodity.setPlaceOfOrigin("测试产地");
        // Sample values: quantity 1, purchase price 8, price 9.9, and a promotion that runs from
        // today to today.
        JSONObject content = labelPrintParams(commodity, ConfigProperties.getShopName(), BigDecimal.ONE, BigDecimal.valueOf(8),
                BigDecimal.valueOf(9.9), DateUtils.nowDate(), DateUtils.nowDate(), null);
        // paperName is what the preview path passes to PrintStyle.labelDrawing as the image name.
        content.put("paperName", "测试页");
        return content;
    }

    /**
     * 未选标签模板时的标签版面(40x30mm)。
     * <p>
     * 标签模板 = {"paper": {"printType": 0|1(套打), "rowQty", "rowSpacing"}, "items": [元素]}；
     * 元素 = {"field": 内容键(以 _img 结尾的画条码/二维码), "title": 固定文字, "left", "top", "width", "height"(毫米),
     * "fontSize", "bold"}。套打时不打印固定文字。
     */
    public static JSONObject testLabelPrintSet() {
        JSONObject paper = new JSONObject();
        // A plain label rather than overprint, so titles print; one label per row with a row
        // spacing of 1.
        paper.put("printType", 0);
        paper.put("rowQty", 1);
        paper.put("rowSpacing", 1);
        JSONArray items = new JSONArray();
        // The items fit a 40x30 mm label, with positions and sizes in mm; for example, the barcode
        // image sits at (2, 18), 36 wide and 8 high, with its digits below it at 26.
        items.add(labelItem("name", null, 2, 2, 36, 5, 10, true));
        items.add(labelItem("price", "售价:", 2, 8, 36, 5, 10, true));
        items.add(labelItem("unit", "单位:", 2, 13, 18, 4, 8, false));
        items.add(labelItem("standard", "规格:", 20, 13, 18, 4, 8, false));
        items.add(labelItem("barcode_img", null, 2, 18, 36, 8, 0, false));
        items.add(labelItem("barcode", null, 8, 26, 30, 3, 7, false));
        JSONObject printSet = new JSONObject();
        printSet.put("paper", paper);
        printSet.put("items", items);
        return printSet;
    }

    private static JSONObject labelItem(String field, String title, int left, int top, int width, int height, int fontSize, boolean bold) {
        JSONObject item = new JSONObject();
        item.put("field", field);
        item.put("title", title);
        item.put("left", left);
        item.put("top", top);
        item.put("width", width);
        item.put("height", height);
        item.put("fontSize", fontSize);
        item.put("bold", bold);
        return item;
    }

    public static void labelTestPrint(String printName, String width, String height, Object printContents, JSONObject printSet,
                                      Integer printNum, BigDecimal leftOffset, BigDecimal topOffset, Integer direction) {
        // Defaults to no column spacing and a single column.
        labelTestPrint(printName, width, height, printContents, printSet, printNum, leftOffset, topOffset, direction,
                BigDecimal.ZERO, 1);
    }

    public static void labelTestPrint(String printName, String width, String height, Object printContents, JSONObject printSet,
                                      Integer printNum, BigDecimal leftOffset, BigDecimal topOffset, Integer direction,
                                      BigDecimal columnSpacing, Integer columnQty) {
        // Row spacing and row count come from the template's paper block. Without a block they are
        // 0 and 1; a block without rowQty gives 0, which the full overload turns into 1.
        JSONObject paper = printSet == null ? null : printSet.getJSONObject("paper");
        labelTestPrint(printName, width, height, printContents, printSet, printNum, leftOffset, topOffset, direction,
                columnSpacing, columnQty, paper == null ? BigDecimal.ZERO : paper.getBigDecimal("rowSpacing"),
                paper == null ? 1 : paper.getIntValue("rowQty"));
    }

    public static void labelTestPrint(String printName, String width, String height, Object printContents, JSONObject printSet,
                                      Integer printNum, BigDecimal leftOffset, BigDecimal topOffset, Integer direction,
                                      BigDecimal columnSpacing, Integer columnQty, BigDecimal rowSpacing, Integer rowQty) {
        // pageNo null means the first sheet when only a preview is drawn.
        labelTestPrint(printName, width, height, printContents, printSet, printNum, leftOffset, topOffset, direction,
                columnSpacing, columnQty, rowSpacing, rowQty, null);
    }

    /**
     * 打印标签：每张纸排 columnQty 列 × rowQty 行个标签，按纸张依次打印；
     * 模板 isDrawing 为 true 时只把第 pageNo 张纸画成预览图 print_image/模板 paperName.png
     */
    public static void labelTestPrint(String printName, String width, String height, Object printContents, JSONObject printSet,
                                      Integer printNum, BigDecimal leftOffset, BigDecimal topOffset, Integer direction,
                                      BigDecimal columnSpacing, Integer columnQty, BigDecimal rowSpacing, Integer rowQty, Integer pageNo) {
        // printContents may be a single object or a JSONArray; each element becomes a JSONObject
        // label through JSON.toJSON, and null gives no labels.
        List<JSONObject> labels = new ArrayList<>();
        if (printContents instanceof JSONArray) {
            for (Object content : (JSONArray) printContents) {
                labels.add((JSONObject) JSON.toJSON(content));
            }
        } else if (printContents != null) {
            labels.add((JSONObject) JSON.toJSON(printContents));
        }
        // Without a template, the built-in 40x30 layout from testLabelPrintSet is used.
        JSONObject set = printSet == null ? testLabelPrintSet() : printSet;
        double labelWidth = Utils.parseBigDecimal(width).doubleValue();
        double labelHeight = Utils.parseBigDecimal(height).doubleValue();
        // Counts that are not positive become 1, and spacings that are not positive become 0.
        int columns = Utils.greaterZero(columnQty) ? columnQty : 1;
        int rows = Utils.greaterZero(rowQty) ? rowQty : 1;
        double columnGap = Utils.greaterZero(columnSpacing) ? columnSpacing.doubleValue() : 0;
        double rowGap = Utils.greaterZero(rowSpacing) ? rowSpacing.doubleValue() : 0;
        double left = leftOffset == null ? 0 : leftOffset.doubleValue();
        double top = topOffset == null ? 0 : topOffset.doubleValue();
        // The sheet size is the labels plus the gaps between them: 3 columns of 40 mm with 2 mm
        // spacing give 3 times 40 plus 2 times 2, which is 124 mm.
        double sheetWidth = columns * labelWidth + (columns - 1) * columnGap;
        double sheetHeight = rows * labelHeight + (rows - 1) * rowGap;
        int perSheet = columns * rows;
        // The sheet count rounds up and is at least 1: 7 labels at 3 per sheet give 3 sheets, and
        // no labels still give one empty sheet.
        int sheets = Math.max((labels.size() + perSheet - 1) / perSheet, 1);
        // A null direction means 1, the upright sheet.
        int turn = direction == null ? 1 : direction;
        // Draws one sheet: label i of the sheet goes to column i % columns, row i / columns.
        Function<Integer, PrintContentTemplate> sheet = index -> (y, g2d) -> {
            // The second bound stops the last sheet at the final label and leaves the rest of it
            // empty; the template returns y unchanged because labels are placed by millimetre
            // offsets, not by lines.
            for (int i = 0; i < perSheet && index * perSheet + i < labels.size(); i++) {
                drawLabel(g2d, labels.get(index * perSheet + i), set,
                        left + (i % columns) * (labelWidth + columnGap), top + (i / columns) * (labelHeight + rowGap));
            }
            return y;
        };
        // isDrawing in the template switches to preview: one sheet is drawn through
        // PrintStyle.labelDrawing and nothing reaches a printer.
        if (set.getBooleanValue("isDrawing")) {
            synchronized (PagePrint.class) {
                // pageNo counts from 1 and is clamped to the range 1 to sheets. With 3 sheets, 5
                // picks index 2 and 0 picks index 0.
                contentTemplate = sheet.apply(pageNo == null ? 0 : Math.min(Math.max(pageNo, 1), sheets) - 1);
                PrintStyle.labelDrawing(Utils.initValue(set.getString("paperName")), String.valueOf(sheetWidth),
                        String.valueOf(sheetHeight), 0, set.getBooleanValue("isPreview"), turn);
            }
            return;
        }
        // Printing needs a matching service; when none is found, only the dialog is shown.
        PrintService service = PagePrint.findPrintService(printName);
        if (service == null) {
            MessageDialog.show(MessageConstant.MSG_PRINTER_SERVICE_INVALID);
            return;
        }
        // Sheet millimetres are scaled by PrintStyle.pxPrint into page units and truncated to int.
        double px = PrintStyle.pxPrint.doubleValue();
        int sheetX = (int) (sheetWidth * px);
        int sheetY = (int) (sheetHeight * px);
        // Directions 0 and 2 are quarter turns, so the paper swaps width and height; 3 is a half
        // turn and any other value stays upright.
        boolean turned = turn == 0 || turn == 2;
        Paper paper = new Paper();
        paper.setSize(turned ? sheetY : sheetX, turned ? sheetX : sheetY);
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        Book book = new Book();
        for (int i = 0; i < sheets; i++) {
            // Each sheet's template is built before it is appended, so every page captures its own
            // sheet index.
            PrintContentTemplate template = sheet.apply(i);
            book.append((graphics, format, pageIndex) -> {
                Graphics2D g2d = (Graphics2D) graphics;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setPaint(Color.BLACK);
                // Rotates about the sheet centre, then shifts by half the difference between width
                // and height so the turned sheet lands on the page. With sheetX 300 and sheetY
                // 200, the shift is 50 on both axes.
                if (turn == 0) {
                    g2d.rotate(Math.PI / 2, sheetX / 2.0, sheetY / 2.0);
                    g2d.translate((sheetX - sheetY) / 2.0, (sheetX - sheetY) / 2.0);
                } else if (turn == 2) {
                    g2d.rotate(-Math.PI / 2, sheetX / 2.0, sheetY / 2.0);
                    g2d.translate(-(sheetX - sheetY) / 2.0, -(sheetX - sheetY) / 2.0);
                } else if (turn == 3) {
                    g2d.rotate(Math.PI, sheetX / 2.0, sheetY / 2.0);
                }
                // PrintStyle.px is also used by preview drawing, so it is set to the printer scale
                // under the lock just before drawing; drawLabel reads it for every coordinate.
                synchronized (PagePrint.class) {
                    PrintStyle.px = PrintStyle.pxPrint;
                    template.printContent(0, g2d);
                }
                return Printable.PAGE_EXISTS;
            }, pageFormat);
        }
        try {
            // All sheets go out as one Book, and printNum repeats the whole Book at least once.
            PagePrint.printBook(service, book, Math.max(Utils.initValue(printNum), 1));
        } catch (PrinterException e) {
            log.error("标签打印失败", e);
            MessageDialog.show(e.getMessage());
        }
    }

    /**
     * 按标签模板的元素画一个标签，(x0, y0) 为标签左上角(毫米)
     */
    private static void drawLabel(Graphics2D g2d, JSONObject content, JSONObject printSet, double x0, double y0) {
        // A template without items draws nothing.
        JSONArray items = printSet.getJSONArray("items");
        if (items == null) {
            return;
        }
        // Coordinates are millimetres scaled by px and truncated; a left of 2 mm at a scale of 8
        // gives x 16.
        double px = PrintStyle.px.doubleValue();
        JSONObject paper = printSet.getJSONObject("paper");
        // printType 1 in the paper block means overprint: fixed titles are not printed, and items
        // without a field are skipped.
        boolean overprint = paper != null && Utils.ONE.equals(paper.getInteger("printType"));
        Font font = g2d.getFont();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String field = item.getString("field");
            int x = (int) ((x0 + item.getDoubleValue("left")) * px);
            int y = (int) ((y0 + item.getDoubleValue("top")) * px);
            int w = (int) (item.getDoubleValue("width") * px);
            int h = (int) (item.getDoubleValue("height") * px);
            // An item without a field has no value, so it can print only its title.
            Object value = field == null ? null : content.get(field);
            // Fields ending in _img are drawn as code images stretched to the item box:
            // qrcode-prefixed fields become QR codes and every other _img field becomes Code128. A
            // missing value or a failed encoding draws nothing.
            if (field != null && field.endsWith("_img")) {
                BufferedImage image = value == null ? null : codeImage(value.toString(), field.startsWith("qrcode"));
                if (image != null) {
                    g2d.drawImage(image, x, y, w, h, null);
                }
                continue;
            }
            // BigDecimal values use money formatting, and any other value prints as its text.
            String text = value instanceof BigDecimal ? formatMoney(((BigDecimal) value).toPlainString()) : Utils.toString(value);
            if (!overprint) {
                text = Utils.initValue(item.getString("title")) + text;
            } else if (field == null) {
                continue;
            }
            // An item whose title and value are both empty draws nothing.
            if (Utils.isEmpty(text)) {
                continue;
            }
            // The font size defaults to 9 and is scaled by px over pxPrint, so it keeps its set
            // size when printing and changes for previews drawn at another scale; a size of 10
            // with px at half of pxPrint gives 5.
            int fontSize = item.getIntValue("fontSize") > 0 ? item.getIntValue("fontSize") : 9;
            g2d.setFont(new Font(PrintStyle.basicFont.getName(), item.getBooleanValue("bold") ? Font.BOLD : Font.PLAIN,
                    (int) Math.round(fontSize * px / PrintStyle.pxPrint.doubleValue())));
            // drawString takes the baseline, so adding the ascent puts the top of the text at the
            // item's top.
            g2d.drawString(text, x, y + g2d.getFontMetrics().getAscent());
        }
        g2d.setFont(font);
    }

    /**
     * 称重商品标签，发到每台称重标签打印机，用其设置的标签模板
     */
    public static void weightLabelPrint(Commodity commodity, BigDecimal price, BigDecimal quantity, Boolean isElectronicScale) {
        // isElectronicScale is unboxed to boolean when goodsLabelPrint is called, so a null value
        // throws NullPointerException.
        goodsLabelPrint(WEIGHT_LABEL_PRINTER, commodity, price, quantity, isElectronicScale);
    }

    /**
     * 商品标签，发到每台标签打印机，用其设置的标签模板
     */
    public static void commodityLabelPrint(Commodity commodity, BigDecimal price, BigDecimal quantity, Boolean isElectronicScale) {
        goodsLabelPrint(LABEL_PRINTER, commodity, price, quantity, isElectronicScale);
    }

    /**
     * 电子秤条码的商品按重量和金额打印，其他按数量
     */
    private static void goodsLabelPrint(int printerType, Commodity commodity, BigDecimal price, BigDecimal quantity, boolean isElectronicScale) {
        // With no printer of this type, the job only writes a log line.
        List<PrinterSettingModel> printers = getPrinters(printerType);
        if (printers.isEmpty()) {
            log.info("{}打印未设置打印机", PrinterSettingModel.printTypeStr[printerType]);
            return;
        }
        // The content is built once and shared by all printers, with today as both promotion
        // dates.
        JSONObject content = labelPrintParams(commodity, ConfigProperties.getShopName(), quantity, commodity.getPurchasingPrice(),
                price, DateUtils.nowDate(), DateUtils.nowDate(), null);
        // For scale goods, the label gets the weight text and an amount equal to price times
        // quantity, rounded half up to 2 decimals: 12.8 times 0.456 is 5.8368, which prints as
        // 5.84.
        if (isElectronicScale) {
            content.put("weight", formatNumber(Utils.toString(quantity)));
            content.put("amount", Utils.initValue(price).multiply(Utils.initValue(quantity)).setScale(2, RoundingMode.HALF_UP));
        }
        for (PrinterSettingModel printer : printers) {
            // Each printer uses its own label template from the database; a printer without a
            // template, or whose template gives no JSON object, is skipped with a warning.
            PrintStyleTemplate template = printer.getLabelId() == null ? null
                    : GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(printer.getLabelId());
            if (template == null || template.getTemplateContentJsonObj() == null) {
                log.warn("{} 未设置标签模板", printer.getPrintName());
                continue;
            }
            // Parsed again into a fresh object, so setting isDrawing to false leaves the stored
            // template untouched and a template saved in preview mode still prints.
            JSONObject printSet = JSON.parseObject(template.getTemplateContent());
            printSet.put("isDrawing", false);
            // The size comes from the template and the offsets from the printer, and the label is
            // laid out as a single column with the template's column spacing.
            labelTestPrint(printer.getPrintName(), Utils.toString(template.getTemplateWidth()), Utils.toString(template.getTemplateHeight()),
                    content, printSet, Math.max(printer.getNumber(), 1), BigDecimal.valueOf(printer.getShift()),
                    BigDecimal.valueOf(Utils.initValue(printer.getShiftUp())), printer.getPrintDirection(),
                    template.getColumnSpacing(), 1);
        }
    }
}

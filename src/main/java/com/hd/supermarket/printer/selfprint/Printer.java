/*
 * Prints stock documents with the custom templates and renders template previews. A document's
 * stock type picks a template code through PrintConfig, the code loads a PrintConfig, and
 * createPage picks the PrintPage subclass for the type. layout then follows nextPage from that
 * first page to collect every page, up to MAX_PAGES. For real printing the pages become a Book,
 * each page with its own format, sent to every bill printer. For a preview, one chosen page is
 * drawn on a white image and saved as PNG at the template's image path.
 */
package com.hd.supermarket.printer.selfprint;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.PagePrint;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrintStyle;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PrintTemplatePanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义模板(PrintConfig + PrintPage)的打印：单据发送到"单据"打印机，模板设置页生成预览图。
 */
public class Printer {

    private static final Logger log = LoggerFactory.getLogger(Printer.class);

    /**
     * Upper bound on the pages layout collects, so a page chain whose nextPage never returns null
     * still stops after 500 pages.
     */
    private static final int MAX_PAGES = 500;

    /**
     * 按单据类型的模板打印单据，每台单据打印机各打印其设置的份数；结果为页数
     */
    public static ServiceResult<Integer> printGoodsOrder(GoodsOrderDto goodsOrderDto) {
        String printType = PrintConfig.printTypeOf(goodsOrderDto.getType());
        if (printType == null) {
            return ServiceResult.failure("未定义的类型:" + goodsOrderDto.getType());
        }
        // Only printers registered under the bill-printer role receive documents.
        List<PrinterSettingModel> printers = Print.getPrinters(Print.BILL_PRINTER);
        if (printers.isEmpty()) {
            return ServiceResult.failure(MessageConstant.MSG_PRINTER_NOT_FIND);
        }
        // The loop stops at the first printer that fails, so later printers are not tried while
        // earlier ones have already printed. On success the reported count comes from the last
        // printer, since each pass overwrites it.
        int pageCount = 0;
        for (PrinterSettingModel printer : printers) {
            ServiceResult<Integer> result = print(goodsOrderDto, printType, printer);
            if (result.isFailure()) {
                return result;
            }
            pageCount = result.getResult();
        }
        return ServiceResult.success(pageCount);
    }

    /**
     * 单据打印机的测试页：一张示例采购入库单
     */
    public static ServiceResult<Integer> testPrinter(PrinterSettingModel printer) {
        // The test page always uses the purchase-in template, which printTypeOf maps to print31_1.
        StockType stockType = StockType.material_purchase_purchase;
        return print(sampleGoodsOrder(stockType), PrintConfig.printTypeOf(stockType), printer);
    }

    /**
     * 模板设置页的预览：用示例单据(单据类型为 null 时用示例小票，模板为 PrintTemplatePanel.printType)排版，
     * 把第 pageNum 页(默认第 1 页)画到该模板的预览图片；结果为总页数
     */
    public static ServiceResult<Integer> testPrintGoodsOrder(StockType stockType, Integer pageNum) {
        // Template choice: the stock type's code when a type is given; otherwise the code selected
        // in the template panel, or print1 when that is empty.
        String printType = stockType != null ? PrintConfig.printTypeOf(stockType)
                : Utils.isNotEmpty(PrintTemplatePanel.printType) ? PrintTemplatePanel.printType : "print1";
        PrintConfig config = ConfigProperties.getPrintConfig(printType);
        // With no stock type, the receipt page class lays out a sample retail order. Both branches
        // start at offset 0,0, unlike real printing, which applies the printer's shift.
        PrintPage first = stockType == null
                ? OrderPrintPage.getInstance(sampleOrder(), config, 0, 0)
                : createPage(sampleGoodsOrder(stockType), config, 0, 0);
        // first is null only when createPage has no page class for the given stock type.
        if (first == null) {
            return ServiceResult.failure("未定义的类型:" + stockType);
        }
        List<PrintPage> pages = layout(first);
        // Clamps the requested page. Null or a value below 1 gives the first page, and a number
        // past the end gives the last: pageNum 5 with 3 pages selects index 2. pages is never
        // empty because first is non-null.
        int index = pageNum == null || pageNum < 1 ? 0 : Math.min(pageNum, pages.size()) - 1;
        PrintPage page = pages.get(index);
        // Height is capped at PrintPage.maxHeight so a long roll cannot require an unbounded
        // image. Both sizes are raised to at least 1 because BufferedImage rejects zero
        // dimensions.
        int height = Math.min(page.getPageHeight(), PrintPage.maxHeight);
        BufferedImage image = new BufferedImage(Math.max(page.getPageWidth(), 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        // clearRect fills with the background colour, so setting white first gives a white sheet
        // instead of the black of a fresh RGB image.
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, image.getWidth(), image.getHeight());
        g2d.setPaint(Color.BLACK);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(PrintConfig.basicFont);
        page.print(g2d);
        g2d.dispose();
        try {
            // Missing parent directories are created first so ImageIO can open the target file.
            File file = new File(PrintStyle.getImagePath(printType));
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            log.error("生成打印预览失败", e);
            return ServiceResult.failure(e.getMessage());
        }
        // The result is the total page count, not the number of the page that was drawn.
        return ServiceResult.success(pages.size());
    }

    /**
     * Problems found before printing come back as failure results. A PrinterException during
     * printing is rethrown as a RuntimeException instead, so it is not returned to
     * printGoodsOrder's loop but propagates past it.
     */
    private static ServiceResult<Integer> print(GoodsOrderDto goodsOrderDto, String printType, PrinterSettingModel printer) {
        PrintService service = PagePrint.findPrintService(printer.getPrintName());
        if (service == null) {
            return ServiceResult.failure(MessageConstant.MSG_PRINTER_SERVICE_INVALID);
        }
        PrintConfig config = ConfigProperties.getPrintConfig(printType);
        // The vertical shift is negated so a positive shiftUp moves content up; the horizontal
        // shift is passed unchanged.
        int shiftUp = Utils.initValue(printer.getShiftUp());
        PrintPage first = createPage(goodsOrderDto, config, printer.getShift(), -shiftUp);
        if (first == null) {
            return ServiceResult.failure("未定义的类型:" + goodsOrderDto.getType());
        }
        // Set before layout runs, because layout is what produces the later pages from this one.
        first.setTailWalking(printer.getTailWalking());
        List<PrintPage> pages = layout(first);
        Book book = new Book();
        for (PrintPage page : pages) {
            // Each Book entry gets its own Printable bound to one PrintPage, so pageIndex is not
            // consulted. It always reports PAGE_EXISTS because the Book already fixes the page
            // count.
            book.append((graphics, format, pageIndex) -> {
                Graphics2D g2d = (Graphics2D) graphics;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setFont(PrintConfig.basicFont);
                page.print(g2d);
                return Printable.PAGE_EXISTS;
            }, pageFormat(page, config));
        }
        try {
            // Copies come from the printer setting, with at least one copy even when the setting
            // is 0 or negative.
            PagePrint.printBook(service, book, Math.max(printer.getNumber(), 1));
        } catch (PrinterException e) {
            log.error("单据打印失败", e);
            throw new RuntimeException(MessageConstant.MSG_PRINTER_ERROR, e);
        }
        return ServiceResult.success(pages.size());
    }

    private static PageFormat pageFormat(PrintPage page, PrintConfig config) {
        // Roll pages were shrunk to their content by the layout pass; paged sheets keep the
        // configured height.
        int height = page.getPageHeight();
        Paper paper = new Paper();
        // The paper takes the page's size directly with no margins, so the whole sheet is
        // imageable.
        paper.setSize(page.getPageWidth(), height);
        paper.setImageableArea(0, 0, page.getPageWidth(), height);
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        // Orientation applies only to custom-width templates: 0 selects REVERSE_LANDSCAPE and 2
        // selects LANDSCAPE. Any other value, or any fixed width, keeps PageFormat's default
        // portrait.
        if (config.isSelf() && config.getOrientation() == 0) {
            pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
        } else if (config.isSelf() && config.getOrientation() == 2) {
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
        }
        return pageFormat;
    }

    /**
     * 排版：卷纸为一页(高度取内容高度)，分页打印时逐页排出
     */
    private static List<PrintPage> layout(PrintPage first) {
        List<PrintPage> pages = new ArrayList<>();
        PrintPage page = first;
        // Stops when nextPage returns null or when MAX_PAGES pages are held. A non-null first page
        // is always included.
        while (page != null && pages.size() < MAX_PAGES) {
            pages.add(page);
            page = page.nextPage();
        }
        return pages;
    }

    private static PrintPage createPage(GoodsOrderDto goodsOrderDto, PrintConfig config, int startX, int startY) {
        // All settlement types share one company page class. Types without a page class yield
        // null, which callers report as undefined. A null type throws in the switch.
        switch (goodsOrderDto.getType()) {
            case purchase_reservation_purchase:
            case purchase_reservation_sales:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
            case material_purchase_sales:
            case material_purchase_sales_refund:
                return new StockPurchaseAndSalesPrintPage(goodsOrderDto, config, startX, startY);
            case stock_allocation_application:
            case stock_allocation_allocation:
                return new StockAllocationPrintPage(goodsOrderDto, config, startX, startY);
            case stock_loss_loss:
                return new StockLossPrintPage(goodsOrderDto, config, startX, startY);
            case stock_inventory:
                return new StockInventoryPrintPage(goodsOrderDto, config, startX, startY);
            case stock_pack:
            case stock_split:
                return new StockPackPrintPage(goodsOrderDto, config, startX, startY);
            case company_purchase_settlement:
            case company_sales_settlement:
            case company_settlement_purchase:
            case company_settlement_sales:
                return new StockCompanyPrintPage(goodsOrderDto, config, startX, startY);
            default:
                return null;
        }
    }

    /**
     * Builds a three-line sample in which item i has price 2i and quantity i, so the line amounts
     * are 2, 8 and 18 and the totals are quantity 6 and amount 28. Every count field mirrors the
     * line's total count, with zero gifts and differences, so any goods column a template shows
     * has a value.
     */
    private static GoodsOrderDto sampleGoodsOrder(StockType stockType) {
        GoodsOrderDto order = new GoodsOrderDto();
        order.setType(stockType);
        // The order code is CS followed by the current time formatted with DATE_FORMAT_7, so each
        // sample has a fresh number.
        order.setWaterCode("CS" + DateUtils.nowDate(DateUtils.DATE_FORMAT_7));
        order.setShopName(ConfigProperties.getShopName());
        order.setInShopName(ConfigProperties.getShopName());
        order.setOutShopName(ConfigProperties.getShopName());
        order.setPurchaseTime(DateUtils.nowDateTime());
        order.setReviewTime(DateUtils.nowDateTime());
        // Needs a current session; the logged-in user's name fills all four person fields.
        String userName = Session.currentSession().getUserName();
        order.setPurchaseEmployeeName(userName);
        order.setReviewEmployeeName(userName);
        order.setHandleEmployeeName(userName);
        order.setWarehouseKeeperName(userName);
        order.setRemark("测试单据");
        CompanyInfoDto company = new CompanyInfoDto();
        company.setCompanyName("测试往来单位");
        order.setCompanyInfo(company);
        order.setCompanyName(company.getCompanyName());
        List<GoodsItemDto> items = new ArrayList<>();
        BigDecimal totalCount = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int i = 1; i <= 3; i++) {
            GoodsItemDto item = new GoodsItemDto();
            item.setGoodsName("测试商品" + i);
            item.setBarcode("69000000000" + i);
            item.setUnit("个");
            item.setStandard("500g");
            item.setGoodsSpec("500g");
            item.setPrice(BigDecimal.valueOf(2 * i));
            item.setCostPrice(item.getPrice());
            item.setSalesPrice(item.getPrice());
            item.setTotalCount(BigDecimal.valueOf(i));
            item.setEffectiveCount(item.getTotalCount());
            item.setGiveCount(BigDecimal.ZERO);
            item.setCount(item.getTotalCount());
            item.setBackupsCount(item.getTotalCount());
            item.setDifferenceCount(BigDecimal.ZERO);
            item.setTotalAmount(item.getPrice().multiply(item.getTotalCount()));
            item.setSalesAmount(item.getTotalAmount());
            item.setDiffSalesAmount(BigDecimal.ZERO);
            items.add(item);
            totalCount = totalCount.add(item.getTotalCount());
            totalAmount = totalAmount.add(item.getTotalAmount());
        }
        order.setOrderItems(items);
        order.setTotalCount(totalCount);
        order.setTotalAmount(totalAmount);
        order.setEffectiveCount(totalCount);
        order.setEffectiveAmount(totalAmount);
        // Settlement details are an empty list, so the sample has no settlement rows.
        order.setCompanySettlementDetails(new ArrayList<>());
        return order;
    }

    /**
     * Sample receipt: the session user is both cashier and salesperson, the items come from
     * Print.sampleItems and there are no payment records.
     */
    private static OrderInfoDto sampleOrder() {
        OrderInfoDto order = new OrderInfoDto();
        order.setOrderCode("CS" + DateUtils.nowDate(DateUtils.DATE_FORMAT_7));
        order.setPaymentTime(new Date());
        User user = new User();
        user.setNickname(Session.currentSession().getUserName());
        order.setCashierUser(user);
        order.setSalespersonUser(user);
        order.setOrderItems(Print.sampleItems());
        order.setPaymentRecords(new ArrayList<PaymentRecord>());
        return order;
    }
}

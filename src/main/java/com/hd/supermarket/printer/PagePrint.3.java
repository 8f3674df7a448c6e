package com.hd.supermarket.printer;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.print.PrintService;

public class PagePrint extends Print {
    static List<PrintContentTemplate> printContentTemplateList;
    private volatile static int pageGoodsIndex;
    /**
     * Page height in 1/72 inch units: 100000 / 72 ≈ 1389 inches, tall enough that a receipt is
     * drawn as one page.
     */
    private static int commonPageHight = 100000;
    private volatile static String lastPageLine = "";
    private volatile static int payMoneyIndex = 0;
    private volatile static String culLastPageLine = "";
    private volatile static int culPageGoodsIndex = 0;
    private volatile static int culPayMoneyIndex = 0;

    protected static void print(String printName, String printWidth, final Integer printNum, final Integer offset) {
        // 默认58mm热敏
        PrintStyle.pagerSize = PrintStyle.pager58Size;
        PrintStyle.maxWidth = PrintStyle.maxSize58;
        PrintStyle.startLine = 15;
        PrintStyle.basicFont = new Font("宋体", Font.PLAIN, PrintStyle.foodSizet);
        PrintStyle.startX = offset;

        // printWidth must not be null. An unmatched width keeps the 58mm defaults set above.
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
                PrintStyle.startLine = 30;
                PrintStyle.pagerSize = PrintStyle.pager110Size;
                PrintStyle.maxWidth = PrintStyle.maxSize110;
                break;
            case "A4":
            case "210":
                PrintStyle.startLine = 30;
                // Wide paper shifts the left margin by a further 20 units past the offset.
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
        PrintService printService2 = null;
        // 默认打印机
        if (Utils.isNotEmpty(printName)) {
            PrintService[] lookupPrintServices = PrinterJob.lookupPrintServices();
            for (PrintService printService : lookupPrintServices) {
                if (printName.equals(printService.getName())) {
                    printService2 = printService;
                    break;
                }
            }
        }
        Book book = new Book();

        Paper paper = new Paper();
        paper.setSize(PrintStyle.pagerSize, commonPageHight);//纸张大小
        paper.setImageableArea(0, 0, PrintStyle.pagerSize, commonPageHight);

        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.PORTRAIT);//默认竖着打印
        if (printWidth.equals("297"))
            pf.setOrientation(PageFormat.LANDSCAPE);//297长横横向打印
        pf.setPaper(paper);

        // Clear the saved cursor for each job so a new job never resumes from an earlier job's
        // state.
        culLastPageLine = "";
        culPageGoodsIndex = 0;
        culPayMoneyIndex = 0;
        // Each template becomes one page, and all pages share the same format.
        for (final PrintContentTemplate printContentTemplate : printContentTemplateList) {
            book.append(new Printable() {
                @Override
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

                    Graphics2D g2d = (Graphics2D) graphics;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    g2d.setFont(PrintStyle.basicFont);

                    // The print system may call print() more than once for the same page. If this
                    // template was the last one drawn, restore the saved cursor so the repeat
                    // draws the same rows; otherwise save the current cursor before a new template
                    // starts.
                    if (Print.contentTemplate != null && Print.contentTemplate == printContentTemplate) {
                        lastPageLine = culLastPageLine;
                        pageGoodsIndex = culPageGoodsIndex;
                        payMoneyIndex = culPayMoneyIndex;
                    } else {
                        culLastPageLine = lastPageLine;
                        culPageGoodsIndex = pageGoodsIndex;
                        culPayMoneyIndex = payMoneyIndex;
                    }

                    printContentTemplate.printContent(PrintStyle.startLine, g2d);
                    // Remembered so the next call can tell a repeat of this page from a new page.
                    Print.contentTemplate = printContentTemplate;
                    g2d.dispose();

                    return Printable.PAGE_EXISTS;
                }
            }, pf);
        }

        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(book);
        try {
            job.setPrintService(printService2);
            // Each print() call runs the whole book as one copy. An exception stops the remaining
            // copies.
            for (int i = 0; i < printNum; i++)
                job.print();
        } catch (PrinterException e) {
            MessageDialog.show(e.getMessage());
            e.printStackTrace();
        }
    }

    protected static List<PrinterSettingModel> getPrinterMsg() {
        List<PrinterSettingModel> printerSetting = ConfigProperties.getPrinterSetting();
        return printerSetting;
    }

}

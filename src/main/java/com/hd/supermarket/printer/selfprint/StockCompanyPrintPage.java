/*
 * Prints a company settlement statement on the shared page framework: each CompanySettlementDetail
 * becomes one table row, and its amounts go into column keys that PrintPage defines for goods
 * fields. The constructor sets goodsSize from the detail count. getGoodsObj and getGoodsTotal read
 * the same detail list by index, so row numbers and page totals line up. printHeader stacks title,
 * header text, order info and remark, and printFooter stacks person, footer text and image; each
 * step takes the running y and returns the next one. printHeaderOrderInfo positions every header
 * bean first and then draws them all at once, using one of three layouts chosen by page width.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlementDetail;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockCompanyPrintPage extends PrintPage {

    /**
     * Source of both the table rows and the header fields; the constructor reads its detail list
     * size, so it must be set before goodsSize is taken.
     */
    protected GoodsOrderDto goodsOrderDto;

    public StockCompanyPrintPage(GoodsOrderDto goodsOrderDto, PrintConfig printConfig, int startX, int startY) {
        initPage(printConfig, startX, startY);
        this.goodsOrderDto = goodsOrderDto;
        // goodsSize counts settlement details, not goods, so paging follows the number of detail
        // rows.
        goodsSize = goodsOrderDto.getCompanySettlementDetails().size();
    }

    @Override
    protected JSONObject getPersonOBj(GoodsOrderDto g){
        // Starts from the base person fields and only replaces the clerk label for wholesale order
        // types; every other type keeps the inherited title.
        JSONObject object = super.getPersonOBj(g);
        if (Common.isWholesale(g.getType())){
            object.put("personStoreClerkTitle","业务: ");
        }
        return object;
    }

    @Override
    protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
        // Each footer step draws below the previous one by taking and returning y, so reordering
        // these calls reorders the printed blocks.
        y = printPerson(y, g2d, isPrint,goodsOrderDto);
        y = printFooterText(g2d, y, 0, isPrint);
        y = printFooterImage(g2d, y, isPrint,goodsOrderDto);
        return y;
    }

    @Override
    protected JSONObject getGoodsObj(int index) {
        // Indexes past the last detail give null instead of throwing, which signals that no row
        // exists at that position.
        if (index >= goodsOrderDto.getCompanySettlementDetails().size()) {
            return null;
        }
        CompanySettlementDetail detail = goodsOrderDto.getCompanySettlementDetails().get((index));
        JSONObject goods = new JSONObject();
        // Row numbers are 1-based: index 0 prints as 1.
        goods.put(getPrintBeanKey(printConfig.getGoodsIndex()), index + 1);
        goods.put(getPrintBeanKey(printConfig.getBarcode()), detail.getPurchaseWaterCode());
        // The goods-table column keys are reused for settlement amounts, so the column named for
        // the goods name shows the total amount, unit shows bill pay, and so on down to spec
        // showing the surplus pay amount.
        goods.put(getPrintBeanKey(printConfig.getGoodsName()), formatMoney(detail.getTotalAmount()));
        goods.put(getPrintBeanKey(printConfig.getGoodsUnit()), formatMoney(detail.getBillPayAmount()));
        goods.put(getPrintBeanKey(printConfig.getQty()), formatMoney(detail.getBillFreeAmount()));
        goods.put(getPrintBeanKey(printConfig.getPrice()), formatMoney(detail.getArrearsAmount()));
        goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(detail.getFreeAmount()));
        goods.put(getPrintBeanKey(printConfig.getGoodsRemark()), formatMoney(detail.getPayAmount()));
        goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), formatMoney(detail.getSurplusPayAmount()));
        return goods;
    }

    @Override
    protected JSONObject getGoodsTotal(int start, int end) {
        // A start equal to the list size passes this check and yields an all-zero totals row; only
        // a start beyond the size returns null.
        if (start > goodsOrderDto.getCompanySettlementDetails().size()) {
            return null;
        }
        BigDecimal sum1 = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;
        BigDecimal sum3 = BigDecimal.ZERO;
        BigDecimal sum4 = BigDecimal.ZERO;
        BigDecimal sum5 = BigDecimal.ZERO;
        BigDecimal sum6 = BigDecimal.ZERO;
        BigDecimal sum7 = BigDecimal.ZERO;
        // Sums the half-open range [start, end), clipped to the list size; for example, with 5
        // details, start 3 and end 10 adds rows 3 and 4 only.
        for (int i = start; i < goodsOrderDto.getCompanySettlementDetails().size() && i < end; i++) {
            CompanySettlementDetail detail = goodsOrderDto.getCompanySettlementDetails().get(i);
            sum1 = sum1.add(detail.getTotalAmount());
            sum2 = sum2.add(detail.getBillPayAmount());
            sum3 = sum3.add(detail.getBillFreeAmount());
            sum4 = sum4.add(detail.getArrearsAmount());
            sum5 = sum5.add(detail.getFreeAmount());
            sum6 = sum6.add(detail.getPayAmount());
            sum7 = sum7.add(detail.getSurplusPayAmount());
        }
        JSONObject goods = new JSONObject();
        // Totals use the same column keys as getGoodsObj, so each sum lands under the column
        // holding its per-row amount; the index and barcode columns are left empty.
        goods.put(getPrintBeanKey(printConfig.getGoodsName()), formatMoney(sum1));
        goods.put(getPrintBeanKey(printConfig.getGoodsUnit()), formatMoney(sum2));
        goods.put(getPrintBeanKey(printConfig.getQty()), formatMoney(sum3));
        goods.put(getPrintBeanKey(printConfig.getPrice()), formatMoney(sum4));
        goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(sum5));
        goods.put(getPrintBeanKey(printConfig.getGoodsRemark()), formatMoney(sum6));
        goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), formatMoney(sum7));
        return goods;
    }

    @Override
    protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
        int x = start.x;
        // Each header block starts at the y returned by the one above it, and the remark comes
        // last from the order's umpire note.
        y = printShopTitle(g2d, y, isPrint);
        y = printHeaderText(g2d, y, 0, isPrint);
        y = printHeaderOrderInfo(g2d, y, isPrint);
        y = printHeaderOrderRemark(g2d, y, goodsOrderDto.getUmpireNote(), isPrint);
        return y;
    }

    // Lays out client, contact, address, order number and time; the layout depends on the page width
    private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isPrint) {
        // The label switches to supplier for purchase orders and stays as the customer label for
        // all other types.
        String clientName = "客户名称:";
        if (Common.isPurchaseOrder(goodsOrderDto.getType())){
            clientName = "供应商:";
        }
        CompanyInfoDto companyInfoDto = goodsOrderDto.getCompanyInfo();
        // Copies company contact data into the beans held by printConfig; those same bean objects
        // are then moved, resized and have prefixes added in place below.
        if (companyInfoDto != null) {
            printConfig.getLinkMan().setValue(companyInfoDto.getLinkMan());
            printConfig.getLinkManTel().setValue(companyInfoDto.getLinkManTel());
            printConfig.getAddress().setValue(companyInfoDto.getAddress());
        }
        List<PrintBean> list = new ArrayList<>();
        PrintBean clientNameTitle = new PrintBean();
        clientNameTitle.setAlign(3);
        // Title labels are as wide as 9 characters of the current font, and the other title beans
        // reuse this width so their values start in one column.
        clientNameTitle.setWidth(Common.getTextLength(g2d.getFont(), 9));
        clientNameTitle.setStart(new Point(start.x, y));
        clientNameTitle.setValue(clientName);
        clientNameTitle.setWordWrap(false);
        list.add(clientNameTitle);
        PrintBean clientNameValue = new PrintBean();
        clientNameValue.setAlign(0);
        clientNameValue.setStart(new Point(start.x + clientNameTitle.getWidth(), y));
        clientNameValue.setValue(companyInfoDto == null ? "" : companyInfoDto.getCompanyName());
        clientNameValue.setWordWrap(true);
        // tempY tracks the bottom of the header so far; it starts one client-name line below y.
        int tempY = y + clientNameTitle.getHeight(g2d.getFont());
        list.add(clientNameValue);

        PrintBean linkmanValue = null;
        // A contact bean is laid out only when isPrint allows it; a null variable means the field
        // is skipped in every layout below.
        if (isPrint(printConfig.getLinkMan())) {
            linkmanValue = printConfig.getLinkMan();
            linkmanValue.setWordWrap(false);
        }
        PrintBean linkManTelValue = null;
        if (isPrint(printConfig.getLinkManTel())) {
            linkManTelValue = printConfig.getLinkManTel();
            linkManTelValue.setWordWrap(false);
        }
        PrintBean addressValue = null;
        if (isPrint(printConfig.getAddress())) {
            addressValue = printConfig.getAddress();
            addressValue.setWordWrap(false);
        }

        PrintBean orderCodeValue = new PrintBean();
        orderCodeValue.setAlign(0);
        orderCodeValue.setStart(new Point(start.x, tempY));
        orderCodeValue.setWordWrap(false);


        PrintBean crateTime = new PrintBean();
        crateTime.setAlign(0);
        crateTime.setStart(new Point(start.x, tempY));
        crateTime.setWordWrap(false);
        crateTime.setValue("时间:"+goodsOrderDto.getPurchaseTime());
        // Narrow pages stack contact, address, order number and time on separate rows beneath the
        // client name.
        if (printConfig.getPageWidth() < PAGE_110MM_SIZE) {
            if (linkmanValue != null) {
                // The title is a deep copy so it can carry its own text, width and position while
                // keeping the value bean's font settings.
                PrintBean linkmanTitle = Utils.deepCopy(linkmanValue);
                linkmanTitle.setValue("联系人:");
                linkmanTitle.setWidth(clientNameTitle.getWidth());
                linkmanTitle.setAlign(3);
                linkmanTitle.setStart(new Point(start.x, tempY));
                linkmanValue.setStart(new Point(start.x + linkmanTitle.getWidth(), tempY));
                tempY += linkmanTitle.getHeight(g2d.getFont());
                list.add(linkmanTitle);
                list.add(linkmanValue);
            }
            if (linkManTelValue != null) {
                // The phone gets its own titled row only when no contact person was placed;
                // otherwise it is appended on the contact person's row.
                if (linkmanValue == null) {
                    PrintBean linkmanTelTitle = Utils.deepCopy(linkManTelValue);
                    linkmanTelTitle.setValue("电话:");
                    linkmanTelTitle.setWidth(clientNameTitle.getWidth());
                    linkmanTelTitle.setAlign(3);
                    linkmanTelTitle.setStart(new Point(start.x, tempY));
                    linkManTelValue.setStart(new Point(start.x + linkmanTelTitle.getWidth(), tempY));
                    tempY += linkmanTelTitle.getHeight(g2d.getFont());
                    list.add(linkmanTelTitle);
                    list.add(linkManTelValue);
                } else {
                    linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
                    // Starts the phone just after the contact person's rendered text and stretches
                    // it to the content edge, so the two share one line.
                    linkManTelValue.setStart(new Point(linkmanValue.getStart().x + linkmanValue.getFontValueWidth(g2d.getFont()), linkmanValue.getStart().y));
                    linkManTelValue.setWidth(getContentWidth() - linkManTelValue.getStart().x);
                    linkManTelValue.setAlign(2);
                    list.add(linkManTelValue);
                }
            }
            if (addressValue != null) {
                PrintBean addressTitle = Utils.deepCopy(addressValue);
                addressTitle.setValue("地址:");
                addressTitle.setWidth(clientNameTitle.getWidth());
                addressTitle.setAlign(3);
                addressTitle.setStart(new Point(start.x, tempY));
                addressValue.setStart(new Point(start.x + addressTitle.getWidth(), tempY));
                addressValue.setWidth(getContentWidth() - addressValue.getStart().x);
                // The address may wrap or resize, so its row height comes from getHeight with the
                // available width, not a single line height.
                addressValue.setMatchFontSize(true);
                tempY += addressValue.getHeight(g2d.getFont(), addressValue.getWidth());
                list.add(addressTitle);
                list.add(addressValue);
            }
            PrintBean orderCodeTitle = new PrintBean();
            orderCodeTitle.setAlign(0);
            orderCodeTitle.setWidth(clientNameTitle.getWidth());
            orderCodeTitle.setStart(new Point(start.x, tempY));
            orderCodeTitle.setAlign(3);
            orderCodeTitle.setValue("单号:");
            list.add(orderCodeTitle);

            orderCodeValue.setStart(new Point(start.x + orderCodeTitle.getWidth(), tempY));
            orderCodeValue.setAlign(0);
            orderCodeValue.setValue(goodsOrderDto.getWaterCode());
            tempY += orderCodeValue.getHeight(g2d.getFont());
            list.add(orderCodeValue);

            crateTime.setStart(new Point(start.x, tempY));
            // On narrow pages the time takes its own row with a longer label than the default one
            // set above.
            crateTime.setValue("开单时间:" + goodsOrderDto.getPurchaseTime());
            tempY += crateTime.getHeight(g2d.getFont());
            list.add(crateTime);
        } else if (printConfig.getPageWidth() > 510) {
            // Extra width widens both columns: with pageWidth 630 and a 10-pixel character, (630 -
            // 510) / 10 / 4 = 3, so maxX1 = 28 and maxX2 = 25.
            int diffChar = (printConfig.getPageWidth() - 510) / getOneCharWidth(g2d.getFont()) / 4;
            int maxX1 = 25 + diffChar;
            int maxX2 = 22 + diffChar;
            clientNameValue.setWidth(0);
            clientNameValue.setMaxChar(maxX1);
            // Column starts are measured from the client value in character widths, with 2
            // characters of gap after each column; column 3 begins after maxX1 + 2 + maxX2 + 2
            // characters.
            int starX2 = clientNameValue.getStart().x + Common.getTextLength(g2d.getFont(), maxX1 + 2);
            int starX3 = clientNameValue.getStart().x + Common.getTextLength(g2d.getFont(), maxX1 + 2 + maxX2 + 2);
            crateTime.setStart(new Point(starX2, clientNameValue.getStart().y));
            list.add(crateTime);
            PrintBean orderCodeTitle = new PrintBean();
            orderCodeTitle.setAlign(0);
            orderCodeTitle.setValue("单号:");
            orderCodeTitle.setStart(new Point(starX3, clientNameValue.getStart().y));
            orderCodeTitle.setAlign(0);
            orderCodeTitle.setWidth(Common.getTextLength(orderCodeTitle.getFont(g2d.getFont()), orderCodeTitle.getValue()));
            list.add(orderCodeTitle);

            orderCodeValue.setStart(new Point(orderCodeTitle.getStart().x + orderCodeTitle.getWidth(), clientNameValue.getStart().y));
            orderCodeValue.setAlign(0);
            orderCodeValue.setValue(goodsOrderDto.getWaterCode());
            list.add(orderCodeValue);

            // The second line begins one client-name line below the first; the first line never
            // moved tempY in this branch.
            tempY = clientNameTitle.getStart().y + clientNameTitle.getHeight(g2d.getFont());
            if (linkmanValue != null) {
                PrintBean linkmanTitle = Utils.deepCopy(linkmanValue);
                linkmanTitle.setValue("联系人:");
                linkmanTitle.setWidth(clientNameTitle.getWidth());
                linkmanTitle.setAlign(3);
                linkmanTitle.setStart(new Point(start.x, tempY));
                linkmanValue.setStart(new Point(start.x + linkmanTitle.getWidth(), tempY));
                list.add(linkmanTitle);
                list.add(linkmanValue);
            }
            if (linkManTelValue != null) {
                linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
                linkManTelValue.setWidth(0);
                linkManTelValue.setMaxChar(maxX2);
                linkManTelValue.setStart(new Point(starX2, tempY));
                linkManTelValue.setAlign(0);
                list.add(linkManTelValue);
            }
            if (addressValue != null) {
                addressValue.setValue("地址:" + addressValue.getValue());
                // Without a phone, the address takes the middle column instead of leaving it
                // blank.
                addressValue.setStart(new Point(linkManTelValue == null ? starX2 : starX3, tempY));
                addressValue.setWidth(getContentWidth() - addressValue.getStart().x + start.x);
                list.add(addressValue);
            }
            // The second line adds height only if something was placed on it; otherwise the header
            // ends after the first line.
            if (linkmanValue != null || linkManTelValue != null || addressValue != null) {

                tempY += orderCodeValue.getHeight(g2d.getFont());
            }
        } else {
            // Middle widths put phone and contact person on the client's line, then address, then
            // order number and time on one line.
            int maxX1 = 20;
            int maxX2 = 22;
            clientNameValue.setWidth(0);
            clientNameValue.setMaxChar(maxX1);
            // Contact details start right where the client name's rendered text ends, not at a
            // fixed column.
            int startX = clientNameValue.getStart().x + Common.getTextLength(clientNameValue.getFont(g2d.getFont()), clientNameValue.getValue());
            if (linkManTelValue != null) {
                linkManTelValue.setValue("电话:" + linkManTelValue.getValue());
                linkManTelValue.setWidth(0);
                linkManTelValue.setStart(new Point(startX, clientNameTitle.getStart().y));
                // The phone runs from startX to the content edge.
                linkManTelValue.setWidth(getContentWidth() - linkManTelValue.getStart().x + start.x);
                linkManTelValue.setAlign(2);
                list.add(linkManTelValue);
            }
            if (linkmanValue != null) {
                if (linkManTelValue == null) {
                    linkmanValue.setValue("联系人:" + linkmanValue.getValue());
                    linkmanValue.setStart(new Point(startX, clientNameTitle.getStart().y));
                    linkmanValue.setWidth(getContentWidth() - linkmanValue.getStart().x + start.x);
                    linkmanValue.setAlign(2);
                } else {
                    linkmanValue.setValue("联系人:" + linkmanValue.getValue());
                    linkmanValue.setStart(new Point(startX, clientNameTitle.getStart().y));
                    // When a phone is present, the contact person's width excludes the phone
                    // text's width, so the two do not overlap.
                    linkmanValue.setWidth(getContentWidth() - startX + start.x - Common.getTextLength(linkManTelValue.getFont(g2d.getFont()), linkManTelValue.getValue()));
                    linkmanValue.setAlign(1);
                }
                list.add(linkmanValue);
            }
            tempY = clientNameTitle.getStart().y + clientNameTitle.getHeight(g2d.getFont());
            if (addressValue != null) {
                PrintBean addressTitle = new PrintBean();
                addressTitle.setAlign(0);
                addressTitle.setValue("地址:");
                addressTitle.setWidth(clientNameTitle.getWidth());
                addressTitle.setStart(new Point(start.x, tempY));
                addressTitle.setAlign(3);
                list.add(addressTitle);
                addressValue.setValue(addressValue.getValue());
                addressValue.setStart(new Point(addressTitle.getStart().x + addressTitle.getWidth(), tempY));
                addressValue.setWidth(getContentWidth() - addressValue.getStart().x + start.x);
                list.add(addressValue);
                tempY += addressTitle.getHeight(g2d.getFont());
            }
            PrintBean orderCodeTitle = new PrintBean();
            orderCodeTitle.setAlign(0);
            orderCodeTitle.setValue("单号:");
            orderCodeTitle.setWidth(clientNameTitle.getWidth());
            orderCodeTitle.setStart(new Point(start.x, tempY));
            orderCodeTitle.setAlign(3);
            list.add(orderCodeTitle);
            orderCodeValue.setStart(new Point(orderCodeTitle.getStart().x + orderCodeTitle.getWidth(), tempY));
            orderCodeValue.setAlign(0);
            orderCodeValue.setValue(goodsOrderDto.getWaterCode());
            list.add(orderCodeValue);

            // The time is placed right after the rendered order number and stretched to the
            // content edge.
            int orderCodeValueWidth = Common.getTextLength(orderCodeValue.getFont(g2d.getFont()), orderCodeValue.getValue());
            crateTime.setStart(new Point(orderCodeValue.getStart().x + orderCodeValueWidth, tempY));
            crateTime.setAlign(2);
            crateTime.setWidth(getContentWidth() - crateTime.getStart().x + start.x);
            list.add(crateTime);
            tempY += orderCodeValue.getHeight(g2d.getFont());
        }
        // Drawing happens only after every bean is positioned, so earlier beans can be measured
        // and moved before anything is drawn; isPrint is passed through to draw.
        list.forEach(bean -> draw(g2d,bean,isPrint));
        // The caller receives the bottom of the last row plus a 2-pixel gap.
        return tempY + 2;
    }
}

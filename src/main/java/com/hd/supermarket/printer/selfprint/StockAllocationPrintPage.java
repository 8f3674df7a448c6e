/*
 * Prints a stock allocation or request order through the PrintPage template. The constructor sets
 * up the page from PrintConfig and records the item count. The header prints tech info, the page
 * number, the shop title, the header text, a block with the two shops, order number and time, and
 * the remark. The footer prints persons, text and image. getGoodsObj turns one order item into a
 * JSON row keyed by the configured column keys. getGoodsTotal sums the quantity and amount columns
 * over an index range.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockAllocationPrintPage extends PrintPage {
    protected GoodsOrderDto goodsOrderDto;

    /**
     * The order's item list must be non-null, because its size is read directly into goodsSize
     * after initPage has set up the page.
     */
    public StockAllocationPrintPage(GoodsOrderDto goodsOrderDto, PrintConfig printConfig, int startX, int startY) {
        int alignX = 10;
        int alignY = 20;
        if(printConfig.getPageWidth() < PAGE_110MM_SIZE) {
            alignX = 6;
            alignY = 20;
        }
        initPage(printConfig, startX, startY);
        this.goodsOrderDto = goodsOrderDto;
        this.goodsSize = goodsOrderDto.getOrderItems().size();
    }

    @Override
    protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
        // Each step returns the y just below what it drew, so the persons, the left-aligned footer
        // text and the image stack in that order.
        y = printPerson(y, g2d, isPrint, goodsOrderDto);
        y = printFooterText(g2d, y, PrintBean.ALIGN_LEFT, isPrint);
        y = printFooterImage(g2d, y, isPrint);
        return y;
    }

    @Override
    protected JSONObject getGoodsObj(int index) {
        // Returns null for an empty item list or an index past the end, which means there is no
        // row to print.
        if (Utils.isEmpty(this.goodsOrderDto.getOrderItems())) {
            return null;
        }
        if (index >= this.goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        GoodsItemDto goodsItemDto = this.goodsOrderDto.getOrderItems().get(index);
        JSONObject goods = new JSONObject();
        // The index column is 1-based, so item 0 prints as 1.
        goods.put(getPrintBeanKey(this.printConfig.getGoodsIndex()), index + 1);
        goods.put(getPrintBeanKey(this.printConfig.getGoodsName()), Utils.initValue(goodsItemDto.getGoodsName()));
        goods.put(getPrintBeanKey(this.printConfig.getBarcode()), Utils.initValue(goodsItemDto.getBarcode()));
        goods.put(getPrintBeanKey(this.printConfig.getGoodsSpec()), Utils.initValue(goodsItemDto.getGoodsSpec()));
        goods.put(getPrintBeanKey(this.printConfig.getGoodsUnit(), "goodsUnit"), Utils.initValue(goodsItemDto.getUnit()));
        goods.put(getPrintBeanKey(this.printConfig.getQty()), formatNumber(Utils.initValue(goodsItemDto.getEffectiveCount())));
        goods.put(getPrintBeanKey(this.printConfig.getGiveQty()), formatNumber(Utils.initValue(goodsItemDto.getGiveCount())));
        goods.put(getPrintBeanKey(this.printConfig.getTotalQty()), formatNumber(Utils.initValue(goodsItemDto.getTotalCount())));
        goods.put(getPrintBeanKey(this.printConfig.getPrice()), formatMoney(Utils.initValue(goodsItemDto.getPrice())));
        goods.put(getPrintBeanKey(this.printConfig.getTotalAmount()), formatMoney(Utils.initValue(goodsItemDto.getTotalAmount())));
        goods.put(getPrintBeanKey(this.printConfig.getGoodsRemark()), Utils.initValue(goodsItemDto.getRemark()));
        return goods;
    }

    @Override
    protected JSONObject getGoodsTotal(int startIndex, int endIndex) {
        if (Utils.isEmpty(this.goodsOrderDto.getOrderItems())) {
            return null;
        }
        // A startIndex equal to the size passes this check, but the loop then runs zero times and
        // all four sums come out as zero.
        if (startIndex > this.goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        BigDecimal sumQty = BigDecimal.ZERO;
        BigDecimal sumTotalQty = BigDecimal.ZERO;
        BigDecimal sumGiveQty = BigDecimal.ZERO;
        // Starting at scale 2 keeps at least two decimals in the amount sum, because BigDecimal
        // addition keeps the larger scale, even when no items are added.
        BigDecimal sumTotalAmount = BigDecimal.ZERO.setScale(2);
        // The range is half-open and capped at the list size: 0 to 10 over 7 items sums items 0
        // through 6.
        for (int i = startIndex; i < this.goodsOrderDto.getOrderItems().size() && i < endIndex; i++) {
            GoodsItemDto goodsItemDto = this.goodsOrderDto.getOrderItems().get(i);
            sumQty = sumQty.add(Utils.initValue(goodsItemDto.getEffectiveCount()));
            sumTotalQty = sumTotalQty.add(Utils.initValue(goodsItemDto.getTotalCount()));
            sumGiveQty = sumGiveQty.add(Utils.initValue(goodsItemDto.getGiveCount()));

            sumTotalAmount = sumTotalAmount.add(Utils.initValue(goodsItemDto.getTotalAmount()));
        }
        // Only the four summed columns are filled, so name, barcode and the other text columns are
        // absent from the total row.
        JSONObject goods = new JSONObject();
        goods.put(getPrintBeanKey(this.printConfig.getQty()), formatNumber(sumQty));
        goods.put(getPrintBeanKey(this.printConfig.getGiveQty()), formatNumber(sumGiveQty));
        goods.put(getPrintBeanKey(this.printConfig.getTotalQty()), formatNumber(sumTotalQty));
        goods.put(getPrintBeanKey(this.printConfig.getTotalAmount()), formatMoney(sumTotalAmount));
        return goods;
    }

    @Override
    protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
        int x = start.x;
        // The y returned by printTechInfo is discarded, so it shares its line with the page
        // number, and a 5px gap follows.
        printTechInfo(g2d, y, isPrint);
        y = printPageNum(g2d, y, isPrint) + 5;

        y = printShopTitle(g2d, y, isPrint);

        y = printHeaderText(g2d, y, PrintBean.ALIGN_LEFT, isPrint);

        y = printHeaderOrderInfo(g2d, y, isPrint);

        y = printHeaderOrderRemark(g2d, y, goodsOrderDto.getRemark(), isPrint);
        // Leaves 4px before the goods table begins.
        y += 4;
        return y;
    }

    /**
     * 打印调拨单信息
     */
    private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isShow) {
        // Only the allocation type switches the labels from the request pair (申请门店/调拨门店) to the
        // in/out pair (调入门店/调出门店).
        boolean isAllocation = StockType.stock_allocation_allocation == goodsOrderDto.getType();
        String inShopTitle = "申请门店:";
        String outShopTitle = "调拨门店:";
        if (isAllocation) {
            inShopTitle = "调入门店:";
            outShopTitle = "调出门店:";
        }
        List<PrintBean> list = new ArrayList<>();
        PrintBean inShopTitleBean = new PrintBean();
        inShopTitleBean.setAlign(PrintBean.ALIGN_LEFT);
        // The title column is 9 characters wide in the graphics' current font, and the in-shop
        // value starts directly after it.
        inShopTitleBean.setWidth(Common.getTextLength(g2d.getFont(), 9));
        inShopTitleBean.setStart(new Point(start.x, y));
        inShopTitleBean.setValue(inShopTitle);
        inShopTitleBean.setWordWrap(false);
        list.add(inShopTitleBean);
        PrintBean inShopValueBean = new PrintBean();
        inShopValueBean.setAlign(PrintBean.ALIGN_LEFT);
        inShopValueBean.setStart(new Point(start.x + inShopTitleBean.getWidth(), y));
        inShopValueBean.setValue(goodsOrderDto.getInShopName());
        inShopValueBean.setWordWrap(true);
        list.add(inShopValueBean);

        // alignY (2) serves here as the gap between title and value columns and as extra space
        // below the block.
        int alignY = 2;
        int firstLineY = y;
        // The second row starts one title-line height below the first, measured from the
        // non-wrapping title bean, so a wrapped first shop name does not push it down.
        y += inShopTitleBean.getHeight(g2d.getFont());
        int secondLineY = y;
        PrintBean outShopTitleBean = new PrintBean();
        outShopTitleBean.setAlign(PrintBean.ALIGN_LEFT);
        outShopTitleBean.setWidth(Common.getTextLength(g2d.getFont(), 9));
        outShopTitleBean.setStart(new Point(start.x, secondLineY));
        outShopTitleBean.setValue(outShopTitle);
        outShopTitleBean.setWordWrap(false);
        list.add(outShopTitleBean);
        PrintBean outShopValueBean = new PrintBean();
        outShopValueBean.setAlign(PrintBean.ALIGN_LEFT);
        outShopValueBean.setStart(new Point(start.x + outShopTitleBean.getWidth() + alignY, secondLineY));
        outShopValueBean.setValue(goodsOrderDto.getOutShopName());
        outShopValueBean.setWordWrap(true);
        list.add(outShopValueBean);


        // 调拨单: 调出门店在第一行, 调入门店在第二行
        if (isAllocation) {
            // Only y is replaced and each bean keeps its x, so the out-shop pair moves to the
            // first row and the in-shop pair to the second.
            outShopTitleBean.setStart(new Point(start.x, firstLineY));
            outShopValueBean.setStart(new Point(outShopValueBean.getStart().x, firstLineY));

            inShopTitleBean.setStart(new Point(start.x, secondLineY));
            inShopValueBean.setStart(new Point(inShopValueBean.getStart().x, secondLineY));
        }

        // On wide pages the order block sits against the right edge: x = left + content width −
        // title width − value width − 2. For example, 10 + 500 − 90 − 200 − 2 = 218.
        int titleWidth = Common.getTextLength(g2d.getFont(), 9);
        int valueWidth = Common.getTextLength(g2d.getFont(), 20);
        int x = start.x + this.getContentWidth() - titleWidth - valueWidth - alignY;
        // On pages narrower than 110mm the block moves flush left into two new rows: y already
        // marks the second shop row, so the order number takes the third row and the time the
        // fourth.
        if(getPageWidth() < PAGE_110MM_SIZE) {
            x = start.x;
            firstLineY = y + inShopTitleBean.getHeight(g2d.getFont());
            secondLineY = firstLineY + inShopTitleBean.getHeight(g2d.getFont());
        }
        PrintBean orderCodeTitle = new PrintBean();
        orderCodeTitle.setMaxChar(9);
        orderCodeTitle.setWidth(titleWidth);
        orderCodeTitle.setStart(new Point(x, firstLineY));
        orderCodeTitle.setAlign(PrintBean.ALIGN_FIXED);
        orderCodeTitle.setValue("单号:");
        list.add(orderCodeTitle);

        PrintBean orderCodeValue = new PrintBean();
        orderCodeValue.setStart(new Point(x + titleWidth + alignY, firstLineY));
        orderCodeValue.setWidth(valueWidth);
        orderCodeValue.setValue(goodsOrderDto.getWaterCode());
        orderCodeValue.setWordWrap(false);
        list.add(orderCodeValue);

        PrintBean purchaseTimeTitle = new PrintBean();
        purchaseTimeTitle.setMaxChar(9);
        purchaseTimeTitle.setWidth(titleWidth);
        purchaseTimeTitle.setStart(new Point(x, secondLineY));
        purchaseTimeTitle.setAlign(PrintBean.ALIGN_LEFT);
        purchaseTimeTitle.setValue("开单时间:");
        list.add(purchaseTimeTitle);

        PrintBean purchaseTimeValue = new PrintBean();
        purchaseTimeValue.setStart(new Point(x + titleWidth + alignY, secondLineY));
        purchaseTimeValue.setWidth(valueWidth);
        purchaseTimeValue.setValue(goodsOrderDto.getPurchaseTime());
        purchaseTimeValue.setWordWrap(false);
        list.add(purchaseTimeValue);
        // Drawing happens only after every position is final, so both the allocation swap and the
        // narrow-page move take effect.
        list.forEach(bean -> draw(g2d, bean, isShow));
        // The result lies below the time row: that row's y plus 2 plus one line height. This is
        // the second row on wide pages and the fourth on narrow ones.
        y = secondLineY + alignY;
        y += purchaseTimeTitle.getHeight(g2d.getFont());
        return y;
    }
}

/*
 * Lays out one stock-count order as a printable page by overriding the PrintPage header, row,
 * total and footer methods. The constructor keeps the order and sets goodsSize from its item
 * count, so the order and its item list must be non-null by then. getGoodsObj turns one item into
 * a JSONObject keyed per configured column through getPrintBeanKey. getGoodsTotal sums book stock,
 * counted stock and difference over a row range. Header and footer stack their sections top to
 * bottom, each step starting at the y the previous one returned.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单打印页面
 */
public class StockInventoryPrintPage extends PrintPage {



    /**
     * 盘点单
     */
    protected GoodsOrderDto goodsOrderDto;



    /**
     * initPage runs first with the config and origin; goodsSize is then read from the item list,
     * so a null list throws here.
     */
    public StockInventoryPrintPage(GoodsOrderDto goodsOrderDto, PrintConfig printConfig, int x, int y) {
        initPage(printConfig, x, y);
        this.goodsOrderDto = goodsOrderDto;
        this.goodsSize = goodsOrderDto.getOrderItems().size();
    }

    @Override
    protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
        // Sections stack as people, footer text, then footer image, each starting at the y
        // returned by the call before it.
        y = printPerson(y, g2d, isPrint, goodsOrderDto);
        y = printFooterText(g2d, y, 0, isPrint);
        y = printFooterImage(g2d, y, isPrint);
        return y;
    }

    @Override
    protected JSONObject getGoodsObj(int index) {
        // An empty list or an index at or past the end both give null instead of a row.
        if (Utils.isEmpty(goodsOrderDto.getOrderItems())) {
            return null;
        }
        if (index >= goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(index);
        JSONObject goods = new JSONObject();
        // Row numbers are 1-based, so index 0 prints 1. Values pass through Utils.initValue, and
        // the three stock quantities then through formatNumber; only the unit column passes the
        // extra "goodsUnit" argument to getPrintBeanKey.
        goods.put(getPrintBeanKey(printConfig.getGoodsIndex()), index + 1);
        //商品名称
        goods.put(getPrintBeanKey(printConfig.getGoodsName()), Utils.initValue(goodsItemDto.getGoodsName()));
        //商品条码
        goods.put(getPrintBeanKey(printConfig.getBarcode()), Utils.initValue(goodsItemDto.getBarcode()));
        //规格
        goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), Utils.initValue(goodsItemDto.getGoodsSpec()));
        //单位
        goods.put(getPrintBeanKey(printConfig.getGoodsUnit(), "goodsUnit"), Utils.initValue(goodsItemDto.getUnit()));
        //账面库存
        goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(Utils.initValue(goodsItemDto.getEffectiveCount())));
        //盘点库存
        goods.put(getPrintBeanKey(printConfig.getGoodsBackupQty()), formatNumber(Utils.initValue(goodsItemDto.getBackupsCount())));
        //盘点盈亏数量
        goods.put(getPrintBeanKey(printConfig.getGoodsProfitAndLossQty()), formatNumber(Utils.initValue(goodsItemDto.getDifferenceCount())));
        //商品备注
        goods.put(getPrintBeanKey(printConfig.getGoodsRemark()), Utils.initValue(goodsItemDto.getRemark()));
        return goods;
    }

    @Override
    protected JSONObject getGoodsTotal(int start, int end) {
        if (Utils.isEmpty(goodsOrderDto.getOrderItems())) {
            return null;
        }
        // Only a start beyond the size gives null. With 5 items, start 5 skips the loop and gives
        // zero totals, while start 6 gives null.
        if (start > goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        BigDecimal sumQty = BigDecimal.ZERO;
        BigDecimal sumGoodsBackupQty = BigDecimal.ZERO;
        BigDecimal sumGoodsProfitAndLossQty = BigDecimal.ZERO;

        // The range is half-open and clamped to the list: with 10 items, start 8 and end 20 sum
        // items 8 and 9.
        for (int i = start; i < goodsOrderDto.getOrderItems().size() && i < end; i++) {
            GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(i);
            //账面库存
            sumQty = sumQty.add(Utils.initValue(goodsItemDto.getEffectiveCount()));
            //盘点库存
            sumGoodsBackupQty = sumGoodsBackupQty.add(Utils.initValue(goodsItemDto.getBackupsCount()));
            //盘点盈亏数量
            sumGoodsProfitAndLossQty = sumGoodsProfitAndLossQty.add(Utils.initValue(goodsItemDto.getDifferenceCount()));
        }
        // Only the three stock columns get totals; no other column has an entry in the total row.
        JSONObject goods = new JSONObject();
        //账面库存
        goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(sumQty));
        //盘点库存
        goods.put(getPrintBeanKey(printConfig.getGoodsBackupQty()), formatNumber(sumGoodsBackupQty));
        //盘点盈亏数量
        goods.put(getPrintBeanKey(printConfig.getGoodsProfitAndLossQty()), formatNumber(sumGoodsProfitAndLossQty));
        return goods;
    }

    @Override
    protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
        int x = start.x;
        // printTechInfo's return is not kept, so y does not move here; the page number advances y,
        // then a 5-unit gap comes before the shop title.
        printTechInfo(g2d, y, isPrint);
        y = printPageNum(g2d, y, isPrint);
        y += 5;
        y = printShopTitle(g2d, y, isPrint);
        y = printHeaderText(g2d, y, 0, isPrint);
        //打印单据信息
        y = printHeaderOrderInfo(g2d, y, isPrint);
        //打印单据备注
        y = printHeaderOrderRemark(g2d, y, goodsOrderDto.getRemark(), isPrint);
        return y;
    }

    /**
     * Draws the order number and opening time as two title/value pairs. Pages at least
     * PAGE_110MM_SIZE wide put both pairs on one line, with the time pair against the right edge.
     * Narrower pages move the time pair to the next line at the left margin. Returns the y below
     * the time line plus 2.
     */
    private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isPrint) {
        List<PrintBean> list = new ArrayList<>();
        int marginWIdth = 2;
        int firstLineY = y;
        int orderTitleWidth = Common.getTextLength(g2d.getFont(), 9);
        int orderValueWidth = Common.getTextLength(g2d.getFont(), 20);

        //第1行的标题
        PrintBean codeTitleBean = new PrintBean();
        codeTitleBean.setAlign(0);
        codeTitleBean.setMaxChar(9);
        codeTitleBean.setWidth(orderTitleWidth);
        codeTitleBean.setStart(new Point(start.x, firstLineY));
        // This call replaces the align 0 set above, so the number title uses align 3.
        codeTitleBean.setAlign(3);
        codeTitleBean.setValue("单号:");
        list.add(codeTitleBean);
        //第1行的值
        PrintBean codeValueBean = new PrintBean();
        // The value starts after the title width plus the 2-unit margin.
        codeValueBean.setStart(new Point(codeTitleBean.getStart().x + orderTitleWidth + marginWIdth, firstLineY));
        codeValueBean.setWidth(orderValueWidth);

        codeValueBean.setValue(goodsOrderDto.getWaterCode());
        codeValueBean.setWordWrap(false);
        list.add(codeValueBean);

        //第2行的标题x坐标
        int timeTitleX = start.x + getContentWidth() - orderTitleWidth - orderValueWidth - marginWIdth;
        // timeTitleX makes the time title, margin and value end at the content's right edge. With
        // content width 500, title 60, value 140 and margin 2, the pair starts at start.x + 298
        // and ends at start.x + 500.
        int timeTitleY = y;
        if (getPageWidth() < PAGE_110MM_SIZE) {
            timeTitleX = start.x;
            timeTitleY = firstLineY + codeTitleBean.getHeight(g2d.getFont());
        }

        //开单时间的标题
        PrintBean timeTitleBean = new PrintBean();
        timeTitleBean.setAlign(0);
        timeTitleBean.setMaxChar(9);
        timeTitleBean.setWidth(orderTitleWidth);
        timeTitleBean.setStart(new Point(timeTitleX, timeTitleY));
        timeTitleBean.setAlign(3);
        timeTitleBean.setValue("开单时间:");
        list.add(timeTitleBean);
        //开单时间的值
        PrintBean timeValueBean = new PrintBean();
        timeValueBean.setStart(new Point(timeTitleX + orderTitleWidth + marginWIdth, timeTitleY));
        timeValueBean.setWidth(orderValueWidth);
        //开单时间
        timeValueBean.setValue(goodsOrderDto.getPurchaseTime());
        timeValueBean.setWordWrap(false);
        list.add(timeValueBean);

        list.forEach(item -> {
            draw(g2d, item, isPrint);
        });

        // On wide pages timeTitleY is the input y, so the block takes one line; on narrow pages it
        // takes two.
        y = timeTitleY + 2 + timeTitleBean.getHeight(g2d.getFont());
        return y;
    }


}

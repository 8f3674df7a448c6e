/*
 * Lays a stock-loss order out on a Graphics2D page as an extension of PrintPage: header, one row
 * per order item, totals over a range of rows, and footer. The constructor stores the order and
 * sets goodsSize from its item count. getGoodsObj and getGoodsTotal turn items into JSONObjects
 * whose keys come from getPrintBeanKey applied to the matching PrintConfig column. printHeader and
 * printFooter chain helper calls, each taking the current y and returning the y below what it laid
 * out, with isPrint passed through to every one.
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
 * 报损单打印
 */
public class StockLossPrintPage extends PrintPage {

    /**
     * 报损单
     */
    protected GoodsOrderDto goodsOrderDto;

    /**
     * The order's item list must be non-null, because goodsSize is read from its size right after
     * initPage.
     */
    public StockLossPrintPage(GoodsOrderDto goodsOrderDto, PrintConfig printConfig, int x, int y) {
        initPage(printConfig, x, y);
        this.goodsOrderDto = goodsOrderDto;
        this.goodsSize = goodsOrderDto.getOrderItems().size();
    }

    @Override
    protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
        // Each step starts where the previous one ended, so changing the order of these calls
        // changes the vertical order of the footer sections.
        y = printPerson(y, g2d, isPrint, goodsOrderDto);
        y = printFooterText(g2d, y, 0, isPrint);
        y = printFooterImage(g2d, y, isPrint);
        return y;
    }

    @Override
    protected JSONObject getGoodsObj(int index) {
        // Returning null means there is no row for this index, both for an empty item list and for
        // an index past the end.
        if (Utils.isEmpty(goodsOrderDto.getOrderItems())) {
            return null;
        }
        if (index >= goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(index);
        JSONObject goods = new JSONObject();
        // The row number is 1-based, so item 0 prints as 1.
        goods.put(getPrintBeanKey(printConfig.getGoodsIndex()), index + 1);
        //商品名称
        goods.put(getPrintBeanKey(printConfig.getGoodsName()), Utils.initValue(goodsItemDto.getGoodsName()));
        //商品条码
        goods.put(getPrintBeanKey(printConfig.getBarcode()), Utils.initValue(goodsItemDto.getBarcode()));
        //规格
        goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), Utils.initValue(goodsItemDto.getGoodsSpec()));
        //单位
        goods.put(getPrintBeanKey(printConfig.getGoodsUnit(), "goodsUnit"), Utils.initValue(goodsItemDto.getUnit()));
        //实报数量
        goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(Utils.initValue(goodsItemDto.getEffectiveCount())));
        //赠送数量
        goods.put(getPrintBeanKey(printConfig.getGiveQty()), formatNumber(Utils.initValue(goodsItemDto.getGiveCount())));
        //合计数量
        goods.put(getPrintBeanKey(printConfig.getTotalQty()), formatNumber(Utils.initValue(goodsItemDto.getTotalCount())));
        //单价
        goods.put(getPrintBeanKey(printConfig.getPrice()), formatMoney(Utils.initValue(goodsItemDto.getPrice())));
        //金额
        goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(Utils.initValue(goodsItemDto.getTotalAmount())));
        //商品备注
        goods.put(getPrintBeanKey(printConfig.getGoodsRemark()), Utils.initValue(goodsItemDto.getRemark()));
        return goods;
    }

    @Override
    protected JSONObject getGoodsTotal(int start, int end) {
        if (Utils.isEmpty(goodsOrderDto.getOrderItems())) {
            return null;
        }
        // Only start greater than size gives null; start equal to size passes, the loop does not
        // run, and the totals are all zero (3 items, start 3 gives zeros).
        if (start > goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        BigDecimal sumQty = BigDecimal.ZERO;
        BigDecimal sumTotalQty = BigDecimal.ZERO;
        BigDecimal sumGiveQty = BigDecimal.ZERO;
        // Starting at scale 2 keeps at least two decimals in the sum, because BigDecimal.add keeps
        // the larger scale, so an empty range still holds 0.00.
        BigDecimal sumTotalAmount = BigDecimal.ZERO.setScale(2);

        // end is exclusive and is clipped to the list size: start 0, end 10 with 4 items sums
        // items 0 to 3.
        for (int i = start; i < goodsOrderDto.getOrderItems().size() && i < end; i++) {
            GoodsItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(i);
            sumQty = sumQty.add(Utils.initValue(goodsItemDto.getEffectiveCount()));
            sumTotalQty = sumTotalQty.add(Utils.initValue(goodsItemDto.getTotalCount()));
            sumGiveQty = sumGiveQty.add(Utils.initValue(goodsItemDto.getGiveCount()));
            sumTotalAmount = sumTotalAmount.add(Utils.initValue(goodsItemDto.getTotalAmount()));
        }
        JSONObject goods = new JSONObject();
        //实报数量
        goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(sumQty));
        //赠送数量
        goods.put(getPrintBeanKey(printConfig.getGiveQty()), formatNumber(sumGiveQty));
        //合计数量
        goods.put(getPrintBeanKey(printConfig.getTotalQty()), formatNumber(sumTotalQty));
        //金额
        goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(sumTotalAmount));

        return goods;

    }

    @Override
    protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
        int x = start.x;
        // The return value is ignored, so this call does not move y down; the page number that
        // follows starts on the same y.
        printTechInfo(g2d, y, isPrint);
        y = printPageNum(g2d, y, isPrint);
        // Adds a 5-unit gap below the page number before the shop title.
        y += 5;
        y = printShopTitle(g2d, y, isPrint);
        y = printHeaderText(g2d, y, 0, isPrint);
        //打印单据信息
        y = printHeaderOrderInfo(g2d, y, isPrint);
        //打印单据备注
        y = printHeaderOrderRemark(g2d, y, goodsOrderDto.getRemark(), isPrint);
        return y;
    }

    private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isPrint) {

        //单据类型
        String orderType = "类型:";
        List<PrintBean> list = new ArrayList<>();

        PrintBean labelTitleBean = new PrintBean();
        labelTitleBean.setAlign(3);
        labelTitleBean.setWidth(Common.getTextLength(g2d.getFont(), 9));
        labelTitleBean.setStart(new Point(start.x, y));
        labelTitleBean.setValue(orderType);
        labelTitleBean.setWordWrap(false);
        list.add(labelTitleBean);

        PrintBean labelValueBean = new PrintBean();
        labelValueBean.setAlign(0);
        labelValueBean.setStart(new Point(start.x + labelTitleBean.getWidth(), y));
        // Overflow, Consume and Loss each get their own label; any other value falls to the loss
        // label. A null type would throw NullPointerException at this switch.
        switch (goodsOrderDto.getStockLossType()) {
            case Overflow:
                labelValueBean.setValue("报溢");
                break;
            case Consume:
                labelValueBean.setValue("领取");
                break;
            case Loss:
                labelValueBean.setValue("报损");
                break;
            default:
                labelValueBean.setValue("报损");
                break;
        }
        labelValueBean.setWordWrap(false);
        list.add(labelValueBean);

        //第1行的标题y坐标
        int firstLineY = y + labelTitleBean.getHeight(g2d.getFont());
        //第2行的标题y坐标
        int secondLineY = y + labelTitleBean.getHeight(g2d.getFont());
        int marginWIdth = 2;
        int orderTitleWidth = Common.getTextLength(g2d.getFont(), 9);
        int orderValueWidth = Common.getTextLength(g2d.getFont(), 19);
        //第1行的标题
        PrintBean codeTitleBean = new PrintBean();
        codeTitleBean.setAlign(0);
        codeTitleBean.setMaxChar(9);
        codeTitleBean.setWidth(orderTitleWidth);
        codeTitleBean.setStart(new Point(start.x, firstLineY));
        // This later call replaces the align 0 set above, so the title is drawn with align 3.
        codeTitleBean.setAlign(3);
        codeTitleBean.setValue("单号:");
        list.add(codeTitleBean);
        //第1行的值
        PrintBean codeValueBean = new PrintBean();
        codeValueBean.setStart(new Point(start.x + orderTitleWidth + marginWIdth, firstLineY));
        codeValueBean.setWidth(orderValueWidth);

        codeValueBean.setValue(goodsOrderDto.getWaterCode());
        codeValueBean.setWordWrap(false);
        list.add(codeValueBean);

        //第2行的标题x坐标
        int timeTitleX = start.x + getContentWidth() - orderTitleWidth - orderValueWidth - marginWIdth;
        int timeTitleY = secondLineY;
        // Pages narrower than PAGE_110MM_SIZE have no room for both blocks side by side, so the
        // time moves to the left edge on the next line down.
        if (getPageWidth() < PAGE_110MM_SIZE) {
            timeTitleX = start.x;
            timeTitleY = firstLineY + labelTitleBean.getHeight(g2d.getFont());
        }
        //开单时间的标题
        PrintBean timeTitleBean = new PrintBean();
        timeTitleBean.setAlign(3);
        timeTitleBean.setMaxChar(9);
        timeTitleBean.setWidth(orderTitleWidth);
        timeTitleBean.setStart(new Point(timeTitleX, timeTitleY));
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

        // Every bean is drawn only after all positions are computed, in the order they were added.
        list.forEach(item -> {
            draw(g2d, item, isPrint);
        });

        // The returned y is measured from the time row, which is the lowest row in both layouts,
        // plus a 2-unit gap.
        y = timeTitleY + 2 + timeTitleBean.getHeight(g2d.getFont());
        return y;
    }

}

/*
 * Lays out an order ticket on a Graphics2D page on top of the inherited PrintPage drawing steps: a
 * header, one JSON object per goods item, and a footer. Only one instance exists; getInstance
 * creates it on first use and then reinitialises it with each call's order, config and start
 * point, so every caller shares the same object and its latest data. The header writes technical
 * info, page number, shop title, header text and four order lines, each step taking the current y
 * and returning the next; the footer does the same for footer text and then footer images.
 */
package com.hd.supermarket.printer.selfprint;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class OrderPrintPage extends PrintPage {
    protected OrderInfoDto goodsOrderDto;
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private static OrderPrintPage instance;
    /**
     * On the first call the constructor and then init both run, so the first instance is
     * initialised twice with the same arguments; later calls only run init.
     */
    public static OrderPrintPage getInstance(OrderInfoDto goodsOrderDto, PrintConfig printConfig, int startX, int startY) {
        if(instance == null) {
            instance = new OrderPrintPage(goodsOrderDto, printConfig, startX, startY);
        }
        instance.init(goodsOrderDto, printConfig, startX, startY);
        return instance;
    }
    private OrderPrintPage(OrderInfoDto goodsOrderDto, PrintConfig printConfig, int startX, int startY){
        init(goodsOrderDto, printConfig, startX, startY);
    }
    /**
     * The page is set up from the config and start point first, then the order is stored and
     * goodsSize set to its item count; getOrderItems must not be null here, since size() is called
     * on it.
     */
    private void init(OrderInfoDto goodsOrderDto, PrintConfig printConfig, int startX, int startY){
        this.initPage(printConfig, startX, startY);
        this.goodsOrderDto = goodsOrderDto;
        this.goodsSize = goodsOrderDto.getOrderItems().size();
    }
    @Override
    protected int printFooter(int y, Graphics2D g2d, boolean isPrint) {
        y = this.printFooterText(g2d, y, 0, isPrint);
        y = this.printFooterImage(g2d, y, isPrint);
        return y;
    }

    @Override
    protected JSONObject getGoodsObj(int index) {
        // An empty item list or an index at or past the end yields null instead of a row; a
        // negative index is not caught and makes List.get throw.
        if (Utils.isEmpty(goodsOrderDto.getOrderItems())) {
            return null;
        }
        if (index >= goodsOrderDto.getOrderItems().size()) {
            return null;
        }
        OrderItemDto goodsItemDto = goodsOrderDto.getOrderItems().get(index);
        JSONObject goods = new JSONObject();
        // The row number is one-based: index 0 is stored as 1, index 4 as 5.
        goods.put(getPrintBeanKey(printConfig.getGoodsIndex()), index + 1);
        goods.put(getPrintBeanKey(printConfig.getGoodsName()), Utils.initValue(goodsItemDto.getCommodityName()));
        goods.put(getPrintBeanKey(printConfig.getBarcode()), Utils.initValue(goodsItemDto.getCommodityBarcode()));
        // getCommodity() must return non-null for the spec and unit columns, or this row throws
        // NullPointerException.
        goods.put(getPrintBeanKey(printConfig.getGoodsSpec()), Utils.initValue(goodsItemDto.getCommodity().getStandard()));
        // Only the unit column passes a second argument, "goodsUnit", to getPrintBeanKey.
        goods.put(getPrintBeanKey(printConfig.getGoodsUnit(), "goodsUnit"), Utils.initValue(goodsItemDto.getCommodity().getPackingUnit()));
        goods.put(getPrintBeanKey(printConfig.getQty()), formatNumber(Utils.initValue(goodsItemDto.getActualQuantity())));
        goods.put(getPrintBeanKey(printConfig.getGiveQty()), formatNumber(Utils.initValue(goodsItemDto.getGiveQty())));
        goods.put(getPrintBeanKey(printConfig.getTotalQty()), formatNumber(Utils.initValue(goodsItemDto.getTotalQuantity())));
        goods.put(getPrintBeanKey(printConfig.getPrice()), formatMoney(Utils.initValue(goodsItemDto.getFinalPrice())));
        goods.put(getPrintBeanKey(printConfig.getOriginalPrice()), formatMoney(Utils.initValue(goodsItemDto.getOriginalPrice())));
        goods.put(getPrintBeanKey(printConfig.getTotalAmount()), formatMoney(Utils.initValue(goodsItemDto.getTotalAmount())));
        goods.put(getPrintBeanKey(printConfig.getDiscount()), formatMoney(Utils.initValue(goodsItemDto.getDiscountTotalAmount())));
        return goods;
    }
    @Override
    protected JSONObject getGoodsTotal(int start, int end) {
        return null;
    }
    @Override
    protected int printHeader(Graphics2D g2d, int y, boolean isPrint) {
        int x = start.x;
        // Its return value is ignored, so the technical info does not move y; the page number
        // prints at the same y and is followed by a 5-unit gap.
        this.printTechInfo(g2d, y, isPrint);
        y = this.printPageNum(g2d, y, isPrint) + 5;
        y = this.printShopTitle(g2d, y, isPrint);
        y = this.printHeaderText(g2d, y, 0, isPrint);
        y = this.printHeaderOrderInfo(g2d, y, isPrint);
        return y;
    }

    private int printHeaderOrderInfo(Graphics2D g2d, int y, boolean isPrint){
        List<PrintBean> list = new ArrayList<>();
        PrintBean bean = printConfig.getOrderCode();
        // Each value is the bean's title followed by the order data; these beans come from
        // printConfig and are changed in place, so the config keeps the last order's values.
        bean.setValue(bean.getTitle() + goodsOrderDto.getOrderCode());
        list.add(bean);
        bean = printConfig.getCashier();
        // Both the cashier and salesperson users must be non-null; a null nickname is joined as
        // the text null.
        bean.setValue(bean.getTitle() + goodsOrderDto.getCashierUser().getNickname());
        list.add(bean);
        bean = printConfig.getSalesPersion();
        bean.setValue(bean.getTitle() + goodsOrderDto.getSalespersonUser().getNickname());
        list.add(bean);
        bean = printConfig.getCheckoutTime();
        bean.setValue(bean.getTitle() + DateUtils.dateToDateStr(goodsOrderDto.getPaymentTime(), dateFormat));
        list.add(bean);
        for(PrintBean printBean : list) {
            // The start is set before y grows, so each line is drawn at the y it began on and the
            // next begins one line height lower, measured with the graphics context's current
            // font.
            printBean.setStart(new Point(start.x, y));
            printBean.setAlign(0);
            y += printBean.getHeight(g2d.getFont());
            this.draw(g2d, printBean, isPrint);
        }
        // Adds a 5-unit gap below the last order line.
        return y+5;
    }
}

/*
 * Supplies BasePromotionPanel with the table layout for promotion type 4: sixteen header names,
 * the sixteen matching cell strings for each FoodPromotionDto, and sixteen column widths. A shared
 * instance is created lazily and is also returned through getBaseInstance.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

public class FoodPromotion4Panel extends BasePromotionPanel implements ILoad {

    static final String COMPONENT_NAME = FoodPromotion4Panel.class.getSimpleName();
    static String tableTitle = "序号,门店,条码,名称,状态,订单金额,每单限量,换购价,会员换购价,商城换购价,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";
    static final int promotionType = 4;

    /**
     * Reads the static field declared below it; Java permits this forward reference inside a
     * method body, so the declaration order does not matter.
     */
    public static synchronized FoodPromotion4Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion4Panel();
        }
        return instance;
    }

    static FoodPromotion4Panel instance;

    @Override
    protected BasePromotionPanel getBaseInstance() {
        return getInstance();
    }

    @Override
    public int getPromotionType() {
        return promotionType;
    }

    @Override
    protected String getTableTitle() {
        return tableTitle;
    }

    @Override
    protected String[] getTableRowData(int index, FoodPromotionDto dto) {
        return new String[]{
                String.valueOf(index),
                dto.getShopText(),
                Utils.toString(dto.getBarCode()),
                dto.getFoodName(),
                dto.getStatusText(),
                dto.getMeetAmountText(),
                dto.getLimitedText(),
                dto.getSalesPriceText(),
                dto.getVipSalesPriceText(),
                dto.getScanSalesPriceText(),
                DateUtils.dateToDateStr(dto.getBeginDate(), "yyyy-MM-dd"),
                DateUtils.dateToDateStr(dto.getEndDate(), "yyyy-MM-dd"),
                String.format("%s-%s", dto.getBeginTime(), dto.getEndTime()),
                dto.getLoopTypeText(),
                dto.getDayValuesText(),
                dto.getEmployeeCode() + "/" + dto.getEmployeeName()
        };
    }

    @Override
    protected int[] getTableColumnWidth() {
        // The first fifteen widths are fixed pixels. The sixteenth is 120 scaled by
        // MainFrame.getScaleX() and truncated to an int.
        return new int[]{  65,60,120,100,80,80,80,80,90,80,80,90,80,80,80, (int) (120 * MainFrame.getScaleX())};
    }
}

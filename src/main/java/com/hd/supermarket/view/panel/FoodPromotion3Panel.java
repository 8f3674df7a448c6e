/*
 * Supplies BasePromotionPanel with the table layout for promotion type 3: the header text, one row
 * of cell strings per FoodPromotionDto, and the column widths. One instance is created lazily and
 * shared, and getBaseInstance hands the base class that same object.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

/**
 * 主题:最低消费送
 **/
public class FoodPromotion3Panel extends BasePromotionPanel implements ILoad {

    static final String COMPONENT_NAME = FoodPromotion3Panel.class.getSimpleName();
    static String tableTitle = "序号,门店,商品条码,商品名称,状态,满足数量,满足金额,赠送数量,每单限量,赠品条码,赠品名称,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";
    static final int promotionType = 3;

    static FoodPromotion3Panel instance;

    /**
     * Builds the panel on the first call and returns the same object afterwards; synchronized so
     * two threads making the first call cannot each create one.
     */
    public static synchronized FoodPromotion3Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion3Panel();
        }
        return instance;
    }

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
                dto.getMeetQuantityText(),
                dto.getMeetAmountText(),
                Utils.formatNumber(dto.getGiveQuantity()),
                dto.getLimitedText(),
                dto.getGiveBarCode(),
                dto.getGiveFoodName(),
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
        // The last width is 120 times MainFrame.getScaleX(), cast down to an int, so a scale of
        // 1.5 gives 180; the other widths are fixed pixel values.
        return new int[]{ 65,60,120,100,80,80,90,80,90,80,80,90,80, (int) (120 * MainFrame.getScaleX())};
    }
}

/*
 * Supplies BasePromotionPanel with the table layout for promotion type 9, per-member purchase
 * limits: header text, cell strings per FoodPromotionDto and column widths. A lazily created
 * shared instance is returned both publicly and through getBaseInstance.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

/**
 * 每会员限量购
 **/
public class FoodPromotion9Panel extends BasePromotionPanel implements ILoad {

    static final String COMPONENT_NAME = FoodPromotion9Panel.class.getSimpleName();
    static String tableTitle = "序号,门店,账单编号,条码,名称,状态,会员时段内限量,每单限量,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";
    static final int promotionType = 9;

    /**
     * Refers to the static field declared after this method, which Java allows; the first call
     * creates the panel and later calls return it.
     */
    public static synchronized FoodPromotion9Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion9Panel();
        }
        return instance;
    }

    static FoodPromotion9Panel instance;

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
                dto.getPromotionId().toString(),
                Utils.toString(dto.getBarCode()),
                dto.getFoodName(),
                dto.getStatusText(),
                dto.getMeetQuantityText(),
                dto.getLimitedText(),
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
        // The last width scales 120 by MainFrame.getScaleX() and truncates it, for example 1.25
        // gives 150.
        return new int[]{  65,60,120,120,100,80,80,80,90,80,(int) (120 * MainFrame.getScaleX())};
    }

}

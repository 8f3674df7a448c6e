/*
 * Supplies BasePromotionPanel with the table layout for promotion type 5, whose rows carry no
 * barcode or item name; the time window is the third column. The panel is a lazily created shared
 * instance like the other type panels. It also overrides getTableColumnPosition with an empty
 * result.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.view.MainFrame;

public class FoodPromotion5Panel extends BasePromotionPanel implements ILoad {

    static final String COMPONENT_NAME = FoodPromotion5Panel.class.getSimpleName();
    static String tableTitle = "序号,门店,促销时段,包括不打折商品,状态,促销折扣,会员折扣,商城折扣,开始日期,结束日期,促销类型,促销周期,操作人";
    static final int promotionType = 5;

    static FoodPromotion5Panel instance;

    /**
     * Creates the panel on the first call only; synchronized so concurrent first calls share one
     * object.
     */
    public static synchronized FoodPromotion5Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion5Panel();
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
                String.format("%s-%s", dto.getBeginTime(), dto.getEndTime()),
                dto.getIsAllFoodText(),
                dto.getStatusText(),
                dto.getSalesPriceText(),
                dto.getVipSalesPriceText(),
                dto.getScanSalesPriceText(),
                DateUtils.dateToDateStr(dto.getBeginDate(), "yyyy-MM-dd"),
                DateUtils.dateToDateStr(dto.getEndDate(), "yyyy-MM-dd"),
                dto.getLoopTypeText(),
                dto.getDayValuesText(),
                dto.getEmployeeCode() + "/" + dto.getEmployeeName()
        };
    }

    @Override
    protected int[] getTableColumnWidth() {
        // Thirteen widths, one for each header column; only the last one scales with
        // MainFrame.getScaleX().
        return new int[]{ 65,60,120,100,100,100,100,100,100,100,100,150, (int) (120 * MainFrame.getScaleX())};
    }

    @Override
    protected int[] getTableColumnPosition() {
        return new int[]{};
    }
}

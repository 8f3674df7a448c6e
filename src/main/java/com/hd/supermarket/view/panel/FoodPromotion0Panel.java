/*
 * Defines the promotion panel for type 0 on top of BasePromotionPanel. It supplies the table
 * title, the mapping from a FoodPromotionDto to one row of strings, the column widths and its own
 * singleton instance. The title and the row both have 21 entries in the same order, including a
 * bill number column and a cost price column.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

public class FoodPromotion0Panel extends BasePromotionPanel implements ILoad {
    final static String COMPONENT_NAME = FoodPromotion0Panel.class.getSimpleName();

    /**
     * Returned by getPromotionType to BasePromotionPanel.
     */
    final static int promotionType = 0;

    /**
     * Column names as a single comma-separated string, in the same order as the values from
     * getTableRowData.
     */
    static String tableTitle = "序号,门店,账单编号,条码,名称,状态,满足数量,每单限量,零售价,零售促销,会员价,会员促销,商城价,商城促销,成本单价,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";

    static FoodPromotion0Panel instance;

    /**
     * Being synchronized means two threads making the first call at the same time still create
     * only one panel.
     */
    public static synchronized FoodPromotion0Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion0Panel();
        }
        return instance;
    }

    @Override
    protected BasePromotionPanel getBaseInstance() {
        // Hands the base class this subclass's shared instance.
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
    protected String[] getTableRowData(int rowId, FoodPromotionDto foodPromotionDto) {
        // The promotion id is turned into text with toString, so it must not be null. Prices go
        // through Utils.formatMoney and dates through the yyyy-MM-dd pattern. The time span is the
        // start and end time joined by a dash, for example 08:00 and 10:00 give "08:00-10:00", and
        // null times give "null-null". The operator column is the employee code, then a slash,
        // then the employee name.
        return new String[]{
                String.valueOf(rowId),
                foodPromotionDto.getShopText(),
                foodPromotionDto.getPromotionId().toString(),
                Utils.toString(foodPromotionDto.getBarCode()),
                foodPromotionDto.getFoodName(),
                foodPromotionDto.getStatusText(),
                foodPromotionDto.getMeetQuantityText(),
                foodPromotionDto.getLimitedText(),
                Utils.formatMoney(foodPromotionDto.getPrice()),
                foodPromotionDto.getSalesPriceText(),
                Utils.formatMoney(foodPromotionDto.getVipPrice()),
                foodPromotionDto.getVipSalesPriceText(),
                Utils.formatMoney(foodPromotionDto.getScanPrice()),
                foodPromotionDto.getScanSalesPriceText(),
                Utils.formatMoney(foodPromotionDto.getCostPrice()),
                DateUtils.dateToDateStr(foodPromotionDto.getBeginDate(), "yyyy-MM-dd"),
                DateUtils.dateToDateStr(foodPromotionDto.getEndDate(), "yyyy-MM-dd"),
                String.format("%s-%s", foodPromotionDto.getBeginTime(), foodPromotionDto.getEndTime()),
                foodPromotionDto.getLoopTypeText(),
                foodPromotionDto.getDayValuesText(),
                foodPromotionDto.getEmployeeCode() + "/" + foodPromotionDto.getEmployeeName()
        };
    }

    @Override
    protected int[] getTableColumnWidth() {
        // The last width scales with MainFrame.getScaleX; for example, a scale of 1.5 gives 120 ×
        // 1.5 = 180 pixels, cut to an int.
        return new int[] {65, 60, 120, 120, 100, 80, 80, 80, 80, 90, 80, 90, 80, 80, 80, 90, 80, (int) (120 * MainFrame.getScaleX())};
    }
}

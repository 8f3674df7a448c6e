/*
 * Defines the promotion panel for type 1 on top of BasePromotionPanel. It supplies the table
 * title, the mapping from a FoodPromotionDto to one row, the column widths and its singleton
 * instance. Unlike type 0, the 20 columns have no bill number and no cost price, and they include
 * a promotion goods column filled by getPromotionTypeText.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

public class FoodPromotion1Panel extends BasePromotionPanel implements ILoad {
    final static String COMPONENT_NAME = FoodPromotion1Panel.class.getSimpleName();

    /**
     * Returned by getPromotionType so that BasePromotionPanel can tell which kind of promotion
     * this panel shows.
     */
    final static int promotionType = 1;

    /**
     * Twenty comma-separated column names, in the same order as the values from getTableRowData.
     */
    static String tableTitle = "序号,门店,条码,名称,状态,满足数量,促销商品,每单限量, 零售价,零售促销,会员价,会员促销,商城价,商城促销,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";

    static FoodPromotion1Panel instance;

    /**
     * Being synchronized means concurrent first calls still create only one panel.
     */
    public static synchronized FoodPromotion1Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion1Panel();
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
        // Produces 20 values in title order. Money goes through Utils.formatMoney and dates use
        // yyyy-MM-dd. The time span is the start and end time joined by a dash, for example
        // "08:00-10:00", and the operator column is the employee code, a slash, then the employee
        // name.
        return new String[]{
                String.valueOf(rowId),
                foodPromotionDto.getShopText(),
                Utils.toString(foodPromotionDto.getBarCode()),
                foodPromotionDto.getFoodName(),
                foodPromotionDto.getStatusText(),
                foodPromotionDto.getMeetQuantityText(),
                foodPromotionDto.getPromotionTypeText(),
                foodPromotionDto.getLimitedText(),
                Utils.formatMoney(foodPromotionDto.getPrice()),
                foodPromotionDto.getSalesPriceText(),
                Utils.formatMoney(foodPromotionDto.getVipPrice()),
                foodPromotionDto.getVipSalesPriceText(),
                Utils.formatMoney(foodPromotionDto.getScanPrice()),
                foodPromotionDto.getScanSalesPriceText(),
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
        // The final width is 120 scaled by MainFrame.getScaleX and cut to an int; for example, a
        // scale of 1.25 gives 150.
        return new int[] {65, 60, 120, 100, 80, 80, 80, 80,  80, 90, 80, 90,  80, 80, 90, 80,  (int) (120 * MainFrame.getScaleX())};
    }
}

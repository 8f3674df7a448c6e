/*
 * Supplies BasePromotionPanel with the table layout for promotion type 8, where each row shows a
 * regular price next to its promotional price for retail, member and mall sales. A lazily created
 * shared instance serves as both the public singleton and the getBaseInstance result.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

/**
 * 特价优惠、限时优惠
 **/
public class FoodPromotion8Panel extends BasePromotionPanel implements ILoad {

    static final String COMPONENT_NAME = FoodPromotion8Panel.class.getSimpleName();
    static String tableTitle = "序号,门店,促销名称,条码,名称,状态,销售数量,满足限量,零售价,零售促销,会员价,会员促销,商城价,商城促销,开始日期,结束日期,促销时段,促销类型,促销周期,操作人";
    static final int promotionType = 8;

    static FoodPromotion8Panel instance;

    /**
     * Creates the panel on the first call and reuses it afterwards; synchronized so two first
     * calls cannot build two panels.
     */
    public static synchronized FoodPromotion8Panel getInstance() {
        if (instance == null) {
            instance = new FoodPromotion8Panel();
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
                dto.getPromotionName(),
                Utils.toString(dto.getBarCode()),
                dto.getFoodName(),
                dto.getStatusText(),
                dto.getMeetQuantityText(),
                dto.getLimitedText(),
                Utils.formatMoney(dto.getPrice()),
                dto.getSalesPriceText(),
                Utils.formatMoney(dto.getVipPrice()),
                dto.getVipSalesPriceText(),
                Utils.formatMoney(dto.getScanPrice()),
                dto.getScanSalesPriceText(),
                DateUtils.dateToDateStr(dto.getBeginDate(), "yyyy-MM-dd"),
                DateUtils.dateToDateStr(dto.getEndDate(), "yyyy-MM-dd"),
                String.format("%s-%s", dto.getBeginTime(), dto.getEndTime()),
                dto.getLoopTypeText(),
                dto.getDayValuesText(),
                dto.getEmployeeCode() + "/" + dto.getEmployeeName(),
        };
    }

    @Override
    protected int[] getTableColumnWidth() {
        // Only the final width depends on the screen scale: 120 × getScaleX(), truncated, so a
        // scale of 2.0 gives 240.
        return new int[]{ 65,60,120,120,100,80,80,80,80,90,80,90,80,80,90,80, (int) (120 * MainFrame.getScaleX())};
    }
}

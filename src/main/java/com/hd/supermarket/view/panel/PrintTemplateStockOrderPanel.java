/*
 * Configures the shared base panel for stock, purchase, wholesale and other document types, which
 * PrintTemplatePanel2 uses for every key without a dedicated panel. Section visibility and the
 * company section's title and keys are chosen from stockType, and the paper choices add A4 and a
 * custom size.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.printer.selfprint.PrintBean;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 物料单据打印模板设置
 */
public class PrintTemplateStockOrderPanel extends PrintTemplateBasePanel {

    public PrintTemplateStockOrderPanel(String printType) {
        super(printType);
        this.initComponents();
        setImageIco();
    }

    @Override
    protected JPanel initPanelGoods() {
        panelGoods = createPanelSelfGoods();
        return panelGoods;
    }

    @Override
    protected boolean isPanelExpressCompanyVisible() {
        switch (stockType) {
            case material_purchase_sales:
            case material_purchase_sales_refund:
                //批发销售单、批发退货单显示快递公司
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isPanelCheckoutVisible() {
        // Checkout shows for the two purchase types as well as wholesale sales and wholesale
        // refunds.
        switch (stockType) {
            case material_purchase_sales:
            case material_purchase_sales_refund:
            case material_purchase_purchase:
            case material_purchase_purchase_refund:
                return true;
            default:
                //其他单据不显示 【结算】面板
                return false;
        }
    }

    @Override
    protected boolean isPanelPersonVisible() {
        // The person section and the company section below show for every document type this panel
        // handles.
        return true;
    }

    @Override
    protected boolean isPanelCompanyVisible() {
        return true;
    }

    @Override
    protected String getPanelCompanyTitle() {
        //非批发、非采购单据显示整单备注
        if (!Common.isWholesale(stockType) && !Common.isPurchaseOrder(stockType)) {
            return "整单备注";
        }
        return super.getPanelCompanyTitle();
    }

    @Override
    protected String getPanelCompanyKeys() {
        // Uses the same condition as getPanelCompanyTitle, so the 整单备注 title always comes with the
        // orderRemark key.
        if (!Common.isWholesale(stockType) && !Common.isPurchaseOrder(stockType)) {
            return "orderRemark";
        }
        return super.getPanelCompanyKeys();
    }

    @Override
    protected List<PrintBean> getPrintWidthConfig() {
        List<PrintBean> list = new ArrayList<>();
        list.add(new PrintBean("80mm", "80"));
        list.add(new PrintBean("110mm", "110"));
        list.add(new PrintBean("A4", "A4"));
        // SELF is the value for the custom paper size listed as 自定义.
        list.add(new PrintBean("自定义", "SELF"));
        return list;
    }

}

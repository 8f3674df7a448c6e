/*
 * Configures the shared CommodityPanel for shop commodities by supplying this class's component
 * name, the shop title, and true from isShop. One instance is created on the first getInstance
 * call and reused afterwards.
 */
package com.hd.supermarket.view.panel;

/**
 * @Description 商户商品管理界面
 */
public class ShopCommodityPanel extends CommodityPanel {
    static final String COMPONENT_NAME = ShopCommodityPanel.class.getSimpleName();
    static String title = "门店商品";
    static ShopCommodityPanel instance;

    protected ShopCommodityPanel() {
    }

    @Override
    protected String getCompoentName() {
        return COMPONENT_NAME;
    }

    // 获取单例实例的方法
    public static ShopCommodityPanel getInstance() {
        if (instance == null) {
            instance = new ShopCommodityPanel();
        }
        return instance;
    }

    @Override
    protected boolean isShop() {
        // Returning true selects the shop behaviour that CommodityPanel implements.
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

}

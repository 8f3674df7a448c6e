/*
 * Merchant-goods variant of CommodityPanel, kept as a single lazily created instance that supplies
 * its own component name and title and answers false to isShop.
 */
package com.hd.supermarket.view.panel;

/**
 * 商户商品
 */
public class MerchantCommodityPanel extends CommodityPanel {

	/**
	 * The simple class name, returned by getCompoentName.
	 */
	final static String COMPONENT_NAME = MerchantCommodityPanel.class.getSimpleName();
	static String title = "商户商品";
	static MerchantCommodityPanel instance = null;

	protected MerchantCommodityPanel() {
	}

	@Override
	protected String getCompoentName() {
		return COMPONENT_NAME;
	}

	/**
	 * 获取{@link MerchantCommodityPanel}的实例
	 * <p>
	 * @return
	 */
	public static MerchantCommodityPanel getInstance() {
		if (instance == null) {
			instance = new MerchantCommodityPanel();
		}
		return instance;
	}

	@Override
	protected boolean isShop() {
		return false;
	}

	@Override
	public String getTitle() {
		return title;
	}

}

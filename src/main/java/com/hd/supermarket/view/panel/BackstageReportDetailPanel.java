/*
 * Defines the back-office panel for detailed report documents, built as a single shared instance.
 * It pairs a comma-separated title list with an array of report panels. Index 0 of each is empty,
 * so a real report starts at index 1. The formal version also gets the wholesale and transfer
 * reports; otherwise only purchase, stock-loss and inventory reports are built.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.Session;

import javax.swing.JPanel;

public class BackstageReportDetailPanel extends BackstageReportPanel {
	public final static String COMPONENT_NAME = "BackstageReportDetailPanel";
	static BackstageReportDetailPanel backstageReportDetailPanel;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static BackstageReportDetailPanel getInstance() {
		if (backstageReportDetailPanel == null)
			backstageReportDetailPanel = new BackstageReportDetailPanel();
		return backstageReportDetailPanel;
	}
	/**
	 * This is chosen once, when the class is initialized. initComponents reads the version flag
	 * again each time it runs. String.split drops trailing empty strings, so the trailing commas
	 * add no entries.
	 */
	private static String titles = Session.currentSession().isFormalVersion() ? 
			",采购订货单明细,采购入库单明细,采购退货单明细,批发订货单明细,批发销售单明细,批发退货单明细,调拨单申请单明细,调拨单明细,损溢单明细,盘点单明细,,"
			: ",采购订货单明细,采购入库单明细,采购退货单明细,损溢单明细,盘点单明细,,";
	@Override
	protected void initComponents() {
		emptyPanel= new JPanel();
		titleArray = titles.split(",");
		if(Session.currentSession().isFormalVersion())
		 panels = new JPanel[] { 
				emptyPanel,
				new OrderDetailed(0),
				// 材料采购单
				new MaterialPurchaseByType(0, 1),// 入库单
				new MaterialPurchaseByType(1, 1),// 退货单
				// 批发订单
				new OrderDetailed(1),
				// 批发管理
				new MaterialPurchaseByType(2, 1),// 销售单
				new MaterialPurchaseByType(3, 1),// 退货单
				// 调拨单
				new StockAllocationPanel(0,1),// 申请单
				new StockAllocationPanel(1,1),// 调拨单
				new StockLossPanel(1),
				new  StockInventoryInfoPanel(),
				emptyPanel,
				emptyPanel,
				emptyPanel,
				emptyPanel
		};
		else
			panels = new JPanel[] { 
				emptyPanel,
				new OrderDetailed(0),
				// 材料采购单
				new MaterialPurchaseByType(0, 1),// 入库单
				new MaterialPurchaseByType(1, 1),// 退货单
				new StockLossPanel(1),
				new  StockInventoryInfoPanel(),
				emptyPanel,
				emptyPanel,
				emptyPanel
		};
	}
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
	}
	
}

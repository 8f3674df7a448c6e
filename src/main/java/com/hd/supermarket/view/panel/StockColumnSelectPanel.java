/*
 * Builds the document column settings screen, a left-side tabbed pane with one StockColumnSetPanel
 * per StockType, placed below a back bar to SettingPanel. StockColumnSetPanel keeps the active
 * StockType in a static field that its button listener reads. Each addTab call therefore builds
 * its panel while that field holds the tab's type. The change listener calls
 * StockColumnSetPanel.getInstance again with the selected tab's type, only to reset that shared
 * field; the new panel it returns is discarded. The case numbers in the listener must follow the
 * order of the addTab calls.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * @description 单据列选择面板
 */
public class StockColumnSelectPanel extends JPanel {
    /**
     * Name given to this component, set in the constructor.
     */
    static final String COMPONENT_NAME = StockColumnSelectPanel.class.getSimpleName();
    /**
     * Shared instance returned by getInstance, created on the first call.
     */
    static StockColumnSelectPanel stockColumnSelectPanel;

    public StockColumnSelectPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        // Tabs are placed on the left edge and drawn by CustomTabbedPaneUI.
        JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.LEFT);
        tabbedPane.setUI(new CustomTabbedPaneUI());
        tabbedPane.setFocusable(false);
        tabbedPane.addChangeListener(e -> {
            int index = tabbedPane.getSelectedIndex();
            // Index 0 to 10 match the addTab order below; any other index, such as -1 when nothing
            // is selected, matches no case and leaves the shared type unchanged.
            switch (index) {
                case 0:
                    //采购单据
                    StockColumnSetPanel.getInstance(StockType.purchase_reservation_purchase);
                    break;
                case 1:
                    StockColumnSetPanel.getInstance(StockType.material_purchase_purchase);
                    break;
                case 2:
                    StockColumnSetPanel.getInstance(StockType.material_purchase_purchase_refund);
                    break;
                case 3:
                    //销售单据
                    StockColumnSetPanel.getInstance(StockType.purchase_reservation_sales);
                    break;
                case 4:
                    StockColumnSetPanel.getInstance(StockType.material_purchase_sales);
                    break;
                case 5:
                    //调拨单据
                    StockColumnSetPanel.getInstance(StockType.stock_allocation_application);
                    break;
                case 6:
                    StockColumnSetPanel.getInstance(StockType.stock_allocation_allocation);
                    break;
                case 7:
                    //报损报溢
                    StockColumnSetPanel.getInstance(StockType.stock_loss_loss);
                    break;
                case 8:
                    //盘点单据
                    StockColumnSetPanel.getInstance(StockType.stock_inventory);
                    break;
                case 9:
                    //组合单据
                    StockColumnSetPanel.getInstance(StockType.stock_pack);
                    break;
                case 10:
                    //拆分单据
                    StockColumnSetPanel.getInstance(StockType.stock_split);
                    break;
            }
        });

        // The order of these calls defines the tab indices used in the listener. Each getInstance
        // call sets the shared type first and then builds the panel, so each panel reads its own
        // type's configuration.
        tabbedPane.addTab(StockType.purchase_reservation_purchase.getTitle(),
                StockColumnSetPanel.getInstance(StockType.purchase_reservation_purchase));
        tabbedPane.addTab(StockType.material_purchase_purchase.getTitle(),
                StockColumnSetPanel.getInstance(StockType.material_purchase_purchase));
        tabbedPane.addTab(StockType.material_purchase_purchase_refund.getTitle(),
                StockColumnSetPanel.getInstance(StockType.material_purchase_purchase_refund));
        tabbedPane.addTab(StockType.purchase_reservation_sales.getTitle(),
                StockColumnSetPanel.getInstance(StockType.purchase_reservation_sales));
        tabbedPane.addTab(StockType.material_purchase_sales.getTitle(),
                StockColumnSetPanel.getInstance(StockType.material_purchase_sales));
        tabbedPane.addTab(StockType.stock_allocation_application.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_allocation_application));
        tabbedPane.addTab(StockType.stock_allocation_allocation.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_allocation_allocation));
        tabbedPane.addTab(StockType.stock_loss_loss.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_loss_loss));
        tabbedPane.addTab(StockType.stock_inventory.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_inventory));
        tabbedPane.addTab(StockType.stock_pack.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_pack));
        tabbedPane.addTab(StockType.stock_split.getTitle(),
                StockColumnSetPanel.getInstance(StockType.stock_split));

        // After the last addTab the shared type is stock_split, so it is reset to the first tab's
        // type, which is the tab shown at start.
        StockColumnSetPanel.initStockType(StockType.purchase_reservation_purchase);
        add(BackNavigationBarPanel.load(
                SettingPanel.COMPONENT_NAME, "单据列设置"), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Creates the panel on the first call and returns the same instance afterwards.
     */
    public static StockColumnSelectPanel getInstance() {
        if (stockColumnSelectPanel == null) {
            stockColumnSelectPanel = new StockColumnSelectPanel();
        }
        return stockColumnSelectPanel;
    }
}

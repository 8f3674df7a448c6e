package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class StockBillPanel extends JTabbedPane implements ILoad {

    /**
     * Equals the simple class name, the same form as the literal panel name passed to changePanel
     * elsewhere.
     */
    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();

    class StockInventoryPanel extends JPanel implements ILoad {

        OrderItemTable orderItemTable;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JPanel exactSearchPanel;
        private JSumPageTable<StockInventoryDto> tbAllocationList;
        private JTextField txtWaterCode;

        public void load() {
            doSearch();
        }

        /**
         * Builds the filter map from the form, keyed by each component's name. Unset fields are
         * left out, so an empty form gives an empty map.
         */
        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    // Dates are sent as zero-padded year-month-day text, matching the "yyyy-MM-dd"
                    // pattern.
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c -> {
                // Index 0 is never sent as a filter; only a later choice adds its int value.
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            // Blank text adds no water-code filter.
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            StockBillPanel.this.refresh(tbAllocationList, orderItemTable, params);
        }



        private void bindListener() {
            tbAllocationList.addMouseListener(new DoubleMouseListener() {

                public void doubleClicked(MouseEvent e) {
                        // The panel switches even when no order is selected; only the loading
                        // below is skipped on null.
                        MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                        if (orderItemTable.goodsOrderDto != null) {

                            GetSqlite.getInstance().getGoodsOrderService().loadStockbacksDetails(orderItemTable.goodsOrderDto.getUnionBackupsId());
                            StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                        }

                }

                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 1) {
                        // A single click loads the item table for the selected row's id.
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });
            btnSearch.addActionListener(e -> {
                doSearch();
            });
            // This must stay after the listener above is added, since it copies whichever listener
            // is registered first on btnSearch.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }

        class OperateMouseListener extends HoverMouseListener {

            @Override
            public void mousePressed(MouseEvent e) {
                // The component named "add" opens the detail panel; any other component toggles
                // the exact-search panel.
                if ("add".equals(e.getComponent().getName())) {
                    StockInventoryDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockInventoryDetailPanel");
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    // This reads the visibility just set above, so the quick search button shows
                    // only while the exact-search panel is hidden.
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Restores the white background after the hover tint.
                e.getComponent().setBackground(Color.WHITE);
            }

        }

    }

    class PackSplitPanel extends JPanel implements ILoad {

        OrderItemTable orderItemTable;
        JDataTable<MaterialDto> materialTable ;
        StockType stockType;
        private JLabel btnAdd;
        private JButton btnPrint;
        private JButton btnPrintLable;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnSearch;
        private JButton btnSearch2;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JPanel exactSearchPanel;
        private JSumPageTable<GoodsOrderDto> tbAllocationList;
        private JTextField txtWaterCode;


        public PackSplitPanel(StockType stockType) {
            this.stockType = stockType;
            this.setLayout(new BorderLayout());
            this.setBorder(App.Swing.LEFT_BORDER);
            initComponents();
            btnDelete.setVisible(true);
        }

    }
}

package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.PurchaseReservationDto;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.PurchaseReservationType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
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

    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();

    /**
     * 采购预约
     */
    class PurchaseReservationPanel extends JPanel implements ILoad {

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
        private JSumPageTable<PurchaseReservationDto> tbAllocationList;
        private JTextField txtCompany;
        private JTextField txtWaterCode;
        private PurchaseReservationType type;
        private OrderItemTable orderItemTable;
        private JPlaceholderText txtRemark;

        private void bindListener() {
            // 普通查询
            btnSearch.addActionListener((e) -> {
                doSearch();
            });
            // 精确查找
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                    // The order is loaded from what the last single click put into orderItemTable;
                    // with no prior selection it stays null and the edit panel opens without
                    // loading an order.
                    if ((orderItemTable).goodsOrderDto != null) {
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click searches the item table for the selected row before the event
                    // is passed on to the base listener.
                    if (e.getClickCount() == 1) {
                        orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
                    }
                    super.mouseClicked(e);
                }
            });
        }

        private void doSearch() {
            // Only filled-in filters are added, so an all-empty form sends an empty map and
            // searches without filters.
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime,
                    dpPurchaseEndTime,
                    dpReviewBeginTime,
                    dpReviewEndTime).forEach(c -> {
                if (c.getDate() != null) {
                    // Keys are the component names, so each picker's name must match the query
                    // parameter it fills.
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                }
            });
            Stream.of(cmbHandleEmployeeId,
                    cmbStatus,
                    cmbPurchaseEmployeeId,
                    cmbReviewEmployeeId).forEach(c -> {
                // Index 0 is treated as "no filter" and is never sent.
                if (c.getSelectedIndex() > 0) {
                    params.put(c.getName(), c.getSelectedItem().getIntValue());
                }
            });
            if (Utils.isNotEmpty(txtWaterCode.getText())) {
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            }
            if (Utils.isNotEmpty(txtRemark.getText())) {
                params.put(txtRemark.getName(), txtRemark.getText());
            }
            // The company id is kept in the field's name, not its text, so typing into the field
            // alone does not set this filter.
            if (Utils.isNotEmpty(txtCompany.getName())) {
                params.put("companyId", txtCompany.getName());
            }
            refresh(tbAllocationList, orderItemTable, params);
        }

        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                if ("add".equals(e.getComponent().getName())) {
                    // The static type must be set before load() so the detail panel opens in this
                    // tab's mode.
                    PurchaseReservationDetailPanel.type = type;
                    PurchaseReservationDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("PurchaseReservationDetailPanel");
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    // This reads the panel's new visibility, so the normal search button is hidden
                    // exactly while the exact-search panel is shown.
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // 浅绿色背景
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }
    }

    /**
     * 进货管理
     */
    class MaterialPurchasePanel extends JPanel implements ILoad {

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
        private JSumPageTable<MaterialPurchaseDto> tbAllocationList;
        private JTextField txtCompany;
        private JTextField txtWaterCode;
        private MaterialPurchaseType type;

        private OrderItemTable orderItemTable;

        private JLabel btnAdd;

        private JLabel btnExactSearch;

        private JButton btnPrint;

        private JButton btnPrintLable;

        private JButton btnDelete;

        private JPlaceholderText txtRemark;

        public MaterialPurchasePanel(MaterialPurchaseType type) {
            this.type = type;

            setLayout(new BorderLayout());

            setBorder(App.Swing.LEFT_BORDER);
            initComponents();

            btnDelete.setVisible(true);
        }

        @Override
        public void load() {
            doSearch();
        }

        /**
         * Both plain purchases and purchase refunds count as purchases.
         */
        private boolean isPurchase() {
            return type == MaterialPurchaseType.Purchase || type == MaterialPurchaseType.Purchase_Refund;
        }
    }
}

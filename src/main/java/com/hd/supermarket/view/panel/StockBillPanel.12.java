package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.CompanySettlement;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.type.CompanySettlementType;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StockBillPanel extends JTabbedPane implements ILoad {


    public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();

    // region 入库订单
    class PackSplitPanel extends JPanel implements ILoad {
        private JSumPageTable<GoodsOrderDto> tbAllocationList;
        /**
         * 操作按钮监听
         */
        class OperateMouseListener extends HoverMouseListener {
            /**
             * Invoked when a mouse button has been pressed on a component.
             *
             * @param e
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // Only a component named "add" opens the detail page; any other component toggles
                // the advanced search area.
                if ("add".equals(e.getComponent().getName())) {
                    StockInventoryDetailPanel.getInstance().load();
                    MainPanel.getInstance().changePanel("StockInventoryDetailPanel");
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    // This runs after the toggle, so the plain search button is hidden exactly
                    // while the advanced search area is shown.
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            /**
             * Invoked when a mouse enters a component.
             *
             * @param e
             */
            @Override
            public void mouseEntered(MouseEvent e) {
                e.getComponent().setBackground(Utils.RGB(220,231,225));
            }

            /**
             * Invoked when a mouse exits a component.
             *
             * @param e
             */
            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }

        // 入库明细
        OrderItemTable orderItemTable;
        JDataTable<MaterialDto> materialTable;
        // region EXACT-SEARCH
        private JButton btnSearch, btnSearch2;
        /**高级操作区域*/
        private JPanel exactSearchPanel;
        /**日期搜索*/
        private JDatePicker dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime;
        private JTextField txtWaterCode;
        private JComboBox<JOption> cmbHandleEmployeeId, cmbStatus;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;

        // endregion

        // region 绑定数据
        private void bindListener() {
            tbAllocationList.addMouseListener(new DoubleMouseListener() {
                @Override
                public void doubleClicked(MouseEvent e) {
                    // PC上双击列表打开编辑页面
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                    // The edit panel is shown even when no order is held; the order is loaded only
                    // when one is present.
                    if (orderItemTable.goodsOrderDto != null)
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click first delivers a click with count 1, so the detail search
                    // runs before the edit panel opens.
                    if (e.getClickCount() == 1){
                        // 搜索入库明细明细
                        orderItemTable.search(((GoodsOrderDto)tbAllocationList.getSelectedEntity()).getId());
                    }
                    // Passing the event on keeps the parent listener's own click handling, which a
                    // plain override would drop.
                    super.mouseClicked(e);
                }
            });

            // 搜索物料信息明细
            orderItemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Every selection change in the item table, including a cleared selection,
                    // runs the material search again.
                    materialTable.search();
                }
            });


            // The advanced search button reuses the first listener registered here, so this line
            // must run before it; both buttons then run the same search.
            btnSearch.addActionListener(e -> doSearch());
            /*高级搜索*/
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }
        // endregion

        @Override
        public void load() {
            doSearch();
        }

        private void doSearch() {
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime,
                    dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime).forEach(c -> {
                // Only pickers with a date add a key, named after the component and formatted as
                // four-digit year, month and day.
                if (c.getDate() != null)
                    params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
            });

            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId).forEach(c-> {
                // Index 0 counts as no filter. Otherwise the selected option's int value is sent,
                // keyed by the combo box's component name.
                if (c.getSelectedIndex() > 0) params.put(c.getName(), c.getSelectedItem().getIntValue());
            });
            // Empty text adds no key, so the search is not narrowed by water code.
            if (Utils.isNotEmpty(txtWaterCode.getText()))
                params.put(txtWaterCode.getName(), txtWaterCode.getText());

            // With no filter set, the map is empty and the search is unfiltered.
            refresh(tbAllocationList, orderItemTable, params);
        }
    }
    // endregion

    // region 结算
    class CompanySettlementPanel extends JPanel implements ILoad {
        // region EXACT-SEARCH
        private JButton btnSearch, btnSearch2, btnPrint;
        private JLabel btnExactSearch;
        /**高级操作区域*/
        private JPanel exactSearchPanel;
        /**日期搜索*/
        private JDatePicker dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime;
        private JTextField txtWaterCode, txtCompany;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private String[] statusText = {"未审核", "已审核"};
        private CompanySettlementType type;
        private JSumPageTable<CompanySettlement> tbAllocationList;
        private JDataTable orderItemTable;
        private CompanySettlement companySettlement;
        // endregion

        public CompanySettlementPanel(CompanySettlementType type) {
            this.type = type;
            // A fresh empty settlement means this field is never null.
            this.companySettlement = new CompanySettlement();

            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);
            initComponents();
        }

        @Override
        public void load() {
            doSearch();
        }

        private boolean isPurchase() {
            return type == CompanySettlementType.Purchase;
        }
    }
    // endregion


}

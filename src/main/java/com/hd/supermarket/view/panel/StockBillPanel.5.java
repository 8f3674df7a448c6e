package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.StockAllocationDto;
import com.hd.supermarket.model.type.StockAllocationType;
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

    class StockAllocationApplicationPanel extends JPanel implements ILoad {
        //操作类型
        private StockAllocationType type;

        //下方表格
        private OrderItemTable orderItemTable;

        // 操作按钮
        private JLabel btnAdd;
        private JButton btnDelete;
        private JLabel btnExactSearch;
        private JButton btnPrint;
        private JButton btnPrintLable;

        //调货单流水号
        private JTextField txtWaterCode;

        // 条件查询
        private JPanel exactSearchPanel;

        //上方表格
        private JSumPageTable<StockAllocationDto> tbAllocationList;

        //字段查询参数
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JComboBox<JOption> comboBoxShop;

        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;

        //查询按钮
        private JButton btnSearch;
        private JButton btnSearch2;


        public StockAllocationApplicationPanel(StockAllocationType type) {
            this.type = type;
            setLayout(new BorderLayout());
            setBorder(App.Swing.LEFT_BORDER);

            initComponents();

            // Runs after initComponents so the button it touches has been created.
            btnDelete.setVisible(true);
        }


    }

    //原料采购单Panel
    class MaterialPurchasePanel extends JPanel implements ILoad {

        //操作按钮
        private JButton btnSearch;
        private JButton btnSearch2;

        //条件搜索项
        private JComboBox<JOption> cmbPurchaseEmployeeId;
        private JComboBox<JOption> cmbReviewEmployeeId;
        private JComboBox<JOption> cmbHandleEmployeeId;
        private JComboBox<JOption> cmbStatus;
        private JDatePicker dpPurchaseBeginTime;
        private JDatePicker dpPurchaseEndTime;
        private JDatePicker dpReviewBeginTime;
        private JDatePicker dpReviewEndTime;
        private JTextField txtWaterCode;
        private JTextField txtCompany;
        private JPlaceholderText txtRemark;

        //商品明细项汇总展示面板
        private OrderItemTable orderItemTable;

        //条件搜索面板
        private JPanel exactSearchPanel;

        private JSumPageTable<MaterialPurchaseDto> tbAllocationList;

        private void bindListener() {

            tbAllocationList.addMouseListener(new DoubleMouseListener() {

                @Override
                public void doubleClicked(MouseEvent e) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);

                    // The edit panel is shown first; an order is loaded into it only when the item
                    // table holds one, otherwise it opens as it was.
                    if (orderItemTable.goodsOrderDto != null)
                        StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A single click loads the selected row's items into the lower table by its
                    // id.
                    if (e.getClickCount() == 1) {
                        orderItemTable.search((tbAllocationList.getSelectedEntity()).getId());
                    }
                    super.mouseClicked(e);
                }
            });

            //搜索
            btnSearch.addActionListener((e) -> doSearch());
            // Reuses the first listener registered on btnSearch, which is the doSearch lambda
            // added just above, so both buttons run the same search. Adding another listener to
            // btnSearch before that line would change which one is shared.
            btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
        }


        //按条件收集查询参数并刷新表格
        private void doSearch() {
            // With no condition filled in, the map stays empty and the refresh runs unfiltered.
            Map<String, Object> params = new HashMap<>();
            Stream.of(dpPurchaseBeginTime, dpPurchaseEndTime, dpReviewBeginTime, dpReviewEndTime)
                    .forEach(c -> {
                        // Pickers with no date are left out, and each value is keyed by the
                        // picker's component name as a yyyy-MM-dd string.
                        if (c.getDate() != null) {
                            params.put(c.getName(), DateUtils.dateToDateStr(c.getDates(), "yyyy-MM-dd"));
                        }
                    });
            Stream.of(cmbHandleEmployeeId, cmbStatus, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
                    .forEach(c -> {
                        // Index 0 is never sent as a filter, so leaving a combo box on its first
                        // entry drops that condition.
                        if (c.getSelectedIndex() > 0) {
                            params.put(c.getName(), ((JOption) c.getSelectedItem()).getIntValue());
                        }
                    });

            if (Utils.isNotEmpty(txtWaterCode.getText()))
                params.put(txtWaterCode.getName(), txtWaterCode.getText());
            if (Utils.isNotEmpty(txtRemark.getText()))
                params.put(txtRemark.getName(), txtRemark.getText());
            if (Utils.isNotEmpty(txtCompany.getName()))
                params.put("companyId", txtCompany.getName());
            refresh(tbAllocationList, orderItemTable, params);
        }


        //操作方式区分，添加采购单，快捷搜索
        class OperateMouseListener extends HoverMouseListener {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only a component named "add" opens the edit panel; any other source toggles the
                // condition search panel.
                if ("add".equals(e.getComponent().getName())) {
                    MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
                } else {
                    exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
                    // Reads the panel's state after the toggle, so the quick search button is
                    // shown only while the condition panel is hidden.
                    btnSearch.setVisible(!exactSearchPanel.isVisible());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover highlight; mouseExited resets the background to white.
                e.getComponent().setBackground(Utils.RGB(220, 231, 225));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        }
    }
}

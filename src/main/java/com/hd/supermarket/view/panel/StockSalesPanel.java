/*
 * Builds the editing screen for stock documents on top of StockEditPanel. The centre holds a left
 * panel made of a two-row form of document fields (stock type, loss type, shops, serial code,
 * company, employee, remark) above the order panel, which takes the remaining height. The right
 * side has an empty member panel above a commodity panel with a fixed 520-by-520 preferred and
 * minimum size. Field panels are created by inherited factory methods and stored in inherited
 * fields. The stock-type selector is a combo box filled from StockType.getStockEditPanelValues.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StockSalesPanel extends StockEditPanel implements ILoad {

    /**
     * Horizontal gap between form fields and the space kept at the right end of each form row.
     */
    private static int panelGap = 2;
    private static int panelRightGap = 5;

    protected StockSalesPanel(StockType stockType) {
        super(stockType);
    }


    @Override
    protected JPanel createCenterPanel() {
        JPanel leftPanel = createLeftPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // Replaces the layout given to the constructor, so the gaps come from vGap.
        panel.setLayout(new BorderLayout(vGap, vGap));
        panel.add(leftPanel, BorderLayout.CENTER);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    @Override
    protected JPanel createRightPanel() {
        JPanel rightPanel = new JPanel(new BorderLayout(2, 2));
        rightPanel.setBorder(new EmptyBorder(0, 5, 0, vGap));
        JPanel memberPanel = new JPanel();
        commodityPanel = new JPanel();
        // The commodity panel keeps at least 520 by 520 pixels, which limits how far the right
        // side can shrink.
        commodityPanel.setPreferredSize(new Dimension(520, 520));
        commodityPanel.setMinimumSize(new Dimension(520, 520));
        rightPanel.add(memberPanel, BorderLayout.NORTH);
        rightPanel.add(commodityPanel, BorderLayout.CENTER);
        return rightPanel;
    }

    @Override
    protected JPanel createStockTypePanel() {
        // 单据类型
        List<StockType> stockTypes = StockType.getStockEditPanelValues();
        // The choices are built from each stock type's title and id.
        comboBoxStockType = Common.createComboBox(JOption.toJOptionArray(stockTypes, "title", "id"));
        comboBoxStockType.setForeground(ColorConfig.COMMON_ORANGE);
        comboBoxStockType.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        comboBoxStockType.setFont(FontConfig.salesPanelOrderTitleFont);
        comboBoxStockType.setBorder(App.Swing.EMPTY_BORDER);
        comboBoxStockType.setRenderer(new StockTypeComboBoxRenderer());

        comboBoxStockType.setFocusable(false);
        // Up to 20 entries are shown before the drop-down list scrolls.
        comboBoxStockType.setMaximumRowCount(20);
        ((CustomComboBoxUI) comboBoxStockType.getUI()).setArrowButtonFocusable(false);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(App.Swing.EMPTY_BORDER);
        panel.add(comboBoxStockType, BorderLayout.CENTER);
        return panel;

    }

    @Override
    protected JPanel createLeftPanel() {
        JPanel stockTypePanel = createStockTypePanel();
        companyPanel = createCompanyPanel();
        shopPanel = createShopPanel();
        userShopPanel = createUserShopPanel();
        employeePanel = createEmployeePanel();
        stockLossTypePanel = createStockLossTypePanel();

        waterCodePanel = createWaterCodePanel();
        remarkPanel = createRemarkPanel();

        JPanel leftTopPanel = new JPanel();
        GroupLayout layout = new GroupLayout(leftTopPanel);
        leftTopPanel.setLayout(layout);
        // Both rows share one parallel group, so the wider row sets the form width. Stock type,
        // user shop, company and employee are fixed at 600 pixels; the other panels keep their own
        // sizes.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)

                .addGroup(layout.createSequentialGroup()
                        .addComponent(stockTypePanel, 600, 600, 600)
                        .addComponent(stockLossTypePanel)
                        .addGap(panelGap)
                        .addComponent(userShopPanel, 600, 600, 600)
                        .addComponent(shopPanel)
                        .addGap(panelGap)

                        .addComponent(waterCodePanel)
                        .addGap(panelRightGap)
                )
                .addGroup(layout.createSequentialGroup()
                        .addComponent(companyPanel, 600, 600, 600)
                        .addComponent(employeePanel, 600, 600, 600)
                        .addGap(panelGap)
                        .addComponent(remarkPanel)
                        .addGap(panelRightGap)

                )
        );
        // All panels in both rows are fixed at 35 pixels high except the stock-type panel, which
        // uses its own height. A panelGap separates the rows and follows the second row.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup()
                        .addComponent(stockTypePanel)
                        .addComponent(stockLossTypePanel, 35, 35, 35)
                        .addComponent(userShopPanel, 35, 35, 35)
                        .addComponent(shopPanel, 35, 35, 35)
                        .addComponent(waterCodePanel, 35, 35, 35)
                )
                .addGap(panelGap)
                .addGroup(layout.createParallelGroup()
                        .addComponent(companyPanel, 35, 35, 35)
                        .addComponent(employeePanel, 35, 35, 35)
                        .addComponent(remarkPanel, 35, 35, 35)
                )

                .addGap(panelGap)
        );

        leftTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);


        // The BorderLayout given here is replaced two lines later by one using vGap as its
        // horizontal gap.
        JPanel leftPanel = new JPanel(new BorderLayout(5, 0));
        leftPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        leftPanel.setLayout(new BorderLayout(vGap, 0));
        // The form sits at the top at its preferred height, and the order panel in the centre
        // takes all remaining space.
        leftPanel.add(leftTopPanel, BorderLayout.NORTH);
        leftPanel.add(createOrderPanel(), BorderLayout.CENTER);
        return leftPanel;
    }

}

/*
 * Builds the touch-screen layout of the sales screen. The left column holds the weight, sales
 * person, member and once-card strips, the order item table with an income and change overlay, and
 * an order summary. The right column holds two rows of classify buttons above a commodity area.
 * createCenterPanel assembles the whole view and calls createOrderSumPanel and createRightPanel,
 * and createRightPanel in turn calls createRightTopPanel. Classify clicks write classifyId and
 * minClassifyId into shared inherited fields, search local commodities with them and the current
 * query, and then refresh the panels. JTouchItemsTable keeps column names, widths, alignments and
 * row cells in step across three layouts, chosen by showOriginalPrice and the stock count setting.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Touch variant of SalesPanel. The labels, panels, ids, pages and commodityPageInfo assigned here
 * are not declared in this class, so they are inherited state that other SalesPanel code reads.
 */
public class SalesPanelTouch extends SalesPanel implements ILoad {

    /**
     * Creates the summary labels and assigns them to inherited fields, so it must run before any
     * code updates the amount, count, discount or promotion text. The result places the previous
     * order on top, the count on the west, the amount in the centre, createOrderSumBtnPanel on the
     * east and the hidden promotion name at the bottom.
     */
    private JPanel createOrderSumPanel() {


        lblPromotionName = new JLabel();
        lblPromotionName.setVisible(false);
        lblPromotionName.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        lblCommodityCount = new JLabel();
        lblCommodityCount.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblCommodityCount.setHorizontalAlignment(SwingConstants.LEFT);

        lastSelectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lastSelectPanel.setBackground(null);
        lblPreviousOrder = new JLabel();
        lblSelect = new JLabel();
        lblLastSelectItem = new JLabel();

        lastSelectPanel.add(lblLastSelectItem);
        JPanel showBottomPanel = new JPanel(new BorderLayout());
        showBottomPanel.setBackground(null);
        showBottomPanel.add(lblPreviousOrder, BorderLayout.NORTH);


        Font touchAmountFont =
                FontConfig.salesPanelTouchAmountFont;
        // On a small screen the smaller amount font is used. That font is shared by the amount,
        // discount, wipe, count and last-item labels.
        if (isMinScr) {
            touchAmountFont =
                    FontConfig.salesPanelTouchAmountFontMin;
        }
        lblOrderAmount = new JLabel();
        lblOrderAmount.setText("0.0");
        lblOrderAmount.setForeground(ColorConfig.buttonSelectedColor);
        lblOrderAmount.setFont(touchAmountFont);
        JLabel lblAmount = new JLabel();
        lblAmount.setText(getText("amount")+":");
        lblAmount.setFont(touchAmountFont);
        JPanel amountPanel = new JPanel();
        amountPanel.add(lblAmount);
        amountPanel.add(lblOrderAmount);
        amountPanel.setBackground(null);
        // GroupLayout replaces the panel's default FlowLayout, so the two add calls above only
        // register the labels. The layout groups below do the actual placing.
        GroupLayout layout = new GroupLayout(amountPanel);
        amountPanel.setLayout(layout);

        // The two stretchable gaps on either side of the label pair grow equally, which keeps the
        // caption and the amount centred however wide the panel gets.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGap(1, 1, Short.MAX_VALUE)
                        .addComponent(lblAmount)
                        .addComponent(lblOrderAmount)
                        .addGap(1, 1, Short.MAX_VALUE)
        );

        // Both labels share one row: each has a minimum of 1, a preferred height of 30, and can
        // grow to fill the height.
        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(lblAmount, 1, 30, Short.MAX_VALUE)
                        .addComponent(lblOrderAmount, 1, 30, Short.MAX_VALUE)
        );

        lblDiscountAmount = new JLabel();
        lblDiscountAmount.setText(String.format("%s:%s", getText("discount"), "0.0"));
        lblDiscountAmount.setFont(touchAmountFont);
        lblWipeAmount = new JLabel();
        // The wipe caption is a fixed literal, unlike the other captions, which come from getText.
        lblWipeAmount.setText(String.format("%s:%s", "抹零", "0.0"));
        lblWipeAmount.setFont(touchAmountFont);
        lblCommodityCount.setText(String.format("%s:%s", getText("quantity"), "0"));
        lblCommodityCount.setFont(touchAmountFont);
        // The previous order label always uses the small font, whatever isMinScr says.
        lblPreviousOrder.setFont(FontConfig.salesPanelTouchAmountFontMin);
        lblLastSelectItem.setFont(touchAmountFont);
        JPanel orderSumPanel = new JPanel(new BorderLayout());
        orderSumPanel.setBackground(null);
        orderSumPanel.add(showBottomPanel, BorderLayout.NORTH);
        orderSumPanel.add(lblCommodityCount, BorderLayout.WEST);
        orderSumPanel.add(amountPanel, BorderLayout.CENTER);
        orderSumPanel.add(createOrderSumBtnPanel(), BorderLayout.EAST);
        orderSumPanel.add(lblPromotionName, BorderLayout.SOUTH);

        return orderSumPanel;
    }

    /**
     * 创建主面板
     */
    @Override
    protected JComponent createCenterPanel() {

        // Runs before the group layout so that weightPanel and memberOnceCarrdPanel are in place
        // when the layout adds them.
        JPanel salesPersonPanle = createSalesPersonPanle();
        createWeightPanel();
        createMemberOnceCarrdPanel(3);
        // The gap under the weight panel is 5 pixels when an electronic scale is in use and 2
        // pixels otherwise.
        int gap = ConfigProperties.isUsingElectronicScale() ? 5 : 2;
        JPanel leftTopPanel = new JPanel();
        GroupLayout layout = new GroupLayout(leftTopPanel);
        // All four strips are pinned to the same scaled width. For example, a scale of 1.5 gives
        // (int)(487.5) = 487 pixels.
        int width = (int) (325 * MainFrame.getScaleX());
        leftTopPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(weightPanel, width, width, width)
                        .addComponent(salesPersonPanle, width, width, width)
                        .addComponent(salesMemberPanel, width, width, width)
                        .addComponent(memberOnceCarrdPanel, width, width, width)

        );

        // The weight panel keeps its natural height. The sales person and member strips are fixed
        // at 32 pixels, and the once-card strip has a minimum of 0, so it can collapse to nothing.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(weightPanel)
                        .addContainerGap(gap, gap)
                        .addComponent(salesPersonPanle, 32, 32, 32)
                        .addContainerGap(5, 5)
                        .addComponent(salesMemberPanel, 32, 32, 32)
                        .addContainerGap(5, 5)
                        .addComponent(memberOnceCarrdPanel, 0, 32, 32)

        );
        leftTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        leftTopPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        JPanel leftPanel = new JPanel(new BorderLayout(5, 5));
        // The left column's preferred width matches the strip width, so it sits flush under the
        // strips in the WEST slot. The height of 500 is only a preference.
        leftPanel.setPreferredSize(new Dimension((int) (325 * MainFrame.getScaleX()), 500));
        leftPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        // This replaces the BorderLayout(5, 5) given in the constructor, so only the vGap
        // horizontal spacing applies from here on.
        leftPanel.setLayout(new BorderLayout(vGap, 0));
        leftPanel.add(leftTopPanel, BorderLayout.NORTH);
        spOrderItem = new JScrollPane();
        // The table is the touch subclass defined at the end of this class, so its header, widths
        // and cell text follow the overrides below.
        tbOrderItem = new JTouchItemsTable();
        spOrderItem.setViewportView(this.tbOrderItem);
        spOrderItem.getViewport().setBackground(ColorConfig.salesPanel.foregroundColor);
        // These labels are created before createIncomeAndChangePanel runs, and the fonts set here
        // are replaced by the touch fonts once that panel is built.
        lblChange = new JLabel(change + ":0.00");
        lblChange.setFont(FontConfig.salesPanelIncomeAndChange);
        lblIncome = new JLabel(income + ":0.00");
        lblIncome.setFont(FontConfig.salesPanelIncomeAndChange);
        lblIncome.setHorizontalTextPosition(SwingConstants.CENTER);
        leftPanel.add(createOrderSumPanel(), BorderLayout.SOUTH);

        JPanel rightPanel = createRightPanel();
        // The left column keeps its preferred width in WEST, and the right panel takes all
        // remaining width in CENTER.
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.setPreferredSize(new Dimension(200, 200));
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        panel2.setLayout(new BorderLayout(vGap, vGap));
        panel2.add(leftPanel, BorderLayout.WEST);
        panel2.add(rightPanel, BorderLayout.CENTER);
        panel2.setBackground(ColorConfig.salesPanel.foregroundColor);

        incomeAndChangePanel = createIncomeAndChangePanel();

        lblIncome.setFont(FontConfig.salesTouchPanelIncomeAndChange);
        lblChange.setFont(FontConfig.salesTouchPanelIncomeAndChange);

        // The income and change panel and the item scroll pane share one GridBag panel, passed to
        // fill with indexes 0 and 1 respectively.
        JPanel orderPanel = new JPanel(new GridBagLayout());
        orderPanel.setBackground(null);
        this.fill(orderPanel, incomeAndChangePanel, 0);
        this.fill(orderPanel, this.spOrderItem, 1);
        leftPanel.add(orderPanel, BorderLayout.CENTER);

        // Only presses and clicks on orderPanel's own area arrive here. Children that handle mouse
        // events themselves, such as the table, take their own events. A click fires both handlers
        // in turn, so hideIncomeAndChange runs twice.
        orderPanel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                hideIncomeAndChange();

            }

            @Override
            public void mousePressed(MouseEvent e) {
                hideIncomeAndChange();

            }
        });
        return panel2;
    }

    /**
     * 商品按钮
     */
    private JButton createButton(String commond, String txt, ActionListener actionListener, boolean isVisible) {

        // The button name carries the command or classify id that the listeners read back with
        // getName.
        JButton btn = new JRButton();

        btn.setName(commond);
        // The preferred size only counts outside a GridLayout, because the classify grid cells
        // ignore it and share the row width equally.
        btn.setPreferredSize(new Dimension(100, 20));
        btn.setBorder(new EmptyBorder(0, 0, 0, 0));
        btn.addActionListener(actionListener);
        // Hidden buttons keep the HTML-wrapped text. Visible ones are switched to plain text, and
        // the placeholders later get plain text through setText when they are filled.
        btn.setText("<html><span style='margin:0; padding:0;'>" + txt + "</span></html>");
        btn.setVerticalAlignment(SwingConstants.CENTER);
        btn.setFont(FontConfig.salesPanelTouchBoldFont);
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setVisible(isVisible);
        if (isVisible) btn.setText(txt);
        return btn;
    }

    /**
     * Works out how many classify buttons fit in a row. It scales a base width of 519, divides by
     * 95 (a 90-pixel button plus a 5-pixel gap), and subtracts 1. At scale 1 that gives 519 / 95 =
     * 5, minus 1 = 4. At scale 1.5 it gives 778 / 95 = 8, minus 1 = 7.
     */
    private void culClassifyCount() {
        int width = 519;
        width = (int) (width * MainFrame.getScaleX());
        classifyCount = width / (90 + 5) - 1;
    }

    /**
     * Builds the two button rows and their listeners. It also resets classifyId and minClassifyId
     * to 0, so calling it again discards the current selection.
     */
    private JPanel createRightTopPanel() {

        ActionListener classfiyActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The button name is parsed as a classify id. An empty name throws, and the catch
                // logs it so the click changes nothing else. A negative id marks the entry that adds
                // a new classify.
                JButton button = (JButton) e.getSource();
                try {
                    String cmd = button.getName();
                    Long clickedId = Long.parseLong(cmd);
                    if (clickedId < 0) {
                        //新增
                        SwingUtilities.invokeLater(() -> {
                            AddCommodityClassifyDialog.loadClassifyDialog(
                                    classifyId,
                                    true, classify -> {
                                        ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                                        if (result.isSuccess()) {
                                            addNewCommodityClassify(result.getResult());
                                            refreshCommodityClassfyPanel();
                                            MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                                            return true;
                                        } else {
                                            refreshCommodityClassfyPanel();
                                            MessageDialog.show(result.getMsg());
                                            return false;
                                        }
                                    }
                            );
                        });
                        return;
                    }
                    // Picking a top classify resets minClassifyId to 0, so a min classify chosen
                    // under the previous top classify is not carried into this search.
                    classifyId = clickedId;
                    minClassifyId = 0L;
                    // The search requests page 1 with one item fewer than the grid holds. For
                    // example, with commodityXCount 5 and commodityYcount 4 the page size is 5 * 4
                    // - 1 = 19.
                    commodityPageInfo =
                            GetSqlite.getInstance().getCommodityService().searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
                    // The min classify row is refreshed before the commodity panel, because the
                    // new classifyId changes which min classifies belong to it.
                    refreshCommodityMinClassfyPanel();
                    refreshCommodityPanel(commodityPageInfo);

                    // Every child is cast to JButton. Any other component would throw before the
                    // clicked button is highlighted, and the catch would only log it.
                    for (Component component : classifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        // Works like the top classify listener, except that it changes only minClassifyId and
        // keeps classifyId, so the search narrows within the current top classify.
        ActionListener minClassfiyActionListener = new ActionListener() {


            @Override
            public void actionPerformed(ActionEvent e) {

                JButton button = (JButton) e.getSource();
                try {
                    String cmd = button.getName();
                    Long clickedId = Long.parseLong(cmd);
                    if (clickedId < 0) {
                        //新增
                        SwingUtilities.invokeLater(() -> {
                            // The add dialog receives the current classifyId. Whether the save
                            // succeeds or fails, only the min classify row is refreshed, and the
                            // commodity panel is left unchanged.
                            AddCommodityClassifyDialog.loadClassify2Dialog(
                                    classifyId,
                                    classify -> {
                                        ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                                        if (result.isSuccess()) {
                                            refreshCommodityMinClassfyPanel();
                                            MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                                            return true;
                                        } else {
                                            refreshCommodityMinClassfyPanel();
                                            MessageDialog.show(result.getMsg());
                                            return false;
                                        }
                                    }
                            );
                        });
                        return;
                    }
                    minClassifyId = clickedId;
                    commodityPageInfo =
                            GetSqlite.getInstance().getCommodityService().searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
                    refreshCommodityPanel(commodityPageInfo);

                    // Every min classify button is reset to the normal colour before the clicked
                    // one is highlighted, so at most one button in this row shows as selected.
                    for (Component component : minClassifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    button.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        // Paging is driven by the button name. "left" and "right" step classifyPage by one,
        // "leftMin" and "rightMin" step minClassifyPage by one, and each change refreshes only its
        // own row. Any other name does nothing.
        ActionListener classfiyLeftRightActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                JComponent component = (JComponent) e.getSource();
                try {
                    String cmd = component.getName();
                    int startIndex = 0;
                    if (cmd.equals("left")) {
                        classifyPage--;
                        refreshCommodityClassfyPanel();
                    } else if (cmd.equals("right")) {
                        classifyPage++;
                        refreshCommodityClassfyPanel();
                    }
                    if (cmd.equals("leftMin")) {
                        minClassifyPage--;
                        refreshCommodityMinClassfyPanel();
                    } else if (cmd.equals("rightMin")) {
                        minClassifyPage++;
                        refreshCommodityMinClassfyPanel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        int height = 32;

        classifyCount = 4;
        classifyId = 0L;
        minClassifyId = 0L;
        // classifyCount is recomputed from the scaled width before either grid is created, so both
        // rows get the same number of columns.
        culClassifyCount();
        // Each row is a single-row grid with 5-pixel gaps, so the buttons split the width evenly
        // and the two rows line up column by column.
        classifyPanel = new JPanel(new GridLayout(1, classifyCount, 5, 5));
        classifyPanel.setBackground(null);

        minClassifyPanel = new JPanel(new GridLayout(1, classifyCount, 5, 5));
        minClassifyPanel.setBackground(null);

        // The grids are filled with hidden placeholders that have empty names. Later code shows
        // them and gives them an id and a label in place, instead of adding new buttons.
        for (int i = 0; i < classifyCount; i++) {
            JButton productPanelButton = createButton("", "", classfiyActionListener, false);
            classifyPanel.add(productPanelButton);

            JButton productPanelButton2 = createButton("", "", minClassfiyActionListener, false);
            minClassifyPanel.add(productPanelButton2);
        }
        // Only the first classifyCount entries are shown here. If the list is shorter, the
        // remaining placeholders stay hidden. The min classify row is not filled in this method.
        List<CommodityClassify> list
                = GetSqlite.getInstance().getCommodityClassifyService().searchHasCommodity(ConfigProperties.isPreinstall(),null);

        Component[] components = classifyPanel.getComponents();
        for (int i = 0; i < classifyCount && i < list.size(); i++) {
            components[i].setVisible(true);
            // The id is stored as the button name so the classify listener can parse it back with
            // Long.parseLong.
            components[i].setName(list.get(i).getId().toString());
            ((JButton) components[i]).setText(list.get(i).getName());
        }
        // The arrow buttons are named "left", "right", "leftMin" and "rightMin", which are the
        // commands the paging listener compares against.
        JButton btnLeft = createButton("left", "〈", classfiyLeftRightActionListener, true);
        btnLeft.setPreferredSize(new Dimension(52, 36));

        JButton btnRight = createButton("right", "〉", classfiyLeftRightActionListener, true);
        btnRight.setPreferredSize(new Dimension(52, 36));

        JButton btnLeftMin = createButton("leftMin", "〈", classfiyLeftRightActionListener, true);
        btnLeft.setPreferredSize(new Dimension(52, 36));

        JButton btnRightMin = createButton("rightMin", "〉", classfiyLeftRightActionListener, true);
        btnRight.setPreferredSize(new Dimension(52, 36));

        JPanel rightTopPanel = new JPanel();
        rightTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        GroupLayout layout = new GroupLayout(rightTopPanel);
        rightTopPanel.setLayout(layout);

        // The arrow columns are fixed at 52 pixels. Both button rows share the middle column,
        // which takes the remaining width between two 5-pixel gaps.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(btnLeft, 52, 52, 52)
                                .addComponent(btnLeftMin, 52, 52, 52)
                        )
                        .addGap(5)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(classifyPanel)
                                .addComponent(minClassifyPanel)
                        )
                        .addGap(5)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(btnRight, 52, 52, 52)
                                .addComponent(btnRightMin, 52, 52, 52)
                        )
        );

        // Each row is 32 pixels high with 5-pixel gaps above, between and below, so the panel is 5
        // + 32 + 5 + 32 + 5 = 79 pixels tall.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGap(5)
                        .addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(btnLeft, height, height, height)
                                        .addComponent(classifyPanel, height, height, height)
                                        .addComponent(btnRight, height, height, height)
                        )
                        .addGap(5)
                        .addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(btnLeftMin, height, height, height)
                                        .addComponent(minClassifyPanel, height, height, height)
                                        .addComponent(btnRightMin, height, height, height)
                        )
                        .addGap(5)
        );


        return rightTopPanel;
    }

    /**
     * Builds the classify rows first and then creates an empty commodity panel with a minimum size
     * of 520 by 520, so the right column cannot shrink below that size.
     */
    private JPanel createRightPanel() {

        JPanel panel = new JPanel(new BorderLayout(2, 2));
        panel.setBorder(new EmptyBorder(0, 5, 0, 0));
        JPanel topPanel = createRightTopPanel();
        commodityPanel = new JPanel();
        commodityPanel.setPreferredSize(new Dimension(520, 520));
        commodityPanel.setMinimumSize(new Dimension(520, 520));
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(commodityPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Returns false here, so the original-price branches of the table below are taken only if a
     * subclass overrides this method.
     */
    protected boolean showOriginalPrice() {
        return false;
    }

    class JTouchItemsTable extends com.hd.supermarket.view.panel.SalesPanel.JItemsTable {
        public JTouchItemsTable() {
            super();
            // Each header cell is a new bold, centred JLabel built from value.toString(), so every
            // column name must be non-null. The trailing columns named "" render as blank.
            getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    JLabel lblColumn = new JLabel(value.toString());
                    lblColumn.setFont(FontConfig.salesPanelTouchBoldFont);
                    lblColumn.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                    lblColumn.setHorizontalAlignment(SwingConstants.CENTER);
                    return lblColumn;
                }
            });
            // Removes the first mouse listener registered on the header, so header clicks no
            // longer reach it. This throws if the header has no listeners at that point.
            getTableHeader().removeMouseListener(getTableHeader().getMouseListeners()[0]);

        }

        @Override
        protected int[] getColumnWidth() {
            if (showOriginalPrice())
                return new int[]{
                        (int) (95 * MainFrame.getScaleX()),
                        (int) (55 * MainFrame.getScaleX()),
                        (int) (55 * MainFrame.getScaleX()),
                        (int) (55 * MainFrame.getScaleX()),
                        (int) (60 * MainFrame.getScaleX())};
            if (ConfigProperties.isSalesShowStockCount()){
             return new int[]{
                     (int) (110 * MainFrame.getScaleX()),
                     (int) (50 * MainFrame.getScaleX()),
                     (int) (50 * MainFrame.getScaleX()),
                     (int) (60 * MainFrame.getScaleX()),
                     (int) (60 * MainFrame.getScaleX())};
            }
            return new int[]{(int) (130 * MainFrame.getScaleX()),
                    (int) (60 * MainFrame.getScaleX()),
                    (int) (60 * MainFrame.getScaleX()),
                    (int) (70 * MainFrame.getScaleX())};
        }

        @Override
        protected Component customCellStyle(JLabel lbl, int row, int column) {
            Component component = super.customCellStyle(lbl, row, column);
            // Cells are top-aligned with 6 pixels of top padding, so the one-line cells line up
            // with the first line of the two-line name cell.
            lbl.setVerticalAlignment(SwingConstants.TOP);
            lbl.setBorder(new EmptyBorder(6, 2, 0, 2));

            return component;
        }

        @Override
        protected int[] getColumnPosition() {
            // The name column is left-aligned and every other column is centred. Each branch has
            // the same number of entries as the matching getColumnNames branch.
            if (showOriginalPrice())
                return new int[]{JLabel.LEFT, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER};
            if(ConfigProperties.isSalesShowStockCount())
                return new int[]{JLabel.LEFT, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER};
            return new int[]{JLabel.LEFT, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER, JLabel.CENTER};
        }

        /**
         * Barcode on the first line and the commodity name on a second, non-wrapping line.
         */
        private String normalStr = "<html><div style='float:'>%s</div><div style='white-space:nowrap;'>%s</div></html>";

        /**
         * Same as normalStr, but the name is preceded by a small red badge that marks a gift item.
         */
        private String giveStr = "<html><div>%s</div>" +
                "<div style='white-space:nowrap;'>" +
                "<span style='background:red;color:white;font-family:Sans-serif;font-size:8px;line-height:8px;'>赠</span>%s</div>" +
                "</html>";

        private String finalPriceStr = "<html><div style='float:'>%s</div></html>";

        /**
         * The final price on the first line and the original price in orange below it.
         */
        private String finalPriceAndoriginalPriceStr = "<html><div style='float:'>%s</div>" +
                "<div style='white-space:nowrap;color:orange'>%s</div></html>";

        @Override
        protected String[] getRowData(OrderItemDto e) {
            // The remark is appended to the amount cell in place of the closing tag. When the
            // remark is null, "</html>" alone closes the cell.
            String otherInfo = getOrderItemRemark(e);

            if (otherInfo == null) otherInfo = "</html>";
            /**
             * 带赠品标志
             */
            String name =
                    Utils.ONE.equals(e.getSalesType())
                            ? String.format(giveStr, e.getCommodityBarcode(), e.getCommodityName())
                            : String.format(normalStr, e.getCommodityBarcode(), e.getCommodityName());
            if (showOriginalPrice()) {
                // The price from before an edit takes precedence when it is greater than zero. For
                // example, 12 before the edit with an original price of 10 gives 12.
                BigDecimal originalPrice = Utils.greaterZero(e.getOriginalPriceBeforEdit()) ? e.getOriginalPriceBeforEdit() : e.getOriginalPrice();
                return new String[]{
                        name,
                        "<html>" + Utils.formatNumber(originalPrice) + "</html>",
                        "<html>" + Utils.formatNumber(e.getFinalPrice()) + "</html>",
                        "<html>" + Utils.formatNumber(e.getTotalQuantity()) + "</html>",
                        "<html>" + Utils.formatMoney(e.getTotalAmount()) + otherInfo,
                        ""
                };
            }
            BigDecimal originalPrice = Utils.greaterZero(e.getOriginalPriceBeforEdit()) ? e.getOriginalPriceBeforEdit() : e.getOriginalPrice();
            String finalPrice;
            // compareTo ignores scale, so 10.0 and 10.00 count as equal and only the final price
            // is shown. A final price of 8 against an original of 10 shows 8 with an orange 10
            // beneath it.
            if (originalPrice != null && originalPrice.compareTo(e.getFinalPrice()) != 0) {
                finalPrice = String.format(finalPriceAndoriginalPriceStr, Utils.formatNumber(e.getFinalPrice()), Utils.formatNumber(originalPrice));
            } else finalPrice = String.format(finalPriceStr, Utils.formatNumber(e.getFinalPrice()));
            // With stock shown, a plain-text stock count column is inserted before the trailing
            // blank cell. It matches the stock caption in getColumnNames.
            if(ConfigProperties.isSalesShowStockCount()){
            return new String[]{
                    name,
                    finalPrice,
                    "<html>" + Utils.formatNumber(e.getTotalQuantity()) + "</html>",
                    "<html>" + Utils.formatMoney(e.getTotalAmount()) + otherInfo,
                    Utils.formatNumber(e.getStockCount()),
                    ""
            };
            }else {

                return new String[]{
                        name,
                        finalPrice,
                        "<html>" + Utils.formatNumber(e.getTotalQuantity()) + "</html>",
                        "<html>" + Utils.formatMoney(e.getTotalAmount()) + otherInfo,
                        ""
                };
            }
        }

        @Override
        protected String[] getColumnNames() {
            if (showOriginalPrice()) {
                return new String[]{getText("barcode"), getText("originalPrice", "原价"), getText("price"), getText("quantity"), getText("amount"), ""};
            }
            if(ConfigProperties.isSalesShowStockCount()){
                return new String[]{getText("barcode"), getText("price"), getText("quantity"),getText("amount"), "库存", ""};
            }
            return new String[]{getText("barcode"), getText("price"), getText("quantity"), getText("amount"), ""};

        }
    }
}

package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JCustomComboPopup;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class StockEditPanel extends JPanel implements ILoad {
    public static final String COMPONENT_NAME = StockEditPanel.class.getSimpleName();

    protected int includePackage = 1;


    private static ShopEntity userShop;


    private int shopPanelGap = 5;
    private int userShopPanelGap = 5;
    private int stockTypePanelGap = 2;
    private int employeePanelGap = 5;
    private int waterCodePanelGap = 5;
    private int stockLossTypePanelGap = 5;
    private int remarkPanelGap = 5;
    private int companyPanelGap = 5;
    protected int vGap = 5;
    int commodityItemHeight = 110;
    int commodityItemWidth = 110;
    int leftWidth = (int) (355 * MainFrame.getScaleX());
    int batchEditPriceWidth = 120;
    private int salesPanelStyle = 0;
    private int classifyPage = 1;

    protected static StockType stockType;

    private JLabel lblWaterCode;
    private JComboBox<JOption> comboBoxBatchEditPrice;
    protected StockOrderPanel stockOrderPanel;
    protected JPanel employeePanel;
    protected JPanel companyPanel;
    private JLabel lblShopName;

    protected JPanel shopPanel;

    protected JPanel userShopPanel;

    private JLabel lblshopTitle;

    private JLabel lblWaterCodeTitle;

    private JLabel lblRemark;
    private JLabel lblDeleteRemark;

    protected JPanel waterCodePanel;
    protected JPanel stockLossTypePanel;
    protected JPanel remarkPanel;
    private JComboBox<JOption> comboBoxStockLossType;

    private ActionListener touchMouseListener;

    class BatchEditPriceComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public BatchEditPriceComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
            // Keeps the current preferred width but fixes every popup row at 25 pixels.
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends JOption> list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value (for example, no selection in the closed box) is drawn as an empty row
            // instead of failing on getText().
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }

    class ShopComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public ShopComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends JOption> list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value is drawn as an empty row so the closed box can show nothing selected.
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }


    class ShopUI extends CustomComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            // The popup has no top border, so it joins the combo box directly, and a 1-pixel edge
            // on the other sides.
            BasicComboPopup popup = new JCustomComboPopup(comboBox);
            popup.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
            return popup;
        }
    }


    protected StockEditPanel(StockType stockType) {
        setName(COMPONENT_NAME);
        minScreen();
        // stockType is static, so building a new panel replaces the value that every live instance
        // reads. It must be set before initComponents() because createShopPanel() and
        // createOrderPanel() branch on it.
        StockEditPanel.stockType = stockType;
        leftWidth = (int) (355 * MainFrame.getScaleX());

        // Scaled width of the batch-price combo, capped at 160. For example, scale 0.8 gives 120
        // and scale 1.2 gives 180, which is capped to 160.
        batchEditPriceWidth = (int) (150 * MainFrame.getScaleX());
        if (batchEditPriceWidth > 160) {
            batchEditPriceWidth = 160;
        }

        userShop = ConfigProperties.getUserShop();

        // When the wider layout applies and the scale is at most 1, the left column grows from 355
        // to 436 scaled pixels. For example, scale 1.0 gives 436 instead of 355.
        if (isChangeWitdh()) {
            if (MainFrame.getScaleX() <= 1) {
                leftWidth = (int) (436 * MainFrame.getScaleX());
            }
        }

        salesPanelStyle = 1;
        // Truncating cast: with scaleY 1.5 the gap of 5 becomes 7. This runs once per instance,
        // before any layout uses vGap.
        vGap = (int) (vGap * MainFrame.getScaleY());
        commodityItemHeight = 110;
        commodityItemWidth = 110;
        classifyPage = 1;
        culCommodityCount();

        // Stored as 1 or 0 rather than a boolean.
        includePackage = isIncludePackage() ? 1 : 0;
        // The click is handled on a later event-queue pass, and the command is "goods_" plus the
        // source component's name. The source must be a JComponent. A failed cast or a failing
        // doAction is printed and swallowed so the listener keeps working.
        touchMouseListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(() -> {
                    try {
                        JComponent component = (JComponent) e.getSource();
                        String cmd = "goods_" + component.getName();
                        doAction(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        };


        // A hidden row gets a gap of 0 so it leaves no empty spacing in the left column. These
        // values must be set before initComponents(), which bakes them into the GroupLayout.
        stockTypePanelGap = isStockTypePanelVisible() ? 2 : 0;
        employeePanelGap = isEmployeePanelVisible() ? 5 : 0;
        shopPanelGap = isShopPanelVisible() ? 5 : 0;
        userShopPanelGap = isUserShopPanelVisible() ? 5 : 0;
        companyPanelGap = isCompanyPanelVisible() ? 5 : 0;
        stockLossTypePanelGap = isStockLossTypePanelVisible() ? 5 : 0;
        remarkPanelGap = isRemarkPanelVisible() ? 5 : 0;
        waterCodePanelGap = isWaterCodePanelVisible(false) ? 5 : 0;

        // Every width and gap above must already be final here, because the create* methods read
        // them while building.
        initComponents();

        bindListener();


        // This can only run after initComponents(), because createOrderPanel() is what assigns
        // stockOrderPanel.
        stockOrderPanel.hideIncomeAndChange();
    }


    private void minScreen() {
    }

    private void initComponents() {
        this.setLayout(new BorderLayout(vGap, vGap));
        this.setBorder(App.Swing.EMPTY_BORDER);
        this.add(createCenterPanel(), BorderLayout.CENTER);
        this.add(createBottomPanel(), BorderLayout.SOUTH);
        setBackground(Color.WHITE);
    }

    protected JPanel createCenterPanel() {
        // The left panel is built first, so the fields it assigns (stockOrderPanel, the row panels
        // and combos) are already set when createRightPanel() runs.
        JPanel leftPanel = createLeftPanel();
        JPanel rightPanel = createRightPanel();

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        panel.setLayout(new BorderLayout(vGap, vGap));
        panel.add(leftPanel, BorderLayout.WEST);
        panel.add(rightPanel, BorderLayout.CENTER);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }


    protected JPanel createRemarkPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        final JLabel lblremarkTitle = new JLabel();

        lblremarkTitle.setText("备注：");
        lblremarkTitle.setName("reamrk");
        lblremarkTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblremarkTitle.setBackground(null);
        lblremarkTitle.setFont(font);

        lblRemark = new JLabel();
        lblRemark.setName("remark");
        lblRemark.setText("");
        lblRemark.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblRemark.setBackground(null);
        lblRemark.setFont(font);

        //添加删除按钮
        lblDeleteRemark = new JLabel();
        lblDeleteRemark.setHorizontalAlignment(SwingConstants.CENTER);
        lblDeleteRemark.setHorizontalTextPosition(SwingConstants.CENTER);
        lblDeleteRemark.setIcon(App.Logo.DELETE_LOGO);
        // Starts hidden. The remark row shows only the title and text until something makes this
        // visible.
        lblDeleteRemark.setVisible(false);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 8));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblremarkTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblRemark, 100, 100, Short.MAX_VALUE)
                        .addComponent(lblDeleteRemark, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblremarkTitle, 32, 32, 32)
                        .addComponent(lblRemark)
                        .addComponent(lblDeleteRemark)
        );
        return panel;
    }


    protected JPanel createWaterCodePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        lblWaterCodeTitle = new JLabel();
        lblWaterCodeTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblWaterCodeTitle.setBackground(null);
        lblWaterCodeTitle.setFont(font);

        lblWaterCode = new JLabel();
        lblWaterCode.setName("");
        lblWaterCode.setText(lblWaterCode.getName());
        lblWaterCode.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblWaterCode.setBackground(null);
        lblWaterCode.setFont(font);

        // The cast to CustomComboBoxUI further down assumes Common.createComboBox installs that UI
        // class.
        comboBoxBatchEditPrice = Common.createComboBox(null);


        // Items are filled before the styling and renderer below are applied.
        updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);

        comboBoxBatchEditPrice.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        comboBoxBatchEditPrice.setForeground(ColorConfig.buttonSelectedColor);
        comboBoxBatchEditPrice.setFont(font);
        comboBoxBatchEditPrice.setBorder(App.Swing.EMPTY_BORDER);
        comboBoxBatchEditPrice.setRenderer(new BatchEditPriceComboBoxRenderer());
        comboBoxBatchEditPrice.setPreferredSize(new Dimension(batchEditPriceWidth, 35));
        comboBoxBatchEditPrice.setFocusable(false);
        comboBoxBatchEditPrice.setMaximumRowCount(20);
        ((CustomComboBoxUI) comboBoxBatchEditPrice.getUI()).setArrowButtonFocusable(false);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblWaterCodeTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblWaterCode, 100, 100, Short.MAX_VALUE)
                        .addComponent(comboBoxBatchEditPrice, GroupLayout.PREFERRED_SIZE, batchEditPriceWidth, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblWaterCodeTitle, 32, 32, 32)
                        .addComponent(lblWaterCode)
                        .addComponent(comboBoxBatchEditPrice)
        );
        return panel;
    }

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


        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(stockTypePanel)
                .addComponent(userShopPanel)
                .addComponent(shopPanel)
                .addComponent(waterCodePanel)
                .addComponent(stockLossTypePanel)
                .addComponent(companyPanel)
                .addComponent(employeePanel)
                .addComponent(remarkPanel)
        );
        // Rows stack in this order, top to bottom, each fixed at 35 high and followed by its own
        // gap. The horizontal group is parallel, so its listing order does not affect placement.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(stockTypePanel)
                .addGap(stockTypePanelGap)
                .addComponent(userShopPanel, 35, 35, 35)
                .addGap(userShopPanelGap)
                .addComponent(shopPanel, 35, 35, 35)
                .addGap(shopPanelGap)
                .addComponent(waterCodePanel, 35, 35, 35)
                .addGap(waterCodePanelGap)
                .addComponent(stockLossTypePanel, 35, 35, 35)
                .addGap(stockLossTypePanelGap)
                .addComponent(companyPanel, 35, 35, 35)
                .addGap(companyPanelGap)
                .addComponent(remarkPanel, 35, 35, 35)
                .addGap(remarkPanelGap)
                .addComponent(employeePanel, 35, 35, 35)
                .addGap(employeePanelGap)
        );

        leftTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        JPanel leftPanel = new JPanel(new BorderLayout(5, 0));
        // The preferred height is only a starting size: BorderLayout stretches the order panel in
        // CENTER to fill what the top rows leave.
        leftPanel.setPreferredSize(new Dimension(leftWidth, (int) (500 * MainFrame.getScaleY())));
        leftPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        leftPanel.setLayout(new BorderLayout(vGap, 0));

        leftPanel.add(leftTopPanel, BorderLayout.NORTH);
        leftPanel.add(createOrderPanel(), BorderLayout.CENTER);

        return leftPanel;
    }

    protected JPanel createOrderPanel() {
        // Inventory stock uses its own order panel subclass. Every other type gets the generic
        // panel with the type passed in.
        if (stockType == StockType.stock_inventory) {
            stockOrderPanel = new StockOrderInventoryPanel(this);
        } else {
            stockOrderPanel = new StockOrderPanel(stockType, this);
        }

        // A height of 100 is nominal, because CENTER placement overrides it.
        stockOrderPanel.setPreferredSize(new Dimension(leftWidth, 100));
        return stockOrderPanel;
    }


    protected JPanel createStockLossTypePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        JLabel lblshopTitle = new JLabel("类型:");
        lblshopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblshopTitle.setBackground(null);
        lblshopTitle.setFont(font);

        // setUI(new ShopUI()) has to come before the CustomComboBoxUI cast below, or the cast
        // would see a different UI class.
        comboBoxStockLossType = new JComboBox<>();
        comboBoxStockLossType.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        comboBoxStockLossType.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        comboBoxStockLossType.setFont(font);
        comboBoxStockLossType.setRenderer(new ShopComboBoxRenderer());
        comboBoxStockLossType.setPreferredSize(new Dimension(leftWidth, 35));
        comboBoxStockLossType.setFocusable(false);
        comboBoxStockLossType.setUI(new ShopUI());
        ((CustomComboBoxUI) comboBoxStockLossType.getUI()).setArrowButtonFocusable(false);

        // The first entry carries an empty value and stands for "no type chosen". Only the other
        // three map to a StockLossType.
        JOption option0 = new JOption("请选择类型", "");
        JOption option1 = new JOption("领取", StockLossType.Consume);
        JOption option2 = new JOption("报损", StockLossType.Loss);
        JOption option3 = new JOption("报溢", StockLossType.Overflow);
        comboBoxStockLossType.setModel(option0, option1, option2, option3);

        // Assigns the field directly, and the caller assigns the same panel to it again.
        stockLossTypePanel = new JPanel();
        stockLossTypePanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        stockLossTypePanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        stockLossTypePanel.setFont(font);
        GroupLayout layout = new GroupLayout(stockLossTypePanel);
        stockLossTypePanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblshopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxStockLossType, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblshopTitle, 32, 32, 32)
                        .addComponent(comboBoxStockLossType)
        );
        return stockLossTypePanel;
    }

    protected JPanel createShopPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;

        String title = "调拨门店: ";
        // Only stock_allocation_allocation gets the inbound title. Every other type keeps the
        // default allocation title.
        if (stockType == StockType.stock_allocation_allocation) {
            title = "调入门店: ";
        }

        lblshopTitle = new JLabel(title);
        lblshopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblshopTitle.setBackground(null);
        lblshopTitle.setFont(font);


        lblShopName = new JLabel("");
        lblShopName.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblShopName.setBackground(null);
        lblShopName.setFont(font);


        // Assigns the shopPanel field here, and createLeftPanel() stores the returned panel in it
        // again.
        shopPanel = new JPanel();
        shopPanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        shopPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        shopPanel.setFont(font);
        GroupLayout layout = new GroupLayout(shopPanel);
        shopPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblshopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblShopName, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblshopTitle, 32, 32, 32)
                        .addComponent(lblShopName)
        );
        return shopPanel;
    }

}

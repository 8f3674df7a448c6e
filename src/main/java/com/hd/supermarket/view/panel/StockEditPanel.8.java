package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 进货录入面板
 */
public class StockEditPanel extends JPanel implements ILoad {

    static String employeeText = "经手人,仓管,业务员";

    static String addIcon = "add.png";


    /**
     * These are static, so every instance of this panel shares the stock type and shop.
     */
    protected static StockType stockType;

    private static ShopEntity userShop;

    private JLabel lblHandleEmployee;

    private JLabel lblHandleEmployeeTitle;
    private JLabel lblWarehouseKeeperTitle;
    private JLabel lblWarehouseKeeper;

    protected StockOrderPanel stockOrderPanel;

    protected JPanel employeePanel;

    private JLabel lblCompany;

    private JLabel lblCompanyTitle;

    private JLabel lblCompanyHistory;

    private JLabel lblAddNewCompany;

    private JLabel lblPurchaseTime;
    private JLabel lblUserShopName;


    protected JPanel userShopPanel;

    private JLabel lblUserShopTitle;

    class StockTypeComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {
        public StockTypeComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(JLabel.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            // A combo box can render a null value when nothing is selected. A blank option keeps
            // the cell text empty.
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.COMMON_ORANGE);
            // Selected rows get a light blue background, all others white. The text stays orange
            // either way.
            setBackground(isSelected ? Utils.RGB(184, 207, 229) : Color.WHITE);
            return this;
        }
    }

    protected JPanel createUserShopPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        String title = "门店: ";
        // The shop title depends on the shared stockType. Only the two allocation types change it.
        if (stockType == StockType.stock_allocation_allocation) {
            title = "调出门店: ";
        }
        if (stockType == StockType.stock_allocation_application) {
            title = "申请门店: ";
        }
        lblUserShopTitle = new JLabel(title);
        lblUserShopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblUserShopTitle.setBackground(null);
        lblUserShopTitle.setFont(font);
        //店名
        lblUserShopName = new JLabel();
        // userShop must be set before this panel is built.
        lblUserShopName.setText(userShop.getName() + "");
        lblUserShopName.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblUserShopName.setBackground(null);
        lblUserShopName.setFont(font);
        //初始化面板
        userShopPanel = new JPanel();
        userShopPanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        userShopPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        userShopPanel.setFont(font);
        GroupLayout layout = new GroupLayout(userShopPanel);
        userShopPanel.setLayout(layout);
        //采购时间
        lblPurchaseTime = new JLabel();
        lblPurchaseTime.setText("");
        lblPurchaseTime.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblPurchaseTime.setBackground(null);
        lblPurchaseTime.setFont(font);
        //水平布局
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblUserShopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblUserShopName, 100, 100, Short.MAX_VALUE)
                .addComponent(lblPurchaseTime, 80, 80, 80)
        );
        //垂直布局
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblUserShopTitle, 32, 32, 32)
                .addComponent(lblUserShopName)
                .addComponent(lblPurchaseTime)
        );
        return userShopPanel;
    }

    protected JPanel createEmployeePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        // employeeText must hold three comma-separated titles. The first is the handler, the
        // second the warehouse keeper, and the third is used in its place for wholesale.
        String[] employee = employeeText.split(",");
        lblHandleEmployee = createEmployeeLable("");
        lblHandleEmployeeTitle = createEmployeeLable(employee[0] + ":");
        lblWarehouseKeeper = createEmployeeLable("");
        lblWarehouseKeeperTitle = createEmployeeLable(employee[1] + ":");
        if (isWholesale()) {
            lblWarehouseKeeperTitle.setText(employee[2] + ":");
        }
        employeePanel = new JPanel();
        employeePanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        employeePanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        employeePanel.setFont(font);
        GroupLayout layout = new GroupLayout(employeePanel);
        employeePanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblHandleEmployeeTitle)
                .addComponent(lblHandleEmployee, 100, 100, Short.MAX_VALUE)
                .addGap(1)
                .addComponent(lblWarehouseKeeperTitle)
                .addComponent(lblWarehouseKeeper, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblHandleEmployeeTitle, 32, 32, 32)
                .addComponent(lblHandleEmployee, 32, 32, 32)
                .addComponent(lblWarehouseKeeperTitle, 32, 32, 32)
                .addComponent(lblWarehouseKeeper, 32, 32, 32)
        );
        return employeePanel;
    }

    protected JPanel createCompanyPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        // getContactType() must return a valid index into the comma-separated company titles.
        lblCompanyTitle = new JLabel(MessageConstant.TEXT_COMPANY_TITLE.split(",")[getContactType()] + ":");
        lblCompanyTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblCompanyTitle.setBackground(null);
        lblCompanyTitle.setFont(font);
        lblCompany = new JLabel();
        lblCompany.setName("");
        // The company text starts as a copy of the label name, which is empty at this point.
        lblCompany.setText(lblCompany.getName());
        lblCompany.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblCompany.setBackground(null);
        lblCompany.setFont(font);
        lblCompanyHistory = new JLabel();
        lblCompanyHistory.setBackground(null);
        lblCompanyHistory.setIcon(App.getImageIcon("handOrder2.png"));
        lblAddNewCompany = new JLabel();
        lblAddNewCompany.setHorizontalAlignment(SwingConstants.CENTER);
        lblAddNewCompany.setHorizontalTextPosition(SwingConstants.CENTER);
        // The add icon is loaded through Utils from /images, while the history icon goes through
        // App.
        lblAddNewCompany.setIcon(Utils.getImageIcon("/images/".concat(addIcon)));
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 5));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblCompanyTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblCompany, 100, 100, Short.MAX_VALUE)
                .addComponent(lblCompanyHistory, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10)
                .addComponent(lblAddNewCompany, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblCompanyTitle, 32, 32, 32)
                .addComponent(lblCompany)
                .addComponent(lblCompanyHistory)
                .addComponent(lblAddNewCompany)
        );
        return panel;

    }


    protected JPanel createStockTypePanel() {
        List<StockType> stockTypes = StockType.getStockEditPanelValues();
        // Each option takes its text from the stock type's title and its value from its id.
        comboBoxStockType = Common.createComboBox(JOption.toJOptionArray(stockTypes, "title", "id"));
        comboBoxStockType.setForeground(ColorConfig.COMMON_ORANGE);
        comboBoxStockType.setFont(FontConfig.salesPanelOrderTitleFont);
        comboBoxStockType.setBorder(App.Swing.EMPTY_BORDER);
        comboBoxStockType.setRenderer(new StockTypeComboBoxRenderer());
        comboBoxStockType.setPreferredSize(new Dimension(this.leftWidth, 35));
        comboBoxStockType.setFocusable(false);
        // A limit of 20 rows lets the usual list of stock types open without scrolling.
        comboBoxStockType.setMaximumRowCount(20);
        ((CustomComboBoxUI) comboBoxStockType.getUI()).setArrowButtonFocusable(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(App.Swing.EMPTY_BORDER);
        panel.add(comboBoxStockType, BorderLayout.CENTER);
        return panel;
    }


    protected JComboBox<JOption> comboBoxStockType;

    int commodityItemHeight = 110;

    int commodityItemWidth = 110;


    private void culClassifyCount() {
        // 收银分类数量
        int width = 519;
        width = (int) (width * MainFrame.getScaleX());
        // Example: at scale 1.0, 519 / 95 = 5, minus 1 gives 4 categories. At scale 1.5, 778 / 95
        // = 8, minus 1 gives 7.
        this.classifyCount = width / 95 - 1;
    }

    /**
     * This is computed once when the panel is created, using the scale at that time. The stock
     * type combo box takes this width.
     */
    int leftWidth = (int) (355 * MainFrame.getScaleX());

    private ActionListener touchMouseListener;

    private int classifyCount;

    private JPanel createCommodityItemPanel() {
        JPanel panel = new JRPanel(2);
        panel.setFocusable(false);
        panel.setPreferredSize(new Dimension(110, commodityItemHeight));
        panel.setName("");
        panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        panel.setBorder(null);
        panel.setLayout(new BorderLayout());
        panel.setFont(FontConfig.salesPanelTouchBoldFont);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        //编号
        JLabel lblBarcode = new JLabel();
        lblBarcode.setText("");
        lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblBarcode.setHorizontalAlignment(JLabel.LEFT);
        lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
        lblBarcode.setFont(FontConfig.salesBarcode);
        // The panel name is still empty here. The buttons get real ids later, in
        // initCommodityItemPanel.
        lblBarcode.setName(panel.getName());
        lblBarcode.setOpaque(true);

        //选中商品的统计
        JLabel lblQuantity = new JLabel();
        lblQuantity.setHorizontalAlignment(JLabel.RIGHT);
        lblQuantity.setText("");
        lblQuantity.setOpaque(true);
        lblQuantity.setForeground(ColorConfig.salesPanelCommodity.backgroundColor);
        topPanel.add(lblBarcode, BorderLayout.WEST);
        topPanel.add(lblQuantity, BorderLayout.EAST);
        panel.add(topPanel, BorderLayout.NORTH);
        //商品名称
        JRButton lblName = new JRButton(2);
        lblName.setFocusable(false);
        lblName.setText("");
        lblName.setBorder(null);
        lblName.setBackground(null);
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        lblName.setSelectedBackground(null);
        lblName.setFont(FontConfig.boldFont);
        // The listener is read at creation time, so items built before touchMouseListener is
        // assigned get none.
        lblName.addActionListener(touchMouseListener);
        lblName.setName(panel.getName());
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        panel.add(lblName, BorderLayout.CENTER);
        //商品价格
        JRButton lblPrice = new JRButton(2);
        lblPrice.setBorder(new EmptyBorder(0, 0, 15, 0));//因为lblPrice面板铺满，为了保持和其他的样式相同，底部设置15补白
        lblPrice.setText("");
        lblPrice.setFocusable(false);
        lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
        lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
        lblPrice.setFont(FontConfig.boldFont);
        lblPrice.setName(panel.getName());
        lblPrice.addActionListener(touchMouseListener);
        panel.add(lblPrice, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * This turns a reused item panel into the page navigation: previous on top, next below.
     */
    private JPanel initCommodityItemPanel(JPanel panel, PageInfo<GoodsDto> pageInfo) {
        // A page number of 0 or less is written back into pageInfo as 1, so the caller sees the
        // corrected value.
        if (pageInfo.getPageNum() <= 0) {
            pageInfo.setPageNum(1);
        }
        // The old item children are removed so the two navigation buttons are the only content.
        panel.removeAll();
        panel.setVisible(true);
        panel.setFocusable(false);
        panel.setBackground(null);
        // Two rows and one column with 5 pixel gaps stack the previous button above the next
        // button.
        panel.setLayout(new GridLayout(2, 1, 5, 5));

        JRButton preBtn = new JRButton(2);
        preBtn.setFocusable(false);
        // The previous button shows the current page number and is disabled on page 1.
        preBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold; font-family:Arial;'>︿<br>" + pageInfo.getPageNum() + "</div><html>");
        // The names pre and next set these buttons apart from item buttons, whose names hold goods
        // ids. All of them share touchMouseListener.
        preBtn.setName("pre");
        preBtn.addActionListener(touchMouseListener);
        preBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        preBtn.setForeground(Color.WHITE);
        preBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        if (pageInfo.getPageNum() <= 1) {
            preBtn.setEnabled(false);
        }

        JRButton nextBtn = new JRButton(2);
        nextBtn.setFocusable(false);
        // The number shown is total / pageSize + 1 with integer division, for example 25 / 10 + 1
        // = 3. pageSize must be non-zero here.
        nextBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold;  font-family:Arial;'>" + (pageInfo.getTotal() / pageInfo.getPageSize() + 1) + "<br>﹀</div><html>");
        nextBtn.setName("next");
        nextBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.setForeground(Color.WHITE);
        nextBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.addActionListener(touchMouseListener);
        // Next is disabled once the pages shown cover the total. For example, page 3 with size 10
        // and total 25 gives 30 >= 25.
        if (pageInfo.getTotal() <= pageInfo.getPageNum() * pageInfo.getPageSize()) {
            nextBtn.setEnabled(false);
        }
        panel.add(preBtn);
        panel.add(nextBtn);
        return panel;
    }

    /**
     * 清空商品项的文本并隐藏其内容
     */
    private JPanel initCommodityItemPanel(JPanel panel) {
        panel.setBackground(null);
        Component[] components = panel.getComponents();
        int index = 0;
        // This placeholder stands in when the first child is not a JPanel, so the later clearing
        // code never touches a missing label.
        JLabel lblQuantity = new JLabel();
        // This relies on the child order built by createCommodityItemPanel: the top panel, then
        // the name, then the price. Inside the top panel the barcode comes first and the quantity
        // second.
        if (components[index] instanceof JPanel) {
            JPanel topPanel = (JPanel) components[index];
            Component[] topPanelComponents = topPanel.getComponents();
            JLabel lblBarcode = (JLabel) topPanelComponents[0];
            lblQuantity = (JLabel) topPanelComponents[1];
            lblBarcode.setBackground(null);
            lblBarcode.setVisible(false);
            lblBarcode.setText("");
            lblBarcode.setName("");
            index++;
        }
        if (components[index] instanceof JRButton) {
            JRButton lblName = (JRButton) components[index];
            lblName.setBackground(null);
            lblName.setVisible(false);
            lblName.setText("");
            lblName.setName("");
            index++;
        }
        if (components[index] instanceof JRButton) {
            JRButton lblPrice = (JRButton) components[index];
            lblPrice.setVisible(false);
            lblPrice.setBackground(null);
            lblPrice.setText("");
            lblPrice.setName("");
            index++;
            // index reaches 3 only when the top panel, name and price were all found, so the
            // quantity label is cleared only when it came from the real top panel.
            if (index == 3) {
                lblQuantity.setVisible(false);
                lblQuantity.setText("");
                lblQuantity.setName("");
            }
        }
        return panel;
    }

    /**
     * This expects a panel built by createCommodityItemPanel. Any other child order fails on the
     * casts below.
     */
    private JPanel initCommodityItemPanel(JPanel panel, GoodsDto goodsDto) {
        Component[] components = panel.getComponents();
        // The current order line is attached first, because the selected branch reads its total
        // count.
        goodsDto.setItemDto(stockOrderPanel.getOrderItemDto(goodsDto.getId()));
        //上方店内码
        JPanel topPanel = (JPanel) components[0];
        topPanel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        Component[] topPanelComponents = topPanel.getComponents();
        JLabel lblBarcode = (JLabel) topPanelComponents[0];
        JLabel lblQuantity = (JLabel) topPanelComponents[1];
        lblBarcode.setText(goodsDto.getBarcode());
        // Whether the barcode shows depends only on the configuration, not on the selection.
        lblBarcode.setVisible(ConfigProperties.isShowStockBarcode());
        lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        //商品名称
        JRButton lblName = (JRButton) components[1];
        lblName.setVisible(true);
        lblName.setBorder(null);
        lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        // The name is wrapped to at most 3 lines, each fitting 110 - 5 = 105 pixels in the bold
        // font.
        List<String> list = Common.splitLableText(FontConfig.boldFont, goodsDto.getGoodsName(), this.commodityItemWidth - 5, 3);
        lblName.setText("<html><div style='white-space:nowrap;'>" + String.join("<br>", list) + "</div></html");
        // The name holds the goods id as text. The price copies it, so a click on either button
        // reports the same id to touchMouseListener.
        lblName.setName(goodsDto.getId() + "");
        //商品价格
        JRButton lblPrice = (JRButton) components[2];
        lblPrice.setVisible(true);
        if (showPrice()) {
            lblPrice.setText(goodsDto.getPriceText());
        } else {
            lblPrice.setText(MessageConstant.TEXT_HIDE_TEXT);
        }
        lblPrice.setName(lblName.getName());
        lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        // Unselected colours are set on every call so that a panel reused from a selected item
        // loses its highlight.
        panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        //选中样式
        lblQuantity.setVisible(false);
        if (goodsDto.isSelected()) {
            lblQuantity.setVisible(true);
            // A selected item keeps at most two name lines, so the third line is dropped and the
            // text is rebuilt.
            if (list.size() == 3) {
                list.remove(2);
                lblName.setText("<html><div style='white-space:nowrap;'>" + String.join("<br>", list) + "</div></html");
            }
            lblQuantity.setText(Utils.formatNumber(goodsDto.getItemDto().getTotalCount()));
            lblQuantity.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblQuantity.setForeground(Color.WHITE);
            lblName.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setForeground(Color.WHITE);
            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblBarcode.setForeground(Color.WHITE);
            topPanel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            panel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        }
        // updateUI reapplies the look and feel so the changed colours and texts are redrawn.
        panel.updateUI();
        return panel;
    }

}

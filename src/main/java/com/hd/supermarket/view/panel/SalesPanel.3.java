package com.hd.supermarket.view.panel;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Sales screen made of a paged commodity grid, a grid of shortcut and quick payment buttons, and
 * the weighing display.
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {

    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();

    private static String aiServer = "AI识别";
    private static String reprint = "重打小票";
    private static String batchQuantity = "批量数量";
    private static String lockScreen = "锁屏";
    private static String mergeItem = "合并同类";
    private static String prePackagingMode = "预包装模式";
    private static String deleteOrder = "删单";
    private static String prePrintOrder = "预打";
    private static String addPreinstall = "添加预设";
    private static String subPreinstall = "删除预设";
    private static String youxinPay = "优信支付";
    private static String windowMin = "最小化";

    private JButton btnMergeItem;
    private JButton btnPrePackagingMode;

    /**
     * 切换预设按钮
     */
    protected JToggleButton btnPreinstallToggle;

    protected SalesMemberPanel salesMemberPanel;

    /**
     * 操作按钮集合
     */
    protected List<JButton> operateButtonList;

    protected JLabel lblStable;
    protected JButton btnPeeled;
    protected JLabel lblWeight;

    JLabel lblPrice;
    JLabel lblAmount;

    JLabel lblWeightTitle;
    JLabel lblPriceTitle;
    JLabel lblAmountTitle;

    /**
     * 商品分页数据
     */
    protected PageInfo<Commodity> commodityPageInfo;

    /**
     * 商品面板
     */
    protected JPanel commodityPanel;

    protected int vGap = 5;

    /**
     * 功能按钮布局列数
     */
    int cols = 3;

    /**
     * 销售页面显示风格
     */
    private int salesPanelStyle = 0;

    /**
     * 商品面板项目列数
     */
    int commodityXCount;

    /**
     * 商品面板项目行数
     */
    int commodityYcount;

    /**
     * 秤重面板
     */
    protected JPanel weightPanel;

    /**
     * 快捷按钮
     */
    JPanel operateButtonCenterPanel;

    /**
     * 快捷支付按钮事件
     */
    private QuickPaymentListener quickPaymentListener = new QuickPaymentListener();

    protected ActionListener itemOperateAction = new ItemOperateAction();

    /**
     * 刷新商品面板
     */
    protected void refreshCommodityPanel(PageInfo<Commodity> newPageInfo) {
        // All changes to commodityPanel are queued onto the Swing event thread. If commodityPanel
        // is null the refresh is dropped.
        SwingUtilities.invokeLater(() -> {
            if (commodityPanel == null) {
                return;
            }
            // A null argument keeps the current page and only redraws it.
            if (newPageInfo != null) {
                commodityPageInfo = newPageInfo;
            }
            int size = commodityXCount * commodityYcount;
            Component[] components = commodityPanel.getComponents();
            // The grid is built only on the first call, with commodityXCount * commodityYcount
            // cells. Later calls reuse those cells, so changing the counts afterwards does not
            // resize the grid.
            if (components.length == 0) {
                commodityPanel.setLayout(new GridLayout(commodityYcount, commodityXCount, 5, 5));
                for (int i = 0; i < size; i++) {
                    commodityPanel.add(createCommodityItemPanel());
                }
                components = commodityPanel.getComponents();
            }
            int count = 0;
            if (commodityPageInfo == null || commodityPageInfo.getList() == null) {
                return;
            }
            //预留 一个格子放 下一页或 上一页按钮
            if (commodityPageInfo.getTotal() > commodityPageInfo.getPageNum() * commodityPageInfo.getPageSize()) {
                size = size - 1;
            }

            if (btnPreinstallToggle.isON() && commodityPageInfo.isIsLastPage()) {
                int listSize = commodityPageInfo.getList().size();//最后一页
                // && binds tighter than ||, so an empty last page always gets the add and remove
                // preset pair. A non-empty page gets it only when its last entry is not already
                // the remove-preset marker and it has fewer entries than free cells. The marker
                // check stops a redraw of the same page from appending the pair again, since the
                // entries go into commodityPageInfo's own list.
                if (listSize == 0 || listSize > 0 && !Common.SUB_PREINSTALL_ID.equals(commodityPageInfo.getList().get(listSize - 1).getId()) && listSize < size) {//没有预设标记,且 列表大小小于设置大小
                    Commodity commodity = new Commodity();
                    commodity.setId(Common.ADD_PREINSTALL_ID);
                    commodity.setName(addPreinstall);
                    commodityPageInfo.getList().add(commodity);
                    Commodity commoditySub = new Commodity();
                    commoditySub.setId(Common.SUB_PREINSTALL_ID);
                    commoditySub.setName(subPreinstall);
                    commodityPageInfo.getList().add(commoditySub);
                }
            }
            for (int i = 0; i < size; i++, count++) {
                if (i < commodityPageInfo.getList().size()) {
                    //添加商品
                    this.initCommodityItemPanel((JPanel) components[count], commodityPageInfo.getList().get(i), null);
                } else {
                    break;
                }
            }
            //填充空商品
            for (; count < size - 1; count++) {
                this.initCommodityItemPanel((JPanel) components[count]);
            }
            // A page button appears whenever there is more than one page, including the last page
            // reached from page 2 or later. With a single page the remaining cell is blanked. The
            // bounds check skips that when the items already filled every cell.
            if (commodityPageInfo.getTotal() > commodityPageInfo.getPageSize() || commodityPageInfo.getPageNum() > 1) {
                this.initCommodityItemPanel((JPanel) components[count], commodityPageInfo);
                count++;
            } else {
                if (count < components.length) {
                    this.initCommodityItemPanel((JPanel) components[count]);
                    count++;
                }
            }
            commodityPanel.updateUI();
            minScreen();
        });
    }

    /**
     * 创建快捷按钮
     */
    private JButton createOperateButton(String text, String commond, int keyCode, int modifiers, ActionListener action) {
        JButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setToolTipText(btn.getText());
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(action);
        if (salesPanelStyle == 0) {
            btn.setFont(FontConfig.salesPanelOperateButtonFont);
        } else {
            btn.setFont(FontConfig.salesPanelTouchBoldFont);
        }
        // A key code of 0 means no hotkey, and 10, the value of KeyEvent.VK_ENTER, is never bound
        // either. The hotkey is registered under "SalesPanel." plus the command.
        if (keyCode != 0 && 10 != keyCode) {
            HotKeyConfig.bindHotKey(btn, COMPONENT_NAME + "." + commond, 4, keyCode, modifiers);
        }
        // Every created button is recorded here, even ones later displaced from the grid.
        if (operateButtonList == null) {
            operateButtonList = new ArrayList<>();
        }
        operateButtonList.add(btn);
        return btn;
    }

    /**
     * Builds the 12-row grid of shortcut buttons. Columns cols - 1, cols - 2 and cols - 3 are
     * filled, so cols must be at least 3, and any extra columns stay as empty labels on the left.
     */
    protected JPanel createOperateButtonCenterPanel() {
        int rows = 12;
        operateButtonCenterPanel = new JPanel();
        operateButtonCenterPanel.setLayout(new GridLayout(rows, cols, 4, vGap));
        // Indexed [column][row] so each column can be filled top to bottom below. Every slot
        // starts as an empty label so GridLayout keeps the unused positions.
        JComponent[][] components = new JComponent[cols][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                components[j][i] = new JLabel("");
            }
        }
        // 最右列
        int currentCol = cols - 1;
        components[currentCol][0] = this.createOperateButton("现金", "cash", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH)), 0, quickPaymentListener);
        components[currentCol][1] = this.createOperateButton("储值卡", "memberCard", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_MEMBER_PAY)), 0, quickPaymentListener);
        components[currentCol][2] = this.createOperateButton("微信", "wechat", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_WEIXIN)), 0, quickPaymentListener);
        components[currentCol][3] = this.createOperateButton("支付宝", "alipay", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ALIPAY)), 0, quickPaymentListener);
        components[currentCol][4] = this.createOperateButton("扫码付", "scan", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SAOBEI_PAY)), 0, quickPaymentListener);
        components[currentCol][5] = this.createOperateButton("刷脸付", "face", 0, 0, quickPaymentListener);
        components[currentCol][6] = this.createOperateButton("营业员", "salesperson", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SALES_MAN)));
        components[currentCol][7] = this.createOperateButton("添加商品", "addCommodity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_ADD_COMMODITY)));
        components[currentCol][8] = this.createOperateButton("交班", "shiftChange", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_SHIFT)));
        components[currentCol][9] = this.createOperateButton("钱箱", "openMoneyBox", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CASH_BOX)));
        components[currentCol][10] = this.createOperateButton(reprint, "reprint", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)));
        components[currentCol][11] = this.createOperateButton(batchQuantity, "batchQuantity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_BATCH_QTY)));

        // Slot 5 is replaced after the face-pay button is created, so that button still sits in
        // operateButtonList and keeps its listener. The consume machine takes the slot when both
        // quick payments are enabled.
        if (Config.isQuickPayment(PaymentType.CONSUME_MACHINE)) {
            components[currentCol][5] = this.createOperateButton("消费机", "consumeMachine", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_CONSUME_MACHINE)), 0, quickPaymentListener);
        } else if (Config.isQuickPayment(PaymentType.YOUXIN_PAY)) {
            components[currentCol][5] = this.createOperateButton(youxinPay, "youxinPay", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_YOUXIN_PAY)), 0, quickPaymentListener);
        }
        // 中间列
        currentCol = cols - 2;
        // These key codes are fixed here rather than read from ConfigProperties.
        components[currentCol][0] = this.createOperateButton(windowMin, "windowMin", 0x13);
        components[currentCol][1] = this.createOperateButton(deleteOrder, "deleteOrder", 0x1b);
        // Entry 0 of the member panel's list is skipped, and entry i goes to row i + 1. More than
        // 12 entries runs past the 12 rows and throws. An entry at index 11 is overwritten by the
        // pre-print button below. salesMemberPanel must be set before this method runs.
        List<JButton> list = salesMemberPanel.getButtonList();
        for (int i = 1; i < list.size(); i++) {
            components[currentCol][i + 1] = list.get(i);
        }
        // Uses the same configured key as reprint; only the modifier 2 tells the two apart.
        components[currentCol][11] = this.createOperateButton(prePrintOrder, "prePrintOrder", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RE_PRINT)), 2, itemOperateAction);

        // 最左列
        currentCol = cols - 3;
        // Created before being placed. The background shows the selected colour when the matching
        // setting is on.
        btnMergeItem = this.createOperateButton(mergeItem, "mergeItem", KeyEvent.VK_Q, 2, itemOperateAction);
        btnMergeItem.setBackground(Utils.ternaryOperator(!ConfigProperties.getConsumeMergeItem(),
                ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));
        btnPrePackagingMode = this.createOperateButton(prePackagingMode, "prePackagingMode", KeyEvent.VK_E, 2, itemOperateAction);
        btnPrePackagingMode.setBackground(Utils.ternaryOperator(!(ConfigProperties.getPrePackagingMode()),
                ColorConfig.salesPanelBtn.backgroundColor, ColorConfig.salesPanelBtn.selectedBackgroundColor));

        components[currentCol][0] = this.createOperateButton("数据交换", "dataChange", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DATA_CHANGE)));
        components[currentCol][1] = btnMergeItem;
        components[currentCol][2] = this.createOperateButton(lockScreen, "lockScreen", KeyEvent.VK_HOME);
        components[currentCol][3] = this.createOperateButton(aiServer, "aiServer", KeyEvent.VK_W, 2, itemOperateAction);
        components[currentCol][4] = btnPrePackagingMode;
        components[currentCol][5] = this.createOperateButton("模拟收银", "simulateCash", KeyEvent.VK_R, 2, itemOperateAction);
        String switchStyleText = "触摸模式";
        if (Config.getSalesPanelStyle() == 1) {
            switchStyleText = "扫描模式";
        }
        components[currentCol][6] = this.createOperateButton(switchStyleText, "switchPanelStyle", KeyEvent.VK_T, 2, itemOperateAction);
        // GridLayout fills left to right, then top to bottom, so rows are the outer loop when
        // reading the [column][row] array.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                operateButtonCenterPanel.add(components[j][i]);
            }
        }
        return operateButtonCenterPanel;
    }

    /**
     * 设置 秤重面板 可见
     */
    public void setWeightPanelVisible(boolean isVisible) {
        // Does nothing until createWeightPanel has run. The content is rebuilt each time, and
        // validate must follow removeAll and loadWeight so the new children are laid out before
        // repaint.
        if (weightPanel != null) {
            weightPanel.removeAll();
            loadWeight();
            weightPanel.validate();
            weightPanel.repaint();
            weightPanel.setVisible(isVisible);
        }
    }

    /**
     * Title above value, with a 1-pixel strip on the right fixed at 40 pixels tall. The flexible
     * gaps centre the stack vertically. GroupLayout needs every component in both the horizontal
     * and the vertical group.
     */
    private void initWeightItemGroupLayout(JPanel panel, JPanel border, JLabel lblTitle, Component lblVaule) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        //@formatter:off
        GroupLayout.SequentialGroup hGroup
                = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblTitle, 1, 100, Short.MAX_VALUE)
                        .addComponent(lblVaule, 1, 100, Short.MAX_VALUE)
                )
                .addComponent(border, 1, 1, 1)
        ;
        GroupLayout.ParallelGroup vGroup
                = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(1, 1, Short.MAX_VALUE)
                .addComponent(border, 40, 40, 40)
                .addGroup(layout.createSequentialGroup()
                        .addGap(1, 1, Short.MAX_VALUE)
                        .addComponent(lblTitle)
                        .addComponent(lblVaule)
                        .addGap(1, 1, Short.MAX_VALUE)
                )
                .addGap(1, 1, Short.MAX_VALUE);
        //@formatter:on
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

    }

    /**
     * Same layout with an extra left column: the stable label above the peel button, each at least
     * 60 pixels wide, aligned with the title and value rows.
     */
    private void initWeightItemGroupLayout(JPanel panel, JPanel border, JLabel lblTitle, JLabel lblVaule, JLabel lblStable, JButton btnPeeled) {
        //@formatter:off
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup
                = layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblStable, 60, 60, Short.MAX_VALUE)
                        .addComponent(btnPeeled, 60, 60, Short.MAX_VALUE)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblTitle, 1, 100, Short.MAX_VALUE)
                        .addComponent(lblVaule, 1, 100, Short.MAX_VALUE)
                )
                .addComponent(border, 1, 1, 1)
        ;
        GroupLayout.ParallelGroup vGroup
                = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(1, 1, Short.MAX_VALUE)
                .addComponent(border, 40, 40, 40)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addGap(1, 1, Short.MAX_VALUE)
                                .addComponent(lblStable)
                                .addComponent(lblTitle)
                                .addGap(1, 1, Short.MAX_VALUE)
                        )
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addGap(1, 1, Short.MAX_VALUE)
                                .addComponent(btnPeeled)
                                .addComponent(lblVaule)
                                .addGap(1, 1, Short.MAX_VALUE)
                        )
                )
                .addGap(1, 1, Short.MAX_VALUE);
        //@formatter:on
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
    }

    private JPanel createWeightItemPanel(JLabel lblTitle, JLabel lblValue, boolean hasBorder, boolean isMinScr) {
        JPanel border = new JRPanel(1);
        // With no border the strip's background is null, so it takes its parent's background.
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblTitle.setFont(FontConfig.salesPanelTouchBoldFont);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblValue.setFont(isMinScr ? FontConfig.weightFontMin : FontConfig.weightFont);
        lblValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblValue.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        this.initWeightItemGroupLayout(panel, border, lblTitle, lblValue);
        return panel;
    }

    private JPanel createWeightItemPanel(JLabel lblStable, JButton btnPeeled, boolean hasBorder) {
        JPanel border = new JRPanel(1);
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblStable.setFont(FontConfig.salesPanelTouchBoldFont);
        lblStable.setHorizontalAlignment(SwingConstants.CENTER);
        lblStable.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setFont(FontConfig.salesPanelTouchBoldFont);
        btnPeeled.setHorizontalAlignment(SwingConstants.CENTER);
        btnPeeled.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setBackground(ColorConfig.menuPanel.backgroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        // btnPeeled is a Component, so this resolves to the four-argument layout with the button
        // in the value slot.
        this.initWeightItemGroupLayout(panel, border, lblStable, btnPeeled);
        return panel;
    }

    private JPanel createWeightItemPanel(JLabel lblTitle, JLabel lblValue, JLabel lblStable, JButton btnPeeled, boolean hasBorder) {
        JPanel border = new JRPanel(1);
        border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
        lblTitle.setFont(FontConfig.salesPanelTouchBoldFont);
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblValue.setFont(FontConfig.weightFont);
        lblValue.setHorizontalAlignment(SwingConstants.CENTER);
        lblValue.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        lblStable.setFont(FontConfig.salesPanelTouchBoldFont);
        lblStable.setHorizontalAlignment(SwingConstants.CENTER);
        lblStable.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setFont(FontConfig.salesPanelTouchBoldFont);
        btnPeeled.setHorizontalAlignment(SwingConstants.CENTER);
        btnPeeled.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
        btnPeeled.setBackground(ColorConfig.menuPanel.backgroundColor);
        JPanel panel = new JPanel();
        panel.setBackground(null);
        this.initWeightItemGroupLayout(panel, border, lblTitle, lblValue, lblStable, btnPeeled);
        return panel;
    }

    protected JPanel createWeightPanel() {
        lblWeightTitle = new JLabel("重量");
        lblPriceTitle = new JLabel("价格");
        lblAmountTitle = new JLabel("金额");
        lblPrice = new JLabel("0.00");
        lblAmount = new JLabel("0.00");
        // Weight starts with three decimals, price and amount with two.
        lblWeight = new JLabel("0.000");
        lblStable = new JLabel(weightStable);
        // The text colour is set inside the HTML, taken from the menu foreground colour.
        btnPeeled = new JButton(String.format("<html><p style='color:rgb(%d, %d, %d);font-size:10px;'>去皮</p></html>", ColorConfig.menuPanel.foregroundColor.getRed(), ColorConfig.menuPanel.foregroundColor.getGreen(), ColorConfig.menuPanel.foregroundColor.getBlue()));
        btnPeeled.addActionListener(e -> SerialView.weightPeeled());
        weightPanel = new JRPanel();
        this.loadWeight();
        // Hidden unless an electronic scale is configured. showWeight is started on a ThreadTool
        // thread every time this is called.
        weightPanel.setVisible(ConfigProperties.isUsingElectronicScale());
        ThreadTool.execute(() -> showWeight());
        return weightPanel;
    }


}

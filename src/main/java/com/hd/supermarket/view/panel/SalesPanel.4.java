package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.SearchFaceDialog;
import com.hd.supermarket.view.dialog.SearchMemberInfoDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class SalesPanel extends JPanel implements ILoad, IBindListener {

    /**
     * Also the prefix of the hot-key id bound to the checkout button.
     */
    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();

    private static Integer operateButtonWidth = 140;
    private static String quantity = "数量";
    private static String price = "价格";
    private static String amountName = "金额";
    private static String chargeback = "退货";
    private static String give = "赠送";
    private static String discount = "折扣";
    private static String hangOrder = "挂单取单";
    private static String deleteRow = "删行";
    private static String noBarCodeCommodity = "无码商品";
    private static String cash = "现金";
    private static String memberCard = "会员卡";
    private static String wechat = "微信支付";
    private static String alipay = "支付宝";
    private static String scan = "扫码支付";
    private static String face = "刷脸支付";
    private static String quickScan = "扫码";
    private static String consumeMachine = "消费机";
    private static String youxinPay = "优信支付";
    private static String checkOut = "结账";
    private static String preinstall = "预设";

    /**
     * 收入展示
     */
    protected JLabel lblIncome;
    /**
     * 找零展示
     */
    protected JLabel lblChange;
    private JPanel operateButtonPanel;
    private JButton btnCheckout;
    private JLabel lblKeyboard;
    private JPanel paymentButtonPanel;
    private JPlaceholderText txtCommoditySearch;
    private com.hd.supermarket.swing.JButton btnChargeback;
    private com.hd.supermarket.swing.JButton btnAllDiscount;
    /**
     * 预设按键
     */
    protected JToggleButton btnPreinstallToggle;
    /**
     * 扫码快捷支付按键
     */
    protected JToggleButton btnScanPayToggle;
    /**
     * 会员选择
     */
    protected SalesMemberPanel salesMemberPanel;

    /**
     * 稳定图标
     */
    protected JLabel lblStable;

    protected com.hd.supermarket.swing.JButton btnPeeled;

    /**
     * 重量区域
     */
    protected JLabel lblWeight;
    /**
     * 快速识别扫脸按钮
     */
    protected JLabel lblSearchFace;
    JLabel lblPrice;
    /**
     * 支付金额
     */
    JLabel lblAmount;
    JLabel lblWeightTitle;
    JLabel lblPriceTitle;
    JLabel lblAmountTitle;

    /**
     * 支付方式列表
     */
    private List<com.hd.supermarket.swing.JButton> btnPaymentList;

    /**
     * Static, so the min-screen flag applies to every SalesPanel instance.
     */
    protected static boolean isMinScr = false;
    protected int vGap = 5;
    Dimension normalSize;
    Dimension minSize;

    JPanel operateButtonMinPanel;

    private List<OrderItemDto> orderItems;


    public void loadWeight() {
        Boolean isFour = false;
        String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);
        // Four columns only for scale devices "2" or "3" on the min screen. There the stable icon
        // and the peel button get a column of their own, placed first.
        if (("2".equals(deviceName) || "3".equals(deviceName)) && isMinScr) {
            isFour = true;
        }
        JPanel quantityPanel;
        // Reads as (neither "2" nor "3") or min screen. Only scale devices "2" and "3" on a normal
        // screen get the quantity cell that also holds the stable icon and the peel button.
        if (!"2".equals(deviceName) && !"3".equals(deviceName) || isMinScr) {
            quantityPanel = createWeightItemPanel(lblWeightTitle, lblWeight, true, isMinScr);
        } else {
            quantityPanel = createWeightItemPanel(lblWeightTitle, lblWeight, lblStable, btnPeeled, true);
        }
        // Built every time, but added to the grid only in the four-column case.
        JPanel stablePanel = createWeightItemPanel(lblStable, btnPeeled, true);
        JPanel pricePanel = createWeightItemPanel(lblPriceTitle, lblPrice, true, isMinScr);

        JPanel amountPanel = createWeightItemPanel(lblAmountTitle, lblAmount, false, isMinScr);

        int cols = 3;
        if (isFour) {
            cols = 4;
        }
        GridLayout gridLayout = new GridLayout(1, cols);
        weightPanel.setLayout(gridLayout);
        weightPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        // The width follows the horizontal scale (160 px at 1.0, 240 px at 1.5); the height stays
        // at 70 px.
        weightPanel.setPreferredSize(new Dimension((int) (160 * MainFrame.getScaleX()), 70));
        if (isFour) {
            weightPanel.add(stablePanel, 0);
            weightPanel.add(quantityPanel, 1);
            weightPanel.add(pricePanel, 2);
            weightPanel.add(amountPanel, 3);
        } else {
            weightPanel.add(quantityPanel, 0);
            weightPanel.add(pricePanel, 1);
            weightPanel.add(amountPanel, 2);
        }
    }


    protected JPanel weightPanel;

    JPanel operateButtonLeftPanel;

    /**
     * 创建操作区域按钮面板(左边)
     *
     * @return JPanel
     */
    protected JPanel createOperateButtonLeftPanel() {
        operateButtonLeftPanel = new JPanel();
        // Exactly 12 rows for the 12 buttons added below. GridLayout keeps the row count, so a
        // 13th button would open a second column.
        operateButtonLeftPanel.setLayout(new GridLayout(12, 1, 0, vGap));
        // Width 0 in BorderLayout.EAST is not used for height: the height is stretched to the
        // container, and only the width of 140 px applies.
        operateButtonLeftPanel.setPreferredSize(new Dimension(operateButtonWidth, 0));
        // Help, delete row and more use fixed keys; the other buttons read their keys from
        // configuration.
        operateButtonLeftPanel.add(createOperateButton("帮助", "help", KeyEvent.VK_F1));
        operateButtonLeftPanel.add(createOperateButton(quantity, "quantity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_QTY))));
        operateButtonLeftPanel.add(createOperateButton(price, "price", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PRICE))));
        Integer amountKey = Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_AMOUNT));
        operateButtonLeftPanel.add(createOperateButton(amountName, "amountName", amountKey));
        // 退货
        btnChargeback = createOperateButton(chargeback, "chargeback", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_RETURN)));
        operateButtonLeftPanel.add(btnChargeback);
        // 赠送
        operateButtonLeftPanel.add(createOperateButton(give, "give", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_GIVE))));
        // 会员卡
        operateButtonLeftPanel.add((Component) this.salesMemberPanel.getButtonList().get(0));
        btnAllDiscount = createOperateButton(discount, "allDiscount", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_DISCOUNT)));
        operateButtonLeftPanel.add(btnAllDiscount);
        // 挂单取单
        operateButtonLeftPanel.add(createOperateButton(hangOrder, "hangOrder", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_PENDING_ORDER))));
        // 无码商品
        operateButtonLeftPanel.add(createOperateButton(noBarCodeCommodity, "noBarCodeCommodity", Utils.parseInteger(ConfigProperties.getShortcutKey(ConfigProperties.KEY_NO_BARCODE))));
        operateButtonLeftPanel.add(createOperateButton(deleteRow, "deleteRow", KeyEvent.VK_DELETE));
        // 更多
        operateButtonLeftPanel.add(createOperateButton("更多", "more", KeyEvent.VK_LEFT));
        return operateButtonLeftPanel;
    }


    /**
     * 创建操作按钮区域
     */
    protected JPanel createOperateButtonPanel() {
        operateButtonPanel = new JPanel(new BorderLayout());
        // The second layout, with the vertical gap, is the one in effect.
        operateButtonPanel.setLayout(new BorderLayout(0, vGap));
        operateButtonMinPanel = new JPanel();
        operateButtonMinPanel.setPreferredSize(minSize);
        operateButtonPanel.setPreferredSize(normalSize);
        // Left-hand buttons go to EAST; the centre panel takes the remaining width.
        operateButtonPanel.add(createOperateButtonLeftPanel(), BorderLayout.EAST);
        operateButtonPanel.add(createOperateButtonCenterPanel(), BorderLayout.CENTER);
        return operateButtonPanel;
    }

    /**
     * 创建快速(扫码)收银面板
     */
    private JPanel createBottomLeftPanel() {
        // Each row is {label, component name, icon file under checkout/}. Row order sets the
        // left-to-right order of the payment buttons.
        Object[][] paymentButton =
                {{cash, "cash", "cash.png"},
                        {memberCard, "memberCard", "member_card.png"},
                        {wechat, "wechat", "wechat.png"},
                        {alipay, "alipay", "alipay.png"},
                        {scan, "scan", "scan_code.png"},
                        {face, "face", "scan_face.png"},
                        {consumeMachine, "consumeMachine", "consume_machine.png"},
                        {youxinPay, "youxinPay", "consume_machine.png"},
                };

        // Square buttons scaled by the vertical factor, e.g. scale 1.5 gives 78 x 78.
        int height = (int) (52 * MainFrame.getScaleY());
        Dimension paymentBtnSize = new Dimension(height, height);
        btnPaymentList = new ArrayList<>();
        for (Object[] prop : paymentButton) {
            com.hd.supermarket.swing.JButton btn = new JRButton(20);
            btn.setForeground(ColorConfig.payment.foregroundColor);
            btn.setName(prop[1].toString());
            btn.setIcon(Utils.getImageIcon("/images/payment_method_button_logo/checkout/".concat(prop[2].toString())));
            btn.setHorizontalTextPosition(SwingConstants.CENTER);
            btn.setHorizontalAlignment(SwingConstants.CENTER);
            btn.setVerticalTextPosition(SwingConstants.BOTTOM);
            btn.setPreferredSize(paymentBtnSize);
            btn.setBorder(App.Swing.BUTTON_BORDER);
            btn.addActionListener(quickPaymentListener);
            btnPaymentList.add(btn);
        }
        txtCommoditySearch = new JPlaceholderText();
        lblKeyboard = new JLabel();
        txtCommoditySearch.setPlaceholder(getText("inputOrScanCommodityBarcode"));
        txtCommoditySearch.setBorder(null);
        txtCommoditySearch.setOpaque(false);
        txtCommoditySearch.setForeground(ColorConfig.salesPanelInput.foregroundColor);
        txtCommoditySearch.setName("txtCommoditySearch");
        txtCommoditySearch.setFont(FontConfig.boldFont);
        txtCommoditySearch.setPreferredSize(new Dimension(200, 36));
        lblKeyboard.setIcon(Utils.getImageIcon("/images/".concat("keyboard.png")));
        lblSearchFace = new JLabel();
        lblSearchFace.setHorizontalAlignment(SwingConstants.CENTER);
        lblSearchFace.setText("");
        lblSearchFace.setHorizontalTextPosition(SwingConstants.CENTER);
        lblSearchFace.setPreferredSize(new Dimension(64, 48));

        lblSearchFace.setIcon(Utils.getImageIcon("/images/".concat("faceR_48.png")));
        lblSearchFace.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The member dialog opens only when face search returns at least one member. The
                // chosen member is handed to salesMemberPanel.
                SearchFaceDialog.loadDialog(memberList -> {
                    if (memberList != null && memberList.size() > 0) {
                        SearchMemberInfoDialog.loadDialog("", memberList, value -> salesMemberPanel.addMemberInfo(value));
                    }
                });
            }
        });

        JPanel commoditySearchPanel = new JRPanel(5, 4, new BorderLayout());
        commoditySearchPanel.add(txtCommoditySearch, BorderLayout.CENTER);
        commoditySearchPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        commoditySearchPanel.add(lblKeyboard, BorderLayout.EAST);
        commoditySearchPanel.setBackground(ColorConfig.salesPanelInput.backgroundColor);
        JPanel preinstallTogglePanel = new JPanel();
        btnScanPayToggle = new JToggleButton();
        btnScanPayToggle.setBorder(new EmptyBorder(2, 0, 0, 0));
        JLabel lblBtnScanPay = new JLabel(quickScan);
        btnPreinstallToggle = new JToggleButton();
        int panelWidth = 320;
        JLabel lblPreinstall = new JLabel(preinstall);
        btnPreinstallToggle.setBorder(new EmptyBorder(2, 0, 0, 0));
        GroupLayout panelLayout = new GroupLayout(preinstallTogglePanel);
        preinstallTogglePanel.setLayout(panelLayout);
        // At or above this horizontal scale, both toggles and their labels sit in one row. Below
        // it, they stack in two rows, with the labels right-aligned.
        if (MainFrame.getScaleX() >= 1.3339844F) {
            panelLayout.setHorizontalGroup(
                    panelLayout.createSequentialGroup()
                            .addComponent(lblPreinstall)
                            .addComponent(btnPreinstallToggle)
                            .addGap(5)
                            .addComponent(lblBtnScanPay)
                            .addComponent(btnScanPayToggle));
            panelLayout.setVerticalGroup(
                    panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(lblPreinstall)
                            .addComponent(btnPreinstallToggle)
                            .addComponent(lblBtnScanPay)
                            .addComponent(btnScanPayToggle));
        } else {
            panelLayout.setHorizontalGroup(
                    panelLayout.createSequentialGroup()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(lblPreinstall)
                                    .addComponent(lblBtnScanPay))
                            .addGroup(panelLayout.createParallelGroup()
                                    .addComponent(btnPreinstallToggle)
                                    .addComponent(btnScanPayToggle)));
            panelLayout.setVerticalGroup(
                    panelLayout.createSequentialGroup()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(lblPreinstall)
                                    .addComponent(btnPreinstallToggle))
                            .addContainerGap()
                            .addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(lblBtnScanPay)
                                    .addComponent(btnScanPayToggle)));
        }
        preinstallTogglePanel.setBackground(null);

        // Only the preset toggle starts from configuration; the scan-pay toggle keeps its default
        // state.
        btnPreinstallToggle.setStatus(ConfigProperties.isPreinstall());
        paymentButtonPanel = new JPanel();
        GroupLayout layout = new GroupLayout(paymentButtonPanel);
        paymentButtonPanel.setLayout(layout);
        paymentButtonPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        GroupLayout.SequentialGroup hSeqGroup = layout.createSequentialGroup();
        //水平
        layout.setHorizontalGroup(hSeqGroup);
        //垂直排版
        GroupLayout.SequentialGroup vSeqGroup = layout.createSequentialGroup();
        // The groups are handed to the layout before they are filled. GroupLayout keeps the group
        // objects, so the additions below still take effect.
        layout.setVerticalGroup(vSeqGroup);
        GroupLayout.ParallelGroup vParalGroup = layout.createParallelGroup();

        // Horizontal order: 20 px margin, search box fixed at 320 px, face icon, a gap that
        // absorbs all spare width, then the toggles. The payment buttons are appended after this
        // in the loop.
        hSeqGroup.addGap(20)
                .addGroup(layout.createParallelGroup()
                .addComponent(commoditySearchPanel, GroupLayout.PREFERRED_SIZE, panelWidth, GroupLayout.PREFERRED_SIZE))
                .addComponent(lblSearchFace)
                .addGap(vGap, vGap, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup()
                .addComponent(preinstallTogglePanel))
                .addGap(vGap);

        vParalGroup
                .addGap(vGap, vGap, Integer.MAX_VALUE)
                .addComponent(commoditySearchPanel, GroupLayout.Alignment.CENTER)
                .addComponent(lblSearchFace, GroupLayout.Alignment.CENTER)
                .addComponent(preinstallTogglePanel, GroupLayout.Alignment.CENTER);
        // Each payment button follows the toggle panel, in array order, with a gap of vGap + 10
        // (15 px) after it. Its width is pinned to 52 here, while its height still comes from the
        // scaled paymentBtnSize.
        for (JComponent component : btnPaymentList) {
            hSeqGroup.addGroup(layout.createParallelGroup()
                    .addComponent(component, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                    .addGap(vGap + 10);
            vParalGroup.addComponent(component);
        }
        // Flexible top and bottom gaps, preferring 15 px each, keep the row centred vertically.
        vSeqGroup
                .addGap(vGap, vGap + 10, Integer.MAX_VALUE)
                .addGroup(vParalGroup)
                .addGap(vGap, vGap + 10, Integer.MAX_VALUE);
        return paymentButtonPanel;
    }

    private JPanel createBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // The 15 px top and bottom borders leave 60 px inside the 90 px height, the same as the
        // checkout button's height.
        panel.setPreferredSize(new Dimension(90, 90));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 0, 15, 0));

        btnCheckout = new JRButton();
        btnCheckout.setPreferredSize(new Dimension(operateButtonWidth, 60));
        btnCheckout.setBackground(ColorConfig.COMMON_ORANGE);
        btnCheckout.setHorizontalTextPosition(SwingConstants.CENTER);
        btnCheckout.setForeground(Color.WHITE);
        btnCheckout.setToolTipText(checkOut);
        btnCheckout.setName("btnCheckout");
        Integer checkoutKey = ConfigProperties.getCheckoutKey();
        // A checkout key equal to Utils.ZERO or to Enter binds no hot key; the button only shows
        // Enter as a hint on a second HTML line. Any other key is bound under the id
        // "SalesPanel.btnCheckout". checkoutKey must not be null, because the comparison with
        // VK_ENTER unboxes it.
        if (Utils.ZERO.equals(checkoutKey) || KeyEvent.VK_ENTER == checkoutKey) {
            btnCheckout.setText("<html>".concat(checkOut).concat("<br>").concat(HotKeyConfig.getKeyText(KeyEvent.VK_ENTER)).concat("</html>"));
        } else {
            btnCheckout.setText(checkOut);
            HotKeyConfig.bindHotKey(btnCheckout, COMPONENT_NAME + ".btnCheckout", 4, checkoutKey, 0);
        }
        // Visibility comes from configuration; the hot key binding above happens whether or not
        // the button is shown.
        btnCheckout.setVisible(ConfigProperties.isShowSalesCheckout());
        panel.add(btnCheckout, BorderLayout.EAST);
        panel.add(createBottomLeftPanel(), BorderLayout.CENTER);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    /**
     * 收入和找零面板
     */
    protected JPanel createIncomeAndChangePanel() {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(600, 500));
        GroupLayout icLayout = new GroupLayout(panel);
        panel.setLayout(icLayout);
        // Equal stretchable gaps on both sides centre the income and change labels. lblIncome and
        // lblChange must exist before this call.
        icLayout.setHorizontalGroup(
                icLayout.createSequentialGroup()
                        .addGap(10, 10, Integer.MAX_VALUE)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblIncome, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblChange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, Integer.MAX_VALUE));
        // The income label sits above the change label with a fixed 10 px between them; the outer
        // gaps keep the pair centred vertically.
        icLayout.setVerticalGroup(
                icLayout.createSequentialGroup()
                        .addGap(10, 10, Integer.MAX_VALUE)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblIncome, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, 10)
                        .addGroup(icLayout.createParallelGroup()
                                .addComponent(lblChange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(10, 10, Integer.MAX_VALUE));

        panel.setOpaque(false);
        panel.setBackground(null);
        // A click fires both pressed and clicked, so hideIncomeAndChange runs twice per click and
        // must tolerate repeat calls.
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideIncomeAndChange();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                hideIncomeAndChange();
            }
        });
        return panel;
    }

    /**
     * 订单金额加删除按钮
     */
    protected JPanel createOrderSumBtnPanel () {
        com.hd.supermarket.swing.JButton btnDelete = new com.hd.supermarket.swing.JButton();
        // Shares itemOperateAction with the other item operations; it is set apart from them by
        // this name.
        btnDelete.setName("deleteOrder");
        btnDelete.setPreferredSize(new Dimension(40, 40));
        btnDelete.addActionListener(itemOperateAction);
        btnDelete.setIcon(Utils.getImageIcon("/images/".concat("deleted_garbage_black.png")));
        btnDelete.setBackground(null);
        JPanel delPanel = new JPanel(new BorderLayout());
        delPanel.setBackground(null);
        delPanel.add(createbtnHanderPanel(), BorderLayout.CENTER);
        delPanel.add(btnDelete, BorderLayout.EAST);
        return delPanel;
    }

    /**
     * 计算已录入称重商品的总重量减去指定重量
     * @param selecteWeight 要减去的重量,非正数时按0处理
     * @return 非秤样式1时返回0
     */
    public BigDecimal getCurrentGoodsTotalWeight(BigDecimal selecteWeight) {
        if (ConfigProperties.isScaleStyle1()) {
            if (!Utils.greaterZero(selecteWeight)) {
                selecteWeight = BigDecimal.ZERO;
            }
            BigDecimal value = BigDecimal.ZERO;
            for (OrderItemDto orderItemDto : orderItems) {
                // Only weighed commodities count. abs adds the magnitude of negative quantities,
                // so weighed items 1.2 and -0.5 with selecteWeight 0.3 give 1.7 - 0.3 = 1.4.
                if (orderItemDto.getCommodity() != null && orderItemDto.getCommodity().isWeighCommodity()) {
                    value = value.add(orderItemDto.getActualQuantity().abs());
                }
            }
            // The result is negative when selecteWeight exceeds the recorded total. orderItems
            // must not be null here.
            return value.subtract(selecteWeight);
        }
        return BigDecimal.ZERO;
    }


    /**
     * Field initialisers run before the constructor body, so both listeners exist before any
     * create method attaches them.
     */
    private QuickPaymentListener quickPaymentListener = new QuickPaymentListener();

    protected ActionListener itemOperateAction = new ItemOperateAction();
}

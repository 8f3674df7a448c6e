package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.SalesTableColumnConfig;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.CheckOutOnceCardErrorDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收银
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {
    public static final String COMPONENT_NAME = SalesPanel.class.getSimpleName();

    /**
     * Static, so every SalesPanel shares the same price hot key.
     */
    private static String priceKey = "-"; //键盘快捷键PRICE_KEY

    //是否显示防误触提示信息
    boolean showPreinstallMsg = false;

    //当前商品查询条件
    protected String query;

    /** 订单明细表格 */
    protected static JItemsTable tbOrderItem;

    /** 搜索框 */
    private JPlaceholderText txtCommoditySearch;

    /** 防误触按钮 */
    protected JToggleButton btnPreinstallToggle;

    /** 会员区 */
    protected SalesMemberPanel salesMemberPanel;

    protected PageInfo<Commodity> commodityPageInfo;
    /**
     * Keyed by once-card id; cancelOnceCardInitOrderItem removes the entry when it strips the
     * once-card discount.
     */
    Map<Integer , BigDecimal> onceCardProjectUsedMap = new HashMap<Integer, BigDecimal>();
    private int salesPanelStyle = 0;
    int commodityXCount;
    int commodityYcount;

    protected Long classifyId;
    protected Long minClassifyId;

    private final Logger log = LoggerFactory.getLogger(getClass());

    private List<OrderItemDto> orderItems;

    JPanel otherOperateButtonPanel;                     // 其他按钮面板

    // 快捷支付事件
    private QuickPaymentListener quickPaymentListener = new QuickPaymentListener();

    //刷新可用的商品列表，防误触功能
    private ActionListener preInstallAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Stores the toggle state as the string "true" or "false" and resets both classify
            // filters to 0 so the refreshed list is not limited to the old category.
            ConfigProperties.setString(ConfigProperties.KEY_PREINSTALL, btnPreinstallToggle.isOFF() + "");
            classifyId = 0L;
            minClassifyId = 0L;
            if (ConfigProperties.isPreinstall()) {
                showPreinstallMsg = true;
            }
            refreshCommodityPanel();
        }
    };

    /**
     * 订单项操作按钮事件
     */
    protected ActionListener itemOperateAction = new SalesPanel.ItemOperateAction();

    /**  键盘事件*/
    private KeyListener keyListener = new KeyListener() {

        /**
         * 是否已经激活按钮,用于keyTyped及keyRelease
         * + - * / 等
         */
        private boolean isActive = false;
        /**
         * 是否有大范围展开操作按钮
         */
        private boolean isOperationButtonFullPanel = false;
        private Map<Character, Integer> keyCharMap = initKeyCharMap();

        private Map<Character , Integer> initKeyCharMap() {
            Map<Character , Integer> keyCharMap = new HashMap<Character, Integer>();
            keyCharMap.put('+' , KeyEvent.VK_ADD);
            keyCharMap.put('-' , KeyEvent.VK_SUBTRACT);
            keyCharMap.put('*' , KeyEvent.VK_MULTIPLY);
            keyCharMap.put('/' , KeyEvent.VK_DIVIDE);
            keyCharMap.put('=' , KeyEvent.VK_EQUALS);
            // The full-width '、' and '\' both map to the backslash key so either keyboard layout
            // reaches the same hot key.
            keyCharMap.put('、' , KeyEvent.VK_BACK_SLASH);
            keyCharMap.put('\\' , KeyEvent.VK_BACK_SLASH);
            return keyCharMap;
        }

        @Override
	    public void keyTyped(KeyEvent e) {
		    char keyChar = e.getKeyChar();

            //如果是修改单价的快捷按钮，而且输入文字不为空，则屏蔽快捷键
            if (String.valueOf(keyChar).equals(priceKey) && Utils.isNotEmpty(txtCommoditySearch.getText())){
                return;
            }

            Integer keyCode = keyCharMap.get(keyChar);
            //因为这些字符类型符号在输入时，会自动触发keyTyped事件，
            // 导致输入框也会有此类数据
            // 所以，把该键盘事件去除掉
            if (keyCode != null) {
                if (e.getSource() instanceof JTextField) {
                    // Replacing the char with 0 keeps the symbol out of the text field; other
                    // components still get the original character.
                    e.setKeyChar((char) 0);
                }
            }
		    hideIncomeAndChange();
	    }

        @Override
	    public void keyPressed(KeyEvent e) {
            // keyPressed always sets isActive, and keyReleased clears it, so the hot key below
            // fires only for a release whose press this listener did not see since the last
            // release.
            isActive = true;
            isOperationButtonFullPanel = false;
            if (e.getKeyCode() != KeyEvent.VK_LEFT) {
                // Records whether the other-operation panel was open at press time so keyReleased
                // can show it again; Left arrow never does this.
                isOperationButtonFullPanel = otherOperateButtonPanel.isVisible();
            }
	        log.debug("{}", e);
	    }

        @Override
        public void keyReleased(KeyEvent e) {
            if( isOperationButtonFullPanel ) {
                showOperateButtonPanel();
            }
            log.debug("isActive:[{}] keyRelease:[{}]", isActive, e);
            //必须未激活按钮，如：上下左右
            if (!isActive && (e.getKeyCode() == KeyEvent.VK_EQUALS
                     || e.getKeyCode() == KeyEvent.VK_BACK_SLASH
                    || e.getKeyCode() == KeyEvent.VK_SLASH)) {
                HotKeyConfig.doAction(COMPONENT_NAME, e.getKeyCode());
            }
            isActive = false;

            if (e.getSource() == txtCommoditySearch && e.getKeyCode() == KeyEvent.VK_ENTER) {
                doSearchAction();
            }
        }
    };

    /**
     * 更新商品详情，为左侧商品提供元数据
     */
    private void updateCommodityInfo(String query) {
        // With either setting at 0 or below the query is cleared and no search is run.
        if (Config.getSalesPanelStyle() <= 0 || Config.getSalesPanelInput() <= 0) {
            this.query = "";
            return;
        }

        this.query = query;
        // Page size is one less than the grid, e.g. a 5 by 4 grid requests 19 commodities.
        commodityPageInfo = GetSqlite.getInstance().getCommodityService()
                .searchLocal(1, commodityXCount * commodityYcount - 1, classifyId, minClassifyId, query);
        //更新归属商品列表
        refreshCommodityPanel(commodityPageInfo);
        //更新商品大分类
        refreshCommodityClassfyPanel();
        //更新商品小分类
        refreshCommodityMinClassfyPanel();
    }

    /**
     * 是否是扫描支付的条形码
     */
    private boolean isPaymentBarcode(String payCode) {

        boolean flag = false;
        int payCodeLength = payCode.length();

        // Codes shorter than 15 never match a wallet and never reach doPayAction, and the
        // two-character prefix below is always in range.
        if (payCodeLength < 15) {
            return flag;
        }
        String payCodePrefix = payCode.substring(0, 2);
        // 微信用户的二维码支付信息为 18 位，且以 10~15 开头
        // 阿里用户的二维码支付信息为 16~24 位，且以 25~30 开头
        // qq用户的二维码支付信息为 18 位，且以 91~95 开头
        // 银联二维码支付信息为 18位且以 18开头，或 19位且以 62开头
        // 京东钱包的二维码支付信息为 18位，且以 81开头
        List<String> wechatPayCodePrefix = Arrays.asList("10", "11", "12", "13", "14", "15");
        List<String> ailiPayCodePrefix = Arrays.asList("25", "26", "27", "28", "29", "30");
        List<String> qqPayCodePrefix = Arrays.asList("91", "92", "93", "94", "95");

        //微信扫描信息
        if (payCodeLength == 18 && wechatPayCodePrefix.contains(payCodePrefix)) {
            flag = true;
        } else if (payCodeLength > 15 && payCodeLength < 25 && ailiPayCodePrefix.contains(payCodePrefix)) {
            //支付宝扫描
            flag = true;
        } else if (payCodeLength == 18 && qqPayCodePrefix.contains(payCodePrefix)) {
            //QQ扫描
            flag = true;
        } else if (payCodeLength == 18 && payCodePrefix.equals("18") || payCodeLength == 19 && payCodePrefix.equals("62")){
            // 银联扫描
            flag = true;
        } else if (payCodeLength == 18 && payCodePrefix.equals("81")) {
            // 京东钱包扫描
            flag = true;
        }

        // doPayAction is called for every code of 15 or more characters, also when no wallet
        // matched; its result is ignored and only the prefix match is returned.
        if(doPayAction(flag , payCode)) {
        }

        return flag;
    }

    // ======================== 搜索 Begin ============================
    private String getSearchInputText() {
        String query = txtCommoditySearch.getText();
        if (Utils.isNotEmpty(query)) {
            query = query.trim();
        }
        return query;
    }

    protected synchronized void doSearchAction() {
        try {
            String query = getSearchInputText();

            // 重置 清空查询信息，焦点回到当前输入框
            txtCommoditySearch.setText("");
            txtCommoditySearch.requestFocusInWindow();

            if (Utils.isNotEmpty(query)) {
                String upperQuery = query.trim().toUpperCase();
                // Compared in upper case, so text containing either marker is logged and dropped
                // in any letter case, without a dialog.
                if (upperQuery.contains(MessageConstant.TEXT_HTTP) || upperQuery.contains(MessageConstant.TEXT_HTTPS)) {
                    log.error(MessageConstant.ERROR_COMMODITY_NOT_FOUND.concat(":").concat(query));
                    return;
                }
            }

            // trimQuery has all whitespace removed and feeds the code, member and barcode checks;
            // the commodity searches get query with only its ends trimmed, so names with inner
            // spaces still match.
            String trimQuery = query.replaceAll("\\s*", "");
            // 回车事件，如果查询条件为空且已有选中行，则触发结算
            if (Utils.isEmpty(trimQuery) && tbOrderItem.getSelectedRow() >= 0) {
                String enterKey = ConfigProperties.salesEnterKey();
                if ("btnCheckout".equals(enterKey)) {
                    doAction(enterKey);
                    return;
                }
                doCheckoutAction(enterKey);
                return;
            }

            // 回车事件，如果查询条件为空，则不触发任何事件
            if (Utils.isEmpty(trimQuery) && tbOrderItem.getSelectedRow() == -1) {
                return;
            }

            query = query.trim();
            // 默认未搜索到
            boolean isfinished = false;

            // 付款码式样
            // 微信（10/11/12/13/14/15）
            // 支付宝(25,26,27,28,29,30)
            // qq（91/92/93/94//95） 银联（62/18） 京东（81）
            isfinished = isPaymentBarcode(trimQuery);

            // 检查是否是会员
            if (!isfinished && (Utils.validatePhone(trimQuery) || trimQuery.length() == 12)) {
                JSONObject memberInfoDto = GetSqlite.getInstance().getMemberService().findMemberInfoDto(trimQuery, 0);
                String returnCode = memberInfoDto.getString("returnCode");
                // A member counts as found only when returnCode is "ok" and the memberInfoDto
                // field is non-empty; otherwise the scale barcode check follows.
                if ("ok".equals(returnCode)
                        && Utils.isNotEmpty(memberInfoDto.getString("memberInfoDto"))) {
                    MemberInfoDto infoDto = JSON.parseObject(memberInfoDto.getJSONObject("memberInfoDto").toJSONString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    isfinished = true;
                }
            }

            // 是否是电子秤条码商品
            if (!isfinished) {
                isfinished = isElectronicScaleBarcode(trimQuery);
            }

            // 是否是无条码商品
            if (!isfinished) {
                isfinished = isNoBarCodeCommodity(trimQuery);
            }

            //搜索本地商品
            if (!isfinished) {
                isfinished = searchLocalCommodity(query);
            }

            //搜索本地停售商品
            if (!isfinished) {
                isfinished = searchLocalDisableCommodity(query);
            }

            // 远程查询是否是商品
            if (!isfinished) {
                isfinished = searchRemoteCommodity(query);
            }

            if (!isfinished) {
                log.error(MessageConstant.ERROR_COMMODITY_NOT_FOUND
                        .concat(":").concat(query));
                MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
            }
        } catch( Exception e) {
            MessageDialog.show(MessageConstant.MSG_UNKNOW);
            log.error("搜索异常", e);
        }
    }

    /**
     * 取消次卡
     */
    public boolean cancelOnceCard() {
        // With no selected row there is nothing to cancel and the caller may go on.
        OrderItemDto onceCardItem = tbOrderItem.getSelectedEntity();
        if (onceCardItem == null) {
            return true;
        }
        // 如果是次卡，判断是否要取消次卡下单
        if (onceCardItem.isOnceCard()) {
            if (!ConfirmDialog.prompt("是否取消次卡:"+ onceCardItem.getCommodityName())) {
                // False only when the user declines; non-once-card items return true unchanged.
                return false;
            }
            // 取消次卡，并初始化次卡订单项，重新计算订单金额
            cancelOnceCardInitOrderItem(onceCardItem);
            this.calculationOrder();
            // 记住原来的行，重新设置焦点
            int index = tbOrderItem.getSelectedRow();
            tbOrderItem.refresh();
            tbOrderItem.setRowSelectionInterval(orderItems.size() - 1, orderItems.size() - 1);
            tbOrderItem.getSelectionModel().setLeadSelectionIndex(index);
            tbOrderItem.scrollRectToVisible(tbOrderItem.getCellRect(tbOrderItem.getSelectedRow(), 0, true));
            refreshComponent("all");
        }
        return true;
    }

    /**
     * 取消次卡，并初始化次卡订单项
     * @param onceCardItem 次卡订单项
     */
    private void cancelOnceCardInitOrderItem(OrderItemDto onceCardItem) {
        onceCardItem.setSalesType(Utils.ZERO);
        onceCardItem.setRemark("");
        onceCardItem.setActualPrice(onceCardItem.getOriginalPrice());
        // The used-map entry and the ONCE_CARD discount are removed only when discount details
        // exist; sales type, remark and price are always reset.
        if (Utils.isNotEmpty(onceCardItem.getDiscountDetails())) {
            onceCardProjectUsedMap.remove(onceCardItem.getOnceCardId());
            onceCardItem.removeDiscountDetail(DiscountType.ONCE_CARD.getId());
        }
    }

    class ItemOperateAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            String searchText = txtCommoditySearch.getText();
            // 快捷修改价格，如果输入框有内容，直接过滤掉
            if (priceKey.equals(actionCommand) && Utils.isNotEmpty(searchText)) {
                return;
            }
            JButton curBtn = (JButton) e.getSource();
            doAction(curBtn.getName());
        }
    }

    /**
     * 快捷支付事件
     *
     */
    class QuickPaymentListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JButton curBtn = (JButton) e.getSource();
            String quickPaymentName = curBtn.getName();
            doCheckoutAction(quickPaymentName);
        }
    }




    /**
     * Returns false when any once-card item asks for more uses than its project has left. Null,
     * zero or negative balances count as 0, a card id missing from the list counts as 0, duplicate
     * project ids keep the first, and quantities are cut to int, so 2.5 counts as 2.
     */
    public boolean validateOnceCard(OrderInfoDto orderInfo) {
        // 判断次卡项目是否充足
        if (Utils.isNotEmpty(orderInfo.getOnceCardOrderItems())) {
            List<MemberOnceCardProjectEntity> list = salesMemberPanel.getAllOnceCardProject();
            if (list.isEmpty()) {
                MessageDialog.show("次卡项目不存在");
                return false;
            }

            // 次卡余额
            Map<Integer, Integer> onceCardBalance = list.stream()
                    .collect(Collectors.toMap(p -> p.getId()
                            , p -> Utils.greaterZero(p.getBalaceCount()) ? p.getBalaceCount().intValue() : 0, (k1, k2) -> k1));
            List<OrderItemDto> errorList = new ArrayList<>();

            // 每个使用的次卡进行检查
            for (OrderItemDto itemDto : orderInfo.getOnceCardOrderItems()) {
                Integer balance = onceCardBalance.get(itemDto.getOnceCardId());
                if (balance == null) {
                    balance = 0;
                }
                
                //如果购买次卡的数量大于次卡余额，则添加到出错列表中
                if (itemDto.getQuantity().intValue() > balance) {
                    errorList.add(itemDto);
                    // 设置余量
                    for (OrderDiscountDetailDto detailDto : itemDto.getDiscountDetails()) {
                        if (detailDto.getTypeId().intValue() == DiscountType.ONCE_CARD.getId()) {
                            // The shortfall is written onto the item before returning false, e.g.
                            // balance 3 and quantity 5 set limitedQuantity to 3.
                            detailDto.setLimitedQuantity(new BigDecimal(balance));
                            break;
                        }
                    }
                }
            }
            if (!errorList.isEmpty()) {
                MessageDialog.show("次卡项目不存在");
                return false;
            }
        }
        return true;
    }

    /**
     * Success returns silently; only a failed result opens the error dialog. Exceptions are logged
     * with the order JSON and not rethrown, so checkout goes on.
     */
    public void checkOutOnceCard(OrderInfoDto orderInfo) {
        try {
            // 次卡订单项为空，直接返回
            if (!Utils.isNotEmpty(orderInfo.getOnceCardOrderItems())) {
                return;
            }

            // 次卡消费
            ServiceResult<List<MemberOnceCardProjectEntity>> result = GetSqlite.getInstance().getOrderService().onceCardComsume(orderInfo);
            if (!result.isFailure()) {
                return;
            }

            // 次卡扣除失败，弹框显示错误数据
            CheckOutOnceCardErrorDialog.loadDialog(orderInfo.getOrderCode(), result);
        } catch (Exception e) {
            log.error("次卡消费记录异常", e);
            log.error("次卡消费记录异常订单:{}", JsonUtils.toJSONString(orderInfo));
        }
    }

    /**
     * Row height is 40 with a 40-pixel header, or 50 with a 32-pixel header in touch style.
     */
    class JItemsTable extends JDataTable<OrderItemDto> {

        int index = 0;
        Font fontHeader = FontConfig.salesPanelOrderTitleFont;
        Font fontBody = FontConfig.salesPanelOrderItemFont;
        private int normalRowHeight = 40;

        // 列配置管理器
        private SalesTableColumnConfig columnConfig = new SalesTableColumnConfig();

        JItemsTable() {

            int height = 40;
            normalRowHeight = 40;
            if (salesPanelStyle > 0) {
                fontHeader = FontConfig.salesPanelTouchBoldFont;
                fontBody = FontConfig.salesPanelTouchFont;
                height = 32;
                setRowHeight(50);
                normalRowHeight = 50;
            }

            // One pixel of vertical spacing with vertical lines off leaves only horizontal lines
            // between rows.
            setIntercellSpacing(new Dimension(0, 1));
            setGridColor(ColorConfig.BORDER_COLOR);
            setShowVerticalLines(false);
            setBackground(Color.WHITE);
            setFillsViewportHeight(true);
            setAutoResizeMode(AUTO_RESIZE_OFF);

            // 列标题
            getTableHeader().setPreferredSize(new Dimension(getTableHeader().getPreferredSize().width, height));
            // Reordering stays off because the header click handler treats view column 0 as the
            // column settings trigger.
            getTableHeader().setReorderingAllowed(false);

            // 列标题背景色和前景色
            getTableHeader().setBackground(ColorConfig.salesPanelTableHeader.backgroundColor);
            // 底部边框颜色
            getTableHeader().setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.BLACK));

            // 列标题渲染
            getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                    // 第一列（序号列）特殊处理，添加设置图标
                    if (column == 0) {
                        JPanel panel = new JPanel(new BorderLayout());
                        panel.setBackground(ColorConfig.salesPanelTableHeader.backgroundColor);
                        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));  // 添加内边距

                        // 添加左侧图标（使用列图标或文字"设置"）
                        JLabel iconLbl = new JLabel();
                        try {
                            // A missing resource ends in the catch and a failed load gives width 0
                            // or less; either way the text label is shown instead.
                            ImageIcon columnIcon = new ImageIcon(getClass().getResource("/images/setting_panel_button_logo/".concat("column.png")));
                            if (columnIcon.getIconWidth() > 0) {
                                // 调整图标大小
                                columnIcon.setImage(columnIcon.getImage().getScaledInstance(18, 18, java.awt.Image.SCALE_SMOOTH));
                                iconLbl.setIcon(columnIcon);
                            } else {
                                iconLbl.setText("设置");
                            }
                        } catch (Exception ex) {
                            iconLbl.setText("设置");
                        }
                        iconLbl.setFont(fontHeader);
                        iconLbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                        iconLbl.setHorizontalAlignment(SwingConstants.CENTER);
                        iconLbl.setToolTipText("点击设置要显示的列");

                        // 中间部分显示序号
                        JLabel seqLbl = new JLabel(value.toString());
                        seqLbl.setFont(fontHeader);
                        seqLbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                        seqLbl.setHorizontalAlignment(SwingConstants.CENTER);

                        panel.add(iconLbl, BorderLayout.WEST);
                        panel.add(seqLbl, BorderLayout.CENTER);

                        return panel;
                    }

                    JLabel lbl = new JLabel(value.toString());
                    lbl.setFont(fontHeader);
                    lbl.setForeground(ColorConfig.salesPanelTableHeader.foregroundColor);
                    lbl.setHorizontalAlignment(SwingConstants.CENTER);

                    return lbl;
                }
            });

            // 标题栏点击事件
            getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // columnAtPoint gives -1 outside any column, so such clicks do nothing.
                    int column = getTableHeader().columnAtPoint(e.getPoint());

                    // 点击第一列（序号列）显示列选择弹窗
                    if (column == 0) {
                        showColumnSelectorPopup(e.getX(), e.getY());
                    }
                }
            });

            //选择交易项的背影色
            setSelectionBackground(ColorConfig.salesPanelTableList.selectedBackgroundColor);

            initComponents();

            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    refreshSalesperson();
                    // 当选中行变化时，调整行高
                    adjustRowHeightForSelection();
                }
            });


            // 选中行高亮 及 字体加粗
            setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {

                    JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    lbl.setOpaque(true);

                    // 应用列配置中的对齐方式
                    int[] positions = getColumnPosition();
                    // Columns beyond the configured alignments fall back to centre.
                    if (positions != null && positions.length > column) {
                        lbl.setHorizontalAlignment(positions[column]);
                    } else {
                        lbl.setHorizontalAlignment(SwingConstants.CENTER);
                    }

                    if (isSelected) {
                        // Selected rows are bold and 2 points larger, e.g. a 16-point body font
                        // becomes 18.
                        lbl.setFont(fontBody.deriveFont(Font.BOLD, fontBody.getSize() + 2));
                    } else {
                        lbl.setFont(fontBody);
                    }
                    // Applied last, so customCellStyle can override font and alignment set above.
                    return customCellStyle(lbl, row, column);
                }
            });
        }
    }

}

package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.DoublePlayer.Player;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.BaseDto;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.WeightInfoDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.VoiceTools;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.AllinPayDialog;
import com.hd.supermarket.view.dialog.BichengPayDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.ConfirmAddCommodityDialog;
import com.hd.supermarket.view.dialog.DevicePayDialog;
import com.hd.supermarket.view.dialog.LeshuaScanPayDialog;
import com.hd.supermarket.view.dialog.MemberOnceCardListDialog;
import com.hd.supermarket.view.dialog.SaoBeiScanPayDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.dialog.SuixingPayDialog;
import com.hd.supermarket.view.dialog.UnionScanPayDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sales screen panel.
 */
public class SalesPanel extends JPanel implements ILoad, IBindListener {
    /**
     * Placeholder order code used by doMinScreen when the order has no code yet.
     */
    private static String priceKey = "-";

    private static String onceCard = "次卡";

    protected static String income = "实收";

    protected static String change = "找零";

    private static Timer timerFoucus;

    private static Timer timerInput;

    protected JLabel lblIncome;

    protected JLabel lblChange;

    protected JPanel incomeAndChangePanel;

    private JButton btnCheckout;

    protected JLabel lblPreviousOrder;

    private JLabel lblKeyboard;

    protected JLabel lblOrderAmount;

    protected static JItemsTable tbOrderItem;

    private JPlaceholderText txtCommoditySearch;

    private JLabel lblEmployeeName;

    //快捷按钮
    protected JToggleButton btnPreinstallToggle;

    protected JToggleButton btnScanPayToggle;

    protected SalesMemberPanel salesMemberPanel;

    JPanel memberOnceCarrdPanel = new JPanel();

    private KeyboardDialog keyboardDialog;

    private final Logger log = LoggerFactory.getLogger(getClass());

    private OrderInfoDto orderInfo;

    private List<OrderItemDto> orderItems;

    protected JPanel weightPanel;

    protected ActionListener itemOperateAction = new ItemOperateAction();

    /**
     * Weight info is read from the table now and shown later on the event thread. It stays empty
     * when there is no weight panel or the table has no rows.
     */
    private void minScreen() {
        WeightInfoDto weightInfoDto = new WeightInfoDto();
        if (weightPanel != null && tbOrderItem.getRowCount() > 0) {
            weightInfoDto.setVisable(ConfigProperties.isUsingElectronicScale());
            OrderItemDto itemDto = tbOrderItem.getSelectedEntity();
            if (itemDto != null) {
                weightInfoDto.setName(itemDto.getCommodityName());
                weightInfoDto.setAmount(itemDto.getTotalAmount().toString());
                weightInfoDto.setPrice(itemDto.getFinalPrice().toString());
                weightInfoDto.setWeight(itemDto.getTotalQuantity().toString());

                if (itemDto.getCommodity() != null) {
                    weightInfoDto.setWeightCommodity(itemDto.getCommodity().isWeighOrCountCommodity());
                }
            }
        }
        SwingUtilities.invokeLater(() -> doMinScreen(weightInfoDto));
    }

    /**
     * With no current order, nothing is shown. An order without a code is shown as priceKey, "-".
     */
    private void doMinScreen(WeightInfoDto weightInfoDto) {
        if(orderInfo == null){
            return;
        }
        MemberInfoDto memberInfoDto = null;
        if(salesMemberPanel!=null){
            memberInfoDto=salesMemberPanel.getMemberInfoDto();
        }

        Player.openMinScreen(orderItems, Utils.isEmpty(orderInfo.getOrderCode())?priceKey:orderInfo.getOrderCode(), lblOrderAmount.getText(), weightInfoDto, memberInfoDto);
    }

    /**
     * The commodity is deep-copied so the barcode override changes only the printed copy, never
     * the order item. isElectronicScale is unboxed and must not be null.
     */
    private void weightLabelPrint(OrderItemDto orderItem, Boolean isElectronicScale) {
        ThreadTool.execute(() -> {
            Commodity commodity = Utils.deepCopy(orderItem.getCommodity(), Commodity.class);
            if(isElectronicScale){
                commodity.setBarCode(orderItem.getRemark());
            }
            Print.weightLabelPrint(commodity, orderItem.getActualPrice(), orderItem.getQuantity(), isElectronicScale);
        });
    }

    /**
     * Same copy-then-override rule as weightLabelPrint; printing runs off the event thread.
     */
    private void printCommodityLabel(OrderItemDto orderItem, Boolean isElectronicScale) {
        ThreadTool.execute(() -> {
            Commodity commodity = Utils.deepCopy(orderItem.getCommodity(), Commodity.class);
            if(isElectronicScale){
                commodity.setBarCode(orderItem.getRemark());
            }
            Print.commodityLabelPrint(commodity, orderItem.getActualPrice(), orderItem.getQuantity(), isElectronicScale);
        });

    }

    /**
     * State "1" is dropped when the display-sales setting is ONE. The check on
     * CheckoutDialog.sourcesOrderInfo runs on the event thread at send time, so nothing is sent
     * while a checkout dialog has a source order.
     */
    private synchronized void clientDisplay(String state, String data) {
        if (Utils.ONE.equals(ConfigProperties.getDisplaySalesShow()) && "1".equals(state)) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (CheckoutDialog.sourcesOrderInfo == null) {
                ClientDisplay.sendData(data, state);
            }
        });
    }

    /**
     * Resets both labels to 0.00 before hiding, so a later show never displays stale values.
     */
    protected void hideIncomeAndChange() {
        lblIncome.setText(income + ": 0.00");
        lblChange.setText(change + ": 0.00");
        incomeAndChangePanel.setVisible(false);
    }

    /**
     * Panel visibility follows the previous-order setting right away. Labels update later on the
     * event thread, and the previous-order text is built from the freshly set labels.
     */
    protected void showIncomeAndChange(BigDecimal incomeValue, BigDecimal changeValue) {
        boolean salesShowPreviousOrder = ConfigProperties.isSalesShowPreviousOrder();
        incomeAndChangePanel.setVisible(salesShowPreviousOrder);
        if (salesShowPreviousOrder)
            SwingUtilities.invokeLater(() -> {
                lblIncome.setText(income + ": " + Utils.formatMoney(incomeValue));
                lblChange.setText(change + ": " + Utils.formatMoney(changeValue));
                lblPreviousOrder.setText("上一单" + lblIncome.getText() + lblChange.getText());
                lblPreviousOrder.setVisible(salesShowPreviousOrder);
                incomeAndChangePanel.updateUI();
            });
    }


    /**
     * A match also triggers the noBarCodeCommodity action as a side effect.
     */
    private boolean isNoBarCodeCommodity(String query) {
        if (GetSqlite.getInstance().getCommodityService().isNoBarCodeCommodity(query)) {
            doAction("noBarCodeCommodity");
            return true;
        }
        return false;
    }

    @Override
    public void bindListener() {
        txtCommoditySearch.addKeyListener(keyListener);

        // Debounce: each edit restarts the static timerInput, so the search runs once, 500 ms
        // after the last keystroke. Only active when input mode is ONE or the panel style is above
        // 0.
        txtCommoditySearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                if (Utils.ONE.equals(Config.getSalesPanelInput()) || Config.getSalesPanelStyle() > 0) {

                    int delay = 500; //milliseconds
                    ActionListener taskPerformer = new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // A Swing Timer repeats by default; stopping it here makes each
                            // debounce fire once.
                            if (timerInput != null)
                                timerInput.stop();
                            updateCommodityInfo(getSearchInputText());
                        }
                    };
                    if (timerInput != null)
                        timerInput.stop();
                    timerInput = new Timer(delay, taskPerformer);
                    timerInput.start();
                }
            }
        });

        lblEmployeeName.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doAction("salesperson");
            }
        });
        memberOnceCarrdPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                MemberOnceCardListDialog.loadDialog("", salesMemberPanel.getMemberInfoDto().getMemberId(), onceCard -> {
                    //回调函数
                    if (onceCard != null) {
                        Commodity commodity = null;
                        try {
                            // A bad project code or a failed lookup is swallowed and leaves
                            // commodity null, which then shows the not-found message.
                            commodity = GetSqlite.getInstance().getCommodityService().selectByMerchantId(Long.valueOf(onceCard.getProjectCode()));
                        } catch (Exception ignored) {
                        }
                        if (commodity == null) {
                            MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
                        }
                        addOrderCommodity(commodity);
                    }
                });
            }
        });
        btnCheckout.addActionListener(itemOperateAction);

        btnPreinstallToggle.setStatus(ConfigProperties.isPreinstall());
        btnPreinstallToggle.addActionListener(preInstallAction);

        btnScanPayToggle.setStatus(ConfigProperties.isScanPay());
        btnScanPayToggle.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SCAN_PAY, btnScanPayToggle.isOFF() + ""));

        lblKeyboard.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The search runs on the event thread after the on-screen keyboard returns its
                // text.
                keyboardDialog = KeyboardDialog.loadDialog(txtCommoditySearch, txt -> SwingUtilities.invokeLater(SalesPanel.this::doSearchAction));
            }
        });

        //绑定快捷键
        HotKeyConfig.bindHotKey(tbOrderItem);
        //窗口激活时搜索框保持焦点
        int delay = 1000; //milliseconds
        // This timer repeats every 1000 ms and pulls focus back to the search box while the main
        // frame is active.
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (MainFrame.getInstance().isActive()) {
                    txtCommoditySearch.requestFocusInWindow();
                }
            }
        };
        // timerFoucus is static, so the old timer is stopped first; otherwise a second
        // bindListener call would leave two timers running.
        if (timerFoucus != null) {
            timerFoucus.stop();
        }
        timerFoucus = new Timer(delay, taskPerformer);
        timerFoucus.start();

        KeyStroke ctrlR = KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK);
        // WHEN_IN_FOCUSED_WINDOW lets Ctrl+R work whichever child of the window has focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlR, "simulateCashFallback");
        getActionMap().put("simulateCashFallback", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSimulateCash();
            }
        });
    }


    /**
     * Quick add only runs when enabled and the query is 5 to 13 characters long; for example a
     * 13-digit barcode is accepted and a 14-digit one is not.
     */
    private boolean searchRemoteCommodity(String query) {
        if (!ConfigProperties.isQucikAddCommodity()) {
            return false;
        }
        if (Utils.isEmpty(query) || query.length() < 5 || query.length() > 13) {
            return false;
        }
        ConfirmAddCommodityDialog.load(new ICall() {
            @Override
            public void call() {
                //根据条形码，搜索线上商品信息
                ServiceResult<Commodity> result = GetSqlite.getInstance().getCommodityService().searchRemote(query);
                Commodity commodity = new Commodity();
                if (!result.isFailure() && result.getResult() != null) {
                    commodity = result.getResult();
                }
                commodity.setBarCode(query);
                // A non-null, non-zero id means the remote lookup found a known commodity, which
                // is added directly. Otherwise the add dialog opens on the event thread with a
                // deep copy that already holds the barcode.
                if (commodity.getId() != null && commodity.getId() != 0) {
                    addOrderCommodity(commodity);
                    return;
                }
                Commodity deepCopy = Utils.deepCopy(commodity, Commodity.class);
                SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(deepCopy, value -> addOrderCommodity(value)));
            }
        });
        return true;
    }


    /**
     * The finally block calls Work.unLockCheckout on every return path, including the early
     * returns before Work.lockCheckout is reached.
     */
    private boolean doPayAction(boolean flag, String payCode) {
        try {
            //前置检查
            if (btnScanPayToggle.isOFF()) {
                log.debug("scanPayBtn is off");
                return false;
            }
            if (!flag) {
                return false;
            }
            Work.lockCheckout();
            //存入订单
            if (!downOrder()) {
                return false;
            }
            //从数据库查询订单信息 是否作废了
            ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(this.orderInfo.getId());
            if (!orderInfoResult.isSuccess()) {
                return false;
            }
            OrderInfoDto orderInfo = orderInfoResult.getResult();
            // Only an order whose status equals Utils.ZERO may be paid; any other status shows a
            // message and stops before a payment dialog opens.
            if (Utils.ZERO.compareTo(orderInfo.getOrderStatus()) != 0) {
                MessageDialog.show(MessageConstant.MSG_ORDER_STATUS_ABNORMAL);
                return false;
            }
            // wipeAmount stays zero unless all four wipe-zero conditions hold, and it is written
            // to the order in both cases.
            BigDecimal wipeAmount = BigDecimal.ZERO;
            if (Config.isWipeZero() && Utils.greaterZero(orderInfo.getTotalAmount()) && ConfigProperties.isSalesWipeZero() && Utils.ZERO.equals(orderInfo.getOrderType())) {
                BigDecimal after = GetSqlite.getInstance().getOrderService().wipeZero(orderInfo.getTotalAmount());
                wipeAmount = GetSqlite.getInstance().getOrderService().wipeAmount(orderInfo.getTotalAmount(), after);
                // The total is replaced by the wiped value before any payment dialog is shown, so
                // every provider charges the reduced amount.
                orderInfo.setTotalAmount(after);
            }
            orderInfo.setRWipeAmount(wipeAmount);

            //会员信息
            MemberInfoDto memberInfoDto = salesMemberPanel.getMemberInfoDto();

            // payConfig picks the payment dialog: 0, 1, 2, 3, 4, 5 and 7 each have a branch, and
            // any other value shows the configure-online-payment message and returns false.
            Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();

            BaseDto baseDto = null;
            if (payConfig.compareTo(Utils.ZERO) == 0) {
                baseDto = SaoBeiScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
                if (baseDto.isSuccess() && memberInfoDto != null) {
                    memberInfoDto.setPayOpenid(baseDto.getData());
                    orderInfo.setMember(memberInfoDto);
                } else if (BaseDto.MEMBER_CODE == baseDto.getCode()) {
                    MemberInfoDto infoDto = JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    boolean b = downOrder();
                    if (b) {
                        JSONObject doMemberPay = doMemberPay(false);
                        String returnCode = doMemberPay.getString("returnCode");
                        if ("ok".equals(returnCode)) {
                            successOrder(orderInfo,"会员支付");
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
            } else if (payConfig.compareTo(Utils.ONE) == 0) {
                baseDto = LeshuaScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Utils.TWO.compareTo(payConfig) == 0) {
                baseDto = UnionScanPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Integer.valueOf(3).equals(payConfig)) {
                // 设备支付
                List<OrderItemDto> orderItems = orderInfo.getOrderItems();
                baseDto = DevicePayDialog.loadDialog(orderInfo.getTotalAmount(), payCode, orderItems);
            } else if (Integer.valueOf(4).equals(payConfig)) {
                // 随行付
                baseDto = SuixingPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode, this.orderItems);
                if (baseDto.isSuccess() && memberInfoDto != null) {
                    memberInfoDto.setPayOpenid(baseDto.getData());
                    orderInfo.setMember(memberInfoDto);
                }
                // Unlike the payConfig 0 branch, this is a separate if, so the member check runs
                // even after the success check above.
                if (BaseDto.MEMBER_CODE == baseDto.getCode()) {
                    MemberInfoDto infoDto = JSON.parseObject(baseDto.getMsgString(), MemberInfoDto.class);
                    salesMemberPanel.addMemberInfo(infoDto);
                    boolean b = downOrder();
                    if (b) {
                        JSONObject doMemberPay = doMemberPay(false);
                        String returnCode = doMemberPay.getString("returnCode");
                        if ("ok".equals(returnCode)) {
                            successOrder(orderInfo,"会员支付");
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                }
            } else if (Integer.valueOf(5).equals(payConfig)) {
                baseDto = BichengPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else if (Integer.valueOf(7).equals(payConfig)) {
                baseDto = AllinPayDialog.loadDialog(orderInfo.getTotalAmount(), payCode);
            } else {
                MessageDialog.show(MessageConstant.MSG_CONFIGURE_ONLINE_PAYMENT);
                return false;
            }
            // Any provider failure, except the member-code path that returned already, shows the
            // provider message and leaves the order unpaid.
            if (!baseDto.isSuccess()) {
                MessageDialog.show(baseDto.getMsgString());
                log.error("快捷支付异常:" + baseDto.getMsgString());
                return false;
            }

            MemberOrderDto memberOrderDtoScan = null;
            //将支付返回取到的支付信息保存
            JSONObject jsonObject = GetSqlite.getInstance().getOrderService().onlinePaymentOrder(orderInfo, PaymentType.SAOBEI_PAY, baseDto, memberOrderDtoScan);

            String returnCode = jsonObject.getString("returnCode");
            String message = jsonObject.getString("message");
            if (!"ok".equals(returnCode)) {
                MessageDialog.show(message);
                log.error("快捷支付异常:" + message);
                return false;
            }
            // Once cards are settled before newOrder, which resets the current order, so they
            // still see this order's items.
            checkOutOnceCard(orderInfo);
            VoiceTools.speakingCheckout(String.format("扫码支付收款%s元", orderInfo.getTotalAmount().stripTrailingZeros().toPlainString()));
            newOrder();
            // Income is shown as the total amount, after any wipe-zero.
            showIncomeAndChange(orderInfo.getTotalAmount(), orderInfo.getRSmallChange());
            return true;
        } finally {
            Work.unLockCheckout();
        }
    }

    /**
     * Same tail as a successful doPayAction, used by the member-payment paths.
     */
    private void successOrder(OrderInfoDto orderInfo,String payName) {
        checkOutOnceCard(orderInfo);
        VoiceTools.speakingCheckout(String.format("%s支付收款%s元", payName,orderInfo.getTotalAmount().stripTrailingZeros().toPlainString()));
        newOrder();
        showIncomeAndChange(orderInfo.getTotalAmount(), orderInfo.getRSmallChange());
    }

    /**
     * Only commodities flagged as weigh-or-count are kept. Exactly one is added directly; zero or
     * several go to the selection dialog, whose result is returned.
     */
    private boolean isElectronicScaleBarcode(String query) {
        ServiceResult<ElectronicScaleDataDto> electronicScaleDataResult = GetSqlite.getInstance().getElectronicScaleDataService().parseElectronicScaleBarCode(query);
        if (electronicScaleDataResult.isFailure()) {
            return false;
        }
        ElectronicScaleDataDto electronicScaleDataDto = electronicScaleDataResult.getResult();
        ServiceResult<List<Commodity>> commodityResult = GetSqlite.getInstance().getCommodityService().searchByBarCode(electronicScaleDataDto.getBarCode());
        if (commodityResult.isFailure()) {
            return false;
        }
        List<Commodity> commodityList = commodityResult.getResult().stream().filter(c -> c.isWeighOrCountCommodity()).collect(Collectors.toList());
        if (commodityList.size() == 1) {
            Commodity commodity = commodityList.get(0);
            return addOrderItem(electronicScaleDataDto, commodity);
        }
        return SearchCommodityDialog.loadDialog(commodityList, selectedList -> {
            for (Commodity commodity : selectedList) {
                addOrderItem(electronicScaleDataDto, commodity);
            }
            return true;
        });
    }
}

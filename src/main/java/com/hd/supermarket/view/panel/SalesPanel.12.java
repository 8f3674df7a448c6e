package com.hd.supermarket.view.panel;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.task.Work;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.CheckoutDialog;
import com.hd.supermarket.view.dialog.DeleteOrderDialog;
import com.hd.supermarket.view.dialog.DiscountNumberDialog;
import com.hd.supermarket.view.dialog.LockScreenDialog;
import com.hd.supermarket.view.dialog.OrderListDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

/**销售界面*/
public class SalesPanel extends JPanel implements ILoad, IBindListener {
    private static String mergeItem = "合并同类";
    private static String prePackagingMode = "预包装模式";
    private static String deleteOrder = "删单";
    private static String inputAllDiscount = "输入整单折扣";
    private static String inputBathQuantity = "请输入数量倍数";
    private static String inputNoBarCodePrice = "输入无码商品价格";
    private static String inputDiscount = "请输入单项折扣";

    /**
     * Shared by all panels as refund mode. It skips stock checks, forces edit-price setting 2,
     * gives split once-card rows sales type 2 and blocks holding orders.
     */
    private static boolean isChargeback = false;
    private JPanel operateButtonPanel;
    protected static JItemsTable tbOrderItem;
    private JPlaceholderText txtCommoditySearch;
    private com.hd.supermarket.swing.JButton btnMergeItem;
    private com.hd.supermarket.swing.JButton btnPrePackagingMode;
    protected SalesMemberPanel salesMemberPanel;
    /**模拟收银模式*/
    public static volatile boolean simulateCashMode = false;//是否进入模拟收银模式

    protected JLabel lblWeight;
    protected String weightText;
    /**
     * Once-card id to the uses this order consumes on that card. It is filled by quantity edits
     * and cleared by row deletes.
     */
    Map<Integer, BigDecimal> onceCardProjectUsedMap = new HashMap<>();
    private final Logger log = LoggerFactory.getLogger(getClass());
    private OrderInfoDto orderInfo;
    private List<OrderItemDto> orderItems;
    private List<OrderItemDto> orderItemsDeleted;
    private OrderDiscountDetailDto overallDiscount;

    JPanel otherOperateButtonPanel;

    /**按钮事件*/
    protected void doAction(String commond) {
        hideIncomeAndChange();
        if (commond.equals("more")) {
            //切换更多按钮
            if (otherOperateButtonPanel.isVisible()) {
                showOperateButtonPanel();
            } else {
                showOperateButtonFullPanel();
            }
            return;
        }

        if (commond.equals("simulateCash")) {
            //模拟现金收款按钮
            toggleSimulateCash();
            return;
        }
        if (commond.equals("switchPanelStyle")) {
            //切换销售界面样式
            switchSalesPanelStyle();
            return;
        }

        if (otherOperateButtonPanel.isVisible()) {
            //收起按钮
            showOperateButtonPanel();
        }

        // The row index is read once, before any dialog opens, and every callback below reuses it.
        // The callbacks assume the table rows and the orderItems list still line up when they run.
        // -1 means no row is selected.
        final int selectedRow = tbOrderItem.getSelectedRow();

        switch (commond) {
            case "windowMin" -> NavigationPanel.getInstance().doWindowMin();
            case "dataChange" -> NavigationPanel.getInstance().doDataChange();
            case "openMoneyBox" -> {
                PrintBox.openBox();
                //添加开钱箱操作日志
                GetSqlite.getInstance().getOperateLogService().orderOperate("开钱箱", 0L, "销售界面手动打开钱箱");
            }
            case "shiftChange" -> NavigationPanel.getInstance().doShiftChange();
            case "prePrintOrder" -> {
                // Pre-printing needs at least one item. A null item list prints nothing.
                if(orderInfo.getOrderItems() != null && orderInfo.getOrderItems().size() > 0){
                    //预打印小票
                    Print.receiptPrint(orderInfo, true, true);
                }
            }
            case "help"->{
                // 设置帮助弹窗显隐
                boolean visible = operateButtonPanel.isVisible();
                if (visible) {
                    showOperateButtonMinPanel();
                } else {
                    showOperateButtonPanel();
                }
                // Stores the new visibility, which is the opposite of the state read above, as
                // "true" or "false".
                ConfigProperties.setString(ConfigProperties.SALES_PANEL_HELP_SHOW, String.valueOf(!visible));
            }

            case "btnCheckout" -> {
                try {
                    //结算按钮
                    // 如果当前是预打包模式
                    Boolean packagingMode = ConfigProperties.getPrePackagingMode();
                    // Pre-packaging mode blocks checkout outright. Simulated checkout is then
                    // tried before any lock or save.
                    if (packagingMode) {
                        MessageDialog.show(prePackagingMode + "已经开启");
                        return;
                    }

                    if (simulateCashMode) {
                        //如果是模拟收银模式，自动点击现金支付按钮
                        doSimulateCheckout("cash");
                        return;
                    }

                    // The checkout lock is taken only just before saving. The early returns above
                    // still run the finally block, so unlock and initLock always run, even when
                    // the lock was never taken.
                    Work.lockCheckout();
                    //保存订单，弹出结算窗口
                    if (downOrder()) {
                        // A null result means the checkout dialog closed unpaid, and the current
                        // order stays open. A paid result starts a new order and shows the amount
                        // received and the change.
                        CheckoutDialog.loadDialog(orderInfo.getId(), orderInfoDto -> {
                            if (orderInfoDto == null) return;
                            newOrder();//开始新订单
                            showIncomeAndChange(orderInfoDto.getRPaymentAmount(), orderInfoDto.getRSmallChange());
                        });
                        minScreen();
                    }
                }finally {
                    Work.unLockCheckout();
                    Work.initLock();
                }
            }
            case "allDiscount" -> {
                //整单折扣;
                if(isNotOverallDiscount()){
                    if (selectedRow > -1) {
                        //单品折扣
                        OrderItemDto selectItem = orderItems.get(selectedRow);
                        // The dialog starts at 100, meaning no discount. A null result is a
                        // cancel, and returning TRUE lets the dialog close without changes.
                        SwingUtilities.invokeLater(() -> DiscountNumberDialog.loadDialog(inputDiscount, true,
                                new BigDecimal("100"),
                                value -> {
                                    if (value == null) {
                                        return Boolean.TRUE;
                                    }
                                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                                        MessageDialog.show(MessageConstant.MSG_MUST_GREATER_ZERO);
                                        return false;
                                    }
                                    //负数折扣按整单折扣处理
                                    if (!Utils.greaterZero(value)) {
                                        boolean costLimit = costLimits(orderItems, value.multiply(new BigDecimal(-1)));
                                        if (!costLimit) {
                                            return false;
                                        }
                                        if (costLimit) {
                                            return doAllDiscount(value.multiply(new BigDecimal(-1)));
                                        }
                                    }
                                    // The percent is kept between 0 and the configured maximum
                                    // discount before the permission check sees it.
                                    value = Utils.range(BigDecimal.ZERO, value, ConfigProperties.getMaxDiscount());
                                    if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkDiscount, value, selectItem)) {
                                        return false;
                                    }
                                    //校验商品是否允许打折
                                    if (selectItem.isNoDiscount()) {
                                        MessageDialog.show("商品不允许打折");
                                        return false;
                                    }
                                    // The cost check runs on a copy, so a rejected discount leaves
                                    // the real row untouched. The percent is turned into a factor
                                    // rounded to 2 places. For example, 88 gives 0.88 and 87.5
                                    // gives 0.88 (0.875 half up), so 10.00 becomes 8.8000.
                                    OrderItemDto orderItemDto = Utils.deepCopy(selectItem, OrderItemDto.class);
                                    orderItemDto.setOriginalPrice(selectItem.getOriginalPrice().multiply(value.divide(BigDecimal.valueOf(100L), 2, BigDecimal.ROUND_HALF_UP)));
                                    //折扣后需要校验提成是否大于0
                                    boolean costLimit = costLimit(orderItemDto);
                                    if (!costLimit) {
                                        return false;
                                    }
                                    //记录商品折扣
                                    OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                    discountDetail.setTypeId(DiscountType.ITEM_MANUAL_DISCOUNT.getId());
                                    discountDetail.setValue(value);
                                    discountDetail.setOrderItemId(selectItem.getId());
                                    discountDetail.setCreateTime(new Date());
                                    discountDetail.setDeleted(Boolean.FALSE);
                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                    calculationOrder();
                                    SwingUtilities.invokeLater(() -> {
                                        tbOrderItem.refresh();
                                        tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                        minScreen();
                                    });
                                    //保存操作日志
                                    String remark = createRemark(orderInfo, selectItem);
                                    remark += "折扣: " + value + "%";
                                    GetSqlite.getInstance().getOperateLogService().orderOperate("单品折扣", orderInfo.getAuthorizerId(), remark);
                                    return Boolean.TRUE;
                                }));
                    } else {
                        SwingUtilities.invokeLater(()-> JNumberDialog.loadDialog(inputAllDiscount, true,
                                new BigDecimal("100"),
                                value -> {
                                    if (value.compareTo(BigDecimal.ZERO) == 0) {
                                        MessageDialog.show(MessageConstant.MSG_MUST_GREATER_ZERO);
                                        return false;
                                    }
                                    return doAllDiscount(value);
                                }));
                    }
                }else{
                    overallDiscount = null;
                    refreshComponent("overallDiscount");
                }
            }
            case "salesperson" -> {
                //营业员
                SwingUtilities.invokeLater(()-> doSalespersonAction(selectedRow));
            }
            case "lockScreen" -> {
                //锁屏
                SwingUtilities.invokeLater(LockScreenDialog::loadDialog);
            }
            case "mergeItem"->{
                // 单品合并
                Boolean mergeItem = ConfigProperties.getConsumeMergeItem();

                Boolean changeMerge = !mergeItem;
                ConfigProperties.setString(ConfigProperties.CONSUME_MERGE_ITEM, changeMerge.toString());

                // 设置按钮样式
                btnMergeItem.setBackground(Utils.ternaryOperator(mergeItem,
                        ColorConfig.salesPanelBtn.backgroundColor,
                        ColorConfig.salesPanelBtn.selectedBackgroundColor));
            }
            case "prePackagingMode"->{
                // 预打包模式
                Boolean mode = ConfigProperties.getPrePackagingMode();
                Boolean changeMode = !mode;
                ConfigProperties.setString(ConfigProperties.SALES_PRE_PACKAGING_MODE, changeMode.toString());
                // 设置按钮样式
                btnPrePackagingMode.setBackground(Utils.ternaryOperator(mode,
                        ColorConfig.salesPanelBtn.backgroundColor,
                        ColorConfig.salesPanelBtn.selectedBackgroundColor));
                // 显示预打包模式状态
                NavigationPanel.getInstance().doShowPrePackagingMode(changeMode);
            }
            case "aiServer"->{
                // 检查是否开启ai
                boolean openAI = ConfigProperties.isSFAIOpen();
                if (!openAI) {
                    MessageDialog.show("设置-收银外设-串口电子秤中未开启AI");
                    return;
                }

                // 初始化ai并激活
                Integer rs = 0;
                // Initialisation runs only while the scale server is inactive. Result 1 stops with
                // a message, and result 2 runs AI init and then shop activation, each needing
                // status 0. Any other result goes straight to SFActivate.
                if (!SFScaleServer.isActive) {
                    Integer initRs = SFScaleServer.init();
                    if (1 == initRs) {
                        MessageDialog.show("AI 程序未启动");
                        return;
                    } else {
                        if (2 == initRs) {
                            // 初始化
                            JSONObject initResp = SFScaleServer.initAI();
                            rs = initResp.getInteger("status");
                            if (0 != rs) {
                                MessageDialog.show(initResp.getString("message"));
                                return;
                            }

                            String sfShopCode = ConfigProperties.getSFShopCode();
                            String sfActivationCode = ConfigProperties.getSFActivationCode();
                            JSONObject actJsonObj = SFScaleServer.activation(
                                    Session.currentSession().getShopEntity().getName(),
                                    Session.currentSession().getShopEntity().getCode(),
                                    sfShopCode,
                                    sfActivationCode
                            );
                            rs = actJsonObj.getInteger("status");
                            if (0 != rs) {
                                MessageDialog.show(actJsonObj.getString("message"));
                                return;
                            }
                        }
                    }
                }

                // 激活
                SFActivate();
            }
            case "reservation" -> {
                //预约，暂无操作
            }
            case "addCommodity" -> {
                //添加商品
                log.debug("addCommodity");
                AddCommodityDialog.loadDialog(null,
                        this::addOrderCommodity);
            }
            case "noBarCodeCommodity" -> {
                //无码商品
                log.debug("noBarCodeCommodity");
                Boolean isValidWeight = false;
                // With a scale and a weight above zero after 3-place rounding, a no-barcode item
                // is added at unit price 1 without asking for a price. A reading such as 0.0004
                // rounds to 0.000 and opens the price dialog instead.
                if (ConfigProperties.isUsingElectronicScale() && weightText != null) {
                    BigDecimal weight = Utils.parseBigDecimal(weightText).setScale(3, BigDecimal.ROUND_HALF_UP);
                    if (Utils.greaterZero(weight)) {
                        isValidWeight = true;
                    }
                }

                if (isValidWeight) {
                    addNoBarGoods(BigDecimal.ONE, true);
                    showWeight();
                } else {
                    SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(inputNoBarCodePrice, false, true,
                            BigDecimal.ONE, numberDecimalDto -> {
                                if (numberDecimalDto == null) return Boolean.FALSE;
                                BigDecimal value = numberDecimalDto.getPrice();
                                Boolean isSelect = numberDecimalDto.getIsSelect();
                                if (!Utils.greaterZero(value)) {
                                    MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE.concat(MessageConstant.MSG_MUST_GREATER_ZERO));
                                    return false;
                                }
                                //校验价格合法性
                                if (!Utils.checkPrice(value)) {
                                    MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                    return false;
                                }
                                // The price must be above zero and pass the price range check. The
                                // dialog's selection flag is passed on unchanged.
                                addNoBarGoods(value, isSelect);
                                return Boolean.TRUE;
                            }));
                }
            }
            case "reprint" -> {
                //最近小票重打
                if (PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsReprint)) {
                    Example example = new Example(OrderInfo.class);
                    // Lists paid orders (status 1) from midnight today onward, newest first.
                    // Midnight comes from re-parsing today's date with the day-only pattern and is
                    // compared as epoch milliseconds.
                    example.and().orEqualTo("orderStatus", 1);
                    example.and().andGreaterThanOrEqualTo(
                            "paymentTime",
                            DateUtils.dateStrToDate(
                                    DateUtils.nowDate(),
                                    "yyyy-MM-dd").getTime());
                    example.orderBy("paymentTime").desc();
                    List<OrderInfo> orderInfos = GetSqlite.getInstance().getOrderInfoService().selectByExample(example);
                    SwingUtilities.invokeLater(() -> OrderListDialog.loadDialog(orderInfos,
                            value -> {
                                //查询打印队列消息表
                                boolean result = GetSqlite.getInstance().getPrintListService().printReceipt(value.getId(), true);
                                if (!result) {
                                    //查询订单商品表
                                    OrderInfoDto selectedEntity = Utils.deepCopy(value, OrderInfoDto.class);
                                    OrderItem queryEntity = new OrderItem();
                                    queryEntity.setOrderId(value.getId());
                                    queryEntity.setDeleted(false);
                                    List<OrderItem> orderItemList = GetSqlite.getInstance().getOrderItemService().select(queryEntity);
                                    PaymentRecord paymentRecord = new PaymentRecord();
                                    // Payment records are keyed by the order code parsed as a
                                    // long, so a non-numeric order code throws here.
                                    paymentRecord.setSourceId(Long.parseLong(value.getOrderCode()));
                                    paymentRecord.setDeleted(false);
                                    List<PaymentRecord> paymentRecordList = GetSqlite.getInstance().getPaymentRecordService().select(paymentRecord);
                                    List<OrderDiscountDetailDto> orderDiscountDetailDtoList = GetSqlite.getInstance().getOrderDiscountDetailService().selectByOrderCode(value.getOrderCode());
                                    selectedEntity.setOrderItems(Utils.copyProperties(orderItemList, OrderItemDto.class));
                                    selectedEntity.setPaymentRecords(paymentRecordList);
                                    selectedEntity.setDiscountDetails(orderDiscountDetailDtoList);
                                    //打印小票
                                    Print.receiptPrint(selectedEntity, GetSqlite.getInstance().getOrderService().getMemberInfo(selectedEntity), false, true);
                                }
                            }));
                }
            }
            case "batchQuantity" -> {
                //批量数量

                SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(inputBathQuantity, false,
                        BigDecimal.ZERO,
                        value -> {
                            if (value == null) {
                                return Boolean.TRUE;
                            }

                            if (!Utils.greaterZero(value)) {
                                MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                                return false;
                            }
                            for (OrderItemDto orderItemDto : orderItems) {
                                orderItemDto.setActualQuantity(orderItemDto.getActualQuantity().multiply(value));
                            }
                            calculationOrder();
                            SwingUtilities.invokeLater(() -> {
                                tbOrderItem.refresh();
                                // The selection is restored only when a row was selected before
                                // the dialog opened.
                                if(selectedRow > -1){
                                    tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                }
                                minScreen();
                            });
                            return Boolean.TRUE;
                        }));
            }
            case "chargeback" -> {
                doChargeback(null);
            }
            default -> {
                // With no row selected, only holding (which here opens the held-order list) and
                // deleting (which here only clears member info) do anything. Row commands fall
                // through silently.
                if (selectedRow == -1) {
                    switch (commond) {
                        case "hangOrder" -> SwingUtilities.invokeLater(() -> {
                            OrderListDialog.loadDialog(value -> {
                                ServiceResult<OrderInfoDto> orderInfoResult = GetSqlite.getInstance().getOrderService().findOrderInfoDto(value.getId());
                                if (orderInfoResult.isSuccess()) {
                                    loadOrder(orderInfoResult.getResult());
                                    clientDisplay("2", String.valueOf(orderInfoResult.getResult().getTotalAmount()));
                                }
                                // The held order is shown on the customer display with code 2 and
                                // its total. The panel is minimised even when loading fails.
                                minScreen();
                            });
                            refreshHangOrderNum();//刷新挂单数量
                        });
                        case "deleteOrder" -> {
                            //清空会员信息
                            salesMemberPanel.deleteMemberInfo();
                        }
                    }
                } else {

                    // The selected table row is used directly as an index into orderItems.
                    OrderItemDto selectItem = orderItems.get(selectedRow);
                    switch (commond) {
                        case "quantity" -> {
                            //数量
                            if (selectItem.isGiveDiscount()) {
                                MessageDialog.show("赠送促销，不能修改数量");
                                return;
                            }
                            if (selectItem.isSaleDiscount()) {
                                MessageDialog.show("换购促销，不能修改数量");
                                return;
                            }
                            // For weighed goods on a scale, the weight is re-read from the label
                            // and rounded to 3 places. If it differs from the row's total
                            // quantity, it replaces the gift quantity on gift rows or the sale
                            // quantity on other rows, and no dialog opens. BigDecimal.equals also
                            // compares scale, so 1.5 and 1.500 count as different and the weight
                            // is written back.
                            if(selectItem.getCommodity() != null && selectItem.getCommodity().isWeighCommodity() && ConfigProperties.isUsingElectronicScale()){
                                try {
                                    if(lblWeight != null){
                                        BigDecimal weight = Utils.parseBigDecimal(lblWeight.getText()).setScale(3, BigDecimal.ROUND_HALF_UP);
                                        if (!Utils.greaterZero(weight)) {
                                            MessageDialog.show("取重异常，请放好商品");
                                            return;
                                        }
                                        if(!weight.equals(selectItem.getTotalQuantity())){
                                            if(selectItem.isGive()){
                                                selectItem.setGiveQty(weight);
                                            }else{
                                                selectItem.setQuantity(weight);
                                            }
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();
                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });
                                            return;
                                        }
                                    }
                                    // Reached when the label is missing or the weight equals the
                                    // current quantity. In continuous weighing (scale style 1)
                                    // manual edits stop here. Otherwise the dialog below opens.
                                    if(ConfigProperties.isScaleStyle1()){
                                        //在连续称重模式，不能修改商品重量
                                        MessageDialog.show("连续取重模式，不能修改商品重量");
                                        return;
                                    }
                                }catch (Exception e){
                                    log.error("修改重量异常", e);
                                }
                            }

                            //修改商品数量
                            SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(getQuantityDialogTitle(selectItem), false, selectItem.getActualQuantity(),
                                    value -> {
                                        if (value == null) {
                                            return Boolean.TRUE;
                                        }
                                        
                                        //校验数量
                                        if (!Utils.greaterZero(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_GREATER_ZERO);
                                            return false;
                                        }
                                        //校验数量合法性
                                        if (!Utils.checkQty(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_QTY_INTERVAL);
                                            return false;
                                        }
                                        //校验批次库存
                                        if (!isChargeback) {
                                            // The stock check runs on a copy whose quantity is the
                                            // change, not the new total. For example, going from 3
                                            // to 5 checks 2, and a reduction checks a negative
                                            // amount. Refund mode skips it.
                                            OrderItemDto temp = Utils.deepCopy(selectItem);
                                            temp.setQuantity(value.subtract(temp.getActualQuantity()));
                                            boolean stockChange = goodsStockChange(temp, false);
                                            if (!stockChange) {
                                                return false;
                                            }
                                        }
                                        //判断是否为次卡项目,且购买数量大于剩余次数
                                        if (selectItem.isOnceCard()) {
                                            if (selectItem.getDiscountDetails() == null || selectItem.getDiscountDetails().isEmpty()) {
                                                MessageDialog.show("数据有误");
                                                return false;
                                            }
                                            // Once-card uses are whole numbers, so intValue
                                            // truncates, e.g. 2.7 becomes 2 and an input below 1
                                            // becomes 0. When the row's remaining uses are fewer,
                                            // the row keeps the limit and the excess goes to a
                                            // copied row. For example, a limit of 3 and an input
                                            // of 5 leave 3 here and put 2 on the new row.
                                            value = new BigDecimal(value.intValue());//次卡按整数次数使用
                                            BigDecimal limitQuantity = selectItem.getOnceCardLimitQuantity();//此行会员可使用的次数
                                            if (limitQuantity != null && (limitQuantity.compareTo(value) < 0)) {
                                                //如果此行次卡可用次数小于购买次数，超出部分拆分为新行
                                                OrderItemDto newItem = Utils.deepCopy(selectItem);
                                                if (isChargeback) {
                                                    newItem.setSalesType(Utils.TWO);
                                                } else {
                                                    newItem.setSalesType(Utils.ZERO);
                                                }
                                                selectItem.setActualQuantity(limitQuantity);//本行可用次数
                                                Integer onceCardId = selectItem.getOnceCardId();
                                                if (Utils.greaterZero(onceCardId)) {
                                                    // Only positive card ids are recorded, and the
                                                    // stored amount is the uses this row consumes. The
                                                    // row-delete action removes the entry again.
                                                    onceCardProjectUsedMap.put(onceCardId, limitQuantity);
                                                }
                                                newItem.setActualQuantity(value.subtract(limitQuantity));//超出的次数
                                                updateMemberOnceCardPanel(false);
                                                //添加超出次数的商品行
                                                addOrderItem(newItem);
                                                return true;
                                            } else {
                                                //否则按用户输入写入次卡
                                                Integer onceCardId = selectItem.getOnceCardId();
                                                if (Utils.greaterZero(onceCardId)) {
                                                    onceCardProjectUsedMap.put(onceCardId, value);
                                                }
                                            }
                                        }


                                        updateMemberOnceCardPanel(false);
                                        //修改数量
                                        selectItem.setActualQuantity(value);

                                        orderInfo.setUpdateOrderItem(selectItem);
                                        calculationOrder();
                                        SwingUtilities.invokeLater(() -> {
                                            tbOrderItem.refresh();

                                            tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                            minScreen();
                                        });
                                        return Boolean.TRUE;
                                    }));
                        }
                        case "amountName" -> {
                            //金额
                            SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog("请输入金额", false, selectItem.getTotalAmount(),
                                    value -> {
                                        //校验金额
                                        if (!Utils.greaterZero(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_GREATER_ZERO);
                                            return false;
                                        }
                                        //校验金额合法性
                                        if (!Utils.checkPrice(value)) {
                                            MessageDialog.show(MessageConstant.MSG_COMMODITY_AMOUNT + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                            return false;
                                        }
                                        selectItem.setEditAmount(value);//记录修改后的金额
                                        //计算新单价
                                        BigDecimal totalDiscountAmount = selectItem.getOriginalPrice().multiply(selectItem.getActualQuantity()).subtract(value);
                                        BigDecimal actualPrice = value.divide(selectItem.getActualQuantity(), 2, BigDecimal.ROUND_HALF_UP);
                                        //判断折扣率
                                        BigDecimal checkValue = selectItem.getOriginalPrice().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : actualPrice.multiply(new BigDecimal(100)).divide(selectItem.getOriginalPrice(),0,BigDecimal.ROUND_HALF_UP);
                                        if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkEditprice, checkValue, selectItem)) {
                                            return false;
                                        }
                                        //修改单价时是否控制不准打折
                                        int editPriceConfig = ConfigProperties.getEditPriceConfig();

                                        // Refund mode forces setting 2, so the no-discount check
                                        // never applies while charging back.
                                        if(isChargeback){
                                            //如果是退货，不判断商品是否允许打折
                                            editPriceConfig = 2;
                                        }

                                        // Setting 0 blocks no-discount items only when the new
                                        // unit price is below the original. Setting 1 blocks them
                                        // for any change. Setting 2, or any other value, skips the
                                        // check.
                                        switch (editPriceConfig) {
                                            case 0 -> {
                                                //原价
                                                if (actualPrice.compareTo(selectItem.getOriginalPrice()) < 0) {
                                                    if (selectItem.isNoDiscount()) {
                                                        //校验商品是否允许打折
                                                        MessageDialog.show("商品不允许打折");
                                                        return false;
                                                    }
                                                }
                                            }
                                            case 1 -> {
                                                //进价
                                                //校验商品是否允许打折
                                                if (selectItem.isNoDiscount()) {
                                                    MessageDialog.show("商品不允许打折");
                                                    return false;
                                                }
                                            }
                                        }

                                        OrderItemDto deepCopy = Utils.deepCopy(selectItem, OrderItemDto.class);
                                        deepCopy.setTotalAmount(value);
                                        deepCopy.setActualPrice(actualPrice);
                                        //降价商品，需要校验提成是否大于0
                                        boolean costLimit = costLimit(deepCopy);
                                        //提成为0不允许修改
                                        if(!costLimit){
                                            return false;
                                        }

                                        OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                        BigDecimal discountAmount = totalDiscountAmount.divide(selectItem.getQuantity(), 2, BigDecimal.ROUND_HALF_UP);
                                        discountDetail.setValue(discountAmount);
                                        discountDetail.setDiscountTotalAmount(totalDiscountAmount);
                                        discountDetail.setDiscountAmount(discountAmount);
                                        discountDetail.setDiscountPrice(actualPrice);
                                        discountDetail.setOriginalPrice(selectItem.getOriginalPrice());
                                        discountDetail.setCostPrice(BigDecimal.ZERO);
                                        discountDetail.setTypeId(DiscountType.EDIT_AMOUNT_DISCOUNT.getId());
                                        discountDetail.setDiscountQuantity(selectItem.getActualQuantity());
                                        // Setting 0 clears earlier discounts and records this one
                                        // whether the price went up or down. It only moves the
                                        // actual price when the new price is not below the
                                        // original. Setting 1 clears and records. Setting 2 only
                                        // sets the actual price. Any other value changes nothing
                                        // here, but the order is still recalculated and logged.
                                        switch (editPriceConfig) {
                                            case 0 -> {
                                                //原价
                                                if (actualPrice.compareTo(selectItem.getOriginalPrice()) >= 0) {
                                                    //新单价不低于原单价，折扣值清零并修改商品单价
                                                    discountDetail.setValue(BigDecimal.ZERO);
                                                    selectItem.setActualPrice(actualPrice);
                                                }
                                                //不管新单价是否大于原单价，清空之前折扣
                                                selectItem.clearDiscountDetail();
                                                //添加此次商品折扣
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            }
                                            case 1 -> {
                                                //进价
                                                //清空之前的折扣
                                                selectItem.clearDiscountDetail();
                                                //添加此次商品折扣
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            }
                                            case 2 -> {
                                                //允许
                                                selectItem.setActualPrice(actualPrice);
                                            }
                                        }

                                        orderInfo.setUpdateOrderItem(selectItem);
                                        calculationOrder();
                                        SwingUtilities.invokeLater(() -> {
                                            tbOrderItem.refresh();

                                            tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                            minScreen();
                                        });
                                        //保存操作日志
                                        String remark = createRemark(orderInfo, selectItem);
                                        remark += "原金额: " + selectItem.getTotalAmount() + "元, 新金额: " + value + "元";
                                        GetSqlite.getInstance().getOperateLogService().orderOperate("改金额", orderInfo.getAuthorizerId(), remark);
                                        return Boolean.TRUE;
                                    }));
                        }
                        case "price" -> {
                            //单价
                            SwingUtilities.invokeLater(() -> {
                                JNumberDialog.loadPriceDialog(getText("inputPrice"),
                                        selectItem.getCommodityId(),
                                        selectItem.getActualPrice(),
                                        numberDecimalDto -> {
                                            if (numberDecimalDto == null) return Boolean.TRUE;
                                            BigDecimal value = numberDecimalDto.getPrice();
                                            Boolean isSelect = numberDecimalDto.getIsSelect();
                                            //校验价格
                                            if (!Utils.greaterZero(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_GREATER_ZERO);
                                                return false;
                                            }
                                            //校验价格合法性
                                            if (!Utils.checkPrice(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_RETAIL_PRICE + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                                return false;
                                            }

                                            // The pre-edit price is stored only on the first price
                                            // edit of this row, and later edits leave it alone.
                                            // The permission value is the new price as a whole
                                            // percent of it, e.g. 8.50 against 10.00 gives 85, and
                                            // it is 0 when the baseline is zero.
                                            if (selectItem.getOriginalPriceBeforEdit() == null) selectItem.setOriginalPriceBeforEdit(selectItem.getOriginalPrice());
                                            BigDecimal checkValue = selectItem.getOriginalPriceBeforEdit().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : value.multiply(new BigDecimal(100)).divide(selectItem.getOriginalPriceBeforEdit(), 0, BigDecimal.ROUND_HALF_UP);
                                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::checkEditprice, checkValue, selectItem)) {
                                                return false;
                                            }
                                            //判断改单价是否控制不准打折
                                            int editPriceConfig = ConfigProperties.getEditPriceConfig();
                                            if(isChargeback){
                                                //如果是退货，不判断商品是否允许打折
                                                editPriceConfig = 2;
                                            }
                                            switch (editPriceConfig) {
                                                case 0 -> {
                                                    //原价
                                                    if (value.compareTo(selectItem.getOriginalPriceBeforEdit()) < 0) {
                                                        if (selectItem.isNoDiscount()) {
                                                            //校验商品是否允许打折
                                                            MessageDialog.show("商品不允许打折");
                                                            return false;
                                                        }
                                                    }
                                                }
                                                case 1 -> {
                                                    //进价
                                                    //校验商品是否允许打折
                                                    if (selectItem.isNoDiscount()) {
                                                        MessageDialog.show("商品不允许打折");
                                                        return false;
                                                    }
                                                }
                                            }

                                            // Before copying, the original price is reset to the
                                            // price recorded before the first edit, so each edit
                                            // starts from that same baseline. For example, with a
                                            // baseline of 10.00, an edit to 12.00 and then one to
                                            // 9.00 both compare against 10.00, never against each
                                            // other.
                                            selectItem.setOriginalPrice(selectItem.getOriginalPriceBeforEdit());
                                            OrderItemDto deepCopy = Utils.deepCopy(selectItem, OrderItemDto.class);
                                            deepCopy.setOriginalPrice(value);
                                            //降价、提价，需要校验提成是否大于0
                                            boolean costLimit = costLimit(deepCopy);
                                            //提成为0不允许修改
                                            if(!costLimit){
                                                return false;
                                            }

                                            //记录商品折扣
                                            OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                            discountDetail.setDiscountPrice(value);
                                            // The discount value is the baseline minus the new
                                            // price, e.g. 10.00 to 8.50 gives 1.50. Raising the
                                            // price makes the value negative until the switch
                                            // below handles it.
                                            discountDetail.setValue(selectItem.getOriginalPriceBeforEdit().subtract(value));
                                            discountDetail.setOriginalPrice(selectItem.getOriginalPrice());
                                            discountDetail.setCostPrice(BigDecimal.ZERO);
                                            discountDetail.setTypeId(DiscountType.EDIT_PRCIE_DISCOUNT.getId());
                                            discountDetail.setDiscountQuantity(selectItem.getActualQuantity());
                                            // Under setting 0, a raise replaces the original price
                                            // and records a zero discount, while a cut keeps the
                                            // baseline and records the difference. Setting 1
                                            // always keeps the baseline and records the
                                            // difference. Setting 2 only replaces the original
                                            // price and records no discount detail.
                                            switch (editPriceConfig) {
                                                case 0 -> {
                                                    //原价
                                                    if (value.compareTo(selectItem.getOriginalPriceBeforEdit()) >= 0) {
                                                        //新单价不低于原单价，折扣值清零并修改商品原价
                                                        discountDetail.setValue(BigDecimal.ZERO);
                                                        selectItem.setOriginalPrice(value);
                                                    }
                                                    //不管新单价是否大于原单价，清空之前折扣
                                                    selectItem.clearDiscountDetail();
                                                    //添加此次商品折扣
                                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                                }
                                                case 1 -> {
                                                    //进价
                                                    //清空之前的折扣
                                                    selectItem.clearDiscountDetail();
                                                    //添加此次商品折扣
                                                    selectItem.overlayAddDiscountDetail(discountDetail);
                                                }
                                                case 2 -> {
                                                    //允许
                                                    selectItem.setOriginalPrice(value);
                                                }
                                            }

                                            orderInfo.setUpdateOrderItem(selectItem);
                                            // The customer display shows the new unit price with
                                            // code 1.
                                            clientDisplay("1", value.toString());
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();

                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });

                                            //保存操作日志
                                            String remark = createRemark(orderInfo, selectItem);
                                            remark += "原价: " + selectItem.getOriginalPriceBeforEdit() + "元, 新价: " + selectItem.getOriginalPrice() + "元";
                                            GetSqlite.getInstance().getOperateLogService().orderOperate("改价", orderInfo.getAuthorizerId(), remark);
                                            // When the cashier also chose to update the product,
                                            // the commodity's stored price is changed too. A
                                            // failure shows its message, and the panel reloads
                                            // either way.
                                            if (isSelect) {
                                                //更新商品原价
                                                ServiceResult result = GetSqlite.getInstance().getCommodityService().updatePrice(selectItem.getCommodityId(), value);
                                                if (result.isFailure()) {
                                                    MessageDialog.show(result.getMsg());
                                                }
                                                getInstance().load();
                                            }
                                            return Boolean.TRUE;
                                        });
                            });
                        }
                        case "deleteRow" -> {
                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsDelOrder)) {
                                return;
                            }
                            // Rows that were already saved get a deleted flag and are kept in
                            // orderItemsDeleted so they can be removed from storage. Rows never
                            // saved are simply dropped.
                            orderItems.remove(selectItem);
                            if (selectItem.getId() != null) {
                                selectItem.setDeleted(Boolean.TRUE);
                                this.orderItemsDeleted.add(selectItem);
                            }


                            //删除次卡项目购买数量
                            onceCardProjectUsedMap.remove(selectItem.getOnceCardId());

                            orderInfo.setUpdateOrderItem(selectItem);

                            //保存操作日志
                            GetSqlite.getInstance().getOperateLogService().orderOperate("删行", orderInfo.getAuthorizerId(), createRemark(orderInfo, selectItem));

                            tbOrderItem.refresh();
                            calculationOrder();
                            SwingUtilities.invokeLater(() -> {
                                tbOrderItem.refresh();

                                if(tbOrderItem.getRowCount() > 0){
                                    // The selection stays at the same index, capped at the new
                                    // last row. For example, deleting row 2 of 3 selects row 1.
                                    int newSelectedRow = Utils.range(0, selectedRow, tbOrderItem.getRowCount()-1);
                                    tbOrderItem.setRowSelectionInterval(newSelectedRow, newSelectedRow);
                                }
                                minScreen();
                            });

                        }
                        case "hangOrder" -> {
                            //挂单
                            if(simulateCashMode){
                                MessageDialog.show("模拟收银模式下不允许挂单（数据不保存）");
                                return;
                            }
                            if(isChargeback){
                                MessageDialog.show(MessageConstant.MSG_CAN_NOT_SAVE_RETURN_ORDER);
                                return;
                            }
                            // An order is not held in simulate mode, in refund mode, or when any
                            // row has a positive return quantity.
                            for (OrderItem orderItem : orderItems) {
                                if(Utils.greaterZero(orderItem.getReturnQty())){
                                    MessageDialog.show(MessageConstant.MSG_CAN_NOT_SAVE_RETURN_ORDER);
                                    return;
                                }
                            }
                            // Only a successful save clears the screen. The customer display is
                            // reset with code 0 and 0.00.
                            if (downOrder()) {
                                MessageDialog.show(getText("hangOrderSuccess"));
                                newOrder();
                                clientDisplay("0", "0.00");
                            }
                        }
                        case "deleteOrder" -> {
                            //删单
                            if (PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getIsDelOrder)) {
                                SwingUtilities.invokeLater(() -> DeleteOrderDialog.loadDialog(orderInfos -> {
                                    //删除会员优惠券品项等信息
                                    salesMemberPanel.deleteMemberInfo();
                                    // Member coupons and items are cleared before the order is
                                    // deleted, and the deletion result decides whether the dialog
                                    // closes.
                                    return deleteOrder();
                                }));
                            }
                        }
                        case "give" -> {
                            // Only rows with sales type 0 can be given away. Gift and other rows
                            // ignore this command.
                            if (Utils.ZERO.compareTo(selectItem.getSalesType()) == 0) {
                                SwingUtilities.invokeLater(() -> JNumberDialog.loadDialog(getText("inputGiveQuantity"), false, selectItem.getQuantity(),
                                        value -> {
                                            if (value == null) {
                                                return Boolean.TRUE;
                                            }

                                            //校验数量合法性
                                            if (!Utils.checkQty(value)) {
                                                MessageDialog.show(MessageConstant.MSG_COMMODITY_QUANTITY + MessageConstant.MSG_MUST_PRICE_INTERVAL);
                                                return false;
                                            }

                                            //校验操作员是否允许赠送
                                            if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getGivefood, value, null)) {
                                                return false;
                                            }

                                            Integer salesType = Utils.ONE;
                                            //记录商品折扣
                                            OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
                                            discountDetail.setTypeId(DiscountType.TIME_GIFT.getId());
                                            discountDetail.setValue(selectItem.getOriginalPrice());
                                            //判断是否修改部分数量赠送
                                            if (value.compareTo(selectItem.getQuantity()) > -1) {
                                                //不是部分数量赠送，更改销售类型和赠送数量
                                                //校验批次库存数量
                                                OrderItemDto temp = Utils.deepCopy(selectItem);
                                                temp.setQuantity(value.subtract(temp.getActualQuantity()));
                                                boolean stockChange = goodsStockChange(temp, false);
                                                if (!stockChange) {
                                                    return false;
                                                }

                                                //更改销售类型，清空销售数量
                                                selectItem.setSalesType(salesType);
                                                selectItem.setQuantity(BigDecimal.ZERO);
                                                //赠送数量
                                                selectItem.setGiveQty(value);
                                                selectItem.overlayAddDiscountDetail(discountDetail);
                                            } else {
                                                //部分数量赠送，分裂出一行赠送商品
                                                //拷贝实体
                                                selectItem.setQuantity(selectItem.getQuantity().subtract(value));
                                                OrderItemDto itemCopy = Utils.deepCopy(selectItem);
                                                // A null id makes the split row count as new, so it
                                                // is saved as its own line rather than overwriting
                                                // the source row.
                                                itemCopy.setId(null);
                                                itemCopy.setDiscountAmount(itemCopy.getOriginalPrice());
                                                itemCopy.setGiveQty(value);
                                                itemCopy.setSalesType(salesType);
                                                itemCopy.overlayAddDiscountDetail(discountDetail);
                                                orderItems.add(selectedRow + 1, itemCopy);
                                            }

                                            //保存操作者ID
                                            selectItem.setAuthorizerId(orderInfo.getAuthorizerId());
                                            orderInfo.setUpdateOrderItem(selectItem);
                                            calculationOrder();
                                            SwingUtilities.invokeLater(() -> {
                                                tbOrderItem.refresh();
                                                tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
                                                minScreen();
                                            });

                                            //赠送操作日志
                                            GetSqlite.getInstance().getOperateLogService().orderOperate("赠送", orderInfo.getAuthorizerId(), createRemark(orderInfo, selectItem));

                                            return Boolean.TRUE;
                                        }));
                            }
                        }
                    }
                }
            }
        }

        // This runs when the switch ends without returning. Dialogs queued with invokeLater may
        // still be pending, so the focus request is queued after them.
        minScreen();
        SwingUtilities.invokeLater(() -> txtCommoditySearch.requestFocusInWindow());
    }

    
}

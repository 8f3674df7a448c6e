/*
 * A Swing screen that lists a shop's orders from the local database services, filtered by order
 * code and a day range, above three detail tables for the selected order's items, payments and
 * order-level discounts. doSearch builds one tk.mybatis Example from the shop id, the deleted
 * flag, the order status and the criteria added by each search sub-panel, loads every match into
 * the order table as a single page, selects a row and then refreshes the detail tables. The detail
 * tables read the order table's current selection through isEmpty and getSelectedEntity, so they
 * must be searched after the order table, and they cache their last loaded lists. The reprint,
 * invoice, bill print and chargeback buttons act on that selection and those cached lists. One
 * shared instance lives in a static field, and load rebuilds the components when the tax-rate
 * setting has changed since they were built.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.pagehelper.PageInfo;
import com.google.zxing.WriterException;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderBillDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrintInvoice;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.BarCodeUtil;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ChargebackDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import tk.mybatis.mapper.entity.Example;

/**
 * Acts as the shared report screen; getInstance creates it, setVisible(true) triggers load, and
 * load rebuilds and re-runs the search.
 */
public class ReportOrderListPanel extends JPanel implements IBindListener, ILoad {
    /**
     * Lazily filled by getInstance; load works on this field rather than on this, so the panel is
     * expected to be obtained through getInstance.
     */
    private static ReportOrderListPanel instance;
    /**
     * Static label texts, given as Unicode escapes, used as table headings, button captions and
     * pieces of the summary line under the order table.
     */
    private static String paymentName = "\u5e01\u79cd\u540d\u79f0";
    private static String amount = "\u91d1\u989d";

    private static String taxAmount = "\u7a0e\u989d";
    private static String paymentRemark = "\u5907\u6ce8";
    private static String ruturnAmount = "\u9000\u6b3e\u91d1\u989d";
    private static String discountName = "\u4f18\u60e0";
    private static String search = "\u67e5\u8be2";
    private static String invoiceOpen = "\u5f00\u5177\u53d1\u7968";
    private static String reprint = "\u8865\u6253\u5c0f\u7968";
    private static String billPrint = "\u8d26\u5355\u6253\u5370";
    private static String chargeback = "\u6574\u5355\u9000\u8d27";
    /**
     * Comma-separated order table headings used when tax display is on; it has ten entries, one
     * more than orderInfo, and its third entry is the same text as taxAmount. split does not trim,
     * so entries written after ", " keep their leading space in the heading.
     */
    private static String orderInfo2 = "\u8ba2\u5355\u53f7,\u8ba2\u5355\u603b\u91d1\u989d,\u7a0e\u989d,\u6298\u6263\u603b\u91d1\u989d,\u65f6\u95f4,\u4f1a\u5458/\u5361\u53f7, \u5f53\u65f6\u4f59\u989d, \u9500\u552e\u5458,\u6388\u6743\u4eba,\u6536\u94f6\u5458";
    private static String orderInfo = "\u8ba2\u5355\u53f7,\u8ba2\u5355\u603b\u91d1\u989d,\u6298\u6263\u603b\u91d1\u989d,\u65f6\u95f4,\u4f1a\u5458/\u5361\u53f7, \u5f53\u65f6\u4f59\u989d,\u9500\u552e\u5458,\u6388\u6743\u4eba,\u6536\u94f6\u5458";
    private static String total = "\u5171\u8ba1";
    private static String totalRecord = "\u6761\u8bb0\u5f55";
    private static String totalAmount = "\u8ba2\u5355\u5408\u8ba1\u603b\u91d1\u989d";
    private static String totalDiscountAmount = "\u6298\u6263\u5408\u8ba1\u603b\u91d1\u989d";
    private static String time = "\u65f6\u95f4:";
    private static String orderCode = "\u8ba2\u5355\u7f16\u53f7";

    /**
     * Set as this component's Swing name in the constructor so the panel can be found by that
     * name.
     */
    public static final String COMPONENT_NAME = ReportOrderListPanel.class.getSimpleName();

    /**
     * Snapshot of the tax-rate setting taken when the panel is built; every table checks it with >
     * 0 to pick the layout that includes tax columns, and load compares it with the current
     * setting to decide whether to rebuild.
     */
    private Integer isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();
    private DatePicker dpBeginTime;
    private DatePicker dpEndTime;
    private JButton btnChargeback;
    private JButton btnReprint;
    private JButton btnInvoiceOpen;
    private JButton btnSearch;
    private JButton btnBillPrint;
    private JCheckBox checkBoxDeleted;
    private JPanel searchPanel;
    private JPanel spOrderList;
    private JPageTable<OrderInfoDto> tbOrderList;
    private OrderDiscountTable tbOrderDiscount;
    private OrderItemTable tbOrderItems;
    private PaymentRecordTable tbPaymentRecord;
    /**
     * Maps user id to nickname; rows look up salesperson, authorizer and cashier ids here, and an
     * id not in the map shows as an empty (null) cell. It is filled once in the constructor and
     * load does not refresh it.
     */
    private Map<Long, String> employeeNameMap;

    /**
     * Protected so that callers go through getInstance; the name map is built before the
     * components, and the components before the listeners.
     */
    protected ReportOrderListPanel() {
        setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        //初始化用户map
        List<User> userList = GetSqlite.getInstance().getUserService().selectAll();
        // The merge function keeps the first nickname when two users share an id, so toMap does
        // not throw on duplicate keys.
        employeeNameMap = userList.stream().collect(Collectors.toMap(User::getId, User::getNickname, (t, t2) -> t));
        initComponents();
    }

    /**
     * Builds the whole panel; load calls it again after removeAll, so every call creates fresh
     * buttons, tables and date pickers and rebinds listeners to them.
     */
    private void initComponents() {
        searchPanel = new JPanel();
        btnSearch = new JConfirmButton();
        checkBoxDeleted = new JCheckBox();
        checkBoxDeleted.setText("已删除");
        // Toggling the deleted filter re-runs the search at once, because it changes both the
        // deleted criterion and which time column the date range filters on.
        checkBoxDeleted.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSearch();
            }
        });
        searchPanel.setLayout(new JFlowLayout());
        // doSearch scans searchPanel's direct children for ISearchItem, so both panels added here
        // contribute criteria while the buttons added later are skipped.
        searchPanel.add(new OrderCodePanel());
        searchPanel.add(new CheckoutTimePanel());
        btnSearch.setText(search);
        // Forces the search button to 30 px high, the same preferred height given to the order
        // code field and the begin date picker.
        Dimension btnSearchSize = btnSearch.getPreferredSize();
        btnSearchSize.height = 30;
        btnSearch.setPreferredSize(btnSearchSize);
        btnBillPrint = new JConfirmButton();
        btnBillPrint.setText(billPrint);
        searchPanel.add(btnSearch);
        searchPanel.add(btnBillPrint);
        btnReprint = new JConfirmButton();
        btnReprint.setText(reprint);
        btnInvoiceOpen = new JConfirmButton();
        btnInvoiceOpen.setText(invoiceOpen);
        btnChargeback = new JConfirmButton();
        btnChargeback.setText(chargeback);

        // Operation buttons are right-aligned with 20 px horizontal and 10 px vertical gaps, on
        // the east side of the top bar.
        JPanel operationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 10));
        operationPanel.add(checkBoxDeleted);
        operationPanel.add(btnReprint);
        operationPanel.add(btnInvoiceOpen);
        operationPanel.add(btnChargeback);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(searchPanel, BorderLayout.CENTER);
        topPanel.add(operationPanel, BorderLayout.EAST);

        this.add(topPanel, BorderLayout.NORTH);

        // Building the order table's content panel also runs createOrderDetailsPanel, which
        // assigns tbOrderItems, tbPaymentRecord and tbOrderDiscount used by the listeners below.
        tbOrderList = new OrderTable();
        spOrderList = tbOrderList.getConentPanel();

        this.add(spOrderList, BorderLayout.CENTER);
        // Must come after every component exists, since the listeners capture the buttons and the
        // order table just created.
        bindListener();
    }

    /**
     * Returns null when the order has no positive member id. Card number and name are first taken
     * from the member entity embedded in the order, then overwritten by MemberSynchronized's
     * lookup; points come from the order's integral record, with surplus = points before + points
     * earned, e.g. 100 before and 20 earned gives 120. Any exception in the lookups is printed and
     * the partly filled result is still returned.
     */
    private MemberOrderDto getMemberInfo(OrderInfoDto orderInfoDto) {
        if (!Utils.greaterZero(orderInfoDto.getMemberId())) {
            return null;
        }
        MemberInfoEntity memberInfoEntity = orderInfoDto.getMember();
        MemberOrderDto memberOrderDto = new MemberOrderDto();
        if (memberInfoEntity != null) {
            memberOrderDto.setCardNo(memberInfoEntity.getCardNo());
            memberOrderDto.setMemberName(memberInfoEntity.getMemberName());
        }
        try {
            MemberInfoDto memberInfoDto = MemberSynchronized.findMemberById(orderInfoDto.getMemberId().intValue());
            memberOrderDto.setCardNo(memberInfoDto.getCardNo());
            memberOrderDto.setMemberName(memberInfoDto.getMemberName());
            //当前积分和剩余积分
            MemberIntegralRecordEntity IntegralRecordEntity = MemberSynchronized.findOrderIntegralRecord(orderInfoDto.getOrderCode(), orderInfoDto.getMemberId());
            memberOrderDto.setCurrentIntegral(IntegralRecordEntity.getIntegral());
            memberOrderDto.setSurplusIntegral(IntegralRecordEntity.getBeforeIntegral().intValue() + IntegralRecordEntity.getIntegral().intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberOrderDto;
    }

    @Override
    public void bindListener() {
        // Reprint first checks the current user's isReprint permission through
        // PermissionCheckDialog and stops if it is refused, before looking at the selection.
        btnReprint.addActionListener(e -> {

            UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService()
                    .selectThronesByUserId(Session.currentSession().getUserId());
            if (!PermissionCheckDialog.loadDialog(userThronesEntity, UserThronesEntity::getIsReprint)) {
                return;
            }
            OrderInfoDto selectedEntity = tbOrderList.getSelectedEntity();
            // Only an order with status Utils.ONE and deleted exactly FALSE passes; a null deleted
            // flag is rejected as well, since Boolean.FALSE.equals(null) is false.
            if (selectedEntity == null || !Utils.ONE.equals(selectedEntity.getOrderStatus()) || !Boolean.FALSE.equals(selectedEntity.getDeleted())) {
                MessageDialog.show(MessageConstant.MSG_REPORT_DETAIL_SELECT);
                return;
            }
            // Printing is queued on the event thread; printReceipt by order id is tried first, and
            // only when it returns false is a receipt built from the detail tables' cached lists,
            // which belong to the selected order because they are reloaded on every selection.
            SwingUtilities.invokeLater(() -> {
                boolean result = GetSqlite.getInstance().getPrintListService().printReceipt(selectedEntity.getId(), Boolean.TRUE);
                if (!result) {
                    // The cached OrderItem rows are copied into OrderItemDto objects, the type the
                    // order DTO holds.
                    selectedEntity.setOrderItems(Utils.copyProperties(tbOrderItems.orderItemList, OrderItemDto.class));
                    selectedEntity.setPaymentRecords(tbPaymentRecord.paymentRecordList);
                    selectedEntity.setDiscountDetails(tbOrderDiscount.orderDiscountDetailDtoList);
                    Print.receiptPrint(selectedEntity, GetSqlite.getInstance().getOrderService().getMemberInfo(selectedEntity), false, true);
                }
            });
        });

        btnInvoiceOpen.addActionListener(e -> {
            OrderInfoDto selectedEntity = tbOrderList.getSelectedEntity();
            // Same selection rule as reprint: a completed, non-deleted order must be selected.
            if (selectedEntity == null || !Utils.ONE.equals(selectedEntity.getOrderStatus()) || !Boolean.FALSE.equals(selectedEntity.getDeleted())) {
                MessageDialog.show(MessageConstant.MSG_REPORT_DETAIL_SELECT);
                return;
            }
            JSONObject object = new JSONObject();

            List<OrderItemDto> orderItemDtos = Utils.copyProperties(tbOrderItems.orderItemList, OrderItemDto.class);
            // The invoice request sends the order code, the order's RPaymentAmount and its item
            // list; a failed response shows its message and nothing is printed or updated.
            ResponseDto<String> responseDto = OrderSynchronized.invoiceOpen(selectedEntity.getOrderCode(), selectedEntity.getRPaymentAmount(), orderItemDtos);
            if (!responseDto.isSuccess()) {
                MessageDialog.show(responseDto.getMessage());
                return;
            }
            try {
                // The QR code is built from the returned data; if that throws, the catch blocks
                // below return before the payload update and before printing.
                String teachQRCode = BarCodeUtil.createTeachQRCode(responseDto.getData(), selectedEntity.getOrderCode());
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setId(selectedEntity.getId());
                String payload = selectedEntity.getPayload();
                // Only when Utils.isJSON reports 0 is the stored payload updated with
                // invoiceStatus set to Utils.ONE; the update object carries just id and payload,
                // so a selective update leaves the other columns unchanged. A payload that fails
                // the check is left alone, but printing still goes ahead.
                if (Utils.isJSON(payload) == 0) {
                    JSONObject jsonObject = JSON.parseObject(payload);
                    jsonObject.put("invoiceStatus", Utils.ONE);
                    orderInfo.setPayload(JsonUtils.toJSONString(jsonObject));
                    GetSqlite.getInstance().getOrderInfoService().updateByPrimaryKeySelective(orderInfo);
                }
                object.put("qrcodePath", teachQRCode);
            } catch (WriterException ep) {
                ep.printStackTrace();
                MessageDialog.show(ep.getMessage());
                return;
            } catch (IOException ep) {
                ep.printStackTrace();
                MessageDialog.show(ep.getMessage());
                return;
            }
            // The print data holds qrcodePath, shopName, dateTime formatted to minutes, and
            // orderCode, all read by Print.invoiceOpenPrint.
            object.put("shopName", Session.currentSession().getShopEntity().getName());
            object.put("dateTime", DateUtils.nowDate("yyyy-MM-dd HH:mm"));
            object.put("orderCode", selectedEntity.getOrderCode());
            SwingUtilities.invokeLater(() -> Print.invoiceOpenPrint(object));
        });

        // Both pickers must hold a date here, since getDate returns null for a cleared picker and
        // format would then throw; the range is sent as yyyy-MM-dd strings.
        btnBillPrint.addActionListener(e -> {
            //获取开始日期
            String beginTime = dpBeginTime.getDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            //获取结束日期
            String endTime = dpEndTime.getDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // The user's answer in the confirm dialog becomes the isSync flag passed to
            // selectBill; a bill is printed only when the returned list is not empty.
            boolean show = ConfirmDialog.show("是否同步后台订单");
            Boolean isSync = Boolean.FALSE;
            if (show) {
                isSync = Boolean.TRUE;
            }
            List<OrderBillDto> orderBillDtos = OrderSynchronized.selectBill(beginTime, endTime, isSync);

            if (Utils.isNotEmpty(orderBillDtos)) {
                PrintInvoice.printTaxReturns(orderBillDtos, beginTime, endTime);
            }
        });

        btnChargeback.addActionListener(e -> {
            OrderInfoDto selectedEntity = tbOrderList.getSelectedEntity();
            // Chargeback uses the same selection rule as reprint and invoice.
            if (selectedEntity == null || !Utils.ONE.equals(selectedEntity.getOrderStatus()) || !Boolean.FALSE.equals(selectedEntity.getDeleted())) {
                MessageDialog.show(MessageConstant.MSG_REPORT_DETAIL_SELECT);
                return;
            }
            // When the payload passes the JSON check, the chargeback works from the order stored
            // in the payload instead of the table row, while items and payments still come from
            // the cached detail lists.
            if (Utils.isJSON(selectedEntity.getPayload()) == 0) {
                selectedEntity = JsonUtils.toJavaObject(selectedEntity.getPayload(), OrderInfoDto.class);
            }
            OrderInfoDto orderInfoDto = ChargebackDialog.initChargebackOrderInfo(selectedEntity, tbOrderItems.orderItemList, tbPaymentRecord.paymentRecordList);
            // Only a chargeback that SalesPanel reports as done switches the menu to the sales
            // panel; otherwise this screen stays.
            if (SalesPanel.getInstance().doChargeback(orderInfoDto)) {
                //goback
                MenuPanel.getInstance().changePanel(SalesPanel.COMPONENT_NAME);
            }
        });

        btnSearch.addActionListener(e -> doSearch());

        // The detail refresh is queued with invokeLater so it runs after the press has been fully
        // handled, including the table's own selection change.
        tbOrderList.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent e) {
                SwingUtilities.invokeLater(() -> updateOtherTable());
            }
        });
    }

    /**
     * Lazy creation with no locking, so calls are expected from a single thread such as the Swing
     * event thread.
     */
    public static ReportOrderListPanel getInstance() {
        if (ReportOrderListPanel.instance == null) {
            ReportOrderListPanel.instance = new ReportOrderListPanel();
        }
        return ReportOrderListPanel.instance;
    }

    /**
     * Item and payment tables are cleared first so stale rows are not shown while loading; each
     * detail getData returns an empty list when no order is selected.
     */
    private void updateOtherTable() {
        //update orderItems
        tbOrderItems.setData(null);
        tbPaymentRecord.setData(null);

        tbOrderItems.search();

        // After loading items the last item row is selected and the lead index set to 0.
        if (tbOrderItems.getRowCount() > 0) {
            tbOrderItems.getSelectionModel().setSelectionInterval(tbOrderItems.getRowCount() - 1, tbOrderItems.getRowCount() - 1);
            tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
        }
        tbPaymentRecord.search();
        // The discount table is not cleared first, but its search replaces its rows and cached
        // list.
        tbOrderDiscount.search();

    }

    @Override
    public void load() {
        //重绘界面
        if (!ReportOrderListPanel.instance.isEnableTaxRate.equals(ConfigProperties.isEnableTaxRateCheck())) {
            ReportOrderListPanel.instance.isEnableTaxRate = ConfigProperties.isEnableTaxRateCheck();
            ReportOrderListPanel.instance.removeAll();
            ReportOrderListPanel.instance.initComponents();
        }
        // The search is queued on the event thread so it runs after the rebuild and after the
        // current event finishes.
        SwingUtilities.invokeLater(() -> doSearch());
    }

    /**
     * Each search sub-panel adds its own conditions to the one shared criteria built by doSearch;
     * doSearch calls it once per search.
     */
    private interface ISearchItem {
        void putParams(Example.Criteria criteria);
    }

    private class OrderCodePanel extends JPanel implements ISearchItem {
        private JTextField txtOrderCode;

        public OrderCodePanel() {
            initComponents();
        }


        private void initComponents() {
            JLabel jLabel1 = new JLabel();
            txtOrderCode = new JTextField();
            jLabel1.setText(orderCode);
            // The on-screen keyboard label writes into the order code field; its callback does
            // nothing extra.
            JLabel lblKeyboard = Common.createKeyboard(txtOrderCode, txt -> {
            });
            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jLabel1)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(txtOrderCode, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblKeyboard)
                            )
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lblKeyboard, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(txtOrderCode, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE));
        }

        @Override
        public void putParams(Example.Criteria criteria) {
            // Adds a substring match on the order code; an empty field adds nothing, and a % or _
            // typed by the user acts as a LIKE wildcard because the text is not escaped.
            if (Utils.isNotEmpty(txtOrderCode.getText())) {
                criteria.andLike("orderCode", "%" + txtOrderCode.getText() + "%");
            }
        }
    }

    /**
     * Creates the outer panel's dpBeginTime and dpEndTime fields, which are also read by the bill
     * print listener, so this panel must be built before that listener runs.
     */
    private class CheckoutTimePanel extends JPanel implements ISearchItem {

        public CheckoutTimePanel() {
            initComponents();
        }

        private void initComponents() {
            JLabel jLabel1 = new JLabel();
            dpBeginTime = new DatePicker();

            JLabel jLabel2 = new JLabel();
            dpEndTime = new DatePicker();
            // Both pickers start on today, so the first search shows today's orders.
            dpBeginTime.setDateToToday();
            dpEndTime.setDateToToday();

            jLabel1.setText(time);
            jLabel2.setText("-");

            GroupLayout layout = new GroupLayout(this);
            this.setLayout(layout);

            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(dpBeginTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(jLabel2)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(dpEndTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    ));

            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dpBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                            .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dpEndTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        }

        @Override
        public void putParams(Example.Criteria criteria) {
            if (dpBeginTime.getDate() != null) {
                // Begin bound is midnight at the start of the chosen day in the system time zone,
                // as epoch millis; greater-than is strict, so a record stamped exactly at that
                // midnight is excluded.
                LocalDateTime beginOfDay = dpBeginTime.getDate().atStartOfDay();
                long beginTime = beginOfDay.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                // With the deleted filter on, the range applies to createTime, otherwise to
                // paymentTime; the end bound below follows the same choice.
                if (checkBoxDeleted.isSelected()) {
                    criteria.andGreaterThan("createTime", beginTime);
                } else {
                    criteria.andGreaterThan("paymentTime", beginTime);
                }
            }
            if (dpEndTime.getDate() != null) {
                // End bound is midnight starting the day after the chosen end day, with strict
                // less-than, so the whole end day is included; for example a begin and end on the
                // same day D cover D from 00:00 to just before 00:00 of D+1. A begin after the end
                // matches no rows.
                long endTime = dpEndTime.getDate().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                if (checkBoxDeleted.isSelected()) {
                    criteria.andLessThan("createTime", endTime);
                } else {
                    criteria.andLessThan("paymentTime", endTime);
                }
            }
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag) {
            load();
        }
    }

    /**
     * Runs one search for the order table and then the detail tables, newest payment first and
     * then most recently updated.
     */
    private void doSearch() {
        Example example = Example.builder(OrderInfo.class).build();
        example.setOrderByClause("payment_time desc, last_update_time desc");
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("shopId", Session.currentSession().getShopId());
        // The deleted checkbox switches between deleted rows (1) and live rows (0); the status
        // filter is applied only to live rows, so the deleted view shows orders of any status.
        criteria.andEqualTo("deleted", checkBoxDeleted.isSelected() ? 1 : 0);
        if (!checkBoxDeleted.isSelected()) {
            criteria.andEqualTo("orderStatus", 1);
        }
        // Each sub-panel in searchPanel that implements ISearchItem adds its conditions to the
        // same criteria, ANDed with the ones above.
        Stream.of(searchPanel.getComponents())
                .forEach(c -> {
                    if (c instanceof ISearchItem) {
                        ((ISearchItem) c).putParams(criteria);
                    }
                });
        // The page is reset before searching; OrderTable.search then sets the page size to
        // Integer.MAX_VALUE, so every matching order lands on that single page.
        tbOrderList.firstPage();
        tbOrderList.search(example);
        //select the last row
        if (tbOrderList.getRowCount() > 0) {
            tbOrderList.getSelectionModel().setSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
        }
        tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
        // Must run after the selection above, since the detail tables read the selected order.
        updateOtherTable();
    }

    private class OrderTable extends JPageTable<OrderInfoDto> {

        OrderTable() {
            this.getTableHeader().setPreferredSize(new Dimension(100, 40));
        }

        @Override
        public PageInfo<OrderInfoDto> getData(PageInfo<OrderInfoDto> pageInfo, Example example) {
            return GetSqlite.getInstance().getOrderInfoService().selectByPages(pageInfo, example);
        }

        @Override
        protected String[] getRowData(OrderInfoDto e) {
            MemberInfoDto memberInfoEntity = e.getMemberInfoDto();
            String memberName = "";
            String memberBalance = "";
            if (memberInfoEntity != null && memberInfoEntity.getMemberName() != null) {
                memberName = memberInfoEntity.getMemberName() + "/" + memberInfoEntity.getCardNo();
                e.getPaymentRecords();
                String payload = e.getPayload();
                // Balance shown = member balanceAmount minus the sum of paymentAmount over the
                // payload's paymentRecords whose paymentMethod is 12; for example a balance of 50
                // with two such records of 10 and 5 shows 35. Records with a null amount are
                // skipped.
                if (Utils.isJSON(payload) == 0) {
                    BigDecimal memberPay = BigDecimal.ZERO;
                    JSONObject jsonObject = JSON.parseObject(payload);
                    if (jsonObject.containsKey("paymentRecords")) {
                        JSONArray records = jsonObject.getJSONArray("paymentRecords");
                        for (int i = 0; i < records.size(); i++) {
                            JSONObject payment = records.getJSONObject(i);
                            Integer paymentMethod = payment.getInteger("paymentMethod");
                            if (Integer.valueOf(12).equals(paymentMethod)) {
                                BigDecimal amount = payment.getBigDecimal("paymentAmount");
                                if (amount != null) {
                                    memberPay = memberPay.add(amount);
                                }
                            }
                        }
                    }
                    // A null balance counts as zero, so matching payments totalling 8 show as -8.
                    BigDecimal balanceAmount = memberInfoEntity.getBalanceAmount() == null ? BigDecimal.ZERO : memberInfoEntity.getBalanceAmount();
                    memberBalance = Utils.formatMoney(balanceAmount.subtract(memberPay));
                }
            }
            String orderCode = e.getOrderCode();
            // A null or empty code becomes an empty string before any HTML wrapping.
            if (Utils.isEmpty(orderCode)) {
                orderCode = "";
            }
            // Deleted orders show their code with a red marker on a second line, rendered as HTML
            // by the cell.
            if (Boolean.TRUE.equals(e.getDeleted())) {
                orderCode = "<html>" + orderCode + "<div style='color:red'>(已删除)</div></html>";
            }
            // The tax layout inserts the tax amount right after the total; employee columns stay
            // null when the id is null.
            if (isEnableTaxRate > 0) {
                return new String[]{
                        orderCode,
                        Utils.formatMoney(e.getTotalAmount()),
                        Utils.formatMoney(e.getTaxAmount()),
                        Utils.formatMoney(e.getDiscountAmount()),
                        Utils.formateLocaleShortDate(e.getPaymentTime()),
                        memberName,
                        memberBalance,
                        e.getSalesperson() == null ? null : employeeNameMap.get(e.getSalesperson()),
                        e.getAuthorizerId() == null ? null : employeeNameMap.get(e.getAuthorizerId()),
                        e.getCashier() == null ? null : employeeNameMap.get(e.getCashier())
                };
            }
            return new String[]{
                    orderCode,
                    Utils.formatMoney(e.getTotalAmount()),
                    Utils.formatMoney(e.getDiscountAmount()),
                    Utils.formateLocaleShortDate(e.getPaymentTime()),
                    memberName,
                    memberBalance,
                    e.getSalesperson() == null ? null : employeeNameMap.get(e.getSalesperson()),
                    e.getAuthorizerId() == null ? null : employeeNameMap.get(e.getAuthorizerId()),
                    e.getCashier() == null ? null : employeeNameMap.get(e.getCashier())
            };

        }

        @Override
        protected String[] getColumnNames() {
            // Headings follow the same tax flag as getRowData, so row length and heading count
            // stay in step.
            return isEnableTaxRate > 0 ? orderInfo2.split(",") : orderInfo.split(",");
        }


        @Override
        protected int[] getColumnWidth() {
            // With tax on, the first five widths are clamped with initColumnWidth; for example at
            // scale 1.25 the first column's 160 * 1.25 = 200 is cut to 170, and at scale 1.0 it
            // stays 160. Without tax the widths are just scaled.
            if (isEnableTaxRate > 0) {
                return new int[]{
                        initColumnWidth(150, 160 * MainFrame.getScaleX(), 170),
                        initColumnWidth(130, 130 * MainFrame.getScaleX(), 150),
                        initColumnWidth(80, 80 * MainFrame.getScaleX(), 110),
                        initColumnWidth(100, 100 * MainFrame.getScaleX(), 120),
                        initColumnWidth(100, 100 * MainFrame.getScaleX(), 120),
                        (int) (100 * MainFrame.getScaleX()),
                        (int) (100 * MainFrame.getScaleX()),
                        (int) (100 * MainFrame.getScaleX()),
                        (int) (100 * MainFrame.getScaleX())
                };
            }
            return new int[]{
                    (int) (150 * MainFrame.getScaleX()),
                    (int) (130 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX()),
                    (int) (100 * MainFrame.getScaleX())
            };
        }

        @Override
        protected int[] getColumnPosition() {
            // Order code is left-aligned, money columns right-aligned and the rest centered.
            if (isEnableTaxRate > 0) {
                return new int[]{
                        SwingConstants.LEFT,
                        SwingConstants.RIGHT,
                        SwingConstants.RIGHT,
                        SwingConstants.RIGHT,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER,
                        SwingConstants.CENTER
                };
            }
            return new int[]{
                    SwingConstants.LEFT,
                    SwingConstants.RIGHT,
                    SwingConstants.RIGHT,
                    SwingConstants.CENTER,
                    SwingConstants.CENTER,
                    SwingConstants.CENTER,
                    SwingConstants.CENTER,
                    SwingConstants.CENTER,
                    SwingConstants.CENTER
            };
        }

        @Override
        protected void initComponents() {
            pageInfo = new PageInfo<>();
            pageInfo.setPageNum(1);
            pageInfo.setPageSize(Integer.MAX_VALUE);
            conentPanel = new JPanel();
            conentPanel.setLayout(new BorderLayout(5, 5));
            conentPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
            //scrollPane
            super.getJScrollPane();
            scrollPane.setBorder(App.Swing.EMPTY_BORDER);

            lblDateCount = new JLabel();
            lblDateCount.setText("");
            lblDateCount.setBorder(new EmptyBorder(5, 5, 5, 5));
            lblDateCount.setFont(FontConfig.boldFont);
            lblDateCount.setHorizontalAlignment(SwingConstants.LEFT);
            JPanel centerPanel= new JPanel(new BorderLayout());
            centerPanel.add(scrollPane,BorderLayout.CENTER);
            centerPanel.add(lblDateCount,BorderLayout.SOUTH);

            conentPanel.add(centerPanel, BorderLayout.CENTER);
            conentPanel.add(createOrderDetailsPanel(), BorderLayout.SOUTH);
        }

        @Override
        public void search(Example example) {
            this.example = example;
            pageInfo.setPageSize(Integer.MAX_VALUE);
            pageInfo = getData(pageInfo, example);
            OrderInfoDto orderInfoDto = pageInfo.getList()
                    .stream()
                    .reduce(new OrderInfoDto(), OrderInfoDto::add);
            lblDateCount.setText(String.format("<html><div>%s<span style='color:orange'> %s </span>%s,%s <span style='color:orange'>%s</span>, &nbsp;&nbsp;%s<span style='color:orange'> %s</span></div></html>",
                            total, Utils.formatNumber(Long.valueOf(pageInfo.getTotal())), totalRecord,totalAmount,
                            Utils.formatMoney(orderInfoDto.getTotalAmount()),totalDiscountAmount,
                            Utils.formatMoney(orderInfoDto.getDiscountAmount())));
            super.setData(pageInfo.getList());
        }

        /**
         * Creates the three detail tables and assigns them to the outer panel's fields. The panel
         * is 200 * scaleY high; items take the spare width while payments and discounts each get
         * 100 to 200 px, with 10 px gaps.
         */
        private JPanel createOrderDetailsPanel() {
            tbOrderItems = new OrderItemTable();
            tbPaymentRecord = new PaymentRecordTable();
            tbOrderDiscount = new OrderDiscountTable();

            JScrollPane spOrderItems = tbOrderItems.getJScrollPane();
            JScrollPane spPaymentRecord = tbPaymentRecord.getJScrollPane();
            JScrollPane spOrderDisocunt = tbOrderDiscount.getJScrollPane();

            JPanel panel = new JPanel();
            panel.setPreferredSize(new Dimension(900, (int) (200 * MainFrame.getScaleY())));
            GroupLayout layout = new GroupLayout(panel);
            panel.setLayout(layout);
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addComponent(spOrderItems)
                    .addGap(10)
                    .addComponent(spPaymentRecord, 100,100, 200)
                    .addGap(10)
                    .addComponent(spOrderDisocunt, 100,100, 200)
            );
            layout.setVerticalGroup(layout.createParallelGroup()
                    .addComponent(spOrderItems)
                    .addComponent(spPaymentRecord)
                    .addComponent(spOrderDisocunt)
            );

            return panel;
        }
    }

    /**
     * 初始化列宽
     *
     * @param min    最小列宽
     * @param perfer 偏好列宽
     * @param max    最大列宽
     */
    int initColumnWidth(int min, float perfer, int max) {

        if (min > perfer) {
            return min;
        }
        if (max < perfer) {
            return max;
        }
        return (int) perfer;
    }

    /**
     * True when there is no order table, no rows, or no selected row; the detail getData methods
     * return an empty list in that case instead of reading a selection.
     */
    boolean isEmpty() {
        return tbOrderList == null || tbOrderList.getRowCount() == 0 || !tbOrderList.hasSelectedRow();
    }

    /**
     * Lists the selected order's items; orderItemList keeps the last loaded list for the reprint,
     * invoice and chargeback actions, and index numbers the rows.
     */
    class OrderItemTable extends JDataTable<OrderItem> {
        List<OrderItem> orderItemList;
        int index;

        OrderItemTable() {
            // On screens scaled above 1.33 the header is made 40 px high; otherwise a horizontal
            // scroll bar is shown instead.
            if (MainFrame.getScaleX() > 1.33) {
                this.getTableHeader().setPreferredSize(new Dimension(100, 40));
            } else {
                this.showHorizontalScrollBar();
            }
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{
                    SwingConstants.CENTER,
                    SwingConstants.LEFT,
                    SwingConstants.LEFT,
                    SwingConstants.RIGHT,
                    SwingConstants.RIGHT,
                    SwingConstants.RIGHT
            };
        }

        @Override
        protected int[] getColumnWidth() {
            if (isEnableTaxRate > 0) {
                return new int[]{
                        initColumnWidth(40, 40 * MainFrame.getScaleX(), 50),
                        initColumnWidth(130, 130 * MainFrame.getScaleX(), 150),
                        initColumnWidth(135, 135 * MainFrame.getScaleX(), 200),
                        initColumnWidth(60, 60 * MainFrame.getScaleX(), 100),
                        initColumnWidth(90, 90 * MainFrame.getScaleX(), 110),
                        initColumnWidth(60, 60 * MainFrame.getScaleX(), 100),
                        initColumnWidth(90, 90 * MainFrame.getScaleX(), 110)
                };
            }
            return new int[]{
                    initColumnWidth(40, 40 * MainFrame.getScaleX(), 50),
                    initColumnWidth(130, 130 * MainFrame.getScaleX(), 160),
                    initColumnWidth(135, 135 * MainFrame.getScaleX(), 200),
                    initColumnWidth(60, 60 * MainFrame.getScaleX(), 90),
                    initColumnWidth(90, 90 * MainFrame.getScaleX(), 110),
                    initColumnWidth(90, 90 * MainFrame.getScaleX(), 110)
            };
        }

        @Override
        protected List<OrderItem> getData(Map<String, Object> params) {
            index = 0;
            if (isEmpty()) {
                return new ArrayList<>();
            }
            OrderInfoDto orderInfoDto = tbOrderList.getSelectedEntity();
            OrderItem queryEntity = new OrderItem();
            queryEntity.setOrderId(orderInfoDto.getId());
            queryEntity.setDeleted(false);
            orderItemList = GetSqlite.getInstance().getOrderItemService().select(queryEntity);
            if (orderItemList.isEmpty() && Utils.isNotEmpty(orderInfoDto.getPayload())) {
                orderInfoDto = JsonUtils.toJavaObject(orderInfoDto.getPayload(), OrderInfoDto.class);
                if (orderInfoDto != null && orderInfoDto.getOrderItems() != null) {
                    for (OrderItemDto itemDto : orderInfoDto.getOrderItems()) {
                        orderItemList.add(itemDto);
                    }
                }
            }
            return orderItemList;
        }

        @Override
        protected String[] getRowData(OrderItem e) {
            // The counter is reset only in getData, so the numbering assumes each row is rendered
            // once, in order, after each load.
            index++;
            // Quantity shown = quantity + given quantity - returned quantity; for example 3 + 1 -
            // 2 = 2, shown as 2*unit when a unit is set and as the bare number otherwise.
            BigDecimal decimal = e.getQuantity().add(e.getGiveQty()).subtract(e.getReturnQty());
            String goodsName = e.getCommodityName();
            // Items with sales type Utils.THREE get a red HTML marker before their name.
            if (Utils.THREE.equals(e.getSalesType())) {
                goodsName = "<html> <div><span style='color:red;'>(次卡)</span>" + goodsName + "</div></html>";
            }
            if (isEnableTaxRate > 0) {
                return new String[]{
                        "" + index,
                        e.getCommodityBarcode(),
                        goodsName,
                        Utils.isEmpty(e.getCommodityUnit()) ? Utils.formatNumber(decimal) : String.format("%s*%s", Utils.formatNumber(decimal), e.getCommodityUnit()),
                        Utils.formatMoney(e.getTotalAmount()),
                        Utils.formatMoney(e.getTaxTotalAmount()),
                        e.getSalespersonId()==null? null :employeeNameMap.get(e.getSalespersonId())
                };
            }
            return new String[]{
                    "" + index,
                    e.getCommodityBarcode(),
                    goodsName,
                    Utils.isEmpty(e.getCommodityUnit()) ? Utils.formatNumber(decimal) : String.format("%s*%s", Utils.formatNumber(decimal), e.getCommodityUnit()),
                    Utils.formatMoney(e.getTotalAmount()),
                    e.getSalespersonId()==null? null :employeeNameMap.get(e.getSalespersonId())
            };
        }

        @Override
        protected String[] getColumnNames() {
            if (isEnableTaxRate > 0) {
                return new String[]{
                        LanguagesPackage.getText("SalesPanel.sequence"),
                        LanguagesPackage.getText("SalesPanel.barcode"),
                        LanguagesPackage.getText("SalesPanel.name"),
                        LanguagesPackage.getText("SalesPanel.quantity"),
                        LanguagesPackage.getText("SalesPanel.amount"),
                        taxAmount,
                        LanguagesPackage.getText("SalesPanel.salesperson")
                };
            }
            return new String[]{
                    LanguagesPackage.getText("SalesPanel.sequence"),
                    LanguagesPackage.getText("SalesPanel.barcode"),
                    LanguagesPackage.getText("SalesPanel.name"),
                    LanguagesPackage.getText("SalesPanel.quantity"),
                    LanguagesPackage.getText("SalesPanel.amount"),
                    LanguagesPackage.getText("SalesPanel.salesperson")
            };
        }
    }

    /**
     * 支付方式列表
     */
    class PaymentRecordTable extends JDataTable<PaymentRecord> {
        /**
         * The last loaded payment list, read by the reprint and chargeback actions.
         */
        List<PaymentRecord> paymentRecordList;
        int index = 0;

        PaymentRecordTable() {
            // Header is 90 px wide with tax on and 100 px otherwise, and 40 px high.
            this.getTableHeader().setPreferredSize(new Dimension(isEnableTaxRate > 0 ? 90 : 100, 40));
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{
                    SwingConstants.LEFT,
                    SwingConstants.RIGHT
            };
        }

        @Override
        protected List<PaymentRecord> getData(Map<String, Object> params) {
            index = 0;
            if (isEmpty()) {
                return new ArrayList<>();
            }
            PaymentRecord queryEntity = new PaymentRecord();
            queryEntity.setSourceId(Long.parseLong(tbOrderList.getSelectedEntity().getOrderCode()));
            queryEntity.setDeleted(false);
            paymentRecordList = GetSqlite.getInstance().getPaymentRecordService().select(queryEntity);
            return paymentRecordList;
        }

        @Override
        protected String[] getRowData(PaymentRecord paymentRecord) {
            index++;
            PaymentType type = PaymentType.valueOf(paymentRecord.getPaymentMethod().intValue());
            String name = type.getName();
            if (type == PaymentType.OTHER) {
                String nameTemplate = "%s(汇率:%s)";
                name = String.format(nameTemplate, paymentRecord.getOtherMethodName(), paymentRecord.getMethodExchange().toString());
            }
            String text = Utils.formatMoney(paymentRecord.getPaymentAmount());
            if (paymentRecord.getRecordType() == 2) {
                name = "现金(找零)";
                text = "-" + text;
            }
            return new String[]{name, text, ""};
        }

        @Override
        protected String[] getColumnNames() {
            return new String[]{
                    paymentName,
                    amount
            };
        }
    }

    class OrderDiscountTable extends JDataTable<OrderDiscountDetailDto> {
        List<OrderDiscountDetailDto> orderDiscountDetailDtoList;
        int index = 0;

        OrderDiscountTable() {
            this.getTableHeader().setPreferredSize(new Dimension(isEnableTaxRate > 0 ? 90 : 100, 40));
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{
                    SwingConstants.LEFT,
                    SwingConstants.RIGHT
            };
        }

        /**
         * Returns an empty list when nothing is selected or the order code is empty, before any
         * lookup.
         */
        @Override
        protected List<OrderDiscountDetailDto> getData(Map<String, Object> params) {
            index = 0;
            if (isEmpty()) {
                return new ArrayList<>();
            }
            PaymentRecord queryEntity = new PaymentRecord();
            OrderInfoDto orderInfoDto = tbOrderList.getSelectedEntity();
            if (Utils.isEmpty(orderInfoDto.getOrderCode())) {
                return new ArrayList<>();
            }
            queryEntity.setSourceId(Long.parseLong(orderInfoDto.getOrderCode()));
            queryEntity.setDeleted(false);
            // Discounts are loaded by order code and filtered to keep only rows that are not
            // deleted (null counts as not deleted), are not of the ONCE_CARD type, have a nonzero
            // total, and are order-level, with an item id that is null or 0; for example a row
            // with item id 5 is dropped.
            orderDiscountDetailDtoList = GetSqlite.getInstance().getOrderDiscountDetailService().selectByOrderCode(tbOrderList.getSelectedEntity().getOrderCode());
            orderDiscountDetailDtoList = orderDiscountDetailDtoList.stream().filter(dto -> (dto.getDeleted() == null || !dto.getDeleted())//去掉已删除的优惠
                    && dto.getTypeId().intValue() != DiscountType.ONCE_CARD.getId() //去除次卡优惠
                    && BigDecimal.ZERO.compareTo(dto.getDiscountTotalAmount()) != 0
                    && (dto.getOrderItemId() == null || Utils.ZERO.equals(dto.getOrderItemId().intValue()))//去除商品级支付优惠
            ).collect(Collectors.toList());
            return orderDiscountDetailDtoList;
        }

        @Override
        protected String[] getRowData(OrderDiscountDetailDto orderDiscountDetailDto) {
            return new String[]{
                    DiscountType.valueOf(orderDiscountDetailDto.getTypeId().intValue()).getName(),
                    Utils.formatMoney(orderDiscountDetailDto.getDiscountTotalAmount()),
                    ""
            };
        }

        @Override
        protected String[] getColumnNames() {
            return new String[]{
                    discountName,
                    amount
            };
        }
    }
}

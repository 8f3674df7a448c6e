package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.dataSynchronized.OrderSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberInfoEntity;
import com.hd.supermarket.model.MemberIntegralRecordEntity;
import com.hd.supermarket.model.OrderAddressEntity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.MemberOrderDto;
import com.hd.supermarket.model.dto.OrderAddressDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.mq.MQDataSynchronized;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.RefuseOrderDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import tk.mybatis.mapper.entity.Example;

/**
 * Lists app orders with filters and status actions, and shows the items, payment and remarks of
 * the selected order in three tables below the list.
 */
public class AppOrderListPanel extends JPanel
		implements IBindListener, ILoad {

	private static AppOrderListPanel instance;
	private static String paymentName = "支付方式";
	private static String amount = "金额";
	private static String orderRemark = "说明";
	private static String memberCardNo = "卡号";
	private static String memberName = "会员";
	private static String search = "查询";
	private static String print = "打印";
	private static String delivery = "派送";
	private static String orderFinish = "完结";
	private static String refusal = "拒单";
	private static String writeOff = "核销";
	private static String cashDelivery = "货到付款";
	private static String notPay = "未支付";
	/**
	 * These twelve comma-separated headers must stay in step with the twelve cells built in
	 * getRowData and the twelve entries in getColumnWidth and getColumnPosition.
	 */
	private static String orderInfo = "订单号,支付金额,订单总金额,折扣总金额,派送费,支付时间,状态,交货方式,姓名,号码,地址,预计送达";
	private static String total = "共计";
	private static String totalRecord = "条记录";
	private static String totalAmount = "订单合计总金额";
	private static String totalPayAmount = "支付总金额";
	private static String totalDiscountAmount = "折扣合计总金额";
	private static String time = "时间:";
	public static final String COMPONENT_NAME = AppOrderListPanel.class.getSimpleName();
	/**
	 * Holds the latest detail response for the selected order. OrderItemTable.getData writes it,
	 * and the two other detail tables read it.
	 */
	private static JSONObject appOrderDetail;
	// Button
	private JButton btnDelivery;
	private JButton btnPrint;
	private JButton btnRefusal;
	private JButton btnOrderFinish;
	private JButton btnOrderWriteOff;
	private JButton btnSettlementDelivery;
	private JButton btnSearch;

	// Panel
	private JPanel searchPanel;
	private JPanel spOrderList;

	// Tables
	private JPageTable<OrderAddressDto> tbOrderList;
	private OrderDiscountTable tbOrderDiscount;
	private OrderItemTable tbOrderItems;
	private PaymentRecordTable tbPaymentRecord;

	protected AppOrderListPanel() {
		this.setName(COMPONENT_NAME);
		setLayout(new BorderLayout());
		initComponents();
	}

	private void initComponents() {
		searchPanel = new JPanel();
		btnSearch = new JConfirmButton();
		searchPanel.setLayout(new JFlowLayout());
		searchPanel.add(new OrderCodePanel());
		searchPanel.add(new CheckoutTimePanel());
		btnSearch.setText(search);
		Dimension btnSearchSize = btnSearch.getPreferredSize();
		// The height is fixed at 30 to match the 30-pixel filter fields next to the button.
		btnSearchSize.height = 30;
		btnSearch.setPreferredSize(btnSearchSize);
		searchPanel.add(btnSearch);

		Dimension dimension = new Dimension(65, 30);

		btnPrint = new JConfirmButton();
		btnPrint.setText(print);
		btnPrint.setPreferredSize(dimension);
		btnDelivery = new JConfirmButton();
		btnDelivery.setText(delivery);
		btnDelivery.setPreferredSize(dimension);
		btnOrderFinish = new JConfirmButton();
		btnOrderFinish.setText(orderFinish);
		btnOrderFinish.setPreferredSize(dimension);
		btnRefusal = new JConfirmButton();
		btnRefusal.setText(refusal);
		btnRefusal.setPreferredSize(dimension);
		btnOrderWriteOff = new JConfirmButton();
		btnOrderWriteOff.setText(writeOff);
		btnOrderWriteOff.setPreferredSize(dimension);
		btnSettlementDelivery = new JConfirmButton();
		btnSettlementDelivery.setText(cashDelivery);
		btnSettlementDelivery.setPreferredSize(new Dimension(100, 30));

		JPanel operationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 10));
		operationPanel.add(btnPrint);
		operationPanel.add(btnRefusal);
		operationPanel.add(btnDelivery);
		operationPanel.add(btnOrderFinish);
		operationPanel.add(btnOrderWriteOff);
		operationPanel.add(btnSettlementDelivery);

		searchPanel.add(operationPanel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(searchPanel, BorderLayout.CENTER);
		add(topPanel, BorderLayout.NORTH);

		// Building OrderTable also creates tbOrderItems, tbPaymentRecord and tbOrderDiscount
		// through createOrderDetailsPanel. Those fields stay null until this line, so bindListener
		// must run after it.
		tbOrderList = new OrderTable();
		spOrderList = tbOrderList.getConentPanel();
		add(spOrderList, BorderLayout.CENTER);
		bindListener();
	}

	/**
	 * Returns null when the order has no member id above zero. Values from the order's own member
	 * entity are filled in first and then overwritten by the server lookup. If the lookup throws,
	 * the DTO is still returned with whatever had been filled in.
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
			MemberIntegralRecordEntity IntegralRecordEntity = MemberSynchronized
					.findOrderIntegralRecord(orderInfoDto.getOrderCode(), orderInfoDto.getMemberId());
			memberOrderDto.setCurrentIntegral(IntegralRecordEntity.getIntegral());
			// Remaining points are the points before this order plus the points from this order,
			// e.g. 100 + 20 = 120.
			memberOrderDto.setSurplusIntegral(
					IntegralRecordEntity.getBeforeIntegral() + IntegralRecordEntity.getIntegral());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return memberOrderDto;
	}

	/**
	 * 绑定按钮与表格的事件
	 */
	@Override
    public void bindListener() {
		// 打印事件
		btnPrint.addActionListener(e -> {
			if (tbOrderList.hasSelectedRow()) {
				OrderAddressDto orderAddressDto = tbOrderList.getSelectedEntity();
                List<OrderItem> orderItems = tbOrderItems.getResults();
				// The JSON round trip copies each OrderItem into an OrderItemDto by matching field
				// names.
				JSONArray jsonArray = JSON.parseArray(JSON.toJSONString(orderItems));
				List<OrderItemDto> orderItemDtos = JSON.parseArray(JSON.toJSONString(jsonArray), OrderItemDto.class);
				List<JSONObject> results = tbPaymentRecord.getResults();
				// tbPaymentRecord holds at most one row, built from the selected order's detail,
				// so its first row carries the payment method. It is only filled once
				// updateOtherTable has run for the current selection.
				String methodName = results.get(0).getString("methodName");
				Print.onlineOrderPrint(orderAddressDto, orderItemDtos, methodName);
			}
		});
		// 拒单事件
		btnRefusal.addActionListener(e -> {
			if (tbOrderList.hasSelectedRow()) {
				OrderAddressDto orderListSelectedEntity = tbOrderList.getSelectedEntity();
				Integer status = orderListSelectedEntity.getStatus();
				// Refusal is allowed only for status values up to 2. The request sends 6, the
				// value of the refused entry in the status filter.
				if (status>2) {
					MessageDialog.show(String.format("该订单为【%s】,不能进行拒单", orderListSelectedEntity.getStatusInfo()));
					return;
				}
				boolean show = ConfirmDialog.show("确定拒绝该订单？");

				if (show) {
					String reasonText = RefuseOrderDialog.loadDialog();
					if (Utils.isNotEmpty(reasonText)) {
						List<JSONObject> results = tbPaymentRecord.getResults();
						// This relies on the single payment row that updateOtherTable built for
						// the selected order.
						JSONObject paymentRecord = results.get(0);
						Integer methodType = paymentRecord.getInteger("methodType");
						String outTradeNo=null;
						if(Utils.ONE.equals(methodType)){
							// PaymentRecordTable stored checkoutInfo as a string, and fastjson's
							// getJSONObject parses that string here.
							JSONObject checkoutInfo = paymentRecord.getJSONObject("checkoutInfo");
							outTradeNo = checkoutInfo.getString("out_trade_no");
						}
						JSONObject mallStatus = MQDataSynchronized.updateOrderMallStatus(orderListSelectedEntity.getOrderId(),
								Integer.valueOf(6), reasonText, methodType, outTradeNo);
						String returnCode = mallStatus.getString("returnCode");
						if ("ok".equals(returnCode)) {
							MessageDialog.show("拒单成功");
						} else {
							MessageDialog.show(mallStatus.getString("message"));
						}
						doSearch();
					}

				}
			}
		});
		// 出发派送事件
		btnDelivery.addActionListener(e -> {
			if (tbOrderList.hasSelectedRow()) {
				OrderAddressDto orderListSelectedEntity = tbOrderList.getSelectedEntity();
				Integer status = orderListSelectedEntity.getStatus();
				Integer deliveryType = orderListSelectedEntity.getDeliveryType();
				// Delivery type 0 is the store pick-up entry of the delivery filter, so such
				// orders are never sent out.
				if (Utils.ZERO.equals(deliveryType)) {
					MessageDialog.show(String.format("该订单为【%s】,不需要派送", orderListSelectedEntity.getDeliveryInfo()));
					return;
				}
				// Delivery can be started only for status values up to 1. The request sends 4, the
				// value of the delivering entry in the status filter.
				if (status>1) {
					MessageDialog.show(String.format("该订单已经【%s】", orderListSelectedEntity.getStatusInfo()));
					return;
				}
				boolean show = ConfirmDialog.show("确定该订单已经派送？");
				if (show) {
					JSONObject mallStatus = MQDataSynchronized.updateOrderMallStatus(orderListSelectedEntity.getOrderId(),
							Integer.valueOf(4), null, null, null);
					String returnCode = mallStatus.getString("returnCode");
					if ("ok".equals(returnCode)) {
						MessageDialog.show("状态修改成功");
					} else {
						MessageDialog.show(mallStatus.getString("message"));
					}
					doSearch();
				}
			}
		});
		// 订单完结
		btnOrderFinish.addActionListener(e -> {
			if (tbOrderList.hasSelectedRow()) {
				OrderAddressDto orderListSelectedEntity = tbOrderList.getSelectedEntity();
				Integer status = orderListSelectedEntity.getStatus();
				Integer deliveryType = orderListSelectedEntity.getDeliveryType();
				if (status>2) {
					MessageDialog.show(String.format("该订单已经【%s】", orderListSelectedEntity.getStatusInfo()));
					return;
				}
				// Pick-up orders are closed through the write-off button instead of this one.
				if (Utils.ZERO.equals(deliveryType)) {
					MessageDialog.show(String.format("该订单为【%s】,需要进行核销", orderListSelectedEntity.getDeliveryInfo()));
					return ;
				}
				if (Utils.ZERO.equals(deliveryType)) {
					MessageDialog.show(String.format("该订单未支付，请先进行货到付款"));
				}
				boolean show = ConfirmDialog.show("确定该订单已经完结？");
				if (show) {
					// 2 is the value of the finished entry in the status filter, and write-off
					// sends the same value.
					MQDataSynchronized.updateOrderMallStatus(orderListSelectedEntity.getOrderId(),
							Integer.valueOf(2), null, null, null);
					doSearch();
				}
			}
		});
		// 核销订单
		btnOrderWriteOff.addActionListener(e -> {
			// The order number is typed in rather than taken from the table, so orders outside the
			// current list can be written off too. The callback returns TRUE once a non-empty
			// value has been sent to the server, and FALSE otherwise.
			JNumberDialog.loadDialog(
					"请输入订单号",
					false, (value)->{
			if (Utils.isNotEmpty(String.valueOf(value))) {
				JSONObject jsonObject = MQDataSynchronized.updateOrderMallStatus(value.toString(),
						Integer.valueOf(2), null, null, null);
				String returnCode = jsonObject.getString("returnCode");
				if ("ok".equals(returnCode)) {
					MessageDialog.show("核销成功");
					// The receipt lookup and printing are queued with invokeLater instead of
					// running inline. That way the success message and doSearch below are not held
					// up by the lookup and the print.
					SwingUtilities.invokeLater(
					() -> {
							JSONObject printMsg = OrderSynchronized.findPrintMsg(String.valueOf(value));
							String code = printMsg.getString("returnCode");
							if("ok".equals(code)){
								JSONObject orderInfo = printMsg.getJSONObject("orderInfo");
								JSONArray orderItems = printMsg.getJSONArray("orderItems");
								JSONArray paymentRecord = printMsg.getJSONArray("paymentRecord");
								List<OrderItemDto> orderItemDtos = JSON.parseArray(JSON.toJSONString(orderItems),
										OrderItemDto.class);
								// orderItemDtos was parsed from this same orderItems array, so
								// index i refers to the same item in both. Fields whose names
								// differ in the response (price, qty, unit, foodId, foodName) are
								// copied over by hand.
								for (int i = 0; i < orderItemDtos.size(); i++) {
									JSONObject itemsJSONObject = orderItems.getJSONObject(i);
									OrderItemDto orderItemDto = orderItemDtos.get(i);
									orderItemDto.setFinalPrice(itemsJSONObject.getBigDecimal("price"));
									orderItemDto.setQuantity(itemsJSONObject.getBigDecimal("qty"));
									// This needs quantity to be set first. For example, a
									// discountAmount of 0.50 times a quantity of 3 gives 1.50.
									orderItemDto.setDiscountTotalAmount(orderItemDto.getDiscountAmount().multiply(orderItemDto.getQuantity()));
									orderItemDto.setCommodityUnit(itemsJSONObject.getString("unit"));
									// This needs quantity and finalPrice to be set first. For
									// example, 3 × 2.00 gives 6.00.
									orderItemDto.setTotalAmount(orderItemDto.getQuantity().multiply(orderItemDto.getFinalPrice()));
									Commodity commodity = new Commodity();
									commodity.setMerchantCommodityId(itemsJSONObject.getLong("foodId"));
									// This looks for a local commodity whose merchantCommodityId
									// equals foodId. If none is found, foodId serves as both the
									// commodity id and the barcode on the receipt.
									List<Commodity> commodities = GetSqlite.getInstance().getCommodityService().select(commodity, Utils.ONE.intValue());
									if(Utils.isNotEmpty(commodities)){
										orderItemDto.setCommodityId(commodities.get(0).getId());
										orderItemDto.setCommodityBarcode(commodities.get(0).getBarCode());
									}else{
										orderItemDto.setCommodityId(itemsJSONObject.getLong("foodId"));
										orderItemDto.setCommodityBarcode(itemsJSONObject.getString("foodId"));
									}
									orderItemDto.setCommodityName(itemsJSONObject.getString("foodName"));
								}
								List<PaymentRecord> orderItemDtoList = JSON.parseArray(JSON.toJSONString(paymentRecord),
										PaymentRecord.class);
								OrderInfoDto orderInfoDto = Utils.deepCopy(orderInfo, OrderInfoDto.class);
								orderInfoDto.setOrderItems(orderItemDtos);
								orderInfoDto.setPaymentRecords(orderItemDtoList);
								MemberOrderDto memberOrderDto =null;
								// Member data is printed only when the response carries a
								// non-empty memberOrderDto; otherwise null is passed to the
								// printer.
								String orderDto = printMsg.getString("memberOrderDto");
								if(Utils.isNotEmpty(orderDto)){
									JSONObject memberJson = printMsg.getJSONObject("memberOrderDto");
									 memberOrderDto = JSON.parseObject(JSON.toJSONString(memberJson), MemberOrderDto.class);
								}
								// Actual payment and total are both taken from realitymoney. The
								// received amount equals it and the change is zero, so the receipt
								// shows the order as paid exactly.
								orderInfoDto.setActualPaymentAmount(orderInfo.getBigDecimal("realitymoney"));
								orderInfoDto.setTotalAmount(orderInfo.getBigDecimal("realitymoney"));
								orderInfoDto.setRPaymentAmount(orderInfoDto.getActualPaymentAmount());
								orderInfoDto.setDiscountAmount(orderInfo.getBigDecimal("discountAmount"));
								orderInfoDto.setRSmallChange(BigDecimal.ZERO);
								orderInfoDto.setOrderStatus(Utils.ONE);
								System.out.println(JSON.toJSONString(orderInfoDto));
								Print.receiptPrint(orderInfoDto,
										memberOrderDto
										, true,true);
							}
						}
					);
					doSearch();
				} else {
					MessageDialog.show(jsonObject.getString("message"));
				}
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		});
		});

		// 货到付款
		btnSettlementDelivery.addActionListener(e -> {
			if (tbOrderList.hasSelectedRow()) {
				OrderAddressDto orderListSelectedEntity = tbOrderList.getSelectedEntity();
				boolean show = ConfirmDialog.show("确定该订单已经货到付款？");
				if (show) {
					MQDataSynchronized.settlementDelivery(orderListSelectedEntity.getOrderId());
					doSearch();
				}
			}
		});
		// 搜索事件
		btnSearch.addActionListener((e) -> doSearch());
		tbOrderList.addMouseListener(new PressedMouseListener(){
			@Override
			public void mousePressed(MouseEvent e) {
			// This is deferred so the table's own handling of the press has moved the selection
			// before the detail tables read the selected order.
			SwingUtilities.invokeLater(() -> updateOtherTable()
			);
		}});
	}

	/**
	 * Lazily creates the single shared panel. The constructor is protected, so other code goes
	 * through this method.
	 */
	public static AppOrderListPanel getInstance() {
		if (instance == null)
			instance = new AppOrderListPanel();
		return instance;
	}

	private void updateOtherTable() {
		tbOrderItems.setData(null);
		tbPaymentRecord.setData(null);
		tbOrderItems.search();
		if (tbOrderItems.getRowCount() > 0) {
			tbOrderItems.getSelectionModel().setSelectionInterval(tbOrderItems.getRowCount() - 1,
					tbOrderItems.getRowCount() - 1);
			tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
		}
		// This must run after tbOrderItems.search(). The payment and discount tables build their
		// rows from appOrderDetail, and only the item table's search refreshes it for the current
		// order.
		tbPaymentRecord.search();
		tbOrderDiscount.search();
	}

	@Override
	public void load() {
		SwingUtilities.invokeLater(() -> this.doSearch());
	}

	private class OrderCodePanel extends JPanel implements ISearchItem {

		private javax.swing.JTextField txtOrderCode;
		private JComboBox<JOption> cmbStatus;
		private JComboBox<JOption> cmbDeliveryType;

		public OrderCodePanel() {
			initComponents();
		}

		private void initComponents() {

			JLabel jLabel1 = new JLabel();
			JLabel jLabel2 = new JLabel();
			JLabel jLabel3 = new JLabel();
			txtOrderCode = new javax.swing.JTextField();
			cmbStatus = new JComboBox<>();
			cmbDeliveryType = new JComboBox<>();
			jLabel1.setText("订单编号");
			jLabel2.setText("订单状态");
			jLabel3.setText("交货方式");
			JOption[] statusOptions = {new JOption("全部", Integer.valueOf(-1)),
					new JOption("已下单", Integer.valueOf(3)), new JOption("派送中", Integer.valueOf(4)),
					new JOption("已完成", Integer.valueOf(2)), new JOption("已拒单", Integer.valueOf(6))};
			JOption[] deliveryOptions = {new JOption("全部", Integer.valueOf(-1)),
					new JOption("到店自提", Integer.valueOf(0)), new JOption("送货上门", Integer.valueOf(1))};
			cmbDeliveryType.setModel(deliveryOptions);
			cmbStatus.setModel(statusOptions);
			javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
			this.setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup().addComponent(jLabel1)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(txtOrderCode, javax.swing.GroupLayout.PREFERRED_SIZE, 140,
									javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(cmbStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 140,
									javax.swing.GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel3).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(cmbDeliveryType, javax.swing.GroupLayout.PREFERRED_SIZE, 140,
									javax.swing.GroupLayout.PREFERRED_SIZE)));
			layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jLabel1,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(txtOrderCode, javax.swing.GroupLayout.Alignment.TRAILING,
							javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
							.addComponent(jLabel2,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(cmbStatus, javax.swing.GroupLayout.Alignment.TRAILING,
							javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
							.addComponent(jLabel3,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(cmbDeliveryType, javax.swing.GroupLayout.Alignment.TRAILING,
							javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE));

		}

		@Override
		public void putParams(Example.Criteria criteria) {
			if (Utils.isNotEmpty(txtOrderCode.getText())) {
				criteria.andEqualTo("orderId", txtOrderCode.getText());
			}
			// Index 0 is the "全部" entry and adds no condition. Every other entry filters by its
			// value.
			if (!Utils.ZERO.equals(cmbStatus.getSelectedIndex())) {
				criteria.andEqualTo("status", cmbStatus.getSelectedItem().getIntValue());
			}
			if (!Utils.ZERO.equals(cmbDeliveryType.getSelectedIndex())) {
				criteria.andEqualTo("deliveryType", cmbDeliveryType.getSelectedItem().getIntValue());
			}
		}
	}

	private class CheckoutTimePanel extends JPanel implements ISearchItem {

		private DatePicker dpBeginTime;
		private DatePicker dpEndTime;

		/**
		 * Creates new form CheckoutTimePanel
		 */
		public CheckoutTimePanel() {
			initComponents();
		}

		private void initComponents() {

			JLabel jLabel1 = new JLabel();
			dpBeginTime = new DatePicker();
			JLabel jLabel2 = new JLabel();
			dpEndTime = new DatePicker();
			dpBeginTime.setDateToToday();
			dpEndTime.setDateToToday();
			jLabel1.setText(time);
			jLabel2.setText("-");

			GroupLayout layout = new GroupLayout(this);
			setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup().addComponent(jLabel1)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(dpBeginTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel2)
							.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
							.addComponent(dpEndTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
									javax.swing.GroupLayout.PREFERRED_SIZE)));
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel1,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(dpBeginTime, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
					.addComponent(jLabel2,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(dpEndTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		}

		@Override
		public void putParams(Example.Criteria criteria) {
			// The range runs from the begin day's 00:00 up to, but not including, 00:00 of the day
			// after the end day, in the system time zone. If both pickers show the same day, that
			// whole day is covered.
			if (dpBeginTime.getDate() != null) {
				LocalDateTime dateTime = dpBeginTime.getDate().atStartOfDay();
				long beginTime = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				criteria.andGreaterThan("downOrderTime", beginTime);
			}
			if (dpEndTime.getDate() != null) {
				long endTime = dpEndTime.getDate().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()
						.toEpochMilli();
				criteria.andLessThan("downOrderTime", endTime);
			}
		}
	}

	@Override
    public void setVisible(boolean aFlag) {
		// The list is searched again every time the panel becomes visible, and load defers that
		// search with invokeLater.
		super.setVisible(aFlag);
		if (aFlag) {
			load();
		}
	}

	private void doSearch() {
		Example example = Example.builder(OrderAddressEntity.class).build();
		Example.Criteria criteria = example.createCriteria();
		// Only direct children of searchPanel that implement ISearchItem add conditions. A new
		// filter panel has to be added there to take effect.
		Stream.of(searchPanel.getComponents()).forEach(c -> {
			if (c instanceof ISearchItem) {
				((ISearchItem) c).putParams(criteria);
			}
		});
		// The table goes back to page one before searching, so a new filter never starts on a
		// later page.
		tbOrderList.firstPage();
		tbOrderList.search(example);
		// After a search the last row is selected, so the detail tables, which need a selected
		// order, have something to show.
		if (tbOrderList.getRowCount() > 0)
			tbOrderList.getSelectionModel().setSelectionInterval(tbOrderList.getRowCount() - 1,
					tbOrderList.getRowCount() - 1);
		tbOrderList.getSelectionModel().setLeadSelectionIndex(0);
		updateOtherTable();
	}

	private class OrderTable extends JPageTable<OrderAddressDto> {

		OrderTable() {
			showHorizontalScrollBar();
		}

		/**
		 * formatData indexes this array by order status. Entries 0 and 1 are plain, 2 is orange, 3
		 * and 4 are green and 5 is red, so a status has to fall within these six indexes.
		 */
		String[] htmlText = { "<html><span >%s</span></html>","<html><span >%s</span></html>",
				"<html><span style=\"color:orange;\">%s</span></html>",
				"<html><span style=\"color:green;\">%s</span></html>",
				"<html><span style=\"color:green\">%s</span></html>", "<html><span style=\"color:red\">%s</span></html>" };

		@Override
		public PageInfo<OrderAddressDto> getData(PageInfo<OrderAddressDto> pageInfo, Example example) {
			String beginTime = null;
			String endTime = null;
			String orderId = null;
			Integer deliveryType = null;
			Integer status = null;
			Integer memberId = null;
			List<Example.Criteria> oredCriteria = example.getOredCriteria();
			for (Example.Criteria criteria : oredCriteria) {
				List<Example.Criterion> allCriteria = criteria.getAllCriteria();
				for (Example.Criterion allCriterion : allCriteria) {
					String condition = allCriterion.getCondition();
					String value = allCriterion.getValue().toString();
					// This undoes what the ISearchItem panels put into the criteria. Each
					// condition starts with the column name followed by the operator, so the first
					// word names the filter, and '>' or '<' tells the lower time bound from the
					// upper one. Filters that were not set stay null.
					String key = condition.split(" ")[0].trim();
					if (key.equalsIgnoreCase("down_order_time") && condition.contains(">")) {
						beginTime = DateUtils.stampToDateStr(new Timestamp(Long.valueOf(value)), "yyyy-MM-dd HH:mm:ss");
						continue;
					}
					if (key.equalsIgnoreCase("down_order_time") && condition.contains("<")) {
						endTime = DateUtils.stampToDateStr(new Timestamp(Long.valueOf(value)), "yyyy-MM-dd HH:mm:ss");
						continue;
					}
					if (key.equalsIgnoreCase("order_id")) {
						orderId = value;
						continue;
					}
					if (key.equalsIgnoreCase("delivery_type")) {
						deliveryType = Utils.parseInteger(value);
						continue;
					}
					if (key.equalsIgnoreCase("member_id")) {
						memberId = Utils.parseInteger(value);
						continue;
					}
					if (key.equalsIgnoreCase("status")) {
						status = Utils.parseInteger(value);
					}
				}
			}
			JSONObject appOrderMsg = OrderSynchronized.findAppOrderMsg(beginTime, endTime, orderId, status,deliveryType,
					pageInfo.getPageNum(), pageInfo.getPageSize(),memberId);
			String returnCode = appOrderMsg.getString("returnCode");
			List<OrderAddressDto> orderAddressDtos = new ArrayList<>();
			if("ok".equals(returnCode)){
				JSONArray mallOrder = appOrderMsg.getJSONArray("mallOrder");
				if(Utils.isNotEmpty(mallOrder)){
					for (int i = 0; i < mallOrder.size(); i++) {
						JSONObject jsonObject = mallOrder.getJSONObject(i);
						OrderAddressDto addressDto = MQDataSynchronized.initOrderAddress(jsonObject);
						orderAddressDtos.add(addressDto);
					}
				}
			}
			// This PageInfo wraps only this list, so its total equals the number of rows received.
			// A reply whose returnCode is not "ok" gives an empty list.
			return new PageInfo<>(orderAddressDtos);
		}

		@Override
		protected String[] getRowData(OrderAddressDto e) {
			String[] datas = {
					e.getOrderId(),
					Utils.formatMoney(e.getPayAmount()),
					Utils.formatMoney(e.getTotalAmount()),
					Utils.formatMoney(e.getDiscountAmount()),
					Utils.formatMoney(e.getDeliveryAmount()),
					Utils.ZERO.equals(e.getCheckoutType())? notPay:e.getDownOrderTime().substring(5, e.getDownOrderTime().length()-3),
					e.getStatusInfo(),
					e.getDeliveryInfo(),
					e.getName(),
					e.getPhone(),
					e.getGiveAddress(),
					e.getAppointDeliveryTime()
					};
			return formatData(e.getStatus(), datas);
		}

		private String[] formatData(Integer status,String[] datas) {
			for (int i = 0; i < datas.length; i++) {
				// Empty cells stay empty, and cells that already start with <html> are not wrapped
				// a second time.
				if(!Utils.isEmpty(datas[i]) && !datas[i].startsWith("<html>")){
					datas[i] = String.format(htmlText[status], datas[i]);
				}
			}
			return datas;
		}

		@Override
		protected String[] getColumnNames() {
			return orderInfo.split(",");
		}

		@Override
		protected int[] getColumnWidth() {
			return new int[] { (int) (150 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()),
					(int) (100 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()),
					(int) (100 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()),
					(int) (100 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()),
					(int) (100 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()),
					(int) (300 * MainFrame.getScaleX()), (int) (100 * MainFrame.getScaleX()) };
		}

		@Override
		protected int[] getColumnPosition() {
			return new int[] { SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT,
					SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER,
					SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER };
		}

		@Override
		protected void initComponents() {
			// pageInfo
			pageInfo = new PageInfo();
			pageInfo.setPageNum(1);
			// With a page size of Integer.MAX_VALUE, one request returns every match, so the
			// footer totals cover all of them.
			pageInfo.setPageSize(Integer.MAX_VALUE);
			// conentPanel
			conentPanel = new JPanel();
			conentPanel.setLayout(new BorderLayout(5, 5));
			conentPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
			// scrollPane
			super.getJScrollPane();
			scrollPane.setBorder(App.Swing.EMPTY_BORDER);
			// lblDateCount
			lblDateCount = new JLabel();
			lblDateCount.setText("");
			lblDateCount.setBorder(new EmptyBorder(5, 5, 5, 5));
			lblDateCount.setFont(FontConfig.boldFont);
			lblDateCount.setHorizontalAlignment(SwingConstants.LEFT);
			// centerPanel
			JPanel centerPanel = new JPanel(new BorderLayout());
			centerPanel.add(scrollPane, BorderLayout.CENTER);
			centerPanel.add(lblDateCount, BorderLayout.SOUTH);
			conentPanel.add(centerPanel, BorderLayout.CENTER);
			// OrderDetailsPanel
			conentPanel.add(createOrderDetailsPanel(), BorderLayout.SOUTH);

		}

		@Override
		public void search(Example example) {
			this.example = example;
			// The page size is reset before every search so the single page keeps covering all
			// matches.
			pageInfo.setPageSize(Integer.MAX_VALUE);
			pageInfo = getData(pageInfo, example);
			BigDecimal totalAmountSum = BigDecimal.ZERO;
			BigDecimal totalPayAmountSum = BigDecimal.ZERO;
			BigDecimal totalDiscountAmountSum = BigDecimal.ZERO;
			List<OrderAddressDto> pageInfoList = pageInfo.getList();
			// Null totals and null discounts count as zero in the footer sums.
			for (OrderAddressDto orderAddressDto : pageInfoList) {
				BigDecimal amount = orderAddressDto.getTotalAmount() == null ? BigDecimal.ZERO
						: orderAddressDto.getTotalAmount();
				BigDecimal discountAmount = orderAddressDto.getDiscountAmount() == null ? BigDecimal.ZERO
						: orderAddressDto.getDiscountAmount();
				totalPayAmountSum = totalPayAmountSum.add(orderAddressDto.getPayAmount());
				totalAmountSum = totalAmountSum.add(amount);
				totalDiscountAmountSum = totalDiscountAmountSum.add(discountAmount);
			}
			lblDateCount.setText(String.format(
					"<html><div>" + total + "<span style='color:orange'> %s </span>" + totalRecord + "," + totalPayAmount + " <span style='color:orange'>%s</span>, "
							+ "&nbsp;&nbsp;" + totalAmount + " <span style='color:orange'>%s</span>, "
							+ "&nbsp;&nbsp;" + totalDiscountAmount + "<span style='color:orange'> %s</span></div></html>"
					,
					Utils.formatNumber(pageInfo.getTotal()), Utils.formatMoney(totalPayAmountSum),
					Utils.formatMoney(totalAmountSum), Utils.formatMoney(totalDiscountAmountSum)));

			super.setData(pageInfo.getList());
		}

		private JPanel createOrderDetailsPanel() {
			AppOrderListPanel.this.tbOrderItems = new OrderItemTable();
			AppOrderListPanel.this.tbPaymentRecord = new PaymentRecordTable();
			AppOrderListPanel.this.tbOrderDiscount = new OrderDiscountTable();
			JScrollPane spOrderItems = AppOrderListPanel.this.tbOrderItems.getJScrollPane();
			JScrollPane spPaymentRecord = AppOrderListPanel.this.tbPaymentRecord.getJScrollPane();
			JScrollPane spOrderDisocunt = AppOrderListPanel.this.tbOrderDiscount.getJScrollPane();
			JPanel panel = new JPanel();
			panel.setPreferredSize(new Dimension(900, (int) (200 * MainFrame.getScaleY())));
			GroupLayout layout = new GroupLayout(panel);
			panel.setLayout(layout);

			layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(spOrderItems)
					.addGap(10)
					.addComponent(spPaymentRecord,100,100, Short.MAX_VALUE)
					.addGap(10)
					.addComponent(spOrderDisocunt, 100,100, Short.MAX_VALUE));
			layout.setVerticalGroup(layout.createParallelGroup().addComponent(spOrderItems).addComponent(spPaymentRecord)
					.addComponent(spOrderDisocunt));
			return panel;

		}
	}

	class OrderItemTable extends JDataTable<OrderItem> {
		List<OrderItem> orderItemList;
		int index;

		OrderItemTable() {
			getTableHeader().setPreferredSize(new Dimension(100, 40));
		}

		@Override
		protected int[] getColumnPosition() {
			return new int[] { SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT };
		}

		@Override
		protected int[] getColumnWidth() {
			return new int[] { (int) (40 * MainFrame.getScaleX()), (int) (130 * MainFrame.getScaleX()),
					(int) (135 * MainFrame.getScaleX()), (int) (60 * MainFrame.getScaleX()) };
		}

		@Override
		protected List<OrderItem> getData(Map<String, Object> params) {
			// The counter is reset here and incremented for each row in getRowData, so the
			// sequence column starts at 1 on every reload.
			index = 0;
			// tbOrderList is still null while OrderTable is being built, because this table is
			// created during that construction. With no selected order the table is simply
			// emptied.
			if (tbOrderList != null && tbOrderList.hasSelectedRow()
					&& !Utils.isEmpty(tbOrderList.getResults())) {
				OrderItem queryEntity = new OrderItem();
				queryEntity.setOrderCode(tbOrderList.getSelectedEntity().getOrderId());
				queryEntity.setDeleted(Boolean.FALSE);
				// The detail response is stored in the shared static appOrderDetail.
				// PaymentRecordTable and OrderDiscountTable read it there instead of fetching it
				// again, so this table has to be searched first whenever the selected order
				// changes.
				appOrderDetail = OrderSynchronized.findAppOrderDetail(tbOrderList.getSelectedEntity().getOrderId());
				String returnCode = appOrderDetail.getString("returnCode");
				orderItemList = new ArrayList<>();
				if("ok".equals(returnCode)){
					JSONObject mallOrder = appOrderDetail.getJSONObject("mallOrder");
					JSONArray list = mallOrder.getJSONArray("list");
					if(Utils.isNotEmpty(list)){
						for (int i = 0; i < list.size(); i++) {
							JSONObject jsonObject = list.getJSONObject(i);
							OrderItem orderItem = MQDataSynchronized.initOrderItem(jsonObject);
							orderItemList.add(orderItem);
						}
					}
				}
				return orderItemList;
			}
			return new ArrayList<>();
		}

		@Override
		protected String[] getRowData(OrderItem e) {
			index++;
			// The quantity shown is the ordered amount plus the given amount minus the returned
			// amount, e.g. 3 + 1 − 1 = 3. It is shown as "3*unit" when a unit is set.
			BigDecimal decimal = e.getQuantity().add(e.getGiveQty()).subtract(e.getReturnQty());
			return new String[] { "" + index, e.getCommodityBarcode(), e.getCommodityName(),
					Utils.isEmpty(e.getCommodityUnit()) ? Utils.formatNumber(decimal) : String.format("%s*%s", Utils.formatNumber(decimal), e.getCommodityUnit()),
					Utils.formatMoney(e.getTotalAmount()) };
		}

		@Override
		protected String[] getColumnNames() {
			return new String[] { LanguagesPackage.getText("SalesPanel.sequence"),
					LanguagesPackage.getText("SalesPanel.barcode"), LanguagesPackage.getText("SalesPanel.name"),
					LanguagesPackage.getText("SalesPanel.quantity"), LanguagesPackage.getText("SalesPanel.amount") };
		}
	}

	class PaymentRecordTable extends JDataTable<JSONObject> {
		List<PaymentRecord> paymentRecordList;
		int index = 0;

		PaymentRecordTable() {
			getTableHeader().setPreferredSize(new Dimension(100, 40));
		}

		@Override
		protected int[] getColumnPosition() {
			return new int[] { SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.RIGHT };
		}

		@Override
		protected int[] getColumnWidth() {
			if ((int) MainFrame.getScaleX() == 1) {
				return new int[] { 0 };
			} else {
				return new int[] { 50 };
			}
		}

		@Override
		protected List<JSONObject> getData(Map<String, Object> params) {
			index = 0;
			List<JSONObject> list = new ArrayList<>();
			if (tbOrderList != null && tbOrderList.hasSelectedRow()
					&& !Utils.isEmpty(tbOrderList.getResults())) {
				// This array is indexed by checkoutType, so checkoutType must be 0, 1 or 2, and 0
				// maps to an empty name.
				String[] name = {"","会员储值","在线支付"};
				String returnCode = appOrderDetail.getString("returnCode");
				if("ok".equals(returnCode)){
					Integer checkoutType = appOrderDetail.getJSONObject("mallOrder").getInteger("checkoutType");
					BigDecimal checkoutAmount = appOrderDetail.getJSONObject("mallOrder").getBigDecimal("checkoutAmount");
					JSONObject mallOrder = appOrderDetail.getJSONObject("mallOrder");
					JSONArray mallOrderJSONArray = mallOrder.getJSONArray("list");
					// The payment row's checkoutInfo comes from the first item of the order's
					// list, so that list must not be empty.
					JSONObject mallOrderJSONObject = mallOrderJSONArray.getJSONObject(0);
					String checkoutInfo = mallOrderJSONObject.getString("checkoutInfo");
					JSONObject paymentJSON = new JSONObject();
					paymentJSON.put("methodName",name[checkoutType]);
					paymentJSON.put("methodAmount",checkoutAmount);
					paymentJSON.put("methodType",checkoutType);
					paymentJSON.put("checkoutInfo",checkoutInfo);
					list.add(paymentJSON);
				}
				return list;
			}
			return list;
		}

		@Override
		protected String[] getRowData(JSONObject jsonObject) {
			index++;
			return new String[] { "" + index, jsonObject.getString("methodName"), jsonObject.getString("methodAmount") };
		}

		@Override
		protected String[] getColumnNames() {
			return new String[] { LanguagesPackage.getText("SalesPanel.sequence"), paymentName, amount };
		}
	}

	class OrderDiscountTable extends JDataTable<JSONObject> {
		List<OrderDiscountDetailDto> orderDiscountDetailDtoList;
		int index = 0;

		OrderDiscountTable() {
			getTableHeader().setPreferredSize(new Dimension(100, 40));
		}

		@Override
		protected int[] getColumnPosition() {
			return new int[] { SwingConstants.LEFT };
		}

		@Override
		protected List<JSONObject> getData(Map<String, Object> params) {
			index = 0;
			List<JSONObject> list = new ArrayList<>();
			if (tbOrderList != null && tbOrderList.hasSelectedRow()
					&& !Utils.isEmpty(tbOrderList.getResults())) {
				String returnCode = appOrderDetail.getString("returnCode");
				if("ok".equals(returnCode)){
					JSONObject mallOrder = appOrderDetail.getJSONObject("mallOrder");
					JSONObject memberInfo = mallOrder.getJSONObject("memberInfo");
					JSONObject orderAddress = mallOrder.getJSONObject("orderAddress");
					String deliveryTime = orderAddress.getString("deliveryTime");
					String arriveTime = orderAddress.getString("arriveTime");
					String remarks = mallOrder.getString("remarks");
					JSONObject remarks1 = new JSONObject();
					remarks1.put("remarks","会员："+memberInfo.getString("memberName"));
					JSONObject remarks2 = new JSONObject();
					remarks2.put("remarks","卡号："+memberInfo.getString("cardNo"));
					list.add(remarks1);
					list.add(remarks2);
					if(Utils.isNotEmpty(deliveryTime)){
						JSONObject remarks3 = new JSONObject();
						// The time is trimmed to 'MM-dd HH:mm' the same way as in the order table.
						remarks3.put("remarks","派送："+deliveryTime.substring(5, deliveryTime.length()-3));
						list.add(remarks3);
					}
					if(Utils.isNotEmpty(arriveTime)){
						JSONObject remarks4 = new JSONObject();
						remarks4.put("remarks","完成："+arriveTime.substring(5, arriveTime.length()-3));
						list.add(remarks4);
					}
					if(Utils.isNotEmpty(remarks)){
						// 备注按每行10个字符拆分显示
						String ex = "备注："+remarks;
						Integer strLenth = 10;
						Integer lenth = ex.length()/strLenth;
						// The remark is split into rows of ten characters, each shown in red. With
						// the prefix "备注：" plus 20 characters the text is 23 characters long, so
						// lenth is 2 and the rows hold 10, 10 and 3 characters.
						for (int i = 0; i <= lenth; i++) {
							String ex2="";
							if(i==lenth){
								ex2 = "<html><div style='color:red'>" + ex.substring(i*strLenth, ex.length()) + "</div></html>";
							}else{
								ex2 = "<html><div style='color:red'>" + ex.substring(i*strLenth, (i+1)*strLenth) + "</div></html>";
							}
							JSONObject remarks5 = new JSONObject();
							remarks5.put("remarks",ex2);
							list.add(remarks5);
						}
					}
				}
				return list;
			}
			return list;
		}

		@Override
		protected String[] getRowData(JSONObject jsonObject) {
			index++;
			return new String[] { jsonObject.getString("remarks") };
		}

		@Override
		protected String[] getColumnNames() {
			return new String[] { orderRemark };
		}
	}

	/**
	 * Implemented by the filter panels placed in searchPanel; doSearch gathers all of their
	 * conditions into one criteria.
	 */
	private interface ISearchItem {
		void putParams(Example.Criteria criteria);
	}
}

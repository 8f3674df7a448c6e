/*
 * Shows a dialog for returning goods against an earlier sale. The left side searches and pages
 * through orders. The right side lists the chosen order's items, each with a checkbox, and the
 * order's payment records. Selecting an order by mouse or by arrow key refills both right-hand
 * tables, whose getData methods read the order list's current selection. Confirming turns the
 * selected order, its checked items and its payment records into a new return order through the
 * static initChargebackOrderInfo and passes it to the callback stored by loadDialog; the
 * goods-return button passes null instead.
 */
package com.hd.supermarket.view.dialog;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.LanguagesPackage;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.OrderInfo;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.PaymentRecord;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JPageTable;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.springframework.beans.BeanUtils;

import tk.mybatis.mapper.entity.Example;

/**
 * 退货弹框
 */
public class ChargebackDialog extends JBaseDialog
{
	private static String title = "按单退货";
	private static String selectOneOrder;
	private static String noOrder;
	private static String createOrderTime = "时间";// 创建日期
	private static String allowQuantity = "可退数量";// 可退数量
	private static String returnQuantity = "退货数量";// 退货数量
	private static String paymentName = "币种名称";// 支付方式
	private static String paymentAmount = "金额";// 支付金额
	private static String paymentRemark = "备注";// 支付备注
	private static String ruturnAmount = "退款金额";// 退款金额
	private static String confirm = "确定";// 确定
	private static String commodityReturn = "商品退货";// 商品退货

	// 界面组件
	private JScrollPane spOrderItems;// 订单项面板
	private JPanel spOrderList;// 订单面板
	private OrderItemTable tbOrderItems;// 订单项列表
	private OrderInfoTable tbOrderList;// 订单列表
	private PaymentRecordTable tbPaymentRecord;// 计账方式列表
	private JPlaceholderText txtSearch;// 输入框(订单号)
	private JButton lblKeyboard;// 键盘
	private JButton btnSearch;// 查询
	private JButton btnRuturn;// 按单退货
	private JLabel lblRuturnAmount;// 退货金额

	// 数据
	private static PageInfo<OrderInfo> orderInfoData;

	/**
	 * Shared by every instance of the dialog. loadDialog replaces it, and both button handlers
	 * call it on the event thread after the dialog has been disposed.
	 */
	private static ICallback<OrderInfoDto> callback;

	/**
	 * Used as the prefix of the hot-key names registered in bindHotKey, giving for example
	 * "ChargebackDialog.confirm".
	 */
	public static final String COMPONENT_NAME = ChargebackDialog.class.getSimpleName();

	// 构造函数
	public ChargebackDialog()
	{
		super(title);
		// 初始化界面
		this.initComponents();
	}

	/**
	 * Builds the search row: an order-number field, a button that opens an on-screen keyboard for
	 * that field, and a search button. FlowLayout.LEFT keeps them packed at the left edge.
	 */
	private JPanel initInputPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(Color.WHITE);

		txtSearch = new JPlaceholderText("请输入订单号");
		txtSearch.setPreferredSize(new Dimension(235, 40));
		txtSearch.setBorder(App.Swing.EMPTY_BORDER);
		txtSearch.setFont(FontConfig.boldFont);
		panel.add(txtSearch);

		lblKeyboard = new JButton();
		lblKeyboard.setPreferredSize(new Dimension(50, 40));
		lblKeyboard.setIcon(Utils.getImageIcon("/images/".concat("keyboard.png")));
		panel.add(lblKeyboard);

		panel.setBorder(App.Swing.TEXT_BORDER);

		btnSearch = new JConfirmButton("Enter: 查询");
		// Clicking runs the search on the order code typed in txtSearch, always restarting from
		// the first page.
		btnSearch.addActionListener(e -> doSearchOrderInfo());
		btnSearch.setPreferredSize(new Dimension(120, 40));
		panel.add(btnSearch);

		return panel;
	}

	// 左边面板初始化
	private JPanel initLeftPanel()
	{
		// 输入匡面板
		JPanel inputPanel = this.initInputPanel();

		spOrderList = new JPanel();

		// 订单列表
		this.tbOrderList = new OrderInfoTable();
		tbOrderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbOrderList.addMouseListener(new PressedMouseListener()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// 异步刷新订单项和计账列表
				SwingUtilities.invokeLater(() ->
				{
					updateTbOrderItemsAndPaymentRecord();
				});
			}
		});

		// The table's own content panel, not the blank JPanel created above, is what goes into the
		// layout.
		spOrderList = tbOrderList.getConentPanel();

		// Stacks the 50-pixel search row above the 450-pixel order list, in a column at least 435
		// pixels wide.
		return createListPanel(435, new ItemCompoent(inputPanel, 50), new ItemCompoent(spOrderList, 450));
	}

	// 右边面板初始化
	private JPanel initRightPanel()
	{
		spOrderItems = new JScrollPane();

		// 订单项列表
		this.tbOrderItems = new OrderItemTable();
		spOrderItems = tbOrderItems.getJScrollPane();

		JScrollPane spPaymentRecord = new JScrollPane();

		// 计账方式列表
		this.tbPaymentRecord = new PaymentRecordTable();
		spPaymentRecord = tbPaymentRecord.getJScrollPane();

		// The right column is at least 580 pixels wide, with 350 pixels for the items above 150
		// pixels for the payment records.
		return createListPanel(580, new ItemCompoent(spOrderItems, 350), new ItemCompoent(spPaymentRecord, 150));
	}

	// 创建订单列表面板
	private JPanel createListPanel(int width, ItemCompoent... linearCompoents)
	{
		// Stacks the components top to bottom in argument order, each at its own fixed height with
		// 5 pixels after it, and lets each stretch horizontally from the given width up to
		// Short.MAX_VALUE. With no components it returns an empty panel with its default layout.
		JPanel panel = new JPanel();

		if (linearCompoents == null || linearCompoents.length == 0)
		{
			return panel;
		}

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);

		GroupLayout.SequentialGroup hSGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup vSGroup = layout.createSequentialGroup();

		GroupLayout.ParallelGroup hPGroup0 = layout.createParallelGroup();

		for (ItemCompoent item : linearCompoents)
		{
			// Minimum and preferred width are both the given width, so the column never shrinks
			// below it.
			hPGroup0.addComponent(item.component, width, width, Short.MAX_VALUE);

			// Minimum, preferred and maximum height are all item.height, so no component grows
			// when the panel gets taller.
			vSGroup.addGroup(layout.createParallelGroup().addComponent(item.component, item.height, item.height, item.height)).addGap(5);
		}

		layout.setHorizontalGroup(hSGroup.addGroup(hPGroup0));

		layout.setVerticalGroup(vSGroup);

		return panel;
	}

	/**
	 * Pairs a component with the fixed height that createListPanel gives it.
	 */
	class ItemCompoent
	{
		JComponent component;

		int height;

		ItemCompoent(JComponent component, int height)
		{
			this.component = component;
			this.height = height;
		}

	}

	@Override
	protected Component contentPanel()
	{
		// Places the left and right columns side by side, 5 pixels apart, both at least 500 pixels
		// tall and free to grow.
		JPanel contentPanel = new JPanel();

		JPanel leftPanel = this.initLeftPanel();
		JPanel rightPanel = this.initRightPanel();

		GroupLayout layout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layout);

		GroupLayout.ParallelGroup hPGroup0 = layout.createParallelGroup().addComponent(leftPanel);

		GroupLayout.ParallelGroup hPGroup1 = layout.createParallelGroup().addComponent(rightPanel);

		GroupLayout.SequentialGroup hSGroup = layout.createSequentialGroup().addGroup(hPGroup0).addGap(5).addGroup(hPGroup1);

		layout.setHorizontalGroup(hSGroup);

		GroupLayout.ParallelGroup vPGroup0 = layout.createParallelGroup().addComponent(leftPanel, 500, 500, Short.MAX_VALUE).addComponent(rightPanel, 500, 500,
				Short.MAX_VALUE);

		GroupLayout.SequentialGroup vSGroup = layout.createSequentialGroup().addGroup(vPGroup0);

		layout.setVerticalGroup(vSGroup);

		return contentPanel;
	}

	/**
	 * Reloads the items and payment tables for the order currently selected in the order list.
	 * Both getData methods read that selection, so this must run after it changes. Items are
	 * queried first; if there are any, the last item row is selected and the lead index is moved
	 * to 0. The payment records are queried last.
	 */
	private void updateTbOrderItemsAndPaymentRecord()
	{
		tbOrderItems.setData(null);
		tbPaymentRecord.setData(null);

		this.tbOrderItems.search();
		// select last Row
		if (tbOrderItems.getRowCount() > 0)
		{
			tbOrderItems.getSelectionModel().setSelectionInterval(tbOrderItems.getRowCount() - 1, tbOrderItems.getRowCount() - 1);
			tbOrderItems.getSelectionModel().setLeadSelectionIndex(0);
		}

		this.tbPaymentRecord.search();
	}

	@Override
	public void pack()
	{
		// Runs the first order search once the dialog has been packed. Any later pack call
		// likewise resets the order list to page one.
		super.pack();

		this.doSearchOrderInfo();
	}

	@Override
	protected void bindListener()
	{
		super.bindListener();

		// The goods-return button hands null to the callback instead of an order, then closes the
		// dialog.
		this.btnRuturn.addActionListener(e ->
		{
			SwingUtilities.invokeLater(() ->
			{
				callback.confirm(null);
			});

			this.dispose();
		});

		// Opens the on-screen keyboard on the search field; when the keyboard's callback fires, it
		// runs the search with the text left in the field.
		this.lblKeyboard.addActionListener(e ->
		{
			KeyboardDialog.loadDialog(this.txtSearch, txt ->
			{
				SwingUtilities.invokeLater(() ->
				{
					this.doSearchOrderInfo();
				});
			});
		});

		// Confirm requires a selected order. Without one it shows the message and keeps the dialog
		// open.
		this.btnConfirm.addActionListener(e ->
		{
			@SuppressWarnings("unused")
			int index = this.tbOrderList.getSelectedRow();
			if (!this.tbOrderList.hasSelectedRow())
			{
				MessageDialog.show(selectOneOrder);
				return;
			}

			// The return order is built inside invokeLater, so it reads the tables' selection and
			// checkboxes after this handler has returned and dispose has run.
			SwingUtilities.invokeLater(() ->
			{
				callback.confirm(this.initChargebackOrderInfo());
			});

			this.dispose();
		});
	}

	/**
	 * 组装退货订单
	 */
	public static OrderInfoDto initChargebackOrderInfo(OrderInfoDto returnOrderInfo, List<OrderItem> orderItemDtos, List<PaymentRecord> paymentRecordList)
	{
		// Discount details are loaded by order code only when the original order carries none, so
		// details already present, for example on an order built from its payload, are kept.
		if (returnOrderInfo.getDiscountDetails() == null || returnOrderInfo.getDiscountDetails().isEmpty())
		{
			returnOrderInfo.setDiscountDetails(GetSqlite.getInstance().getOrderDiscountDetailService().selectByOrderCode(returnOrderInfo.getOrderCode()));
		}

		// The payment records are attached to the original order, not to the new return order.
		returnOrderInfo.setPaymentRecords(paymentRecordList);

		List<OrderItemDto> list = new ArrayList<>();
		BigDecimal totalAmount = BigDecimal.ZERO;

		// 处理可退商品列表
		Map<Long, User> userMap = GetSqlite.getInstance().getUserService().selectAll().stream().collect(Collectors.toMap(User::getId, u -> u, (k1, k2) -> k1));
		// Users are indexed by id for the salesperson lookup below. For a duplicate id the first
		// user wins, and an unknown id leaves the salesperson null.
		for (OrderItem orderItem : orderItemDtos)
		{
			// 已退或销售类型为3的商品不能再退
			if (Utils.greaterZero(orderItem.getReturnQty()) || Utils.THREE.equals(orderItem.getSalesType()))
			{
				continue;
			}

			OrderItemDto orderItemDto = new OrderItemDto();
			BeanUtils.copyProperties(orderItem, orderItemDto);

			// The copied id is cleared so the return line does not carry the sold line's id.
			// giveQty is zeroed because the return line records its amount in returnQty.
			orderItemDto.setId(null);
			orderItemDto.setGiveQty(BigDecimal.ZERO);
			// 销售类型为1时，退货数量=赠送数量
			if(Utils.ONE.equals(orderItem.getSalesType())){
				orderItemDto.setReturnQty(orderItem.getGiveQty());
			}else{
				// 否则退货数量=购买数量
				orderItemDto.setReturnQty(orderItem.getQuantity());
			}
			
			// Quantity becomes zero and sales type TWO marks the line. The remark is set to the
			// original order code.
			orderItemDto.setQuantity(BigDecimal.ZERO);
			orderItemDto.setOriginalPrice(orderItem.getFinalPrice());
			orderItemDto.setSalesType(Utils.TWO);
			orderItemDto.setSalesperson(userMap.get(orderItemDto.getSalespersonId()));
			orderItemDto.setRemark(returnOrderInfo.getOrderCode());
			orderItemDto.setDiscountAmount(BigDecimal.ZERO);
			orderItemDto.setDiscountDetails(new ArrayList<>());
			orderItemDto.setUploaded(false);
			
			// 销售类型为1时，退货金额和原价为0
			if(Utils.ONE.equals(orderItem.getSalesType())){
				orderItemDto.setTotalAmount(BigDecimal.ZERO);
				orderItemDto.setOriginalPrice(BigDecimal.ZERO);
			}else{
				// 退货金额=原始商品总售价金额的相反数
				orderItemDto.setTotalAmount(orderItem.getTotalAmount().negate());
				// 原价=退货金额/总数量
				orderItemDto.setOriginalPrice(orderItemDto.getTotalAmount().divide(orderItemDto.getTotalQuantity(), 4, RoundingMode.HALF_UP));
			}

			// 成交价和实际价=原价
			orderItemDto.setFinalPrice(orderItemDto.getOriginalPrice());
			// Worked example for a line not of sales type 1: a sold total of 25.00 becomes -25.00.
			// If getTotalQuantity() then yields 3, the price is -25.00 / 3 = -8.3333, rounded to
			// four decimals, half up. A zero total quantity makes divide throw
			// ArithmeticException. Final and actual price both equal that price.
			orderItemDto.setActualPrice(orderItemDto.getOriginalPrice());

			// The order total sums the negated line totals, and sales-type-1 lines add 0, so lines
			// of -25.00 and -4.50 give -29.50.
			totalAmount = totalAmount.add(orderItemDto.getTotalAmount());

			list.add(orderItemDto);
		}

		// The new order copies only the invoice status and member from the original. Discount and
		// tax start at zero and status at 0, and the original is linked through returnOrderInfo.
		OrderInfoDto orderInfoDto = new OrderInfoDto();
		orderInfoDto.setInvoiceStatus(returnOrderInfo.getInvoiceStatus());
		orderInfoDto.setDiscountAmount(BigDecimal.ZERO);
		orderInfoDto.setOrderStatus(0);
		orderInfoDto.setMemberId(returnOrderInfo.getMemberId());
		orderInfoDto.setMemberInfo(returnOrderInfo.getMemberInfo());
		orderInfoDto.setDiscountDetails(new ArrayList<>());
		orderInfoDto.setTaxAmount(BigDecimal.ZERO);
		orderInfoDto.setTotalAmount(totalAmount);
		orderInfoDto.setOrderItems(list);
		orderInfoDto.setReturnOrderInfo(returnOrderInfo);
		return orderInfoDto;
	}

	private OrderInfoDto initChargebackOrderInfo()
	{
		// Maps the selected row to its entity through orderPageInfo, the page last fetched, so row
		// and list index match only for the page currently shown.
		OrderInfoDto returnOrderInfo = this.tbOrderList.orderPageInfo.getList().get(tbOrderList.getSelectedRow());
		// When Utils.isJSON returns 0 for the payload, the order deserialized from that payload is
		// used as the original order instead.
		if (Utils.isJSON(returnOrderInfo.getPayload()) == 0)
		{
			returnOrderInfo = JsonUtils.toJavaObject(returnOrderInfo.getPayload(), OrderInfoDto.class);
		}

		return initChargebackOrderInfo(returnOrderInfo, this.tbOrderItems.getSeletedOrderItemList(), this.tbPaymentRecord.paymentRecordList);
	}

	/**
	 * 数据搜索
	 * 
	 */
	private void doSearchOrderInfo()
	{
		// OrderInfoTable.getData filters by the search text, not by this Example, which carries no
		// criteria.
		Example example = new Example(OrderInfo.class);

		// Going back to the first page makes each new search start at page one.
		tbOrderList.firstPage();
		tbOrderList.search(example);

		// The last row is selected while the lead index is set to 0, so the first Down press moves
		// the lead to row 1.
		if (tbOrderList.getRowCount() > 0)
		{
			tbOrderList.getSelectionModel().setSelectionInterval(tbOrderList.getRowCount() - 1, tbOrderList.getRowCount() - 1);
		}
		tbOrderList.getSelectionModel().setLeadSelectionIndex(0);

		this.updateTbOrderItemsAndPaymentRecord();
	}

	@Override
	protected void initBtnPanelLayout()
	{
		// btnRuturn is created here, and bindListener and bindHotKey dereference it, so they
		// depend on this method having run first.
		btnRuturn = new JConfirmButton(commodityReturn);

		btnConfirm.setText(confirm);

		GroupLayout layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(layout);

		// 初始化退货金额组件
		lblRuturnAmount = new JLabel(ruturnAmount + "：0.00");
		lblRuturnAmount.setForeground(Color.RED);
		lblRuturnAmount.setFont(FontConfig.chargebackDialogReturnAmountFont);
		lblRuturnAmount.setVisible(false);

		GroupLayout.ParallelGroup hPGroup0 = layout.createParallelGroup().addComponent(lblRuturnAmount);

		GroupLayout.ParallelGroup hPGroup1 = layout.createParallelGroup().addComponent(btnRuturn);

		GroupLayout.ParallelGroup hPGroup2 = layout.createParallelGroup().addComponent(btnConfirm);

		GroupLayout.ParallelGroup hPGroup3 = layout.createParallelGroup().addComponent(btnCancel);

		// The growable leading gap pushes the label and the three buttons to the right edge. The
		// label sits 80 pixels before the first button, the buttons are 40 pixels apart, and 40
		// pixels follow the last.
		GroupLayout.SequentialGroup hSGroup = layout.createSequentialGroup().addContainerGap(40, Short.MAX_VALUE).addGroup(hPGroup0).addGap(80)
				.addGroup(hPGroup1).addGap(40).addGroup(hPGroup2).addGap(40).addGroup(hPGroup3).addGap(40);
		layout.setHorizontalGroup(hSGroup);

		// Every item is at least 40 pixels tall, with 10 pixels above and below the row.
		GroupLayout.ParallelGroup vPGroup0 = layout.createParallelGroup().addComponent(lblRuturnAmount, 40, 40, Short.MAX_VALUE)
				.addComponent(btnRuturn, 40, 40, Short.MAX_VALUE).addComponent(btnConfirm, 40, 40, Short.MAX_VALUE).addComponent(btnCancel, 40, 40,
						Short.MAX_VALUE);

		GroupLayout.SequentialGroup vSGroup = layout.createSequentialGroup().addGap(10).addGroup(vPGroup0).addGap(10);
		layout.setVerticalGroup(vSGroup);
	}

	@Override
	protected void bindHotKey()
	{
		super.bindHotKey();

		// F5 confirms and F4 triggers goods return; the names built from COMPONENT_NAME identify
		// these bindings to HotKeyConfig.
		HotKeyConfig.bindHotKey(btnConfirm, COMPONENT_NAME + ".confirm", 4, KeyEvent.VK_F5, 0);
		HotKeyConfig.bindHotKey(btnRuturn, COMPONENT_NAME + ".commodityReturn", 4, KeyEvent.VK_F4, 0);

		HotKeyConfig.bindHotKey(btnSearch, KeyEvent.VK_ENTER, 0);

		// Each arrow key and Tab on the order list gets its own OrderTableListener. They share the
		// outer table field, so switching tables with Right, Left or Tab changes what Up and Down
		// move.
		HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_UP), KeyEvent.VK_UP, 0);
		HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_DOWN), KeyEvent.VK_DOWN, 0);
		HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_RIGHT), KeyEvent.VK_RIGHT, 0);
		HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_LEFT), KeyEvent.VK_LEFT, 0);
		HotKeyConfig.bindHotKey(tbOrderList, new OrderTableListener(KeyEvent.VK_TAB), KeyEvent.VK_TAB, 0);

	}

	public static void loadDialog(ICallback<OrderInfoDto> callback)
	{
		// A null callback throws NullPointerException here, before any dialog is built.
		Objects.requireNonNull(callback, "callback is null");

		// Must be set before construction, because the button handlers read this static field
		// rather than a value passed in.
		ChargebackDialog.callback = callback;

		// 初始化工作交给pack方法完成
		@SuppressWarnings("unused")
		ChargebackDialog dialog = new ChargebackDialog();
	}

	/**
	 * The table that arrow navigation currently acts on. Each new OrderTableListener resets it to
	 * the order list.
	 */
	private JTable table;

	class OrderTableListener implements ActionListener
	{
		private int keyCode;

		OrderTableListener(int keyCode)
		{
			this.keyCode = keyCode;
			table = ChargebackDialog.this.tbOrderList;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Up and Down move the lead selection index, wrapping around at both ends.
			int index = table.getSelectionModel().getLeadSelectionIndex();

			switch (keyCode)
			{
			// Up: a lead of -1 becomes 1 and then 0. A lead of 0 wraps to the last row, so with 5
			// rows it becomes 4.
			case KeyEvent.VK_UP:
				if (index < 0)
					index = 1;
				if (index == 0)
					index = table.getRowCount();
				index--;

				table.getSelectionModel().setLeadSelectionIndex(index);
				table.scrollRectToVisible(table.getCellRect(index, 0, true));

				break;

			// Down: with 5 rows a lead of 4 wraps to 0, and a lead of -1 becomes 0.
			case KeyEvent.VK_DOWN:
				index++;
				if (index >= table.getRowCount())
					index = 0;

				table.getSelectionModel().setLeadSelectionIndex(index);
				table.scrollRectToVisible(table.getCellRect(index, 0, true));

				break;

			case KeyEvent.VK_RIGHT:
				// Right switches to the items table only when that table has more than one row.
				if (ChargebackDialog.this.tbOrderItems.getRowCount() > 1)
				{
					table = ChargebackDialog.this.tbOrderItems;
				}
				break;

			case KeyEvent.VK_LEFT:
				table = ChargebackDialog.this.tbOrderList;
				break;

			// Tab toggles between the two tables, under the same more-than-one-row rule.
			case KeyEvent.VK_TAB:
				if (ChargebackDialog.this.tbOrderItems.getRowCount() > 1)
					table = (table == ChargebackDialog.this.tbOrderItems) ? ChargebackDialog.this.tbOrderList : ChargebackDialog.this.tbOrderItems;

				break;
			}

			// While the order list is the active table, every handled key reloads the right side,
			// including Left.
			if (table == ChargebackDialog.this.tbOrderList)
			{
				ChargebackDialog.this.updateTbOrderItemsAndPaymentRecord();
			}
		}
	}

	/**
	 * 订单列表
	 */
	class OrderInfoTable extends JPageTable<OrderInfoDto>
	{
		/**
		 * Running row number. getData resets it to the page offset and getRowData increments it
		 * before use, so page 2 with size 20 is numbered 21, 22 and so on.
		 */
		int index = 0;
		/**
		 * The page last returned by getData; initChargebackOrderInfo indexes it with the selected
		 * row.
		 */
		PageInfo<OrderInfoDto> orderPageInfo;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

		OrderInfoTable()
		{
			this.getTableHeader().setPreferredSize(new Dimension(100, 40));
		}

		@Override
		protected String[] getRowData(OrderInfoDto orderInfo)
		{
			index++;

			return new String[]
			{ index + "", orderInfo.getOrderCode(), Utils.toString(orderInfo.getTotalAmount()), dateFormat.format(orderInfo.getCreateTime()) };
		}

		@Override
		protected int[] getColumnPosition()
		{
			return new int[]
			{ SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.CENTER };
		}

		@Override
		protected int[] getColumnWidth()
		{
			return new int[]
			{ 60, 150, 100, 120 };
		}

		@Override
		protected String[] getColumnNames()
		{
			return new String[]
			{ LanguagesPackage.getText("SalesPanel.sequence"), LanguagesPackage.getText("SalesPanel.orderCode"), LanguagesPackage.getText("SalesPanel.amount"),
					createOrderTime };
		}

		@Override
		public PageInfo<OrderInfoDto> getData(PageInfo<OrderInfoDto> pageInfo, Example example)
		{

			String orderCode = txtSearch.getText();
			index = (pageInfo.getPageNum() - 1) * pageInfo.getPageSize();
			// The result is kept so that rows can be mapped back to order entities.
			orderPageInfo = GetSqlite.getInstance().getOrderService().selectByPages(pageInfo, false, Utils.ONE, orderCode);

			return orderPageInfo;
		}
	}

	/**
	 * 订单商品列表
	 */
	class OrderItemTable extends JDataTable<OrderItemDto>
	{
		List<OrderItemDto> orderItemList;
		int index;

		OrderItemTable()
		{

			this.getTableHeader().setPreferredSize(new Dimension(100, 40));
			this.getTableHeader().addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// A click on header column 0 or 1 toggles select-all.
					int selectColumn = getTableHeader().columnAtPoint(e.getPoint());
					if (selectColumn == 0 || selectColumn == 1)
					{
						String result = "<html><input type='checkbox' checked='checked'></html>";

						// The == comparison matches because the header and cells are only ever set
						// to these literal strings. A checked header switches rows to unchecked;
						// anything else switches them to checked.
						if (getTableHeader().getColumnModel().getColumn(0).getHeaderValue() == result)
						{
							result = "<html><input type='checkbox' ></html>";
						}

						// Only rows passing isAllowChargeback change. This relies on orderItemList
						// being in row order.
						for (int i = 0; i < getRowCount(); i++)
						{
							// 已经退货的禁止再退
							if (isAllowChargeback(orderItemList.get(i)))
							{
								// Once-card rows and rows that already have a returned quantity
								// keep their current mark.
								getModel().setValueAt(result, i, 0);
							}
						}

						getTableHeader().getColumnModel().getColumn(0).setHeaderValue(result);

						refresh();
					}
				}
			});

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// Clicking a checked row unchecks it and clears the header box. Clicking an
					// unchecked row checks it only if it is returnable, then checks the header
					// when isAllChecked finds no unchecked eligible row.
					int index = getSelectedRow();
					if (getValueAt(index, 0) == "<html><input type='checkbox' checked='checked'></html>")
					{
						getModel().setValueAt("<html><input type='checkbox' ></html>", index, 0);
						getTableHeader().getColumnModel().getColumn(0).setHeaderValue("<html><input type='checkbox' ></html>");
					}
					else
					{
						if (isAllowChargeback(orderItemList.get(index)))
						{
							getModel().setValueAt("<html><input type='checkbox' checked='checked'></html>", index, 0);
						}

						if (isAllChecked())
						{
							getTableHeader().getColumnModel().getColumn(0).setHeaderValue("<html><input type='checkbox' checked='checked'></html>");
						}
					}

					refresh();
				}
			});
		}

		void refresh()
		{
			getTableHeader().repaint();
		}

		boolean isAllChecked()
		{
			// Only rows that are not once-card and have a quantity above zero are counted; an
			// empty table counts as all checked.
			for (int i = 0; i < getRowCount(); i++)
			{
				if (!orderItemList.get(i).isOnceCard() && Utils.greaterZero(orderItemList.get(i).getQuantity()))
				{
					if (getModel().getValueAt(i, 0) == "<html><input type='checkbox' ></html>")
					{
						return false;
					}
				}
			}

			return true;

		}

		@Override
		protected int[] getColumnPosition()
		{
			return new int[]
			{ SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT };
		}

		@Override
		protected int[] getColumnWidth()
		{
			return new int[]
			{ 30, 40, 130, 135, 60, 90, 75 };
		}

		@Override
		protected List<OrderItemDto> getData(Map<String, Object> params)
		{
			// Numbering restarts at 1 for each order. With no selected order the table is empty,
			// and orderItemList keeps its previous list.
			index = 0;
			if (tbOrderList.getRowCount() == 0 || !tbOrderList.hasSelectedRow())
			{
				return new ArrayList<OrderItemDto>();
			}
			else
			{
				// Items embedded in the selected order are used as they are. Otherwise the
				// non-deleted items are queried by order id and copied into DTOs.
				if (tbOrderList.getSelectedEntity() == null || tbOrderList.getSelectedEntity().getOrderItems() == null)
				{
					OrderItem queryEntity = new OrderItem();
					queryEntity.setOrderId(tbOrderList.getSelectedEntity().getId());
					queryEntity.setDeleted(false);
					// The list is kept so that row i maps to orderItemList.get(i) in the click
					// handlers and in getSeletedOrderItemList.
					orderItemList = Utils.copyProperties(GetSqlite.getInstance().getOrderItemService().select(queryEntity), OrderItemDto.class);
					return orderItemList;
				}
				else
				{
					orderItemList = tbOrderList.getSelectedEntity().getOrderItems();
					return orderItemList;
				}
			}
		}

		List<OrderItem> getSeletedOrderItemList()
		{
			// Collects, in row order, the items whose checkbox cell holds the checked literal. The
			// static builder later drops any that have a return quantity or sales type THREE.
			List<OrderItem> selectedItems = new ArrayList<>();
			if (orderItemList == null || orderItemList.isEmpty())
			{
				return selectedItems;
			}

			for (int i = 0; i < getRowCount(); i++)
			{
				if (getValueAt(i, 0) == "<html><input type='checkbox' checked='checked'></html>")
				{
					selectedItems.add(orderItemList.get(i));
				}
			}

			return selectedItems;
		}

		@Override
		protected String[] getRowData(OrderItemDto e)
		{
			index++;

			// 默认选中为可退状态
			String allow = "<html><input type='checkbox' checked='checked'></html>";

			// 如果可退数量为0,或者是次卡,则不允许退货
			if (!Utils.greaterZero(e.getTotalQuantity()) || e.isOnceCard())
			{
				// This initial mark ignores returnQty, unlike isAllowChargeback, so an item
				// already returned can start checked; initChargebackOrderInfo still skips it.
				allow = "<html><input type='checkbox' ></html>";
			}

			String goodsName = e.getCommodityName();
			if (e.isOnceCard())
			{
				// Once-card items get a red (次卡) prefix through HTML, and their
				// returnable-quantity column shows 0.
				goodsName = "<html> <div><span style='color:red;'>(次卡)</span>" + goodsName + "</div></html>";
			}

			return new String[]
			{ allow, index + "", e.getCommodityBarcode(), goodsName, Utils.formatNumber(e.getTotalQuantity()), Utils.formatMoney(e.getFinalPrice()),
					e.isOnceCard() ? "0" : Utils.formatNumber(e.getTotalQuantity()) };
		}

		@Override
		protected String[] getColumnNames()
		{
			// The header box starts checked, matching rows that are checked by default.
			return new String[]
			{ "<html><input type='checkbox' checked='checked'></html>", LanguagesPackage.getText("SalesPanel.sequence"), LanguagesPackage.getText("SalesPanel.barcode"),
					LanguagesPackage.getText("SalesPanel.name"), LanguagesPackage.getText("SalesPanel.quantity"), LanguagesPackage.getText("SalesPanel.price"),
					allowQuantity };
		}
	}

	/**
	 * 是否允许退货：次卡或已退货的商品不可退
	 */
	private boolean isAllowChargeback(OrderItemDto orderItemDto)
	{
		// Used by the header and row click handlers to decide which rows may be checked.
		if (orderItemDto.isOnceCard())
		{
			return false;
		}

		if (Utils.greaterZero(orderItemDto.getReturnQty()))
		{
			return false;
		}

		return true;
	}

	/**
	 * 订单计账列表
	 */
	class PaymentRecordTable extends JDataTable<PaymentRecord>
	{
		List<PaymentRecord> paymentRecordList;
		int index = 0;

		PaymentRecordTable()
		{
			this.getTableHeader().setPreferredSize(new Dimension(100, 40));
		}

		@Override
		protected int[] getColumnPosition()
		{
			return new int[]
			{ SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT };
		}

		@Override
		protected int[] getColumnWidth()
		{
			return new int[]
			{ 50, 100, 100 };
		}

		@Override
		protected List<PaymentRecord> getData(Map<String, Object> params)
		{
			// Numbering restarts at 1 for each order.
			index = 0;
			if (tbOrderList.getRowCount() == 0 || !tbOrderList.hasSelectedRow())
			{
				return new ArrayList<PaymentRecord>();
			}
			else
			{
				if (tbOrderList.getSelectedEntity() == null || tbOrderList.getSelectedEntity().getPaymentRecords() == null)
				{
					PaymentRecord queryEntity = new PaymentRecord();
					// The order code is parsed as a long to match sourceId, so a non-numeric code
					// throws NumberFormatException.
					queryEntity.setSourceId(Long.parseLong(tbOrderList.getSelectedEntity().getOrderCode()));
					queryEntity.setDeleted(false);
					paymentRecordList = GetSqlite.getInstance().getPaymentRecordService().select(queryEntity);
					return paymentRecordList;
				}
				else
				{
					// The list is kept for initChargebackOrderInfo, which attaches it to the
					// return's original order.
					paymentRecordList = tbOrderList.getSelectedEntity().getPaymentRecords();
					return paymentRecordList;
				}
			}
		}

		@Override
		protected String[] getRowData(PaymentRecord paymentRecord)
		{
			index++;

			// Each row shows a sequence number, the name PaymentType gives for the method, and the
			// formatted amount.
			return new String[]
			{ index + "", PaymentType.valueOf(paymentRecord.getPaymentMethod()).getName(), Utils.formatMoney(paymentRecord.getPaymentAmount()) };
		}

		@Override
		protected String[] getColumnNames()
		{
			return new String[]
			{ LanguagesPackage.getText("SalesPanel.sequence"), paymentName, paymentAmount };
		}
	}

}

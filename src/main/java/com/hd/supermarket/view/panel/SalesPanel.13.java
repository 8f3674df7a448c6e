package com.hd.supermarket.view.panel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.model.type.PaymentType;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ChargebackDialog;
import com.hd.supermarket.view.dialog.GoodsWeighSetDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.dialog.SelectEmployeeDialog;
import com.hd.supermarket.view.dialog.SelectSalePromotionDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tk.mybatis.mapper.entity.Example;

public class SalesPanel extends JPanel implements ILoad, IBindListener {

	private static String noBarCodeCommodity = "无码商品";

	private static String inputQuantity = "请输入商品数量";
	private static String inputChargebackQuantity = "请输入退单数量";
	private static String inputGiveQuantity = "请输入赠送数量";

	/**
	 * Static, so chargeback mode is shared by every SalesPanel and stays on until doChargeback
	 * switches it off.
	 */
	private static boolean isChargeback = false;
	private JButton btnCheckout;

	protected static JItemsTable tbOrderItem;
	private JLabel lblEmployeeName;
	private User salesperson;
	private com.hd.supermarket.swing.JButton btnChargeback;

	protected SalesMemberPanel salesMemberPanel;

	public static volatile boolean simulateCashMode = false;


	protected PageInfo<Commodity> commodityPageInfo;


	private List<com.hd.supermarket.swing.JButton> btnPaymentList;

	private final Logger log = LoggerFactory.getLogger(getClass());

	private OrderInfoDto orderInfo;
	private List<OrderItemDto> orderItems;
	private List<OrderItemDto> orderItemsDeleted;
	private OrderDiscountDetailDto overallDiscount;

	private OrderDiscountDetailDto memberDiscount;


	private static String SFRequestId;

	/**
	 * Asks the scale service to recognise the item on it. A status of 0 is success; any other
	 * status only shows the service's message.
	 */
	private void SFActivate() {
		int status = 0;
		JSONObject active = SFScaleServer.active();
		status = active.getInteger("status");
		// Row limit for the lookup. It stays 10 when the scale returns no data, and the example
		// then has no criteria.
		Integer searchTotal = 10;
		if (0 == status) {
			String requestId = active.getString("requestId");
			JSONArray data = active.getJSONArray("data");
			List<String> barcodes = new ArrayList<>();
			Example example = new Example(Commodity.class);
			if (Utils.isNotEmpty(data)) {
				for (int i = 0; i < data.size(); i++) {
					JSONObject commodity = data.getJSONObject(i);
					String code = commodity.getString("code");
					// Entries without a code are skipped, so the row limit counts only usable
					// barcodes.
					if (Utils.isEmpty(code)) {
						continue;
					}
					barcodes.add(code);
				}
				example.and().andIn("barCode", barcodes);
				searchTotal = barcodes.size();
			}
			RowBounds rowBounds = new RowBounds(0, searchTotal);
			List<Commodity> commodityList = GetSqlite.getInstance().getCommodityService().selectByExampleAndRowBounds(example, rowBounds);
			// with at most one recognised match, also offer the first page of all commodities
			if (Utils.isEmpty(commodityList) || commodityList.size() == 1) {
				example.clear();
				searchTotal = 10;
				commodityList.addAll(GetSqlite.getInstance().getCommodityService().selectByExampleAndRowBounds(example, new RowBounds(0, searchTotal)));
			}
			// A positive panel style shows the matches in the commodity panel and keeps the
			// request id in the static SFRequestId for later. Otherwise a dialog is used, and only
			// the first selected commodity is reported back to the scale.
			if (Config.getSalesPanelStyle() > 0) {
				SFRequestId = requestId;
				commodityPageInfo = new PageInfo<>(commodityList);
				refreshCommodityPanel(commodityPageInfo);
				refreshCommodityClassfyPanel();
				refreshCommodityMinClassfyPanel();
			} else {
				SearchCommodityDialog.loadDialog(0, commodityList, (selectedList) -> {
					for (Commodity commodity : selectedList) {
						addOrderCommodity(commodity, false);
					}
					JSONObject returnLearn = SFScaleServer.returnLearn(requestId, selectedList.get(0).getBarCode(), selectedList.get(0).getName());
					MessageDialog.show(returnLearn.getString("message"));
					return true;
				});
			}
		} else {
			MessageDialog.show(active.getString("message"));
		}
	}

	/**
	 * Adds a placeholder commodity with both retail and member price set to value. With isSelect
	 * the item is weighed and its quantity comes from the scale. Without it the quantity is 1, or
	 * -1 in chargeback mode.
	 */
	private void addNoBarGoods(BigDecimal value, Boolean isSelect) {
		Commodity commodity = GetSqlite.getInstance().getCommodityService().createNoBarCodeCommodity();
		commodity.setName(noBarCodeCommodity);
		commodity.setRetailPrice(value);
		commodity.setMemberPrice(value);
		if (isSelect) {
			commodity.setCommodityNature(Utils.TWO);
			GoodsWeighSetDialog.loadDialog(commodity, (qtyValue) -> {
				OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(qtyValue, overallDiscount);
				// A weighed item in chargeback mode is marked by sales type TWO, not by a negative
				// quantity.
				if (isChargeback) {
					item.setSalesType(Utils.TWO);
				}
				BigDecimal weight = qtyValue.getPackageQuantity();
				// A zero or negative weight adds nothing and asks the cashier to place the goods
				// again.
				if (!Utils.greaterZero(weight)) {
					MessageDialog.show("取重异常，请放好商品");
					return;
				}
				item.setActualQuantity(weight);
				addOrderItem(item);
			});
		} else {
			OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity, overallDiscount);
			if (isChargeback) {
				item.setQuantity(new BigDecimal(-1));
			} else {
				item.setQuantity(new BigDecimal(1));
			}
			addOrderItem(item);
		}
	}

	/**
	 * Builds the item list for the operation log from each item's return quantity. A null or empty
	 * list gives "[]".
	 */
	private String createRemark(List<OrderItemDto> list) {
		String remark = "[";
		if (Utils.isEmpty(list)) {
			return "[]";
		}
		for (OrderItemDto selectItem : list) {
			remark += "商品: " + selectItem.getCommodityName() + ", 条码: " + selectItem.getCommodityBarcode() + ", 数量: " + selectItem.getReturnQty() + "; ";
		}
		remark += "] ";
		return remark;
	}

	/**
	 * Prefers the order code to the id, and uses the id only when it is above zero. With both
	 * arguments null the result is an empty string.
	 */
	private String createRemark(OrderInfoDto orderInfo, OrderItemDto selectItem) {
		String remark = "";
		if (orderInfo != null) {
			if (Utils.isNotEmpty(orderInfo.getOrderCode())) {
				remark = "单号:" + orderInfo.getOrderCode() + ", ";
			} else if (Utils.greaterZero(orderInfo.getId())) {
				remark = "订单ID:" + orderInfo.getId() + ", ";
			}
		}
		if (selectItem != null) {
			remark += "商品: " + selectItem.getCommodityName() + ", 条码: " + selectItem.getCommodityBarcode() + ", 数量: " + selectItem.getTotalQuantity() + " ";
		}
		return remark;
	}


	/**
	 * The first callback sets the salesperson on one row and needs a selected row. The second sets
	 * it on the order and on every item. Always returns true, whatever the dialog outcome.
	 */
	private boolean doSalespersonAction(int selectedRow) {
		SelectEmployeeDialog.loadDialog(salesperson, (single) -> {
					if (single != null) {
						if (selectedRow == -1) {
							MessageDialog.show(MessageConstant.MSG_ORDER_ITEM_NULL);
							return false;
						}
						if (single == null) {
							return false;
						}
						orderItems.get(selectedRow).setSalesperson(single);
						// The row selection is reapplied after the table refresh, because
						// refreshing can clear it.
						SwingUtilities.invokeLater(() -> {
							tbOrderItem.refresh();
							tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
						});
						refreshSalesperson();
						return true;
					}
					return true;
				},
				(value) -> {
					salesperson = value;
					String userName = salesperson.getNickname();
					Long userId = salesperson.getId();
					lblEmployeeName.setText(lblEmployeeName.getName() + userName);
					orderInfo.setSalespersonUser(salesperson);
					orderInfo.setSalesperson(userId);
					orderItems.stream().forEach(e -> e.setSalesperson(salesperson));
					SwingUtilities.invokeLater(() -> {
						tbOrderItem.refresh();
						if (tbOrderItem.getRowCount() > 0) {
							tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
						}
					});
					refreshSalesperson();
					return Boolean.TRUE;
				});
		return true;
	}

	/**
	 * Works as a toggle. When chargeback mode is already on, the call switches it off, restores
	 * the button colour and returns false.
	 */
	public boolean doChargeback(OrderInfoDto returnOrderInfoDto) {
		if (returnOrderInfoDto != null && (returnOrderInfoDto.getOrderItems() == null || returnOrderInfoDto.getOrderItems().size() == 0)) {
			MessageDialog.show(MessageConstant.MSG_NO_RETURN_COMMODITY);
			return false;
		}
		// Chargeback mode cannot be entered while a sale is in progress.
		if (!isChargeback && isOnSale()) {
			MessageDialog.show(MessageConstant.MSG_ON_SALE_CANT_NOT_CHARGEBACK);
			return false;
		}
		if (isChargeback) {
			isChargeback = false;
			btnChargeback.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
			return false;
		}
		if (!PermissionCheckDialog.loadDialog(orderInfo.getUserThronesEntity(), UserThronesEntity::getBackfood)) {
			return false;
		}
		// loadOrder replaces orderInfo, so the authorisation checked above is saved here and set
		// again on the loaded order.
		UserThronesEntity userThrones = orderInfo.getUserThronesEntity();
		if (returnOrderInfoDto != null) {
			loadOrder(returnOrderInfoDto);
			orderInfo.setUserThronesEntity(userThrones);
			refreshComponent("all");
			isChargeback = true;
			String remark = createRemark(orderInfo, null);
			remark += "原单号: " + returnOrderInfoDto.getReturnOrderInfo().getOrderCode() + ", ";
			remark += "商品明细: " + createRemark(orderInfo.getOrderItems());
			GetSqlite.getInstance().getOperateLogService().orderOperate("整单退货", orderInfo.getAuthorizerId(), remark);
			log.info("整单退货:" + JSONObject.toJSONString(orderInfo));
		} else {
			// Here the flag is set inside the callback. The value returned below is true only if
			// the callback has already run.
			ChargebackDialog.loadDialog((newOrderInfo) -> {
				isChargeback = true;
				if (newOrderInfo != null) {
					loadOrder(newOrderInfo);
					orderInfo.setUserThronesEntity(userThrones);
					String remark = createRemark(orderInfo, null);
					remark += "原单号: " + orderInfo.getReturnOrderInfo().getOrderCode() + ", ";
					remark += "商品明细: " + createRemark(orderInfo.getOrderItems());
					GetSqlite.getInstance().getOperateLogService().orderOperate("整单退货", orderInfo.getAuthorizerId(), remark);
					log.info("整单退货:" + JSONObject.toJSONString(orderInfo));
				} else {
					GetSqlite.getInstance().getOperateLogService().orderOperate("商品退货", orderInfo.getAuthorizerId(), "无单号");
				}
				refreshComponent("all");
			});
		}
		return isChargeback;
	}


	private String getQuantityDialogTitle(OrderItemDto item) {
		if (item == null) {
			return inputQuantity;
		}
		// A given-away item takes the give title even when it is also a return.
		if (item.isGive()) {
			return inputGiveQuantity;
		} else if (item.isReturn()) {
			return inputChargebackQuantity;
		} else {
			return inputQuantity;
		}
	}

	/**
	 * Returns true when the order has a salesperson or every non-return item has one. With config
	 * 1, the current user is filled in automatically. Otherwise the loop stops at the first
	 * unassigned item and selects its row.
	 */
	private boolean checkSalesperon(boolean showDialog) {
		if (Utils.greaterZero(orderInfo.getSalesperson())) {
			return true;
		}
		int i = 0;
		Integer returnType = 2;
		int config = ConfigProperties.getSalesperson();
		if (config == 1) {
			orderInfo.setSalespersonUser(Session.currentSession().getUser());
			orderInfo.setSalesperson(Session.currentSession().getUserId());
		}
		for (; i < orderInfo.getOrderItems().size(); i++) {
			OrderItemDto itemDto = orderInfo.getOrderItems().get(i);
			if (Utils.greaterZero(itemDto.getSalespersonId())) {
				continue;
			}
			// Items of sales type 2 (returns) need no salesperson.
			if (returnType.equals(itemDto.getSalesType())) {
				continue;
			}
			if (config == 1) {
				itemDto.setSalesperson(Session.currentSession().getUser());
			} else {
				tbOrderItem.refresh();
				tbOrderItem.setRowSelectionInterval(i, i);
				if (showDialog) {
					doSalespersonAction(i);
				}
				break;
			}
		}
		if (config == 1) {
			int row = tbOrderItem.getSelectedRow();
			if (row < 0) {
				row = 0;
			}
			tbOrderItem.refresh();
			tbOrderItem.setRowSelectionInterval(row, row);
		}
		// True only if the loop ran to the end without a break.
		return i == orderInfo.getOrderItems().size();
	}

	public boolean downOrder() {
		// In simulation mode an order is never saved.
		if (simulateCashMode) {
			MessageDialog.show("模拟收银：订单未保存（演示数据不落库）");
			return false;
		}
		if (!validateOnceCard(orderInfo)) {
			return false;
		}
		// The first check may open the selection dialog. The second check runs again without
		// opening it, so an assignment made in the dialog is counted.
		if (Utils.greaterZero(Integer.valueOf(ConfigProperties.getSalesperson())) && !checkSalesperon(true) && !checkSalesperon(false)) {
			MessageDialog.show(MessageConstant.MSG_NO_SALESPERSON);
			return false;
		}
		clientDisplay("2", String.valueOf(orderInfo.getTotalAmount()));
		if (orderInfo.getSalePromotionList() != null && !orderInfo.getSalePromotionList().isEmpty()) {
			// A promotion is offered only once per order. When an item already carries a sale
			// discount, the dialog is skipped. Only the first promotion chosen is added.
			List<OrderItemDto> oldList = orderItems.stream().filter(orderItemDto -> orderItemDto.isSaleDiscount()).collect(Collectors.toList());
			if (oldList.isEmpty()) {
				List<FoodPromotionDto> list = SelectSalePromotionDialog.loadDialog(true, orderInfo.isMemberOrder(), null, orderInfo.getSalePromotionList());
				if (list != null && !list.isEmpty()) {
					Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(list.get(0).getFoodId());
					OrderItemDto item = GetSqlite.getInstance().getOrderItemService().parseCommodity(commodity, overallDiscount);
					OrderDiscountDetailDto discountDetailDto = GetSqlite.getInstance().getFoodPromotionService().toOrderDiscountDetailDto(orderInfo.isMemberOrder(), list.get(0));
					item.overlayAddDiscountDetail(discountDetailDto);
					item.setSaleDiscount(Boolean.TRUE);
					addOrderItem(item);
				}
			}
		}
		boolean isNewOrder = orderInfo.getId() == null;
		// Only a new order (null id) gets a code, source and creation time.
		if (isNewOrder) {
			produceOrderCode();
			orderInfo.setOrderType(Utils.ZERO);
			orderInfo.setOrderSource(Utils.ZERO);
			orderInfo.setCreateTime(new Date());
		}
		orderInfo.setSalesperson(Utils.ifPresent(salesperson, User::getId));
		orderInfo.setLastUpdateId(Session.currentSession().getUserId());
		orderInfo.setLastUpdateTime(new Date());
		if (salesMemberPanel.getMemberInfoDto() != null) {
			orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		}
		// an order made only of returned items is a return order
		boolean isReturn = true;
		// An empty item list leaves isReturn true, so the order is stored as a return order.
		for (OrderItem item : orderItems) {
			if (item.getSalesType() != 2) {
				isReturn = false;
				break;
			}
		}
		orderInfo.setOrderType(isReturn ? Utils.ONE : Utils.ZERO);
		ServiceResult<String> serviceResult = GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted, Boolean.FALSE);
		if (serviceResult.isSuccess()) {
			return true;
		} else {
			MessageDialog.show(serviceResult.getResult());
			return false;
		}
	}

	/**
	 * Unlike downOrder, this skips simulation mode, once-card validation, the salesperson check,
	 * promotions and the order type. It only stamps the order and saves it.
	 */
	public boolean checkOutDownOrder() {
		orderInfo.setSalesperson(Utils.ifPresent(salesperson, User::getId));
		orderInfo.setLastUpdateId(Session.currentSession().getUserId());
		orderInfo.setLastUpdateTime(new Date());
		if (salesMemberPanel.getMemberInfoDto() != null) {
			orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		}
		clientDisplay("2", orderInfo.getTotalAmount().toString());
		ServiceResult<String> serviceResult = GetSqlite.getInstance().getOrderService().downOrder(orderInfo, orderItemsDeleted);
		if (serviceResult.isSuccess()) {
			return true;
		} else {
			MessageDialog.show(serviceResult.getResult());
			return false;
		}
	}

	public void refreshCheckoutButton(Boolean isShow) {
		btnCheckout.setVisible(isShow);
	}


	/**
	 * Buttons are matched by component name. A button whose name is not listed keeps its current
	 * visibility.
	 */
	public void refreshQuickPaymetButton() {
		for (com.hd.supermarket.swing.JButton button : btnPaymentList) {
			if (button.getName().equals("cash")) {
				button.setVisible(Config.isQuickPayment(PaymentType.CASH));
			} else if (button.getName().equals("memberCard")) {
				button.setVisible(Config.isQuickPayment(PaymentType.MEMBER_PAY));
			} else if (button.getName().equals("wechat")) {
				button.setVisible(Config.isQuickPayment(PaymentType.WECHAT_PAY));
			} else if (button.getName().equals("alipay")) {
				button.setVisible(Config.isQuickPayment(PaymentType.ALIPAY));
			} else if (button.getName().equals("scan")) {
				button.setVisible(Config.isQuickPayment(PaymentType.SAOBEI_PAY));
			}
			if (button.getName().equals("face")) {
				button.setVisible(Config.isQuickPayment(PaymentType.FACE_PAY));
			}
			if (button.getName().equals("consumeMachine")) {
				button.setVisible(Config.isQuickPayment(PaymentType.CONSUME_MACHINE));
			}
			if (button.getName().equals("youxinPay")) {
				button.setVisible(Config.isQuickPayment(PaymentType.YOUXIN_PAY));
			}
		}
	}


	public void addMemberDiscount(BigDecimal value, Integer typeId) {
		orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		// Any earlier member discount is cleared first, so only one applies. The same
		// memberDiscount object is reused across calls.
		clearMemberDiscount();
		if (memberDiscount == null) {
			memberDiscount = new OrderDiscountDetailDto();
		}
		memberDiscount.setTypeId(typeId);
		memberDiscount.setValue(value);
		setOrderDiscount(memberDiscount);
		updateMemberOnceCardPanel(true);
		minScreen();
	}

	public void addMemberPrivilege() {
		orderInfo.setMember(salesMemberPanel.getMemberInfoDto());
		clearMemberDiscount();
		if (memberDiscount == null) {
			memberDiscount = new OrderDiscountDetailDto();
		}
		// A privilege discount carries a value of zero and is marked only by its type.
		memberDiscount.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		memberDiscount.setValue(BigDecimal.ZERO);
		setOrderDiscount(memberDiscount);
		minScreen();
		updateMemberOnceCardPanel(true);
	}

}

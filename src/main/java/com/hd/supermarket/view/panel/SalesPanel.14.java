package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.model.dto.OrderDiscountDetailDto;
import com.hd.supermarket.model.dto.OrderInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.WeightInfoDto;
import com.hd.supermarket.model.type.DiscountType;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.util.Utils;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesPanel extends JPanel implements ILoad, IBindListener {

	private static String quantity = "数量";
	private static String price = "价格";
	private static String onceCard = "次卡";
	private static String weightUnstable = "<html><p style='color:red;font-size:10px;'>不稳定</p></html>";

	private static Timer timer;
	/**
	 * While true, weight updates are not pushed to doMinScreen.
	 */
	public static boolean isLoadWeight = false;

	
	private void setOrderDiscount(OrderDiscountDetailDto orderDiscountDetailDto) {
		int selectedRow = tbOrderItem.getSelectedRow();
		Integer typeId = orderDiscountDetailDto.getTypeId();
		if (orderItems.size() > 0) {			
			// 会员特权优惠
			if (typeId.compareTo(DiscountType.MEMBER_PRIVILEGE.getId()) == 0) {
				// 仅普通销售商品
				orderItems.stream().forEach(action -> {
					// Only items with sales type zero take order-level discounts, so items on a
					// once card (type 3) are left unchanged.
					if (Utils.ZERO.equals(action.getSalesType())) {
						setMemberPrivilegeDiscount(action);
					}
				});
			} else {
				orderItems.stream().forEach(action -> {
					if (Utils.ZERO.equals(action.getSalesType())) {
						// 不参与折扣的商品移除该折扣
						if (action.isNoDiscount()) {
							action.removeDiscountDetail(orderDiscountDetailDto.getTypeId());

						} else {
							// 优惠叠加
							action.overlayAddDiscountDetail(orderDiscountDetailDto);
						}
					}
				});
			}
			calculationOrder();
			// The previous selection is restored after the table has refreshed on the event
			// thread.
			SwingUtilities.invokeLater(() -> {
				tbOrderItem.refresh();
				tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
			});
		}
		// The discount is recorded on the order even when the order has no items yet.
		orderInfo.getDiscountDetails().add(orderDiscountDetailDto);
	}

	/**
	 * 会员特惠价计算折扣
	 */
	private void setMemberPrivilegeDiscount(OrderItemDto orderItemDto) {
		// The discount is the gap between the original price and the price at the member's level,
		// e.g. 10.00 - 8.50 = 1.50. A member must be set, because getMemberPriceLevel reads the
		// member info directly.
		BigDecimal value = orderItemDto.getOriginalPrice().subtract(orderItemDto.getMemberPrice(getMemberPriceLevel()));
		OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
		discountDetail.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		discountDetail.setValue(value);
		discountDetail.setCreateTime(new Date());
		discountDetail.setDeleted(Boolean.FALSE);
		orderItemDto.overlayAddDiscountDetail(discountDetail);
	}

	private Integer getMemberPriceLevel() {
		return  salesMemberPanel.getMemberInfoDto().getMemberPriceLevel();
	}


	/**
	 * 清除会员折扣
	 */
	private void clearMemberDiscount(OrderItemDto orderItemDto) {
		BigDecimal value = new BigDecimal(0);
		OrderDiscountDetailDto discountDetail = new OrderDiscountDetailDto();
		discountDetail.setTypeId(DiscountType.MEMBER_PRIVILEGE.getId());
		discountDetail.setValue(value);
		discountDetail.setCreateTime(new Date());
		discountDetail.setDeleted(Boolean.FALSE);
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		discountDetail.setTypeId(DiscountType.MEMBER_DISCOUNT.getId());
		discountDetail.setValue(new BigDecimal(100));
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		discountDetail.setTypeId(DiscountType.MEMBERDAY_DISCOUNT.getId());
		discountDetail.setValue(new BigDecimal(100));
		orderItemDto.overlayAddDiscountDetail(discountDetail);

		// An item on a once card goes back to normal sales type 0 and loses its once-card
		// discount.
		if (orderItemDto.isOnceCard()) {
			orderItemDto.setSalesType(0);
			orderItemDto.removeDiscountDetail(DiscountType.ONCE_CARD.getId());
		}
	}


	/**
	 * 清除会员折扣
	 */
	private void clearMemberDiscount() {
		// The once-card panel is refreshed first; with no member set, this also empties the card
		// list and the usage map.
		updateMemberOnceCardPanel(true);
		List<OrderDiscountDetailDto> list = orderInfo.getDiscountDetails().stream().filter(action -> {
			return	action.getTypeId().equals(DiscountType.MEMBER_PRIVILEGE.getId())
				|| action.getTypeId().equals(DiscountType.MEMBER_DISCOUNT.getId())
				|| action.getTypeId().equals(DiscountType.MEMBERDAY_DISCOUNT.getId());
		}).collect(Collectors.toList());

		// Only order-level member discounts are removed, and other order discounts stay.
		orderInfo.getDiscountDetails().removeAll(list);

		orderItems.stream().forEach(action -> {
			clearMemberDiscount(action);
		});
	}

	protected void initOnceCardPanel(JPanel panel, List<MemberOnceCardProjectEntity> onceCardProjectEntities) {
		panel.removeAll();
		JLabel label;
		String text = "次卡: ";

		// Labels are named "onceCard_" plus the card id, and the header uses 0.
		label = createMemberGoodsLabel(text, "onceCard_" + 0);
		Border border = BorderFactory.createEmptyBorder(onceCardBorder, 0, 0, 5);
		label.setBorder(border);
		panel.add(label);

		for (MemberOnceCardProjectEntity onceCard : onceCardProjectEntities) {
			BigDecimal bigDecimal = onceCardProjectUsedMap.get(onceCard.getId());
			if (bigDecimal == null) {
				bigDecimal = BigDecimal.ZERO;
			}
			// Remaining uses shown are the balance minus the uses taken in this order, so a
			// balance of 5 with 3 used shows 2. A card not yet used counts as 0.
			label = createMemberGoodsLabel(onceCard.getProjectName() + " " + (onceCard.getBalaceCount().intValue() - bigDecimal.intValue()), "onceCard_" + onceCard.getId());
			label.setBorder(border);
			panel.add(label);

			label = createMemberGoodsLabel("|", "");
			label.setBorder(border);
			panel.add(label);
		}
	}

	protected void initDepositPanel(JPanel panel, List<MemberDepositDto> memberDepositDtos) {
		JLabel label;
		String text = "寄存:  ";
		label = createMemberGoodsLabel(text, "deposit_" + 0);
		Border border = BorderFactory.createEmptyBorder(0, 0, 0, 10);
		label.setBorder(border);
		panel.add(label);

		for (MemberDepositDto depositDto : memberDepositDtos) {
			label = createMemberGoodsLabel(depositDto.getGoods() + "  " + depositDto.getBalanceNumber(), "deposit_" + depositDto.getId());
			label.setBorder(border);
			panel.add(label);
		}
	}

	/**
	 *
	 * @param updateInfo 刷新会员最新次卡数据
	 */
	public void updateMemberOnceCardPanel(boolean updateInfo) {
		// Without a member, the allocated cards and their usage are dropped, so no card balance
		// carries over to the next customer.
		if (salesMemberPanel.getMemberInfoDto() == null) {
			onceCardProjectEntities.clear();
			onceCardProjectUsedMap.clear();
		}
		// With once-card consumption turned off, the panel is hidden and no allocation happens,
		// even when updateInfo is true.
		if (!ConfigProperties.isOnceCardConsume()) {
			memberOnceCarrdPanel.setVisible(false);
			return;
		}
		if (updateInfo) {
			onceCardProjectEntities = salesMemberPanel.getAllOnceCardProject();
			// 订单更新次卡信息
			if (orderItems.size() > 0) {
				// 会员次卡分配到对应商品
				onceCardProjectEntities.forEach(onceCard -> {
					List<OrderItemDto> temp = new ArrayList<>();
					for (OrderItemDto item : orderItems) {
						// 支持整数次数计次卡
						if (item.isNormal() && Utils.greaterZero(item.getQuantity())
								&& item.getQuantity().intValue() >= 1) {
							if (item.getCommodity() != null) {
								boolean equalCommodity = onceCard.equalCommodity(item.getCommodity());
								if (equalCommodity) {
									temp.add(item);
								}
							}
						}
					}

					// 找到可以使用次卡的商品
					if (temp.size() > 0) {
						// Only the first matching item takes the card here; the other matches are
						// used below only while the card still has uses left.
						OrderItemDto item = temp.remove(0);
						item.overlayAddDiscountDetail(Common.createOnceCardDiscount(item, onceCard));
						BigDecimal quantity = item.getQuantity();
						// 商品数量大于会员次卡的剩余次数
						if (quantity.intValue() > onceCard.getBalaceCount().intValue()) {
							OrderItemDto deepCopy = Utils.deepCopy(item);
							deepCopy.setQuantity(quantity.subtract(new BigDecimal(onceCard.getBalaceCount().intValue())));
							orderItems.add(deepCopy);
							item.setSalesType(Utils.THREE);
							item.setQuantity(new BigDecimal(onceCard.getBalaceCount().intValue()));
							onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
							return;
						} else {
							// 为小数次数，需要将商品拆分为两件
							if (!quantity.equals(new BigDecimal(quantity.intValue()))) {
								OrderItemDto deepCopy = Utils.deepCopy(item);
								deepCopy.setQuantity(quantity.subtract(new BigDecimal(quantity.intValue())));
								orderItems.add(deepCopy);
							}
							item.setSalesType(Utils.THREE);
							item.setQuantity(new BigDecimal(quantity.intValue()));
							// 商品数量与会员次卡的剩余次数大小一样
							if (quantity.intValue() == onceCard.getBalaceCount().intValue()) {
								// Records the uses this order takes from each card id;
								// initOnceCardPanel subtracts them from the balance it shows.
								onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
								return;
							} else {
								if (temp.size() > 0) {
									for (OrderItemDto secondItem : temp) {
										quantity = secondItem.getQuantity();
										quantity = quantity.add(item.getQuantity());
										if (quantity.intValue() > onceCard.getBalaceCount().intValue()) {
											OrderItemDto deepCopy = Utils.deepCopy(item);
											deepCopy.setQuantity(quantity.subtract(new BigDecimal(onceCard.getBalaceCount().intValue())));
											orderItems.add(deepCopy);
											item.setQuantity(new BigDecimal(onceCard.getBalaceCount().intValue()));
											onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
											return;
										} else {
											// 为小数次数，需要将商品拆分为两件
											if (!quantity.equals(new BigDecimal(quantity.intValue()))) {
												OrderItemDto deepCopy = Utils.deepCopy(item);
												deepCopy.setQuantity(quantity.subtract(new BigDecimal(quantity.intValue())));
												orderItems.add(deepCopy);
											}
											item.setQuantity(new BigDecimal(quantity.intValue()));
											if (quantity.intValue() == onceCard.getBalaceCount().intValue()) {
												break;
											}
										}
									}
								}
								onceCardProjectUsedMap.put(onceCard.getId(), item.getQuantity());
								return;

							}
						}	
					}					
				});
				// Items were added and changed above, so totals are recalculated before the table
				// is redrawn.
				calculationOrder();
				tbOrderItem.refresh();
				int selectedRow = tbOrderItem.getSelectedRow();
				// With nothing selected the last row is selected, and an empty table gets no
				// selection.
				if (selectedRow < 0) {
					selectedRow = orderItems.size() -1;
				}
				if (selectedRow >= 0) {
					tbOrderItem.setRowSelectionInterval(selectedRow, selectedRow);
				}
				refreshComponent("all");
			}
		}
		memberOnceCarrdPanel.setVisible(onceCardProjectEntities.size() >0);
		int cols = 0;
		JPanel panelC1 = null;
		// The first child panel is created once and reused on later calls.
		if (memberOnceCarrdPanel.getComponents() == null || memberOnceCarrdPanel.getComponents().length == 0) {
			panelC1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			memberOnceCarrdPanel.add(panelC1);
			panelC1.setBackground(null);
		} else {
			panelC1 = (JPanel) memberOnceCarrdPanel.getComponent(0);
		}
		if (onceCardProjectEntities.size() > 0) {
			cols++;
			initOnceCardPanel(panelC1, onceCardProjectEntities);
		}
		panelC1.updateUI();
	}


	public void showWeight() {

		// Scale reading starts only when the chkTS setting is "true".
		Boolean chkTS = Boolean.valueOf(ConfigProperties.getString("chkTS", "false"));
		if (!chkTS) {

			return;
		}
		if (SerialView.serialPort == null) {

			SerialView.setSerialView(null);
			SerialView.openSerial();
		} else if (SerialView.serialPort != null) {

			// A port that is already open is closed and reopened, so each call starts from a fresh
			// connection.
			SerialView.setSerialView(null);
			// 重新打开串口
			SerialView.closeSerial();
			SerialView.openSerial();
		}
		// The timer is static and shared, so while it runs, later calls only reopen the port.
		if (timer != null && timer.isRunning()) {
			return;
		}
		// 定时刷新
		timer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//从串口读取重量  显示到界面
				refreshWeight();
			}
		});
		timer.start();
	}

	private void refreshWeight() {
		try {

			// 不使用电子秤时停止定时刷新
			if (!ConfigProperties.isUsingElectronicScale()) {

				timer.stop();
				return;
			}
			// 从串口获得重量
			weightText = SerialView.getWeight();
			// An empty reading counts as 0.000. Rounding mode 4 is BigDecimal.ROUND_HALF_UP.
			BigDecimal quantity = Utils.isEmpty(weightText) ? 
					BigDecimal.ZERO.setScale(3, 4) : Utils.parseBigDecimal(weightText);
					
			// preWeight starts at zero, so only a change from the last raw reading counts.
			if(quantity.compareTo(preWeight) != 0) {

				preWeight = quantity;
				if(SFScaleServer.isActive && (quantity.compareTo(BigDecimal.ZERO) == 1)){
					SFActivate();
				} else if (SFScaleServer.isActive && (quantity.compareTo(BigDecimal.ZERO) == 1)) {
					updateCommodityInfo(null);					
				}
			}

			// The net weight subtracts getCurrentGoodsTotalWeight and is rounded to three
			// decimals.
			quantity = quantity.subtract(getCurrentGoodsTotalWeight(BigDecimal.ZERO)).setScale(3, 4);
			weightText = quantity.toString();
			BigDecimal price = BigDecimal.ZERO.setScale(3, 4);

			OrderItemDto single = null;
			if (null != tbOrderItem) {
				single = tbOrderItem.getSelectedEntity();
			}
			if (null != single) {
				if (null == single.getCommodity()) {
					// Loads the commodity from the local SQLite store by id when the item does not
					// carry one.
					single.setCommodity(GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(single.getCommodityId()));
				}
				if(null != single.getFinalPrice()){
					price = single.getFinalPrice();
				}
			}

			// The amount rounds half up to cents, so 1.235 × 12.80 = 15.808 shows as 15.81.
			BigDecimal amount = quantity.multiply(price).setScale(2, 4);

			lblWeight.setText(Utils.formatNumber(quantity));
			lblPrice.setText(Utils.formatNumber(price));
			lblAmount.setText(Utils.formatMoney(amount));
			lblStable.setText(App.ElectronicScale.DINGJIAN_WEIGHT_STATUS[1].equals(SerialView.weightStatus) 
					? weightStable : weightUnstable);

			// 相同的数据不再刷新
			WeightInfoDto weightInfoDto = new WeightInfoDto();
			weightInfoDto.setVisable(ConfigProperties.isUsingElectronicScale());
			weightInfoDto.setAmount(lblAmount.getText());
			weightInfoDto.setPrice(lblPrice.getText());
			weightInfoDto.setWeight(lblWeight.getText());
			weightInfoDto.setName("");
			weightInfoDto.setWeightCommodity(true);
			if (null != single && null != single.getCommodity() ) {
				weightInfoDto.setName(single.getCommodityName());
				weightInfoDto.setWeightCommodity(single.getCommodity().isWeighOrCountCommodity());
			}
			// The secondary display is updated only when something it shows has changed, and not
			// while isLoadWeight is set.
			if (!weightInfoDto.equals(preWeightInfo)) {
				this.preWeightInfo = weightInfoDto;
				
				if (!isLoadWeight) {
					
					SwingUtilities.invokeLater(()-> {
						doMinScreen(weightInfoDto);
					});
				}
			}
		} catch (Exception e) {
			log.error("读取重量异常:",e);
			// The labels may not be built yet, so each one is checked for null before it is reset
			// to zero.
			if (lblWeight != null) {
				lblWeight.setText("0.000");
			}
			if (lblPrice != null) {
				lblPrice.setText("0.00");
			}
			if (lblAmount != null) {
				lblAmount.setText("0.00");
			}
		}
	}
	
	public void closeTimer() {
		if (timer != null && timer.isRunning()) {
			timer.stop();
			// The serial port is reopened only when the timer was running and the port is closed.
			if (SerialView.serialPort == null) {
				SerialView.openSerial();				
			}
		}
	}

	private static boolean isChargeback = false;

	protected JLabel lblIncome;
	protected JLabel lblChange;
	/** 收款面板 */
	protected JPanel incomeAndChangePanel;
	/** 操作按钮面板 */
	private JPanel operateButtonPanel;
	private JButton btnCheckout;
	protected JPanel lastSelectPanel;
	protected JLabel lblSelect;
	protected JLabel lblLastSelectItem;
	protected JLabel lblPreviousOrder;
	protected JLabel lblCommodityCount;
	protected JLabel lblDiscountAmount;
	protected JLabel lblWipeAmount;
	private JLabel lblKeyboard;
	protected JLabel lblOrderAmount;
	protected JLabel lblPromotionName;
	/** 支付按钮面板 */
	private JPanel paymentButtonPanel;
	protected JScrollPane spOrderItem;
	protected static JItemsTable tbOrderItem;
	/** 商品搜索输入框 */
	private JPlaceholderText txtCommoditySearch;
	private JLabel lblEmployeeName;
	private User salesperson;
	private com.hd.supermarket.swing.JButton btnChargeback;
	private com.hd.supermarket.swing.JButton btnAllDiscount;
	private com.hd.supermarket.swing.JButton btnMergeItem;
	private com.hd.supermarket.swing.JButton btnPrePackagingMode;
	protected JToggleButton btnPreinstallToggle;
	protected JToggleButton btnScanPayToggle;
	private JLabel lblScanPay;
	protected SalesMemberPanel salesMemberPanel;
	protected List<com.hd.supermarket.swing.JButton> operateButtonList;
	public static volatile boolean simulateCashMode = false;
	private static boolean isFlag;
	protected JLabel lblStable;
	protected com.hd.supermarket.swing.JButton btnPeeled;
	protected JLabel lblWeight;
	protected String weightText;
	/** 搜索图片 */
	protected JLabel lblSearchFace;
	private WeightInfoDto preWeightInfo;

	private BigDecimal preWeight = BigDecimal.ZERO;
	JLabel lblPrice;
	JLabel lblAmount;
	JLabel lblWeightTitle;
	JLabel lblPriceTitle;
	JLabel lblAmountTitle;
	protected PageInfo<Commodity> commodityPageInfo;
	protected JPanel commodityPanel;
	/**
	 * 未决单据
	 */
	protected JLabel lblHangOrderNum;
	protected int classifyCount = 4;
	protected JPanel classifyPanel;
	protected JPanel minClassifyPanel;
	private List<com.hd.supermarket.swing.JButton> btnPaymentList;
	protected static boolean isMinScr = false;
	private static int commodityItemHeight = 110;
	private static int commodityItemWidth = 110;
	private static int defaultItemWidth = 110;
	// 组件之间的间隔
	protected int vGap = 5;
	int cols = 3;
	Dimension fullSize;
	Dimension normalSize;
	Dimension minSize;
	JPanel operateButtonMinPanel;
	protected int onceCardBorder = 5;
	JPanel memberOnceCarrdPanel = new JPanel();
	List<MemberOnceCardProjectEntity> onceCardProjectEntities = new ArrayList<>();
	/**
	 * Maps each card id to the uses consumed by the current order.
	 */
	Map<Integer, BigDecimal> onceCardProjectUsedMap = new HashMap<>();
	private int salesPanelStyle = 0;
	private Boolean showSalesStock = Boolean.FALSE;
	int commodityVGap;
	int commodityHGap;
	int commodityXCount;
	int commodityYcount;
	protected Long classifyId;
	protected Long minClassifyId;
	protected int classifyPage = 1;
	protected int minClassifyPage = 1;
	private KeyboardDialog keyboardDialog;

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private String orderCode;
	private OrderInfoDto orderInfo;
	private OrderInfoDto returnOrderInfo;
	private List<OrderItemDto> orderItems;
	private List<OrderItemDto> orderItemsDeleted;

	/**
	 * 整单折扣明细
	 */
	private OrderDiscountDetailDto overallDiscount;

	/**
	 * 会员订单折扣明细
	 */
	private OrderDiscountDetailDto memberDiscount;

	protected JPanel weightPanel;
	JPanel operateButtonLeftPanel;
	JPanel operateButtonCenterPanel;
	private JPanel salesPanel;

	/**
	 * 其他按钮
	 */
	JPanel otherOperateButtonPanel;

	public JPanel getOtherOperateButtonPanel() {
		return otherOperateButtonPanel;
	}
}

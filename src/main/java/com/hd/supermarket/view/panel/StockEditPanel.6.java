package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.GoodsOrderCheckoutDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StockEditPanel extends JPanel implements ILoad {

	static ImageIcon loadingIcon = Utils.getImageIcon("/images/".concat("loading-2.gif"));

	private static Map<Integer, StockEditPanel> instanceEditMap;
	private static Map<Integer, StockEditPanel> instanceSalesMap;
	private static ShopEntity userShop;

	protected List<Long> excludeIds;
	protected int includePackage = 1;
	protected String query;
	private long classifyId;
	private Long minClassifyId;

	int commodityXCount;
	int commodityYcount;
	protected static StockType stockType;

	private volatile boolean saveBatchEditPriceTypeConfig = true;

	private PageInfo<GoodsDto> goodsPageInfo;

	private JComboBox<JOption> comboBoxBatchEditPrice;

	protected JButton btnConfirmSave;

	protected JButton btnConfirmReview;

	protected JPlaceholderText txtSearch;
	protected StockOrderPanel stockOrderPanel;

	protected JPanel companyPanel;

	private JLabel lblShopName;
	private JLabel lblUserShopName;

	protected JPanel shopPanel;

	protected JPanel stockLossTypePanel;
	private JComboBox<JOption> comboBoxStockLossType;

	/**
	 * 结账
	 */
	private void doCheckoutAction() {
		if (!showPrice()) {
			MessageDialog.show(showMsg());
			return;
		}
		if (!this.checkCheckoutPermission(true)){
			return;
		}
		// A null company id means none was chosen, and id 0 cannot be paid. Any positive company
		// type blocks checkout, but only types ONE and TWO show a message.
		if (stockOrderPanel.getOrderInfoDto().getCompanyId() == null) {
			MessageDialog.show(isWholesale() ? MessageConstant.MSG_CLIENT_NULL : MessageConstant.MSG_COMPANY_NULL);
			return;
		} else if (stockOrderPanel.getOrderInfoDto().getCompanyId() == 0) {
			MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_BILL_NOPAY);
			return;
		} else if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getCompanyInfo().getCompanyType())) {
			if (stockOrderPanel.getOrderInfoDto().getCompanyInfo().getCompanyType().equals(Utils.ONE)) {
				MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_TYPE_PROXY_NOPAY);
			}
			if (stockOrderPanel.getOrderInfoDto().getCompanyInfo().getCompanyType().equals(Utils.TWO)) {
				MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_TYPE_JOINT_NOPAY);
			}
			return;
		}
		GoodsOrderCheckoutDialog.loadDialog(this.stockOrderPanel.getOrderInfoDto(), dto -> {
			// A null result means the dialog closed without a settlement.
			if (dto == null) {
				return;
			}
			// 记录结账时的收入
			BigDecimal payAmount = dto.getCompanySettlementDetails().get(0).getPayAmount();
			BigDecimal smallChange = dto.getCompanySettlementDetails().get(0).getSmallChange();
			BigDecimal surplusPayAmount = dto.getCompanySettlementDetails().get(0).getSurplusPayAmount();
			this.doNewOrderAction();
			this.stockOrderPanel.showIncomeAndChange(payAmount, smallChange, surplusPayAmount);
		});
	}
	
	
	
	public void loadOrder(GoodsOrderDto goodsOrderDto) {
		try {
			// This stays false for the whole time the order and its batch price combo are applied.
			// The finally block always restores it, even if loading throws.
			this.saveBatchEditPriceTypeConfig = false;
			goodsOrderDto.setVersion(null);
			userShop = ConfigProperties.getUserShop();
			lblUserShopName.setText(String.valueOf(userShop.getName()));
			stockOrderPanel.hideIncomeAndChange();
			stockOrderPanel.setOrderInfoDto(userShop.getId(), goodsOrderDto);
			comboBoxBatchEditPrice.setSelectedIndex(this.stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
			updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
			if (shopPanel.isVisible()) {
				// Allocation orders show the receiving shop and all other types show the sending
				// shop. The label is left unchanged when that shop id is null.
				if (stockType == StockType.stock_allocation_allocation) {
					if (goodsOrderDto.getInShopId() != null) {
						this.lblShopName.setText(goodsOrderDto.getInShopName());
					}
				} else {
					if (goodsOrderDto.getOutShopId() != null) {
						this.lblShopName.setText(goodsOrderDto.getOutShopName());
					}
				}
			}
			load();
			// The first item is selected only if loading left nothing selected.
			if (Utils.isNotEmpty(this.stockOrderPanel.getOrderInfoDto().getOrderItems()) && this.stockOrderPanel.getSelectedEntity() == null) {
				this.stockOrderPanel.setSelectedIndex(this.stockOrderPanel.getOrderInfoDto().getOrderItems().get(0));
			}
		}finally {
			this.saveBatchEditPriceTypeConfig = true;	
		}
	}

	@Override
	public void setVisible(final boolean aFlag) {
		super.setVisible(aFlag);
		if (aFlag) {
			// The cached page is dropped each time the panel becomes visible, before load() runs.
			this.goodsPageInfo = null;
			this.load();
		}
	}

	/**
	 * 加载货物上一页
	 */
	private void doGoodsPrePageAction() {
		final int size = this.commodityXCount * this.commodityYcount;
		this.goodsPageInfo.setPageNum(goodsPageInfo.getPageNum() - 1);
		int startIndex = 0;
		if (goodsPageInfo.getPageNum() > 1) {
			// This uses the same slot rule as the next-page action. Page 1 keeps startIndex 0, and
			// page 2 of a 3 x 4 grid starts at index 11.
			startIndex = (size - 1) * (goodsPageInfo.getPageNum() - 1);
		}
		final int maxGoods = size - 1;
		final List<GoodsDto> list = this.goodsPageInfo.getList();
		if (this.goodsPageInfo.getTotal() == list.size()) {
			final List<GoodsDto> tempList = new ArrayList<>();
			for (int i = startIndex; tempList.size() < maxGoods && i < list.size(); i++) {
				tempList.add(list.get(i));
			}
			this.goodsPageInfo.setList(tempList);
			this.refreshCommodityPanel(this.goodsPageInfo);
			this.goodsPageInfo.setList(list);
		} else {
			this.goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
					this.stockOrderPanel.getOrderInfoDto().getCompanyInfo(), this.userShop.getId(), stockType, query,
					this.classifyId, this.minClassifyId, this.excludeIds, this.includePackage, this.goodsPageInfo.getPageNum(), maxGoods,
					stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), this.getCompanyId());
			this.refreshCommodityPanel(this.goodsPageInfo);
		}
	}

	/**
	 * 加载货物下一页
	 */
	private void doGoodsNextPageAction() {
		final int size = this.commodityXCount * this.commodityYcount;
		this.goodsPageInfo.setPageNum(this.goodsPageInfo.getPageNum() + 1);
		final List<GoodsDto> list = this.goodsPageInfo.getList();
		if (this.goodsPageInfo.getTotal() == list.size()) {
			final List<GoodsDto> tempList = new ArrayList<>();
			// Pages hold size - 1 goods, not size. When total equals the list size, the whole
			// result is already in memory, so the page is sliced locally. For example, a 3 x 4
			// grid gives size 12, so page 3 starts at index 22 and takes at most 11 goods.
			final int startIndex = (size - 1) * (goodsPageInfo.getPageNum() - 1);
			for (int i = startIndex; tempList.size() < size - 1 && i < list.size(); i++) {
				tempList.add(list.get(i));
			}
			// The full list is swapped out only for the refresh and put back afterwards, so later
			// page turns can still slice from the complete result.
			this.goodsPageInfo.setList(tempList);
			this.refreshCommodityPanel(this.goodsPageInfo);
			this.goodsPageInfo.setList(list);
		} else {
			this.goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
					this.stockOrderPanel.getOrderInfoDto().getCompanyInfo(), this.userShop.getId(), stockType, query,
					this.classifyId, this.minClassifyId, this.excludeIds, this.includePackage, this.goodsPageInfo.getPageNum(), size - 1,
					stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), this.getCompanyId());
			this.refreshCommodityPanel(this.goodsPageInfo);
		}
	}

	/**
	 * 检查价格
	 */
	private boolean checkPrice() {
		// Price checking is turned off for inventory, pack, split, their material types and loss
		// orders.
		switch (stockType) {
		case stock_inventory:
		case stock_pack_material:
		case stock_split_material:
		case stock_loss_loss:
		case stock_pack:
		case stock_split:
			return false;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 检查数量
	 */
	private boolean checkQuantity() {
		switch (stockType) {
		case stock_inventory:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * 校验订单
	 */
	protected boolean valideOrder() {
		if (this.isShopPanelVisible()) {
			if (Utils.isEmpty(this.lblShopName.getText())) {
				// This opens the shop picker, then checks again, because the user may close it
				// without choosing a shop.
				this.doAddShopAction();
				if (this.isShopPanelVisible() && Utils.isEmpty(this.lblShopName.getText())) {
					MessageDialog.show(MessageConstant.MSG_SHOP_NULL);
					return false;
				}
			}
		}
		if (this.stockOrderPanel.getOrderInfoDto().getOrderItems() != null
				&& this.stockOrderPanel.getOrderInfoDto().getOrderItems().size() != 0) {
			if (companyPanel.isVisible() && this.stockOrderPanel.getOrderInfoDto().getCompanyId() == null) {
					this.doAddCompanyAction();
					if (companyPanel.isVisible() && this.stockOrderPanel.getOrderInfoDto().getCompanyId() == null) {
						// The title text is split by commas and indexed by the contact type, so
						// getContactType() must stay within the number of entries.
						MessageDialog.show(MessageConstant.TEXT_COMPANY_TITLE
								.split(",")[this.getContactType()].concat(MessageConstant.MSG_CAN_NOT_NULL));
					return false;
				}
			}
			// Index 0 counts as no loss type selected.
			if (this.stockLossTypePanel.isVisible() && this.comboBoxStockLossType.getSelectedIndex() <= 0) {
				MessageDialog.show(MessageConstant.MSG_INVOICE_LOSS_SELECT);
				return false;
			}
			for (final GoodsItemDto itemDto : this.stockOrderPanel.getOrderInfoDto().getOrderItems()) {
				// Quantity is not checked for stock_inventory, because checkQuantity() returns
				// false only for that type.
				if (this.checkQuantity() && !Utils.greaterZero(itemDto.getTotalCount())) {
					if (stockType == StockType.stock_loss_loss) {
						if (itemDto.getTotalCount() == null || itemDto.getTotalCount().equals(BigDecimal.ZERO)) {
							MessageDialog.show("数量不能为空");
							this.stockOrderPanel.setSelectedIndex(itemDto);
						}
					} else {
						MessageDialog.show("数量不能为空");
						this.stockOrderPanel.setSelectedIndex(itemDto);
						return false;
					}
				}
			}
			if (this.stockType == StockType.stock_pack || this.stockType == StockType.stock_split) {
				// The set collects materials from the current item and every earlier item. A goods
				// id is rejected if it is a registered material, or if it appears among the
				// materials gathered so far.
				final Set<Long> materialSet = new HashSet<>();
				for (final GoodsItemDto itemDto : this.stockOrderPanel.getOrderInfoDto().getOrderItems()) {
					if (itemDto.getMaterials() == null || itemDto.getMaterials().isEmpty()) {
						MessageDialog.show("原材料不能为空");
						this.stockOrderPanel.setSelectedIndex(itemDto);
						return false;
					}
					for (final MaterialEntity materialEntity : itemDto.getMaterials()) {
						materialSet.add(materialEntity.getGoodsId());
					}
					if (GetSqlite.getInstance().getMaterialService().isMaterial(itemDto.getMerchantFoodId()) || materialSet.contains(itemDto.getGoodsId())) {
						MessageDialog.show("原材料不能作为组合商品");
						this.stockOrderPanel.setSelectedIndex(itemDto);
						return false;
					}
				}
			}
		} else {
			MessageDialog.show(MessageConstant.MSG_INVOICE_GOODS_NULL);
			return false;
		}
		return true;
	}

	/**
	 * 保存
	 */
	private void doSaveAction() {
		if (!checkSavePermission()){
			return;
		}
		if (this.valideOrder()) {
			this.btnConfirmSave.setIcon(loadingIcon);
			this.btnConfirmSave.setEnabled(false);
			// Saving runs on the ThreadTool worker. The button stays disabled with the loading
			// icon until the finally block below re-enables it.
			ThreadTool.instance().execute(() -> {
				try {
					final ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService()
							.saveGoodsOrder(this.stockOrderPanel.getOrderInfoDto());
					this.btnConfirmSave.setIcon(null);
					this.btnConfirmSave.setEnabled(true);
					// Code 201 resets the order id and starts a new order. Execution still falls
					// through to the failure and success handling below.
					if (result.getCode() == 201) {
						this.stockOrderPanel.getOrderInfoDto().setId(-1L);
						this.doNewOrderAction();
						MessageDialog.show(result.getMsg());
					}
					if (result.isFailure()) {
						MessageDialog.show(result.getMsg());
					} else {
						this.stockOrderPanel.setOrderInfoDto(this.userShop.getId(), result.getResult());
						final String msg = result.getMsg();
						MessageDialog.show(
								(Utils.isNotEmpty(msg) && msg.contains("本地")) ? msg : MessageConstant.MSG_SAVE_SUCCESS);
					}
					this.load();
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					this.btnConfirmSave.setIcon(null);
					this.btnConfirmSave.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 审核
	 */
	private void doReviewAction() {
		if (!NetworkState.isOnline()) {
			MessageDialog.show("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
			return;
		}
		if (!checkReviewPermission()){
			return;
		}
		if (valideOrder()) {
			if (!ConfirmDialog.show(
					"你确定要审核该笔".concat(stockType.getTitle().replaceAll("\u3000", "")))) {
				return;
			}
			this.btnConfirmReview.setIcon(loadingIcon);
			this.btnConfirmReview.setEnabled(false);
			ThreadTool.instance().execute(() -> {
				try {
					final GoodsOrderDto orderInfoDto = this.stockOrderPanel.getOrderInfoDto();
					final StockType type = orderInfoDto.getType();
					// An inventory order with no inventory ids first goes through
					// reviewInventoryList. An "error" result refreshes the panel and stops the
					// review.
					if (StockType.stock_inventory.equals(type) && Utils.isEmpty(orderInfoDto.getInventoryIds())) {
						if("error".equals(this.reviewInventoryList(orderInfoDto))) {
							this.refresh(null);
							return;
						}
					}
					final ServiceResult<GoodsOrderDto> result1 = GetSqlite.getInstance().getGoodsOrderService()
							.reviewGoodsOrder(orderInfoDto);
					this.btnConfirmReview.setIcon(null);
					this.btnConfirmReview.setEnabled(true);
					if (result1.getCode() == 201) {
						this.stockOrderPanel.getOrderInfoDto().setId(-1L);
						this.doNewOrderAction();
						MessageDialog.show(result1.getMsg());
					}
					if (result1.isFailure()) {
						// On failure the status is set back to zero, so the order can be reviewed
						// again.
						orderInfoDto.setStatus(Utils.ZERO);
						MessageDialog.show(result1.getMsg());
					} else {
						this.stockOrderPanel.setOrderInfoDto(this.userShop.getId(), result1.getResult());
						// 结算
						if (this.stockOrderPanel.getOrderInfoDto().getHasCheckOut()
								&& Utils.greaterZero(this.stockOrderPanel.getOrderInfoDto().getCompanyId())
								&& Utils.ZERO.equals(this.stockOrderPanel.getOrderInfoDto().getCompanyInfo()
										.getCompanyType())
								&& this.showPrice() && this.checkCheckoutPermission(false)) {
							this.doCheckoutAction();
						} else {
							// For reservation purchase and sales orders, the stock of the reviewed
							// goods ids is refreshed.
							if(StockType.purchase_reservation_purchase.getId().equals(orderInfoDto.getType().getId())
								|| StockType.purchase_reservation_sales.getId().equals(orderInfoDto.getType().getId())){
								List<Long> ids = orderInfoDto.getOrderItems().stream().map(GoodsItemDto::getGoodsId).collect(Collectors.toList());
								GetSqlite.getInstance().getGoodsStockService().updateStockGoodsIds(ids);
							}
							MessageDialog.show(MessageConstant.MSG_REVIEW_SUCCESS);
						}
						this.load();
					}
				} catch (final Exception e) {
					e.getStackTrace();
				} finally {
					this.btnConfirmReview.setIcon(null);
					this.btnConfirmReview.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 获取instance {@link StockEditPanel }
	 */
	public static synchronized StockEditPanel getInstance() {
		// There is one cached panel per stock type id. Types that show the stock scan get a
		// StockSalesPanel kept in its own map.
		StockEditPanel instance;

		final StockType stockType = ConfigProperties.getStockType();

		if (StockType.checkShowStockScan(stockType)) {						// 是否是销售类型
			if (instanceSalesMap == null) {
				instanceSalesMap = new ConcurrentHashMap<>();
			}
			if (instanceSalesMap.containsKey(stockType.getId())) {
				instance = instanceSalesMap.get(stockType.getId());
			} else {
				instance = new StockSalesPanel(stockType);
				instanceSalesMap.put(stockType.getId(), instance);
			}
		} else {
			if (instanceEditMap == null) {
				instanceEditMap = new ConcurrentHashMap<>();
			}
			if (instanceEditMap.containsKey(stockType.getId())) {
				instance = instanceEditMap.get(stockType.getId());
			} else {
				instance = new StockEditPanel(stockType);
				instanceEditMap.put(stockType.getId(), instance);
			}
		}
		
		// Search gets focus on every call, including for cached panels.
		instance.txtSearch.requestFocusInWindow();
		
		return instance;
	}

	/**
	 * After this, getInstance() builds new panels for every type.
	 */
	public static void clearInstance() {
		if (instanceSalesMap != null) {
			instanceSalesMap.clear();
		}
		if (instanceEditMap != null) {
			instanceEditMap.clear();
		}
	}
}

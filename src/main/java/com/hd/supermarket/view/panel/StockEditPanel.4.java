package com.hd.supermarket.view.panel;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddCompanyDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.InputDialog;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import com.hd.supermarket.view.dialog.SelectHandEmployeeDialog;
import com.hd.supermarket.view.dialog.SelectPrintDialog;
import com.hd.supermarket.view.dialog.SelectShopDialog;
import com.hd.supermarket.view.dialog.SelectStockBackDialog;
import com.hd.supermarket.view.dialog.SelectStockOrderDialog;
import com.hd.supermarket.view.dialog.StockImportDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.springframework.beans.BeanUtils;

public class StockEditPanel extends JPanel implements ILoad {
	/**
	 * These fields are static, so the shop, the stock type and the timer are shared by every
	 * instance of this panel.
	 */
	private static ShopEntity userShop;

	protected String query;
	protected static StockType stockType;
	private static Timer timerQueryStock;

	private JComboBox<JOption> comboBoxBatchEditPrice;
	
	protected JPlaceholderText txtSearch;
	protected StockOrderPanel stockOrderPanel;
	private JLabel lblCompanyTitle;
	private JLabel lblShopName;
	private JLabel lblRemark;
	
	protected JPanel waterCodePanel;

	

	/**
	 * Stops any earlier timer first so only one refresh runs at a time. For stock scan types the
	 * old timer is stopped and no new one starts. The delay is 10 * 1000 = 10000 ms.
	 */
	private void startQueryStockTimer() {
		/// 定时器 每隔10秒更新 库存 锁定数量
		if (timerQueryStock != null) {
			timerQueryStock.stop();
		}
		int delay = 10 * 1000;
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// 跳窗口界面就屏蔽不刷了
				if (MainFrame.getInstance().isActive()) {
					stockOrderPanel.updateStockRemainCountAndBookingCount();
				}
			}
		};
		if (!StockType.checkShowStockScan(stockType)) {
			timerQueryStock = new Timer(delay, taskPerformer);
			timerQueryStock.start();
		}
	}

	private void updateCommodityPanel() {
		if (Config.getSalesPanelInput() > 0) {
			query = txtSearch.getText();
			refreshCommodityPanel();
		} else {
			query = null;
		}
	}

	/**
	 * A shop cannot be changed once the order is linked to an allocation application or already
	 * saved (id > 0).
	 */
	private void doAddUserShopAction() {
		if (Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionWaterCode())) {
			MessageDialog.show("已关联调拨申请单，不能修改门店");
			return;
		}
		if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getId())) {
			MessageDialog.show("已保存的单据, 不能修改门店");
			return;
		}
		SelectShopDialog.loadDialog(true, userShop, value -> {
			return true;
		}, value -> {
			// Confirmation is asked only when the order has items. Answering no returns false and
			// keeps the current shop. The new shop is cached before deleteOrder clears the order.
			if (Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getOrderItems())
					&& !ConfirmDialog.show("将清除商品,是否要切换门店")) {
				return false;
			}
			//左上角显示的门店
			ConfigProperties.setUserShop(value);//本地缓存
			userShop = value;
			
			deleteOrder();
			return true;
		});
	}

	private void doAddShopAction() {
		if (Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionWaterCode())) {
			MessageDialog.show("已关联调拨申请单，不能修改门店");
			return;
		}
		stockOrderPanel.getOrderInfoDto().updateStep();
		//显示在对话框里面的门店
		ShopEntity shopEntity = null;
		// The dialog is preselected only when a shop name is shown. Its id is read from the out
		// shop or the in shop to match the direction used when saving.
		if (Utils.isNotEmpty(lblShopName.getText())) {
			shopEntity = new ShopEntity();
			shopEntity.setName(lblShopName.getText());
			if (stockType == StockType.stock_allocation_application) {
				shopEntity.setId(stockOrderPanel.getOrderInfoDto().getOutShopId().intValue());
			} else {
				shopEntity.setId(stockOrderPanel.getOrderInfoDto().getInShopId().intValue());
			}
		}
		
		SelectShopDialog.loadDialog(shopEntity, value -> {
			stockOrderPanel.getOrderInfoDto().setOutShopId(null);
			stockOrderPanel.getOrderInfoDto().setOutShopName(null);
			stockOrderPanel.getOrderInfoDto().setInShopId(null);
			stockOrderPanel.getOrderInfoDto().setInShopName(null);
			refresh("");
			return true;
		}, value -> {
			// For an allocation application the chosen shop is the out shop and the user's shop is
			// the in shop. For every other type the roles are reversed.
			if (StockType.stock_allocation_application == stockType) {
				stockOrderPanel.getOrderInfoDto().setOutShopId(value.getId().longValue());
				stockOrderPanel.getOrderInfoDto().setOutShopName(value.getName());
				
				stockOrderPanel.getOrderInfoDto().setInShopId(userShop.getId().longValue());
				stockOrderPanel.getOrderInfoDto().setInShopName(userShop.getName());
			} else {
				stockOrderPanel.getOrderInfoDto().setInShopId(value.getId().longValue());
				stockOrderPanel.getOrderInfoDto().setInShopName(value.getName());
				stockOrderPanel.getOrderInfoDto().setOutShopId(userShop.getId().longValue());
				stockOrderPanel.getOrderInfoDto().setOutShopName(userShop.getName());
			}
			refresh("");
			return true;
		});
	}

	private void doAddHandleEmployeeAction() {
		User user = null;
		if (stockOrderPanel.getOrderInfoDto().getHandleEmployeeId() != null) {
			user = new User();
			user.setId(stockOrderPanel.getOrderInfoDto().getHandleEmployeeId());
			user.setNickname(stockOrderPanel.getOrderInfoDto().getHandleEmployeeName());
		}
		SelectHandEmployeeDialog.loadDialog(MessageConstant.TEXT_SELECT_HAND_EMPLOYEE, user, value -> {
			stockOrderPanel.getOrderInfoDto().setHandleEmployeeId(null);
			stockOrderPanel.getOrderInfoDto().setHandleEmployeeName(null);
			stockOrderPanel.getOrderInfoDto().updateStep();
			refresh("");
			return true;
		}, value -> {
			stockOrderPanel.getOrderInfoDto().setHandleEmployeeId(value.getId());
			stockOrderPanel.getOrderInfoDto().setHandleEmployeeName(value.getNickname());
			stockOrderPanel.getOrderInfoDto().updateStep();
			refresh("");
			return true;
		});
	}
	
	private void doAddWarehouseKeeperAction() {
		
		User user = null;
		if (stockOrderPanel.getOrderInfoDto().getWarehouseKeeperId() != null) {
			user = new User();
			user.setId(stockOrderPanel.getOrderInfoDto().getWarehouseKeeperId());
			user.setNickname(stockOrderPanel.getOrderInfoDto().getWarehouseKeeperName());
		}
		String msg=isWholesale()?MessageConstant.TEXT_SELECT_WAREHOUSEKEEPER2:MessageConstant.TEXT_SELECT_WAREHOUSEKEEPER;
		SelectHandEmployeeDialog.loadDialog(msg, user, value -> {
			stockOrderPanel.getOrderInfoDto().setWarehouseKeeperId(null);
			stockOrderPanel.getOrderInfoDto().setWarehouseKeeperName(null);
			stockOrderPanel.getOrderInfoDto().updateStep();
			refresh("");
			return true;
		}, value -> {
			stockOrderPanel.getOrderInfoDto().setWarehouseKeeperId(value.getId());
			stockOrderPanel.getOrderInfoDto().setWarehouseKeeperName(value.getNickname());
			stockOrderPanel.getOrderInfoDto().updateStep();
			refresh("");
			return true;
		});
	
	}

	private void doAddNewCompanyAction() {
		AddCompanyDialog.loadDialog(MainFrame.getInstance(), getContactType(), companyInfo -> {
			// The new company takes the shop id from the local cache, while the order update below
			// uses the static userShop.
			companyInfo.setShopId(ConfigProperties.getUserShop().getId().longValue());//店铺ID
			ServiceResult<CompanyInfo> result = GetSqlite.getInstance().getCompanyInfoService().addCompanyInfo(companyInfo);
			if (result.isSuccess()) {
				companyInfo = result.getResult();
				CompanyInfoDto dto = new CompanyInfoDto();
				// copyProperties only fills properties whose names and types match, so these four
				// are also set explicitly afterwards.
				BeanUtils.copyProperties(companyInfo, dto);
				dto.setCompanyClassifyId(companyInfo.getCompanyClassifyId());//往来单位分类
				dto.setCompanyName(companyInfo.getCompanyName());//名称
				dto.setPinyin(companyInfo.getPinyin());//拼音
				dto.setCustomPinyin(companyInfo.getCustomPinyin());//自定义拼音
				
				// Changing the company resets the batch price type so it is chosen again for that
				// company.
				stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(null);
				stockOrderPanel.updateCompanyInfo(userShop.getId().longValue(), dto);
				stockOrderPanel.getOrderInfoDto().updateStep();
				refresh("");
				return true;
			}
			MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
			return false;
		});
	}

	private void doAddCompanyAction() {
		SelectCompanyDialog.loadDialog(getContactType(), stockOrderPanel.getOrderInfoDto().getCompanyInfo(), value -> {
			stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(null);
			stockOrderPanel.updateCompanyInfo(userShop.getId().longValue(), value);
			stockOrderPanel.getOrderInfoDto().updateStep();
			// For wholesale the company's salesman fills the warehouse keeper, but only when the
			// salesman id is above zero and the user exists.
			if(isWholesale()) { // 同时带出业务员
				updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
				if(Utils.greaterZero(value.getSalesmanId()))
				{
					User user=GetSqlite.getInstance().getUserService().selectByPrimaryKey(value.getSalesmanId());
					if(user!=null)
					{
						stockOrderPanel.getOrderInfoDto().setWarehouseKeeperId(user.getId());
						stockOrderPanel.getOrderInfoDto().setWarehouseKeeperName(user.getNickname());
					}
				}
			}
			refresh("");
			return true;
		});
	}

	protected boolean showPrice() {
		return Common.showPrice(stockType);
	}

	protected String showMsg() {
		return Common.getPriceMsg(stockType);
	}

	private StockType getAddOrderType() {
		// The panel name must be exactly a StockType constant name, otherwise valueOf throws.
		StockType sType= StockType.valueOf(waterCodePanel.getName());
		return sType;
	}
	protected void doAction(String cmd) {
		// Income and change are hidden before the permission check, so they are hidden even when
		// the action is refused.
		stockOrderPanel.hideIncomeAndChange();
		if (!checkVisablePermission()) {
			return;
		}
		switch (cmd) {
		case "notSave":
			MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_BILL_NOT_SAVE);
			return;
		case "history":
			
			return;
		case "isReview":
			MessageDialog.show(MessageConstant.MSG_STOCK_COMPANY_BILL_IS_REVIEW);
			return;
		case "addOrder":
			doAddOrderAction();
			return;
		case "newOrder":
			doNewOrderAction();
			break;
		case "goods_next":
			doGoodsNextPageAction();
			break;
		case "goods_pre":
			doGoodsPrePageAction();
			break;

		case "save":
			doSaveAction();
			break;
		case "review":
			doReviewAction();
			break;
		case "reverseReview":
			doReverseReviewAction();
			break;
		case "print":
			doPrintAction();
			break;
		case "checkout":
			doCheckoutAction();
			break;
		case "import":
			doImportAction();
			return;
		default:
			// Once reviewed, every command not matched above is ignored.
			if (isReview()) {
				// 单据已审核不能在修改
				return;
			}
			if (cmd.startsWith("goods_")) {

				// An inventory order needs a stock backup before goods can be added. An unsaved
				// order first opens the add dialog. If there is still no backup, it is loaded by
				// the union backups id, and the goods are not added when that also finds nothing.
				if (stockType == StockType.stock_inventory && stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
					if (!Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getId())) {
						doAddOrderAction();
					}
					if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
						stockOrderPanel.getOrderInfoDto().setStockBackupsDto(StockInventorySynchronized.findBeifenById(stockOrderPanel.getOrderInfoDto().getUnionBackupsId()));
						if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
							MessageDialog.show(MessageConstant.MSG_CHOOSE_STOCK_BACKUP);
							return;
						}
					}
				}
				// A goods command carries the goods id after the underscore, e.g. "goods_123"
				// gives 123. "goods_next" and "goods_pre" are matched earlier, so they never get
				// here. A non-numeric suffix throws NumberFormatException.
				GoodsItemDto goodsItemDto = findGoodsItem(Long.parseLong(cmd.split("_")[1]));
				addGoodsItemDto(goodsItemDto);
			}
			// Company commands are refused when the order is linked to a purchase water code,
			// unless it is a material purchase order not linked from a purchase reservation. Only
			// commands ending in "Company" reach this block, so goods commands pass through it
			// unaffected.
			if (Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionPurchaseWaterCode()) && cmd.endsWith("Company") && (StockType.purchase_reservation_purchase.equals(stockOrderPanel.getOrderInfoDto().getUnionType()) || stockType != StockType.material_purchase_purchase)) {
				MessageDialog.show("不能修改" + lblCompanyTitle.getText().replace(":", ""));
				return;
			}
			switch (cmd) {
			case "addRemark":
				addRemarkAction();
				stockOrderPanel.getOrderInfoDto().updateStep();
				refresh("");
				return;
			case "deleteRemark":
				deleteRemarkAction();
				stockOrderPanel.getOrderInfoDto().updateStep();
				refresh("");
				return;
			case "deleteCompany":
				stockOrderPanel.updateCompanyInfo(userShop.getId().longValue(), null);
				stockOrderPanel.getOrderInfoDto().updateStep();
				refresh("");
				return;
			case "addNewCompany":
				doAddNewCompanyAction();
				return;
			case "addCompany":
					doAddCompanyAction();
				return;
			}
		}
	}

	private void doImportAction() {
		if (!checkSavePermission()) {
			return;
		}
		// A reviewed order is replaced by a new one before importing.
		if (isReview()) {
			// 单据已审核不能在修改
			doNewOrderAction();
		}
		boolean isInventory=stockType == StockType.stock_inventory;
		if (isInventory && stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
			SelectStockBackDialog.loadDialog(value -> {
				stockOrderPanel.getOrderInfoDto().setStockBackupsDto(value);
				if (value.isAll()) {
					//按当前库存创建完成
					doAllStockBackupsToGoodsItemAction(value.getStartIndex(), value.getCount());
				}
			});
		}
		// Rechecked after the backup dialog: without a backup an inventory import does not open.
		if (isInventory && stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
			return;
		}
		StockImportDialog.loadDialog(stockType, orderInfoDto -> {
			if (isInventory) {
				//填入成本价和账面数量
				for (GoodsItemDto goodsItemDto : orderInfoDto.getOrderItems()) {
					StockBackupsDetailDto backupsDetailDto = GetSqlite.getInstance().getGoodsOrderService().getStockBackupsDetailDto(stockOrderPanel.getOrderInfoDto().getUnionBackupsId(), goodsItemDto.getGoodsId());
					// Goods missing from the backup keep the cost and count from the import.
					if (backupsDetailDto == null) {
						continue;
					}
					goodsItemDto.setCostPrice(backupsDetailDto.getCostPrice());//成本价
					goodsItemDto.setBackupsCount(backupsDetailDto.getCount());//账面数量
				}
			}
			GetSqlite.getInstance().getGoodsOrderService().addOrder(stockOrderPanel.getOrderInfoDto(), orderInfoDto);
			refresh("");
		});
	}

	private void doPrintAction() {
		if (!showPrice()) {
			//提示不能显示数据
			MessageDialog.show(showMsg());
			return;
		}
		if (!checkPrintPermission()) {
			return;
		}
		// Printing needs the price to be visible, print permission and a step above 1. Failures
		// are shown to the user as a message.
		if(stockOrderPanel.getStep()>1) {
			try {
				if (Common.hasLablePrint(stockType)) {
					SelectPrintDialog.loadDialog(stockOrderPanel.orderInfoDto);
				} else {
					GetSqlite.getInstance().getGoodsOrderService().print(stockOrderPanel.getOrderInfoDto());
				}
			} catch (Exception e) {
				MessageDialog.show(e.getMessage());
			}
		}
	}

	private void deleteRemarkAction() {
		// The remark and the umpire note are always set together so they stay equal.
		lblRemark.setText("");
		stockOrderPanel.getOrderInfoDto().setUmpireNote("");
		stockOrderPanel.getOrderInfoDto().setRemark("");
	}

	private void addRemarkAction() {
		InputDialog.loadDialog(MainFrame.getInstance(), "请输入备注", lblRemark.getText(), text -> {
			lblRemark.setText(text);
			stockOrderPanel.getOrderInfoDto().setUmpireNote(text);
			stockOrderPanel.getOrderInfoDto().setRemark(text);
		});
	}

	private void doAddOrderAction() {
		// A status above zero means the order is reviewed.
		if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getStatus())) {
			MessageDialog.show("订单已审核，不能再修改");
			return;
		}
		if (stockType == StockType.stock_inventory) {
			//创建库存盘点
			//1 选择 以前的备份 或 还没备份一次, 选择后开启关联	
			SelectStockBackDialog.loadDialog(value -> {
				stockOrderPanel.getOrderInfoDto().setStockBackupsDto(value);
				if (value.isAll()) {
					doAllStockBackupsToGoodsItemAction(value.getStartIndex(), value.getCount());
				}
				refresh("all");
			});
			return;
		}
		SelectStockOrderDialog.loadDialog(stockType, getAddOrderType(),1, true, order -> {
			// The batch price settings are copied from the chosen order before addOrder merges it
			// into the current one.
			stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(order.getBatchEditPriceType());
			stockOrderPanel.getOrderInfoDto().setSalesPricePercent(order.getSalesPricePercent());
			order = GetSqlite.getInstance().getGoodsOrderService().addOrder(stockOrderPanel.getOrderInfoDto(), order);
			loadOrder(order);
		});
	}

	private void doAllStockBackupsToGoodsItemAction(int startIndex, int count) {
		GoodsOrderDto goodsOrderDto = stockOrderPanel.getOrderInfoDto();
		// Does nothing without a backup. The start index and count are passed through unchanged.
		if (goodsOrderDto.getStockBackupsDto() == null) {
			return;
		}
		GetSqlite.getInstance().getGoodsOrderService().stockBackupsToGooodsItem(goodsOrderDto, startIndex, count);
		loadOrder(goodsOrderDto);
	}

	private boolean isAllowReverseReview() {
		if (!checkReverseReviewPermission()) {
			return false;
		}
		// An allocation application with a purchase status above zero cannot be reverse reviewed.
		if (stockType == StockType.stock_allocation_application && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getPurchaseStatus())) {
			MessageDialog.show(MessageConstant.MSG_STOCK_HAD_ALLOCATION);
			return false;
		}
		return true;
	}

}

/*
 * Shows and edits one stock document, whose kind (purchase, sales, inventory, allocation, loss,
 * pack or split) comes from the static stockType; getInstance caches one panel per type id. The
 * left column holds header fields above the order list owned by stockOrderPanel. The right side
 * holds a paged grid of goods tiles filtered by two classification rows, and the bottom bar holds
 * the search box and the workflow buttons. load and refresh copy the order DTO held by
 * stockOrderPanel into labels and button states. Each button's name is the command that doAction
 * dispatches, and save, review and reverse review call GetSqlite services on a ThreadTool worker
 * before reloading. stockType, userShop and the three timers are static, so every cached instance
 * reads the type and shop that were set last.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MerchantParamsSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.MerchantDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.NetworkState;
import com.hd.supermarket.model.dto.CompanyBillDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.view.dialog.AddDateTimeDialog;
import com.hd.supermarket.view.dialog.BatchEditPriceDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.SelectStockOrderDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.dataSynchronized.StockInventorySynchronized;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.StockBackupsDetailDto;
import com.hd.supermarket.view.dialog.AddCompanyDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.InputDialog;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import com.hd.supermarket.view.dialog.SelectHandEmployeeDialog;
import com.hd.supermarket.view.dialog.SelectPrintDialog;
import com.hd.supermarket.view.dialog.SelectShopDialog;
import com.hd.supermarket.view.dialog.SelectStockBackDialog;
import com.hd.supermarket.view.dialog.StockImportDialog;
import org.springframework.beans.BeanUtils;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.dataSynchronized.PendingStockOrderService;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.view.dialog.AddCommodityDialog;
import com.hd.supermarket.view.dialog.ConfirmAddCommodityDialog;
import com.hd.supermarket.view.dialog.SearchCommodityDialog;
import com.hd.supermarket.view.dialog.SearchStockGoodsDialog;
import java.util.ArrayList;
import java.util.stream.Collectors;
import com.hd.supermarket.model.MaterialEntity;
import com.hd.supermarket.view.dialog.GoodsOrderCheckoutDialog;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import com.hd.supermarket.common.App;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JCustomComboPopup;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import com.hd.supermarket.swing.JRPanel;
import java.awt.GridLayout;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.view.dialog.AddCommodityClassifyDialog;
import tk.mybatis.mapper.entity.Example;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.model.dto.StockBackupsDto;
import com.hd.supermarket.model.dto.StockInventoryDto;
import com.hd.supermarket.view.dialog.StockInventoryListDialog;

/**
 * 进货录入面板
 */
public class StockEditPanel extends JPanel implements ILoad{

	/**
	 * Used as this panel's component name, as the hot-key scope passed to HotKeyConfig, and as the
	 * key handed to MainPanel.changePanel when the stock type changes.
	 */
	public static final String COMPONENT_NAME = StockEditPanel.class.getSimpleName();
	/**
	 * Set as the icon of the save, review or reverse-review button while its worker thread runs,
	 * and cleared again in each worker's finally block.
	 */
	static ImageIcon loadingIcon=Utils.getImageIcon("/images/" + "loading-2.gif");
	/**
	 * Split on commas and read by index in createEmployeePanel: entry 0 titles the handling
	 * employee, entry 1 titles the warehouse keeper, and entry 2 replaces entry 1 when the stock
	 * type is wholesale.
	 */
	static String employeeText="经手人,仓管,业务员";
	static String waterCode="单号";
	/**
	 * Each entry's position becomes its option value in updateComboBoxBatchEditPriceItem, so
	 * positions 0 to 6 are the batch price types stored on the order. The last entry (value 6) is
	 * the retail discount, which gets ":N%" appended and opens the discount dialog when chosen.
	 */
	static String batchEditPrice="上次批发价,零售价,批发价,批发价2,批发价3,批发价4,零售折扣";
	/**
	 * Split in createBottomLeftPanel into the labels of the new-order, list and import buttons, in
	 * that order.
	 */
	static String categoryText = "新单,列表,导入";
	/**
	 * Split in createBottomPanel, where only entries 0 to 3 are read, as the labels of save,
	 * review, print and reverse review.
	 */
	static String confirmText = "保存,审核,打印,反审,取消,确认";
	static String searchText="输入或者扫码商品条码";
	static String addIcon="add.png";
	static String collectAmount="历史欠款:";
	static String company="供应商";
	/** 实例的Map */
	private static Map<Integer, StockEditPanel> instanceEditMap;
	/**
	 * Holds panels for the scan-style types that checkShowStockScan reports, built as
	 * StockSalesPanel; the edit map above holds plain StockEditPanel instances. Both maps are
	 * keyed by StockType id.
	 */
	private static Map<Integer, StockEditPanel> instanceSalesMap;
	/**
	 * Static and reloaded from ConfigProperties in the constructor, load and loadOrder, and
	 * replaced when the user picks another shop. Its id is the shop id for every goods search and
	 * price update here.
	 */
	private static ShopEntity userShop;
    /**
     * Passed unchanged into every goods search and dialog in this class so those ids are left out
     * of the results.
     */
    protected List<Long> excludeIds;
	/**
	 * 1 or 0, set in the constructor from isIncludePackage, so only the inventory type searches
	 * without package goods.
	 */
	protected int includePackage = 1;

	/**
	 * Each gap is set to 0 in the constructor when its panel's visibility predicate is false, so a
	 * hidden header row leaves no blank space in createLeftPanel. Visibility is evaluated only
	 * once, at construction.
	 */
	private int shopPanelGap = 5;
	private int userShopPanelGap = 5;
	private int stockTypePanelGap = 2;
	private int employeePanelGap = 5;
	private int waterCodePanelGap = 5;
	private int stockLossTypePanelGap=5;
	private int remarkPanelGap = 5;
	private int companyPanelGap = 5;
	

	/**
	 * Search text for the tile grid; updateCommodityPanel assigns it from the search box only when
	 * Config.getSalesPanelInput() is positive and sets it to null otherwise.
	 */
	protected String query;
    /**
     * 按键的间隔
     */
	protected int vGap = 5;
    /**
     * 一级分类
     */
	private int classifyCount;
    /**
     * 0 selects the synthetic "all" classification that refreshCommodityClassfyPanel puts first;
     * createRightTopPanel resets it to 0.
     */
    private long classifyId;//大分类ID
    /**
     * Set only from a second-level button with a non-negative id, and passed only to the paging
     * searches and the second-level search.
     */
    private Long minClassifyId ;//小分类ID
    /**
     * 单个商品的尺寸
     */
	 int commodityItemHeight = 110;
	 int commodityItemWidth = 110;
	 /**
	  * Scaled by the frame's horizontal factor; the constructor may replace it with 436 times the
	  * factor when that factor is at most 1.
	  */
	 int leftWidth = (int) (355 * MainFrame.getScaleX());
	/**
	 * The constructor recomputes this as 150 times the horizontal scale and caps it at 160; for
	 * example, a scale of 1.2 gives 180, which is capped to 160.
	 */
	int batchEditPriceWidth = 120;
	private final int maxBatchEditPriceWidth=160;
	private int salesPanelStyle=0;

    /**
     * 垂直和水平间隔
     */
	 int commodityVGap;
	 int commodityHGap;
    /**
     * 每页个数
     */
	 int commodityXCount;
	 int commodityYcount;
    /**
     * 当前几页
     */
	private int classifyPage = 1;
	private int minClassifyPage = 1;
	boolean showPreinstallMsg = false;
	

	/**
	 * Static, so it is shared by every cached panel. The constructor sets it, load may replace it
	 * with the open order's type, and the type combo sets it before switching panels.
	 */
	protected static StockType stockType;
	/**
	 * Raised while the batch-price combo model is rebuilt or reset in code, so both combo
	 * listeners return early instead of repricing the order.
	 */
	private volatile boolean isUpdateComboBoxBatchEditPriceItem = false;
	/**
	 * Cleared by loadOrder for the duration of the load, so selecting the loaded order's price
	 * type or discount is not written back to ConfigProperties.
	 */
	private volatile boolean saveBatchEditPriceTypeConfig = true;
	/**
	 * The three timers are static, and each is stopped before it is replaced so that only one
	 * instance of each runs across all panels.
	 */
	private static Timer timerFoucus;
	private static Timer timerQueryStock;
	private static Timer timerInput;
    /**
     * 商品翻页信息
     */
	private PageInfo<GoodsDto> goodsPageInfo;
	protected JPanel commodityPanel;
    /**
     * 一级分类
     */
	private JPanel classifyPanel;
    /**
     * 二级分类
     */
	private JPanel minClassifyPanel;
	protected JComboBox<JOption> comboBoxStockType;
	private JLabel lblReviewEmployee;
	private JLabel lblWaterCode;
	private JComboBox<JOption> comboBoxBatchEditPrice;
	private JLabel lblHandleEmployee;
	private JLabel lblHandleEmployeeTitle;
	private JLabel lblWarehouseKeeperTitle;
	private JLabel lblWarehouseKeeper;
	private JButton btnNewOrder;
	private JButton btnReport;
	private JButton btnImport;
	private JLabel lblEditNumber;
	private JToggleButton btnEditNumber;
	private JToggleButton btnCompanyFilter;
	private JPanel btnCompanyFilterPanel;
	protected JButton btnConfirmSave;
	protected JButton btnEnter;
	protected JRButton btnConfirmPrint;
	protected JButton btnConfirmReview;
	protected JButton btnConfirmRe;
	protected JPlaceholderText txtSearch;
	protected JLabel lblKeyboard;
	protected StockOrderPanel stockOrderPanel;
	protected JPanel employeePanel;
	protected JPanel companyPanel;
	private JLabel lblCompany;
	private JLabel lblCompanyTitle;
	private JLabel lblCompanyHistory;
	private JLabel lblAddNewCompany;
	private JLabel lblShopName;
	private JLabel lblPurchaseTime;
	private JLabel lblUserShopName;
	protected JPanel shopPanel;
	protected JPanel userShopPanel;
	private JLabel lblUserShopTitle;
	private JLabel lblshopTitle;
	private JLabel lblWaterCodeTitle;
	private JLabel lblRemark;
	private JLabel lblDeleteRemark;
	protected JPanel waterCodePanel;
	protected JPanel stockLossTypePanel;
	protected JPanel remarkPanel;
	private JLabel lblCollectAmountTitle;
	private JLabel lblCollectAmount;
	private JComboBox<JOption> comboBoxStockLossType;
	/**
	 * Shared by every tile name and price button and by the paging buttons. It prefixes the
	 * clicked component's name with "goods_" and dispatches that through doAction on the event
	 * thread.
	 */
	private ActionListener touchMouseListener;
	private KeyListener keyListener;
	/**
	 * Kept so addGoodsItemDto can clear the on-screen keyboard's text after an item is added.
	 */
	private KeyboardDialog keyboardDialog;

	
	/**
	 * Only stock inventory leaves package goods out of searches; every other type includes them.
	 */
	private boolean isIncludePackage() {
		switch (stockType) {
		case stock_inventory:
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Gate run before every doAction command and on each refresh. A purchase order is refused when
	 * the merchant has a positive parent id and no positive purchase flag. Any type is then
	 * refused when Common.isStockItemVisable denies it. Each refusal shows a message and returns
	 * false.
	 */
	protected boolean checkVisablePermission() {
		if(Common.isPurchaseOrder(stockType)) {		
			MerchantDto merchantDto = MerchantParamsSynchronized.getMerchantInfo(false);
			if(merchantDto != null && Utils.greaterZero(merchantDto.getParentId()) && !Utils.greaterZero(merchantDto.getPurchase())) {
				MessageDialog.show("没有独立采购的权限");//没有独立采购的权限，不能开单	
				return false;
			}
		}
		
		if(!Common.isStockItemVisable(stockType)) {
			// The replaceAll strips full-width spaces (U+3000) from the type title before it goes
			// into the message.
			MessageDialog.show(String.format("没有查看%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	private boolean checkSavePermission() {
		if(!Common.isStockItemSave(stockType)) {
			MessageDialog.show(String.format("没有保存%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	/**
	 * Reverse review needs the save right first, then its own right; each failed check shows its
	 * own message.
	 */
	private boolean checkReverseReviewPermission() {	      
		if(!checkSavePermission()) {
			return false;
		}
		if(!Common.isStockItemReverseReviw(stockType)) {
			MessageDialog.show(String.format("没有反审%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	/**
	 * Review likewise needs the save right before the review right.
	 */
	private boolean checkReviewPermission() {	      
		if(!checkSavePermission()) {
			return false;
		}
		if(!Common.isStockItemReview(stockType)) {
			MessageDialog.show(String.format("没有审核%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	private boolean checkPrintPermission() {	      
		if(!Common.isStockItemPrint(stockType)) {
			MessageDialog.show(String.format("没有打印%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	/**
	 * doCheckoutAction passes true so the user sees why checkout is refused; doReviewAction's
	 * automatic checkout passes false, so a missing right just skips that step silently.
	 */
	private boolean checkCheckoutPermission(boolean showMessage) {
	      if(!Common.isStockItemCheckout(stockType)) {
	    	  if(showMessage)
	    		  MessageDialog.show(String.format("没有结算%s权限" ,stockType.getTitle().replaceAll("　", "")));
	    	  return false;
	      }
		return true;
	}
	
	/**
	 * cmd is a comma list matched by substring: "stockOrder" reloads the order list, "commodity"
	 * reloads the tile grid, and "company" rewrites the company and debt labels. null, "" and
	 * "all" all expand to the three parts, so refresh("") refreshes everything, while
	 * refresh("stockOrder,commodity") skips the company labels. The shop, water-code, remark,
	 * button, employee and time parts run on every call.
	 */
	public void refresh(String cmd) {
		// Copies the shop name without checking the id; the second shop block further down also
		// stores the id in the label's name, but only when that id is positive.
		if(shopPanel.isVisible()) {
			if (stockType == StockType.stock_allocation_application) {// 申请单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getOutShopName());
			} else {
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getInShopName());
			}
		}

		// The supplier-filter toggle only applies to purchase orders.
		btnCompanyFilterPanel.setVisible(Common.isPurchaseOrder(stockType));
		if (Utils.isEmpty(cmd) || cmd.equals("all")) {
			cmd = "stockOrder,commodity,company";
		}

		if (cmd.contains("stockOrder")) {
			stockOrderPanel.load();
		}

		// Scan-style types have no tile grid, so the commodity part is skipped for them.
		if (cmd.contains("commodity") && !StockType.checkShowStockScan(stockType)) {
			refreshCommodityPanel();
		}
		
		if(cmd.contains("company")) {
			CompanyInfoDto companyInfoDto=stockOrderPanel.getOrderInfoDto().getCompanyInfo();
			if(companyInfoDto==null) {
				lblCompany.setText("");
				lblCollectAmount.setText("");
			}else {
				String linkMan=companyInfoDto.getLinkMan()==null?"":companyInfoDto.getLinkMan();
				String linkManTel=companyInfoDto.getLinkManTel()==null?"":companyInfoDto.getLinkManTel();
				lblCompany.setText(companyInfoDto.getCompanyName()+" "
						+linkMan+" "
						+linkManTel);
				// When the order's company copy carries no debt amount, it is looked up by id in
				// the local database on a later event-thread turn; the label is left unchanged if
				// no record is found.
				if(companyInfoDto.getCollectAmount()==null) {
					SwingUtilities.invokeLater(()->{
						CompanyInfoDto resutl=GetSqlite.getInstance().getCompanyInfoService().findById(companyInfoDto.getId());
						if(resutl != null) {
							lblCollectAmount.setText(Utils.formatAmount(resutl.getCollectAmount()));
						}
					});
				}else {
					lblCollectAmount.setText(Utils.formatAmount(companyInfoDto.getCollectAmount()));
				}
				
			}
		}

		if (shopPanel.isVisible()) {
			if (stockType == StockType.stock_allocation_application && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getOutShopId())) {// 申请单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getOutShopName());
				lblShopName.setName(stockOrderPanel.getOrderInfoDto().getOutShopId().toString());
			}

			// For an allocation the destination shop is shown, while the application branch above
			// shows the source shop.
			if (stockType == StockType.stock_allocation_allocation && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getInShopId())) {// 调拨单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getInShopName());
				lblShopName.setName(stockOrderPanel.getOrderInfoDto().getInShopId().toString());
			}
		}

		// The linked document number shows only while that row is visible; otherwise the label is
		// cleared so an earlier order's number does not remain.
		if (waterCodePanel.isVisible() && Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionWaterCode())) {// 调出单号
			lblWaterCode.setText(stockOrderPanel.getOrderInfoDto().getUnionWaterCode());
		} else {
			lblWaterCode.setText("");
		}
		
		
		// The umpire note takes precedence, and the plain remark is shown only when the note is
		// empty. addRemarkAction and deleteRemarkAction write both fields together.
		String remark=stockOrderPanel.getOrderInfoDto().getUmpireNote();
		lblRemark.setText(Utils.isEmpty(remark)?"":remark);
		if(Utils.isEmpty(remark)) {
			remark=stockOrderPanel.getOrderInfoDto().getRemark();
			lblRemark.setText(Utils.isEmpty(remark)?"":remark);
		}
		

		// Every button is first reset to the active colour, then the branches grey out the ones
		// that do not apply. A button's name is the command actionListener passes to doAction, and
		// an empty name reaches doAction's default branch, where it matches nothing.
		int step = stockOrderPanel.getStep();
		btnConfirmRe.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmPrint.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmSave.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		// Steps 0 and 1 allow save and review. Step 2 allows only review, plus print if
		// ConfigProperties.isShowUnapprovedPrint. Steps 3 and 4 are reviewed, so save is off and
		// updateBtnConfirmReview picks the review label. Only step 4 also enables reverse review.
		switch (step) {
		case 0: {
			btnConfirmRe.setName("");
			btnConfirmRe.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmPrint.setName("");
			btnConfirmPrint.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmSave.setName("save");
			// The review button doubles as the Enter action (btnEnter), which is why its label
			// shows ENTER.
			btnConfirmReview.setText("<html><div>审核<br>ENTER</div></html>");
			btnConfirmReview.setName("review");
			break;
		}
		case 1: {
			btnConfirmRe.setName("");
			btnConfirmRe.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmPrint.setName("");
			btnConfirmPrint.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmSave.setName("save");
			btnConfirmReview.setText("<html><div>审核<br>ENTER</div></html>");
			btnConfirmReview.setName("review");
			break;
		}
		case 2: {
			btnConfirmRe.setName("");
			btnConfirmRe.setBackground(ColorConfig.COMMON_GRAY);
			if (ConfigProperties.isShowUnapprovedPrint()) {
				btnConfirmPrint.setName("print");
			} else {
				btnConfirmPrint.setName("");
				btnConfirmPrint.setBackground(ColorConfig.COMMON_GRAY);
			}
			btnConfirmSave.setName("");
			btnConfirmSave.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmReview.setText("<html><div>审核<br>ENTER</div></html>");
			btnConfirmReview.setName("review");
			break;
		}
		case 3: {
			btnConfirmRe.setName("");
			btnConfirmRe.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmPrint.setName("print");
			btnConfirmSave.setName("");
			btnConfirmSave.setBackground(ColorConfig.COMMON_GRAY);
			updateBtnConfirmReview();
			break;
		}
		case 4: {
			btnConfirmRe.setName("reverseReview");
			btnConfirmPrint.setName("print");
			btnConfirmSave.setName("");
			btnConfirmSave.setBackground(ColorConfig.COMMON_GRAY);
			updateBtnConfirmReview();
			break;
		}		
		}

		if (stockOrderPanel.getOrderInfoDto().getWarehouseKeeperId() != null) {
			lblWarehouseKeeper.setText(stockOrderPanel.getOrderInfoDto().getWarehouseKeeperName());
		} else {
			lblWarehouseKeeper.setText(" ");
		}
		if(stockOrderPanel.getOrderInfoDto().getHandleEmployeeId() != null) {
			lblHandleEmployee.setText(stockOrderPanel.getOrderInfoDto().getHandleEmployeeName());
		}else {
			lblHandleEmployee.setText(" ");
		}
		
		String purchaseTime=getPurchaseTime();
		// A value starting with "20" is taken as a timestamp and cut at the first space to keep
		// the date part; placeholder titles returned by getPurchaseTime are shown whole.
		lblPurchaseTime.setText(purchaseTime.startsWith("20")?purchaseTime.split(" ")[0]:purchaseTime);
		
		// When the view right is missing, the grid is hidden, and checkVisablePermission shows its
		// message again on each refresh.
		if(!StockType.checkShowStockScan(stockType)) {
			boolean isVisable=checkVisablePermission();
			commodityPanel.setVisible(isVisable);
		}
		// isStockCompanyFilter is compared as a string with the toggle's boolean, so the toggle is
		// only reset when it differs from the stored setting.
		if(btnCompanyFilterPanel.isVisible() && !String.valueOf(btnCompanyFilter.isON()).equals(ConfigProperties.isStockCompanyFilter())) {
			btnCompanyFilter.setStatus(ConfigProperties.isStockCompanyFilter());
		}
		
	}
	
	
	//==============特殊时间设置start==================
	private String getPurchaseTime() {
		// Returns the order's stored time when present; otherwise it returns a placeholder label
		// for the type's group: sales time, purchase time, or creation time for every other type.
		switch (stockType) {
		case purchase_reservation_sales:
		case material_purchase_sales_refund:
		case material_purchase_sales: {
			if(Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getPurchaseTime())) {
				return stockOrderPanel.getOrderInfoDto().getPurchaseTime();
			}
			return "销售时间";
		}
		case purchase_reservation_purchase:
		case material_purchase_purchase:
		case material_purchase_purchase_refund:{
			if(Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getPurchaseTime())) {
				return stockOrderPanel.getOrderInfoDto().getPurchaseTime();
			}
			return "采购时间";
		}
		default:{
			if(Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getPurchaseTime())) {
				return stockOrderPanel.getOrderInfoDto().getPurchaseTime();
			}else 
			return "制单时间";
		}
	
		}
	}
	
	//================end========================
	protected void refreshCommodityPanel() {
		// The fetch runs on a later event-thread turn. The first fetch, with goodsPageInfo null,
		// asks for page number 0 with X*Y-1 goods; later fetches keep the current page number and
		// size, so a refresh stays on the same page.
		SwingUtilities.invokeLater(() -> {
			if (goodsPageInfo == null) {
				goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
						userShop.getId().longValue(), stockType, query, classifyId,excludeIds,includePackage,
						0, commodityXCount * commodityYcount - 1,stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),getCompanyId());
				refreshCommodityPanel(goodsPageInfo);
				refreshCommodityClassfyPanel();
			} else {
				goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
						userShop.getId().longValue(), stockType, query, classifyId,excludeIds,includePackage,
						goodsPageInfo.getPageNum(), goodsPageInfo.getPageSize(),stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),getCompanyId());
				refreshCommodityPanel(goodsPageInfo);
				refreshCommodityClassfyPanel();
			}
		});
	}
	
    private Long getCompanyId() {
		// Returns the order's company id only when the supplier filter is shown and on and the id
		// is positive; in every other case it returns 0. For example, with the filter on and
		// company 15 it gives 15, and with the filter off it gives 0.
		return btnCompanyFilterPanel.isVisible() && btnCompanyFilter.isON()?(Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getCompanyId())?stockOrderPanel.getOrderInfoDto().getCompanyId():0):0;
	}


    /**
     * 根据详情的结算状态, 确认右侧审核按钮的状态
     * <p>
     * 默认显示为已审核;
     * 需要结算时, 已结算显示为已结算, 否则显示为结算
     */
    protected void updateBtnConfirmReview() {

        // 默认灰色
        btnConfirmReview.setBackground(ColorConfig.COMMON_GRAY);
        // The empty name makes a click do nothing; only the unsettled-checkout branch below gives
        // the button a command again.
        btnConfirmReview.setName("");
        btnConfirmReview.setText("<html><div >已审核<br>ENTER</div></html>");

        // getHasCheckOut is unboxed here, so the order must carry a non-null value.
        if (stockOrderPanel.getOrderInfoDto().getHasCheckOut()) {
            //***********************************************************************************
            // 结算状态按钮
            //***********************************************************************************
            CompanyBillDto billDto = stockOrderPanel.getOrderInfoDto().getCompanyBill();
            // A company bill whose checkout status equals Utils.TWO is shown as settled and inert;
            // any other status, or no bill at all, makes the button start checkout.
            if (billDto != null && Utils.TWO.equals(stockOrderPanel.getOrderInfoDto().getCompanyBill().getCheckoutStatus())) {
                btnConfirmReview.setName("");
                btnConfirmReview.setText("<html><div>已结算<br>ENTER</div></html>");
            } else {
                btnConfirmReview.setName("checkout");
                btnConfirmReview.setText("<html><div>结算<br>ENTER</div></html>");
                btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            }

        }

    }

    /**
     * Steps 3 and 4 are the reviewed states; action handlers use this to refuse edits to a
     * reviewed order.
     */
    private boolean isReview() {
        // 审核的两个状态
        return stockOrderPanel.getStep() == 3
                || stockOrderPanel.getStep() == 4;
    }


    /**
     * 监听网络状态，断网禁用审核按钮，联网时还原。
     */
    private final NetworkState.StateListener netStateListener = this::applyNetStateToReviewBtn;

    /**
     * Built in bindListener and attached to the four confirm buttons; it dispatches the clicked
     * button's current name through doAction.
     */
    protected ActionListener actionListener;

    @Override
    public void addNotify() {
        // The listener is registered only while the panel is in a displayable hierarchy, and the
        // current state is applied at once so the button matches it without waiting for a change.
        super.addNotify();
        NetworkState.addListener(netStateListener);
        applyNetStateToReviewBtn(NetworkState.isOnline());
    }

    @Override
    public void removeNotify() {
        // Unregistered before super.removeNotify, pairing with addNotify so a panel that has been
        // taken off screen no longer receives network changes.
        NetworkState.removeListener(netStateListener);
        super.removeNotify();
    }

    /** 仅当审核按钮当前处于审核态时, 按当前在线状态同步禁用 / 启用. */
    private void applyNetStateToReviewBtn(boolean online) {
        // The update runs on the event thread through invokeLater, and the name is checked inside
        // that runnable, so it sees the name refresh last assigned.
        SwingUtilities.invokeLater(() -> {
            // Only the review command (steps 0 to 2) depends on the network; the checkout and
            // already-reviewed states are left unchanged.
            if (!"review".equals(btnConfirmReview.getName())) {
                return;
            }
            btnConfirmReview.setEnabled(online);
            if (online) {
                btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                btnConfirmReview.setToolTipText(null);
            } else {
                btnConfirmReview.setBackground(ColorConfig.COMMON_GRAY);
                btnConfirmReview.setToolTipText("当前处于断网状态，无法执行审核操作，请恢复网络后再进行审核");
            }
        });
    }

    private GoodsItemDto findGoodsItem(long goodsId) {
        // An existing order line is preferred, so clicking a tile that is already in the order
        // hands back that line and doAddGoodsItemDto adds one to its count. Otherwise a new line
        // is built from the matching goods on the current page. The result is null if neither
        // holds, and goodsPageInfo must not be null.
        GoodsItemDto itemDto = stockOrderPanel.getOrderItemDto(goodsId);
        //如果当前订单列表不包含当前商品,尝试查询当前分页中找到
        if (null == itemDto) {
            for (GoodsDto goodsDto : goodsPageInfo.getList()) {
                if (goodsDto.getId().equals(goodsId)) {
                    itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(
                            goodsDto, stockType);
                    break;
                }
            }
        }
        return itemDto;
    }


    protected int getContactType() {
        // Index into the comma list MessageConstant.TEXT_COMPANY_TITLE, used for the company row
        // title and by the company dialogs.
        return stockType.getCompanyContactType();
    }

    protected boolean isWholesale() {
        return Common.isWholesale(stockType);
    }


    /**
     * Only the two allocation types show the second shop row. These predicates are protected, so a
     * subclass can change which header rows appear.
     */
    protected boolean isShopPanelVisible() {
        switch (stockType) {
            case stock_allocation_application:
            case stock_allocation_allocation:
                return true;
            default:
                return false;
        }
    }

    protected boolean isUserShopPanelVisible() {
        switch (stockType) {
            case stock_pack_material:
            case stock_split_material:
                return false;
            default:
                return true;
        }
    }

    /**
     * Types that move stock inside the business (inventory, allocation, packing, splitting, loss)
     * have no counterparty row and no debt label.
     */
    protected boolean isCompanyPanelVisible() {
        switch (stockType) {
            case stock_inventory:
            case stock_allocation_application:
            case stock_allocation_allocation:
            case stock_pack_material:
            case stock_split_material:
            case stock_loss_loss:
            case stock_pack:
            case stock_split:
                return false;
            default:
                return true;
        }
    }

    protected boolean isStockLossTypePanelVisible() {
        return stockType == StockType.stock_loss_loss;
    }

    protected boolean isRemarkPanelVisible() {
        return true;
    }

    protected boolean isStockTypePanelVisible() {
        return true;
    }

    protected boolean isEmployeePanelVisible() {
        return true;
    }

    /**
     * The batch-price combo shows only for the three sales-side types.
     */
    protected boolean isBatchEditPriceVisible() {
        return stockType == StockType.purchase_reservation_sales
                || stockType == StockType.material_purchase_sales_refund
                || stockType == StockType.material_purchase_sales;

    }

    private GoodsOrderDto getOrderInfoDto() {
        return stockOrderPanel.getOrderInfoDto();
    }

    /**
     * 判断是否显示水单面板, updateTitle 为 true 时同时更新其标题
     *
     * @return 是否显示水单面板
     */
    protected boolean isWaterCodePanelVisible(boolean updateTitle) {
        switch (stockType) {
            case stock_inventory:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("备份单号:");
                    waterCodePanel.setName("stock_inventory");
                }
                return true;
            case purchase_reservation_sales:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("");
                    waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                }
                return true;
            case material_purchase_sales_refund:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("销售单号:");
                    waterCodePanel.setName(StockType.material_purchase_sales.toString());
                }
                return true;
            case material_purchase_sales:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("订货单号:");
                    waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                }
                return true;
            case purchase_reservation_purchase:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("引用单据:");
                    // A purchase that already references another document titles and links the row
                    // after that document's type; otherwise it falls back to the default type
                    // below.
                    if (getOrderInfoDto().getUnionType() != null) {
                        waterCodePanel.setName(getOrderInfoDto().getUnionType().toString());
                        lblWaterCodeTitle.setText(getOrderInfoDto().getUnionType().getTitle().replaceAll("　", "") + ":");
                    } else {
                        waterCodePanel.setName(StockType.purchase_reservation_sales.toString());
                    }
                }
                return true;
            case material_purchase_purchase:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("引用单据:");
                    if (getOrderInfoDto().getUnionType() != null) {
                        waterCodePanel.setName(getOrderInfoDto().getUnionType().toString());
                        lblWaterCodeTitle.setText(getOrderInfoDto().getUnionType().getTitle().replaceAll("　", "") + ": ");
                    } else {
                        waterCodePanel.setName(StockType.purchase_reservation_purchase.toString());
                    }
                }
                return true;
            case material_purchase_purchase_refund:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("入库单号:");
                    waterCodePanel.setName(StockType.material_purchase_purchase.toString());
                }
                return true;
            case stock_allocation_allocation:
                if (updateTitle) {
                    lblWaterCodeTitle.setText("申请单号:");
                    waterCodePanel.setName(StockType.stock_allocation_application.toString());
                }
                return true;
            //***************************************************************************************
            // 录入模式为 0 时, 配方和拆分的标题显示单据类型名称
            //***************************************************************************************
            case stock_pack:
            case stock_split:
                // With entry style 0, packing and splitting show the type title in the row; that
                // branch stores the title rather than an enum name in the panel's name.
                if (updateTitle && 0 == ConfigProperties.getStockPanelSTyle()) {
                    lblWaterCodeTitle.setText(stockType.getTitle());
                    waterCodePanel.setName(stockType.getTitle());
                }
                return true;
            default:
                return false;
        }

    }


    @Override
    public void load() {
        // Reloads the shop first, because the user may have changed it in ConfigProperties since
        // the last load.
        userShop = ConfigProperties.getUserShop();
        // 订单对应的门店id改变，删除订单
        if (stockOrderPanel.getOrderInfoDto() != null &&
                stockOrderPanel.getOrderInfoDto().getShopId() != null
                && !stockOrderPanel.getOrderInfoDto().getShopId().equals(userShop.getId().longValue())) {
            deleteOrder();
            return;
        }

        // 选择之前打开正在编辑的订单类型，初始化单据类型
        GoodsOrderDto orderInfoDto = stockOrderPanel.getOrderInfoDto();
        if (orderInfoDto != null) {
            // An order type whose id is at most 13 replaces the panel's stockType; an order with a
            // larger id keeps the current type.
            if (orderInfoDto.getType() != null && orderInfoDto.getType().getId() <= 13) {
                stockType = orderInfoDto.getType();
            }
        }

        // Setting the combo selection in code may trigger its item listener, which stores the type
        // and asks MainPanel to show this component again.
        Common.setComboBoxSelectedValve(comboBoxStockType, stockType.getId().toString());

        // The company row title follows the contact type of the (possibly just replaced) stock
        // type.
        lblCompanyTitle.setText(MessageConstant.TEXT_COMPANY_TITLE.split(",")[getContactType()] + ":");
        employeePanel.setVisible(isEmployeePanelVisible());
        minScreen();

        comboBoxBatchEditPrice.setVisible(isBatchEditPriceVisible());
        // Called with true so the row's title and link type are rewritten for the current type as
        // well as its visibility.
        waterCodePanel.setVisible(isWaterCodePanelVisible(true));
        shopPanel.setVisible(isShopPanelVisible());
        userShopPanel.setVisible(isUserShopPanelVisible());
        lblUserShopName.setText(userShop.getName());
        remarkPanel.setVisible(isRemarkPanelVisible());
        companyPanel.setVisible(isCompanyPanelVisible());
        lblCollectAmount.setVisible(isCompanyPanelVisible());
        lblCollectAmountTitle.setVisible(isCompanyPanelVisible());
        stockLossTypePanel.setVisible(isStockLossTypePanelVisible());

        // With no stored loss type the combo falls back to its "choose a type" placeholder at
        // index 0, which valideOrder refuses.
        if (stockLossTypePanel.isVisible()) {
            if (stockOrderPanel.getOrderInfoDto().getStockLossType() != null) {
                Common.setComboBoxSelectedValve(comboBoxStockLossType, stockOrderPanel.getOrderInfoDto().getStockLossType().toString());
            } else {
                comboBoxStockLossType.setSelectedIndex(0);
            }
        }
        stockOrderPanel.load();

        // The quantity toggle is restored from ConfigProperties; its change listener then writes
        // the same value back.
        btnEditNumber.setStatus(ConfigProperties.isStockPanelEditNumberOn());


        // Rebuilt after the order list has loaded so the discount text and the starred wholesale
        // level match the current order's company.
        updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);

        refresh("all");
        // 同步库存剩余数量
        stockOrderPanel.updateStockRemainCountAndBookingCount();
        startQueryStockTimer();
    }

	/**
	 * Called once from the constructor after initComponents, since every listener is attached to
	 * components created there.
	 */
	protected void bindListener() {
		lblCompanyHistory.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// An order whose status equals Utils.ONE cannot take lines from a historical
				// order.
				if (Utils.ONE.equals(getOrderInfoDto().getStatus())) {
					return;
				}
				
				// The chosen historical order's number is cleared, its price settings are copied
				// onto the current order, and addOrder merges the two; the merged result is then
				// loaded.
				SelectStockOrderDialog.loadDialog(stockType, stockType, 1, getOrderInfoDto().getCompanyInfo(), order -> {
					order.setWaterCode("");
					stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(order.getBatchEditPriceType());
					stockOrderPanel.getOrderInfoDto().setSalesPricePercent(order.getSalesPricePercent());
					order = GetSqlite.getInstance().getGoodsOrderService().addOrder(stockOrderPanel.getOrderInfoDto(), order);
					loadOrder(order);
				});
				
			}
		});
		
		btnCompanyFilter.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The toggle state is stored as "true" or "false", and refresh("") then reloads
				// the tiles, which use getCompanyId to filter by supplier.
				ConfigProperties.setString(ConfigProperties.KEY_STOCK_COMPANY_FILTER, String.valueOf(btnCompanyFilter.isON()));
				refresh("");
			}
		});
		
		comboBoxBatchEditPrice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Three guards: a reviewed order keeps its prices, code-driven model rebuilds are
				// ignored, and only wholesale types reprice.
				if (isReview()) {
					return;
				}
				
				if (isUpdateComboBoxBatchEditPriceItem) {
					return;
				}
				
				if (!isWholesale()) {
					return;
				}
				
				// Any change of price type marks the order as changed.
				stockOrderPanel.getOrderInfoDto().updateStep();
				
				// The retail-discount check waits for a later event-thread turn so it reads the
				// combo's selection after the change has been applied.
				SwingUtilities.invokeLater(() -> {
					// 仅当选择了零售折扣(值为6)时弹出折扣对话框
					if (!comboBoxBatchEditPrice.getSelectItemStringValue().equals("6")) {
						return;
					}
					// 零售折扣
					BatchEditPriceDialog.loadDialog(MainFrame.getInstance(), "零售折扣", stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), text -> {
						if (Common.isWholesale(stockType)) {
							// The entered percent is clamped to between 0 and
							// ConfigProperties.getMaxDiscount; for example, with a maximum of 90,
							// an entry of 95 becomes 90 before the permission check.
							BigDecimal value = new BigDecimal(text.intValue());
							value = Utils.range(BigDecimal.ZERO, value, ConfigProperties.getMaxDiscount());
							// 验证权限
						    if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(), UserThronesEntity::checkDiscount, value, null)) {
							    return;
						    }
							
							text = value.intValue();
							
							String remark = stockType.getTitle() + " ";
							
							remark += "零售折扣" + ":" + text + "%";
							// The discount is logged with the authorizer id that SalesPanel holds,
							// and that authorizer is then cleared so the approval is not reused.
							GetSqlite.getInstance().getOperateLogService().orderOperate("整单折扣", SalesPanel.getInstance().getAuthorizerId(), remark);
							SalesPanel.getInstance().clearAuthorizer();// 将权限清空
						}
						
						stockOrderPanel.getOrderInfoDto().setSalesPricePercent(text);
						
						// The model is rebuilt before the type is read back so the retail-discount
						// label shows the new percent.
						updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
						stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(Integer.valueOf(comboBoxBatchEditPrice.getSelectItemStringValue()));
						stockOrderPanel.batchUpdatePrice(userShop.getId().longValue(), true);
						
						// The percent is saved as the new default unless loadOrder is applying an
						// existing order's values.
						if (saveBatchEditPriceTypeConfig) {
							ConfigProperties.setString(ConfigProperties.KEY_SALES_PRICE_PERCENT, stockOrderPanel.getOrderInfoDto().getSalesPricePercent().toString());
						}
						refresh("");
					}, () -> {
						// On cancel the flag stays raised while the previous selection is put
						// back; updateComboBoxBatchEditPriceItem lowers it again when it finishes.
						// batchUpdatePrice is then called with false instead of true.
						isUpdateComboBoxBatchEditPriceItem = true;
						comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
						updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
						
						stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(Integer.valueOf(comboBoxBatchEditPrice.getSelectItemStringValue()));
						stockOrderPanel.batchUpdatePrice(userShop.getId().longValue(), false);
						refresh("");
					});
				});
			}
		});

		// Both listeners react to one user choice: this one stores the selected type and reprices
		// right away, and the action listener above adds the discount dialog for option 6.
		comboBoxBatchEditPrice.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isUpdateComboBoxBatchEditPriceItem) {
					return;
				}
				
				// For a reviewed order the previous selection is put back under the flag, so
				// neither listener reacts to that reset.
				if (isReview()) {
					isUpdateComboBoxBatchEditPriceItem = true;
					comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());// 恢复选择的值
					isUpdateComboBoxBatchEditPriceItem = false;
					return;
				}
				
				if (!isWholesale()) {
					return;
				}
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					stockOrderPanel.getOrderInfoDto().updateStep();

					// The option value is the entry's position in batchEditPrice, so it can be
					// used directly as the order's price type.
					stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(((JOption) e.getItem()).getIntValue());

					if (saveBatchEditPriceTypeConfig) {
						ConfigProperties.setString(ConfigProperties.KEY_BATCH_EDIT_PRICE_TYPE, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType().toString());
					}
					stockOrderPanel.batchUpdatePrice(userShop.getId().longValue(), true);
					refresh("");
				}
			}
		});

		lblKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The keyboard dialog edits txtSearch; when it finishes, the search runs on a
				// later event-thread turn as if Enter had been pressed.
				keyboardDialog = KeyboardDialog.loadDialog(txtSearch, txt->{
					SwingUtilities.invokeLater(() -> {
						doSearchAction();
					});
				});
			}
		});
		
		shopPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isReview()) {
					return;
				}
				
				doAddShopAction();
			}
		});

		userShopPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isReview()) {
					return;
				}
				
				doAddUserShopAction();
			}
		});
		
		lblPurchaseTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The date can be edited only while the order's status is not positive.
				if (Utils.isNotEmpty(lblPurchaseTime.getText())) {
					if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getStatus())) {
						return;
					}
					
					AddDateTimeDialog.loadDialog(getPurchaseTime(), dateStr -> {
						// The chosen value is written as both the purchase time and the creation
						// time.
						stockOrderPanel.getOrderInfoDto().setPurchaseTime(dateStr);
						stockOrderPanel.getOrderInfoDto().setCreateTime(dateStr);
						
						String purchaseTime = getPurchaseTime();
						lblPurchaseTime.setText(purchaseTime.startsWith("20") ? (purchaseTime.split(" ")[0]) : purchaseTime);
					});
				}
			}
		});
		
		btnEditNumber.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The setting is stored as "1" or "0"; doAddGoodsItemDto reads the toggle to open
				// the quantity editor after adding a new line.
				if (btnEditNumber.isON()) {
					ConfigProperties.setString(ConfigProperties.KEY_STOCK_EDIT_NUMBER, "1");
				}else {
					ConfigProperties.setString(ConfigProperties.KEY_STOCK_EDIT_NUMBER, "0");
				}
			}
		});
		
		waterCodePanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicking the linked-document row does nothing for purchase reservation sales;
				// every other type opens the linked-order picker.
				if (stockType == StockType.purchase_reservation_sales) {
					return;
				}
				
				doAction("addOrder");
			}
		});
		
		remarkPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				doAction("addRemark");
			}
		});
		
		lblDeleteRemark.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				doAction("deleteRemark");
			}
		});
		
		// Picking a loss type also rewrites the sign of every line count: Overflow makes counts
		// positive, and Consume or Loss make them negative. For example, a count of 5 becomes -5
		// under Loss, and -5 becomes 5 under Overflow.
		comboBoxStockLossType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isReview()) {
					return;
				}
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					JOption option = (JOption) e.getItem();
					// The placeholder option carries an empty value, which clears the loss type
					// instead of passing "" to StockLossType.valueOf.
					if (Utils.isNotEmpty(option.getStringValue())) {
						stockOrderPanel.getOrderInfoDto().setStockLossType(StockLossType.valueOf(option.getStringValue()));
					}else {
						stockOrderPanel.getOrderInfoDto().setStockLossType(null);
					}
					
					if (stockOrderPanel.getOrderInfoDto().getOrderItems() != null) {
						if (StockLossType.Overflow.equals(stockOrderPanel.getOrderInfoDto().getStockLossType())) {
							stockOrderPanel.getOrderInfoDto().getOrderItems().forEach(d -> d.setEffectiveCount(Utils.initValue(d.getEffectiveCount()).abs()));
						}else {
							stockOrderPanel.getOrderInfoDto().getOrderItems().forEach(d -> d.setEffectiveCount(BigDecimal.ZERO.subtract(Utils.initValue(d.getEffectiveCount()).abs())));
						}
					}

					stockOrderPanel.getOrderInfoDto().updateStep();
					refresh("");
				}
			}
		});

		btnReport.addActionListener(e -> MainPanel.getInstance().changePanel(StockListPanel.COMPONENT_NAME));

		// 导入
		btnImport.addActionListener(e -> doAction("import"));

		// 新建订单
		btnNewOrder.addActionListener(e -> doAction("newOrder"));
		
		comboBoxStockType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The type change waits for a later event-thread turn. The new id is stored under
				// KEY_STOCK_TYPE, which is the value getInstance reads through
				// ConfigProperties.getStockType.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					SwingUtilities.invokeLater(() -> {
						JOption option = (JOption) e.getItem();
						stockType = StockType.valueOf(option.getIntValue());
						ConfigProperties.setString(ConfigProperties.KEY_STOCK_TYPE, stockType.getId().toString());
		
						MainPanel.getInstance().changePanel(COMPONENT_NAME);
					});
				}
			}
		});

		companyPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				doAction("addCompany");
			}
		});

		// 添加新供货商
		lblAddNewCompany.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				doAction("addNewCompany");
			}
		});

		// Insert on the company label opens the company picker directly, without going through
		// doAction and its permission gate.
		HotKeyConfig.bindHotKey(lblCompany, e -> {
			doAddCompanyAction();// 添加供货商
		}, KeyEvent.VK_INSERT, 0);

		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton) e.getSource();
				doAction(button.getName());
			}
		};

		btnConfirmRe.addActionListener(actionListener);
		// F2, F1 and F10 are bound to reverse review, print and save; the review button has no
		// function-key binding and is reached through Enter on an empty search instead.
		HotKeyConfig.bindHotKey(btnConfirmRe, COMPONENT_NAME + ".btnConfirmRe", 3, KeyEvent.VK_F2, 0);

		// 确认并打印
		btnConfirmPrint.addActionListener(actionListener);
		HotKeyConfig.bindHotKey(btnConfirmPrint, COMPONENT_NAME + ".btnConfirmPrint", 3, KeyEvent.VK_F1, 0);

		// 确定
		btnConfirmSave.addActionListener(actionListener);
		HotKeyConfig.bindHotKey(btnConfirmSave, COMPONENT_NAME + ".btnConfirmSave", 3, KeyEvent.VK_F10, 0);

		// 审核
		btnConfirmReview.addActionListener(actionListener);
		
		lblHandleEmployee.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isReview()) {
					return;
				}
				
				doAddHandleEmployeeAction();
			}
		});
		
		// The title label reuses the listener added just above, taken from index 0, so clicking
		// either the title or the value opens the employee picker.
		lblHandleEmployeeTitle.addMouseListener(lblHandleEmployee.getMouseListeners()[0]);
		
		lblWarehouseKeeper.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (isReview()) {
					return;
				}
				
				doAddWarehouseKeeperAction();
			}
		});
		
		lblWarehouseKeeperTitle.addMouseListener(lblWarehouseKeeper.getMouseListeners()[0]);

		// 快捷键
		keyListener = new KeyListener() {

			// Set by keyPressed and cleared by keyReleased, so keyReleased can tell whether this
			// listener saw the matching press.
			private boolean isActive = false;
			private boolean isOperationButtonFullPanel = false;// 是否是操作按钮面板

			// Maps operator characters to key codes. The full-width enumeration comma and the
			// backslash both map to VK_BACK_SLASH so both keyboard layouts behave alike.
			private Map<Character, Integer> keyCharMap = initKeyCharMap();

			private Map<Character, Integer> initKeyCharMap() {
				Map<Character, Integer> keyCharMap = new HashMap<Character, Integer>();
				keyCharMap.put('+', KeyEvent.VK_ADD);
				keyCharMap.put('-', KeyEvent.VK_SUBTRACT);
				keyCharMap.put('*', KeyEvent.VK_MULTIPLY);
				keyCharMap.put('/', KeyEvent.VK_DIVIDE);
				keyCharMap.put('=', KeyEvent.VK_EQUALS);
				keyCharMap.put('、', KeyEvent.VK_BACK_SLASH);
				keyCharMap.put('\\',KeyEvent.VK_BACK_SLASH);
				return keyCharMap;
			}

			public void keyTyped(KeyEvent e) {
				// Operator characters typed into a text field are turned into '\0', so they act
				// only as hot keys and never appear in the search text.
				Integer keyCode = keyCharMap.get(e.getKeyChar());
				if (keyCode != null) {
					// check parent text field
					if (e.getSource() instanceof JTextField) {
						e.setKeyChar('\0');
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// The equals, backslash and slash hot keys fire on release only when this listener
				// did not see the press, which is the case when focus arrived between press and
				// release.
				if (!isActive) {
					if ((e.getKeyCode() == KeyEvent.VK_EQUALS) || (e.getKeyCode() == KeyEvent.VK_BACK_SLASH) || (e.getKeyCode() == KeyEvent.VK_SLASH)) {
						HotKeyConfig.doAction(COMPONENT_NAME, e.getKeyCode());
					}
				}
				isActive = false;
			}

			@Override
			public void keyPressed(KeyEvent e) {
				isActive = true;
				// These keys make the order list show its selected line before any other handling.
				switch (e.getKeyCode()) {
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_SUBTRACT:
				case KeyEvent.VK_DIVIDE:
				case KeyEvent.VK_F3:
				case KeyEvent.VK_DELETE:
					stockOrderPanel.showSelectedItem();
					break;
				}
				// Enter in the search box runs the search, and on an empty box it runs the review
				// button's current command instead.
				if ((e.getSource() == txtSearch) && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
					doSearchAction();
				}
				// In scan-style types, the up arrow moves focus from the search box to the
				// selected line's quantity field.
				if ((StockType.checkShowStockScan(stockType) && (e.getSource() == txtSearch)) && (e.getKeyCode() == KeyEvent.VK_UP)) {
					StockOrderPanel.OrderItemPanel selectedItemPanel = stockOrderPanel.getSelectedItemPanel();
					if (selectedItemPanel != null) {
						selectedItemPanel.textQuantity.requestFocusInWindow();
					}
				}
			}
		};
		txtSearch.addKeyListener(keyListener);

		// 搜索框
		txtSearch.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changeValue(DocumentEvent e) {// 文本框改变时
				// Debounce: each edit stops the pending timer and starts a new one, so the grid
				// reloads once, 500 ms after the last edit.
				int delay = 500;// 延迟500毫秒
				ActionListener taskPerformer = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// A Swing Timer repeats by default, so stopping it inside its own task
						// makes it fire only once.
						if (timerInput != null) {
							timerInput.stop();
						}// 暂停该定时器
						// A new search text starts again at page 1.
						if (goodsPageInfo != null)
							goodsPageInfo.setPageNum(1);
						updateCommodityPanel();
					}
				};

				if (timerInput != null) {
					timerInput.stop();// 暂停该定时器(如果有)
				}
				
				// Scan-style types do not filter a tile grid while the user types.
				if (!StockType.checkShowStockScan(stockType)) {
					timerInput = new Timer(delay, taskPerformer);
					timerInput.start();
				}
			}
		});
		
		// 采购搜索框失去焦点,需要立即获取到焦点
		int delay = 1000;// 延迟1000毫秒
		// This timer keeps repeating: every second while the main frame is active it pulls focus
		// back to the search box, so a barcode scanner always types there.
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (MainFrame.getInstance().isActive()) {
					txtSearch.requestFocusInWindow();
				}
			}
		};
		
		if (timerFoucus != null) {
			timerFoucus.stop();// 暂停该定时器(如果有)
		}
		
		if (!StockType.checkShowStockScan(stockType)) {
			timerFoucus = new Timer(delay, taskPerformer);
			timerFoucus.start();
		}
	}

	

	/**
	 * Every 10 seconds the remaining and booked stock counts are refreshed; the static timer is
	 * stopped first so that only one of them runs across all panels.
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
		// Live filtering is on only when Config.getSalesPanelInput() is positive; otherwise the
		// query is set to null and the grid is left unchanged.
		if (Config.getSalesPanelInput() > 0) {
			query = txtSearch.getText();
			refreshCommodityPanel();
		} else {
			query = null;
		}
	}

	private void doAddUserShopAction() {
		// The user's shop is locked once the order is linked to an application or has been saved
		// with a positive id.
		if (Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionWaterCode())) {
			MessageDialog.show("已关联调拨申请单，不能修改门店");
			return;
		}
		if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getId())) {
			MessageDialog.show("已保存的单据, 不能修改门店");
			return;
		}
		// The first callback accepts a clear without changing anything. The second asks for
		// confirmation when lines exist, because switching shop stores the new shop and starts a
		// fresh order through deleteOrder.
		SelectShopDialog.loadDialog(true, userShop, value -> {
			return true;
		}, value -> {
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
		// The step is marked as changed before the dialog opens, whatever the user then picks.
		stockOrderPanel.getOrderInfoDto().updateStep();
		//显示在对话框里面的门店
		ShopEntity shopEntity = null;
		// The dialog's preselection is built from the label. The id comes from the out-shop for an
		// application and from the in-shop otherwise, so that id must be set whenever the label
		// has text.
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
			// Clearing removes both ends of the transfer, not only the one shown.
			stockOrderPanel.getOrderInfoDto().setOutShopId(null);
			stockOrderPanel.getOrderInfoDto().setOutShopName(null);
			stockOrderPanel.getOrderInfoDto().setInShopId(null);
			stockOrderPanel.getOrderInfoDto().setInShopName(null);
			refresh("");
			return true;
		}, value -> {
			// In an application the picked shop supplies the goods and the user's shop receives
			// them; in an allocation the roles are reversed.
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
		// The current employee, if any, is passed as a minimal User so the dialog can mark it.
		if (stockOrderPanel.getOrderInfoDto().getHandleEmployeeId() != null) {
			user = new User();
			user.setId(stockOrderPanel.getOrderInfoDto().getHandleEmployeeId());
			user.setNickname(stockOrderPanel.getOrderInfoDto().getHandleEmployeeName());
		}
		SelectHandEmployeeDialog.loadDialog(MessageConstant.TEXT_SELECT_HAND_EMPLOYEE, user, value -> {
			// Clearing and choosing both mark the order as changed and refresh every part.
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
		// Wholesale types title this role as the salesman, and other types as the warehouse
		// keeper.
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
			// The new company is tied to the shop stored in ConfigProperties before it is saved.
			companyInfo.setShopId(ConfigProperties.getUserShop().getId().longValue());//店铺ID
			ServiceResult<CompanyInfo> result = GetSqlite.getInstance().getCompanyInfoService().addCompanyInfo(companyInfo);
			if (result.isSuccess()) {
				companyInfo = result.getResult();
				CompanyInfoDto dto = new CompanyInfoDto();
				// After the bean copy the classify id, name and pinyin fields are also set one by
				// one.
				BeanUtils.copyProperties(companyInfo, dto);
				dto.setCompanyClassifyId(companyInfo.getCompanyClassifyId());//往来单位分类
				dto.setCompanyName(companyInfo.getCompanyName());//名称
				dto.setPinyin(companyInfo.getPinyin());//拼音
				dto.setCustomPinyin(companyInfo.getCustomPinyin());//自定义拼音
				
				// The price type is reset before the company changes, so stockOrderPanel can pick
				// one that fits the new company.
				stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(null);
				stockOrderPanel.updateCompanyInfo(userShop.getId().longValue(), dto);
				stockOrderPanel.getOrderInfoDto().updateStep();
				refresh("");
				return true;
			}
			// Returning false on failure lets the add dialog stay open for another try.
			MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
			return false;
		});
	}

	private void doAddCompanyAction() {
		SelectCompanyDialog.loadDialog(getContactType(), stockOrderPanel.getOrderInfoDto().getCompanyInfo(), value -> {
			stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(null);
			stockOrderPanel.updateCompanyInfo(userShop.getId().longValue(), value);
			stockOrderPanel.getOrderInfoDto().updateStep();
			// In wholesale types the price combo is rebuilt to star the new company's level, and
			// the company's salesman becomes the order's salesman when that user exists.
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
		// Reads back the StockType name that isWaterCodePanelVisible stored in the row's name.
		return StockType.valueOf(waterCodePanel.getName());
	}
	protected void doAction(String cmd) {
		// Any previous checkout's income and change display is hidden before a command runs, and
		// every command needs the view right.
		stockOrderPanel.hideIncomeAndChange();
		if (!checkVisablePermission()) {
			return;
		}
		// Fixed commands come first; anything else goes to the default branch, which refuses edits
		// to a reviewed order and then handles tile clicks and header-row commands.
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
			if (isReview()) {
				// 单据已审核不能在修改
				return;
			}
			if (cmd.startsWith("goods_")) {

				// A tile click on an inventory order with no backup linked first opens the backup
				// picker when the order is unsaved. It then tries to load the backup by the
				// order's union id, and stops with a message if no backup is found either way.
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
				// The tile's id follows "goods_"; for example "goods_42" looks up goods 42.
				GoodsItemDto goodsItemDto = findGoodsItem(Long.parseLong(cmd.split("_")[1]));
				addGoodsItemDto(goodsItemDto);
			}
			// Commands ending in "Company" are refused once a purchase document is linked, when
			// the link type is purchase reservation purchase or when this is not a material
			// purchase. In those cases the linked document fixes the counterparty.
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
				// deleteCompany passes null as the company, clearing it from the order;
				// deleteOrder relies on this command to reset a new order.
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
		// Importing into a reviewed order first starts a new one, and the imported lines go there.
		if (isReview()) {
			// 单据已审核不能在修改
			doNewOrderAction();
		}
		boolean isInventory=stockType == StockType.stock_inventory;
		// Inventory imports need a backup. If none is linked the picker opens first, and a backup
		// marked "all" fills the order from it in one step.
		if (isInventory && stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
			SelectStockBackDialog.loadDialog(value -> {
				stockOrderPanel.getOrderInfoDto().setStockBackupsDto(value);
				if (value.isAll()) {
					//按当前库存创建完成
					doAllStockBackupsToGoodsItemAction(value.getStartIndex(), value.getCount());
				}
			});
		}
		// If the picker leaves no backup linked, the import stops here.
		if (isInventory && stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
			return;
		}
		StockImportDialog.loadDialog(stockType, orderInfoDto -> {
			if (isInventory) {
				//填入成本价和账面数量
				for (GoodsItemDto goodsItemDto : orderInfoDto.getOrderItems()) {
					// For inventory, each imported line takes its cost price and book count from
					// the backup; lines with no backup detail keep what the file gave them.
					StockBackupsDetailDto backupsDetailDto = GetSqlite.getInstance().getGoodsOrderService().getStockBackupsDetailDto(stockOrderPanel.getOrderInfoDto().getUnionBackupsId(), goodsItemDto.getGoodsId());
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
		// Printing needs visible prices and the print right, and it runs only past step 1.
		if (!showPrice()) {
			//提示不能显示数据
			MessageDialog.show(showMsg());
			return;
		}
		if (!checkPrintPermission()) {
			return;
		}
		if(stockOrderPanel.getStep()>1) {
			try {
				// Types with label printing let the user choose a layout; the rest print directly,
				// and a failed result or an exception is shown as a message.
				if (Common.hasLablePrint(stockType)) {
					SelectPrintDialog.loadDialog(stockOrderPanel.orderInfoDto);
				} else {
					ServiceResult<Integer> printResult = GetSqlite.getInstance().getGoodsOrderService().print(stockOrderPanel.getOrderInfoDto());
					if (printResult.isFailure()) {
						MessageDialog.show(printResult.getMsg());
					}
				}
			} catch (Exception e) {
				MessageDialog.show(e.getMessage());
			}
		}
	}

	private void deleteRemarkAction() {
		// Clears the note, the remark and the label together, so refresh's note-then-remark
		// fallback finds nothing.
		lblRemark.setText("");
		stockOrderPanel.getOrderInfoDto().setUmpireNote("");
		stockOrderPanel.getOrderInfoDto().setRemark("");
	}

	private void addRemarkAction() {
		// The current label text is the dialog's starting value, and the entered text becomes both
		// the note and the remark.
		InputDialog.loadDialog(MainFrame.getInstance(), "请输入备注", lblRemark.getText(), text -> {
			lblRemark.setText(text);
			stockOrderPanel.getOrderInfoDto().setUmpireNote(text);
			stockOrderPanel.getOrderInfoDto().setRemark(text);
		});
	}

	private void doAddOrderAction() {
		// Linking a document is refused once the order status is positive.
		if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getStatus())) {
			MessageDialog.show("订单已审核，不能再修改");
			return;
		}
		// For inventory the linked document is a stock backup; a backup marked "all" loads every
		// backed-up line from its start index and count.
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
		// The picker lists orders of the type named by the linked-document row, and the chosen
		// order's price type and discount are copied before addOrder merges its lines.
		SelectStockOrderDialog.loadDialog(stockType, getAddOrderType(),1, true, order -> {
			stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(order.getBatchEditPriceType());
			stockOrderPanel.getOrderInfoDto().setSalesPricePercent(order.getSalesPricePercent());
			order = GetSqlite.getInstance().getGoodsOrderService().addOrder(stockOrderPanel.getOrderInfoDto(), order);
			loadOrder(order);
		});
	}

	private void doAllStockBackupsToGoodsItemAction(int startIndex, int count) {
		GoodsOrderDto goodsOrderDto = stockOrderPanel.getOrderInfoDto();
		if (goodsOrderDto.getStockBackupsDto() == null) {
			return;
		}
		// The service fills the order's lines from the backup range, and loadOrder then redisplays
		// the whole order.
		GetSqlite.getInstance().getGoodsOrderService().stockBackupsToGooodsItem(goodsOrderDto, startIndex, count);
		loadOrder(goodsOrderDto);
	}

	private boolean isAllowReverseReview() {
		if (!checkReverseReviewPermission()) {
			return false;
		}
		// An application that already has a positive purchase status has been allocated and cannot
		// be reversed.
		if (stockType == StockType.stock_allocation_application && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getPurchaseStatus())) {
			MessageDialog.show(MessageConstant.MSG_STOCK_HAD_ALLOCATION);
			return false;
		}
		return true;
	}

    private void doReverseReviewAction() {
        if (!isAllowReverseReview()) {
            return;
        }
        if (!ConfirmDialog.show("是否进行反审?")) {
            return;
        }
        // The button is disabled while the worker runs so the request cannot be sent twice.
        btnConfirmRe.setIcon(loadingIcon);
        btnConfirmRe.setEnabled(false);
        ThreadTool.instance().execute(() -> {
            try {
                // The status is set to 0 on the order before the service call.
                stockOrderPanel.getOrderInfoDto().setStatus(0);
                ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().reverseReviewGoodsOrder(stockOrderPanel.getOrderInfoDto());
                btnConfirmRe.setIcon(null);
                btnConfirmRe.setEnabled(true);
                if (result.isSuccess()) {
                    // On success the returned order replaces the current one; on failure the
                    // service message is shown.
                    loadOrder(result.getResult());
                } else {
                    MessageDialog.show(result.getMsg());
                }
            } finally {
                btnConfirmRe.setIcon(null);
                btnConfirmRe.setEnabled(true);
            }
        });
    }

    protected boolean doAddGoodsItemDto(GoodsItemDto goodsItemDto, boolean isLastOne) {
        // Non-weighed goods gain one unit on each add; weighed goods keep the count the scale gave
        // them.
        if (goodsItemDto.getWeightGoods() == null || !goodsItemDto.getWeightGoods()) {
            goodsItemDto.setEffectiveCount(goodsItemDto.getEffectiveCount().add(BigDecimal.ONE));
        }
        // For material sales, when Config.isStockInadequateInvoice is set, the new count is
        // compared with the packaged stock left. For example, with 2 left and a count of 3 after
        // the increment, mode 1 refuses the add and mode 2 warns and goes on.
        if (stockType == StockType.material_purchase_sales) {
            if (Config.isStockInadequateInvoice()) {
                BigDecimal remainCount = goodsItemDto.getPackageRemainCount();
                BigDecimal effectiveCount = goodsItemDto.getEffectiveCount();
                if (remainCount.compareTo(effectiveCount) == -1) {
                    int inadequate = Config.getStockInadequate();
                    if (inadequate == 1) { //禁售
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_BAN_SALE);
                        return false;
                    } else if (inadequate == 2) {//提醒
                        MessageDialog.show(MessageConstant.MSG_STOCK_NO_MEET_TIPS);
                    }
                }
            }
        }
        // addData reports whether the goods was already a line in the order.
        boolean isExist = stockOrderPanel.addData(goodsItemDto);
        // When a batch of goods is added, only the last one opens the follow-up editors.
        if(!isLastOne) {
            return isExist;
        }
        // A newly added line opens the quantity editor when the toggle is on, and for packing or
        // splitting it also opens the materials editor.
        if (btnEditNumber.isON() && !isExist) {
            stockOrderPanel.doAction("quantity");
        }
        if (!isExist && (stockType == StockType.stock_pack || stockType == StockType.stock_split)) {
            stockOrderPanel.doAction("material");
        }
        return isExist;
    }

    private void addGoodsItemDto(GoodsItemDto goodsItemDto) {
        // The search text and the on-screen keyboard text are cleared first, so the next scan
        // starts from empty input.
        txtSearch.setText("");
        if (keyboardDialog != null) {
            keyboardDialog.clearTxt("");
        }
        doAddGoodsItemDto(goodsItemDto, true);
        // Company labels are not refreshed, since adding a line does not change the company.
        refresh("stockOrder,commodity");
    }

    protected void doSearchAction() {
        String query = txtSearch.getText();
        if (Utils.isNotEmpty(query)) {
            String upperCase = query.trim().toUpperCase();
            // Text that contains an http or https marker is dropped instead of searched, for
            // example a web address scanned from a QR code.
            if (upperCase.contains(MessageConstant.TEXT_HTTP) || upperCase.contains(MessageConstant.TEXT_HTTPS)) {
                //丢弃互联网内容
                txtSearch.setText("");
                return;
            }
        }
        boolean isfinished = false;
        // Enter on an empty box, or on any input while the order is reviewed, runs the review
        // button's current command (review, checkout or nothing).
        boolean isBlankNo = isReview() || Utils.isEmpty(query);
        if (isBlankNo) {
            txtSearch.setText("");
            doAction(btnEnter.getName());
            txtSearch.setText("");
            return;
        } else {
            // Inventory searches need a backup; the picker opens first, and the search stops with
            // a message if none is linked.
            if (stockType == StockType.stock_inventory) {
                if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
                    doAddOrderAction();
                    if (stockOrderPanel.getOrderInfoDto().getStockBackupsDto() == null) {
                        MessageDialog.show(MessageConstant.MSG_CHOOSE_STOCK_BACKUP);
                        txtSearch.setText("");
                        return;
                    }
                }
            }
            query = query.trim();
            // The lookups run in order (scale barcode, exact barcode, general search, quick add)
            // and stop at the first one that handles the input; if none does, a not-found message
            // is shown.
            if (!isfinished) {
                isfinished = searchWeightGoods(query);
            }
            if (!isfinished) {
                isfinished = searchExactGoods(query);
            }
            if (!isfinished) {
                isfinished = searchGoods(query);
            }
            if (!isfinished) {
                isfinished = quickAddCommodity(query);
            }
            if (!isfinished) {
                MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
            }
            refresh("all");
            // The box is cleared on a later event-thread turn, after this key event has been
            // handled.
            SwingUtilities.invokeLater(() -> txtSearch.setText(""));
        }
    }

    private boolean addOrderItem(ElectronicScaleDataDto dataDto, Map<Long, GoodsDto> goodsDtoMap, Commodity commodity) {
        // Scale data is matched to page goods by merchant commodity id; a commodity without a
        // match adds nothing.
        GoodsDto goodsDto = goodsDtoMap.get(commodity.getMerchantCommodityId());
        if (goodsDto == null) {
            return false;
        }
        // Goods with a zero price take the commodity's retail price.
        if (new BigDecimal(goodsDto.getPrice()).compareTo(BigDecimal.ZERO) == 0) {
            goodsDto.setSalesPrice(commodity.getRetailPrice());
            goodsDto.setPrice(String.valueOf(goodsDto.getSalesPrice()));
        }
        // Without a weight from the scale, the quantity is the amount divided by the retail price
        // to 3 places; for example, 12.50 at 5.00 gives 2.500.
        if (dataDto.getWeightOrQuantity() == null) {
            BigDecimal salesQty = dataDto.getAmount().divide(commodity.getRetailPrice(), 3, BigDecimal.ROUND_HALF_UP);
            goodsDto.setPackageQuantity(salesQty);
        } else {
            goodsDto.setPackageQuantity(dataDto.getWeightOrQuantity());
        }
        GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsDto, stockType);
        itemDto.setWeightGoods(true);
        itemDto.setEffectiveCount(goodsDto.getPackageQuantity());
        itemDto.setTotalCount(itemDto.getTotalCount());
        // The scale's own amount is kept when the line price equals the retail price and the
        // amount is positive. Otherwise the amount is the count times the price to 2 places, so
        // 2.500 at 5.00 gives 12.50.
        if (itemDto.getPrice().compareTo(commodity.getRetailPrice()) == 0 && dataDto.getAmount() != null
                && dataDto.getAmount().compareTo(BigDecimal.ZERO) == 1) { //金额不为0时，使用电子称金额
            itemDto.setEffectiveAmount(dataDto.getAmount());
        } else {
            itemDto.setEffectiveAmount(itemDto.getEffectiveCount().multiply(itemDto.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        itemDto.setTotalAmount(itemDto.getEffectiveAmount());
        addGoodsItemDto(itemDto);
        return true;
    }

    private boolean searchWeightGoods(String query) {
        if (Utils.isEmpty(query)) {
            return false;
        }
        // Input that does not parse as a scale barcode moves on to the next lookup.
        ServiceResult<ElectronicScaleDataDto> electronicScaleDataResult = GetSqlite.getInstance().getElectronicScaleDataService().parseElectronicScaleBarCode(query);
        if (electronicScaleDataResult.isFailure()) {
            return false;
        }
        ElectronicScaleDataDto electronicScaleDataDto = electronicScaleDataResult.getResult();
        ServiceResult<List<Commodity>> commodityResult = GetSqlite.getInstance().getCommodityService().searchByBarCode(electronicScaleDataDto.getBarCode());
        if (commodityResult.isFailure()) {
            return false;
        }
        // At least one weighed or counted commodity must carry the parsed product barcode.
        List<Commodity> commodityList = commodityResult.getResult().stream().filter(c -> c.isWeighOrCountCommodity()).collect(Collectors.toList());
        if (Utils.isEmpty(commodityList)) {
            return false;
        }

        PageInfo<GoodsDto> result = GetSqlite.getInstance().getGoodsOrderService().searchWeighGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), userShop.getId().longValue(), stockType, electronicScaleDataDto.getBarCode(), null, excludeIds, 0, 1, 20,
                stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent());
        if (!Utils.greaterZero(result.getTotal())) {
            return false;
        }
        // Found goods are keyed by merchant food id, and duplicates keep the first.
        Map<Long, GoodsDto> goodsDtoMap = result.getList().stream().collect(Collectors.toMap(GoodsDto::getMerchantFoodId, g -> g, (v1, v2) -> v1));
        commodityList = commodityResult.getResult().stream().filter(c -> goodsDtoMap.keySet().contains(c.getMerchantCommodityId())).collect(Collectors.toList());

        if (Utils.isEmpty(commodityList)) {
            return false;
        }
        // A single match is added directly; several open a picker that adds each chosen commodity.
        if (commodityList.size() == 1) {
            Commodity commodity = commodityList.get(0);
            return addOrderItem(electronicScaleDataDto, goodsDtoMap, commodity);
        } else {
            return SearchCommodityDialog.loadDialog(commodityList, selectedList -> {
                for (Commodity commodity : selectedList) {
                    addOrderItem(electronicScaleDataDto, goodsDtoMap, commodity);
                }
                return true;
            });
        }
    }

    /**
     * 快捷新建商品
     */
    private boolean quickAddCommodity(String query) {
        // Quick add runs only when ConfigProperties enables it, only for the two purchase types,
        // and only for input of 5 to 13 characters.
        if (!ConfigProperties.isQucikAddCommodity()) { //未开启快捷新增
            return false;
        }
        boolean isQuick = stockType == StockType.purchase_reservation_purchase || stockType == StockType.material_purchase_purchase;
        if (!isQuick) {
            return false;
        }
        if (Utils.isEmpty(query) || query.length() < 5 || query.length() > 13) {
            return false;
        }
        // Returns true as soon as the confirm dialog is set up, so doSearchAction shows no
        // not-found message. The remote lookup and the add happen later, in the callback.
        ConfirmAddCommodityDialog.load(new ICall() {
            @Override
            public void call() {
                ServiceResult<Commodity> result = GetSqlite.getInstance().getCommodityService().searchRemote(query);
                // Only a failed search that returned no commodity stops here.
                if (result.isFailure() && result.getResult() == null) {
                    return;
                }
                Commodity commodity = result.getResult();
                // The scanned text becomes the barcode. A commodity without a positive id opens
                // the add dialog and is added after it is saved; a known one is added at once.
                commodity.setBarCode(query);
                if (!Utils.greaterZero(commodity.getId())) {
                    SwingUtilities.invokeLater(() -> AddCommodityDialog.loadDialog(commodity, Long.valueOf(ConfigProperties.getUserShop().getId().longValue()), value -> StockEditPanel.this.addOrderCommodity(value)));
                    return;
                } else {
                    SwingUtilities.invokeLater(() -> StockEditPanel.this.addOrderCommodity(commodity));
                }
            }
        });
        return true;
    }

    private void addOrderCommodity(Commodity commodity) {
        GoodsItemDto orderItemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(commodity, stockType);
        addGoodsItemDto(orderItemDto);
    }


    protected boolean checkGoods(String query, List<Long> excludeIds, GoodsDto goodsId) {
        // Returns true in this class; it is protected so a subclass can veto goods that the
        // searches find.
        return true;
    }

    protected boolean searchExactGoods(String query) {
        Long shopId = Session.currentSession().getShopId();
        // Allocation documents search the stock of the user's shop; every other type searches the
        // session shop.
        if (stockType.getId().equals(StockType.stock_allocation_allocation.getId()) || stockType.getId().equals(StockType.stock_allocation_application.getId())) { //门店调拨单，调入单
            ShopEntity userShop = ConfigProperties.getUserShop();
            shopId = userShop.getId().longValue();
        }
        List<GoodsStockDto> goodsStockListByBarcode = new ArrayList<>();
        // The session shop's own stock is searched locally, and any other shop's stock is fetched
        // through StockSynchronized.
        if (Session.currentSession().getShopId().equals(shopId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("barcode", query);
            goodsStockListByBarcode = GetSqlite.getInstance().getGoodsStockService().search(params);
        } else {
            goodsStockListByBarcode = StockSynchronized.findGoodsStockListByBarcode(shopId, query);
        }
        // Only an exact single match is added; no match or several matches fall through to the
        // general search.
        if (Utils.isNotEmpty(goodsStockListByBarcode) && goodsStockListByBarcode.size() == 1) {
            GoodsOrderDto orderInfoDto = getOrderInfoDto();
            List<Long> ids = goodsStockListByBarcode.stream().map(GoodsStockDto::getId).collect(Collectors.toList());
            GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(orderInfoDto, stockType, ids);
            addGoodsItemDto(itemDto);
            return true;
        }
        return false;
    }

    protected boolean searchGoods(String query) {
        // Searches page 1 with up to 20 goods across all classifications, without the supplier
        // filter.
        PageInfo<GoodsDto> result = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), Long.valueOf(userShop.getId().longValue()), stockType, query, null, excludeIds, includePackage, 1, 20, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), null);
        if (result.getTotal() > 0) {
            // One hit is added directly; a hit refused by checkGoods still counts as handled, so
            // no not-found message follows.
            if (result.getTotal() == 1) {
                if (checkGoods(query, excludeIds, result.getList().get(0))) {
                    GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(result.getList().get(0), stockType);
                    addGoodsItemDto(itemDto);

                }
                return true;
            } else {
                SearchStockGoodsDialog.loadDialog(stockOrderPanel.getOrderInfoDto().getCompanyInfo(), userShop.getId().longValue(), stockType, query, result.getList(), excludeIds, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), values -> {
                    for (GoodsDto goodsDto : values) {
                        // If checkGoods refuses any chosen goods, the whole selection is rejected.
                        if (!checkGoods(query, excludeIds, goodsDto)) {
                            return false;
                        }
                    }
                    SwingUtilities.invokeLater(() -> {
                        for (int i = 0; i < values.size(); i++) {
                            GoodsDto goodsDto = values.get(i);
                            GoodsItemDto itemDto = GetSqlite.getInstance().getGoodsOrderService().createGoodsItem(goodsDto, stockType);
                            // Lines are added in order, and only the last one opens the follow-up
                            // editors.
                            doAddGoodsItemDto(itemDto, values.size() == i+1);
                        }
                        refresh("stockOrder,commodity");
                    });
                    return true;
                });
                return true;
            }
        }
        return false;
    }

    private boolean checkNotSave(String msg) {
        // An unsaved order that is already queued in PendingStockOrderService counts as saved
        // here.
        boolean savedOffline = stockOrderPanel.getOrderInfoDto().getId() == null && PendingStockOrderService.hasPending(stockOrderPanel.getOrderInfoDto());
        // Returns true, meaning stop, only when the order looks unsaved (it has lines, no id and
        // no queued copy, or its step is 1) and the user declines the prompt.
        if ((stockOrderPanel.getOrderInfoDto().getOrderItems().size() > 0
                && stockOrderPanel.getOrderInfoDto().getId() == null && !savedOffline) || stockOrderPanel.getOrderInfoDto().getStep() == 1) {
            if (!ConfirmDialog.show(msg)) {
                return true;
            }
        }
        return false;
    }

    public void deleteOrder() {
        // Starts an empty order, then clears its company through doAction, which first passes the
        // view-right check.
        stockOrderPanel.newOrder();
        doAction("deleteCompany");

        // Dropping the page makes the next grid refresh fetch from the start.
        goodsPageInfo = null;
        stockOrderPanel.hideIncomeAndChange();
        Integer batchPriceType = stockOrderPanel.getOrderInfoDto().getBatchEditPriceType();
        comboBoxBatchEditPrice.setSelectedIndex(batchPriceType == null ? 0 : batchPriceType);

        // load rebuilds every row for the new order, and the review button's network state is
        // reapplied because refresh has just reset its name.
        load();
        applyNetStateToReviewBtn(NetworkState.isOnline());
    }

    private void doNewOrderAction() {
        // Declining the unsaved-order prompt keeps the current order.
        if (checkNotSave(stockType.getTitle().replaceAll("\u3000", "") + "未保存，是否新建")) {
            return;
        }
        // The save, review and reverse-review buttons are reset in case a worker left them
        // disabled or showing the loading icon.
        btnConfirmRe.setIcon(null);
        btnConfirmRe.setEnabled(true);
        btnConfirmSave.setIcon(null);
        btnConfirmSave.setEnabled(true);
        btnConfirmReview.setIcon(null);
        btnConfirmReview.setEnabled(true);
        deleteOrder();
    }

	/**
	 * 结账
	 */
	private void doCheckoutAction() {
		// Checkout needs visible prices, the checkout right and a real company. A null company id,
		// a company id of 0, and a company type greater than zero are each refused with their own
		// message.
		if (!showPrice()) {
			MessageDialog.show(showMsg());
			return;
		}
		if (!this.checkCheckoutPermission(true)){
			return;
		}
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
			if (dto == null) {
				return;
			}
			// 记录结账时的收入
			BigDecimal payAmount = dto.getCompanySettlementDetails().get(0).getPayAmount();
			BigDecimal smallChange = dto.getCompanySettlementDetails().get(0).getSmallChange();
			BigDecimal surplusPayAmount = dto.getCompanySettlementDetails().get(0).getSurplusPayAmount();
			// The new order is started before the income is shown, because deleteOrder hides the
			// income and change display.
			this.doNewOrderAction();
			this.stockOrderPanel.showIncomeAndChange(payAmount, smallChange, surplusPayAmount);
		});
	}
	
	
	
	public void loadOrder(GoodsOrderDto goodsOrderDto) {
		try {
			// Price settings that come with the loaded order must not overwrite the saved
			// defaults, and the finally block restores the flag even if loading throws.
			this.saveBatchEditPriceTypeConfig = false;
			goodsOrderDto.setVersion(null);
			userShop = ConfigProperties.getUserShop();
			lblUserShopName.setText(String.valueOf(userShop.getName()));
			stockOrderPanel.hideIncomeAndChange();
			// The order has to be in stockOrderPanel before the combo index is set, because that
			// index is read back from it.
			stockOrderPanel.setOrderInfoDto(userShop.getId().longValue(), goodsOrderDto);
			comboBoxBatchEditPrice.setSelectedIndex(this.stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
			updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
			// The shop label is filled from the order's own in-shop or out-shop before load runs.
			if (shopPanel.isVisible()) {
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
			// If lines exist but none is selected, the first line is selected.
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
		// Each time the panel is shown it drops the cached page and reloads.
		if (aFlag) {
			this.goodsPageInfo = null;
			this.load();
		}
	}

	/**
	 * 加载货物上一页
	 */
	private void doGoodsPrePageAction() {
		// One cell is kept for paging, so a page holds size-1 goods. When the total equals the
		// held list size, every result is already in memory and the page is sliced from it. For
		// example, with size 12, page 3 starts at index 22 and takes 11 goods.
		final int size = this.commodityXCount * this.commodityYcount;
		this.goodsPageInfo.setPageNum(goodsPageInfo.getPageNum() - 1);
		int startIndex = 0;
		if (goodsPageInfo.getPageNum() > 1) {
			startIndex = (size - 1) * (goodsPageInfo.getPageNum() - 1);
		}
		final int maxGoods = size - 1;
		final List<GoodsDto> list = this.goodsPageInfo.getList();
		if (this.goodsPageInfo.getTotal() == list.size()) {
			final List<GoodsDto> tempList = new ArrayList<>();
			for (int i = startIndex; tempList.size() < maxGoods && i < list.size(); i++) {
				tempList.add(list.get(i));
			}
			// The full list is swapped out only while the grid is drawn and then put back, so
			// later page changes can slice it again.
			this.goodsPageInfo.setList(tempList);
			this.refreshCommodityPanel(this.goodsPageInfo);
			this.goodsPageInfo.setList(list);
		} else {
			// Otherwise the page is fetched with both classification ids.
			this.goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
					this.stockOrderPanel.getOrderInfoDto().getCompanyInfo(), this.userShop.getId().longValue(), stockType, query,
					this.classifyId, this.minClassifyId, this.excludeIds, this.includePackage, this.goodsPageInfo.getPageNum(), maxGoods,
					stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), this.getCompanyId());
			this.refreshCommodityPanel(this.goodsPageInfo);
		}
	}

	/**
	 * 加载货物下一页
	 */
	private void doGoodsNextPageAction() {
		// Same as the previous-page case, moving forward; the slice for page n starts at
		// (size-1)*(n-1).
		final int size = this.commodityXCount * this.commodityYcount;
		this.goodsPageInfo.setPageNum(this.goodsPageInfo.getPageNum() + 1);
		final List<GoodsDto> list = this.goodsPageInfo.getList();
		if (this.goodsPageInfo.getTotal() == list.size()) {
			final List<GoodsDto> tempList = new ArrayList<>();
			final int startIndex = (size - 1) * (goodsPageInfo.getPageNum() - 1);
			for (int i = startIndex; tempList.size() < size - 1 && i < list.size(); i++) {
				tempList.add(list.get(i));
			}
			this.goodsPageInfo.setList(tempList);
			this.refreshCommodityPanel(this.goodsPageInfo);
			this.goodsPageInfo.setList(list);
		} else {
			this.goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
					this.stockOrderPanel.getOrderInfoDto().getCompanyInfo(), this.userShop.getId().longValue(), stockType, query,
					this.classifyId, this.minClassifyId, this.excludeIds, this.includePackage, this.goodsPageInfo.getPageNum(), size - 1,
					stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(), stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), this.getCompanyId());
			this.refreshCommodityPanel(this.goodsPageInfo);
		}
	}

	/**
	 * 检查价格
	 */
	private boolean checkPrice() {
		// Internal movements (inventory, packing, splitting, loss) return false; every other type
		// returns true.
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
		// Inventory returns false, so valideOrder does not check its line counts; every other type
		// returns true.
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
		// With an empty shop row the picker opens, and the order is refused if the row is still
		// empty after the dialog call.
		if (this.isShopPanelVisible()) {
			if (Utils.isEmpty(this.lblShopName.getText())) {
				this.doAddShopAction();
				if (this.isShopPanelVisible() && Utils.isEmpty(this.lblShopName.getText())) {
					MessageDialog.show(MessageConstant.MSG_SHOP_NULL);
					return false;
				}
			}
		}
		// An order with no lines is refused at once.
		if (this.stockOrderPanel.getOrderInfoDto().getOrderItems() != null
				&& this.stockOrderPanel.getOrderInfoDto().getOrderItems().size() != 0) {
			// A visible company row with no company opens the picker, and the order is refused if
			// none was chosen.
			if (companyPanel.isVisible() && this.stockOrderPanel.getOrderInfoDto().getCompanyId() == null) {
					this.doAddCompanyAction();
					if (companyPanel.isVisible() && this.stockOrderPanel.getOrderInfoDto().getCompanyId() == null) {
						MessageDialog.show(MessageConstant.TEXT_COMPANY_TITLE
								.split(",")[this.getContactType()].concat(MessageConstant.MSG_CAN_NOT_NULL));
					return false;
				}
			}
			// Index 0 is the placeholder, so a loss order needs a real loss type.
			if (this.stockLossTypePanel.isVisible() && this.comboBoxStockLossType.getSelectedIndex() <= 0) {
				MessageDialog.show(MessageConstant.MSG_INVOICE_LOSS_SELECT);
				return false;
			}
			for (final GoodsItemDto itemDto : this.stockOrderPanel.getOrderInfoDto().getOrderItems()) {
				// For loss orders only a missing or zero total counts as empty, because their
				// totals are negative; every other checked type needs a positive total.
				if (this.checkQuantity() && !Utils.greaterZero(itemDto.getTotalCount())) {
					if (stockType == StockType.stock_loss_loss) {
						if (itemDto.getTotalCount() == null || itemDto.getTotalCount().equals(BigDecimal.ZERO)) {
							MessageDialog.show("数量不能为空");
							this.stockOrderPanel.setSelectedIndex(itemDto);
							return false;
						}
					} else {
						MessageDialog.show("数量不能为空");
						this.stockOrderPanel.setSelectedIndex(itemDto);
						return false;
					}
				}
			}
			if (this.stockType == StockType.stock_pack || this.stockType == StockType.stock_split) {
				// Materials from every earlier line are gathered, so a later line whose goods was
				// used as a material is refused, as is any goods that the material service lists
				// as a material.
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
		// Saving needs the save right and a valid order, and then runs on a worker thread.
		if (!checkSavePermission()){
			return;
		}
		if (this.valideOrder()) {
			this.btnConfirmSave.setIcon(loadingIcon);
			this.btnConfirmSave.setEnabled(false);
			ThreadTool.instance().execute(() -> {
				try {
					final ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService()
							.saveGoodsOrder(this.stockOrderPanel.getOrderInfoDto());
					this.btnConfirmSave.setIcon(null);
					this.btnConfirmSave.setEnabled(true);
					// A result code of 201 gives the order id -1, starts a new order and shows the
					// service message; after this branch the invokeAndWait block below still runs.
					if (result.getCode() == 201) {
						this.stockOrderPanel.getOrderInfoDto().setId(-1L);
						this.doNewOrderAction();
						MessageDialog.show(result.getMsg());
					}
					// The result handling and the reload run on the event thread, and the worker
					// waits for them.
					SwingUtilities.invokeAndWait(() -> {
						if (result.isFailure()) {
							MessageDialog.show(result.getMsg());
						} else {
							this.stockOrderPanel.setOrderInfoDto(this.userShop.getId().longValue(), result.getResult());
							final String msg = result.getMsg();
							// A success message that contains the word for "local" is shown as-is;
							// otherwise the generic success text is used.
							MessageDialog.show(
									(Utils.isNotEmpty(msg) && msg.contains("本地")) ? msg : MessageConstant.MSG_SAVE_SUCCESS);
						}
						this.load();
					});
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
		// Review is refused while offline, then checked for the review right and a valid order,
		// and confirmed before the worker starts.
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
					// An inventory order not yet merged with the other counts for its backup goes
					// through reviewInventoryList first; "error" stops the review and refreshes
					// every part.
					if (StockType.stock_inventory.equals(type) && Utils.isEmpty(orderInfoDto.getInventoryIds())) {
						if("error".equals(this.reviewInventoryList(orderInfoDto))) {
							this.refresh(null);
							return;
						}
					}
					final ServiceResult<GoodsOrderDto> reviewResult = GetSqlite.getInstance().getGoodsOrderService()
							.reviewGoodsOrder(orderInfoDto);
					this.btnConfirmReview.setIcon(null);
					this.btnConfirmReview.setEnabled(true);
					if (reviewResult.getCode() == 201) {
						this.stockOrderPanel.getOrderInfoDto().setId(-1L);
						this.doNewOrderAction();
						MessageDialog.show(reviewResult.getMsg());
					}
					// A failed review puts the order status back to zero.
					if (reviewResult.isFailure()) {
						orderInfoDto.setStatus(Utils.ZERO);
						MessageDialog.show(reviewResult.getMsg());
					} else {
						this.stockOrderPanel.setOrderInfoDto(this.userShop.getId().longValue(), reviewResult.getResult());
						// 结算
						if (this.stockOrderPanel.getOrderInfoDto().getHasCheckOut()
								&& Utils.greaterZero(this.stockOrderPanel.getOrderInfoDto().getCompanyId())
								&& Utils.ZERO.equals(this.stockOrderPanel.getOrderInfoDto().getCompanyInfo()
										.getCompanyType())
								&& this.showPrice() && this.checkCheckoutPermission(false)) {
							SwingUtilities.invokeAndWait(this::doCheckoutAction);
						} else {
							// Otherwise, purchase and sales reservations refresh stock for every
							// goods id in the order before the success message.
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
					e.printStackTrace();
					MessageDialog.show(e.getMessage());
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
		// Synchronized so that two callers cannot both create a panel for the same type. The type
		// comes from ConfigProperties, and each type id gets one lazily built panel in the scan
		// map or the edit map. Focus goes to the search box on every call.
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
		
		instance.txtSearch.requestFocusInWindow();
		
		return instance;
	}

	/**
	 * The next getInstance rebuilds the panels, for example after settings that the constructors
	 * read have changed.
	 */
	public static void clearInstance() {
		if (instanceSalesMap != null) {
			instanceSalesMap.clear();
		}
		if (instanceEditMap != null) {
			instanceEditMap.clear();
		}
	}

    class BatchEditPriceComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public BatchEditPriceComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends JOption> list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value, as when nothing is selected, is drawn as an empty entry.
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }

    class ShopComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {

        public ShopComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends JOption> list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.salesPanelMember.foregroundColor);
            setBackground(isSelected ? ColorConfig.buttonSelectedColor : ColorConfig.salesPanelMember.backgroundColor);
            return this;
        }
    }


    class ShopUI extends CustomComboBoxUI {
        @Override
        protected ComboPopup createPopup() {
            // The popup is a JCustomComboPopup with an empty border, 1 pixel on the left, bottom
            // and right.
            BasicComboPopup popup = new JCustomComboPopup(comboBox);
            popup.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
            return popup;
        }
    }


    /**
     * The order here matters. The static type is set first because sizes and visibility predicates
     * read it. The gaps are computed before initComponents lays out the header. bindListener runs
     * last because it attaches to components, including stockOrderPanel, that initComponents
     * creates.
     */
    protected StockEditPanel(StockType stockType) {
        setName(COMPONENT_NAME);
        minScreen();
        StockEditPanel.stockType = stockType;
        leftWidth = (int) (355 * MainFrame.getScaleX());

        // For example, a scale of 1.0 gives 150, and a scale of 1.2 gives 180, which is capped to
        // 160.
        batchEditPriceWidth = (int) (150 * MainFrame.getScaleX());
        if (batchEditPriceWidth > 160) {
            batchEditPriceWidth = 160;
        }

        userShop = ConfigProperties.getUserShop();

        // isChangeWitdh returns true, so at a scale of 1 or less the left column becomes 436 times
        // the scale, for example 436 at 1.0.
        if (isChangeWitdh()) {
            if (MainFrame.getScaleX() <= 1) {
                leftWidth = (int) (436 * MainFrame.getScaleX());
            }
        }

        salesPanelStyle = 1;
        // vGap is scaled and cast to int, so 5 at a vertical scale of 1.5 becomes 7.
        vGap = (int) (vGap * MainFrame.getScaleY());
        commodityItemHeight = 110;
        commodityItemWidth = 110;
        classifyPage = 1;
        // The grid size is computed before initComponents, which builds the tile cells from it.
        culCommodityCount();

        includePackage = isIncludePackage() ? 1 : 0;
        touchMouseListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(() -> {
                    try {
                        JComponent component = (JComponent) e.getSource();
                        // The component's name is the goods id or "pre"/"next", giving commands
                        // such as "goods_42" or "goods_next".
                        String cmd = "goods_" + component.getName();
                        doAction(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        };


        stockTypePanelGap = isStockTypePanelVisible() ? 2 : 0;
        employeePanelGap = isEmployeePanelVisible() ? 5 : 0;
        shopPanelGap = isShopPanelVisible() ? 5 : 0;
        userShopPanelGap = isUserShopPanelVisible() ? 5 : 0;
        companyPanelGap = isCompanyPanelVisible() ? 5 : 0;
        stockLossTypePanelGap = isStockLossTypePanelVisible() ? 5 : 0;
        remarkPanelGap = isRemarkPanelVisible() ? 5 : 0;
        waterCodePanelGap = isWaterCodePanelVisible(false) ? 5 : 0;

        initComponents();

        bindListener();


        // Starts with the checkout income display hidden.
        stockOrderPanel.hideIncomeAndChange();
    }


    private void minScreen() {
    }

    private void initComponents() {
        // The center holds the header, order list and tiles; the south holds search and buttons.
        this.setLayout(new BorderLayout(vGap, vGap));
        this.setBorder(App.Swing.EMPTY_BORDER);
        this.add(createCenterPanel(), BorderLayout.CENTER);
        this.add(createBottomPanel(), BorderLayout.SOUTH);
        setBackground(Color.WHITE);
    }

    protected JPanel createCenterPanel() {
        JPanel leftPanel = createLeftPanel();
        JPanel rightPanel = createRightPanel();

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        panel.setLayout(new BorderLayout(vGap, vGap));
        panel.add(leftPanel, BorderLayout.WEST);
        panel.add(rightPanel, BorderLayout.CENTER);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }


    protected JPanel createRemarkPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        final JLabel lblremarkTitle = new JLabel();

        lblremarkTitle.setText("备注：");
        lblremarkTitle.setName("reamrk");
        lblremarkTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblremarkTitle.setBackground(null);
        lblremarkTitle.setFont(font);

        lblRemark = new JLabel();
        lblRemark.setName("remark");
        lblRemark.setText("");
        lblRemark.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblRemark.setBackground(null);
        lblRemark.setFont(font);

        //添加删除按钮
        lblDeleteRemark = new JLabel();
        lblDeleteRemark.setHorizontalAlignment(SwingConstants.CENTER);
        lblDeleteRemark.setHorizontalTextPosition(SwingConstants.CENTER);
        lblDeleteRemark.setIcon(App.Logo.DELETE_LOGO);
        // The delete icon starts hidden.
        lblDeleteRemark.setVisible(false);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 8));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblremarkTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblRemark, 100, 100, Short.MAX_VALUE)
                        .addComponent(lblDeleteRemark, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblremarkTitle, 32, 32, 32)
                        .addComponent(lblRemark)
                        .addComponent(lblDeleteRemark)
        );
        return panel;
    }


    protected JPanel createWaterCodePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        lblWaterCodeTitle = new JLabel();
        lblWaterCodeTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblWaterCodeTitle.setBackground(null);
        lblWaterCodeTitle.setFont(font);

        lblWaterCode = new JLabel();
        lblWaterCode.setName("");
        lblWaterCode.setText(lblWaterCode.getName());
        lblWaterCode.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblWaterCode.setBackground(null);
        lblWaterCode.setFont(font);

        // Built before createOrderPanel runs, so the first model has no discount text and, with no
        // order, no starred level.
        comboBoxBatchEditPrice = Common.createComboBox(null);


        updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);

        comboBoxBatchEditPrice.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        comboBoxBatchEditPrice.setForeground(ColorConfig.buttonSelectedColor);
        comboBoxBatchEditPrice.setFont(font);
        comboBoxBatchEditPrice.setBorder(App.Swing.EMPTY_BORDER);
        comboBoxBatchEditPrice.setRenderer(new BatchEditPriceComboBoxRenderer());
        comboBoxBatchEditPrice.setPreferredSize(new Dimension(batchEditPriceWidth, 35));
        comboBoxBatchEditPrice.setFocusable(false);
        // Up to 20 rows are shown in the popup.
        comboBoxBatchEditPrice.setMaximumRowCount(20);
        ((CustomComboBoxUI) comboBoxBatchEditPrice.getUI()).setArrowButtonFocusable(false);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblWaterCodeTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblWaterCode, 100, 100, Short.MAX_VALUE)
                        .addComponent(comboBoxBatchEditPrice, GroupLayout.PREFERRED_SIZE, batchEditPriceWidth, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblWaterCodeTitle, 32, 32, 32)
                        .addComponent(lblWaterCode)
                        .addComponent(comboBoxBatchEditPrice)
        );
        return panel;
    }

    protected JPanel createLeftPanel() {
        // The header rows are built before createOrderPanel, which is where stockOrderPanel gets
        // assigned.
        JPanel stockTypePanel = createStockTypePanel();

        companyPanel = createCompanyPanel();

        shopPanel = createShopPanel();
        userShopPanel = createUserShopPanel();
        employeePanel = createEmployeePanel();
        stockLossTypePanel = createStockLossTypePanel();
        waterCodePanel = createWaterCodePanel();
        remarkPanel = createRemarkPanel();

        JPanel leftTopPanel = new JPanel();
        GroupLayout layout = new GroupLayout(leftTopPanel);
        leftTopPanel.setLayout(layout);


        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(stockTypePanel)
                .addComponent(userShopPanel)
                .addComponent(shopPanel)
                .addComponent(waterCodePanel)
                .addComponent(stockLossTypePanel)
                .addComponent(companyPanel)
                .addComponent(employeePanel)
                .addComponent(remarkPanel)
        );
        // Each row has a fixed height of 35, and the remark row sits above the employee row in the
        // vertical stack, whatever the horizontal group's listing order.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(stockTypePanel)
                .addGap(stockTypePanelGap)
                .addComponent(userShopPanel, 35, 35, 35)
                .addGap(userShopPanelGap)
                .addComponent(shopPanel, 35, 35, 35)
                .addGap(shopPanelGap)
                .addComponent(waterCodePanel, 35, 35, 35)
                .addGap(waterCodePanelGap)
                .addComponent(stockLossTypePanel, 35, 35, 35)
                .addGap(stockLossTypePanelGap)
                .addComponent(companyPanel, 35, 35, 35)
                .addGap(companyPanelGap)
                .addComponent(remarkPanel, 35, 35, 35)
                .addGap(remarkPanelGap)
                .addComponent(employeePanel, 35, 35, 35)
                .addGap(employeePanelGap)
        );

        leftTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        JPanel leftPanel = new JPanel(new BorderLayout(5, 0));
        leftPanel.setPreferredSize(new Dimension(leftWidth, (int) (500 * MainFrame.getScaleY())));
        leftPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(vGap, 0, vGap, 0));
        leftPanel.setLayout(new BorderLayout(vGap, 0));

        leftPanel.add(leftTopPanel, BorderLayout.NORTH);
        leftPanel.add(createOrderPanel(), BorderLayout.CENTER);

        return leftPanel;
    }

    protected JPanel createOrderPanel() {
        // Inventory uses its own order panel subclass; both receive this panel as their parent.
        if (stockType == StockType.stock_inventory) {
            stockOrderPanel = new StockOrderInventoryPanel(this);
        } else {
            stockOrderPanel = new StockOrderPanel(stockType, this);
        }

        stockOrderPanel.setPreferredSize(new Dimension(leftWidth, 100));
        return stockOrderPanel;
    }


    protected JPanel createStockLossTypePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        JLabel lblshopTitle = new JLabel("类型:");
        lblshopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblshopTitle.setBackground(null);
        lblshopTitle.setFont(font);

        comboBoxStockLossType = new JComboBox<>();
        comboBoxStockLossType.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        comboBoxStockLossType.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        comboBoxStockLossType.setFont(font);
        comboBoxStockLossType.setRenderer(new ShopComboBoxRenderer());
        comboBoxStockLossType.setPreferredSize(new Dimension(leftWidth, 35));
        comboBoxStockLossType.setFocusable(false);
        comboBoxStockLossType.setUI(new ShopUI());
        ((CustomComboBoxUI) comboBoxStockLossType.getUI()).setArrowButtonFocusable(false);

        // The placeholder's empty value makes the loss type listener clear the order's loss type.
        JOption option0 = new JOption("请选择类型", "");
        JOption option1 = new JOption("领取", StockLossType.Consume);
        JOption option2 = new JOption("报损", StockLossType.Loss);
        JOption option3 = new JOption("报溢", StockLossType.Overflow);
        comboBoxStockLossType.setModel(option0, option1, option2, option3);

        stockLossTypePanel = new JPanel();
        stockLossTypePanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        stockLossTypePanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        stockLossTypePanel.setFont(font);
        GroupLayout layout = new GroupLayout(stockLossTypePanel);
        stockLossTypePanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblshopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxStockLossType, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblshopTitle, 32, 32, 32)
                        .addComponent(comboBoxStockLossType)
        );
        return stockLossTypePanel;
    }

    protected JPanel createShopPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;

        // An application titles this row as the transfer shop, and an allocation as the
        // destination shop.
        String title = "调拨门店: ";
        if (stockType == StockType.stock_allocation_allocation) {
            title = "调入门店: ";
        }

        lblshopTitle = new JLabel(title);
        lblshopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblshopTitle.setBackground(null);
        lblshopTitle.setFont(font);


        lblShopName = new JLabel("");
        lblShopName.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblShopName.setBackground(null);
        lblShopName.setFont(font);


        shopPanel = new JPanel();
        shopPanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        shopPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        shopPanel.setFont(font);
        GroupLayout layout = new GroupLayout(shopPanel);
        shopPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(lblshopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblShopName, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(lblshopTitle, 32, 32, 32)
                        .addComponent(lblShopName)
        );
        return shopPanel;
    }

    class StockTypeComboBoxRenderer extends JLabel implements ListCellRenderer<JOption> {
        public StockTypeComboBoxRenderer() {
            setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
            setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 25));
            setOpaque(true);
            setHorizontalAlignment(JLabel.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, JOption value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value == null) {
                value = new JOption();
                value.setText("");
            }
            setText(value.getText());
            setForeground(ColorConfig.COMMON_ORANGE);
            setBackground(isSelected ? Utils.RGB(184, 207, 229) : Color.WHITE);
            return this;
        }
    }

    protected JPanel createUserShopPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        // The user's shop row is titled as the source shop for an allocation and as the requesting
        // shop for an application.
        String title = "门店: ";
        if (stockType == StockType.stock_allocation_allocation) {
            title = "调出门店: ";
        }
        if (stockType == StockType.stock_allocation_application) {
            title = "申请门店: ";
        }
        lblUserShopTitle = new JLabel(title);
        lblUserShopTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblUserShopTitle.setBackground(null);
        lblUserShopTitle.setFont(font);
        //店名
        lblUserShopName = new JLabel();
        lblUserShopName.setText(userShop.getName() + "");
        lblUserShopName.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblUserShopName.setBackground(null);
        lblUserShopName.setFont(font);
        //初始化面板
        userShopPanel = new JPanel();
        userShopPanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        userShopPanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        userShopPanel.setFont(font);
        GroupLayout layout = new GroupLayout(userShopPanel);
        userShopPanel.setLayout(layout);
        //采购时间
        lblPurchaseTime = new JLabel();
        lblPurchaseTime.setText("");
        lblPurchaseTime.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblPurchaseTime.setBackground(null);
        lblPurchaseTime.setFont(font);
        //水平布局
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblUserShopTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblUserShopName, 100, 100, Short.MAX_VALUE)
                .addComponent(lblPurchaseTime, 80, 80, 80)
        );
        //垂直布局
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblUserShopTitle, 32, 32, 32)
                .addComponent(lblUserShopName)
                .addComponent(lblPurchaseTime)
        );
        return userShopPanel;
    }

    protected JPanel createEmployeePanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        String[] employee = employeeText.split(",");
        lblHandleEmployee = createEmployeeLable("");
        lblHandleEmployeeTitle = createEmployeeLable(employee[0] + ":");
        lblWarehouseKeeper = createEmployeeLable("");
        lblWarehouseKeeperTitle = createEmployeeLable(employee[1] + ":");
        if (isWholesale()) {
            lblWarehouseKeeperTitle.setText(employee[2] + ":");
        }
        employeePanel = new JPanel();
        employeePanel.setBorder(new EmptyBorder(2, 2, 2, 5));
        employeePanel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        employeePanel.setFont(font);
        GroupLayout layout = new GroupLayout(employeePanel);
        employeePanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblHandleEmployeeTitle)
                .addComponent(lblHandleEmployee, 100, 100, Short.MAX_VALUE)
                .addGap(1)
                .addComponent(lblWarehouseKeeperTitle)
                .addComponent(lblWarehouseKeeper, 100, 100, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblHandleEmployeeTitle, 32, 32, 32)
                .addComponent(lblHandleEmployee, 32, 32, 32)
                .addComponent(lblWarehouseKeeperTitle, 32, 32, 32)
                .addComponent(lblWarehouseKeeper, 32, 32, 32)
        );
        return employeePanel;
    }

    protected JPanel createCompanyPanel() {
        Font font = FontConfig.salesPanelTouchBoldFont;
        lblCompanyTitle = new JLabel(MessageConstant.TEXT_COMPANY_TITLE.split(",")[getContactType()] + ":");
        lblCompanyTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblCompanyTitle.setBackground(null);
        lblCompanyTitle.setFont(font);
        lblCompany = new JLabel();
        lblCompany.setName("");
        lblCompany.setText(lblCompany.getName());
        lblCompany.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        lblCompany.setBackground(null);
        lblCompany.setFont(font);
        lblCompanyHistory = new JLabel();
        lblCompanyHistory.setBackground(null);
        lblCompanyHistory.setIcon(App.getImageIcon("handOrder2.png"));
        lblAddNewCompany = new JLabel();
        lblAddNewCompany.setHorizontalAlignment(SwingConstants.CENTER);
        lblAddNewCompany.setHorizontalTextPosition(SwingConstants.CENTER);
        lblAddNewCompany.setIcon(Utils.getImageIcon("/images/".concat(addIcon)));
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(2, 2, 2, 5));
        panel.setBackground(ColorConfig.salesPanelMember.backgroundColor);
        panel.setFont(font);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(lblCompanyTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblCompany, 100, 100, Short.MAX_VALUE)
                .addComponent(lblCompanyHistory, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10)
                .addComponent(lblAddNewCompany, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lblCompanyTitle, 32, 32, 32)
                .addComponent(lblCompany)
                .addComponent(lblCompanyHistory)
                .addComponent(lblAddNewCompany)
        );
        return panel;

    }


    protected JPanel createStockTypePanel() {
        List<StockType> stockTypes = StockType.getStockEditPanelValues();
        comboBoxStockType = Common.createComboBox(JOption.toJOptionArray(stockTypes, "title", "id"));
        comboBoxStockType.setForeground(ColorConfig.COMMON_ORANGE);
        comboBoxStockType.setFont(FontConfig.salesPanelOrderTitleFont);
        comboBoxStockType.setBorder(App.Swing.EMPTY_BORDER);
        comboBoxStockType.setRenderer(new StockTypeComboBoxRenderer());
        comboBoxStockType.setPreferredSize(new Dimension(this.leftWidth, 35));
        comboBoxStockType.setFocusable(false);
        comboBoxStockType.setMaximumRowCount(20);
        ((CustomComboBoxUI) comboBoxStockType.getUI()).setArrowButtonFocusable(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(App.Swing.EMPTY_BORDER);
        panel.add(comboBoxStockType, BorderLayout.CENTER);
        return panel;
    }


    private void culClassifyCount() {
        // 收银分类数量
        int width = 519;
        width = (int) (width * MainFrame.getScaleX());
        this.classifyCount = width / 95 - 1;
    }

    /**
     * Each tile is a top strip (barcode on the left, count on the right), a name button and a
     * price button. The initCommodityItemPanel overloads depend on this component order.
     */
    private JPanel createCommodityItemPanel() {
        JPanel panel = new JRPanel(2);
        panel.setFocusable(false);
        panel.setPreferredSize(new Dimension(110, commodityItemHeight));
        panel.setName("");
        panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        panel.setBorder(null);
        panel.setLayout(new BorderLayout());
        panel.setFont(FontConfig.salesPanelTouchBoldFont);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        //编号
        JLabel lblBarcode = new JLabel();
        lblBarcode.setText("");
        lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblBarcode.setHorizontalAlignment(JLabel.LEFT);
        lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
        lblBarcode.setFont(FontConfig.salesBarcode);
        lblBarcode.setName(panel.getName());
        lblBarcode.setOpaque(true);

        //选中商品的统计
        JLabel lblQuantity = new JLabel();
        lblQuantity.setHorizontalAlignment(JLabel.RIGHT);
        lblQuantity.setText("");
        lblQuantity.setOpaque(true);
        lblQuantity.setForeground(ColorConfig.salesPanelCommodity.backgroundColor);
        topPanel.add(lblBarcode, BorderLayout.WEST);
        topPanel.add(lblQuantity, BorderLayout.EAST);
        panel.add(topPanel, BorderLayout.NORTH);
        //商品名称
        JRButton lblName = new JRButton(2);
        lblName.setFocusable(false);
        lblName.setText("");
        lblName.setBorder(null);
        lblName.setBackground(null);
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        lblName.setSelectedBackground(null);
        lblName.setFont(FontConfig.boldFont);
        lblName.addActionListener(touchMouseListener);
        lblName.setName(panel.getName());
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        panel.add(lblName, BorderLayout.CENTER);
        //商品价格
        JRButton lblPrice = new JRButton(2);
        // The 15-pixel bottom padding keeps the price in line with the other tiles.
        lblPrice.setBorder(new EmptyBorder(0, 0, 15, 0));//因为lblPrice面板铺满，为了保持和其他的样式相同，底部设置15补白
        lblPrice.setText("");
        lblPrice.setFocusable(false);
        lblPrice.setHorizontalAlignment(SwingConstants.CENTER);
        lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedForegroundColor);
        lblPrice.setFont(FontConfig.boldFont);
        lblPrice.setName(panel.getName());
        lblPrice.addActionListener(touchMouseListener);
        panel.add(lblPrice, BorderLayout.SOUTH);
        return panel;
    }

    private JPanel initCommodityItemPanel(JPanel panel, PageInfo<GoodsDto> pageInfo) {
        // A page number of 0, left by the first fetch, is shown as page 1.
        if (pageInfo.getPageNum() <= 0) {
            pageInfo.setPageNum(1);
        }
        panel.removeAll();
        panel.setVisible(true);
        panel.setFocusable(false);
        panel.setBackground(null);
        // The paging cell is split into previous and next buttons, and their names "pre" and
        // "next" become the goods_pre and goods_next commands.
        panel.setLayout(new GridLayout(2, 1, 5, 5));

        JRButton preBtn = new JRButton(2);
        preBtn.setFocusable(false);
        preBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold; font-family:Arial;'>︿<br>" + pageInfo.getPageNum() + "</div><html>");
        preBtn.setName("pre");
        preBtn.addActionListener(touchMouseListener);
        preBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        preBtn.setForeground(Color.WHITE);
        preBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        if (pageInfo.getPageNum() <= 1) {
            preBtn.setEnabled(false);
        }

        JRButton nextBtn = new JRButton(2);
        nextBtn.setFocusable(false);
        // The number shown is total / pageSize rounded up, for example 25 / 10 gives 3 and 20 / 10
        // gives 2. pageSize must be non-zero here.
        nextBtn.setText("<html><div style='text-align:center;font-size:20;line-height:10;font-weight:bold;  font-family:Arial;'>" + ((pageInfo.getTotal() + pageInfo.getPageSize() - 1) / pageInfo.getPageSize()) + "<br>﹀</div><html>");
        nextBtn.setName("next");
        nextBtn.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.setForeground(Color.WHITE);
        nextBtn.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        nextBtn.addActionListener(touchMouseListener);
        // Next is disabled on the last page; for example, a total of 25 with 11 per page disables
        // it on page 3, since 33 is at least 25.
        if (pageInfo.getTotal() <= pageInfo.getPageNum() * pageInfo.getPageSize()) {
            nextBtn.setEnabled(false);
        }
        panel.add(preBtn);
        panel.add(nextBtn);
        return panel;
    }

    /**
     * 清空商品项的文本并隐藏其内容
     */
    private JPanel initCommodityItemPanel(JPanel panel) {
        panel.setBackground(null);
        Component[] components = panel.getComponents();
        int index = 0;
        JLabel lblQuantity = new JLabel();
        // The type checks let this run on cells that the paging overload has already replaced with
        // two buttons.
        if (components[index] instanceof JPanel) {
            JPanel topPanel = (JPanel) components[index];
            Component[] topPanelComponents = topPanel.getComponents();
            JLabel lblBarcode = (JLabel) topPanelComponents[0];
            lblQuantity = (JLabel) topPanelComponents[1];
            lblBarcode.setBackground(null);
            lblBarcode.setVisible(false);
            lblBarcode.setText("");
            lblBarcode.setName("");
            index++;
        }
        if (components[index] instanceof JRButton) {
            JRButton lblName = (JRButton) components[index];
            lblName.setBackground(null);
            lblName.setVisible(false);
            lblName.setText("");
            lblName.setName("");
            index++;
        }
        if (components[index] instanceof JRButton) {
            JRButton lblPrice = (JRButton) components[index];
            lblPrice.setVisible(false);
            lblPrice.setBackground(null);
            lblPrice.setText("");
            lblPrice.setName("");
            index++;
            // The count label is hidden only when all three parts were cleared, which happens only
            // for a tile cell.
            if (index == 3) {
                lblQuantity.setVisible(false);
                lblQuantity.setText("");
                lblQuantity.setName("");
            }
        }
        return panel;
    }

    private JPanel initCommodityItemPanel(JPanel panel, GoodsDto goodsDto) {
        Component[] components = panel.getComponents();
        // The order line for this goods, or null, is attached so the tile can show the ordered
        // count.
        goodsDto.setItemDto(stockOrderPanel.getOrderItemDto(goodsDto.getId()));
        //上方店内码
        JPanel topPanel = (JPanel) components[0];
        topPanel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        Component[] topPanelComponents = topPanel.getComponents();
        JLabel lblBarcode = (JLabel) topPanelComponents[0];
        JLabel lblQuantity = (JLabel) topPanelComponents[1];
        lblBarcode.setText(goodsDto.getBarcode());
        lblBarcode.setVisible(ConfigProperties.isShowStockBarcode());
        lblBarcode.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblBarcode.setForeground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        //商品名称
        JRButton lblName = (JRButton) components[1];
        lblName.setVisible(true);
        lblName.setBorder(null);
        lblName.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblName.setForeground(ColorConfig.salesPanelCommodity.foregroundColor);
        lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        // The name is wrapped to at most 3 lines fitting the tile width minus 5 pixels.
        List<String> list = Common.splitLableText(FontConfig.boldFont, goodsDto.getGoodsName(), this.commodityItemWidth - 5, 3);
        lblName.setText("<html><div style='white-space:nowrap;'>" + String.join("<br>", list) + "</div></html");
        lblName.setName(goodsDto.getId() + "");
        //商品价格
        JRButton lblPrice = (JRButton) components[2];
        lblPrice.setVisible(true);
        if (showPrice()) {
            lblPrice.setText(goodsDto.getPriceText());
        } else {
            lblPrice.setText(MessageConstant.TEXT_HIDE_TEXT);
        }
        lblPrice.setName(lblName.getName());
        lblPrice.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        lblPrice.setForeground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        panel.setBackground(ColorConfig.salesPanelCommodity.backgroundColor);
        //选中样式
        lblQuantity.setVisible(false);
        if (goodsDto.isSelected()) {
            lblQuantity.setVisible(true);
            // A selected tile drops the third name line to make room for the count badge.
            if (list.size() == 3) {
                list.remove(2);
                lblName.setText("<html><div style='white-space:nowrap;'>" + String.join("<br>", list) + "</div></html");
            }
            lblQuantity.setText(Utils.formatNumber(goodsDto.getItemDto().getTotalCount()));
            lblQuantity.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblQuantity.setForeground(Color.WHITE);
            lblName.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblName.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setSelectedBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblPrice.setForeground(Color.WHITE);
            lblBarcode.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            lblBarcode.setForeground(Color.WHITE);
            topPanel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
            panel.setBackground(ColorConfig.salesPanelCommodity.selectedBackgroundColor);
        }
        panel.updateUI();
        return panel;
    }

    private void refreshCommodityPanel(PageInfo<GoodsDto> newPageInfo) {
        // Nothing happens before the right panel exists.
        if (commodityPanel == null) {
            return;
        }
        if (newPageInfo != null) {
            goodsPageInfo = newPageInfo;
        }

        int size = commodityXCount * commodityYcount;
        int count = 0;
        Component components[] = commodityPanel.getComponents();
        // The cells are created once, on the first call, and later calls refill them in place.
        if (components.length == 0) {
            commodityPanel.setLayout(new GridLayout(commodityYcount, commodityXCount, 5, 5));
            for (int i = 0; i < size; i++) {
                commodityPanel.add(createCommodityItemPanel());
            }
            components = commodityPanel.getComponents();
        }
        if (goodsPageInfo == null || goodsPageInfo.getList() == null) {
            return;
        }
        // 还有下一页时留出最后一格放翻页
        if (goodsPageInfo.getTotal() > goodsPageInfo.getPageNum() * goodsPageInfo.getPageSize()) {
            size = size - 1;
        }

        for (int i = 0; i < size && i < goodsPageInfo.getList().size(); i++) {
            initCommodityItemPanel((JPanel) components[count++], goodsPageInfo.getList().get(i));
        }
        for (; count < size - 1; ) {
            initCommodityItemPanel((JPanel) components[count++]);
        }


        // With all goods on one first page, the last cell is cleared instead of showing paging.
        // For example, 5 goods fill cells 1 to 5 and clear the rest.
        if (goodsPageInfo.getTotal() <= goodsPageInfo.getPageSize() && goodsPageInfo.getPageNum() <= 1) {
            initCommodityItemPanel((JPanel) components[count++]);
        } else {
            initCommodityItemPanel((JPanel) components[count++], goodsPageInfo);
        }


        commodityPanel.updateUI();
    }

    private void showPreinstallTips() {

    }

    private boolean isChangeWitdh() {
        return true;
    }

    private void culCommodityCount() {
        // For example, at scale 1.0 the width is 588-180=408, giving 3 columns of 120; the height
        // 556 gives 4 rows of 115, and the vertical gap is 5+(556%116)/5=23.
        int commodityWidth = 699;
        commodityWidth = (int) (commodityWidth * MainFrame.getScaleX()) - 70 - 110;
        if (isChangeWitdh()) {
            commodityWidth = (int) (588 * MainFrame.getScaleX()) - 70 - 110;
        }
        commodityXCount = commodityWidth / (commodityItemWidth + 10);
        commodityHGap = 10;

        int commodityHeight = 556;
        commodityHeight = (int) (commodityHeight * MainFrame.getScaleY());
        commodityYcount = commodityHeight / (commodityItemHeight + 5);
        commodityVGap = 5 + ((commodityHeight % (commodityItemHeight + 6)) / (commodityYcount + 1));
    }

    public boolean refreshCommodityClassfyPanel() {
        // Returns false only when the requested page is past the end; the page number is then
        // stepped back and the buttons are left unchanged.
        if (classifyPanel == null) {
            return true;
        }
        if (classifyPage < 1) {
            classifyPage = 1;
        }
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("全部");
        commodityClassify.setId(0L);
        list.add(commodityClassify);
        // "All" (id 0) comes first, followed by the classifications that have goods, filtered by
        // supplier when the filter is on.
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().searchHasCommodity(ConfigProperties.isPreinstall(), getCompanyId()));

        if (list.size() == 1) {
            showPreinstallTips();
        }

        int count = classifyPanel.getComponents().length;
        int i = (classifyPage - 1) * count;
        // For example, with 4 buttons and 10 entries, page 3 shows entries 9 and 10 and hides two
        // buttons, and page 4 is refused.
        if (list.size() <= count) {
            i = 0;
            classifyPage = 1;
        } else if (i >= list.size()) {
            classifyPage--;
            return false;
        }

        Component components[] = classifyPanel.getComponents();
        JButton jButton;
        for (int index = 0; index < count; index++) {
            jButton = (JButton) components[index];

            if (i >= list.size()) {
                jButton.setVisible(false);
            } else {
                commodityClassify = list.get(i);
                jButton.setName(commodityClassify.getId().toString());
                jButton.setVisible(true);
                // The button of the current classification is highlighted.
                if (commodityClassify.getId().equals(classifyId)) {
                    jButton.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } else {
                    jButton.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                }
                jButton.setText("<html><div>" + commodityClassify.getName() + "</div></html>");
                jButton.setBorder(new EmptyBorder(0, 0, 4, 0));
            }
            i++;
        }
        return true;
    }


    public boolean refreshCommodityMinClassfyPanel() {
        if (minClassifyPanel == null) {
            return true;
        }
        if (minClassifyPage < 1) {
            minClassifyPage = 1;
        }
        List<CommodityClassify> list = new ArrayList<>();
        CommodityClassify commodityClassify = new CommodityClassify();
        commodityClassify.setName("全部");
        commodityClassify.setId(0L);
        list.add(commodityClassify);
        // The second level lists the level-2 classifications whose parentLevel equals the selected
        // first-level id, after an "all" entry.
        Example example = new Example(CommodityClassify.class);
        example.and().andEqualTo("level", 2).andEqualTo("parentLevel", classifyId);
        list.addAll(GetSqlite.getInstance().getCommodityClassifyService().selectByExample(example));

        if (list.size() == 1) {
            showPreinstallTips();
        }
        // 末尾的添加按钮
        commodityClassify = new CommodityClassify();
        commodityClassify.setName("");
        commodityClassify.setId(-1L);
        list.add(commodityClassify);
        int minCount = minClassifyPanel.getComponents().length;
        int minPI = (minClassifyPage - 1) * minCount;
        if (list.size() <= minCount) {
            minPI = 0;
            minClassifyPage = 1;
        } else if (minPI >= list.size()) {
            minClassifyPage--;
            return false;
        }
        Component minComponents[] = minClassifyPanel.getComponents();
        JButton minJbtn;
        for (int index = 0; index < minCount; index++) {
            minJbtn = (JButton) minComponents[index];

            if (minPI >= list.size()) {
                minJbtn.setVisible(false);
            } else {
                commodityClassify = list.get(minPI);
                minJbtn.setName(commodityClassify.getId().toString());
                minJbtn.setVisible(true);
                if (commodityClassify.getId() >= 0) {
                    minJbtn.setIcon(null);
                } else {
                    minJbtn.setIcon(Utils.getImageIcon("/images/" + addIcon));
                }
                if (commodityClassify.getId().equals(minClassifyId)) {
                    minJbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } else {
                    minJbtn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                }
                minJbtn.setText("<html><div>" + commodityClassify.getName().trim() + "</div></html>");
                minJbtn.setBorder(new EmptyBorder(0, 0, 4, 0));
            }
            minPI++;
        }
        return true;
    }

    private JPanel createRightTopPanel() {

        /**
         *一级分类的监听
         */
        ActionListener classfiyActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton jbtn = (JButton) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    // Choosing a first-level classification fetches its first page, rebuilds the
                    // second-level row and highlights only the clicked button.
                    classifyId = Long.parseLong(cmd);
                    goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
                            stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
                            userShop.getId().longValue(), stockType, query,
                            classifyId,
                            excludeIds, includePackage, 1, commodityXCount * commodityYcount - 1,
                            stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),
                            stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), getCompanyId());
                    refreshCommodityMinClassfyPanel();
                    refreshCommodityPanel(goodsPageInfo);
                    for (Component component : classifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    jbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessageDialog.show(ex.getMessage());
                }
            }
        };
        /**
         *二级分类监听
         */
        ActionListener minClassfiyActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton jbtn = (JButton) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    Long clickedId = Long.parseLong(cmd);
                    // The negative id marks the add button, which opens the new-classification
                    // dialog under the current first level and refreshes the row afterwards.
                    if (clickedId < 0) {
                        SwingUtilities.invokeLater(
                                () -> AddCommodityClassifyDialog.loadClassify2Dialog(classifyId,
                                        classify -> {
                                            ServiceResult<CommodityClassify> result = GetSqlite.getInstance().getCommodityClassifyService().addRemote(classify);
                                            if (result.isSuccess()) {
                                                refreshCommodityMinClassfyPanel();
                                                MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
                                                return true;
                                            } else {
                                                refreshCommodityMinClassfyPanel();
                                                MessageDialog.show(result.getMsg());
                                                return false;
                                            }
                                        }
                                )
                        );
                        return;
                    } else {
                        minClassifyId = clickedId;
                    }
                    goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(
                            stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
                            userShop.getId().longValue(), stockType, query,
                            classifyId, minClassifyId,
                            excludeIds, includePackage, 1, commodityXCount * commodityYcount - 1,
                            stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),
                            stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),
                            getCompanyId());
                    refreshCommodityPanel(goodsPageInfo);
                    for (Component component : minClassifyPanel.getComponents()) {
                        ((JButton) component).setBackground(ColorConfig.salesPanelBtn.backgroundColor);
                    }
                    jbtn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MessageDialog.show(ex.getMessage());
                }
            }
        };

        /**
         * 分类翻页按钮  监听
         */
        ActionListener classfiyLeftRightActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JComponent jbtn = (JComponent) e.getSource();
                try {
                    String cmd = jbtn.getName();
                    int i = 0;
                    // The four arrow names step their row's page by one;
                    // refreshCommodityClassfyPanel and refreshCommodityMinClassfyPanel refuse to
                    // go past the last page.
                    if (cmd.equals("left")) {
                        classifyPage--;
                        refreshCommodityClassfyPanel();
                    } else if (cmd.equals("right")) {
                        classifyPage++;
                        refreshCommodityClassfyPanel();
                    }
                    if (cmd.equals("leftMin")) {
                        minClassifyPage--;
                        refreshCommodityMinClassfyPanel();
                    } else if (cmd.equals("rightMin")) {
                        minClassifyPage++;
                        refreshCommodityMinClassfyPanel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        int rowCount = 1, fontHgiht = 32;

        // culClassifyCount overwrites this value with the scaled count.
        classifyCount = 4;
        classifyId = 0L;
        culClassifyCount();
        classifyPanel = new JPanel(new GridLayout(rowCount, classifyCount, 5, 5));
        classifyPanel.setBackground(null);
        minClassifyPanel = new JPanel(new GridLayout(rowCount, classifyCount, 5, 5));

        minClassifyPanel.setBackground(null);

        // 分类
        for (int i = 0; i < classifyCount; i++) {
            // Both rows get the same number of buttons, created hidden until a refresh fills them.
            classifyPanel.add(createButton("", "", classfiyActionListener, false));
            minClassifyPanel.add(createButton("", "", minClassfiyActionListener, false));
        }
        JButton btn_left = createButton("left", "〈", classfiyLeftRightActionListener, true);
        btn_left.setPreferredSize(new Dimension(52, 36));

        JButton btn_right = createButton("right", "〉", classfiyLeftRightActionListener, true);
        btn_right.setPreferredSize(new Dimension(52, 36));

        JButton btn_leftMin = createButton("leftMin", "〈", classfiyLeftRightActionListener, true);
        btn_left.setPreferredSize(new Dimension(52, 36));

        JButton btn_rightMin = createButton("rightMin", "〉", classfiyLeftRightActionListener, true);
        btn_right.setPreferredSize(new Dimension(52, 36));

        JPanel rightTopPanel = new JPanel();

        rightTopPanel.setBackground(ColorConfig.salesPanel.foregroundColor);
        final GroupLayout layout = new GroupLayout(rightTopPanel);
        rightTopPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_left, 52, 52, 52)
                        .addComponent(btn_leftMin, 52, 52, 52)
                        )

                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(classifyPanel)
                        .addComponent(minClassifyPanel)
                )
                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_right, 52, 52, 52)
                                .addComponent(btn_rightMin, 52, 52, 52)
                )
        );
        layout.setVerticalGroup(layout.createSequentialGroup().addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_left, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(classifyPanel, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(btn_right, fontHgiht, fontHgiht, fontHgiht)
                )
                .addGap(5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(btn_leftMin, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(minClassifyPanel, fontHgiht, fontHgiht, fontHgiht)
                        .addComponent(btn_rightMin, fontHgiht, fontHgiht, fontHgiht)
                )
                .addGap(5)


        );
        return rightTopPanel;
    }

    /**
     * Buttons created hidden keep the HTML wrapper around their text, while visible ones get plain
     * text.
     */
    private JButton createButton(String command, String text, ActionListener actionListener, boolean isVisible) {
        JButton jButton = new JRButton();
        jButton.setName(command);
        jButton.setPreferredSize(new Dimension(100, 20));
        jButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        jButton.addActionListener(actionListener);


        jButton.setText("<html><span style='margin:0; padding:0;'>" + text + "</span></html>");
        jButton.setVerticalAlignment(SwingConstants.CENTER);
        jButton.setFont(FontConfig.salesPanelTouchBoldFont);
        jButton.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        jButton.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        jButton.setVisible(isVisible);
        if (isVisible) {
            jButton.setText(text);
        }
        return jButton;
    }

    /**
     * 右边面板
     */
    protected JPanel createRightPanel() {
        JPanel panel = new JPanel(new BorderLayout(2, 2));
        panel.setBorder(new EmptyBorder(0, 5, 0, vGap));

        JPanel topPanel = createRightTopPanel();

        commodityPanel = new JPanel();

        commodityPanel.setPreferredSize(new Dimension(520, 520));
        commodityPanel.setMinimumSize(new Dimension(520, 520));

        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(commodityPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * 创建操作按钮
     */
    private JButton createOperateButton2(String text, String commond, int keyCode, int modifiers, boolean isSelected) {
        // A selected button is filled with the active colour; an unselected one is white with
        // active-coloured text.
        JButton btn = new JButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        if (isSelected) {
            btn.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        } else {
            btn.setForeground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
            btn.setBackground(Color.WHITE);
        }
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, ColorConfig.salesPanelBtn.selectedBackgroundColor));
        btn.setFont(FontConfig.salesPanelTouchBoldFont);

        return btn;
    }

    protected JRButton createOperateButton(String text, String commond,
                                           int keyCode, int modifiers, ActionListener action) {
        JRButton btn = new JRButton();
        btn.setText(text);
        btn.setName(commond);
        btn.setBackground(ColorConfig.salesPanelBtn.backgroundColor);
        btn.setForeground(ColorConfig.salesPanelBtn.foregroundColor);
        btn.setMargin(App.Swing.BUTTON_MARGIN);
        btn.addActionListener(action);
        btn.setFont(FontConfig.salesPanelTouchBoldFont);
        return btn;
    }

    protected JPanel createBottomLeftPanel() {
        btnCompanyFilter = new JToggleButton();
        btnCompanyFilter.setStatus(ConfigProperties.isStockCompanyFilter());
        btnCompanyFilterPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(company);
        label.setFont(FontConfig.smallFont);
        btnCompanyFilterPanel.add(label, BorderLayout.NORTH);
        btnCompanyFilterPanel.add(btnCompanyFilter, BorderLayout.CENTER);
        btnCompanyFilterPanel.setBackground(null);
        // The supplier filter shows only for purchase orders, and refresh keeps it in line with
        // the type.
        btnCompanyFilterPanel.setVisible(Common.isPurchaseOrder(stockType));


        lblCollectAmount = new JLabel("");
        lblCollectAmount.setFont(FontConfig.salesPanelTouchBoldFont);
        lblCollectAmount.setForeground(ColorConfig.buttonSelectedColor);
        lblCollectAmountTitle = new JLabel(collectAmount);
        lblCollectAmountTitle.setFont(FontConfig.salesPanelTouchBoldFont);

        String[] categorys = categoryText.split(",");

        btnNewOrder = createOperateButton2(categorys[0], "edit", 0, 0, true);
        btnReport = createOperateButton2(categorys[1], "report", 0, 0, false);
        btnImport = createOperateButton2(categorys[2], "import", 0, 0, false);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, vGap, 10, vGap));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

        hGroup
                .addComponent(btnNewOrder, 40, 60, 80)
                .addComponent(btnReport, 40, 60, 80)
                .addComponent(btnImport, 40, 60, 80)
                .addGap(10)
                .addComponent(lblCollectAmountTitle)
                .addComponent(lblCollectAmount)
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(btnCompanyFilterPanel, 40, 40, 40);

        vGroup
                .addComponent(btnNewOrder, 30, 30, 30)
                .addComponent(btnReport, 30, 30, 30)
                .addComponent(btnImport, 30, 30, 30)
                .addComponent(lblCollectAmountTitle, 30, 30, 30)
                .addComponent(lblCollectAmount, 30, 30, 30)
                .addComponent(btnCompanyFilterPanel, 38, 38, 38);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    protected JPanel createBottomPanel() {

        JPanel searchPanel = createSearchPanel();

        String[] confirm = confirmText.split(",");

        // The confirm buttons start with empty commands; refresh names them by step.
        btnConfirmSave = createOperateButton(confirm[0], "", 0, 0, null);
        btnConfirmReview = createOperateButton(confirm[1], "", 0, 0, null);
        btnConfirmPrint = createOperateButton(confirm[2], "", 0, 0, null);
        btnConfirmPrint.setSelectedBackground(ColorConfig.COMMON_GRAY);
        btnConfirmRe = createOperateButton(confirm[3], "", 0, 0, null);
        btnConfirmSave.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmPrint.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
        btnConfirmRe.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);


        // Enter on an empty search runs whatever command the review button holds.
        btnEnter = btnConfirmReview;


        JPanel leftPanel = createBottomLeftPanel();

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10, vGap, 10, vGap));
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        int btnWidth = 80;
        hGroup
                .addComponent(leftPanel, leftWidth, leftWidth, leftWidth)
                .addGap(10, 10, 10)
                .addComponent(searchPanel, 100, 260, 260)
                .addGap(5, 5, Short.MAX_VALUE)
                .addComponent(btnConfirmRe, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmPrint, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmSave, btnWidth, btnWidth, btnWidth)
                .addGap(5)
                .addComponent(btnConfirmReview, btnWidth, btnWidth, btnWidth);

        vGroup
                .addComponent(leftPanel)
                .addComponent(searchPanel)
                .addComponent(btnConfirmRe, 50, 50, 50)
                .addComponent(btnConfirmPrint, 50, 50, 50)
                .addComponent(btnConfirmSave, 50, 50, 50)
                .addComponent(btnConfirmReview, 50, 50, 50)
                .addGap(20);

        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);
        panel.setBackground(ColorConfig.salesPanel.foregroundColor);
        return panel;
    }

    protected JPanel createSearchPanel() {

        btnEditNumber = new JToggleButton();

        JPanel btnEditNumbrPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(40, 9));
        btnEditNumbrPanel.add(label, BorderLayout.NORTH);
        btnEditNumbrPanel.add(btnEditNumber, BorderLayout.CENTER);
        btnEditNumbrPanel.setBackground(null);


        // center
        txtSearch = new JPlaceholderText();
        lblKeyboard = new JLabel();


        txtSearch.setPlaceholder(searchText);
        txtSearch.setBorder(null);
        txtSearch.setOpaque(false);
        txtSearch.setForeground(ColorConfig.salesPanelInput.foregroundColor);
        txtSearch.setName("txtCommoditySearch");
        txtSearch.setFont(FontConfig.boldFont);
        txtSearch.setPreferredSize(new Dimension(260, 36));


        lblKeyboard.setIcon(Utils.getImageIcon("/images/".concat("keyboard.png")));


        // The search box sits between the quantity toggle and the keyboard icon.
        JPanel panel = new JRPanel(5, 4, new BorderLayout(0, 5));


        panel.add(btnEditNumbrPanel, BorderLayout.WEST);
        panel.add(txtSearch, BorderLayout.CENTER);
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(lblKeyboard, BorderLayout.EAST);
        panel.setBackground(ColorConfig.salesPanelInput.backgroundColor);
        return panel;

    }

    private JLabel createEmployeeLable(String text) {
        JLabel label = new JLabel();
        label.setText(text);
        label.setFont(FontConfig.salesPanelTouchBoldFont);
        label.setForeground(ColorConfig.salesPanelMember.foregroundColor);
        return label;
    }

    public String reviewInventoryList(GoodsOrderDto orderInfoDto) {
        // Returns "error" to stop the review and "success" to let it go on. A backup found with
        // status 1 has already been reviewed and stops here.
        Long unionBackupsId = orderInfoDto.getUnionBackupsId();
        Pages<StockBackupsDto> page = new Pages<>();
        page.putParam("id", unionBackupsId);
        page.putParam("status", 1);
        page.setCurPage(0);
        page.setPageSize(1);
        List<StockBackupsDto> beifenList = StockInventorySynchronized.findBeifenList(page);
        if (Utils.isNotEmpty(beifenList)) {
            MessageDialog.show(MessageConstant.MSG_BACKUP_ORDER_HAS_BEEN_REVIEWED);
            return "error";
        }
        orderInfoDto.getVersion();

        //找出关联的清点单
        List<StockInventoryDto> stockInventoryList = StockInventorySynchronized.findStockInventoryList(unionBackupsId);
        if (Utils.isNotEmpty(stockInventoryList)) {
            List<Long> orderIdlist = stockInventoryList.stream().map(StockInventoryDto::getId).collect(Collectors.toList());
            //移除当前订单
            if (Utils.greaterZero(orderInfoDto.getId())) {
                orderIdlist.remove(orderInfoDto.getId());
            }
            int size = orderIdlist.size();
            if (size > 0) {
                String inventoryIds = "";
                for (StockInventoryDto stockInventoryDto : stockInventoryList) {
                    // Every id, the current order's included, is joined with a comma; for example
                    // 7 and 9 give "7,9" once the leading comma is cut.
                    inventoryIds = inventoryIds.concat(",").concat(stockInventoryDto.getId().toString());
                }
                inventoryIds = inventoryIds.substring(1);
                orderInfoDto.setDeleteIds(inventoryIds);
                // Declining the merge prompt returns "success" with deleteIds already set on the
                // order.
                boolean show = ConfirmDialog.show(MessageConstant.MSG_BACKUP_ORDER_HAS_MULTIPLE_INVENTORY_ORDERS);
                if (show) {
                    List<GoodsOrderDto> goodsOrderDtos = new ArrayList<>();
                    goodsOrderDtos.add(orderInfoDto);
                    List<GoodsItemDto> itemDto = new ArrayList<>();
                    // The merge works on a deep copy of the lines, indexed by goods id, so the
                    // order keeps its own lines until the user confirms.
                    itemDto.addAll(Utils.deepCopy(orderInfoDto.getOrderItems(), GoodsItemDto.class));
                    Map<Long, Integer> mapIndex = new HashMap<>();
                    for (int i = 0; i < itemDto.size(); i++) {
                        mapIndex.put(itemDto.get(i).getGoodsId(), i);

                    }

                    for (Long goodsId : orderIdlist) {
                        ServiceResult<GoodsOrderDto> result = GetSqlite.getInstance().getGoodsOrderService().findGoodsOrder(stockType, goodsId);
                        if (result.isSuccess()) {
                            goodsOrderDtos.add(result.getResult());
                            mergeItem(mapIndex, itemDto, result.getResult().getOrderItems());
                        }
                    }
                    Boolean confirmed = StockInventoryListDialog.loadDialog(itemDto);
                    if (confirmed) {
                        orderInfoDto.setInventoryIds(inventoryIds);
                        orderInfoDto.setOrderItems(itemDto);
                        stockOrderPanel.calculateOrder();
                        MessageDialog.show("已经合并，请重新审核");
                    }
                    // After a merge, confirmed or not, the review stops so the user can review the
                    // merged order again.
                    return "error";
                }
            }
        }
        return "success";
    }

    /**
     * Lines for goods already present are summed and recomputed against the book count; other
     * lines are appended and indexed. For example, counts 3 and 2 with a book count of 4 and cost
     * 1.50 give a count of 5, a difference of 1 and an amount of 1.5000.
     */
    private void mergeItem(Map<Long, Integer> mapIndex, List<GoodsItemDto> baseItems, List<GoodsItemDto> newItems) {
        for (GoodsItemDto item : newItems) {
            Integer index = mapIndex.get(item.getGoodsId());
            if (index != null) {
                GoodsItemDto itemDto = baseItems.get(index);
                itemDto.setEffectiveCount(itemDto.getEffectiveCount().add(item.getEffectiveCount()));
                itemDto.setTotalCount(itemDto.getEffectiveCount().add(itemDto.getGiveCount()));
                itemDto.setTotalAmount(itemDto.getEffectiveCount().multiply(itemDto.getCostPrice()).setScale(4, BigDecimal.ROUND_HALF_UP));
                itemDto.setCount(itemDto.getEffectiveCount());
                itemDto.setTotalCount(itemDto.getCount().subtract(itemDto.getBackupsCount()));
                itemDto.setDifferenceCount(itemDto.getTotalCount());
                itemDto.setDifferenceAmount(itemDto.getCostPrice().multiply(itemDto.getDifferenceCount()).setScale(4, BigDecimal.ROUND_HALF_UP));
                itemDto.setTotalAmount(itemDto.getDifferenceAmount());
            } else {
                index = baseItems.size();
                baseItems.add(item);
                mapIndex.put(item.getGoodsId(), index);
            }
        }
    }

    /**
     * Synchronized, and raises the flag so both combo listeners ignore the model swap; the flag is
     * lowered again at the end.
     */
    private synchronized void updateComboBoxBatchEditPriceItem(JComboBox comboBoxBatchEditPrice) {
        this.isUpdateComboBoxBatchEditPriceItem = true;
        String text = "";
        if (stockOrderPanel != null) {
            if (stockOrderPanel.getOrderInfoDto() != null) {
                text = ":" + stockOrderPanel.getOrderInfoDto().getSalesPricePercent() + "%";
            }
        }
        // The discount text is appended to the last entry, for example turning the retail discount
        // into "…:85%".
        String[] optionStr = (batchEditPrice + text).split(",");
        JOption[] items = new JOption[optionStr.length];
        // option index matching the supplier's wholesale level is marked with '*'
        Integer level = optionStr.length;
        if (stockOrderPanel != null && stockOrderPanel.getOrderInfoDto() != null && stockOrderPanel.getOrderInfoDto().getCompanyInfo() != null) {
            level = stockOrderPanel.getOrderInfoDto().getCompanyInfo().getWholesaleLevel();
            if (!Utils.greaterZero(level)) {
                level = 1;
            }
            level = 1 + level;
        }
        for (int i = 0; i < optionStr.length; i++) {
            JOption option = new JOption();
            if (level != null && level.equals(i)) {
                option.setText("*" + optionStr[i]);
            } else {
                option.setText(optionStr[i]);
            }
            option.setValue(String.valueOf(i));
            items[i] = option;
        }
        comboBoxBatchEditPrice.setModel(items);
        if (stockOrderPanel != null && stockOrderPanel.getOrderInfoDto() != null) {
            // The selection is put back after the model is replaced, so the combo shows the
            // order's stored price type.
            comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
        }
        this.isUpdateComboBoxBatchEditPriceItem = false;
    }

	
}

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

public class StockEditPanel extends JPanel implements ILoad{

	public static final String COMPONENT_NAME = StockEditPanel.class.getSimpleName();
	static ImageIcon loadingIcon=Utils.getImageIcon("/images/" + "loading-2.gif");
	static String employeeText="经手人,仓管,业务员";
	static String waterCode="单号";
	static String batchEditPrice="上次批发价,零售价,批发价,批发价2,批发价3,批发价4,零售折扣";
	static String categoryText = "新单,列表,导入";
	static String confirmText = "保存,审核,打印,反审,取消,确认";
	static String searchText="输入或者扫码商品条码";
	static String addIcon="add.png";
	static String collectAmount="历史欠款:";
	static String company="供应商";
	/** 实例的Map */
	private static Map<Integer, StockEditPanel> instanceEditMap;
	private static Map<Integer, StockEditPanel> instanceSalesMap;
	private static ShopEntity userShop;
    protected List<Long> excludeIds;
	protected int includePackage = 1;

	private int shopPanelGap = 5;
	private int userShopPanelGap = 5;
	private int stockTypePanelGap = 2;
	private int employeePanelGap = 5;
	private int waterCodePanelGap = 5;
	private int stockLossTypePanelGap=5;
	private int remarkPanelGap = 5;
	private int companyPanelGap = 5;
	

	protected String query;
	protected int vGap = 5;
	private int classifyCount;
    private long classifyId;//大分类ID
    private Long minClassifyId ;//小分类ID
	 int commodityItemHeight = 110;
	 int commodityItemWidth = 110;
	 int leftWidth = (int) (355 * MainFrame.getScaleX());
	int batchEditPriceWidth = 120;
	private final int maxBatchEditPriceWidth=160;
	private int salesPanelStyle=0;

	 int commodityVGap;
	 int commodityHGap;
	 int commodityXCount;
	 int commodityYcount;
	private int classifyPage = 1;
	private int minClassifyPage = 1;
	boolean showPreinstallMsg = false;
	

	protected static StockType stockType;
	private volatile boolean isUpdateComboBoxBatchEditPriceItem = false;
	private volatile boolean saveBatchEditPriceTypeConfig = true;
	private static Timer timerFoucus;
	private static Timer timerQueryStock;
	private static Timer timerInput;
	private PageInfo<GoodsDto> goodsPageInfo;
	protected JPanel commodityPanel;
	private JPanel classifyPanel;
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
	private ActionListener touchMouseListener;
	private KeyListener keyListener;
	private KeyboardDialog keyboardDialog;

	
	/**
	 * Only stock inventory leaves out package goods.
	 */
	private boolean isIncludePackage() {
		switch (stockType) {
		case stock_inventory:
			return false;
		default:
			return true;
		}
	}
	
	protected boolean checkVisablePermission() {
		if(Common.isPurchaseOrder(stockType)) {		
			MerchantDto merchantDto = MerchantParamsSynchronized.getMerchantInfo(false);
			// A purchase order is refused when the merchant has a parent id above zero but no
			// purchase flag above zero. When no merchant info is returned, the check passes.
			if(merchantDto != null && Utils.greaterZero(merchantDto.getParentId()) && !Utils.greaterZero(merchantDto.getPurchase())) {
				MessageDialog.show("没有独立采购的权限");//没有独立采购的权限，不能开单	
				return false;
			}
		}
		
		if(!Common.isStockItemVisable(stockType)) {
			// Full-width spaces are stripped from the type title before it goes into the message.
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
	
	private boolean checkReverseReviewPermission() {	      
		// Reverse review first requires save permission, and only the first check that fails shows
		// a message.
		if(!checkSavePermission()) {
			return false;
		}
		if(!Common.isStockItemReverseReviw(stockType)) {
			MessageDialog.show(String.format("没有反审%s权限" ,stockType.getTitle().replaceAll("　", "")));
			return false;
		}
		return true;
	}
	
	private boolean checkReviewPermission() {	      
		// Review also requires save permission first.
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
	 * Callers can pass false to test the permission without showing a dialog.
	 */
	private boolean checkCheckoutPermission(boolean showMessage) {
	      if(!Common.isStockItemCheckout(stockType)) {
	    	  if(showMessage)
	    		  MessageDialog.show(String.format("没有结算%s权限" ,stockType.getTitle().replaceAll("　", "")));
	    	  return false;
	      }
		return true;
	}
	
	public void refresh(String cmd) {
		// Allocation applications show the source shop and every other type shows the receiving
		// shop. Only the text is set here.
		if(shopPanel.isVisible()) {
			if (stockType == StockType.stock_allocation_application) {// 申请单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getOutShopName());
			} else {
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getInShopName());
			}
		}

		// The visibility set here is read by getCompanyId, so it has to be set before the
		// commodity query runs.
		btnCompanyFilterPanel.setVisible(Common.isPurchaseOrder(stockType));
		// An empty command or "all" refreshes all three parts. Matching uses contains, so any
		// command holding a part's name refreshes that part.
		if (Utils.isEmpty(cmd) || cmd.equals("all")) {
			cmd = "stockOrder,commodity,company";
		}

		if (cmd.contains("stockOrder")) {
			stockOrderPanel.load();
		}

		// Types that use the scan view skip the goods grid.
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
				if(companyInfoDto.getCollectAmount()==null) {
					// A missing debt is looked up again later by company id. If that lookup finds
					// nothing, the label keeps whatever text it had before.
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

		// A second pass over the shop label. For allocation applications and allocations with a
		// shop id above zero, it also stores that id as the label's name.
		if (shopPanel.isVisible()) {
			if (stockType == StockType.stock_allocation_application && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getOutShopId())) {// 申请单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getOutShopName());
				lblShopName.setName(stockOrderPanel.getOrderInfoDto().getOutShopId().toString());
			}

			if (stockType == StockType.stock_allocation_allocation && Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getInShopId())) {// 调拨单
				lblShopName.setText(stockOrderPanel.getOrderInfoDto().getInShopName());
				lblShopName.setName(stockOrderPanel.getOrderInfoDto().getInShopId().toString());
			}
		}

		// The transfer number is cleared when its panel is hidden or the order has none.
		if (waterCodePanel.isVisible() && Utils.isNotEmpty(stockOrderPanel.getOrderInfoDto().getUnionWaterCode())) {// 调出单号
			lblWaterCode.setText(stockOrderPanel.getOrderInfoDto().getUnionWaterCode());
		} else {
			lblWaterCode.setText("");
		}
		
		
		// The audit note takes precedence, and the plain remark is shown only when the note is
		// empty.
		String remark=stockOrderPanel.getOrderInfoDto().getUmpireNote();
		lblRemark.setText(Utils.isEmpty(remark)?"":remark);
		if(Utils.isEmpty(remark)) {
			remark=stockOrderPanel.getOrderInfoDto().getRemark();
			lblRemark.setText(Utils.isEmpty(remark)?"":remark);
		}
		

		int step = stockOrderPanel.getStep();
		// All four backgrounds are reset first so a gray left from an earlier step does not carry
		// over. An empty name with a gray background marks a button as unavailable at this step.
		btnConfirmRe.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmPrint.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmSave.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		btnConfirmReview.setBackground(ColorConfig.salesPanelBtn.selectedBackgroundColor);
		// Steps 0 and 1 allow save and review. Step 2 allows print only when unapproved printing
		// is switched on. Step 4 is the only step that allows reverse review.
		switch (step) {
		case 0: {
			btnConfirmRe.setName("");
			btnConfirmRe.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmPrint.setName("");
			btnConfirmPrint.setBackground(ColorConfig.COMMON_GRAY);
			btnConfirmSave.setName("save");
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
		// A stored time beginning with "20" keeps only the part before the first space, so
		// yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd. The fallback titles are shown as they are.
		lblPurchaseTime.setText(purchaseTime.startsWith("20")?purchaseTime.split(" ")[0]:purchaseTime);
		
		// Goods are hidden when viewing is not allowed. Because the check shows a dialog each time
		// it fails, every refresh without permission shows it again.
		if(!StockType.checkShowStockScan(stockType)) {
			boolean isVisable=checkVisablePermission();
			commodityPanel.setVisible(isVisable);
		}
		// Brings the toggle back in line with the saved company filter setting only when the two
		// differ.
		if(btnCompanyFilterPanel.isVisible() && !String.valueOf(btnCompanyFilter.isON()).equals(ConfigProperties.isStockCompanyFilter())) {
			btnCompanyFilter.setStatus(ConfigProperties.isStockCompanyFilter());
		}
		
	}
	
	
	//==============特殊时间设置start==================
	private String getPurchaseTime() {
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
		// The search and the grid rebuild are queued on the Swing event thread, so they run after
		// this refresh returns.
		SwingUtilities.invokeLater(() -> {
			if (goodsPageInfo == null) {
				// The first load asks for page 0 with a size one less than the grid holds; a 5 by
				// 4 grid asks for 19 goods.
				goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
						userShop.getId(), stockType, query, classifyId,excludeIds,includePackage,
						0, commodityXCount * commodityYcount - 1,stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),getCompanyId());
				refreshCommodityPanel(goodsPageInfo);
				refreshCommodityClassfyPanel();
			} else {
				// Later refreshes reuse the current page number and size, so the grid stays on the
				// same page after a change in query, class or company.
				goodsPageInfo = GetSqlite.getInstance().getGoodsOrderService().searchGoods(stockOrderPanel.getOrderInfoDto().getCompanyInfo(),
						userShop.getId(), stockType, query, classifyId,excludeIds,includePackage,
						goodsPageInfo.getPageNum(), goodsPageInfo.getPageSize(),stockOrderPanel.getOrderInfoDto().getBatchEditPriceType(),stockOrderPanel.getOrderInfoDto().getSalesPricePercent(),getCompanyId());
				refreshCommodityPanel(goodsPageInfo);
				refreshCommodityClassfyPanel();
			}
		});
	}
	
    private Long getCompanyId() {
		// Filters by supplier only when the filter panel is visible, the toggle is on and the
		// order has a company id above zero. Every other case passes 0, which is also what goes in
		// when the order has no company.
		return btnCompanyFilterPanel.isVisible() && btnCompanyFilter.isON()?(Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getCompanyId())?stockOrderPanel.getOrderInfoDto().getCompanyId():0):0;
	}

	
}

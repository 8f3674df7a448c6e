/*
 * Shows the food promotions of one promotion type in a Swing panel. It has a toolbar of clickable
 * labels, a status combo box, a search box and a data table. Subclasses supply the type, the table
 * headers, the column widths and the row text. A load or search runs through
 * FoodSalesPromotionTable.getData, which adds the promotion type, queries the promotion service
 * and filters by the chosen status; getRowData then numbers each row and hands it to
 * getTableRowData. LabelMouseListener turns label presses into remote enable, disable or delete
 * calls, each followed by a reload, or builds label print JSON for PrintLabelBillsDialog. The
 * shared fields table, cmbStatus, txtContent and lblItemsCount tie these together, and the count
 * label is refreshed after searches and actions.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.FoodPromotionEntity;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.FoodPromotionDto;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddFoodPromotionDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import tk.mybatis.mapper.entity.Example;

/**
 * The constructor builds the whole UI, so table and lblItemsCount exist before any load call
 * reaches them.
 */
public abstract class BasePromotionPanel extends JPanel implements ILoad {
	
	/**
	 * 当前促销面板实例
	 * 
	 * @return
	 */
	protected abstract BasePromotionPanel getBaseInstance();
	/**
	 * 促销类型
	 * 
	 * @return
	 */
	public abstract int getPromotionType();

	/**
	 * 促销面板标题
	 * 
	 * @return
	 */
	protected String getTitle() 
	{
		// Type 8 reads index 6 of the comma-separated titles; every other type reads the entry at
		// its own number, so type 2 reads the third title, and a type past the list's end throws
		// ArrayIndexOutOfBoundsException.
		if(getPromotionType()==8)
		{
			return MessageConstant.TEXT_PROMOTION_TITLE.split(",")[6];
		}
		return MessageConstant.TEXT_PROMOTION_TITLE.split(",")[getPromotionType()];
	}

	protected abstract String getTableTitle();
 /**
  * 模型转换成显示字符串
  * @param index
  * @param model
  * @return
  */
	protected abstract String[] getTableRowData(int index, FoodPromotionDto model);

	/**
	 * 不同标题所占列数
	 * 
	 * @return
	 */
	protected abstract int[] getTableColumnWidth();

	/**
	 * 每个标题起始显示位置
	 * 
	 * @return
	 */
	protected int[] getTableColumnPosition() 
	{
		// Overridable default start positions for three columns, passed to the table through
		// FoodSalesPromotionTable.getColumnPosition.
		return new int[] { 0, 2, 2 };
	}

	/**
	 * Taken from the base class, so every subclass panel gets the same component name.
	 */
	static final String COMPONENT_NAME = BasePromotionPanel.class.getSimpleName();

	public BasePromotionPanel() {
		this.setName(COMPONENT_NAME);
		// The layout must be set before initComponents, because getContentPanel adds its parts to
		// this panel with BorderLayout.NORTH and CENTER constraints.
		this.setLayout(new BorderLayout());
		initComponents();
	}

	@Override
	public void setVisible(boolean aFlag) {
		// Reloads from the service each time the panel is shown, before it becomes visible; hiding
		// it runs no query.
		if (aFlag)
			load();
		super.setVisible(aFlag);
	}

	private com.hd.supermarket.swing.JButton btnSearch;
	private com.hd.supermarket.swing.JComboBox<JOption> cmbStatus;
	private javax.swing.JLabel lblItemsCount;
	private com.hd.supermarket.swing.JDataTable<FoodPromotionDto> table;
	private javax.swing.JTextField txtContent;

	private void initComponents() {
		this.getContentPanel();
	}
	/**
	 * 促销内容面板
	 * @return
	 */
	public JPanel getContentPanel()
	{  
		
		// Parts are added to this panel itself, so the returned panel is the same object as the
		// instance.
		final JPanel contentPanel = this;
		javax.swing.JLabel lblTitle = new javax.swing.JLabel(getTitle());
		 // Placeholder text; refreshItemsCount at the end of this method replaces it with the real
		 // row count.
		 lblItemsCount = new javax.swing.JLabel("共 50项");
		JPanel cTopPanel = new JPanel();
		cTopPanel.setBorder(App.Swing.BOMMON_BORDER);
		cTopPanel.setBackground(Color.WHITE);

		GroupLayout ctopLayout = new GroupLayout(cTopPanel);
		cTopPanel.setLayout(ctopLayout);
		ctopLayout.setHorizontalGroup(ctopLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				ctopLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(lblTitle,
								GroupLayout.PREFERRED_SIZE, 110,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED, 700,
								Short.MAX_VALUE)
						.addComponent(lblItemsCount,
								javax.swing.GroupLayout.PREFERRED_SIZE, 100,
								GroupLayout.PREFERRED_SIZE).addGap(30, 30, 30)));
		ctopLayout.setVerticalGroup(ctopLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(lblTitle,
						javax.swing.GroupLayout.DEFAULT_SIZE, 35,
						Short.MAX_VALUE).addComponent(lblItemsCount,
						javax.swing.GroupLayout.DEFAULT_SIZE, 35,
						Short.MAX_VALUE));

		JPanel cContentPanel = new JPanel(new BorderLayout());

		JPanel ccTopPanel = new JPanel(new BorderLayout());
		JPanel cctLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));

		// Each row holds display text, component name and icon file; the name is what mousePressed
		// switches on, so it must match the case labels there.
		String[][] btnValues = {
				{ "新增", "add", "add.png" },
				{ "启用", "enable", "add.png" },
				{ "停用", "stop", "deleted.png" },
				{ "删除", "delete", "deleted.png" },
				{ "打印", "printLable", "printer.png" }
				};
		
		MouseListener btnMouse = new LabelMouseListener();

		Dimension btnSize = new Dimension(75, 35);
		for (String[] btnVal : btnValues) 
		{
			//打印按钮仅在促销类型为0时显示
			if(0 != getPromotionType() && "printLable".equals(btnVal[1])){
				continue;
			}
			JLabel lbl = new JLabel();
			lbl.setText(btnVal[0]);
			lbl.setName(btnVal[1]);
			// The icon path is the file name appended to /images/, e.g. /images/add.png.
			lbl.setIcon(Utils.getImageIcon("/images/".concat(btnVal[2])));
			lbl.setPreferredSize(btnSize);
			lbl.setBorder(App.Swing.BUTTON_BORDER);
			lbl.setFocusable(false);
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			lbl.setBackground(Color.WHITE);
			lbl.setOpaque(true);
			lbl.addMouseListener(btnMouse);
			cctLeftPanel.add(lbl);
		}

		JPanel ccRrightPanel = new JPanel();
		btnSearch = new com.hd.supermarket.swing.JButton();
		//搜索内容初始化
		txtContent = new JText("", "名称/编号");
		javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
		cmbStatus = Common.createPromotionStatusComboBox();
		javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
		btnSearch.setText("查 询");
		btnSearch.setBackground(ColorConfig.COMMON_ORANGE);
		btnSearch.setForeground(Color.WHITE);
		jLabel1.setText("内容:");

		jLabel2.setText("状态:");

		GroupLayout rightPanelLayout = new GroupLayout(ccRrightPanel);
		ccRrightPanel.setLayout(rightPanelLayout);
		rightPanelLayout
				.setHorizontalGroup(rightPanelLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								rightPanelLayout
										.createSequentialGroup()
										.addContainerGap(232, Short.MAX_VALUE)
										.addComponent(jLabel2)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(
												cmbStatus,
												GroupLayout.PREFERRED_SIZE,
												100,
												GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18).addComponent(jLabel1)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(
												txtContent,
												GroupLayout.PREFERRED_SIZE,
												170,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(
												btnSearch,
												GroupLayout.PREFERRED_SIZE, 80,
												GroupLayout.PREFERRED_SIZE)
										.addContainerGap()));
		rightPanelLayout
				.setVerticalGroup(rightPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								rightPanelLayout
										.createSequentialGroup()
										.addGap(7, 7, 7)
										.addGroup(
												rightPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.TRAILING)
														.addComponent(
																jLabel2,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(cmbStatus)
														.addComponent(
																jLabel1,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(txtContent)
														.addComponent(
																btnSearch,
																GroupLayout.DEFAULT_SIZE,
																30,
																Short.MAX_VALUE))
										.addGap(8, 8, 8)));

		ccTopPanel.add(cctLeftPanel, BorderLayout.WEST);
		ccTopPanel.add(ccRrightPanel, BorderLayout.CENTER);

		// Only non-empty search text goes into params; the status combo is not read here but
		// inside getData.
		btnSearch.addActionListener(e -> {
			Map<String, Object> params = new HashMap<>();
			String likeContent = txtContent.getText();
			if (Utils.isNotEmpty(likeContent)) {
				params.put("likeContent", likeContent);
			}
			table.search(params);
			refreshItemsCount();
		});

		// Table
		table = new FoodSalesPromotionTable();

		cContentPanel.add(ccTopPanel, BorderLayout.NORTH);
		cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

		contentPanel.add(cTopPanel, BorderLayout.NORTH);
		contentPanel.add(cContentPanel, BorderLayout.CENTER);

		refreshItemsCount();
		
	    return contentPanel;
		
	}
	class LabelMouseListener extends HoverMouseListener
	{
		/**
		 * True when any selected promotion lists more than one shop id: "3,7" splits into two
		 * parts and blocks the action, while "3" gives one part and passes.
		 */
		private boolean isMerchant(){
			List<FoodPromotionDto> selectedEntitys = table.getSelectedEntitys();
			for(FoodPromotionDto dto : selectedEntitys){
				String defaultShopIds = dto.getDefaultShopIds();
				if(defaultShopIds.split(",").length>1){
					return true;
				}
			}
			return false;
		}
		@Override
		public void mousePressed(MouseEvent e)
		{
			// The pressed label's name, set from btnValues, picks the action.
			String compName = e.getComponent().getName();
			if ("add".equals(compName)) 
			{
				AddFoodPromotionDialog.loadDialog(getBaseInstance());
			} 
			else 
			{
				// Every action but add needs a selected row; add opens the dialog for this panel's
				// own instance instead.
				if(!table.hasSelectedRow())
				{
					MessageDialog.show("请选中操作行!");
					return;
				}
				table.getSelectedEntity().getId();
				switch (compName) 
				{	
					case "enable":
					{
						// One multi-shop promotion in the selection blocks the whole enable for
						// all selected rows.
						if(	isMerchant()){
							MessageDialog.show(MessageConstant.MSG_ENABLE_MERCHANT_PROMOTION_ERROR);
							return;
						}
						if(table.getSelectedEntity().getStatus()==0)
							return;
						if (ConfirmDialog.show("你确定要启用选中的促销!")) 
						{	
							List<FoodPromotionDto> selectedEntitys = table.getSelectedEntitys();
							if (GetSqlite.getInstance().getFoodPromotionService().enableRemote(selectedEntitys).isFailure()) 
							{
								MessageDialog.show(MessageConstant.MSG_STOP_FOOD_SALES_PROMOTION_ERROR);
							}
							// The table reloads whether or not the remote call failed, so rows
							// show the stored state.
							load();
							
						}
					}
						break;
					case "stop":	
					{
						if(	isMerchant()){
							MessageDialog.show(MessageConstant.MSG_DISABLE_MERCHANT_PROMOTION_ERROR);
							return;
						}
						if(table.getSelectedEntity().getStatus()==1)
							return;
						if (ConfirmDialog.show("你确定要停所选中的促销!")) 
						{	
							List<FoodPromotionDto> selectedEntitys = table.getSelectedEntitys();
							if (GetSqlite.getInstance().getFoodPromotionService().disableRemote(selectedEntitys).isFailure()) 
							{
								MessageDialog.show(MessageConstant.MSG_STOP_FOOD_SALES_PROMOTION_ERROR);
							}
							load();
							
						}
					}
						break;
					case "delete": 
					{
						// Deletion acts on every selected row, not only the lead selection, once
						// the multi-shop check passes.
						if(	isMerchant()){
							MessageDialog.show(MessageConstant.MSG_DELETE_MERCHANT_PROMOTION_ERROR);
							return;
						}
						if (ConfirmDialog.show("你确定要删除所选中的促销")) 
						{	
							if (GetSqlite.getInstance().getFoodPromotionService().deleteRemote(table.getSelectedEntitys()).isFailure()) 
							{
								MessageDialog.show(MessageConstant.MSG_DELETE_FOOD_SALES_PROMOTION_ERROR);
							}
							load();
						}
					}
						break;
					case "printLable": 
					{	
						FoodPromotionDto selectedEntity = table.getSelectedEntity();
						// Yes prints labels for every loaded row of the selected promotion, No for
						// the selected row's item only; Cancel or closing leaves the list empty.
						int confirmDialog = JOptionPane.showConfirmDialog(MainFrame.getInstance(), " 是：按账单编号打印标签\n\r 否：按选中商品打印标签\n\r 取消：不打印", "打印标签提示", JOptionPane.YES_NO_CANCEL_OPTION);
						List<Commodity> commodities = new ArrayList<>();
						if(JOptionPane.YES_OPTION == confirmDialog){//是
							List<FoodPromotionDto> results = table.getResults();
							Long selectedPromotionId = selectedEntity.getPromotionId();
							// Collects the food ids of all loaded rows sharing the selected row's
							// promotionId, then fetches those commodities with one id IN query.
							List<Long> merchantFoodIds = results.stream().filter(f -> f.getPromotionId().equals(selectedPromotionId)).map(FoodPromotionEntity::getFoodId).collect(Collectors.toList());
							Example example = new Example(Commodity.class);
							example.and().andIn("id", merchantFoodIds);
							commodities = GetSqlite.getInstance().getCommodityService().selectByExample(example);
						}else if(JOptionPane.NO_OPTION == confirmDialog){//否
							// A commodity carrying only the id acts as the match criteria for the
							// select.
							Long foodId = selectedEntity.getFoodId();
							Commodity commodity = new Commodity();
							commodity.setId(foodId);
							commodities = GetSqlite.getInstance().getCommodityService().select(commodity);
						}
						// Nothing is printed when no commodity was found or the dialog was
						// cancelled.
						if(Utils.isNotEmpty(commodities)){
							//获取所有促销商品
							List<FoodPromotionDto> results = table.getResults();
							// On duplicate food ids the first row wins; without the merge function
							// Collectors.toMap would throw IllegalStateException.
							Map<Long, FoodPromotionDto> promotionDtoMap = results.stream().collect(Collectors.toMap(FoodPromotionEntity::getFoodId, foodPromotionDto -> foodPromotionDto, (oldDto, newDto) -> oldDto));
							List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
							// Same first-wins merge, keyed by company id, for looking up supplier
							// names.
							Map<Long, String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, companyInfo -> companyInfo.getCompanyName(), (oldName, newName) -> oldName));
							String name = Session.currentSession().getShopEntity().getName();
							JSONArray jsonArray = new JSONArray();
							for(Commodity commodity : commodities){
								Long commodityId = commodity.getId();
								FoodPromotionDto foodPromotionDto = promotionDtoMap.get(commodityId);
								//优惠活动需要按实际价格重新设置
								if(foodPromotionDto!=null){
									Integer isDiscount = foodPromotionDto.getIsDiscount();
									if(Utils.ONE.equals(isDiscount)){//享有特价优惠
										BigDecimal salesDiscount = foodPromotionDto.getSalesDiscount();
										BigDecimal vipSalesDiscount = foodPromotionDto.getVipSalesDiscount();
										// If Utils.HUNDRED holds 100, a retail price of 12.50 with
										// a sales discount of 80 gives 12.50 × 0.80 = 10.0000,
										// rounded half-up to 10.00; the VIP price follows the same
										// steps with its own discount.
										foodPromotionDto.setSalesPrice(commodity.getRetailPrice().multiply(salesDiscount.divide(Utils.HUNDRED)).setScale(2, BigDecimal.ROUND_HALF_UP));
										foodPromotionDto.setVipSalesPrice(commodity.getRetailPrice().multiply(vipSalesDiscount.divide(Utils.HUNDRED)).setScale(2, BigDecimal.ROUND_HALF_UP));
									}
									// The id is narrowed to int then widened to long so the lookup
									// key is a Long like the map's keys; a key of another boxed
									// type never equals a Long and would miss.
									Long supplierId = (long) commodity.getSupplierId().intValue();
									String companyName = companyNameMap.get(supplierId);
									// Both prices are copied onto the commodity first; the label
									// then gets the shop name, quantity one, promotion and retail
									// prices, yyyy-MM-dd dates and supplier name.
									commodity.setPromotionPrice(foodPromotionDto.getSalesPrice());
									commodity.setMemberPrice(foodPromotionDto.getVipSalesPrice());
									JSONObject printContent = Print.labelPrintParams(
											commodity,
				                            name,
											BigDecimal.ONE,
				                            commodity.getPromotionPrice(),
				                            commodity.getRetailPrice(),
				                            DateUtils.dateToDateStr(foodPromotionDto.getBeginDate(), "yyyy-MM-dd"),
				                            DateUtils.dateToDateStr(foodPromotionDto.getEndDate(), "yyyy-MM-dd"),
											companyName);
		                            jsonArray.add(printContent);
								}
							}
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("printContent", jsonArray);

							// All labels go to the dialog in one JSON object under the key
							// printContent.
							PrintLabelBillsDialog.loadDialog(jsonObject);
						}
					}
						break;
				}
			}
			// Reached only when no branch returned early; enable, stop and delete have already
			// refreshed through load, so this mainly covers add and printing.
			refreshItemsCount();
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// Hover highlight; mouseExited restores the white set when the label was built.
			e.getComponent().setBackground(Utils.RGB(220, 231, 225));
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.getComponent().setBackground(Color.WHITE);
		}

	}
	class FoodSalesPromotionTable extends JDataTable<FoodPromotionDto> 
	{
		/**
		 * Running row number, reset by getData and increased by getRowData.
		 */
		int index = 0;

		FoodSalesPromotionTable() 
		{
			this.addMouseListener(new DoubleMouseListener() 
			{
				@Override
				public void doubleClicked(MouseEvent e) 
				{
				}
			});
			this.showHorizontalScrollBar();
		}

		@Override
		public List<FoodPromotionDto> getData(Map<String, Object> params) 
		{
			// Resetting here makes each fetch number its rows from 1 again.
			this.index = 0;
			params.put("promotionType", getPromotionType());
			List<FoodPromotionDto> list =  GetSqlite.getInstance().getFoodPromotionService().selectDtoByParams(params);
			//按选择条件进行过滤
			if(cmbStatus.getSelectedIndex()>0){
				Integer index = Integer.parseInt(cmbStatus.getSelectItemStringValue());
				return list.stream().filter(dto -> index.equals(dto.getStatusIndex())).collect(Collectors.toList());
			}
			return list;
		}

		@Override
		public String[] getRowData(FoodPromotionDto e) 
		{
			// Incremented before use, so the first row gets number 1.
			this.index++;
			return getTableRowData(this.index, e);
		}

		@Override
		protected int[] getColumnWidth() 
		{
			return getTableColumnWidth();
		}

		@Override
		protected int[] getColumnPosition() 
		{
			return getTableColumnPosition();
		}

		@Override
		public String[] getColumnNames() 
		{
			// Header names come from one comma-separated string, whose entry count should match
			// the widths from getTableColumnWidth.
			return getTableTitle().split(",");
		}
	}

	@Override
	public void load() {
		// Unlike the search button, this passes no text from txtContent.
		table.search();
		refreshItemsCount();
	}

	private void refreshItemsCount() {
		// Shows the rows left after status filtering, e.g. 共 12项 for twelve rows.
		lblItemsCount.setText("共 " + table.getRowCount() + "项");
	}
}

package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.MaterialDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Tabbed container; the static title strings below are split on commas, and each split's length
 * must match the row arrays built for that table.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
	static String itemTitle5 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";
	static String packSplitStr = "商品,原材料";
	static String materialTableTitle = "原材料条码,原材料名称,数量,成本,总数量,总金额, 备注 ";
	/**
	 * Evaluated once, when the class loads, so every panel built later starts its purchase range
	 * on that day rather than on the day it was built.
	 */
	static LocalDate initDate = LocalDate.now();

	/**
	 * Order list in the centre; below it, the items of the selected order on the left and the
	 * materials of the selected item on the right.
	 */
	class PackSplitPanel extends JPanel implements ILoad {

		OrderItemTable orderItemTable;
		JDataTable<MaterialDto> materialTable;

		StockType stockType;

		class OperateMouseListener extends HoverMouseListener {

			@Override
			public void mousePressed(MouseEvent e) {
				// Any component not named "add" falls through to the search-area toggle.
				if ("add".equals(e.getComponent().getName())) {
					StockInventoryDetailPanel.getInstance().load();
					MainPanel.getInstance().changePanel(StockInventoryDetailPanel.class.getSimpleName());
				} else {
					// toggle the detailed search area; the quick search button is shown only when it is hidden
					exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
					// Reads visibility after the toggle, so the quick search button always shows
					// opposite to the detail area.
					btnSearch.setVisible(!exactSearchPanel.isVisible());
				}

			}

			public void mouseEntered(MouseEvent e) {
				e.getComponent().setBackground(Utils.RGB(220, 231, 225));
			}

			public void mouseExited(MouseEvent e) {
				e.getComponent().setBackground(Color.WHITE);
			}

		}

		private void initComponents() {

			JPanel jPanel2 = new JPanel();
			btnAdd = new JLabel();
			btnExactSearch = new JLabel();
			JLabel jLabel1 = new JLabel();
			txtWaterCode = new JTextField();
			JLabel jLabel2 = new JLabel();
			cmbHandleEmployeeId = new JComboBox<>();
			JLabel jLabel3 = new JLabel();
			cmbStatus = new JComboBox<>();
			exactSearchPanel = new JPanel();
			JLabel jLabel4 = new JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel jLabel5 = new JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel jLabel6 = new JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel jLabel7 = new JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel jLabel8 = new JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel jLabel9 = new JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();

			btnAdd.setText("新增");
			// Hidden, yet it still owns the listener that btnExactSearch shares.
			btnAdd.setVisible(false);
			btnAdd.setName("add");
			btnAdd.setBackground(Color.WHITE);
			btnAdd.setBorder(App.Swing.BUTTON_BORDER);
			btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
			// JLabel is not opaque by default; without this the white and hover backgrounds would
			// not paint.
			btnAdd.setOpaque(true);
			btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
			btnAdd.addMouseListener(new OperateMouseListener());

			// stockType is read here and again at query time, so it must be set before
			// initComponents runs.
			orderItemTable = new OrderItemTable(stockType) {

				@Override
				public void search(Long id) {
					super.search(id);
				}

				@Override
				protected String[] getRowData(GoodsItemDto e) {
					// index advances before use, so each row shows one more than the count before
					// it.
					index++;
					// Cost and amount are masked when showCostPrice() is false; quantity is always
					// shown.
					return new String[] { index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
							e.getStandard(), Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())), e.getRemark() };
				}

				@Override
				protected String[] getColumnNames() {

					// Gives 9 names for the 9 values above. split does not trim, so the last name
					// keeps its spaces.
					return itemTitle5.split(",");
				}

			};

			materialTable = new JDataTable<MaterialDto>() {
				@Override
				protected List<MaterialDto> getData(Map<String, Object> params) {
					// Materials come from the selected item already in memory, not from a query.
					// With no selection, or null materials, the result is an empty list.
					GoodsItemDto orderItemDto = orderItemTable.getSelectedEntity();
					if (orderItemDto == null) {
						return new ArrayList<>();
					}
					List<MaterialDto> materialDtos = orderItemDto.getMaterials();
					if (materialDtos == null) {
						materialDtos = new ArrayList<>();
					}
					return materialDtos;
				}

				@Override
				protected String[] getRowData(MaterialDto materialDto) {
					return new String[] { materialDto.getBarCode(), materialDto.getName(),
							Utils.formatNumber(materialDto.getQuantity()),
							Common.hideText(showCostPrice(), Utils.formatCostPrice(materialDto.getCostPrice())),
							Utils.formatNumber(materialDto.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatCostPrice(materialDto.getTotalAmount())),
							materialDto.getRemark() };
				}

				@Override
				protected String[] getColumnNames() {
					// 7 names for the 7 values in getRowData.
					return materialTableTitle.split(",");
				}
			};

			OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);

			btnPrint = createButton("打印", "print", operateActionListener);
			btnDelete = createButton("删除", "delete", operateActionListener);

			btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
			btnPrintLable.setVisible(false);

			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
			// Reuses btnAdd's only listener, so this must stay after line 121. The listener tells
			// the two labels apart by name, so this name must never be "add".
			btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);

			jLabel1.setText("单号:");
			jLabel2.setText("经手人:");

			jLabel3.setText("状态:");

			jLabel4.setText("制单人:");

			jLabel5.setText("制单:");

			jLabel6.setText("--");

			jLabel7.setText("--");

			jLabel8.setText("审核人:");

			jLabel1.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel4.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel5.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel6.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel7.setFont(FontConfig.memberRegistrationPageMinFont);
			jLabel8.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			// Begin is the class-load date from initDate while end is today, so the range widens
			// if the program stays open across days.
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();

			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			cmbReviewEmployeeId.setModel();

			// The first entry uses Utils.ZERO to mean all employees; the stock users from the user
			// service follow it in the order returned.
			JOption[] options = Stream
					.concat(Stream.of(new JOption("全部员工", Utils.ZERO)), GetSqlite.getInstance().getUserService()
							.getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId())))
					.toArray(JOption[]::new);

			// The same options array is handed to all three employee combos.
			Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
					.forEach(c -> c.setModel(options));

			// -1 selects all statuses; 1 and 0 match statusText's indexes.
			JOption jOption1 = new JOption("全部", -1);
			JOption jOption2 = new JOption("已审核", 1);
			JOption jOption3 = new JOption("未审核", 0);
			cmbStatus.setModel(jOption1, jOption2, jOption3);
			cmbStatus.setSelectedItem(jOption1);

			jLabel9.setText("审核:");
			jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);

			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
			GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
					exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(jLabel1)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel4)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbPurchaseEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel2)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE))
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(jLabel8)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(jLabel9)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(jLabel7)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(btnSearch2)))
							.addGap(0, 0, Short.MAX_VALUE)));
			exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
					exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout
									.createParallelGroup(Alignment.LEADING, false)
									.addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(exactSearchPanelLayout
									.createParallelGroup(Alignment.LEADING, false)
									.addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE))
							.addGap(0)));

			btnSearch.setText("搜索");
			// Copies btnSearch2's colours, so it must run after those are set at lines 244-245.
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());

			// Starts hidden, which matches btnSearch starting visible; the toggle keeps the two
			// opposite.
			exactSearchPanel.setVisible(false);
			GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
			jPanel2.setLayout(jPanel2Layout);
			jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(
					jPanel2Layout.createSequentialGroup().addContainerGap()
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
									.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addGroup(jPanel2Layout.createSequentialGroup()
											.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
													.addGroup(jPanel2Layout.createSequentialGroup()
															.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)

															.addGap(20)
															.addComponent(btnDelete, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20)
															.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)

															.addGap(20)
															.addComponent(btnPrintLable, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)

													)
													.addGroup(jPanel2Layout.createSequentialGroup()
															.addComponent(jLabel3).addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 160,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(jLabel5)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseBeginTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(jLabel6).addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(btnSearch)))
											.addGap(0, 130, Short.MAX_VALUE)))
							.addContainerGap()));
			jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING).addGroup(
					jPanel2Layout.createSequentialGroup().addContainerGap()
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE,35, Short.MAX_VALUE)
									.addComponent(btnExactSearch ,
											GroupLayout.DEFAULT_SIZE,35, Short.MAX_VALUE)
									.addComponent(btnDelete,
											GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE,
											35, Short.MAX_VALUE)
									.addComponent(btnPrintLable,
											GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
											.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addGap(10)

			));

			add(jPanel2, BorderLayout.PAGE_START);

			tbAllocationList = new JSumPageTable<GoodsOrderDto>() {
				GoodsOrderDto sumData;

				@Override
				public GoodsOrderDto getSumData() {
					// Created lazily so callers never get null; an empty order stands in until a
					// query supplies totals.
					if (sumData == null) {
						sumData = new GoodsOrderDto();
					}
					return sumData;
				}

				// Index 0 is unreviewed (red) and 1 is reviewed (green), the same codes as the
				// status combo's options.
				String[] statusText = { "<html><span style=\"color:red\">未审核</span></html>",
						"<html><span style=\"color:green\">已审核</span></html>" };


				@Override
				public List<GoodsOrderDto> getData(Pages<?> page) {

					// While the list panel is still initialising, no query runs and sumData keeps
					// its previous value.
					if (StockListPanel.isInit()) {
						return new ArrayList<GoodsOrderDto>();
					}
					List<GoodsOrderDto> list = GetSqlite.getInstance().getGoodsOrderService()
							.searchGoodsOrder((Pages<GoodsOrderDto>) page, stockType);

					// Totals are replaced only when the page carries an amount; otherwise the last
					// totals stay on screen.
					if (page.getAmount() != null) {
						sumData = (GoodsOrderDto) page.getAmount();
					}
					return list;
				}

				@Override
				protected String[] getRowData(GoodsOrderDto e) {
					// The summary row has no positive id. Every other row must have status 0 or 1,
					// because statusText is indexed by it and any other value throws.
					boolean isSumData = !Utils.greaterZero(e.getId());

					return new String[] { e.getWaterCode(),  e.getShopName(),
							isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())),
							e.getHandleEmployeeName(), e.getPurchaseEmployeeName(), e.getPurchaseTime(),
							e.getReviewEmployeeName(), e.getReviewTime(),

							e.getRemark() };
				}

				protected int[] getColumnWidth() {
					// 11 widths for the 11 column names below, in the same order as getRowData.
					int[] columnWidth = { 160, 160, 120, 120, 120, 120, 120, 160, 120, 160, 160 };
					return columnWidth;
				}

				@Override
				protected String[] getColumnNames() {
					return "业务单号,门店,审核状态,数量,金额,经手人,制单人,制单日期,审核人,审核日期,备注".split(",");
				}
			};

			txtWaterCode.setName("waterCode");
			cmbHandleEmployeeId.setName("handleEmployeeId");
			cmbStatus.setName("status");

			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			dpPurchaseBeginTime.setName("purchaseBeginTime");
			dpPurchaseEndTime.setName("purchaseEndTime");

			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginTime");
			dpReviewEndTime.setName("reviewEndTime");

			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			// Height scales with the frame; for example, a scale of 1.5 gives 200 × 1.5 = 300
			// pixels.
			scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
			JScrollPane scrollPane2 = materialTable.getJScrollPane();
			scrollPane2.setPreferredSize(new Dimension(500, (int) (200 * MainFrame.getScaleY())));

			// One row, two columns: the item and material tables get equal widths.
			JPanel southPanel=new JPanel(new GridLayout(1, 2, 0, 10));


			// Only the item table gets the 10-pixel bottom gap.
			scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

			southPanel.setPreferredSize(new Dimension(1300, (int) (200 * MainFrame.getScaleY())));
			JPanel leftPanel = new JPanel(new BorderLayout());
			JPanel rightPanel = new JPanel(new BorderLayout());

			// packSplitStr must hold at least two comma-separated parts, or strs[1] throws.
			String[] strs = packSplitStr.split(",");
			JLabel lblCommodity = new JLabel(strs[0]);
			lblCommodity.setFont(FontConfig.boldFont);

			JLabel lblMaterial=new JLabel(strs[1]);
			lblMaterial.setFont(FontConfig.boldFont);
			leftPanel.add(lblCommodity, BorderLayout.NORTH);
			leftPanel.add(scrollPane);
			rightPanel.add(lblMaterial, BorderLayout.NORTH);
			rightPanel.add(scrollPane2);
			JScrollPane southSrollPanel=new JScrollPane();
			southSrollPanel.setViewportView(southPanel);
			// Only horizontal scrolling is allowed, and it appears when the view is narrower than
			// the 1300-pixel south panel.
			southSrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);


			southPanel.add(leftPanel );
			southPanel.add(rightPanel);
			add(southSrollPanel, BorderLayout.SOUTH);

			// Runs last, once every field it may touch has been created.
			bindListener();
		}

		private JLabel btnAdd;
		private JButton btnPrint;
		private JButton btnPrintLable;
		private JButton btnDelete;
		private JLabel btnExactSearch;
		private JButton btnSearch;
		private JButton btnSearch2;
		private JComboBox<JOption> cmbHandleEmployeeId;
		private JComboBox<JOption> cmbPurchaseEmployeeId;
		private JComboBox<JOption> cmbReviewEmployeeId;
		private JComboBox<JOption> cmbStatus;
		private JDatePicker dpPurchaseBeginTime;
		private JDatePicker dpPurchaseEndTime;
		private JDatePicker dpReviewBeginTime;
		private JDatePicker dpReviewEndTime;
		private JPanel exactSearchPanel;
		private JSumPageTable<GoodsOrderDto> tbAllocationList;
		private JTextField txtWaterCode;
	}

}

package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockLossSynchronized;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.StockLossDto;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * A tabbed pane. The stock loss tab lists loss, consume and overflow bills with their items.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
	public static final String COMPONENT_NAME = StockBillPanel.class.getSimpleName();
	/**
	 * Split on commas with no trimming, this gives nine titles, the last being " 备注 " with its
	 * spaces. Order and count must match the nine values from the item table's getRowData.
	 */
	static String itemTitle3 = "序号,商品条码,商品名称,单位,规格,数量,成本,金额, 备注 ";
	/**
	 * Evaluated once, when the class loads, so later panels start their purchase date range on
	 * that day, not on the day they are built.
	 */
	static LocalDate initDate = LocalDate.now();

	/**
	 * 报损: search controls, the bill table and the item table of the stock loss tab.
	 */
	class StockLossPanel extends JPanel implements ILoad {
		OrderItemTable orderItemTable;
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
		private JComboBox<JOption> cmbType;
		private JDatePicker dpPurchaseBeginTime;
		private JDatePicker dpPurchaseEndTime;
		private JDatePicker dpReviewBeginTime;
		private JDatePicker dpReviewEndTime;
		private JPanel exactSearchPanel;
		private JSumPageTable<StockLossDto> tbAllocationList;
		private JTextField txtWaterCode;

		/**
		 * Builds the controls and both layouts, then adds the bill table to the centre and the
		 * item table below it. The labels are named "add" and "exactSearch" so
		 * OperateMouseListener can tell them apart.
		 */
		private void initComponents() {
			JPanel topPanel = new JPanel();
			btnAdd = new JLabel();
			btnExactSearch = new JLabel();
			JLabel lblBillNo = new JLabel();
			txtWaterCode = new JTextField();
			JLabel lblHandler = new JLabel();
			cmbHandleEmployeeId = new JComboBox<>();
			JLabel lblStatus = new JLabel();
			cmbStatus = new JComboBox<>();
			cmbType = new JComboBox<>();
			exactSearchPanel = new JPanel();
			JLabel lblPurchaseEmployee = new JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel lblPurchaseTime = new JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel lblPurchaseTo = new JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel lblReviewTo = new JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel lblReviewEmployee = new JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel lblReviewTime = new JLabel();
			JLabel lblType = new JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();
			btnAdd.setText("新增");
			// btnAdd stays hidden, but its listener still serves btnExactSearch.
			btnAdd.setVisible(false);
			btnAdd.setName("add");
			btnAdd.setBackground(Color.WHITE);
			btnAdd.setBorder(App.Swing.BUTTON_BORDER);
			btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
			btnAdd.setOpaque(true);
			btnAdd.setIcon(Utils.getImageIcon("/images/".concat("new.png")));
			btnAdd.addMouseListener(new OperateMouseListener());
			orderItemTable = new OrderItemTable(StockType.stock_loss_loss) {
				@Override
				protected String[] getColumnNames() {
					return itemTitle3.split(",");
				}

				@Override
				protected String[] getRowData(GoodsItemDto e) {
					// The counter is incremented before use, so each row shows one more than the
					// counter's value before the call.
					index++;
					return new String[] { index.toString(), e.getBarcode(), e.getGoodsName(), e.getUnit(),
							e.getStandard(), Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getCostPrice())),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())), e.getRemark() };
				}
			};
			OperateActionListener operateActionListener = new OperateActionListener(this, orderItemTable);
			btnPrint = createButton("打印", "print", operateActionListener);
			btnDelete = createButton("删除", "delete", operateActionListener);
			btnPrintLable = createButton("打印标签", "printLable", operateActionListener);
			// Hidden, but still placed in both layout groups, so its slot remains in the layout.
			btnPrintLable.setVisible(false);
			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/".concat("fastAdd.png")));
			// This borrows btnAdd's first mouse listener, the OperateMouseListener added above, so
			// it must run after btnAdd.addMouseListener. The listener branches on component name,
			// and any name other than "add" toggles the detailed search panel.
			btnExactSearch.addMouseListener(btnAdd.getMouseListeners()[0]);
			lblBillNo.setText("单号:");
			lblHandler.setText("经手人:");
			lblStatus.setText("状态:");
			lblPurchaseEmployee.setText("制单人:");
			lblPurchaseTime.setText("制单:");
			lblPurchaseTo.setText("--");
			lblReviewTo.setText("--");
			lblReviewEmployee.setText("审核人:");
			lblType.setText("类型:");
			lblBillNo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblHandler.setFont(FontConfig.memberRegistrationPageMinFont);
			lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTime.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewTo.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblType.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			// The range starts on initDate and ends on the current day, so both are the same day
			// only if this runs on the class-load day.
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();
			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			cmbReviewEmployeeId.setModel();
			// The employee list is read once, when the panel is built. The leading "全部员工" option
			// carries Utils.ZERO, and one array is shared by all three employee boxes.
			JOption[] options = Stream
					.concat(Stream.of(new JOption("全部员工", Utils.ZERO)),
							GetSqlite.getInstance().getUserService().getStockUser().stream()
									.map(s -> new JOption(s.getNickname(), s.getId())))
					.toArray(JOption[]::new);
			Stream.of(cmbHandleEmployeeId, cmbPurchaseEmployeeId, cmbReviewEmployeeId)
					.forEach(c -> c.setModel(options));
			// Status options use -1 for 全部, 1 for 已审核 and 0 for 未审核, the same 0/1 values that
			// index statusText.
			JOption all = new JOption("全部", -1);
			JOption checked = new JOption("已审核", 1);
			JOption uncheck = new JOption("未审核", 0);
			cmbStatus.setModel(all, checked, uncheck);
			cmbStatus.setSelectedItem(all);
			// Type options use -1 for 全部 and 0, 1, 2 for 报损, 领用, 报溢. The row text is built from
			// StockLossType rather than from these numbers.
			JOption all1 = new JOption("全部", -1);
			JOption baoshun = new JOption("报损", 0);
			JOption lingyong = new JOption("领用", 1);
			JOption baoyi = new JOption("报溢", 2);
			cmbType.setModel(all1, baoshun, lingyong, baoyi);
			lblReviewTime.setText("审核:");
			lblReviewTime.setFont(FontConfig.memberRegistrationPageMinFont);
			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);
			GroupLayout exactSearchPanelLayout = new GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			exactSearchPanelLayout.setHorizontalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(exactSearchPanelLayout.createSequentialGroup().addComponent(lblBillNo)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblPurchaseEmployee)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbPurchaseEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblHandler)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbHandleEmployeeId, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE))
									.addGroup(exactSearchPanelLayout.createSequentialGroup()
											.addComponent(lblReviewEmployee).addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(lblReviewTime)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(lblReviewTo)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185,
													GroupLayout.PREFERRED_SIZE)
											.addGap(10, 10, 10).addComponent(btnSearch2)))
							.addGap(0, 0, Short.MAX_VALUE)));
			exactSearchPanelLayout.setVerticalGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblBillNo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblHandler, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbHandleEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblReviewTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(lblReviewTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE))
							.addGap(0)));
			btnSearch.setText("搜索");
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());
			// The panel starts hidden, so only the quick search row shows at first.
			exactSearchPanel.setVisible(false);
			GroupLayout topPanelLayout = new GroupLayout(topPanel);
			topPanel.setLayout(topPanelLayout);
			topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup().addContainerGap()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)
									.addGroup(topPanelLayout.createSequentialGroup()
											.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
													.addGroup(topPanelLayout.createSequentialGroup()
															.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE,
																	100, GroupLayout.PREFERRED_SIZE)
															.addGap(20).addComponent(btnDelete,
																	GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20)
															.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(20).addComponent(btnPrintLable,
																	GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE))
													.addGroup(topPanelLayout.createSequentialGroup()
															.addComponent(lblStatus)
															.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(lblType)
															.addComponent(cmbType, GroupLayout.PREFERRED_SIZE, 85,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10).addComponent(lblPurchaseTime)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseBeginTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(lblPurchaseTo)
															.addPreferredGap(ComponentPlacement.UNRELATED)
															.addComponent(dpPurchaseEndTime,
																	GroupLayout.PREFERRED_SIZE, 185,
																	GroupLayout.PREFERRED_SIZE)
															.addGap(10, 10, 10)
															.addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 80,
																	GroupLayout.PREFERRED_SIZE)))
											.addGap(0, 130, Short.MAX_VALUE)))
							.addContainerGap()));
			topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup().addContainerGap()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnDelete, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
									.addComponent(btnPrintLable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
									.addComponent(btnSearch, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
									.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
											.addComponent(cmbType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(lblType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
											.addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.addComponent(lblPurchaseTime, GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)
											.addComponent(lblPurchaseTo, GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30,
													Short.MAX_VALUE)))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addGap(10)));
			add(topPanel, BorderLayout.PAGE_START);
			tbAllocationList = new JSumPageTable<StockLossDto>() {
				StockLossDto sumData;

				@Override
				protected int[] getColumnWidth() {
					// Twelve widths, one for each of the twelve column names below, in the same
					// order.
					int[] columnWidth = new int[] { 160, 160, 160, 120, 90, 120, 120, 120, 160, 120, 160, 160 };

					return columnWidth;
				}

				@Override
				protected String[] getColumnNames() {
					return new String[] { "业务单号", "门店", "审核状态", "单据数量", "单据金额", "经手人", "类型", "制单人", "制单日期", "审核人",
							"审核日期", "备注" };
				}

				@Override
				public StockLossDto getSumData() {
					// Created lazily, so the table always gets a summary row, empty until a query
					// returns an amount.
					if (sumData == null) {
						sumData = new StockLossDto();
					}
					return sumData;
				}

				String[] statusText = { "<html><span style=\"color:red\">未审核</span></html>",
						"<html><span style=\"color:green\">已审核</span></html>" };

				@Override
				public List<StockLossDto> getData(Pages<?> page) {
					// While StockListPanel.isInit() is true, no query runs and the table gets an
					// empty list.
					if (StockListPanel.isInit()) {
						return new ArrayList<>();
					} else {
						List<StockLossDto> list = StockLossSynchronized.findStockLoss(page);
						// A page with no amount leaves the previous summary row in place.
						if (page.getAmount() != null) {
							this.sumData = (StockLossDto) page.getAmount();
						}
						return list;
					}
				}

				@Override
				protected String[] getRowData(StockLossDto e) {
					StockLossType type = e.getType();
					String typeStr = "";
					if (StockLossType.Loss.equals(type)) {
						typeStr = "报损";
					} else if (StockLossType.Consume.equals(type)) {
						typeStr = "领用";
					} else if (StockLossType.Overflow.equals(type)) {
						typeStr = "报溢";
					}
					// the summary row has no id
					boolean isSumData = !Utils.greaterZero(e.getId());
					// Type and status stay blank on the summary row because it has no id.
					return new String[] { e.getWaterCode(), e.getShopName(),
							isSumData ? "" : statusText[e.getStatus()], Utils.formatNumber(e.getTotalCount()),
							Common.hideText(showCostPrice(), Utils.formatAmount(e.getTotalAmount())),
							e.getHandleEmployeeName(), isSumData ? "" : typeStr, e.getCreateEmployeeName(),
							e.getCreateTime(), e.getReviewEmployeeName(), e.getReviewTime(), e.getRemark() };
				}
			};
			txtWaterCode.setName("waterCode");
			cmbHandleEmployeeId.setName("handleEmployeeId");
			cmbStatus.setName("status");
			cmbType.setName("type");
			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			dpPurchaseBeginTime.setName("purchaseBeginTime");
			dpPurchaseEndTime.setName("purchaseEndTime");
			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginTime");
			dpReviewEndTime.setName("reviewEndTime");
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			// The item table height scales with the screen: with a scale of 1.5 it is 300 pixels.
			// The cast drops any fraction.
			scrollPane.setPreferredSize(new Dimension(200, (int) (200 * MainFrame.getScaleY())));
			add(scrollPane, BorderLayout.SOUTH);
			bindListener();
		}

		/**
		 * Single click shows a bill's items, double click opens it for editing, and both search
		 * buttons run the same search.
		 */
		private void bindListener() {
			tbAllocationList.addMouseListener(new DoubleMouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// 单击展示
					if (e.getClickCount() == 1) {
						// A single click loads the items of the selected bill into the lower
						// table.
						orderItemTable.search(tbAllocationList.getSelectedEntity().getId());
					}
					// Passing the event on lets DoubleMouseListener see the click count for
					// doubleClicked.
					super.mouseClicked(e);
				}

				@Override
				public void doubleClicked(MouseEvent e) {
					// 双击编辑
					MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
					if (orderItemTable.goodsOrderDto != null) {
						StockEditPanel.getInstance().loadOrder(orderItemTable.goodsOrderDto);
					} else {
						return;
					}
				}
			});
			btnSearch.addActionListener(e -> doSearch());
			// This shares btnSearch's listener, so it must come after the line above; both buttons
			// then run doSearch().
			btnSearch2.addActionListener(btnSearch.getActionListeners()[0]);
		}

		/**
		 * One listener for both label buttons. "add" opens the stock loss detail panel and the
		 * other name toggles the detailed search, with a hover colour while the pointer is over
		 * either.
		 */
		class OperateMouseListener extends HoverMouseListener {

			@Override
			public void mousePressed(MouseEvent e) {
				String name = e.getComponent().getName();
				// The detail panel is loaded before it is shown.
				if ("add".equals(name)) {
					StockLossDetailPanel.getInstance().load();
					MainPanel.getInstance().changePanel(StockLossDetailPanel.class.getSimpleName());
				} else {
					// Toggles the detailed search panel. The quick search button is shown only
					// while the panel is hidden, since the panel carries its own search button,
					// btnSearch2.
					exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
					btnSearch.setVisible(!exactSearchPanel.isVisible());
				}
			}

			public void mouseEntered(java.awt.event.MouseEvent evt) {
				evt.getComponent().setBackground(Utils.RGB(220, 231, 225));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				e.getComponent().setBackground(Color.WHITE);
			}
		}
	}

}

/*
 * Builds a dialog listing one member's deposited goods, where items can be deposited, picked up or
 * given a new expiry date, and which switches between a status-filtered list view and a
 * date-ranged detail view. All controls and both tables sit in static fields, so the static load
 * methods (listLoad, listTrueLoad, listFalseLoad, detailLoad) can refill the shared centenJtb
 * table from any handler. The boolean listView records which view is active, and the pick-up and
 * extension buttons act only in list view. Every query goes through the table's getData, which
 * adds memberId to the page parameters before calling MemberSynchronized.selectDepositRecord.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.MemberDepositDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.JText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 会员寄存记录
 * 
 */
public class MemberdepositDialog extends JDialog {

	private JPanel centenPanel;
	private JPanel listPanel;
	private JPanel detailPanel;
	/**
	 * The one table both views render into; static, so each new dialog replaces it and the load
	 * methods then refer to the newest dialog.
	 */
	private static JPageTable2<MemberDepositDto> centenJtb;
	private static JPageTable2<MemberDepositDto> detailJtb;
	/**
	 * Member whose records are queried; getData reads it on every load rather than taking it from
	 * the parameter maps.
	 */
	private static Integer memberId;
	private static JDatePicker txtBeginTime;
	private static JDatePicker txtEndTime;
	private static JComboBox<JOption> jcbStatus;
	private JButton btnSearch;
	private static JText txtSearch;
	static JButton btnDetails;
	
	/**
	 * True in list view, false in detail view; it picks which query the search button runs, gates
	 * the pick-up and extension buttons, and changes the time column in getRowData.
	 */
	private static Boolean listView;
	/**
	 * Horizontal gap widths for the filter row; their values are passed to GroupLayout as plain
	 * ints when contentPanel builds the layout, so the values current at that moment (0, 0 and 18
	 * from loadDialog) are the ones used.
	 */
	private static Integer timeSize;
	private static Integer endSize;
	private static Integer statusSize;
	
	/**
	 * Entry point: static state must be set before the constructor runs, because building the
	 * panel reads memberId, listView and the gap sizes.
	 */
	public static void loadDialog(Integer memberId) {
		MemberdepositDialog.memberId = memberId;
		MemberdepositDialog.listView = true;
		MemberdepositDialog.timeSize = 0;
		MemberdepositDialog.endSize = 0;
		MemberdepositDialog.statusSize = 18;
		new MemberdepositDialog("会员寄存记录");
	}

	protected MemberdepositDialog(String title) {
		super(title);
		initComponents();
	}

	/**
	 * Builds every control, wires the handlers and lays them out. txtSearch must be created before
	 * getListPanel is called, because getListPanel runs listLoad, which reads txtSearch; listPanel
	 * is in turn only set by getListPanel, which is why the layout is built after it.
	 */
	@Override
	protected Component contentPanel() {
		centenPanel = new JPanel();
		JButton btnAdd = new JButton();
		JButton btnEdit = new JButton();
		JButton btnExtension = new JButton();
		btnDetails = new JButton();
		JButton btnList = new JButton();
		listPanel = new JPanel();
		txtBeginTime = new JDatePicker();
		txtEndTime = new JDatePicker();
		JLabel jlbTime = new JLabel();
		jcbStatus = new JComboBox<JOption>();
		// Option values 0, 1 and 2 match their indexes, so the search button's getIntValue check
		// and this listener's index check choose the same load method.
		jcbStatus.setModel(new JOption("全部", 0),new JOption("正常", 1),new JOption("过期", 2));
		jcbStatus.addActionListener(e -> {
			JComboBox<JOption> comboBox = (JComboBox<JOption>)e.getSource();
			int index = comboBox.getSelectedIndex();
			// Index 1 loads records that have not expired, index 2 those that have, and anything
			// else loads all of them.
			if (index == 1) {
				listTrueLoad();
			} else if (index == 2) {
				listFalseLoad();
			} else {
				listLoad();
			}
		});
		
		jlbTime.setText("名称：");
		jlbTime.setFont(FontConfig.salesPanelTouchFont);
		JLabel jlbSeparate = new JLabel();
		jlbSeparate.setText("-");
		this.txtEndTime.setFormats("yyyy-MM-dd");
		this.txtEndTime.setDateToToday();
		this.txtBeginTime.setFormats("yyyy-MM-dd");
		this.txtBeginTime.setDateToToday();
		
		// The date range and its label start hidden because the dialog opens in list view; the
		// detail button shows them.
		txtBeginTime.setVisible(false);
		txtEndTime.setVisible(false);
		jlbSeparate.setVisible(false);
		jlbTime.setVisible(false);

		// 搜索框
		txtSearch = new JText("", "搜索：商品名称");
		// 查询按钮
		btnSearch = new JButton();
		btnSearch.setText("查 询");
		btnSearch.setBackground(ColorConfig.COMMON_GREEN);
		btnSearch.setForeground(Color.WHITE);
		btnSearch.addActionListener(e -> {
			// memberId is put into this map, but in list view the map is unused and the load
			// methods build their own.
			Map<String, Object> params = Utils.getMap("memberId", memberId);
			if(listView) {
				Integer index = jcbStatus.getSelectedItem().getIntValue();
				if (index == 1) {
					listTrueLoad();
				} else if (index == 2) {
					listFalseLoad();
				} else {
					listLoad();
				}	
			} else {
				params.put("beginTime", DateUtils.dateToDateStr(txtBeginTime.getDates(), "yyyy-MM-dd"));
				// One day is added to the end date before it is formatted, so a range ending on
				// day D is sent with endTime D+1 and records from D itself are included.
				params.put("endTime", DateUtils.dateToDateStr(DateUtils.dayAdd(txtEndTime.getDates(), 1), "yyyy-MM-dd"));
				params.put("goodsLike", txtSearch.getText());
				centenJtb.search(params);
			}
		});

		btnAdd.setFont(FontConfig.salesPanelTouchFont);
		btnAdd.setText("寄存");
		btnAdd.setIcon(new ImageIcon(getClass().getResource("/images/".concat("new.png"))));
		btnAdd.setBorder(App.Swing.BUTTON_BORDER);
		btnAdd.setFocusable(false);
		btnAdd.setHorizontalAlignment(SwingConstants.CENTER);
		btnAdd.setBackground(Color.WHITE);
		btnAdd.setOpaque(true);
		// 寄存按钮
		btnAdd.addActionListener(e -> MemberDepositAddDialog.loadDialog(memberId, null));

		ImageIcon imageIcon = new ImageIcon(getClass().getResource("/images/".concat("edit.png")));
		btnEdit.setFont(FontConfig.salesPanelTouchFont);
		btnEdit.setText("领取");
		btnEdit.setIcon(imageIcon);
		btnEdit.setBorder(App.Swing.BUTTON_BORDER);
		btnEdit.setFocusable(false);
		btnEdit.setHorizontalAlignment(SwingConstants.CENTER);
		btnEdit.setBackground(Color.WHITE);
		btnEdit.setOpaque(true);
		// 领取按钮
		btnEdit.addActionListener(e -> {
			// Pick-up works only in list view with a row selected.
			if("list".equals(btnDetails.getName()) && listView) {
				if (centenJtb.hasSelectedRow()) {
					MemberDepositDto obj = centenJtb.getSelectedEntity();
					Date validTime = DateUtils.getEndOfDate(obj.getValidTime());
					// A record expires only if validDate is above zero; then the end of its
					// validTime day is compared with now, so an item due today can still be picked
					// up until midnight.
					if(Utils.greaterZero(obj.getValidDate()) && validTime.before(new Date())) {
						MessageDialog.show("该寄存商品已过期！");
					} else {
						MemberDepositAddDialog.loadDialog(memberId, obj);
					}
				} else {
					MessageDialog.show("请选择需要领取的物品！");
				}	
			} else {
				MessageDialog.show("请在列表中选择物品!");
			}
		});
		btnExtension.setFont(FontConfig.salesPanelTouchFont);
		btnExtension.setText("延期");
		btnExtension.setIcon(imageIcon);
		btnExtension.setBorder(App.Swing.BUTTON_BORDER);
		btnExtension.setFocusable(false);
		btnExtension.setHorizontalAlignment(SwingConstants.CENTER);
		btnExtension.setBackground(Color.WHITE);
		btnExtension.setOpaque(true);
		// 延期按钮
		btnExtension.addActionListener(e -> {
			if("list".equals(btnDetails.getName()) && listView) {
				if (centenJtb.hasSelectedRow()) {
					MemberDepositDto obj = centenJtb.getSelectedEntity();
					Date validTime = DateUtils.getEndOfDate(obj.getValidTime());
					Integer validDate = obj.getValidDate();
					Date createTime = obj.getCreateTime();
					// The postpone dialog gets the goods name, current valid days, expiry date as
					// yyyy-MM-dd and creation time; a null result means it closed without a
					// choice.
					JSONObject jsonObject = PostponeProjectDialog.loadDialog(obj.getGoods(), validDate, DateUtils.dateToDateStr(validTime, "yyyy-MM-dd"), createTime);
					if(jsonObject == null) {
						return;
					}
					Integer postponeDay = jsonObject.getInteger("postponeDay");
					String postponeTime = jsonObject.getString("postponeTime");
					String remark = jsonObject.getString("remark");
					// postponeTime arrives as yyyy-MM-dd, so the new validTime is the start of
					// that day.
					Date strToDate = DateUtils.dateStrToDate(postponeTime, "yyyy-MM-dd");
					obj.setValidTime(new Timestamp(strToDate.getTime()));
					obj.setValidDate(postponeDay);
					// The remark is replaced, not appended to: for example postponeTime D and
					// remark "x" store "【延期】到D,x".
					obj.setRemark(String.format("【延期】到%s,", postponeTime).concat(remark));
					obj.setGetNumber(Utils.ZERO);
					// The server reply must carry returnCode; only "ok" counts as success, and any
					// other code shows its message field.
					JSONObject record = MemberSynchronized.updateDepositRecord(obj);
					String returnCode = record.getString("returnCode");
					if ("ok".equals(returnCode)) {
						MessageDialog.show("延期成功，【" + postponeTime + "】");
						// After success the list reloads with listLoad, which shows every status,
						// whatever the combo box holds.
						listLoad();
					} else {
						MessageDialog.show(record.getString("message"));
					}
				} else {
					MessageDialog.show("请选择需要延期的物品！");
				}	
			} else {
				MessageDialog.show("请在列表中选择物品!");
			}
		});
		btnDetails.setFont(FontConfig.salesPanelTouchFont);
		btnDetails.setForeground(Color.WHITE);
		btnDetails.setText("列表");
		// The edit and extension handlers compare against this name, so it must stay "list".
		btnDetails.setName("list");
		btnDetails.setBorder(App.Swing.BUTTON_BORDER);
		btnDetails.setFocusable(false);
		btnDetails.setHorizontalAlignment(SwingConstants.CENTER);
		btnDetails.setBackground(ColorConfig.COMMON_ORANGE);
		btnDetails.setOpaque(true);
		// 列表按钮
		btnDetails.addActionListener(e -> {
			// Switching to list view resets the flag and gap values, reloads, swaps the two
			// buttons' colours and shows the status combo in place of the date range.
			listView = true;
			timeSize = 0;
			endSize = 0;
			statusSize = 18;
			listLoad();		
			btnDetails.setBackground(ColorConfig.COMMON_ORANGE);
			btnDetails.setForeground(Color.WHITE);
			btnList.setBackground(Color.WHITE);
			btnList.setForeground(ColorConfig.COMMON_ORANGE);
			txtBeginTime.setVisible(false);
			txtEndTime.setVisible(false);
			jlbSeparate.setVisible(false);
			jlbTime.setVisible(false);
			jcbStatus.setVisible(true);
		});

		btnList.setFont(FontConfig.salesPanelTouchFont);
		btnList.setForeground(ColorConfig.COMMON_ORANGE);
		btnList.setText("明细");
		btnList.setName("detail");
		btnList.setPreferredSize(new Dimension(100, 35));
		btnList.setBorder(App.Swing.BUTTON_BORDER);
		btnList.setFocusable(false);
		btnList.setHorizontalAlignment(SwingConstants.CENTER);
		btnList.setBackground(Color.WHITE);
		btnList.setOpaque(true);
		// 明细按钮
		btnList.addActionListener(e -> {
			// Switching to detail view clears listView, which also makes getRowData show update
			// times for picked-up rows.
			listView = false;
			timeSize = 6;
			endSize = 18;
			statusSize = 0;
			detailLoad();
			btnList.setBackground(ColorConfig.COMMON_ORANGE);
			btnList.setForeground(Color.WHITE);
			btnDetails.setBackground(Color.WHITE);
			btnDetails.setForeground(ColorConfig.COMMON_ORANGE);
			txtBeginTime.setVisible(true);
			txtEndTime.setVisible(true);
			jlbSeparate.setVisible(true);
			jlbTime.setVisible(true);
			jcbStatus.setVisible(false);
		});

		JPanel jPanel = getListPanel();
		centenPanel.add(jPanel, BorderLayout.CENTER);
		
		// Column 1 (物品名称) is coloured from the text in column 9, so the renderer can only be
		// attached after centenJtb exists.
		TableColumn tableColumn = centenJtb.getColumnModel().getColumn(1);
		// The renderer is set only on column 1, so only the goods name is coloured by expiry.
		tableColumn.setCellRenderer(new MyTableCellRenderer()); // 设置前景色

		GroupLayout centenPanelLayout = new GroupLayout(this.centenPanel);
		
		centenPanel.setLayout(centenPanelLayout);
		centenPanelLayout.setHorizontalGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(this.listPanel, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
				.addGroup(centenPanelLayout.createSequentialGroup().addGap(30, 30, 30)
						.addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(centenPanelLayout.createSequentialGroup()
                                    .addComponent(jlbTime)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(txtBeginTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                    .addGap(timeSize, timeSize, timeSize)
                                    .addComponent(jlbSeparate)
                                    .addGap(timeSize, timeSize, timeSize)
                                    .addComponent(txtEndTime, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                    .addGap(endSize, endSize, endSize)
                                    .addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addGap(statusSize, statusSize, statusSize)        
                                    .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 342, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(centenPanelLayout.createSequentialGroup()
										.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addGap(20, 20, 20).addComponent(btnEdit, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addGap(20, 20, 20).addComponent(btnExtension, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addGap(20, 20, 20).addComponent(btnDetails, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addGap(18, 18, 18).addComponent(btnList, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		centenPanelLayout.setVerticalGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(centenPanelLayout.createSequentialGroup().addGap(10, 10, 10)
						.addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnEdit, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnExtension, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnDetails, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnList, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(centenPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jlbTime)
								.addComponent(txtBeginTime, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtEndTime, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(btnSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
								.addComponent(jlbSeparate))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
						.addComponent(this.listPanel, GroupLayout.PREFERRED_SIZE, 490, GroupLayout.PREFERRED_SIZE)));

		return centenPanel;
	}

	/**
	 * Creates centenJtb as an anonymous paged table and fills it once. The table supplies data
	 * through getData, turns each record into ten display strings, and sets ten widths in the same
	 * order as the ten column names.
	 */
	private JPanel getListPanel() {
		JPanel contentPanel = new JPanel(new BorderLayout());
		
		centenJtb = new JPageTable2<MemberDepositDto>() {
			@Override
			public List<MemberDepositDto> getData(Pages<?> page) {
				// memberId is added here on every page request, so load methods that leave it out
				// of their maps still query only this member.
				page.putParam("memberId", MemberdepositDialog.memberId);
				return MemberSynchronized.selectDepositRecord(page);
			}

			@Override
			protected String[] getRowData(MemberDepositDto t) {
				// The picked-up count is deposit minus balance, shown with a leading minus when
				// not zero: deposit 5 and balance 2 give "-3", while deposit 3 and balance 3 give
				// "0".
				String getNumber = null;
				if (t.getDepositNumber() - t.getBalanceNumber() == 0) {
					getNumber = Utils.toString(Integer.valueOf(t.getDepositNumber() - t.getBalanceNumber()));
				} else {
					getNumber = "-".concat(Utils.toString(Integer.valueOf(t.getDepositNumber() - t.getBalanceNumber())));
				}
				return new String[] { 
						t.getInitShopName(), 
						t.getGoods(), 
						t.getUnit(), 
						Utils.toString(t.getDepositNumber()), 
						getNumber,
						Utils.toString(t.getBalanceNumber()), 
						t.getRemark(), 
						t.getOperatorName(), 
						getNumber.contains("-") && !MemberdepositDialog.listView ? DateUtils.dateToDateStr(t.getUpdateTime(), "yyyy-MM-dd HH:mm:ss") : DateUtils.dateToDateStr(t.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), 
						Utils.greaterZero(t.getValidDate()) ? DateUtils.dateToDateStr(t.getValidTime(), "yyyy-MM-dd HH:mm:ss") : "永久"
						};
			}

			@Override
			protected int[] getColumnWidth() {
				return new int[] { 200, 150, 90, 90, 90, 90,90, 120, 160, 160 };
			}
            
			@Override
			protected String[] getColumnNames() {
				return new String[] { "寄存门店", "物品名称", "单位","寄存数量", "领取数量", "剩余数量", "备注", "操作员", "寄存/领取时间", "到期时间" };
			}
		};
		// Loading before taking the content panel means the table opens already filled with the
		// all-status list.
		listLoad();
		centenJtb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		listPanel = centenJtb.getConentPanel();
		contentPanel.add(listPanel, BorderLayout.CENTER);
		return contentPanel;
	}

	@Deprecated
	private JPanel getDetailPanel() {
		JPanel jPanel = new JPanel(new BorderLayout());
		detailJtb = new JPageTable2<MemberDepositDto>() {
			
			@Override
			protected void showHorizontalScrollBar() {
				super.showHorizontalScrollBar();
			}
			
			@Override
			public List<MemberDepositDto> getData(Pages<?> page) {
				page.putParam("memberId", MemberdepositDialog.memberId);
				return MemberSynchronized.selectDepositRecord(page);
			}

			@Override
			protected String[] getRowData(MemberDepositDto t) {
				String getNumber = null;
				if (t.getDepositNumber() - t.getBalanceNumber() == 0) {
					getNumber = Utils.toString(Integer.valueOf(t.getDepositNumber() - t.getBalanceNumber()));
				} else {
					getNumber = "-".concat(Utils.toString(Integer.valueOf(t.getDepositNumber() - t.getBalanceNumber())));
				}
				return new String[] { 
						t.getInitShopName(), 
						t.getGoods(), 
						t.getUnit(), 
						t.getGoodsCode(), 
						Utils.toString(t.getDepositNumber()), 
						getNumber, 
						Utils.toString(t.getBalanceNumber()), 
						t.getRemark(),
						t.getOperatorName(), 
						DateUtils.dateToDateStr(t.getUpdateTime(), "yyyy-MM-dd HH:mm:ss")
						};
			}

			@Override
			protected int[] getColumnWidth() {
				return new int[] { 200, 150, 90, 150, 90, 90, 90, 120, 90,160 };
			}

			@Override
			protected String[] getColumnNames() {
				return new String[] { "寄存门店", "物品名称", "单位","物品编号", "寄存数量", "领取数量", "剩余数量", "备注","操作员", "时间" };
			}
		};
		detailJtb.search();
		detailPanel = detailJtb.getConentPanel();
		jPanel.add(detailPanel, BorderLayout.CENTER);
		return jPanel;
	}

	/**
	 * Loads the list view with status 0 and balanceNumber 0 plus the search text; getData adds the
	 * member.
	 */
	public static void listLoad() {
		Map<String, Object> params = Utils.getMap("createTime", "createTime");
		params.put("status", 0);
		params.put("balanceNumber", 0);
		params.put("goodsLike", txtSearch.getText());
		centenJtb.search(params);
    }
	
	/**
	 * Same query as listLoad but with status 1 and afterValidTime set to the current time as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static void listTrueLoad() {
		Map<String, Object> params = Utils.getMap("createTime", "createTime");
		params.put("balanceNumber", 0);
		params.put("status", 1);
		params.put("afterValidTime", DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
		params.put("goodsLike", txtSearch.getText());
		centenJtb.search(params);
	}
	
	/**
	 * Same query as listLoad but with status 2 and beforeValidTime set to the current time.
	 */
	public static void listFalseLoad() {
		Map<String, Object> params = Utils.getMap("createTime", "createTime");
		params.put("balanceNumber", 0);
		params.put("status", 2);
		params.put("beforeValidTime", DateUtils.nowDate("yyyy-MM-dd HH:mm:ss"));
		params.put("goodsLike", txtSearch.getText());
		centenJtb.search(params);
	}

	/**
	 * Detail-view query: the date range, with the end date moved one day later, plus the search
	 * text and no status or balance filter.
	 */
	public static void detailLoad() {
		Map<String, Object> params = Utils.getMap("memberId", memberId);
		params.put("beginTime", DateUtils.dateToDateStr(txtBeginTime.getDates(), "yyyy-MM-dd"));
		params.put("endTime", DateUtils.dateToDateStr(DateUtils.dayAdd(txtEndTime.getDates(), 1), "yyyy-MM-dd"));
		params.put("goodsLike", txtSearch.getText());
		centenJtb.search(params);	
	}
	
	/**
	 * 自定义JTable单元格样式
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Draws a cell red when the row's expiry has passed and green otherwise.
		 */
		private static final long serialVersionUID = 1L;

		// 重写getTableCellRendererComponent 方法
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Reads column 9 (到期时间) of the list table whatever column is being drawn. The text must be in
			// yyyy-MM-dd HH:mm:ss form; an empty cell or "永久" is drawn green.
			String valueAt = (String) MemberdepositDialog.centenJtb.getValueAt(row, 9);
			if(Utils.isNotEmpty(valueAt) && !"永久".equals(valueAt)
					&& DateUtils.getEndOfDate(DateUtils.dateStrToDate(valueAt, "yyyy-MM-dd HH:mm:ss")).before(new Date())) {
				// Red when the end of that day is earlier than now, green otherwise.
				setForeground(Color.RED);
			} else {
				// Green covers both expiry dates not yet reached and records with no expiry.
				setForeground(ColorConfig.COMMON_GREEN);
			}
			// Alignment is set on every call because one renderer instance draws every cell of the
			// column.
			setHorizontalAlignment(SwingConstants.CENTER);
			// The colour is set before the super call, which paints unselected cells with it;
			// selected rows take the table's selection colours instead.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

}

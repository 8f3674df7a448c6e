package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.CompanySettlement;
import com.hd.supermarket.model.dto.CompanySettlementDetail;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JSumPageTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.SelectCompanyDialog;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
 * Tabbed pane for stock bills. Both date filters start from the shared initDate.
 */
public class StockBillPanel extends JTabbedPane implements ILoad {
	/**
	 * Static, so it is set once when the class is initialised and shared by every panel. If the
	 * program runs past midnight, new panels still default to the start date.
	 */
	static LocalDate initDate = LocalDate.now();
	
	/**
	 * Settlement list with a filter bar, an expandable exact-search panel and a detail table
	 * below. Labels and dialog type switch on isPurchase().
	 */
	class CompanySettlementPanel extends javax.swing.JPanel implements ILoad{
		private JButton btnPrint;
		private JLabel btnExactSearch;
		private JButton btnSearch;
		private JButton btnSearch2;
		private JTextField txtCompany;
		private JComboBox<JOption> cmbPurchaseEmployeeId;
		private JComboBox<JOption> cmbReviewEmployeeId;
		private JComboBox<JOption> cmbStatus;
		private JDatePicker dpPurchaseBeginTime;
		private JDatePicker dpPurchaseEndTime;
		private JDatePicker dpReviewBeginTime;
		private JDatePicker dpReviewEndTime;
		private JPanel exactSearchPanel;
		private JSumPageTable<CompanySettlement> tbAllocationList;
		private JTextField txtWaterCode;
		private JDataTable orderItemTable;
		/**
		 * Indexed by the settlement status code: 0 gives the first text and 1 the second, matching
		 * the status filter values below.
		 */
		private String[] statusText={"未审核","已审核"};
		
		private CompanySettlement companySettlement;  

		@Override
		public void load() {
			
		}
		class OperateMouseListener extends HoverMouseListener{


			@Override
			public void mousePressed(MouseEvent e) {
				// The panel is toggled first, so the next line reads its new state. Exactly one of
				// btnSearch and the panel is visible at a time.
				exactSearchPanel.setVisible(!exactSearchPanel.isVisible());
				btnSearch.setVisible(!exactSearchPanel.isVisible());
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				e.getComponent().setBackground(Utils.RGB(220, 231, 225));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Restores the white background set on the label at creation.
				e.getComponent().setBackground(Color.WHITE);
			}
		}
		public CompanySettlementPanel() {
			initComponents();
		}
		/**
		 * Builds every widget before the layouts and tables that refer to them. bindListener runs
		 * last, once all fields exist.
		 */
		private void initComponents() {
			JPanel topPanel = new JPanel();	
			btnExactSearch = new JLabel();
			JLabel lblWaterCode = new javax.swing.JLabel();
			txtWaterCode = new javax.swing.JTextField();
			JLabel lblStatus = new javax.swing.JLabel();
			cmbStatus = new JComboBox<>();
			exactSearchPanel=new JPanel();
			// isPurchase() is read during construction, so its answer must already be fixed when
			// this panel is built.
			JLabel lblCompanyTitle = new javax.swing.JLabel(isPurchase()?"供应商:":"客   户:");
			lblCompanyTitle.setFont(FontConfig.memberRegistrationPageMinFont);
			txtCompany = new javax.swing.JTextField();
			txtCompany.setBackground(Color.WHITE);
			txtCompany.setEditable(false);
			txtCompany.setFont(FontConfig.memberRegistrationPageMinFont);
			txtCompany.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					CompanyInfoDto companyInfoDto = new CompanyInfoDto();
					// The field's name holds the chosen company id as text. An empty name means no
					// company, and the dialog then gets null instead of a preset.
					if (Utils.isNotEmpty(txtCompany.getName())){
						// parseLong needs a numeric name. Only the dialog callback below sets a
						// non-empty one, from an id.
						companyInfoDto.setId(Long.parseLong(txtCompany.getName()));
						companyInfoDto.setCompanyName(txtCompany.getText());
					}else {
						companyInfoDto = null;
					}
					// Company type is 0 when isPurchase() is true and 1 otherwise.
					SelectCompanyDialog.loadDialog(false,isPurchase()?0:1, companyInfoDto, value -> {
						if (value != null) {
							txtCompany.setText(value.getCompanyName());
							txtCompany.setName(value.getId().toString());
						} else {
							// Text and name are cleared together, so the next click passes null
							// rather than a stale id.
							txtCompany.setText("");
							txtCompany.setName("");
						}
						// Runs after every choice, including a clear, so the list always follows
						// the company field.
						doSearch();
						return Boolean.TRUE;
					});
				}
			});
			JLabel lblPurchaseEmployee = new javax.swing.JLabel();
			cmbPurchaseEmployeeId = new JComboBox<>();
			JLabel lblPurchaseTitle = new javax.swing.JLabel();
			dpPurchaseBeginTime = new JDatePicker();
			JLabel lblPurchaseSeparator = new javax.swing.JLabel();
			dpPurchaseEndTime = new JDatePicker();
			dpReviewBeginTime = new JDatePicker();
			JLabel lblReviewSeparator = new javax.swing.JLabel();
			dpReviewEndTime = new JDatePicker();
			JLabel lblReviewEmployee = new javax.swing.JLabel();
			cmbReviewEmployeeId = new JComboBox<>();
			JLabel lblReview = new javax.swing.JLabel();
			btnSearch2 = new JButton();
			btnSearch = new JButton();
			// Detail rows of the current companySettlement. It must be set before this table
			// loads.
			orderItemTable = new JDataTable<CompanySettlementDetail>() {

				@Override
				protected List<CompanySettlementDetail> getData(Map<String, Object> paramMap) {
					// May return null or empty, and the loop is skipped.
					List<CompanySettlementDetail> companySettlementDetails =  companySettlement.getCompanySettlementDetails();
					if (Utils.isNotEmpty(companySettlementDetails)){
						// each detail takes the purchase water code of the payment record at the same index
						List<PaymenRecordDto> paymentRecordDetails =  companySettlement.getPaymentRecordDetails();
						for (int i = 0; i < companySettlementDetails.size(); i++) {
							// paymentRecordDetails must hold at least as many entries as the
							// detail list. Every load overwrites each detail's water code.
							PaymenRecordDto paymenRecordDto = paymentRecordDetails.get(i);
							CompanySettlementDetail detail = companySettlementDetails.get(i);
							detail.setPurchaseWaterCode(paymenRecordDto.getPurchaseWaterCode());
						}
					}
					return companySettlementDetails;
				}

				@Override
				protected String[] getRowData(CompanySettlementDetail e) {
					// Eight cells per row, in this order.
					return new String[] { e.getPurchaseWaterCode(),Utils.formatAmount(e.getTotalAmount()),Utils.formatAmount(e.getBillPayAmount()) ,Utils.formatAmount(e.getBillFreeAmount())
							,Utils.formatAmount(e.getArrearsAmount())
							,Utils.formatAmount(e.getFreeAmount())
							,Utils.formatAmount(e.getPayAmount())
							,Utils.formatAmount(e.getSurplusPayAmount())};
				}

				@Override
				protected String[] getColumnNames() {
					// Must name eight columns to match getRowData.
					return companyItemTitle;
				}

			};
			btnPrint=createButton("打印", "print", e -> {
				try {
					// A row must be selected, but the bill content comes from the
					// companySettlement field.
					if (tbAllocationList.hasSelectedRow()){
						companySettlement.getCompanySettlementDetails();
						List<PaymenRecordDto> paymentRecordDetails =  companySettlement.getPaymentRecordDetails();
						GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
						// The print type and its title follow the same isPurchase() switch as the
						// labels.
						if (isPurchase()){
							goodsOrderDto.setType(StockType.company_purchase_settlement);
							goodsOrderDto.setInShopName(StockType.company_purchase_settlement.getTitle());
						}else {
							goodsOrderDto.setType(StockType.company_sales_settlement);
							goodsOrderDto.setInShopName(StockType.company_sales_settlement.getTitle());
						}
						CompanyInfoDto companyInfoDto = new CompanyInfoDto();
						companyInfoDto.setCompanyName(companySettlement.getCompanyName());
						goodsOrderDto.setCompanyInfo(companyInfoDto);
						goodsOrderDto.setWaterCode(companySettlement.getWaterCode());
						// Prints the detail rows currently loaded in the table, so they carry the
						// water codes filled in by getData.
						List<CompanySettlementDetail> selectedEntitys = orderItemTable.getResults();
						goodsOrderDto.setCompanySettlementDetails(selectedEntitys);
						goodsOrderDto.setPaymentRecordDetails(paymentRecordDetails);
						goodsOrderDto.setTotalAmount(companySettlement.getTotalAmount());
						goodsOrderDto.setShopName(companySettlement.getShopName());
						goodsOrderDto.setPurchaseTime(companySettlement.getCreateTime());
						goodsOrderDto.setReviewTime(companySettlement.getReviewTime());
						goodsOrderDto.setPurchaseEmployeeName(companySettlement.getCreateEmployeeName());
						goodsOrderDto.setReviewEmployeeName(companySettlement.getReviewEmployeeName());
						Printer.printGoodsOrder(goodsOrderDto);
					}else{
						MessageDialog.show("请选择需要打印的记录");
					}
				} catch (Exception e1) {
					MessageDialog.show(e1.getMessage());
					e1.printStackTrace();
				}
			});

			
			btnExactSearch.setText("详细查找");
			btnExactSearch.setName("exactSearch");
			btnExactSearch.setBackground(Color.WHITE);
			btnExactSearch.setBorder(App.Swing.BUTTON_BORDER);
			btnExactSearch.setHorizontalAlignment(SwingConstants.CENTER);
			btnExactSearch.setOpaque(true);
			btnExactSearch.setIcon(Utils.getImageIcon("/images/"+"fastAdd.png"));
			btnExactSearch.addMouseListener(new OperateMouseListener());
			
			lblWaterCode.setText("单号:");
			lblStatus.setText("状态:");
			lblPurchaseEmployee.setText("制单人:");
			lblPurchaseTitle.setText("制单:");
			lblPurchaseSeparator.setText("--");
			lblReviewSeparator.setText("--");
			lblReviewEmployee.setText("审核人:");

			lblWaterCode.setFont(FontConfig.memberRegistrationPageMinFont);
			lblStatus.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseTitle.setFont(FontConfig.memberRegistrationPageMinFont);
			lblPurchaseSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewSeparator.setFont(FontConfig.memberRegistrationPageMinFont);
			lblReviewEmployee.setFont(FontConfig.memberRegistrationPageMinFont);
			
			dpPurchaseBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);
			dpPurchaseEndTime.setFont(FontConfig.memberRegistrationPageMinFont);
			// Purchase range defaults from initDate to today. The review range starts empty.
			dpPurchaseBeginTime.setDate(initDate);
			dpPurchaseEndTime.setDateToToday();

			dpReviewBeginTime.setFont(FontConfig.memberRegistrationPageMinFont);;
			dpReviewEndTime.setFont(FontConfig.memberRegistrationPageMinFont);;
			cmbReviewEmployeeId.setModel();
	        // Position 0 is "all employees" with Utils.ZERO, followed by the stock users. Both
	        // employee boxes share this one array.
	        final JOption[] options = Stream
	                .concat( Stream.of( new JOption("全部员工", Utils.ZERO)),
	                		GetSqlite.getInstance().getUserService().getStockUser().stream().map(s -> new JOption(s.getNickname(), s.getId()))
	                )
	                .toArray(JOption[]::new);
	        Stream.of(new JComboBox[] { cmbPurchaseEmployeeId,cmbReviewEmployeeId }).forEach( c -> c.setModel(options));

	        // -1 means no status filter, while 1 and 0 are the codes used by statusText.
	        JOption optAll = new JOption("全部", -1);
	        JOption optReviewed = new JOption("已审核", 1);
	        JOption optUnreviewed = new JOption("未审核", 0);
	        cmbStatus.setModel(optAll,optReviewed,optUnreviewed);
	        // Starts unfiltered by status.
	        cmbStatus.setSelectedItem(optAll);
	        
			lblReview.setText("审核:");
			lblReview.setFont(FontConfig.memberRegistrationPageMinFont);;
			btnSearch2.setText("搜索");
			btnSearch2.setForeground(Color.WHITE);
			btnSearch2.setBackground(ColorConfig.COMMON_ORANGE);

			GroupLayout exactSearchPanelLayout = new javax.swing.GroupLayout(exactSearchPanel);
			exactSearchPanel.setLayout(exactSearchPanelLayout);
			exactSearchPanelLayout.setHorizontalGroup(
				exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
						.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(exactSearchPanelLayout.createSequentialGroup()
								.addComponent(lblWaterCode)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(txtWaterCode, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblCompanyTitle)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(txtCompany, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblPurchaseEmployee)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(cmbPurchaseEmployeeId, 145,145,145))
							.addGroup(exactSearchPanelLayout.createSequentialGroup()
								.addComponent(lblReviewEmployee)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(cmbReviewEmployeeId, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(lblReview)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(dpReviewBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(lblReviewSeparator)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(dpReviewEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
								.addGap(10,10,10)
								.addComponent(btnSearch2)
			))
						.addGap(0, 0, Short.MAX_VALUE))
			);
			exactSearchPanelLayout.setVerticalGroup(
				exactSearchPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(exactSearchPanelLayout.createSequentialGroup()
					.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblWaterCode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(txtWaterCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblPurchaseEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(cmbPurchaseEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblCompanyTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(txtCompany, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(exactSearchPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblReviewEmployee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(cmbReviewEmployeeId, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblReview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(dpReviewBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblReviewSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(dpReviewEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(btnSearch2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						)
						.addGap(0)
					)
			);
			
			btnSearch.setText("搜索");
			// Copies the colours so both search buttons look the same.
			btnSearch.setForeground(btnSearch2.getForeground());
			btnSearch.setBackground(btnSearch2.getBackground());
			
			// Hidden at start, so the short btnSearch row is what shows first.
			exactSearchPanel.setVisible(false);
			GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
			topPanel.setLayout(topPanelLayout);
			topPanelLayout.setHorizontalGroup(
				topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(exactSearchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(topPanelLayout.createSequentialGroup()
							.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(topPanelLayout.createSequentialGroup()
									.addGap(10,10,10)
									.addComponent(btnExactSearch, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(20)
									.addComponent(btnPrint, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(topPanelLayout.createSequentialGroup()
									.addComponent(lblStatus)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(cmbStatus, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addGap(10,10,10)
									.addComponent(lblPurchaseTitle)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(dpPurchaseBeginTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(lblPurchaseSeparator)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(dpPurchaseEndTime, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
									.addGap(10,10,10)
									.addComponent(btnSearch)
				))
							
							.addGap(0, 130, Short.MAX_VALUE)
			))
					.addContainerGap())
			);
			topPanelLayout.setVerticalGroup(
					topPanelLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(topPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(btnExactSearch, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
						.addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(btnSearch,  GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addGroup(topPanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(cmbStatus, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(lblPurchaseTitle, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(lblPurchaseSeparator, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(dpPurchaseEndTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
						.addComponent(dpPurchaseBeginTime, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(exactSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					)
			);

			add(topPanel, BorderLayout.PAGE_START);


			tbAllocationList = new JSumPageTable<CompanySettlement>() {
				CompanySettlement sumData;
				@Override
				public CompanySettlement getSumData() {
					// Created on demand so the sum row is never null before the first query
					// returns totals.
					if (sumData == null) {
						sumData = new CompanySettlement();
					}
					return sumData;
				}
				// Indexed by status. formateData returns early for status 0 and below, so only
				// entries 1 and 2 are used.
				String[] htmlText={"<html><span style=\"color:orange;\">%s</span></html>","<html><span style=\"color:green;\">%s</span></html>","<html><span style=\"color:red\">%s</span></html>","<html><span style=\"color:green\">%s</span></html>"};
				@Override
				public List<CompanySettlement> getData(Pages<?> page) {
					// While StockListPanel.isInit() is true, an empty list is returned without
					// querying.
					if (StockListPanel.isInit()) {
						return new ArrayList<>();
					}
					List<CompanySettlement> list =  StockSynchronized.findCompanySettlementList(page);
					// Totals are replaced only when the page carries an amount. Otherwise the
					// previous sum row stays.
					if(page.getAmount()!=null) {
						sumData=(CompanySettlement) page.getAmount();
					}
					return list;
				}
				
				@Override
				protected int[] getColumnWidth() {
					// Eleven widths, one per column name and row cell. Change all three together.
					int[] columnWidth = {160,160,160,120,80,120,120,120,140,120,140};
					return columnWidth;
				}
				
				@Override
				protected String[] getRowData(CompanySettlement e) {
					// Cell order must match getColumnNames. statusText is indexed directly by the
					// status value.
					return formateData(e.getStatus(),new String[] { e.getWaterCode(),e.getShopName(),e.getCompanyName(),Utils.formatAmount(e.getTotalAmount()),Utils.formatAmount(e.getTotalFreightCharge()),statusText[e.getStatus()],e.getRemark()
						,e.getCreateEmployeeName(),e.getCreateTime(),e.getReviewEmployeeName(),e.getReviewTime()});
				}
				// colours every non-empty cell by status (1 and 2 only); other statuses stay plain
				private String[] formateData(Integer status, String[] datas){
					if (status==null||status<=0||status>2){
						return datas;
					}
					for (int i = 0; i < datas.length; i++) {
						// Empty cells and cells already starting with "<html>" are left alone, so
						// a second pass never nests the markup.
						if(!Utils.isEmpty(datas[i])&&!datas[i].startsWith("<html>")){
							// For example, status 1 and "A01" give "<html><span
							// style=\"color:green;\">A01</span></html>".
							datas[i]=String.format(htmlText[status], datas[i]);
						}
					}
					return datas;
				}

				@Override
				protected String[] getColumnNames() {
					String[] columnNames = new String[] {"业务单号","门店","供应商名称","已付金额","免付金额","状态","备注","制单人","制单日期","审核人","审核日期"};
					return columnNames;
				}
				
			};
			txtWaterCode.setName("waterCode");
			cmbStatus.setName("status");
			cmbPurchaseEmployeeId.setName("purchaseEmployeeId");
			dpPurchaseBeginTime.setName("beginTime");
			dpPurchaseEndTime.setName("endTime");
			cmbReviewEmployeeId.setName("reviewEmployeeId");
			dpReviewBeginTime.setName("reviewBeginDate");
			dpReviewEndTime.setName("reviewEndDate");
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);
			add(tbAllocationList.getConentPanel(), BorderLayout.CENTER);

			JScrollPane scrollPane = orderItemTable.getJScrollPane();
			// Height is 200 times the vertical scale, so a scale of 1.5 gives 300 pixels.
			scrollPane.setPreferredSize(new Dimension(200, (int) (200.0F * MainFrame.getScaleY())));
			add(scrollPane, BorderLayout.SOUTH);
			bindListener();
		}
		
	}

}

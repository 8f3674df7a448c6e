package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.type.StockLossType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.KeyboardDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AddDateTimeDialog;
import com.hd.supermarket.view.dialog.BatchEditPriceDialog;
import com.hd.supermarket.view.dialog.PermissionCheckDialog;
import com.hd.supermarket.view.dialog.SelectStockOrderDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

public class StockEditPanel extends JPanel implements ILoad {
	public static final String COMPONENT_NAME = StockEditPanel.class.getSimpleName();
	private static ShopEntity userShop;

	private volatile boolean isUpdateComboBoxBatchEditPriceItem = false;

	private volatile boolean saveBatchEditPriceTypeConfig = true;

	private static Timer timerFoucus;

	private static Timer timerInput;

	private PageInfo<GoodsDto> goodsPageInfo;
	protected JComboBox<JOption> comboBoxStockType;
	private JComboBox<JOption> comboBoxBatchEditPrice;
	
	private JLabel lblHandleEmployee;
	private JLabel lblHandleEmployeeTitle;

	private JLabel lblWarehouseKeeperTitle;
	private JLabel lblWarehouseKeeper;
	
	private JButton btnNewOrder;
	private JButton btnReport;
	private JButton btnImport;
	private JToggleButton btnEditNumber;
	private JToggleButton btnCompanyFilter;
	
	protected JButton btnConfirmSave;
	protected JRButton btnConfirmPrint;
	protected JButton btnConfirmReview;
	protected JButton btnConfirmRe;
	
	protected JPlaceholderText txtSearch;
	protected JLabel lblKeyboard;
	
	protected StockOrderPanel stockOrderPanel;

	protected JPanel companyPanel;
	private JLabel lblCompany;
	private JLabel lblCompanyHistory;
	private JLabel lblAddNewCompany;
	private JLabel lblPurchaseTime;
	
	protected JPanel shopPanel;
	protected JPanel userShopPanel;
	
	private JLabel lblDeleteRemark;
	
	protected JPanel waterCodePanel;
	protected JPanel remarkPanel;
	
	private JComboBox<JOption> comboBoxStockLossType;

	private KeyListener keyListener;

	private KeyboardDialog keyboardDialog;

	protected ActionListener actionListener;

	protected static StockType stockType;

	protected void bindListener() {
		lblCompanyHistory.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (Utils.ONE.equals(getOrderInfoDto().getStatus())) {
					return;
				}
				
				// A click does nothing once the order status equals Utils.ONE. Otherwise the
				// picked history order has its water code blanked and its batch price type and
				// sales percent copied onto the current order before addOrder merges the two.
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
				// The filter state is saved as "true" or "false" before the refresh, so the
				// refreshed list reads the new setting.
				ConfigProperties.setString(ConfigProperties.KEY_STOCK_COMPANY_FILTER, String.valueOf(btnCompanyFilter.isON()));
				refresh("");
			}
		});
		
		comboBoxBatchEditPrice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every guard here returns before updateStep, so review mode, programmatic
				// selection changes and non-wholesale types leave the order unchanged.
				if (isReview()) {
					return;
				}
				
				if (isUpdateComboBoxBatchEditPriceItem) {
					return;
				}
				
				if (!isWholesale()) {
					return;
				}
				
				stockOrderPanel.getOrderInfoDto().updateStep();
				
				ThreadTool.instance().execute(() -> {
					// 仅当选择了零售折扣(值为6)时弹出折扣对话框
					if (!comboBoxBatchEditPrice.getSelectItemStringValue().equals("6")) {
						return;
					}
					// 零售折扣
					BatchEditPriceDialog.loadDialog(MainFrame.getInstance(), "零售折扣", stockOrderPanel.getOrderInfoDto().getSalesPricePercent(), text -> {
						if (Common.isWholesale(stockType)) {
							// The typed value is cut to an int and bounded between zero and the
							// configured maximum discount before the permission check. The check
							// therefore sees the same percent that will be stored.
							BigDecimal value = new BigDecimal(text.intValue());
							value = Utils.range(BigDecimal.ZERO, value, ConfigProperties.getMaxDiscount());
							// 验证权限
						    if (!PermissionCheckDialog.loadDialog(Session.currentSession().getUserThrones(), UserThronesEntity::checkDiscount, value, null)) {
							    return;
						    }
							
							// The bounded value replaces the typed one, so the stored percent and
							// the logged remark match what was authorised.
							text = value.intValue();
							
							String remark = stockType.getTitle() + " ";
							
							remark += "零售折扣" + ":" + text + "%";
							GetSqlite.getInstance().getOperateLogService().orderOperate("整单折扣", SalesPanel.getInstance().getAuthorizerId(), remark);
							// The authoriser is cleared after logging, so the next discount needs
							// a fresh permission check.
							SalesPanel.getInstance().clearAuthorizer();// 将权限清空
						}
						
						stockOrderPanel.getOrderInfoDto().setSalesPricePercent(text);
						
						// The combo item is updated before its selected value is read back as the
						// batch price type.
						updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
						stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(Integer.valueOf(comboBoxBatchEditPrice.getSelectItemStringValue()));
						stockOrderPanel.batchUpdatePrice(userShop.getId(), true);
						
						// The percent is written to the config file only while
						// saveBatchEditPriceTypeConfig is true. Otherwise it stays on this order
						// alone.
						if (saveBatchEditPriceTypeConfig) {
							ConfigProperties.setString(ConfigProperties.KEY_SALES_PRICE_PERCENT, stockOrderPanel.getOrderInfoDto().getSalesPricePercent().toString());
						}
						refresh("");
					}, () -> {
						// This raises the guard so that the index change below is ignored by both
						// combo listeners. The selection then falls back to the order's current
						// batch price type.
						isUpdateComboBoxBatchEditPriceItem = true;
						comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());
						updateComboBoxBatchEditPriceItem(comboBoxBatchEditPrice);
						
						stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(Integer.valueOf(comboBoxBatchEditPrice.getSelectItemStringValue()));
						stockOrderPanel.batchUpdatePrice(userShop.getId(), false);
						refresh("");
					});
				});
			}
		});

		comboBoxBatchEditPrice.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isUpdateComboBoxBatchEditPriceItem) {
					return;
				}
				
				// In review mode the user's pick is reverted to the order's value. The guard is
				// held around the revert so this listener does not handle its own change.
				if (isReview()) {
					isUpdateComboBoxBatchEditPriceItem = true;
					comboBoxBatchEditPrice.setSelectedIndex(stockOrderPanel.getOrderInfoDto().getBatchEditPriceType());// 恢复选择的值
					isUpdateComboBoxBatchEditPriceItem = false;
					return;
				}
				
				if (!isWholesale()) {
					return;
				}
				
				// An ItemListener gets a DESELECTED event and a SELECTED event for one change, so
				// prices are recalculated only once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					stockOrderPanel.getOrderInfoDto().updateStep();

					stockOrderPanel.getOrderInfoDto().setBatchEditPriceType(((JOption) e.getItem()).getIntValue());

					if (saveBatchEditPriceTypeConfig) {
						ConfigProperties.setString(ConfigProperties.KEY_BATCH_EDIT_PRICE_TYPE, stockOrderPanel.getOrderInfoDto().getBatchEditPriceType().toString());
					}
					stockOrderPanel.batchUpdatePrice(userShop.getId(), true);
					refresh("");
				}
			}
		});

		lblKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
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
				if (Utils.isNotEmpty(lblPurchaseTime.getText())) {
					// The purchase time can be edited only while the label has text and the order
					// status is not above zero.
					if (Utils.greaterZero(stockOrderPanel.getOrderInfoDto().getStatus())) {
						return;
					}
					
					AddDateTimeDialog.loadDialog(getPurchaseTime(), dateStr -> {
						stockOrderPanel.getOrderInfoDto().setPurchaseTime(dateStr);
						stockOrderPanel.getOrderInfoDto().setCreateTime(dateStr);
						
						String purchaseTime = getPurchaseTime();
						// Text starting with "20" is treated as a date-time and only the part
						// before the first space is shown. Any other text is shown whole.
						lblPurchaseTime.setText(purchaseTime.startsWith("20") ? (purchaseTime.split(" ")[0]) : purchaseTime);
					});
				}
			}
		});
		
		btnEditNumber.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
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
				// Reservation-sales orders take no water code from this panel.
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
		
		comboBoxStockLossType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isReview()) {
					return;
				}
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					JOption option = (JOption) e.getItem();
					if (Utils.isNotEmpty(option.getStringValue())) {
						stockOrderPanel.getOrderInfoDto().setStockLossType(StockLossType.valueOf(option.getStringValue()));
					}else {
						stockOrderPanel.getOrderInfoDto().setStockLossType(null);
					}
					
					if (stockOrderPanel.getOrderInfoDto().getOrderItems() != null) {
						// Overflow makes every effective count positive. Any other loss type,
						// including none, makes it negative. For example, 3 becomes -3 for a loss,
						// and -3 becomes 3 for overflow.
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
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The type change is deferred until the combo event has finished, and then the
					// panel is reloaded. stockType is static, so every instance sees the new type.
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
		
		// This shares the first mouse listener of lblHandleEmployee. It relies on the listener
		// added just above being at index 0.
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
		
		// This shares the first mouse listener of lblWarehouseKeeper, the one added just above.
		lblWarehouseKeeperTitle.addMouseListener(lblWarehouseKeeper.getMouseListeners()[0]);

		// 快捷键
		keyListener = new KeyListener() {

			private boolean isActive = false;
			private boolean isOperationButtonFullPanel = false;// 是否是操作按钮面板

			// '、' is mapped to the same key code as '\\', so both characters act as the backslash
			// hotkey.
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

			// Operator characters typed into a text field are blanked to '\0', so they act as
			// hotkeys and are not inserted as text.
			public void keyTyped(KeyEvent e) {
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
				// isActive is set by keyPressed. The hotkey runs only for a release whose press
				// this listener did not see, and the flag is reset after every release.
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
				switch (e.getKeyCode()) {
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_SUBTRACT:
				case KeyEvent.VK_DIVIDE:
				case KeyEvent.VK_F3:
				case KeyEvent.VK_DELETE:
					stockOrderPanel.showSelectedItem();
					break;
				}
				if ((e.getSource() == txtSearch) && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
					doSearchAction();
				}
				// In scan mode, pressing Up in the search box moves focus to the quantity field of
				// the selected item.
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
				// Each edit restarts the 500 ms timer, so only the last edit of a burst reloads
				// the goods list, starting again from page 1.
				int delay = 500;// 延迟500毫秒
				ActionListener taskPerformer = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// A Swing Timer repeats by default, so it is stopped at its first firing
						// to make it run once.
						if (timerInput != null) {
							timerInput.stop();
						}// 暂停该定时器
						if (goodsPageInfo != null)
							goodsPageInfo.setPageNum(1);
						updateCommodityPanel();
					}
				};

				if (timerInput != null) {
					timerInput.stop();// 暂停该定时器(如果有)
				}
				
				// In scan mode typing starts no timer, and the search runs only on Enter.
				if (!StockType.checkShowStockScan(stockType)) {
					timerInput = new Timer(delay, taskPerformer);
					timerInput.start();
				}
			}
		});
		
		// 采购搜索框失去焦点,需要立即获取到焦点
		int delay = 1000;// 延迟1000毫秒
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (MainFrame.getInstance().isActive()) {
					txtSearch.requestFocusInWindow();
				}
			}
		};
		
		// The timer is static, so an earlier focus timer is stopped before a new one is made when
		// this method runs again.
		if (timerFoucus != null) {
			timerFoucus.stop();// 暂停该定时器(如果有)
		}
		
		// This timer keeps repeating. Every second it pulls focus back to the search box while the
		// main frame is active, except in scan mode.
		if (!StockType.checkShowStockScan(stockType)) {
			timerFoucus = new Timer(delay, taskPerformer);
			timerFoucus.start();
		}
	}
}

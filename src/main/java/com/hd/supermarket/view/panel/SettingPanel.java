/*
 * Builds the settings screen: a left-flowing column of titled row panels, each holding icon
 * buttons, chosen from the current session's user identity, permission flags, version flag and
 * shop registration state. initComponents fills an insertion-ordered map from heading text to
 * button descriptors, then turns each key into one row panel. Each descriptor is a label, a button
 * name and an icon file name. One shared action listener switches on that name: some names open
 * dialogs or run actions, and every other name is passed to MainPanel as a panel name. Because the
 * panel is a lazily built singleton, its buttons reflect the session as it was at first
 * construction.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.AllinPaySetDialog;
import com.hd.supermarket.view.dialog.BichengPaySetDialog;
import com.hd.supermarket.view.dialog.ClearDataDialog;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.DevicePaySetDialog;
import com.hd.supermarket.view.dialog.LeshuaPaySetDialog;
import com.hd.supermarket.view.dialog.MobilePaySetDialog;
import com.hd.supermarket.view.dialog.OrderUploadDialog;
import com.hd.supermarket.view.dialog.PasswordDialog;
import com.hd.supermarket.view.dialog.PhoneCheckDialog;
import com.hd.supermarket.view.dialog.SMSRechargeDialog;
import com.hd.supermarket.view.dialog.SaobeiInfoDialog;
import com.hd.supermarket.view.dialog.SuixingPaySetDialog;
import com.hd.supermarket.view.dialog.UnionPaySetDialog;
import com.hd.supermarket.view.dialog.UserErrorDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

public class SettingPanel extends JPanel {

	/**
	 * Built by the first getInstance call and reused afterwards, so initComponents runs only once
	 * per process.
	 */
	private static SettingPanel instance;

	public static final String COMPONENT_NAME = SettingPanel.class.getSimpleName();

	/**
	 * Shared resting background for the panel and every button; the hover listener restores
	 * buttons to exactly this color when the mouse leaves.
	 */
	private static Color btnBColor = Utils.RGB(245);

	/**
	 * Button and heading captions. Each one is copied into element 0 of a descriptor array and
	 * shown as button text or used as a map key for a row title.
	 */
	private static String shopCommodity = "商品配置";

	private static String shopCategory = "商品类别";

	// 基础管理
	private static String employeeFile;

	private static String labelDesign;

	private static String labelPrint;

	private static String printer;

	// 设备管理
	private static String checkoutDevice;

	private static String electronicScale;

	// 系统功能
	private static String resetPassword;

	private static String operationLog;

	private static String menuConfig;

	private static String sunlogin;

	private static String messageLog;

	// 收银设置
	private static String checkoutSetting;

	private static String scanPay;

	private static String payApplication;

	private static String payRecord;

	private static String commodityLocation;

	private static String dataDump;

	private static String promotionPlan;

	private static String discountPlan;

	private static String shopManagement;

	private static String printerManagement;

	private static String deviceManagement;

	private static String systemFunction;

	private static String checkoutManagement;

	private static String priceManagement;

	private static String paymentManagement = "在线支付";

	// 打印管理
	private static String printerManege = "打印管理";

	private static String printerTemplate = "打印模板";

	// 在线支付
	private static String saobeiPay = "扫呗设置";

	private static String leshuaPay = "乐刷设置";

	private static String mobilePay = "移动和包";

	private static String unionPay = "银联支付";

	private static String devicePay = "小草支付";

	private static String suixingPay = "随行付";

	private static String bichengPay = "必诚付";

	private static String allinPay = "通联支付";

	private static String barcodeStyle = "标签样式";

	private static String clearData = "清除数据";

	private static String softwareUpdate = "主动升级";

	private static String txtImport = "数据导入";

	// 品目档案
	private static String merchantCommodity = "商品档案";

	private static String currencyFile = "币种档案";

	private static String recycleBin = "回收站";

	private static String goodsImport = "导入";

	private static String stockColumnRank = "单据列排序";

	private static String commodityDefaultRank = "预设排序";

	private static String dataUpload = "数据上传";

	private static String peelWeight = "本地皮重";

	private static String SMSRecharge = "短信充值";
	
	private static String softUpdateLog ="升级日志";

	/**
	 * Protected rather than private, but callers inside the view are expected to go through
	 * getInstance so the button set is built once.
	 */
	protected SettingPanel() {
		this.setName(COMPONENT_NAME);
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		initComponents();
		this.setBackground(Utils.RGB(245));
	}

	/**
	 * Reads the session's user, permission entity and shop entity without null checks, so all
	 * three must already be loaded when the panel is first built. Only a null identity is
	 * tolerated, and it falls back to 5, the most restricted branch.
	 */
	private void initComponents() {
		Map<String, String[][]> contentValue = new LinkedHashMap<>();
		// A null identity is treated as 5, so a user without an identity gets only the print,
		// device and reduced system rows.
		Integer identity = Session.currentSession().getUser().getIdentity();
		if (identity == null) {
			identity = 5;
		}

		UserThronesEntity entity = Session.currentSession().getUserThrones();
		// Permission flags, each compared with Utils.ONE below, which only matters for identity 2.
		// A null flag counts as not granted, because equals on a constant never matches null.
		Integer archivesGoodsView = entity.getArchivesGoodsView();
		Integer archivesUserView = entity.getArchivesUserView();
		Integer categoryGoodsView = entity.getCategoryGoodsView();

		// Descriptors are built up front and added to lists conditionally, so the order of the add
		// calls, not the declaration order, decides button order within a row.
		List<String[]> systemBtnValuesList = new ArrayList<>();
		String[] resetPassword = {SettingPanel.resetPassword, "updatePassword", "reset_password.png"};
		String[] operationLog = {SettingPanel.operationLog, "OperateLogPanel", "operation_log.png"};
		String[] clearData = {SettingPanel.clearData, "clearData", "clearData.png"};
		String[] softwareUpdate = {SettingPanel.softwareUpdate, "softwareUpdate", "softwareUpdate.png"};
		// Besides action keys, element 1 can be a panel's COMPONENT_NAME. The default switch
		// branch then hands it to MainPanel.changePanel, so it must match the name that panel
		// registers under.
		String[] softUpdateLog = {SettingPanel.softUpdateLog ,SoftLogPanel.COMPONENT_NAME  ,"soft-update-log.png" };
		String[] SMSRecharge = {SettingPanel.SMSRecharge, "SMSRecharge", "SMSRecharge.png"};
		String[] dataUpload = {SettingPanel.dataUpload, "orderDateUpload", "dataUpload.png"};

		// 基础管理
		List<String[]> basisBtnValueList = new ArrayList<>();
		String[] merchantCommodity = {SettingPanel.merchantCommodity, MerchantCommodityPanel.COMPONENT_NAME,
				"merchant_commodity.png"};
		String[] shopCommodity = {SettingPanel.shopCommodity, ShopCommodityPanel.COMPONENT_NAME, "shop_commodity.png"};
		String[] recycleBin = {SettingPanel.recycleBin, MerchantCommodityRecyclePanel.COMPONENT_NAME, "recycle_bin.png"};
		String[] commodityDefaultRank = {SettingPanel.commodityDefaultRank, CommodityDefaultRankPanel.COMPONENT_NAME,
				"rank.png"};
		String[] employeeFile = {SettingPanel.employeeFile, EmployeePanel.COMPONENT_NAME, "employee_file.png"};
		String[] shopCategory = {SettingPanel.shopCategory, ShopCategoryPanel.COMPONENT_NAME, "label_design.png"};
		String[] currencyFile = {SettingPanel.currencyFile, MoneyCategoryPanel.COMPONENT_NAME, "currency_file.png"};

		basisBtnValueList.add(merchantCommodity);
		// In the non-formal version, the shop commodity button is left out of both the full list
		// and the identity 2 permission list further down.
		if (Session.currentSession().isFormalVersion()) {
			basisBtnValueList.add(shopCommodity);
		}
		basisBtnValueList.add(recycleBin);
		basisBtnValueList.add(commodityDefaultRank);
		basisBtnValueList.add(employeeFile);
		basisBtnValueList.add(shopCategory);
		basisBtnValueList.add(currencyFile);

		// 打印管理
		List<String[]> printBtnValueList = new ArrayList<>();
		String[] printerManeges = {SettingPanel.printerManege, PrinterSettingPanel.COMPONENT_NAME, "printerManage.png"};
		String[] printerTemplate = {SettingPanel.printerTemplate, PrintTemplatePanel2.COMPONENT_NAME,
				"printTemplate.png"};
		String[] barcodeStyle = {SettingPanel.barcodeStyle, PrintLabelTemplatePanel.COMPONENT_NAME, "barcodeStyle.png"};
		printBtnValueList.add(printerManeges);
		printBtnValueList.add(printerTemplate);
		printBtnValueList.add(barcodeStyle);
		String[][] printBtnValues = printBtnValueList.toArray(new String[printBtnValueList.size()][3]);

		// 设备管理
		List<String[]> deviceBtnValueList = new ArrayList<>();
		String[] checkoutDevice = {SettingPanel.checkoutDevice, CheckoutEquipmentPanel.COMPONENT_NAME,
				"checkout_device.png"};
		String[] electronicScale = {SettingPanel.electronicScale, ElectronicScalePanel.COMPONENT_NAME,
				"electronic_scale.png"};
		deviceBtnValueList.add(checkoutDevice);
		deviceBtnValueList.add(electronicScale);
		String[][] deviceBtnValues = deviceBtnValueList.toArray(new String[deviceBtnValueList.size()][3]);

		// Identity 5 stops here with three rows, and its system row has only password reset and
		// data upload. All other identities take the else branch and also get cashier and payment
		// rows.
		if (Integer.valueOf(5).equals(identity)) {
			systemBtnValuesList.add(resetPassword);
			systemBtnValuesList.add(dataUpload);
			String[][] systemBtnValues = systemBtnValuesList.toArray(new String[systemBtnValuesList.size()][3]);
			contentValue.put(printerManege, printBtnValues);
			contentValue.put(deviceManagement, deviceBtnValues);
			contentValue.put(systemFunction, systemBtnValues);
		} else {
			systemBtnValuesList.add(resetPassword);
			systemBtnValuesList.add(operationLog);
			systemBtnValuesList.add(dataUpload);
			systemBtnValuesList.add(SMSRecharge);
			// Identity 2 gets a commodity row built only from the permission flags that equal 1;
			// for example, with only categoryGoodsView set, the row holds just the category
			// button. If no flag is set, the row is never added at all.
			if (Utils.TWO.equals(identity)) {
				List<String[]> merchantValueList = new ArrayList<>();
				if (Utils.ONE.equals(archivesGoodsView)) {
					merchantValueList.add(merchantCommodity);
					if (Session.currentSession().isFormalVersion()) {
						merchantValueList.add(shopCommodity);
					}
					merchantValueList.add(recycleBin);
					merchantValueList.add(commodityDefaultRank);
				}
				if (Utils.ONE.equals(archivesUserView)) {
					merchantValueList.add(employeeFile);
				}
				if (Utils.ONE.equals(categoryGoodsView)) {
					merchantValueList.add(shopCategory);
				}
				if (Utils.isNotEmpty(merchantValueList)) {
					String[][] merchantValues = merchantValueList.toArray(new String[merchantValueList.size()][3]);
					contentValue.put(shopManagement, merchantValues);
				}
			} else {
				String[][] basisBtnValues = basisBtnValueList.toArray(new String[basisBtnValueList.size()][3]);
				contentValue.put(shopManagement, basisBtnValues);
				systemBtnValuesList.add(clearData);
				systemBtnValuesList.add(softwareUpdate);
			}
			// Added after the branch, so for every identity except 5 the upgrade log button is
			// always last in the system row.
			systemBtnValuesList.add(softUpdateLog);
			String[][] systemBtnValues = systemBtnValuesList.toArray(new String[systemBtnValuesList.size()][3]);

			// 收银设置
			List<String[]> checkBtnValuesList = new ArrayList<>();
			String[] checkoutSetting = {SettingPanel.checkoutSetting, "CheckoutSettingPanel", "checkout_setting.png"};
			String[] stockColumnRank = {SettingPanel.stockColumnRank, StockColumnSelectPanel.COMPONENT_NAME,
					"column.png"};
			String[] promotionPlan = {SettingPanel.promotionPlan, FoodPromotionPanel.COMPONENT_NAME,
					"promotion_plan.png"};
			String[] peelWeight = {SettingPanel.peelWeight, PeelWeightPanel.COMPONENT_NAME, "peel_weight.png"};
			checkBtnValuesList.add(checkoutSetting);
			checkBtnValuesList.add(stockColumnRank);
			checkBtnValuesList.add(promotionPlan);
			checkBtnValuesList.add(peelWeight);
			String[][] checkBtnValues = checkBtnValuesList.toArray(new String[checkBtnValuesList.size()][4]);

			// 在线支付
			ArrayList<String[]> priceBtnValuesList = new ArrayList<>();
			String[] saobeiPay = {SettingPanel.saobeiPay, "saobeiPaySetting", "saobei.png"};
			String[] leshuaPay = {SettingPanel.leshuaPay, "leshuaPaySetting", "leshua.png"};
			String[] mobilePay = {SettingPanel.mobilePay, "mobilePaySetting", "mobile-pay.png"};
			String[] unionPay = {SettingPanel.unionPay, "unionPaySetting", "union-pay.png"};
			String[] devicePay = {SettingPanel.devicePay, "devicePaySetting", "grass-pay.png"};
			String[] suixingPay = {SettingPanel.suixingPay, "suixingSetting", "suixing_pay.png"};
			String[] bichengPay = {SettingPanel.bichengPay, "bichengSetting", "bicheng_pay_40.png"};
			String[] allinPay = {SettingPanel.allinPay, "allinSetting", "allin_pay.png"};

			// This payment button is added unconditionally, so the payment row always holds at
			// least one button whenever it exists.
			priceBtnValuesList.add(suixingPay);
			Integer freeRegister = Session.currentSession().getShopEntity().getFreeRegister();
			// The other payment providers are offered only when the shop's freeRegister value
			// equals Utils.ZERO. A null or any other value leaves just the first button.
			if (Utils.ZERO.equals(freeRegister)) {
				if (Session.currentSession().isFormalVersion()) {
					priceBtnValuesList.add(saobeiPay);
					priceBtnValuesList.add(leshuaPay);
					priceBtnValuesList.add(mobilePay);
					priceBtnValuesList.add(unionPay);
					priceBtnValuesList.add(devicePay);
					priceBtnValuesList.add(bichengPay);
					priceBtnValuesList.add(allinPay);
				} else {
					// In the non-formal version, a single extra provider is shown only when the
					// configured domain URL contains a fixed host string. A null URL here would
					// throw, so the config must always supply one.
					String domainNameUrl = ConfigProperties.getDomainNameUrl();
					if (domainNameUrl.contains("pay.vendor.example")) {
						priceBtnValuesList.add(saobeiPay);
					}
				}
			}
			String[][] priceBtnValues = priceBtnValuesList.toArray(new String[priceBtnValuesList.size()][3]);

			contentValue.put(printerManege, printBtnValues);
			contentValue.put(deviceManagement, deviceBtnValues);
			contentValue.put(systemFunction, systemBtnValues);
			contentValue.put(checkoutManagement, checkBtnValues);
			contentValue.put(paymentManagement, priceBtnValues);
		}

		Dimension panelSize = new Dimension(1024, 110);
		FlowLayout panelLayout = new FlowLayout(FlowLayout.LEFT, 10, 20);
		Dimension lblSize = new Dimension(130, 70);
		Font lblFont = FontConfig.boldFont;
		Dimension btnSize = new Dimension(85, 70);
		MouseListener btnMouse = new ButtonMouseListener();
		ActionListener btnAction = new ButtonActionListener();
		// LinkedHashMap keeps insertion order, so rows appear in the order the put calls ran. A
		// repeated key replaces the earlier value, so equal keys yield a single row.
		for (String key : contentValue.keySet()) {
			JPanel panel = new JPanel();
			panel.setPreferredSize(panelSize);
			panel.setBorder(App.Swing.BOMMON_BORDER);
			panel.setOpaque(false);
			panel.setLayout(panelLayout);

			JLabel lbl = new JLabel(key);
			lbl.setFocusable(false);
			lbl.setFont(lblFont);
			lbl.setPreferredSize(lblSize);
			panel.add(lbl);
			for (String[] btnVal : contentValue.get(key)) {
				JButton btn = new JButton(btnVal[0]);
				btn.setName(btnVal[1]);
				// Icons are loaded from the classpath by appending element 2 to a fixed folder
				// path, so every descriptor's file name must exist there as a resource.
				btn.setIcon(new ImageIcon(getClass().getResource("/images/setting_panel_button_logo/".concat(btnVal[2]))));
				btn.setHorizontalTextPosition(SwingConstants.CENTER);
				btn.setVerticalAlignment(SwingConstants.CENTER);
				btn.setVerticalTextPosition(SwingConstants.BOTTOM);
				btn.setPreferredSize(btnSize);
				btn.setBorderPainted(false);
				btn.setFocusable(false);
				// Paint settings and a fixed background make buttons look flat, with hover color
				// changes as the only visual feedback.
				btn.setBorder(null);
				btn.setOpaque(true);
				btn.setBackground(btnBColor);
				btn.setFont(FontConfig.basicFont);
				// The same listener instances are shared by all buttons; they tell buttons apart
				// only through the event source's name.
				btn.addActionListener(btnAction);
				btn.addMouseListener(btnMouse);
				panel.add(btn);
			}
			add(panel);
		}
	}

	class ButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Dispatch relies on JButton.getName returning element 1 of the descriptor that
			// created the button; the switch falls to the default branch for panel names.
			JButton source = (JButton) e.getSource();
			switch (source.getName()) {
				case "updatePassword":
					// Identity 1 must first pass the phone check for the user's mobile number with
					// mode 2; the password dialog opens only if that check returns true.
					Integer identity = Session.currentSession().getUser().getIdentity();
					if (Utils.ONE.equals(identity)) {
						if (PhoneCheckDialog.loadDialog(Session.currentSession().getUser().getMobile(), 2)) {
							PasswordDialog.loadNumberDialog(Session.currentSession().getUser());
						}
					} else {
						PasswordDialog.loadNumberDialog(Session.currentSession().getUser());
					}
					break;

				case "saobeiPaySetting":
					SaobeiInfoDialog.loadDialog();
					break;

				case "leshuaPaySetting":
					LeshuaPaySetDialog.loadDialog();
					break;

				case "mobilePaySetting":
					MobilePaySetDialog.loadDialog();
					break;

				case "unionPaySetting":
					UnionPaySetDialog.loadDialog();
					break;

				case "devicePaySetting":
					DevicePaySetDialog.loadDialog();
					break;

				case "suixingSetting":
					SuixingPaySetDialog.loadDialog();
					break;

				case "bichengSetting":
					BichengPaySetDialog.loadDialog();
					break;
				case "allinSetting":
					AllinPaySetDialog.loadDialog();
					break;

				case "clearData":
					ClearDataDialog.loadDialog();
					break;

				case "softwareUpdate":
					// Looks up the stored version property by the enum constant's string form,
					// then lowers it by one. For example, stored 250 becomes 249, while a parsed
					// value of 0 is replaced by 240.
					String currentYpyunVersion = String.valueOf(DBProps.CURRENT_YPYUN_VERSION);
					String version = GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(currentYpyunVersion);
					Integer versionInt = Utils.parseInteger(version);
					if(versionInt==0){
						versionInt=240;
					}else {
						versionInt = versionInt -1;
					}
					// The lowered value is written both to the local database property and to the
					// config file's version name, and the last-update time is set to now, so both
					// stores agree before restart.
					GetSqlite.getInstance().getDatebaseMapper().updateBDPropByName(currentYpyunVersion,
							String.valueOf(versionInt));

					ConfigProperties.setString(ConfigProperties.VERSION_NAME, String.valueOf(versionInt));
					ConfigProperties.setString(ConfigProperties.LAST_UPDATE_TIME, DateUtils.nowDateTime());
					// 软件重启
					boolean show = ConfirmDialog.show("设置成功，确定马上重启软件生效");
					// Declining the confirmation keeps the new version values but does not
					// restart, so they apply only on the next launch.
					if (show) {
						// The operation log entry and the message-queue close must run before
						// System.exit, because nothing after exit executes. The user id must be
						// non-null, since it is unboxed with intValue.
						GetSqlite.getInstance().getOperateLogService().insertOperate(9, "主动升级", Session.currentSession().getUserId().intValue(),
								null,
								String.format("%s版本的升级", versionInt));
						RabbitService.getInstance().close();
						UserErrorDialog.start();
						System.exit(0);
					}
					break;

				case "SMSRecharge":
					SMSRechargeDialog.loadDialog();
					break;

				case "orderDateUpload":
					OrderUploadDialog.loadDialog();
					break;

				case "txtImport":
					doTxtImport();
					break;

				case "sunLogin":
					// Candidate launcher locations are tried in array order: desktop shortcuts
					// under the home directory first, then fixed install paths, then a copy under
					// the application's own folder.
					String homePath = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
					String[] softwarePath = {
							homePath.concat("\\向日葵.lnk"),
							homePath.concat("\\向日葵控制端.lnk"),
							"D:\\Program Files (x86)\\Oray\\SunLogin\\SunloginClient\\SunloginClient.exe",
							"C:\\Program Files (x86)\\Oray\\SunLogin\\SunloginClient\\SunloginClient.exe",
							"D:\\Program Files (x86)\\SunLogin\\SunloginClient\\SunloginClient.exe",
							"C:\\Program Files (x86)\\SunLogin\\SunloginClient\\SunloginClient.exe",
							"D:\\Program Files\\SunLogin\\SunloginClient\\SunloginClient.exe",
							"C:\\Program Files\\SunLogin\\SunloginClient\\SunloginClient.exe",
							FileUtils.absolutePath + "\\SunloginClient\\SunloginClient8.1.exe"
					};
					for (String path : softwarePath) {
						File programFile = new File(path);
						// The first path that names an existing regular file is opened, and the
						// return leaves the handler, so the not-found message shows only when
						// every candidate fails.
						if (programFile.isFile()) {
							Common.openFile(programFile.getAbsolutePath());
							return;
						}
					}
					MessageDialog.show(MessageConstant.MSG_SUNLOGINCLIENT_IS_NOT_FIND);
					break;

				default:
					// Any name not listed above is treated as a panel name, which covers every
					// button whose descriptor used a COMPONENT_NAME.
					MainPanel.getInstance().changePanel(source.getName());
					break;
			}
		}
	}

	/**
	 * Shows an AWT load dialog titled for choosing the txt folder, owned by the main frame. The
	 * chosen file is not read here; the method only opens the dialog.
	 */
	private void doTxtImport() {
		FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "请选择txt所在文件夹", java.awt.FileDialog.LOAD);
		fileDialog.setVisible(true);
		fileDialog.setMultipleMode(false);
	}

	/**
	 * Hover feedback for the buttons: entering swaps in the shared selection color, and leaving
	 * restores btnBColor, the same color the buttons were built with.
	 */
	class ButtonMouseListener extends HoverMouseListener {
		@Override
		public void mouseEntered(MouseEvent e) {
			e.getComponent().setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.getComponent().setBackground(btnBColor);
		}
	}

	/**
	 * Lazy creation with no synchronization, so the first call should come from the Swing event
	 * thread, as the constructor builds components.
	 */
	public static SettingPanel getInstance() {
		if (instance == null) {
			instance = new SettingPanel();
		}
		return instance;
	}

}

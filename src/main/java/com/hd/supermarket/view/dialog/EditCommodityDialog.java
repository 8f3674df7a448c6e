/*
 * Builds a two-tab Swing dialog for editing one commodity and its package-unit rows, then saves
 * them together through the commodity service. The constructor loads the commodity (from the
 * remote service when it has a basics id), its package rows and the user's purchase-price
 * permission. The tabs come from contentPanel, and pack then fills every named input from the
 * commodity. Component names double as property names: pack reads values with
 * Common.getObjectValue and the save button writes them back with Common.setObjectValue, so a
 * renamed component stops loading and saving. The package table edits the shared
 * packageCommodityList in place, and loadDialog reports a successful save through the static
 * isReload flag.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.CommodityClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditCommodityDialog extends JBaseDialog {
	/**
	 * Static so that loadDialog can read the outcome after constructing the dialog; it is reset
	 * there and set to true only by a successful save.
	 */
	private static boolean isReload = false;

	private static final String COMPONENT_NAME = EditCommodityDialog.class.getSimpleName();
	private static final Logger log = LoggerFactory.getLogger(EditCommodityDialog.class);

	/**
	 * static 变量
	 */

	private static String title = "商品配置";

	private static String basicTitle = "基本信息";

	private static String packageUnitTitle = "包装单位";

	private static String addPackageCommodity = "新增规格";

	private static String delete = "删除";

	/**
	 * Column headers of the package table; the positions matter because isCellEditable, setValueAt
	 * and getRowData address columns by index, with the last column holding the delete button.
	 */
	private static String tableTitle = "条码,单位,规格,内装数,零售价,进货价,批发价,会员价,促销价,操作";

	/**
	 * Comma-separated label texts for the first column of the basic tab; createList0 picks them by
	 * index, so reordering the entries relabels fields.
	 */
	private static String basic = "商品编号,商品条码,商品名称,拼音简码,供应商,所属大类,所属小类,商品性质,单位,品牌,规格,产地";

	private static String config = "允许折扣,库存管理,启用商品,启用预设,积分抵现,允许积分,积分设置";

	private static String price = "零售价,进货价,批发价,会员价,促销价,提成,有效期,税率,备注";

	/**
	 * Mask shown instead of purchase prices when the user may not see them; setValueAt and the
	 * save handler treat it as "keep the existing value".
	 */
	private static String hide = "*";

	/**
	 * Gates most inputs, combo boxes and buttons; with operateType at its initial value of 1 this
	 * returns false.
	 */
	private boolean isEditable() {
		return operateType == 0;
	}

	/**
	 * Also decides whether the classify combo boxes get a blank first entry (value 1).
	 */
	int operateType = 1;

	private static Font font = FontConfig.basicFont;

	/**
	 * Preferred width of a single field in a two-component layout row.
	 */
	int width = 180;

	/**
	 * Standard row height in pixels, reused for labels, fields, combo boxes and buttons.
	 */
	int height = 35;

	/**
	 * Tab selected when the dialog opens: 0 is the basic tab, 1 the package-unit tab.
	 */
	int tabIndex = 0;

	/**
	 * 控件
	 */

	private JTabbedPane contentPanel;

	private JButton btnAddPackageCommodity;

	/**
	 * Decides whether the commission figure is money (index 0, value "0") or a percentage (index
	 * 1, value "1").
	 */
	JComboBox<JOption> comboBoxRateOrMoney;

	JTextField txtRetailPrice;

	JTextField txtPurchasingPrice;

	JTextField txtMemberPrice;

	JTextField txtPromotionPrice;
	
	JTextField txtCombinationPrice;

	JTextField txtIntegral;

	JLabel lblIntegral;
	
	JLabel  lblIntegralTips;
	/**
	 * Named inputs and labels collected in pack; findLableText and the save handler walk it, so
	 * both need pack to have run.
	 */
	List<Component> componentList;

	private JComboBox<JOption> comboBoxCompanyInfo;

	/**
	 * Whether purchase prices may be seen and edited; when false they show as the mask and are
	 * never written back.
	 */
	private boolean isCheckPurchase = false;

	/**
	 * 数据表格
	 ****/
	private JDataTable<Commodity> packageTable;

	/**
	 * Package rows shown in the table; the table reads this list directly and edits its elements
	 * in place, and the save sends them after the main commodity.
	 */
	private List<Commodity> packageCommodityList;

	private List<CompanyInfo> companyInfolist;

	private Commodity commodity;

	/**
	 * When the commodity has a positive basics id the remote copy replaces the one passed in and
	 * the dialog opens on the package tab; if that fetch fails the dialog is disposed before any
	 * component exists.
	 */
	protected EditCommodityDialog(String title, Commodity commodity, List<CompanyInfo> companyInfolist) {
		super(title);
		this.commodity = commodity;
		if (commodity.getBasicsId() != null && commodity.getBasicsId() > 0) {
			tabIndex = 1;
			ServiceResult<Commodity> result = GetSqlite.getInstance().getCommodityService()
					.selectRemoteCommodity(commodity.getBasicsId(), Session.currentSession().getShopId());
			// On failure the dialog is disposed and the constructor returns without building it.
			if (result.isFailure()) {
				MessageDialog.show(result.getMsg());
				dispose();
				return;
			}
			this.commodity = result.getResult();
		}
		// Keeps suppliers with status 0 plus the one already assigned to the commodity, so a
		// supplier with another status still shows for it; this filter uses the commodity passed
		// in, not the remote copy.
		if (companyInfolist != null) {
			this.companyInfolist = companyInfolist.stream()
					.filter(e -> e.getStatus() == 0 || (commodity.getSupplierId() != null
							&& e.getId().equals(commodity.getSupplierId().longValue())))
					.collect(Collectors.toList());
		}
		// A failed package lookup only shows the message and continues with an empty list, so the
		// dialog still opens.
		ServiceResult<List<Commodity>> packageResult = GetSqlite.getInstance().getCommodityService()
				.selectRemotePackageCommodity(this.commodity.getId());
		if (packageResult.isFailure()) {
			MessageDialog.show(packageResult.getMsg());
			packageCommodityList = new ArrayList<>();
		} else {
			packageCommodityList = packageResult.getResult();
		}
		// The user whose identity equals Utils.ONE always gets purchase-price access; anyone else
		// gets it only when their permission record's checkPurchase equals Utils.ONE.
		UserThronesEntity userThronesEntity = GetSqlite.getInstance().getUserThronesService()
				.selectThronesByUserId(Session.currentSession().getUserId());
		// 老板
		if (Utils.ONE.equals(Session.currentSession().getUser().getIdentity())) {
			isCheckPurchase = true;
		} else {
			isCheckPurchase = Utils.ONE.equals(userThronesEntity.getCheckPurchase());
		}
		// Runs only after commodity, supplier list, package list and permission are in place,
		// because building the panels reads all of them.
		initComponents();

	}

	@Override
	protected void initBtnPanelLayout() {
		super.initBtnPanelLayout();
		btnConfirm.setText(MessageConstant.TEXT_SAVE);
	}

	private JToggleButton createJToggleButton(String name) {
		JToggleButton button = new JToggleButton();
		button.setName(name);
		return button;
	}

	/**
	 * Builds the price column of the basic tab as rows of label plus input, with an optional
	 * trailing unit or selector; each input's name is the commodity property it maps to.
	 */
	private List<JComponent[]> createList1() {
		List<JComponent[]> list = new ArrayList<>();
		String[] lableText = price.split(",");
		JLabel lblretailPrice = createLable(lableText[0], Boolean.TRUE, "retailPrice");
		txtRetailPrice = createTextField("retailPrice", "0.00");
		list.add(createComponentArray(lblretailPrice, txtRetailPrice));

		JLabel lblpurchasingPrice = createLable(lableText[1], Boolean.FALSE, "purchasingPrice");
		txtPurchasingPrice = createTextField("purchasingPrice", "0.00");
		list.add(createComponentArray(lblpurchasingPrice, txtPurchasingPrice));

		JLabel lblcombinationPrice = createLable(lableText[2], Boolean.FALSE, "combinationPrice");
		txtCombinationPrice = createTextField("combinationPrice", "0.00");
		list.add(createComponentArray(lblcombinationPrice, txtCombinationPrice));
		
		JLabel lblmemberPrice = createLable(lableText[3], Boolean.FALSE, "memberPrice");
		txtMemberPrice = createTextField("memberPrice", "0.00");
		list.add(createComponentArray(lblmemberPrice, txtMemberPrice));
		
		JLabel lblpromotionPrice = createLable(lableText[4], Boolean.FALSE, "promotionPrice");
		txtPromotionPrice = createTextField("promotionPrice", "0.00");
		list.add(createComponentArray(lblpromotionPrice, txtPromotionPrice));
		
		// The text field is named commissionRate but shows the money amount when the selector is
		// on money; pack and the save handler move the value between the two properties.
		JLabel lblcommissionRateOrMoney = createLable(lableText[5], Boolean.FALSE, "commissionRate");
		JTextField txtcommissionRateOrMoney = createTextField("commissionRate", "0");
		JPanel panel = new JPanel();
		panel.add(txtcommissionRateOrMoney, BorderLayout.CENTER);
		comboBoxRateOrMoney = new JComboBox<JOption>();
		comboBoxRateOrMoney.addItem(new JOption(MessageConstant.TEXT_YUAN, "0"));
		comboBoxRateOrMoney.addItem(new JOption("%", "1"));
		comboBoxRateOrMoney.setPreferredSize(new Dimension(75, height));
		comboBoxRateOrMoney.setEnabled(isEditable());
		comboBoxRateOrMoney.setEditable(isEditable());
		list.add(createComponentArray(lblcommissionRateOrMoney, txtcommissionRateOrMoney,
				comboBoxRateOrMoney));
		
		JLabel lblShelfLife = createLable(lableText[6], Boolean.FALSE, "shelfLife");
		JTextField txtShelfLife = createTextField("shelfLife", "0");
		list.add(createComponentArray(lblShelfLife, txtShelfLife, createUnitLabel("天")));
		
		JLabel lblTaxRate = createLable(lableText[7], Boolean.FALSE, "taxRate");
		JTextField txtTaxRate = createTextField("taxRate", "0");
		list.add(createComponentArray(lblTaxRate, txtTaxRate, createUnitLabel("%")));
		
		JLabel lblRemark = createLable(lableText[8], Boolean.FALSE, "remark");
		JTextArea txtRemark = createJTextArea("remark");
		list.add(createComponentArray(lblRemark, txtRemark));
		
		return list;
	}
	
	/**
	 * Builds the settings column: every toggle is named after an integer commodity property where
	 * 0 means on and any other value off.
	 */
	private List<JComponent[]> createList2() {
		List<JComponent[]> list = new ArrayList<>();
		String[] lableText = config.split(",");
		JLabel lblisReducedPrice = createLable(lableText[0], Boolean.FALSE, "isReducedPrice");
		JToggleButton btnisReducedPrice = createJToggleButton("isReducedPrice");
		list.add(createComponentArray(lblisReducedPrice, btnisReducedPrice));
		
		JLabel lblisInventory = createLable(lableText[1], Boolean.FALSE, "isInventory");
		JToggleButton btnisInventory = createJToggleButton("isInventory");
		list.add(createComponentArray(lblisInventory, btnisInventory));
		
		JLabel lblstatus = createLable(lableText[2], Boolean.FALSE, "status");
		JToggleButton btnstatus = createJToggleButton("status");
		list.add(createComponentArray(lblstatus, btnstatus));
		
		JLabel lblIntegralCash = createLable(lableText[3], Boolean.FALSE, "integralCash");
		JToggleButton btnIntegralCash = createJToggleButton("integralCash");
		list.add(createComponentArray(lblIntegralCash, btnIntegralCash));
		
		JLabel lblpreinstall = createLable(lableText[4], Boolean.FALSE, "preinstall");
		JToggleButton btnpreinstall = createJToggleButton("preinstall");
		list.add(createComponentArray(lblpreinstall, btnpreinstall));
		
		JLabel lblisIntegral = createLable(lableText[5], Boolean.FALSE, "isIntegral");
		JToggleButton btnIsIntegral = createJToggleButton("isIntegral");
		// Shows the points-ratio row only while the points toggle is on.
		btnIsIntegral.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setTxtProportionIntegralVisible(btnIsIntegral.isON());
			}
		});
		
		list.add(createComponentArray(lblisIntegral, btnIsIntegral));
		// This extra row is named integral, so pack and the save handler read and write its value
		// like any other field.
		lblIntegral = createLable(lableText[5], Boolean.FALSE, "integral");
		txtIntegral = createTextField("integral", "0");
		 lblIntegralTips = new JLabel("元积一分");
		list.add(createComponentArray(lblIntegral, txtIntegral,lblIntegralTips));
		return list;
	}
	/**
	 * Hides or shows the points-ratio label, field and suffix together so the layout row never
	 * shows partly.
	 */
	private void setTxtProportionIntegralVisible(boolean isVisible) {
		txtIntegral.setVisible(isVisible);
		lblIntegral.setVisible(isVisible);
		lblIntegralTips.setVisible(isVisible);
	}
	/**
	 * Builds the identity column of the basic tab: barcode, name, spell, supplier, the two
	 * classification levels, nature and free-text attributes.
	 */
	private List<JComponent[]> createList0() {
		List<JComponent[]> list = new ArrayList<>();
		String[] lblText = basic.split(",");
		createLable(lblText[0], Boolean.TRUE, "code");
		createTextField("code", "");
		JLabel lblBarCode = createLable(lblText[1], Boolean.TRUE, "barCode");
		JTextField txtBarCode = createTextField("barCode", "");
		list.add(createComponentArray(lblBarCode, txtBarCode));
		
		JLabel lblName = createLable(lblText[2], Boolean.TRUE, "name");
		JTextField txtName = createTextField("name", "");
		list.add(createComponentArray(lblName, txtName));
		
		JLabel lblSpell = createLable(lblText[3], Boolean.FALSE, "spell");
		JTextField txtSpell = createTextField("spell", "");
		list.add(createComponentArray(lblSpell, txtSpell));

		// The supplier row carries a "+" button that is disabled and gray unless the dialog is
		// editable.
		JLabel lblCompanyInfo = createLable(lblText[4], Boolean.TRUE, "supplierId");
		comboBoxCompanyInfo = createCompanyComboBox(commodity.getSupplierId());
		comboBoxCompanyInfo.setName("supplierId");
		JButton btnAddCompanyInfo = createAddButton(isEditable());
		list.add(createComponentArray(lblCompanyInfo, comboBoxCompanyInfo, btnAddCompanyInfo));

		JLabel lblClassify1 = createLable(lblText[5], Boolean.TRUE, "commodityClassifyId1");
		// Built with 0L so nothing is preselected here; pack later selects the stored value
		// through the component name.
		JComboBox<JOption> comboBoxClassify1 = createCommodityClassifyId1(0L);
		comboBoxClassify1.setName("commodityClassifyId1");
		comboBoxClassify1.setEnabled(isEditable());
		comboBoxClassify1.setEditable(isEditable());
		list.add(createComponentArray(lblClassify1, comboBoxClassify1, createAddButton(isEditable())));

		JLabel lblClassify12 = createLable(lblText[6], Boolean.TRUE, "commodityClassifyId2");
		// Second-level choices are loaded for the commodity's first-level id, so they match its
		// current first-level class at open time.
		JComboBox<JOption> comboBoxClassify2 = createCommodityClassifyId2(commodity.getCommodityClassifyId1(),
				commodity.getCommodityClassifyId2());
		comboBoxClassify2.setName("commodityClassifyId2");
		comboBoxClassify2.setEditable(isEditable());
		comboBoxClassify2.setEnabled(isEditable());
		list.add(createComponentArray(lblClassify12, comboBoxClassify2, createAddButton(isEditable())));
		
		
		// The combo box's own name is reused for its label so that findLableText can resolve it
		// when reporting an input error.
		JComboBox<JOption> comboBoxCommodityNature = Common.createCommodityNatureComboBox(1);
		JLabel lblCommodityNature = createLable(lblText[7], Boolean.FALSE, comboBoxCommodityNature.getName());
		comboBoxCommodityNature.setEnabled(isEditable());
		comboBoxCommodityNature.setEditable(isEditable());
		list.add(createComponentArray(lblCommodityNature, comboBoxCommodityNature));
		
		JLabel lblpackingUnit = createLable(lblText[8], Boolean.FALSE, "packingUnit");
		// The label text doubles as the placeholder shown while the field is empty.
		JTextField txtpackingUnit = createTextField("packingUnit", lblText[8]);
		list.add(createComponentArray(lblpackingUnit, txtpackingUnit));
		
		JLabel lblbrand = createLable(lblText[9], Boolean.FALSE, "brand");
		JTextField txtbrand = createTextField("brand", lblText[9]);
		list.add(createComponentArray(lblbrand, txtbrand));
		
		
		JLabel lblstandard = createLable(lblText[10], Boolean.FALSE, "standard");
		JTextField txtstandard = createTextField("standard", lblText[10]);
		list.add(createComponentArray(lblstandard, txtstandard));
		
		JLabel lblplaceOfOrigin = createLable(lblText[11], Boolean.FALSE, "placeOfOrigin");
		JTextField txtplaceOfOrigin = createTextField("placeOfOrigin", lblText[11]);
		list.add(createComponentArray(lblplaceOfOrigin, txtplaceOfOrigin));
		return list;
	}

	/**
	 * Square "+" button sized to the row height; when not enabled it is also painted gray.
	 */
	private JButton createAddButton(boolean enable) {
		JButton button = new JConfirmButton("+");
		button.setPreferredSize(new Dimension(40, height));
		if (!enable) {
			button.setEnabled(false);
			button.setBackground(ColorConfig.COMMON_GRAY);
		}
		return button;
	}

	/**
	 * Packs a layout row: index 0 is the label, 1 the input, and an optional 2 a suffix such as a
	 * unit or button.
	 */
	private JComponent[] createComponentArray(JComponent... component) {
		return component;
	}

	/**
	 * Lays rows out in two columns, labels right-aligned in the first and inputs left-aligned in
	 * the second; every row must have at least two components.
	 */
	private JPanel createGroupLayoutPanel(List<JComponent[]> contentList, int width) {
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		panel.setLayout(layout);
		GroupLayout.ParallelGroup hGroup0 = layout.createParallelGroup(GroupLayout.Alignment.TRAILING);
		GroupLayout.ParallelGroup hGroup1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		int h = height;
		for (int i = 0; i < contentList.size(); i++) {
			JComponent[] components = contentList.get(i);
			
			// Toggles get a fixed 22 pixel height and every other input the standard 35.
			h = components[1] instanceof JToggleButton ? 22: height;
			
			GroupLayout.ParallelGroup vGroup0 = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			
			// A text area is top-aligned with its label and gets three rows plus 10, so 35*3+10 =
			// 115 pixels.
			if(components[1] instanceof JTextArea) {
				 vGroup0 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
				 h = height*3+10;
			}
		

			vGroup.addGroup(vGroup0);

			// Minimum and maximum are both the preferred size, so each row keeps a fixed height
			// while the dialog resizes.
			vGroup0.addComponent(components[0], GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE)
					.addComponent(components[1], GroupLayout.PREFERRED_SIZE, h, GroupLayout.PREFERRED_SIZE);
			hGroup0.addComponent(components[0]);
			// With a suffix the input starts at 100 pixels and takes any extra width, while the
			// suffix stays at its own preferred width.
			if (components.length == 3) {
				hGroup1.addGroup(layout.createSequentialGroup()
						.addComponent(components[1], GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
						.addComponent(components[2], GroupLayout.PREFERRED_SIZE, components[2].getPreferredSize().width,
								GroupLayout.PREFERRED_SIZE));
				vGroup0.addComponent(components[2], GroupLayout.PREFERRED_SIZE, height, GroupLayout.PREFERRED_SIZE);
			} else {
				// Without a suffix the input prefers the width passed in (180 here) and may grow
				// without limit.
				hGroup1.addComponent(components[1], GroupLayout.PREFERRED_SIZE, width, Short.MAX_VALUE);
			}
		}
		layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(hGroup0).addGroup(hGroup1));
		layout.setVerticalGroup(vGroup);
		return panel;
	}

	private JLabel createUnitLabel(String txt) {
		JLabel label = new JLabel(txt);
		label.setPreferredSize(new Dimension(30, height));
		return label;
	}

	/**
	 * Puts the identity, price and settings columns side by side in that order.
	 */
	private JPanel initBasicPanel() {
		List<JComponent> list = new ArrayList<>();
		list.add(createGroupLayoutPanel(createList0(), width));
		list.add(createGroupLayoutPanel(createList1(), width));
		list.add(createGroupLayoutPanel(createList2(), width));
		
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);

		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
		for (JComponent component : list) {
			hGroup.addComponent(component);
			vGroup.addComponent(component);
		}
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		return panel;
	}

	private JButton initBtnAddPackageCommodity() {
		btnAddPackageCommodity = new JButton(addPackageCommodity);
		btnAddPackageCommodity.setForeground(Color.WHITE);
		btnAddPackageCommodity.setBackground(ColorConfig.COMMON_ORANGE);
		btnAddPackageCommodity.setFont(font);
		btnAddPackageCommodity.setName("add");
		btnAddPackageCommodity.setEnabled(isEditable());
		return btnAddPackageCommodity;
	}

	/**
	 * Package tab: an orange add button right-aligned above the package table's scroll pane.
	 */
	private JPanel initPackageUnitPanel() {
		JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnAddPackageCommodity = initBtnAddPackageCommodity();
		opPanel.add(btnAddPackageCommodity);
		packageTable = initPackageTable();
		JPanel content = new JPanel(new BorderLayout());
		content.setBackground(Color.WHITE);
		content.add(opPanel, BorderLayout.NORTH);
		content.add(packageTable.getJScrollPane(), BorderLayout.CENTER);
		return content;
	}

	@SuppressWarnings("serial")
	private JDataTable<Commodity> initPackageTable() {
		// Rows are read straight from packageCommodityList, so a refresh through search reflects
		// the edited list.
		JDataTable<Commodity> table = new JDataTable<Commodity>() {
			@Override
			protected List<Commodity> getData(Map<String, Object> params) {
				return packageCommodityList;
			}

			// The last column (delete) never edits; column 5, purchase price, is locked without
			// permission; columns 0 to 3 follow isEditable; the price columns from 4 on are
			// otherwise editable.
			@Override
			public boolean isCellEditable(int row, int column) {
				if (column == getColumnCount() - 1) {
					return false;
				}
				if (!isCheckPurchase && column == 5) {
					return false;
				}
				if (column < 4) {
					return isEditable() ? true : false;
				}
				return true;
			}
			
			// Two panels are built once, one per selection state, and handed out for every row's
			// delete cell instead of new components per paint.
			private TableCellRenderer tableCellRenderer = new TableCellRenderer() {
				JPanel unselectedPanel = initJpanel(false);
				JPanel selectedPanel = initJpanel(true);

				private JPanel initJpanel(boolean isSelected) {
					JButton button = new JButton(delete);
					button.setForeground(Color.WHITE);
					button.setName("delete");
					button.setEnabled(isEditable());
					button.setBackground(ColorConfig.COMMON_ORANGE);
					JPanel panel = new JPanel();
					panel.setBackground(isSelected ? ColorConfig.DEFAULT_SELECT_BACKGROUND : Color.WHITE);
					panel.add(button);
					return panel;
				}

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					return isSelected ? selectedPanel : unselectedPanel;
				}
			};
			
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {

				if (column == getColumnCount() - 1) {
					return tableCellRenderer;
				} else {
					return super.getCellRenderer(row, column);
				}
			}

			// Writes the edit into the row's commodity first and only then into the table model,
			// so a parse failure leaves both unchanged.
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				Commodity commodity = packageCommodityList.get(row);
				try {
					switch (column) {
					case 0:
						commodity.setBarCode(aValue.toString());
						break;
					case 1:
						commodity.setPackingUnit(aValue.toString());
						break;
					case 2:
						commodity.setStandard(aValue.toString());
						break;
					case 3:
						commodity.setPackageQuantity(Utils.parseBigDecimal(aValue.toString()));
						break;
					case 4:
						commodity.setRetailPrice(Utils.parseBigDecimal(aValue.toString()));
						break;
					// If the cell still holds the mask, the row's existing purchase price is kept
					// rather than parsed.
					case 5:
						commodity.setPurchasingPrice(hide.equals(aValue.toString())
								? packageCommodityList.get(row).getPurchasingPrice()
								: Utils.parseBigDecimal(aValue.toString()));
						break;
					case 6:
						commodity.setCombinationPrice(hide.equals(aValue.toString())
								? packageCommodityList.get(row).getCombinationPrice()
								: Utils.parseBigDecimal(aValue.toString()));
						break;
					case 7:
						commodity.setMemberPrice(Utils.parseBigDecimal(aValue.toString()));
						break;
					case 8:
						commodity.setPromotionPrice(Utils.parseBigDecimal(aValue.toString()));
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// The message names the row 1-based, so the third table row reports as row 3.
					e.printStackTrace();
					String msg = MessageConstant.MSG_THE_ROW.concat(getColumnName(column))
							.concat(MessageConstant.MSG_INPUT_ERROR);
					MessageDialog.show(String.format(msg, row + 1));
					return;
				}
				getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
			}

			// Column 5 shows the mask without purchase permission, and the last column stays empty
			// because its renderer draws the button.
			@Override
			protected String[] getRowData(Commodity commodity) {
				return new String[] { commodity.getBarCode(), commodity.getPackingUnit(), commodity.getStandard(),
						Utils.formatNumber(commodity.getPackageQuantity()),
						Utils.formatMoney(commodity.getRetailPrice()),
						isCheckPurchase ? Utils.formatMoney(commodity.getPurchasingPrice()) : hide,
						Utils.formatMoney(commodity.getCombinationPrice()),
						Utils.formatMoney(commodity.getMemberPrice()), Utils.formatMoney(commodity.getPromotionPrice()),
						"" };
			}

			@Override
			protected String[] getColumnNames() {
				return tableTitle.split(",");
			}
		};
		table.addMouseListener(mouseListener);
		return table;
	}

	private void setPackageTableSeletedRow(int rowIndex) {
		packageTable.setRowSelectionInterval(rowIndex, rowIndex);
		packageTable.scrollRectToVisible(packageTable.getCellRect(rowIndex, 0, true));
	}

	/**
	 * Ignores out-of-range cells, then clears any open editor, selects and scrolls to the row and
	 * starts editing the cell.
	 */
	private void setEditting(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= packageTable.getRowCount() || columnIndex < 0
				|| columnIndex >= packageTable.getColumnCount()) {
			return;
		}
		
		packageTable.removeEditor();
		setPackageTableSeletedRow(rowIndex);
		packageTable.editCellAt(rowIndex, columnIndex);
		// Deferred so the editor component exists and is showing before it gets focus and its text
		// is fully selected for overtyping.
		SwingUtilities.invokeLater(() -> {
			if (packageTable.getCellEditor() instanceof DefaultCellEditor) {
				Component component = ((DefaultCellEditor) packageTable.getCellEditor()).getComponent();
				if (component instanceof JTextField) {
					component.requestFocus();
					((JTextField) component).selectAll();
				}
			}
		});
	}

	@Override
	protected Component contentPanel() {
		contentPanel = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.setUI(new CustomTabbedPaneUI());
		contentPanel.setForeground(Color.GREEN);
		contentPanel.addTab(basicTitle, initBasicPanel());
		contentPanel.addTab(packageUnitTitle, initPackageUnitPanel());
		// Opens on the package tab when the constructor loaded a remote commodity, otherwise on
		// the basic tab.
		contentPanel.setSelectedIndex(tabIndex);
		contentPanel.setPreferredSize(new Dimension(850, 560));
		contentPanel.setFocusable(false);
		return contentPanel;
	}

	/**
	 * A press on any cell but the delete column puts that cell straight into editing.
	 */
	private MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			int columnIndex = packageTable.getSelectedColumn();
			if (columnIndex < 0 || columnIndex == packageTable.getColumnCount() - 1) {
				return;
			}
			setEditting(packageTable.getSelectedRow(), columnIndex);
		}

		@Override
		public void mouseClicked(MouseEvent e) {

			int rowIndex = packageTable.getSelectedRow();
			int columnIndex = packageTable.getSelectedColumn();
			if (columnIndex == packageTable.getColumnCount() - 1) {
				
					
			}
		
		}
	};

	

	@Override
	public void dispose() {
		ConfirmAddCommodityDialog.setDispose();
		super.dispose();
	}

	/**
	 * Loads merchant suppliers only when none were passed in; if loading throws, the error is
	 * shown and the box starts empty.
	 */
	private JComboBox createCompanyComboBox(Integer value) {
		if (companyInfolist == null) {
			companyInfolist = new ArrayList<>();
			try {
				companyInfolist = GetSqlite.getInstance().getCompanyInfoService().selectMerchantCompany(null);
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.show(MessageConstant.MSG_HTTP_CONNECT_ERROR);
			}

		}
		JComboBox comboBox = createComboBox(JOption.toJOptionArray(companyInfolist, "companyName", "id"));
		if (!companyInfolist.isEmpty()) {
			comboBox.setSelectedIndex(0);
		}
		// A stored supplier id greater than zero overrides the default first entry.
		if (value != null && value > 0) {
			comboBox.setSelectedItem(value);
		}
		return comboBox;
	}

	/**
	 * When operateType is 1, a blank entry with id 0 is put first, so index 0 means no
	 * classification.
	 */
	private JComboBox createCommodityClassifyId1(Long value) {
		List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(-1L);
		if (operateType == 1) {
			CommodityClassify empty = new CommodityClassify();
			empty.setName("");
			empty.setId(0L);
			list.add(0, empty);
		}
		JComboBox<JOption> comboBox = createComboBox(JOption.toJOptionArray(list));
		comboBox.setSelectedIndex(0);
		if (value != null && value != 0L) {
			comboBox.setSelectedItem(value);
		}
		return comboBox;
	}

	private JComboBox createCommodityClassifyId2(Long parentId, Long value) {
		// The same blank first entry as the first level, added to the second-level list when
		// operateType is 1.
		List<CommodityClassify> list = GetSqlite.getInstance().getCommodityClassifyService().search(parentId);
		if (operateType == 1) {
			CommodityClassify empty = new CommodityClassify();
			empty.setName("");
			empty.setId(0L);
			list.add(0, empty);
		}
		JComboBox<JOption> comboBox = createComboBox(JOption.toJOptionArray(list));
		comboBox.setSelectedIndex(0);
		if (value != null && value != 0L) {
			comboBox.setSelectedItem(value);
		}
		return comboBox;
	}

	/**
	 * Relies on the project JComboBox installing CustomComboBoxUI, because the cast throws
	 * otherwise; the arrow button is taken out of focus traversal.
	 */
	private JComboBox createComboBox(JOption[] options) {
		JComboBox comboBox = new JComboBox(options);
		comboBox.setFont(font);
		comboBox.setPreferredSize(new Dimension(145, 35));
		comboBox.setFocusable(true);
		CustomComboBoxUI ui = (CustomComboBoxUI) comboBox.getUI();
		ui.setArrowButtonFocusable(false);
		comboBox.setEnabled(isEditable());
		return comboBox;
	}

	/**
	 * Required fields get a leading "*" and blue text, and every label ends with ":", so a
	 * required label for name reads "*" + name + ":".
	 */
	private JLabel createLable(String txt, boolean isRequired, String name) {
		JLabel label = new JLabel();
		label.setName(name);
		label.setFocusTraversalKeysEnabled(false);
		label.setFocusable(false);
		if (isRequired) {
			txt = "*" + txt;
			label.setForeground(Color.BLUE);
		}
		label.setFont(font);
		label.setText(txt + ":");
		return label;
	}

	private JPanel createPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setBackground(Color.WHITE);
		panel.setRequestFocusEnabled(false);
		panel.setFocusTraversalKeysEnabled(false);
		return panel;
	}

	/**
	 * Each text field selects its whole text on focus through the shared focus listener.
	 */
	private JTextField createTextField(String name, String placeholder) {
		JPlaceholderText textField = new JPlaceholderText(placeholder);
		textField.setFont(font);
		textField.setName(name);
		textField.setEnabled(isEditable());
		textField.setEnabled(isEditable());
		textField.setBorder(App.Swing.TEXT_BORDER);
		textField.addFocusListener(focusListener);
		return textField;
	}

	private JTextArea createJTextArea(String name) {
		
		JTextArea textArea = new JTextArea();
		textArea.setFont(font);
		textArea.setName(name);
		textArea.setEnabled(isEditable());
		textArea.setEnabled(isEditable());
		textArea.setBorder(App.Swing.TEXT_BORDER);
		return textArea;
	}

	/**
	 * Shared by all text fields created by createTextField, so tabbing into one selects its
	 * contents.
	 */
	private FocusListener focusListener = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof JTextField) {
				setFoucus((JTextField) e.getSource());
			}
		}

	};

	/**
	 * When the commodity has no member price (flag 0), the member price is forced to 0.00 so it
	 * passes the save check and shows as zero.
	 */
	private void initMemberPrice(Commodity commodity) {
		// 没有会员价
		if (commodity != null && commodity.getHasMemberPrice() != null
				&& commodity.getHasMemberPriceIntValue() == 0) {
			commodity.setMemberPrice(BigDecimal.ZERO.setScale(2));
		}
	}

	/**
	 * Sets enabled and editable together, unlike createTextField, which sets only enabled.
	 */
	private void setTextFieldEnable(JTextField textField, Boolean isEnable) {
		textField.setEnabled(isEnable);
		textField.setEditable(isEnable);
	}

	/**
	 * Runs after the components exist and fills them; a missing commodity disposes the dialog
	 * before any field is touched.
	 */
	@Override
	public void pack() {
		super.pack();
		if (commodity == null) {
			MessageDialog.show(MessageConstant.ERROR_COMMODITY_NOT_FOUND);
			dispose();
			return;
		}
		initMemberPrice(commodity);
		// Normalises member prices on the package rows before search pulls them into the table.
		packageCommodityList.forEach(c -> initMemberPrice(c));
		packageTable.search();

		// A positive commission amount selects money and is copied into commissionRate, because
		// the commission text field is named after that property.
		if (Utils.greaterZero(commodity.getCommissionMoney())) {
			comboBoxRateOrMoney.setSelectedIndex(0);
			commodity.setCommissionRate(commodity.getCommissionMoney());
		} else {
			comboBoxRateOrMoney.setSelectedIndex(1);
		}
		
		// When no positive rate is set, the rate is filled from the money amount at two decimals,
		// or zero: an amount of 5 becomes 5.00, an absent amount 0.
		if (Utils.greaterZero(commodity.getCommissionRate())) {
			comboBoxRateOrMoney.setSelectedItem(1);
		} else {
			commodity.setCommissionRate(commodity.getCommissionMoney() == null ? BigDecimal.ZERO : commodity.getCommissionMoney().setScale(2, BigDecimal.ROUND_HALF_UP));
		}
		
		// Points are on when isIntegral is 0, matching the toggle convention.
		setTxtProportionIntegralVisible(commodity.getIsIntegral() == 0);

		setTextFieldEnable(txtRetailPrice, true);
		// The purchase price field becomes editable only for users with purchase permission.
		setTextFieldEnable(txtPurchasingPrice, isCheckPurchase);
		setTextFieldEnable(txtCombinationPrice, true);
		setTextFieldEnable(txtPromotionPrice, true);
		setTextFieldEnable(txtMemberPrice, true);
		try {
			// Only named components take part, since names are the property keys; labels are kept
			// too so findLableText can find them.
			componentList = Common.getAllComponents(contentPanel).stream()
					.filter(item -> ((item instanceof JTextField) || (item instanceof JToggleButton)
							|| item instanceof JTextArea
							|| item instanceof JComboBox || item instanceof JLabel) && item.getName() != null)
					.collect(Collectors.toList());
			for (Component component : componentList) {
				if (component instanceof JTextField) {
					JTextField textField = (JTextField) component;
					Object object = Common.getObjectValue(commodity, textField.getName());
					if (object != null) {
						// Price fields are formatted as money, except that the purchase price
						// shows the mask without permission.
						if (object instanceof BigDecimal && textField.getName().endsWith("Price")) {
							if (isCheckPurchase == false && "purchasingPrice".equals(textField.getName())) {
								textField.setText(hide);
							} else {
								textField.setText(Utils.formatMoney(object));
							}
						} else {
							textField.setText(object.toString());
						}
					}
				}
				if (component instanceof JTextArea) {
					JTextArea textField = (JTextArea) component;
					Object object = Common.getObjectValue(commodity, textField.getName());
					if (object != null) {
						textField.setText(object.toString());
					}
				}

				if (component instanceof JToggleButton) {
					JToggleButton button = (JToggleButton) component;
					Object object = Common.getObjectValue(commodity, button.getName());
					if (object != null) {
						// A stored 0 turns the toggle on, and a missing value also turns it on.
						button.setStatus(Integer.valueOf(object.toString()) == 0);
					} else {
						button.setStatus(true);
					}
				}

				if (component instanceof JComboBox) {
					JComboBox<JOption> comboBox = (JComboBox) component;
					Object object = Common.getObjectValue(commodity, comboBox.getName());
					if (object != null) {
						// Combo boxes select the option whose value matches the stored value's
						// string form.
						Common.setComboBoxSelectedValve(comboBox, object.toString());
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the fill, so components after the failing one keep their
			// defaults.
			e.printStackTrace();
		}

	}

	private void setFoucus(JTextField txtField) {
		txtField.setSelectionStart(0);
		txtField.setSelectionEnd(txtField.getText().length());
	}

	/**
	 * Index 0 is the main commodity, reported on the basic tab; index i above 0 is package row i
	 * (list position i matches table row i, 1-based), reported on the package tab.
	 */
	private void showMsg(String msg, int index) {
		if (index == 0) {
			MessageDialog.show(msg);
			contentPanel.setSelectedIndex(0);
		} else {
			msg = MessageConstant.MSG_THE_ROW.concat(msg);
			MessageDialog.show(String.format(msg, index));
			contentPanel.setSelectedIndex(1);
		}
	}

	/**
	 * Returns the trimmed text of the label with the given name, such as "*" + name + ":" for a
	 * required field, or "" when none matches.
	 */
	public String findLableText(String name) {
		for (Component component : componentList) {
			if (component instanceof JLabel) {
				if (component.getName() != null && component.getName().equals(name)) {
					String text = ((JLabel) component).getText();
					if (Utils.isEmpty(text)) {
						return "";
					} else {
						return text.trim();
					}
				}
			}
		}
		return "";
	}

	@Override
	protected void bindListener() {
		super.bindListener();

		btnConfirm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Commits any open table edit first so it goes through setValueAt before
				// validation.
				if (packageTable.isEditing()) {
					packageTable.getCellEditor().stopCellEditing();
				}
				try {
					// Retail and member prices are parsed into the commodity before the other
					// fields because the validation loop below reads them from the commodity.
					commodity.setRetailPrice(Utils.parseBigDecimal(txtRetailPrice.getText()).setScale(2, BigDecimal.ROUND_HALF_UP));
				} catch (Exception e2) {
					MessageDialog.show(findLableText(txtRetailPrice.getName())+ MessageConstant.MSG_INPUT_ERROR);
					e2.printStackTrace();
					return;
				}
				
				try {
					commodity.setMemberPrice(Utils.parseBigDecimal(txtMemberPrice.getText()).setScale(2, BigDecimal.ROUND_HALF_UP));
				} catch (Exception e2) {
					MessageDialog.show(findLableText(txtMemberPrice.getName())+ MessageConstant.MSG_INPUT_ERROR);
					e2.printStackTrace();
					return;
				}
				
				// The main commodity comes first and the package rows follow, so the loop index
				// doubles as the row number for showMsg.
				List<Commodity> list = new ArrayList<>();
				list.add(commodity);
				list.addAll(packageCommodityList);
				for (int i = 0; i < list.size(); i++) {
					Commodity temp = list.get(i);
					// Zero, negative or missing retail prices stop the save on the first offending
					// entry.
					if (!Utils.greaterZero(temp.getRetailPrice())) {
						String msg = MessageConstant.MSG_COMMODITY_RETAIL_PRICE.concat(MessageConstant.MSG_MUST_GREATER_ZERO);
						showMsg(msg, i);
						return;
					}
					if (Utils.greaterZero(temp.getMemberPrice())) {
						// A positive member price may equal the retail price but not exceed it:
						// retail 10.00 and member 12.00 stops the save, member 10.00 passes.
						if (temp.getRetailPrice().compareTo(temp.getMemberPrice()) == -1) {
							String msg = MessageConstant.MSG_MEMBER_PRICE_OVER_BASIC_PRICE;
							showMsg(msg, i);
							return;
						}
					}
				}
				for (Component component : componentList) {
					try {
						if (component instanceof JTextField) {
							JTextField textField = (JTextField) component;
							// Without permission the masked purchase price field is skipped so the
							// mask is never written into the commodity.
							if (isCheckPurchase || !"purchasingPrice".equals(textField.getName())) {
								Common.setObjectValue(commodity, textField.getName(), textField.getText());
							}

						}

						// Toggles write back the 0/1 convention: on becomes "0", off "1".
						if (component instanceof JToggleButton) {
							JToggleButton button = (JToggleButton) component;
							Common.setObjectValue(commodity, button.getName(), button.isON() ? "0" : "1");
						}

						// Text fields and toggles are always written, while text areas and combo
						// boxes are written only when the dialog is editable.
						if (!isEditable()) {
							continue;
						}
						if (component instanceof JTextArea) {
							JTextArea textField = (JTextArea) component;
							Common.setObjectValue(commodity, textField.getName(), textField.getText());
						}
						if (component instanceof JComboBox) {
							JComboBox<JOption> comboBox = (JComboBox) component;
							Common.setObjectValue(commodity, comboBox.getName(), comboBox.getSelectItemStringValue());
						}
					} catch (Exception e2) {
						// A value that cannot be set stops the save with the field's label text;
						// properties written before it stay changed in the commodity.
						MessageDialog.show(findLableText(component.getName())+ MessageConstant.MSG_INPUT_ERROR);
						e2.printStackTrace();
						return;
					}
				}

				// Money mode moves the entered figure into commissionMoney and zeroes the rate;
				// percentage mode zeroes the money and keeps the rate.
				if(comboBoxRateOrMoney.getSelectedIndex() == 0) {
					commodity.setCommissionMoney(commodity.getCommissionRate());
					commodity.setCommissionRate(BigDecimal.ZERO);
				}else {
					commodity.setCommissionMoney(BigDecimal.ZERO.setScale(0));
				}
					
				// Package rows inherit the main commodity's on/off settings so all variants agree.
				packageCommodityList.forEach(c -> {
					c.setIsIntegral(commodity.getIsIntegral());
					c.setIsReducedPrice(commodity.getIsReducedPrice());
					c.setIsInventory(commodity.getIsInventory());
					c.setPreinstall(commodity.getPreinstall());
					c.setStatus(commodity.getStatus());
				});

				// Sends the main commodity and every package row in one call.
				ServiceResult<List<Commodity>> result = GetSqlite.getInstance().getCommodityService()
						.editCommodity(list);

				// Only success sets isReload and closes the dialog; a failure keeps it open with
				// the service message, or a generic one when that is empty.
				if (result.isSuccess()) {
					isReload = true;
					MessageDialog.show(MessageConstant.MSG_SAVE_SUCCESS);
					dispose();
				} else if (Utils.isEmpty(result.getMsg())) {
					MessageDialog.show(MessageConstant.MSG_SAVE_ERROR);
					logger.error("编辑商品：" + MessageConstant.MSG_SAVE_ERROR);
				} else {
					MessageDialog.show(result.getMsg());
					logger.error("编辑商品：" + result.getMsg());
				}

			}
		});
	}

	/**
	 * Refuses to open while offline, because the dialog loads and saves through the remote
	 * service.
	 */
	public static boolean loadDialog(Commodity commodity, List<CompanyInfo> companyInfolist) {
		if (Config.ONLINE == false) {
			MessageDialog.show(MessageConstant.MSG_HTTP_CONNECT_ERROR);
			return false;
		}
		// Reset before construction so a stale true from an earlier dialog is never reported.
		isReload = false;
		// The dialog edits the object returned by Utils.deepCopy, not the argument itself.
		new EditCommodityDialog(title, Utils.deepCopy(commodity), companyInfolist);
		return isReload;
	}

	/**
	 * Asks the commodity service to validate one commodity, as a package row or not, and shows the
	 * service message and returns false when validation fails.
	 */
	private boolean doValidate(Commodity commodity, boolean isPackage) {
		ServiceResult<String> result = GetSqlite.getInstance().getCommodityService().validate(commodity, isPackage);
		if (result.isFailure()) {
			MessageDialog.show(result.getMsg());
			return false;
		}
		return isReload;
	}

}

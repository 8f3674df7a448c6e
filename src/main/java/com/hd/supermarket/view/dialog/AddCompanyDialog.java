/*
 * Shows a form for adding or editing a supplier (contactType 0) or a customer (contactType 1),
 * then hands the entered data to a caller-supplied callback. The static loadDialog methods store
 * contactType and companyInfo in static fields before constructing the dialog, because the
 * constructor chooses its title from contactType and contentPanel and pack read companyInfo; these
 * fields are shared by every instance, so each open overwrites them. contentPanel builds the
 * widgets, pack applies type-specific visibility and edit-mode values, and bindListener wires
 * pinyin generation, classify navigation and the confirm handler. Confirm validates the fields,
 * builds a new CompanyInfo and closes the dialog only when the callback returns true.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.CompanyClassify;
import com.hd.supermarket.model.CompanyInfo;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.JTextFiledFocusListener;
import com.hd.supermarket.swing.ui.CustomComboBoxUI;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * 
 * <p>类描述：添加供应商/客户</p>
 *
 */
public class AddCompanyDialog extends JBaseDialog{

	public static final String COMPONENT_NAME = AddCompanyDialog.class.getSimpleName();
	public static String title = "添加供应商,添加客户";
	public static String defaultItem="请选择分类";
	public static String companyTypeText = "购销,代销,联营";
	/**
	 * Indexes the comma-separated title list (0 picks the first entry, 1 the second) and decides
	 * whether the wholesale level row is shown and saved; any other value makes the title lookup
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private static int contactType = 0;//联系人类型 0-供应商 1-客户
	/**
	 * Split into four options in contentPanel, whose values are their positions plus one, so
	 * "批发价3" carries value "3".
	 */
	public static String wholesaleLevelText="批发价,批发价2,批发价3,批发价4";
	public static String companyName = "*名 称：";
	public static String pinyin = "简 拼：";
	public static String wholesaleLevel = "批发价等级：";
	public static String linkMan = "联系人：";
	public static String linkManTel = "联系电话：";
	public static String address = "地 址：";
	public static String customPinyin = "自定义简拼：";
	public static String companyClassify = " 分 类：";//自定义供应商分类
	/**
	 * Receives the CompanyInfo built on confirm; returning true closes the dialog, while false
	 * leaves it open so the user can correct input.
	 */
	private Function<CompanyInfo,Boolean> callback;
	private JTextField txtCompanyName;//供应商名称
	private JTextField txtPinyin;//简拼
	private JLabel lblWholesaleLevel;//批发价等级
	private JComboBox comboBoxWholesaleLevel;//批发价等级
	private JTextField txtLinkMan;//联系人
	private JTextField txtLinkManTel;//联系人电话
	private JTextField txtAddress;//地址
	private JToggleButton btnCustomPinyin;
	private JComboBox comboBoxClassify;
	private JPanel contentPanel;
	private JLabel lblAddClassify;//增加分类
	private Window parent;
	/**
	 * Non-null means edit mode: contentPanel preselects its classify and pack copies its fields
	 * into the form. The confirm handler builds a separate CompanyInfo, so this one is only read.
	 */
	private static CompanyInfo companyInfo;
	
	/**
	 * 
	 * <p>方法描述：载入添加供应商/客户弹窗</p>
	 */
	public static void loadDialog(Window parent,
			int contactType,
			CompanyInfo companyInfo,
			Function<CompanyInfo,Boolean> callback) {
		// The statics must be set before construction, since the constructor and the
		// component-building methods read them.
		AddCompanyDialog.contactType = contactType;
		AddCompanyDialog.companyInfo = companyInfo;
		new AddCompanyDialog(parent,callback);
	}
	
	public static void loadDialog(Window parent,
			int contactType ,
			Function<CompanyInfo,Boolean> callback) {
		AddCompanyDialog.contactType = contactType;
		// Cleared so values from an earlier edit call do not prefill a new add dialog.
		AddCompanyDialog.companyInfo = null;
		new AddCompanyDialog(parent,callback);
	}
	
	private AddCompanyDialog(Window parent,Function<CompanyInfo,Boolean> callback) {
		// For contactType 1 the title is the second comma-separated entry of title.
		super(title.split(",")[contactType]);
		
		this.callback = callback;
		this.parent = parent;
		this.setFont(FontConfig.dialogFont);
		initComponents();
	}
	
	/**
	 * 
	 * <p>方法描述：创建自定义供应商分类下拉框</p>
	 * @return JComboBox
	 */
	private JComboBox createCompanyClassify(Long id) {
		// Options show companyClassifyName and carry the id as their value, which the confirm
		// handler later parses back to a Long.
		List<CompanyClassify> companyClassifies = GetSqlite.getInstance().getCompanyInfoService().selectCompanyClassify(contactType);
		JComboBox comboBox = createComboBox(JOption.toJOptionArray(companyClassifies, "companyClassifyName", "id"));
		// The classify matching id is preselected, else the first one, but only when the list is not empty.
		int selectedIndex = 0;
		// Long.equals compares by value, so boxed ids from different sources still match; with
		// several matches the last one wins.
		for(int i = 0; i < companyClassifies.size(); i++) {
			if(id != null && id.equals(companyClassifies.get(i).getId()))
				selectedIndex = i;
		}
		
		// Selection is skipped when no classify exists for this contact type, leaving an empty
		// combo.
		if(comboBox.getItemCount()>0)
			comboBox.setSelectedIndex(selectedIndex);
		return comboBox;
	}
	
	/**
	 * Runs after layout and sets the initial state: pinyin read-only (the custom toggle starts
	 * off), focus on the name field, the wholesale row hidden for suppliers, and edit-mode values
	 * filled in.
	 */
	@Override
	public void pack() {
		super.pack();
		txtPinyin.setEditable(false);
		txtCompanyName.requestFocusInWindow();
		
		if(contactType == 0) {
			//供应商不需要批发价等级
			lblWholesaleLevel.setVisible(false);
			comboBoxWholesaleLevel.setVisible(false);
		}
		
		if(companyInfo != null) {
			//修改
			txtLinkMan.setText(companyInfo.getLinkMan());
			txtAddress.setText(companyInfo.getAddress());
			txtCompanyName.setText(companyInfo.getCompanyName());
			txtLinkManTel.setText(companyInfo.getLinkManTel());
			if(contactType == 1) {
				// The stored level is matched against positions plus one, e.g. level 3 equals "3"
				// at i = 2 and selects the third option; a level outside 1 to 4 keeps the default
				// selection.
				String level = String.valueOf(companyInfo.getWholesaleLevel());
				for(int i = 0; i < comboBoxWholesaleLevel.getItemCount(); i++) {
					if(level.equals(String.valueOf(i + 1)))
						comboBoxWholesaleLevel.setSelectedIndex(i);
				}
			}
		}
	}
	
	/**
	 * The cast requires the combo's UI to be a CustomComboBoxUI; the arrow button is made
	 * unfocusable so Tab and the arrow hot keys stay on the combo itself.
	 */
	private JComboBox createComboBox(JOption[] options) {
		JComboBox comboBox = new JComboBox(options);
		comboBox.setFont(FontConfig.basicFont);
		comboBox.setPreferredSize(new Dimension(145, 35));
		comboBox.setFocusable(true);
		CustomComboBoxUI ui = (CustomComboBoxUI)comboBox.getUI();
		ui.setArrowButtonFocusable(false);
		return comboBox;
	}
	
	@Override
	protected Component contentPanel() {
		
		// Built first so edit mode preselects the company's current classify.
		comboBoxClassify = createCompanyClassify(companyInfo != null ? companyInfo.getCompanyClassifyId() : null);
		
		JLabel lblClassifyTitle = new JLabel(companyClassify);
		JLabel lblUpDownHelp = new JLabel("↑↓");//帮助提示
		lblAddClassify = new JLabel();
		lblAddClassify.setHorizontalAlignment(SwingConstants.CENTER);
		lblAddClassify.setHorizontalTextPosition(SwingConstants.CENTER);
		lblAddClassify.setIcon(Utils.getImageIcon("/images/".concat("add.png")));
		
		JLabel lblCompanyNameTitle = new JLabel(companyName);
		lblCompanyNameTitle.setForeground(Color.BLUE);
		txtCompanyName = new JTextField();
		txtCompanyName.addFocusListener(new JTextFiledFocusListener());
		
		JLabel lblCustomPinyinTitle = new JLabel(customPinyin);
		btnCustomPinyin = new JToggleButton(Boolean.FALSE);
		
		JLabel lblPinyinTitle = new JLabel(pinyin);
		txtPinyin = new JTextField();
		
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(20,10,20,10));
		contentPanel.setPreferredSize(new Dimension(360, 350));
		GroupLayout layout = new GroupLayout(contentPanel);
		contentPanel.setLayout(layout);
		
		
		lblWholesaleLevel = new JLabel(wholesaleLevel);
		String[] wholesaleLevel = wholesaleLevelText.split(",");
		JOption[] options = new JOption[wholesaleLevel.length];
		// Options carry values "1" to "4", which the confirm handler parses into the customer's
		// wholesale level.
		for(int i =0 ; i < wholesaleLevel.length; i++) {
			JOption option = new JOption();
			option.setText(wholesaleLevel[i]);
			option.setValue(String.valueOf(i+1));
			options[i] = option;
		}
		comboBoxWholesaleLevel = new JComboBox(options);

		
		JLabel lblLinkMan = new JLabel(linkMan);
		txtLinkMan = new JTextField();
		JLabel lblLinkManTel = new JLabel(linkManTel);
		txtLinkManTel = new JTextField();
		JLabel lblAddress = new JLabel(address);
		txtAddress = new JTextField();
		
		// Two columns: labels right-aligned on the left, inputs on the right, where the classify
		// row pairs the combo with the add icon and the pinyin row pairs the text field with the
		// custom toggle.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblClassifyTitle)
						.addComponent(lblCompanyNameTitle)
						.addComponent(lblPinyinTitle)
						.addComponent(lblWholesaleLevel)
						.addComponent(lblLinkMan)
						.addComponent(lblLinkManTel)
						.addComponent(lblAddress)
						)
				.addGroup(layout.createParallelGroup()
						.addGroup(layout.createSequentialGroup()
								.addComponent(comboBoxClassify)
								.addComponent(lblAddClassify, 40, 40, 40)
								)
				
						.addComponent(txtCompanyName)
						.addGroup(layout.createSequentialGroup()
								.addComponent(txtPinyin, 50, 100, Short.MAX_VALUE)
								.addComponent(lblCustomPinyinTitle)
								.addComponent(btnCustomPinyin, 40, 40, 40)
						)
						.addComponent(comboBoxWholesaleLevel)
						.addComponent(txtLinkMan)
						.addComponent(txtLinkManTel)
						.addComponent(txtAddress)
						)
				);

		// Each row is centred vertically with fixed 35-pixel input heights (22 for the toggle) and
		// an unrelated-size gap between rows.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblClassifyTitle)
						.addComponent(comboBoxClassify, 35, 35, 35)
						.addComponent(lblAddClassify)
				)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblCompanyNameTitle)
						.addComponent(txtCompanyName, 35, 35, 35))
				.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(Alignment.CENTER)
								.addComponent(lblPinyinTitle)
								.addComponent(txtPinyin, 35, 35, 35)
								.addComponent(lblCustomPinyinTitle)
								.addComponent(btnCustomPinyin,22,22,22))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblWholesaleLevel)
						.addComponent(comboBoxWholesaleLevel, 35, 35, 35))
				
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblLinkMan)
						.addComponent(txtLinkMan, 35, 35, 35))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblLinkManTel)
						.addComponent(txtLinkManTel, 35, 35, 35))
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(lblAddress)
						.addComponent(txtAddress, 35, 35, 35))
				);

		return contentPanel;
	}
	

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void bindListener() {
		super.bindListener();
		// Collects the trimmed names of the existing classifies and passes them to the
		// add-classify dialog; its callback appends the new classify and selects it at the last
		// index.
		lblAddClassify.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Set<String> list = new HashSet<>();
				for(int i=0; i< comboBoxClassify.getItemCount(); i++) {
					JOption option =(JOption)comboBoxClassify.getItemAt(i);
					list.add(option.getText().trim());
				}
				AddCompanyClassifyDialog.loadDialog(contactType,list,classify->{
					JOption option = new JOption();
					option.setText(classify.getCompanyClassifyName());
					option.setValue(String.valueOf(classify.getId()));
					comboBoxClassify.addItem(option);
					comboBoxClassify.setSelectedIndex(comboBoxClassify.getModel().getSize()-1);
					return true;
				});
			}
		});
		
		if(comboBoxClassify != null) {
			// Any selection change, including the arrow hot keys below, moves focus to the name
			// field.
			comboBoxClassify.addItemListener(e->{
				txtCompanyName.requestFocusInWindow();
			});
			
			// Down moves one item forward and clamps at the end: with 3 items at index 2, index
			// becomes 3, which is not below 3, so it returns to 2.
			HotKeyConfig.bindHotKey(comboBoxClassify, e->{
				int index = comboBoxClassify.getSelectedIndex();
				if(++index >= comboBoxClassify.getItemCount())
					index--;
				comboBoxClassify.setSelectedIndex(index);
			}, KeyEvent.VK_DOWN, 0);
			
			// Up moves one item back and clamps at 0, so pressing it on the first item keeps index
			// 0.
			HotKeyConfig.bindHotKey(comboBoxClassify, e->{
				int index = comboBoxClassify.getSelectedIndex();
				if(--index < 0)
					index = 0;
				comboBoxClassify.setSelectedIndex(index);
			}, KeyEvent.VK_UP, 0);
		}
		
		// Turning the toggle on lets the user type a pinyin; turning it off regenerates the value
		// from the name and discards any custom text.
		btnCustomPinyin.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				txtPinyin.setEditable(btnCustomPinyin.isON());
				if(!txtPinyin.isEditable())
					txtPinyin.setText(Utils.getPinYinHeadChar(txtCompanyName.getText()));
			}
		});
		
		txtPinyin.getDocument().addDocumentListener(new DocumentListener(){
			//防止转大写时 setText 再次触发
			private boolean isChange = false;
			@Override
			public void changeValue(DocumentEvent e) {
				// The flag drops the change events that the deferred setText itself raises. The
				// update is deferred with invokeLater because Swing forbids mutating a document
				// inside its own listener notification.
				if(isChange)
					return;
				isChange = true;
				SwingUtilities.invokeLater(()->{
					txtPinyin.setText(txtPinyin.getText().toUpperCase());	
					isChange = false;
				});
			}
		});
		
		txtCompanyName.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changeValue(DocumentEvent e) {
				// Only while custom pinyin is off does every name edit replace the pinyin with the
				// name's initials.
				if(btnCustomPinyin.isOFF())
					txtPinyin.setText(Utils.getPinYinHeadChar(txtCompanyName.getText()));
			}
		});
		
		
		// Checks run in order: name required, pinyin required, and phone format only when a phone
		// is entered; the first failure shows a message and returns without calling the callback.
		btnConfirm.addActionListener(e->{
			if(Utils.isEmpty(txtCompanyName.getText())) {
				MessageDialog.show(MessageConstant.MSG_INPUT_COMPANY_NAME);
				return;
			}
			CompanyInfo companyInfo = new CompanyInfo();
			if(comboBoxClassify != null && comboBoxClassify.getItemCount()>0) {
				// The selected option's value is parsed as the classify id, e.g. "12" becomes 12L;
				// no classify is set when the combo is empty.
				companyInfo.setCompanyClassifyId(Long.parseLong(comboBoxClassify.getSelectItemStringValue()));
			}
			companyInfo.setCompanyName(txtCompanyName.getText());
			
			if(Utils.isEmpty(txtPinyin.getText())) {
				MessageDialog.show(MessageConstant.MSG_INPUT_COMPANY_PINYIN);
				return;
			}
			
			if(Utils.isNotEmpty(txtLinkManTel.getText()) && !Utils.isLinkMamTel(txtLinkManTel.getText())) {
				MessageDialog.show(MessageConstant.MSG_LINKMAN_TEL_ERROR);
				return;
			}
			
			// Only customers get a wholesale level, parsed from the option value "1" to "4".
			if(contactType == 1)  {
				//客户设置批发价等级
				companyInfo.setWholesaleLevel(
						Integer.parseInt(comboBoxWholesaleLevel.getSelectItemStringValue()));
			}
			// Empty optional fields are left unset on the CompanyInfo instead of being stored as
			// empty strings.
			if(Utils.isNotEmpty(txtLinkMan.getText()))
				companyInfo.setLinkMan(txtLinkMan.getText());
			if(Utils.isNotEmpty(txtAddress.getText()))
				companyInfo.setAddress(txtAddress.getText());
			if(Utils.isNotEmpty(txtPinyin.getText()))
				companyInfo.setPinyin(txtPinyin.getText());
			if(Utils.isNotEmpty(txtLinkManTel.getText()))
				companyInfo.setLinkManTel(txtLinkManTel.getText());
			companyInfo.setCustomPinyin(btnCustomPinyin.isON());
			companyInfo.setContactType(contactType);
			companyInfo.setStatus(0);
			// The callback decides the outcome, for example after a save; false keeps the dialog
			// open with the user's input intact.
			if(callback.apply(companyInfo)) {
				dispose();
			}
		});
	}

	/**
	 * Covers or uncovers the parent window with a mask layer while this dialog is visible.
	 */
	@Override
	protected void setMaskLayerVisible(boolean visible) {
		if(visible)
			MaskLayerDialog.showing(parent);
		else
			MaskLayerDialog.hidden(parent);
	}

}

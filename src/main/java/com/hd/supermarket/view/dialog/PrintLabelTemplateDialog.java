/*
 * Builds a Swing dialog that creates, edits or copies a label print template, checks what the user
 * typed and hands the updated template to a callback. loadDialog picks the title, prepares the
 * template and stores it and the callback in static fields before constructing the dialog, so
 * every instance shares them. pack fills the seven fields from that template, reading row count
 * and row spacing from the "paper" object inside the template's content JSON. The confirm listener
 * checks the fields in order, writes the values back into the same template object, stores the row
 * settings in that JSON and passes the template to the callback. Nested classes show users as code
 * and nickname in a list.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.User;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class PrintLabelTemplateDialog extends JBaseDialog {

	/**
	 * Each caption is shown left of its field, and each matching *Tips string becomes that field's
	 * placeholder through createTextField.
	 */
	private static String templateName = "模板名称:";
	private static String templateNameTips = "模板名称";
	private static String templateWidth = "模版的宽:";
	private static String templateWidthTips = "宽(mm)";
	private static String templateHeight = "模版的高:";
	private static String templateHeightTips = "高(mm)";

	private static String columnQty = "标签列数:";
	private static String columnQtyTips = "标签列数";

	private static String columnSpacing = "标签列距:";
	private static String columnSpacingTips = "标签列距";

	// 多行支持
	private static String rowQty = "标签行数:";
	private static String rowQtyTips = "标签行数";

	private static String rowSpacing = "标签行距:";
	private static String rowSpacingTips = "标签行距";

	public static final String COMPONENT_NAME = PrintLabelTemplateDialog.class
			.getSimpleName();

	/**
	 * styleTemplate and callback must already be set, because pack reads the template and the
	 * confirm listener calls the callback; loadDialog sets both before calling this constructor.
	 */
	public PrintLabelTemplateDialog(String title) {
		super(title);
		initComponents();
	}

	/**
	 * Runs the base layout first, then copies the template into the fields. A value that
	 * Utils.greaterZero rejects leaves its field empty so the placeholder shows; for example, a
	 * new template from loadDialog has no width, so the width field stays blank while column count
	 * shows 1.
	 */
	@Override
	public void pack() {
		super.pack();
		txtTemplateName.setText(styleTemplate.getTemplateName());
		txtTemplateWidth.setText(Utils.greaterZero(styleTemplate
				.getTemplateWidth()) ? styleTemplate.getTemplateWidth()
				.toString() : "");
		txtTemplateHeight
				.setText(Utils.greaterZero(styleTemplate.getTemplateHeight()) ? styleTemplate
						.getTemplateHeight().toString() : "");
		txtColumnQty.setText(Utils.greaterZero(styleTemplate.getColumnQty()) ? 
				styleTemplate.getColumnQty().toString() : "");
		txtColumnSpacing.setText(Utils.greaterZero(styleTemplate.getColumnSpacing()) ? 
				styleTemplate.getColumnSpacing().toString() : "");
		this.txtTemplateName.requestFocusInWindow();
		// 多行
		this.txtRowQty.setText("1");
		txtRowSpacing.setText("1");
		JSONObject jsonObject = styleTemplate.getTemplateContentJsonObj();
		if(jsonObject != null) {
			JSONObject paper = jsonObject.getJSONObject("paper");		
			if(paper != null) {
				txtRowQty.setText(paper.getString("rowQty"));
				txtRowSpacing.setText(paper.getString("rowSpacing"));	
			}
		}
	}

	private JLabel createLable(String txt) {
		return new JLabel(txt);
	}

	/**
	 * The placeholder hint comes from JPlaceholderText, and the name lets code find the field
	 * through getName.
	 */
	private JTextField createTextField(String name, String tips) {
		JTextField textField = new JPlaceholderText(tips);
		textField.setName(name);
		return textField;
	}

	/**
	 * These fields are null until contentPanel runs, and both pack and the confirm listener read
	 * them, so contentPanel must run first.
	 */
	private JTextField txtTemplateName;
	private JTextField txtTemplateWidth;
	private JTextField txtTemplateHeight;
	private JTextField txtColumnSpacing;
	private JTextField txtColumnQty;
	// 多行
	private JTextField txtRowSpacing;
	private JTextField txtRowQty;

	/**
	 * Lays out seven rows, each a caption and a text field, inside a panel fixed at 320 by 340.
	 * Seven rows 35 high with six 10-pixel gaps take 305 pixels, which leaves room for the
	 * container gaps.
	 */
	@Override
	protected Component contentPanel() {

		JPanel contentPanel = new JPanel();
		contentPanel.setPreferredSize(new Dimension(320, 340));
		contentPanel.setMaximumSize(new Dimension(320, 340));

		// 创建左边标签
		JLabel lblTemplateName = createLable(templateName);
		JLabel lblTemplateWidth = createLable(templateWidth);
		JLabel lblTemplateHeight = createLable(templateHeight);
		JLabel lblColumnSpacing = createLable(columnSpacing);
		JLabel lblColumnQty = createLable(columnQty);
		JLabel lblRowSpacing = createLable(rowSpacing);
		JLabel lblRowQty = createLable(rowQty);

		// 创建中间文本输入框
		txtTemplateName = createTextField("templateName", templateNameTips);
		txtTemplateWidth = createTextField("templateWidth", templateWidthTips);
		txtTemplateHeight = createTextField("templateHeight", templateHeightTips);
		txtColumnSpacing = createTextField("columnSpacing", columnSpacingTips);
		txtColumnQty = createTextField("columnQty", columnQtyTips);
		txtRowSpacing = createTextField("rowSpacing", rowSpacingTips);
		txtRowQty = createTextField("rowQty", rowQtyTips);

		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentPanelLayout);

		// In each row the caption keeps its natural width, a 5-pixel gap follows, and the field
		// starts at 35 pixels and may stretch to Short.MAX_VALUE, so the fields take up the rest
		// of the width.
		contentPanelLayout
				.setHorizontalGroup(contentPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING,
								contentPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												contentPanelLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblTemplateName)
																		.addGap(5)
																		.addComponent(
																				txtTemplateName,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblTemplateWidth)
																		.addGap(5)
																		.addComponent(
																				txtTemplateWidth,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblTemplateHeight)
																		.addGap(5)
																		.addComponent(
																				txtTemplateHeight,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblColumnQty)
																		.addGap(5)
																		.addComponent(
																				txtColumnQty,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblColumnSpacing)
																		.addGap(5)
																		.addComponent(
																				txtColumnSpacing,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblRowQty)
																		.addGap(5)
																		.addComponent(
																				txtRowQty,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE))
														.addGroup(
																contentPanelLayout
																		.createSequentialGroup()
																		.addComponent(
																				lblRowSpacing)
																		.addGap(5)
																		.addComponent(
																				txtRowSpacing,
																				GroupLayout.PREFERRED_SIZE,
																				35,
																				Short.MAX_VALUE)))
										.addContainerGap()));
		// Each row is fixed at 35 pixels high for both caption and field, with a 10-pixel gap
		// between rows.
		contentPanelLayout.setVerticalGroup(contentPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						contentPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblTemplateName,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtTemplateName,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblTemplateWidth,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtTemplateWidth,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblTemplateHeight,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtTemplateHeight,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblColumnQty,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtColumnQty,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblColumnSpacing,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtColumnSpacing,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblRowQty,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtRowQty,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(
										contentPanelLayout
												.createParallelGroup()
												.addComponent(lblRowSpacing,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
												.addComponent(
														txtRowSpacing,
														GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
								.addContainerGap()));
		
		return contentPanel;
	}

	@Override
	public void bindHotKey() {
		// Enter triggers confirm and Escape triggers cancel. Both buttons come from the base
		// dialog.
		HotKeyConfig.bindHotKey(btnConfirm, KeyEvent.VK_ENTER, 0);
		HotKeyConfig.bindHotKey(btnCancel, KeyEvent.VK_ESCAPE, 0);
	}

	@Override
	protected void bindListener() {
		// The base listeners are kept first. The confirm handler below stops at the first invalid
		// field and shows a message. No template value is written until every check passes, so a
		// rejected confirm leaves the template unchanged.
		super.bindListener();
		// 确定按钮
		btnConfirm.addActionListener((ActionEvent e) -> {
			String name = txtTemplateName.getText();
			BigDecimal width, height, colSpacing;
			Integer colQty;
			if(Utils.isEmpty(name)) {
				MessageDialog.show("模板名称不能为空");
				return;
			}
			// A single match of any character in this set anywhere in the name rejects it. The set
			// covers ASCII and full-width punctuation plus newline, tab and carriage return.
			String regEx = "[`~!?@#$^&-+/*()=|{}:;,'\"\\[\\].<>《》？！￥…_（）—｜｛｝【】‘’；：”“。，、\n\t\r]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(name);
			if (m.find()) {
				MessageDialog.show("模板名称存在特殊字符");
				return;
			}
			// A parse failure of any kind is reported as "numbers only" and ends the handler.
			try{
				width = Utils.parseBigDecimal(txtTemplateWidth.getText());
			} catch(Exception e2) {
				MessageDialog.show("模板的宽只能为数字");
				return;				
			}
			
			//判断设置的数值的范围
			if(width.compareTo(new BigDecimal(10))<0 || width.compareTo(new BigDecimal(150)) >0 ){
				MessageDialog.show("设置的宽度不合理");
				return;				
			}

			try{
				height = Utils.parseBigDecimal(txtTemplateHeight.getText());
			} catch(Exception e1) {
				MessageDialog.show("模版的高只能为数字");
				return;				
			}
				
			//判断设置的数值的范围
			if(height.compareTo(new BigDecimal(10))<0 || height.compareTo(new BigDecimal(150)) >0 ){
				MessageDialog.show("设置的高度不合理");
				return;				
			}
			
			try{
				colQty = Utils.parseInteger(txtColumnQty.getText());
			} catch(Exception e1) {
				MessageDialog.show("标签列数只能为数字");
				return;				
			}
			
			// The column count must pass Utils.greaterZero, so 0 is rejected along with anything
			// that check refuses.
			if(!Utils.greaterZero(colQty)) {
				MessageDialog.show("标签列数不能小于1");
				return;							
			}
			
			try{
				colSpacing = Utils.parseBigDecimal(txtColumnSpacing.getText());
			} catch(Exception e1) {
				MessageDialog.show("标签列距只能为数字");
				return;				
			}
			
			// compareTo returns -1 only for a negative value, so a column spacing of 0 is allowed.
			if(colSpacing.compareTo(BigDecimal.ZERO) == -1) {
				MessageDialog.show("标签列距不能小于0");
				return;											
			}
			
			// 多行
			int rowQty = 1;
			try{
				rowQty = Utils.parseInteger(txtRowQty.getText());
			} catch(Exception e1) {
				MessageDialog.show("标签行数只能为数字");
				return;				
			}
			
			if(!Utils.greaterZero(rowQty)) {
				MessageDialog.show("标签行数不能小于1");
				return;							
			}
			
			// 多行
			BigDecimal rowSpacing = BigDecimal.ONE;
			try{
				rowSpacing = Utils.parseBigDecimal(txtRowSpacing.getText());
			} catch(Exception e1) {
				MessageDialog.show("标签行距只能为数字");
				return;				
			}
			
			// Row spacing follows the column spacing rule: 0 is allowed and negatives are
			// rejected.
			if(rowSpacing.compareTo(BigDecimal.ZERO) == -1) {
				MessageDialog.show("标签行距不能小于0");
				return;											
			}
			
			if(rowSpacing.compareTo(BigDecimal.ZERO) == -1) {
				MessageDialog.show("标签行距不能小于0");
				return;											
			}
			
			// Names are looked up in the SQLite template service only when the template's id is
			// not positive, which is the case for a template built as new by loadDialog. Edited
			// and copied templates keep their id and skip this lookup.
			if (!Utils.greaterZero(styleTemplate.getId()) && GetSqlite.getInstance().getPrintStyleTemplateService().checkName(name)) {
				MessageDialog.show("模板名称已经存在");
				return;	
			}
			
			// These setters change the object the caller passed to loadDialog, so the caller's
			// template is changed even before the callback runs.
			styleTemplate.setTemplateName(name);
			styleTemplate.setTemplateWidth(width);
			styleTemplate.setTemplateHeight(height);
			styleTemplate.setColumnQty(colQty);
			styleTemplate.setColumnSpacing(colSpacing);
			// 多行
			JSONObject jsonObject = styleTemplate.getTemplateContentJsonObj();
			if(jsonObject == null) {
				jsonObject = new JSONObject();
			}
			JSONObject paper = jsonObject.getJSONObject("paper");
			if(paper == null) {
				paper = new JSONObject();
				jsonObject.put("paper", paper);
			}
			paper.put("rowQty", rowQty);
			paper.put("rowSpacing", rowSpacing);
			styleTemplate.setTemplateContent(JSONObject.toJSONString(jsonObject));		
			// The dialog itself stores nothing apart from the name lookup. The callback gets the
			// updated template, and only after it returns is the dialog disposed.
			callback.confirm(styleTemplate);
			dispose();
		});
		
	}

	/**
	 * These static fields are shared by every instance; each loadDialog call replaces them, so
	 * only the most recent template and callback are used.
	 */
	private static PrintStyleTemplate styleTemplate;
	private static ICallback<PrintStyleTemplate> callback;
	
	/**
	 * A template with a positive id keeps its values and gets the edit title, or the copy title
	 * when copy is 1. A null template, or one whose id is not positive, is replaced by a fresh one
	 * with column spacing 1 and column count 1, and copy is ignored; for example, copy 1 with id 0
	 * still opens as new.
	 */
	public static void loadDialog(PrintStyleTemplate styleTemplate,int copy, ICallback<PrintStyleTemplate> callback) {
		String title;
		if (styleTemplate != null && Utils.greaterZero(styleTemplate.getId())) {
			title = "编辑标签模板";
			if(copy == 1) {
				title = "复制标签模板";
			}
		} else {
			title = "新增标签模板";
			styleTemplate = new PrintStyleTemplate();
			styleTemplate.setColumnSpacing(new BigDecimal(1));
			styleTemplate.setColumnQty(1);
		}
		PrintLabelTemplateDialog.styleTemplate = styleTemplate;
		PrintLabelTemplateDialog.callback = callback;
		new PrintLabelTemplateDialog(title);
	}
	

	/**
	 * Users appear as "code/nickname". Equality and hashing use only the id, so two objects with
	 * the same id match even when other fields differ. hashCode needs a non-null id.
	 */
	class UserOption extends User {

		@Override
		public String toString() {
			return ""+super.getCode()+"/"+super.getNickname();
		}

		@Override
		public int hashCode() {
			return super.getId().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			// Any User, not just a UserOption, can be equal to this option when the ids match.
			if (!(obj instanceof User)) {
				return false;
			}

			return this == obj ? true : this.getId().equals(((User) obj).getId());
		}
			
	}

	/**
	 * Wraps the given list directly, so size and elements follow whatever that list holds when
	 * Swing asks.
	 */
	class UserListModel extends AbstractListModel<UserOption> {
		private List<UserOption> data;

		public UserListModel(List<UserOption> data) {
			this.data = data;
		}
		
		@Override
		public int getSize() {
			return data.size();
		}

		@Override
		public UserOption getElementAt(int index) {
			return data.get(index);
		}

	}

	class UserListCellRenderer implements ListCellRenderer {

		/**
		 * Padding is 5 pixels on three sides and 10 on the right. A null width keeps the label's
		 * natural size, and otherwise the preferred size is that width by 16.
		 */
		private JLabel createLable(String text, Integer width) {
			JLabel label = new JLabel();
			label.setText(text);
			label.setBorder(new EmptyBorder(5, 5, 5, 10));
			if (width != null)
				label.setPreferredSize(new Dimension(width.intValue(), 16));
			return label;
		}


		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The cast needs every list element to be a UserOption; any other type throws
			// ClassCastException here.
			UserOption userOption = (UserOption) value;

			// A new panel is built on each call: white, or the configured selection colour when
			// the cell is selected or focused. It holds the code in a 100-pixel label and the
			// nickname in a 160-pixel label, laid out left to right.
			JPanel panel = new JPanel();
			panel.setBackground(Color.WHITE);
			if (isSelected || cellHasFocus) {
				panel.setBackground(ColorConfig.DEFAULT_SELECT_BACKGROUND);

			}

			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.add(createLable(userOption.getCode(), 100));
			panel.add(createLable(userOption.getNickname(), 160));
			return panel;
		}

	}
}

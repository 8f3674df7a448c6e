/*
 * Collects the name, retail price and quantity of an item sold without a barcode and hands them
 * back as an OrderItemDto. loadDialog stores the caller's callback in a static field and builds
 * the dialog. contentPanel creates the three text fields that bindHotKey and validateOrderItemDto
 * read, so those fields must exist before either runs. Pressing confirm validates the fields,
 * fills the single orderItemDto held by the dialog, passes it to the stored callback and disposes
 * the dialog; a failed check shows a message and the dialog stays open.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 无码商品录入
 */
 public class NoBarCodeComodityDialog extends JBaseDialog{

    
	private static String title = "无码商品";
    private static String name = "商品名称";
    private static String retailPrice = "零售价";
    private static String quantity = "数量";
	
	/**
	 * 面板名称
	 */
	public static final String COMPONENT_NAME = NoBarCodeComodityDialog.class.getSimpleName();
	
	private JTextField nameTextField;//名称
	private JTextField retailPriceTextField;//售价
	private JTextField quantityTextField;//数量

	//创建回调对象
	private static ICallback<OrderItemDto> callback;
	private OrderItemDto orderItemDto = new OrderItemDto();//商品添加对象
	//创建对话框
	public static void loadDialog(ICallback<OrderItemDto> callback) {
		// A null callback fails here with a NullPointerException naming "callback", before the
		// static field is touched.
		Objects.requireNonNull(callback, "callback");
		// The callback is static and shared by every instance, so calling loadDialog again while a
		// dialog is open replaces the callback that the earlier dialog's confirm button will use.
		NoBarCodeComodityDialog.callback = callback;
		new NoBarCodeComodityDialog();
	}
	 
	@Override
	public void pack() {//对话框初始化方法
		super.pack();
		// Focus starts on the price rather than the prefilled name, with its text selected so
		// typing replaces the "0.00" default.
		setFoucus(retailPriceTextField);
	}

	private NoBarCodeComodityDialog() {
		super(title);
		setFont(FontConfig.dialogFont);
		initComponents();
	}

	private JPanel createPanel(){
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setBackground(Color.WHITE);
        panel.setRequestFocusEnabled(false);
        panel.setFocusTraversalKeysEnabled(false);
        panel.setBorder(new EmptyBorder(20,30,5,30));
		return panel;
	}		

	private JLabel createLable(String txt,boolean isRequired){
		JLabel label = new JLabel();
        label.setFocusTraversalKeysEnabled(false);
        label.setFocusable(false);
        // Required fields get a trailing asterisk and blue text, so "零售价" is shown as "零售价*".
        if(isRequired) {//如果值必填
            txt += "*";
            label.setForeground(Color.BLUE);
        }
        label.setFont(FontConfig.basicFont);
        label.setText(txt);
		return label;
	}

	/**
	 * 根据参数创建JTextField的小方法
	 */
	private JTextField createTextField(String txt,String name){
		JTextField textField = new JTextField(txt);
		textField.setFont(FontConfig.basicFont);
		textField.setName(name);
		textField.setFocusable(Boolean.TRUE);
		textField.setPreferredSize(new Dimension(200,35));
		textField.setBorder(App.Swing.TEXT_BORDER);
		return textField;
	}

	@Override
	protected Component contentPanel() {//对话框的内容界面
		JPanel panel = new JPanel(new GridLayout(3, 1, 0, 0));
		panel.setBackground(Color.WHITE);
		
		JPanel linePanel = createPanel();//标签面板
		JLabel label = createLable(name,Boolean.TRUE);//商品名称标签
		// The name field starts with the dialog title as its text, so the empty-name check only
		// fails if the cashier clears it.
		nameTextField = createTextField(title,"name");//商品名称的文本组件
		linePanel.add(label);
		linePanel.add(nameTextField);
        panel.add(linePanel);
		
		linePanel = createPanel();//面板
		label = createLable(retailPrice,Boolean.TRUE);//零售价标签
		retailPriceTextField = createTextField("0.00","retailPrice");//零售价的文本组件
		linePanel.add(label);
		linePanel.add(retailPriceTextField);
        panel.add(linePanel);
		
		linePanel = createPanel();//面板
		label = createLable(quantity,Boolean.FALSE);//数量标签
		quantityTextField = createTextField("1","quantity");//数量的文本组件
		linePanel.add(label);
		linePanel.add(quantityTextField);
        panel.add(linePanel);

		return panel;
	}

	@Override
	protected void bindHotKey() {//绑定热键
		super.bindHotKey();
		// Up arrow moves focus one row up with wrap-around: name goes to quantity, price goes to
		// name, and anything else (the quantity field) goes to price.
		HotKeyConfig.bindHotKey(nameTextField, e->{//增加方向上键的处理事件
			if(nameTextField.isFocusOwner()) {
				setFoucus(quantityTextField);
			}else if(retailPriceTextField.isFocusOwner()) {
				setFoucus(nameTextField);
			}else {
				setFoucus(retailPriceTextField);
			}
		}, KeyEvent.VK_UP, 0);
		// Down arrow runs the reverse cycle: name to price, price to quantity, anything else back
		// to name.
		HotKeyConfig.bindHotKey(nameTextField, e->{//增加方向下键的处理事件
			if(nameTextField.isFocusOwner()) {
				setFoucus(retailPriceTextField);
			}else if(retailPriceTextField.isFocusOwner()) {
				setFoucus(quantityTextField);
			}else{
				setFoucus(nameTextField);	
			}
		}, KeyEvent.VK_DOWN, 0);
	}

	private void setFoucus(JTextField txtField) {
		//设置焦点到输入框
        txtField.requestFocusInWindow();
        //获得焦点时选中文本框中所有字符
        txtField.setSelectionStart(0);
        //被选中的字符个数
        txtField.setSelectionEnd(txtField.getText().length());
	}

	//验证商品添加的对象
	private boolean validateOrderItemDto() {
		String name = nameTextField.getText();
		if(Utils.isEmpty(name)) {
			MessageDialog.show("商品名称不能为空");
			//设置焦点到输入框
			setFoucus(nameTextField);
			return false;
		}
		String retailPriceStr = retailPriceTextField.getText();
		// An empty price gets the same message as a non-positive one, but unlike the name check it
		// does not move focus.
		if(Utils.isEmpty(retailPriceStr)) {
			MessageDialog.show("价格必须大于0");
			return false;
		}
		BigDecimal retailPrice = Utils.parseBigDecimal(retailPriceStr);//转化为bigdecimal对象
		if(!Utils.greaterZero(retailPrice)) {//如果价格不大于0
			MessageDialog.show("价格必须大于0");
			return false;
		}
		String quantityStr = quantityTextField.getText();
		// Quantity is optional: it defaults to 1, a parse exception leaves that default, and a
		// zero or negative result is also replaced by 1 below, so "0" or "-2" become 1 while "1.5"
		// is kept.
		BigDecimal quantity = new BigDecimal(1);//初始化创建对象
		if(!Utils.isEmpty(quantityStr)) {//如果数量传递有值
			try {
				quantity = Utils.parseBigDecimal(quantityStr);
			}catch(Exception e) {}
		}
		//数量大于0或者不设置
		quantity = Utils.greaterZero(quantity)?quantity:new BigDecimal(1);
		//设置值
		orderItemDto.setFinalPrice(retailPrice);
		// The one entered price is written to final, actual and original price alike, so the item
		// carries no discount.
		orderItemDto.setActualPrice(retailPrice);
		orderItemDto.setCommodityName(name);
		orderItemDto.setOriginalPrice(retailPrice);
		orderItemDto.setQuantity(quantity);
		return true;
	}

	@Override
	protected void bindListener() {
		super.bindListener();
		// The same orderItemDto object is handed to the callback; when validation fails the dialog
		// remains open for correction.
		btnConfirm.addActionListener(e->{
			if(validateOrderItemDto()) {
				callback.confirm(orderItemDto);//执行窗体回调
				dispose();//窗体销毁
			}
		});
	}
	

  
}

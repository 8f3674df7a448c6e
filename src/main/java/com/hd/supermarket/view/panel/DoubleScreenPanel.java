/*
 * Builds a Swing settings panel for two optional outputs: a serial customer pole display (port,
 * model, hidden baud rate, and whether unit price or amount shows during sales) and a secondary
 * advertising screen that plays images or video. Saved values are read from ConfigProperties while
 * the components are built, and most controls write their new value back to ConfigProperties
 * straight from their listeners, so little waits for a save action. The two enable checkboxes
 * exclude each other through viewDisplay and viewScreen, each of which hides its own detail
 * section and, when switched on, clears and hides the other one. load() re-applies the stored
 * state each time it is called and rescans serial ports on a worker thread, then applies the
 * results on the Swing event thread. getInstance hands out one lazily created shared panel.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.hd.supermarket.DoublePlayer.DoubleScreenInfo;
import com.hd.supermarket.DoublePlayer.TestDoubleScreen;
import com.hd.supermarket.SerialPort.ClientDisplay;
import com.hd.supermarket.SerialPort.SerialTool;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

/**
 * 客显与广告屏配置界面
 */
public class DoubleScreenPanel extends JPanel implements ILoad {
	/**
	 * Used as this panel's Swing component name in the constructor.
	 */
	static String COMPONENT_NAME = DoubleScreenPanel.class.getSimpleName(); // 组件名称
	/**
	 * Holds the shared panel that getInstance creates on its first call and returns on every later
	 * call.
	 */
	static DoubleScreenPanel checkcoutSettingPanel = null;
	AbstractButton curBtn;
	private JButton btnSave;// 储存按钮
	private JLabel lblAllTip;// 提示信息
	private JPanel buttonPanel;// 按钮Panel
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButton4;
	private JButton jButton5;
	private JCheckBox jCheckBox1;
	private JComboBox<JOption> jComboBox1;
	private JComboBox<JOption> jComboBox2;
	private JComboBox<JOption> jComboBox3;
	private JComboBox<JOption> jComboBox6;
	private JLabel jLabel1;
	private JLabel jLabel11;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel9;
	private JLabel jLabel10;
	private JLabel lblGuestShowAmount;// 销售时显示配置标签
	/**
	 * Static, so every instance of this class shares this one checkbox, including instances made
	 * through the public constructor rather than getInstance.
	 */
	private static JCheckBox chkTS;
	private JRadioButton radioBtnShowPrice;
	private JRadioButton radioBtnShowAmount;
	/**
	 * Static like chkTS, so these image and video radio buttons are shared by all instances.
	 */
	private static JRadioButton jRadioButton1;
	private static JRadioButton jRadioButton2;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JPanel jPanel1;
	private JPanel quickPaymentPanel;
	private JPanel wipeZeroValuePanel;
	private JPanel wipeZerpPanel;
	private JLabel lblRemarks;
	/**
	 * Creates the panel on first use and then keeps returning the same object, so settings shown
	 * later reflect the listeners' earlier writes.
	 */
	public static DoubleScreenPanel getInstance() {
		if (null == checkcoutSettingPanel) {
			checkcoutSettingPanel = new DoubleScreenPanel();
		}
		return checkcoutSettingPanel;
	}
	/**
	 * One listener object shared by both sales-show radio buttons; it stores the clicked button's
	 * name as the setting.
	 */
	private ChangeRadio changeRadio;
	/**
	 * changeRadio must be created before initComponents, because initComponents registers it on
	 * both sales-show radio buttons.
	 */
	public DoubleScreenPanel() {
		setName(COMPONENT_NAME);
		changeRadio=new ChangeRadio();
		initComponents();
	}
	/**
	 * Every component is created first because applying the saved DISPLAY_CHECK value calls
	 * viewDisplay, which already touches chkTS, jPanel1 and wipeZeroValuePanel.
	 */
	private void initComponents() {
		wipeZerpPanel = new JPanel();
		jLabel1 = new JLabel();
		wipeZeroValuePanel = new JPanel();
		jLabel3 = new JLabel();
		jLabel9 = new JLabel();
		lblGuestShowAmount=new JLabel();
		radioBtnShowPrice=new JRadioButton();
		radioBtnShowAmount=new JRadioButton();
		jLabel10 = new JLabel();
		jComboBox1 = new JComboBox();
		jComboBox6 = new JComboBox();
		jButton1 = new JButton();
		jLabel4 = new JLabel();
		jComboBox2 = new JComboBox();
		jCheckBox1 = new JCheckBox();
		jLabel2 = new JLabel();
		quickPaymentPanel = new JPanel();
		lblAllTip = new JLabel();
		jLabel11 = new JLabel();
		chkTS = new JCheckBox();
		jPanel1 = new JPanel();
		jLabel6 = new JLabel();
		jRadioButton1 = new JRadioButton();
		jRadioButton2 = new JRadioButton();
		jComboBox3 = new JComboBox();
		jButton2 = new JButton();
		jButton3 = new JButton();
		jButton4 = new JButton();
		jButton5 = new JButton();
		jLabel5 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		buttonPanel = new JPanel();
		btnSave = new JConfirmButton("保 存");

		btnSave.setVisible(false);
		wipeZerpPanel.setBorder(App.Swing.BOMMON_BORDER);
		wipeZerpPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		wipeZerpPanel.setOpaque(false);
		//客显设置的取值
		String portName  = ConfigProperties.getString(ConfigProperties.DISPLAY_PORT);
		// All four display settings are plain strings from ConfigProperties, while the sales-show
		// choice comes back as an Integer.
		String rateName  = ConfigProperties.getString(ConfigProperties.DISPLAY_RATE);
		String displayCheck = ConfigProperties.getString(ConfigProperties.DISPLAY_CHECK);
		String displayModel = ConfigProperties.getString(ConfigProperties.DISPLAY_MODEL);
		Integer displaySalesShow=ConfigProperties.getDisplaySalesShow();
		// Boolean.valueOf gives true only for the text "true" in any letter case, so any other
		// stored text leaves the display off; selecting it also clears the ad-screen checkbox
		// through viewDisplay.
		if(!Utils.isEmpty(displayCheck)){
			jCheckBox1.setSelected(Boolean.valueOf(displayCheck));
			viewDisplay(jCheckBox1.isSelected());
		}
		jLabel1.setFont(FontConfig.memberRegistrationPageFont);
		jLabel1.setText("LCD/LED客显:");
		wipeZeroValuePanel.setOpaque(false);
		jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
		jLabel3.setText("客显端口:");
		jLabel9.setFont(FontConfig.memberRegistrationPageMinFont);
		jLabel9.setText("客显型号:");
		jLabel10.setFont(FontConfig.memberRegistrationPageMinFont);
		jLabel10.setText("客显波特率:");
		radioBtnShowPrice.setFont(FontConfig.memberRegistrationPageMinFont);
		radioBtnShowPrice.setText("单价");
		// The name is the value ChangeRadio stores as DISPLAY_SALES_SHOW, "0" for unit price and
		// "1" for amount.
		radioBtnShowPrice.setName("0");
		// If the stored value matches neither Utils.ZERO nor Utils.ONE, for example when nothing
		// is saved, neither radio button starts out selected.
		radioBtnShowPrice.setSelected(Utils.ZERO.equals(displaySalesShow));
		radioBtnShowPrice.addActionListener(changeRadio);
		radioBtnShowAmount.setFont(FontConfig.memberRegistrationPageMinFont);
		radioBtnShowAmount.setText("金额");
		radioBtnShowAmount.setName("1");
		radioBtnShowAmount.setSelected(Utils.ONE.equals(displaySalesShow));
		radioBtnShowAmount.addActionListener(changeRadio);
		// The group keeps price and amount mutually exclusive.
		ButtonGroup group=new ButtonGroup();
		group.add(radioBtnShowPrice);
		group.add(radioBtnShowAmount);
		lblGuestShowAmount.setFont(FontConfig.memberRegistrationPageMinFont);
		lblGuestShowAmount.setText("销售时显示:");
		//初始化传输波特率
		JOption jOption2400 = new JOption("2400");
		JOption jOption4800 = new JOption("4800");
		JOption jOption9600= new JOption("9600");
		
		// Insertion order fixes the indexes used below: 0 is 2400, 1 is 4800 and 2 is 9600.
		jComboBox6.addItem(jOption2400);
		jComboBox6.addItem(jOption4800);
		jComboBox6.addItem(jOption9600);
		// A stored "4800" selects index 1; any value other than "9600" or "4800", including an
		// empty one, falls back to 2400 at index 0.
		if("9600".equals(rateName)){
			jComboBox6.setSelectedIndex(2);
		}else if("4800".equals(rateName)){
			jComboBox6.setSelectedIndex(1);
		}else{
			jComboBox6.setSelectedIndex(0);
		}
		
		//隐藏选项
		jComboBox6.setVisible(false);
		jLabel10.setVisible(false);
		
		// Registered after the initial selection, so restoring the saved rate writes nothing; a
		// user change fires for both the deselected and the selected item, and both calls read the
		// current selection.
		jComboBox6.addItemListener(e ->{
			String displayRate=jComboBox6.getSelectedItem().getStringValue();
			ConfigProperties.setString(ConfigProperties.DISPLAY_RATE, displayRate);
		});
		
		// The model list is built from a single LED8N option.
		jComboBox2.setModel(new JOption("LED8N","LED8N"));
		// The saved model is reselected when one exists; otherwise the first entry is chosen.
		if(Utils.isNotEmpty(displayModel)){
			jComboBox2.setSelectedItem(displayModel);
		}else{
			jComboBox2.setSelectedIndex(0);
		}
		// Each change of model is written to DISPLAY_MODEL at once.
		jComboBox2.addItemListener(e ->{
			String model=jComboBox2.getSelectedItem().getStringValue();
			ConfigProperties.setString(ConfigProperties.DISPLAY_MODEL, model);
		});
		
		try {
			// Port discovery can throw; the catch below reports it and lets the rest of the panel
			// build.
			List<String> port = SerialTool.getComPortsWindows();
            jComboBox1.removeAllItems();
            if (port.size() > 0) {
            	for(String portes : port) {
            		JOption jOp=new JOption(portes);	            		
            		jComboBox1.addItem(jOp);
				}
            	// The saved port is preselected only if it still appears among the scanned ports;
            	// e.g. with scan [COM1, COM3] and saved COM3, index 1 is selected.
            	if(!Utils.isEmpty(portName)&&port.contains(portName)){
					jComboBox1.setSelectedIndex(port.indexOf(portName));
				}
            } else {
            	// The placeholder item keeps the list from being empty when no serial port is
            	// found.
            	jComboBox1.addItem(new JOption("没有可用串口"));
            }
			// Added after the list is filled, so the first fill writes nothing. Refills in load()
			// do trigger it. removeAllItems leaves no selection, hence the null check. The first
			// item added then becomes selected and is written as DISPLAY_PORT until the saved
			// port is reselected or written back.
			jComboBox1.addItemListener(e ->{
				JOption selectedItem = jComboBox1.getSelectedItem();
				if(selectedItem!=null){
					String commPort=selectedItem.getStringValue();
					ConfigProperties.setString(ConfigProperties.DISPLAY_PORT, commPort);
				}
				
			});
		} catch (Exception e1) {
			e1.printStackTrace();
			MessageDialog.show("DLL缺失");
			// The port list stays empty, but the rest of the panel is still built.
		}
		jButton1.setText("测试");
		jButton1.setForeground(Color.WHITE);
		jButton1.setBackground(ColorConfig.COMMON_GREEN);
		jButton1.setMargin(new Insets(2, 2, 2, 2));
		// Runs a two-step test on the customer display using the port shown in the combo box,
		// asking the user to confirm each value they see.
		jButton1.addActionListener(e ->{
			//测试客显
			String commName=jComboBox1.getSelectedItem().getText();
			// The test always runs at 2400 baud, whatever the hidden rate chooser holds.
			String baudRate = "2400";//默认为2400
			// These keys are what ClientDisplay.sendDisplay receives; per the dialogs, state "1"
			// pairs with the unit price 1.23 and state "2" with the total 100.3.
			Map<String, String> map=new HashMap<>();
			map.put("port", commName);
			map.put("baudRate", baudRate);
			map.put("displayRate", "2");
			map.put("data", "1.23");
			map.put("state", "1");
			// setRate is true only for the first send and reset to false before the second one.
			map.put("setRate", Boolean.TRUE.toString());
			try {
				// A failure in either send ends the test and shows the connection-failed message
				// from the catch.
				ClientDisplay.sendDisplay(map);
				map.put("setRate", Boolean.FALSE.toString());
				// The second value is sent only after the user confirms that the first one
				// appeared.
				boolean prompt = ConfirmDialog.show("客显上是否显示：单价 1.23");
				if(prompt){
					map.put("data", "100.3");
					map.put("state", "2");
					ClientDisplay.sendDisplay(map);
					boolean prompt2 = ConfirmDialog.show("客显上是否显示：合计 100.3");
					if(prompt2){
						ConfirmDialog.prompt("如果显示的值一致表示成功请点击保存，否则请检查端口或线路!");
					}
				}
			} catch (Exception e11) {
				MessageDialog.show("连接失败!");
				e11.printStackTrace();
			}
		});
		// Two columns: labels with a preferred width of 130, then the controls, with the port row
		// also holding the test button and jLabel4.
		GroupLayout wipeZeroValuePanelLayout = new GroupLayout(wipeZeroValuePanel);
		wipeZeroValuePanel.setLayout(wipeZeroValuePanelLayout);
		wipeZeroValuePanelLayout.setHorizontalGroup(
			wipeZeroValuePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(wipeZeroValuePanelLayout.createSequentialGroup()
					.addGroup(wipeZeroValuePanelLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
						.addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
						.addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
						.addComponent(lblGuestShowAmount, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
					
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(wipeZeroValuePanelLayout.createParallelGroup(Alignment.LEADING, false)
					.addGroup(wipeZeroValuePanelLayout.createSequentialGroup()
						.addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jComboBox2, 180, 180, 180)
                    .addComponent(jComboBox6, 180, 180, 180)
					.addGroup(wipeZeroValuePanelLayout.createSequentialGroup()
					.addComponent(radioBtnShowPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(radioBtnShowAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
				)
                .addGap(0, 0, Short.MAX_VALUE))
		);
		// Rows are stacked as port, model, sales-show choice, then baud rate, with 18-pixel gaps
		// between them.
		wipeZeroValuePanelLayout.setVerticalGroup(
			wipeZeroValuePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(wipeZeroValuePanelLayout.createSequentialGroup()
				    .addGroup(wipeZeroValuePanelLayout.createParallelGroup(Alignment.TRAILING, false)
                    .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
				    .addComponent(jLabel3, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				    .addComponent(jComboBox1, Alignment.LEADING)
				    .addComponent(jButton1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					
					.addGap(18)
					.addGroup(wipeZeroValuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jComboBox2)
                    .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                    
                    .addGap(18)
					.addGroup(wipeZeroValuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(lblGuestShowAmount, GroupLayout.Alignment.LEADING)
					.addComponent(radioBtnShowAmount, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
					.addComponent(radioBtnShowPrice, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
					
					.addGap(18)
					.addGroup(wipeZeroValuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jComboBox6, GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                    .addGap(0, 0, 0))
		);
		jCheckBox1.setFont(FontConfig.basicFont);
		jCheckBox1.setText("启用LCD/LED顾客显示屏");
		// viewDisplay runs first, so enabling the display clears chkTS before saveDoubleScreen
		// records the ad screen as off in DOUBLE_SCREEN.
		jCheckBox1.addActionListener(e ->  {
			viewDisplay(jCheckBox1.isSelected());
			boolean selected=jCheckBox1.isSelected();
			String checkB=String.valueOf(selected);
			ConfigProperties.setString(ConfigProperties.DISPLAY_CHECK, checkB);
			saveDoubleScreen();
		});
		jLabel2.setText("(用户显示单价,总计,收款,找零)");
		jLabel2.setFont(FontConfig.memberPanelPageMinFont);
		// The enable checkbox and its hint share the top row, and the detail panel sits below them
		// with a 20-pixel gap.
		GroupLayout wipeZerpPanelLayout = new GroupLayout(wipeZerpPanel);
		wipeZerpPanel.setLayout(wipeZerpPanelLayout);
		wipeZerpPanelLayout.setHorizontalGroup(
			wipeZerpPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(wipeZerpPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(wipeZerpPanelLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(wipeZeroValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(wipeZerpPanelLayout.createSequentialGroup()
							.addComponent(jCheckBox1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 0, Short.MAX_VALUE)
							))
					.addContainerGap())
		);
		wipeZerpPanelLayout.setVerticalGroup(
			wipeZerpPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(wipeZerpPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
					.addComponent(jCheckBox1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGap(20)
					.addComponent(wipeZeroValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGap(20)
					
				)
		);

		quickPaymentPanel.setOpaque(false);
		// Warns that changes take effect only after a restart.
		lblAllTip.setText("注：有变更后需重新启动设置才会生效");
		lblAllTip.setForeground(Color.RED);
		lblAllTip.setFont(FontConfig.basicFont);
		jLabel11.setFont(new Font("仿宋", Font.BOLD, 18));
		jLabel11.setText("广告屏:");
		chkTS.setFont(FontConfig.basicFont);
		chkTS.setText("启用广告屏");
		chkTS.setFocusable(false);
		chkTS.setOpaque(false);
		// Enabling the ad screen clears jCheckBox1 through viewScreen, so the DISPLAY_CHECK
		// written afterwards is "false" whenever chkTS is on.
		chkTS.addActionListener(e ->  {
			viewScreen(chkTS.isSelected());
			saveDoubleScreen();
			ConfigProperties.setString(ConfigProperties.DISPLAY_CHECK, String.valueOf(jCheckBox1.isSelected()));
		});
		jPanel1.setOpaque(false);
		jLabel6.setFont(FontConfig.basicFont);
		jLabel6.setText("检测到的副显示屏:");
		ButtonGroup buttonGroup = new ButtonGroup();
		jRadioButton1.setFont(FontConfig.basicFont);
		jRadioButton1.setText("显示图片轮播");
		// A ChangeListener fires on any button-model change such as rollover or press, not only on
		// selection, so DOUBLE_SCREEN is rewritten often; what it writes depends only on the
		// current selection.
		jRadioButton1.addChangeListener(e ->{
			saveDoubleScreen();
		});
		jRadioButton2.setFont(FontConfig.basicFont);
		jRadioButton2.setText("播放广告视频");
		jRadioButton2.addChangeListener(e -> {
			saveDoubleScreen();
		});
		
		lblRemarks=new JLabel();
		// HTML lets the notes on image, video and resolution use several red lines in one label.
		lblRemarks.setText("<html><div style='color:red'><p>注：全图文件：在非销售页面展示</p>"
				+ "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;小图文件：在销售页面时展示</p>"
				+ "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;视频文件：建议使用wmv文件</p>"
				+ "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;具体分辨率大小可点击测试查看</p><div></html>");
		
		// Grouping makes image and video exclusive; saveDoubleScreen checks only jRadioButton1, so
		// if neither is selected it records video.
		buttonGroup.add(jRadioButton1);
		buttonGroup.add(jRadioButton2);
		// Device index 1 is taken as the secondary screen whenever more than one screen is
		// present.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		if(gd.length > 1){
			Rectangle screen1 = gd[1].getDefaultConfiguration().getBounds();
			// The bounds are shown as width*height, e.g. a 1920 by 1080 second screen shows
			// "1920*1080".
			jComboBox3.setModel(new JOption(BigDecimal.valueOf(screen1.getWidth()).intValue()+"*"+BigDecimal.valueOf(screen1.getHeight()).intValue(),"val"));
		}else{
			jComboBox3.setModel(new JOption("未检测到显示器","val"));
		}
		
		
		
		jButton2.setText("测试");
		jButton2.setForeground(Color.WHITE);
		jButton2.setBackground(ColorConfig.COMMON_GREEN);
		jButton2.setMargin(new Insets(2, 2, 2, 2));
		jButton2.addActionListener(e ->{
			// The test only obtains the TestDoubleScreen instance; no other work happens in this
			// handler.
			TestDoubleScreen.getInstance();
		});
		// Shared preferred size for the three folder buttons.
		Dimension dimension=new Dimension(180, 30);
		jButton3.setText("打开全屏图片文件夹");
		jButton3.setPreferredSize(dimension);
		jButton3.setBackground(Color.WHITE);
		jButton3.setBorder(App.Swing.BUTTON_BORDER);
		jButton3.addActionListener(e ->{
			// Folder paths are built with backslashes under FileUtils.absolutePath: images here,
			// video and images\min in the next two buttons.
			Common.openDirectory(FileUtils.absolutePath+"\\"+"images");
		});
		
		jButton4.setText("打开视频文件夹");
		jButton4.setPreferredSize(dimension);
		jButton4.setBackground(Color.WHITE);
		jButton4.setBorder(App.Swing.BUTTON_BORDER);
		jButton4.addActionListener(e ->{
			Common.openDirectory(FileUtils.absolutePath+"\\"+"video");
		});
		
		jButton5.setText("打开小图文件夹");
        jButton5.setBackground(Color.WHITE);
        jButton5.setPreferredSize(dimension);
		jButton5.setBorder(App.Swing.BUTTON_BORDER);
		jButton5.addActionListener(e ->{
			Common.openDirectory(FileUtils.absolutePath+"\\"+"images"+"\\"+"min");
		});
		
		// Suggested small-image width is the screen width minus 345 at the same height, e.g.
		// 1920*1080 gives 1920*1080 for full images and 1575*1080 for small ones.
		if(gd.length > 1){
			Rectangle screen1 = gd[1].getDefaultConfiguration().getBounds();
			jLabel7.setText("根据检测到的分辨率,建议全屏图片大小建议:"+BigDecimal.valueOf(screen1.getWidth()).intValue()+"*"+BigDecimal.valueOf(screen1.getHeight()).intValue()+",小图大小建议:"+BigDecimal.valueOf(screen1.getWidth()).subtract(BigDecimal.valueOf(345)).intValue()+"*"+BigDecimal.valueOf(screen1.getHeight()).intValue());
			jLabel7.setToolTipText(jLabel7.getText());
			jLabel8.setText("根据检测到的分辨率,建议视频分辨率:"+BigDecimal.valueOf(screen1.getWidth()).intValue()+"*"+BigDecimal.valueOf(screen1.getHeight()).intValue()+",视频必须命名为1.wmv(仅支持wmv格式的视频)");
			jLabel8.setToolTipText(jLabel8.getText());
		}else{
			jLabel7.setText("请检测副屏是否正确连接");
			jLabel7.setForeground(Color.red);
		}
		
		
		// Left column holds the image and video radios; the folder buttons and size hints sit to
		// their right, with the remarks label below.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(jRadioButton2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
								.addComponent(jRadioButton1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 100, Short.MAX_VALUE)
							)
							.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, true)
							.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jButton3, GroupLayout.DEFAULT_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addContainerGap(10, 32767)
							)
							.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 255, Short.MAX_VALUE)
							))))
						.addGroup(jPanel1Layout.createSequentialGroup()
						        .addComponent(lblRemarks,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				            ))
					.addContainerGap())
		);
		// Rows: detected screen, image radio with full-image folder, small-image folder with hint,
		// video radio with video folder and hint, then the remarks.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(18)
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jRadioButton1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
					    .addComponent(jButton5, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
					)
					
					.addGap(18, 18, Short.MAX_VALUE)
					.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jRadioButton2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jButton4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						)
					.addGap(30)
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(lblRemarks, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							)
					.addGap(0, 0, 0)
				)
		);
		// Hint text beside the ad-screen enable checkbox.
		jLabel5.setText("(用于显示广告,消费明细,支付信息等)");
		jLabel5.setFont(FontConfig.memberPanelPageMinFont);
		GroupLayout quickPaymentPanelLayout = new GroupLayout(quickPaymentPanel);
		quickPaymentPanel.setLayout(quickPaymentPanelLayout);
		// The label column is 150 wide, matching the customer-display section above so both
		// sections line up.
		quickPaymentPanelLayout.setHorizontalGroup(
			quickPaymentPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(quickPaymentPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(quickPaymentPanelLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(quickPaymentPanelLayout.createSequentialGroup()
							.addComponent(chkTS, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addGap(0, 320, Short.MAX_VALUE))
						.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		quickPaymentPanelLayout.setVerticalGroup(
			quickPaymentPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(quickPaymentPanelLayout.createSequentialGroup()
				    .addContainerGap()
					.addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(chkTS, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
					.addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					)
					.addGap(20)
					.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(20, Short.MAX_VALUE)
				)
		);
		// Collects every setting and writes it in one go; the button is made invisible when built,
		// so this runs only if something shows it.
		btnSave.addActionListener(e ->{	
			DoubleScreenInfo doubleScreenInfo=new DoubleScreenInfo();
			doubleScreenInfo.setOpenDoubleScreen(chkTS.isSelected());
			// Video is recorded unless the image radio is selected.
			if(jRadioButton1.isSelected()){
				doubleScreenInfo.setPlayerVideo(false);
			}else{
				doubleScreenInfo.setPlayerVideo(true);
			}
			String jsonString = JSON.toJSONString(doubleScreenInfo);
			ConfigProperties.setString(ConfigProperties.DISPLAY_MODEL, jsonString);
			
			//客显设置储存
			String commPort=jComboBox1.getSelectedItem().getStringValue();
			String displayRate=jComboBox6.getSelectedItem().getStringValue();
			String model=jComboBox2.getSelectedItem().getStringValue();
			boolean selected=jCheckBox1.isSelected();
			String checkB=String.valueOf(selected);
			ConfigProperties.setString(ConfigProperties.DISPLAY_PORT, commPort);
			ConfigProperties.setString(ConfigProperties.DISPLAY_CHECK, checkB);
			ConfigProperties.setString(ConfigProperties.DISPLAY_RATE, displayRate);
			ConfigProperties.setString(ConfigProperties.DISPLAY_MODEL, model);
			// Tells the user the settings take effect on the next start.
			MessageDialog.show("配置完成,将在下次启动程序时生效");
		});
		GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		// The save button is pinned to the right edge with a 26-pixel gap.
		buttonPanelLayout.setHorizontalGroup(
			buttonPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
					.addContainerGap(-1, 700)
					.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addGap(26)
				)
		);
		buttonPanelLayout.setVerticalGroup(
			buttonPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
					.addContainerGap(-1, Short.MAX_VALUE)
					.addGroup(buttonPanelLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
					.addContainerGap()
				)
		);
		// The panel stacks the customer-display section, the ad-screen section, the restart tip
		// and the button row, and only the gaps around the tip stretch.
		GroupLayout contentPanelLayout = new GroupLayout(this);
		setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(buttonPanel,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(contentPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblAllTip, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(quickPaymentPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(wipeZerpPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(contentPanelLayout.createSequentialGroup()
					.addComponent(wipeZerpPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(quickPaymentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(lblAllTip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(buttonPanel,GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
		);
	}
	/**
	 * Re-applies the stored state each time it is called, then rescans serial ports in the
	 * background.
	 */
	@Override
	public void load() {
		// A false isDoubleScreen leaves the checkbox as it is, so this can only switch the ad
		// screen on.
		if(DoubleScreenInfo.isDoubleScreen){
			chkTS.setSelected(true);
		}
		// Called even when the box is unchecked so that the ad detail section is hidden in that
		// case.
		viewScreen(chkTS.isSelected());
		// isVideoOrImage true means video, which selects jRadioButton2; otherwise the image radio
		// is selected.
		if(DoubleScreenInfo.isVideoOrImage){
			jRadioButton2.setSelected(true);
			jRadioButton1.setSelected(false);
		}else{
			jRadioButton2.setSelected(false);
			jRadioButton1.setSelected(true);
		}
		// Read before the worker starts, so the callback uses the value that was stored at the
		// time load ran.
		String portName = ConfigProperties.getString(ConfigProperties.DISPLAY_PORT);
		String displayRate = ConfigProperties.getString(ConfigProperties.DISPLAY_RATE);
		String displayModel = ConfigProperties.getString(ConfigProperties.DISPLAY_MODEL);
		// An empty stored rate or model resets that combo box to its first entry.
		if(Utils.isNotEmpty(displayRate)){
			jComboBox6.setSelectedItem(displayRate);
		}else{
			jComboBox6.setSelectedIndex(0);
		}
		if(Utils.isNotEmpty(displayModel)){
			jComboBox2.setSelectedItem(displayModel);
		}else{
			jComboBox2.setSelectedIndex(0);
		}
		// The scan runs on a ThreadTool worker so the UI does not wait on it, and every change to
		// components goes through invokeLater onto the event thread.
		ThreadTool.execute(()->{
			
			try {
				   List<String> port = SerialTool.getComPortsWindows();
	                SwingUtilities.invokeLater(()->{
	                    jComboBox1.removeAllItems();
	                    if (port.size() > 0) {
	                    	for(String portes : port) {
	                    		JOption jOp=new JOption(portes);	            		
	                    		jComboBox1.addItem(jOp);
							}
	                    	if(!Utils.isEmpty(portName)&&port.contains(portName)){
	        					jComboBox1.setSelectedIndex(port.indexOf(portName));
	        				}
	                    } else {
	                    	jComboBox1.addItem(new JOption("没有可用串口"));
	                    }
	                    // Writes the saved port back after the refill, so DISPLAY_PORT keeps its
	                    // earlier value even when that port was not found in this scan.
	                    if(!Utils.isEmpty(portName)){
	                    	ConfigProperties.setString(ConfigProperties.DISPLAY_PORT, portName);
	                    }
	                });
			} catch (Exception e1) {
				e1.printStackTrace();
				// The error dialog is also posted to the event thread, because this catch runs on
				// the worker.
				SwingUtilities.invokeLater(()->{
				MessageDialog.show("DLL缺失");	
				});
			}
		});
	}
	/**
	 * 是否开启副屏,外置显示屏和流媒体不能同时,选中前二者取消外置显示,反之相反
	 * @param flag 是否开启副屏
	 */
	private void viewScreen(boolean flag){
		jPanel1.setVisible(flag);
		if(flag){
			jCheckBox1.setSelected(false);
			viewDisplay(false);
		}
	}
	/**
	 * 是否开启外置显示,外置显示屏和流媒体不能同时,选中前二者取消外置显示,反之相反
	 * @param flag 是否开启外置显示
	 */
	private void viewDisplay(boolean flag){
		wipeZeroValuePanel.setVisible(flag);
		if(flag){
			chkTS.setSelected(false);
			viewScreen(false);
		}
	}
	/**
	 * Stores the clicked button's name ("0" or "1") as DISPLAY_SALES_SHOW; each event source must
	 * be a JRadioButton or the cast throws.
	 */
	class ChangeRadio implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			JRadioButton source = (JRadioButton)e.getSource();
			String name = source.getName();
			ConfigProperties.setString(ConfigProperties.DISPLAY_SALES_SHOW, name);
		}
	}
	/**
	 * Writes the ad-screen state as JSON to DOUBLE_SCREEN: the open flag from chkTS, plus video
	 * set to true whenever the image radio is not selected.
	 */
	private void saveDoubleScreen(){
		DoubleScreenInfo doubleScreenInfo=new DoubleScreenInfo();
		doubleScreenInfo.setOpenDoubleScreen(chkTS.isSelected());
		if(jRadioButton1.isSelected()){
			doubleScreenInfo.setPlayerVideo(false);
		}else{
			doubleScreenInfo.setPlayerVideo(true);
		}
		String jsonString = JSON.toJSONString(doubleScreenInfo);
		ConfigProperties.setString(ConfigProperties.DOUBLE_SCREEN, jsonString);
	}
	
}

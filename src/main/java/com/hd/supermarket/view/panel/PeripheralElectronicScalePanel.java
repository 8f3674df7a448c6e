/*
 * Settings screen for a serial-port electronic scale and an optional AI recognition plugin, built
 * as a Swing panel whose controls start from the values in ConfigProperties. Nearly every control
 * writes its value back as soon as it changes: combo selections and the two scale checkboxes call
 * doSave, the scale-base field saves on each edit, and the AI checkbox saves its own flag. doSave
 * stores the port settings, briefly reopens the serial link through SerialView with those
 * settings, and refreshes the weight display in SalesPanel. One shared instance comes from
 * getInstance, and load() re-syncs the enable flag and rescans COM ports off the UI thread before
 * refilling the port list on the event thread. The test buttons read a live weight from the scale,
 * or validate and activate the AI plugin through SFScaleServer.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.SerialPort.SerialTool;
import com.hd.supermarket.SerialPort.SerialView;
import com.hd.supermarket.aisf.SFScaleServer;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.ResponseDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MainJProgressBarDialog;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

public class PeripheralElectronicScalePanel extends JPanel implements ILoad {
    /**
     * Used as this component's Swing name, so it can be located by name elsewhere.
     */
    static final String COMPONENT_NAME = PeripheralElectronicScalePanel.class.getSimpleName();
    /**
     * Holder for the shared instance; getInstance fills it on first use.
     */
    static PeripheralElectronicScalePanel peripheralElectronicScalePanel;

    private JButton btnSave;
    private JCheckBox chkTS;
    private JCheckBox chkScaleStyle;
    private JCheckBox chkOpenAI;
    private JTextField textFieldScaleBase;
    private JTextField txtActivationCode;
    private JButton btnAITest;
    private JButton btnAIunbind;
    /**
     * The scale "test" button, which opens the port and reports one weight reading.
     */
    private JButton jButton2;
    /**
     * Device-type choices, with option values "0" to "3" in list order.
     */
    private JComboBox<JOption> jComboBox3;
    /**
     * Serial port choices, filled from the COM port scan in initComponents and again in load().
     */
    private JComboBox<JOption> jComboBox4;
    /**
     * Serial parameter choices; only the single entry "9600" is ever added.
     */
    private JComboBox<JOption> jComboBox5;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel quickPaymentPanel;
    private JPanel buttonPanel;
    private JTextField txtWeight;

    /**
     * The components must exist before bindListener attaches auto-save listeners. Because of this
     * order, the initial selections made while building the UI do not trigger doSave.
     */
    public PeripheralElectronicScalePanel() {
        this.setName(COMPONENT_NAME);
        initComponents();
        bindListener();
    }

    /**
     * Builds every control, sets its starting value from ConfigProperties, wires the AI and test
     * actions, lists the COM ports and lays out three nested GroupLayouts. If listing the ports
     * throws, a message is shown and the method returns at that point.
     */
    private void initComponents() {
        quickPaymentPanel = new JPanel();
        jLabel11 = new JLabel();
        chkTS = new JCheckBox();
        jPanel1 = new JPanel();
        jLabel6 = new JLabel();
        jComboBox3 = new JComboBox<>();
        jComboBox4 = new JComboBox<>();
        jButton2 = new JButton();
        btnAITest = new JButton();
        btnAIunbind = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jComboBox5 = new JComboBox<>();
        buttonPanel = new JPanel();
        btnSave = new JConfirmButton("保 存");
        txtWeight = new JTextField();
        JLabel lblActivationCode = new JLabel();

        quickPaymentPanel.setBorder(App.Swing.BOMMON_BORDER);
        quickPaymentPanel.setOpaque(false);

        jLabel11.setFont(FontConfig.boldFont);
        jLabel11.setText("串口电子秤设置:");

        lblActivationCode.setFont(FontConfig.boldFont);
        lblActivationCode.setText("AI激活码:");

        // Saved port name and device type, read once here to pick the initial combo selections
        // further down.
        String nameCo = ConfigProperties.getString(ConfigProperties.SCALES_COMM_NAME);
        String deviceName = ConfigProperties.getString(ConfigProperties.SCALES_DEVICE_NAME);

        chkTS.setFont(FontConfig.boldFont);
        chkTS.setText("启用串口电子秤");
        chkTS.setFocusable(false);
        chkTS.setOpaque(false);
        chkTS.setSelected(ConfigProperties.isUsingElectronicScale());

        chkScaleStyle = new JCheckBox();
        chkScaleStyle.setFont(FontConfig.boldFont);
        chkScaleStyle.setText("连续取重");
        chkScaleStyle.setFocusable(false);
        chkScaleStyle.setOpaque(false);
        chkScaleStyle.setSelected(ConfigProperties.isScaleStyle1());

        chkOpenAI = new JCheckBox();
        chkOpenAI.setFont(FontConfig.boldFont);
        chkOpenAI.setText("启用AI");
        chkOpenAI.setFocusable(false);
        chkOpenAI.setOpaque(false);
        chkOpenAI.setSelected(ConfigProperties.isSFAIOpen());
        // Toggling AI first checks for the plugin executable under the application's resources
        // folder, using Windows-style backslash paths. If the file is missing, a download starts
        // on background threads. The flag and the visibility of the AI controls are then updated
        // right away, without waiting for that download to finish.
        chkOpenAI.addActionListener(e -> {
            String exePath = FileUtils.absolutePath.concat("\\resources\\");
            File exeFile = new File(exePath + "aisf\\bin\\SFScalePlugin.exe");
            if (!exeFile.exists()) {
                // Shows the progress dialog from a pool thread, separate from the download task
                // below.
                ThreadTool.instance().execute(() -> {
                    MainJProgressBarDialog.showDialog();
                    MainJProgressBarDialog.setValue(10);
                    MainJProgressBarDialog.setText("加载中...");
                });
                ThreadTool.instance().execute(() -> {
                    // Runs the progress timer between 10 and 99 while
                    // HttpRequestUtils.downloadAISF blocks, then closes the dialog whatever the
                    // result. On failure the user only gets a message, and the checkbox stays as
                    // it is.
                    MainJProgressBarDialog.startTimer(10, 99);
                    boolean downloadAISF = HttpRequestUtils.downloadAISF();
                    MainJProgressBarDialog.closeDialog();
                    if (!downloadAISF) {
                        MessageDialog.show("AI下载失败，请检查您的网络连接");
                        return;
                    }
                });
            }
            // The AI row (code label, code field, test and unbind buttons) is shown only while AI
            // is checked. The same four visibility lines are repeated after an unbind and at the
            // end of setup.
            boolean selected = chkOpenAI.isSelected();
            lblActivationCode.setVisible(selected);
            txtActivationCode.setVisible(selected);
            btnAITest.setVisible(selected);
            btnAIunbind.setVisible(selected);
            ConfigProperties.setString(ConfigProperties.SF_AI_OPEN, String.valueOf(selected));
        });

        jPanel1.setOpaque(false);

        jLabel6.setFont(FontConfig.boldFont);
        jLabel6.setText("设备类型:");

        JLabel lblScaleBase = new JLabel("重量乘以基数:");
        lblScaleBase.setFont(FontConfig.boldFont);
        textFieldScaleBase = new JTextField();
        textFieldScaleBase.setFont(FontConfig.boldFont);
        textFieldScaleBase.setText(ConfigProperties.getScaleBase().toString());
        // Every document change writes the raw text to KEY_SCALE_BASE. This means each keystroke
        // is persisted, including empty or partial values such as "1." while the user is still
        // typing.
        textFieldScaleBase.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                ConfigProperties.setString(ConfigProperties.KEY_SCALE_BASE, textFieldScaleBase.getText());
            }
        });

        // Selects all existing text on focus so a new base overwrites the old one. An empty field
        // is left alone.
        textFieldScaleBase.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (Utils.isEmpty(textFieldScaleBase.getText())) {
                    return;
                }
                textFieldScaleBase.setSelectionStart(0);
                textFieldScaleBase.setSelectionEnd(textFieldScaleBase.getText().length());
            }
        });

        txtActivationCode = new JTextField();
        txtActivationCode.setText(ConfigProperties.getSFActivationCode());
        txtActivationCode.setFont(FontConfig.boldFont);
        txtActivationCode.setToolTipText("AI激活码");

        btnAIunbind.setText("解 绑");
        btnAIunbind.setForeground(Color.WHITE);
        btnAIunbind.setBackground(ColorConfig.COMMON_GREEN);
        btnAIunbind.setMargin(new Insets(2, 2, 2, 2));
        // Asks SFScaleServer to unbind the plugin and treats a "status" of 0 as success. On
        // success the AI flag is stored as false and the AI controls are hidden. Any other status
        // shows the server's "message" text.
        btnAIunbind.addActionListener(e -> {
            JSONObject unbind = SFScaleServer.unbind();
            Integer status = unbind.getInteger("status");
            if (0 == status) {
                MessageDialog.show("AI 解绑成功");
                // Calling setSelected(false) does not fire the checkbox's ActionListener, so the
                // flag and the visibility are updated by hand here.
                ConfigProperties.setString(ConfigProperties.SF_AI_OPEN, "false");
                chkOpenAI.setSelected(false);
                lblActivationCode.setVisible(chkOpenAI.isSelected());
                txtActivationCode.setVisible(chkOpenAI.isSelected());
                btnAITest.setVisible(chkOpenAI.isSelected());
                btnAIunbind.setVisible(chkOpenAI.isSelected());
            } else {
                MessageDialog.show(unbind.getString("message"));
            }
        });
        btnAITest.setText("测试并保存");
        btnAITest.setForeground(Color.WHITE);
        btnAITest.setBackground(ColorConfig.COMMON_GREEN);
        btnAITest.setMargin(new Insets(2, 2, 2, 2));
        // Validates the activation code and then brings the AI plugin to an active state. Each
        // failing step shows a message and stops, so later steps run only when the earlier ones
        // succeeded.
        btnAITest.addActionListener(e -> {
            String activationCodeText = txtActivationCode.getText();
            if (Utils.isEmpty(activationCodeText)) {
                MessageDialog.show("请填写AI激活码");
                return;
            }
            String siteCode = ConfigProperties.getSFShopCode();
            String sfActivationCode = ConfigProperties.getSFActivationCode();
            // The code is re-checked remotely only when it differs from the stored one. An
            // unchanged code skips straight to the plugin init below.
            if (!activationCodeText.equals(sfActivationCode)) {
                ResponseDto responseDto = SFScaleServer.checkCode(activationCodeText);
                if (!responseDto.isSuccess()) {
                    MessageDialog.show(responseDto.getMessage());
                    return;
                }
                // The response data is converted to a JSON string and parsed back, so its fields
                // can be read as a JSONObject whatever type getData returns.
                JSONObject activationCode = JSON.parseObject(JSON.toJSONString(responseDto.getData()));
                // The code is accepted only when its shopId equals the current session's shop id.
                // Any other owner, or no owner, is rejected.
                if (!Session.currentSession().getShopId().equals(activationCode.getLong("shopId"))) {
                    MessageDialog.show("AI激活码已占用或未绑定");
                    return;
                }
                siteCode = activationCode.getString("siteCode");
                // The site code and activation code are stored before activation is called,
                // because the activation call reads the shop code back through
                // ConfigProperties.getSFShopCode.
                ConfigProperties.setString(ConfigProperties.SF_SHOP_CODE, siteCode);
                ConfigProperties.setString(ConfigProperties.SF_ACTIVATION_CODE, activationCodeText);
            }

            Integer status = 0;
            // The init result picks the path. A result of 1 means the plugin is not running and
            // ends here. A result of 2 runs initAI and then activation, and both must return
            // status 0. Any other value goes straight to active().
            Integer init = SFScaleServer.init();
            if (1 == init) {
                MessageDialog.show("AI 程序未启动");
                return;
            } else if (2 == init) {
                JSONObject initAI = SFScaleServer.initAI();
                status = initAI.getInteger("status");
                if (0 != status) {
                    MessageDialog.show(initAI.getString("message"));
                    return;
                }
                // Sends the session shop's name and code, the stored SF shop code and the typed
                // activation code.
                JSONObject activation = SFScaleServer.activation(Session.currentSession().getShopEntity().getName(), Session.currentSession().getShopEntity().getCode(), ConfigProperties.getSFShopCode(), activationCodeText);
                status = activation.getInteger("status");
                if (0 != status) {
                    MessageDialog.show(activation.getString("message"));
                    return;
                }
            }
            // The final step for every path that gets this far. A status of 0 reports that active
            // recognition succeeded.
            JSONObject active = SFScaleServer.active();
            status = active.getInteger("status");
            if (0 == status) {
                MessageDialog.show("获取到请求，主动识别成功");
            } else {
                MessageDialog.show(active.getString("message"));
            }
        });

        // Applies the starting visibility of the AI row from the saved AI flag.
        lblActivationCode.setVisible(chkOpenAI.isSelected());
        txtActivationCode.setVisible(chkOpenAI.isSelected());
        btnAITest.setVisible(chkOpenAI.isSelected());
        btnAIunbind.setVisible(chkOpenAI.isSelected());

        jComboBox3.addItem(new JOption("顶尖电子称PS1", "0"));
        jComboBox3.addItem(new JOption("大华电子称ACS", "1"));
        jComboBox3.addItem(new JOption("顶尖电子称OS2X", "2"));
        jComboBox3.addItem(new JOption("映拓电子秤", "3"));

        // The saved device value is used directly as a list index, which works because each
        // option's value equals its position. For example, a stored "2" selects the third entry.
        // The value is trimmed before parsing.
        if (!Utils.isEmpty(deviceName)) {
            jComboBox3.setSelectedIndex(Integer.parseInt(deviceName.trim()));
        }

        jComboBox5.addItem(new JOption("9600"));

        jButton2.setText("测 试");
        jButton2.setForeground(Color.WHITE);
        jButton2.setBackground(ColorConfig.COMMON_GREEN);
        jButton2.setMargin(new Insets(2, 2, 2, 2));
        // Reads one weight with the settings currently chosen on screen, even if they have not
        // been saved. It stops the sales panel timer and any open port, points SerialView at the
        // selected device type, resets SerialView.m, starts listening and asks for a weight.
        jButton2.addActionListener(e -> {
            txtWeight = new JTextField();
            // The port is taken from the option's text, while doSave stores the option's string
            // value.
            String commName = jComboBox4.getSelectedItem().getText();
            String bpsStr = jComboBox5.getSelectedItem().getText();
            String value = jComboBox3.getSelectedItem().getStringValue();
            SalesPanel.getInstance().closeTimer();
            SerialView.closeSerial();
            SerialView.setSerialView(value);
            SerialView.m = 0;
            SerialView.listen(commName, bpsStr);
            try {
                SerialView.getWeight();
                // When the device's int value equals Utils.ONE and the sales panel style is 1, the
                // sales weight display is restarted before the wait. For other devices it is
                // restarted only after ConfirmDialog.show returns.
                if (Utils.ONE.equals(jComboBox3.getSelectedItem().getIntValue()) && Config.getSalesPanelStyle() == 1) {
                    SalesPanel.getInstance().showWeight();
                }
                // Pauses 900 ms so the listener has time to update SerialView.weight before it is
                // read.
                Thread.sleep(900);
                String weight1 = SerialView.weight;
                // The base is compared with compareTo, so a base of 1.00 also counts as one and
                // leaves the reading unscaled. Otherwise the reading is multiplied by the base.
                // For example, a reading of 0.5 with a base of 2 is shown as 1.0.
                if (ConfigProperties.getScaleBase().compareTo(BigDecimal.ONE) != 0) {
                    BigDecimal weightNum = Utils.parseBigDecimal(weight1);
                    weight1 = weightNum.multiply(ConfigProperties.getScaleBase()).toString();
                }
                ConfirmDialog.show(String.format("获取到电子称重量为：%s ", weight1));
                if (!Utils.ONE.equals(jComboBox3.getSelectedItem().getIntValue()) && Config.getSalesPanelStyle() == 1) {
                    SalesPanel.getInstance().showWeight();
                }
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        });

        jLabel1.setFont(FontConfig.boldFont);
        jLabel1.setText("串 口 号:");

        jLabel2.setFont(FontConfig.boldFont);
        jLabel2.setText("串口参数:");

        // Fills the port list from the Windows COM port scan and reselects the saved port by its
        // position in the scanned list. If no ports are found, a single placeholder entry is added
        // instead.
        try {
            List<String> port = SerialTool.getComPortsWindows();
            jComboBox4.removeAllItems();
            if (port.size() > 0) {
                for (String portes : port) {
                    jComboBox4.addItem(new JOption(portes));
                }
                if (!Utils.isEmpty(nameCo) && port.contains(nameCo)) {
                    jComboBox4.setSelectedIndex(port.indexOf(nameCo));
                }
            } else {
                jComboBox4.addItem(new JOption("没有可用串口"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            MessageDialog.show("DLL缺失");
            return;
        }

        // The device settings grid has a label column on the left and a value column on the right.
        // Its rows, from top to bottom, are device type with the test button, port, serial
        // parameters, scale base, continuous weighing, the AI checkbox with its two buttons, and
        // the activation code.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(chkScaleStyle, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(chkOpenAI, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(lblScaleBase, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(lblActivationCode, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                                .addGap(6, 6, 6)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jComboBox5, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jComboBox4, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtActivationCode, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(textFieldScaleBase, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                                .addGap(379, 469, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(btnAITest, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnAIunbind, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBox4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jComboBox5, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblScaleBase, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(textFieldScaleBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addComponent(chkScaleStyle)
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(chkOpenAI, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnAIunbind, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(btnAITest, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblActivationCode, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(txtActivationCode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(0, 0, 0))
        );

        // The outer section puts the title label and the enable checkbox on one row, with the
        // settings grid beneath them. The grid's visibility is controlled by openView.
        GroupLayout quickPaymentPanelLayout = new GroupLayout(quickPaymentPanel);
        quickPaymentPanel.setLayout(quickPaymentPanelLayout);
        quickPaymentPanelLayout.setHorizontalGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                        .addComponent(chkTS, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        quickPaymentPanelLayout.setVerticalGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(chkTS, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                        .addGap(20, 20, 20)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(20, Short.MAX_VALUE))
        );

        // The save button is hidden in bindListener, so this handler only runs if the button is
        // made visible again.
        btnSave.addActionListener(e -> {
            doSave();
        });

        // Right-aligns the save button at the bottom of its strip.
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, 700)
                                .addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addGap(26, 26, 26))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnSave, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        // The panel stacks the settings section at the top and the button strip at the bottom,
        // with a stretchable gap of at least 300 between them.
        GroupLayout contentPanelLayout = new GroupLayout(this);
        this.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(quickPaymentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(quickPaymentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 300, Short.MAX_VALUE)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * Turns the screen into auto-save mode: the manual save button is hidden and each setting
     * change calls doSave straight away.
     */
    private void bindListener() {
        btnSave.setVisible(false);
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events trigger a save. A combo change fires both a DESELECTED and
                // a SELECTED event, so acting on both would save twice.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    doSave();
                }
            }
        };
        jComboBox3.addItemListener(itemListener);
        jComboBox4.addItemListener(itemListener);
        jComboBox5.addItemListener(itemListener);

        chkTS.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows or hides the settings grid to match the checkbox before saving, so the
                // visible state and the stored flag change together.
                openView(chkTS.isSelected());
                doSave();
            }
        });
        chkScaleStyle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSave();
            }
        });
    }

    /**
     * Stores the device type, port, serial parameter, continuous-weighing style ("1" or "0") and
     * enable flag in ConfigProperties, then applies them. It needs each of the three combos to
     * have a selected item.
     */
    private void doSave() {
        String value = jComboBox3.getSelectedItem().getStringValue();
        String commName = jComboBox4.getSelectedItem().getStringValue();
        String bpsStr = jComboBox5.getSelectedItem().getStringValue();
        boolean scaleEnabled = chkTS.isSelected();
        String checkB = String.valueOf(scaleEnabled);
        ConfigProperties.setString(ConfigProperties.SCALES_COMM_NAME, commName);
        ConfigProperties.setString(ConfigProperties.SCALES_BPS_STR, bpsStr);
        ConfigProperties.setString(ConfigProperties.SCALES_DEVICE_NAME, value);
        ConfigProperties.setString(ConfigProperties.KEY_SCALE_STYLE, chkScaleStyle.isSelected() ? "1" : "0");
        ConfigProperties.setString(ConfigProperties.KEY_USING_ELECTRONIC_SCALE, checkB);

        // Turning the scale off also stores the AI flag as false. The AI checkbox itself is not
        // changed here.
        if (!scaleEnabled) {
            ConfigProperties.setString(ConfigProperties.SF_AI_OPEN, String.valueOf(false));
        }

        // The sales panel timer is stopped first so it is not using the serial link while the link
        // is reconfigured below.
        SalesPanel.getInstance().closeTimer();

        // Sets the device type, closes any open port, resets SerialView.m, opens the port with the
        // new settings, and then closes it again. The link is therefore left closed when this
        // method returns.
        SerialView.setSerialView(value);
        SerialView.closeSerial();
        SerialView.m = 0;
        SerialView.listen(commName, bpsStr);
        SerialView.closeSerial();

        // Shows or hides the sales screen's weight panel to match the enable flag. The weight
        // display is restarted only when the sales panel style is 1.
        SalesPanel.getInstance().setWeightPanelVisible(scaleEnabled);
        if (Config.getSalesPanelStyle() == 1) {
            SalesPanel.getInstance().showWeight();
        }
    }

    /**
     * Creates the panel the first time it is called and returns that same object on every later
     * call.
     */
    public static PeripheralElectronicScalePanel getInstance() {
        if (peripheralElectronicScalePanel == null) {
            peripheralElectronicScalePanel = new PeripheralElectronicScalePanel();
        }
        return peripheralElectronicScalePanel;
    }

    /**
     * Refreshes the panel from stored settings each time it is loaded. It re-reads the enable
     * flag, shows or hides the grid to match, and rescans the COM ports.
     */
    @Override
    public void load() {
        this.chkTS.setSelected(ConfigProperties.isUsingElectronicScale());
        this.openView(chkTS.isSelected());
        String nameCo = ConfigProperties.getString(ConfigProperties.SCALES_COMM_NAME);
        // The port scan runs on a pool thread, and all combo updates and error dialogs are passed
        // back to the Swing event thread with invokeLater.
        ThreadTool.execute(() -> {
            try {
                List<String> port = SerialTool.getComPortsWindows();
                SwingUtilities.invokeLater(() -> {
                    jComboBox4.removeAllItems();
                    if (port.size() > 0) {
                        for (String portes : port) {
                            jComboBox4.addItem(new JOption(portes));
                        }
                        // Restores the saved port only when it is among the ports just found.
                        // Otherwise the combo keeps whatever entry it selected after being
                        // refilled.
                        if (!Utils.isEmpty(nameCo) && port.contains(nameCo)) {
                            jComboBox4.setSelectedIndex(port.indexOf(nameCo));
                        }
                    } else {
                        jComboBox4.addItem(new JOption("没有可用串口"));
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
                SwingUtilities.invokeLater(() -> {
                    MessageDialog.show("DLL缺失");
                });
            }
        });
    }

    /**
     * Shows or hides the whole settings grid. The enable checkbox and the title stay visible
     * either way.
     */
    private void openView(boolean flag) {
        jPanel1.setVisible(flag);
    }
}

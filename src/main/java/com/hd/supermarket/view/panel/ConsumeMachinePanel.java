/*
 * Settings panel for a consume machine reached over a serial port. A checkbox switches the feature
 * on and off; while it is on, an inner panel offers a machine model, a serial port and a test
 * button. Each change is written straight to ConfigProperties, and the checkbox also updates
 * Config and clears the YOUXIN_PAY_OPEN setting when both would be on. The port list is read from
 * the system when the panel is built, with a placeholder whose value is empty when no port can be
 * listed. The save helpers skip empty values, so that placeholder never replaces a stored port.
 * getInstance hands out one lazily created panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.SerialPort.ConsumeMachineTool;
import com.hd.supermarket.SerialPort.SerialData;
import com.hd.supermarket.SerialPort.SerialTool;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * 消费机面板
 */
public class ConsumeMachinePanel extends JPanel {
    // 组件名称
    static final String COMPONENT_NAME = ConsumeMachinePanel.class.getSimpleName();

    //消费机面板
    static ConsumeMachinePanel consumeMachinePanel;
    // 按钮
    private JButton btnTest;
    // 复选框
    private JCheckBox chkEnableCard;
    // 下拉框
    private JComboBox<JOption> cmbTypeItems;
    /**
     * Each entry's display text and value are both the port name, except the placeholder, whose
     * value is empty.
     */
    private JComboBox<JOption> cmbPort;
    // 启用卡
    private JPanel enableCardPanel;

    // 构造方法
    public ConsumeMachinePanel() {
        setName(COMPONENT_NAME);
        initComponents();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        chkEnableCard = new JCheckBox();
        enableCardPanel = new JPanel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        cmbTypeItems = new JComboBox<>();
        cmbPort = new JComboBox<>();
        btnTest = new JButton();

        jLabel1.setFont(FontConfig.memberRegistrationPageFont);
        jLabel1.setText("消费机设置");
        chkEnableCard.setFont(FontConfig.memberRegistrationPageMinFont);
        chkEnableCard.setText("启用消费机");
        // The listener's steps run in this order: settle the youxin pay conflict, show or hide the
        // inner panel, update Config, persist the open flag as "true" or "false", then save the
        // current model and port. Because of that last step, turning the feature on stores both
        // selections even if the combos were never touched.
        chkEnableCard.addActionListener(e -> {
            // 启用消费机跟启用优信支付存在冲突
            if (chkEnableCard.isSelected() && ConfigProperties.youxinPayOpen()) {
                ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, Boolean.FALSE.toString());
                MessageDialog.show(MessageConstant.MSG_CONSUME_MACHINE_CONFLICT);
            }
            enableCardPanel.setVisible(chkEnableCard.isSelected());
            Config.updateConsumeMachine(chkEnableCard.isSelected());

            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_OPEN, String.valueOf(chkEnableCard.isSelected()));
            saveItem();
            savePort();
        });

        // 启用消费机
        Boolean consumeMachineOpen = ConfigProperties.consumeMachineOpen();
        // The initial checkbox state and model come from saved configuration.
        String selectModel = ConfigProperties.consumeMachineModel();
        chkEnableCard.setSelected(consumeMachineOpen);

        jLabel2.setFont(FontConfig.memberRegistrationPageMinFont);
        jLabel2.setText("名称:");

        jLabel3.setFont(FontConfig.memberRegistrationPageMinFont);
        jLabel3.setText("端口:");

        // The option values "0" and "1" equal their list positions, which lets the saved model
        // string be parsed and used directly as the selected index: a stored "1" selects the
        // second option.
        JOption[] jOptions = {
                new JOption("微校 POS 机", "0"),
                new JOption("新开普POS机", "1")
        };
        cmbTypeItems.setModel(jOptions);
        cmbTypeItems.setSelectedIndex(Utils.parseInteger(selectModel));

        String portName = ConfigProperties.consumeMachinePort();
        //动态获取端口号
        try {
            // Lists the serial ports the system reports. If listing throws, the catch below prints
            // the error, shows a message and offers only the placeholder.
            List<String> ports = SerialTool.getComPortsWindows();
            // Emptying first keeps combo positions equal to list positions, so
            // ports.indexOf(portName) is also the combo index. A saved port that is no longer
            // listed leaves the combo's default selection.
            cmbPort.removeAllItems();
            if (Utils.isNotEmpty(ports)) {
                for (String port : ports) {
                    cmbPort.addItem(new JOption(port, port));
                }

                if (!Utils.isEmpty(portName) && ports.contains(portName)) {
                    cmbPort.setSelectedIndex(ports.indexOf(portName));
                }
            } else {
                // Placeholder with an empty value; savePort and the test button both treat an
                // empty value as no port selected.
                cmbPort.addItem(new JOption("没有可用串口", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.show("DLL缺失");
            cmbPort.addItem(new JOption("没有可用串口", ""));
        }

        // The listeners are attached only after the initial items and selections are set, so
        // filling the combos at startup writes no configuration.
        cmbTypeItems.addItemListener(e -> saveItem());
        cmbPort.addItemListener(e -> savePort());

        btnTest.setText("测试");
        btnTest.setForeground(Color.WHITE);
        btnTest.setBackground(ColorConfig.COMMON_GREEN);
        // Sends an order of 0.01 through the port currently selected in the combo at 9600 baud, so
        // the user can check the amount shown on the machine.
        btnTest.addActionListener(e -> {
            String selectItemStringValue = cmbPort.getSelectItemStringValue();
            if (Utils.isNotEmpty(selectItemStringValue)) {
                try {
                    SerialData.openSerial(selectItemStringValue, "9600");
                    // pcOrder is reached only when openSerial returns without throwing.
                    ConsumeMachineTool.pcOrder(BigDecimal.valueOf(0.01));
                    MessageDialog.show(MessageConstant.MSG_CONN_SUCCESS + "，查看消费机是否展示0.01元");
                } catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                    unsupportedCommOperationException.printStackTrace();
                    MessageDialog.show(MessageConstant.MSG_UNSUPPORTED_COMM_OPERATION);
                } catch (PortInUseException portInUseException) {
                    portInUseException.printStackTrace();
                    MessageDialog.show(MessageConstant.MSG_PORT_IN_USE);
                } catch (NoSuchPortException noSuchPortException) {
                    noSuchPortException.printStackTrace();
                    MessageDialog.show(MessageConstant.MSG_NO_SUCH_PORT);
                } catch (Exception tooManyListenersException) {
                    tooManyListenersException.printStackTrace();
                    MessageDialog.show(MessageConstant.MSG_TOO_MANY_LISTENERS);
                }
            } else {
                // Reached when the selected port value is empty, which is the case for the
                // placeholder.
                MessageDialog.show(MessageConstant.MSG_PORT_INVALID);
            }
        });

        // Matches the inner panel's visibility to the loaded checkbox state; after this, the
        // checkbox listener keeps them in step.
        enableCardPanel.setVisible(chkEnableCard.isSelected());

        // Inner panel layout: the two labels share one column, the model and port combos (180
        // wide) fill the next, then the 80-wide test button; each row is 30 high, and a trailing
        // gap of up to 256 absorbs extra width.
        GroupLayout enableCardPanelLayout = new GroupLayout(enableCardPanel);
        enableCardPanel.setLayout(enableCardPanelLayout);
        enableCardPanelLayout.setHorizontalGroup(
                enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(enableCardPanelLayout.createSequentialGroup()
                                .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(cmbTypeItems, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cmbPort, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(enableCardPanelLayout.createSequentialGroup()
                                                .addComponent(btnTest, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
                                .addGap(0, 256, Short.MAX_VALUE))
        );
        enableCardPanelLayout.setVerticalGroup(
                enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(enableCardPanelLayout.createSequentialGroup()
                                .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(btnTest, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(cmbTypeItems, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                )
                                .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(cmbPort, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
        );

        // Outer layout: the title label is 100 wide, with the checkbox above the inner panel in
        // the column to its right. The gap below the inner panel (preferred 359, stretchable)
        // keeps the content at the top.
        GroupLayout contentPanelLayout = new GroupLayout(this);
        this.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(chkEnableCard)
                                                .addContainerGap())
                                        .addComponent(enableCardPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(chkEnableCard, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enableCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 359, Short.MAX_VALUE))
        );

    }

    /**
     * 保存配置
     */
    private void saveItem() {
        // Stores the selected model value unless it is empty; both model options carry non-empty
        // values.
        String stringValue = cmbTypeItems.getSelectedItem().getStringValue();
        if (Utils.isNotEmpty(stringValue)) {
            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_MODEL, stringValue);
        }
    }

    /**
     * 保存配置
     */
    private void savePort() {
        // Stores the selected port name unless it is empty, so selecting the placeholder keeps the
        // previously stored port.
        String stringValue = cmbPort.getSelectedItem().getStringValue();
        if (Utils.isNotEmpty(stringValue)) {
            ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_PORT, stringValue);
        }
    }


    /**
     * 获取消费机面板界面
     */
    public static ConsumeMachinePanel getInstance() {
        // Creates the panel on the first call and returns that same panel afterwards; the
        // constructor is public, so panels built directly with new are not the one tracked here.
        if (consumeMachinePanel == null) {
            consumeMachinePanel = new ConsumeMachinePanel();
        }
        return consumeMachinePanel;
    }
}

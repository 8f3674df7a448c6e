/*
 * Builds a settings panel with a checkbox that turns a payment feature on or off, plus six text
 * inputs for its connection values, all loaded from ConfigProperties when the panel is built.
 * Toggling the checkbox shows or hides the inner enablePanel, stores the on/off flag, passes it to
 * Config and rewrites all six values. Turning it on also switches off the consume-machine setting
 * when that setting is on. Any edit in a text input rewrites all six values through saveConfig, so
 * the stored values follow the inputs as the user types. Callers reach one shared panel through
 * getInstance.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 优信支付设置
 */
public class YouxinPayPanel extends JPanel {
    /**
     * The class's simple name, which the constructor sets as this component's Swing name.
     */
    static final String COMPONENT_NAME = YouxinPayPanel.class.getSimpleName();

    /**
     * Shared instance created by getInstance; it stays null until the first call.
     */
    static YouxinPayPanel youxinPayPanel;

    /**
     * 配置内容
     */
    private JPanel enablePanel;

    /**
     * 启用优信支付
     */
    private JCheckBox chkEnable;
    /**
     * appid
     */
    private JTextField txtAppid;
    /**
     * access_token
     */
    private JTextArea txtAccessToken;
    /**
     * 服务器地址
     */
    private JTextField txtServerUrl;
    /**
     * state(组织ID)
     */
    private JTextField txtState;
    /**
     * 设备编码(device)
     */
    private JTextField txtMachineId;
    /**
     * 商户编号
     */
    private JTextField txtTenant;

    /**
     * Names the component, then builds and fills every child through initComponents. Each new
     * instance reads the stored values current at that moment, separate from the instance that
     * getInstance keeps.
     */
    public YouxinPayPanel() {
        setName(COMPONENT_NAME);
        initComponents();
    }

    /**
     * Creates the controls, fills them from ConfigProperties, wires the checkbox and text
     * listeners, and sets up two nested GroupLayouts. enablePanel holds the label/input grid, and
     * this panel places the title, the checkbox and enablePanel. Values are set into the inputs
     * before the document listeners are attached, so loading them does not trigger saveConfig.
     */
    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        chkEnable = new JCheckBox();
        enablePanel = new JPanel();
        JLabel lblAppid = new JLabel();
        JLabel lblToken = new JLabel();
        JLabel lblServerUrl = new JLabel();
        JLabel lblState = new JLabel();
        JLabel lblMachineId = new JLabel();
        JLabel lblTenant = new JLabel();
        txtAppid = new JTextField();
        txtAccessToken = new JTextArea();
        txtServerUrl = new JTextField();
        txtState = new JTextField();
        txtMachineId = new JTextField();
        txtTenant = new JTextField();

        jLabel1.setFont(FontConfig.memberRegistrationPageFont);
        jLabel1.setText("支付设置");

        chkEnable.setFont(FontConfig.memberRegistrationPageFont);
        chkEnable.setText("启用优信支付");
        // Runs on each click of the checkbox. When the box becomes checked while
        // consumeMachineOpen() is true, the consume-machine flag is first stored as "false",
        // Config is told, and a conflict message is shown, so this click does not leave both
        // features on. Unchecking skips that branch and leaves the consume-machine setting as it
        // is.
        chkEnable.addActionListener(e -> {
            if (chkEnable.isSelected() && ConfigProperties.consumeMachineOpen()) {
                ConfigProperties.setString(ConfigProperties.CONSUME_MACHINE_OPEN, Boolean.FALSE.toString());
                Config.updateConsumeMachine(false);
                MessageDialog.show(MessageConstant.MSG_YOUXIN_PAY_CONFLICT);
            }

            // Hiding the inputs does not clear them; their text stays in the fields and is still
            // written by saveConfig.
            enablePanel.setVisible(chkEnable.isSelected());
            // Stored as the text "true" or "false", produced by String.valueOf from the checkbox
            // state.
            ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_OPEN, String.valueOf(chkEnable.isSelected()));
            //同步优信支付启用状态
            Config.updateYouxinPay(chkEnable.isSelected());
            //保存优信支付的配置信息
            saveConfig();
        });
        // The stored flag sets both the starting check state and whether the input grid is
        // visible, so reopening the settings shows the last saved choice.
        Boolean isOpen = ConfigProperties.youxinPayOpen();
        chkEnable.setSelected(isOpen);
        enablePanel.setVisible(isOpen);

        lblAppid.setFont(FontConfig.memberRegistrationPageFont);
        lblAppid.setText("appid:");

        txtAppid.setText(ConfigProperties.youxinPayAppid());

        lblToken.setFont(FontConfig.memberRegistrationPageFont);
        lblToken.setText("access_token:");

        txtAccessToken.setText(ConfigProperties.youxinPayAccessToken());
        // Twenty columns by five rows with word wrap lets a long token break across lines, but the
        // layout below still fixes this area's height at 45 pixels.
        txtAccessToken.setColumns(20);
        txtAccessToken.setRows(5);
        txtAccessToken.setLineWrap(true);
        txtAccessToken.setWrapStyleWord(true);

        lblServerUrl.setFont(FontConfig.memberRegistrationPageFont);
        lblServerUrl.setText("服务器地址:");

        txtServerUrl.setText(ConfigProperties.youxinPayServerUrl());

        lblState.setFont(FontConfig.memberRegistrationPageFont);
        lblState.setText("state(组织id):");

        txtState.setText(ConfigProperties.youxinPayState());

        lblMachineId.setFont(FontConfig.memberRegistrationPageFont);
        lblMachineId.setText("设备编码(device):");

        txtMachineId.setText(ConfigProperties.youxinPayMachineId());

        lblTenant.setFont(FontConfig.memberRegistrationPageFont);
        lblTenant.setText("商户编号(tenant):");

        txtTenant.setText(ConfigProperties.youxinPayTenant());

        //文本框监听
        DocumentListener documentListener = new DocumentListener() {
            // All three callbacks save in the same way, whether text was inserted, removed or had
            // an attribute changed, so one listener can serve all six documents.
            @Override
            public void insertUpdate(DocumentEvent e) {
                saveConfig();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                saveConfig();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                saveConfig();
            }
        };
        // The same listener is attached to every input's document, so editing any single field
        // rewrites all six stored values, not just the one that was edited.
        txtAppid.getDocument().addDocumentListener(documentListener);
        txtAccessToken.getDocument().addDocumentListener(documentListener);
        txtServerUrl.getDocument().addDocumentListener(documentListener);
        txtState.getDocument().addDocumentListener(documentListener);
        txtMachineId.getDocument().addDocumentListener(documentListener);
        txtTenant.getDocument().addDocumentListener(documentListener);

        GroupLayout physicalMemberPanelLayout = new GroupLayout(enablePanel);
        enablePanel.setLayout(physicalMemberPanelLayout);
        // Lays out two columns: labels at their preferred width, an 18-pixel gap, then the inputs
        // fixed at 260 pixels wide. The trailing gap starts at 256 pixels and can grow to
        // Short.MAX_VALUE, so it takes up any extra width and the inputs keep their size.
        physicalMemberPanelLayout.setHorizontalGroup(
                physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(physicalMemberPanelLayout.createSequentialGroup()
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblAppid, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblToken, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblServerUrl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblState, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblMachineId, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblTenant, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(txtAppid, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtAccessToken, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtServerUrl, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtState, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtMachineId, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtTenant, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 256, Short.MAX_VALUE))
        );
        // Gives one row per label/input pair, aligned on the baseline. Each component is fixed at
        // 30 pixels high except the token area, which is fixed at 45. A related-size gap closes
        // the grid.
        physicalMemberPanelLayout.setVerticalGroup(
                physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(physicalMemberPanelLayout.createSequentialGroup()
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblAppid, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtAppid, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblToken, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtAccessToken, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblServerUrl, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtServerUrl, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblState, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtState, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblMachineId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtMachineId, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGroup(physicalMemberPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblTenant, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtTenant, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
        );


        // In the outer layout the title label is fixed at 100 pixels wide on the left, followed by
        // a column with the checkbox above enablePanel, which stretches to fill the remaining
        // width.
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
                                                .addComponent(chkEnable)
                                                .addContainerGap())
                                        .addComponent(enablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        // The title and the checkbox share the top row, with the checkbox preferring 35 pixels.
        // enablePanel follows at its preferred height, and a final gap that prefers 359 pixels and
        // can grow keeps the content pinned to the top. While enablePanel is hidden, GroupLayout
        // by default gives it no space.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(chkEnable, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))

                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enablePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 359, Short.MAX_VALUE))
        );
    }

    /**
     * 保存配置
     */
    private void saveConfig() {
        //appid
        String appid = txtAppid.getText();
        // Each value is stored trimmed, so a pasted value with surrounding spaces or a trailing
        // newline is saved without them. When Utils.isEmpty reports the text as empty, an empty
        // string is written instead. For example, "  abc \n" typed into txtAccessToken is stored
        // as "abc". The inputs themselves keep the untrimmed text.
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_APPID, Utils.isEmpty(appid) ? "" : appid.trim());
        //access_token
        String accessToken = txtAccessToken.getText();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_ACCESS_TOKEN, Utils.isEmpty(accessToken) ? "" : accessToken.trim());
        //服务器地址
        String serverUrl = txtServerUrl.getText();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_SERVER_URL, Utils.isEmpty(serverUrl) ? "" : serverUrl.trim());
        //state(组织id)
        String state = txtState.getText();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_STATE, Utils.isEmpty(state) ? "" : state.trim());
        //设备编码
        String machineId = txtMachineId.getText();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_MACHINE_ID, Utils.isEmpty(machineId) ? "" : machineId.trim());
        //商户编号
        String tenant = txtTenant.getText();
        ConfigProperties.setString(ConfigProperties.YOUXIN_PAY_TENANT, Utils.isEmpty(tenant) ? "" : tenant.trim());
    }

    /**
     * Builds the panel on the first call and returns that same object on every later call, so its
     * inputs start from the stored values as they were at that first build.
     */
    public static YouxinPayPanel getInstance() {
        if (youxinPayPanel == null) {
            youxinPayPanel = new YouxinPayPanel();
        }
        return youxinPayPanel;
    }
}

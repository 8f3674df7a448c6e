/*
 * Configures an IC card reader: a checkbox enables the feature and shows or hides the reader
 * sub-panel, and a combo box chooses the reader model. Both choices are written to
 * ConfigProperties and restored from it when the panel is built. Toggling the checkbox downloads
 * the reader DLL if its file is absent. The test button initialises the reader through
 * CardReaderOperation, calls the beep and reset functions of the native RF35dll binding and closes
 * the device, then reports one combined result. The reset button shows the message returned by
 * CardReaderOperation.reset, and one lazily created instance is returned by getInstance.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dll.CardReaderOperation;
import com.hd.supermarket.dll.CardReaderURF;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ICCardPanel extends JPanel {

    /**
     * The component name is derived from the class's simple name.
     */
    static final String COMPONENT_NAME = ICCardPanel.class.getSimpleName();
    static ICCardPanel icCardPanel;
    private JButton btnTest;
    private JButton btnReset;
    private JCheckBox chkEnableCard;
    private JComboBox<JOption> cmbTypeItems;
    private JPanel enableCardPanel;

    public ICCardPanel() {
        setName(COMPONENT_NAME);
        initComponents();
    }

    private void initComponents() {
        JLabel lblTitle = new JLabel();
        chkEnableCard = new JCheckBox();
        enableCardPanel = new JPanel();
        JLabel lblReaderContent = new JLabel();
        cmbTypeItems = new JComboBox<>();
        btnTest = new JButton();
        btnReset = new JButton();
        JLabel lblNote = new JLabel();

         lblTitle.setFont(FontConfig.memberRegistrationPageFont);
        {
            lblTitle.setText("IC卡设置");

        }

        chkEnableCard.setFont(FontConfig.memberRegistrationPageMinFont);
        {
            chkEnableCard.setText("启用IC卡");
            // Runs on every toggle, on or off. The DLL check and download happen before the
            // visibility change and the config write, which stores the selection as "true" or
            // "false".
            chkEnableCard.addActionListener(e -> {
                boolean fileExist = FileUtils.isFileExist(App.DllConstant.READER_CARD_DLL_PATH);
                if (!fileExist) {
                    HttpRequestUtils.downloadImage(App.RURL.CARD_READER_DLL,App.DllConstant.READER_CARD_DLL_PATH);
                }
                enableCardPanel.setVisible(chkEnableCard.isSelected());
                ConfigProperties.setString(ConfigProperties.CARD_READER_OPEN,String.valueOf(chkEnableCard.isSelected()));
            });
            // The stored flag sets the initial state; unboxing means a null from cardReaderOpen
            // would throw here.
            Boolean isEnabled = ConfigProperties.cardReaderOpen();
            chkEnableCard.setSelected(isEnabled);
        }

        //======== enableCardPanel ========

        //---- lblReaderContent ----
        lblReaderContent.setFont(FontConfig.memberRegistrationPageMinFont);
        {
            lblReaderContent.setText("读卡器内容:");

        }

        //---- cmbTypeItems ----
        cmbTypeItems.setModel(new JOption("明华URF读卡器", "0"));
        // The stored model is an index string, so the saved value "0" reselects the single option.
        String cardReaderModel = ConfigProperties.getString(ConfigProperties.CARD_READER_MODEL, "");

        // The selection is restored before the item listener is attached at the next step, so
        // restoring it does not write the value back to config.
        if (Utils.isNotEmpty(cardReaderModel)){
            cmbTypeItems.setSelectedIndex(Integer.parseInt(cardReaderModel));
        }
        // Item events fire on both deselection and selection; each one stores the value of the
        // item that is selected at that moment.
        cmbTypeItems.addItemListener(e->{
            String item = cmbTypeItems.getSelectItemStringValue();
            ConfigProperties.setString(ConfigProperties.CARD_READER_MODEL,item);
        });

        //---- btnTest ----
        {
            btnTest.setText("测试");
            btnTest.setForeground(Color.WHITE);
            btnTest.setBackground(ColorConfig.COMMON_GREEN);
            // The device is closed only when init reports "ok". The result is success only if beep
            // and reset both return 0 and exit reports "ok". An exit error message takes
            // precedence over a beep or reset failure, so beep 0, reset 1 and exit "ok" shows the
            // generic failure text.
            btnTest.addActionListener(e -> {
                JSONObject init = CardReaderOperation.init();
                String  code = init.getString("returnCode");
                if ("ok".equals(code)){
                    Integer icdev = init.getInteger("icdev");
                    int rf_beep = CardReaderURF.RF35dll.INSTANCE.rf_beep(icdev, 10);
                    int rf_reset = CardReaderURF.RF35dll.INSTANCE.rf_reset(icdev, 10);
                    JSONObject exit = CardReaderOperation.exit(icdev);
                    String returnCode = exit.getString("returnCode");
                    if (rf_beep == 0 && rf_reset == 0 && "ok".equals(returnCode)){
                        MessageDialog.show("测试成功");
                    } else if (!"ok".equals(returnCode)) {
                        MessageDialog.show(exit.getString("message"));
                    } else {
                        MessageDialog.show("测试失败");
                    }
                }else {
                    // An init failure shows the message from init, and no beep, reset or exit call
                    // is made.
                    MessageDialog.show(init.getString("message"));
                }
            });
        }

        //---- btnReset ----
        {
            btnReset.setText("复位");
            btnReset.setForeground(Color.WHITE);
            btnReset.setBackground(ColorConfig.COMMON_GREEN);
            btnReset.addActionListener(e -> {
                // The returned message is shown without checking its return code, so the dialog
                // shows both success and failure text.
                JSONObject reset = CardReaderOperation.reset();
                MessageDialog.show(reset.getString("message"));
            });
        }

        //---- lblNote ----
        lblNote.setText("<html><h3>备注说明</h3><p style=\"padding:0 0 5px 10px\">1.现只支持明华读卡器,读取M1类型卡</p><p style=\"padding:0 0 5px 10px\">2.复位按钮为修复寻卡失败的IC卡,成功后需重新写卡</p></html>");
        lblNote.setVerticalAlignment(SwingConstants.TOP);
        // Matches the sub-panel's initial visibility to the restored checkbox state, as the
        // checkbox listener does on each toggle.
        enableCardPanel.setVisible(chkEnableCard.isSelected());
        {

            GroupLayout enableCardPanelLayout = new GroupLayout(enableCardPanel);
            enableCardPanel.setLayout(enableCardPanelLayout);
            enableCardPanelLayout.setHorizontalGroup(
                    enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(enableCardPanelLayout.createSequentialGroup()
                                    .addComponent(lblReaderContent)
                                    .addGap(9, 9, 9)
                                    .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addGroup(enableCardPanelLayout.createSequentialGroup()
                                                    .addComponent(cmbTypeItems, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(btnTest, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10, 10, 10)
                                                    .addComponent(btnReset, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                            .addComponent(lblNote))
                                    .addGap(0, 256, Short.MAX_VALUE))
            );
            enableCardPanelLayout.setVerticalGroup(
                    enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(enableCardPanelLayout.createSequentialGroup()
                                    .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addComponent(btnTest, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(btnReset, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                            .addGroup(enableCardPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(lblReaderContent, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(cmbTypeItems, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                    )
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(lblNote, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
        }

        //======== this ========
        {

            // The title sits on the left, and the checkbox is stacked above the reader sub-panel
            // on the right. The sub-panel keeps its preferred height, and a stretchable trailing
            // gap takes up the remaining vertical space.
            GroupLayout contentPanelLayout = new GroupLayout(this);
            setLayout(contentPanelLayout);
            contentPanelLayout.setHorizontalGroup(
                    contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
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
                                            .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(chkEnableCard, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(enableCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 359, Short.MAX_VALUE))
            );
        }
    }

    /**
     * Unchecks and hides the sub-panel without firing the checkbox listener, so the stored config
     * value is left as it was.
     */
    private void loadSetting() {
         chkEnableCard.setSelected(false);
         enableCardPanel.setVisible(chkEnableCard.isSelected());
    }

    /**
     * Lazily creates the panel on the first call and returns the same instance on later calls.
     */
    public static ICCardPanel getInstance() {
        if (icCardPanel == null) {
            icCardPanel = new ICCardPanel();
        }
        return icCardPanel;
    }
}

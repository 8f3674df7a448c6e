/*
 * Builds the cash drawer settings card: an enable checkbox, a connection-method combo with one
 * printer option, a device combo filled from the system's print services, a test button and a flag
 * for opening the drawer on non-cash checkout. Saved values are read from ConfigProperties while
 * the panel is built. They are written back as soon as a control changes, through saveSet or, for
 * the non-cash flag, directly. The device list is looked up on a ThreadTool worker and applied on
 * the Swing event thread, where fillingDevices keeps the fill from triggering a save. getInstance
 * keeps one shared panel: the first call builds it, and later calls refresh its device list
 * through load.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.SerialPort.PrintBox;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.print.PrinterJob;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * 钱箱设置
 */
public class MoneyBoxPanel extends JPanel implements ILoad {

    /**
     * Passed to setName in the constructor, so the panel carries its simple class name as its
     * component name.
     */
    static final String COMPONENT_NAME = MoneyBoxPanel.class.getSimpleName();
    /**
     * Shared instance created lazily by getInstance and kept for the life of the class.
     */
    static MoneyBoxPanel moneyBoxPanel;

    /**
     * initComponents reads the saved settings, so the checkboxes show the stored values at once.
     * The device combo stays empty until the background fill queued inside it completes.
     */
    public MoneyBoxPanel() {
        setName(COMPONENT_NAME);
        setBackground(ColorConfig.CARD_BACKGROUND);
        initComponents();
    }

    /**
     * jPanel1 holds the connection, device and non-cash rows and is shown only while the drawer is
     * enabled. quickPaymentPanel wraps the title, the enable checkbox and jPanel1, and buttonPanel
     * holds the save button.
     */
    private void initComponents() {
        quickPaymentPanel = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        chkTS = new com.hd.supermarket.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jComboBox3 = new com.hd.supermarket.swing.JComboBox<>();
        jComboBox4 = new com.hd.supermarket.swing.JComboBox<>();
        jButton2 = new com.hd.supermarket.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        btnSave = new JConfirmButton("保 存");
        // Kept hidden, so settings are stored by the listeners on each control rather than through
        // this button.
        btnSave.setVisible(false);
        cashCheckout = new com.hd.supermarket.swing.JCheckBox();
        JLabel jLabel3 = new JLabel();

        quickPaymentPanel.setBorder(App.Swing.BOMMON_BORDER);
        quickPaymentPanel.setOpaque(false);

        jLabel11.setFont(new java.awt.Font("仿宋", 1, 18)); // NOI18N
        jLabel11.setText("钱箱设置:");

        chkTS.setFont(new java.awt.Font("宋体", 0, 13)); // NOI18N
        chkTS.setText("启用钱箱");
        chkTS.setFocusable(false);
        chkTS.setOpaque(false);

        jPanel1.setOpaque(false);

        // Both saved values are read before the checkboxes are set up below; a missing or empty
        // enable value leaves chkTS at its default.
        String unCashCheckoutValue = ConfigProperties.getString(ConfigProperties.MONEY_UN_CASH_CHECKOUT);
        String checkname = ConfigProperties.getString(ConfigProperties.MONEY_CHECK_BOX);
        if(!Utils.isEmpty(checkname)){
            // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
            // text leaves the box unchecked.
            chkTS.setSelected(Boolean.valueOf(checkname));
        }

        jLabel6.setFont(new java.awt.Font("宋体", 0, 13)); // NOI18N
        jLabel6.setText("钱箱连接方式:");

        // A single fixed option with no listener, so this choice is never written to the
        // configuration.
        jComboBox3.setModel(new JOption("通过打印机连接"));
        // Only queues the fill; when this returns the device combo is still empty.
        comboBoxPrintSet();
        // This is registered before the queued fill from comboBoxPrintSet can run. Action events
        // the combo fires while being filled are skipped, so the fill saves nothing.
        jComboBox4.addActionListener(e -> {
            if (!fillingDevices) {
                saveSet();
            }
        });


        jButton2.setText("测试");
        jButton2.setForeground(Color.WHITE);
        jButton2.setBackground(ColorConfig.COMMON_GREEN);
        jButton2.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButton2.addActionListener(e -> {
            // With no device selected, e.g. before the fill has run, the click does nothing.
            if (jComboBox4.getSelectedItem() == null) {
                return;
            }
            String cashBox = jComboBox4.getSelectedItem().getStringValue();
            // The selected device is tested first and then saved, so the device just tested
            // becomes the stored one.
            PrintBox.testBox(cashBox);
            saveSet();
        });

        jLabel1.setFont(new java.awt.Font("宋体", 0, 13)); // NOI18N
        jLabel1.setText("选择设备/端口:");

        jLabel2.setText("<html><h4>备注说明</h4><p>1.如果钱箱与收银机连接, 请先在打印机管理里设置好收银打印机,注：不要设置副本打印机</p></html>");
        jLabel2.setFont(FontConfig.memberPanelPageMinFont);

        jLabel3.setFont(new java.awt.Font("宋体", 0, 13)); // NOI18N
        jLabel3.setText("非现金结账开钱箱:");

        cashCheckout.setFont(new java.awt.Font("宋体", 0, 13)); // NOI18N
        cashCheckout.setText("");
        cashCheckout.setFocusable(false);
        cashCheckout.setOpaque(false);
        // Unlike chkTS, an empty stored value explicitly clears this box.
        if(Utils.isNotEmpty(unCashCheckoutValue)){
            cashCheckout.setSelected(Boolean.valueOf(unCashCheckoutValue));
        }else {
            cashCheckout.setSelected(false);
        }

        // A ChangeListener runs on any button model change, such as rollover or press, not only on
        // toggles. Each run writes the current selection, and this write happens even when saveSet
        // would return early for lack of a device.
        cashCheckout.addChangeListener(e -> {
            String unCashCheckout = String.valueOf(cashCheckout.isSelected());
            ConfigProperties.setString(ConfigProperties.MONEY_UN_CASH_CHECKOUT, unCashCheckout);
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally the three labels share a column at least 100 px wide. The combos and
        // checkbox share the next column, the device combo at least 260 px, with the 50 px test
        // button beside them. A trailing gap of up to 211 px takes up the extra width.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))
                                .addGap(6, 6, 6)
                                .addGroup(jPanel1Layout.createParallelGroup
                                        (GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(jComboBox4, GroupLayout.Alignment.LEADING, 0, 260, Short.MAX_VALUE)
                                                        .addComponent(jComboBox3, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(cashCheckout, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 211, Short.MAX_VALUE))
        );
        // Vertically there are three 30 px rows 18 px apart: connection with the test button, then
        // device, then the non-cash flag. The note label follows, at least 76 px tall.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel6,  GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButton2,  GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBox4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel1,  GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(cashCheckout,  GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel3,  GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                                .addContainerGap())
        );

        GroupLayout quickPaymentPanelLayout = new GroupLayout(quickPaymentPanel);
        quickPaymentPanel.setLayout(quickPaymentPanelLayout);
        // The 125 px title label sits left of one column that holds the 190 px enable checkbox
        // above the connection panel.
        quickPaymentPanelLayout.setHorizontalGroup(
                quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                                .addComponent(chkTS, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap())
        );
        quickPaymentPanelLayout.setVerticalGroup(
                quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(quickPaymentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(quickPaymentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(chkTS, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
                                .addGap(20, 20, 20)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(18, Short.MAX_VALUE))
        );

        // Must run after the saved enable flag is applied above, so the rows start hidden or shown
        // to match it.
        jPanel1.setVisible(chkTS.isSelected());
        // Toggling shows or hides the rows and saves. When the device combo has no selection,
        // saveSet writes nothing, so the enable flag is not stored either.
        chkTS.addActionListener(e -> {
            jPanel1.setVisible(chkTS.isSelected());
            saveSet();
        });

        btnSave.addActionListener(e -> {
            saveSet();
            com.hd.supermarket.swing.MessageDialog.show("保存成功");
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // Pushes the save button to the right edge with a 26 px margin.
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

        // The settings panel stretches across the top, and the button panel sits at the bottom
        // after a flexible gap of at least 246 px.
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
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 246, Short.MAX_VALUE)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    /**
     * The first call builds the panel, and that build already starts a device fill. Later calls
     * only refresh the device list on the existing instance.
     */
    public static MoneyBoxPanel getInstance() {
        if (moneyBoxPanel == null) {
            moneyBoxPanel = new MoneyBoxPanel();
        } else {
            moneyBoxPanel.load();
        }
        return moneyBoxPanel;
    }

    @Override
    public void load() {
        comboBoxPrintSet();
    }

    /**
     * The lookup runs on a worker so the UI does not wait on the print system. The combo is
     * touched only inside invokeLater, on the event thread.
     */
    private void comboBoxPrintSet() {
        ThreadTool.execute(() -> {
            // Each print service becomes one option, in the order the lookup returns them.
            JOption[] jOptions = Stream.of(PrinterJob.lookupPrintServices())
                    .map(p -> new JOption(p.getName())).toArray(JOption[]::new);
            String boxname = ConfigProperties.getString(ConfigProperties.MONEY_CASH_BOX);

            // Falls back to the first device when no name is saved or the saved one is absent.
            // With services [A, B, C] and "B" saved, index is 1; with "D" saved, it stays 0.
            int index = 0;
            if (Utils.isNotEmpty(boxname)) {
                for (int i = 0; i < jOptions.length; i++) {
                    JOption jOption = jOptions[i];
                    String text = jOption.getText();
                    if (boxname.equals(text)) {
                        index = i;
                        break;
                    }
                }
            }
            // Copied into a final local because the invokeLater lambda can only capture
            // effectively final variables.
            int selectedIndex = index;
            SwingUtilities.invokeLater(() -> {
                fillingDevices = true;
                jComboBox4.setModel(jOptions);
                if (jOptions.length > 0) {
                    // selectedIndex is always within range here, since it is 0 or a position found
                    // in jOptions.
                    jComboBox4.setSelectedIndex(selectedIndex);
                } else {
                    // With no print services, the combo gets a single empty option instead of an
                    // empty list; fillingDevices is still set, so this does not save.
                    jComboBox4.setModel(new JOption(""));
                }
                // Cleared only after both model changes, so later user selections save again.
                fillingDevices = false;
            });
        });
    }


    /**
     * 保存
     */
    private void saveSet() {
        // Returns without writing anything while the device combo has no selection, e.g. before
        // the first fill.
        if(jComboBox4.getSelectedItem() == null)
            return ;
        boolean selected = chkTS.isSelected();
        String checkB = String.valueOf(selected);
        // 选择设备
        String cashBox = jComboBox4.getSelectedItem().getStringValue();
        String unCashCheckout = String.valueOf(cashCheckout.isSelected());
        // 写入配置文件
        ConfigProperties.setString(ConfigProperties.MONEY_CASH_BOX, cashBox);
        ConfigProperties.setString(ConfigProperties.MONEY_CHECK_BOX, checkB);
        ConfigProperties.setString(ConfigProperties.MONEY_UN_CASH_CHECKOUT, unCashCheckout);
    }



    /**
     * Enable checkbox; its state controls whether jPanel1 is visible.
     */
    private com.hd.supermarket.swing.JCheckBox chkTS;
    private javax.swing.JPanel buttonPanel;
    private JButton btnSave;
    private JButton jButton2;
    /**
     * Device combo, filled only by comboBoxPrintSet; its listener saves on user changes.
     */
    private com.hd.supermarket.swing.JComboBox<JOption> jComboBox4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel6;
    /**
     * Container shown or hidden with chkTS.
     */
    private javax.swing.JPanel jPanel1;

    private JPanel quickPaymentPanel;
    /**
     * Non-cash checkout flag; its listener writes its own key directly.
     */
    private JCheckBox cashCheckout;
    private com.hd.supermarket.swing.JComboBox<JOption> jComboBox3;
    // True on the event thread while the device combo is being filled.
    private boolean fillingDevices;
}

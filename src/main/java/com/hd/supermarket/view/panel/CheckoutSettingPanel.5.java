package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.util.Utils;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;

/**
 * Settings panel for checkout: how change is rounded off ("wipe zero"), the largest change
 * allowed, the sales screen style and the sales display toggles. Each control writes its own
 * ConfigProperties key as soon as it is used.
 */
public class CheckoutSettingPanel extends JPanel {

    static String wipeZeroSetting = "抹零设置：";
    static String maxSmallChange = "最大找零金额：";
    static String wipeZero = "整单抹零";
    static String singleWipeZero = "单品抹零";
    static String hideWipeZero = "收 起";
    static String salesWipeZero = "应用销售";
    static String unWipeZero = "不抹零";
    static String example = "例：";
    static String salesPanelStyle = "销售样式：";
    static String salesPanelStyle0 = "扫描模式";
    static String salesPanelStyle1 = "触屏模式";
    static String salesPanelInput = "即输即显";
    static String onceCardConsume = "销售优先扣除次卡";
    static String onceCardStock = "次卡管理库存";
    static String stockConifg = "单据样式:,显示库存,显示在途数,显示条码,显示3位小数,未审核打印";
    static String salesShowNumber = "显示份数";
    static String salesShowSelect = "显示选中";
    static String salesShowPreviousOrder = "显示上一单";

    private JRadioButton btnNotWipeZero;
    private JRadioButton btnWipeZero;
    private JRadioButton btnSingleWipeZero;
    private JToggleButton btnHideWipeZero;
    private JToggleButton btnSalesWipeZero;

    private JRadioButton radioBtnSalesPanelStyle0;
    private JRadioButton radioBtnSalesPanelStyle1;
    private JCheckBox chkSalesPanelInput;
    private JCheckBox chkOnceCardConsume;
    private JToggleButton toggleSalesShowStockCount;
    private JToggleButton toggleSalesShowNumber;
    private JToggleButton toggleSalesShowSelectItem;
    private JToggleButton toggleSalesShowPreviousOrder;

    /**
     * 抹零设置
     */
    private JPanel wipeZeroValuePanel;
    private List<JRadioButton> btnWipeZeroValuelist;
    private JTextField txtMaxSmallChage;
    private JToggleButton toggleBtnOnceCardStock;


    /**
     * 销售样式
     */
    private JPanel createSalesPanelStylePanel() {
        ButtonGroup groupFoodStyle = new ButtonGroup();
        /***销售样式***/
        JLabel lblSalesPanelStyle = new JLabel();
        lblSalesPanelStyle.setFont(FontConfig.boldFont);
        lblSalesPanelStyle.setText(salesPanelStyle);
        radioBtnSalesPanelStyle0 = new JRadioButton();
        radioBtnSalesPanelStyle1 = new JRadioButton();

        // Index 0 of the split list is a heading. Only index 1, the stock count label, is used
        // here.
        String[] text = stockConifg.split(",");
        JLabel lblSalesShowStockCount = new JLabel(text[1]);
        toggleSalesShowStockCount = new JToggleButton();
        toggleSalesShowStockCount.addActionListener(e -> {
            // The stored value is the button's isOFF() state as "true" or "false", not a selected
            // flag.
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_STOCK_COUNT, "" + toggleSalesShowStockCount.isOFF());
            // The stock-count and select-item toggles remove the current SalesPanel from
            // MainPanel. The show-number toggle only stores its key, and the previous-order toggle
            // updates the label in place.
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });
        JLabel lblSalesShowNumber = new JLabel(salesShowNumber);
        toggleSalesShowNumber = new JToggleButton();
        toggleSalesShowNumber.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_NUMBER, "" + toggleSalesShowNumber.isOFF()));
        JLabel lblSalesShowSelect = new JLabel(salesShowSelect);
        toggleSalesShowSelectItem = new JToggleButton();
        toggleSalesShowSelectItem.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_SELECT_ITEM, "" + toggleSalesShowSelectItem.isOFF());
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });
        JLabel lblSalesShowPreviousOrder = new JLabel(salesShowPreviousOrder);
        toggleSalesShowPreviousOrder = new JToggleButton();
        toggleSalesShowPreviousOrder.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_PREVIOUS_ORDER, "" + toggleSalesShowPreviousOrder.isOFF());
            // Shows or hides the previous-order label at once, using the same isOFF() value that
            // was just stored.
            SalesPanel.getInstance().lblPreviousOrder.setVisible(toggleSalesShowPreviousOrder.isOFF());
        });

        groupFoodStyle.add(radioBtnSalesPanelStyle0);
        radioBtnSalesPanelStyle0.setFont(FontConfig.basicFont);
        radioBtnSalesPanelStyle0.setText(salesPanelStyle0);
        // The names "0" and "1" tell the two style buttons apart, since both share one listener.
        radioBtnSalesPanelStyle0.setName("0");
        radioBtnSalesPanelStyle0.setFocusable(false);
        radioBtnSalesPanelStyle0.setOpaque(false);
        radioBtnSalesPanelStyle0.addActionListener(salesPanelStyleActionListener);

        groupFoodStyle.add(radioBtnSalesPanelStyle1);
        radioBtnSalesPanelStyle1.setFont(FontConfig.basicFont);
        radioBtnSalesPanelStyle1.setText(salesPanelStyle1);
        radioBtnSalesPanelStyle1.setName("1");
        radioBtnSalesPanelStyle1.setFocusable(false);
        radioBtnSalesPanelStyle1.setOpaque(false);
        radioBtnSalesPanelStyle1.addActionListener(salesPanelStyleActionListener);
        chkSalesPanelInput = createCheckBox("salesPanelInput", salesPanelInput);
        chkSalesPanelInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This key is stored as "1" or "0", while the once-card key below is stored as
                // "true" or "false".
                ConfigProperties.setString(ConfigProperties.KEY_SALES_PANEL_INPUT, chkSalesPanelInput.isSelected() ? "1" : "0");
            }
        });
        chkOnceCardConsume = createCheckBox("onceCardConsume", onceCardConsume);
        chkOnceCardConsume.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConfigProperties.setString(ConfigProperties.KEY_ONCE_CARD_CONSUME, String.valueOf(chkOnceCardConsume.isSelected()));
            }
        });
        JLabel lblOnceCardStock = new JLabel(onceCardStock);
        toggleBtnOnceCardStock = new JToggleButton();
        // Loaded from the saved setting before it is hidden, so its listener still writes the
        // correct state.
        toggleBtnOnceCardStock.setStatus(ConfigProperties.isOnceCardStock());
        toggleBtnOnceCardStock.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_ONCE_CARD_STOCK, "" + toggleBtnOnceCardStock.isOFF()));
        toggleBtnOnceCardStock.setVisible(false);
        // The label follows the toggle's visibility, so both are hidden together.
        lblOnceCardStock.setVisible(toggleBtnOnceCardStock.isVisible());

        //销售单据
        JLabel lblStockPanelStyle = new JLabel("进销存单据样式:");
        lblStockPanelStyle.setFont(FontConfig.boldFont);

        JPanel salesPanelStylePanel = new JPanel();
        salesPanelStylePanel.setBorder(App.Swing.BOMMON_BORDER);
        salesPanelStylePanel.setOpaque(false);
        /**销售样式缩进*/
        JLabel lblSalesStyleIndent = new JLabel();
        // Zero height and the same 100-pixel width as the heading label, so the second row of
        // toggles lines up under the first row's controls.
        lblSalesStyleIndent.setPreferredSize(new Dimension(100, 0));
        GroupLayout foodStylePanelLayout = new GroupLayout(salesPanelStylePanel);
        salesPanelStylePanel.setLayout(foodStylePanelLayout);
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblSalesPanelStyle, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnSalesPanelStyle0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(radioBtnSalesPanelStyle1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkSalesPanelInput, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(chkOnceCardConsume, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblOnceCardStock)
                                .addComponent(toggleBtnOnceCardStock)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblSalesStyleIndent, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowStockCount)
                                .addComponent(toggleSalesShowStockCount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowNumber)
                                .addComponent(toggleSalesShowNumber, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowSelect)
                                .addComponent(toggleSalesShowSelectItem, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lblSalesShowPreviousOrder)
                                .addComponent(toggleSalesShowPreviousOrder, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblSalesPanelStyle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(radioBtnSalesPanelStyle0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(radioBtnSalesPanelStyle1, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(chkSalesPanelInput, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(chkOnceCardConsume, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblOnceCardStock, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(toggleBtnOnceCardStock, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(foodStylePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblSalesStyleIndent, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowStockCount)
                                        .addComponent(toggleSalesShowStockCount, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowNumber)
                                        .addComponent(toggleSalesShowNumber, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowSelect)
                                        .addComponent(toggleSalesShowSelectItem, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                        .addComponent(lblSalesShowPreviousOrder)
                                        .addComponent(toggleSalesShowPreviousOrder, GroupLayout.DEFAULT_SIZE, 22, GroupLayout.DEFAULT_SIZE)
                                )
                                .addContainerGap()
                        )
        );
        return salesPanelStylePanel;
    }

    /**
     * 抹零设置
     */
    private JPanel createWipeZeroPanel() {
        JPanel wipeZerpPanel = new JPanel();
        /***抹零设置***/
        ButtonGroup groupZeroSet = new ButtonGroup();

        btnWipeZero = new JRadioButton();
        btnSingleWipeZero = new JRadioButton();
        btnNotWipeZero = new JRadioButton();
        btnHideWipeZero = new JToggleButton();
        btnSalesWipeZero = new JToggleButton();
        // The stored flag is read back through isHideWipeZero rather than from the button.
        // Un-hiding shows the value panel only while Config.getWipeZero() is above 0, so with no
        // wiping mode it stays hidden.
        btnHideWipeZero.addActionListener(e -> {
            ConfigProperties.setString(ConfigProperties.KEY_HIDE_WIPE_ZERO, "" + btnHideWipeZero.isOFF());
            if (ConfigProperties.isHideWipeZero()) {
                wipeZeroValuePanel.setVisible(false);
            } else if (Config.getWipeZero() > 0) {
                wipeZeroValuePanel.setVisible(true);
            }
        });
        btnSalesWipeZero.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_WIPE_ZERO, "" + btnSalesWipeZero.isOFF()));
        JLabel lblHideWipeZero = new JLabel(hideWipeZero);
        JLabel lblSalesWipeZero = new JLabel(salesWipeZero);
        JLabel lblMaxSmallChange = new JLabel(maxSmallChange);
        lblMaxSmallChange.setFont(FontConfig.boldFont);
        txtMaxSmallChage = new JTextField();
        txtMaxSmallChage.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selects all existing text on focus so typing replaces it. An empty field gives a
                // selection of 0 to 0.
                txtMaxSmallChage.setSelectionStart(0);
                txtMaxSmallChage.setSelectionEnd(Utils.isEmpty(txtMaxSmallChage.getText()) ? 0 : txtMaxSmallChage.getText().length());
            }
        });
        // Runs on every edit, so each keystroke is parsed and stored. Text that does not parse,
        // such as a lone "." while typing, shows the error dialog and leaves the last stored value
        // unchanged.
        txtMaxSmallChage.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // An empty field stores null rather than zero.
                if (Utils.isEmpty(txtMaxSmallChage.getText())) {
                    ConfigProperties.setMaxSmallChange(null);
                    return;
                }

                try {
                    // Fixed to two decimals, rounding half up: "3.456" is stored as 3.46 and "5"
                    // as 5.00.
                    BigDecimal value = new BigDecimal(txtMaxSmallChage.getText()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    ConfigProperties.setMaxSmallChange(value);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    MessageDialog.show("输入有误");
                }
            }
        });
        // Shared by the three wipe-zero mode buttons, which are told apart only by their names:
        // "1" whole order, "2" single item, "0" none. Any name that parses to Utils.ZERO hides the
        // value panel and takes the else branch.
        ActionListener wipeZeroAction = e -> {
            JRadioButton source = (JRadioButton) e.getSource();
            String name = source.getName();
            wipeZeroValuePanel.setVisible(!Utils.ZERO.equals(Utils.parseInteger(name)));
            if (wipeZeroValuePanel.isVisible()) {
                int value = Config.setWipeZero(true, name);
                if (value > 0) {
                    // A positive return from Config.setWipeZero is used as a 1-based index into
                    // btnWipeZeroValuelist. Return 1 clicks element 0, so the list order must
                    // follow the values. A return of 0 or less clicks nothing.
                    btnWipeZeroValuelist.get(value - 1).doClick();
                }
                // Choosing a wiping mode always un-hides the values. The key is written directly
                // on the next line because setStatus is used here rather than a click.
                btnHideWipeZero.setStatus(false);
                ConfigProperties.setString(ConfigProperties.KEY_HIDE_WIPE_ZERO, "" + false);
            } else {
                Config.setWipeZero(false, name);
                // Selects "no wiping" again so the radio group matches the setting just stored.
                btnNotWipeZero.setSelected(true);
            }
        };
        groupZeroSet.add(btnWipeZero);
        btnWipeZero.setText(wipeZero);
        btnWipeZero.setName("1");
        btnWipeZero.setFocusable(false);
        btnWipeZero.setOpaque(false);
        btnWipeZero.addActionListener(wipeZeroAction);

        groupZeroSet.add(btnSingleWipeZero);
        btnSingleWipeZero.setText(singleWipeZero);
        btnSingleWipeZero.setName("2");
        btnSingleWipeZero.setFocusable(false);
        btnSingleWipeZero.setOpaque(false);
        btnSingleWipeZero.addActionListener(wipeZeroAction);

        groupZeroSet.add(btnNotWipeZero);
        btnNotWipeZero.setText(unWipeZero);
        btnNotWipeZero.setName("0");
        btnNotWipeZero.setFocusable(false);
        btnNotWipeZero.setOpaque(false);
        btnNotWipeZero.addActionListener(wipeZeroAction);

        JLabel lblWipeZeroSetting = new JLabel();
        lblWipeZeroSetting.setFont(FontConfig.boldFont);
        lblWipeZeroSetting.setText(wipeZeroSetting);

        wipeZerpPanel.setBorder(App.Swing.BOMMON_BORDER);
        wipeZerpPanel.setOpaque(false);

        // Assigned here, before the layout below places it. The listeners above read this field
        // only when they fire.
        wipeZeroValuePanel = createWipeZeroValuePanel();

        GroupLayout wipeZerpPanelLayout = new GroupLayout(wipeZerpPanel);
        wipeZerpPanel.setLayout(wipeZerpPanelLayout);
        wipeZerpPanelLayout.setHorizontalGroup(
                wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblWipeZeroSetting, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                                .addComponent(btnWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnSingleWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnNotWipeZero, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblMaxSmallChange)
                                                .addComponent(txtMaxSmallChage, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(lblHideWipeZero)
                                                .addComponent(btnHideWipeZero)
                                                .addComponent(lblSalesWipeZero)
                                                .addComponent(btnSalesWipeZero)
                                                .addGap(428, 428, 428))
                                        .addComponent(wipeZeroValuePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap()));
        wipeZerpPanelLayout.setVerticalGroup(
                wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(wipeZerpPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblWipeZeroSetting, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(wipeZerpPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                .addComponent(btnWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnSingleWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnNotWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblMaxSmallChange, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(txtMaxSmallChage, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblHideWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnHideWipeZero, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblSalesWipeZero, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnSalesWipeZero, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                .addComponent(wipeZeroValuePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        return wipeZerpPanel;
    }

    /**
     * Builds one wipe-zero value button. Its name is the numeric value as text, e.g. value 2 gives
     * name "2".
     */
    private JRadioButton createWipeZeroValue(String text, int value, ActionListener actionListener) {
        JRadioButton btn = new JRadioButton();
        btn.setFont(FontConfig.basicFont);
        btn.setText(text);
        btn.addActionListener(actionListener);
        btn.setName(String.valueOf(value));
        btn.setFocusable(false);
        btn.setOpaque(false);
        return btn;
    }

    /**
     * An orange hint line with the example prefix in front of the given text.
     */
    private JLabel createWipeZeroValueExample(String text) {
        JLabel label = new JLabel();
        label.setForeground(ColorConfig.COMMON_ORANGE);
        label.setText(example + text);
        return label;
    }
}

package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ImagesSynchronized;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ColorSelectDialog;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Builds the checkout setting rows. Every control writes its setting to ConfigProperties as soon
 * as it is used, so the panel holds no pending state that needs saving.
 */
public class CheckoutSettingPanel extends JPanel {

    private JComboBox<JOption> chkTypeAdjust;
    /**
     * These labels are static and not final, so every instance of this panel shares them. Changing
     * one affects panels built afterwards.
     */
    static String colorSelect = "颜色选择：";
    static String backgroundColorSelect = "背景颜色";
    static String btnBackgroundColorSelect = "按钮颜色";
    static String backgroundColorChange = "背景更换";
    static String backgroundColorRemark = "注：选择好颜色后，重新登录生效";
    static String stockInadequate = "库存不足:";
    static String allow = "允许";
    static String ban = "禁止";
    static String prompt = "提示";
    static String commodityType = "商品样式:";
    static String textType = "文字展示";
    static String graphicType = "图文展示";
    static String downloadImage = "下载图片";
    static String showBarcode = "显示条码";
    static String showUnit = "显示单位";
    private JToggleButton toggleBtnColor;
    private JButton btnBackgroundColor;
    private JButton btnButtonColor;
    private JLabel lblRemark;

    private JRadioButton  radioBtnStockInadequate0;
    private JRadioButton  radioBtnStockInadequate1;
    private JRadioButton  radioBtnStockInadequate2;
    private JToggleButton toggleStockInadequateInvoice;

    private JRadioButton  radioBtnTextType;
    private JRadioButton  radioBtnGraphicType;
    private JToggleButton toggleSalesShowBarcode;
    private JToggleButton toggleSalesShowUnit;
    private JButton btnCommodityDownload;
    static String touchScreenAdjust = "触屏调整";


    //商品零售改价配置
    static String editPrice = "商品零售改价:";
    static String editPriceConfig = "改低计算优惠,改高或改低都计算优惠,不计算优惠";
    private JRadioButton radioBtnEditPriceConfig0;
    private JRadioButton radioBtnEditPriceConfig1;
    private JRadioButton radioBtnEditPriceConfig2;
    /**
     * Shared by the three price radio buttons. It stores the clicked button's name, not its text,
     * so the names set below are the persisted codes and the labels can change freely.
     */
    ActionListener editPriceActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only getName is needed, so the source is cast to JComponent. Any other source given
            // this listener must also be a JComponent or the cast fails.
            JComponent customer = (JComponent) e.getSource();
            ConfigProperties.setString(ConfigProperties.EDIT_PRICE_CONFIG, customer.getName());
        }
    };

    /**
     * Builds the retail price-change row. Each call creates new radio buttons and overwrites the
     * fields, so buttons from an earlier call are no longer reachable through them.
     */
    private JPanel editPriceConfigPanel() {
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel stockInadequatePanel = new JPanel();
        JLabel lblEditPriceConfig = new JLabel();
        lblEditPriceConfig.setFont(FontConfig.boldFont);
        lblEditPriceConfig.setText(editPrice);
        // The text must split on "," into at least three labels, in the order of codes 0, 1 and 2.
        // With fewer parts this throws ArrayIndexOutOfBoundsException, and any extra parts are
        // ignored.
        String[] editPriceConfigArray = editPriceConfig.split(",");
        radioBtnEditPriceConfig0 = new JRadioButton();
        radioBtnEditPriceConfig1 = new JRadioButton();
        radioBtnEditPriceConfig2 = new JRadioButton();

        groupFoodStyle.add(radioBtnEditPriceConfig0);
        radioBtnEditPriceConfig0.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig0.setText(editPriceConfigArray[0]);
        // "0", "1" and "2" are the values EDIT_PRICE_CONFIG holds. Renumbering them changes the
        // meaning of values already saved.
        radioBtnEditPriceConfig0.setName("0");
        radioBtnEditPriceConfig0.setFocusable(false);
        radioBtnEditPriceConfig0.setOpaque(false);
        radioBtnEditPriceConfig0.addActionListener(editPriceActionListener);

        groupFoodStyle.add(radioBtnEditPriceConfig1);
        radioBtnEditPriceConfig1.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig1.setText(editPriceConfigArray[1]);
        radioBtnEditPriceConfig1.setName("1");
        radioBtnEditPriceConfig1.setFocusable(false);
        radioBtnEditPriceConfig1.setOpaque(false);
        radioBtnEditPriceConfig1.addActionListener(editPriceActionListener);

        groupFoodStyle.add(radioBtnEditPriceConfig2);
        radioBtnEditPriceConfig2.setFont(FontConfig.basicFont);
        radioBtnEditPriceConfig2.setText(editPriceConfigArray[2]);
        radioBtnEditPriceConfig2.setName("2");
        radioBtnEditPriceConfig2.setFocusable(false);
        radioBtnEditPriceConfig2.setOpaque(false);
        radioBtnEditPriceConfig2.addActionListener(editPriceActionListener);


        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);
        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        // The label gets a fixed 160 px and the options get 180, 200 and 200 px. The trailing gap
        // absorbs extra width, so the row stays packed to the left.
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblEditPriceConfig, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig0, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnEditPriceConfig2, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        // The options share a non-resizable parallel group, so they all take one height: the
        // larger of 30 and the tallest option's preferred height. The label stretches to the full
        // row height.
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblEditPriceConfig, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING, false)
                                                        .addComponent(radioBtnEditPriceConfig0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnEditPriceConfig1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnEditPriceConfig2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                )
                                        )
                                )
                                .addContainerGap()
                        )
        );

        return stockInadequatePanel;
    }
    //商品库存不足时，是否允许销售商品
    private JPanel stockInadequatePanel() {
        // Row for selling when stock runs short: allow, ban or prompt, named "0", "1" and "2". It
        // also has a switch beside the wholesale sales order label.
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel stockInadequatePanel = new JPanel();
        JLabel lblStockInadequate = new JLabel();
        lblStockInadequate.setFont(FontConfig.boldFont);
        lblStockInadequate.setText(stockInadequate);
        radioBtnStockInadequate0 = new JRadioButton();
        radioBtnStockInadequate1 = new JRadioButton();
        radioBtnStockInadequate2 = new JRadioButton();

        JLabel lblStockInadequateInvoice = new JLabel("应用批发销售单");
        toggleStockInadequateInvoice = new JToggleButton();


        groupFoodStyle.add(radioBtnStockInadequate0);
        radioBtnStockInadequate0.setFont(FontConfig.basicFont);
        radioBtnStockInadequate0.setText(allow);
        radioBtnStockInadequate0.setName("0");
        radioBtnStockInadequate0.setFocusable(false);
        radioBtnStockInadequate0.setOpaque(false);
        radioBtnStockInadequate0.addActionListener(stockInadequateActionListener);

        groupFoodStyle.add(radioBtnStockInadequate1);
        radioBtnStockInadequate1.setFont(FontConfig.basicFont);
        radioBtnStockInadequate1.setText(ban);
        radioBtnStockInadequate1.setName("1");
        radioBtnStockInadequate1.setFocusable(false);
        radioBtnStockInadequate1.setOpaque(false);
        radioBtnStockInadequate1.addActionListener(stockInadequateActionListener);

        groupFoodStyle.add(radioBtnStockInadequate2);
        radioBtnStockInadequate2.setFont(FontConfig.basicFont);
        radioBtnStockInadequate2.setText(prompt);
        radioBtnStockInadequate2.setName("2");
        radioBtnStockInadequate2.setFocusable(false);
        radioBtnStockInadequate2.setOpaque(false);
        radioBtnStockInadequate2.addActionListener(stockInadequateActionListener);


        stockInadequatePanel.setBorder(App.Swing.BOMMON_BORDER);
        stockInadequatePanel.setOpaque(false);
        // Saves isOFF() as the text "true" or "false" under STOCK_INADEQUATE_INVOICE. Anything
        // reading that key has to expect those two strings.
        toggleStockInadequateInvoice.addActionListener(e -> ConfigProperties.setString(ConfigProperties.STOCK_INADEQUATE_INVOICE, toggleStockInadequateInvoice.isOFF() + ""));
        GroupLayout foodStylePanelLayout = new GroupLayout(stockInadequatePanel);
        stockInadequatePanel.setLayout(foodStylePanelLayout);
        foodStylePanelLayout.setHorizontalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblStockInadequate, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate0, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnStockInadequate2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblStockInadequateInvoice)
                                .addComponent(toggleStockInadequateInvoice, GroupLayout.PREFERRED_SIZE,60, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        foodStylePanelLayout.setVerticalGroup(
                foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblStockInadequate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(foodStylePanelLayout.createSequentialGroup()
                                                .addGroup(foodStylePanelLayout.createParallelGroup(Alignment.LEADING, false)
                                                        .addComponent(radioBtnStockInadequate0, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(radioBtnStockInadequate1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(radioBtnStockInadequate2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblStockInadequateInvoice, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                        .addComponent(toggleStockInadequateInvoice, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                                )
                                        )
                                )
                                .addContainerGap()
                        )
        );

        return stockInadequatePanel;
    }


    //商品样式
    private JPanel commodityTypePanel() {
        // Row for how goods are displayed: text or graphic style, image download, barcode and unit
        // switches, and touch-screen scale. The label variable keeps the name lblStockInadequate
        // but holds the commodity style caption.
        ButtonGroup groupFoodStyle = new ButtonGroup();
        JPanel commodityTypePanel = new JPanel();
        JLabel lblStockInadequate = new JLabel();
        lblStockInadequate.setFont(FontConfig.boldFont);
        lblStockInadequate.setText(commodityType);
        radioBtnTextType = new JRadioButton();
        radioBtnGraphicType = new JRadioButton();
        btnCommodityDownload = new JButton();

        groupFoodStyle.add(radioBtnTextType);
        radioBtnTextType.setFont(FontConfig.basicFont);
        radioBtnTextType.setText(textType);
        // The names "0" for text and "1" for graphic are what tell the two choices apart; keep
        // them distinct.
        radioBtnTextType.setName("0");
        radioBtnTextType.setFocusable(false);
        radioBtnTextType.setOpaque(false);
        radioBtnTextType.addActionListener(commoditySaleTypeActionListener);

        groupFoodStyle.add(radioBtnGraphicType);
        radioBtnGraphicType.setFont(FontConfig.basicFont);
        radioBtnGraphicType.setText(graphicType);
        radioBtnGraphicType.setName("1");
        radioBtnGraphicType.setFocusable(false);
        radioBtnGraphicType.setOpaque(false);
        radioBtnGraphicType.addActionListener(commoditySaleTypeActionListener);

        btnCommodityDownload.setFont(FontConfig.basicFont);
        btnCommodityDownload.setText(downloadImage);
        btnCommodityDownload.setForeground(Color.WHITE);
        btnCommodityDownload.setBackground(ColorConfig.buttonSelectedColor);
        btnCommodityDownload.addActionListener(e -> ImagesSynchronized.downloadImage());

        commodityTypePanel.setBorder(App.Swing.BOMMON_BORDER);
        commodityTypePanel.setOpaque(false);
        JLabel lblShowBarcode = new JLabel(showBarcode);
        toggleSalesShowBarcode = new JToggleButton();
        // Uses the same "true"/"false" convention from isOFF() as the wholesale switch.
        // KEY_SALES_SHOW_BARCODE and KEY_SALES_SHOW_UNIT are each rewritten on every click.
        toggleSalesShowBarcode.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_BARCODE, toggleSalesShowBarcode.isOFF() + ""));
        JLabel lblShowUnit = new JLabel(showUnit);
        toggleSalesShowUnit = new JToggleButton();
        toggleSalesShowUnit.addActionListener(e -> ConfigProperties.setString(ConfigProperties.KEY_SALES_SHOW_UNIT, toggleSalesShowUnit.isOFF() + ""));

        JLabel lblTypeAdjust = new JLabel(touchScreenAdjust);
        // The first value of each option is shown and the second is stored as a decimal factor,
        // not a percentage. For example, picking "120%" saves "1.2" and "100%" saves "1".
        JOption[] jOptions = new JOption[]{new JOption("70%", "0.7"), new JOption("80%", "0.8"), new JOption("90%", "0.9"), new JOption("100%", "1"),
                new JOption("120%", "1.2"), new JOption("150%", "1.5"), new JOption("180%", "1.8"), new JOption("200%", "2")};
        chkTypeAdjust = createPaymentComboBox(jOptions, "typeAdjust");
        // The new scale is saved before the current sales panel is removed from MainPanel, so
        // anything that rebuilds that panel already finds the new value.
        chkTypeAdjust.addItemListener(e -> {
            JOption selectedItem = chkTypeAdjust.getSelectedItem();
            String stringValue = selectedItem.getStringValue();
            ConfigProperties.setString(ConfigProperties.TOUCH_SCREEN_TYPE_ADJUST, stringValue);
            MainPanel.getInstance().remove(SalesPanel.getCurrentInstance());
        });

        GroupLayout commodityPanelLayout = new GroupLayout(commodityTypePanel);
        commodityTypePanel.setLayout(commodityPanelLayout);
        commodityPanelLayout.setHorizontalGroup(
                commodityPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
                        commodityPanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(lblStockInadequate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(radioBtnTextType, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED).addComponent(radioBtnGraphicType, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(btnCommodityDownload,
                                        GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(lblShowBarcode)
                                .addComponent(toggleSalesShowBarcode, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(lblShowUnit).addComponent(toggleSalesShowUnit, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(lblTypeAdjust)
                                .addComponent(chkTypeAdjust, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Both toggles are pinned to 22 px high, while the label, radio buttons, download button
        // and scale box stretch with the row.
        commodityPanelLayout.setVerticalGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
                commodityPanelLayout.createSequentialGroup().addContainerGap()
                        .addGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(lblStockInadequate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(
                                commodityPanelLayout.createSequentialGroup().addGroup(commodityPanelLayout.createParallelGroup(Alignment.LEADING, false).addComponent(radioBtnTextType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE).addComponent(radioBtnGraphicType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE).addComponent(btnCommodityDownload, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblShowBarcode, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(lblShowUnit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(toggleSalesShowUnit, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addComponent(lblTypeAdjust, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(chkTypeAdjust, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(toggleSalesShowBarcode, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))).addContainerGap()));
        return commodityTypePanel;
    }

    /**
     * Colour row. The switch shows or hides the two colour buttons and the remark, and records its
     * state under "selectColor". Picked colours are stored immediately, but the remark says they
     * apply only after logging in again.
     */
    private JPanel colorSelectPanel() {
        JPanel colorSelectPanel = new JPanel();
        JLabel lblColorSelect = new JLabel();
        toggleBtnColor = new JToggleButton();
        btnBackgroundColor = new JButton();
        btnButtonColor = new JButton();
        JLabel lblColorChange = new JLabel(backgroundColorChange);
        lblRemark = new JLabel();
        lblRemark.setText(backgroundColorRemark);
        lblRemark.setForeground(Color.RED);
        lblRemark.setFont(FontConfig.memberPanelPageMinFont);

        toggleBtnColor.setText(backgroundColorChange);
        btnBackgroundColor.setText(backgroundColorSelect);
        btnButtonColor.setText(btnBackgroundColorSelect);
        // When isOFF() is true the colour controls appear and "true" is stored. The key is the
        // literal "selectColor" rather than a ConfigProperties constant, so readers must use the
        // same spelling.
        toggleBtnColor.addActionListener(e -> {
            if (toggleBtnColor.isOFF()) {
                btnBackgroundColor.setVisible(true);
                btnButtonColor.setVisible(true);
                lblRemark.setVisible(true);

                ConfigProperties.setString("selectColor", "true");
            } else {
                btnBackgroundColor.setVisible(false);
                btnButtonColor.setVisible(false);
                lblRemark.setVisible(false);
                ConfigProperties.setString("selectColor", "false");
            }
        });
        // The button's current background is passed in as the starting colour. The button is then
        // repainted with the choice, so it shows what was stored.
        btnBackgroundColor.addActionListener(e -> {
            Color background = btnBackgroundColor.getBackground();
            Color color = ColorSelectDialog.loadDialog(background);
            btnBackgroundColor.setBackground(color);
            // RGB2Encode turns the colour into the string stored under "backgroundColor". The
            // button-colour handler below uses the same encoding under "selectedBackgroundColor".
            String encode = Utils.RGB2Encode(color);
            ConfigProperties.setString("backgroundColor", encode);
        });
        btnButtonColor.addActionListener(e -> {
            Color background = btnButtonColor.getBackground();
            Color color = ColorSelectDialog.loadDialog(background);
            btnButtonColor.setBackground(color);
            String encode = Utils.RGB2Encode(color);
            ConfigProperties.setString("selectedBackgroundColor", encode);
        });


        colorSelectPanel.setBorder(App.Swing.BOMMON_BORDER);
        colorSelectPanel.setOpaque(false);
        lblColorSelect.setFont(FontConfig.boldFont);
        lblColorSelect.setText(colorSelect);
        GroupLayout colorSelectPanelLayout = new GroupLayout(colorSelectPanel);
        colorSelectPanel.setLayout(colorSelectPanelLayout);
        // Flexible container gaps sit between the colour buttons and before the remark, so spare
        // width spreads them apart instead of packing them to the left.
        colorSelectPanelLayout.setHorizontalGroup(
                colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(colorSelectPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblColorSelect, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(lblColorChange)
                                .addComponent(toggleBtnColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(btnBackgroundColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(btnButtonColor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblRemark)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        colorSelectPanelLayout.setVerticalGroup(
                colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(colorSelectPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(colorSelectPanelLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblColorSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblColorChange)
                                        .addComponent(toggleBtnColor, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                                        .addComponent(btnBackgroundColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnButtonColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblRemark, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );

        return colorSelectPanel;
    }

}

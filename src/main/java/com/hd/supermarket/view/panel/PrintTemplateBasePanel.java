/*
 * Builds a scrollable Swing editor for one print template's PrintConfig. Each section is a
 * collapsible panel of checkboxes, combo boxes, text fields and alignment buttons, and each
 * component's name encodes the config property it edits. The constructor loads printConfig through
 * setAll; initComponents then builds every section, a page selector and a preview label, and
 * bindListener hooks every editable control to setImageIco. setImageIco calls save, which splits
 * each component name on "_" and writes the value back into printConfig before persisting it. It
 * then asks Printer for a test render and reloads the preview image and page count. Subclasses
 * supply the print widths, the goods section and the hooks that decide which optional sections
 * appear.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.PrintStyle;
import com.hd.supermarket.printer.selfprint.PrintBean;
import com.hd.supermarket.printer.selfprint.PrintConfig;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JFlowLayout;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ValueInsertDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * Abstract base for the per-print-type template editors. Subclasses must implement
 * getPrintWidthConfig and initPanelGoods, and may override the is...Visible hooks and the image
 * key arrays. Several fields (comboBoxPageNum, panelComboBoxPageNum, lblPrintResult,
 * panelSelfWidth and the orientation/print-mode controls) are created during initComponents and
 * later read by setImageIco, so setImageIco is only meaningful after initComponents has run.
 */
abstract class PrintTemplateBasePanel extends JScrollPane {
    /**
     * Static, so one value is shared by every instance, and each section reads it when it is
     * built. Changing it affects only panels created afterwards.
     */
    protected static Color backgroundColor = Color.WHITE;
    /**
     * Component names for the row-move buttons and the rename icon. bindListener skips components
     * with these names when it attaches the generic refresh listener; the move buttons trigger
     * their own refresh after reordering.
     */
    private static final String BTN_UP = "btn_up";
    private static final String BTN_DOWN = "btn_down";
    private static final String BTN_NAME = "btn_name";
    /**
     * Derived from printType in the constructor. initPanelCheckout uses it to pick the shorter
     * purchase-order key list.
     */
    protected StockType stockType;
    /**
     * Created lazily by initComboBoxPageNum. Its items are the page numbers 1..N as strings, and
     * setImageIco parses the selected item's string value into the page to preview.
     */
    protected JComboBox comboBoxPageNum;
    /**
     * Both controls are assigned in createPanelSelfGoods and dereferenced in setImageIco. A
     * subclass whose goods section does not call createPanelSelfGoods leaves them null, and
     * setImageIco's catch block then absorbs the failure.
     */
    private JCheckBox checkBoxGoodsQtyWithUnit;
    private JTextField textFieldQtyWithUnitSplitChar;

    /**
     * Rebuilds the page selector for totalPage pages while keeping the current page where
     * possible. On the first call there is no combo yet, so page 1 is used; a null totalPage
     * counts as one page. Example: the user is on page 5 and a new render reports 3 pages, so the
     * list becomes 1,2,3 and page 3 (index 2) is selected.
     */
    protected void initComboBoxPageNum(Integer totalPage) {
        int pageNum = 1;
        if (comboBoxPageNum == null) {
            comboBoxPageNum = new JComboBox();
        } else {
            // Reads the previous selection before setModel replaces the items; after the
            // replacement the old value would be gone.
            pageNum = Integer.valueOf(comboBoxPageNum.getSelectItemStringValue());
        }
        if (totalPage == null) {
            totalPage = 1;
        }

        int minSize = 1;
        List<JOption> list = new ArrayList<>();
        for (int i = minSize; i <= totalPage; i++) {
            list.add(new JOption(i + "", i + ""));
        }
        // Clamps the kept page to the new last page so that setSelectedIndex below stays in range.
        if (pageNum > totalPage) {
            pageNum = totalPage;
        }
        // The options start at 1, so page p sits at index p - 1. Editing is switched off while the
        // model is swapped and the selection is set, then switched back on.
        JOption[] array = new JOption[list.size()];
        comboBoxPageNum.setEditable(false);
        comboBoxPageNum.setModel(list.toArray(array));
        comboBoxPageNum.setSelectedIndex(pageNum - 1);
        comboBoxPageNum.setEditable(true);
    }

    /**
     * Builds the standard goods section. On the left is a stack of rows, one per entry of
     * printConfig.getGoodsKeys in stored order. On the right are the goods font, subtotal/total
     * rows and the layout options. The key stack is named "goodsKeys"; save reads its child panels
     * in display order and stores their names back as the new goodsKeys list, so the up/down
     * buttons directly reorder the printed columns.
     */
    protected JPanel createPanelSelfGoods() {
        JPanel panelSelfGoods = new JPanel();
        JPanel panelGoodsKeys = new JPanel(new JFlowLayout());
        // The stack is a fixed 42 px per key row, so the JFlowLayout has room to place each row on
        // its own line. For example, ten goods keys give a 500 x 420 panel.
        panelGoodsKeys.setPreferredSize(new Dimension(500, printConfig.getGoodsKeys().size() * 42));
        panelGoodsKeys.setBackground(null);
        panelGoodsKeys.setName("goodsKeys");

        // Goods column rows get the up/down buttons and the width, alignment and rename controls
        // (hasUpAndDow and hasWith are true), but no font size or bold. Their font size is later
        // forced to the goods font size by initDefault.
        printConfig.getGoodsKeys().forEach(key -> panelGoodsKeys.add(initPanelGoodsKey(key, false, false, true, true)));
        // The goods font row shows only a font size. The subtotal and total rows show size and
        // bold, and the amount-in-words row shows just its print checkbox.
        JPanel panelGoodsFont = initPanelGoodsKey("goodsFont", true, false, false, false);
        JPanel panelOrderTotal = initPanelGoodsKey("orderTotal", true, true, false, false);
        JPanel panelOrderAmountUp = initPanelGoodsKey("orderAmountUp", false, false, false, false);
        JPanel panelPageSubtotal = initPanelGoodsKey("pageSubtotal", true, true, false, false);

        // The one-argument doCreateCheckBox names the box key_print when the property is a
        // PrintBean, so save writes its tick into that bean's print flag.
        JCheckBox checkBoxGoodsTable = doCreateCheckBox("goodsTable");
        // The two-argument form keeps the bare key as the name when the property is a Boolean, so
        // save's Boolean branch writes the tick straight back into that property.
        JCheckBox checkBoxGoodsNameOneLine = doCreateCheckBox("goodsNameOneLine", "品名单独一行");
        JCheckBox checkBoxGoodsRemarkOneLine = doCreateCheckBox("goodsRemarkOneLine", "商品备注单独一行");
        checkBoxGoodsQtyWithUnit = doCreateCheckBox("qtyWithUnit", "数量和单位同一列");
        JLabel lblSplitChar = new JLabel("分隔符");
        textFieldQtyWithUnitSplitChar = new JTextField();
        // Named after the String property, so save's String branch copies the text back verbatim
        // on every refresh.
        textFieldQtyWithUnitSplitChar.setText(printConfig.getQtyWithUnitSplitChar());
        textFieldQtyWithUnitSplitChar.setName("qtyWithUnitSplitChar");

        // The toggle is named "moneyFormatStyle_1". In save's Integer branch, an ON toggle stores
        // name[1] (that is, 1) and an OFF toggle stores 0.
        String moneyFormatStyleStr = "moneyFormatStyle";
        JToggleButton btnMoneyFormatStyle = new JToggleButton();
        btnMoneyFormatStyle.setName(moneyFormatStyleStr + "_1");
        // The initial state is ON only when the stored property is an Integer equal to Utils.ONE.
        // A null or non-Integer value leaves the toggle in its default state.
        Object object = Utils.getProperties(printConfig, moneyFormatStyleStr, null);
        if (Objects.nonNull(object) && object instanceof Integer) {
            btnMoneyFormatStyle.setStatus(Utils.ONE.equals(object));
        }
        JLabel lblMoneyFormatStyle = new JLabel("价格金额保留2位小数");

        JLabel lblGoodsPageSize = new JLabel("每页");
        // The combo is renamed from its built-in "goodsPageSize" to totalGoodsRow, so save parses
        // the selected item into that Integer property. A value of 0 is the first option.
        JComboBox comboBoxTotalGoodsRow = createComboBoxGoodsPageSize(printConfig.getTotalGoodsRow());
        comboBoxTotalGoodsRow.setName("totalGoodsRow");
        JLabel lblGoodsPageSizeEnd = new JLabel("行");

        panelSelfGoods.setBackground(backgroundColor);
        panelSelfGoods.setBorder(App.Swing.BUTTON_BORDER);
        // GroupLayout sizes below use -2, which is GroupLayout.PREFERRED_SIZE. Passing it as min
        // and max pins a component to its preferred size, and a middle number such as 75 becomes
        // that preferred width.
        GroupLayout layout = new GroupLayout(panelSelfGoods);
        panelSelfGoods.setLayout(layout);

        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        // Horizontally, the key stack is indented 40 px. All option controls share one
        // leading-aligned column 10 px to its right, and the split-char field and page-size combo
        // sit inline beside their labels.
        hGroup.addGroup(layout.createSequentialGroup()
                .addGap(40)
                .addComponent(panelGoodsKeys, -2, -2, -2)
                .addGap(10)
                .addGroup(layout.createParallelGroup()
                        .addComponent(panelGoodsFont, -2, -2, -2)
                        .addComponent(panelOrderTotal, -2, -2, -2)
                        .addComponent(panelPageSubtotal, -2, -2, -2)
                        .addComponent(panelOrderAmountUp, -2, -2, -2)
                        .addComponent(checkBoxGoodsNameOneLine, -2, -2, -2)
                        .addComponent(checkBoxGoodsRemarkOneLine, -2, -2, -2)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(checkBoxGoodsQtyWithUnit, -2, -2, -2)
                                .addGap(20)
                                .addComponent(lblSplitChar, -2, -2, -2)
                                .addComponent(textFieldQtyWithUnitSplitChar, -2, 40, -2))
                        .addComponent(checkBoxGoodsTable, -2, -2, -2)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblGoodsPageSize, -2, -2, -2)
                                .addComponent(comboBoxTotalGoodsRow, -2, 75, -2)
                                .addComponent(lblGoodsPageSizeEnd, -2, -2, -2))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblMoneyFormatStyle, -2, -2, -2)
                                .addComponent(btnMoneyFormatStyle, -2, 75, -2)

                        )
                )
        );

        // Vertically, the key stack runs parallel to the option column, so the taller of the two
        // sets the height. Options are spaced 10 px apart and start 10 px down.
        vGroup
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup()
                        .addComponent(panelGoodsKeys, -2, -2, -2)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(10)
                                .addComponent(panelGoodsFont, -2, -2, -2)
                                .addGap(10)
                                .addComponent(panelPageSubtotal, -2, -2, -2)
                                .addGap(10)
                                .addComponent(panelOrderTotal, -2, -2, -2)
                                .addGap(10)
                                .addComponent(panelOrderAmountUp, -2, -2, -2)
                                .addGap(10)
                                .addComponent(checkBoxGoodsNameOneLine, -2, -2, -2)
                                .addGap(10)
                                .addComponent(checkBoxGoodsRemarkOneLine, -2, -2, -2)
                                .addGap(10)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(checkBoxGoodsQtyWithUnit)
                                        .addComponent(lblSplitChar)
                                        .addComponent(textFieldQtyWithUnitSplitChar, -2, 28, -2)
                                )
                                .addGap(10)
                                .addComponent(checkBoxGoodsTable, -2, -2, -2)
                                .addGap(10)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblGoodsPageSize)
                                        .addComponent(comboBoxTotalGoodsRow, -2, -2, -2)
                                        .addComponent(lblGoodsPageSizeEnd)
                                )
                                .addGap(10)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblMoneyFormatStyle)
                                        .addComponent(btnMoneyFormatStyle, -2, 22, -2)
                                )

                        )
                )
        ;
        // A trailing container gap that can grow to 32767 (Short.MAX_VALUE) takes any extra height
        // below the controls instead of stretching them.
        vGroup.addContainerGap(-1, 32767);
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        // Wraps the content in a collapsible section headed by the goods label.
        return initHidePanel(new JLabel("商品"), panelSelfGoods);
    }

    /**
     * Builds one editable row for the PrintBean property named key. The child components get the
     * names key_print, key_fontSize, key_fontStyle, key_align_0/1/2 and key_maxChar, which save
     * decodes. The boolean flags only toggle visibility, so hidden controls still exist and are
     * still saved. If the property is missing or not a PrintBean, an empty panel named key is
     * returned; save still lists that name in goodsKeys, so the key keeps its position.
     */
    protected JPanel initPanelGoodsKey(String key, boolean hasFontSize, boolean hasFontStyle, boolean hasUpAndDow, boolean hasWith) {
        String indexKey = "goodsIndex";
        // The goodsIndex row never gets move buttons, and the up logic below refuses to move
        // another row above it, so it stays pinned wherever it sits.
        if (indexKey.equals(key)) {
            hasUpAndDow = false;
        }
        JPanel panelGoodsKey = new JPanel();
        panelGoodsKey.setName(key);
        panelGoodsKey.setBackground(null);
        // Shared by the bold button only. It flips the button's selected flag and switches font
        // and border to match. save reads the selected flag as fontStyle 1 or 0, and the refresh
        // comes from the generic listener that bindListener adds to the button.
        ActionListener btnAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if (btn.isSelected()) {
                    btn.setSelected(false);
                    btn.setFont(FontConfig.basicFont);
                    btn.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
                } else {
                    btn.setSelected(true);
                    btn.setFont(FontConfig.boldFont);
                    btn.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                }
            }
        };

        // The property is fetched reflectively by name. Both early returns leave a bare named
        // panel with no controls.
        Object object = Utils.getProperties(printConfig, key, null);
        if (object == null) {
            return panelGoodsKey;
        }
        if (!(object instanceof PrintBean)) {
            return panelGoodsKey;
        }
        PrintBean bean = (PrintBean) object;
        // Stores the key on the bean so that the rename handler can ask PrintConfig.getFieldTitle
        // for this field's label.
        bean.setKey(key);
        // The size combo lists 8..100, so size s sits at index s - 8; a stored 12 selects index 4.
        // Sizes below 8, or zero, leave the combo's default of 16.
        JComboBox comboBoxFontSize = createCheckBoxFontSize(16);
        comboBoxFontSize.setName(key + "_fontSize");
        comboBoxFontSize.setVisible(hasFontSize);
        if (Utils.greaterZero(bean.getFontSize()) && bean.getFontSize() >= 8) {
            comboBoxFontSize.setSelectedIndex(bean.getFontSize() - 8);
        }
        // Handles both move buttons. It highlights the clicked row, swaps that row's panel with
        // its neighbour in a copy of the child array, rebuilds the container in the new order, and
        // re-renders. The new order is persisted when setImageIco calls save.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();

                // The button's parent is this row's panel, and its grandparent is the goodsKeys
                // stack being reordered.
                JPanel panelGoods = (JPanel) btn.getParent();
                JPanel panelGoodsKeys = (JPanel) panelGoods.getParent();
                Component[] components = panelGoodsKeys.getComponents();
                boolean hasGoodsIndex = false;

                // Paints the checkbox and arrows of the clicked row in the selected colour and
                // those of every other row black, as a marker of the row that was just moved.
                for (Component component : components) {
                    for (Component c : ((JPanel) component).getComponents()) {
                        if (c instanceof JCheckBox || BTN_UP.equals(c.getName()) || BTN_DOWN.equals(c.getName())) {
                            c.setForeground(component == panelGoods ? ColorConfig.buttonSelectedColor : Color.BLACK);
                        }
                        hasGoodsIndex = hasGoodsIndex || indexKey.equals(c.getName());
                    }
                }
                // Moving up is a no-op for the first row. Otherwise the row swaps with the one
                // above, unless that one is goodsIndex. Example: with order [goodsIndex,
                // goodsName, price], pressing up on goodsName hits the break and nothing changes.
                if (BTN_UP.equals(btn.getName())) {
                    if (components[0] == panelGoods) {
                        return;
                    }
                    for (int i = 1; i < components.length; i++) {
                        if (components[i] == panelGoods) {
                            if (indexKey.equals(components[i - 1].getName())) {
                                break;
                            }
                            components[i] = components[i - 1];
                            components[i - 1] = panelGoods;
                            break;
                        }
                    }
                } else {
                    // Moving down swaps with the next row. The loop stops one short of the end, so
                    // the last row finds no match and stays put.
                    for (int i = 0; i < components.length - 1; i++) {
                        if (components[i] == panelGoods) {
                            components[i] = components[i + 1];
                            components[i + 1] = panelGoods;
                            break;
                        }
                    }
                }
                // The container is cleared and refilled from the reordered array because the
                // displayed order comes only from child insertion order.
                panelGoodsKeys.removeAll();
                for (Component component : components) {
                    panelGoodsKeys.add(component);
                }
                // Forces the stack to redo its look and layout so the new order appears, before
                // the preview is rebuilt.
                panelGoodsKeys.updateUI();
                setImageIco();
            }
        };

        // The width label, the three alignment buttons, the width combo and the rename icon all
        // appear only for goods column rows, where hasWith is true.
        JLabel lblWith = new JLabel("宽");
        lblWith.setVisible(hasWith);

        JButton btnUp = new JButton("↑");
        btnUp.setVisible(hasUpAndDow);
        btnUp.addActionListener(actionListener);
        btnUp.setName(BTN_UP);
        btnUp.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

        JButton btnDown = new JButton("↓");
        btnDown.setName(BTN_DOWN);
        btnDown.setVisible(hasUpAndDow);
        btnDown.addActionListener(actionListener);
        btnDown.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

        // The button is named key_fontStyle. save's PrintBean branch maps its selected flag to
        // fontStyle 1 or 0.
        JButton btnBold = new JButton("B");
        btnBold.setVisible(hasFontStyle);
        btnBold.setName(key + "_fontStyle");
        // Any fontStyle above zero counts as bold and starts the button selected with the bold
        // look.
        if (Utils.greaterZero(bean.getFontStyle())) {
            btnBold.setSelected(true);
            btnBold.setFont(FontConfig.boldFont);
            btnBold.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
        } else {
            btnBold.setFont(FontConfig.basicFont);
            btnBold.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
        }
        btnBold.addActionListener(btnAction);

        // Alignment buttons are named key_align_0, _1 and _2. save sets the bean's align from the
        // third name segment of whichever button is selected.
        JButton btnLeft = new JButton("");
        btnLeft.setIcon(new ImageIcon(getClass().getResource("/images/align_left.png")));
        btnLeft.setName(key + "_align_" + 0);
        btnLeft.setVisible(hasWith);
        btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
        JButton btnCenter = new JButton("");
        btnCenter.setIcon(new ImageIcon(getClass().getResource("/images/align_center.png")));
        btnCenter.setName(key + "_align_" + 1);
        btnCenter.setVisible(hasWith);
        btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
        JButton btnRight = new JButton("");
        btnRight.setIcon(new ImageIcon(getClass().getResource("/images/align_right.png")));
        btnRight.setName(key + "_align_" + 2);
        btnRight.setVisible(hasWith);
        btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

        // Only the border shows the stored alignment here. The buttons' selected flags stay at
        // their defaults until one is clicked, and any align value other than 1 or 2 highlights
        // left.
        switch (bean.getAlign()) {
            case 1:
                btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                break;
            case 2:
                btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                break;
            default:
                btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                break;
        }
        // Clears all three borders, marks the clicked button selected with the highlight border,
        // and re-renders. save then takes the align value from the selected button.
        ActionListener btnAlignAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
                btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
                btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

                btnRight.setSelected(false);
                btnCenter.setSelected(false);
                btnCenter.setSelected(false);
                btn.setSelected(true);
                btn.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                setImageIco();
            }
        };
        btnLeft.addActionListener(btnAlignAction);
        btnCenter.addActionListener(btnAlignAction);
        btnRight.addActionListener(btnAlignAction);

        // Width options are "0" followed by 2..72, with 8 preselected (index 7). The item strings
        // are what save parses into maxChar.
        JComboBox comboBoxTextWidth = createComboBoxTextWidth(8, 0, 0);
        comboBoxTextWidth.setVisible(hasWith);
        comboBoxTextWidth.setName(key + "_maxChar");
        // Index i holds the value i + 1 for i ≥ 1, because "0" occupies index 0 and 2 sits at
        // index 1. A stored maxChar of 10 therefore selects index 9. Values below 2 keep the
        // default of 8.
        if (Utils.greaterZero(bean.getMaxChar()) && bean.getMaxChar() >= 2) {
            comboBoxTextWidth.setSelectedIndex(bean.getMaxChar() - 1);
        }

        // The print tick decides whether width, bold and font size can be edited. The states are
        // set once here, and the listener below keeps them in step.
        JCheckBox checkBox = doCreateCheckBox(key);
        checkBox.setText(bean.getTitle());
        checkBox.setName(key + "_print");
        checkBox.setSelected(bean.isPrint());
        comboBoxTextWidth.setEnabled(checkBox.isSelected());
        btnBold.setEnabled(checkBox.isSelected());
        comboBoxFontSize.setEnabled(checkBox.isSelected());
        checkBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                comboBoxTextWidth.setEnabled(checkBox.isSelected());
                btnBold.setEnabled(checkBox.isSelected());
                comboBoxFontSize.setEnabled(checkBox.isSelected());
            }
        });

        // The rename icon is a label, not a button. It opens a dialog prefilled with the current
        // title. A non-empty answer becomes the bean's title and the checkbox text and triggers a
        // re-render; an empty answer changes nothing.
        JLabel btnEditName = ShopCategoryListPanel.createIconButton("edit.png");
        btnEditName.setToolTipText("修改列名");
        btnEditName.setName(BTN_NAME);
        btnEditName.setVisible(hasWith);
        btnEditName.addMouseListener(ShopCategoryListPanel.click(e -> {

            String fieldTitle = PrintConfig.getFieldTitle(bean.getKey(), bean.getTitle());
            ValueInsertDialog.loadDialog(fieldTitle, bean.getTitle(), value -> {
                if (Utils.isNotEmpty(value)) {
                    bean.setTitle(value);
                    checkBox.setText(bean.getTitle());
                    setImageIco();
                }
            });
        }));
        // Each row is one horizontal run. The checkbox is pinned to 100 px, so titles of different
        // lengths keep the later controls in aligned columns.
        GroupLayout layout = new GroupLayout(panelGoodsKey);
        panelGoodsKey.setLayout(layout);

        // -2 is PREFERRED_SIZE, so addComponent(c, size, 30, size) fixes the component at a
        // preferred width of 30.
        int size = -2;
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(checkBox, 100, 100, 100)
                        .addComponent(btnEditName, size, 30, size)
                        .addComponent(comboBoxFontSize, size, 75, size)
                        .addGap(4)
                        .addComponent(btnBold, size, 30, size)
                        .addGap(4)
                        .addComponent(btnLeft, size, 30, size)
                        .addGap(4)
                        .addComponent(btnCenter, size, 30, size)
                        .addGap(4)
                        .addComponent(btnRight, size, 30, size)
                        .addGap(10)
                        .addComponent(lblWith, size, size, size)
                        .addGap(4)
                        .addComponent(comboBoxTextWidth, 65, size, size)
                        .addGap(10)
                        .addComponent(btnUp, size, 30, size)
                        .addGap(4)
                        .addComponent(btnDown, size, 30, size)
                        .addContainerGap(0, 32767)
        );
        // All row controls are vertically centred on a shared axis so that icons, combos and the
        // checkbox line up.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(checkBox, size, size, size)
                        .addComponent(comboBoxFontSize, size, size, size)
                        .addComponent(btnBold, size, size, size)
                        .addComponent(btnEditName, size, size, size)
                        .addComponent(btnLeft, size, size, size)
                        .addComponent(btnCenter, size, size, size)
                        .addComponent(btnRight, size, size, size)
                        .addComponent(lblWith, size, size, size)
                        .addComponent(comboBoxTextWidth, size, size, size)
                        .addComponent(btnUp, size, size, size)
                        .addComponent(btnDown, size, size, size)
        );
        return panelGoodsKey;
    }

    /**
     * The option text and value are the same font name. The combo gets no component name here, so
     * save ignores it unless a caller names it.
     */
    protected JComboBox createCheckBoxFontFamily() {
        String[] fonts = "宋体,新宋体,仿宋,黑体,楷体,等线".split(",");
        List<JOption> list = new ArrayList<>();
        for (String font : fonts) {
            list.add(new JOption(font, font));
        }
        JComboBox comboBox = new JComboBox();
        JOption[] array = new JOption[list.size()];
        comboBox.setModel(list.toArray(array));
        return comboBox;
    }

    /**
     * Builds a width combo of "0" followed by minSize..maxSize. minSize is raised to at least 2,
     * and maxSize is reset to 72 when it is below minSize or above 72. Example: the arguments (8,
     * 0, 0) become min 2, max 72, default 8, and index 8 - 2 + 1 = 7 selects "8".
     */
    protected JComboBox createComboBoxTextWidth(int defaultSize, int minSize, int maxSize) {
        if (minSize < 2) {
            minSize = 2;
        }
        if (maxSize < minSize || maxSize > 72) {
            maxSize = 72;
        }
        // A default above maxSize, or a nonzero default below minSize, falls back to 8.
        if ((defaultSize < minSize && defaultSize != 0) || defaultSize > maxSize) {
            defaultSize = 8;
        }
        // A default still outside the range, including 0, ends up as minSize. So (0, 0, 0) selects
        // index 1, the "2" option, not the leading "0".
        if (defaultSize < minSize || defaultSize > maxSize) {
            defaultSize = minSize;
        }

        List<JOption> list = new ArrayList<>();
        // The extra "0" entry shifts every real value by one, which is why the selected index
        // below is default - minSize + 1.
        list.add(new JOption("0", "0"));
        for (int i = minSize; i <= maxSize; i++) {
            list.add(new JOption(i + "", i + ""));
        }
        JComboBox comboBoxFont = new JComboBox();
        JOption[] array = new JOption[list.size()];
        comboBoxFont.setModel(list.toArray(array));
        comboBoxFont.setSelectedIndex(defaultSize - minSize + 1);
        return comboBoxFont;
    }

    /**
     * Rows-per-page options are "0" followed by 2..100. A stored value outside 2..100 (including
     * 1) selects "0". Example: 20 selects index 20 - 2 + 1 = 19.
     */
    protected JComboBox createComboBoxGoodsPageSize(int defaultSize) {
        int minSize = 2;
        int maxSize = 100;
        if (defaultSize < minSize || defaultSize > maxSize) {
            defaultSize = 0;
        }

        List<JOption> list = new ArrayList<>();
        list.add(new JOption("0", "0"));
        for (int i = minSize; i <= maxSize; i++) {
            list.add(new JOption(i + "", i + ""));
        }
        JComboBox comboBoxFont = new JComboBox();
        // This default name is replaced by callers such as createPanelSelfGoods, which renames the
        // combo to the property it edits.
        comboBoxFont.setName("goodsPageSize");
        JOption[] array = new JOption[list.size()];
        comboBoxFont.setModel(list.toArray(array));
        if (defaultSize > 0) {
            comboBoxFont.setSelectedIndex(defaultSize - minSize + 1);
        } else {
            comboBoxFont.setSelectedIndex(0);
        }
        return comboBoxFont;
    }

    /**
     * Font sizes 8..100. A default outside that range becomes 12, and the index is default - 8, so
     * the value 16 used by callers selects index 8.
     */
    protected JComboBox createCheckBoxFontSize(int defaultSize) {
        if (defaultSize < 8 || defaultSize > 100) {
            defaultSize = 12;
        }
        int minSize = 8;
        List<JOption> list = new ArrayList<>();
        for (int i = minSize; i <= 100; i++) {
            list.add(new JOption(i + "", i + ""));
        }
        JComboBox comboBoxFont = new JComboBox();
        JOption[] array = new JOption[list.size()];
        comboBoxFont.setModel(list.toArray(array));
        comboBoxFont.setSelectedIndex(defaultSize - minSize);
        return comboBoxFont;
    }

    /**
     * Only resolves the print type's stock type, test title, preview image path and PrintConfig.
     * No components are built here, so a subclass must call initComponents before anything reads
     * the UI fields.
     */
    public PrintTemplateBasePanel(String printType) {
        this.printType = printType;
        stockType = PrintConfig.getStockType(printType);
        this.titleName = ConfigProperties.getTestPrintTitle(printType);
        printImageName = PrintStyle.getImagePath(printType);
        setAll(printType);
    }

    /**
     * Each returned bean becomes one width radio: its title is the label and its value is the
     * component name. That name is compared with printConfig's print width and fed back by
     * getSelectedPrintWidth.
     */
    protected abstract List<PrintBean> getPrintWidthConfig();

    /**
     * Static, so shared by all instances.
     */
    private static Map<String, PrintTemplateBasePanel> panelMap = new HashMap<>();
    protected String printImageName;
    protected String titleName;
    protected String printType;
    /**
     * Filled by initPanelPrintWidth. getSelectedPrintWidth returns the name of the first selected
     * entry, and returns "" while the list is still null.
     */
    protected List<JRadioButton> btnPrintWithList;
    private JPanel panelPrintWidth;
    private ButtonGroup bgPrintWidth;
    protected JPanel panelSelfWidth;
    protected JPanel panelGoods;
    private JTextField txtReprintText;
    private JCheckBox chkBarcode;
    /**
     * Shows the rendered preview image. It is created by initLabelResult and resized to the page
     * width on every refresh.
     */
    protected JLabel lblPrintResult;
    /**
     * Root of the editor. bindListener and save both walk all of its nested components, so only
     * components placed under it are listened to and persisted.
     */
    protected JPanel contentPanel;
    /**
     * Shown only when printConfig is in self mode. setImageIco re-applies that visibility after
     * each refresh.
     */
    JLabel lblOrientation;
    JComboBox comboBoxOrientation;


    /**
     * Named printConType_0 and printConType_1 so that save stores 0 or 1 in printConType for
     * whichever is selected. Visibility follows isSelf.
     */
    JRadioButton radioButtonPrintConType0;
    JRadioButton radioButtonPrintConType1;
    protected JPanel panelComboBoxPageNum;

    /**
     * The model every control edits. setAll loads it, save writes the controls into it and
     * persists it, and initDefault derives page dimensions and default beans from it.
     */
    protected PrintConfig printConfig;

    /**
     * setImageIco and the width and print-mode controls call this to decide what to show.
     */
    protected boolean isSelf() {
        return printConfig.isSelf();
    }

    /**
     * Builds the "paper size" row: one radio per getPrintWidthConfig entry, in a single
     * ButtonGroup, followed by the custom width/height inputs. Those inputs are shown only in self
     * mode.
     */
    protected JPanel initPanelPrintWidth() {
        btnPrintWithList = new ArrayList<>();
        panelPrintWidth = new JPanel();
        bgPrintWidth = new ButtonGroup();
        JLabel label = new JLabel("选择小票规格:");
        GroupLayout layout = new GroupLayout(panelPrintWidth);
        panelPrintWidth.setLayout(layout);
        GroupLayout.SequentialGroup sequentialGroup = layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(label);

        GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);

        // Each radio is appended to both the horizontal sequence (with an 18 px lead) and the
        // shared vertical baseline group, so all options sit on one line.
        for (PrintBean keyValue : getPrintWidthConfig()) {
            JRadioButton radWidth58 = new JRadioButton();
            radWidth58.setBackground(backgroundColor);
            // This is immediately overridden on the next lines. A radio starts selected only when
            // its name equals printConfig's print width, and its state is set before it joins the
            // group.
            radWidth58.setSelected(true);
            radWidth58.setText(keyValue.getTitle());
            radWidth58.setName(keyValue.getValue());
            radWidth58.setSelected(radWidth58.getName().equals(printConfig.getPrintWidth()));
            sequentialGroup.addGap(18, 18, 18).addComponent(radWidth58);
            parallelGroup.addComponent(radWidth58, -2, 30, -2);
            bgPrintWidth.add(radWidth58);
            btnPrintWithList.add(radWidth58);
        }

        // Holds the custom size inputs in millimetres. The two text fields are named
        // selfPrintWidth and selfPrintHeight, so save parses them into those Integer properties
        // and ignores text that is not an integer.
        panelSelfWidth = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 2));
        panelSelfWidth.setPreferredSize(new Dimension(240, 30));
        panelSelfWidth.setVisible(isSelf());
        panelSelfWidth.setBackground(Color.WHITE);
        panelSelfWidth.add(new JLabel("  宽"));
        JTextField textSelfPrintWidth = new JPlaceholderText("297");
        // A width that is not positive shows "297" instead of the stored value.
        textSelfPrintWidth.setText(Utils.greaterZero(printConfig.getSelfPrintWidth()) ? printConfig.getSelfPrintWidth() + "" : "297");
        textSelfPrintWidth.setName("selfPrintWidth");
        textSelfPrintWidth.setPreferredSize(new Dimension(50, 28));
        panelSelfWidth.add(textSelfPrintWidth);
        panelSelfWidth.add(new JLabel("mm  高"));
        JTextField textSelfPrintHeight = new JPlaceholderText("0");
        // The height shows the stored selfPrintHeight only when selfPrintWidth is positive;
        // otherwise it shows "0".
        textSelfPrintHeight.setText(Utils.greaterZero(printConfig.getSelfPrintWidth()) ? printConfig.getSelfPrintHeight() + "" : "0");
        textSelfPrintHeight.setName("selfPrintHeight");
        textSelfPrintHeight.setPreferredSize(new Dimension(50, 28));
        panelSelfWidth.add(textSelfPrintHeight);
        panelSelfWidth.add(new JLabel("mm"));
        // The custom size panel is added as the last item of the same row and baseline group as
        // the radios.
        sequentialGroup.addComponent(panelSelfWidth, -2, -2, -2);
        parallelGroup.addComponent(panelSelfWidth, -2, -2, -2);


        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(sequentialGroup)
        );
        // The label is given an unbounded max height in the shared parallel group, and the closing
        // gap allows up to 32767 of slack below the row.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(parallelGroup.addComponent(label, -1, -1, 32767))
                        .addContainerGap(10, 32767))

        );
        panelPrintWidth.setBackground(backgroundColor);
        panelPrintWidth.setBorder(App.Swing.BUTTON_BORDER);
        return panelPrintWidth;
    }

    /**
     * Hook for subclasses. Returning false hides the logo position label and radios; the stored
     * alignment remains in the config.
     */
    protected boolean showShopLogoLocation() {
        return true;
    }

    /**
     * A single "page number" checkbox named pageLogo_print. save resolves pageLogo from the first
     * name segment and writes the tick according to that property's type.
     */
    protected JPanel initPanelPageLogo() {
        JPanel panelPageLogo = new JPanel();
        panelPageLogo.setBackground(backgroundColor);
        panelPageLogo.setBorder(App.Swing.BUTTON_BORDER);

        JCheckBox chk = new JCheckBox();
        chk.setName("pageLogo_print");
        chk.setText("页码");
        chk.setSelected(printConfig.isPageLogo());

        GroupLayout layout = new GroupLayout(panelPageLogo);
        panelPageLogo.setLayout(layout);

        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        hGroup.addGroup(layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(chk)
                .addContainerGap(127, Short.MAX_VALUE)
        );
        vGroup
                .addGap(18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(chk, -1, 33, Short.MAX_VALUE));

        // The invisible separator still takes part in the layout. It is given a fixed 10 px
        // preferred height in the vertical group, which gives each section the same top spacing;
        // the same pattern recurs in the helper builders below.
        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator1)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(hGroup)
                        )
                )
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, -2, 10, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(vGroup)
                        .addContainerGap(-1, 32767))
        );
        // The collapsible header reuses the checkbox text as its title.
        return initHidePanel(new JLabel(chk.getText()), panelPageLogo);
    }

    /**
     * Builds the shop logo section: a clickable 120 px preview that opens a file picker, a print
     * checkbox named shopLogo_print, and three position radios named shopLogo_align_N. The radio
     * names decide the saved alignment number.
     */
    protected JPanel initPanelShopLogo() {
        JLabel lblShopLogo = new JLabel();
        lblShopLogo.setHorizontalAlignment(SwingConstants.CENTER);
        JLabel jLabel4 = new JLabel();
        jLabel4.setForeground(ColorConfig.COMMON_ORANGE);
        jLabel4.setText("点击上传店铺LOGO图片");

        JCheckBox chkCustomShopLogo = new JCheckBox();
        chkCustomShopLogo.setName("shopLogo_print");
        chkCustomShopLogo.setBackground(backgroundColor);
        chkCustomShopLogo.setText("<html>打印自定义店铺LOGO<span style=\"color:gray;\">&nbsp;&nbsp;(默认30*30)</span></html>");

        JLabel label = new JLabel("Logo位置：");
        label.setVisible(showShopLogoLocation());
        JRadioButton rdbtnLeft = new JRadioButton();
        rdbtnLeft.setVisible(showShopLogoLocation());
        rdbtnLeft.setText("左");
        // Alignment numbers come from the names, not the variable names: rdbtnRight carries
        // shopLogo_align_1 and rdbtnTop carries shopLogo_align_2.
        rdbtnLeft.setName("shopLogo_align_0");
        JRadioButton rdbtnRight = new JRadioButton();
        rdbtnRight.setVisible(showShopLogoLocation());
        rdbtnRight.setText("中");
        rdbtnRight.setName("shopLogo_align_1");
        JRadioButton rdbtnTop = new JRadioButton();
        rdbtnTop.setVisible(showShopLogoLocation());
        rdbtnTop.setText("右");
        rdbtnTop.setName("shopLogo_align_2");

        // The FlowLayout argument 5 is FlowLayout.LEADING, so the label and radios pack to the
        // leading edge.
        JPanel panelAlign = new JPanel(new FlowLayout(5));
        panelAlign.setBackground(null);
        panelAlign.add(label);
        panelAlign.add(rdbtnLeft);
        panelAlign.add(rdbtnRight);
        panelAlign.add(rdbtnTop);

        // Grouping makes the three position radios mutually exclusive, so save finds exactly one
        // selected radio and writes its number.
        ButtonGroup group = new ButtonGroup();
        group.add(rdbtnLeft);
        group.add(rdbtnRight);
        group.add(rdbtnTop);

        // Preselects the radio matching the stored alignment. Any value other than 1 or 2 selects
        // alignment 0.
        int logoIMGLocation = printConfig.getShopLogo().getAlign();
        switch (logoIMGLocation) {
            case 1:
                rdbtnLeft.setSelected(false);
                rdbtnTop.setSelected(false);
                rdbtnRight.setSelected(true);
                break;
            case 2:
                rdbtnLeft.setSelected(false);
                rdbtnTop.setSelected(true);
                rdbtnRight.setSelected(false);
                break;
            default:
                rdbtnLeft.setSelected(true);
                rdbtnTop.setSelected(false);
                rdbtnRight.setSelected(false);
                break;
        }

        JPanel panelShopLogo = new JPanel();

        GroupLayout layout = new GroupLayout(panelShopLogo);
        panelShopLogo.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(lblShopLogo, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                                        .addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(chkCustomShopLogo, -2, 400, -2)
                                                .addComponent(panelAlign, -2, 400, -2)
                                        )
                                )
                                .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblShopLogo, -2, 120, -2)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(27, 27, 27)
                                        .addComponent(chkCustomShopLogo, -2, GroupLayout.DEFAULT_SIZE, -2)
                                        .addComponent(panelAlign, -2, GroupLayout.DEFAULT_SIZE, -2)
                                        .addGap(18, 18, 18)
                                )
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
        );

        panelShopLogo.setBackground(backgroundColor);
        panelShopLogo.setBorder(App.Swing.BUTTON_BORDER);

        // An empty stored path shows the "add image" placeholder. Otherwise the stored file is
        // loaded and scaled to 120 x 120.
        if (Utils.isEmpty(printConfig.getShopLogo().getValue())) {
            lblShopLogo.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));
        } else {
            ImageIcon image = new ImageIcon(printConfig.getShopLogo().getValue());
            image.setImage(image.getImage().getScaledInstance(120, 120, Image.SCALE_DEFAULT));
            lblShopLogo.setIcon(image);
        }

        chkCustomShopLogo.setSelected(printConfig.getShopLogo().isPrint());
        // When an image file is chosen, the handler previews it at the label's current size,
        // copies it into print_image/, stores that relative path as the logo value, ticks the
        // print box, and re-renders. A non-image file shows a message, and a cancelled dialog
        // returns a null file, so neither branch runs.
        lblShopLogo.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                // The dialog is created with the main frame as owner and shown before the result
                // is read.
                FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择logo图片", FileDialog.LOAD);
                fileDialog.setVisible(true);
                fileDialog.setMultipleMode(false);
                if (Utils.isNotEmpty(fileDialog.getFile()) && Utils.isImageFile(fileDialog.getFile())) {
                    lblShopLogo.setName(fileDialog.getDirectory().concat(fileDialog.getFile()));
                    ImageIcon image = new ImageIcon(lblShopLogo.getName());
                    image.setImage(image.getImage().getScaledInstance(lblShopLogo.getWidth(), lblShopLogo.getHeight(), Image.SCALE_DEFAULT));
                    lblShopLogo.setIcon(image);
                    // The copy keeps the original file name under the relative print_image
                    // directory, so choosing another file with the same name overwrites the
                    // earlier copy.
                    File toFile = new File("print_image/" + fileDialog.getFile());
                    File fromFile = new File(fileDialog.getDirectory() + "\\" + fileDialog.getFile());
                    // The config points at the copied file rather than the user's original, so the
                    // logo does not depend on the original location.
                    printConfig.getShopLogo().setValue(toFile.getPath());

                    FileUtils.copyFile(fromFile, toFile);
                    chkCustomShopLogo.setSelected(true);
                    setImageIco();
                } else if (Utils.isNotEmpty(fileDialog.getFile())) {
                    MessageDialog.show("请选择图片文件!");
                }
                fileDialog.dispose();
            }
        });

        String text = ("<html><span style=\"font-size:12px;\">&nbsp;店铺LOGO</span>&nbsp;&nbsp;<span style=\"color:gray;\">打印店铺显示的LOGO</span></html>");
        return initHidePanel(new JLabel(text), panelShopLogo);
    }

    /**
     * Stacks a clickable title bar over panelContent. A click toggles the content's visibility and
     * flips the arrow glyph; the content starts visible. Every section of the editor is wrapped
     * this way.
     */
    protected JPanel initHidePanel(JLabel lblTitle, JPanel panelContent) {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel panelTitel = new JPanel(new BorderLayout());
        JLabel lblDir = new JLabel("︿");
        panelTitel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelTitel.setBackground(Color.WHITE);
        panelTitel.add(lblDir, BorderLayout.EAST);
        panelTitel.add(lblTitle, BorderLayout.WEST);
        panel.add(panelTitel, BorderLayout.NORTH);
        panel.add(panelContent, BorderLayout.CENTER);
        panelTitel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                panelContent.setVisible(!panelContent.isVisible());
                lblDir.setText(panelContent.isVisible() ? "︿" : "﹀");
            }
        });
        return panel;

    }

    /**
     * Returns value when it is non-empty as judged by Utils.isNotEmpty; otherwise returns
     * defaultValue.
     */
    protected String getDefaultValue(String value, String defaultValue) {
        if (Utils.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Refreshes the preview after any edit. It saves all controls into printConfig and persists
     * it, publishes the print type to PrintTemplatePanel, test-prints the chosen page to the
     * preview image, rebuilds the page list if the page count changed, and re-applies the
     * width-dependent sizes and self-mode visibility. The whole sequence is submitted as one task
     * to ThreadTool.
     */
    protected void setImageIco() {
        ThreadTool.instance().execute(() -> {
            try {
                // Save must come first: the test print reads the persisted config, and initDefault
                // (called by save) recomputes the page width used below.
                save();
                // Sets a static field, so every PrintTemplatePanel reader sees the type of the
                // template refreshed most recently.
                PrintTemplatePanel.printType = this.printType;

                Integer pageNum = null;
                // When the page selector is hidden, null is passed and the printer decides which
                // page to render.
                if (comboBoxPageNum.isVisible()) {
                    pageNum = Integer.valueOf(comboBoxPageNum.getSelectItemStringValue());
                }

                // The result carries the total page count. On failure the message is shown and the
                // lambda returns, so neither the preview nor panelSelfWidth is updated.
                ServiceResult<Integer> result = Printer.testPrintGoodsOrder(PrintConfig.getStockType(printType), pageNum);
                if (!result.isSuccess()) {
                    MessageDialog.show(result.getMsg());
                    return;
                }
                Integer totalPage = result.getResult();
                // Rebuilds the page list only when a positive count differs from the current item
                // count. Example: the combo holds 1 item and the render reports 3 pages, so the
                // items become 1..3 and the current page is kept.
                if (Utils.greaterZero(totalPage) && totalPage != comboBoxPageNum.getModel().getSize()) {//重绘
                    initComboBoxPageNum(totalPage);
                }

                // The page width is in the units that initDefault stored. Both the preview label
                // and the page selector row are sized to it so that they line up.
                int width = printConfig.getPageWidth();
                initLabelResult(width);
                panelComboBoxPageNum.setSize(new Dimension(width, panelComboBoxPageNum.getHeight()));
                panelComboBoxPageNum.setPreferredSize(panelComboBoxPageNum.getSize());

                // While the unit is printed as its own column, the combined quantity-and-unit
                // option and its separator are locked. Without a goodsUnit bean both stay
                // editable.
                if (printConfig.getGoodsUnit() != null) {
                    checkBoxGoodsQtyWithUnit.setEnabled(!printConfig.getGoodsUnit().isPrint());
                    textFieldQtyWithUnitSplitChar.setEditable(!printConfig.getGoodsUnit().isPrint());
                } else {
                    checkBoxGoodsQtyWithUnit.setEnabled(true);
                    textFieldQtyWithUnitSplitChar.setEditable(true);
                }

                lblOrientation.setVisible(isSelf());
                comboBoxOrientation.setVisible(isSelf());

                radioButtonPrintConType0.setVisible(isSelf());
                radioButtonPrintConType1.setVisible(isSelf());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after a normal pass or after a caught exception, but not after the early return
            // on a failed print.
            panelSelfWidth.setVisible(PrintTemplateBasePanel.this.isSelf());
        });
    }


    /**
     * Loads the rendered image from printImageName into the preview label, sizing the label to the
     * given width and the image's height. If the file is missing or unreadable as an image, the
     * label keeps its previous icon. A read error is printed, not thrown.
     */
    private void initLabelResult(int width) {
        try {
            if (lblPrintResult == null) {
                lblPrintResult = new JLabel();
            }
            File imageFile = printImageName == null ? null : new File(printImageName);
            if (imageFile != null && imageFile.exists()) {
                BufferedImage image = ImageIO.read(imageFile);
                if (image != null) {
                    lblPrintResult.setSize(new Dimension(width, image.getHeight()));
                    lblPrintResult.setPreferredSize(lblPrintResult.getSize());
                    lblPrintResult.setIcon(new ImageIcon(image));
                }
            }
            lblPrintResult.updateUI();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the shop-name and title beans' labels, then builds checkbox-and-text rows for them. It
     * relies on initDefault having created both beans, which initComponents guarantees by calling
     * it first.
     */
    protected JPanel initPanelTop() {
        JPanel panelTop = new JPanel();
        List<PrintBean> list = new ArrayList<>();
        printConfig.getShopName().setTitle("店名");
        printConfig.getTitleName().setTitle("标题");
        list.add(printConfig.getShopName());
        list.add(printConfig.getTitleName());
        initCheckBoxAndText(panelTop, list);
        return initHidePanel(new JLabel("顶部"), panelTop);
    }

    /**
     * Prepares each header bean before building its rows: key header_i, empty title, font size
     * defaulted, and a numbered default text when empty. The header_i key makes every control name
     * start with "header", which routes it to save's header branch by list index.
     */
    protected JPanel initPanelHeadTitle() {
        JPanel panelHeadTitle = new JPanel();
        String text = ("<html><span style=\"font-size:12px;\">&nbsp;抬头</span>&nbsp;&nbsp;<span style=\"color:gray;\">自定义抬头文字,根据'>'字符主动转行或者根据长度自动转行</span></html>");
        String title = "抬头";
        for (int i = 0; i < printConfig.getHeader().size(); i++) {
            PrintBean bean = printConfig.getHeader().get(i);
            bean.setKey("header_" + i);
            bean.setTitle("");
            // A font size of 0 means unset and becomes PrintConfig.basicFont's size.
            // initFootsTextSet needs a size of at least 8, because it selects index size - 8.
            bean.setFontSize(bean.getFontSize() == 0 ? PrintConfig.basicFont.getSize() : bean.getFontSize());
            // Example: an empty third header line gets the default text title + "3", since i is 2.
            bean.setValue(getDefaultValue(bean.getValue(), title + (i + 1)));
        }
        initFootsTextSet(panelHeadTitle, printConfig.getHeader());
        return initHidePanel(new JLabel(text), panelHeadTitle);
    }

    /**
     * Subclasses build their goods section here, typically using createPanelSelfGoods and
     * initPanelGoodsKey.
     */
    protected abstract JPanel initPanelGoods();

    /**
     * Visibility hooks like this one default to false, so the matching optional section is built
     * as an empty hidden panel unless a subclass overrides it.
     */
    protected boolean isPanelPaymentVisible() {
        return false;
    }

    /**
     * Payment options in one row. Keys whose property is missing are dropped by
     * createCheckBoxList.
     */
    protected JPanel initPanelPayment() {
        JPanel panelPayment = new JPanel();
        panelPayment.setVisible(isPanelPaymentVisible());
        if (!isPanelPaymentVisible()) {
            return panelPayment;
        }

        String keys = "originalAmount,orderRemark,wipeZero,memberName";
        List<JCheckBox> list = createCheckBoxList(keys, null, null);

        JCheckBox chkHideText = new JCheckBox();
        chkHideText.setText("隐藏会员卡号");
        // The name memberCardNo_hideText_1 sends the tick to save's hideText rule for the
        // memberCardNo bean.
        chkHideText.setName("memberCardNo_hideText_1");
        chkHideText.setSelected(printConfig.getMemberCardNo().getHideText() == 1);
        list.add(chkHideText);

        initCheckBoxPanel(panelPayment, list);
        return initHidePanel(new JLabel("支付"), panelPayment);
    }

    protected boolean isPanelBottomVisible() {
        return false;
    }


    /**
     * Bottom options: a barcode checkbox named orderCodeImage and a reprint-tip text field named
     * reprintTips. Both are saved under their bare names according to the property type.
     */
    protected JPanel initPanelBottom() {
        JPanel panelBottom = new JPanel();
        panelBottom.setVisible(isPanelBottomVisible());
        if (!isPanelBottomVisible()) {
            return panelBottom;
        }

        txtReprintText = new JTextField();
        txtReprintText.setName("reprintTips");
        txtReprintText.setText(Objects.toString(printConfig.getReprintTips(), ""));
        chkBarcode = new JCheckBox();
        chkBarcode.setBackground(backgroundColor);
        // The barcode box starts ticked whatever the stored value is, and save writes that state
        // back on the next refresh.
        chkBarcode.setSelected(true);
        chkBarcode.setText("条形码");
        chkBarcode.setName("orderCodeImage");
        JLabel lblReprintText = new JLabel("重打小票提示");

        GroupLayout jPanel4Layout = new GroupLayout(panelBottom);
        panelBottom.setLayout(jPanel4Layout);

        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(60, 60, 60)
                        .addComponent(chkBarcode)
                        .addGap(60, 60, 60)
                        .addComponent(lblReprintText)
                        .addComponent(txtReprintText, 180, 180, 180)
                        .addGap(60, 60, 60)
                        .addContainerGap(-1, 32767)
                )
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(chkBarcode, -1, 33, Short.MAX_VALUE)
                                .addComponent(lblReprintText, -1, 33, Short.MAX_VALUE)
                                .addComponent(txtReprintText, -1, 33, Short.MAX_VALUE)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                )
        );
        panelBottom.setBackground(backgroundColor);
        panelBottom.setBorder(App.Swing.BUTTON_BORDER);
        JLabel jLabel8 = new JLabel();
        jLabel8.setText("<html><span style=\"font-size:12px;\">&nbsp;底部</span>&nbsp;&nbsp;<span style=\"color:gray;\">付款二维码等</span></html>");
        jLabel8.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConfig.BORDER_COLOR));
        return initHidePanel(jLabel8, panelBottom);
    }

    /**
     * One row per bean: a print checkbox named key_print and a text field named key_value. The
     * text can be edited only while the box is ticked. save's PrintBean branch maps these names
     * back to the bean's print flag and value.
     */
    private void initCheckBoxAndText(JPanel panelCheck, List<PrintBean> beans) {
        panelCheck.setBackground(backgroundColor);
        panelCheck.setBorder(App.Swing.BUTTON_BORDER);

        GroupLayout layout = new GroupLayout(panelCheck);
        panelCheck.setLayout(layout);

        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        for (int i = 0; i < beans.size(); i++) {
            PrintBean bean = beans.get(i);
            JCheckBox chk = new JCheckBox(bean.getTitle());
            JTextField textField = new JTextField(bean.getValue());
            textField.setName(bean.getKey() + "_value");
            chk.setName(bean.getKey() + "_print");
            chk.setText(bean.getTitle());
            chk.setSelected(bean.isPrint());
            textField.setEditable(chk.isSelected());
            // The change listener keeps the field's editability in step with later ticks; the line
            // above applies the initial state.
            chk.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    textField.setEditable(chk.isSelected());
                }
            });

            // Each row is indented 50 px with a fixed 300 px text field. All rows share one
            // leading-aligned column, so their checkboxes line up.
            hGroup.addGroup(layout.createSequentialGroup()
                    .addGap(50, 50, 50)
                    .addComponent(chk)
                    .addGap(10, 10, 10)
                    .addComponent(textField, 300, 300, 300)
                    .addContainerGap(127, Short.MAX_VALUE)
            );
            // Rows stack vertically 18 px apart, each baseline-aligned with a height of up to 33
            // px.
            vGroup
                    .addGap(18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(chk, -1, 33, Short.MAX_VALUE)
                            .addComponent(textField, -1, 33, Short.MAX_VALUE)
                    );
        }
        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator1)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(hGroup)
                        )
                )
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, -2, 10, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(vGroup)
                        .addContainerGap(-1, 32767))
        );
    }

    /**
     * Like initCheckBoxAndText, but each row also has three alignment buttons and a font-size
     * combo. The beans' keys are header_i or footer_i, so a name such as "footer_2_align_1" splits
     * into [footer, 2, align, 1]; save updates footer 2 and reads the alignment from name[3].
     */
    private void initFootsTextSet(JPanel panelCheck, List<PrintBean> beans) {
        panelCheck.setBackground(backgroundColor);
        panelCheck.setBorder(App.Swing.BUTTON_BORDER);

        GroupLayout layout = new GroupLayout(panelCheck);
        panelCheck.setLayout(layout);

        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        for (int i = 0; i < beans.size(); i++) {
            PrintBean bean = beans.get(i);
            JCheckBox chk = new JCheckBox(bean.getTitle());
            JTextField textField = new JTextField(bean.getValue());
            textField.setName(bean.getKey() + "_value");
            chk.setName(bean.getKey() + "_print");
            chk.setText(bean.getTitle());
            chk.setSelected(bean.isPrint());
            textField.setEditable(chk.isSelected());
            chk.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    textField.setEditable(chk.isSelected());
                }
            });

            // The label text is the word for "font". The combo is named key_fontSize, which routes
            // it to save's header/footer font-size rule.
            JLabel lblWith = new JLabel("字体");

            JComboBox comboBoxFontSize = createCheckBoxFontSize(16);
            comboBoxFontSize.setName(bean.getKey() + "_fontSize");
            comboBoxFontSize.setPreferredSize(new Dimension(80, 30));

            int fontSize = bean.getFontSize();
            int btnValue = bean.getAlign();

            // Assumes a stored size of 8..100. Both callers first replace 0 with the basic font
            // size.
            comboBoxFontSize.setSelectedIndex(fontSize - 8);
            String btnNameKey = bean.getKey() + "_align";

            JButton btnLeft = new JButton("");
            btnLeft.setIcon(new ImageIcon(getClass().getResource("/images/align_left.png")));
            btnLeft.setName(btnNameKey + "_" + 0);
            btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
            JButton btnCenter = new JButton("");
            btnCenter.setIcon(new ImageIcon(getClass().getResource("/images/align_center.png")));
            btnCenter.setName(btnNameKey + "_" + 1);
            btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
            JButton btnRight = new JButton("");
            btnRight.setIcon(new ImageIcon(getClass().getResource("/images/align_right.png")));
            btnRight.setName(btnNameKey + "_" + 2);
            btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

            // Sets both the highlight border and the selected flags for the stored alignment. Any
            // value other than 1 or 2 selects left. save keeps the align from the selected button.
            switch (btnValue) {
                case 1:
                    btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                    btnRight.setSelected(false);
                    btnCenter.setSelected(true);
                    btnLeft.setSelected(false);
                    break;
                case 2:
                    btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                    btnRight.setSelected(true);
                    btnCenter.setSelected(false);
                    btnLeft.setSelected(false);
                    break;
                default:
                    btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                    btnRight.setSelected(false);
                    btnCenter.setSelected(false);
                    btnLeft.setSelected(true);
                    break;
            }
            // This action only restyles and reselects. The refresh comes from the generic listener
            // that bindListener also attaches to these buttons, since their names are not
            // excluded.
            ActionListener btnAlignAction = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton btn = (JButton) e.getSource();
                    btnRight.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
                    btnCenter.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));
                    btnLeft.setBorder(BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR));

                    btnRight.setSelected(false);
                    btnCenter.setSelected(false);
                    btnCenter.setSelected(false);
                    btn.setSelected(true);
                    btn.setBorder(BorderFactory.createLineBorder(ColorConfig.buttonSelectedColor));
                }
            };
            btnLeft.addActionListener(btnAlignAction);
            btnCenter.addActionListener(btnAlignAction);
            btnRight.addActionListener(btnAlignAction);


            // Each line is laid out as checkbox, 300 px text, three alignment buttons, the font
            // label and the size combo, indented 50 px.
            hGroup.addGroup(layout.createSequentialGroup()
                    .addGap(50, 50, 50)
                    .addComponent(chk)
                    .addGap(10, 10, 10)
                    .addComponent(textField, 300, 300, 300)
                    .addComponent(btnLeft)
                    .addComponent(btnCenter)
                    .addComponent(btnRight)
                    .addComponent(lblWith)
                    .addComponent(comboBoxFontSize)
                    .addContainerGap(127, Short.MAX_VALUE)
            );
            vGroup
                    .addGap(18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(chk, -1, 33, Short.MAX_VALUE)
                            .addComponent(textField, -1, 33, Short.MAX_VALUE)
                            .addComponent(btnLeft, -1, 33, Short.MAX_VALUE)
                            .addComponent(btnCenter, -1, 33, Short.MAX_VALUE)
                            .addComponent(btnRight, -1, 33, Short.MAX_VALUE)
                            .addComponent(lblWith, -1, 33, Short.MAX_VALUE)
                            .addComponent(comboBoxFontSize, -1, 33, Short.MAX_VALUE)
                    );
        }
        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator1)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(hGroup)
                        )
                )
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, -2, 10, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(vGroup)
                        .addContainerGap(-1, 32767))
        );
    }

    /**
     * Builds the footer lines, filling empty ones from a default list built with the session
     * shop's address and mobile. Without a shop, empty strings are used for both.
     */
    protected JPanel initPanelFooterText() {
        String text = ("<html><span style=\"font-size:12px;\">&nbsp;底部文字</span>&nbsp;&nbsp;<span style=\"color:gray;\">自定义底部文字,根据'>'字符主动转行或者根据长度自动转行</span></html>");
        JPanel panelFooter = new JPanel();
        ShopEntity shopEntity = Session.currentSession().getShopEntity();
        String mobile = "";
        String address = "";
        if (shopEntity != null) {
            address = shopEntity.getAddress();
            mobile = shopEntity.getMobile();
        }
        // The split gives eleven entries: four real lines (two of them carry the address and
        // mobile), then seven single spaces. Blank defaults are therefore a space rather than
        // empty.
        String[] defaultText = String.format("谢谢惠顾，欢迎下次光临,地址：%s,电话：%s,7天内凭本小票开发票, , , , , , , ,", address, mobile).split(",");
        // The loop stops at the shorter of the footer list and the defaults, so footers beyond
        // index 10 keep whatever key and value they already had.
        for (int i = 0; i < printConfig.getFooter().size() && i < defaultText.length; i++) {
            PrintBean bean = printConfig.getFooter().get(i);
            bean.setKey("footer_" + i);
            bean.setTitle("");
            bean.setFontSize(bean.getFontSize() == 0 ? PrintConfig.basicFont.getSize() : bean.getFontSize());
            bean.setValue(getDefaultValue(bean.getValue(), defaultText[i]));
        }
        initFootsTextSet(panelFooter, printConfig.getFooter());
        return initHidePanel(new JLabel(text), panelFooter);
    }

    /**
     * These three arrays are parallel. initComponents loops over the titles and indexes the keys
     * by the same position, so an override must return key arrays at least as long as its title
     * array.
     */
    protected String[] getImageTitle() {
        return "图片(一),图片(二),图片(三)".split(",");
    }

    protected String getInvoiceKey() {
        return "invoiceQRCode";
    }

    protected String[] getImageKeys() {
        return "wechatQRCodeImage,couponQRCodeImage,otherCodeImg".split(",");
    }

    protected String[] getImageTextKeys() {
        return "txtImg1,txtImg2,txtImg3".split(",");
    }


    /**
     * Builds the invoice QR section, which has no image picker. Ticking the box sets the image
     * value to a fixed bundled path, and unticking clears it. Missing image or caption beans are
     * created and written into printConfig, and a saved title replaces the passed title.
     */
    protected JPanel initPanelInvoiceImage(String title, String key, String textKey) {
        if (Utils.isEmpty(title)) {
            return new JPanel();
        }
        if (Utils.isEmpty(key)) {
            return new JPanel();
        }
        Object object = Utils.getProperties(printConfig, key, null);
        if (object == null) {
            object = new PrintBean();
            // The property is set reflectively so that later lookups, including save's, find the
            // new bean instead of null.
            Utils.setProperties(printConfig, key, object);
        }
        PrintBean imagePrintBean = (PrintBean) object;
        if (Utils.isNotEmpty(imagePrintBean.getTitle())) {
            title = imagePrintBean.getTitle();
        }
        if (Utils.isNotEmpty(textKey)) {
            object = Utils.getProperties(printConfig, textKey, null);
            if (object == null) {
                object = new PrintBean();
                Utils.setProperties(printConfig, textKey, object);
            }
        }

        // With no text key there is no caption bean, so the caption field stays hidden and
        // unnamed, and save skips it.
        PrintBean textPrintBean = Utils.isEmpty(textKey) ? null : (PrintBean) object;

        String finalTitle = title;
        JCheckBox chkImage = new JCheckBox();
        chkImage.setName(key + "_print");
        chkImage.setBackground(backgroundColor);
        chkImage.setText("<html>" + finalTitle + "<span style=\"color:gray;\">&nbsp;&nbsp;</span></html>");
        chkImage.setSelected(imagePrintBean.isPrint());
        // This item listener changes only the image path. The print flag itself is saved from the
        // key_print name.
        chkImage.addItemListener((e) -> {
            if (chkImage.isSelected()) {
                imagePrintBean.setValue("images/goodsImage/LOGO.jpg");
            } else {
                imagePrintBean.setValue("");
            }
        });

        JPanel panelImage1 = new JPanel();
        panelImage1.setBackground(backgroundColor);
        panelImage1.setBorder(App.Swing.BUTTON_BORDER);

        JTextField textField = new JPlaceholderText("图片备注");
        // The caption field is named textKey_value only when it is shown, so save writes the typed
        // text into the caption bean's value.
        textField.setVisible(textPrintBean != null);
        if (textField.isVisible()) {
            textField.setText(textPrintBean.getValue());
            textField.setName(textKey + "_value");
        }

        JLabel jLabel10 = new JLabel();
        JLabel jLabel12 = new JLabel();
        // The panel is replaced here, and this second instance, which has no border, is the one
        // laid out and returned.
        panelImage1 = new JPanel();
        panelImage1.setBackground(backgroundColor);

        GroupLayout layout = new GroupLayout(panelImage1);
        panelImage1.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel10)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addGap(26, 26, 26)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jLabel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addContainerGap())
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addGap(18, 18, 18)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(
                                                                                layout.createSequentialGroup()
                                                                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        )
                                                                        .addGroup(
                                                                                layout.createSequentialGroup()
                                                                                        .addComponent(chkImage, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                                                                                        .addContainerGap()
                                                                        )
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(textField, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                                                                                .addContainerGap()
                                                                        )
                                                                )
                                                )
                                        )
                        )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel10, -2, 30, -2)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(27, 27, 27)
                                                .addComponent(chkImage, -2, -1, -2)
                                                .addGap(18, 18, 18)
                                                .addComponent(textField, -2, -1, -2)
                                                .addGap(18, 18, 18)
                                        )
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel12)
                                .addContainerGap(19, Short.MAX_VALUE)
                        )
        );
        return panelImage1;
    }

    /**
     * Builds one image section: a 120 px clickable preview, a print checkbox named key_print, and
     * an optional caption field. Missing beans are created in printConfig, and a stored title
     * replaces the passed title.
     */
    protected JPanel initPanelImage(String title, String key, String textKey) {
        if (Utils.isEmpty(title)) {
            return new JPanel();
        }
        if (Utils.isEmpty(key)) {
            return new JPanel();
        }
        Object object = Utils.getProperties(printConfig, key, null);
        if (object == null) {
            object = new PrintBean();
            Utils.setProperties(printConfig, key, object);
        }

        PrintBean imagePrintBean = (PrintBean) object;
        // The shown title and the file dialog caption both use the bean's saved title when it is
        // present.
        if (Utils.isNotEmpty(imagePrintBean.getTitle())) {
            title = imagePrintBean.getTitle();
        }
        if (Utils.isNotEmpty(textKey)) {
            object = Utils.getProperties(printConfig, textKey, null);
            if (object == null) {
                object = new PrintBean();
                Utils.setProperties(printConfig, textKey, object);
            }
        }
        PrintBean textPrintBean = Utils.isEmpty(textKey) ? null : (PrintBean) object;

        String finalTitle = title;
        JCheckBox chkImage = new JCheckBox();
        chkImage.setName(key + "_print");
        chkImage.setBackground(backgroundColor);
        chkImage.setText("<html>" + finalTitle + "<span style=\"color:gray;\">&nbsp;&nbsp;(40*50)</span></html>");
        chkImage.setSelected(imagePrintBean.isPrint());

        JPanel panelImage1 = new JPanel();
        panelImage1.setBackground(backgroundColor);
        panelImage1.setBorder(App.Swing.BUTTON_BORDER);
        JLabel lblImage = new JLabel();
        // An empty value shows the "add" placeholder. Otherwise the stored file is loaded and
        // scaled to 120 x 120.
        if (Utils.isEmpty(imagePrintBean.getValue())) {
            lblImage.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));
        } else {
            ImageIcon imageIcon = new ImageIcon(imagePrintBean.getValue());
            imageIcon.setImage(imageIcon.getImage().getScaledInstance(120, 120, Image.SCALE_DEFAULT));
            lblImage.setIcon(imageIcon);
        }

        lblImage.setHorizontalAlignment(SwingConstants.CENTER);
        // Same flow as the shop logo picker: preview at the label size, copy into print_image/,
        // store the relative path, tick print, re-render. Non-image picks show a message, and a
        // cancelled dialog does nothing.
        lblImage.addMouseListener(new PressedMouseListener() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择" + finalTitle + "图片", FileDialog.LOAD);
                fileDialog.setVisible(true);
                fileDialog.setMultipleMode(false);
                if (Utils.isNotEmpty(fileDialog.getFile()) && Utils.isImageFile(fileDialog.getFile())) {
                    lblImage.setName(fileDialog.getDirectory().concat(fileDialog.getFile()));
                    ImageIcon image = new ImageIcon(lblImage.getName());

                    image.setImage(image.getImage().getScaledInstance(lblImage.getWidth(), lblImage.getHeight(), Image.SCALE_DEFAULT));
                    lblImage.setIcon(image);
                    File toFile = new File("print_image/" + fileDialog.getFile());
                    File fromFile = new File(fileDialog.getDirectory() + "\\" + fileDialog.getFile());
                    imagePrintBean.setValue(toFile.getPath());
                    FileUtils.copyFile(fromFile, toFile);
                    chkImage.setSelected(true);
                    setImageIco();
                } else if (Utils.isNotEmpty(fileDialog.getFile())) {
                    MessageDialog.show("请选择图片文件!");
                }
                fileDialog.dispose();
            }
        });
        JTextField textField = new JPlaceholderText("图片备注");
        textField.setVisible(textPrintBean != null);
        if (textField.isVisible()) {
            textField.setText(textPrintBean.getValue());
            textField.setName(textKey + "_value");
        }

        JLabel jLabel10 = new JLabel();
        JLabel jLabel12 = new JLabel();
        // For the invoice key the preview and picker are hidden, leaving only the checkbox and
        // caption.
        if (getInvoiceKey().equals(key)) {
            lblImage.setVisible(false);
        }

        panelImage1 = new JPanel();
        panelImage1.setBackground(backgroundColor);

        GroupLayout layout = new GroupLayout(panelImage1);
        panelImage1.setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel10)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addGap(26, 26, 26)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jLabel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addContainerGap())
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(
                                                                                layout.createSequentialGroup()
                                                                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        )
                                                                        .addGroup(
                                                                                layout.createSequentialGroup()
                                                                                        .addComponent(chkImage, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                                                                                        .addContainerGap()
                                                                        )
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(textField, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                                                                                .addContainerGap()
                                                                        )
                                                                )
                                                )
                                        )
                        )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel10, -2, 30, -2)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGap(27, 27, 27)
                                                        .addComponent(chkImage, -2, -1, -2)
                                                        .addGap(18, 18, 18)
                                                        .addComponent(textField, -2, -1, -2)
                                                        .addGap(18, 18, 18)
                                                ))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel12)
                                .addContainerGap(19, Short.MAX_VALUE)
                        )
        );
        return panelImage1;
    }

    /**
     * Builds the whole editor in a fixed order. initDefault runs first so that the page width and
     * the shop-name/title beans exist before the preview and sections read them. Then come the
     * preview label and page selector, every section in display order, the optional invoice QR
     * section and the image sections. Layout and listeners come last.
     */
    protected void initComponents() {
        initDefault();
        // Creates the preview label at the current page width so that it exists before the layout
        // below references it.
        initLabelResult(printConfig.getPageWidth());

        // Must come before the layout below, which adds panelComboBoxPageNum. It also creates
        // comboBoxPageNum, which setImageIco reads.
        initPanelComboBoxPageNum();

        List<JPanel> panels = new ArrayList<>();

        panels.add(initPanelPrintWidth());

        // 页边距
        panels.add(initPanelAlign());

        // 商品
        panels.add(initPanelGoods());
        // 页码
        panels.add(initPanelPageLogo());

        //店铺LOGO
        panels.add(initPanelShopLogo());
        //顶部
        panels.add(initPanelTop());
        // 客户
        panels.add(initPanelCompany());
        // 结算
        panels.add(initPanelCheckout());
        // 物流
        panels.add(initPanelExpressCompany());
        // 人员
        panels.add(initPanelPerson());

        //支付
        panels.add(initPanelPayment());
        //底部
        panels.add(initPanelBottom());
        //抬头
        panels.add(initPanelHeadTitle());
        //底部文字
        panels.add(initPanelFooterText());

        // The invoice QR section appears only for print types whose name starts with "print3_1".
        if (isWholesaleSales()) {
            panels.add(initPanelInvoiceImage("发票二维码", getInvoiceKey(), "invoiceTxt"));
        }

        String[] imageTitle = getImageTitle();
        String[] imageKeys = getImageKeys();
        String[] textKeys = getImageTextKeys();
        // Each position i pairs a title with imageKeys[i] and textKeys[i]. An empty title or key
        // yields a plain empty panel.
        for (int i = 0; i < imageTitle.length; i++) {
            panels.add(initPanelImage(imageTitle[i], imageKeys[i], textKeys[i]));
        }
        contentPanel = new JPanel();
        GroupLayout layout = new GroupLayout(contentPanel);
        contentPanel.setLayout(layout);
        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);

        GroupLayout.ParallelGroup hPanelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup vPanelGroup = layout.createSequentialGroup();

        // The groups are attached before being filled. GroupLayout keeps the group objects, so
        // components added to them afterwards still take part in the layout.
        layout.setVerticalGroup(vGroup);
        layout.setHorizontalGroup(hGroup);

        // Horizontally, the preview column (page selector over the image) sits 50 px in, followed
        // by the settings column with 50 px margins on each side.
        hGroup.addGroup(layout.createSequentialGroup()
                .addGap(50)
                .addGroup(layout.createParallelGroup()
                                .addComponent(panelComboBoxPageNum, -2, -2, -2)
                                .addComponent(lblPrintResult)
                )
                .addGap(50)
                .addGroup(hPanelGroup)
                .addGap(50)
        );

        // Vertically, the preview column and the settings column run side by side in one parallel
        // group, so the taller of the two sets the content height.
        vGroup
                .addGap(20)
                .addGroup(layout.createSequentialGroup()
                                .addGap(20)
                                .addComponent(panelComboBoxPageNum, 40, 40, 40)
                                .addComponent(lblPrintResult)
                )
                .addGroup(vPanelGroup)

        ;
        vPanelGroup.addGap(20);
        // Each section stretches to the column width but keeps its preferred height, with 10 px
        // between sections. Hidden placeholder sections still add their 10 px gap.
        panels.forEach(panel -> {
            hPanelGroup.addComponent(panel, GroupLayout.Alignment.LEADING, -1, -1, 32767);
            vPanelGroup.addComponent(panel, -2, -1, -2).addGap(10, 10, 10);
        });
        vPanelGroup.addGap(50);
        // Scrolls 20 px per unit step, instead of the default single pixel.
        getVerticalScrollBar().setUnitIncrement(20);
        setViewportView(contentPanel);
        Common.bindWheelScrolling(this);
        // Must run after setViewportView, because it attaches listeners only to components that
        // already exist under contentPanel.
        bindListener();
    }

    /**
     * Builds the margin, orientation and print-mode section. Each margin combo shows 0..100, and
     * the values behind the options are converted by PrintConfig.pageHightPixel.
     */
    protected JPanel initPanelAlign() {
        int minSize = 0;
        int maxSize = 100;
        JLabel labelAlignTop = new JLabel("上");
        JComboBox comboBoxAlignTop = createCheckBoxAlign(minSize, maxSize, printConfig.getAlignTop());
        comboBoxAlignTop.setName("alignTop");

        JLabel labelAlignLeft = new JLabel("左");
        JComboBox comboBoxAlignLeft = createCheckBoxAlign(minSize, maxSize, printConfig.getAlignLeft());
        comboBoxAlignLeft.setName("alignLeft");

        JLabel labelAlignRight = new JLabel("右");
        JComboBox comboBoxAlignRight = createCheckBoxAlign(minSize, maxSize, printConfig.getAlignRight());
        comboBoxAlignRight.setName("alignRight");

        JLabel labelAlignBottom = new JLabel("下");
        JComboBox comboBoxAlignBottom = createCheckBoxAlign(minSize, maxSize, printConfig.getAlignBottom());
        comboBoxAlignBottom.setName("alignBottom");

        radioButtonPrintConType0 = new JRadioButton("连页打印");
        radioButtonPrintConType1 = new JRadioButton("分页打印");
        radioButtonPrintConType0.setName("printConType_0");
        // The radio whose number matches printConType starts selected. Values other than 0 or 1
        // select neither.
        radioButtonPrintConType0.setSelected(printConfig.getPrintConType() == 0);
        radioButtonPrintConType1.setName("printConType_1");
        radioButtonPrintConType1.setSelected(printConfig.getPrintConType() == 1);
        radioButtonPrintConType0.setVisible(isSelf());
        radioButtonPrintConType1.setVisible(isSelf());
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonPrintConType0);
        buttonGroup.add(radioButtonPrintConType1);


        // Named "orientation", so save parses the selected option's string value into that Integer
        // property.
        lblOrientation = new JLabel("打印方向");
        comboBoxOrientation = createComboBoxOrientation(printConfig.getOrientation());
        comboBoxOrientation.setName("orientation");


        JPanel panelAlign = new JPanel();
        panelAlign.setBackground(Color.WHITE);
        panelAlign.setBorder(App.Swing.BUTTON_BORDER);
        GroupLayout layout = new GroupLayout(panelAlign);
        panelAlign.setLayout(layout);

        // Each margin combo gets a 90 px preferred width and the orientation combo 120 px. Labels
        // keep their natural size.
        int size = 90;
        int height = 40;
        int apartSize = 10;
        int pSize = -2;
        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator1)
                .addGroup(layout.createSequentialGroup()
                        .addGap(50)
                        .addComponent(labelAlignLeft)
                        .addComponent(comboBoxAlignLeft, pSize, size, pSize)
                        .addGap(apartSize)
                        .addComponent(labelAlignRight)
                        .addComponent(comboBoxAlignRight, pSize, size, pSize)
                        .addGap(apartSize)
                        .addComponent(labelAlignTop)
                        .addComponent(comboBoxAlignTop, pSize, size, pSize)
                        .addGap(apartSize)
                        .addComponent(labelAlignBottom)
                        .addComponent(comboBoxAlignBottom, pSize, size, pSize)
                        .addGap(20)
                        .addComponent(lblOrientation)
                        .addComponent(comboBoxOrientation, pSize, 120, pSize)
                        .addGap(1, 1, Short.MAX_VALUE)

                )
                .addGroup(layout.createSequentialGroup()
                        .addGap(50)
                        .addComponent(radioButtonPrintConType0)
                        .addGap(20)
                        .addComponent(radioButtonPrintConType1)
                        .addGap(1, 1, Short.MAX_VALUE)
                )
        );
        // The first row holds the four margins and the orientation; the second row holds the two
        // print-mode radios, 18 px lower.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(jSeparator1)
                .addGap(apartSize)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(labelAlignLeft, pSize, pSize, pSize)
                                .addComponent(comboBoxAlignLeft, pSize, pSize, pSize)
                                .addComponent(labelAlignRight, pSize, pSize, pSize)
                                .addComponent(comboBoxAlignRight, pSize, pSize, pSize)
                                .addComponent(labelAlignTop, pSize, pSize, pSize)
                                .addComponent(comboBoxAlignTop, pSize, pSize, pSize)
                                .addComponent(labelAlignBottom, pSize, pSize, pSize)
                                .addComponent(comboBoxAlignBottom, pSize, pSize, pSize)
                                .addComponent(lblOrientation, pSize, pSize, pSize)
                                .addComponent(comboBoxOrientation, pSize, pSize, pSize)
                )
                .addGap(18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(radioButtonPrintConType0, pSize, pSize, pSize)
                        .addComponent(radioButtonPrintConType1, pSize, pSize, pSize)
                )
                .addGap(apartSize)
        );

        return initHidePanel(new JLabel("页面边距"), panelAlign);
    }

    /**
     * Lists three orientations. Each JOption pairs the display text with the numeric code, and the
     * code at each index equals the index, so defaultValue must be 0, 1 or 2 to select a valid
     * entry.
     */
    protected JComboBox createComboBoxOrientation(int defaultValue) {
        List<JOption> list = new ArrayList<>();
        String[] text = {
                "0", "顺时针90°",
                "1", "正常",
                "2", "逆时针90°",
        };

        // The array is walked in steps of two: text[i] is the code and text[i + 1] the label.
        for (int i = 0; i < text.length; i += 2) {
            list.add(new JOption(text[i + 1], text[i]));
        }
        JComboBox comboBoxFont = new JComboBox();
        JOption[] array = new JOption[list.size()];
        comboBoxFont.setModel(list.toArray(array));
        comboBoxFont.setSelectedIndex(defaultValue);
        return comboBoxFont;
    }

    /**
     * Builds options minSize..maxSize. Each shows i, and its value is i times pageHightPixel,
     * truncated to an int. The preselected option is the last i whose computed value equals the
     * stored defaultValue. With no match the first option is selected.
     */
    protected JComboBox createCheckBoxAlign(int minSize, int maxSize, int defaultValue) {
        List<JOption> list = new ArrayList<>();
        int defaultSize = minSize;
        for (int i = minSize; i <= maxSize; i++) {
            // BigDecimal.intValue drops the fraction, so several i can truncate to the same
            // integer only if the factor is below 1; the loop then keeps the last match.
            int value = PrintConfig.pageHightPixel.multiply(new BigDecimal(i)).intValue();
            if (value == defaultValue) {
                defaultSize = i;
            }
            list.add(new JOption(i + "", value + ""));
        }

        JComboBox comboBoxFont = new JComboBox();
        JOption[] array = new JOption[list.size()];
        comboBoxFont.setModel(list.toArray(array));
        // Options start at minSize, so option i sits at index i - minSize.
        comboBoxFont.setSelectedIndex(defaultSize - minSize);
        return comboBoxFont;
    }

    /**
     * Creates the page selector with a single page, 60 px wide, between the "page" labels.
     * setImageIco later resizes the row to the page width and refills the pages after a render.
     */
    private void initPanelComboBoxPageNum() {
        panelComboBoxPageNum = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
        initComboBoxPageNum(1);
        comboBoxPageNum.setPreferredSize(new Dimension(60, 28));

        JLabel label = new JLabel("第");
        JLabel label2 = new JLabel("页");

        panelComboBoxPageNum.add(label);
        panelComboBoxPageNum.add(comboBoxPageNum);
        panelComboBoxPageNum.add(label2);
    }

    protected boolean isPanelCheckoutVisible() {
        return false;
    }

    /**
     * Settlement amounts in one row. A purchase-order stock type gets a shorter key list without
     * the free-amount and extra-charge keys.
     */
    private JPanel initPanelCheckout() {
        JPanel panelCheckout = new JPanel();
        panelCheckout.setVisible(isPanelCheckoutVisible());
        if (!isPanelCheckoutVisible()) {
            return panelCheckout;
        }

        String keys = "freeAmount,totalPayAmount,payAmount,surplusPayAmount,freightCharge,otherCharge,collectAmountBefore,collectAmount";
        if (Common.isPurchaseOrder(stockType)) {
            keys = "totalPayAmount,payAmount,surplusPayAmount,collectAmountBefore,collectAmount";
        }
        // Keys whose property is absent in printConfig are dropped, so a config lacking some
        // fields shows fewer boxes.
        List<JCheckBox> list = createCheckBoxList(keys, null, null);
        initCheckBoxPanel(panelCheckout, list);
        return initHidePanel(new JLabel("结算"), panelCheckout);
    }

    protected boolean isPanelExpressCompanyVisible() {
        return false;
    }

    /**
     * Shipping company and tracking number boxes, shown only when a subclass enables the section.
     */
    private JPanel initPanelExpressCompany() {
        JPanel panelExpressCompany = new JPanel();
        panelExpressCompany.setVisible(isPanelExpressCompanyVisible());
        if (!isPanelExpressCompanyVisible()) {
            return panelExpressCompany;
        }

        String keys = "expressCompany,expressNumber";

        List<JCheckBox> list = createCheckBoxList(keys, null, null);

        initCheckBoxPanel(panelExpressCompany, list);
        return initHidePanel(new JLabel("物流"), panelExpressCompany);
    }

    protected boolean isPanelPersonVisible() {
        return false;
    }

    /**
     * Staff fields in one row. Wholesale sales types add the deliveryman key, and the store-clerk
     * box is relabelled according to whether the print type is a purchase.
     */
    private JPanel initPanelPerson() {
        JPanel panelPerson = new JPanel();
        panelPerson.setVisible(isPanelPersonVisible());
        if (!isPanelPersonVisible()) {
            return panelPerson;
        }
        String keys = "personOpenBilling,personCheck,personStoreClerk,personHandled,personSigner";
        if (isWholesaleSales()) {
            keys += ",deliveryman";
        }
        Map<String, String> textMap = new HashMap<>();
        textMap.put("personStoreClerk", isPurchase() ? "仓管" : "业务");

        List<JCheckBox> list = createCheckBoxList(keys, textMap, null);

        initCheckBoxPanel(panelPerson, list);
        return initHidePanel(new JLabel("人员"), panelPerson);
    }

    /**
     * Turns a comma-separated key list into checkboxes with doCreateCheckBox, dropping keys whose
     * property is null. An entry in textMap replaces the label and an entry in nameMap replaces
     * the component name. Null maps are treated as empty.
     */
    private List<JCheckBox> createCheckBoxList(String keys, Map<String, String> textMap, Map<String, String> nameMap) {
        if (textMap == null) {
            textMap = new HashMap<>();
        }
        if (nameMap == null) {
            nameMap = new HashMap<>();
        }

        String[] array = keys.split(",");
        List<JCheckBox> list = new ArrayList<>();
        for (String key : array) {
            // The null check matters because doCreateCheckBox returns null for a missing property.
            JCheckBox checkBox = doCreateCheckBox(key);
            if (checkBox != null) {
                list.add(checkBox);

                String text = textMap.get(key);
                if (Utils.isNotEmpty(text)) {
                    checkBox.setText(text);
                }
                text = nameMap.get(key);
                if (Utils.isNotEmpty(text)) {
                    checkBox.setName(text);
                }
            }
        }
        return list;
    }


    /**
     * For a Boolean property the box keeps the bare key as its name and shows the given text. For
     * a PrintBean it takes the bean's title and the name key_print. A null property yields null.
     */
    protected JCheckBox doCreateCheckBox(String key, String text) {
        JCheckBox checkBox = new JCheckBox(text);
        checkBox.setName(key);
        Object object = Utils.getProperties(printConfig, key, null);
        if (object == null) {
            return null;
        }
        if (object instanceof Boolean) {
            checkBox.setSelected(Boolean.TRUE.equals(object));
            return checkBox;
        }
        if (object instanceof PrintBean) {
            PrintBean bean = (PrintBean) object;
            checkBox.setText(bean.getTitle());
            checkBox.setName(key + "_print");
            checkBox.setSelected(bean.isPrint());
        }
        return checkBox;
    }

    /**
     * Only PrintBean properties get a name and label. Any other non-null type gives an unnamed
     * blank box, which save skips because its name is empty.
     */
    protected JCheckBox doCreateCheckBox(String key) {
        JCheckBox checkBox = new JCheckBox();
        Object object = Utils.getProperties(printConfig, key, null);
        if (object == null) {
            return null;
        }
        if (object instanceof PrintBean) {
            PrintBean bean = (PrintBean) object;
            checkBox.setText(bean.getTitle());
            checkBox.setName(key + "_print");
            checkBox.setSelected(bean.isPrint());
        }
        return checkBox;
    }

    /**
     * Distinguished by print type prefix. "print31" and "print3_1" do not overlap, so no type
     * matches both.
     */
    private boolean isPurchase() {
        return printConfig.getPrintType().startsWith("print31");
    }

    private boolean isWholesaleSales() {
        return printConfig.getPrintType().startsWith("print3_1");
    }

    /**
     * Lays all checkboxes out in one horizontal run, 50 px apart, baseline-aligned. There is no
     * wrapping, so a long key list makes the section wider.
     */
    protected void initCheckBoxPanel(JPanel panelCheckout, List<JCheckBox> list) {
        panelCheckout.setBackground(backgroundColor);
        panelCheckout.setBorder(App.Swing.BUTTON_BORDER);

        GroupLayout layout = new GroupLayout(panelCheckout);
        panelCheckout.setLayout(layout);

        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);

        list.forEach(chk -> {
            hGroup
                    .addGap(50, 50, 50)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(chk)
                    );
            vGroup.addComponent(chk);
        });
        // The trailing gap (at least 127 px, growable) absorbs spare width after the last box.
        hGroup.addContainerGap(127, Short.MAX_VALUE);
        JSeparator jSeparator1 = new JSeparator();
        jSeparator1.setVisible(false);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jSeparator1)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(hGroup)
                        )
                )
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, -2, 10, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(vGroup)
                        .addContainerGap(-1, 32767))
        );
    }

    /**
     * The customer/supplier section title follows the print type prefix, and its keys can be
     * overridden by a subclass.
     */
    protected boolean isPanelCompanyVisible() {
        return false;
    }

    protected String getPanelCompanyTitle() {
        return isPurchase() ? "供应商" : "客户";
    }

    protected String getPanelCompanyKeys() {
        return "address,linkMan,linkManTel,orderRemark";
    }

    /**
     * Customer or supplier fields plus a "large order remark" box named orderRemark_fontSize_16.
     * save sets orderRemark's font size to 16 while that box is ticked and to 0 when it is not.
     */
    private JPanel initPanelCompany() {
        JPanel panelCompany = new JPanel();
        panelCompany.setVisible(isPanelCompanyVisible());
        if (!isPanelCompanyVisible()) {
            return panelCompany;
        }
        String keys = getPanelCompanyKeys();
        List<JCheckBox> list = createCheckBoxList(keys, null, null);

        JCheckBox chkBigRemark = new JCheckBox();
        chkBigRemark.setText("整单备注大字体");
        chkBigRemark.setName("orderRemark_fontSize_16");
        list.add(chkBigRemark);

        initCheckBoxPanel(panelCompany, list);
        return initHidePanel(new JLabel(getPanelCompanyTitle()), panelCompany);
    }


    /**
     * Attaches the refresh (setImageIco) to every editable control under contentPanel. Radios and
     * checkboxes refresh on action, combos on item selection, and buttons on action except the
     * move and rename ones. Text fields refresh on every document change and select all their text
     * when focused.
     */
    protected void bindListener() {
        ActionListener update = (e) -> setImageIco();
        // A combo change fires a DESELECTED event for the old item and a SELECTED event for the
        // new one. Reacting only to SELECTED gives one refresh per change.
        ItemListener itemListener = (e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setImageIco();
            }
        };

        Common.getAllComponents(contentPanel).forEach(component -> {
            if (component instanceof JRadioButton) {
                ((JRadioButton) component).addActionListener(update);
            } else if (component instanceof JCheckBox) {
                ((JCheckBox) component).addActionListener(update);
            } else if (component instanceof JComboBox) {
                ((JComboBox) component).addItemListener(itemListener);
            } else if (component instanceof JButton) {
                // The move buttons already call setImageIco from their own action, so they are
                // left out here.
                if (BTN_UP.equals(component.getName()) || BTN_DOWN.equals(component.getName())) {
                    return;
                }
                if (BTN_NAME.equals(component.getName())) {
                    return;
                }
                ((JButton) component).addActionListener(update);
            } else if (component instanceof JTextField) {
                ((JTextField) component).getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void changeValue(DocumentEvent e) {
                        setImageIco();
                    }
                });
                ((JTextField) component).addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        JTextField textField = (JTextField) e.getSource();
                        // Setting the start to 0 and the end to the length selects the whole
                        // text when the field gains focus.
                        if (textField.getText() != null) {
                            textField.setSelectionStart(0);
                            textField.setSelectionEnd(textField.getText().length());
                        }
                    }
                });
            }
        });

    }


    /**
     * Records the print type and loads its PrintConfig. Every section builder reads this instance.
     */
    private void setAll(String printType) {
        this.printType = printType;
        // Everything the editor changes is applied to this one object, which save persists with
        // ConfigProperties.save.
        printConfig = ConfigProperties.getPrintConfig(printType);
    }

    /**
     * Copies every named component under contentPanel back into printConfig, dispatching on the
     * name split at "_". header_* and footer_* names address list entries by index, and
     * "goodsKeys" stores the row order. For any other name, the first segment is the property name
     * and the property's current type decides how the component's value is written. initDefault
     * then re-derives dependent values and the config is persisted.
     */
    public void save() {
        Common.getAllComponents(contentPanel).forEach(component -> {
            // Unnamed components are ignored, which is why labels and layout helpers never affect
            // the config.
            if (Utils.isEmpty(component.getName())) {
                return;
            }
            // Example: "goodsName_align_2" splits into [goodsName, align, 2]. A name with no "_"
            // gives a one-element array, so the later rules check name.length first.
            String[] name = component.getName().split("_");

            // Header controls are named header_i_print, header_i_value, header_i_align_N and
            // header_i_fontSize, and each writes into getHeader().get(i).
            if ("header".equals(name[0])) {
                if (component instanceof JCheckBox) {
                    printConfig.getHeader().get(Integer.valueOf(name[1])).setPrint(((JCheckBox) component).isSelected());
                }
                if (component instanceof JTextField) {
                    printConfig.getHeader().get(Integer.valueOf(name[1])).setValue(((JTextField) component).getText());
                }
                // Only the selected alignment button writes. For "header_1_align_2", name[3] is 2.
                if (component instanceof JButton) {
                    boolean selected = ((JButton) component).isSelected();
                    if (selected) {
                        printConfig.getHeader().get(Integer.valueOf(name[1])).setAlign(Utils.parseInteger(name[3]));
                    }
                }
                // The combo's selected option supplies the integer font size directly.
                if (component instanceof JComboBox) {//字体
                    printConfig.getHeader().get(Integer.valueOf(name[1])).setFontSize(((JComboBox) component).getSelectedItem().getIntValue());
                }

                return;
            }
            // Same rules as the header branch, applied to the footer list.
            if ("footer".equals(name[0])) {
                if (component instanceof JCheckBox) {
                    printConfig.getFooter().get(Integer.valueOf(name[1])).setPrint(((JCheckBox) component).isSelected());
                }
                if (component instanceof JTextField) {
                    printConfig.getFooter().get(Integer.valueOf(name[1])).setValue(((JTextField) component).getText());
                }
                if (component instanceof JButton) {
                    boolean selected = ((JButton) component).isSelected();
                    if (selected) {
                        printConfig.getFooter().get(Integer.valueOf(name[1])).setAlign(Utils.parseInteger(name[3]));
                    }
                }
                if (component instanceof JComboBox) {//字体
                    printConfig.getFooter().get(Integer.valueOf(name[1])).setFontSize(((JComboBox) component).getSelectedItem().getIntValue());
                }
                return;
            }

            // The stack's named child panels, in display order, become the new goods key list.
            // This is how a move made with the up/down buttons is persisted.
            if ("goodsKeys".equals(name[0])) {
                List<String> goodsKeys = new ArrayList<>();
                for (Component goodsKey : ((JPanel) component).getComponents()) {
                    if (goodsKey instanceof JPanel && Utils.isNotEmpty(goodsKey.getName())) {
                        goodsKeys.add(goodsKey.getName());
                    }
                }
                printConfig.setGoodsKeys(goodsKeys);
                return;
            }

            // The property is looked up reflectively by the first segment. Unknown names or null
            // properties are skipped, so a component whose first segment is not a printConfig
            // property is simply not saved.
            Object object = Utils.getProperties(printConfig, name[0], null);

            if (object == null) {
                return;
            }

            // Boolean properties are taken only from checkboxes. Any other component type with
            // such a name is ignored.
            if (object instanceof Boolean) {
                if (component instanceof JCheckBox) {
                    Boolean isSelected = ((JCheckBox) component).isSelected();
                    Utils.setProperties(printConfig, name[0], isSelected);
                }
                return;
            }
            // Text is stored verbatim, and any failure during the reflective write is swallowed.
            if (object instanceof String && component instanceof JTextField) {
                JTextField textField = (JTextField) component;
                try {
                    Utils.setProperties(printConfig, name[0], textField.getText());
                } catch (Exception e) {
                }
                return;
            }
            // Integer properties accept toggles, radios, text fields and combos. Text or a combo
            // value that is not an integer makes Integer.valueOf throw inside the try, so the
            // stored value is kept.
            if (object instanceof Integer) {
                if (component instanceof JToggleButton) {
                    JToggleButton button = (JToggleButton) component;
                    // Only moneyFormatStyle uses a toggle: ON stores the number in the name (1),
                    // OFF stores 0.
                    if (name.length > 1 && "moneyFormatStyle".equals(name[0])) {
                        Utils.setProperties(printConfig, name[0], button.isON() ? Integer.valueOf(name[1]) : Integer.valueOf(0));
                    }
                    return;
                }
                // A radio writes its number only when selected. For "printConType_1" this stores
                // 1, and unselected radios leave the value alone.
                if (component instanceof JRadioButton) {
                    JRadioButton button = (JRadioButton) component;
                    if (name.length > 1 && button.isSelected()) {
                        Utils.setProperties(printConfig, name[0], Integer.valueOf(name[1]));
                    }
                    return;
                }
                if (component instanceof JTextField) {
                    JTextField textField = (JTextField) component;
                    try {
                        Utils.setProperties(printConfig, name[0], Integer.valueOf(textField.getText()));
                    } catch (Exception e) {
                    }
                    return;
                }
                if (component instanceof JComboBox) {
                    JComboBox comboBox = (JComboBox) component;
                    try {
                        Utils.setProperties(printConfig, name[0], Integer.valueOf(comboBox.getSelectItemStringValue()));
                    }catch (Exception e){

                    }

                    return;
                }
                return;
            }

            // Any remaining type other than PrintBean is ignored.
            if (!(object instanceof PrintBean)) {
                return;
            }

            PrintBean printBean = (PrintBean) object;
            // Any text field whose first segment is a PrintBean property writes its text into that
            // bean's value, whatever its second segment.
            if (component instanceof JTextField) {
                printBean.setValue(((JTextField) component).getText());
            }
            // Radios such as "shopLogo_align_1" set the bean's align to the third segment, but
            // only while selected.
            if (component instanceof JRadioButton) {
                JRadioButton btn = (JRadioButton) component;
                if (btn.isSelected()) {
                    if (name.length > 1 && "align".equals(name[1])) {
                        printBean.setAlign(Integer.valueOf(name[2]));
                    }
                }
                return;
            }
            // Combos named key_fontSize or key_maxChar parse their selected string into that
            // field. Other combos under a bean are ignored.
            if (component instanceof JComboBox) {
                if (name.length > 1) {
                    if ("fontSize".equals(name[1])) {
                        printBean.setFontSize(Integer.valueOf(((JComboBox) component).getSelectItemStringValue()));
                    }
                    if ("maxChar".equals(name[1])) {
                        printBean.setMaxChar(Integer.valueOf(((JComboBox) component).getSelectItemStringValue()));
                    }
                }
                return;
            }
            // key_fontStyle stores 1 while the button is selected and 0 otherwise. key_align_N
            // stores N only for the selected button.
            if (component instanceof JButton) {
                JButton button = (JButton) component;
                if (name.length > 1) {
                    if ("fontStyle".equals(name[1])) {
                        printBean.setFontStyle(button.isSelected() ? 1 : 0);
                        return;
                    } else if (name.length > 2 && "align".equals(name[1])) {
                        if (button.isSelected()) {
                            printBean.setAlign(Integer.valueOf(name[2]));
                        }
                        return;
                    }
                }
                return;
            }
            // key_print sets the bean's print flag. key_hideText_N stores N while ticked and 0
            // otherwise. A fontSize checkbox is applied only for orderRemark.
            if (component instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox) component;
                if (name.length > 1 && "print".equals(name[1])) {
                    printBean.setPrint(checkBox.isSelected());
                    return;
                }
                // "memberCardNo_hideText_1": hideText 1 while ticked, 0 when cleared
                if (name.length > 2 && "hideText".equals(name[1])) {
                    printBean.setHideText(checkBox.isSelected() ? Integer.valueOf(name[2]) : 0);
                    return;
                }
                // For "orderRemark_fontSize_16", ticking sets the font size to 16 and unticking
                // sets it to 0.
                if (name.length > 2 && "fontSize".equals(name[1])) {
                    if ("orderRemark".equals(name[0])) {
                        printBean.setFontSize(checkBox.isSelected() ? Integer.valueOf(name[2]) : 0);
                    }
                    return;
                }
                return;
            }
            if (component instanceof JTextField) {
                JTextField textField = (JTextField) component;
                if (name.length > 1 && "value".equals(name[1])) {
                    printBean.setValue(textField.getText());
                    return;
                }
            }
        });
        // Runs after the controls are read, so the page size follows a width radio that was just
        // changed before the config is written.
        initDefault();
        ConfigProperties.save(printConfig);
    }


    /**
     * Derives values that are not edited directly: it takes the print width from the selected
     * radio and computes page width and height from it. It also makes sure the shop-name, title,
     * goods-font and goods-name beans exist, applies the goods font size to every goods key, and
     * makes each image caption's print flag follow its image.
     */
    private void initDefault() {
        // Returns "" before initPanelPrintWidth has run or when no width radio is selected. In
        // that case the stored print width is kept.
        String printWidth = getSelectedPrintWidth();
        if (Utils.isNotEmpty(printWidth)) {
            printConfig.setPrintWidth(printWidth);
        }
        // Starts from the 58-width preset. An unrecognised print width keeps that width with
        // height 0.
        int pageWidth = PrintStyle.pager58Size;
        int pageHeight = 0;
        // Preset widths map to fixed PrintStyle sizes. "210" and "SELF" compute both dimensions
        // from the custom millimetre values, and "A4" uses its preset width with a fixed height of
        // 822.
        switch (printConfig.getPrintWidth()) {
            case "58":
                pageWidth = PrintStyle.pager58Size;
                break;
            case "76":
                pageWidth = PrintStyle.pager76Size;
                break;
            case "80":
                pageWidth = PrintStyle.pager80Size;
                break;
            case "110":
                pageWidth = PrintStyle.pager110Size;
                break;
            case "210":
            case "SELF":
                // The custom width is clamped: 0 becomes 210, values below 58 become 58, and
                // values above 500 reset to 210. For example 40 becomes 58 and 600 becomes 210.
                int selfPrintWidth = printConfig.getSelfPrintWidth();
                if (selfPrintWidth == 0) {
                    selfPrintWidth = 210;
                }
                if (selfPrintWidth < 58) {
                    selfPrintWidth = 58;
                }
                if (selfPrintWidth > 500) {
                    selfPrintWidth = 210;
                }

                // Heights under 100 become 0, and heights above 10000 are capped at 10000. For
                // example 50 becomes 0 and 20000 becomes 10000.
                int selfPrintHeight = printConfig.getSelfPrintHeight();
                if (selfPrintHeight < 100) {
                    selfPrintHeight = 0;
                }
                if (selfPrintHeight > 10000) {
                    selfPrintHeight = 10000;
                }

                // Both dimensions are scaled by pageHightPixel and truncated by intValue. The same
                // factor converts the margin options in createCheckBoxAlign.
                pageHeight = PrintConfig.pageHightPixel.multiply(new BigDecimal(selfPrintHeight)).intValue();
                pageWidth = PrintConfig.pageHightPixel.multiply(new BigDecimal(selfPrintWidth)).intValue();
                break;
            case "A4":
                pageWidth = PrintStyle.pagerA4Size;
                pageHeight = 822;
                break;
            default:
                break;
        }

        // Both values are set on every call, so a preset width always replaces any earlier custom
        // page height, with 0 or A4's 822.
        printConfig.setPageHeight(pageHeight);
        printConfig.setPageWidth(pageWidth);
        // The shop-name and title beans are created if absent. They are always forced to the title
        // font, word wrap and align 1, so any stored alignment for them is replaced on each save.
        if (printConfig.getShopName() == null) {
            printConfig.setShopName(new PrintBean());
        }

        printConfig.getShopName().setFont(PrintConfig.titleFont);
        printConfig.getShopName().setWordWrap(true);
        printConfig.getShopName().setKey("shopName");
        printConfig.getShopName().setAlign(1);

        if (printConfig.getTitleName() == null) {
            printConfig.setTitleName(new PrintBean());
        }

        printConfig.getTitleName().setFont(PrintConfig.titleFont);
        printConfig.getTitleName().setAlign(1);
        printConfig.getTitleName().setKey("titleName");
        printConfig.getTitleName().setWordWrap(true);

        // Default goods font and goods-name beans are created only when missing. An existing goods
        // name just has word wrap turned on.
        if (printConfig.getGoodsFont() == null) {
            printConfig.setGoodsFont(new PrintBean());
            printConfig.getGoodsFont().setTitle("字体");
            printConfig.getGoodsFont().setFontSize(10);
        }

        if (printConfig.getGoodsName() == null) {
            printConfig.setGoodsName(new PrintBean());
            printConfig.getGoodsName().setPrint(true);
            printConfig.getGoodsName().setTitle("品名");
        }
        printConfig.getGoodsName().setWordWrap(true);

        // Every goods column bean takes the goods font size, so per-column sizes follow the single
        // goods font setting.
        printConfig.getGoodsKeys().forEach(key -> {
            Object object = Utils.getProperties(printConfig, key, null);
            if (object == null) {
                return;
            }
            if (object instanceof PrintBean) {
                PrintBean printBean = (PrintBean) object;
                printBean.setFontSize(printConfig.getGoodsFont().getFontSize());
            }
        });

        if (printConfig.getGoodsRemark() != null) {
            printConfig.getGoodsRemark().setWordWrap(true);
        }
        // Each caption prints only when its image prints, and wraps. The pairs are
        // txtImg1/wechatQRCodeImage, invoiceTxt/invoiceQRCode, txtImg2/couponQRCodeImage and
        // txtImg3/otherCodeImg, and a pair is skipped if either bean is missing.
        if (printConfig.getTxtImg1() != null && printConfig.getWechatQRCodeImage() != null) {
            printConfig.getTxtImg1().setPrint(printConfig.getWechatQRCodeImage().isPrint());
            printConfig.getTxtImg1().setWordWrap(true);
        }
        if (printConfig.getInvoiceTxt() != null && printConfig.getInvoiceQRCode() != null) {
            printConfig.getInvoiceTxt().setPrint(printConfig.getInvoiceQRCode().isPrint());
            printConfig.getInvoiceTxt().setWordWrap(true);
        }
        if (printConfig.getTxtImg2() != null && printConfig.getCouponQRCodeImage() != null) {
            printConfig.getTxtImg2().setPrint(printConfig.getCouponQRCodeImage().isPrint());
            printConfig.getTxtImg2().setWordWrap(true);
        }
        if (printConfig.getTxtImg3() != null && printConfig.getOtherCodeImg() != null) {
            printConfig.getTxtImg3().setPrint(printConfig.getOtherCodeImg().isPrint());
            printConfig.getTxtImg3().setWordWrap(true);
        }
    }

    /**
     * Returns the name of the first selected width radio, which is the value of that radio's
     * getPrintWidthConfig entry, or "" when there is none.
     */
    protected String getSelectedPrintWidth() {
        if (btnPrintWithList == null) {
            return "";
        }
        for (JRadioButton button : btnPrintWithList) {
            if (button.isSelected()) {
                return button.getName();
            }
        }
        return "";
    }

    /**
     * Mutable name/value pair with value-based equality. Two instances are equal when both fields
     * are equal, with nulls matching nulls, and when each side accepts the other through canEqual.
     */
    class KeyValue {
        private String name;
        private String value;

        KeyValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof PrintTemplateBasePanel.KeyValue)) return false;
            final PrintTemplateBasePanel.KeyValue other = (PrintTemplateBasePanel.KeyValue) o;
            // Checking canEqual on the other object keeps equality symmetric if a subclass narrows
            // canEqual.
            if (!other.canEqual((Object) this)) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$value = this.getValue();
            final Object other$value = other.getValue();
            if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof PrintTemplateBasePanel.KeyValue;
        }

        /**
         * Combines the fields with the multiplier 59, using 43 for null. Example: both fields null
         * gives (1 * 59 + 43) * 59 + 43 = 6061.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $value = this.getValue();
            result = result * PRIME + ($value == null ? 43 : $value.hashCode());
            return result;
        }

        /**
         * Renders as PrintTemplateBasePanel.KeyValue(name=..., value=...), with "null" for missing
         * fields.
         */
        public String toString() {
            return "PrintTemplateBasePanel.KeyValue(name=" + this.getName() + ", value=" + this.getValue() + ")";
        }
    }
}

/*
 * Builds the print-template settings screen: a header with a print-language combo box, a left menu
 * of template labels parsed from `print`, and a center area showing the editor for the chosen
 * template. Pressing a menu row calls setLableSelected, which recolors every label and later swaps
 * the center content for a fresh editor picked by the label's name in getInstance(String).
 * Changing the language saves it through ConfigProperties and calls setImageIco on the current
 * editor when it is a PrintTemplatePanel.PrintTemplate. The static getInstance() creates one
 * instance on first call and returns it afterward.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 打印模版
 */
public class PrintTemplatePanel2 extends JPanel {

    /**
     * Comma-separated entries of the form "menu text|template key", in menu order; e.g.
     * "批发销售单|print3_1" gives the text 批发销售单 and the label name print3_1.
     */
    public final static String print = "收银小票|print1,网店订单|print11,采购订货单|print31,采购入库单|print31_1,采购退货单|print31_2,批发订货单|print3,批发销售单|print3_1,批发退货单|print3_2,调拨申请单|print4,调拨单|print4_1,损溢单|print5,盘点单|print6,组合单|print7,拆分单|print7_1,会员小票|print12";
    static final String COMPONENT_NAME = PrintTemplatePanel2.class.getSimpleName();

    //单例模式
    static PrintTemplatePanel2 printTemplatePanel = null;

    private JLabel selected;//选中的标签
    private JPanel contentPanel;//内容显示面板
    private JScrollPane leftMemuPanel;//左边的菜单面板
    /**
     * Menu labels in display order, filled by initLeftMemuPanel; setLableSelected walks them to
     * recolor.
     */
    private List<JLabel> labels;


    public PrintTemplatePanel2() {
        this.setLayout(new BorderLayout());
        initComponents();
    }

    private JPanel cratePrintLanuagePanel(){
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(COMPONENT_NAME);
        panel.setBackground(Color.WHITE);

        JOption[] options = {
            new JOption("中文", ""),
            new JOption("Portugal", "Portugal"),
            new JOption("Portugal2", "Portugal2"),
            new JOption("Spanish", "Spanish")
        };
        // Linear search for the option whose value equals the saved print language, so the combo
        // box opens on the stored choice.
        int selectIndex = 0;
        while (selectIndex < options.length && !ConfigProperties.getPrintLanguage().equals(options[selectIndex].getValue())){
            selectIndex++;
        }

        JComboBox comboBox = new JComboBox(options);
        comboBox.setSelectedIndex(selectIndex);
        comboBox.setPreferredSize(new Dimension(200,10));
        panel.add(comboBox, BorderLayout.EAST);
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change also fires a DESELECTED event for the old item, so only
                // SELECTED saves the setting once.
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    ConfigProperties.setString(ConfigProperties.KEY_PRINT_LANGUAGE, comboBox.getSelectItemStringValue());

                    // setLableSelected leaves the editor as the only child, so index 0 is the
                    // current editor; an empty panel yields null.
                    Component c = contentPanel.getComponentCount() > 0 ? contentPanel.getComponent(0) : null;
                    if(c != null && c instanceof PrintTemplatePanel.PrintTemplate){
                        ((PrintTemplatePanel.PrintTemplate) c).setImageIco();
                    }
                }
            }
        });
        return panel;
    }

    /**
     * 初始化内容部分
     */
    private void initComponents() {
        // initLeftMemuPanel fills labels, which the final setLableSelected(labels.get(0)) needs.
        leftMemuPanel = initLeftMemuPanel();
        contentPanel = new JPanel(new BorderLayout());
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "打印模板", cratePrintLanuagePanel()),
            BorderLayout.NORTH);
        add(leftMemuPanel, BorderLayout.WEST);
        add(contentPanel, BorderLayout.CENTER);
        // print1 is not in the formal-only set, so the first label is always 收银小票 and the center
        // starts with its editor.
        setLableSelected(labels.get(0));
    }

    /**
     * 打印模版的单例对象
     */
    public static PrintTemplatePanel2 getInstance() {
        if (printTemplatePanel == null) {
            printTemplatePanel = new PrintTemplatePanel2();
        }
        return printTemplatePanel;
    }

    /**
     * 初始化左边面板并完成相关监听
     */
    private JScrollPane initLeftMemuPanel() {
        //菜单列表面板
        JPanel printOrderPanel = new JPanel();
        printOrderPanel.setLayout(new BoxLayout(printOrderPanel, BoxLayout.Y_AXIS));
        printOrderPanel.setBackground(Color.WHITE);

        Dimension size = new Dimension(160, 40);
        String[] array = print.split(",");
        labels = new ArrayList<>();
        //仅正式版本显示的菜单
        Set<String> formalSet = new HashSet<>();
        formalSet.add("print11");//网店订单
        formalSet.add("print3");//批发订货单
        formalSet.add("print3_1");//批发销售单
        formalSet.add("print4");//调拨申请单
        formalSet.add("print4_1");//调拨单

        // Counts shown rows for sizing: all 15 entries in the formal version, 10 otherwise, giving
        // 600 or 400 pixels at 40 per row.
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            // The pipe must be escaped because split takes a regular expression, where a bare |
            // means alternation.
            String[] string = array[i].split("\\|");
            // Keys in formalSet are skipped unless the session reports the formal version.
            if ((formalSet.contains(string[1])) && !Session.currentSession().isFormalVersion()) {
                //非正式版本不显示
                continue;
            }
            JLabel label = initMemuLable(string[0], string[1]);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            labels.add(label);

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBackground(Color.WHITE);
            panel.setPreferredSize(size);
            // Unbounded width with a fixed height lets BoxLayout stretch each row sideways without
            // making it taller.
            panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, size.height));

            // One adapter on both the row panel and its label, so a press anywhere in the row
            // selects that label.
            MouseAdapter adapter = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    setLableSelected(label);
                }
            };
            panel.addMouseListener(adapter);
            label.addMouseListener(adapter);

            panel.add(label, BorderLayout.CENTER);
            printOrderPanel.add(panel);
            count++;
        }

        JPanel allPrintPanel = new JPanel(new BorderLayout());
        allPrintPanel.setBackground(Color.WHITE);
        // The preferred height tells the scroll pane how tall the menu content is.
        allPrintPanel.setPreferredSize(new Dimension(160, size.height * count));
        allPrintPanel.add(printOrderPanel, BorderLayout.CENTER);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(allPrintPanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        return scrollPane;
    }

    /**
     * Builds a new editor on each call: print1 the receipt editor, print11 the online-order
     * editor, print12 the member receipt, and every other key the stock-order editor.
     */
    private synchronized JComponent getInstance(String name) {
        JComponent panel = null;
        switch (name) {
            case "print1"://收银小票
                panel = new PrintTemplateRoomTemplatePanel(name);
                break;
            case "print11"://网店订单
                panel = new PrintTemplatePanel.OnlineOrderTemplatePanel(name);
                break;
            case "print12"://会员小票
                panel = new PrintTemplatePanel.MemberReceiptPanel(name);
                break;
            default:
                //物料打印设置项
                panel = new PrintTemplateStockOrderPanel(name);
                break;
        }

        return panel;
    }

    private void setLableSelected(JLabel label) {
        selected = label;

        labels.forEach((l) -> {
            if (l == selected) {
                l.setForeground(ColorConfig.buttonSelectedColor);
                // The deferred swap reads selected when it runs, so after quick presses it shows
                // the latest selection.
                SwingUtilities.invokeLater(() -> {
                    contentPanel.removeAll();
                    contentPanel.add(getInstance(selected.getName()), BorderLayout.CENTER);
                    // updateUI after removeAll and add makes the new editor appear.
                    contentPanel.updateUI();
                });
            } else {
                l.setForeground(Color.BLACK);
            }

        });
    }

    /**
     * 初始化菜单中的标签 </p>
     * 每个tab 仅包含一个label
     */
    private JLabel initMemuLable(String txt, String name) {
        JLabel label = new JLabel();
        label.setText(txt);
        label.setName(name);
        return label;
    }

}

/*
 * Shows the printer settings screen: a back navigation bar on top and, below it, a manual-add
 * button, a row of one card per configured printer, and a checkbox for driverless receipt
 * printing. Printer data comes from ConfigProperties.getPrinterSetting() into a static list.
 * loadPrinter fills that list, and the card mouse listener reads it, matching a pressed card to
 * its model by nickname and opening PrinterEditDialog for it. The card panel must exist before
 * loadPrinter runs, which getContentPanel guarantees by calling loadPrinter as its last step.
 * getInstance keeps one shared panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.event.PressedMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.PrinterAddDialog;
import com.hd.supermarket.view.dialog.PrinterEditDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * 功能：打印机设置
 */
public class PrinterSettingPanel extends JPanel {
    static final String COMPONENT_NAME = PrinterSettingPanel.class.getSimpleName();
    /**
     * Set only by getInstance on its first call and returned from then on.
     */
    static PrinterSettingPanel printerSettingPanel;

    public PrinterSettingPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.initComponents();
    }

    private void initComponents() {
        // The navigation bar is built from SettingPanel's component name and the title text; the
        // content fills the rest of the BorderLayout.
        this.add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME,"打印机设置"),BorderLayout.NORTH);
        this.add(this.getContentPanel(),BorderLayout.CENTER);
    }


    /**
     * Every call builds a new content panel and reassigns btnAdd, chkUsbReceiptPrint,
     * printerButtonPanel and printerButtonScrollPane, so later loadPrinter calls fill the card
     * panel created by the most recent call.
     */
    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        btnAdd = new JButton();
        JLabel jLabel2 = new JLabel();
        printerButtonScrollPane = new JScrollPane();
        printerButtonPanel = new JPanel();

        jLabel1.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel1.setText("打印机设置");

        btnAdd.setText("手动添加");
        btnAdd.addActionListener(e -> PrinterAddDialog.loadDialog());
        btnAdd.setBackground(Color.WHITE);
        btnAdd.setBorder(App.Swing.BUTTON_BORDER);
        btnAdd.setHorizontalTextPosition(SwingConstants.CENTER);
        btnAdd.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The icon sits above the centred text because of the text positions set just before.
        btnAdd.setIcon(Utils.getImageIcon("/images/".concat("print_add.png")));

        jLabel2.setFont(new Font("宋体", 0, 14)); // NOI18N
        jLabel2.setText("正在使用");

        // A FlowLayout inside a scroll pane is given its full one-row preferred width, so cards do
        // not wrap; with vertical scrolling off, cards past the visible width are reached through
        // the default as-needed horizontal scroll bar.
        printerButtonScrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        printerButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,10));
        printerButtonScrollPane.setViewportView(printerButtonPanel);


        // 免驱打印开关，选中状态保存到配置
        chkUsbReceiptPrint = new JCheckBox();
        chkUsbReceiptPrint.setFont(FontConfig.boldFont);
        chkUsbReceiptPrint.setText("免驱打印（小票直接发送到热敏打印机，不经过驱动渲染；失败时自动回退驱动打印）");
        chkUsbReceiptPrint.setFocusable(false);
        chkUsbReceiptPrint.setOpaque(false);
        // The box starts from the stored setting, and each toggle writes "true" or "false" under
        // KEY_USB_RECEIPT_PRINT at once; there is no separate save step.
        chkUsbReceiptPrint.setSelected(ConfigProperties.isUsbReceiptPrint());
        chkUsbReceiptPrint.addActionListener(e -> ConfigProperties.setString(
                ConfigProperties.KEY_USB_RECEIPT_PRINT,
                chkUsbReceiptPrint.isSelected() ? "true" : "false"));

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally everything sits between 20-pixel margins; the scroll pane prefers 920 wide
        // and may grow, the add button prefers 100 wide inside a non-resizable group with the
        // title label, the "in use" label is fixed at 916, and the trailing flexible gap absorbs
        // any extra width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(printerButtonScrollPane, GroupLayout.DEFAULT_SIZE, 920, Short.MAX_VALUE)
                                        .addComponent(chkUsbReceiptPrint)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                                                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .addComponent(jLabel2,GroupLayout.PREFERRED_SIZE, 916, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addGap(20, 20, 20))
        );
        // Top to bottom: 20-pixel gap, 30-high title, 100-high add button, 18-pixel gap, 30-high
        // "in use" label, the card strip fixed at 180 high (the 160-high cards plus the 10-pixel
        // flow gaps above and below), then the checkbox; the final container gap can grow, so
        // spare height collects at the bottom.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(printerButtonScrollPane, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(chkUsbReceiptPrint, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Must stay after printerButtonPanel is created above, since loadPrinter starts by
        // clearing it.
        this.loadPrinter();
        return contentPanel;
    }

    /**
     * Replaced on every loadPrinter call; being static, every instance and the card listener see
     * the last list loaded.
     */
    static List<PrinterSettingModel> printerSettingModels = new ArrayList<>();
    /**
     * 获取配置中的打印机
     *
     */
    public void loadPrinter(){
        //先清空按钮面板
        printerButtonPanel.removeAll();

        //加载打印机
        printerSettingModels = ConfigProperties.getPrinterSetting();

        // Each configured printer becomes one card label; the panel was emptied first, so repeated
        // calls replace the cards rather than append to them.
        for (PrinterSettingModel printerSettingModel : printerSettingModels) {
            JLabel lbl=new JLabel();
            // The component name carries the nickname so the mouse listener can map a pressed card
            // back to its model; with duplicate nicknames a press opens the first such model in
            // list order.
            lbl.setName(printerSettingModel.getPrintNickname());
            lbl.setFont(new java.awt.Font("宋体", 0, 14));
            lbl.setHorizontalAlignment(SwingConstants.CENTER);
            // The status line is always this fixed text; no printer state is queried.
            String starus = "正常";
            // Card text is HTML: the nickname as a heading, then the printer name, type text and
            // status, with empty paragraphs as spacers; getPrintType() must be a valid index into
            // printTypeStr or this line throws ArrayIndexOutOfBoundsException.
            lbl.setText(String.format("<html><div style=\"text-align: center;\"><h3>%s</h3>\n" +
                            "<div style=\"line-height: 30px;\"><p>%s</p><p></p><p>%s</p><p></p><p>%s</p></div></div></html>",
                    printerSettingModel.getPrintNickname(),
                    printerSettingModel.getPrintName(),
                    PrinterSettingModel.printTypeStr[printerSettingModel.getPrintType()],
                    starus
            ));

            lbl.setVerticalAlignment(SwingConstants.TOP);
            // An outer 5-pixel orange line wraps a thin inner line in the border colour.
            lbl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ColorConfig.COMMON_ORANGE,5),
                    BorderFactory.createLineBorder(ColorConfig.BORDER_COLOR)));
            // A fixed 130 by 160 size gives every card the same footprint in the FlowLayout
            // regardless of text length.
            lbl.setPreferredSize(new Dimension(130, 160));
            lbl.addMouseListener(printMouser);
            printerButtonPanel.add(lbl);
        }

        // updateUI reinstalls the look-and-feel delegate, which revalidates and repaints the panel
        // so the new set of cards appears.
        printerButtonPanel.updateUI();
    }

    /**
     * Field initializers run before the constructor body, so this single listener, shared by all
     * cards, exists by the time the constructor reaches loadPrinter.
     */
    MouseListener printMouser = new PrinterMouserListener();
    private JButton btnAdd;
    private JCheckBox chkUsbReceiptPrint;
    private JPanel printerButtonPanel;
    private JScrollPane printerButtonScrollPane;

    /**
     * On mouse press, looks the pressed card's name up among the loaded models and opens the edit
     * dialog for the first match; if none matches, the press does nothing.
     */
    class PrinterMouserListener extends PressedMouseListener {
        @Override
        public void mousePressed(MouseEvent e) {
            Optional<PrinterSettingModel> findPrinter = printerSettingModels.stream().filter(
                    p -> p.getPrintNickname().equals(e.getComponent().getName())).findFirst();

            if (findPrinter.isPresent()) {
                PrinterEditDialog.loadDialog(findPrinter.get());
            }
        }
    }

    /**
     * Builds the panel lazily on the first call and returns that same object afterwards; objects
     * made through the public constructor are not recorded here.
     */
    public static PrinterSettingPanel getInstance(){
        if(printerSettingPanel==null){
            printerSettingPanel=new PrinterSettingPanel();
        }
        return printerSettingPanel;
    }
}

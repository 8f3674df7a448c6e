/*
 * Shows a label-printing preview for a list of goods and prints it. loadDialog stores the
 * template, goods and callback in static fields, and the constructor then derives printSet, the
 * printer name and the rotation from the template before the components are built. Each change to
 * offsets, spacing, counts, rotation, page or the set-print switch calls refresh. On the event
 * thread, refresh rebuilds the label list and page count, writes the settings into the template
 * and the printSet paper object, calls Print.labelTestPrint in preview mode, and shows a cropped
 * copy of the PNG it reads back. The print buttons call doPrint with the preview flags off, and
 * confirm hands the updated template to the callback before dispose clears the static state.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrintStyle;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.ImageUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * 打印预览
 */
public class PrintLabelGoodsPreviewDialog extends JBaseDialog {
    public static final String COMPONENT_NAME = PrintLabelGoodsPreviewDialog.class.getSimpleName();
    private static String titles = "商品标签打印预览";

    /**
     * All dialog state lives in static fields that loadDialog sets before construction and dispose
     * clears, so the constructor and every listener read the same shared values and only one
     * dialog's data is held at a time.
     */
    private static PrintStyleTemplate printStyleTemplate;
    /**
     * Layout and paper settings passed to Print.labelTestPrint; refresh writes the preview flags,
     * paperName and the paper's rowSpacing, rowQty and printType into it, and doPrint copies the
     * whole object back into the template as JSON.
     */
    private static JSONObject printSet;
    /**
     * contentPanel preselects this name only when an installed print service has exactly the same
     * name.
     */
    private static String printerName;
    /**
     * Rotation index read from the template; contentPanel uses it only when it lies in 0 to 3,
     * otherwise the normal option stays selected.
     */
    private static Integer printDirection;
    /**
     * Guard for refresh: true from the moment a refresh is queued until its task finishes, so
     * calls made in between are dropped rather than queued.
     */
    private static boolean isRefresh = false;
    private static ICallback<PrintStyleTemplate> callback;
    /**
     * Goods as given to loadDialog; when empty, refresh substitutes one page of sample labels.
     */
    private static JSONArray goodsArray;
    /**
     * Labels actually sent to the printer, rebuilt by each refresh; null until the first refresh
     * task runs, which pack requests.
     */
    private static JSONArray printContents;

    /**
     * Reads the static template, so loadDialog must assign it before calling this constructor.
     */
    private PrintLabelGoodsPreviewDialog() {
        super(titles);
        // printSet is the template content when it is non-empty and Utils.isJSON returns 0, else
        // the default label layout that Print.labelTestPrint uses. contentPanel, refresh and
        // doPrint all read its paper object.
        String templateContent = printStyleTemplate.getTemplateContent();
        if (Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0) {
            printSet = JSON.parseObject(templateContent);
        } else {
            printSet = Print.testLabelPrintSet();
        }
        // Replaces the printer name that loadDialog stored with the one saved in the template.
        printerName = printStyleTemplate.getPrinterName();
        printDirection = printStyleTemplate.getPageDirection();
        this.initComponents();
    }

    /**
     * Empty override: this dialog does nothing when the base class asks for the mask layer to be
     * shown or hidden.
     */
    @Override
    protected void setMaskLayerVisible(boolean visible) {
    }

    @Override
    protected void initBtnPanelLayout() {
        // The current-page button is created here, while btnConfirm and btnCancel are inherited
        // and only relabelled or placed.
        btnCurPage = new JConfirmButton();
        btnCurPage.setText("打印当前页");
        btnCurPage.setForeground(Color.WHITE);
        btnConfirm.setText("打印");
        JLabel lblTotalPagePrefix = new JLabel("共");
        JLabel lblTotalPageSuffix = new JLabel("页");
        lblTotalPage = new JLabel("1");

        JLabel lblPageDi = new JLabel("第");
        JLabel lblPageYe = new JLabel("页");
        // Starts with a single page 1; refresh replaces the items once it knows the real page
        // count.
        comboBoxPage = new JComboBox();
        JOption jo = new JOption();
        jo.setValue("1");
        jo.setText("1");
        comboBoxPage.addItem(jo);
        comboBoxPage.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Only SELECTED events refresh, so deselecting the previous page does not request
                // a second render.
                if (evt.getStateChange() == evt.SELECTED) {
                    refresh();
                }
            }
        });

        // One row: page total and page picker on the left, then the three buttons, each at least
        // 80 pixels wide, with 30-pixel outer margins.
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(lblTotalPagePrefix)
                                .addComponent(lblTotalPage)
                                .addComponent(lblTotalPageSuffix)
                                .addContainerGap(30, 30)
                                .addComponent(lblPageDi)
                                .addComponent(comboBoxPage, GroupLayout.PREFERRED_SIZE, 100, 100)
                                .addComponent(lblPageYe)
                                .addGap(18, 30, Short.MAX_VALUE)
                                .addComponent(btnCurPage, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblTotalPagePrefix, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblTotalPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblTotalPageSuffix, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageDi, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(comboBoxPage, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(lblPageYe, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                                        .addComponent(btnCurPage, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    public void pack() {
        super.pack();
        // Requested after the base pack so the first preview renders once the dialog is laid out;
        // this is also what first fills printContents.
        refresh();
    }

    /**
     * Holds the cropped preview image that refresh loads from disk.
     */
    private JLabel lblImage;

    /**
     * Builds the panel inside the scroll pane: the image label pinned top-left, with trailing gaps
     * that let the panel grow with the image.
     */
    private JPanel initImagePanel() {
        lblImage = new JLabel();
        lblImage.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        JPanel contentPanel = new JPanel();
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblImage)
                                .addContainerGap(348, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblImage)
                                .addContainerGap(275, Short.MAX_VALUE))
        );
        return contentPanel;
    }

    private JButton btnCurPage;
    private JTextField txtLeftOffset;
    private JTextField txtTopOffset;
    private JTextField txtColumnSpacing;
    /**
     * Columns per page; refresh treats a parsed value of 0 as 1.
     */
    private JTextField txtColumnQty;
    private JTextField txtRowSpacing;
    /**
     * Rows per page; refresh treats any value not greater than zero as 1.
     */
    private JTextField txtRowQty;
    private JComboBox selectDirection;
    /**
     * Set-print switch; refresh stores its state as paper printType 1 (on) or 0 (off).
     */
    private JToggleButton btnPrintType;
    private JScrollPane jScrollPane1;
    private JComboBox<JOption> cbxSeletctPrinter;
    /**
     * Page selector whose items refresh rebuilds whenever the page count changes.
     */
    private JComboBox<JOption> comboBoxPage;
    private JLabel lblTotalPage;

    /**
     * Builds the settings controls and the preview area, fills them from printSet and the
     * template, and wires each field so that editing it re-renders the preview.
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new javax.swing.JPanel();
        JLabel lblSelectPrinter = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        cbxSeletctPrinter = new JComboBox<>();
        txtLeftOffset = new javax.swing.JTextField();
        txtTopOffset = new javax.swing.JTextField();
        txtColumnSpacing = new javax.swing.JTextField();
        txtColumnQty = new javax.swing.JTextField();
        selectDirection = new JComboBox<>();
        txtRowSpacing = new javax.swing.JTextField();
        txtRowQty = new javax.swing.JTextField();
        JLabel lblLeftOffset = new javax.swing.JLabel();
        JLabel lblTopOffset = new javax.swing.JLabel();
        JLabel lblColumnSpacing = new javax.swing.JLabel();
        JLabel lblColumnQty = new javax.swing.JLabel();
        JLabel lblDirection = new javax.swing.JLabel();
        JLabel lblPrintType = new javax.swing.JLabel("套打");
        JLabel lblRowSpacing = new javax.swing.JLabel("行距");
        JLabel lblRowQty = new javax.swing.JLabel("行数");

        lblTopOffset.setText("上下偏移");
        lblLeftOffset.setText("左右偏移");
        lblColumnSpacing.setText("列距");
        lblColumnQty.setText("列数");
        lblDirection.setText("旋转");
        btnPrintType = new JToggleButton();
        // Reads the paper settings; any exception, such as a missing paper object, is swallowed,
        // and the fields from that point on stay empty.
        try {
            this.btnPrintType.setStatus(Utils.greaterZero(printSet.getJSONObject("paper").getInteger("printType")));
            BigDecimal rowSpacing = printSet.getJSONObject("paper").getBigDecimal("rowSpacing");
            // A spacing that is missing or not greater than zero is shown as 0.
            if (!Utils.greaterZero(rowSpacing)) {
                rowSpacing = BigDecimal.ZERO;
            }
            this.txtRowSpacing.setText(rowSpacing.toString());

            BigDecimal rowQty = printSet.getJSONObject("paper").getBigDecimal("rowQty");
            if (!Utils.greaterZero(rowQty)) {
                rowQty = BigDecimal.ZERO;
            }
            // Shown as a whole number, so a stored 2.5 appears as 2.
            this.txtRowQty.setText(rowQty.intValue() + "");
        } catch (Exception e) {
        }
        //键值适配TextField
        txtLeftOffset.setText(printStyleTemplate.getLeftOffset() == null ? "0" : printStyleTemplate.getLeftOffset().toString());
        txtTopOffset.setText(printStyleTemplate.getTopOffset() == null ? "0" : printStyleTemplate.getTopOffset().toString());
        txtColumnSpacing.setText(printStyleTemplate.getColumnSpacing() == null ? "0" : printStyleTemplate.getColumnSpacing().toString());
        // The column count defaults to 1 rather than 0, so the first layout holds at least one
        // column.
        txtColumnQty.setText(printStyleTemplate.getColumnQty() == null ? "1" : printStyleTemplate.getColumnQty().toString());

        // Listeners are attached only after the fields are filled, so the initial texts above
        // trigger no refresh; afterwards every edit requests one, and bursts are collapsed by the
        // isRefresh guard.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                refresh();
            }
        };
        // Pressing Enter moves focus on to the next component.
        txtLeftOffset.addActionListener(e -> txtLeftOffset.transferFocus());
        txtLeftOffset.getDocument().addDocumentListener(documentListener);

        txtTopOffset.addActionListener(e -> txtTopOffset.transferFocus());
        txtTopOffset.getDocument().addDocumentListener(documentListener);

        txtColumnSpacing.addActionListener(e -> txtColumnSpacing.transferFocus());
        txtColumnSpacing.getDocument().addDocumentListener(documentListener);

        txtColumnQty.addActionListener(e -> txtColumnQty.transferFocus());
        txtColumnQty.getDocument().addDocumentListener(documentListener);

        txtRowSpacing.addActionListener(e -> txtRowSpacing.transferFocus());
        txtRowSpacing.getDocument().addDocumentListener(documentListener);

        txtRowQty.addActionListener(e -> txtRowQty.transferFocus());
        txtRowQty.getDocument().addDocumentListener(documentListener);


        // Each option's value equals its array index and is the rotation code kept in the
        // template's page direction, which is why printDirection can be used directly as the
        // selected index.
        JOption[] optiontsArray = new JOption[4];
        JOption option1 = new JOption("顺时针90°", 0);
        JOption option2 = new JOption("正常", 1);
        JOption option3 = new JOption("逆时针90°", 2);
        JOption option4 = new JOption("旋转180°", 3);
        optiontsArray[0] = option1;
        optiontsArray[1] = option2;
        optiontsArray[2] = option3;
        optiontsArray[3] = option4;
        selectDirection.setModel(optiontsArray);
        // Normal (value 1) is the default when the template direction is missing or out of range.
        selectDirection.setSelectedIndex(1);
        if (printDirection != null && printDirection >= 0 && printDirection < optiontsArray.length) {
            selectDirection.setSelectedIndex(printDirection);
        }

        cbxSeletctPrinter.setFont(FontConfig.memberRegistrationPageMinFont);
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        // Every installed print service is listed by its name.
        cbxSeletctPrinter.setModel(Stream.of(printServices).map(p -> new JOption(p.getName())).toArray(JOption[]::new));
        // The saved name is selected only if a service with exactly that name is installed;
        // otherwise the combo keeps its default selection.
        if (Utils.isNotEmpty(printerName)) {
            Optional<PrintService> printServiceOptional = Arrays.stream(printServices).filter(printService -> printService.getName().equals(printerName)).findFirst();
            if (printServiceOptional.isPresent()) {
                cbxSeletctPrinter.setSelectedItem(printerName);
            }
        }
        // There is no state check, so one change fires for both the deselected and the selected
        // item; the second refresh call is dropped while the first is pending. The value is parsed
        // as an integer and stored in the template at once.
        selectDirection.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Integer direction = Integer.valueOf(selectDirection.getSelectItemStringValue());
                printStyleTemplate.setPageDirection(direction);
                refresh();
            }
        });

        // The scroll pane wraps the image panel so previews larger than the 912 by 450 area can be
        // scrolled.
        jScrollPane1.setViewportView(initImagePanel());
        lblSelectPrinter.setText("选择标签打印机");
        int gap = 5;
        int gap2 = 20;
        // Two rows of settings sit above the preview: printer, offsets and set-print switch first,
        // then rotation, column and row settings.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 912, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblDirection, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(selectDirection, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblColumnSpacing, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtColumnSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblColumnQty, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtColumnQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblRowSpacing, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtRowSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblRowQty, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtRowQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                        )
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblSelectPrinter, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(cbxSeletctPrinter, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblLeftOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtLeftOffset, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblTopOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(txtTopOffset, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2)
                                                                .addComponent(lblPrintType, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap)
                                                                .addComponent(btnPrintType, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                        ))))
                                )
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                                        .addComponent(lblSelectPrinter, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(cbxSeletctPrinter, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblLeftOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(txtLeftOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblTopOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(txtTopOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblPrintType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(btnPrintType, 22, 22, 22))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(lblColumnSpacing, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(txtColumnSpacing, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblColumnQty, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(txtColumnQty, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblDirection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(selectDirection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblRowSpacing, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(txtRowSpacing, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblRowQty, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(txtRowQty, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                )
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED))
                                )

                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        return contentPanel;
    }


    @Override
    protected void bindHotKey() {
        // Escape disposes the dialog without invoking the callback.
        HotKeyConfig.bindHotKey(btnCancel, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyEvent.VK_ESCAPE, 0);
    }

    /**
     * Sends printContents to Print.labelTestPrint with the selected printer, then saves printSet
     * into the template; whether the call previews or prints follows the isDrawing and isPreview
     * flags the caller put in printSet. btnConfirm passes a null pageNo, while the current-page
     * button and refresh pass a page number.
     */
    private void doPrint(Integer pageNo) {
        String selectValue = cbxSeletctPrinter.getSelectItemStringValue();//打印机名称
        // The chosen printer name is stored in the template, which the confirm callback receives.
        printStyleTemplate.setPrinterName(selectValue);
        // Row settings come from the paper object that refresh last wrote, not from the text
        // fields, so edits count only after a refresh has run.
        BigDecimal rowSpacing = printSet.getJSONObject("paper").getBigDecimal("rowSpacing");
        if (!Utils.greaterZero(rowSpacing)) {
            rowSpacing = BigDecimal.ZERO;
        }
        Integer rowQty = this.printSet.getJSONObject("paper").getInteger("rowQty");
        if (!Utils.greaterZero(rowQty)) {
            rowQty = 0;
        }
        // Column spacing, count and direction come from the template as refresh set them; the
        // offsets are parsed straight from the text fields and are not written into the template
        // here.
        Print.labelTestPrint(selectValue, printStyleTemplate.getTemplateWidth().toString(), printStyleTemplate.getTemplateHeight().toString(), printContents, printSet, Utils.ONE,
                Utils.parseBigDecimal(txtLeftOffset.getText()), Utils.parseBigDecimal(txtTopOffset.getText()),
                printStyleTemplate.getPageDirection(), printStyleTemplate.getColumnSpacing(), printStyleTemplate.getColumnQty(),
                rowSpacing, rowQty,
                pageNo);
        // The template content keeps the whole printSet, including the preview flags and paperName
        // present at this call.
        printStyleTemplate.setTemplateContent(JSONObject.toJSONString(printSet));
    }

    /**
     * Rebuilds the preview from the current field values. The work is deferred with invokeLater,
     * so it runs after the current event finishes and reads the field texts as they are then;
     * calls made while a refresh is pending or running return at once.
     */
    private void refresh() {
        // Model changes made inside the task, such as rebuilding comboBoxPage, fire listeners that
        // reach this point and are dropped.
        if (isRefresh) {
            return;
        }
        isRefresh = true;

        SwingUtilities.invokeLater(() -> {
            try {
                JOption jo = selectDirection.getSelectedItem();
                Integer direction = jo.getIntValue();
                // A column count parsed as 0 becomes 1, so a zero in this field cannot make the
                // page size zero.
                Integer columnQty = Utils.parseInteger(txtColumnQty.getText()) == Utils.ZERO.intValue() ? Utils.ONE : Utils.parseInteger(txtColumnQty.getText());
                Integer rowQty = Utils.parseInteger(txtRowQty.getText());
                if (!Utils.greaterZero(rowQty)) {
                    rowQty = 1;
                }

                // Real goods are used as given, and their count decides the number of pages.
                printContents = goodsArray;

                // With no goods, one page of sample labels is built from columnQty times rowQty
                // references to the same test content object; for example, 3 columns and 2 rows
                // give 6.
                if (Utils.isEmpty(goodsArray)) {
                    JSONObject printContent = Print.testLabelContent();
                    printContents = new JSONArray();// 要打印的内容
                    for (Integer i = 0; i < columnQty * rowQty; i++) {
                        printContents.add(printContent);
                    }
                }
                int pageNo = 1;
                try {
                    // Falls back to page 1 when the selection can't be parsed.
                    pageNo = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
                } catch (Exception e) {
                }
                // The page count is labels over labels per page, rounded up: 7 labels at 2 columns
                // by 3 rows give 7 / 6 = 1 with remainder 1, so 2 pages.
                int pageSize = rowQty * columnQty;
                int totalPage = printContents.size() / pageSize;
                if (printContents.size() % pageSize > 0) {
                    totalPage++;
                }
                // Items are rebuilt only when the count changes; the previous page number is then
                // kept, or clamped to the last page, so page 3 of a layout that shrinks to 2 pages
                // becomes page 2.
                if (totalPage != comboBoxPage.getItemCount()) {
                    JOption[] optiontsArray = new JOption[totalPage];
                    JOption pageOption = null;
                    for (int i = 0; i < totalPage; i++) {
                        pageOption = new JOption();
                        pageOption.setText("" + (i + 1));
                        pageOption.setValue(pageOption.getText());
                        optiontsArray[i] = pageOption;
                    }
                    comboBoxPage.removeAllItems();
                    comboBoxPage.setModel(optiontsArray);
                    if (pageNo > totalPage) {
                        pageNo = totalPage;
                    }
                    comboBoxPage.setSelectedIndex(pageNo - 1);
                    lblTotalPage.setText(totalPage + "");
                }

                // Both flags are set true for this render; the print buttons set them false before
                // printing.
                printSet.put("isDrawing", true);
                // This name must match the PNG file name read back below.
                String paperName = "labelTemplatePreview";
                printSet.put("paperName", paperName);//供打印机输出打印元素存在预览文件
                BigDecimal columnSpacing = Utils.parseBigDecimal(txtColumnSpacing.getText());
                // Template and paper are updated before doPrint, which takes its column settings
                // from the template and its row settings from the paper.
                printStyleTemplate.setPageDirection(direction);
                printStyleTemplate.setColumnSpacing(columnSpacing);
                printStyleTemplate.setColumnQty(columnQty);
                // Row spacing is stored as the parsed field value, and doPrint reads it back with
                // getBigDecimal.
                printSet.getJSONObject("paper").put("rowSpacing", Utils.parseBigDecimal(this.txtRowSpacing.getText()));
                printSet.getJSONObject("paper").put("rowQty", rowQty);
                printSet.getJSONObject("paper").put("printType", this.btnPrintType.isON() ? 1 : 0);
                printSet.put("isPreview", true);
                this.doPrint(pageNo);// 生成打印预览
                // Both crop sizes are scaled by 3.8 / 2.8; for the height that is 821 × 3.8 / 2.8
                // ≈ 1114.2, truncated to 1114.
                int pageWidth = PrintStyle.pagerA4Size;// 默认A4尺寸x
                int pageHeight = 821;// 默认A4尺寸y
                // 展示图片
                ImageIcon images = new ImageIcon();
                // The image is read from the print_image folder under FileUtils.absolutePath
                // through a backslash-separated path and cropped from its top-left corner.
                images.setImage(ImageUtils.crop(FileUtils.absolutePath.concat(String.format("\\print_image\\%s.png", paperName)), 0, 0, (int) (pageWidth * 3.8 / 2.8), (int) (pageHeight * 3.8 / 2.8)));
                images.getImage().flush();
                lblImage.setIcon(images);
            } finally {
                // Cleared in finally, so a render that throws still lets the next change trigger a
                // refresh.
                isRefresh = false;
            }
        });
    }

    @Override
    public void bindListener() {
        super.bindListener();

        // Both switch states refresh, so the stored printType follows the switch.
        btnPrintType.addSwitchListener(new SwitchListener() {
            @Override
            public void on(ActionEvent e) {
                //开启
                PrintLabelGoodsPreviewDialog.this.refresh();
            }

            @Override
            public void off(ActionEvent e) {
                //关闭
                PrintLabelGoodsPreviewDialog.this.refresh();
            }
        });
        // Prints only the selected page and keeps the dialog open; the preview flags are switched
        // off first and stay off until the next refresh sets them again.
        btnCurPage.addActionListener(e -> {
            int pageNo = 1;
            try {
                pageNo = Integer.parseInt(comboBoxPage.getSelectItemStringValue());
            } catch (Exception ex) {
            }
            printSet.put("isDrawing", false);
            printSet.put("isPreview", false);
            this.doPrint(pageNo);
        });
        // Prints with a null page, then passes the template, now carrying printer, direction,
        // column settings and content, to the callback. The callback must run before dispose,
        // which nulls both it and the template.
        btnConfirm.addActionListener(e -> {
            printSet.put("isDrawing", false);
            printSet.put("isPreview", false);
            this.doPrint(null);
            callback.confirm(printStyleTemplate);
            this.dispose();
        });
    }


    /**
     * Clears the static references so the next loadDialog starts from its own arguments;
     * printDirection and isRefresh keep their values, and printDirection is reassigned by the next
     * constructor.
     */
    @Override
    public void dispose() {
        super.dispose();
        printStyleTemplate = null;
        printSet = null;
        printerName = null;
        callback = null;

        goodsArray = null;
        printContents = null;
    }

    /**
     * Stores the arguments in the static fields and then builds the dialog, whose constructor
     * reads them; nothing is returned, and the result reaches the caller only through the callback
     * on confirm.
     */
    public static void loadDialog(String printerName, PrintStyleTemplate printStyleTemplate, JSONArray jsonArray, ICallback<PrintStyleTemplate> callback) {
        PrintLabelGoodsPreviewDialog.callback = callback;
        PrintLabelGoodsPreviewDialog.goodsArray = jsonArray;
        PrintLabelGoodsPreviewDialog.printerName = printerName;
        PrintLabelGoodsPreviewDialog.printStyleTemplate = printStyleTemplate;
        new PrintLabelGoodsPreviewDialog();
    }
}

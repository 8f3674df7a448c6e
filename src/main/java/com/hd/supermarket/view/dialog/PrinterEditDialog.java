/*
 * Builds an edit dialog for one stored printer configuration. The form is filled from the
 * PrinterSettingModel passed to loadDialog, the user changes the fields, and Confirm writes the
 * whole printer list back through ConfigProperties as JSON. Static fields carry the edited model
 * and the list of the other printers between loadDialog, the form builder and the button handlers.
 * The printer-type combo decides which fields are visible through setComponentVisible and which
 * width options the width combo shows. Test sends a sample print from the current unsaved values,
 * while Delete saves the list without the edited entry and then refreshes PrinterSettingPanel.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.printer.selfprint.Printer;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PrinterSettingPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tk.mybatis.mapper.entity.Example;

/**
 * 打印设置编辑新增弹窗
 * @full: com.hd.supermarket.view.dialog.PrinterEditDialog
 */
public class PrinterEditDialog extends JDialog {
    /**
     * Action buttons; Test, Confirm and Delete get their listeners inside contentPanel, and Cancel
     * only disposes the dialog.
     */
    private JButton btnCancel, btnConfirm, btnDeleted, btnTestPrint;
    /**
     * cbxPrintWidth swaps between separate option arrays depending on the printer type;
     * cbxPrintDirection holds four rotation options whose values equal their indices.
     */
    private JComboBox<JOption> cbxPrintWidth, cbxSelectPrinter, cbxPrintDirection;

    private JPanel panelCentent;
    /**
     * Free-text inputs read by the Test and Confirm handlers and turned into numbers through
     * Utils, so non-numeric text goes through Utils parsing rather than being checked here.
     */
    private JTextField tfdNickname, tfdOffset, tfdOffsetUp, tfdPrintNum, tfdTailWalking;
    /**
     * Printer type combo; its selected index (0 receipt, 1 document, 2 label, 3 online shop, 4
     * weighing label) is the value saved as printType.
     */
    private JComboBox<JOption> cmbPrinterType;
    /**
     * Continuous and page printing share one ButtonGroup, so one of them is selected at a time;
     * page printing is saved as Utils.ONE and continuous as Utils.ZERO.
     */
    private JRadioButton rdBtnConPrint, rdBtnPagePrint;
    private JTextField tfdWidth, tfdHeight;
    private JLabel lblWidth, lblLabelType;
    /**
     * Label style combo; its option values are template ids from the database, or the placeholder
     * value Utils.ZERO when no template exists.
     */
    private JComboBox<JOption> cmbLabelType;
    private JLabel lblBarcodeScalesPrint;
    /**
     * Toggle whose state is saved as printBarcode and restored from it for label types.
     */
    private JToggleButton btnIsBarcodeScalesPrint;
    private JLabel lblHeight, lblOffset, lblOffsetUp, lblPrintWidth, lblPrintNum, lblTailWalking, lblPrintDirection, lblPrintConType, lblWidthUnit;

    private static String printerEdit;
    private static String nickname;
    private static String selectPrinter;
    private static String printWidth;


    private static String offset;
    private static String printNum;
    private static String tailWalking;
    /**
     * The model being edited, set by loadDialog and read while the form is built; its nickname
     * also decides which entry is dropped from printerSettingModels.
     */
    private static PrinterSettingModel printerSettingModel;
    /**
     * Stored printer settings without the one being edited; used for the duplicate-name check and
     * written back whole by Confirm and Delete.
     */
    private static List<PrinterSettingModel> printerSettingModels;

    /**
     * loadDialog creates the instance after setting the static fields, because contentPanel reads
     * printerSettingModel while the form is built.
     */
    protected PrinterEditDialog(String title) {
        super(title);
        super.initComponents();
    }

    /**
     * Entry point for editing: stores the model in the shared static field, resets the printer
     * list, then constructs the dialog titled "Edit printer". The list is later replaced with the
     * stored settings inside contentPanel.
     */
    public static void loadDialog(PrinterSettingModel printerSettingModel) {
        PrinterEditDialog.printerSettingModel = printerSettingModel;
        printerSettingModels = new ArrayList<>();
        new PrinterEditDialog("编辑打印机");
    }

    /**
     * Builds the form panel: creates every control, fills option lists from the database and the
     * Java print service, adds the type and button listeners, loads the edited model's values and
     * lays everything out with GroupLayout. The stored printer list is read only after the model
     * is applied, and the button handlers use that list, which no longer holds the edited entry.
     */
    @Override
    protected Component contentPanel() {
        panelCentent = new JPanel();
        JLabel lblNickname = new JLabel();
        JLabel lblSelectPrinter = new JLabel();
        lblPrintWidth = new JLabel();
        lblOffset = new JLabel();
        lblOffsetUp = new JLabel();
        lblPrintNum = new JLabel();
        lblTailWalking = new JLabel();
        lblPrintDirection = new JLabel();
        lblPrintConType = new JLabel();
        lblWidthUnit = new JLabel();
        JLabel lblPrintType = new JLabel();
        lblWidth = new JLabel();
        lblHeight = new JLabel();
        tfdNickname = new JTextField();
        tfdOffset = new JTextField();
        tfdOffsetUp = new JTextField();
        tfdPrintNum = new JTextField();
        tfdTailWalking = new JTextField();
        tfdWidth = new JTextField();
        tfdHeight = new JTextField();
        cbxSelectPrinter = new JComboBox<>();
        cbxPrintWidth = new JComboBox<>();
        cbxPrintDirection = new JComboBox<>();
        btnTestPrint = new JButton();
        btnConfirm = new JButton();
        btnCancel = new JButton();
        btnDeleted = new JButton();
        ButtonGroup printGroup = new ButtonGroup();
        cmbPrinterType = new JComboBox<>();
        rdBtnConPrint = new JRadioButton();
        rdBtnPagePrint = new JRadioButton();
        lblLabelType = new JLabel();
        lblBarcodeScalesPrint = new JLabel();
        cmbLabelType = new JComboBox<>();
        btnIsBarcodeScalesPrint = new JToggleButton();
        lblPrintType.setFont(FontConfig.printSettingFont);
        lblPrintType.setText("打印类型:");
        lblNickname.setFont(FontConfig.printSettingFont); // NOI18N
        lblNickname.setText("名    称:");

        lblSelectPrinter.setFont(FontConfig.printSettingFont); // NOI18N
        lblSelectPrinter.setText("选择打印机:");

        lblPrintWidth.setFont(FontConfig.printSettingFont); // NOI18N
        lblPrintWidth.setText("打印宽度:");

        lblOffset.setFont(FontConfig.printSettingFont); // NOI18N
        lblOffset.setText("左右偏移:");

        lblOffsetUp.setFont(FontConfig.printSettingFont); // NOI18N
        lblOffsetUp.setText("上下偏移:");

        lblPrintNum.setFont(FontConfig.printSettingFont); // NOI18N
        lblPrintNum.setText("打印份数:");

        lblTailWalking.setFont(FontConfig.printSettingFont); // NOI18N
        lblTailWalking.setText("尾      走:");

        lblWidth.setFont(FontConfig.printSettingFont);
        lblWidth.setText("打印宽度:");
        lblLabelType.setFont(FontConfig.printSettingFont);
        lblLabelType.setText("标签样式:");
        lblBarcodeScalesPrint.setFont(FontConfig.printSettingFont);
        lblBarcodeScalesPrint.setText("条码秤商品:");
        lblHeight.setFont(FontConfig.printSettingFont);
        lblHeight.setText("打印高度:");
        lblPrintDirection.setFont(FontConfig.printSettingFont);
        lblPrintDirection.setText("打印方向:");

        //标签样式配置数据转化
        Example example = new Example(PrintStyleTemplate.class);
        // Only templates whose printStyle is 2 are offered as label styles; each option shows the
        // template name and carries the template id, which Confirm saves as labelId.
        example.and().andEqualTo("printStyle", 2);
        List<PrintStyleTemplate> printStyleTemplates = GetSqlite.getInstance().getPrintStyleTemplateService().selectByExample(example);
        JOption[] styleOption;
        if (Utils.isNotEmpty(printStyleTemplates)) {
            styleOption = printStyleTemplates.stream().map(template -> new JOption(template.getTemplateName(), template.getId())).toArray(JOption[]::new);
            cmbLabelType.setModel(styleOption);
        } else {
            // With no templates a single placeholder with value Utils.ZERO is shown; the Test
            // handler treats value 0 as no template and keeps its default test settings.
            styleOption = new JOption[] {
                    new JOption("还未设置标签样式", Utils.ZERO)
            };
            cmbLabelType.setModel(styleOption);
        }

        lblPrintConType.setFont(FontConfig.printSettingFont);
        lblPrintConType.setText("打印方式:");
        lblWidthUnit.setFont(FontConfig.printSettingFont);
        lblWidthUnit.setText("MM");

        // Entry order matters: each index is the stored printType code, so index 2 is label and
        // index 4 weighing label, and the listeners, the loading code and Confirm all compare
        // against these indices.
        String[] printerType = {"小票", "单据", "标签", "网店", "称重标签"};
        cmbPrinterType.setModel(Arrays.asList(printerType).stream().map(type -> new JOption(type)).toArray(JOption[]::new));
        rdBtnConPrint.setText("连续打印");

        rdBtnPagePrint.setText("分页打印");

        rdBtnConPrint.setFocusPainted(false);
        rdBtnPagePrint.setFocusPainted(false);
        rdBtnConPrint.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
        rdBtnPagePrint.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
        // The shared group keeps the two print modes mutually exclusive; continuous printing is
        // selected by default until a loaded model says otherwise.
        printGroup.add(rdBtnConPrint);
        printGroup.add(rdBtnPagePrint);

        rdBtnConPrint.setSelected(true);

        tfdNickname.setFont(FontConfig.memberRegistrationPageFont); // NOI18N

        tfdOffset.setFont(FontConfig.memberRegistrationPageFont); // NOI18N

        tfdOffsetUp.setFont(FontConfig.memberRegistrationPageFont); // NOI18N

        tfdPrintNum.setFont(FontConfig.memberRegistrationPageFont); // NOI18N

        tfdTailWalking.setFont(FontConfig.memberRegistrationPageFont); // NOI18N

        tfdWidth.setFont(FontConfig.memberRegistrationPageFont);

        tfdHeight.setFont(FontConfig.memberRegistrationPageFont);

        cbxSelectPrinter.setFont(FontConfig.memberRegistrationPageMinFont); // NOI18N
        // Lists the printers known to the Java print service; each option's text is the service
        // name, which Confirm saves as printName and which later reselects the entry by name. With
        // no services the combo is empty.
        cbxSelectPrinter.setModel(Stream.of(PrinterJob.lookupPrintServices()).map(service -> new JOption(service.getName())).toArray(JOption[]::new));

        cbxPrintWidth.setFont(FontConfig.memberRegistrationPageFont); // NOI18N
        // 小票打印宽度选项
        final JOption[] jOptions = new JOption[4];
        JOption jOption1 = new JOption("58mm", "58");
        JOption jOption2 = new JOption("76mm", "76");
        JOption jOption3 = new JOption("80mm", "80");
        JOption jOption110 = new JOption("110mm", "110");
        jOptions[0] = jOption1;
        jOptions[1] = jOption2;
        jOptions[2] = jOption3;
        jOptions[3] = jOption110;
        cbxPrintWidth.setModel(jOptions);

        // 单据打印宽度选项
        final JOption[] jOptions2 = new JOption[5];
        JOption jOption9 = new JOption("80mm", "80");
        JOption jOption4 = new JOption("110mm", "110");
        JOption jOption5 = new JOption("A4宽度", "A4");
        JOption jOption10 = new JOption("210", "210");
        JOption jOption11 = new JOption("297", "297");
        jOptions2[0] = jOption9;
        jOptions2[1] = jOption4;
        jOptions2[2] = jOption5;
        jOptions2[3] = jOption10;
        jOptions2[4] = jOption11;

        // 打印方向下拉框
        final JOption[] jOptions3 = new JOption[4];
        JOption jOption6 = new JOption("顺时针90°", "0");
        JOption jOption7 = new JOption("正常", "1");
        JOption jOption8 = new JOption("逆时针90°", "2");
        JOption jOption7_2 = new JOption("旋转180°", "3");
        jOptions3[0] = jOption6;
        jOptions3[1] = jOption7;
        jOptions3[2] = jOption8;
        jOptions3[3] = jOption7_2;

        cbxPrintDirection.setModel(jOptions3);
        // Index 1 is the normal orientation, used for new settings and when a label model has no
        // saved direction.
        cbxPrintDirection.setSelectedIndex(1);
        // 网店打印宽度选项
        final JOption[] jOptions4 = new JOption[4];
        jOptions4[0] = jOption1;
        jOptions4[1] = jOption2;
        jOptions4[2] = jOption3;
        jOptions4[3] = jOption5;
        // On every width selection, any of the seven recognised width values leads to the same
        // call that hides the height row, unit label and print-mode radios; an unrecognised value
        // leaves visibility unchanged.
        cbxPrintWidth.addActionListener(e -> {
            boolean is210 = "210".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is297 = "297".equals(cbxPrintWidth.getSelectItemStringValue());

            boolean is58 = "58".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is76 = "76".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is80 = "80".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is110 = "110".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean isA4 = "A4".equals(cbxPrintWidth.getSelectItemStringValue());
            if ((is210 || is297)) {
                setRdBtnPrintVisible(false);
            } else if (is58 || is76 || is80 || is110 || isA4) {
                setRdBtnPrintVisible(false);
            }

        });

        // Rebuilds the form when the printer type changes. Receipt and online shop get their own
        // width lists, document uses its own list but hides the width, size and direction rows
        // again after setComponentVisible(true), and both label types switch to the label layout.
        // Example: choosing index 1 sets the document list, shows the receipt-style rows, then
        // hides the width combo and its labels.
        cmbPrinterType.addItemListener(e -> {
            JComboBox source = (JComboBox) e.getSource();
            int stateChange = source.getSelectedIndex();
            //小票
            if (0 == stateChange) {
                cbxPrintWidth.setModel(jOptions);
                setComponentVisible(true);
            }
            //单据
            if (1 == stateChange) {
                // Setting the document list before the visibility calls keeps a valid width
                // selection even though the combo is hidden for this type.
                cbxPrintWidth.setModel(jOptions2);
                setComponentVisible(true);
                lblPrintWidth.setVisible(false);
                cbxPrintWidth.setVisible(false);
                lblWidth.setVisible(false);
                lblHeight.setVisible(false);
                lblPrintDirection.setVisible(false);
            }
            //标签或者称重标签
            if (2 == stateChange || 4 == stateChange) {
                // Label and weighing label share one layout; width options are left as they were
                // because label types take the width from the text field instead.
                setComponentVisible(false);
            }
            //网店
            if (3 == stateChange) {
                cbxPrintWidth.setModel(jOptions4);
                setComponentVisible(true);
            }
        });

        // The form is filled from the model only when one was passed; a null model leaves every
        // field at its default.
        if (printerSettingModel != null) {
            // A missing printType counts as 0, so such a model is shown with the receipt layout
            // and width list.
            Integer modelPrintType = printerSettingModel.getPrintType() == null ? Utils.ZERO : printerSettingModel.getPrintType();
            cmbPrinterType.setSelectedIndex(modelPrintType);
            tfdNickname.setText(printerSettingModel.getPrintNickname());
            // Numeric values are converted to text for the fields through Utils.toString.
            tfdPrintNum.setText(Utils.toString(printerSettingModel.getNumber()));
            tfdTailWalking.setText(Utils.toString(printerSettingModel.getTailWalking()));
            tfdWidth.setText(Utils.toString(printerSettingModel.getWidth()));
            tfdHeight.setText(Utils.toString(printerSettingModel.getHeight()));
            tfdOffset.setText(Utils.toString(printerSettingModel.getShift()));
            tfdOffsetUp.setText(Utils.toString(printerSettingModel.getShiftUp()));

            // Types other than receipt (0) and online shop (3) are handled here; types 0 and 3
            // share the else branch because both use a four-entry width combo. getWidth is
            // dereferenced for types 0, 1 and 3, so those models need a saved width.
            if ((modelPrintType != 0) && (modelPrintType != 3)) {
                Integer model = 0;
                if (modelPrintType == 1) {
                    cbxPrintWidth.setModel(jOptions2);
                    // Maps the saved width to a document-list index: "80"→0, "110"→1, "210"→3,
                    // "297"→4, and anything else, for example "A4", →2.
                    if (printerSettingModel.getWidth().equals("80")) {
                        model = 0;
                    } else if (printerSettingModel.getWidth().equals("110")) {
                        model = 1;
                    } else if (printerSettingModel.getWidth().equals("210")) {
                        model = 3;
                    } else if (printerSettingModel.getWidth().equals("297")) {
                        model = 4;
                    } else {
                        model = 2;
                    }
                    cbxPrintWidth.setSelectedIndex(model);
                    setComponentVisible(true);
                    lblPrintWidth.setVisible(false);
                    cbxPrintWidth.setVisible(false);
                    lblWidth.setVisible(false);
                    lblHeight.setVisible(false);
                    lblPrintDirection.setVisible(false);
                } else if (modelPrintType == 2 || modelPrintType == 4) {
                    // Label types: restore the saved direction, defaulting to 1 (normal), switch
                    // to the label layout, then look the saved template up by labelId so its name
                    // can be reselected.
                    cbxPrintDirection.setSelectedIndex(printerSettingModel.getPrintDirection() == null ? 1 : printerSettingModel.getPrintDirection());
                    setComponentVisible(false);
                    //标签信息获取
                    Integer labelId = printerSettingModel.getLabelId();
                    // The lookup goes to the database, so a template deleted since the setting was
                    // saved returns null and the style combo keeps its first entry.
                    PrintStyleTemplate printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(labelId);
                    if (printStyleTemplate != null) {
                        cmbLabelType.setSelectedItem(printStyleTemplate.getTemplateName());
                    }
                    // Restores the barcode-scale toggle from the saved printBarcode value.
                    btnIsBarcodeScalesPrint.setStatus(printerSettingModel.getPrintBarcode());
                }
            }else {
                // "58" and unknown widths keep index 0; "76"→1, "80"→2, and "A4" or "110"→3. Index
                // 3 is 110mm in the receipt list and A4 in the online-shop list, which is why both
                // strings lead to the same index.
                Integer model = 0;
                if (printerSettingModel.getWidth().equals("76")) {
                    model = 1;
                } else if (printerSettingModel.getWidth().equals("80")) {
                    model = 2;
                } else if (printerSettingModel.getWidth().equals("A4") || printerSettingModel.getWidth().equals("110")) {
                    model = 3;
                }

                if (modelPrintType == 0) {
                    cbxPrintWidth.setModel(jOptions);
                } else {
                    cbxPrintWidth.setModel(jOptions4);
                }
                cbxPrintWidth.setSelectedIndex(model);
                setComponentVisible(true);
            }

            // Saved widths 210 and 297 call setRdBtnPrintVisible, which hides the height row, unit
            // label and print-mode radios.
            if (printerSettingModel.getWidth().equals("210")) {
                setRdBtnPrintVisible(true);
            }
            if (printerSettingModel.getWidth().equals("297")) {
                setRdBtnPrintVisible(true);
            }
            // A saved printConType equal to Utils.ONE selects page printing; any other value,
            // including null, selects continuous printing, matching the codes Confirm writes.
            boolean conType = Utils.ONE.equals(printerSettingModel.getPrintConType());
            rdBtnPagePrint.setSelected(conType);
            rdBtnConPrint.setSelected(!conType);
            // Reselects the system printer by its saved name; a name that is no longer installed
            // does not match any option.
            cbxSelectPrinter.setSelectedItem(printerSettingModel.getPrintName());
        }

        btnTestPrint.setFont(FontConfig.memberRegistrationPageFont);
        btnTestPrint.setText("测试");
        btnTestPrint.setBackground(ColorConfig.COMMON_GREEN);
        btnTestPrint.setForeground(ColorConfig.BORDER_COLOR);

        btnConfirm.setFont(FontConfig.memberRegistrationPageFont);
        btnConfirm.setText("确认");
        btnConfirm.setBackground(ColorConfig.COMMON_ORANGE);
        btnConfirm.setForeground(ColorConfig.BORDER_COLOR);


        btnCancel.setFont(FontConfig.memberRegistrationPageFont);
        btnCancel.setText("取消");
        btnCancel.setBackground(ColorConfig.COMMON_GRAY);
        btnCancel.setForeground(ColorConfig.BORDER_COLOR);

        btnDeleted.setFont(FontConfig.memberRegistrationPageFont);
        btnDeleted.setText("删除");
        btnDeleted.setBackground(ColorConfig.COMMON_GREEN);
        btnDeleted.setForeground(ColorConfig.BORDER_COLOR);
        // Replaces the list with the stored settings and removes the entry whose nickname equals
        // the edited one, so the list then holds only the other printers. Confirm appends the new
        // version of the edited entry to this list, and Delete saves it unchanged.
        printerSettingModels = ConfigProperties.getPrinterSetting();
        for (int i = 0; i < printerSettingModels.size(); i++) {
            PrinterSettingModel settingModel = printerSettingModels.get(i);
            // Matching is by nickname, so nicknames act as the key that identifies a stored
            // printer.
            if (settingModel.getPrintNickname().equals(printerSettingModel.getPrintNickname())) {
                printerSettingModels.remove(i);
            }
        }

        // Sends a test print built from the current, unsaved field values; the branch is chosen by
        // the printer type index and nothing is written to the settings.
        btnTestPrint.addActionListener(e -> {
            String printName = cbxSelectPrinter.getSelectItemStringValue();
            String printWidth = cbxPrintWidth.getSelectItemStringValue();
            String heightText = tfdHeight.getText();
            // Copies: a positive number is used as is, while empty text or a value of 0 or less
            // becomes 1. Example: "3"→3, "0"→1, ""→1.
            Integer printNum = (Utils.isNotEmpty(tfdPrintNum.getText())) ? Utils.parseInteger(tfdPrintNum.getText()).compareTo(Utils.ZERO) == 1 ? Utils.parseInteger(tfdPrintNum.getText()) : Utils.ONE : Utils.ONE;
            // An empty left/right offset counts as 0.
            Integer offset = (Utils.isNotEmpty(tfdOffset.getText())) ? Utils.parseInteger(tfdOffset.getText()) : Utils.ZERO;
            if (0 == cmbPrinterType.getSelectedIndex()) {
                // Receipt type prints the "print1" test layout with the selected width, copies,
                // offset and tail feed.
                Print.testPrint("print1", printName, printWidth, printNum, offset, Utils.parseInteger(tfdTailWalking.getText()), false, true);
            } else if (2 == cmbPrinterType.getSelectedIndex() || 4 == cmbPrinterType.getSelectedIndex()) {

                // Direction comes from the rotation option value, 0 to 3.
                Integer direction = cbxPrintDirection.getSelectedItem().getIntValue();
                JSONObject labelContent = Print.testLabelContent();
                // Default sample content and print settings, used as they are when no template is
                // chosen.
                JSONObject printSet = Print.testLabelPrintSet();
                //获取模版样式
                JOption selectedItem = cmbLabelType.getSelectedItem();
                String widthText = tfdWidth.getText();
                // A non-zero option value is a template id: that template's stored width, height
                // and JSON content replace the field values and the default test settings, while
                // the placeholder value 0 keeps the defaults.
                if (selectedItem.getIntValue() != 0) {
                    PrintStyleTemplate printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(selectedItem.getIntValue());
                    if (printStyleTemplate != null) {
                        heightText = String.valueOf(printStyleTemplate.getTemplateHeight());
                        widthText = String.valueOf(printStyleTemplate.getTemplateWidth());
                        String templateContent = printStyleTemplate.getTemplateContent();
                        printSet = JSON.parseObject(templateContent);
                    }
                }
                // Both keys are set after the possible template swap, so they apply to whichever
                // settings object is used.
                printSet.put("isDrawing", false);
                printSet.put("paperName", "测试页");
                // Label test prints one copy; offsets are parsed as BigDecimal from the left/right
                // and up/down fields.
                Print.labelTestPrint(printName, widthText, heightText, labelContent, printSet, Utils.ONE, Utils.parseBigDecimal(tfdOffset.getText()),
                        Utils.parseBigDecimal(tfdOffsetUp.getText()), direction);
            } else if (3 == cmbPrinterType.getSelectedIndex()) {
                // Online-shop type uses the "print11" test layout and passes false as its last
                // flag, where the receipt branch passes true.
                Print.testPrint("print11", printName, printWidth, printNum, offset, Utils.parseInteger(tfdTailWalking.getText()), false, false);
            } else if (1 == cmbPrinterType.getSelectedIndex()) {
                // Document type builds a temporary model with only the printer name, offsets and
                // tail feed and hands it to Printer.testPrinter; an empty up/down offset becomes
                // 0.
                PrinterSettingModel settingModel = new PrinterSettingModel();
                settingModel.setPrintName(printName);
                settingModel.setShiftUp(Utils.isNotEmpty(tfdOffsetUp.getText()) ? Utils.parseInteger(tfdOffsetUp.getText()) : Utils.ZERO);
                settingModel.setShift(offset);
                settingModel.setTailWalking(Utils.parseInteger(tfdTailWalking.getText()));
                final ServiceResult<Integer> result = Printer.testPrinter(settingModel);
                // On failure the returned message is shown and the handler returns before the
                // check-printer prompt.
                if (result.isFailure()) {
                    MessageDialog.show(result.getMsg());
                    return;
                }
            } else {
                // Any other type index goes to Print.testPrintInvoice with "print2": a height of 0
                // or less becomes 140, and the mode argument is 0 for continuous and 1 for page
                // printing, the same codes Confirm saves.
                Integer height = Utils.parseInteger(heightText);
                boolean conPrintSelected = rdBtnConPrint.isSelected();
                Print.testPrintInvoice(printName, printWidth, printNum, offset, Utils.parseInteger(tfdTailWalking.getText()), "print2"
                        , false, (height.compareTo(Utils.ZERO) == 1) ? height : 140, conPrintSelected ? Utils.ZERO : Utils.ONE);
            }
            // Shown after every branch that did not return early.
            MessageDialog.show("请检查打印机是否打印");
        });

        // Closes without saving; the stored settings stay as they were.
        btnCancel.addActionListener(e -> {
            dispose();
        });

        // Validates and saves: collects the nicknames of the other printers, rejects an empty or
        // duplicate name, builds a fresh model from the fields, appends it to printerSettingModels
        // and writes the whole list as JSON. Keeping the original nickname passes because the
        // edited entry was removed from the list earlier.
        btnConfirm.addActionListener(e -> {
            List<String> printNames = new ArrayList<>();
            for (PrinterSettingModel printerSettingModel : printerSettingModels) {
                printNames.add(printerSettingModel.getPrintNickname());
            }
            String nickName = tfdNickname.getText();
            // An empty nickname stops the save with a message and leaves the dialog open.
            if (Utils.isEmpty(nickName)) {
                MessageDialog.show("打印机名称必填项未填写！");
                return;
            }

            // A nickname used by another printer is refused, so nicknames stay unique within the
            // saved list.
            if (printNames.contains(nickName)) {
                MessageDialog.show("打印机名称名称已存在！");
                return;
            }
            // Same copies rule as the Test handler: only a positive value is kept, otherwise 1.
            Integer printNum = (Utils.isNotEmpty(tfdPrintNum.getText())) ? Utils.parseInteger(tfdPrintNum.getText()).compareTo(Utils.ZERO) == 1 ? Utils.parseInteger(tfdPrintNum.getText()) : Utils.ONE : Utils.ONE;
            Integer offset = (Utils.isNotEmpty(tfdOffset.getText())) ? Utils.parseInteger(tfdOffset.getText()) : Utils.ZERO;
            PrinterSettingModel settingModel = new PrinterSettingModel();
            settingModel.setNumber(printNum);
            settingModel.setPrintName(cbxSelectPrinter.getSelectItemStringValue());
            settingModel.setPrintNickname(nickName);
            settingModel.setShift(offset);
            // Continuous printing is saved as Utils.ZERO and page printing as Utils.ONE, matching
            // the check made when a model is loaded.
            settingModel.setPrintConType(rdBtnConPrint.isSelected() ? Utils.ZERO : Utils.ONE);
            //打印机打印类型
            Integer printType = cmbPrinterType.getSelectedIndex();
            settingModel.setPrintBarcode(btnIsBarcodeScalesPrint.isON());
            settingModel.setPrintType(printType);
            // Label types take the width from the width text field and save the selected template
            // id; other types take the width combo value, such as "80" or "A4".
            if (2 == printType || 4 == printType) {
                settingModel.setWidth(tfdWidth.getText());
                Integer labelId = cmbLabelType.getSelectedItem().getIntValue();
                settingModel.setLabelId(labelId);
            } else {
                settingModel.setWidth(cbxPrintWidth.getSelectItemStringValue());
            }

            // Height, direction, tail feed and up/down offset are saved for every type, including
            // values whose fields are hidden for that type.
            Integer height = Utils.parseInteger(tfdHeight.getText());
            settingModel.setHeight(height);
            settingModel.setPrintDirection(cbxPrintDirection.getSelectedItem().getIntValue());
            settingModel.setTailWalking(Utils.parseInteger(tfdTailWalking.getText()));
            settingModel.setShiftUp(Utils.parseInteger(tfdOffsetUp.getText()));
            printerSettingModels.add(settingModel);
            // The serialized list replaces the stored printer settings; the dialog is disposed
            // before the settings panel reloads.
            ConfigProperties.addPrinterSetting(JSON.toJSONString(printerSettingModels));
            MessageDialog.show("编辑打印机成功！");
            dispose();
            // Reloading the panel lets the printer list there show the saved changes.
            PrinterSettingPanel.getInstance().loadPrinter();
        });

        // Saves the list without the edited entry, which removes that printer from the stored
        // settings, then closes the dialog and reloads the panel; no confirmation is asked.
        btnDeleted.addActionListener(e -> {
            ConfigProperties.addPrinterSetting(JSON.toJSONString(printerSettingModels));
            dispose();
            PrinterSettingPanel.getInstance().loadPrinter();
        });

        // Horizontal layout: a column of labels, an 18 px gap, then a column of 180 px fields,
        // with the printer combo at 280 px beside the 80 px Test button and the Delete, Confirm
        // and Cancel buttons in a right-aligned row.
        final GroupLayout panelCententLayout = new GroupLayout(panelCentent);
        panelCentent.setLayout(panelCententLayout);
        panelCententLayout.setHorizontalGroup(
                panelCententLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                panelCententLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(lblSelectPrinter)
                                                        .addComponent(lblPrintType)
                                                        .addComponent(lblNickname)
                                                        .addComponent(lblLabelType)
                                                        .addComponent(lblBarcodeScalesPrint)
                                                        .addComponent(lblPrintWidth)
                                                        .addComponent(lblOffset)
                                                        .addComponent(lblOffsetUp)
                                                        .addComponent(lblPrintNum)
                                                        .addComponent(lblTailWalking)
                                                        .addComponent(lblPrintDirection)
                                                        .addComponent(lblWidth)
                                                        .addComponent(lblPrintConType)
                                                        .addComponent(lblHeight)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(tfdWidth, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(tfdTailWalking, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(tfdPrintNum, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(tfdOffset, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(tfdOffsetUp, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cmbLabelType, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnIsBarcodeScalesPrint, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cbxPrintWidth, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(cbxPrintDirection, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(tfdNickname, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        .addGroup(
                                                                panelCententLayout.createSequentialGroup()
                                                                        .addComponent(cbxSelectPrinter, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                                                                        .addGap(18, 18, 18)
                                                                        .addComponent(btnTestPrint, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                        .addGroup(
                                                                panelCententLayout.createSequentialGroup()
                                                                        .addComponent(tfdHeight, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                                        .addGap(18, 18, 18)
                                                                        .addComponent(lblWidthUnit)
                                                        )
                                                        .addGroup(
                                                                panelCententLayout.createSequentialGroup()
                                                                        .addComponent(rdBtnConPrint, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                        .addGap(18, 18, 18)
                                                                        .addComponent(rdBtnPagePrint, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                        .addGroup(
                                                                panelCententLayout.createSequentialGroup()
                                                                        .addComponent(cmbPrinterType, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                                        )
                                        )
                                        .addContainerGap(14, Short.MAX_VALUE)
                        )
                        .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                panelCententLayout.createSequentialGroup()
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnDeleted, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addContainerGap()
                        )
        );
        // Vertical layout: one baseline-aligned row per label and field, 35 px high with 18 px
        // gaps between many rows. GroupLayout skips invisible components by default, so rows
        // hidden for the current type take no space.
        panelCententLayout.setVerticalGroup(
                panelCententLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                panelCententLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblNickname)
                                                        .addComponent(tfdNickname, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPrintType)
                                                        .addComponent(cmbPrinterType, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblSelectPrinter)
                                                        .addComponent(cbxSelectPrinter, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(btnTestPrint, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPrintWidth)
                                                        .addComponent(cbxPrintWidth, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblLabelType)
                                                        .addComponent(cmbLabelType, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblWidth)
                                                        .addComponent(tfdWidth, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblHeight)
                                                        .addComponent(tfdHeight, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(lblWidthUnit, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)

                                        )
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPrintConType)
                                                        .addComponent(rdBtnConPrint, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(rdBtnPagePrint, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblOffset)
                                                        .addComponent(tfdOffset, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblOffsetUp)
                                                        .addComponent(tfdOffsetUp, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPrintNum)
                                                        .addComponent(tfdPrintNum, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblPrintDirection)
                                                        .addComponent(cbxPrintDirection, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblTailWalking)
                                                        .addComponent(tfdTailWalking, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lblBarcodeScalesPrint)
                                                        .addComponent(btnIsBarcodeScalesPrint, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                        .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                        .addComponent(btnDeleted, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addContainerGap(40, Short.MAX_VALUE)
                        )
        );

        // Fixed preferred size for the whole form, 530 by 540 pixels.
        panelCentent.setPreferredSize(new Dimension(530, 540));

        return panelCentent;
    }

    /**
     * true shows the receipt-style rows (width combo, copies, tail feed) and hides the label rows
     * (size, up/down offset, direction, label style, barcode-scale toggle); false does the
     * reverse. The print-mode radios and unit label are hidden either way, and for label types the
     * width and height rows are hidden again, leaving direction, style, toggle and offsets. It
     * reads cmbPrinterType, so the type must already be selected when it is called.
     */
    private void setComponentVisible(Boolean isVisible) {
        lblPrintWidth.setVisible(isVisible);
        cbxPrintWidth.setVisible(isVisible);
        lblPrintNum.setVisible(isVisible);
        lblTailWalking.setVisible(isVisible);
        tfdTailWalking.setVisible(isVisible);
        tfdPrintNum.setVisible(isVisible);

        lblWidth.setVisible(!isVisible);
        lblHeight.setVisible(!isVisible);
        lblOffsetUp.setVisible(!isVisible);
        tfdWidth.setVisible(!isVisible);
        tfdHeight.setVisible(!isVisible);
        tfdOffsetUp.setVisible(!isVisible);
        lblPrintDirection.setVisible(!isVisible);
        cbxPrintDirection.setVisible(!isVisible);
        lblLabelType.setVisible(!isVisible);
        cmbLabelType.setVisible(!isVisible);
        lblBarcodeScalesPrint.setVisible(!isVisible);
        btnIsBarcodeScalesPrint.setVisible(!isVisible);
        lblPrintConType.setVisible(false);
        rdBtnConPrint.setVisible(false);
        rdBtnPagePrint.setVisible(false);
        lblWidthUnit.setVisible(false);
        if (2 == cmbPrinterType.getSelectedIndex() || 4 == cmbPrinterType.getSelectedIndex()) {
            lblWidth.setVisible(false);
            lblHeight.setVisible(false);
            tfdWidth.setVisible(false);
            tfdHeight.setVisible(false);
        }
    }

    /**
     * Hides the height row, unit label and print-mode radios; the parameter is set to false before
     * use, so each call hides them whatever value is passed.
     */
    private void setRdBtnPrintVisible(Boolean isVisible) {
        isVisible = false;
        lblHeight.setVisible(isVisible);
        tfdHeight.setVisible(isVisible);
        lblPrintConType.setVisible(isVisible);
        rdBtnPagePrint.setVisible(isVisible);
        rdBtnConPrint.setVisible(isVisible);
        lblWidthUnit.setVisible(isVisible);
    }
}

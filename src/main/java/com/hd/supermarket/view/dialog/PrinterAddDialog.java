/*
 * Builds and runs the Swing dialog that registers a new printer: it collects a nickname, printer
 * type, system print service and layout settings, lets the user send a test job, and appends the
 * result to the stored printer settings. The printer-type combo drives everything: its selected
 * index (0 to 4) picks which width options fill the width combo, which rows setComponentVisible
 * and setRdBtnPrintVisible show or hide, which Print or Printer test call runs, and which fields
 * go into the saved PrinterSettingModel. The list of existing settings is read once when the panel
 * is built. The confirm handler checks new nicknames against it, appends the new entry, and writes
 * the whole list back as JSON. The printer settings panel then reloads.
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
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JRadioButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.PrinterSettingPanel;

import java.awt.Component;
import java.awt.Font;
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
 * 新增打印机
 */
public class PrinterAddDialog extends JBaseDialog {

    private JButton btnTestPrint;
    /**
     * Holds the paper width choices. Its model is swapped by the printer-type listener, and its
     * string value (for example "58" or "A4") is saved as the width for every type except 2 and 4.
     */
    private JComboBox<JOption> cbxPrintWidth;
    private JComboBox<JOption> cbxSeletctPrinter;
    private JComboBox<JOption> cbxPrintDirection;
    private JPanel panelCentent;
    private JTextField tfdNickname;
    private JTextField tfdOffset;
    private JTextField tfdOffsetUp;
    private JTextField tfdPrintNum;
    private JTextField tfdTailWalking;
    private JTextField tfdWidth;
    private JTextField tfdHeight;
    /**
     * The selected index of this combo, not its text, is the printer type code used by the
     * visibility rules, the test button and the saved setting.
     */
    private JComboBox<JOption> cmbPrinterType;
    /**
     * Paired with rdBtnPagePrint in one ButtonGroup. Its state becomes the connection type, saved
     * as 0 when selected and 1 otherwise.
     */
    private JRadioButton rdBtnConPrint;
    private JRadioButton rdBtnPagePrint;
    private JLabel lblPrintWidth;
    private JLabel lblWidth;
    private JLabel lblHeight;
    private JLabel lblOffsetUp;
    private JLabel lblPrintDirection;
    private JLabel lblPrintNum;
    private JLabel lblTailWalking;
    private JLabel lblPrintConType;
    private JLabel lblWidthUnit;
    private JLabel lblLabelType;
    /**
     * Holds the label templates. The option's int value is a template primary key, or 0 for the
     * placeholder shown when no template exists.
     */
    private JComboBox<JOption> cmbLabelType;
    private JLabel lblBarcodeScalesPrint;
    /**
     * Marks whether the printer prints barcode-scale items. It starts off, and its isON state is
     * saved as printBarcode.
     */
    private JToggleButton btnIsBarcodeScalesPrint;

    private static String printeradd = null;
    private static String nickname = null;
    private static String selectPrinter = null;
    private static String printWidth = null;
    private static String offset = null;
    private static String printNum = null;
    private static String tailWalking = null;

    protected PrinterAddDialog() {
        super("添加打印机");
        super.initComponents();
    }

    /**
     * Constructing the dialog is all this does. The instance is not kept, so each call opens a
     * fresh dialog with freshly read settings.
     */
    public static void loadDialog() {
        new PrinterAddDialog();
    }

    /**
     * Creates every control, fills the option models, wires the listeners for printer type, width,
     * test and confirm, and lays everything out in one GroupLayout panel. The printer-type and
     * confirm listeners close over local option arrays and the printerSettingModels list, so those
     * live as long as the dialog does.
     */
    @Override
    protected Component contentPanel() {
        panelCentent = new JPanel();
        JLabel lblNickname = new JLabel();
        JLabel lblSelectPrinter = new JLabel();
        lblPrintWidth = new JLabel();
        JLabel lblOffset = new JLabel();
        lblOffsetUp = new JLabel();
        lblPrintNum = new JLabel();
        lblTailWalking = new JLabel();
        lblPrintConType = new JLabel();
        JLabel lblPrintType = new JLabel();
        lblPrintDirection = new JLabel();
        lblWidth = new JLabel();
        lblHeight = new JLabel();
        lblWidthUnit = new JLabel();
        tfdNickname = new JTextField();
        tfdOffset = new JTextField();
        tfdOffsetUp = new JTextField();
        tfdPrintNum = new JTextField();
        tfdTailWalking = new JTextField();
        tfdWidth = new JTextField();
        tfdHeight = new JTextField();
        cbxSeletctPrinter = new JComboBox<>();
        cbxPrintDirection = new JComboBox<>();
        cbxPrintWidth = new JComboBox<>();
        btnTestPrint = new JButton();
        ButtonGroup printGroup = new ButtonGroup();
        cmbPrinterType = new JComboBox<>();
        rdBtnPagePrint = new JRadioButton();
        rdBtnConPrint = new JRadioButton();
        lblLabelType = new JLabel();
        lblBarcodeScalesPrint = new JLabel();
        cmbLabelType = new JComboBox<>();
        btnIsBarcodeScalesPrint = new JToggleButton();
        // The barcode toggle starts off, so a printer is saved with printBarcode false unless the
        // user switches it on.
        btnIsBarcodeScalesPrint.setStatus(false);


        // Read once per dialog. The nickname list built from it is both the seed for the default
        // name and the duplicate check on confirm, and this same list object is extended and
        // written back on confirm.
        List<PrinterSettingModel> printerSettingModels = ConfigProperties.getPrinterSetting();
        List<String> printNames = new ArrayList<>();
        for (PrinterSettingModel printerSettingModel : printerSettingModels) {
            printNames.add(printerSettingModel.getPrintNickname());
        }

        /* 打印类型 */
        lblPrintType.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblPrintType.setText("打印类型:");
        /* 名称 */
        lblNickname.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblNickname.setText("名    称:");
        /* 选择打印机 */
        lblSelectPrinter.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblSelectPrinter.setText("选择打印机:");

        /* 打印宽度 */
        lblPrintWidth.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblPrintWidth.setText("打印宽度:");

        /* 标签样式 */
        lblLabelType.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblLabelType.setText("标签样式:");

        /* 条码秤商品 */
        lblBarcodeScalesPrint.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblBarcodeScalesPrint.setText("条码秤商品:");


        lblOffset.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblOffset.setText("左右偏移:");
        lblOffsetUp.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblOffsetUp.setText("上小偏移:");
        lblPrintNum.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblPrintNum.setText("打印份数:");

        lblTailWalking.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblTailWalking.setText("尾    走:");

        lblWidth.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblWidth.setText("打印宽度:");
        lblHeight.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblHeight.setText("打印高度:");

        lblPrintDirection.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblPrintDirection.setText("打印方向:");

        lblPrintConType.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblPrintConType.setText("标签样式:");

        // Only templates whose printStyle equals 2 are offered as label styles. If none match, a
        // single placeholder option with id 0 stands in. The save and test paths read the selected
        // option's int value as the template id.
        Example example = new Example(PrintStyleTemplate.class);
        example.and().andEqualTo("printStyle", 2);
        List<PrintStyleTemplate> printStyleTemplates = GetSqlite.getInstance().getPrintStyleTemplateService().selectByExample(example);

        // Each template becomes an option labeled with its name, carrying its id as the int value
        // that the test and save paths read back.
        if (Utils.isNotEmpty(printStyleTemplates)) {
            JOption[] styleOption = printStyleTemplates.stream().map(o -> new JOption(o.getTemplateName(), o.getId())).toArray(JOption[]::new);
            cmbLabelType.setModel(styleOption);
        } else {
            JOption[] styleOption = {new JOption("还未设置标签样式", Utils.ZERO)};
            cmbLabelType.setModel(styleOption);

        }

        /* MM */
        lblWidthUnit.setFont(new Font("宋体", 0, 20)); // NOI18N
        lblWidthUnit.setText("MM");

        // The position in this array is the printer type code: 0 and 3 take a width combo, 1 hides
        // width and direction rows, 2 and 4 are label types that use templates, offsets and
        // direction.
        String[] printerType = {"小票", "单据", "标签", "网店", "称重标签"};

        cmbPrinterType.setModel(Arrays.asList(printerType).stream().map(p -> new JOption(p)).toArray(JOption[]::new));

        /* 连续打印 */
        rdBtnConPrint.setText("连续打印");
        /* 分页打印 */
        rdBtnPagePrint.setText("分页打印");

        rdBtnConPrint.setFocusPainted(false);
        rdBtnPagePrint.setFocusPainted(false);

        rdBtnConPrint.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);
        rdBtnPagePrint.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);



        // The ButtonGroup keeps exactly one of the two radio buttons selected, so "not continuous"
        // always means page mode.
        printGroup.add(rdBtnPagePrint);
        printGroup.add(rdBtnConPrint);
        // 默认连续打印
        rdBtnConPrint.setSelected(true);

        /* 默认使用递增数字 */
        tfdNickname.setFont(FontConfig.basicFont);
        // Proposes a nickname derived from the existing nicknames. For example, with nicknames
        // already taken, Utils.nextPrintName picks a value from that list, and the confirm handler
        // still rejects any name already present.
        tfdNickname.setText(Utils.nextPrintName(printNames));
        tfdOffset.setFont(FontConfig.basicFont);
        tfdOffset.setText("0");
        tfdOffsetUp.setFont(FontConfig.basicFont);
        tfdOffsetUp.setText("0");
        tfdPrintNum.setFont(FontConfig.basicFont);
        tfdPrintNum.setText("1");
        tfdTailWalking.setFont(FontConfig.basicFont);
        tfdTailWalking.setText("0");
        tfdWidth.setFont(FontConfig.basicFont);
        tfdWidth.setText("30");
        tfdHeight.setFont(FontConfig.basicFont);
        tfdHeight.setText("20");

        cbxSeletctPrinter.setFont(FontConfig.memberRegistrationPageMinFont);
        // Lists the print services installed on this machine, so the selection is the system
        // printer name that test and save both pass on as printName. If no service exists, the
        // combo is empty.
        cbxSeletctPrinter.setModel(Stream.of(PrinterJob.lookupPrintServices()).map(p -> new JOption(p.getName())).toArray(JOption[]::new));

        cbxPrintWidth.setFont(FontConfig.memberRegistrationPageFont);

//        绑定不同的宽度
        JOption[] jOptions = new JOption[4];
        JOption[] jOptions2 = new JOption[4];
        JOption[] jOptions3 = new JOption[3];
        JOption[] jOptions4 = new JOption[4];


        JOption jOption1 = new JOption("58mm", "58");
        JOption jOption2 = new JOption("76mm", "76");
        JOption jOption3 = new JOption("80mm", "80");
        JOption jOption11 = new JOption("110mm", "110");
        jOptions[0] = jOption1;
        jOptions[1] = jOption2;
        jOptions[2] = jOption3;
        jOptions[3] = jOption11;
        cbxPrintWidth.setModel(jOptions);


        JOption jOption9 = new JOption("80mm", "80");
        JOption jOption4 = new JOption("110mm", "110");
        // This option's value is the non-numeric string "A4". Width is saved as text, so it is
        // stored unchanged rather than as millimetres.
        JOption jOption5 = new JOption("A4宽度", "A4");
        JOption jOption10 = new JOption("210", "210");

        jOptions2[0] = jOption9;
        jOptions2[1] = jOption4;
        jOptions2[2] = jOption5;
        jOptions2[3] = jOption10;

        // Direction values are 0, 1 and 2. The default index 1 selects 正常, so a label printer
        // saved without touching the combo gets direction 1.
        JOption jOption6 = new JOption("顺时针90°", "0");
        JOption jOption7 = new JOption("正常", "1");
        JOption jOption8 = new JOption("逆时针90°", "2");
        jOptions3[0] = jOption6;
        jOptions3[1] = jOption7;
        jOptions3[2] = jOption8;
        cbxPrintDirection.setModel(jOptions3);
        cbxPrintDirection.setSelectedIndex(1);


        // Reuses the 58, 76 and 80 mm option objects from jOptions plus the A4 option, so the type
        // 3 list differs from type 0 only in its last entry.
        jOptions4[0] = jOption1;
        jOptions4[1] = jOption2;
        jOptions4[2] = jOption3;
        jOptions4[3] = jOption5;


        // Both branches hide the same rows, because setRdBtnPrintVisible ignores its argument. Any
        // of the six known width values hides the height row, the MM unit and the connection-type
        // radios. Other values, such as the direction codes "0" to "2" loaded for label types,
        // leave visibility unchanged.
        cbxPrintWidth.addActionListener(e -> {

            boolean is210 = "210".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is58 = "58".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is76 = "76".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is80 = "80".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean is110 = "110".equals(cbxPrintWidth.getSelectItemStringValue());
            boolean isA4 = "A4".equals(cbxPrintWidth.getSelectItemStringValue());


            //隐藏连续还是分页打印
            if (is210) {
                setRdBtnPrintVisible(false);
            } else if (is58 || is76 || is80 || is110 || isA4) {
                setRdBtnPrintVisible(false);
            }
        });

        // Keys on the selected index rather than the event's state, so repeated events for one
        // change give the same result. Each branch swaps the width model and then applies
        // setComponentVisible, whose own type 2/4 check reads this same index.
        cmbPrinterType.addItemListener(e -> {

            JComboBox source = (JComboBox) e.getSource();
            int stateChange = source.getSelectedIndex();
            if (0 == stateChange) {
                cbxPrintWidth.setModel(jOptions);
                setComponentVisible(true);

            } else if (1 == stateChange) {
                cbxPrintWidth.setModel(jOptions2);
                setComponentVisible(true);
                lblPrintWidth.setVisible(false);
                cbxPrintWidth.setVisible(false);
                lblWidth.setVisible(false);
                lblHeight.setVisible(false);
                lblPrintDirection.setVisible(false);

            } else if (2 == stateChange || 4 == stateChange) {
                cbxPrintWidth.setModel(jOptions3);
                setComponentVisible(false);
            } else if (3 == stateChange) {
                cbxPrintWidth.setModel(jOptions4);
                setComponentVisible(true);
            }
        });

        // Applies the layout for the first printer type before the dialog appears, which also
        // hides the radio buttons and MM label that every control starts visible with.
        setComponentVisible(true);


        btnTestPrint.setFont(FontConfig.basicFont);
        btnTestPrint.setText("测试");
        btnTestPrint.setBackground(ColorConfig.COMMON_GREEN);
        btnTestPrint.setForeground(ColorConfig.BORDER_COLOR);

        // Reads the current form without saving anything and sends a test job through a different
        // printing path per printer type. Every branch but a failed type 1 test ends with the
        // prompt to check the printer.
        btnTestPrint.addActionListener(e -> {
            String printName = cbxSeletctPrinter.getSelectItemStringValue();
            String printWidth = cbxPrintWidth.getSelectItemStringValue();
            String heightText = tfdHeight.getText();
            Integer height = Utils.parseInteger(heightText);

            // Print count falls back to 1 when the field is empty or not greater than zero. For
            // example, "3" gives 3, while "0" and "" both give 1.
            Integer printNum = Utils.isNotEmpty(tfdPrintNum.getText())?
                    Utils.parseInteger(tfdPrintNum.getText()).compareTo(Utils.ZERO) == 1 ?
                    Utils.parseInteger(tfdPrintNum.getText()):Utils.ONE:Utils.ONE;
            // An empty left/right offset becomes 0. Otherwise the text is parsed as is, so
            // negative offsets pass through.
            Integer offset = Utils.isNotEmpty(tfdOffset.getText())?Utils.parseInteger(tfdOffset.getText()):Utils.ZERO;

            // Types 0 and 3 differ only in the template key ("print1" or "print11") and the final
            // flag passed to Print.testPrint.
            if (0 == cmbPrinterType.getSelectedIndex()) {
                Print.testPrint("print1", printName, printWidth,printNum,offset,Utils.parseInteger(tfdTailWalking.getText()),false,true);
            } else if (2 == cmbPrinterType.getSelectedIndex() || 4 == cmbPrinterType.getSelectedIndex()) {
                // Label test pages start from built-in sample content and print settings. A chosen
                // template then replaces the print set and the width and height, so the hidden
                // width and height fields only matter when no template is found.
                Integer direction = cbxPrintDirection.getSelectedItem().getIntValue();
                JSONObject testLabelContent = Print.testLabelContent();
                testLabelContent.put("isDrawing", false);
                testLabelContent.put("paperName", "测试页");
                JSONObject testLabelPrintSet = Print.testLabelPrintSet();

                JOption selectedItem = cmbLabelType.getSelectedItem();

                String widthText = tfdWidth.getText();
                // Id 0 is the placeholder option, so no lookup runs. A template id that no longer
                // exists also leaves the defaults in place.
                if (selectedItem.getIntValue() != 0) {
                    PrintStyleTemplate printStyleTemplate = GetSqlite.getInstance().getPrintStyleTemplateService().selectByPrimaryKey(selectedItem.getIntValue());
                    if (printStyleTemplate != null) {
                        heightText = String.valueOf(printStyleTemplate.getTemplateHeight());
                        widthText = String.valueOf(printStyleTemplate.getTemplateWidth());
                        String templateContent = printStyleTemplate.getTemplateContent();
                        testLabelPrintSet = JSON.parseObject(templateContent);
                    }
                }
                // Prints one copy regardless of the print-count field. The offsets go as
                // BigDecimal values parsed straight from the two offset fields.
                Print.labelTestPrint(printName, widthText, heightText, testLabelContent, testLabelPrintSet, Utils.ONE, Utils.parseBigDecimal(tfdOffset.getText()), Utils.parseBigDecimal(tfdOffsetUp.getText()), direction);
            } else if (3 == cmbPrinterType.getSelectedIndex()) {
                Print.testPrint("print11", printName, printWidth,printNum,offset,Utils.parseInteger(tfdTailWalking.getText()),false,false);
            } else if (1 == cmbPrinterType.getSelectedIndex()) {
                // Type 1 tests through Printer.testPrinter with only printer name, both offsets
                // and tail walking. An empty upper offset counts as 0.
                PrinterSettingModel printerSettingModel = new PrinterSettingModel();
                printerSettingModel.setPrintName(printName);
                printerSettingModel.setShiftUp(Utils.isNotEmpty(tfdOffsetUp.getText())?Utils.parseInteger(tfdOffsetUp.getText()):Utils.ZERO);
                printerSettingModel.setShift(offset);
                printerSettingModel.setTailWalking(Utils.parseInteger(tfdTailWalking.getText()));
                ServiceResult<Integer> serviceResult = Printer.testPrinter(printerSettingModel);
                // On failure the service message is shown and the handler returns, so the user is
                // not asked to check the printer.
                if (serviceResult.isFailure()) {
                    MessageDialog.show(serviceResult.getMsg());
                    return;
                }
            } else {
                // Reached only when the selected type index is none of 0 to 4. A height that is
                // not greater than zero falls back to 140, and continuous mode maps to 0 and page
                // mode to 1.
                boolean isPrintConTypeContin = rdBtnConPrint.isSelected();
                Print.testPrintInvoice(printName, printWidth,
                        printNum, offset, Utils.parseInteger(tfdTailWalking.getText()), "print31", false, height.compareTo(Utils.ZERO)!=1?140:height, isPrintConTypeContin?Utils.ZERO:Utils.ONE);
            }


            MessageDialog.show("请检查打印机是否打印");

        });

        // Validates the nickname, builds a PrinterSettingModel from the form, appends it to the
        // list read at build time, saves the whole list, then closes the dialog and refreshes the
        // printer settings panel.
        btnConfirm.addActionListener(e -> {
            String nickName = tfdNickname.getText();
            // An empty nickname stops the save before anything is written.
            if (Utils.isEmpty(nickName)) {
                MessageDialog.show("打印机名称必填项未填写！");
                return;
            } else if (printNames.contains(nickName)) {
                MessageDialog.show("打印机名称名称已存在！");
                return;

            }

            // Same print-count rule as the test button. An empty or non-positive entry is saved as
            // 1.
            Integer printNum = Utils.isNotEmpty(tfdPrintNum.getText())?
                    Utils.parseInteger(tfdPrintNum.getText()).compareTo(Utils.ZERO) == 1 ?
                            Utils.parseInteger(tfdPrintNum.getText()):Utils.ONE:Utils.ONE;

            Integer offset = Utils.isNotEmpty(tfdOffset.getText())?Utils.parseInteger(tfdOffset.getText()):Utils.ZERO;

            PrinterSettingModel printerSettingModel = new PrinterSettingModel();
            printerSettingModel.setNumber(printNum);
            printerSettingModel.setPrintName(cbxSeletctPrinter.getSelectItemStringValue());
            printerSettingModel.setPrintNickname(nickName);
            printerSettingModel.setShift(offset);
            // The radio buttons are never shown again once hidden, so the default continuous
            // selection normally saves 0 here.
            printerSettingModel.setPrintConType(rdBtnConPrint.isSelected()? Utils.ZERO:Utils.ONE);
            int printType = cmbPrinterType.getSelectedIndex();
            printerSettingModel.setPrintType(printType);
            // Label types save the width text field, which is hidden and keeps its default "30",
            // and the chosen template id (0 for the placeholder). Other types save the width
            // combo's string value instead and no label id.
            if (2 == printType || 4 == printType) {
                printerSettingModel.setWidth(tfdWidth.getText());
                Integer labelId = cmbLabelType.getSelectedItem().getIntValue();
                printerSettingModel.setLabelId(labelId);
            } else {
                printerSettingModel.setWidth(cbxPrintWidth.getSelectItemStringValue());
            }
            // Height, upper offset and tail walking are parsed directly, without the empty-to-zero
            // fallback the test path uses for the upper offset.
            Integer height = Utils.parseInteger(tfdHeight.getText());
            printerSettingModel.setShiftUp(Utils.parseInteger(tfdOffsetUp.getText()));
            printerSettingModel.setHeight(height);
            printerSettingModel.setTailWalking(Utils.parseInteger(tfdTailWalking.getText()));
            // Direction is saved for every type, so non-label printers store the combo's default 1
            // even though the row is hidden for them.
            printerSettingModel.setPrintDirection(cbxPrintDirection.getSelectedItem().getIntValue());
            printerSettingModel.setPrintBarcode(btnIsBarcodeScalesPrint.isON());
            // The new entry goes at the end of the existing list, and the full list is serialized
            // to JSON and handed to ConfigProperties in one call.
            printerSettingModels.add(printerSettingModel);
            ConfigProperties.addPrinterSetting(JSON.toJSONString(printerSettingModels));

            MessageDialog.show("添加打印机成功！");
            // The dialog is disposed before the settings panel reloads, so the panel reads the
            // settings after they have been written.
            super.dispose();

            PrinterSettingPanel.getInstance().loadPrinter();
        });


        // Horizontally there are two columns: every label in one leading-aligned column, then
        // after an 18 pixel gap the controls. Most controls are 180 pixels wide, the printer combo
        // is 280 wide with the 80 pixel test button beside it, and the height field carries the MM
        // label.
        GroupLayout panelCententLayout = new GroupLayout(panelCentent);
        panelCentent.setLayout(panelCententLayout);
        panelCententLayout.setHorizontalGroup(panelCententLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelCententLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblSelectPrinter)
                                .addComponent(lblNickname)
                                .addComponent(lblLabelType)
                                .addComponent(lblBarcodeScalesPrint)
                                .addComponent(lblPrintWidth)
                                .addComponent(lblOffset)
                                .addComponent(lblOffsetUp)
                                .addComponent(lblPrintNum)
                                .addComponent(lblTailWalking)
                                .addComponent(lblPrintDirection)
                                .addComponent(lblPrintType)
                                .addComponent(lblWidth)
                                .addComponent(lblPrintConType)
                                .addComponent(lblHeight))
                                .addGap(18, 18, 18)
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(panelCententLayout
                                        .createSequentialGroup()
                                        .addComponent(cmbPrinterType,
                                                GroupLayout.PREFERRED_SIZE, 180,
                                                GroupLayout.PREFERRED_SIZE))
                                .addComponent(tfdWidth, GroupLayout.PREFERRED_SIZE,
                                        180, GroupLayout.PREFERRED_SIZE)
                                .addComponent(tfdTailWalking,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(tfdPrintNum,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(tfdOffset,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(tfdOffsetUp,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(cmbLabelType,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnIsBarcodeScalesPrint,
                                        GroupLayout.PREFERRED_SIZE, 100,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPrintWidth,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbxPrintDirection,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(tfdNickname,
                                        GroupLayout.PREFERRED_SIZE, 180,
                                        GroupLayout.PREFERRED_SIZE)
                                .addGroup(panelCententLayout
                                        .createSequentialGroup()
                                        .addComponent(cbxSeletctPrinter, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(btnTestPrint,
                                                GroupLayout.PREFERRED_SIZE, 80,
                                                GroupLayout.PREFERRED_SIZE))
                                .addGroup(panelCententLayout
                                        .createSequentialGroup()
                                        .addComponent(tfdHeight,
                                                GroupLayout.PREFERRED_SIZE, 180,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(lblWidthUnit))
                                .addGroup(panelCententLayout
                                        .createSequentialGroup()
                                        .addComponent(rdBtnConPrint,
                                                GroupLayout.PREFERRED_SIZE, 120,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(rdBtnPagePrint,
                                                GroupLayout.PREFERRED_SIZE, 120,
                                                GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(14, Short.MAX_VALUE)).addGroup(
                        GroupLayout.Alignment.TRAILING, panelCententLayout
                                .createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));
        // Rows run top to bottom: nickname, type, printer, width, label style, width, height,
        // connection type, offsets, count, direction, tail walking and barcode. GroupLayout
        // honours visibility by default, so rows hidden by setComponentVisible collapse, while the
        // fixed 18 pixel gaps between them stay.
        panelCententLayout.setVerticalGroup(panelCententLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelCententLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblNickname)
                                .addComponent(tfdNickname,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout
                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPrintType)
                        .addComponent(cmbPrinterType,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout
                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblSelectPrinter)
                        .addComponent(cbxSeletctPrinter,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnTestPrint,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout
                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblPrintWidth)
                        .addComponent(cbxPrintWidth,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE))
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblLabelType)
                                .addComponent(cmbLabelType,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblWidth)
                                .addComponent(tfdWidth,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout
                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblHeight)
                        .addComponent(tfdHeight,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblWidthUnit,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE))
                        .addGroup(panelCententLayout
                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblPrintConType)
                                .addComponent(rdBtnConPrint,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE)
                                .addComponent(rdBtnPagePrint,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblOffset)
                                .addComponent(tfdOffset,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblOffsetUp)
                                .addComponent(tfdOffsetUp,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblPrintNum)
                                .addComponent(tfdPrintNum,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblPrintDirection)
                                .addComponent(cbxPrintDirection,
                                        GroupLayout.PREFERRED_SIZE, 35,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18).addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lblTailWalking)
                        .addComponent(tfdTailWalking,
                                GroupLayout.PREFERRED_SIZE, 35,
                                GroupLayout.PREFERRED_SIZE))
                        .addGroup(panelCententLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lblBarcodeScalesPrint)
                               .addComponent(btnIsBarcodeScalesPrint,
                                        GroupLayout.PREFERRED_SIZE, 22,
                                        GroupLayout.PREFERRED_SIZE))
                        .addGap(28, 28, 28)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return panelCentent;
    }

    /**
     * With true, shows the width combo, print count and tail-walking rows and hides the
     * label-printer rows (width, height, upper offset, direction, label style, barcode toggle).
     * With false, the reverse. Either way the MM label and connection-type radios are hidden.
     */
    private void setComponentVisible(Boolean visisbol) {
        lblPrintWidth.setVisible(visisbol);
        cbxPrintWidth.setVisible(visisbol);
        lblPrintNum.setVisible(visisbol);
        lblTailWalking.setVisible(visisbol);
        tfdTailWalking.setVisible(visisbol);
        tfdPrintNum.setVisible(visisbol);
        lblWidth.setVisible(!visisbol);
        lblHeight.setVisible(!visisbol);
        lblOffsetUp.setVisible(!visisbol);
        tfdWidth.setVisible(!visisbol);
        tfdHeight.setVisible(!visisbol);
        tfdOffsetUp.setVisible(!visisbol);
        lblPrintDirection.setVisible(!visisbol);
        cbxPrintDirection.setVisible(!visisbol);
        lblLabelType.setVisible(!visisbol);
        cmbLabelType.setVisible(!visisbol);
        lblBarcodeScalesPrint.setVisible(!visisbol);
        btnIsBarcodeScalesPrint.setVisible(!visisbol);
        // These four stay hidden whatever the argument. Nothing in this class makes them visible
        // again.
        lblWidthUnit.setVisible(false);
        lblPrintConType.setVisible(false);
        rdBtnPagePrint.setVisible(false);
        rdBtnConPrint.setVisible(false);
        // For label types 2 and 4, width and height are hidden even though the false argument
        // showed them. Their text fields keep their values (30 and 20 by default) and are still
        // read on save.
        if (2 == cmbPrinterType.getSelectedIndex() || 4 == cmbPrinterType.getSelectedIndex()) {
            lblWidth.setVisible(false);
            lblHeight.setVisible(false);
            tfdWidth.setVisible(false);
            tfdHeight.setVisible(false);
        }
    }

    /**
     * Hides the MM label, the height row and the connection-type radios. Its argument is replaced
     * with false first, so passing true has no effect.
     */
    private void setRdBtnPrintVisible(Boolean visisbol) {
         visisbol = false;
        lblWidthUnit.setVisible(visisbol);
        lblHeight.setVisible(visisbol);
        tfdHeight.setVisible(visisbol);
        lblPrintConType.setVisible(visisbol);
        rdBtnPagePrint.setVisible(visisbol);
        rdBtnConPrint.setVisible(visisbol);
    }
}

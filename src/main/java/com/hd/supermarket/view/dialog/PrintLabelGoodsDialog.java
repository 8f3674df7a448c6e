/*
 * Lets a user build a list of commodities and print one label per requested copy of each, using a
 * label template. The constructor stores the template, its parsed JSON content (printSet) and its
 * printer name in static fields. The goods table, the button handlers and initGoodsArray all read
 * and write these fields. Goods enter the static selectFoods list from a selection dialog, a bill
 * selection or a barcode search, and the table shows that list row for row. initGoodsArray copies
 * the layout fields into printSet and the template, then expands each commodity into repeated JSON
 * entries for preview and printing. dispose saves printer, offset and direction choices, stores or
 * clears the kept goods, and resets the static state.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.StockSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.model.dto.CompanyInfoDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.printer.PrinterSettingModel;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * 标签单打印弹框
 */
public class PrintLabelGoodsDialog extends JBaseDialog {

    public final static String COMPONENT_NAME = PrintLabelGoodsDialog.class.getSimpleName();
    /**
     * Static list shared by the table, every handler and dispose. Row i of the table is element i
     * of this list, so removals and edits by index must touch both together. Because it is static,
     * anything left here outlives a dialog unless dispose clears it.
     */
    private static List<Commodity> selectFoods = new ArrayList<>();
    //标题
    private static String titles = "商品标签打印";
    //表格列头
    private static String COLUMN_NAMES = "序号,条码,名称,销售价,会员价,打印数量";
    //打印模板
    private static PrintStyleTemplate printStyleTemplate;
    //模板内容
    private static JSONObject printSet;
    //模板对应的打印机名称
    private static String printerName;
    //编辑的列
    private static Integer editColumn = 5;
    //添加
    private JButton btnAdd;
    //删除
    private JButton btnDel;
    //删除全部
    private JButton btnDelAll;
    //选择单据
    private JButton btnSelectBills;
    //预览
    private JButton btnPreview;
    /**
     * Sends a sample label to the chosen printer with the current field values, without using the
     * goods list.
     */
    private JButton btnTest;

    /**
     * Offset, spacing and count fields. The constructor fills them from the template, and the
     * print handlers read them as text through Utils parsers at the moment of printing.
     */
    private JTextField txtLeftOffset;
    private JTextField txtTopOffset;
    private JTextField txtColumnSpacing;
    private JTextField txtColumnQty;

    private JTextField txtRowSpacing;
    private JTextField txtRowQty;
    //保留打印商品按钮
    private JToggleButton btnKeepPrintGoods;
    /**
     * Rotation choice. Each option's int value equals its index (0 to 3), so code can use
     * getSelectedIndex, getIntValue and setSelectedIndex(direction) interchangeably.
     */
    private JComboBox selectDirection;
    /**
     * Set-print toggle, written to printSet as paper.printType 1 when on and 0 when off.
     */
    private JToggleButton btnPrintType;
    //table
    private JDataTable<Commodity> contentTable;
    private JScrollPane jScrollPane1;
    //选择打印机
    private JComboBox<JOption> cbxSeletctPrinter;
    //搜索
    private JPlaceholderText txtSearch;
    /**
     * Private; instances are created only through loadDialog.
     */
    private PrintLabelGoodsDialog(PrintStyleTemplate printStyleTemplate) {
        super(titles);
        PrintLabelGoodsDialog.printStyleTemplate = printStyleTemplate;
        String templateContent = printStyleTemplate.getTemplateContent();
        // printSet is replaced only when the template content is non-empty and Utils.isJSON
        // returns 0. Otherwise it keeps its current static value.
        if(Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0){
            printSet = JSON.parseObject(templateContent);
        }
        printerName = printStyleTemplate.getPrinterName();
        // Kept goods from the last session are appended before initComponents, so they are already
        // in selectFoods when the table is built.
        if(ConfigProperties.isKeepLablePrintGoods()){
            selectFoods.addAll(ConfigProperties.getLablePrintGoods());
        }
        initComponents();

    }

    /**
     * Bottom bar, right-aligned by the stretchable leading container gap: keep-goods switch,
     * barcode search field, confirm and cancel.
     */
    @Override
    protected void initBtnPanelLayout() {
        JLabel lblKeepGoods = new JLabel("保留商品");
        //保留开关
        btnKeepPrintGoods = new JToggleButton();
        txtSearch = new JPlaceholderText("请输入条码");
        //底部按钮
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING,
                                buttonPanelLayout.createSequentialGroup()
                                        .addContainerGap(30, Short.MAX_VALUE)
                                        .addComponent(lblKeepGoods, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnKeepPrintGoods, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 30, 30)
                                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 30, 30)
                                        .addComponent(btnConfirm, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 30, 30)
                                        .addComponent(btnCancel, 80, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(30, 30, 30)
                        )
        );

        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout
                        .createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(lblKeepGoods, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnKeepPrintGoods, 22,22,22)
                                        .addComponent(txtSearch, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()));

    }

    @Override
    public void pack() {
        super.pack();
        // The saved keep flag is applied before the listener is attached, so this listener does
        // not catch any change event from the initial setStatus.
        btnKeepPrintGoods.setStatus(ConfigProperties.isKeepLablePrintGoods());
        btnKeepPrintGoods.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // On every toggle change the flag is saved to configuration as the string "true"
                // or "false", deferred onto the event queue.
                SwingUtilities.invokeLater(() -> {
                    //保留操作
                    ConfigProperties.setString(ConfigProperties.KEY_KEEP_LABLE_PRINT_GOODS, String.valueOf(btnKeepPrintGoods.isON()));
                });
            }
        });
        // Focus starts in the barcode field, so a scan followed by Enter goes straight into the
        // search handler below.
        txtSearch.requestFocusInWindow();
    }

    /**
     * Builds the controls above the table, fills them from the template and installed printers,
     * and lays them out in three control rows above a 912 by 366 table.
     */
    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();

        JLabel jLabel1 = new JLabel();
        btnAdd = new JConfirmButton();
        btnDel = new JButton();
        btnDelAll = new JButton();
        btnSelectBills = new JButton();
        jScrollPane1 = new JScrollPane();

        contentTable = new CommodityTable();
        cbxSeletctPrinter = new JComboBox<>();
        btnTest = new JButton();
        btnPreview = new JButton();
        txtLeftOffset = new JTextField();
        txtTopOffset = new JTextField();
        txtColumnSpacing = new JTextField();
        txtColumnQty = new JTextField();

        selectDirection = new JComboBox<>();
        txtRowSpacing = new JTextField();
        txtRowQty = new JTextField();

        JLabel lblLeftOffset = new JLabel();
        JLabel lblTopOffset = new JLabel();
        JLabel lblColumnSpacing = new JLabel();
        JLabel lblColumnQty = new JLabel();
        JLabel lblDirection = new JLabel();
        JLabel lblPrintType = new JLabel("套打");
        JLabel lblRowSpacing = new JLabel("行距");
        JLabel lblRowQty = new JLabel("行数");
        lblTopOffset.setText("上下偏移");
        lblLeftOffset.setText("左右偏移");
        lblColumnSpacing.setText("列距");
        lblColumnQty.setText("列数");
        lblDirection.setText("旋转");

        btnPrintType = new JToggleButton();
        // Reads printType, rowSpacing and rowQty from the template's "paper" object. If the
        // content or "paper" is missing, the exception is swallowed and the row fields stay empty
        // with the toggle untouched.
        try {
            JSONObject jsonObject = JSONObject.parseObject(printStyleTemplate.getTemplateContent());
            btnPrintType.setStatus(Utils.greaterZero(jsonObject.getJSONObject("paper").getInteger("printType")));
            BigDecimal rowSpacing = jsonObject.getJSONObject("paper").getBigDecimal("rowSpacing");
            // A spacing that is not greater than zero is shown as 0.
            if(!Utils.greaterZero(rowSpacing)){ rowSpacing = BigDecimal.ZERO;  }
            txtRowSpacing.setText(rowSpacing.toString());
            BigDecimal rowQty = jsonObject.getJSONObject("paper").getBigDecimal("rowQty");
            if(!Utils.greaterZero(rowQty)){ rowQty = BigDecimal.ZERO;  }
            // Shown as a whole number, so a stored 3.7 appears as "3".
            txtRowQty.setText(rowQty.intValue() + "");
        }catch (Exception e){ }
        // Null template values fall back to 0 for offsets and spacing, and to 1 for column count.
        txtLeftOffset.setText(printStyleTemplate.getLeftOffset() == null ? "0" : printStyleTemplate.getLeftOffset().toString());
        txtTopOffset.setText(printStyleTemplate.getTopOffset() == null ? "0" : printStyleTemplate.getTopOffset().toString());
        txtColumnSpacing.setText(printStyleTemplate.getColumnSpacing() == null ? "0" : printStyleTemplate.getColumnSpacing().toString());
        txtColumnQty.setText(printStyleTemplate.getColumnQty() == null ? "1" : printStyleTemplate.getColumnQty().toString());
        // Pressing Enter in any of these fields moves focus to the next component instead of
        // firing other actions.
        txtLeftOffset.addActionListener(e -> txtLeftOffset.transferFocus());
        txtTopOffset.addActionListener(e -> txtTopOffset.transferFocus());
        txtColumnSpacing.addActionListener(e -> txtColumnSpacing.transferFocus());
        txtColumnQty.addActionListener(e -> txtColumnQty.transferFocus());
        txtRowSpacing.addActionListener(e -> txtRowSpacing.transferFocus());
        txtRowQty.addActionListener(e -> txtRowQty.transferFocus());

        selectDirection.setModel(new JOption[]{
                new JOption("顺时针90°",0),
                new JOption("正常", 1),
                new JOption("逆时针90°",2),
                new JOption("旋转180°",3),
        });
        // Index 1 ("正常", value 1) is the default until a printer setting below overrides it.
        selectDirection.setSelectedIndex(1);

        cbxSeletctPrinter.setFont(FontConfig.memberRegistrationPageMinFont);
        // The printer combo lists every print service the JVM can see. The template's printer is
        // preselected only if a service with exactly that name is still present.
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        cbxSeletctPrinter.setModel(Stream.of(printServices).map(p -> new JOption(p.getName())).toArray(JOption[]::new));
        if(Utils.isNotEmpty(printerName)){
            Optional<PrintService> printService = Arrays.stream(printServices).filter(printService1 -> {
                return printService1.getName().equals(printerName);
            }).findFirst();
            if(printService.isPresent()){
                cbxSeletctPrinter.setSelectedItem(printerName);
            }
        }

        // 纸张方向
        List<PrinterSettingModel> printerSettingModels = ConfigProperties.getPrinterSetting();
        // Every printer setting whose print type equals Utils.TWO sets the direction, so the last
        // such entry in the list wins.
        for (int i = 0; i < printerSettingModels.size(); i++) {
            PrinterSettingModel settingModel = printerSettingModels.get(i);
            if(Utils.TWO.equals(settingModel.getPrintType())){
                selectDirection.setSelectedIndex(settingModel.getPrintDirection());
            }
        }

        // A setting that also matches the template's printer name is applied after the generic
        // pass, so it overrides it. Its direction is used as a combo index, which works because
        // option values equal indexes.
        if(Utils.isNotEmpty(printerName)){
            for (int i = 0; i < printerSettingModels.size(); i++) {
                PrinterSettingModel settingModel = printerSettingModels.get(i);
                if(Utils.TWO.equals(settingModel.getPrintType()) && settingModel.getPrintName().equals(printerName)){
                    selectDirection.setSelectedIndex(settingModel.getPrintDirection());
                }
            }
        }

        //添加商品
        btnAdd.setText("快速选择商品");
        btnAdd.setForeground(Color.WHITE);

        btnDel.setText("删 除");
        btnDel.setBackground(ColorConfig.COMMON_GRAY);
        btnDel.setForeground(Color.WHITE);
        //清除全部
        btnDelAll.setText("清除全部");
        btnDelAll.setBackground(ColorConfig.COMMON_GRAY);
        btnDelAll.setForeground(Color.WHITE);
        btnSelectBills.setText("选择单据");
        btnSelectBills.setBackground(ColorConfig.COMMON_GRAY);
        btnSelectBills.setForeground(Color.WHITE);

        //商品列表
        jScrollPane1.setViewportView(contentTable);
        btnTest.setText("测试打印");
        btnTest.setBackground(ColorConfig.COMMON_GREEN);
        btnTest.setForeground(Color.WHITE);
        btnPreview.setText("预览");
        btnPreview.setBackground(ColorConfig.COMMON_GREEN);
        btnPreview.setForeground(Color.WHITE);
        jLabel1.setText("选择标签打印机");
        // gap separates a label from its field and gap2 separates one label/field pair from the
        // next.
        int gap = 5;
        int gap2 = 20;
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontal layout. Which row each sequential group lands in is decided by the vertical
        // group below, not by the order written here.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 912, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(lblDirection, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(selectDirection, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)

                                                                .addGap(gap2).addComponent(lblColumnSpacing, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtColumnSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)

                                                                .addGap(gap2).addComponent(lblColumnQty, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtColumnQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)

                                                                .addGap(gap2).addComponent(lblRowSpacing, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtRowSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(lblRowQty, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtRowQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(btnTest, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))

                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(btnAdd, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(btnDel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(btnDelAll, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(btnSelectBills, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(btnPreview, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))

                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(cbxSeletctPrinter, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(lblLeftOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtLeftOffset, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(lblTopOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(txtTopOffset, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap2).addComponent(lblPrintType, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(gap).addComponent(btnPrintType, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                        )
                                                ))
                                )));
        // Vertical order from top to bottom: printer/offset/print-type row,
        // direction/spacing/count/test row, action button row, then the table.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup().addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
                                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(cbxSeletctPrinter, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblLeftOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(txtLeftOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblTopOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(txtTopOffset, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(lblPrintType, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(btnPrintType,22,22, 22)
                                                )
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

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
                                                        .addComponent(btnTest, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)

                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                                        .addComponent(btnDel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(btnDelAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(btnSelectBills, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(btnPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))

                                        )
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 366, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        return contentPanel;
    }

    @Override
    protected void bindHotKey() {
        // Escape closes through dispose, so the same saving and reset happen as with any other
        // close.
        HotKeyConfig.bindHotKey(btnCancel, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyEvent.VK_ESCAPE,0);

    }

    @Override
    public void bindListener() {
        super.bindListener();
        //添加商品
        btnAdd.addActionListener(e -> {
            Collection<Commodity> selectEntity =SelectCommodityDialog.loadDialog(selectFoods);
            if (selectEntity != null) {
                selectFoods = selectEntity.stream().collect(Collectors.toList());
                selectFoods.forEach(commodity -> commodity.setPackageQuantity(BigDecimal.ONE));
                contentTable.search();
            }
        });
        btnDel.addActionListener(e -> {
            // The selected view row is used directly as the model row and the list index, so this
            // relies on the table not being sorted or filtered.
            int selectedRow = contentTable.getSelectedRow();
            if (selectedRow > -1) {
                ((DefaultTableModel) contentTable.getModel()).removeRow(selectedRow);
                selectFoods.remove(selectedRow);
                // Selection moves to the row that took the deleted one's place, or to the new last
                // row. For example, with 3 rows, deleting index 2 leaves a count of 2, so row 1 is
                // selected.
                if (contentTable.getRowCount() > 0) {
                    if (contentTable.getRowCount() == selectedRow) {
                        selectedRow--;
                    }
                    contentTable.setRowSelectionInterval(selectedRow, selectedRow);
                }
            }
        });
        //删除全部
        btnDelAll.addActionListener(e -> {
            // Removes row 0 once per list element. The bound stays fixed because the list is
            // cleared only after the loop, so this clears the table only when its row count
            // matches the list size.
            for (int i = 0; i < selectFoods.size(); i++) {
                ((DefaultTableModel) contentTable.getModel()).removeRow(0);
            }
            selectFoods.clear();
        });
        //选择单据
        btnSelectBills.addActionListener(e -> {
            Collection<Commodity> commodities = BillsSelectDialog.loadDialog();
            if (Utils.isNotEmpty(commodities)) {
                // Bill goods are keyed by id, so duplicate ids within the bill collapse to the
                // last one put.
                Map<Long, Commodity> hashMap = new HashMap<>();
                for (Commodity commodity : commodities) {
                    hashMap.put(commodity.getId(), commodity);

                }
                // Merging: a commodity already in the list gets the bill's quantity added to its
                // own, and its id is removed from the map. For example, id 7 with quantity 1 in
                // the list and 5 in the bill becomes 6. If the list holds id 7 twice, only the
                // first entry absorbs the bill quantity.
                if (Utils.isNotEmpty(selectFoods)) {
                    for (int i = 0; i < selectFoods.size(); i++) {
                        Commodity commodity = selectFoods.get(i);
                        Commodity existingCommodity = hashMap.get(commodity.getId());
                        // 存在相同的商品
                        if (existingCommodity != null) {
                            BigDecimal packageQuantity = existingCommodity.getPackageQuantity();
                            commodity.setPackageQuantity(packageQuantity.add(
                                    commodity.getPackageQuantity()));
                            selectFoods.set(i, commodity);
                            hashMap.remove(commodity.getId());
                        }
                    }
                }
                // Bill commodities not already in the list are appended in HashMap iteration
                // order, not in the bill's order.
                Set<Long> longs = hashMap.keySet();
                if (Utils.isNotEmpty(longs)) {
                    for (Long aLong : longs) {
                        Commodity commodity = hashMap.get(aLong);
                        selectFoods.add(commodity);
                    }
                }
                contentTable.search();
            }
        });
        btnTest.addActionListener(e -> {
            // Builds one sample label and repeats it once per label slot on the sheet, then prints
            // it with the on-screen offsets, spacing and counts.
            JSONObject printContent = Print.testLabelContent();
            String selectValue = cbxSeletctPrinter.getSelectItemStringValue();
            JOption selectedItem = selectDirection.getSelectedItem();
            Integer direction = selectedItem.getIntValue();
            // These puts change the shared printSet, so isDrawing, paperName and printType carry
            // over into later preview and print calls.
            printSet.put("isDrawing",false);
            printSet.put("paperName",printContent.getString("paperName"));
            if(printSet.getJSONObject("paper") == null){
                printSet.put("paper", new JSONObject());
            }
            printSet.getJSONObject("paper").put("printType",btnPrintType.isON() ? 1 : 0);

            JSONArray printContents = new JSONArray();
            // A column count of 0 is treated as 1, and a row count that is not greater than zero
            // becomes 1. For example, 3 columns and 2 rows give 6 copies of the sample.
            Integer printQty = Utils.parseInteger(txtColumnQty.getText()).compareTo(Utils.ZERO) == 0 ? Utils.ONE : Utils.parseInteger(txtColumnQty.getText());
            Integer rowQty = Utils.parseInteger(txtRowQty.getText());
            if(!Utils.greaterZero(rowQty)){
                rowQty = 1;
            }
            // 打印的内容
            for (Integer i = 0; i < printQty * rowQty; i ++){
                printContents.add(printContent);
            }
            Print.labelTestPrint(selectValue,
                    printStyleTemplate.getTemplateWidth().toString(),
                    printStyleTemplate.getTemplateHeight().toString(),
                    printContents, printSet, Utils.ONE, Utils.parseBigDecimal(txtLeftOffset.getText()),
                    Utils.parseBigDecimal(txtTopOffset.getText()), direction, Utils.parseBigDecimal(txtColumnSpacing.getText()),
                    printQty, Utils.parseBigDecimal(txtRowSpacing.getText()), rowQty);
        });

        btnPreview.addActionListener(e -> {
            // initGoodsArray also writes the current fields into printSet and the template, so the
            // preview starts from what is on screen.
            JSONArray jsonArray = initGoodsArray();
            String selectValue = cbxSeletctPrinter.getSelectItemStringValue();
            printStyleTemplate.setPageDirection(selectDirection.getSelectedItem().getIntValue());
            // The callback gets the template as edited in the preview. It replaces the static
            // template, re-parses its content and copies its values back into the fields.
            PrintLabelGoodsPreviewDialog.loadDialog(selectValue, printStyleTemplate, jsonArray,template -> {
                printStyleTemplate = template;
                String templateContent = printStyleTemplate.getTemplateContent();
                if(Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0){
                    printSet = JSON.parseObject(templateContent);
                }
                txtColumnQty.setText(Utils.toString(printStyleTemplate.getColumnQty()));
                txtColumnSpacing.setText(Utils.toString(printStyleTemplate.getColumnSpacing()));
                txtTopOffset.setText(Utils.toString(printStyleTemplate.getTopOffset()));
                txtLeftOffset.setText(Utils.toString(printStyleTemplate.getLeftOffset()));
                selectDirection.setSelectedIndex(template.getPageDirection());
                if(printSet != null){
                    JSONObject paper = printSet.getJSONObject("paper");
                    if(paper != null){
                        // Row fields are refreshed only when the new content has a "paper" object.
                        // Otherwise they keep their current text.
                        txtRowQty.setText(paper.getString("rowQty"));
                        txtRowSpacing.setText( paper.getString("rowSpacing"));
                        btnPrintType.setStatus(Utils.ONE.equals(paper.getInteger("printType")));
                    }
                }
                // Selects the template's printer by visible text. If no entry matches, the current
                // selection stays.
                for (int i = 0; i< cbxSeletctPrinter.getModel().getSize(); i++ ) {
                    if(cbxSeletctPrinter.getModel().getElementAt(i).getText().equals(printStyleTemplate.getPrinterName())){
                        cbxSeletctPrinter.setSelectedIndex(i);
                        break;
                    }
                }

            });
        });

        selectDirection.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Uses the index as the direction value, which matches getIntValue because option
                // values equal indexes.
                printStyleTemplate.setPageDirection(selectDirection.getSelectedIndex());
            }
        });


        btnConfirm.addActionListener(e -> {
            // initGoodsArray returns null for an empty goods list, and the message is shown
            // instead of printing.
            JSONArray jsonArray = initGoodsArray();
            if(Utils.isEmpty(jsonArray)){
                MessageDialog.show(MessageConstant.MSG_ORDER_ITEM_NULL );
                return;
            }
            String selectValue = cbxSeletctPrinter.getSelectItemStringValue();
            // Unlike the test print, direction, column spacing and column count come from the
            // template, and row values come from printSet. initGoodsArray has just copied the
            // fields into both. If column spacing failed to parse there, the template's previous
            // spacing is used.
            Print.labelTestPrint(selectValue,
                    printStyleTemplate.getTemplateWidth().toString(),
                    printStyleTemplate.getTemplateHeight().toString(),
                    jsonArray, printSet, Utils.ONE, Utils.parseBigDecimal(txtLeftOffset.getText()),
                    Utils.parseBigDecimal(txtTopOffset.getText()),
                    printStyleTemplate.getPageDirection(), printStyleTemplate.getColumnSpacing(),
                    printStyleTemplate.getColumnQty(), printSet.getJSONObject("paper").getBigDecimal("rowSpacing"),
                    printSet.getJSONObject("paper").getIntValue("rowQty"));
            // Closing after a successful print call also saves the printer settings and kept goods
            // through dispose.
            dispose();

        });
        txtSearch.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // 当用户按下回车键时执行相应的操作
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    String searchText = txtSearch.getText();
                    if(Utils.isNotEmpty(searchText)){
                        ServiceResult<List<Commodity>> listServiceResult = GetSqlite.getInstance().getCommodityService().searchByBarCode(searchText);
                        if(listServiceResult.isSuccess()){
                            List<Commodity> result = listServiceResult.getResult();
                            // Each match is appended with print quantity 1, even if the same
                            // commodity is already listed, so repeated scans add duplicate rows.
                            result.forEach(commodity -> {
                                commodity.setPackageQuantity(BigDecimal.ONE);
                            });

                            selectFoods.addAll(result);
                            contentTable.search();
                        } else {
                            ConfirmDialog.show("提示", "该条码商品不存在", ConfirmDialog.Model.CANCEL);
                        }
                    }
                    // The field is cleared after every Enter, found or not, ready for the next
                    // scan.
                    txtSearch.setText("");
                }
            }
        });
    }

    /**
     * Commits the layout fields into printSet and the template, then turns the goods list into the
     * label data array. It returns null when there are no goods, but the settings are written even
     * then.
     */
    private JSONArray initGoodsArray(){
        //结束cell的编辑
        if(contentTable.isEditing()){
            // Ends an in-progress quantity edit so its value goes through setValueAt into the
            // model and commodity before the counts are read below.
            contentTable.getCellEditor().stopCellEditing();
        }
        // Same clamping as the test print: column count 0 becomes 1, and a row count that is not
        // greater than zero becomes 1.
        Integer printQty = Utils.parseInteger(txtColumnQty.getText()).compareTo(Utils.ZERO) == 0 ? Utils.ONE : Utils.parseInteger(txtColumnQty.getText());
        printSet.put("isDrawing",false);
        Integer rowQty = Utils.parseInteger(txtRowQty.getText());
        if(!Utils.greaterZero(rowQty)){
            rowQty = 1;
        }
        if(printSet.getJSONObject("paper") == null){
            printSet.put("paper", new JSONObject());
        }
        // Row values are stored in printSet's "paper" object, which is created if absent. The
        // confirm handler later reads them back from there.
        printSet.getJSONObject("paper").put("rowQty", rowQty);
        printSet.getJSONObject("paper").put("rowSpacing", Utils.parseBigDecimal(txtRowSpacing.getText()));
        printSet.getJSONObject("paper").put("printType", btnPrintType.isON() ? 1 : 0);
        JOption selectedItem = selectDirection.getSelectedItem();
        Integer direction = selectedItem.getIntValue();
        printStyleTemplate.setPageDirection(direction);
        printStyleTemplate.setColumnQty(printQty);
        try {
            // A column spacing that fails to parse is ignored, and the template keeps its previous
            // spacing.
            printStyleTemplate.setColumnSpacing(Utils.parseBigDecimal(txtColumnSpacing.getText()));
        }catch (Exception e){}
        // The template content is re-serialized from printSet, so the preview and later saves see
        // the updated paper settings.
        printStyleTemplate.setTemplateContent(JSONObject.toJSONString(printSet));

        if(Utils.isEmpty(selectFoods )){
            return null;
        }
        List<CompanyInfoDto> companyInfoDtos = StockSynchronized.getCompanyInfo(0);
        // Maps supplier id to company name. When two entries share an id, the first is kept.
        Map<Long, String> companyNameMap = companyInfoDtos.stream().collect(Collectors.toMap(CompanyInfoDto::getId, a -> a.getCompanyName(), (k1, k2) -> k1));
        JSONArray jsonArray = new JSONArray();
        if(Utils.isNotEmpty(selectFoods)){
            for (int i = 0; i < selectFoods.size(); i ++) {
                //商品
                Commodity selectedEntity = selectFoods.get(i);
                // Cast to long so the boxed key is a Long. A boxed Integer would never equal the
                // map's Long keys, and the lookup would always miss. Commodities whose supplier is
                // unknown get a null companyName.
                Long supplierId = (long)selectedEntity.getSupplierId();
                String companyName = companyNameMap.get(supplierId);

                JSONObject printContent = new JSONObject();
                // Shop name comes from configuration, defaulting to the session shop's name, or ""
                // when there is no shop entity.
                printContent.put("shopName", ConfigProperties.getString(ConfigProperties.SHOP_NAME, Session.currentSession().getShopEntity() == null ?
                        "" : Session.currentSession().getShopEntity().getName()));
                printContent.put("name", selectedEntity.getName());
                printContent.put("barcode", selectedEntity.getBarCode());
                // The barcode text is also supplied under the image keys, for the printer code to
                // render as a barcode and a QR code.
                printContent.put("barcode_img", selectedEntity.getBarCode());
                printContent.put("qrcode_img", selectedEntity.getBarCode());
                printContent.put("price", selectedEntity.getRetailPrice());
                printContent.put("purchasingPrice", selectedEntity.getPurchasingPrice());
                printContent.put("memberPrice", selectedEntity.getMemberPrice());
                printContent.put("memberPrice2", selectedEntity.getMemberPrice2());
                printContent.put("memberPrice3", selectedEntity.getMemberPrice3());
                printContent.put("memberPrice4", selectedEntity.getMemberPrice4());
                printContent.put("promotionPrice", selectedEntity.getPromotionPrice());
                printContent.put("code", selectedEntity.getCode());
                printContent.put("packageQuantity", selectedEntity.getPackageQuantity());
                printContent.put("unit", selectedEntity.getPackingUnit());
                printContent.put("placeOfOrigin", selectedEntity.getPlaceOfOrigin());
                printContent.put("spell", selectedEntity.getSpell());
                printContent.put("brand", selectedEntity.getBrand());
                printContent.put("standard", selectedEntity.getStandard());
                // Derived prices: a retail price of 9.99 gives doublePrice 19.98 and halfPrice
                // 5.00, because 4.995 rounds half up at two decimals.
                printContent.put("doublePrice", selectedEntity.getRetailPrice().multiply(BigDecimal.valueOf(2)));
                printContent.put("halfPrice", selectedEntity.getRetailPrice().divide(BigDecimal.valueOf(2),2, BigDecimal.ROUND_HALF_UP));
                // Both promotion dates are set to the current date rather than taken from the
                // commodity.
                printContent.put("promotionBeginTime", DateUtils.nowDate());
                printContent.put("promotionEndTime", DateUtils.nowDate());
                printContent.put("remark",selectedEntity.getRemark());
                printContent.put("companyName",companyName);

                // 打印的内容
                Integer valueAt = Utils.parseInteger(contentTable.getValueAt(i, editColumn).toString());
                for (int j =0; j < valueAt; j ++){
                    jsonArray.add(printContent);
                }
            }

        }
        return jsonArray;
    }

    @Override
    public void dispose() {
        // The window is closed first. The template's printer name, offsets and direction are then
        // saved by the template id before that reference is dropped.
        super.dispose();
        //保存模板
        JOption selectedItem = selectDirection.getSelectedItem();
        Integer direction = selectedItem.getIntValue();
        // The values saved come from the combo and text fields as they are at closing time.
        GetSqlite.getInstance().getPrintStyleTemplateService().editPrinterToLabelTemplate(printStyleTemplate.getId(),
                cbxSeletctPrinter.getSelectItemStringValue(), Utils.parseBigDecimal(txtLeftOffset.getText()),
                Utils.parseBigDecimal(txtTopOffset.getText()), direction);
        printStyleTemplate = null;
        // With the keep switch on, the goods list is stored as JSON for the next dialog. Otherwise
        // the stored list is reset to an empty JSON array.
        if(btnKeepPrintGoods.isON()){
            ConfigProperties.setString(ConfigProperties.KEY_LABLE_PRINT_GOODS, JSONObject.toJSONString(selectFoods));
        } else {
            ConfigProperties.setString(ConfigProperties.KEY_LABLE_PRINT_GOODS, "[]");
        }
        // Clearing the static list and printSet means the next dialog starts only from its
        // template and any kept goods.
        selectFoods.clear();
        printSet = null;
    }

    // Table start //
    class CommodityTable extends JDataTable<Commodity> {
        /**
         * Running sequence number for the first column. getData resets it and getRowData
         * increments it, so numbering starts at 1 and assumes rows are produced in list order
         * right after getData.
         */
        int index = 0;

        CommodityTable() {
            super(2);
        }

        @Override
        protected List<Commodity> getData(Map<String, Object> params) {
            index = 0;
            // Returns the shared list itself and ignores the search parameters, so the table
            // always shows exactly selectFoods.
            return selectFoods;

        }

        @Override
        protected String[] getRowData(Commodity dto) {
            index++;
            // Six values matching the six headers. Index 5 is the print quantity, which is the
            // editable editColumn.
            return new String[]{
                    String.valueOf(index),
                    dto.getBarCode(),
                    dto.getName(),
                    Utils.formatMoney(dto.getRetailPrice()),
                    Utils.formatMoney(dto.getMemberPrice()),
                    Utils.formatNumber(dto.getPackageQuantity())
            };
        }
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the print quantity column (editColumn, 5) can be edited.
            if (column == editColumn) {
                return true;
            }

            return false;
        }
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // The bounds check keeps writes inside the list. Text that fails to parse leaves the
            // commodity's quantity unchanged, but the raw text is still stored in the model below.
            if (column == editColumn
                    && row < selectFoods.size() && row >= 0)
            {
                //更改打印数量
                try {
                    selectFoods.get(row).setPackageQuantity(Utils.parseBigDecimal(String.valueOf(aValue)));
                }catch (Exception e){}
            }

            // Row and column are converted from view to model indexes before writing to the table
            // model.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));

        }
        @Override
        public boolean isEditing() {
            // Whenever the table is asked whether it is editing, all text in the editor is
            // selected, so typing replaces the old quantity instead of appending to it. This
            // assumes the editor is a DefaultCellEditor.
            if (super.isEditing()) {
                DefaultCellEditor editor = (DefaultCellEditor) getCellEditor();
                Component c = editor.getComponent();
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).selectAll();
                }
            }
            return super.isEditing();
        }

        @Override
        protected int[] getColumnPosition() {
            return new int[]{0, 2, 2, 2};
        }

        @Override
        protected int[] getColumnWidth() {
            return new int[]{50, 180, 360};
        }

        @Override
        protected String[] getColumnNames() {
            // Six headers split from the comma list. Their positions must match the order of
            // values in getRowData.
            return COLUMN_NAMES.split(",");
        }
    }

    // Table end //


    /**
     * 加载标签单打印弹框
     *
     */
    public static void loadDialog(PrintStyleTemplate printStyleTemplate) {
        // No reference to the dialog is kept. The dialog and its handlers drive everything after
        // construction.
        new PrintLabelGoodsDialog(printStyleTemplate);
    }
}

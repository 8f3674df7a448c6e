/*
 * Lets the user set a print quantity for each selected commodity, then preview or print labels.
 * loadDialog copies the commodities into a static list and stores the printer and label geometry
 * in static fields. The table shows that list and allows edits only in the quantity column. The
 * preview and print handlers both expand each commodity into as many entries as its quantity.
 * Preview passes a PrintStyleTemplate built from the statics to the preview dialog, and that
 * dialog's callback writes the returned settings back into the statics. Print sends the statics to
 * Print.labelTestPrint, so a print after a preview uses whatever the preview callback stored.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * 打印商品
 */
public class PrintCommodityTableDialog extends JBaseDialog {

    private JDataTable<JSONObject> contentTable;
    private JScrollPane jScrollPane1;
    private JButton btnPreview;
    private static String title = "打印商品展示";
    /**
     * Six headers. Column index 5, the print quantity, is the only editable one, and both handlers
     * read it.
     */
    private static String COLUMN_NAMES = "序号,条码,名称,销售价,会员价,打印数量";

    /**
     * Table rows in order; both handlers read the quantity in table row i as the quantity for
     * element i.
     */
    private static List<JSONObject> selectCommodities;
    /**
     * Label settings shared by the preview and print handlers. The preview callback may replace
     * printSet, columnQty, the offsets, the spacings, rowQty and printerName, so later clicks use
     * the updated values.
     */
    private static JSONObject printSet = new JSONObject();
    private static String printerName;
    private static BigDecimal width, height, leftOffset, topOffset, columnSpacing;
    private static Integer columnQty, paperDirection, rowQty;
    private static BigDecimal rowSpacing;

    /**
     * Copies the array's elements into a fresh list, though the JSON objects themselves are
     * shared. It then stores the print settings and builds the dialog. Nothing is returned;
     * printing is started from inside the dialog.
     */
    public static void loadDialog(JSONArray jsonArray, JSONObject printSet, String printerName, BigDecimal width, BigDecimal height,
                                  Integer paperDirection, BigDecimal leftOffset, BigDecimal topOffset, BigDecimal columnSpacing,
                                  Integer columnQty, BigDecimal rowSpacing, Integer rowQty) {
        selectCommodities = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            selectCommodities.add(jsonArray.getJSONObject(i));
        }
        PrintCommodityTableDialog.printSet = printSet;
        PrintCommodityTableDialog.printerName = printerName;
        PrintCommodityTableDialog.width = width;
        PrintCommodityTableDialog.height = height;
        PrintCommodityTableDialog.leftOffset = leftOffset;
        PrintCommodityTableDialog.topOffset = topOffset;
        PrintCommodityTableDialog.paperDirection = paperDirection;
        PrintCommodityTableDialog.columnSpacing = columnSpacing;
        PrintCommodityTableDialog.columnQty = columnQty;
        PrintCommodityTableDialog.rowSpacing = rowSpacing;
        PrintCommodityTableDialog.rowQty = rowQty;
        new PrintCommodityTableDialog();
    }

    protected PrintCommodityTableDialog() {
        super(title);
        initComponents();
    }

    /**
     * Creates btnPreview and lays out preview, print and cancel, each at least 80 px wide.
     * contentPanel attaches a listener to btnPreview, so this method must run before it.
     */
    @Override
    protected void initBtnPanelLayout(){
        btnPreview = new JConfirmButton();
        btnPreview.setText("预览");
        btnConfirm.setText("打印");
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING,buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(30, Short.MAX_VALUE)
                                .addComponent(btnPreview,80,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnConfirm,80,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 30, 30)
                                .addComponent(btnCancel,80,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE)
                                .addGap(30, 30, 30))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnPreview, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnConfirm, GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
    }

    @Override
    protected Component contentPanel() {
        JPanel contentPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        contentTable = new CommodityTable();
        jScrollPane1.setViewportView(contentTable);

        btnPreview.addActionListener(e -> {
            // Ends any cell edit in progress so a quantity just typed is committed to the model
            // before column 5 is read.
            if (contentTable.isEditing()) {
                contentTable.getCellEditor().stopCellEditing();
            }
            // Each commodity is added once per unit of its quantity. For example, quantities 2 and
            // 3 for A and B give A, A, B, B, B. The same object is repeated, and a quantity of 0
            // leaves the item out.
            JSONArray printContents = new JSONArray();
            for (int i = 0; i < selectCommodities.size(); i++) {
                JSONObject printContent = selectCommodities.get(i);
                Integer number = Utils.parseInteger(contentTable.getValueAt(i, 5).toString());
                for (int j = 0; j < number; j++) {
                    printContents.add(printContent);
                }
            }

            // The template carries the current static settings. rowQty and rowSpacing are not set
            // on it; they come back only through the paper object in the template content.
            PrintStyleTemplate template = new PrintStyleTemplate();
            template.setColumnQty(columnQty);
            template.setColumnSpacing(columnSpacing);
            template.setTemplateContent(JSONObject.toJSONString(printSet));
            template.setPrinterName(printerName);
            template.setTemplateWidth(width);
            template.setTemplateHeight(height);
            template.setLeftOffset(leftOffset);
            template.setTopOffset(topOffset);
            template.setPageDirection(paperDirection);

            // Writes the returned settings back to the statics. printSet is replaced only when the
            // content is non-empty and isJSON returns 0. rowQty and rowSpacing are read from its
            // paper object when one is present. width, height and paperDirection are left
            // unchanged.
            PrintLabelGoodsPreviewDialog.loadDialog(printerName,template, printContents, printStyleTemplate -> {
                String templateContent = printStyleTemplate.getTemplateContent();
                if (Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0) {
                    printSet = JSON.parseObject(templateContent);
                }
                columnQty = printStyleTemplate.getColumnQty();
                topOffset = printStyleTemplate.getTopOffset();
                leftOffset = printStyleTemplate.getLeftOffset();
                columnSpacing = printStyleTemplate.getColumnSpacing();
                if (printSet != null){
                    JSONObject paper = printSet.getJSONObject("paper");
                    if (paper != null){
                        rowQty = paper.getInteger("RowQty");
                        rowSpacing = paper.getBigDecimal("RowSpacing");
                    }
                }
                printerName = printStyleTemplate.getPrinterName();
            });
        });
        btnConfirm.addActionListener(e -> {
            if (contentTable.isEditing()) {
                contentTable.getCellEditor().stopCellEditing();
            }
            // This mutates the shared printSet, which is the caller's object unless a preview
            // replaced it. Without one, Print uses its default label layout.
            if (printSet != null) {
                printSet.put("isDrawing", false);
            }

            // Same quantity expansion as in preview, read again after any edit has been committed.
            JSONArray printContents = new JSONArray();
            for (int i = 0; i < selectCommodities.size(); i++) {
                JSONObject printContent = selectCommodities.get(i);
                Integer number = Utils.parseInteger(contentTable.getValueAt(i, 5).toString());
                for (int j = 0; j < number; j++) {
                    printContents.add(printContent);
                }
            }
            // Width and height are sent as strings, so both must be non-null when print is
            // clicked.
            Print.labelTestPrint(printerName, width.toString(), height.toString(), printContents, printSet,
                    Utils.ONE, leftOffset, topOffset, paperDirection,columnSpacing,columnQty,rowSpacing,rowQty);
            printContents.clear();
            dispose();
        });

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup()
                        .addComponent(jScrollPane1,GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
        );
        return contentPanel;
    }

    class CommodityTable extends JDataTable<JSONObject> {
        /**
         * Serial-number counter for the first column. getData resets it and getRowData increments
         * it, so rows are numbered 1, 2, 3 only when each row is built once, in order, after
         * getData.
         */
        int index = 0;

        CommodityTable() {
            super(2);
        }

        @Override
        protected List<JSONObject> getData(Map<String, Object> params) {
            index = 0;
            return selectCommodities;
        }

        @Override
        protected String[] getRowData(JSONObject dto) {
            index++;
            return new String[]{String.valueOf(index),
                    dto.getString("barcode"),
                    dto.getString("name"),
                    dto.getString("price"),
                    dto.getString("memberPrice"),
                    dto.getString("number")
            };
        }

        @Override
        public boolean isCellEditable ( int row, int column){
            if (column == 5) {
                return true;
            }
            return false;
        }

        @Override
        public void setValueAt ( Object aValue, int row, int column){
            // Converts view indices to model indices so an edit lands in the matching model cell
            // when the view order differs from the model.
            getModel().setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
        }

        /**
         * While a cell is being edited, each call selects all text in the editor component, so
         * typing replaces the old quantity. Both handlers call this before stopping the edit.
         */
        @Override
        public boolean isEditing () {
            if (super.isEditing()) {
                DefaultCellEditor editor = (DefaultCellEditor) this.getCellEditor();
                Component c = editor.getComponent();
                if (c instanceof JTextComponent) ((JTextComponent) c).selectAll();
            }
            return super.isEditing();
        }

        @Override
        protected int[] getColumnPosition () {
            // Alignments for the first three columns: the serial number is centred, the barcode
            // and name are left-aligned.
            return new int[]{JLabel.CENTER, JLabel.LEFT, JLabel.LEFT};
        }

        @Override
        protected int[] getColumnWidth () {
            return new int[]{50, 180, 270};
        }

        @Override
        protected String[] getColumnNames () {
            return COLUMN_NAMES.split(",");
        }

    }

}

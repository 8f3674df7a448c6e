/*
 * Shows a Swing dialog for printing bills as labels. The user picks a printer, a label print-style
 * template and layout numbers, and can then send a test label or pass the caller's bill content on
 * to the commodity-table print dialog. loadDialog stores the bill JSON and the templates whose
 * printStyle is 2 in static fields before constructing the dialog, and contentPanel reads that
 * template list. Choosing a template refills the offset, spacing, count and direction fields from
 * that template's JSON. Both buttons read the fields back, merge them into the shared static
 * printSet and hand everything to the printing code.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.PrintStyleTemplate;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JComboBox;
import com.hd.supermarket.swing.JOption;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.print.PrinterJob;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import tk.mybatis.mapper.entity.Example;

public class PrintLabelBillsDialog extends JBaseDialog {

    private static String title = "标签单据打印";
    /**
     * Display names for the three rotation codes, listed clockwise 90°, normal and
     * counter-clockwise 90°. A template's pageDirection is used directly as the index, so the code
     * must be 0, 1 or 2. For example, pageDirection 0 selects the clockwise entry.
     */
    private static String[] direction = {"顺时针90°" , "正常" , "逆时针90°"};
    /**
     * Templates loaded by loadDialog. contentPanel streams over this list to build the style
     * options, so it must be set before the dialog is constructed.
     */
    private static List<PrintStyleTemplate> printStyleTemplates;
    /**
     * Bill data from the caller. Confirm reads only its "printContent" array from here.
     */
    private static JSONObject contentJson = new JSONObject();
    //打印设置
    private static JSONObject printSet = new JSONObject();

    private JButton btnPrinter;

    private JComboBox<JOption> cboxDirection;

    private JComboBox<JOption> cboxPrintStyle;

    private JComboBox<JOption> cboxPrinter;

    private JLabel lblShow;

    private JTextField txtLeft;
    private JTextField txtTop;
    private JTextField txtColumnSpacing;
    private JTextField txtColumnQty;
    private JTextField txtRowSpacing;
    private JTextField txtRowQty;
    private JToggleButton btnPrintType;
    private JButton btnPreview;


    /**
     * Saves the bill JSON, queries the templates whose printStyle equals 2 through a tk.mybatis
     * Example on the SQLite service, and only then constructs the dialog. That order is required
     * because contentPanel reads the template list. The new instance is not kept here.
     */
    public static void loadDialog(JSONObject jsonObject){
        contentJson = jsonObject;

        Example example = new Example(PrintStyleTemplate.class);
        example.and().andEqualTo("printStyle", 2);
        printStyleTemplates = GetSqlite.getInstance().getPrintStyleTemplateService().selectByExample(example);

        new PrintLabelBillsDialog();
    }

    /**
     * Passes the fixed title to JBaseDialog and then calls initComponents. The static fields read
     * by contentPanel must already be filled, which loadDialog does first.
     */
    protected PrintLabelBillsDialog(){
        super(title);
        initComponents();
    }

    /**
     * Builds every control, attaches the listeners, seeds the fields from the first template, lays
     * out the preview panel and the main panel, and returns the main panel.
     */
    @Override
    protected Component contentPanel() {

        JPanel contentPanel = new JPanel();
        JLabel lblPrinter = new JLabel();
        cboxPrinter = new JComboBox<>();
        JLabel lblPrintStyle = new JLabel();
        cboxPrintStyle = new JComboBox<>();
        JPanel showPanel = new JPanel();
        lblShow = new JLabel();
        JLabel lblLeft = new JLabel();
        JLabel lblTop = new JLabel();
        JLabel lblColumnSpacing = new JLabel();
        JLabel lblColumnQty = new JLabel();
        JLabel lblDirection = new JLabel();
        txtLeft = new JTextField();
        txtTop = new JTextField();
        txtColumnSpacing = new JTextField();
        txtColumnQty = new JTextField();
        btnPrinter = new JButton();
        cboxDirection = new JComboBox<>();
        txtRowSpacing  = new JTextField();
        txtRowQty  = new JTextField();
        btnPrintType = new JToggleButton();


        lblPrinter.setText("打印机");

        JLabel lblPrintType = new JLabel("套打");

        JLabel lblRowSpacing = new JLabel("行距");
        JLabel lblRowQty = new JLabel("        行数");

        btnPreview = new JButton();
        btnPreview.setText("预览");
        // The preview button is created hidden. GroupLayout by default treats invisible components
        // as absent, so its slot takes no space.
        btnPreview.setVisible(false);
        btnPreview.setBackground(ColorConfig.COMMON_GREEN);


        // One option per installed print service, labelled with the service name. If no print
        // services are found, the list is empty. Templates later pick a printer by matching this
        // name.
        cboxPrinter.setModel(Stream.of(PrinterJob.lookupPrintServices()).map(p -> new JOption(p.getName())).
                toArray(JOption[]::new));

        lblPrintStyle.setText("打印样式");

        // Each template is stored as a JSON string snapshot in its option value. The listener and
        // both buttons re-parse that string instead of holding the entity, so changes made to a
        // template after this point are not seen.
        JOption[] styleOption = printStyleTemplates.stream().map(o ->
                new JOption(o.getTemplateName(),JSON.toJSONString(o)))
                .toArray(JOption[]::new);

        cboxPrintStyle.setModel(styleOption);
        // Runs when a style is chosen. It re-parses the stored template JSON and refreshes the
        // preview image, the offset, column, row and print-type fields, the direction and, when
        // the template names one, the printer.
        cboxPrintStyle.addActionListener(e->{
            JOption selectedItem = cboxPrintStyle.getSelectedItem();
            String stringValue = selectedItem.getStringValue();
            JSONObject jsonObject = JSON.parseObject(stringValue);
            String templateName = jsonObject.getString("templateName");
            //获取打印样式的长宽设置
            BigDecimal templateWidth = jsonObject.getBigDecimal("templateWidth");
            BigDecimal templateHeight = jsonObject.getBigDecimal("templateHeight");
            // The preview image path is built from the template name inside the print_image
            // folder. The template width and height are rounded half-up to whole numbers for the
            // image size, so a width of 40.5 gives 41 and 40.4 gives 40.
            String LabelCacheImage = String.format("\\print_image\\%s.png",templateName);

            ImageIcon images = FileUtils.getImages(LabelCacheImage, templateWidth.setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                    templateHeight.setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
            lblShow.setIcon(images);

            // Values are copied as raw JSON strings. A missing key clears the field.
            txtLeft.setText(jsonObject.getString("leftOffset"));
            txtTop.setText(jsonObject.getString("topOffset"));
            txtColumnSpacing.setText(jsonObject.getString("columnSpacing"));
            txtColumnQty.setText(jsonObject.getString("columnQty"));


            String templateContent = jsonObject.getString("templateContent");
            // printSet is replaced only when the content is non-empty and Utils.isJSON returns 0.
            // The row fields and the toggle change only when a "paper" object exists; otherwise
            // they keep the values from the previous template.
            if (Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0 ){
                printSet = JSON.parseObject(templateContent);
                JSONObject paper = printSet.getJSONObject("paper");
                if ( paper != null ){
                    // The toggle is on only when paper.printType equals Utils.ONE.
                    btnPrintType.setStatus(Utils.ONE.equals(paper.getInteger("printType")));
                    txtRowSpacing.setText(paper.getString("rowSpacing"));
                    txtRowQty.setText(paper.getString("rowQty"));
                }
            }


            // pageDirection must be 0, 1 or 2 because it indexes direction.
            cboxDirection.setSelectedItem(direction[jsonObject.getInteger("pageDirection")]);
            cboxPrintStyle.setSelectedItem(templateName);
            // When the template has no printer name, the current printer selection is left as it
            // is.
            if ( Utils.isNotEmpty(jsonObject.getString("printerName")) ){
                cboxPrinter.setSelectedItem(jsonObject.getString("printerName"));
            }


        });

        // Seeds the form from the first template using the entity getters. Unlike the style
        // listener, this block leaves the column spacing and column count fields untouched and
        // does not replace printSet: the paper values are read into a local only. Left and top
        // offsets must be non-null because toString is called on them.
        if (Utils.isNotEmpty(printStyleTemplates)){
            PrintStyleTemplate printStyleTemplate = printStyleTemplates.get(0);

            String templateName = printStyleTemplate.getTemplateName();

            String LabelCacheImage = String.format("\\print_image\\%s.png",templateName);

            ImageIcon images = FileUtils.getImages(LabelCacheImage, printStyleTemplate.getTemplateWidth().
                            setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                    printStyleTemplate.getTemplateHeight().setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
            lblShow.setIcon(images);

            BigDecimal leftOffset = printStyleTemplate.getLeftOffset();
            BigDecimal topOffset = printStyleTemplate.getTopOffset();
            Integer pageDirection = printStyleTemplate.getPageDirection();
            String printerName = printStyleTemplate.getPrinterName();

            txtLeft.setText(leftOffset.toString());
            txtTop.setText(topOffset.toString());
            // At this point cboxDirection has no model yet, because setModel runs further down.
            // The direction is therefore selected again once the options exist.
            cboxDirection.setSelectedItem(direction[pageDirection]);
            cboxPrinter.setSelectedItem(printerName);
            cboxPrintStyle.setSelectedItem(templateName);

            // Paper settings are read here only to fill the row fields and the toggle. They are
            // not stored in printSet until a button is pressed.
            JSONObject paper = null;
            String templateContent = printStyleTemplate.getTemplateContent();
            if (Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0 ){
                paper = JSON.parseObject(templateContent).getJSONObject("paper");
            }

            if ( paper != null ){
                txtRowQty.setText(paper.getString("rowQty"));
                txtRowSpacing.setText(paper.getString("rowSpacing"));
                btnPrintType.setStatus(Utils.ONE.equals(paper.getInteger("printType")));
            }

        }

        // The preview label sits at the top-left of the show panel. Below it is a gap with a
        // preferred size of 191 pixels that can grow to fill the space.
        GroupLayout showPanelLayout = new GroupLayout(showPanel);
        showPanel.setLayout(showPanelLayout);
        showPanelLayout.setHorizontalGroup(
                showPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(showPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblShow)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        showPanelLayout.setVerticalGroup(
                showPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(showPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblShow)
                                .addContainerGap(191, Short.MAX_VALUE))
        );

        lblLeft.setText("左右偏移");
        lblTop.setText("上下偏移");
        lblColumnSpacing.setText("列距");
        lblColumnQty.setText("        列数");

        // Pressing Enter in any of these four fields moves focus to the next component. The row
        // fields have no such listener.
        txtLeft.addActionListener(e->{
            txtLeft.transferFocus();
        });
        txtTop.addActionListener(e->{
            txtTop.transferFocus();
        });
        txtColumnSpacing.addActionListener(e->{
            txtColumnSpacing.transferFocus();
        });
        txtColumnQty.addActionListener(e->{
            txtColumnQty.transferFocus();
        });

        lblDirection.setText("打印旋转");

        btnPrinter.setText("测试打印");
        btnPrinter.setBackground(ColorConfig.COMMON_GREEN);
        // Test print. It builds a sample label from Print.testLabelContent, repeats it once per
        // column, and sends it with the current form values to the selected printer.
        btnPrinter.addActionListener(e->{
            JSONObject printContent = Print.testLabelContent();

            // The printer is taken from the option's string value, and the direction from the
            // option's int code rather than its position in the list.
            String selectValue = cboxPrinter.getSelectItemStringValue();
            JOption selectedItem = cboxDirection.getSelectedItem();
            Integer itemIntValue = selectedItem.getIntValue();
            JOption styleSelectedItem = cboxPrintStyle.getSelectedItem();
            String templateJson = styleSelectedItem.getStringValue();
            JSONObject jsonObject = JSON.parseObject(templateJson);
            BigDecimal templateWidth = jsonObject.getBigDecimal("templateWidth");
            BigDecimal templateHeight = jsonObject.getBigDecimal("templateHeight");

            // printSet is re-parsed from the selected template before the test flag is set. If the
            // content is empty or not JSON, the settings left over from the last parse are used.
            String templateContent = jsonObject.getString("templateContent");
            if ( Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0 ){
                printSet = JSON.parseObject(templateContent);
            }
            // Marks the settings with isDrawing = false. Because printSet is shared and static,
            // this key stays in it for a later confirm unless that template's content is parsed
            // again.
            printSet.put("isDrawing" , false);

            // The column count comes from Utils.initValue applied to the parsed text, and a result
            // of zero is turned into one copy. For example, "3" sends three sample labels and "0"
            // sends one.
            Integer columnQty = Utils.initValue(Utils.parseInteger(txtColumnQty.getText()));
            Integer printQty = columnQty.compareTo(Utils.ZERO) == 0 ? Utils.ONE : columnQty;
            JSONArray jsonArray = new JSONArray();
            // Every array element is the same printContent object, added printQty times.
            for (Integer i = 0; i < printQty; i++) {
                jsonArray.add(printContent);
            }

            // When the text does not parse, row spacing falls back to zero and the row count below
            // falls back to 0. Both are then passed as explicit arguments.
            BigDecimal rowSpacing = Utils.parseBigDecimal(txtRowSpacing.getText());
            if (rowSpacing == null){
                rowSpacing = BigDecimal.ZERO;
            }

            Integer rowQty = Utils.parseInteger(txtRowQty.getText());
            if (rowQty == null){
                rowQty = 0;
            }

            // Writes the toggle into printSet's "paper" object in place, adding an empty paper
            // object first when printSet has none. Only printType is written for the test print; the row
            // values travel as separate arguments.
            if (printSet.getJSONObject("paper") == null){
                printSet.put("paper", new JSONObject());
            }
            printSet.getJSONObject("paper").put("printType" , btnPrintType.isON()?1:0);

             // Arguments in order: printer name; template width and height as strings; the
             // repeated content; the settings; Utils.ONE; left and top offsets as typed; direction
             // code; column spacing; column count; row spacing; row count. Offsets and column
             // spacing are passed without a fallback, so they are null when the text does not
             // parse.
             Print.labelTestPrint(selectValue,templateWidth.toString(),templateHeight.toString(),
                    jsonArray, printSet, Utils.ONE,
                    Utils.parseBigDecimal(txtLeft.getText()) ,
                    Utils.parseBigDecimal(txtTop.getText()),
                    itemIntValue,
                    Utils.parseBigDecimal(txtColumnSpacing.getText()),
                    printQty,
                        rowSpacing,
                        rowQty);
        });


        // The options are shown as normal, clockwise, counter-clockwise. Each option carries its
        // index in direction as its int value, which is the code sent to the printer.
        JOption[] directionOption = Stream.of(
                new JOption(direction[1],1),
                new JOption(direction[0],0),
                new JOption(direction[2],2)).
                toArray(JOption[]::new);
        cboxDirection.setModel(directionOption);
        // Selects the first template's direction now that the options exist, because the earlier
        // call in the seeding block ran before the model was set.
        if (Utils.isNotEmpty(printStyleTemplates)){
            cboxDirection.setSelectedItem(direction[printStyleTemplates.get(0).getPageDirection()]);
        }

        // Titled border for the preview area, using the app's basic font and the selected-button
        // colour.
        showPanel.setBorder(BorderFactory.createTitledBorder(null, "打印样式展示", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.TOP,FontConfig.basicFont ,ColorConfig.buttonSelectedColor));
        showPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // Confirm. It needs a non-empty "printContent" array in contentJson. It re-reads the
        // selected template, writes the row count, row spacing and print type into printSet.paper,
        // and opens PrintCommodityTableDialog with the bill content and all the layout values.
        btnConfirm.addActionListener(e ->{
            JSONArray printContent = contentJson.getJSONArray("printContent");
            if (Utils.isNotEmpty(printContent)){

                String printName = cboxPrinter.getSelectItemStringValue();
                JOption selectedItem = cboxPrintStyle.getSelectedItem();
                String stringValue = selectedItem.getStringValue();
                JSONObject jsonObject = JSON.parseObject(stringValue);
                String templateContent = jsonObject.getString("templateContent");
                BigDecimal templateWidth = jsonObject.getBigDecimal("templateWidth");
                BigDecimal templateHeight = jsonObject.getBigDecimal("templateHeight");

                // As with the test print, printSet is replaced only when the template content is
                // valid JSON; otherwise the earlier settings object is reused and written to.
                if ( Utils.isNotEmpty(templateContent) && Utils.isJSON(templateContent) == 0 ){
                    printSet = JSON.parseObject(templateContent);
                }

                JOption directionSelectedItem = cboxDirection.getSelectedItem();
                Integer directionIntValue = directionSelectedItem.getIntValue();

                // Same column rule as the test print: a count of zero becomes one.
                Integer columnQty = Utils.initValue(Utils.parseInteger(txtColumnQty.getText()));
                Integer printQty = columnQty.compareTo(Utils.ZERO) == 0 ? Utils.ONE : columnQty;

                BigDecimal rowSpacing = Utils.parseBigDecimal(txtRowSpacing.getText());
                if (rowSpacing == null){
                    rowSpacing = BigDecimal.ZERO;
                }

                Integer rowQty = Utils.parseInteger(txtRowQty.getText());
                if (rowQty == null){
                    rowQty = 0;
                }
                // A "paper" object is created when it is missing, so the three writes below always
                // have a target.
                if (printSet.getJSONObject("paper") == null){
                    printSet.put("paper", new JSONObject());
                }
                // Unlike the test print, which writes only printType, confirm stores the row
                // values in printSet as well as passing them as separate arguments.
                printSet.getJSONObject("paper").put("rowQty" , rowQty);
                printSet.getJSONObject("paper").put("rowSpacing" , rowSpacing);
                printSet.getJSONObject("paper").put("printType" , btnPrintType.isON() ? 1 : 0);

                // The downstream dialog receives the settings object itself, so whatever it does
                // to printSet is seen by later uses of this static field. This dialog is not
                // closed here.
                PrintCommodityTableDialog.loadDialog(printContent,
                        printSet,
                        printName,
                        templateWidth,
                        templateHeight,
                        directionIntValue,
                        Utils.parseBigDecimal(txtLeft.getText()),
                        Utils.parseBigDecimal(txtTop.getText()),
                        Utils.parseBigDecimal(txtColumnSpacing.getText()),
                        printQty ,
                        rowSpacing ,
                        rowQty
                        );

            }else{
                // Without bill content nothing is printed, and the user is asked to select bills.
                MessageDialog.show(MessageConstant.MSG_SELECT_BILLS);
            }
        });

        // Horizontal layout. A column of right-aligned labels is followed by a column of 80-pixel
        // inputs, with the direction and printer combos wider. A third column holds the buttons
        // and the paired label and input for top offset, row count, column count and style. The
        // preview panel spans the full width.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(showPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(lblPrinter)
                                                .addComponent(lblLeft)
                                                .addComponent(lblColumnSpacing)
                                                .addComponent(lblRowSpacing)
                                                .addComponent(lblDirection)
                                                .addComponent(lblPrintType)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnPrintType, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtLeft, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtColumnSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtRowSpacing, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cboxDirection, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cboxPrinter, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnPreview, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnPrinter, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblTop)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtTop, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblRowQty)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtRowQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblColumnQty)
                                                .addGap(18, 18, 18)
                                                .addComponent(txtColumnQty, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addComponent(lblPrintStyle)
                                                .addGap(18, 18, 18)
                                                .addComponent(cboxPrintStyle, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout. Six baseline-aligned rows are separated by 5-pixel gaps: printer and
        // style, offsets, column settings, row settings, direction with the test button, and print
        // type with the preview button. A flexible gap then pushes the preview panel to the
        // bottom.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblPrinter)
                                        .addComponent(cboxPrinter, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPrintStyle)
                                        .addComponent(cboxPrintStyle, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblLeft)
                                        .addComponent(lblTop)
                                        .addComponent(txtLeft, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtTop, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblColumnSpacing)
                                        .addComponent(lblColumnQty)
                                        .addComponent(txtColumnSpacing, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtColumnQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(lblRowSpacing)
                                        .addComponent(lblRowQty)
                                        .addComponent(txtRowSpacing, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtRowQty, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnPrinter, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cboxDirection, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblDirection, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                                .addGap(5, 5, 5)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnPreview, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnPrintType, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblPrintType, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(showPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The panel is returned to JBaseDialog, which places it in the dialog.
        return contentPanel;
    }

}

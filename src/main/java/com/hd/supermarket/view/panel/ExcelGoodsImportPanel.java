/*
 * Builds a panel for importing goods from Excel, with one fixed sample goods row in a wide table
 * that doubles as the template users can export. The constructor creates the buttons and table
 * first and only then attaches listeners, since the listeners need the buttons to exist. Import
 * asks for an import type, lets the user pick a spreadsheet, and passes it with that type to
 * ImportSynchronized, then shows the code and message it returns. Export writes the same column
 * names and sample row through ExportExecl. getAllRowData is the single column mapping that both
 * the table and the export use.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.dataSynchronized.ImportSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.ImportTypeSelectDialog;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance is handed out by getInstance, and the static field below holds it.
 */
public class ExcelGoodsImportPanel extends JPanel implements ILoad{
    /**
     * 组件唯一ID
     */
    static final String COMPONENT_NAME = ExcelGoodsImportPanel.class.getSimpleName();

    /**
     * 单例
     */
    static ExcelGoodsImportPanel excelGoodsImportPanel;
    /**
     * 列名
     */
    private static final String[] columnNames = new String[]{"商品编号", "商品名称", "简拼","条形码","单位","规格","品牌","产地","商品性质",
            "提成","进货价","零售价","会员价","促销价","批发价","所属大类","所属小类","供应商","积分设置","备注","会员价2","会员价3","会员价4",
            "批发价2","批发价3","批发价4","配送价","配送价2","配送价3","配送价4","秤内码","扶贫商品","供应商编号"};

    /**
     * Its rows come from the sample list built once in initComponents, so the table never shows
     * imported goods.
     */
    private JDataTable<Commodity> dataTable;

    /**
     * Opens the import-type dialog and then the file picker; its listener is set in bindListener.
     */
    private JButton btnImport;
    /**
     * Saves the column headers plus the sample row as a spreadsheet.
     */
    private JButton btnExport;

    /**
     * 构造函数，设置组件唯一ID，并初始化组件
     */
    public ExcelGoodsImportPanel() {
        // The name comes from the simple class name, so each instance of this panel carries the
        // same name.
        this.setName(COMPONENT_NAME);
        // Must run before bindListener, because that method adds listeners to the buttons created
        // here and would fail on null fields.
        this.initComponents();
        this.bindListener();
    }

    /**
     * 初始化控件
     */
    private void initComponents() {
        // init components variables
        this.btnImport = new JButton();
        this.btnExport = new JButton();

        // setting components attributes start
        ImageIcon importIcon = new ImageIcon(this.getClass().getResource("/images/".concat("import.png")));
        ImageIcon exportIcon = new ImageIcon(this.getClass().getResource("/images/".concat("export.png")));

        this.btnImport.setText("Excel导入");
        this.btnImport.setIcon(importIcon);

        this.btnExport.setText("导出样式");
        this.btnExport.setIcon(exportIcon);

        // Built once; the anonymous table below captures this list, and getData returns it on
        // every call.
        List<Commodity> commodities = getAllData();

        this.dataTable = new JDataTable<Commodity>() {
            @Override
            protected List<Commodity> getData(Map<String, Object> params){
                // The query parameters are ignored, so every reload shows the same single sample
                // row.
                return  commodities;
            }
            @Override
            protected String[] getRowData(Commodity commodity) {
                // Shares its mapping with the export, so the screen and the exported file always
                // agree column for column.
                return getAllRowData(commodity);
            }

            @Override
            protected String[] getColumnNames() {
                return columnNames;
            }

            @Override
            protected int[] getColumnWidth() {
                    // Gives 33 widths, one for each entry in columnNames and in getAllRowData;
                    // their total is 3240 pixels.
                    return new int[]{100, 150, 100, 200, 80, 100, 100, 100, 100, 80, 80, 80, 80, 80, 80, 120, 120, 150, 80, 150, 80,80,80,80,80,80,80,80,80,80,80,80,150};
            }
        };
        // Auto-resize is off, so the fixed widths above stand and the table grows wider than the
        // panel instead of squeezing its columns.
        this.dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane jScrollPane = this.dataTable.getJScrollPane();
        // The horizontal scroll bar appears once the 3240-pixel row is wider than the visible
        // area.
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // setting components attributes end

        // setting layout start
        GroupLayout buttonPanelLayout = new GroupLayout(this);
        this.setLayout(buttonPanelLayout);
        // Buttons sit on one row, each 130 wide, after gaps of 14 and 26; below them the scroll
        // pane stretches across the full width.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.LEADING, buttonPanelLayout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addComponent(this.btnImport, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .addGap(26, 26, 26)
                                .addComponent(this.btnExport, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // Vertically the buttons are 40 high with gaps of 18 above and below, and the table area
        // has a preferred height of 80.
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.btnImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.btnExport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jScrollPane, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        // setting layout end
    }

    /**
     * Turns a commodity into 33 strings in column order, so any change to columnNames must change
     * this array at the same position.
     */
    private static String[] getAllRowData(@NotNull Commodity commodity) {

        // String.valueOf writes a null field as the text "null" and a BigDecimal as its plain
        // value, so a purchasing price of 9.9 becomes "9.9".
        String[] rowData = {
                String.valueOf(commodity.getCode()),//编号
                String.valueOf(commodity.getName()),//名字
                String.valueOf(commodity.getSpell()),//简拼
                String.valueOf(commodity.getBarCode()),//条形码
                String.valueOf(commodity.getPackingUnit()),//单位
                String.valueOf(commodity.getStandard()),//规格
                String.valueOf(commodity.getBrand()),//品牌
                String.valueOf(commodity.getPlaceOfOrigin()),//产地
                "普通商品",//商品性质
                String.valueOf(commodity.getCommissionRate()),//提成
                String.valueOf(commodity.getPurchasingPrice()),//进货价
                String.valueOf(commodity.getRetailPrice()),//零售价
                String.valueOf(commodity.getMemberPrice()),//会员价
                String.valueOf(commodity.getPromotionPrice()),//促销价
                String.valueOf(commodity.getCombinationPrice()),//批发价
                "干货",//所属大类
                "干货",//所属小类
                "特供干货有限公司",//供应商
                String.valueOf(commodity.getIntegral()),//积分
                String.valueOf(commodity.getRemark()),//备注
                String.valueOf(commodity.getMemberPrice2()),//会员价2
                String.valueOf(commodity.getMemberPrice3()),//会员价3
                String.valueOf(commodity.getMemberPrice4()),//会员价4
                String.valueOf(commodity.getCombinationPrice2()),//批发价2
                String.valueOf(commodity.getCombinationPrice3()),//批发价3
                String.valueOf(commodity.getCombinationPrice4()),//批发价4
                String.valueOf(commodity.getDeliveryPrice()),//配送价
                String.valueOf(commodity.getDeliveryPrice2()),//配送价2
                String.valueOf(commodity.getDeliveryPrice3()),//配送价3
                String.valueOf(commodity.getDeliveryPrice4()),//配送价4
                String.valueOf(commodity.getPluCode()),//秤内码
                "否",//扶贫商品
                "10024",//供应商编号
        };

        return rowData;
    }

    @NotNull
    private static List<Commodity> getAllData() {
        List<Commodity> commodities = new ArrayList<>();
        Commodity commodity = new Commodity();
        commodity.setCode(0L);//编号
        commodity.setName("银鱼干");//名字
        commodity.setSpell("YYG");//简拼
        commodity.setBarCode("111447004004");//条形码
        commodity.setPackingUnit("KG");//单位
        commodity.setStandard("500g");//规格
        commodity.setBrand("芜湖");//品牌
        commodity.setPlaceOfOrigin("安徽芜湖");//产地
        // The nature, category ids and supplier id set here feed none of the columns, because
        // getAllRowData writes fixed text for them.
        commodity.setCommodityNature(Utils.ZERO);//商品性质
        commodity.setCommissionRate(BigDecimal.ZERO);//提成
        commodity.setPurchasingPrice(BigDecimal.valueOf(9.9));//进货价
        commodity.setRetailPrice(BigDecimal.valueOf(16.9));//零售价
        commodity.setMemberPrice(BigDecimal.valueOf(15.9));//会员价
        commodity.setPromotionPrice(BigDecimal.valueOf(15.9));//促销价
        commodity.setCombinationPrice(BigDecimal.valueOf(13.9));//批发价
        commodity.setCommodityClassifyId1(2L);//所属大类
        commodity.setCommodityClassifyId2(20001L);//所属小类
        commodity.setSupplierId(124);//供应商
        commodity.setIntegral(BigDecimal.ZERO);//积分设置
        commodity.setRemark("有点甜");//备注
        commodity.setMemberPrice2(BigDecimal.ZERO);//会员价2
        commodity.setMemberPrice3(BigDecimal.ZERO);//会员价3
        commodity.setMemberPrice4(BigDecimal.ZERO);//会员价4
        commodity.setCombinationPrice2(BigDecimal.ZERO);//批发价2
        commodity.setCombinationPrice3(BigDecimal.ZERO);//批发价3
        commodity.setCombinationPrice4(BigDecimal.ZERO);//批发价4
        commodity.setDeliveryPrice(BigDecimal.ZERO);//配送价
        commodity.setDeliveryPrice2(BigDecimal.ZERO);//配送价2
        commodity.setDeliveryPrice3(BigDecimal.ZERO);//配送价3
        commodity.setDeliveryPrice4(BigDecimal.ZERO);//配送价4
        commodity.setPluCode(10004);//秤内码
        commodities.add(commodity);

        return commodities;
    }

    /**
     * 绑定监听
     */
    private void bindListener() {

        // The import runs on the thread that handles the click; only the progress message is
        // handed to ThreadTool.
        this.btnImport.addActionListener(e -> {
            Integer type = ImportTypeSelectDialog.loadDialog();
            // Stops when Utils.ZERO compares greater than the type, which is the value compareTo
            // signals with 1.
            if(Utils.ZERO.compareTo(type) == 1){
                return;
            }
            FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择导入商品Excel", FileDialog.LOAD);
            fileDialog.setVisible(true);
            fileDialog.setMultipleMode(false);
            fileDialog.setFilenameFilter(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match is case-sensitive, so "goods.xlsx" is accepted but "GOODS.XLSX" is
                    // not.
                    if (name.endsWith(".xls") || name.endsWith(".xlsx")){
                        return true;
                    }else {
                        return false;
                    }
                }
            });
            // A cancelled dialog leaves no file name, so nothing is imported and no message
            // appears.
            if (Utils.isNotEmpty(fileDialog.getFile())) {
                File fromFile = new File(fileDialog.getDirectory(), fileDialog.getFile());
                // The wait message goes through ThreadTool so the import call just below does not
                // have to wait on it.
                ThreadTool.execute(()->{
                    ConfirmDialog.show("正在导入中，请耐心等待！");
                });
                JSONObject jsonObject = ImportSynchronized.excelCommodityImport(fromFile,type);
                // Runs once excelCommodityImport returns, closing the wait message before the
                // result is shown.
                ConfirmDialog.closeShow();
                if(jsonObject != null){
                    Integer code = jsonObject.getInteger("code");
                    String message = jsonObject.getString("message");
                    // Only a code equal to Utils.ZERO counts as success; a missing code is null,
                    // which equals does not match, so it takes the ConfirmDialog branch.
                    if(Utils.ZERO.equals(code)){
                        MessageDialog.show(message);
                    }else {
                        ConfirmDialog.show(message);
                    }
                }else {
                    // A null result gets the fixed service-error message instead of any text from
                    // the import.
                    MessageDialog.show(MessageConstant.MSG_WEB_SERVICE_ERROR);
                }
            }
        });

        this.btnExport.addActionListener(e -> {
            String defaultName = "商品档案";
            FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), defaultName.concat("导出"), FileDialog.SAVE);
            // Fills in a default file name with no extension; the name the user confirms goes to
            // export as it stands.
            fileDialog.setFile(defaultName);
            fileDialog.setVisible(true);
            // A cancelled save dialog has no directory, so nothing is written.
            if (Utils.isNotEmpty(fileDialog.getDirectory())) {
                ExportExecl<Commodity> countExportExecl = new ExportExecl<Commodity>(){
                    @Override
                    public String[] getRowData(Commodity commodity) {
                        // Uses the same mapping as the table, so the file's columns line up with
                        // columnNames.
                        return getAllRowData(commodity);
                    }
                };
                String file = fileDialog.getFile();
                // Writes the headers followed by one freshly built sample row.
                countExportExecl.export(file, fileDialog.getDirectory(), columnNames, getAllData());

            }
        });
    }

    /**
     * Builds the panel on its first call and returns that same panel on every later call.
     */
    public static ExcelGoodsImportPanel getInstance() {
        if (ExcelGoodsImportPanel.excelGoodsImportPanel == null) {
            ExcelGoodsImportPanel.excelGoodsImportPanel = new ExcelGoodsImportPanel();
        }
        return ExcelGoodsImportPanel.excelGoodsImportPanel;
    }

    /**
     * Does nothing; the table's one row is fixed when the panel is built, so there is nothing to
     * refresh.
     */
    @Override
    public void load() {

    }
}

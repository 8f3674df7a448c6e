/*
 * Shows a member table holding one hard-coded member record, with an import button and an export
 * button above it. Import asks for a spreadsheet file, passes it to
 * ImportSynchronized.excelMemberImport and reports the returned JSON in a dialog. Export writes
 * the same hard-coded record to a user-chosen file through ExportExecl. The table, the export and
 * the header share columnNames and getAllRowData, so all three produce the same thirteen columns
 * in the same order. One panel is shared through getInstance.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.dataSynchronized.ImportSynchronized;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.ExportExecl;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;
import com.hd.supermarket.view.dialog.ConfirmDialog;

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
 * @description: excel导入会员面板
 **/
public class ExcelMembersImportPanel extends JPanel implements ILoad {
    /**
     * Equal to the simple class name and set as this panel's component name in the constructor.
     */
    final static String COMPONENT_NAME = ExcelMembersImportPanel.class.getSimpleName();

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    static ExcelMembersImportPanel excelMembersImportPanel;

    /**
     * 表头标题列显示
     */
    private final static String[] columnNames = {"会员卡号", "会员名称", "性别", "联系方式", "会员等级名称" , "折扣类型",
            "折扣", "储蓄余额", "剩余积分", "是否有效", "是否积分", "门店编号", "推荐人卡号"};

    /**
     * Built in initComponents over the list from getAllData; its rows come from getAllRowData.
     */
    private JDataTable<MemberInfoDto> dataTable;

    private JButton btnImport;

    private JButton btnExport;


    /**
     * 创建Excel会员导入面板
     */
    public ExcelMembersImportPanel() {
        // The component name is set before the children are built.
        setName(COMPONENT_NAME);

        initComponents();
        // Must run after initComponents, because it adds listeners to btnImport and btnExport,
        // which are still null until initComponents creates them.
        bindListener();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        btnImport = new JButton();
        btnExport = new JButton();

        ImageIcon importIcon = new ImageIcon(getClass().getResource("/images/".concat("import.png")));
        ImageIcon exportIcon = new ImageIcon(getClass().getResource("/images/".concat("export.png")));

        btnImport.setText("Excel导入");
        btnImport.setIcon(importIcon);

        btnExport.setText("导出样式");
        btnExport.setIcon(exportIcon);

        // Read once here and captured by the anonymous table, so getData returns this same list
        // whatever params it is given.
        List<MemberInfoDto> memberInfoDtos = getAllData();
        dataTable = new JDataTable<MemberInfoDto>() {
            @Override
            protected List<MemberInfoDto> getData(Map<String, Object> params) {
                return memberInfoDtos;
            }

            @Override
            protected String[] getRowData(MemberInfoDto memberInfoEntity) {
                return getAllRowData(memberInfoEntity);
            }

            @Override
            protected String[] getColumnNames() {
                return columnNames;
            }

            @Override
            protected int[] getColumnWidth() {
                // Thirteen widths, one per entry of columnNames in the same order; together they
                // add up to 1950 pixels.
                return new int[]{150, 200, 100, 150, 200, 150, 100, 150, 150, 150, 150, 150, 150};
            }

        };


        //取消自动调整列
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With auto-resize off, the columns keep their 1950-pixel total width, so a narrower panel
        // shows a horizontal scroll bar instead of squeezing the columns.
        JScrollPane jScrollPane = dataTable.getJScrollPane();
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Horizontally, the two buttons sit in a row: 14 pixels from the left edge, 130 pixels
        // wide each, with 26 pixels between them. The scroll pane stretches between the container
        // gaps, because its maximum width is Short.MAX_VALUE.
        GroupLayout buttonPanelLayout = new GroupLayout(this);
        setLayout(buttonPanelLayout);

        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.LEADING, buttonPanelLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addComponent(btnImport, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                        .addGap(26, 26, 26)
                        .addComponent(btnExport, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
        );
        // Vertically, there is an 18-pixel gap, then both 40-pixel buttons on a shared baseline,
        // then another 18 pixels, then the scroll pane at a fixed 80-pixel height.
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                        .addGap(18, 18, 18)
                        .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(btnImport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnExport, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jScrollPane, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
        );

    }

    /**
     * 返回对应的数据
     *
     * @param memberInfoEntity 会员信息数据
     */
    private static String[] getAllRowData(@NotNull MemberInfoDto memberInfoEntity) {
        // Returns thirteen strings in columnNames order. Gender, level name, discount type,
        // validity, points flag and referrer card are fixed literals, and the shop code is read
        // from the current session, which must hold a shop entity. A null DTO field shows as the
        // text null. For the record from getAllData, discount 0.8 shows as "0.8" and balance 1250
        // shows as "1250".
        return new String[] {String.valueOf(memberInfoEntity.getCardNo()), String.valueOf(memberInfoEntity.getMemberName()),
                "男", String.valueOf(memberInfoEntity.getMemberPhone()), "微信会员", "折扣",
                String.valueOf(memberInfoEntity.getDiscount()),
                String.valueOf(memberInfoEntity.getBalanceAmount()),
                String.valueOf(memberInfoEntity.getSurplusIntegral()),
                "有效", "是", String.valueOf(Session.currentSession().getShopEntity().getCode()), "100234"
        };
    }

    /**
     * 获取模拟数据
     */
    @NotNull
    private static List<MemberInfoDto> getAllData() {
        // Builds a fresh one-element list on each call: card 10024, discount 0.8, balance 1250 and
        // 150 points. The table and the export both use this list.
        List<MemberInfoDto> memberInfoDtoList = new ArrayList<>();
        MemberInfoDto memberInfoDto = new MemberInfoDto();
        memberInfoDto.setCardNo("10024");
        memberInfoDto.setMemberName("测试会员");
        memberInfoDto.setMemberPhone("13000000000");
        memberInfoDto.setDiscount(BigDecimal.valueOf(0.8));
        memberInfoDto.setBalanceAmount(BigDecimal.valueOf(1250));
        memberInfoDto.setSurplusIntegral(150);
        memberInfoDtoList.add(memberInfoDto);
        return memberInfoDtoList;
    }

    /**
     * excel发起相应的事件
     */
    private void bindListener() {
        // Import flow: choose a file, send it to ImportSynchronized, then show its result or an
        // error message.
        btnImport.addActionListener(e -> {
            FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), "选择导入会员Excel", FileDialog.LOAD);
            // The file dialog is modal, so this call returns only after the user picks a file or
            // cancels.
            fileDialog.setVisible(true);
            fileDialog.setMultipleMode(false);
            fileDialog.setFilenameFilter(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The extension check is case-sensitive, so a name ending in ".XLSX" is not
                    // accepted.
                    if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
                        return true;
                    }
                    return false;
                }
            });
            // The import goes ahead only when the dialog returned a file name; on cancel, getFile
            // returns null.
            if(Utils.isNotEmpty(fileDialog.getFile())){
                File fromFile = new File(fileDialog.getDirectory(), fileDialog.getFile());
                JSONObject jsonObject = ImportSynchronized.excelMemberImport(fromFile);
                // A null result from excelMemberImport is reported with the generic web service
                // error message.
                if(jsonObject != null){
                    String code = jsonObject.getString("returnCode");
                    String message = jsonObject.getString("message");
                    // When returnCode equals Utils.ZERO, the message is shown together with the
                    // errorDate array serialized as JSON. Any other code shows the message alone.
                    if(Utils.ZERO.equals(code)){
                        JSONArray errorDate = jsonObject.getJSONArray("errorDate");
                        ConfirmDialog.show(message,JSON.toJSONString(errorDate));
                    }else {
                        ConfirmDialog.show(message);
                    }
                }else{
                    MessageDialog.show(MessageConstant.MSG_WEB_SERVICE_ERROR);
                }

            }
        });
        // Export flow: a save dialog opens, prefilled with the default name.
        btnExport.addActionListener(e -> {
            String defaultName = "会员档案";
            FileDialog fileDialog = new FileDialog(MainFrame.getInstance(), defaultName.concat("导出"), FileDialog.SAVE);
            fileDialog.setFile(defaultName);
            fileDialog.setVisible(true);

            // The export runs only if a directory came back; on cancel, getDirectory returns null.
            if (Utils.isNotEmpty(fileDialog.getDirectory())) {
                // The row builder reuses getAllRowData, so the exported columns match the table
                // and the columnNames header passed below.
                ExportExecl<MemberInfoDto> countExportExecl = new ExportExecl<MemberInfoDto>() {
                    @Override
                    public String[] getRowData(MemberInfoDto memberInfoDto) {
                        return getAllRowData(memberInfoDto);
                    }
                };
                String file = fileDialog.getFile();
                // The name is passed exactly as the user left it, with no extension added here,
                // and a new list from getAllData is exported.
                countExportExecl.export(file, fileDialog.getDirectory(), columnNames, getAllData());
            }
        });
    }


    /**
     * Creates the panel on the first call and returns that same panel after that.
     */
    public static ExcelMembersImportPanel getInstance() {
        if (excelMembersImportPanel == null) {
            excelMembersImportPanel = new ExcelMembersImportPanel();
        }
        return excelMembersImportPanel;
    }


    /**
     * Does nothing, so showing the panel again does not refresh the table; its data is fixed when
     * the panel is constructed.
     */
    @Override
    public void load() {

    }
}

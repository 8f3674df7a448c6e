/*
 * Shows a paged table of a member's once-card projects and hands the chosen one to a callback. The
 * static loadDialog stores the query, member id and callback in static fields and then constructs
 * the dialog. contentPanel reads those fields, so they must be set first. contentPanel builds a
 * JPageTable2 whose getData adds fixed parameters to each page request, then runs an initial
 * search with the stored query. Confirming, by the button or a double-click, rejects an expired
 * project and otherwise passes the entity to the callback and closes the dialog.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.MemberOnceCardProjectEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class MemberOnceCardListDialog extends JBaseDialog {

    /**
     * The title is passed to super in the constructor, which is why it must be static.
     */
    private static String title = "会员次卡项目";

    /**
     * The default of 0 is replaced by each loadDialog call before construction.
     */
    private static Integer memberId = 0;

    private static ICallback<MemberOnceCardProjectEntity> callback;

    /**
     * Holds the trimmed query from loadDialog, never null, which seeds the hidden search field.
     */
    private static String originalQuery;

    private JPageTable2<MemberOnceCardProjectEntity> table;

    private JTextField txtSearch;

    public MemberOnceCardListDialog() {
        super(title);
        initComponents();
    }


    @Override
    protected Component contentPanel() {
        table = new JPageTable2<MemberOnceCardProjectEntity>() {
            @Override
            public List<MemberOnceCardProjectEntity> getData(Pages<?> page) {
                page.putParam("memberId",MemberOnceCardListDialog.memberId );
                page.putParam("createTime","createTime" );
                page.putParam("balanceCount",0 );
                page.putParam("checkConfig",1 );

                List<MemberOnceCardProjectEntity> selectOnceCardRecord = MemberSynchronized.selectOnceCardRecord(page);
                return selectOnceCardRecord
                        ;
            }

            @Override
            protected String[] getRowData(MemberOnceCardProjectEntity e) {
                // The used count is total minus balance. It is shown as is when it is zero and
                // with a "-" prefix otherwise; for example, total 10 and balance 7 gives "-3".
                String getNumber = null;
                if (e.getTotalCount() - e.getBalaceCount() == 0){
                    getNumber = Utils.toString((e.getTotalCount()-e.getBalaceCount()));
                }else {
                    getNumber = "-".concat(Utils.toString((e.getTotalCount()-e.getBalaceCount())));
                }
                return new String[]{e.getProjectName(),
                        e.getInitShopName(),
                        e.getProjectCode(),
                        Utils.toString(e.getTotalCount()),
                        getNumber,
                        Utils.toString(e.getBalaceCount()),
                        Utils.greaterZero(e.getValidTime())?e.getValidTime()+"天" : "永久有效",
                        Utils.greaterZero(e.getValidTime())?DateUtils.dateToDateStr(e.getExpireTime(), "yyyy-MM-dd") : ""



                };
            }

            @Override
            protected String[] getColumnNames() {
                // There are eight headers, in the same order as the cells from getRowData.
                return new String[]{ "项目名称", "销售门店", "项目编号", "项目总数", "已用次数","剩余次数","有效时间","到期时间"};
            }
        };

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // A double-click runs the same path as the confirm button.
        table.addMouseListener(new DoubleMouseListener(){
            @Override
            public void doubleClicked(MouseEvent e) {
                btnConfirm.doClick();
            }
        });

        // One renderer serves both the header and the cells: columns 0–3 are left-aligned and
        // columns 4 onward (used, remaining, valid time, expiry) are right-aligned.
        table.getTableHeader().setDefaultRenderer(new MemberOnceCardListDialog.tableHeaderRenderer());
        table.setDefaultRenderer(Object.class, new MemberOnceCardListDialog.tableHeaderRenderer());


        JPanel panel = table.getConentPanel();

        // The search field is hidden but still carries originalQuery. The first search runs with
        // it under the key nameOrPhoneOrCard, even when it is empty.
        txtSearch = new JTextField(originalQuery);
        txtSearch.setFont(FontConfig.basicFont);
        txtSearch.setVisible(false);
        table.search(Utils.getMap("nameOrPhoneOrCard", txtSearch.getText()));

        // The selection is set on a later event-queue turn: the last row becomes the selected
        // interval and the lead index is then moved to 0.
        SwingUtilities.invokeLater(() -> {
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                table.getSelectionModel().setLeadSelectionIndex(0);
            }
        });

        JPanel contentPanel = new JPanel();
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                                        .addComponent(txtSearch))
                                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                                .addContainerGap())
        );
        contentPanel.setPreferredSize(new Dimension(980, 570));

        return contentPanel;
    }


    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        HotKeyConfig.bindHotKey(table);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // With no row selected, the lead index is first set to 0 before the selected entity is
        // read.
        btnConfirm.addActionListener(e -> {
            if (table.getSelectedRow()<0){
                table.getSelectionModel().setLeadSelectionIndex(0);
            }
            MemberOnceCardProjectEntity selectedEntity = table.getSelectedEntity();

            // Only projects with validTime above zero are checked. Expiry is stretched to the end
            // of its day and compared with the start of today: a project expiring yesterday is
            // rejected, while one expiring today is still accepted.
            if (Utils.greaterZero(selectedEntity.getValidTime())){
                Date expireTime =  DateUtils.getEndOfDate(selectedEntity.getExpireTime());
                if (DateUtils.getStartOfDate(0).after(expireTime)){
                    MessageDialog.show(MessageConstant.MSG_MEMBER_ONCEC_CARD_OVERDUE);
                    return;
                }
            }
            callback.confirm(selectedEntity);
            dispose();
        });

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(javax.swing.event.DocumentEvent documentEvent) {
                // Only non-empty trimmed text triggers a new search. Clearing the field keeps the
                // previous results, though the selection is still re-applied below.
                String searchContent = txtSearch.getText().trim();
                if (Utils.isNotEmpty(searchContent)) {
                    table.search(Utils.getMap("nameOrPhoneOrCard", searchContent));
                }
                SwingUtilities.invokeLater(() -> {
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                        table.getSelectionModel().setLeadSelectionIndex(0);
                    }
                });
            }
        });
    }


    class tableHeaderRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean ise, boolean hasf, int row, int column) {
            JLabel lblColumn1 = (JLabel) super.getTableCellRendererComponent(
                    table, value, ise, hasf, row, column);
            // ----拿到JLabel--------------------------------
            lblColumn1.setHorizontalAlignment(SwingConstants.LEFT);// 设置列的对齐方式
            // Columns from index 4 on hold numbers and dates, so they are right-aligned.
            if (column >= 4) {
                lblColumn1.setHorizontalAlignment(SwingConstants.RIGHT);// 设置列的对齐方式
            }
            return lblColumn1;
        }
    }

    /**
     * A null callback throws before any static field changes. A null query becomes "". All three
     * fields are set before construction because contentPanel and the listeners read them.
     */
    public static void loadDialog(String query,Integer memberId, ICallback<MemberOnceCardProjectEntity> callback) {
        Objects.requireNonNull(callback, "callback is null");
        if (query == null) {
            query = "";
        }
        originalQuery = query.trim();
        MemberOnceCardListDialog.memberId = memberId;
        MemberOnceCardListDialog.callback = callback;

        new MemberOnceCardListDialog();
    }
}

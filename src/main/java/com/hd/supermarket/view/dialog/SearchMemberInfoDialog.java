/*
 * Lets the user pick one member from a paged, searchable table and returns the choice through a
 * callback. loadDialog decides first: an empty candidate list does nothing, a single candidate
 * goes straight to the callback, and only several candidates open the dialog. The dialog prefills
 * its search box with the trimmed query, fetches pages through MemberSynchronized and re-runs the
 * search on each non-blank edit. Confirming by button or double click may refresh a stored-value
 * member's data before handing it back and closing.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.dataSynchronized.MemberSynchronized;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.event.DocumentListener;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 会员表格展示输入框搜索实现
 * <p>
 */
public class SearchMemberInfoDialog extends JBaseDialog {

    //基本参数
    private static String title = "会员选择";
    private static String carno = "卡号";
    private static String name = "名称";
    private static String phone = "手机号";
    private static String balance = "余额";
    private static String integral = "积分";
    private static String categery = "类型";
    private static List<MemberInfoDto> memberInfoDtoList;
    /**
     * Set only when several candidates open the dialog; being static, it is shared with the open
     * dialog and replaced by the next load.
     */
    private static ICallback<MemberInfoDto> callback;
    /**
     * Trimmed query from loadDialog, used as the search box's starting text and for the first
     * search.
     */
    private static String originalQuery;

    private JPageTable2<MemberInfoDto> table;

    private JTextField txtSearch;

    public SearchMemberInfoDialog() {
        super(title);
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        // Pages are fetched through findMemberByPage with whatever filter map search passes in.
        table = new JPageTable2<MemberInfoDto>() {

            @Override
            public List<MemberInfoDto> getData(Pages<?> page) {
                return MemberSynchronized.findMemberByPage(page);
            }

            @Override
            protected String[] getRowData(MemberInfoDto memberInfoDto) {
                // Column order here must match getColumnNames and the renderer, which right-aligns
                // columns 4 and 5 (balance and integral).
                return new String[] {
                        memberInfoDto.getCardNo(),
                        memberInfoDto.getMemberName(),
                        memberInfoDto.getMemberPhone(),
                        memberInfoDto.getCategoryName(),
                        String.valueOf(memberInfoDto.getBalanceAmount()),
                        String.valueOf(memberInfoDto.getSurplusIntegral())
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{carno, name, phone, categery, balance, integral};
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{200, 250, 150, 120, 80};
            }

        };

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Double click acts as the confirm button, so both paths share the same checks and
        // refresh.
        table.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                btnConfirm.doClick();
            }
        });
        // The same renderer class serves the header and every cell, so header titles get the same
        // alignment as their columns.
        table.getTableHeader().setDefaultRenderer(new tableHeaderRenderer());
        table.setDefaultRenderer(Object.class, new tableHeaderRenderer());
        JPanel panel = table.getConentPanel();

        txtSearch = new JTextField(originalQuery);
        txtSearch.setFont(FontConfig.basicFont);

        // The first search uses the prefilled query under the nameOrPhoneOrCard key, even when
        // that query is empty.
        table.search(Utils.getMap("nameOrPhoneOrCard", txtSearch.getText()));
        // Queued on the event thread; with no rows nothing is selected, otherwise it selects the
        // last row and then moves the lead selection to row 0.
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
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(panel, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // Fixed preferred size of 900 x 570 for the content area; the table panel's layout sizes
        // start at 391 wide and 410 high.
        contentPanel.setPreferredSize(new Dimension(900, 570));

        return contentPanel;
    }

    @Override
    protected void bindHotKey() {
        super.bindHotKey();
        // Adds the table's own key bindings on top of the dialog's base hot keys.
        HotKeyConfig.bindHotKey(table);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        btnConfirm.addActionListener(e -> {
            // With no row selected, the lead selection is moved to row 0 before reading; if
            // getSelectedEntity still returns null, the click does nothing and the dialog stays
            // open.
            if (table.getSelectedRow() < 0) {
                table.getSelectionModel().setLeadSelectionIndex(0);
            }
            MemberInfoDto selectedEntity = table.getSelectedEntity();
            if (selectedEntity == null) {
                return;
            }
            Integer memberCardType = selectedEntity.getMemberCardType();
            // Only stored-value cards with a null balance are fetched again by id; the fetched
            // result, rather than the table row, then goes to the callback.
            if (Utils.ONE.equals(memberCardType)
                    && selectedEntity.getBalanceAmount() == null) {
                //如果会员是储值卡，并且没有余额信息，则通过接口再去实时获取会员信息
                selectedEntity = MemberSynchronized.findMemberById(selectedEntity.getMemberId());
            }
            // The callback runs before dispose, so the dialog is still open while the caller
            // handles the member.
            callback.confirm(selectedEntity);
            dispose();
        });

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changeValue(DocumentEvent e) {
                // Blank or whitespace-only text skips the search, so clearing the box leaves the
                // previous results in the table.
                String searchContent = txtSearch.getText().trim();
                if (Utils.isNotEmpty(searchContent)) {
                    table.search(Utils.getMap("nameOrPhoneOrCard", searchContent));
                }
                // Same reselection as after the first search: the last row, then the lead moved to
                // row 0, and nothing when the table is empty.
                SwingUtilities.invokeLater(() -> {
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                        table.getSelectionModel().setLeadSelectionIndex(0);
                    }
                });
            }
        });
    }

    /**
     * Left-aligns columns 0 to 3 and right-aligns column 4 and above, which hold balance and
     * integral.
     */
    class tableHeaderRenderer extends DefaultTableCellRenderer {
        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lblColumn1 = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            lblColumn1.setHorizontalAlignment(JLabel.LEFT);
            if (column >= 4) {
                lblColumn1.setHorizontalAlignment(JLabel.RIGHT);
            }
            return lblColumn1;
        }
    }

    /**
     * 加载dialog
     *
     * @param query
     * @param memberInfoDtoList
     * @param callback          只有一个会员时直接返回该会员，有多个时展示会员选择框
     */
    public static void loadDialog(String query, List<MemberInfoDto> memberInfoDtoList, ICallback<MemberInfoDto> callback) {
        // A null callback throws NullPointerException even when the list is empty; a null query
        // becomes empty before trimming.
        Objects.requireNonNull(callback, "callback is null");
        if (query == null) {
            query = "";
        }
        originalQuery = query.trim();
        SearchMemberInfoDialog.memberInfoDtoList = memberInfoDtoList;
        // An empty list returns without calling the callback, so the caller gets no answer at all.
        if (Utils.isEmpty(memberInfoDtoList)) {
            //没有返回信息
            return;
        }
        // Example: a single match goes straight to the callback with no dialog and no balance
        // refresh, unlike the confirm button path.
        if (memberInfoDtoList.size() == 1) {
            //只有一条信息
            callback.confirm(memberInfoDtoList.get(0));
            return;
        }
        // The callback is stored only here, so a single-match call leaves any previous callback in
        // place.
        SearchMemberInfoDialog.callback = callback;
        new SearchMemberInfoDialog();
    }

}

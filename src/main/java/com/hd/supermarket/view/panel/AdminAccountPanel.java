/*
 * Shows the admin accounts stored in the local SQLite database as a table, with Add, Edit and
 * Delete buttons above it. The table's data hook ignores its query parameters and always returns
 * every account. All three buttons share one listener, which dispatches on each button's component
 * name. getInstance lazily builds a single shared panel.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.model.AdminAccount;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.AdminAccountDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AdminAccountPanel extends JPanel {

    /**
     * Label texts for the buttons, tabs and table headers are read from these static fields when
     * the components are built.
     */
    private static String add;
    private static String edit;
    private static String del;
    private static String list;
    private static String pages;

    private static String amdinName;
    private static String loginName;
    private static String createTime;

    /**
     * Filled on the first getInstance call and returned by every later call.
     */
    private static AdminAccountPanel instance;
    private JButton btnAdd;
    private JButton btnDel;
    private JButton btnEdit;
    private JDataTable<AdminAccount> dataTable;
    private JPanel pageTable;
    private JTabbedPane tabbedDataList;

    public AdminAccountPanel() {
        // The component name is the simple class name, AdminAccountPanel.
        this.setName(this.getClass().getSimpleName());
        this.setLayout(new BorderLayout());

        initComponents();
    }

    private void initComponents() {
        JPanel operatePanel = new JPanel();
        btnAdd = new JButton();
        btnEdit = new JButton();
        btnDel = new JButton();
        tabbedDataList = new JTabbedPane();
        pageTable = new JPanel();
        dataTable = new JDataTable<AdminAccount>() {
            @Override
            protected List<AdminAccount> getData(Map<String, Object> params) {
                // The params map is not used, so each search reloads every row from the mapper.
                return GetSqlite.getInstance().getAdminAccountMapper().selectAll();
            }

            @Override
            protected String[] getRowData(AdminAccount e) {
                // The cell order here must match getColumnNames: admin name, login name, then
                // creation time converted with Utils.toString.
                return new String[]{
                        e.getAdminName(),
                        e.getUserName(),
                        Utils.toString(e.getCreateTime()),
                };
            }

            @Override
            protected String[] getColumnNames() {
                return new String[]{
                        amdinName,
                        loginName,
                        createTime
                };
            }
        };
        dataTable.search();

        btnAdd.setText(add);
        // The listener dispatches on this name, not on the visible text, so the names must stay
        // add, edit and del.
        btnAdd.setName("add");
        btnAdd.addActionListener(new OperateActionListener());

        btnEdit.setText(edit);
        btnEdit.setName("edit");
        // Index 0 is the OperateActionListener added just above, so these lines must come after
        // that registration.
        btnEdit.addActionListener(btnAdd.getActionListeners()[0]);

        btnDel.setText(del);
        btnDel.setName("del");
        btnDel.addActionListener(btnAdd.getActionListeners()[0]);

        GroupLayout operatePanelLayout = new GroupLayout(operatePanel);
        operatePanel.setLayout(operatePanelLayout);
        // The trailing container gap of preferred 473 and unbounded maximum takes up the extra
        // width, keeping the buttons packed on the left.
        operatePanelLayout.setHorizontalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(btnAdd)
                                .addGap(18, 18, 18)
                                .addComponent(btnEdit)
                                .addGap(18, 18, 18)
                                .addComponent(btnDel)
                                .addContainerGap(473, Short.MAX_VALUE))
        );
        operatePanelLayout.setVerticalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 41, Short.MAX_VALUE)
                                        .addComponent(btnEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(btnDel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(operatePanel, BorderLayout.PAGE_START);

        GroupLayout dataTableLayout = new GroupLayout(dataTable);
        dataTable.setLayout(dataTableLayout);
        dataTableLayout.setHorizontalGroup(
                dataTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 685, Short.MAX_VALUE)
        );
        dataTableLayout.setVerticalGroup(
                dataTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 474, Short.MAX_VALUE)
        );
        // The first tab shows the table's scroll pane rather than the table component itself.
        tabbedDataList.addTab(list, dataTable.getJScrollPane());

        GroupLayout pageTableLayout = new GroupLayout(pageTable);
        pageTable.setLayout(pageTableLayout);
        pageTableLayout.setHorizontalGroup(
                pageTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 685, Short.MAX_VALUE)
        );
        pageTableLayout.setVerticalGroup(
                pageTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 474, Short.MAX_VALUE)
        );
        // The second tab holds pageTable, which gets only an empty 685 by 474 layout here.
        tabbedDataList.addTab(pages, pageTable);

        add(tabbedDataList, BorderLayout.CENTER);
    }

    class OperateActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton curBtn = (JButton) e.getSource();
            // Add opens the dialog with no argument and needs no selected row.
            if ("add".equals(curBtn.getName())) {
                AdminAccountDialog.loadDialog();
            } else {
                // Edit and Delete do nothing when no row is selected; Edit passes the selected
                // AdminAccount to the dialog.
                if (dataTable.hasSelectedRow()) {
                    switch (curBtn.getName()) {
                        case "edit":
                            AdminAccountDialog.loadDialog(dataTable.getSelectedEntity());
                            break;
                        case "del":
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static AdminAccountPanel getInstance(){
        // The null check creates the panel on the first call only.
        if (AdminAccountPanel.instance == null){
            AdminAccountPanel.instance = new AdminAccountPanel();
        }
        return AdminAccountPanel.instance;
    }
}

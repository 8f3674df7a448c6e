/*
 * Shows the currency list as a table with add, edit and delete buttons under a back navigation
 * bar. Rows come from the local SQLite service's selectAll, and load refreshes them by calling
 * table.search. Add opens the insert dialog with null. Edit, by button or double click, goes
 * through doUpdateAction, which opens the same dialog with the selected entity. Delete asks the
 * remote synchronizer first and removes the local row only after it answers "ok"; a row whose
 * isdefault equals Utils.ZERO can be neither edited nor deleted.
 */
package com.hd.supermarket.view.panel;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MoneyCategorySynchronized;
import com.hd.supermarket.model.MoneyCategoryEntity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.MoneyCategoryInsertDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MoneyCategoryPanel extends JPanel implements ILoad {
    /**
     * Shared instance created by getInstance on first use.
     */
    static MoneyCategoryPanel instance;
    static final String COMPONENT_NAME = MoneyCategoryPanel.class.getSimpleName();

    public MoneyCategoryPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Table content goes in the center and the back navigation bar, given SettingPanel's component
     * name and the page title, on top.
     */
    private void initComponents() {
        add(getContentPanel(), BorderLayout.CENTER);
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "币种档案"), BorderLayout.NORTH);
    }

    /**
     * Builds the button bar and the table, then loads the rows. The table must be assigned before
     * the final load call, since load calls search on it.
     */
    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        JPanel cContentPanel = new JPanel(new BorderLayout());
        operatePanel = new JPanel();
        final JButton btnInsert = new JButton();
        final JButton btnUpdate = new JButton();
        final JButton btnStart = new JButton();

        btnInsert.setFont(FontConfig.basicFont);
        btnInsert.setText("新增");
        btnInsert.setIcon(new ImageIcon(getClass().getResource("/images/".concat("add.png"))));
        btnInsert.setPreferredSize(new java.awt.Dimension(100, 35));
        btnInsert.setBorder(App.Swing.BUTTON_BORDER);
        btnInsert.setFocusable(false);
        btnInsert.setHorizontalAlignment(SwingConstants.CENTER);
        btnInsert.setBackground(Color.WHITE);
        btnInsert.setOpaque(true);
        // A null entity asks the dialog for a new currency; the edit path passes the selected row
        // instead.
        btnInsert.addActionListener(e -> MoneyCategoryInsertDialog.loadDialog(null));

        btnUpdate.setFont(FontConfig.basicFont);
        btnUpdate.setText("修改");
        btnUpdate.setIcon(new ImageIcon(getClass().getResource("/images/".concat("edit.png"))));
        btnUpdate.setPreferredSize(new java.awt.Dimension(100, 35));
        btnUpdate.setBorder(App.Swing.BUTTON_BORDER);
        btnUpdate.setFocusable(false);
        btnUpdate.setHorizontalAlignment(SwingConstants.CENTER);
        btnUpdate.setBackground(Color.WHITE);
        btnUpdate.setOpaque(true);
        btnUpdate.addActionListener(e -> doUpdateAction());


        btnStart.setFont(FontConfig.basicFont);
        btnStart.setText("删除");
        btnStart.setIcon(new ImageIcon(getClass().getResource("/images/".concat("deleted.png"))));
        btnStart.setPreferredSize(new java.awt.Dimension(100, 35));
        btnStart.setBorder(App.Swing.BUTTON_BORDER);
        btnStart.setFocusable(false);
        btnStart.setHorizontalAlignment(SwingConstants.CENTER);
        btnStart.setBackground(Color.WHITE);
        btnStart.setOpaque(true);
        // Delete needs a selected row and refuses the default currency. After the user confirms,
        // it deletes remotely, and only on returnCode "ok" deletes the local row by id.
        btnStart.addActionListener(e -> {
            if (table.hasSelectedRow()) {
                MoneyCategoryEntity selectedEntity = table.getSelectedEntity();
                // Same rule as in doUpdateAction: the row marked as default cannot be removed.
                if (Utils.ZERO.equals(selectedEntity.getIsdefault().intValue())) {
                    MessageDialog.show("默认币种不能删除");
                    return;
                }
                if (ConfirmDialog.show("您确定删除【" + selectedEntity.getName() + "】这个币种吗")) {
                    // The remote call comes first, so a rejected delete leaves the local table
                    // untouched; on rejection the response's message field is shown instead.
                    final JSONObject jsonObject = MoneyCategorySynchronized.deleteMoneyCategory(selectedEntity);
                    final String returnCode = jsonObject.getString("returnCode");
                    if ("ok".equals(returnCode)) {
                        // deleteByPrimaryKey returns the count of removed rows; 0 is reported as a
                        // failure even though the remote side answered "ok".
                        final int i = GetSqlite.getInstance().getMoneyCategoryService().deleteByPrimaryKey(selectedEntity.getId());
                        if (i >= 1) {
                            MessageDialog.show("删除成功");
                            // The operation log entry goes through ThreadTool.execute with type 2,
                            // the current user's id and the currency name in the message.
                            ThreadTool.execute(() -> GetSqlite.getInstance().getOperateLogService().insertOperate(2, "删除-币种", Session.currentSession().getUserId().intValue(), null, String.format("删除币种【%s】成功", selectedEntity.getName())));
                            // Reloads the table so the deleted row disappears.
                            this.load();
                        } else {
                            MessageDialog.show("删除失败");
                        }
                        return;
                    } else {
                        MessageDialog.show(jsonObject.getString("message"));
                    }
                }
            } else {
                MessageDialog.show("请选择一个币种");
            }
        });

        GroupLayout operatePanelLayout = new GroupLayout(operatePanel);
        operatePanel.setLayout(operatePanelLayout);
        operatePanelLayout.setHorizontalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addComponent(btnInsert, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnUpdate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(btnStart, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        operatePanelLayout.setVerticalGroup(
                operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(operatePanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnInsert, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(operatePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(btnUpdate, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(btnStart, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        ))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The table's getData ignores params and returns every currency, so a search reloads the
        // whole list.
        table = new com.hd.supermarket.swing.JDataTable<MoneyCategoryEntity>() {
            @Override
            protected List<MoneyCategoryEntity> getData(Map<String, Object> params) {
                return GetSqlite.getInstance().getMoneyCategoryService().selectAll();
            }

            @Override
            public String[] getRowData(MoneyCategoryEntity e) {
                // An isdefault value of 0 shows as a green bold 是 in the default column; the
                // status column is fixed text.
                return new String[]{e.getName(), e.getExchange().toString(), "正常",
                        e.getIsdefault() == 0 ? "<html><h4 style=\"color:green;\">是</h4></html>" : "否"};
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{"币种名称", "汇率", "状态", "是否默认币种"};
            }

            @Override
            protected Component customCellStyle(JLabel lbl, int row, int column) {
                // 表格渲染
                if (row > -1 && Utils.isNotEmpty(results) && row < results.size()) {
                    MoneyCategoryEntity entity = results.get(row);
                    if (entity != null && entity.getIsdefault() != null) {
                        // The default currency row is drawn grey unless it is selected; every
                        // other row is drawn black in the bold font.
                        if (entity.getIsdefault() == 0) {
                            if (row != getSelectedRow()) {
                                lbl.setForeground(new Color(153, 153, 153));
                            }
                        } else {
                            lbl.setForeground(Color.BLACK);
                            lbl.setFont(FontConfig.boldFont);
                        }
                    }
                }
                return lbl;
            }
        };
        cContentPanel.add(operatePanel, BorderLayout.NORTH);
        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        // Double-clicking a row behaves like the edit button.
        table.addMouseListener(new DoubleMouseListener() {
            @Override
            public void doubleClicked(MouseEvent e) {
                doUpdateAction();
            }
        });

        contentPanel.add(cContentPanel, BorderLayout.CENTER);
        // Fills the table as soon as it is built.
        this.load();
        return contentPanel;
    }

    /**
     * Shared by the edit button and double click: it needs a selected row and rejects the default
     * currency before opening the dialog with that entity.
     */
    private void doUpdateAction() {
        if (table.hasSelectedRow()) {
            MoneyCategoryEntity selectedEntity = table.getSelectedEntity();
            if (Utils.ZERO.equals(selectedEntity.getIsdefault().intValue())) {
                MessageDialog.show("默认币种不能修改");
                return;
            }
            MoneyCategoryInsertDialog.loadDialog(selectedEntity);
        } else {
            MessageDialog.show("请选择一个币种");
        }
    }

    /**
     * Unlike MoneyBoxPanel.getInstance, later calls return the existing instance without reloading
     * the table.
     */
    public static MoneyCategoryPanel getInstance() {
        if (instance == null) {
            instance = new MoneyCategoryPanel();
        }
        return instance;
    }

    /**
     * Assigned in getContentPanel; load depends on it, so load must not run before that
     * assignment.
     */
    JDataTable<MoneyCategoryEntity> table;
    private JPanel operatePanel;

    @Override
    public void load() {
        // Reruns search, which here fetches all rows again through getData.
        table.search();
    }
}

package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.PeelWeightEntity;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.ConfirmDialog;
import com.hd.supermarket.view.dialog.PeelWeightInsertDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 本地商品皮重
 */
public class PeelWeightPanel extends JPanel implements ILoad {


    /**
     * Created lazily by getInstance(). The constructor is public, though, so a direct new bypasses
     * this field.
     */
    static PeelWeightPanel instance;
    static final String COMPONENT_NAME = PeelWeightPanel.class.getSimpleName();
    JDataTable<PeelWeightEntity> table;


    public PeelWeightPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * getContentPanel() assigns table and loads it, so the content panel must be built before
     * anything calls load().
     */
    private void initComponents() {
        add(getContentPanel(), BorderLayout.CENTER);
        // The back bar returns to the settings panel.
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "本地商品皮重"), BorderLayout.NORTH);
    }


    private JPanel operatePanel;


    /**
     * Each call builds a new table and replaces the table field. The buttons act on whichever
     * table was assigned last.
     */
    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        JPanel cContentPanel = new JPanel(new BorderLayout());
        operatePanel = new JPanel();
        JButton btnInsert = new JButton();
        JButton btnUpdate = new JButton();
        JButton btnStart = new JButton();
        // 新增
        btnInsert.setFont(FontConfig.basicFont);
        btnInsert.setText("新增");
        btnInsert.setIcon(new ImageIcon(getClass().getResource("/images/".concat("add.png"))));
        btnInsert.setPreferredSize(new Dimension(100, 35));
        btnInsert.setBorder(App.Swing.BUTTON_BORDER);
        btnInsert.setFocusable(false);
        btnInsert.setHorizontalAlignment(SwingConstants.CENTER);
        btnInsert.setBackground(Color.WHITE);
        btnInsert.setOpaque(true);
        // Passing null opens the dialog for a new entry. The list is reloaded afterwards to pick
        // up the change.
        btnInsert.addActionListener(e -> {
            String before = peelWeightSnapshot();
            PeelWeightInsertDialog.loadDialog(null);
            if (!before.equals(peelWeightSnapshot())) {
                MessageDialog.show("新增成功");
            }
            load();
        });
        // 修改
        btnUpdate.setFont(FontConfig.basicFont);
        btnUpdate.setText("修改");
        btnUpdate.setIcon(new ImageIcon(getClass().getResource("/images/".concat("edit.png"))));
        btnUpdate.setPreferredSize(new Dimension(100, 35));
        btnUpdate.setBorder(App.Swing.BUTTON_BORDER);
        btnUpdate.setFocusable(false);
        btnUpdate.setHorizontalAlignment(SwingConstants.CENTER);
        btnUpdate.setBackground(Color.WHITE);
        btnUpdate.setOpaque(true);
        btnUpdate.addActionListener(e -> {
            // Editing needs a selected row, and the selected entity is passed to the dialog.
            if (table.hasSelectedRow()) {
                PeelWeightEntity selectedEntity = table.getSelectedEntity();
                String before = peelWeightSnapshot();
                PeelWeightInsertDialog.loadDialog(selectedEntity);
                if (!before.equals(peelWeightSnapshot())) {
                    MessageDialog.show("编辑成功");
                }
                load();
            } else {
                MessageDialog.show("请选择一个皮重");
            }
        });
        // 删除
        btnStart.setFont(FontConfig.basicFont);
        btnStart.setText("删除");
        btnStart.setIcon(new ImageIcon(getClass().getResource("/images/".concat("deleted.png"))));
        btnStart.setPreferredSize(new Dimension(100, 35));
        btnStart.setBorder(App.Swing.BUTTON_BORDER);
        btnStart.setFocusable(false);
        btnStart.setHorizontalAlignment(SwingConstants.CENTER);
        btnStart.setBackground(Color.WHITE);
        btnStart.setOpaque(true);
        // This button deletes the selected entry after confirmation.
        btnStart.addActionListener(e -> {
            if (table.hasSelectedRow()) {
                PeelWeightEntity selectedEntity = table.getSelectedEntity();
                boolean show = ConfirmDialog.show("确定要删除选中的皮重吗？");
                // Cancelling leaves the list and stored data untouched.
                if (!show) {
                    return;
                }
                // Removal goes through addPeelWeight with Utils.TWO as the second argument. The
                // list is reloaded before the message, unlike insert and edit.
                ConfigProperties.addPeelWeight(selectedEntity, Utils.TWO);
                load();
                MessageDialog.show("删除成功");
            } else {
                MessageDialog.show("请选择一个皮重");
            }
        });
        GroupLayout operatePanelLayout = new GroupLayout(operatePanel);
        operatePanel.setLayout(operatePanelLayout);
        // Buttons are 100 px wide, with a 20 px left margin and 18 px between them. The trailing
        // container gap absorbs extra width.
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
                                                .addComponent(btnStart, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Rows come straight from ConfigProperties. The search params are ignored, so every search
        // shows the full stored list.
        table = new JDataTable<PeelWeightEntity>() {

            @Override
            protected List<PeelWeightEntity> getData(Map<String, Object> params) {
                return ConfigProperties.getPeelWeightList();
            }

            @Override
            public String[] getRowData(PeelWeightEntity e) {

                // Name in the first column, weight formatted with Utils.formatAmount in the
                // second.
                return new String[]{e.getName(), Utils.formatAmount(e.getPeelWeight())};
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{"皮重名称","重量"};
            }
        };
        cContentPanel.add(operatePanel, BorderLayout.NORTH);

        cContentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);

        contentPanel.add(cContentPanel, BorderLayout.CENTER);
        // Must stay after the table is assigned, since load() calls table.search().
        load();
        return contentPanel;
    }


    public static PeelWeightPanel getInstance() {
        if (instance == null) {
            instance = new PeelWeightPanel();
        }
        return instance;
    }

    /**
     * Re-reads the stored list into the current table.
     */
    @Override
    public void load() {
        table.search();
    }

    private String peelWeightSnapshot() {
        StringBuilder sb = new StringBuilder();
        List<PeelWeightEntity> list = ConfigProperties.getPeelWeightList();
        if (list != null) {
            for (PeelWeightEntity p : list) {
                sb.append(p.getName()).append('\u0000').append(p.getPeelWeight()).append('\n');
            }
        }
        return sb.toString();
    }

}

/*
 * Builds the upgrade-log settings screen, which has an auto-upgrade checkbox bound to the
 * AUTO_UPGRADE config key above a table of client versions from
 * ShopSynchronized.findClientVersion(). The constructor builds the content panel and a back bar
 * that returns to SettingPanel. getContentPanel fills the table once, and load() re-runs the same
 * query to refresh it. Each version's log text is split on '&' into HTML paragraphs. The content
 * column's renderer sizes each row from the number of ';'-separated pieces in that HTML.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.dto.SoftUpdateDto;
import com.hd.supermarket.swing.JDataTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * 日志
 */
public class SoftLogPanel extends JPanel implements ILoad {

    /**
     * Shared instance returned by getInstance, created on the first call and reused afterwards.
     */
    static SoftLogPanel logPanel;

    static final String COMPONENT_NAME = SoftLogPanel.class.getSimpleName();

    /**
     * Assigned inside getContentPanel during construction, so load() only works on a constructed
     * panel.
     */
    JDataTable<SoftUpdateDto> table;

    public SoftLogPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        add(getContentPanel(), BorderLayout.CENTER);
        add(BackNavigationBarPanel.load(
                SettingPanel.COMPONENT_NAME, "升级日志"), BorderLayout.NORTH);
    }

    public JPanel getContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout());

        JPanel switchBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
        JLabel lblSwitch = new JLabel("自动升级:");
        lblSwitch.setFont(new Font("宋体", Font.PLAIN, 13));
        JCheckBox chkAutoUpgrade = new JCheckBox("开（关闭后，有升级包也不升级）");
        chkAutoUpgrade.setFont(new Font("宋体", Font.PLAIN, 13));
        chkAutoUpgrade.setFocusable(false);
        chkAutoUpgrade.setOpaque(false);
        // The box is ticked only when the stored value is exactly "true"; a missing key falls back
        // to "true", so auto upgrade starts enabled.
        chkAutoUpgrade.setSelected("true".equals(ConfigProperties.getString(ConfigProperties.AUTO_UPGRADE, "true")));
        // A ChangeListener runs on every button-model change, not only on toggling, so the current
        // state is written back as "true" or "false" each time.
        chkAutoUpgrade.addChangeListener(e -> ConfigProperties.setString(ConfigProperties.AUTO_UPGRADE,
                String.valueOf(chkAutoUpgrade.isSelected())));
        switchBar.add(lblSwitch);
        switchBar.add(chkAutoUpgrade);
        switchBar.setOpaque(false);
        contentPanel.add(switchBar, BorderLayout.NORTH);

        table = new JDataTable<SoftUpdateDto>() {
            @Override
            protected List<SoftUpdateDto> getData(Map<String, Object> params) {
                return ShopSynchronized.findClientVersion();
            }

            @Override
            public String[] getRowData(SoftUpdateDto e) {
                String blog = e.getBlog();
                // Each '&'-separated fragment becomes its own paragraph with ';' appended, e.g.
                // "fix A&fix B" becomes "<html><p>fix A;</p><p>fix B;</p></html>".
                String[] split = blog.split("&");
                StringBuilder builder = new StringBuilder();
                builder.append("<html>");
                for (String s : split) {
                    builder.append("<p>").append(s).append(";").append("</p>");
                }
                builder.append("</html>");
                return new String[]{e.getTime(), e.getVersion(), builder.toString()};
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{"时间", "版本", "内容"};
            }

            @Override
            protected int[] getColumnWidth() {
                return new int[]{160, 100, 500};
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // Only the content column gets its row height adjusted and a left-aligned
                // renderer; other columns use the inherited renderer unchanged.
                if (column == 2) {
                    Object value = getValueAt(row, column);
                    // The split counts the ';' markers added in getRowData. For the two-fragment
                    // example the pieces are "<html><p>fix A", "</p><p>fix B" and "</p></html>",
                    // so the count is 3 and the row is 75 px. Any ';' already in the log text adds
                    // a piece.
                    String[] split = String.valueOf(value).split(";");
                    int height = 25;
                    int rowHeight = height * split.length;
                    // This sets the row height on the outer table each time the cell is rendered,
                    // so a row's height follows its latest content.
                    SoftLogPanel.this.table.setRowHeight(row, rowHeight);
                    TableCellRenderer renderer = new DefaultTableCellRenderer() {
                        @Override
                        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                       boolean hasFocus, int row, int column) {
                            setHorizontalAlignment(SwingConstants.LEFT);
                            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                        }
                    };
                    // The renderer is installed on the column before the super call below, so that
                    // call already returns the left-aligned renderer.
                    SoftLogPanel.this.table.getColumnModel().getColumn(column).setCellRenderer(renderer);
                }
                return super.getCellRenderer(row, column);
            }
        };
        contentPanel.add(table.getJScrollPane(), BorderLayout.CENTER);
        // Loads the data immediately while the panel is being built.
        table.search();
        return contentPanel;
    }

    public static SoftLogPanel getInstance() {
        if (logPanel == null) {
            logPanel = new SoftLogPanel();
        }
        return logPanel;
    }

    @Override
    public void load() {
        table.search();
    }
}

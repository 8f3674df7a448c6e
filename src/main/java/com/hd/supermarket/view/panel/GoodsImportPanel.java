/*
 * Hosts two import screens, Excel goods import and Excel member import, as left-side tabs under a
 * back bar that leads to the settings panel. Switching tabs calls load on the matching panel
 * singleton, so each tab refreshes when it is selected.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GoodsImportPanel extends JPanel {
    static final String COMPONENT_NAME = GoodsImportPanel.class.getSimpleName();
    static GoodsImportPanel goodsImportPanel;

    public GoodsImportPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        tabbedPane.setUI(new CustomTabbedPaneUI());
        tabbedPane.setFocusable(false);
        // Index 0 is goods and 1 is members, following the addTab order below. The listener is
        // registered before the tabs are added, so it also runs when the first addTab selects tab
        // 0.
        tabbedPane.addChangeListener(e -> {
            int index = tabbedPane.getSelectedIndex();
            switch (index) {
                case 0:
                    ExcelGoodsImportPanel.getInstance().load();
                    break;
                case 1:
                    ExcelMembersImportPanel.getInstance().load();
                    break;
            }
        });
        tabbedPane.addTab("Excel商品导入", ExcelGoodsImportPanel.getInstance());
        tabbedPane.addTab("Excel会员导入", ExcelMembersImportPanel.getInstance());
        // The back bar targets SettingPanel by its component name and is titled "导入".
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "导入"), BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Creates the panel on first call and reuses it afterwards.
     */
    public static GoodsImportPanel getInstance() {
        if (goodsImportPanel == null) {
            goodsImportPanel = new GoodsImportPanel();
        }
        return goodsImportPanel;
    }
}

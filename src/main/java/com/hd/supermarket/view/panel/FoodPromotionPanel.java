/*
 * Builds the promotion settings page: a navigation bar on top and a left-side tab pane holding the
 * shared instance of each promotion panel. Data loads lazily. Only the selected tab's ILoad panel
 * is loaded, when the page is shown or when the selection changes. The page itself is a lazily
 * created singleton.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * 商品促销面板
 **/
public class FoodPromotionPanel extends JPanel implements ILoad {

    public static final String COMPONENT_NAME = FoodPromotionPanel.class.getSimpleName();
    static FoodPromotionPanel foodPromotionPanel;
    static String title = "促销方案";
    private JTabbedPane tabbedPane;

    public FoodPromotionPanel() {
        setName(COMPONENT_NAME);
        setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {
        // 标题
        add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, title), BorderLayout.NORTH);

        this.tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        tabbedPane.setUI(new CustomUI());
        tabbedPane.setFocusable(false);

        // The constant must split into at least ten titles, since index 9 is read. Entries 6 and 7
        // are unused, so the tab positions no longer equal the promotion types: types 8 and 9 sit
        // at positions 6 and 7.
        String[] promotionTitles = MessageConstant.TEXT_PROMOTION_TITLE.split(",");
        tabbedPane.addTab(promotionTitles[0], FoodPromotion0Panel.getInstance());
        tabbedPane.addTab(promotionTitles[1], FoodPromotion1Panel.getInstance());
        tabbedPane.addTab(promotionTitles[2], FoodPromotion2Panel.getInstance());
        tabbedPane.addTab(promotionTitles[3], FoodPromotion3Panel.getInstance());
        tabbedPane.addTab(promotionTitles[4], FoodPromotion4Panel.getInstance());
        tabbedPane.addTab(promotionTitles[5], FoodPromotion5Panel.getInstance());
        tabbedPane.addTab(promotionTitles[8], FoodPromotion8Panel.getInstance());
        tabbedPane.addTab(promotionTitles[9], FoodPromotion9Panel.getInstance());
        tabbedPane.addTab("类别时段", CategoryPromotionPanel.getInstance());
        tabbedPane.addTab("会员日", MemberdayPromotionPanel.getInstance());
        tabbedPane.addTab("满减促销", FullReductionPromotionPanel.getInstance());
        // Fires on every selection change, so returning to a tab reloads it. Tabs that are not
        // ILoad are only shown, never loaded.
        tabbedPane.addChangeListener((ChangeEvent e) -> {
            JTabbedPane jTab = (JTabbedPane) e.getSource();
            Component component = jTab.getComponentAt(jTab.getSelectedIndex());
            if (component instanceof ILoad) {
                ((ILoad)component).load();
            }
        });
        add(tabbedPane, BorderLayout.CENTER);
    }

    @Override
    public void setVisible(boolean aFlag) {
        if (aFlag) {
            load();
        }
        super.setVisible(aFlag);
    }

    /**
     * 单体实例
     */
    public static FoodPromotionPanel getInstance() {
        if (foodPromotionPanel == null) {
            foodPromotionPanel = new FoodPromotionPanel();
        }
        return foodPromotionPanel;
    }

    /**
     * 加载数据
     */
    @Override
    public void load() {
        // Loads only the currently selected tab; the other tabs wait until the change listener
        // selects them.
        if (tabbedPane.getSelectedComponent() instanceof ILoad) {
            ((ILoad) tabbedPane.getSelectedComponent()).load();
        }
    }

    class CustomUI extends CustomTabbedPaneUI {
        @Override
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            // Every tab is 90 pixels wide whatever its title length or font metrics, so long
            // titles are not widened.
            return 90;
        }
    }

}

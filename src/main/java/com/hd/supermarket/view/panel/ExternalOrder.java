/*
 * Shows a tabbed container with its tabs on the left; its single tab, titled by APPOrderList,
 * holds the shared AppOrderListPanel. Making it visible calls load, which forwards load to every
 * visible child that implements ILoad. The inner CustomUI paints each tab at a fixed 75-pixel
 * width, with background colours for selected and unselected tabs and no focus indicator. Code
 * outside the package gets the single instance from getInstance.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ExternalOrder extends JTabbedPane implements ILoad {
    /**
     * Created by the first getInstance call.
     */
    private static ExternalOrder instance;
    public final static String COMPONENT_NAME = ExternalOrder.class.getSimpleName();

    private static String APPOrderList="网络订单";


    private  AppOrderListPanel appOrderListPanel;

    protected ExternalOrder() {
        // The custom UI is installed before the tab placement and the tabs are added, so those are
        // laid out by CustomUI.
        setUI(new ExternalOrder.CustomUI());
        this.setName(ExternalOrder.COMPONENT_NAME);
        this.setTabPlacement(JTabbedPane.LEFT);
        this.setBorder(new EmptyBorder(0, 0, 0, 5));
        initComponents();
    }

    private void initComponents() {

        // Reuses the AppOrderListPanel singleton rather than creating a new panel.
        appOrderListPanel = AppOrderListPanel.getInstance();

        this.addTab(APPOrderList, appOrderListPanel);
    }

    public static ExternalOrder getInstance() {
        if (instance == null) {
            instance = new ExternalOrder();
        }

        return instance;
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);

        // Data is reloaded only when the container is shown, not when it is hidden.
        if (aFlag) {
            load();
        }
    }

    @Override
    public void load() {
        // A JTabbedPane hides the components of unselected tabs, so the visibility check means
        // only the selected tab's panel is reloaded.
        for (Component component : getComponents()) {
            if (component != null && component.isVisible() && component instanceof ILoad) {
                ((ILoad) component).load();
            }
        }
    }

    class CustomUI extends BasicTabbedPaneUI {
        @Override
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            // Every tab is 75 pixels wide, whatever the length of its title.
            return 75;
        }

        @Override
        protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
            Color color = isSelected ? ColorConfig.salesPanelBtn.selectedBackgroundColor : ColorConfig.salesPanelBtn.backgroundColor;
            g.setColor(color);
            // Fills the tab rectangle shifted right by one pixel, using the selected or the normal
            // colour from ColorConfig.
            g.fillRect(x + 1, y, w, h);
        }

        /**
         * The empty body means no focus outline is drawn on the selected tab.
         */
        @Override
        protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
        }

        @Override
        protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
            g.setColor(ColorConfig.buttonForegroundColor);
            g.setFont(FontConfig.basicFont);
            // Draws the title in the configured colour and font whether or not the tab is
            // selected. The baseline is the top of the text rectangle plus the ascent of the
            // supplied metrics.
            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
        }
    }
}

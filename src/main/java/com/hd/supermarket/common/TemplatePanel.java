/*
 * Provides one lazily created JPanel named after its simple class name. Its component setup is
 * empty.
 */
package com.hd.supermarket.common;

import javax.swing.JPanel;

public class TemplatePanel extends JPanel {

    private static TemplatePanel instance;
    public static final String COMPONENT_NAME = TemplatePanel.class.getSimpleName(); // 组件 name

    /**
     * Protected so that subclasses can construct their own instances, each named COMPONENT_NAME.
     */
    protected TemplatePanel() {
        setName(COMPONENT_NAME);
        initComponents();
    }

    private void initComponents() {
    }

    public static TemplatePanel getInstance() {
        if (instance == null) {
            instance = new TemplatePanel();
        }
        return instance;
    }
}

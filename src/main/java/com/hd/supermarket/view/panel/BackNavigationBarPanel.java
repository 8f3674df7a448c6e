/*
 * Top bar with a back button and title on the left and an optional caller-supplied component on
 * the right. Pressing back asks MainPanel's shared instance to switch to the panel named by
 * componentName. The load overloads default to no title and no right-side component. setTitle lets
 * callers change the title after construction.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class BackNavigationBarPanel extends JPanel {

    /**
     * Shared caption for every back button, read when each bar is built.
     */
    protected static String back = "返回";

    private static final long serialVersionUID = -4057717107111592693L;

    protected String componentName;
    protected String title;
    protected JComponent operateComponent;
    protected JLabel lblTitle;
    protected JButton btnBack;

    /**
     * Fields are assigned before initComponents because it reads title and operateComponent
     * directly, and the back listener reads componentName when clicked.
     */
    public BackNavigationBarPanel(String componentName, String title, JComponent operateComponent){
        this.setBorder(App.Swing.BOMMON_BORDER);
        this.setBackground(Color.WHITE);
        this.setLayout(new BorderLayout());

        this.componentName = componentName;
        this.title = title;
        this.operateComponent = operateComponent;

        initComponents();
    }

    public void initComponents(){
        JPanel westPanel = new JPanel();
        westPanel.setOpaque(false);

        btnBack = new JButton();
        btnBack.setText(back);
        btnBack.setIcon(Utils.getImageIcon("/images/".concat("back.png")));
        btnBack.setIconTextGap(5);
        btnBack.setForeground(ColorConfig.COMMON_ORANGE);
        btnBack.setFocusable(false);
        btnBack.setBorderPainted(false);
        btnBack.setBackground(Color.WHITE);
        btnBack.setPreferredSize(new Dimension(100, 40));
        btnBack.setFont(FontConfig.basicFont);
        // The switch target is whatever componentName holds at click time.
        btnBack.addActionListener(e->{
            if (operateComponent != null){
                operateComponent.getName();
            }

            MainPanel.getInstance().changePanel(componentName);
        });
        btnBack.addMouseListener(new HoverMouseListener(){
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover shows a grey fill, and leaving restores white to match the button's
                // resting background.
                e.getComponent().setBackground(Utils.RGB(0x7b,0x8d,0x9b));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                e.getComponent().setBackground(Color.WHITE);
            }
        });

        lblTitle = new JLabel();
        lblTitle.setFont(FontConfig.basicFont);
        lblTitle.setPreferredSize(new Dimension(200, 30));
        // A 1px left line in BORDER_COLOR separates the title from the back button, followed by
        // 25px of padding before the text.
        Border lblBorder = new CompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, ColorConfig.BORDER_COLOR),
                new EmptyBorder(0, 25, 0, 0));
        lblTitle.setBorder(lblBorder);

        // Text is set here only when Utils.isNotEmpty accepts the title, whereas setTitle applies
        // any value.
        if (Utils.isNotEmpty(title)){
            lblTitle.setText(title);
        }

        westPanel.add(btnBack);
        westPanel.add(lblTitle);

        this.add(westPanel, BorderLayout.WEST);

        if (operateComponent != null) {
            // Made transparent so the bar's white background shows behind the supplied component.
            operateComponent.setOpaque(false);
            this.add(operateComponent, BorderLayout.EAST);
        }
    }

    public void setTitle(String title){
        // lblTitle is created in the constructor, so this works on any built bar.
        lblTitle.setText(title);
    }

    /**
     * Overloads chain down to the constructor: load(name) passes an empty title, and load(name,
     * title) passes no right-side component.
     */
    public static BackNavigationBarPanel load(String componentName){
        return load(componentName, "");
    }

    public static BackNavigationBarPanel load(String componentName, String title){
        return load(componentName, title, null);
    }

    public static BackNavigationBarPanel load(String componentName, String title, JComponent operateComponent){
        return new BackNavigationBarPanel(componentName, title, operateComponent);
    }

}

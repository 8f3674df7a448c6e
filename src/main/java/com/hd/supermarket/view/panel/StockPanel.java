/*
 * Shows a top bar with two tab buttons ("单据" for bills, "报表" for reports) above a CardLayout panel
 * holding a stock bill panel and a backstage report panel. Each button's name equals the card key
 * of its page, so the shared TabSelectListener just shows the card named after the clicked button.
 * The constructor sets a BorderLayout and then builds everything through initComponents. The two
 * card pages are added in a later event-queue task rather than during construction. load does
 * nothing.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.event.SelectActionListener;
import com.hd.supermarket.swing.event.SelectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StockPanel extends JPanel implements ILoad {
    public static final String COMPONENT_NAME = "StockPanel";
    /**
     * Returned by getInstance.
     */
    static StockPanel billAndReportPanel;
    private JButton btnBill;
    private JButton btnReport;
    private JPanel centerPanel;

    public void initComponents() {
        JPanel topPanel = new JPanel();
        btnBill = new com.hd.supermarket.swing.JButton();
        btnReport = new com.hd.supermarket.swing.JButton();
        centerPanel = new javax.swing.JPanel();

        topPanel.setOpaque(false);
        topPanel.setBorder(App.Swing.BOMMON_BORDER);
        btnBill.setText("单据");
        btnBill.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
        // The button name doubles as the CardLayout key that actionPerformed shows.
        btnBill.setName(BILL_PANEL);
        // The bill tab starts in the selected style and the report tab in the basic style,
        // matching the bill card being added first.
        tabAction.selectedStyle(btnBill);
        btnBill.addActionListener(tabAction);

        // One Dimension instance sets the preferred size of both buttons.
        Dimension preferredSize = new Dimension(50, 30);
        btnBill.setPreferredSize(preferredSize);
        btnReport.setText("报表");
        btnReport.setName(REPORT_PANEL);
        tabAction.basicStyle(btnReport);
        btnReport.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
        btnReport.addActionListener(tabAction);
        btnReport.setPreferredSize(preferredSize);


        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        // After an 18-pixel lead gap the two buttons sit side by side, and a stretchable gap to
        // the right keeps them at the left.
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addComponent(btnBill, javax.swing.GroupLayout.DEFAULT_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnReport, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(topPanelLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(topPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(this.btnBill, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(this.btnReport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap())
        );


        add(topPanel, BorderLayout.NORTH);

        // centerCardLayout is an instance field initialised before the constructor body runs, so
        // it is already set here even though it is declared further down.
        centerPanel.setLayout(centerCardLayout);
        // The card pages are created in a later event-dispatch task. Until then centerPanel is
        // empty, and afterwards CardLayout shows the first card added, the bill page.
        SwingUtilities.invokeLater(() -> {
            centerPanel.add(new StockBillPanel(), StockPanel.BILL_PANEL);
            centerPanel.add(new BackstageReportPanel(), REPORT_PANEL);
        });
        add(centerPanel, BorderLayout.CENTER);
    }

    CardLayout centerCardLayout = new CardLayout();
    public static final String BILL_PANEL = "BillPanel";
    public static final String REPORT_PANEL = "BackstageReportPanel";

    /**
     * Shared by both tab buttons. Like centerCardLayout, it exists before initComponents is
     * called.
     */
    SelectActionListener tabAction = new TabSelectListener();

    /**
     * Orange background with white text marks the selected tab; the colours are reversed for the
     * unselected tab.
     */
    class TabSelectListener extends SelectActionListener<javax.swing.JButton> {
        @Override
        public void selectedStyle(javax.swing.JButton btn) {
            btn.setBackground(ColorConfig.COMMON_ORANGE);
            btn.setForeground(Color.WHITE);
            // Records the button as the current selection in the inherited field.
            selected = btn;
        }

        @Override
        public void basicStyle(javax.swing.JButton btn) {
            btn.setBackground(Color.WHITE);
            btn.setForeground(ColorConfig.COMMON_ORANGE);
        }

        @Override
        public void actionPerformed(javax.swing.JButton curBtn) {
            // Works only because each tab button's name matches a card key added to centerPanel.
            centerCardLayout.show(centerPanel, curBtn.getName());
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only logs to standard output; no state changes.
            System.out.println("stockPanel mousePressed..");
        }
    }

    public static StockPanel getInstance() {
        return billAndReportPanel;
    }

    public StockPanel() {
        this.setName(COMPONENT_NAME);
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);
        initComponents();
    }


    @Override
    public void load() {
    }


}

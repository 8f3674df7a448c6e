/*
 * Shows a small borderless, always-on-top popup just below a button, with two buttons that pass
 * the current member to either the once-card sale dialog or the once-card consume dialog.
 * loadDialog stores the member in a static field and then builds the dialog. The button listeners
 * read that field only when clicked, so they use whichever member the latest loadDialog call
 * stored. The popup disposes itself as soon as it loses window focus.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.swing.JButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class MemberOnceCardSelectDialog extends JDialog {

    /**
     * Shared by every instance and read lazily by the click handlers, so a later loadDialog call
     * changes what an already open popup passes on.
     */
    private static MemberInfoDto memberInfo = null;

    /**
     * The constructor makes the dialog visible itself, so callers need nothing beyond this one
     * call.
     */
    public static void loadDialog(JButton btn, MemberInfoDto memberInfoDto) {
        MemberOnceCardSelectDialog.memberInfo = memberInfoDto;
        new MemberOnceCardSelectDialog(btn);
    }

    protected MemberOnceCardSelectDialog(JButton btn) {
        this.setUndecorated(true);
        this.setAlwaysOnTop(true);

        Integer interval = 10;
        // btn must be showing on screen for getLocationOnScreen to work. The popup moves left by
        // the button width plus 20 and down by the button height plus 10, so a 100x40 button at
        // (500,300) puts the popup at (380,350).
        Point location = btn.getLocationOnScreen();
        location.x -= btn.getWidth() + 20;
        location.y += btn.getHeight() + interval;
        this.setLocation(location);

        this.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {

            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                // Closing on focus loss makes the popup act like a dropdown that vanishes when the
                // user clicks elsewhere.
                MemberOnceCardSelectDialog.this.dispose();
            }
        });

        // pack runs inside initComponents, so the components must be built before setVisible for
        // the window to open at its packed size.
        initComponents();
        setVisible(true);
    }

    private void initComponents() {
        JPanel jPanel1 = new JPanel();
        JButton memberOnceCardSell = new JButton();
        JButton memberOnceCardConsume = new JButton();
        // One Dimension instance gives both buttons the same preferred size of 80x35.
        Dimension dimension = new Dimension(80, 35);

        memberOnceCardSell.setText("次卡销售");
        memberOnceCardSell.setBackground(ColorConfig.COMMON_ORANGE);
        memberOnceCardSell.setPreferredSize(dimension);
        memberOnceCardSell.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        memberOnceCardSell.setForeground(Color.WHITE);

        memberOnceCardConsume.setText("次卡消费");
        memberOnceCardConsume.setBackground(ColorConfig.COMMON_GREEN);
        memberOnceCardConsume.setPreferredSize(dimension);
        memberOnceCardConsume.setFont(new Font(FontConfig.basicFontName, Font.PLAIN, 18));
        memberOnceCardConsume.setForeground(Color.WHITE);

        //添加事件
        memberOnceCardSell.addActionListener((e) -> {
            // memberInfo is read at click time, so it must not be null by then or getMemberId
            // throws.
            MemberOnceCardSellDialog.loadDialog(memberInfo.getMemberId(), memberInfo);
        });

        memberOnceCardConsume.addActionListener((e) -> {
            MemberOnceCardConsumeDialog.loadDialog(memberInfo);
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Preferred width is 25 + 80 + 40 + 80 + 25 = 250, and the middle gap can stretch without
        // limit if the panel is widened.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(25, 25, 25)
                                .addComponent(memberOnceCardSell)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                                .addComponent(memberOnceCardConsume)
                                .addGap(25, 25, 25))
        );
        // Both buttons are fixed at 35 pixels high and share a baseline, with default container
        // gaps above and below.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup()
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(memberOnceCardSell, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(memberOnceCardConsume, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane holds the panel at exactly its preferred size, so pack sizes the dialog
        // to the panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        pack();

    }

}

/*
 * Locks the running application behind an undecorated, document-modal dialog over the main frame
 * that only the logged-in user's password or a full exit can clear. The constructor builds the
 * layout, attaches listeners and hotkeys, packs, centers and shows the dialog, and showing it
 * first raises the shared mask layer. While the dialog is open, a one-second timer keeps pulling
 * focus back to the password field. Unlock compares the MD5 of the typed text with the session
 * user's stored password and disposes on a match, which stops the timer and drops the mask; exit
 * closes the RabbitMQ service and ends the JVM.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.IBindListener;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.config.HotKeyConfig;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.NumberPanel;
import com.hd.supermarket.util.MD5;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An instance shows itself during construction, so callers never need to hold a reference to it.
 */
public class LockScreenDialog extends JDialog implements IBindListener {

    /**
     * Static display texts shared by all instances; contentPanel reads them once, for the unlock
     * button, the exit button and the info label.
     */
    private static String unlock;
    private static String exitSystem;
    private static String lockInfo;
    private JButton btnExit;
    private JButton btnUnlock;
    private JPanel buttonPanel;
    private JLabel lblInfo;
    private JLabel lblPassword;
    private JLabel lblUserName;
    private JPanel numberPanel;
    private JPasswordField txtPassword;
    private JTextField txtUserName;
    /**
     * Created in bindListener and stopped in dispose; dispose relies on bindListener having run
     * first, which initComponents guarantees.
     */
    private Timer focusTimer;

    /**
     * Because the dialog is modal and initComponents ends with setVisible(true), this constructor
     * does not return until the dialog is disposed.
     */
    private LockScreenDialog() {
        super(MainFrame.getInstance(), "Lock Screen", Dialog.ModalityType.DOCUMENT_MODAL);
        setUndecorated(true);
        setFont(FontConfig.numberKeyboardFont);
        initComponents();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        // Order matters: bindListener and bindHotKey use the buttons and fields built here, and
        // bindHotKey reads the button texts. pack must run before setLocationRelativeTo so the
        // size used for centering is known.
        setContentPane(contentPanel());
        bindListener();
        bindHotKey();
        pack();
        //相对父窗口居中
        setLocationRelativeTo(getParent());
        setVisible(true);
    }


    /**
     * 构建内容面板:提示信息、用户名、密码、数字键盘和按钮
     */
    private JPanel contentPanel() {
        JPanel contentPanel = new JPanel();
        lblInfo = new JLabel();
        lblUserName = new JLabel();
        txtUserName = new JTextField();
        lblPassword = new JLabel();
        numberPanel = new NumberPanel();
        txtPassword = new JPasswordField();
        buttonPanel = new JPanel();
        btnUnlock = new JButton();
        btnExit = new JButton();

        lblInfo.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfo.setText(lockInfo);

        lblUserName.setBackground(Color.white);
        // The icon label gets every border edge except the right, and the text field every edge
        // except the left, so each label and its field read as one box.
        lblUserName.setIcon(Utils.getImageIcon("/images/" + "user.png"));
        lblUserName.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.BORDER_COLOR));
        lblUserName.setOpaque(true);
        lblUserName.setFont(FontConfig.numberKeyboardFont);

        txtUserName.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
        txtUserName.setText(Session.currentSession().getUserName());
        txtUserName.setEditable(false);
        txtUserName.setFont(FontConfig.numberKeyboardFont);
        // Deferred so the label copies the field's final background after it is made non-editable,
        // which hides the seam between them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                lblUserName.setBackground(txtUserName.getBackground());
            }
        });

        lblPassword.setBackground(Color.white);
        lblPassword.setIcon(Utils.getImageIcon("/images/" + "lock.png"));
        lblPassword.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, ColorConfig.BORDER_COLOR));
        lblPassword.setOpaque(true);
        lblPassword.setFont(FontConfig.numberKeyboardFont);

        numberPanel = new NumberPanel(FontConfig.numberKeyboardFont);

        txtPassword.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, ColorConfig.BORDER_COLOR));
        txtPassword.setFont(FontConfig.numberKeyboardFont);

        // Centers the two buttons with 20 px between them and 10 px above and below.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));

        btnUnlock.setText(unlock);
        btnUnlock.setFont(FontConfig.numberKeyboardFont);
        btnUnlock.setBackground(ColorConfig.COMMON_GREEN);
        btnUnlock.setForeground(Color.WHITE);
        // Non-focusable buttons let clicks fire without taking focus away from the password field.
        btnUnlock.setFocusable(false);
        btnUnlock.setMargin(new Insets(10, 10, 10, 10));
        btnUnlock.setPreferredSize(new Dimension(150, 50));
        buttonPanel.add(btnUnlock);

        btnExit.setText(exitSystem);
        btnExit.setFont(FontConfig.numberKeyboardFont);
        btnExit.setBackground(ColorConfig.COMMON_BLUE);
        btnExit.setForeground(Color.WHITE);
        btnExit.setFocusable(false);
        btnExit.setMargin(new Insets(10, 10, 10, 10));
        btnExit.setPreferredSize(new Dimension(150, 50));
        buttonPanel.add(btnExit);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // All rows share one column between the container gaps; the non-resizable label group
        // takes the width of the wider icon label, and the fields fill the rest.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(numberPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(lblInfo, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE)
                                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(txtPassword)
                                                        .addComponent(txtUserName))))
                                .addContainerGap())
        );
        // Fixed heights: 50 px for the info text, 240 px for the number pad, and at least 50 px
        // for each field row; the trailing gap absorbs any extra height.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblInfo, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblUserName, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                                        .addComponent(txtUserName))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                                        .addComponent(txtPassword))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(numberPanel, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        txtUserName.setText(Session.currentSession().getUserName());
        // Deferred because the panel is not yet in a shown window, so an immediate focus request
        // would have nothing to land in.
        SwingUtilities.invokeLater(() -> txtPassword.requestFocusInWindow());
        return contentPanel;
    }

    @Override
    public void dispose() {
        // The timer is stopped first so it cannot keep requesting focus for a field in a disposed
        // window.
        focusTimer.stop();
        super.dispose();
        // The mask is hidden only after the dialog itself is gone.
        setMaskLayerVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        // The mask goes up before the dialog, because showing a modal dialog blocks this call
        // until it is closed.
        setMaskLayerVisible(visible);
        super.setVisible(visible);
    }

    /**
     * 将键盘事件和程序中的事件进行绑定
     * 按"Esc"退出程序,按"Enter"解锁
     */
    public void bindHotKey() {
        // Esc triggers the exit button and Enter the unlock button; each description joins the
        // key's text and the button text with a space.
        HotKeyConfig.bindHotKey(btnExit, KeyEvent.VK_ESCAPE,
                HotKeyConfig.getKeyText(KeyEvent.VK_ESCAPE) + " " + btnExit.getText(), JComponent.WHEN_FOCUSED);
        HotKeyConfig.bindHotKey(btnUnlock, KeyEvent.VK_ENTER,
                HotKeyConfig.getKeyText(KeyEvent.VK_ENTER) + " " + btnUnlock.getText(), JComponent.WHEN_FOCUSED);
    }


    /**
     * 设置mask层的可见性
     */
    protected void setMaskLayerVisible(boolean visible) {
        if (visible) {
            MaskLayerDialog.showing();
        } else {
            MaskLayerDialog.hidden();
        }
    }

    /**
     * 对组件添加事件监听
     */
    @Override
    public void bindListener() {
        // In milliseconds, so focus is reclaimed once per second.
        int delay = 1000;
        //定时器监听:每秒让密码框获取焦点
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtPassword.requestFocusInWindow();
            }
        };
        // The Swing timer fires repeatedly on the event thread until dispose stops it, so focus
        // returns to the password field even after the user clicks the number pad.
        focusTimer = new Timer(delay, taskPerformer);
        focusTimer.start();
        //解锁按钮监听
        btnUnlock.addActionListener(e -> {

            // An empty field yields an empty string, which the check below rejects before any
            // hashing.
            String password = String.valueOf(txtPassword.getPassword());
            if (Utils.isEmpty(password)) {
                MessageDialog.show("密码不能为空!");
                return;
            }
            // The session user's password is compared as an MD5 digest, so the typed text is
            // hashed first; on a mismatch the field keeps what was typed and the dialog stays
            // open.
            if (!Session.currentSession().getUser().getPassword().equals(MD5.md5(password))) {
                MessageDialog.show("密码错误!");
                return;
            }
            // A match closes the dialog through the overridden dispose, which also stops the timer
            // and hides the mask.
            dispose();
        });

        //退出按钮监听:退出程序
        btnExit.addActionListener(e -> {
            //rabbitmq关闭
            RabbitService.getInstance().close();
            // The RabbitMQ service is closed before the JVM exits, because System.exit does not
            // return and nothing after it runs.
            System.exit(0);
        });
    }

    /**
     * 显示锁屏对话框
     */
    public static void loadDialog() {
        // The new instance is not stored; the call returns once the user has unlocked.
        new LockScreenDialog();
    }
}

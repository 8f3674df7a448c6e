/*
 * Asks the user to confirm logging out, showing their code and name. On confirmation it closes the
 * message-queue connection, starts a fresh program instance that opens at the login screen, and
 * exits this one. The content and the confirm action plug into JBaseDialog through the
 * contentPanel and bindListener overrides.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.JBaseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//注销用户
public class LogoutDialog extends JBaseDialog {

    private static String title = "注销用户?";//对话框提示标题
    public static final String COMPONENT_NAME = LogoutDialog.class.getSimpleName();//自定义识别码

    /**
     * 实例化LogoutDialog
     */
    public static void loadDialog() {
        new LogoutDialog();
    }

    //注销用户确认框
    private LogoutDialog() {
        super(title);
        setFont(FontConfig.dialogFont);
        initComponents();
    }

    /**
     * 填下窗口提示内容,显示当前用户代码和用户名
     */
    @Override
    protected Component contentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The code and the user name are joined by a slash; for example, code 001 and name cashier
        // show as 001/cashier.
        JLabel label = new JLabel(Session.currentSession().getUser().getCode() + "/" + Session.currentSession().getUserName());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(FontConfig.boldFont);
        panel.add(label, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(240, 40));//宽240,高40
        return panel;
    }

    /**
     * 添加监听
     * 对确定按钮:注销用户,重启系统
     */
    @Override
    protected void bindListener() {
        // Keeps the base-class bindings and adds the logout action to the confirm button.
        super.bindListener();
        btnConfirm.addActionListener(e -> {
            //rabbitmq关闭
            RabbitService.getInstance().close();
            //重启程序，返回登录界面
            start();
            // start launches the new process before this one exits. If the launch fails, the error
            // is printed and the program still exits.
            System.exit(0);
        });
    }

    /**
     * 启动程序
     */
    public static void start() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs the executable in Config.USER_DIR, with the path built using a Windows-style
            // backslash separator.
            runtime.exec(new String[]{Config.USER_DIR + "\\yunshang.exe"});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

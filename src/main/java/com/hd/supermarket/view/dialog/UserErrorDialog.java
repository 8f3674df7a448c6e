/*
 * Shows a notice when the logged-in employee is disabled, has left or is deleted, offering only
 * log-off or exit. The static isShow flag keeps one instance open at a time. dispose re-runs
 * loadDialog, so the notice comes back as long as the user record still carries an error status.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.User;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 员工异常对话框
 */
public class UserErrorDialog extends JBaseDialog {

    public final static String COMPONENT_NAME = UserErrorDialog.class.getSimpleName();

    /**
     * True while an instance exists; it is set in the constructor and cleared in dispose or when
     * construction throws.
     */
    private static Boolean isShow = false;

    /**
     * 加载 UserErrorDialog
     */
    public static void loadDialog() {
        if (isShow) { // 判断是否已经加载 不用重复加载
            return;
        }

        User user = Session.currentSession().getUser();
        // Returns unless status or deleted is above zero.
        if (!Utils.greaterZero(user.getStatus()) && !Utils.greaterZero(user.getDeleted())) {
            return;
        }

        String title = "";
        if (Utils.ONE.equals(user.getStatus())) {
            title = "员工已停用";
        }

        if (Utils.TWO.equals(user.getStatus())) {
            title = "员工已离职";
        }

        // Deleted wins over status; a status other than 1 or 2 with nothing deleted leaves the
        // title empty.
        if (Utils.greaterZero(user.getDeleted())) {
            title = "员工已删除";
        }

        new UserErrorDialog(title);
    }

    private UserErrorDialog(String title) {
        super(title);
        try {

            isShow = true;
            // 初始化控件字体
            this.setFont(FontConfig.dialogFont);
            // 初始化控件
            initComponents();
        } catch (Exception e) {
            isShow = false;
        }
    }

    @Override
    public void dispose() {
        isShow = false;
        super.dispose();
        // Reloading after closing shows the dialog again while the user is still in error, so
        // closing alone does not get past it.
        UserErrorDialog.loadDialog();
    }

    @Override
    protected Component contentPanel() {

        JPanel panel = new JPanel(new BorderLayout());

        JLabel label = new JLabel(Session.currentSession().getUser().getCode() + "/" + Session.currentSession().getUserName());

        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFont(FontConfig.boldFont);
        panel.add(label, BorderLayout.CENTER);

        // The fixed 240 x 40 preferred size sizes the body around the code/name label.
        panel.setPreferredSize(new Dimension(240, 40));

        return panel;
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        btnCancel.addActionListener(e -> ExitDialog.loadDialog());

        btnConfirm.addActionListener(e -> {
            // Log-off closes the RabbitService connection, relaunches the client through start and
            // then exits this process.
            RabbitService.getInstance().close();
            start();
            System.exit(0);
        });
    }

    @Override
    protected void initBtnPanelLayout() {
        super.initBtnPanelLayout();

        btnConfirm.setText("注销");
        btnCancel.setText("退出");
    }

    public static void start() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // The host name is sent before launching. An IOException from exec is printed and
            // otherwise ignored, and the confirm handler still exits.
            ShopSynchronized.sendLocalHostName(Utils.ZERO);
            runtime.exec(Config.USER_DIR.concat("\\yunshang.exe"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

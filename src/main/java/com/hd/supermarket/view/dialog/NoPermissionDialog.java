/*
 * Shown when the logged-in employee has no module permissions: it displays the employee's code and
 * name and offers only a logout button. That button closes the RabbitService connection, runs
 * LogoutDialog.start and then ends the process.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.mq.RabbitService;
import com.hd.supermarket.swing.JBaseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 员工没有任何权限的时候提示面板
 */
public class NoPermissionDialog extends JBaseDialog {
	
	private static String title = "员工没有任何模块权限";
    
	public static final String COMPONENT_NAME = NoPermissionDialog.class.getSimpleName();

    public static void loadDialog(){
    	new NoPermissionDialog();
    }
	
	private NoPermissionDialog() {
		super(title);
		setFont(FontConfig.dialogFont);
		initComponents();
	}

	@Override
	protected Component contentPanel() {//内容面板
		JPanel panel = new JPanel(new BorderLayout());//边界布局的面板
		// Label text is the session user's code, a slash, then the user name.
		JLabel label = new JLabel(Session.currentSession().getUser().getCode()+"/"+Session.currentSession().getUserName());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(FontConfig.boldFont);
		panel.add(label,BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(240, 40));
		return panel;
	}
	
	@Override
	public void pack() {
		super.pack();
		// Cancel and close are hidden and disabled after super.pack, leaving logout as the only
		// way out of the dialog.
		btnCancel.setVisible(false);
		btnCancel.setEnabled(false);
		btnClose.setVisible(false);
		btnClose.setEnabled(false);
		btnConfirm.setText("注销用户");
	}

	@Override
	protected void bindListener() {
		super.bindListener();
		btnConfirm.addActionListener(e->{//绑定点击事件
			RabbitService.getInstance().close();
			LogoutDialog.start();
			// The JVM exits with status 0 right after LogoutDialog.start returns.
			System.exit(0);//程序退出
		});
	}

}

/*
 * A single shared, undecorated, always-on-top popup that shows a short message centred over its
 * owner and disposes itself after a delay. initialization must create the shared instance before
 * the static show methods, which synchronize on it. Calls from other threads are moved onto the
 * event dispatch thread. Requests that arrive too soon after the last accepted one are dropped.
 * Each accepted message replaces the earlier timer, so only the newest timer closes the window.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.Color;
import java.awt.Frame;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * 消息窗口组件
 */
public class MessageDialog extends javax.swing.JDialog {
	/**
	 * Static, so the throttle is shared by the default instance and by dialogs made through
	 * createInstance.
	 */
	private static long beforeExecTime = 0;
	
	private static long SHOW_MILLISECONDS = 1500;
	
	private static MessageDialog instance;
	
	private Timer timer;
	
	private JLabel lblMessage;
	
	/**
	 * 消息框
	 */
	private MessageDialog(Frame owner) {
		super(owner);
		setType(Type.POPUP);
		setUndecorated(true);
		setAlwaysOnTop(true);
		if (getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.TRANSLUCENT)) setOpacity(0.9f);
		setFont(FontConfig.messageFont);
		initComponents();
	}

	private void initComponents() {
		lblMessage = new JLabel();
		lblMessage.setForeground(Color.WHITE);
		lblMessage.setFont(FontConfig.messageFont);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		lblMessage.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		CompoundBorder border = BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, Utils.RGB(98)),
				BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE));
		getContentPane().add(lblMessage);
		getContentPane().setBackground(Utils.RGB(80));
		((JPanel) getContentPane()).setBorder(border);
	}

	/**
	 * 消息框
	 * 
	 * @param mes
	 *            要显示的消息
	 * @param showTime
	 *            显示时间 ：毫秒 MilliSeconds
	 */
	public void showing(String mes, long showTime) {
		long difference = System.currentTimeMillis() - beforeExecTime;
		// Example: a message accepted at t=1000 makes a request at t=2200 return silently, because
		// 1200 ≤ 1500.
		if (difference <= SHOW_MILLISECONDS) {
			return;
		}
		beforeExecTime = System.currentTimeMillis();
		lblMessage.setText(mes);
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
		if(timer != null) {
			timer.cancel();
			timer.purge();
		}
		// A daemon timer, so a pending close does not keep the JVM running.
		final Timer current = new Timer(true);
		timer = current;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				current.cancel();
				SwingUtilities.invokeLater(() -> {
					// Disposes only if no newer message has replaced this timer, so an early timer
					// never hides a later message.
					if (MessageDialog.this.timer == current) {
						dispose();
					}
				});
			}
		}, showTime);
	}

	/**
	 * 初始化消息框
	 */
	public static synchronized void initialization() {
		if(instance == null) {
			instance = new MessageDialog(MainFrame.getInstance());
		}
	}


	/**
	 * 消息框初始化状态
	 */
	public static boolean isInitialization() {
		return instance != null;
	}
	
	/**
	 * 使用默认的显示时间显示
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	public static void show(String msg) {
		show(msg, SHOW_MILLISECONDS);
	}

	/**
	 * @param msg
	 *            要显示的消息
	 * @param showTime
	 *            显示时间 ：毫秒 MilliSeconds
	 */
	public static void show(final String msg, final long showTime) {
		// Empty messages are ignored before the shared instance is touched.
		if (Utils.isEmpty(msg)) {
			return;
		}
		// The requested time is passed through Utils.range with 1000 and 10000 as bounds.
		final long duration = Utils.range(1000L, showTime, 10000L);
		if (SwingUtilities.isEventDispatchThread()) {
			// Already on the event dispatch thread, so the message is shown at once instead of
			// being queued.
			synchronized (instance) {
				instance.showing(msg, duration);
			}
			return;
		}
		SwingUtilities.invokeLater(()->{
			synchronized (instance) {
				instance.showing(msg, duration);
			}
		});
	}
	
	/**
	 * 创建信息窗口
	 */
	public static MessageDialog createInstance(Frame owner) {
		return new MessageDialog(owner);
	}
}

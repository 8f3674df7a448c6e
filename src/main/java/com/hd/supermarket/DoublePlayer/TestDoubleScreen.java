/*
 * Builds a borderless, maximized black window. When a second display exists, the window shows a
 * centered white message with that display's resolution and the suggested sizes for full-screen
 * media and small images. getInstance creates the window once, caches it in the static field and
 * passes it to showOnScreen2. showOnScreen2 moves the window to the left edge of the requested
 * display and makes it visible.
 */
package com.hd.supermarket.DoublePlayer;

import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.math.BigDecimal;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 描述:在第二块屏幕上显示检测到的分辨率及建议的图片/视频分辨率
 */
public class TestDoubleScreen extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Cached window. getInstance builds it only while this is null, so later calls do nothing.
	 */
	public static TestDoubleScreen doubleImage;

	public TestDoubleScreen() {
		this.setTitle("云商-双屏展示");
		this.setIconImage(Utils.getImageIcon("/images/" + "double_screen.png").getImage());
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setLocationRelativeTo(null);
		this.setUndecorated(true);
		this.setResizable(false);

		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		jPanel.setBackground(Color.BLACK);

		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		// With only one display the panel is never added, so the frame has no message.
		if (gd.length > 1) {			
			Rectangle gcBounds = gd[1].getDefaultConfiguration().getBounds();
			String strMsg1 = "看到此页面,说明客显可以使用,配置完图片或视频后,将在下次程序启动时生效";
			String strMsg2 = "检测到此屏幕的分辨率为:" + BigDecimal.valueOf(gcBounds.getWidth()).intValue() + "*" +
					 BigDecimal.valueOf(gcBounds.getHeight()).intValue();
			String strMsg3 = "建议全屏图片或者视频的分辨率为:" + BigDecimal.valueOf(gcBounds.getWidth()).intValue() + "*" + BigDecimal.valueOf(gcBounds.getHeight()).intValue() + "(视频仅支持wmv)";
			// The small-image width is the screen width minus 345. For example, 1920*1080 gives
			// 1575*1080.
			String strMsg4 = "建议小图的分辨率为:" + BigDecimal.valueOf(gcBounds.getWidth()).subtract(BigDecimal.valueOf(345)).intValue() + "*" +
					BigDecimal.valueOf(gcBounds.getHeight()).intValue();
			String strMsg = "<html><body>" + strMsg1 + "<br>" + strMsg2 + "<br>"
					+ strMsg3 + "<br>" + strMsg4 +"<body></html>";
			JLabel jLabel = new JLabel((strMsg),SwingConstants.CENTER);
			jLabel.setFont(new Font("宋体", Font.BOLD, 20));
			jLabel.setForeground(Color.WHITE);
			jPanel.add(jLabel, BorderLayout.CENTER);
			this.add(jPanel);
		}

	}

	public static void getInstance() {
		if (doubleImage == null) {
			doubleImage = new TestDoubleScreen();
			// Index 1 is the second entry in the array from getScreenDevices.
			showOnScreen2(1, doubleImage);
		}
	}

	/**
	 * Moves the frame to the given monitor and shows it.
	 * 
	 * @param screen
	 *            on which monitor to display.
	 * @param frame
	 *            the <code>Component</code> to display.
	 */
	public static void showOnScreen2(int screen, JFrame frame) {
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		// Only the x coordinate comes from the target display. The frame keeps its current y. An
		// out-of-range index with at least one display present returns without showing the frame.
		if (screen > -1 && screen < gd.length) {
			frame.setLocation(gd[screen].getDefaultConfiguration().getBounds().x, frame.getY());
			frame.setVisible(true);
		} else if (gd.length <= 0) {
			throw new RuntimeException("No Screens Found");
		}
	}
}

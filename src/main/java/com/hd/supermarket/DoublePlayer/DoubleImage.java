/*
 * Shows a full-screen, undecorated Swing window on the second display for the image mode of the
 * double screen. When image files are found under the images folder of the application path, an
 * inner panel loads them all as icons. A Swing timer repaints that panel every five seconds, and
 * each paint draws the next image scaled to fit and centred on white. With no images, a bundled
 * picture is stretched to the second screen's size and shown on a white panel instead. getInstance
 * creates one shared instance lazily and close hides it, and both are gated by the
 * DoubleScreenInfo flags.
 */
package com.hd.supermarket.DoublePlayer;

import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class DoubleImage extends JFrame{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance created by getInstance; it stays null until the first call made in image
	 * mode.
	 */
	public static DoubleImage doubleImage;
	MyJPanel mp;
	/**
	 * Slide counter read by MyJPanel: each paint advances it, and the panel takes it modulo the
	 * image count, so it walks round the list.
	 */
	int index;
	@SuppressWarnings("rawtypes")
	public DoubleImage(){
		
		this.setTitle("云商-双屏展示");
		Image icon = Utils.getImageIcon("/images/".concat("double_screen.png")).getImage();
		this.setIconImage(icon);
		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		super.setExtendedState(JFrame.MAXIMIZED_BOTH);
		super.setLocationRelativeTo(null);
		super.setUndecorated(true);
		super.setResizable(false);
		// Collects the image file names under the images folder; only the count is used here, to
		// pick between the slideshow and the fallback picture.
		String isFile = FileUtils.absolutePath;
		ArrayList list = new ArrayList();
		MyFilter.filterImage(isFile+"\\images",list);
		if(list.size()>0){
			mp = new MyJPanel();
			this.add(mp);
			// Fires on the Swing event thread every 5000 ms; the repaint leads to paint, which
			// shows the next image.
			Timer timer = new Timer(5000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					mp.repaint();
				}
			});
			timer.start();
		}else{
			ImageIcon background = Utils.getImageIcon("/images/".concat("double_show.png"));
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gd = ge.getScreenDevices();
			// Sizes the fallback to the second screen device, so at least two devices must be
			// present here.
			Rectangle bounds = gd[1].getDefaultConfiguration().getBounds();
			double width2 = bounds.getWidth();
			int iconWidth = background.getIconWidth();
			Double wid = BigDecimal.valueOf(width2).subtract(BigDecimal.valueOf(iconWidth)).doubleValue();
			double height2 = bounds.getHeight();
			int iconHeight = background.getIconHeight();
			Double hei = BigDecimal.valueOf(height2).subtract(BigDecimal.valueOf(iconHeight)).doubleValue();
			if (hei < 0) {
				hei = 0.0;
			}
			// Stretches the picture to the screen's width and height, rounding half up (1919.5
			// becomes 1920), without keeping its aspect ratio.
			background.setImage(background.getImage().getScaledInstance(new BigDecimal(width2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(), new BigDecimal(height2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),Image.SCALE_DEFAULT));
			JLabel label = new JLabel();
			label.setBounds(0, 0, new BigDecimal(width2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(), new BigDecimal(height2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
			// 设置图片居中
			label.setHorizontalAlignment(SwingConstants.CENTER);
			// 将背景图放在标签里面
			label.setIcon(background);
			label.setVerticalAlignment(SwingConstants.TOP);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			JPanel jPanel = new JPanel();
			jPanel.setBackground(Color.WHITE);
			jPanel.add(label);
			this.add(jPanel);
		}
	}

	/**
	 * Acts only in image mode with double screen on. The first call builds the frame and moves it
	 * to screen 1; later calls just show it again.
	 */
	public static void getInstance(){
		if(!DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen){
			if (doubleImage == null) {
				doubleImage = new DoubleImage();
				showOnScreen2(1, doubleImage);
			}
			doubleImage.setVisible(true);
		}
	}
	/**
	 * Hides the frame but keeps it, so a later getInstance reuses the same window.
	 */
	public static void close(){
		if(!DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen){
			if(doubleImage != null){
				doubleImage.setVisible(false);
			}
		}
	}
	/**
	 * Moves the frame to the left edge of the given screen and keeps its current y. An index out
	 * of range falls back to screen 0, and having no screens at all raises a RuntimeException.
	 */
	public static void showOnScreen2( int screen, JFrame frame ) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		if( screen > -1 && screen < gd.length ) {
			frame.setLocation(gd[screen].getDefaultConfiguration().getBounds().x, frame.getY());
		} else if( gd.length > 0 ) {
			frame.setLocation(gd[0].getDefaultConfiguration().getBounds().x, frame.getY());
		}else{
			throw new RuntimeException( "No Screens Found" );
		}
	}
	
	/**
	 * Reads the file and draws it stretched into a width by height BGR buffer, then wraps that
	 * buffer in an icon.
	 */
	public ImageIcon ImageSize(String Filename,int width,int height) {
		Image inputImage = null;
		try {
			inputImage = ImageIO.read(new File(Filename));
		} catch (IOException e1) {
		}
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_3BYTE_BGR);
		image.getGraphics().drawImage(inputImage , 0, 0, width, height, null);
		Image realImage = (Image) image;
		return new ImageIcon(realImage);
	}
	class MyJPanel extends JPanel{
		private static final long serialVersionUID = 1L;
		ImageIcon[] imgs2;
		@SuppressWarnings("rawtypes")
		public MyJPanel() {
			String isFile = new File("").getAbsolutePath().toString();
			ArrayList fileList = new ArrayList();
			MyFilter.filterImage(isFile+"\\images",fileList);
			imgs2 = new ImageIcon[fileList.size()];
			for(int i=0;i<fileList.size();i++){
				imgs2[i] = new ImageIcon(isFile+"\\images"+File.separator+fileList.get(i));
			}
		}
		/**
		 * Scales by the smaller ratio so the whole image fits: a 1920x1080 panel and an 800x800
		 * image give scale 1.35 and a 1080x1080 image drawn at x 420, y 0. A zero size skips
		 * drawing, but index still advances.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if(imgs2.length == 0){
				return;
			}
			Image img = imgs2[(index) % imgs2.length].getImage();
			int cw = getWidth();
			int ch = getHeight();
			int iw = img.getWidth(this);
			int ih = img.getHeight(this);
			if (iw > 0 && ih > 0 && cw > 0 && ch > 0) {
				double scale = Math.min((double) cw / iw, (double) ch / ih);
				int w = (int) Math.round(iw * scale);
				int h = (int) Math.round(ih * scale);
				int x = (cw - w) / 2;
				int y = (ch - h) / 2;
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, cw, ch);
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2.drawImage(img, x, y, w, h, this);
			}
			index++;
		}
	}
}

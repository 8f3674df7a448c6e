/*
 * Drives a second, customer-facing full-screen window that shows the current sale on the left and
 * a rotating picture panel on the right. A single frame instance is created on first request by
 * getInstance, moved to the second screen when one exists, and reused after close() hides it. The
 * left OrderFoodItemPanel gets its data only through the frame's loadInfo, loadWeightInfo and
 * loadMemberInfoDto calls, which forward to it. If image files are found under the working
 * directory's images folder, a 2-second Swing timer repaints MyJPanel, and each paint moves the
 * shared index on to the next image; otherwise a bundled default picture fills the right side.
 */
package com.hd.supermarket.DoublePlayer;

import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.WeightInfoDto;
import com.hd.supermarket.swing.JDataTable;
import com.hd.supermarket.swing.JRPanel;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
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
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.html.ImageView;

/**
 * 双屏展示
 *
 */
public class ShowGoodsFrame extends JFrame {
	/**
	 * Label captions; createLable stores each one with a ": " suffix in the label's name, and
	 * loadMemberInfo reads it back from there.
	 */
	private static String member = "会员";
	private static String integral = "积分";
	private static String balance = "余额";
	private static final long serialVersionUID = -3644202027017609840L;
	/**
	 * Lazily created shared frame; it is not reset by close(), so later getInstance calls reuse
	 * the same window and its panels.
	 */
	private static ShowGoodsFrame showGoodsFrame;

	/**
	 * Slide counter shared with MyJPanel.paint, which takes it modulo the image count and
	 * increments it after every paint.
	 */
	int index;
	/**
	 * Width of the left order panel; the inner panels size their parts to width - 10, i.e. 400.
	 */
	private int width = 410;
	MyJPanel mp;
	OrderFoodItemPanel orderFoodItemPanel;
	/**
	 * The left panel is always built and needs Session.currentSession() and the database to
	 * resolve the store name, so construction must follow login.
	 */
	public ShowGoodsFrame() {
		setTitle("云商-双屏展示");
		setIconImage(Utils.getImageIcon("/images/" + "double_screen.png").getImage());

		setUndecorated(true);
		
		// Closing this frame through the window system only hides it, as close() below does.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setLocationRelativeTo(null);
		
		setResizable(false);
		
		setLayout(new BorderLayout());
		
		orderFoodItemPanel=new OrderFoodItemPanel();
		orderFoodItemPanel.setPreferredSize(new Dimension(width, 300));
		add(orderFoodItemPanel, BorderLayout.WEST);
		
		

		// Created whether or not images exist, but added to the frame only in the else branch
		// below.
		mp = new MyJPanel();

		// Relative to the process working directory, and joined with a Windows-style "\\images"
		// separator.
		String path = new File("").getAbsolutePath();

		ArrayList<String> list = new ArrayList<String>();

		// The right side is chosen once here: an empty result shows the bundled default image,
		// otherwise the slideshow. Files added later are not picked up by this frame instance.
		MyFilter.filterImage(path + "\\images", list);
		
		if (list.size() == 0) {// 显示默认
			JPanel rightPanel=new JPanel();
			
			rightPanel.setBackground(Color.WHITE);
			
			ImageIcon imageIcon = new ImageIcon(ShowGoodsFrame.class.getResource("/images/double_show.png"));

			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gd = ge.getScreenDevices();
			// This branch reads the bounds of screen device 1, or of device 0 with only one display.
			// The default image is stretched to that screen's full width and height, whatever its
			// own aspect ratio.
			Rectangle screenSize = gd[gd.length > 1 ? 1 : 0].getDefaultConfiguration().getBounds();
			double wid = screenSize.getWidth();
			int iconWidth = imageIcon.getIconWidth();
			Double.valueOf(BigDecimal.valueOf(wid).subtract(BigDecimal.valueOf(iconWidth)).doubleValue());

			double hei = screenSize.getHeight();
			int iconHeidht = imageIcon.getIconHeight();

			hei = BigDecimal.valueOf(hei).subtract(BigDecimal.valueOf(iconHeidht)).doubleValue();

			if (hei < 0) {
				hei = 0;
			}

			// Both target dimensions are rounded half-up from the screen bounds, e.g. a 1920.0 x
			// 1080.0 screen gives a 1920 x 1080 icon.
			imageIcon.setImage(imageIcon.getImage().getScaledInstance(new BigDecimal(wid).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(), new BigDecimal(screenSize.getHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(), Image.SCALE_DEFAULT));

			JLabel label = new JLabel();

			label.setBounds(0, 0, new BigDecimal(wid).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(), new BigDecimal(screenSize.getHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setIcon(imageIcon);
			label.setVerticalAlignment(SwingConstants.TOP);
			label.setHorizontalTextPosition(SwingConstants.CENTER);

			rightPanel.add(label);
			add(rightPanel, BorderLayout.CENTER);
			
		} else {
			add(mp, BorderLayout.CENTER);

			// Swing Timer fires on the event thread, so repaint here needs no extra
			// synchronization; each tick produces one paint and so one slide advance.
			Timer timer = new Timer(2000, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					mp.repaint();
				}

			});

			timer.start();
		}
	}

	/**
	 * Not synchronized, so it relies on being called from the Swing event thread. Every call
	 * re-positions and shows the frame, not only the first.
	 */
	public static ShowGoodsFrame getInstance() {
		if (showGoodsFrame == null) {
			showGoodsFrame = new ShowGoodsFrame();
		}

		// Asks for screen index 1; on a single-monitor system that index is out of range and the
		// frame stays where it is.
		showOnScreen2(1, showGoodsFrame);

		showGoodsFrame.setVisible(true);

		return showGoodsFrame;
	}

	/**
	 * Only hides; the frame, its timer and its panels stay alive for the next getInstance.
	 */
	public static void close() {
		if (showGoodsFrame != null) {

			showGoodsFrame.setVisible(false);

		}
	}

	/**
	 * Moves only the x coordinate to the left edge of the chosen device, keeping the current y.
	 */
	public static void showOnScreen2(int screen, JFrame frame) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		
		// Valid indexes run 0 to length - 1; e.g. with two monitors, screen 1 uses the second
		// device's bounds.x.
		if( screen > -1 && screen < gd.length )
		{
			frame.setLocation(gd[screen].getDefaultConfiguration().getBounds().x, frame.getY());
		}
		else if( gd.length <= 0 ){
			throw new RuntimeException( "No Screens Found" );
		}
	}

	/**
	 * Stretches the file to exactly width x height without keeping its aspect ratio, drawing it
	 * into a 3-byte BGR buffer with no alpha channel.
	 */
	public ImageIcon ImageSize(String fileName, int width, int height) {

		Image realImage = null;
		BufferedImage tag = null;
		Image inputImage = null;

		try {
			inputImage = ImageIO.read(new File(fileName));
		} catch (IOException ie) {

		}

		tag = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

		tag.getGraphics().drawImage(inputImage, 0, 0, width, height, null);

		realImage = tag;
		return new ImageIcon(realImage);
	}

	
	//订单列表
	public void loadInfo(String orderCode, String countText, String amountText, List<OrderItem> orderItems) {
		// Only the amount text and item list reach the panel; orderCode and countText are not
		// displayed.
		orderFoodItemPanel.loadInfo(orderCode, countText, amountText, orderItems);
	}
	
	//称重信息
	public void loadWeightInfo(WeightInfoDto weightInfoDto) {
		orderFoodItemPanel.loadWeightInfo(weightInfoDto);
	}
	
	public void loadMemberInfoDto(MemberInfoDto memberInfoDto) {
		orderFoodItemPanel.loadMemberInfo(memberInfoDto);
	}
	
	/**
	 * Slideshow panel whose image list is fixed at construction; the image shown depends on how
	 * many times it has painted.
	 */
	class MyJPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * One icon per file name from MyFilter, loaded from the same working-directory images
		 * folder the frame checked.
		 */
		ImageIcon[] close = null;

		public MyJPanel() {
			String path = new File("").getAbsolutePath().toString();

			ArrayList<String> list = new ArrayList<String>();

			MyFilter.filterImage(path + "\\images", list);

			close = new ImageIcon[list.size()];

			for (int i = 0; i < list.size(); i++) {
				close[i] = new ImageIcon(path + "\\images" + File.separator + list.get(i));
			}
		}

		/**
		 * Every paint, including those caused by resizing or the window being uncovered, advances
		 * to the next image, not only timer ticks.
		 */
		public void paint(Graphics g) {
			super.paint(g);

			if (close.length == 0) {
				return;
			}

			// Cycles through the array, e.g. with 3 images, index 0,1,2,3 shows images 0,1,2,0.
			Image img = close[index % close.length].getImage();

			int cw = getWidth();
			int ch = getHeight();

			int iw = img.getWidth(this);
			int ih = img.getHeight(this);

			// An image whose size is not yet known reports -1, so nothing is drawn, yet the index
			// below still advances.
			if (iw > 0 && ih > 0 && cw > 0 && ch > 0) {
				// Fits the whole image inside the panel keeping its aspect ratio. Example: panel
				// 1000x800 and image 2000x1000 give scale min(0.5, 0.8) = 0.5, drawn at 1000x500.
				double scale = Math.min((double) cw / iw, (double) ch / ih);

				int w = (int) Math.round(iw * scale); // 缩放后的宽度
				int h = (int) Math.round(ih * scale); // 缩放后的高度

				// Centres the scaled image; for the example above x = 0 and y = (800 - 500) / 2 =
				// 150, with the white fill showing above and below.
				int x = (cw - w) / 2; // 左上角 X 坐标，居中
				int y = (ch - h) / 2; // 左上角 Y 坐标，居中

				g.setColor(Color.WHITE);
				g.fillRect(0, 0, cw, ch);

				Graphics2D g2 = (Graphics2D) g;

				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

				g2.drawImage(img, x, y, w, h, this);
			}

			index++;
		}
	}

	/**
	 * Left-hand customer view: store name, an optional weighing strip, member details, the item
	 * table and the order total, all stacked with GroupLayout.
	 */
	class OrderFoodItemPanel extends JPanel {

		private JDataTable<OrderItem> dateTable;

		private JLabel lblOrderAmount, lblStoreName;

		private JPanel orderInfoPanel;

		private JScrollPane scrollPanel;

		JLabel lblMember, lblBalance, lblIntegral;

		private JLabel lblWeightTitle, lblPrice, lblAmount, lblWeight, lblName;

		JPanel weightPanel, memberPanel;

		private Color background = Utils.RGB(32, 70, 122);

		public OrderFoodItemPanel() {
			this.setBackground(background);
			initComponents();
		}

		/**
		 * 标题
		 */
		private JLabel createLable(String text, String value, int position) {
			JLabel label = new JLabel();
			label.setFont(FontConfig.boldFont);
			label.setForeground(ColorConfig.buttonSelectedColor);
			// The label's name holds the "caption: " prefix so later updates can rebuild the text
			// as name + new value without keeping the caption elsewhere.
			label.setName(text + ": ");
			label.setText(label.getName() + value);
			label.setHorizontalTextPosition(position);
			label.setHorizontalAlignment(position);
			return label;

		}

		/**
		 * 会员信息
		 */
		private JPanel createMemberInfo() {

			lblMember = createLable(member, "-", SwingConstants.LEFT);
			lblBalance = createLable(balance, "-", SwingConstants.CENTER);
			lblIntegral = createLable(integral, "-", SwingConstants.RIGHT);

			JPanel panel = new JPanel();
			panel.setBackground(background);

			GroupLayout layout = new GroupLayout(panel);
			panel.setLayout(layout);

			// Vertically the three labels share one row centred on each other; horizontally the
			// two stretchable container gaps push balance to the middle and integral to the right,
			// 10 px from the edge.
			GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(Alignment.CENTER).addComponent(lblMember).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(lblBalance).addComponent(lblIntegral));

			GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup().addComponent(lblMember).addContainerGap(2, Short.MAX_VALUE).addComponent(lblBalance).addContainerGap(2, Short.MAX_VALUE).addComponent(lblIntegral).addGap(10);

			layout.setHorizontalGroup(hGroup);
			layout.setVerticalGroup(vGroup);

			return panel;
		}

		/**
		 * 组装重量布局元素
		 * 
		 * @param panel
		 * @param border
		 * @param lblTitle
		 * @param lblValue
		 */
		private void initWeightItemGroupLayout(JPanel panel, JPanel border, JLabel lblTitle, JLabel lblValue) {
			GroupLayout layout = new GroupLayout(panel);
			panel.setLayout(layout);
			
			// The title and value share one stretchable column (min 1, preferred 100); the border
			// panel follows as a fixed 1 px wide divider. Each component is added to both the
			// horizontal and the vertical group, as GroupLayout requires.
			GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(Alignment.CENTER)
							.addComponent(lblTitle, 1, 100, Short.MAX_VALUE)
							.addComponent(lblValue, 1, 100, Short.MAX_VALUE))
					.addComponent(border, 1, 1, 1);
			
			// The divider is fixed at 60 px tall and centred, while title and value stack between
			// equal stretchable gaps, so they stay vertically centred in the cell.
			GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(Alignment.CENTER)
					.addGap(1, 1, Short.MAX_VALUE)
					.addComponent(border, 60, 60, 60)
					.addGroup(layout
							.createSequentialGroup()
							.addGap(1, 1, Short.MAX_VALUE)
							.addComponent(lblTitle)
							.addComponent(lblValue)
							.addGap(1, 1, Short.MAX_VALUE)).addGap(1, 1,
							Short.MAX_VALUE);
			layout.setHorizontalGroup(hGroup);
			layout.setVerticalGroup(vGroup);
		}

		/**
		 * 组装 重量布局元素
		 */
		private JPanel createWeightItemPanel(JLabel lblTitle, JLabel lblValue, boolean hasBorder) {
			JPanel border = new JRPanel(1);
			// A null background makes the divider take its parent's background, so the cell
			// without a border shows no visible line.
			border.setBackground(hasBorder ? ColorConfig.salesPanelMember.foregroundColor : null);
			
			lblTitle.setFont(FontConfig.salesPanelTouchBoldFont);
			lblTitle.setForeground(Color.WHITE);
			lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
			// Overrides the white set two lines above; the last setForeground call wins.
			lblTitle.setForeground(ColorConfig.salesPanelMember.foregroundColor);
			
			lblValue.setFont(FontConfig.weightFont);
			lblValue.setForeground(Color.WHITE);
			lblValue.setHorizontalAlignment(SwingConstants.CENTER);
			// Again replaces the earlier white, so values draw in the selected foreground colour.
			lblValue.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
			
			JPanel panel = new JPanel();
			panel.setBackground(null);
			
			initWeightItemGroupLayout(panel, border, lblTitle, lblValue);
			return panel;
		}

		/**
		 * 称重相关控件
		 */
		protected JPanel createWeightPanel() {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBackground(background);

			// 称重
			JPanel content = new JRPanel(new GridLayout(1, 3));
			content.setBackground(ColorConfig.salesPanelMember.backgroundColor);
			// 400 x 70 preferred size split evenly by the 1x3 grid into weight, price and amount
			// cells.
			content.setPreferredSize(new Dimension(width - 10, 70));

			lblWeightTitle = new JLabel("重量");
			JLabel lblPriceTitle = new JLabel("价格");
			JLabel lblAmountTitle = new JLabel("金额");

			lblPrice = new JLabel("0.00");
			lblAmount = new JLabel("0.00");
			lblWeight = new JLabel("0.000");

			// Only the weight and price cells get a visible right-hand divider, so the last cell,
			// amount, has none.
			JPanel quantityPanel = createWeightItemPanel(lblWeightTitle, lblWeight, true);
			JPanel pricePanel = createWeightItemPanel(lblPriceTitle, lblPrice, true);
			JPanel amountPanel = createWeightItemPanel(lblAmountTitle, lblAmount, false);

			content.add(quantityPanel);
			content.add(pricePanel);
			content.add(amountPanel);

			// 称重商品名称
			lblName = new JLabel("名称");
			lblName.setFont(FontConfig.weightFont);
			lblName.setForeground(Color.WHITE);

			panel.add(lblName, BorderLayout.NORTH);
			panel.add(content, BorderLayout.CENTER);

			return panel;
		}

		/**
		 * 销售单信息
		 */
		private void initComponents() {
			orderInfoPanel = new JPanel();

			JLabel lblTotal = new JLabel();
			lblStoreName = new JLabel();
			lblOrderAmount = new JLabel();
			scrollPanel = new JScrollPane();

			lblStoreName.setHorizontalAlignment(SwingConstants.CENTER);

			weightPanel = createWeightPanel();
			weightPanel.setVisible(false);

			memberPanel = createMemberInfo();

			orderInfoPanel.setOpaque(false);
			orderInfoPanel.setBackground(background);

			// 表头相关
			lblStoreName.setFont(new Font("Microsoft YaHei", Font.BOLD, 24));
			lblStoreName.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
			lblStoreName.setHorizontalAlignment(SwingConstants.CENTER);

			// Queried once while the frame is built; a later change of shop or session is not
			// reflected in this label.
			lblStoreName.setText(GetSqlite.getInstance().getShopService().selectByPrimaryKey(Session.currentSession().getShopId()).getName());

			GroupLayout orderInfoPanelLayout = new GroupLayout(orderInfoPanel);
			orderInfoPanel.setLayout(orderInfoPanelLayout);
			orderInfoPanelLayout.setHorizontalGroup(
					orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(orderInfoPanelLayout.createSequentialGroup().addGap(10, 10, 10)
									.addGroup(orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
											.addComponent(lblStoreName, GroupLayout.PREFERRED_SIZE, width - 10, GroupLayout.PREFERRED_SIZE)
											.addComponent(weightPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
											.addComponent(memberPanel, GroupLayout.PREFERRED_SIZE, width - 10, width - 10))
									.addContainerGap(19, Short.MAX_VALUE)));
			orderInfoPanelLayout.setVerticalGroup(
					orderInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(orderInfoPanelLayout.createSequentialGroup().addContainerGap().addComponent(lblStoreName, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
									.addComponent(weightPanel, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addComponent(memberPanel, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE).addContainerGap()));

			// 表格相关
			dateTable = new JDataTable<OrderItem>() {
				
				@Override
				protected List<OrderItem> getData(Map<String, Object> params) {
					// Rows are never fetched through this hook; they are pushed in by loadInfo via
					// setData.
					return null;
				}

				@Override
				protected String[] getRowData(OrderItem obj) {
					// The leading two spaces match the padded "  名称" header so names line up under
					// it.
					return new String[] { "  " + obj.getCommodityName(), Utils.toString(obj.getQuantity()), Utils.toString(obj.getTotalAmount()) };
				}

				@Override
				protected String[] getColumnNames() {
					return new String[] { "  名称", "数量", "金额" };
				}

				public int[] getColumnWidth() {
					return new int[] { 250, 70, 80 };
				}

				public int[] getColumnPosition() {
					return new int[] { SwingConstants.CENTER, SwingConstants.LEFT };
				}

			};
			// Base row height; TableModelRenderer doubles it for rows whose text carries the
			// "#split#" marker.
			dateTable.setRowHeight(50);
			dateTable.setDefaultRenderer(Object.class, new TableModelRenderer());
			dateTable.setRowSelectionAllowed(false);
			dateTable.setForeground(Color.WHITE);
			dateTable.setBackground(background);

			dateTable.getTableHeader().setBackground(ColorConfig.buttonSelectedColor);
			dateTable.getTableHeader().setPreferredSize(new Dimension(1, 35));
			dateTable.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
				
				// A new JLabel is built per header cell; it is not opaque by default, so the
				// header background set above shows behind the white text.
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					JLabel lblColumn1 = new JLabel(value.toString());
					lblColumn1.setForeground(Color.WHITE);
					return lblColumn1;
				}
			});
			// Replaces the empty scroll pane created earlier; the table's own scroll pane is the
			// one placed in the layout below.
			scrollPanel = dateTable.getJScrollPane();
			scrollPanel.getViewport().setBackground(background);

			lblTotal.setFont(FontConfig.salesPanelTouchAmountFont);
			lblTotal.setText("合计：");
			lblTotal.setVerticalAlignment(SwingConstants.TOP);
			lblTotal.setForeground(Color.WHITE);

			lblOrderAmount.setText("¥0.00");
			lblOrderAmount.setFont(FontConfig.weightFont);
			lblOrderAmount.setForeground(ColorConfig.salesPanel.selectedForegroundColor);
			lblOrderAmount.setHorizontalAlignment(SwingConstants.RIGHT);
			lblOrderAmount.setVerticalAlignment(SwingConstants.TOP);

			GroupLayout contentPanelLayout = new GroupLayout(this);
			this.setLayout(contentPanelLayout);
			contentPanelLayout.setHorizontalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(orderInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(scrollPanel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
							.addGroup(contentPanelLayout.createSequentialGroup().addGap(10, 10, 10)
									.addComponent(lblTotal, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblOrderAmount, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addGap(15)));
			// Top to bottom: info block at preferred height, table (preferred 620, takes the spare
			// height), then the total row at 45 px.
			contentPanelLayout.setVerticalGroup(
					contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(contentPanelLayout.createSequentialGroup().addComponent(orderInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(scrollPanel, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
											.addComponent(lblTotal, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE).addComponent(lblOrderAmount, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE))));
		}

		/**
		 * 加载订单信息
		 */
		public void loadInfo(String orderCode, String countText, String amountText, List<OrderItem> orderItems) {
			// amountText is shown as given, so callers supply the currency sign, e.g. "¥12.50".
			this.lblOrderAmount.setText(amountText);

			dateTable.setData(orderItems);
		}

		/**
		 * 重量信息
		 */
		public void loadWeightInfo(WeightInfoDto infoDto) {
			// The weight strip starts hidden in initComponents and this call keeps it hidden.
			weightPanel.setVisible(false);
		}

		/**
		 * 会员信息
		 */
		public void loadMemberInfo(MemberInfoDto memberInfoDto) {
			// Null means no member: the strip is hidden and every value reset to "-", so stale
			// details never linger for the next customer.
			if (memberInfoDto != null) {
				memberPanel.setVisible(true);
				// Each text is rebuilt from the caption prefix kept in the label's name, e.g. "余额:
				// " followed by the balance amount.
				lblMember.setText(lblMember.getName() + Utils.hideName(memberInfoDto.getMemberName()));
				lblIntegral.setText(lblIntegral.getName() + memberInfoDto.getSurplusIntegral());
				lblBalance.setText(lblBalance.getName() + memberInfoDto.getBalanceAmount());
			} else {
				memberPanel.setVisible(false);
				lblMember.setText(lblMember.getName() + "-");
				lblIntegral.setText(lblIntegral.getName() + "-");
				lblBalance.setText(lblBalance.getName() + "-");
			}
		}
	}
	
	
	/**
	 * datatable 一些特殊的格式化
	 */
	protected class TableModelRenderer extends DefaultTableCellRenderer {
		/**
		 * Bold 15 pt font for the name column; other columns use FontConfig.basicFont.
		 */
		Font firstColumnFont = new Font("Microsoft YaHei", Font.BOLD, 15);

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer returns itself, so lbl is this renderer and the font set
			// below is also what getFont() returns later.
			JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Column 0 (name) is left-aligned; quantity and amount are centred.
			lbl.setHorizontalAlignment(column > 0 ? SwingConstants.CENTER : SwingConstants.LEFT);

			// 第一列名称使用自定义加粗字体
			lbl.setFont(column > 0 ? FontConfig.basicFont : firstColumnFont);

			// A value holding the "#split#" marker is drawn as two stacked lines: the text before
			// it and the text after it shown in grey.
			if (value.toString().contains("#split#")) {
				String[] values = value.toString().split("#split#");
				// Uses the table's default height rather than the row's current one, so repeated
				// renders keep the row at 100 px (2 x 50) instead of growing.
				table.setRowHeight(row, table.getRowHeight() * 2);
				JPanel rowPanel = new JPanel();
				rowPanel.setLayout(new GridLayout(2, 1));
				rowPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

				JLabel lblFoodName = new JLabel(values[0]);
				// Takes the font just set on this renderer, so the upper line matches the column's
				// normal font.
				lblFoodName.setFont(getFont());

				JLabel lblRearmks = new JLabel(" " + values[1]);
				lblRearmks.setForeground(Utils.RGB(123, 139, 148));

				rowPanel.add(lblFoodName);
				rowPanel.add(lblRearmks);
				return rowPanel;

			} else {
				return lbl;
			}

		}
	}
	
}

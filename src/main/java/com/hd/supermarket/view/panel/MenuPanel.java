/*
 * Builds the application's navigation sidebar as a lazily created single instance: a column of
 * menu buttons in the center and, at the bottom, a web back-office button above a round
 * user-avatar button. A click on a menu button goes through the selection listener. That listener
 * restores the previously selected button's normal style and asks MainPanel to show the panel
 * named by the clicked button's component name. changePanel lets other code drive the same switch
 * by name. A static pending-order count links the order button's constructor, uploadButtonPanel
 * (which raises it and redraws a numbered badge) and selectedStyle (which clears the badge and
 * resets the count when that button is selected). A hover listener darkens the button under the
 * mouse and restores the selected or normal background on exit.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.HoverMouseListener;
import com.hd.supermarket.swing.event.SelectActionListener;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.LogoutDialog;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MenuPanel extends JPanel {

	private static String sales;
	private static String list;
	private static String member;
	private static String setting;
	private static String other;
	private static String report;
	/**
	 * Text of the bottom web button; order is the text of the order menu button.
	 */
	private static String ypos = "后台";
	private static String order = "网店";
	/**
	 * Filled by the first getInstance call and returned by every later one.
	 */
	private static MenuPanel instance = null;

	// 待处理订单条数
	private static Integer newsCounts = Utils.ZERO;

	private Color backgroundColor;
	private Dimension btnSize;

	/**
	 * Menu buttons in display order; setMenuVisible applies its flags by index against this array,
	 * so index 3 is the order button in the formal version but the stock button otherwise.
	 */
	private JButton[] buttons;

	private Font font = FontConfig.memuPanelFont;

	/**
	 * Field initializers such as font and both listeners run before this body, so they already
	 * exist when initComponents wires them to the buttons.
	 */
	protected MenuPanel() {
		this.setLayout(new BorderLayout());
		initComponents();
	}

	private void initComponents() {

		backgroundColor = ColorConfig.menuPanel.backgroundColor;

		// Preferred size of the two bottom buttons; menu buttons take their size from the grid
		// instead.
		btnSize = new Dimension(70, 65);

		// 用户信息按钮
		btnUser = new JButton();

		// 选择按钮（总区域）
		buttonPanel = new JPanel();

		// The avatar is drawn into a transparent 40x40 buffer so that it can be clipped to a
		// circle.
		int size = 40;
		BufferedImage buffer = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = buffer.createGraphics();
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		rh.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		rh.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHints(rh);

		// The circle spans pixels 0 to 39, so the 1-pixel outline drawn later stays inside the
		// 40-pixel buffer.
		Ellipse2D circle = new Ellipse2D.Float(0, 0, size - 1, size - 1);
		Shape clip = g2d.getClip();
		// With this clip, the image only fills the circle and the buffer's corners stay
		// transparent.
		g2d.setClip(circle);

		AffineTransform at = g2d.getTransform();
		ImageIcon imageIcon = new ImageIcon(getClass().getResource("/images/".concat("default_user.png")));
		g2d.drawImage(imageIcon.getImage(), 0, 0, size, size, null);
		g2d.setColor(ColorConfig.BORDER_COLOR);
		g2d.setTransform(at);
		g2d.setClip(clip);

		// The clip is cleared before the outline is drawn so the circle clip does not cut off the
		// stroke along its own edge.
		g2d.setClip(null);
		g2d.setStroke(new BasicStroke(1f));
		g2d.draw(circle);
		g2d.dispose();

		ImageIcon icon = new ImageIcon(buffer.getScaledInstance(size, size, Image.SCALE_DEFAULT));
		btnUser = new JButton();
		btnUser.setIcon(icon);
		btnUser.addActionListener(e -> LogoutDialog.loadDialog());
		btnUser.setPreferredSize(btnSize);
		btnUser.setBackground(backgroundColor);

		JButton btnWeb = new JButton();
		btnWeb.setPreferredSize(btnSize);
		btnWeb.setFont(font);
		btnWeb.setIcon(getImageIcon("web.png"));
		btnWeb.setHorizontalTextPosition(SwingConstants.CENTER);
		btnWeb.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnWeb.setBackground(backgroundColor);
		btnWeb.setForeground(ColorConfig.menuPanel.foregroundColor);
		btnWeb.setText(ypos);
		btnWeb.addMouseListener(hoverMouseListener);
		// A null identity or one above 2 shows a message and stops. For example, identity 3 is
		// refused, while identity 1 gets a login token and the browser opens LOGIN + "/" + token.
		// A false result from browse shows the browse-failure message.
		btnWeb.addActionListener(e -> {
			Integer identity = Session.currentSession().getUser().getIdentity();
			boolean result = false;
			if (identity == null || identity > 2) {
				MessageDialog.show(MessageConstant.MSG_EMPLOYEE_YPOS);
				return;
			} else {
				String token = Common.createLoginToken(Session.currentSession().getUser());
				result = Common.browse(App.RURL.LOGIN.concat("/" + token));
			}
			if (!result) {
				MessageDialog.show(MessageConstant.MSG_BROWSE_NULL);
			}
		});
		JPanel bottomPanel = new JPanel(new BorderLayout());

		// The formal version adds the order button as the fourth of six buttons; otherwise there
		// are five. The order button uses the same icon for its normal and selected states.
		if (Session.currentSession().isFormalVersion()) {
			buttons = new JButton[] { new MenuButton(sales, SalesPanel.COMPONENT_NAME, "homepage.png", "homepage_selected.png"),
					new MenuButton(member, MemberPanel.COMPONENT_NAME, "member.png", "member_selected.png"),
					new MenuButton(report, ReportPanel.COMPONENT_NAME, "report.png", "report_selected.png"),
					new MenuButton(order, ExternalOrder.COMPONENT_NAME, "order.png", "order.png"),
					new MenuButton(list, StockEditPanel.COMPONENT_NAME, "list.png", "list_selected.png"),
					new MenuButton(setting, SettingPanel.COMPONENT_NAME, "setting.png", "setting_selected.png") };
		} else {
			buttons = new JButton[] { new MenuButton(sales, SalesPanel.COMPONENT_NAME, "homepage.png", "homepage_selected.png"),
					new MenuButton(member, MemberPanel.COMPONENT_NAME, "member.png", "member_selected.png"),
					new MenuButton(report, ReportPanel.COMPONENT_NAME, "report.png", "report_selected.png"),
					new MenuButton(list, StockEditPanel.COMPONENT_NAME, "list.png", "list_selected.png"),
					new MenuButton(setting, SettingPanel.COMPONENT_NAME, "setting.png", "setting_selected.png") };
		}

		bottomPanel.add(btnWeb, BorderLayout.PAGE_START);
		bottomPanel.add(btnUser, BorderLayout.PAGE_END);
		this.add(bottomPanel, BorderLayout.PAGE_END);

		// 获取屏幕分辨率大小
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		double height = scrSize.getHeight();

		// The row count is fixed regardless of how many buttons there are, so each button gets a
		// fixed share of the height. On a 768-pixel-high screen there are 7 rows of one seventh
		// each; on a 1080-pixel screen there are 10 rows, and the unused cells stay empty below
		// the buttons.
		if (height < 800) {
			buttonPanel.setLayout(new GridLayout(7, 1));
		} else {
			buttonPanel.setLayout(new GridLayout(10, 1));
		}
		buttonPanel.setBackground(backgroundColor);

		// In array order, each button gets the click and hover listeners and is passed to
		// firstSelectedAndOtherBasic before it is added.
		for (JButton btn : buttons) {
			btn.addActionListener(selectActionListener);
			btn.addMouseListener(hoverMouseListener);
			selectActionListener.firstSelectedAndOtherBasic(btn);

			buttonPanel.add(btn);
		}

		this.add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * visibles对应所有菜单按钮
	 * 
	 * @param visibles
	 */
	public void setMenuVisible(boolean[] visibles) {
		// A flags array shorter than buttons leaves the remaining buttons' visibility unchanged; a
		// longer one throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < visibles.length; i++) {
			buttons[i].setVisible(visibles[i]);
		}
		// The panel is rebuilt with only the visible buttons so that hidden ones free their grid
		// cells. Removed buttons can no longer be found by changePanel or uploadButtonPanel.
		buttonPanel.removeAll();
		for (JButton button : buttons) {
			if (button.isVisible()) {
				buttonPanel.add(button);
			}
		}
		updateUI();
	}

	// 中间的选择
	public synchronized void changePanel(String name) {
		// The lookup only covers buttons currently in buttonPanel. An unknown or hidden name
		// returns silently, and so does a name whose button is already selected.
		Optional<Component> findComponent = Stream.of(buttonPanel.getComponents()).filter(c -> name.equals(c.getName())).findFirst();
		if (!findComponent.isPresent()) {
			return;
		}
		if (selectActionListener.isSelected(findComponent.get())) {
			return;
		} else {
			// actionPerformed must run first: it resets getSelected() to the basic style before
			// selectedStyle overwrites selected with the new button.
			selectActionListener.actionPerformed((MenuButton) findComponent.get());
			selectActionListener.selectedStyle((MenuButton) findComponent.get());
		}
	}

	/**
	 * The first call builds all components, reading the Session and the screen size at that
	 * moment.
	 */
	public static MenuPanel getInstance() {
		if (instance == null) {
			instance = new MenuPanel();
		}
		return instance;
	}

	/**
	 * The component name is both the lookup key for changePanel and the page key passed to
	 * MainPanel. The two icon names hold the normal and selected images.
	 */
	class MenuButton extends JButton {

		private String iconName;
		private String iconSelected;

		public MenuButton(String text, String name, String iconName, String iconSelected) {
			super(text);
			super.setName(name);
			super.setMargin(App.Swing.BUTTON_MARGIN);
			super.setHorizontalTextPosition(SwingConstants.CENTER);
			super.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.iconName = iconName;
			this.iconSelected = iconSelected;
			this.setFont(font);
			// Integer.compareTo returns 1 only when newsCounts is above zero; in that case the
			// order button starts out carrying a badge with the current count.
			if (ExternalOrder.COMPONENT_NAME.equals(name) && newsCounts.compareTo(Utils.ZERO) == 1) {
				addNewsLabel(this, newsCounts);
			}
		}

		public String getIconName() {
			return iconName;
		}

		public String getIconSelected() {
			return iconSelected;
		}
	}

	// ---------------------------------------------------------------------
	// ActionListener---------------------------------------------------------
	// ---------------------------------------------------------------------
	SelectActionListener selectActionListener = new MenuActionListener();

	class MenuActionListener extends SelectActionListener<MenuButton> {

		Color basicForegroundColor = ColorConfig.menuPanel.foregroundColor;

		@Override
		public void selectedStyle(MenuButton btn) {
			btn.setIcon(getImageIcon(btn.getIconSelected()));
			btn.setBackground(ColorConfig.menuPanel.selectedBackgroundColor);
			btn.setForeground(ColorConfig.menuPanel.selectedForegroundColor);
			this.selected = btn;
			String name = btn.getName();
			// Selecting the order button clears its badge: every JLabel child is removed, the
			// count goes back to zero and the panel is revalidated so the layout drops the label.
			if (ExternalOrder.COMPONENT_NAME.equals(name) && newsCounts.compareTo(Utils.ZERO) == 1) {
				Component[] components = btn.getComponents();
				for (Component component : components) {
					if (component instanceof JLabel) {
						btn.remove(component);
					}
				}
				newsCounts = Utils.ZERO;
				buttonPanel.validate();
				buttonPanel.repaint();
			}
		}

		@Override
		public void basicStyle(MenuButton btn) {
			btn.setIcon(getImageIcon(btn.getIconName()));
			btn.setBackground(backgroundColor);
			btn.setForeground(basicForegroundColor);
		}

		@Override
		public void actionPerformed(final MenuButton source) {
			// This method does not apply the selected style itself; in changePanel, selectedStyle
			// is called right after it.
			selectActionListener.basicStyle(selectActionListener.getSelected());
			if (source.getName().equals(StockEditPanel.COMPONENT_NAME) && ConfigProperties.getStockPanelSTyle() == 0) {
				MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
				return;
			}
			MainPanel.getInstance().changePanel(source.getName());
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

	}

	HoverMouseListener hoverMouseListener = new MenuHoverListener();

	class MenuHoverListener extends HoverMouseListener {

		/**
		 * A fixed hover background used for every component with this listener, including btnWeb.
		 */
		Color enteredBackgroundColor = Utils.RGB(18, 41, 42);

		public void mouseEntered(MouseEvent e) {
			e.getComponent().setBackground(enteredBackgroundColor);
		}

		public void mouseExited(MouseEvent e) {
			// On exit, a selected button returns to ColorConfig.buttonSelectedColor and any other
			// component returns to backgroundColor.
			Color afterExitingBackgroundColor = selectActionListener.isSelected((JComponent) e.getComponent())
					? ColorConfig.buttonSelectedColor : backgroundColor;
			e.getComponent().setBackground(afterExitingBackgroundColor);
		}
	}

	/**
	 * 添加待办信息
	 * 
	 * @param btn
	 * @param count
	 */
	private void addNewsLabel(MenuButton btn, Integer count) {
		// Index 0 puts the badge first in the button's child order, above any other child.
		JLabel lblMessageNum = getNewsLabel(count);
		btn.add(lblMessageNum, 0);
	}

	/**
	 * 获得待办对象{@link JLabel}
	 * 
	 * @param count
	 * @return
	 */
	private JLabel getNewsLabel(Integer count) {
		// A 30x30 badge that shows the count in white, centered over the sign_background image.
		JLabel lblMessageNum = new JLabel();
		lblMessageNum.setPreferredSize(new Dimension(30, 30));
		lblMessageNum.setIcon(Utils.getImageIcon("/images/".concat("sign_background.png")));
		lblMessageNum.setFont(FontConfig.basicFont);
		lblMessageNum.setForeground(Color.WHITE);
		lblMessageNum.setHorizontalAlignment(SwingConstants.CENTER);
		lblMessageNum.setHorizontalTextPosition(SwingConstants.CENTER);
		lblMessageNum.setVerticalAlignment(SwingConstants.CENTER);
		lblMessageNum.setVerticalTextPosition(SwingConstants.CENTER);
		lblMessageNum.setText(Utils.toString(count));
		return lblMessageNum;
	}

	private ImageIcon getImageIcon(String name) {
		// Menu icons are resolved under /images/menu_panel_button_logo/.
		return Utils.getImageIcon("/images/menu_panel_button_logo/".concat(name));
	}

	public void uploadButtonPanel() {
		// Example: with 2 pending orders, a call raises the count to 3, removes the old badge and
		// adds one reading 3. If the order button is not in buttonPanel, the count still rises but
		// no badge changes.
		newsCounts++;
		Component[] components = buttonPanel.getComponents();
		for (Component component : components) {
			String name = component.getName();
			if ((component instanceof MenuButton) && ExternalOrder.COMPONENT_NAME.equals(name)) {
				MenuButton btn = (MenuButton) component;
				// The old badge is removed first so that repeated calls do not stack labels.
				for (Component child : btn.getComponents()) {
					if (child instanceof JLabel) {
						btn.remove(child);
					}
				}
				// 添加待处理订单标签
				addNewsLabel(btn, newsCounts);
				break;
			}
		}
		// Children were changed on a container that is already displayed, so it must be laid out
		// and painted again.
		buttonPanel.validate();
		buttonPanel.repaint();
	}

	private JButton btnUser;
	private JPanel buttonPanel;
}

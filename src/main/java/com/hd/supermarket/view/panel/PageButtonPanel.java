/*
 * Shows one page of items as a grid of buttons, with prev/next controls and a "current/total"
 * label at the bottom. A subclass supplies the data through getPageData, the button size through
 * getBtnSize, and optional side panels. It builds each item's button through getButton. All paging
 * state lives in one ButtonPages object. That object is filled in the constructor and refilled by
 * reload. It is resized by resize, which derives the page size from how many buttons fit in the
 * content area. Every redraw goes through loadButton, which calls the loadButtonBefore and
 * loadButtonAfter hooks around the rebuild.
 */
package com.hd.supermarket.view.panel;

import com.github.pagehelper.PageInfo;
import com.hd.supermarket.common.IResize;
import com.hd.supermarket.common.ISelectButton;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PageButtonPanel<T> extends JPanel implements IResize, ISelectButton<T> {

	/**
	 * Created in initComponents, so it is null until then. Every other member assumes
	 * initComponents has already run.
	 */
	private ButtonPages<T> page;
	protected Dimension btnSize;
	protected JPanel contentPanel;
	protected int hgap = 10;
	protected int vgap = 10;
	/**
	 * Grid dimensions last computed by resize. They stay 0 until the first resize.
	 */
	protected int row;
	protected int column;
	JLabel pageOperateInfoLabel;

	/**
	 * Create the panel.
	 */
	public PageButtonPanel() {
		setLayout(new BorderLayout());
		initComponents();
		// getPageData is called while the superclass is still being constructed. Subclass field
		// initializers have not run yet, so an override must not depend on them.
		PageInfo<T> pageInfo = getPageData();
		this.page.setResults(pageInfo.getList());
		this.page.setTotalCount((int) pageInfo.getTotal());
		// A non-positive size from getPageSize falls back to 10.
		page.setPageSize(getPageSize() < 1 ? 10 : getPageSize());
		Session.addResizeComponent(this);
	}

	protected Pages<T> getPage() {
		return this.page;
	}

	private void initComponents() {
		this.page = new ButtonPages<>();
		// page number info
		this.pageOperateInfoLabel = new JLabel();
		this.pageOperateInfoLabel.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 20));
		this.pageOperateInfoLabel.setForeground(Utils.RGB(123, 139, 148));

		this.btnSize = getBtnSize();
		this.contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, hgap, vgap));
		this.contentPanel.setOpaque(false);

		JPanel pagePanel = new JPanel();
		JPanel pageOperatePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		pageOperatePanel.setOpaque(false);
		// Each name is stored as the button name, which the listener compares against. The same
		// name picks the icon files "<name>.png" and "<name>_clicked.png".
		String[] operateButton = { "prev", "next" };
		ActionListener btnAction = new PageButtonActionListener();
		for (String btnVal : operateButton) {
			JButton btn = new JButton();
			btn.setName(btnVal);
			btn.setFocusPainted(false);
			btn.setFocusable(false);
			btn.setBorderPainted(false);
			btn.setContentAreaFilled(false);
			btn.setPreferredSize(new Dimension(35, 35));
			btn.setIcon(new ImageIcon(
					getClass().getResource("/images/page_operate_button_logo/".concat(btnVal).concat(".png"))));
			btn.setPressedIcon(new ImageIcon(
					getClass().getResource("/images/page_operate_button_logo/".concat(btnVal).concat("_clicked.png"))));
			btn.addActionListener(btnAction);
			pageOperatePanel.add(btn);
			// Places the page label between the prev and next buttons.
			if (btn.getName().equals(operateButton[0])) {
				pageOperatePanel.add(this.pageOperateInfoLabel);
			}

		}
		// left and right operate button panels
		JPanel leftOperatePanel = getLeftOperatePanel();
		JPanel rightOperatePanel = getRightOperatePanel();
		// True in the default case, where both side panels are null. The navigation panel then
		// becomes the whole bottom bar, aligned right.
		if (leftOperatePanel == rightOperatePanel) {
			pagePanel = pageOperatePanel;
		} else {
			if (leftOperatePanel != null && rightOperatePanel != null) {
				pagePanel.setLayout(new GridLayout(1, 3));
				pageOperatePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
				pagePanel.add(leftOperatePanel);
				pagePanel.add(pageOperatePanel);
				pagePanel.add(rightOperatePanel);
				leftOperatePanel.setOpaque(false);
				rightOperatePanel.setOpaque(false);
			} else if (leftOperatePanel != null) {
				pagePanel.setLayout(new BorderLayout());
				pagePanel.add(leftOperatePanel, BorderLayout.CENTER);
				pagePanel.add(pageOperatePanel, BorderLayout.EAST);
				leftOperatePanel.setOpaque(false);
			} else if (rightOperatePanel != null) {
				pagePanel.setLayout(new GridLayout(1, 3));
				pageOperatePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
				JPanel emptyPanel = new JPanel();
				pagePanel.add(emptyPanel);
				pagePanel.add(pageOperatePanel);
				pagePanel.add(rightOperatePanel);
				emptyPanel.setOpaque(false);
				rightOperatePanel.setOpaque(false);
			}
		}

		pagePanel.setOpaque(false);
		add(pagePanel, BorderLayout.SOUTH);
		add(contentPanel, BorderLayout.CENTER);
	}

	@Override
	public void resize() {
		// Counts how many buttons plus gaps fit. For example, a 300px-high area with 90px buttons
		// and vgap 10 gives 3 rows. A 550px-wide area with 100px buttons and hgap 10 gives 5
		// columns, so the page size is 15.
		row = (int) (contentPanel.getHeight() / (btnSize.getHeight() + vgap));
		column = (int) (contentPanel.getWidth() / (btnSize.getWidth() + hgap));
		int pageSize = row * column;
		// Before layout the area is 0x0, which gives a page size of 0. It is replaced with 10.
		pageSize = pageSize < 1 ? 10 : pageSize;
		page.setPageSize(pageSize);
		this.loadButton(this.getPageResults());
	}

	/**
	 * Always discards and recreates every button. The page label is refreshed each time.
	 */
	private void loadButton(List<T> list) {
		loadButtonBefore(list);
		contentPanel.removeAll();
		if (Utils.isNotEmpty(list)) {
			for (T t : list) {
				contentPanel.add(getButton(t));
			}
		}
		this.setPageInfoLabel();
		updateUI();
		loadButtonAfter();
	}

	protected void initButtons() {
		loadButton(this.page.getResults());
	}

	public final void reload() {
		reload(false);
	}

	public final void reload(boolean isInitPage) {
		// Resets the current page to 1 before the data are fetched again.
		if (isInitPage) {
			page.setCurPage(1);
		}
		PageInfo<T> pageInfo = getPageData();
		this.page.setResults(pageInfo.getList());
		this.page.setTotalCount((int) pageInfo.getTotal());
		loadButton(this.page.getResults());
	}

	protected void setPageInfoLabel() {
		pageOperateInfoLabel.setText(this.page.getCurPage() + "/" + this.page.getTotalPage());
	}

	/**
	 * Fetches fresh data on each call instead of using the results cached in page.
	 */
	protected List<T> getPageResults() {
		return this.getPageData().getList();
	}

	public abstract PageInfo<T> getPageData();

	public abstract int getPageSize();

	protected abstract Dimension getBtnSize();

	protected JPanel getLeftOperatePanel() {
		return null;
	}

	protected JPanel getRightOperatePanel() {
		return null;
	}

	protected void loadButtonBefore(List<T> list) {

	}

	protected void loadButtonAfter() {

	}

	class PageButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JButton curBtn = (JButton) e.getSource();
			Integer pageNo = page.getCurPage();
			if (curBtn.getName().equals("prev")) {
				page.prev();
			} else {
				page.next();
			}
			// Redraws only when prev or next actually changed the page number.
			if (!page.getCurPage().equals(pageNo)) {
				loadButton(getPageResults());
			}
		}
	}

	@SuppressWarnings("hiding")
	class ButtonPages<T> extends Pages<T> {

		@Override
		public void setPageSize(Integer pageSize) {
			super.setPageSize(pageSize);
			// Uses the outer page field. After a page size change, a current page beyond the new
			// total is sent back to the first page.
			if (page.getCurPage() > page.getTotalPage()) {
				page.first();
			}
		}

		@Override
		public void setResults(List<T> results) {
			// Stores an empty list in place of an empty or null result, so callers of getResults
			// get a list.
			if (Utils.isEmpty(results)) {
				results = new ArrayList<>();
			}
			super.setResults(results);
		}
	}
}

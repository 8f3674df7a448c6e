/*
 * Builds the stock records screen: a top bar of text buttons above a card area that switches
 * between a bill view and two report views. The constructor lays out the components, then calls
 * load(), which queues a refresh of the view whose tab the listener has marked as selected. The
 * inner TabSelectListener is shared by the three tab buttons. It colors the chosen tab and uses
 * each button's name as the key of the card to show, so a button's name must match the key its
 * card was added under. One instance is kept in a static field and handed out by getInstance.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.event.SelectActionListener;
import com.hd.supermarket.swing.event.SelectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * 单据汇总
 */
public class StockListPanel extends JPanel implements ILoad {

	public final static String COMPONENT_NAME = StockListPanel.class.getSimpleName();

	static StockListPanel billAndReportPanel;

	/**
	 * True only while the constructor is running initComponents; volatile so a read on another
	 * thread sees the latest value.
	 */
	private static volatile boolean init = false;

	public static boolean isInit() {
		return init;
	}

	public static void setInit(boolean init) {
		StockListPanel.init = init;
	}

	private JButton btnReturn;
	private JButton btnBill;
	private JButton btnReport;
	private JButton btnReportDetail;

	private JPanel centerPanel;
	/**
	 * Shared by initComponents and the tab listener, which looks up cards by the name constants
	 * below.
	 */
	CardLayout centerCardLayout = new CardLayout();

	public final static String BILL_PANEL = StockBillPanel.COMPONENT_NAME;
	public final static String REPORT_PANEL = BackstageReportPanel.COMPONENT_NAME;
	/**
	 * A literal rather than the detail panel's own name; the detail button and its card both use
	 * this constant, so they stay matched.
	 */
	public final static String REPORT_DETAIL_PANEL = "BackstageReportDetailPanel";

	public void initComponents() {

		JPanel topPanel = new JPanel();
		btnBill = new JButton();
		btnReport = new JButton();
		centerPanel = new JPanel();
		btnReportDetail = new JButton();

		topPanel.setOpaque(false);
		topPanel.setBorder(App.Swing.BOMMON_BORDER);
		Dimension preferredSize = new Dimension(50, 30);

		btnReturn = new JButton();

		//======== topPanel ========
		{

			// 返回
			btnReturn.setText("返回");
			btnReturn.setName("return");
			// The return button only ever gets the unselected colors; it has its own listener and
			// is not wired to tabAction.
			tabAction.basicStyle(btnReturn);
			btnReturn.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
			btnReturn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
				}
			});
			btnReturn.setPreferredSize(preferredSize);
			// 单据
			btnBill.setText("单据");
			btnBill.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
			btnBill.setName(BILL_PANEL);
			// The bill tab starts selected, which also records it as the selection that load()
			// checks.
			tabAction.selectedStyle(btnBill);
			btnBill.addActionListener(tabAction);
			btnBill.setPreferredSize(preferredSize);
			// 汇总报表
			btnReport.setText("汇总报表");
			btnReport.setName(REPORT_PANEL);
			tabAction.basicStyle(btnReport);
			btnReport.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
			btnReport.addActionListener(tabAction);
			btnReport.setPreferredSize(preferredSize);
			// 明细报表
			btnReportDetail.setText("明细报表");
			btnReportDetail.setName(REPORT_DETAIL_PANEL);
			tabAction.basicStyle(btnReportDetail);
			btnReportDetail.setBorder(SelectListener.DEFAULT_SELECT_BORDER);
			btnReportDetail.addActionListener(tabAction);
			btnReportDetail.setPreferredSize(preferredSize);

			GroupLayout topPanelLayout = new GroupLayout(topPanel);
			topPanel.setLayout(topPanelLayout);
			// Buttons sit left to right after an 18-pixel gap, each at most 100 wide; the trailing
			// gap can grow to Short.MAX_VALUE and takes up the spare width.
			topPanelLayout.setHorizontalGroup(
					topPanelLayout.createParallelGroup()
							.addGroup(GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
									.addGap(18, 18, 18)
									.addComponent(btnReturn, GroupLayout.DEFAULT_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addComponent(btnBill, GroupLayout.DEFAULT_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(btnReport, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addComponent(btnReportDetail, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							)
			);
			// Buttons stretch to fill the bar's height between the top and bottom container gaps.
			topPanelLayout.setVerticalGroup(
					topPanelLayout.createParallelGroup()
							.addGroup(topPanelLayout.createSequentialGroup()
									.addGap(0, 0, Short.MAX_VALUE)
							)
							.addGroup(topPanelLayout.createSequentialGroup()
									.addContainerGap()
									.addGroup(topPanelLayout.createParallelGroup()
											.addComponent(btnReturn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(btnBill, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(btnReport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.addComponent(btnReportDetail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
									.addContainerGap()));
		}
		add(topPanel, BorderLayout.NORTH);

		//======== panel ========
		{
			centerPanel.setLayout(centerCardLayout);
			// Only the bill card exists at this point; CardLayout shows the first card added, so
			// the bill view is what appears first.
			centerPanel.add(StockBillPanel.getInstance(), BILL_PANEL);

			// The report and detail cards are added later on the event thread. Until that runs,
			// showing their names leaves the bill card in place.
			SwingUtilities.invokeLater(() -> {
				centerPanel.add(BackstageReportPanel.getInstance(), REPORT_PANEL);
				centerPanel.add(BackstageReportDetailPanel.getInstance(), REPORT_DETAIL_PANEL);
			});
		}
		add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor calls initComponents.
	 */
	SelectActionListener<javax.swing.JButton> tabAction = new TabSelectListener();

	class TabSelectListener extends SelectActionListener<javax.swing.JButton> {

		@Override
		public void selectedStyle(javax.swing.JButton btn) {
			btn.setBackground(ColorConfig.COMMON_ORANGE);
			btn.setForeground(Color.WHITE);
			// selected is inherited listener state; load() reads it back through getSelected().
			selected = btn;
		}

		@Override
		public void basicStyle(javax.swing.JButton btn) {
			btn.setBackground(Color.WHITE);
			btn.setForeground(ColorConfig.COMMON_ORANGE);
		}

		@Override
		public void actionPerformed(javax.swing.JButton curBtn) {

			// A button named return leaves this screen for the stock edit panel instead of
			// switching cards.
			if (curBtn.getName().equals("return")) {
				MainPanel.getInstance().changePanel(StockEditPanel.COMPONENT_NAME);
				return;
			}

			// CardLayout ignores a name with no card, so the current card stays shown until the
			// deferred report cards are added.
			centerCardLayout.show(centerPanel, curBtn.getName());
		}

		@Override
		public void mousePressed(MouseEvent e) {
			System.out.println("stockPanel mousePressed..");
		}

	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static StockListPanel getInstance() {
		if (null == billAndReportPanel) {
			billAndReportPanel = new StockListPanel();
		}
		return billAndReportPanel;
	}

	public StockListPanel() {
		setName(COMPONENT_NAME);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// finally clears the flag even if initComponents throws, so it is never left true.
		try {
			StockListPanel.setInit(true);
			initComponents();
		} finally {
			StockListPanel.setInit(false);
		}
		// Runs after the flag is cleared; the refresh itself is deferred to the event thread.
		load();

	}

	@Override
	public void load() {

		SwingUtilities.invokeLater(() -> {

			// Example: with the bill tab selected the bill panel reloads; with either the summary
			// or the detail tab selected the else branch reloads the summary report panel.
			if (tabAction.getSelected() == btnBill) {
				StockBillPanel.getInstance().load();
			} else {
				BackstageReportPanel.getInstance().load();
			}
		});
	}

}

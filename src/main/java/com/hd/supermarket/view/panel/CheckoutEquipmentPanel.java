/*
 * Settings page for checkout peripherals, with a back-navigation bar on top and tabs down the left
 * side. Each tab holds the shared panel from that peripheral's getInstance. When a tab is
 * selected, the change listener calls load on the first three panels; the other three only fetch
 * their instance. Tab headers are replaced by bold labels that select their tab when pressed.
 */
package com.hd.supermarket.view.panel;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class CheckoutEquipmentPanel extends JPanel {

	static final String COMPONENT_NAME = CheckoutEquipmentPanel.class.getSimpleName();
	static CheckoutEquipmentPanel checkoutEquipmentPanel;

	public CheckoutEquipmentPanel() {
		setName(COMPONENT_NAME);
		this.setLayout(new BorderLayout());
		initComponents();
	}

	private void initComponents() {
		final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
		tabbedPane.setUI(new CustomTabbedPaneUI());
		tabbedPane.setFocusable(false);
		// The listener is added before the tabs, so adding the first tab (which selects it) fires
		// it and loads the double-screen panel during construction.
		tabbedPane.addChangeListener(e -> {
			final int index = tabbedPane.getSelectedIndex();
			switch (index) {
			case 0:
				DoubleScreenPanel.getInstance().load();
				break;
			case 1:
				PeripheralElectronicScalePanel.getInstance().load();
				break;
			case 2:
				MoneyBoxPanel.getInstance().load();
				break;
			case 3:
				ICCardPanel.getInstance();
				break;
			case 4:
				ConsumeMachinePanel.getInstance();
				break;
			case 5:
				YouxinPayPanel.getInstance();
				break;
			}
		});
		addBoldTab(tabbedPane, "双屏显示", DoubleScreenPanel.getInstance());
		addBoldTab(tabbedPane, "串口电子秤", PeripheralElectronicScalePanel.getInstance());
		addBoldTab(tabbedPane, "钱 箱", MoneyBoxPanel.getInstance());
		addBoldTab(tabbedPane, "IC 卡", ICCardPanel.getInstance());
		addBoldTab(tabbedPane, "消 费 机", ConsumeMachinePanel.getInstance());
		addBoldTab(tabbedPane, "优信支付", YouxinPayPanel.getInstance());
		// 页面头部
		add(BackNavigationBarPanel.load(SettingPanel.COMPONENT_NAME, "收银外设"), BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * The index is read before addTab, so it is the new tab's index. The label takes over the
	 * header, so its own mouse listener performs the selection.
	 */
	private void addBoldTab(JTabbedPane tabbedPane, String title, Component component) {
		final int index = tabbedPane.getTabCount();
		tabbedPane.addTab(title, component);
		JLabel label = new JLabel(title);
		label.setFont(FontConfig.boldFont);
		label.setBorder(new EmptyBorder(0, 6, 0, 6));
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Selecting only when the index differs avoids a redundant change event and
				// reload.
				if (tabbedPane.getSelectedIndex() != index) {
					tabbedPane.setSelectedIndex(index);
				}
			}
		});
		tabbedPane.setTabComponentAt(index, label);
	}

	/**
	 * Lazily creates the single panel on first use and returns the same one afterwards.
	 */
	public static CheckoutEquipmentPanel getInstance() {
		if (checkoutEquipmentPanel == null) {
			checkoutEquipmentPanel = new CheckoutEquipmentPanel();
		}
		return checkoutEquipmentPanel;
	}
}

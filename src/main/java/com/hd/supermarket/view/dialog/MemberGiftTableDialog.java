/*
 * Shows member gifts in a paged table, lets the user add a gift, and lets them pick a gift by
 * double-clicking its row. The table fetches each page through MemberGiftSynchronized and turns
 * each entity into six display strings. A double-click stores the selected row in the static
 * memberGiftEntity and disposes the dialog, and loadDialog then returns that field. The nested add
 * dialog checks the name and points, posts a new entity, and on an "ok" return code refreshes the
 * same table and closes.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberGiftSynchronized;
import com.hd.supermarket.model.MemberGiftEntity;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JNumberSmallDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Gift picker. Its table is built inside getMemberGiftListPanel, so contentPanel must build that
 * panel before it attaches the mouse listener.
 */
public class MemberGiftTableDialog extends JDialog {
	
	/**
	 * Package-private and assigned only in getMemberGiftListPanel. The double-click listener and
	 * MemberGiftAddDialog both read it, so it is null until that panel has been built.
	 */
	JPageTable2<MemberGiftEntity> memberGiftTable;
	/**
	 * Shared by every instance; cleared by loadDialog and otherwise written only by the
	 * double-click handler; loadDialog returns whatever value it holds.
	 */
	private static MemberGiftEntity memberGiftEntity;

	public MemberGiftTableDialog() {
		super("会员礼品");
		initComponents();
	}

	@Override
	protected Component contentPanel() {
		JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.setPreferredSize(new Dimension(1024, 600));
		contentPanel.setFocusable(false);
		contentPanel.setUI(new CustomTabbedPaneUI());
		
		// This call creates memberGiftTable. Moving the listener above it would dereference a null
		// field.
		contentPanel.addTab("礼品列表", getMemberGiftListPanel());
		
		memberGiftTable.addMouseListener(new DoubleMouseListener() {
			@Override
			public void doubleClicked(MouseEvent e) {
				// Ignores double-clicks when no row is selected, so the stored selection stays
				// null.
				if(memberGiftTable.hasSelectedRow()) {
					memberGiftEntity = memberGiftTable.getSelectedEntity();
					dispose();
				}
			}
		});
		
		return contentPanel;
	}
	
	private JPanel getMemberGiftListPanel() {
		JPanel jPanel = new JPanel(new BorderLayout());
		
		memberGiftTable = new JPageTable2<MemberGiftEntity>() {
			
			@Override
			public List<MemberGiftEntity> getData(Pages<?> page) {
				// Called once for each requested page. The page object carries the paging state
				// the table passes in.
				return MemberGiftSynchronized.getMemberGift(page);
			}
			
			@Override
			protected String[] getRowData(MemberGiftEntity t) {
				// The six cells must stay in the same order as getColumnNames. Begin and expire
				// times are formatted as dates, and create time as a timestamp that includes the
				// time of day.
				return new String[] { t.getGiftName(), Utils.toString(t.getIntegral()), Utils.toString(t.getAmount()),
						DateUtils.dateToDateStr(t.getBeginTime(), "yyyy-MM-dd"), DateUtils.dateToDateStr(t.getExpireTime(), "yyyy-MM-dd"), 
						DateUtils.stampToDateStr(t.getCreateTime(), "yyyy-MM-dd HH:mm:ss")};
			}
			
			@Override
			protected String[] getColumnNames() {
				return new String[] { "礼品名称", "兑换积分", "兑换金额", "开始时间", "到期时间", "创建时间"};
			}
		};
		// Loads the first page so the list is filled when the dialog opens.
		memberGiftTable.search();
		
		JButton btnAddGift = new JButton();
		btnAddGift.setText("增加礼品");
		btnAddGift.setFont(FontConfig.salesPanelTouchFont);
		btnAddGift.setIcon(new ImageIcon(getClass().getResource("/images/".concat("new.png"))));
		btnAddGift.setBorder(App.Swing.BUTTON_BORDER);
		btnAddGift.setFocusable(false);
		btnAddGift.setHorizontalAlignment(JButton.CENTER);
		btnAddGift.setBackground(Color.WHITE);
		btnAddGift.setOpaque(true);
		btnAddGift.setPreferredSize(new Dimension(120, 35));
		// Each click builds a fresh add dialog. That dialog refreshes this table itself after a
		// successful insert.
		btnAddGift.addActionListener(e -> new MemberGiftAddDialog());
		
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 8));
		topPanel.add(btnAddGift);
		
		jPanel.add(topPanel, BorderLayout.NORTH);
		jPanel.add(memberGiftTable.getConentPanel(), BorderLayout.CENTER);
		
		return jPanel;
	}
	
	/**
	 * An inner, non-static class, so it can reach the enclosing memberGiftTable to refresh it
	 * after an insert.
	 */
	class MemberGiftAddDialog extends JBaseDialog {

		private JTextField txtGiftName;
		private JTextField txtIntegral;
		private JTextField txtAmount;
		private JDatePicker txtExpireTime;

		MemberGiftAddDialog() {
			super("增加礼品");
			initComponents();
		}

		@Override
		protected Component contentPanel() {

			JPanel panel = new JPanel();
			Font font = FontConfig.memberRegistrationPageFont;

			JLabel jlbName = new JLabel("礼品名称：");
			JLabel jlbIntegral = new JLabel("兑换积分：");
			JLabel jlbAmount = new JLabel("兑换金额：");
			JLabel jlbExpire = new JLabel("到期时间：");
			jlbName.setFont(font);
			jlbIntegral.setFont(font);
			jlbAmount.setFont(font);
			jlbExpire.setFont(font);

			txtGiftName = new JTextField();
			txtGiftName.setFont(font);

			txtIntegral = new JTextField();
			txtIntegral.setFont(font);

			// Amount starts at "0", so a gift can be added with a points value only.
			txtAmount = new JTextField("0");
			txtAmount.setFont(font);

			txtExpireTime = new JDatePicker();
			txtExpireTime.setFormats("yyyy-MM-dd");
			txtExpireTime.setDateToToday();

			JNumberSmallDialog.bindListenerForSelectAll(txtIntegral, false);
			JNumberSmallDialog.bindListenerForSelectAll(txtAmount, true);
			
			// btnConfirm comes from JBaseDialog. Each failed check shows a message and returns,
			// keeping the dialog open so the user can correct the input.
			btnConfirm.addActionListener(e -> {
				String giftName = txtGiftName.getText().trim();
				if (Utils.isEmpty(giftName)) {
					MessageDialog.show("请输入礼品名称！");
					return;
				}
				
				Integer integral = Utils.parseInteger(txtIntegral.getText().trim());
				// Rejects a null parse result and any value of zero or less, so "0" and "-5" both
				// show the error.
				if (integral == null || integral.intValue() <= 0) {
					MessageDialog.show("兑换积分必须大于0！");
					return;
				}
				
				MemberGiftEntity giftEntity = new MemberGiftEntity();
				giftEntity.setGiftName(giftName);
				giftEntity.setIntegral(integral);
				giftEntity.setAmount(Utils.parseBigDecimal(txtAmount.getText().trim()));
				Date expire = txtExpireTime.getDates();
				if (expire != null) {
					// Converts to java.sql.Date using the picker's millisecond value.
					giftEntity.setExpireTime(new java.sql.Date(expire.getTime()));
				}
				
				JSONObject result = MemberGiftSynchronized.insertMemberGift(giftEntity);
				// Success requires a non-null reply whose returnCode is exactly "ok". Any other
				// code falls to the else branch.
				if (result != null && "ok".equals(result.getString("returnCode"))) {
					MessageDialog.show("礼品添加成功！");
					// Refreshes the outer table before closing so the new gift appears in the
					// list.
					memberGiftTable.search();
					dispose();
				} else {
					// Shows the server's message when there is a reply, and a generic failure text
					// when the reply is null.
					MessageDialog.show(result == null ? "礼品添加失败！" : result.getString("message"));
				}
			});

			// Two columns: labels aligned trailing on the left, and 220-wide fields on the right.
			// Each label sits on the baseline of its 30-high field.
			GroupLayout panelLayout = new GroupLayout(panel);
			panel.setLayout(panelLayout);
			panelLayout.setHorizontalGroup(
					panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(panelLayout.createSequentialGroup().addContainerGap(30, 30)
									.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
											.addComponent(jlbName).addComponent(jlbIntegral).addComponent(jlbAmount).addComponent(jlbExpire))
									.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
									.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
											.addComponent(txtGiftName, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtIntegral, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtAmount, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
											.addComponent(txtExpireTime, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
									.addContainerGap(30, Short.MAX_VALUE)));
			panelLayout.setVerticalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(panelLayout.createSequentialGroup().addContainerGap(15, 15)
							.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jlbName)
									.addComponent(txtGiftName, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jlbIntegral)
									.addComponent(txtIntegral, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jlbAmount)
									.addComponent(txtAmount, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jlbExpire)
									.addComponent(txtExpireTime, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(15, 15)));

			return panel;
		}
	}
	
	/**
	 * Builds the dialog and returns the static field as it stands once the constructor returns.
	 * The field is cleared first and then set only by a double-click on a selected row.
	 */
	public static MemberGiftEntity loadDialog() {
		// Clears any selection left by an earlier call, so a dialog closed without a double-click
		// yields null.
		memberGiftEntity = null;
		new MemberGiftTableDialog();
		// Null unless a row was double-clicked while the dialog was built and shown in the
		// constructor.
		return memberGiftEntity;
	}
}

/*
 * Builds the content of a dialog that binds the current shop to a Saobei terminal and turns its
 * scan payment on or off. When the dialog opens, its fields are filled from the first local
 * SysApiSweep row found for the session's shop id. The Get button asks the server for the merchant
 * number, names and access token that belong to a terminal number. Confirm sends those values to
 * the server. Only when the server answers "success" does Confirm replace the local row and update
 * the shop's pay setting. The terminal number is the one field the user types; the other values
 * come from the local row or from a Get reply.
 */
package com.hd.supermarket.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.PaySetSynchronizd;
import com.hd.supermarket.dataSynchronized.ShopSynchronized;
import com.hd.supermarket.model.SysApiSweep;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JToggleButton;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.Utils;

import java.awt.Component;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * 扫呗配置信息
 *
 */
public class SaobeiInfoDialog extends JBaseDialog {

	/**
	 * Panel built and returned by contentPanel; it is assigned again on each call.
	 */
	private JPanel jPanel1;

	/**
	 * 扫呗配置信息
	 */
	protected SaobeiInfoDialog(String title) {
		super(title);
		initComponents();
	}

	/**
	 * Creates the dialog and keeps no reference to it; all later work happens in the listeners
	 * wired in contentPanel.
	 */
	public static void loadDialog() {
		new SaobeiInfoDialog("扫呗配置");
	}

	/**
	 * Every widget is a local variable, so the lambdas below can capture it because it is
	 * effectively final; no other method can reach these fields.
	 */
	@Override
	protected Component contentPanel() {
		jPanel1 = new JPanel();
		JLabel jlbShopName = new JLabel();
		JLabel jlbMerchantNo = new JLabel();
		JLabel jlbTerminalNo = new JLabel();
		JLabel jlbSweepShopName = new JLabel();
		JLabel jlbSweepMerchantName = new JLabel();
		JLabel jlbToken = new JLabel();
		JTextField jtfshopName = new JTextField();
		JTextField jtfTerminalNo = new JTextField();
		JTextField jtfMerchantNo = new JTextField();
		JTextField jtfSweepMerchantName = new JTextField();
		JTextField jtfSweepShopName = new JTextField();
		JPasswordField jtfToken = new JPasswordField();
		JButton jbtGet = new JButton();
		JLabel jlbIsOpen = new JLabel();
		JToggleButton switchButton = new JToggleButton();

		jlbShopName.setFont(FontConfig.memberRegistrationPageFont);
		jlbShopName.setText("门店名称");
		jlbMerchantNo.setFont(FontConfig.memberRegistrationPageFont);
		jlbMerchantNo.setText("扫呗商户号");
		jlbTerminalNo.setFont(FontConfig.memberRegistrationPageFont);
		jlbTerminalNo.setText("扫呗终端号");
		jlbSweepShopName.setFont(FontConfig.memberRegistrationPageFont);
		jlbSweepShopName.setText("扫呗门店名称");
		jlbSweepMerchantName.setFont(FontConfig.memberRegistrationPageFont);
		jlbSweepMerchantName.setText("扫呗商户名称");
		jlbIsOpen.setFont(FontConfig.memberRegistrationPageFont);
		jlbIsOpen.setText("是否启用");
		jlbToken.setFont(FontConfig.memberRegistrationPageFont);
		jlbToken.setText("access_token");

		switchButton.setStatus(true);// 默认开启

		// The switch starts on and is turned off when the session shop's pay config differs from
		// Utils.ZERO, so its first state mirrors the stored setting.
		Integer payConfig = Session.currentSession().getShopEntity().getPayConfig();
		if (!Utils.ZERO.equals(payConfig)) {
			switchButton.setStatus(false);
		}

		jtfshopName.setFont(FontConfig.memberRegistrationPageMinFont);
		jtfshopName.setText(ConfigProperties.getShopName());
		jtfshopName.setEditable(false);

		// The terminal number stays editable; it is the only value the Get button sends.
		jtfTerminalNo.setFont(FontConfig.memberRegistrationPageMinFont);

		jtfMerchantNo.setFont(FontConfig.memberRegistrationPageMinFont);
		// The merchant number, both Saobei names and the token are read-only; only the local row
		// or a Get reply can change them.
		jtfMerchantNo.setEditable(false);

		jtfSweepMerchantName.setFont(FontConfig.memberRegistrationPageMinFont);
		jtfSweepMerchantName.setEditable(false);

		jtfSweepShopName.setFont(FontConfig.memberRegistrationPageMinFont);
		jtfSweepShopName.setEditable(false);

		jtfToken.setFont(FontConfig.memberRegistrationPageMinFont);
		jtfToken.setEditable(false);

		// The probe carries only the current shop id; with several results the first is shown, and
		// with an empty list the fields keep their blank defaults.
		SysApiSweep sweep = new SysApiSweep();
		sweep.setShopId(Session.currentSession().getShopId().intValue());
		List<SysApiSweep> select = GetSqlite.getInstance().getSysApiSweepService().select(sweep);
		if (Utils.isNotEmpty(select)) {
			SysApiSweep sweepByParam = select.get(0);
			jtfMerchantNo.setText(sweepByParam.getMerchantNo());
			jtfSweepMerchantName.setText(sweepByParam.getSaobeiMerchantName());
			jtfSweepShopName.setText(sweepByParam.getSaobeiShopName());
			jtfTerminalNo.setText(sweepByParam.getTerminalId());
			jtfToken.setText(sweepByParam.getAccessToken());
		}

		jbtGet.setFont(FontConfig.memberRegistrationPageFont);
		jbtGet.setBackground(ColorConfig.COMMON_ORANGE);
		jbtGet.setText("获取");
		jbtGet.addActionListener(e -> {
			// Spaces-only input counts as empty because of the trim, and the same trimmed text is
			// what gets sent.
			if (Utils.isEmpty(jtfTerminalNo.getText().trim())) {
				MessageDialog.show("终端号不能为空");
				return;
			}
			JSONObject jsonObject = PaySetSynchronizd.getMerchantTokenByNo(jtfTerminalNo.getText().trim());
			// Two codes decide the outcome: return_code "01" with result_code "01" fills the four
			// read-only fields; return_code "01" with any other result_code shows return_msg; any
			// other return_code shows message. Nothing is stored locally at this point.
			String returnCode = jsonObject.getString("return_code");
			if ("01".equals(returnCode)) {
				String resultCode = jsonObject.getString("result_code");
				if ("01".equals(resultCode)) {
					jtfMerchantNo.setText(jsonObject.getString("merchant_no"));
					jtfSweepMerchantName.setText(jsonObject.getString("merchant_name"));
					jtfSweepShopName.setText(jsonObject.getString("store_name"));
					jtfToken.setText(jsonObject.getString("access_token"));
				} else {
					MessageDialog.show(jsonObject.getString("return_msg"));
				}
			} else {
				String message = jsonObject.getString("message");
				MessageDialog.show(message);
			}
		});

		// btnCancel and btnConfirm are not declared in this class; here only their text and the
		// confirm listener are set.
		btnCancel.setText("取消");
		btnConfirm.setText("确认");
		btnConfirm.addActionListener(e -> {
			JSONObject map = new JSONObject();
			// The Saobei shop name is not among these checks, so it can be sent and saved empty.
			if (Utils.isEmpty(jtfMerchantNo.getText()) || Utils.isEmpty(jtfSweepMerchantName.getText())
					|| Utils.isEmpty(jtfTerminalNo.getText().trim()) || Utils.isEmpty(jtfToken.getText())) {
				MessageDialog.show("参数不能为空");
				return;
			}

			try {
				// Only the two names are URL-encoded as UTF-8; the merchant number, token and
				// terminal id are put in unchanged. Every Java platform must support UTF-8, so the
				// catch branch is not expected to run; if it did, both names would be left out of
				// the map.
				String merchantName = URLEncoder.encode(jtfSweepMerchantName.getText(), "UTF-8");
				String shopName = URLEncoder.encode(jtfSweepShopName.getText(), "UTF-8");
				map.put("saobeiMerchantName", merchantName);
				map.put("saobeiShopName", shopName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			map.put("merchant_no", jtfMerchantNo.getText());
			map.put("access_token", jtfToken.getText());
			map.put("terminal_id", jtfTerminalNo.getText().trim());

			// The save counts as done only when the reply's msg equals "success"; any other msg
			// shows the failure notice and leaves the dialog open with the entered values.
			JSONObject jsonObject = PaySetSynchronizd.editSaobeiSet(map);
			String returnMessage = jsonObject.getString("msg");
			if ("success".equals(returnMessage)) {
				// The local row changes only after the server accepts the values: delete() runs,
				// then a new row is inserted with the session's shop and merchant ids and the same
				// trimmed terminal id that was sent.
				GetSqlite.getInstance().getSysApiSweepService().delete();
				SysApiSweep sysApiSweep = new SysApiSweep();
				sysApiSweep.setShopId(Session.currentSession().getShopId().intValue());
				sysApiSweep.setMerchantId(Session.currentSession().getMerchantId().intValue());
				sysApiSweep.setMerchantNo(jtfMerchantNo.getText());
				sysApiSweep.setTerminalId(jtfTerminalNo.getText().trim());
				sysApiSweep.setAccessToken(jtfToken.getText());
				sysApiSweep.setSaobeiMerchantName(jtfSweepMerchantName.getText());
				sysApiSweep.setSaobeiShopName(jtfSweepShopName.getText());
				sysApiSweep.setSweepId(1);// 扫呗
				GetSqlite.getInstance().getSysApiSweepService().insertSelective(sysApiSweep);

				// The pay config is read again from the session at confirm time. Config equal to
				// Utils.ZERO with the switch off sends -1. The switch on sends 0, even when config
				// already equals Utils.ZERO. Config different from Utils.ZERO with the switch off
				// sends nothing.
				if (Utils.ZERO.equals(Session.currentSession().getShopEntity().getPayConfig()) && switchButton.isOFF()) {
					ShopSynchronized.setShopPayConfig(-1);
				} else if (switchButton.isON()) {
					ShopSynchronized.setShopPayConfig(0);
				}
				MessageDialog.show("保存成功");
				// Dispose runs after the message and only on this success branch.
				this.dispose();
			} else {
				MessageDialog.show("保存失败");
			}
		});

		// Horizontal order: a 20px margin, the label column, an 18px gap, a field column about
		// 180px wide, a stretchable gap, the Get button, then a 20px margin.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup().addGap(20, 20, 20)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jlbIsOpen, GroupLayout.Alignment.TRAILING)
										.addComponent(jlbToken, GroupLayout.Alignment.TRAILING)
										.addComponent(jlbSweepShopName).addComponent(jlbSweepMerchantName)
										.addComponent(jlbMerchantNo, GroupLayout.Alignment.TRAILING)
										.addComponent(jlbTerminalNo, GroupLayout.Alignment.TRAILING)
										.addComponent(jlbShopName, GroupLayout.Alignment.TRAILING))
								.addGap(18, 18, 18)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
										.addComponent(jtfTerminalNo)
										.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
												.addComponent(jtfToken, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
														180, Short.MAX_VALUE)
												.addComponent(jtfSweepMerchantName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
														180, Short.MAX_VALUE)
												.addComponent(jtfSweepShopName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
														180, Short.MAX_VALUE)
												.addComponent(switchButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
														80, Short.MAX_VALUE))
										.addComponent(jtfshopName, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
										.addComponent(jtfMerchantNo))
								.addGap(18, 18, Short.MAX_VALUE).addComponent(jbtGet).addGap(20, 20, 20)));
		// Each label shares a row with its field at a preferred height of 30. Rows are 18px apart,
		// except for an UNRELATED gap before the Saobei merchant name. The Get button shares the
		// terminal-number row through a baseline group.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addGap(30, 30, 30)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jlbShopName).addComponent(jtfshopName, GroupLayout.PREFERRED_SIZE, 30,
										GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jlbTerminalNo)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jtfTerminalNo, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
										.addComponent(jbtGet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jlbMerchantNo).addComponent(jtfMerchantNo, GroupLayout.DEFAULT_SIZE, 30,
										Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jlbSweepMerchantName)
								.addComponent(jtfSweepMerchantName, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jlbSweepShopName).addComponent(jtfSweepShopName, GroupLayout.DEFAULT_SIZE,
										30, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jlbToken)
								.addComponent(jtfToken, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))
						.addGap(18, 18, 18)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jlbIsOpen)
								.addComponent(switchButton, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE))));
		return jPanel1;
	}
}

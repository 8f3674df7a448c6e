/*
 * Lets the user pick a date and a time and returns them through a callback as a string of the form
 * "yyyy-MM-dd HH:mm:00". loadDialog stores the callback and the default text in static fields
 * before constructing the dialog, so every instance shares them and each open replaces them. pack
 * seeds the pickers from the default text or from the current time, and the confirm handler
 * normalizes the typed time, calls the callback and then closes.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JDatePicker;
import com.hd.supermarket.swing.JTimePicker;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddDateTimeDialog extends JBaseDialog {
	
	/**
	 * Set by loadDialog before construction and called once on confirm.
	 */
	private static ICallback<String> callback;
	private static String defaulValue;
	private JDatePicker datePicker ;
	private JTimePicker timePicker;
	
	private AddDateTimeDialog(String title) {
		super(title);
		initComponents();
	}
	
	@Override
	public void pack() {
		super.pack();
		try {
			// The default is used only when it starts with "20". It is split on a space into a
			// "yyyy-MM-dd" date and an optional "HH:mm[:ss]" time; seconds are dropped, and
			// without a time part the current time is used.
			if(Utils.isNotEmpty(defaulValue) && defaulValue.startsWith("20")) {
				String[] vales = defaulValue.split(" ");
				datePicker.setDates(DateUtils.dateStrToDate(vales[0], "yyyy-MM-dd"));
				if(vales.length > 1) {
					String[] times = vales[1].split(":");
					timePicker.setText(times[0]+":"+times[1]);
				}else {
					timePicker.setText(DateUtils.dateToDateStr(new Date(), "HH:mm"));
				}
			}else {
				Date now = new Date();
				datePicker.setDates(now);
				timePicker.setText(DateUtils.dateToDateStr(now, "HH:mm"));
			}
		}catch(Exception e) {
			datePicker.setDates(new Date());
			timePicker.setText(DateUtils.dateToDateStr(datePicker.getDates(), "HH:mm"));
		}
	}
	
	@Override
	protected Component contentPanel() {
		JLabel lblDate = new JLabel("日期:");
		datePicker = new JDatePicker();
		
		JPanel datePanel = new JPanel(new BorderLayout());
		datePanel.add(lblDate,BorderLayout.WEST);
		datePanel.add(datePicker,BorderLayout.CENTER);
		
		JLabel lblTime = new JLabel("时间:");
		timePicker = new JTimePicker(Common.createTimePickerSettings());
		JPanel timePanel = new JPanel(new BorderLayout());
		timePanel.add(lblTime,BorderLayout.WEST);
		timePanel.add(timePicker,BorderLayout.CENTER);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setPreferredSize(new Dimension(200, 100));
		contentPanel.add(datePanel,BorderLayout.NORTH);
		contentPanel.add(timePanel,BorderLayout.SOUTH);
		
		return contentPanel;
	}

	@Override
	public void bindListener() {
		super.bindListener();
		btnConfirm.addActionListener(e -> {
			Date date = datePicker.getDates();
			String dateStr = "";
			if(date != null) {
				dateStr = DateUtils.dateToDateStr(date, "yyyy-MM-dd");
				String timeStr = "";
				if(Utils.isNotEmpty(timePicker.getText())) {
					// Colons are stripped, so "9:30" becomes "930"; the parseInt result is unused,
					// but non-digit input throws NumberFormatException and ends the handler before
					// the callback runs.
					timeStr = timePicker.getText().trim().replaceAll(":", "");
					Integer.parseInt(timeStr);
					// A three-digit time gets a leading zero: "930" becomes "0930", then "09:30".
					if(timeStr.length() == 3) {
						timeStr = "0" + timeStr;
					}
					try {
						// Input shorter than three digits leaves the time empty.
						timeStr = timeStr.substring(0,2)+":"+timeStr.substring(2,4);
					}catch(Exception ex) {
						timeStr = "";
					}
				}
				// Seconds are always ":00". An empty time is sent as 00:00. A null date sends an empty string to the callback.
				dateStr = dateStr +" "+(Utils.isEmpty(timeStr) ? "00:00" : timeStr)+":00";
			}
			callback.confirm(dateStr);
			dispose();
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * The statics are assigned before construction because pack and the confirm handler read them.
	 */
	public static void loadDialog(String defaultValue,ICallback<String> callback) {
		AddDateTimeDialog.callback = callback;
		AddDateTimeDialog.defaulValue = defaultValue;
		new AddDateTimeDialog("日期选择");
	}
}

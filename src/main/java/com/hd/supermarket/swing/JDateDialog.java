/*
 * Lets the user pick a day, starting from today, and returns it as a yyyy-MM-dd string through a
 * static field that the confirm listener fills and loadDialog reads after building the dialog.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.util.DateUtils;

import java.awt.Component;
import java.util.Date;

import javax.swing.JPanel;

public class JDateDialog extends JBaseDialog {
    private JDatePicker txtDate;

    private static String selectDate;

    /**
     * Returns the date confirmed in this dialog, or null when it was closed without confirming.
     */
    public static String loadDialog() {
        // Cleared first so a value from an earlier dialog is not returned when this one closes
        // unconfirmed.
        selectDate = null;
        new JDateDialog();
        return selectDate;
    }

    protected JDateDialog() {
        super("选择时间");
        initComponents();
    }

    @Override
    protected Component contentPanel() {
        JPanel jPanel = new JPanel();
        txtDate = new JDatePicker();
        txtDate.setFormats("yyyy-MM-dd");
        txtDate.setDateToToday();
        jPanel.add(txtDate);
        btnConfirm.addActionListener(e -> {
            Date dates = txtDate.getDates();
            // With no date picked, the click is ignored and the dialog stays open.
            if (dates == null) {
                return;
            }
            selectDate = DateUtils.dateToDateStr(dates, "yyyy-MM-dd");
            dispose();
        });
        return jPanel;
    }
}

/*
 * LGoodDatePicker DatePicker with a calendar icon on its toggle button and the app's button border
 * on its text field, plus helpers that convert between java.util.Date and the picker's LocalDate.
 * Both conversions use the system default time zone.
 */
package com.hd.supermarket.swing;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.hd.supermarket.common.App;
import com.hd.supermarket.util.Utils;

import java.awt.Insets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class JDatePicker extends DatePicker {

    /**
     * Loaded once, from the classpath resource /images/calendar.png.
     */
    private static ImageIcon BTN_LOGO = Utils.getImageIcon("/images/".concat("calendar.png"));

    public JDatePicker() {
        this(null);
    }

    public JDatePicker(DatePickerSettings settings) {
        super(settings);
        super.getComponentToggleCalendarButton().setText("");
        super.getComponentToggleCalendarButton().setIcon(BTN_LOGO);
        super.getComponentToggleCalendarButton().setMargin(new Insets(0, 2, 0, 2));
        super.getComponentDateTextField().setBorder(BorderFactory.createCompoundBorder(App.Swing.BUTTON_BORDER, BorderFactory.createEmptyBorder(0, 5, 0, 2)));
    }

    @Override
    public LocalDate getDate() {
        return super.getDate();
    }

    public void setFormats(String... formats) {

    }

    public void setDates(Date date) {
        if (date != null) {
            // The instant is converted in the system zone and the time of day is dropped; a null
            // date leaves the current selection unchanged.
            LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            super.setDate(localDate);
        }
    }

    public Date getDates() {
        if (super.getDate() == null) {
            return null;
        }
        // Returns midnight at the start of the selected day in the system zone, or null when no
        // date is selected.
        Instant instant = super.getDate().atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .toInstant();
        return Date.from(instant);
    }
}

/*
 * Wraps the LGoodDatePicker time picker. The toggle button's text is replaced by a 30 by 30 time
 * icon, and the text field gets the app's button border plus inner padding. setText also refuses
 * empty text.
 */
package com.hd.supermarket.swing;

import com.github.lgooddatepicker.components.TimePicker;
import com.github.lgooddatepicker.components.TimePickerSettings;
import com.hd.supermarket.common.App;
import com.hd.supermarket.util.Utils;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

/**
 * 包装外部库类, 修改 logo
 */
public class JTimePicker extends TimePicker {

    /**
     * Loaded once and shared by every picker.
     */
    private static ImageIcon BTN_LOGO = Utils.getImageIcon("/images/".concat("time.png"));

    public JTimePicker() {
        this(null);
    }

    public JTimePicker(TimePickerSettings settings) {
        super(settings);
        super.getComponentToggleTimeMenuButton().setText("");
        super.getComponentToggleTimeMenuButton().setIcon(BTN_LOGO);
        super.getComponentToggleTimeMenuButton().setPreferredSize(new Dimension(30, 30));
        super.getComponentTimeTextField().setBorder(BorderFactory.createCompoundBorder(App.Swing.BUTTON_BORDER, BorderFactory.createEmptyBorder(0,5,0,2)));
    }

    @Override
    public void setText(String text) {
        // Text that Utils.isNotEmpty rejects is ignored, so the picker keeps its previous time
        // instead of being cleared.
        if(Utils.isNotEmpty(text)) {
            super.setText(text);
        }
    }
}

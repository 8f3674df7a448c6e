/*
 * Shows a colour chooser that starts on a given colour and passes the chosen colour back through
 * static state. loadDialog stores the starting colour in selectColor, builds the dialog, and then
 * returns selectColor. contentPanel reads selectColor to preset the chooser, and the confirm
 * listener overwrites it before disposing. Only confirm changes it, so closing the dialog any
 * other way returns the starting colour unchanged.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorSelectDialog extends JBaseDialog {
	private static String title = "颜色选择";
	private static JColorChooser jColorChooser1;
	private static Color selectColor;
	public static Color loadDialog(Color color) {
	  	selectColor = color;
	  	new ColorSelectDialog();
	  	// The value is read straight after construction, so it holds the user's pick only if
	  	// construction does not return until the dialog has closed.
	  	return selectColor;
	}
	protected ColorSelectDialog() {
		super(title);
        initComponents();
	}
	@Override
	protected Component contentPanel() {
        JPanel jPanel1 = new JPanel();
        jColorChooser1 = new JColorChooser();

        // A null starting colour leaves the chooser on its own default.
        if(selectColor != null) {
        	jColorChooser1.setColor(selectColor);
        }
        btnConfirm.addActionListener(e->{
        	Color color = jColorChooser1.getColor();
        	// On a null colour the message is shown and the dialog stays open.
        	if(color == null) {
        		MessageDialog.show(MessageConstant.MSG_NO_COLOR_SELECT);
        	}else {        		
        		selectColor = color;
        		dispose();
        	}
        });
        
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jColorChooser1, javax.swing.GroupLayout.PREFERRED_SIZE, 670, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jColorChooser1, javax.swing.GroupLayout.PREFERRED_SIZE, 370, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        return jPanel1;
	}
}

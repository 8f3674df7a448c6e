/*
 * Base for borderless dialogs owned by the main frame that sit exactly over a given component,
 * taking its screen position and size. Subclasses supply content through contentPanel and must
 * call initComponents themselves to install and show it.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.view.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public abstract class JOverrideDialog extends javax.swing.JDialog {


    protected JComponent override;

    /**
     * The component must be showing, since getLocationOnScreen throws otherwise.
     */
    public JOverrideDialog(JComponent override) {
        super(MainFrame.getInstance());
        this.override = override;
        this.setUndecorated(true);
        this.setLocation(override.getLocationOnScreen());
        this.setSize(override.getWidth(), override.getHeight());
        this.addWindowFocusListener(Common.createWindowFocusListener(this));
    }

    /**
     * Registers a dispose action under 'COMMON-DISPOSE' in the panel's action map, so any key
     * binding mapped to that name closes the dialog.
     */
    protected void initComponents() {
        JComponent contentPanel = contentPanel();
        contentPanel.getActionMap().put("COMMON-DISPOSE", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        setContentPane(contentPanel);
        setVisible(true);
    }

    protected abstract JComponent contentPanel();


}

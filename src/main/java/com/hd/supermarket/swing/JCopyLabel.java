/*
 * Text field made transparent, borderless and read-only, so it looks like a label while its text
 * can still be selected and copied.
 */
package com.hd.supermarket.swing;

import javax.swing.JTextField;

public class JCopyLabel extends JTextField {
    public JCopyLabel() {
        super.setOpaque(false);
        super.setBorder(null);
        super.setEditable(false);
    }
}

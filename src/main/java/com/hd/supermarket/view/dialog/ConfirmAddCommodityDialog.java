/*
 * Asks the user to confirm adding a commodity, and runs the supplied callback only after the user
 * confirms. The confirm button sets the static isConfirm flag to true, shows a loading state, runs
 * the callback on a SwingWorker background thread and closes the dialog once the callback returns.
 * Cancel clears the flag and closes at once. load builds a new dialog, keeps it in the static
 * instance field so setDispose can close it from elsewhere, and returns isConfirm as it stands
 * when the constructor returns.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.util.Utils;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class ConfirmAddCommodityDialog extends JBaseDialog {
	/**
	 * Work to run when the user confirms; it runs off the event thread, so it must not touch Swing
	 * components directly.
	 */
	private ICall call;
	/**
	 * Holds only the most recently loaded dialog; each load overwrites it.
	 */
	private static ConfirmAddCommodityDialog instance;
	/**
	 * Static and shared by every dialog of this type, so load reports the choice made in the
	 * latest one.
	 */
	static boolean isConfirm;

	/**
	 * Closes the latest dialog from outside it; before any load this does nothing.
	 */
	public static void setDispose() {
		if(instance != null) {
			instance.dispose();
		}
	}

	private ConfirmAddCommodityDialog(ICall call) {
        super("温馨提示");
        // Reset before initComponents so that a confirm from an earlier dialog is not reported for
        // this one.
        isConfirm = false;
        this.call = call;
        initComponents();
    }

    /**
     * Switches the confirm button between its normal state (default text, no icon) and a busy
     * state (disabled, empty text, loading gif), so a second click cannot start the callback twice
     * while it runs.
     */
    private void setBtnConfirmEnabled(boolean isEnable) {
        if(isEnable){
            btnConfirm.setIcon(null);
            btnConfirm.setText(JConfirmButton.getDefaultText());
            btnConfirm.setEnabled(true);
        }else{
            btnConfirm.setEnabled(false);
            btnConfirm.setText("");
            btnConfirm.setIcon(Utils.getImageIcon("/images/" + "loading-2.gif"));
        }
    }
    @Override
    protected void bindListener() {
    	btnConfirm.addActionListener(e -> {
			// Set before the callback starts, so the flag already reads true while the work is
			// still running.
			isConfirm = true;
	        // The button is disabled and shows the loading icon before the callback runs on a
	        // background thread. The dialog closes only after the callback returns.
	        setBtnConfirmEnabled(false);
			new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() {
					call.call();
					return null;
				}

				@Override
				protected void done() {
					// done runs on the event thread after doInBackground has finished, so the
					// dialog is closed there rather than on the worker thread.
					dispose();
				}
			}.execute();
		});

		btnCancel.addActionListener(e -> {
			// The callback is never run on this path.
			isConfirm = false;
			dispose();
		});
    }
    @Override
    protected Component contentPanel() {

        // Lays out the message above the two buttons: the label is 330 wide and 50 high, each
        // button is 80 wide and about 40 high, with a 20 gap on the left.
        JPanel contentPanel = new JPanel();
        JLabel lblMessage = new JLabel();

        lblMessage.setFont(FontConfig.dialogTitleFont);
        lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lblMessage.setText(MessageConstant.MSG_CONFIRM_ADD_COMMODITY);

        contentPanel.setBackground(ColorConfig.PANE_BACKGROUND_COLOR);

        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(lblMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 330, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, contentPanelLayout.createSequentialGroup()
                                                .addGap(20)
                                                .addComponent(btnConfirm, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                        ))
                                .addContainerGap(20, Short.MAX_VALUE))
        );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblMessage, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(btnConfirm, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                                        .addComponent(btnCancel, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE))
                                .addContainerGap()
                )
        );
        return contentPanel;
    }


	/**
	 * The dialog is built and kept in instance before the flag is read.
	 */
	public static boolean load(ICall call) {
		instance = new ConfirmAddCommodityDialog(call);
		return isConfirm;
	}
    
}

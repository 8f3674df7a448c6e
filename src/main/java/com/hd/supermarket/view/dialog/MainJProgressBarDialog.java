/*
 * Keeps one undecorated splash frame with a text line and a 0–100 progress bar, held in static
 * fields shared by all callers. loadDialog builds and shows the frame. showDialog builds it on
 * first use; on later calls it resets the text and the progress before showing it again.
 * startTimer fakes steady progress by adding a random amount every two seconds, never going past
 * 99, so reaching 100 needs an explicit setValue. closeDialog hides the frame and stops and drops
 * the timer.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainJProgressBarDialog {
    /**
     * These are created by loadDialog. setText needs lblText to exist already, whereas setValue
     * returns quietly when there is no bar.
     */
    private static JFrame jf;
    private static JLabel lblText;
    private static JProgressBar progressBar;
    /**
     * Created, stopped and cleared only while holding the class monitor, in startTimer and
     * closeDialog.
     */
    private static javax.swing.Timer timer;

    public static void loadDialog() {
        // frame setting
        jf = new JFrame();
        jf.setSize(245, 90);
        jf.setLocationRelativeTo(null);      // center frame
        // Closing this frame ends the whole program.
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setUndecorated(true);
        jf.setIconImage(App.logoUrl.MAIN_LOGO_IMAGE);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // add background image
        JPanel backgroundPanel = new JPanel();
        JLabel lblBackgroundImage = new JLabel();
        lblBackgroundImage.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackgroundImage.setIcon(new ImageIcon(MainJProgressBarDialog.class.getResource("/images/yposBac.png")));
        lblBackgroundImage.setVerticalAlignment(SwingConstants.TOP);
        lblBackgroundImage.setHorizontalTextPosition(SwingConstants.CENTER);

        backgroundPanel.add(lblBackgroundImage);
        lblBackgroundImage.setBounds(0, 0, 1020, 700);

        // jlabel text setting
        lblText = new JLabel();
        lblText.setFont(FontConfig.memberRegistrationPageFont);
        lblText.setText(MessageConstant.MSG_PROGRESS_BAR_TITLE);

        // jbar setting
        progressBar = new JProgressBar();
        progressBar.setMinimum(Utils.ZERO);
        progressBar.setMaximum(100);
        progressBar.setValue(Utils.ZERO);
        progressBar.setStringPainted(true);
        progressBar.setFont(FontConfig.memberRegistrationPageFont);
        progressBar.setPreferredSize(new Dimension(200, 40));
        progressBar.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
            }
        });

        panel.setOpaque(false);
        panel.add(lblText);
        panel.add(progressBar);
        panel.add(backgroundPanel);
        jf.setContentPane(panel);
        jf.setVisible(true);
    }

    public static void closeDialog() {
        jf.setVisible(false);
        // The timer is stopped and cleared under the same lock startTimer uses, so the next
        // startTimer call builds a new timer with its own step and max. Any exception from stop is
        // ignored.
        synchronized (MainJProgressBarDialog.class) {
            try {
                if (timer != null) {
                    timer.stop();
                }
            } catch (Exception e) {

            }
            timer = null;
        }
    }

    public static void showDialog() {
        if (jf == null) {
            loadDialog();
            return;
        }
        // A reused frame starts again with empty text and zero progress. The first call instead
        // shows the newly built frame with its default title.
        setText("");
        setValue(0);
        jf.setVisible(true);
    }

    public static void setText(String txt) {
        lblText.setText(txt);
    }

    public static void setValue(Integer value) {
        if (progressBar == null) {
            return;
        }
        progressBar.setValue(value);
    }

    /**
     * 设定进度条计时器
     */
    public static void startTimer(final Integer step, final Integer max) {
        synchronized (MainJProgressBarDialog.class) {
            // An existing timer is only restarted, so the step and max passed in later calls are
            // ignored until closeDialog clears the timer.
            if (timer == null)
                timer = new javax.swing.Timer(2000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        Integer bound = step;
                        // A step that Utils.greaterZero rejects falls back to 5, and larger steps
                        // are cut to 99. The increment is then drawn from 0 to bound−1.
                        if (!Utils.greaterZero(bound)) {
                            bound = 5;
                        }
                        //步进最大为99
                        if (bound > 99) {
                            bound = 99;
                        }
                        Integer stepValue = new Random().nextInt(bound);
                        Integer maxValue = max;
                        if (!Utils.greaterZero(maxValue)) {
                            maxValue = 99;
                        }
                        //进度不允许到100，这里修正max在100以内
                        if (maxValue > 99) {
                            maxValue = 99;
                        }
                        int value = progressBar.getValue();
                        // Example: with step 10, max 80 and a current value of 75, a draw of 8
                        // gives 83, which is cut to 80. Later ticks return at once because the
                        // value has reached max.
                        if (value >= maxValue) {
                            return;
                        }
                        value += stepValue;
                        if (value > maxValue) {
                            value = maxValue;
                        }
                        progressBar.setValue(value);
                    }
                });
            timer.start();
        }
    }

}

/*
 * On/off switch built on the app's button class. Each click flips the state, swaps between the on
 * and off icons and calls the single registered SwitchListener's on or off method. setStatus and
 * addSwitchListener also fire the listener at once with a synthesized event, so a listener sees
 * the state it starts from. Text is suppressed and the size is fixed at 40 by 22.
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.swing.event.SwitchListener;
import com.hd.supermarket.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * 切换开关控件
 *
 *  可以绑定事件
 */
public class JToggleButton extends JButton {

    /**
     * True means on: the on icon is shown and the listener receives on.
     */
    boolean isNo;
    /** 状态logo */
    static final ImageIcon ON_ICON = Utils.getImageIcon("/images/".concat("switch_on.png"));
    static final ImageIcon OFF_ICON = Utils.getImageIcon("/images/".concat("switch_off.png"));

    SwitchListener switchListener;

    public JToggleButton() {
        this(false);
    }

    /**
     * The initial state is set before any listener can be registered, so here only the icon
     * changes.
     */
    public JToggleButton(boolean isOn) {
        setContentAreaFilled(false);
        setPreferredSize(new Dimension(40,22));
        setForeground(Color.WHITE);
        setStatus(isOn);
        addActionListener(e->{
            // The state flips before the listener runs, so the listener sees the new state.
            isNo = !isNo; // 切换状态
            execListener(e); // 执行监听器
        });
    }


    public void setStatus(boolean status) {
        isNo = status;
        // Fires the listener even when the state is unchanged.
        execListener();
    }

    // 按钮点击时执行, 事件原始参数
    private void execListener(ActionEvent e) {
        setIcon(isNo ? ON_ICON : OFF_ICON);
        if (switchListener != null && isNo) {
            switchListener.on(e);
        } else if (switchListener != null){
            switchListener.off(e);
        }
    }

    // 设置状态时需要在设置动作完成后执行, 合成事件对象, 事件源有指向, 其他无效
    private void execListener() {
        // Only the source is meaningful; the command is the button's own action command.
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
        execListener(actionEvent);
    }

    /**
     * Ignores all text so only the icon shows.
     */
    @Override
    public void setText(String text) {
    }

    @Override
    public int getWidth() {
        // Fixed to the preferred width and height set in the constructor, whatever the layout
        // assigns.
        return 40;
    }

    @Override
    public int getHeight() {
        return 22;
    }

    public void addSwitchListener(SwitchListener s) {
        // Replaces any previous listener, then immediately fires on or off for the current state.
        switchListener = s;
        execListener();
    }

    public boolean isON() {
        return isNo;
    }

    public boolean isOFF() {
        return !isNo;
    }
}

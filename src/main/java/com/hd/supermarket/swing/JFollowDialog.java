/*
 * Undecorated pop-up owned by the main frame that positions itself next to a reference component.
 * Subclasses build the body with contentPanel() and install it with initComponents(). That also
 * binds the named action "COMMON-DISPOSE" so a key binding using that name closes the dialog.
 * setLocation(Component, int) must run after the dialog has its size, because the offsets use
 * getWidth() and getHeight().
 */
package com.hd.supermarket.swing;

import com.hd.supermarket.common.Common;
import com.hd.supermarket.view.MainFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * 跟随位置的对话框
 *
 */
public abstract class JFollowDialog extends javax.swing.JDialog {

    /***
     * 相对参照组件间隔
     */
    private final static int INTERVAL = 10;

    /**
     * The focus listener comes from Common.createWindowFocusListener and is attached once, here.
     */
    protected JFollowDialog()
    {
        super(MainFrame.getInstance());

        setUndecorated(true);

        addWindowFocusListener(Common.createWindowFocusListener(this));

    }

    protected void initComponents() {

        JComponent contentPanel = contentPanel(); // view 组

        // Only the action is registered here; a key must be mapped to "COMMON-DISPOSE" in the
        // panel's input map for it to fire.
        contentPanel.getActionMap().put("COMMON-DISPOSE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFollowDialog.this.dispose();
            }
        });

        // The subclass panel becomes the whole content pane, so no title bar is added.
        setContentPane(contentPanel);
    }


    /**
     * 设置对话框位置
     *
     * @param follow 参照组件
     * @param position
     */
    public void setLocation(Component follow, int position)
    {
        // Without a reference component, the dialog is centred on the main frame.
        if(follow == null) setLocationRelativeTo(getParent()); // 窗口居中显示
        else if(follow != null) {

            int diffenerceY = 0; // 超出 MainFrame Y 值偏移, 控制在窗口范围内

            // Screen coordinates are used, so follow must be showing on screen, or
            // getLocationOnScreen() throws IllegalComponentStateException.
            Point location = follow.getLocationOnScreen();

            MainFrame mainFrame = MainFrame.getInstance();

            // Any other position value leaves the dialog at the follow component's top-left
            // corner.
            switch (position) {
                // 上
                case SwingConstants.TOP:
                    location.y -= getHeight() + INTERVAL;
                    break;
                // 左
                case SwingConstants.LEFT:
                    location.x -= getWidth() + INTERVAL;
                    // 下越出偏移
                    diffenerceY =  location.y + getHeight() - (mainFrame.getLocationOnScreen().y + mainFrame.getHeight());
                    // Keeps the bottom inside the main frame. For example, with the frame at y=0
                    // and height 800, a follow component at y=700 and a dialog height of 200, the
                    // overhang is 100, so y becomes 600. Only LEFT and RIGHT are adjusted this
                    // way.
                    if(diffenerceY > 0) location.y = location.y - diffenerceY;
                    break;
                // 下
                case SwingConstants.BOTTOM:
                    location.y += follow.getHeight() + INTERVAL;
                    break;
                // 右
                case SwingConstants.RIGHT:
                    location.x += follow.getWidth() + INTERVAL;
                    // 下越出偏移
                    diffenerceY =  location.y + getHeight() - (mainFrame.getLocationOnScreen().y + mainFrame.getHeight());
                    if(diffenerceY > 0) location.y = location.y - diffenerceY;
                    break;
            }
            setLocation(location);
        }
    }

    /**
     * 这个只得是 init 封装代码中实例化各种 GUI 组件
     */
    protected abstract JComponent contentPanel();


}

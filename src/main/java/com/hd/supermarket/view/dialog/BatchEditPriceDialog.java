package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.callback.ICall;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.swing.JNumberDialog;
import com.hd.supermarket.swing.MessageDialog;

import java.awt.Window;
import java.util.function.Function;

/**
 * 批量改价的百分比输入(如零售折扣), 数字键盘录入一个整数百分比
 */
public class BatchEditPriceDialog extends JNumberDialog {

    private BatchEditPriceDialog(Window owner) {
        super(owner, true, false);
    }

    /**
     * Opens the keypad and blocks until it closes; then runs confirm with the entered percent, or
     * cancel when the keypad was closed without one.
     *
     * @param value   预填的百分比, 可为 null
     * @param confirm 确认后收到输入的整数百分比
     * @param cancel  未确认就关闭时执行
     */
    public static void loadDialog(Window owner, String title, Integer value, ICallback<Integer> confirm, ICall cancel) {
        Integer[] entered = new Integer[1];
        JNumberDialog.title = title;
        JNumberDialog.defaultValue = value;
        JNumberDialog.returnType = Integer.class;
        JNumberDialog.callback = (Function<Object, Boolean>) input -> {
            // Empty text reaches the callback as null, not as a number.
            if (!(input instanceof Integer)) {
                MessageDialog.show(MessageConstant.MSG_INPUT_NUMBER);
                return false;
            }
            entered[0] = (Integer) input;
            return true;
        };
        new BatchEditPriceDialog(owner);
        if (entered[0] != null) {
            confirm.confirm(entered[0]);
        } else {
            cancel.call();
        }
    }
}

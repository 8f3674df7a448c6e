/*
 * A phone check dialog that passes its phone number unchanged to PhoneCheckDialog.
 */
package com.hd.supermarket.view.dialog;

/**
 * 功能描述：发送短信验证对话框
 */
public class SendPWDSmsVerifyDialog extends PhoneCheckDialog {

    protected SendPWDSmsVerifyDialog(String phone) {
        super(phone);
    }
}

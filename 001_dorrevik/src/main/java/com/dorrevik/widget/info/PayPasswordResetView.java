/*
 * Reuses PayPasswordSetView's fields, changing only its title and remark text, and exposes the two
 * entries under pay-password names.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.widget.TextView;

import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * Changes the pay password after the account was verified: PayPasswordSetView with the change
 * wording. Confirming two empty fields cancels the pay password.
 */
public class PayPasswordResetView extends PayPasswordSetView {

    public PayPasswordResetView(Context context) {
        super(context);
        // ids of PayPasswordSetView's title and remark
        ((SdkDetailTitle) findViewById(1001)).setTitle("  修改支付密码");
        ((TextView) findViewById(1006)).setText("注：两次都不填写并确认，即注销支付密码，支付订单时不再需要输入密码。");
    }

    public String getPayPwd() {
        return getPwd();
    }

    /**
     * Returns the second entry, the repetition of getPayPwd; the caller compares the two.
     */
    public String getPayPwdReset() {
        return getRePwd();
    }
}

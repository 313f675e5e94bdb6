/*
 * Two static dialog helpers for the Alipay payment flow: a message dialog whose single button just
 * dismisses it, and a progress dialog that is returned so the caller can dismiss it later.
 */
package com.dorrevik.reference.ali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 支付宝安全支付的对话框工具.
 */
public class BaseHelper {

    /**
     * 显示提示对话框, with a 确定 button.
     */
    public static void showDialog(Activity context, String title, String message, int icon) {
        // With a null listener, the positive button does nothing beyond dismissing the dialog.
        new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 显示进度对话框.
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}

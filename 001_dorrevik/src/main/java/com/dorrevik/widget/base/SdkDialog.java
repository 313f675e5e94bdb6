/*
 * Dialog that lets an OnBackListener intercept the back key before the default handling runs.
 */
package com.dorrevik.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class SdkDialog extends Dialog {
    
    public interface OnBackListener {
        public boolean onBack();
    }

    private OnBackListener mBackListener;
    
    public SdkDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setBackListener(OnBackListener l) {
        mBackListener = l;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackListener != null) {
            if (!mBackListener.onBack()) {
                return super.onKeyDown(keyCode, event);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

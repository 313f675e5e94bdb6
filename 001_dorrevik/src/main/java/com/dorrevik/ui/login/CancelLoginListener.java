/*
 * Reports a user-cancelled login to the layout's callback as a DorrevikError with code 100 and the
 * cancel-login text.
 */
package com.dorrevik.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.dorrevik.DorrevikError;
import com.dorrevik.util.R;

/**
 * Reports a cancelled login to the callback when the dialog is cancelled.
 */
final class CancelLoginListener implements OnCancelListener {
    final LoginLayout layout;
    private final Activity activity;

    CancelLoginListener(LoginLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The static loginSucceeded flag suppresses the report once a login has gone through, and
        // a null callback is skipped.
        if (!LoginLayout.loginSucceeded) {
            if (layout.callback != null) {
                layout.callback.onLoginError(new DorrevikError(
                        100, activity
                                .getString(R.string.dcn_cancel_login)));
            }
        }
    }
}

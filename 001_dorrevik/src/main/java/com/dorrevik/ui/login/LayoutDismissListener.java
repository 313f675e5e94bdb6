/*
 * Unregisters the LoginLayout's SMS receiver whenever its dialog closes, whether by dismiss or by
 * cancel.
 */
package com.dorrevik.ui.login;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class LayoutDismissListener implements OnDismissListener {
    final LoginLayout layout;

    LayoutDismissListener(LoginLayout loginLayout) {
        this.layout = loginLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.layout.unregisterSmsReceiver();
    }
}

/*
 * Handles the reply to a send-verification-code request made from LoginLayout. The tip dialog
 * closes first, the outcome is shown through showError, and onSendCodeFinished runs at the end of
 * every path. A reply counts as failed only when it has a message and a positive code; then the
 * server text is shown and forwarded to the external callback. Any other reply starts an
 * SmsCountdownTimer on the code button.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.SmsCountdownTimer;

final class LayoutSendCodeCallback implements DataCallback {
    final LoginLayout layout;

    LayoutSendCodeCallback(LoginLayout layout) {
        this.layout = layout;
    }

    private void handleResponse(ResTO response) {
        layout.dismissTipDialog();
        if (response.message != null && response.code > 0) {
            if (!TextUtils.isEmpty(response.message)) {
                LoginLayout.showError(layout, response.message);
            } else {
                LoginLayout.showError(layout, layout.activity
                        .getString(R.string.dcn_send_code_failed));
            }
            if (layout.callback != null) {
                layout.callback.onMemberCenterError(new DorrevikError(
                        response.code, response.message));
            }
        } else {
            // send verification code successfully
            LoginLayout.showError(layout, layout.activity
                    .getString(R.string.dcn_send_code_success));

            // start the countdown on the code button
            new SmsCountdownTimer(layout.activity, layout.codeButton).start();
        }

        LoginLayout.onSendCodeFinished(layout);
    }

    @Override
    public void onFailure(Throwable error) {
        // The tip dialog closes before the error shows, as in onSuccess.
        this.layout.dismissTipDialog();
        LoginLayout.showError(this.layout, this.layout.activity.getString(
                R.string.dcn_send_code_failed));
        if (this.layout.callback != null) {
            // A null error leaves the message empty; getMessage itself may also return null. The
            // text is then wrapped in a java.lang.Error for onError.
            String message = "";
            if (error != null) {
                message = error.getMessage();
            }
            this.layout.callback.onError(new Error(message));
        }
        LoginLayout.onSendCodeFinished(this.layout);
    }

    @Override
    public void onSuccess(Object result) {
        ResTO response = (ResTO) result;
        this.layout.dismissTipDialog();
        // Both conditions must hold for failure. Example: code 3 with message null, or code 0 with
        // any message, takes the success branch below.
        if (response.message != null && response.code > 0) {
            // A present but empty message falls back to the generic send-failed text.
            if (!TextUtils.isEmpty(response.message)) {
                LoginLayout.showError(this.layout, response.message);
            } else {
                LoginLayout.showError(this.layout, this.layout.activity
                        .getString(R.string.dcn_send_code_failed));
            }
            // The server code and message reach the external callback as a DorrevikError.
            if (this.layout.callback != null) {
                this.layout.callback.onMemberCenterError(new DorrevikError(
                        response.code, response.message));
            }
        } else {
            // send verification code successfully
            LoginLayout.showError(this.layout, this.layout.activity
                    .getString(R.string.dcn_send_code_success));

            // start the countdown on the code button
            new SmsCountdownTimer(this.layout.activity,
                    this.layout.codeButton).start();
        }

        // Runs on success and failure alike, after any countdown has been started.
        LoginLayout.onSendCodeFinished(this.layout);
    }
}

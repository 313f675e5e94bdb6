/*
 * Handles the reply to a registration request from LoginLayout. A reply with no message and a code
 * of zero or less is a success: the reply itself becomes the layout's currentUser, its name and
 * password fill the inputs, and the flow continues as a successful login. Any other reply shows
 * the server text or a generic failure. onRegisterFinished runs on every path.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class RegisterCallback implements DataCallback {
    final LoginLayout layout;

    private final String account;

    RegisterCallback(LoginLayout layout, String account) {
        this.layout = layout;
        this.account = account;
    }

    private void handleResponse(ResTO response) {
        if (response.message == null && response.code <= 0) {
            this.layout.dismissTipDialog();
            Util.showToast(this.layout.activity,
                    this.layout.activity.getString(R.string.dcn_register_success));

            this.layout.currentUser = (UserInfo) response;
            this.layout.nameInput.setText(this.layout.currentUser.username);
            this.layout.passwordInput.setText(this.layout.currentUser.password);
            if (!TextUtils.isEmpty(this.account)) {
                this.layout.pendingPhone = this.account;
            }

            LoginLayout.handleLoginSuccess(this.layout, this.layout.currentUser);
        } else {
            if (!TextUtils.isEmpty(response.message)) {
                Util.showToastLong(this.layout.activity, " " + response.message);
            } else {
                LoginLayout.showError(this.layout,
                        this.layout.activity.getString(R.string.dcn_register_failed));
            }
            this.layout.dismissTipDialog();
        }
        LoginLayout.onRegisterFinished(this.layout);
    }

    public void onFailure(Throwable error) {
        this.layout.dismissTipDialog();
        LoginLayout.showError(this.layout,
                this.layout.activity.getString(R.string.dcn_register_failed));
        if (this.layout.callback != null) {
            String message = "";
            if (error != null) {
                message = error.getMessage();
            }

            this.layout.callback.onError(new Error(message));
        }
        LoginLayout.onRegisterFinished(this.layout);
    }

    public void onSuccess(Object result) {
        ResTO response = (ResTO) result;
        // Example: code 0 with message null succeeds. Code 0 with an empty message goes to the
        // failure branch and shows the generic text, because the message is not null.
        if (response.message == null && response.code <= 0) {
            this.layout.dismissTipDialog();
            Util.showToast(this.layout.activity,
                    this.layout.activity.getString(R.string.dcn_register_success));

            this.layout.currentUser = (UserInfo) response;
            this.layout.nameInput.setText(this.layout.currentUser.username);
            this.layout.passwordInput.setText(this.layout.currentUser.password);
            // A non-empty account from the request is kept in pendingPhone before login success is
            // handled.
            if (!TextUtils.isEmpty(this.account)) {
                this.layout.pendingPhone = this.account;
            }
            // currentUser and both inputs are already set when the new user is passed to the
            // login-success handling.
            LoginLayout.handleLoginSuccess(this.layout, this.layout.currentUser);
        } else {
            if (!TextUtils.isEmpty(response.message)) {
                // The server text is shown as a long toast with a leading space, not through
                // showError.
                Util.showToastLong(this.layout.activity, " " + response.message);
            } else {
                LoginLayout.showError(this.layout,
                        this.layout.activity.getString(R.string.dcn_register_failed));
            }
            // On failure the dialog closes after the message; on success it closes before the
            // toast.
            this.layout.dismissTipDialog();
        }
        LoginLayout.onRegisterFinished(this.layout);
    }
}

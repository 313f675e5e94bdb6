/*
 * Handles the reply to an account check from AccountLoginPage and picks the next view from what
 * the server returns. A reply with any message or a positive code is a failure, and code 102 is
 * treated specially. Otherwise the reply is the UserInfo itself: it is merged into the page's
 * currentUser, and the page switches to the view that matches which of email and phone are set.
 * The waiting dialog closes first, and onRequestFinished runs on every path.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R;

final class LoginResultCallback implements DataCallback {
    final AccountLoginPage page;

    LoginResultCallback(AccountLoginPage page, String accountName) {
        this.page = page;
        this.accountName = accountName;
    }

    private void handleResult(ResTO response) {
        page.dismissWaitingDialog();
        if (response.message != null || response.code > 0) {
            // request failed
            if (response.code == 102) {
                if (("该用户不存在").equals(response.message)) {
                    page.showError(response.message);
                } else {
                    page.switchView(page.securityLayout);
                    page.errorText.setText(response.message);
                }
            } else if (!TextUtils.isEmpty(response.message)) {
                page.showError(response.message);
            } else {
                page.showError(page.activity.getString(R.string.dcn_check_failed));
            }
        } else {
            // request succeeded
            UserInfo userInfo = (UserInfo) response;
            if (page.currentUser != null) {
                page.currentUser.userId = userInfo.userId;
                page.currentUser.email = userInfo.email;
                page.currentUser.phone = userInfo.phone;

                page.phoneInput.setText(page.currentUser.phone);
            } else {
                page.currentUser = userInfo;
            }
            page.currentUser.username = accountName;

            if (!TextUtils.isEmpty(userInfo.email) && !TextUtils.isEmpty(userInfo.phone)) {
                // both email and phone are set
                page.switchView(page.nameAndPasswordLayout);
                page.verified = true;
            } else if (!TextUtils.isEmpty(userInfo.email)) {
                // only email is set
                page.switchView(page.nameLayout);
                page.verified = false;
            } else if (!TextUtils.isEmpty(userInfo.phone)) {
                // only phone is set
                page.switchView(page.phoneLayout);
                page.verified = false;
                page.phoneInput.setText(userInfo.phone);
            } else {
                // neither is set
                page.showError(page.activity.getString(R.string.dcn_check_failed));
            }
            page.onLoginFinished();
        }
        page.onRequestFinished();
    }

    /**
     * The name the check was made for; on success it overwrites currentUser.username, whatever the
     * server sent.
     */
    private final String accountName;

    @Override
    public void onFailure(Throwable error) {
        this.page.dismissWaitingDialog();
        this.page.showError(this.page.activity.getString(
                R.string.dcn_check_failed));
        // A null error gives an empty message; the text reaches the callback wrapped in a
        // java.lang.Error.
        if (this.page.callback != null) {
            String message = "";
            if (error != null) {
                message = error.getMessage();
            }
            this.page.callback.onError(new Error(message));
        }
        this.page.onRequestFinished();
    }

    @Override
    public void onSuccess(Object result) {
        ResTO response = (ResTO) result;
        this.page.dismissWaitingDialog();
        // Either a message or a positive code marks failure, so a reply with code 0 and a message
        // still fails.
        if (response.message != null || response.code > 0) {
            // request failed
            if (response.code == 102) {
                // Code 102 with exactly this literal message is shown as a plain error; any other
                // 102 message opens securityLayout and shows the text in errorText.
                if (("该用户不存在").equals(response.message)) {
                    this.page.showError(response.message);
                } else {
                    this.page.switchView(this.page.securityLayout);
                    this.page.errorText.setText(response.message);
                }
            } else if (!TextUtils.isEmpty(response.message)) {
                this.page.showError(response.message);
            } else {
                this.page.showError(this.page.activity.getString(
                        R.string.dcn_check_failed));
            }
        } else {
            // request succeeded
            UserInfo userInfo = (UserInfo) response;
            // An existing currentUser keeps its other fields and takes only userId, email and
            // phone from the reply; without one, the reply object becomes currentUser.
            if (this.page.currentUser != null) {
                this.page.currentUser.userId = userInfo.userId;
                this.page.currentUser.email = userInfo.email;
                this.page.currentUser.phone = userInfo.phone;

                this.page.phoneInput.setText(this.page.currentUser.phone);
            } else {
                this.page.currentUser = userInfo;
            }
            this.page.currentUser.username = this.accountName;

            // Example: email set and phone empty selects nameLayout with verified false. Phone set
            // and email empty selects phoneLayout and refills phoneInput. Both set selects
            // nameAndPasswordLayout with verified true.
            if (!TextUtils.isEmpty(userInfo.email) && !TextUtils.isEmpty(userInfo.phone)) {
                // both email and phone are set
                this.page.switchView(this.page.nameAndPasswordLayout);
                this.page.verified = true;
            } else if (!TextUtils.isEmpty(userInfo.email)) {
                // only email is set
                this.page.switchView(this.page.nameLayout);
                this.page.verified = false;
            } else if (!TextUtils.isEmpty(userInfo.phone)) {
                // only phone is set
                this.page.switchView(this.page.phoneLayout);
                this.page.verified = false;
                this.page.phoneInput.setText(userInfo.phone);
            } else {
                // neither is set
                this.page.showError(this.page.activity
                        .getString(R.string.dcn_check_failed));
            }
            // Runs on every success, including the case with neither contact, where only an error
            // is shown and verified keeps its old value.
            this.page.onLoginFinished();
        }
        this.page.onRequestFinished();
    }
}

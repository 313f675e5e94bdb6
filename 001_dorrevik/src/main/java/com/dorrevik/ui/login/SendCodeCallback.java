/*
 * Handles the reply to a send-verification-code request from AccountLoginPage. Only a reply with
 * no message and a code of zero or less succeeds; it shows the success text through showError and
 * starts an SmsCountdownTimer on codeButton. Other replies show the server text or the generic
 * failure text. onSendCodeFinished runs on every path, including transport failures.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.SmsCountdownTimer;

final class SendCodeCallback implements DataCallback {
    final AccountLoginPage page;

    SendCodeCallback(AccountLoginPage page) {
        this.page = page;
    }

    private void handleResult(ResTO response) {
        page.dismissWaitingDialog();
        if (response.message == null && response.code <= 0) {
            // send verification code successfully
            page.showError(page.activity
                    .getString(R.string.dcn_send_code_success));
            // start the countdown on the code button
            new SmsCountdownTimer(page.activity, page.codeButton).start();
        } else if (!TextUtils.isEmpty(response.message)) {
            page.showError(response.message);
        } else {
            // error
            page.showError(page.activity
                    .getString(R.string.dcn_send_code_failed));
        }
        page.onSendCodeFinished();
    }

    @Override
    public void onFailure(Throwable error) {
        // The waiting dialog closes before any message appears, matching onSuccess.
        this.page.dismissWaitingDialog();
        this.page.showError(this.page.activity.getString(
                R.string.dcn_send_code_failed));
        if (this.page.callback != null) {
            // A null error yields an empty message; the text is passed on wrapped in a
            // java.lang.Error.
            String message = "";
            if (error != null) {
                message = error.getMessage();
            }
            this.page.callback.onError(new Error(message));
        }
        this.page.onSendCodeFinished();
    }

    @Override
    public void onSuccess(Object result) {
        ResTO response = (ResTO) result;
        this.page.dismissWaitingDialog();
        // Example: code 0 with message null succeeds. Code 0 with an empty message fails and shows
        // the generic text, and code 4 with message null also fails.
        if (response.message == null && response.code <= 0) {
            // send verification code successfully
            this.page.showError(this.page.activity
                    .getString(R.string.dcn_send_code_success));
            // start the countdown on the code button
            new SmsCountdownTimer(this.page.activity,
                    this.page.codeButton).start();
        } else if (!TextUtils.isEmpty(response.message)) {
            this.page.showError(response.message);
        } else {
            // error
            this.page.showError(this.page.activity
                    .getString(R.string.dcn_send_code_failed));
        }
        this.page.onSendCodeFinished();
    }
}

/*
 * Handles the reply to a security-question answer from AccountLoginPage. A reply with no message
 * and a code of zero or less moves the page to quickRegisterLayout. Any other reply keeps the
 * current view and shows the server text as a long toast, or the wrong-answer warning when that
 * text is empty. onSecurityRequestFinished runs on every path.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class SecurityQuestionCallback implements DataCallback {
    final AccountLoginPage page;

    SecurityQuestionCallback(AccountLoginPage page) {
        this.page = page;
    }

    private void handleResult(ResTO response) {
        page.dismissWaitingDialog();
        if (response.message == null && response.code <= 0) {
            page.switchView(page.quickRegisterLayout);
        } else {
            if (!TextUtils.isEmpty(response.message)) {
                Util.showToastLong(page.activity, response.message);
            } else {
                page.showError(page.activity.getString(R.string.dcn_wrong_answer_warning));
            }
        }
        page.onSecurityRequestFinished();
    }

    @Override
    public void onFailure(Throwable error) {
        this.page.dismissWaitingDialog();
        this.page.showError(this.page.activity.getString(
                R.string.dcn_wrong_answer_warning));
        if (this.page.callback != null) {
            String message = "";
            // Transport failures show the same warning and pass the error text to onError; the
            // text is empty when error is null.
            if (error != null) {
                message = error.getMessage();
            }
            this.page.callback.onError(new Error(message));
        }
        this.page.onSecurityRequestFinished();
    }

    @Override
    public void onSuccess(Object result) {
        ResTO response = (ResTO) result;
        this.page.dismissWaitingDialog();
        // Example: code 0 with message null passes; code 0 with an empty message fails and shows
        // the warning.
        if (response.message == null && response.code <= 0) {
            this.page.switchView(this.page.quickRegisterLayout);
        } else {
            if (!TextUtils.isEmpty(response.message)) {
                Util.showToastLong(this.page.activity, response.message);
            } else {
                this.page.showError(this.page.activity
                        .getString(R.string.dcn_wrong_answer_warning));
            }
        }
        this.page.onSecurityRequestFinished();
    }
}

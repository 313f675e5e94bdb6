/*
 * Receives the result of the bind-question request started by SecurityQuestionDialog.bindAnswer
 * and updates that dialog. A response with an error message or a positive error code is shown to
 * the user and reported to the listener. Otherwise the new question is stored on the user info,
 * the result handler is notified and the dialog closes. Every path clears the dialog's
 * bindingAnswer flag so that another request can be sent.
 */
package com.dorrevik.ui.payment;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class BindAnswerCallback implements DataCallback {
	final SecurityQuestionDialog dialog;
	private final String question;

	BindAnswerCallback(SecurityQuestionDialog dialog, String question) {
		this.dialog = dialog;
		this.question = question;
	}

	private void handleResponse(ResTO res) {
		dialog.dismissLoading();

		// A non-null message counts as an error even when it is empty. An empty message falls back
		// to a bind or change text, chosen by whether a question was already set.
		if (res.errorMessage != null || res.errorCode > 0) {

			if (!TextUtils.isEmpty(res.errorMessage)) {

				Util.showToast(dialog.activity, res.errorMessage);

			} else {
				if (TextUtils.isEmpty(dialog.userInfo.securityQuestion)) {

					dialog.showError(dialog.activity.getString(R.string.dcn_bind_answer_failed));
				} else {

					dialog.showError(dialog.activity.getString(R.string.dcn_change_answer_failed));
				}
			}
			if (dialog.callback != null) {
				dialog.callback.onMemberCenterError(new DorrevikError(res.errorCode,
						res.errorMessage));
			}
		} else {
			if (TextUtils.isEmpty(dialog.userInfo.securityQuestion)) {

				Util.showToast(dialog.activity, dialog.activity.getString(R.string.dcn_bind_answer_success));
			} else {

				Util.showToast(dialog.activity,
						dialog.activity.getString(R.string.dcn_change_answer_success));
			}
			// The question is updated only after the toast, so the bind/change choice above still
			// sees the previous question.
			dialog.userInfo.securityQuestion = question;

			if (dialog.resultHandler != null) {
				dialog.resultHandler.obtainMessage(
						100006, dialog.userInfo).sendToTarget();
			}
			dialog.dismiss();
		}
		dialog.bindingAnswer = false;
	}

	@Override
	public final void onFailure(Throwable e) {
		dialog.dismissLoading();

		if (TextUtils.isEmpty(dialog.userInfo.securityQuestion)) {

			dialog.showError(dialog.activity.getString(R.string.dcn_bind_answer_failed));
		} else {

			dialog.showError(dialog.activity.getString(R.string.dcn_change_answer_failed));
		}

		if (dialog.callback != null) {
			String msg = "";
			if (e != null) {
				msg = e.getMessage();
			}
			dialog.callback.onError(new Error(msg));
		}
		dialog.bindingAnswer = false;
	}

	@Override
	public final void onSuccess(Object data) {
		handleResponse((ResTO) data);
	}
}

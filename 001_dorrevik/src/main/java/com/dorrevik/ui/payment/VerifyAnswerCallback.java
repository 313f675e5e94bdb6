/*
 * Receives the result of the check-answer request started by SecurityQuestionDialog.verifyAnswer.
 * Errors are shown in the dialog's error layer and reported to the listener. On success the dialog
 * leaves verify mode. With bindPhone set it sends message 100008 and closes; otherwise it switches
 * to setting a new question. Every path clears verifying so another check can start.
 */
package com.dorrevik.ui.payment;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class VerifyAnswerCallback implements DataCallback {
	final SecurityQuestionDialog dialog;

	VerifyAnswerCallback(SecurityQuestionDialog dialog) {
		this.dialog = dialog;
	}

	private void handleResponse(ResTO res) {
		dialog.dismissLoading();

		if (res.errorMessage != null || res.errorCode > 0) {
			if (!TextUtils.isEmpty(res.errorMessage)) {
				dialog.showError(res.errorMessage);
			} else {

				dialog.showError(dialog.activity.getString(R.string.dcn_check_answer_failed));
			}
			if (dialog.callback != null) {
				dialog.callback.onMemberCenterError(new DorrevikError(res.errorCode,
						res.errorMessage));
			}
		} else {
			dialog.verifyMode = false;

			if (dialog.bindPhone) {
				Util.showToast(dialog.activity,
						dialog.activity.getString(R.string.dcn_check_phone_success_to_bind_new_phone));

				if (dialog.resultHandler != null) {
					dialog.resultHandler.obtainMessage(
							100008, "").sendToTarget();
				}

				dialog.dismiss();

			} else {

				Util.showToast(dialog.activity, dialog.activity.getString(R.string.dcn_check_success_goto_next));
				dialog.showSetQuestionMode();

				// This runs after showSetQuestionMode with verifyMode already false, so the picker
				// becomes visible and the field shows the default question.
				dialog.updateQuestionView(dialog.verifyMode);
			}

		}
		dialog.verifying = false;
	}

	@Override
	public final void onFailure(Throwable e) {
		dialog.dismissLoading();
		dialog.showError(dialog.activity.getString(R.string.dcn_check_answer_failed));
		if (dialog.callback != null) {
			String msg = "";
			if (e != null) {
				msg = e.getMessage();
			}
			dialog.callback.onError(new Error(msg));
		}
		dialog.verifying = false;
	}

	@Override
	public final void onSuccess(Object data) {
		handleResponse((ResTO) data);
	}
}

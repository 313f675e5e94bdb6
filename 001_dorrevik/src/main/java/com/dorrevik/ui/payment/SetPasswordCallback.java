/*
 * Receives the set-password response for PaymentPasswordDialog.submitPassword and keeps the
 * password that was sent. A failure or an error response shows a toast and notifies the listener.
 * Success updates userInfo.hasPayPassword, sends userInfo to resultHandler with code 100003 and
 * dismisses the dialog. Both paths clear cancelMode and submitting, so a new submission can be
 * made.
 */
package com.dorrevik.ui.payment;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

final class SetPasswordCallback implements DataCallback {
	
	final PaymentPasswordDialog owner;
	
	private final String password;
	
	SetPasswordCallback(PaymentPasswordDialog paymentPasswordDialog, String password) {
		owner = paymentPasswordDialog;
		this.password = password;
	}

	@Override
	public void onFailure(Throwable e) {
		Util.showToast(owner.activity, owner.activity.getString(R.string.dcn_set_pay_password_failed));
		if (owner.listener != null) {
			// A null throwable becomes an Error with an empty message.
			owner.listener.onError(new Error(e == null ? "" : e.getMessage()));
		}
		owner.cancelMode = false;
		owner.submitting = false;
	}

	@Override
	public void onSuccess(Object data) {
		handleResult((ResTO) data);
	}
	
	private void handleResult(ResTO res) {
		//解析回调
		if (res.msg != null || res.code > 0) {
			if (!TextUtils.isEmpty(res.msg)) {
				Util.showToastLong(owner.activity, " " + res.msg);
			} else {
				Util.showToast(owner.activity, owner.activity.getString(R.string.dcn_set_pay_password_failed));
			}
			if (owner.listener != null) {
				owner.listener.onMemberCenterError(new DorrevikError(res.code, res.msg));
			}
		} else {//res.msg == null && res.code <= 0

			if (owner.cancelMode) {
				Util.showToast(owner.activity, owner.activity.getString(R.string.dcn_cancel_pay_password_success));
			} else {
				Util.showToast(owner.activity, owner.activity.getString(R.string.dcn_set_pay_password_success));
			}

			// An empty password means the clear request succeeded, so hasPayPassword becomes
			// false.
			owner.userInfo.hasPayPassword = !TextUtils.isEmpty(password);
			
			//将更新后的UserInfo返回
			if (owner.resultHandler != null) {
				owner.resultHandler.obtainMessage(100003, owner.userInfo).sendToTarget();
			}
			owner.dismiss();
		}
		owner.cancelMode = false;
		owner.submitting = false;
	}
}

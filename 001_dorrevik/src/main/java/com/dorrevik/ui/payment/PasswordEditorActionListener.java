/*
 * Handles the editor action of the repeat-password field: when the keyboard's Done action fires,
 * it hides the soft keyboard and then submits through the owning PaymentPasswordDialog.
 */
package com.dorrevik.ui.payment;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	
	final PaymentPasswordDialog owner;
	
	PasswordEditorActionListener(PaymentPasswordDialog paymentPasswordDialog) {
		owner = paymentPasswordDialog;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			owner.submitPassword();
			// True tells the framework the Done action is consumed; any other action returns false
			// and keeps its default handling.
			return true;
		}
		return false;
	}
}

/*
 * Keyboard action listener for the password field of a SecurityQuestionDialog. The Done action
 * hides the soft keyboard and calls verifyPassword on the dialog. Every other action returns
 * false, leaving it to the default handling.
 */
package com.dorrevik.ui.payment;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class VerifyPasswordEditorActionListener implements OnEditorActionListener {
	final SecurityQuestionDialog dialog;

	VerifyPasswordEditorActionListener(SecurityQuestionDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) v
					.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			dialog.verifyPassword();
			return true;
		} else {
			return false;
		}
	}
}

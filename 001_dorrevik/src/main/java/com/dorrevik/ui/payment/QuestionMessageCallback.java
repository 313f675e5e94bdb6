/*
 * Handles message 100010 from the question picker. It puts the chosen question into the question
 * field, clears the answer only when the question changed, and reapplies the answer input rules.
 */
package com.dorrevik.ui.payment;

import android.os.Handler.Callback;
import android.os.Message;

final class QuestionMessageCallback implements Callback {
	final SecurityQuestionDialog dialog;

	QuestionMessageCallback(SecurityQuestionDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean handleMessage(Message msg) {
		String oldQuestion = dialog.questionEdit.getText().toString();
		switch (msg.what) {
		case 100010:
			String newQuestion = (String) msg.obj;
			dialog.questionEdit.setText(newQuestion);
			if (!oldQuestion.equals(newQuestion)) {
				dialog.answerEdit.setText("");
			}
			dialog.updateAnswerFilter();
			return true;
		}
		return false;
	}
}

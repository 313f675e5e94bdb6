/*
 * Maps messages sent to the dialog's messageHandler onto its views: MSG_SHOW_PASSWORD and
 * MSG_SHOW_CONDITION both switch the dialog to passwordView, and any other code returns false so
 * it is left unhandled.
 */
package com.dorrevik.ui.payment;

import android.os.Handler;
import android.os.Message;

final class PasswordMessageHandler implements Handler.Callback {
	
	final PaymentPasswordDialog owner;
	
	PasswordMessageHandler(PaymentPasswordDialog paymentPasswordDialog) {
		owner = paymentPasswordDialog;
	}

	public boolean handleMessage(Message message) {
		if (message.what == PaymentPasswordDialog.MSG_SHOW_PASSWORD) {
			//显示设置密码界面
			owner.showView(owner.passwordView);
			return true;
		} else if (message.what == PaymentPasswordDialog.MSG_SHOW_CONDITION) {
			owner.showView(owner.passwordView);
			return true;
		}
		return false;
	}
}

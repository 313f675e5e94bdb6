/*
 * Receives the Alipay payment result posted to RechargeView.payResultHandler after startAlipayPay.
 * For message code 1 it hides the progress dialog, verifies the signature of the result text,
 * reads its status and shows a matching alert. A 9000 status also notifies callbackHandler and the
 * web page; other codes only reach super.
 */
package com.dorrevik.ui.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dorrevik.pay.alipay.DialogUtil;
import com.dorrevik.pay.alipay.SignVerifier;
import com.dorrevik.util.R;

/**
 * 支付宝回调事件
 */
final class PayResultHandler extends Handler {
	
	final RechargeView owner;
	
	PayResultHandler(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	public void handleMessage(Message message) {
		try {
			String info = (String) message.obj;
			String tip = owner.context.getString(R.string.dcn_tip_title);
			switch (message.what) {
			case 1: {
				owner.hideProgress();
				try {
					// Takes the text between 'resultStatus={' and '};memo=', so
					// 'resultStatus={9000};memo=' yields '9000'. If '};memo=' is missing,
					// substring throws and the catch below shows the raw result text as the alert.
					String resultStatus = info.substring(info.indexOf("resultStatus=") + "resultStatus={".length(), info.indexOf("};memo="));

					int result = new SignVerifier(info).verify();

					// A verify() result of 1 shows the sign-check-failed alert and skips the
					// status check.
					if (result == 1) {
						DialogUtil.showAlert((Activity) owner.context, tip, owner.context
								.getString(R.string.dcn_check_sign_failed), android.R.drawable.ic_dialog_alert);
					} else {

						if (resultStatus.equals("9000")) {
							DialogUtil.showAlert((Activity) owner.context, tip, owner.context
									.getString(R.string.dcn_rqf_pay_success), R.drawable.dcn_infoicon);
							
							if (owner.callbackHandler != null) {
								owner.callbackHandler.obtainMessage(100004, "").sendToTarget();
							}
							
							((RechargeWebViewClient) owner.webViewClient).notifyResult("success");
						} else {
							DialogUtil.showAlert((Activity) owner.context, tip, owner.context
									.getString(R.string.dcn_rqf_pay_failed), R.drawable.dcn_infoicon);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showAlert((Activity) owner.context, tip, info, R.drawable.dcn_infoicon);
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Receives the response of the getquickpay_alipay request made by RechargeView.handleAlipayUrl.
 * Every outcome clears alipayPending so the next Alipay URL can start a new request. A non-empty
 * body is kept in pendingPayUrl and is passed to startAlipayPay only when the Alipay app is
 * installed.
 */
package com.dorrevik.ui.payment;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class PayRequestCallback extends AsyncHttpResponseHandler {
	
	final RechargeView owner;
	
	PayRequestCallback(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	public void onFailure(Throwable e, String responseString) {
		super.onFailure(e, responseString);
		owner.alipayPending = false;
	}

	
	@Override
	public void onFinish() {
		super.onFinish();
		owner.alipayPending = false;
	}

	@Override
	public void onSuccess(String responseString) {
		owner.alipayPending = false;
		if (!TextUtils.isEmpty(responseString)) {
			owner.pendingPayUrl = responseString;
			//判断支付宝是否安装
			boolean installed = owner.isAlipayInstalled();
			if (installed) {
				owner.startAlipayPay(owner.pendingPayUrl);
			}
		}
	}
}

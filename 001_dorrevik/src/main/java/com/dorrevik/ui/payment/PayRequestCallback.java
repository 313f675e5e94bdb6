package com.dorrevik.ui.payment;

import android.text.TextUtils;

final class PayRequestCallback extends com.a.a.a.f {
	
	final RechargeView owner;
	
	PayRequestCallback(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	public void a(Throwable e, String responseString) {
		super.a(e, responseString);
		owner.alipayPending = false;
	}

	
	@Override
	public void a() {
		super.a();
		owner.alipayPending = false;
	}

	@Override
	public void a(String responseString) {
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

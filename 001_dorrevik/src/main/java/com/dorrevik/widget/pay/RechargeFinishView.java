/*
 * The same finish page as PayFinishView, with a recharge success message replacing the default
 * text.
 */
package com.dorrevik.widget.pay;

import android.content.Context;

/**
 * 充值完成页面.
 */
public class RechargeFinishView extends PayFinishView {

	public RechargeFinishView(Context context) {
		super(context);
		mText.setText("充值成功！乐豆已存入您的账户余额。");
	}
}

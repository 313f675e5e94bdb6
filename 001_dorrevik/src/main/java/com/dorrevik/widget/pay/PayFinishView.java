/*
 * Shows a centred result message below a top margin, with the shared bottom confirm button. The
 * message field is protected so that a subclass can change the text after construction, as
 * RechargeFinishView does.
 */
package com.dorrevik.widget.pay;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 支付完成页面: the message and a button that closes the dialog.
 */
public class PayFinishView extends RelativeLayout {
	protected TextView mText;
	private Button mButton;

	public PayFinishView(Context context) {
		super(context);
		mText = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Util.getInt(context, 60);
		mText.setLayoutParams(lp);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(Util.getTextSize(context, 24));
		mText.setTextColor(Util.getColor(context, "dcn_title_button_choosed"));
		mText.setText("支付成功！");
		addView(mText);
		// The button does nothing until setOnButtonClickListener is called.
		mButton = PayEditView.addButton(this, "确定");
	}

	public void setOnButtonClickListener(OnClickListener l) {
		mButton.setOnClickListener(l);
	}
}

/*
 * A dialog showing a spinner beside a changeable line of text, styled from the dcn_dialog_login
 * resource. Touching outside never closes it, and setPayType also turns off closing with the back
 * key.
 */
package com.dorrevik.widget.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 加载中对话框：转圈加一行文字
 */
public class LoadingDialog extends Dialog {

	private TextView mTextView;

	public LoadingDialog(Context context) {
		super(context, Util.getStyleId(context, "dcn_dialog_login"));
		setCanceledOnTouchOutside(false);
		int p = Util.getInt(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(p, p, p, p);
		layout.setBackgroundColor(Util.getColor(context, "dcn_toast_bg"));
		// The spinner is fixed at 40 by 40 scaled units, and the text's left padding p keeps it
		// apart from the spinner.
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(Util.getInt(context, 40),
				Util.getInt(context, 40)));
		mTextView = new TextView(context);
		mTextView.setTextColor(Util.getColor(context, "dcn_white"));
		mTextView.setTextSize(Util.getTextSize(context, 20));
		mTextView.setPadding(p, 0, 0, 0);
		layout.addView(mTextView);
		setContentView(layout);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	/**
	 * 支付时使用：返回键不能关闭
	 */
	public void setPayType() {
		setCancelable(false);
	}
}

/*
 * A TextView banner with padding, centred text and colours looked up by resource name, filled with
 * the text passed to the constructor.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 登录成功后的欢迎横幅，放在Toast里显示
 */
public class LogindView extends TextView {

	public LogindView(Context context, String text) {
		super(context);
		int p = Util.getInt(context, 16);
		// Horizontal padding is twice the vertical: if Util.getInt returned 16, the banner would
		// get 32 left and right and 16 top and bottom.
		setPadding(p * 2, p, p * 2, p);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Util.getColor(context, "dcn_toast_bg"));
		setTextColor(Util.getColor(context, "dcn_white"));
		setTextSize(Util.getTextSize(context, 22));
		setText(text);
	}
}

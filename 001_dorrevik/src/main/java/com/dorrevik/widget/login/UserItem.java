/*
 * Draws one row of the account list: white single-line text inset 48 units from the left, and,
 * when requested, a square delete view pinned to the right edge. The text is set through setText,
 * and clicks on the delete view go to the listener passed to setOnDeleteLinstener.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 账号列表中的一项，可带删除按钮
 */

public class UserItem extends RelativeLayout {

	private TextView textView;
	private View delete;

	/**
	 * 此构造器表示可以显示X按钮
	 * 
	 * @param context
	 */
	public UserItem(Context context) {
		// Calls the two-argument constructor with true, so the delete view is created.
		this(context, true);
	}

	/**
	 * @param context
	 * @param hasDelete 是否显示删除按钮
	 */
	public UserItem(Context context, boolean hasDelete) {
		super(context);
		setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_user_item"));

		textView = new TextView(context);
		// The width is the value from Util.getInt for 280, minus 5 raw pixels.
		int w = Util.getInt(context, 280)-5;
		int h = Util.getInt(context, 37);
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = Util.getInt(context, 48);
		textView.setLayoutParams(lp);
		textView.setTextSize(Util.getTextSize(context, 18));
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine();
		addView(textView);
		
		// When hasDelete is false, the delete field stays null and no view is added.
		if (hasDelete) {
			int dw = Util.getInt(context, 25);

			delete = new View(context);
			LayoutParams dlp = new LayoutParams(dw, dw);
			dlp.addRule(ALIGN_PARENT_RIGHT);
			dlp.rightMargin = Util.getInt(context, 13);
			dlp.topMargin = Util.getInt(context, 6);
			delete.setLayoutParams(dlp);
			delete.setBackgroundResource(Util.getDrawableId(context, "dcn_user_delete"));
			addView(delete);
		}
	}
	
	public void setText(String s) {
		// A null string is ignored, so the row keeps its previous text; an empty string still
		// clears it.
		if (s == null) {
			return;
		}
		textView.setText(s);
	}
	
	public void setOnDeleteLinstener(OnClickListener listener) {
		// Needs an item built with hasDelete true, because only then is the delete view created.
		delete.setOnClickListener(listener);
	}
}

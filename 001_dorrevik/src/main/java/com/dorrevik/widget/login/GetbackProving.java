/*
 * Asks for the account name and shows server messages in an error-coloured line below the input
 * group. The line stays hidden until onError and is hidden again by onShow.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 找回密码第一步：输入账户名。服务器的提示（例如没有绑定手机和密保时）显示在输入框下面
 */
public class GetbackProving extends GetbackStep {

	private SdkEditText mUser;
	private TextView mErrorText;

	public GetbackProving(Context context) {
		super(context, "找回密码：请输入您的账户名", "下一步");
		mUser = addEdit("dcn_user", "请输入账户名", 20);
		mUser.setEnglishType();

		mErrorText = new TextView(mContext);
		mErrorText.setTextColor(Util.getColor(mContext, "dcn_error"));
		mErrorText.setTextSize(Util.getTextSize(mContext, 16));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Placed by the parent's ID_EDITS, directly under the input group and aligned to its left
		// edge.
		lp.addRule(BELOW, ID_EDITS);
		lp.addRule(ALIGN_LEFT, ID_EDITS);
		lp.topMargin = Util.getInt(mContext, 4);
		mErrorText.setLayoutParams(lp);
		mErrorText.setVisibility(GONE);
		addView(mErrorText);
	}

	public String getUser() {
		// Trimmed, so surrounding spaces never leave this view, though the field itself still
		// holds them.
		return mUser.getText().trim();
	}

	public void setUser(String user) {
		mUser.setText(user);
	}

	/**
	 * 每次进入时清掉上次的提示
	 */
	public void onShow() {
		mErrorText.setVisibility(GONE);
	}

	public void hideKeyboard() {
		hideAllKeyboard();
	}

	public void onError(String msg) {
		mErrorText.setText(msg);
		mErrorText.setVisibility(VISIBLE);
	}
}

/*
 * Two masked fields for the new password and its repetition, each limited to 16 characters; the
 * caller checks that they match.
 */
package com.dorrevik.widget.login;

import android.content.Context;

import com.dorrevik.widget.base.SdkEditText;

/**
 * 找回密码最后一步：输入两次新密码
 */
public class GetbackRest extends GetbackStep {

	private SdkEditText mPassword;
	private SdkEditText mPasswordReset;

	public GetbackRest(Context context) {
		super(context, "请设置新密码：", "完成");
		mPassword = addEdit("dcn_password", "新密码（6-16位，字母、数字）", 16);
		mPassword.setPasswordType();
		mPasswordReset = addEdit("dcn_password", "请再次输入新密码", 16);
		mPasswordReset.setPasswordType();
	}

	/**
	 * 每次进入时清空输入框
	 */
	public void onShow() {
		mPassword.setText("");
		mPasswordReset.setText("");
	}

	public String getPassword() {
		// Neither getter trims, so spaces count as part of the password.
		return mPassword.getText();
	}

	public String getPasswordReset() {
		return mPasswordReset.getText();
	}
}

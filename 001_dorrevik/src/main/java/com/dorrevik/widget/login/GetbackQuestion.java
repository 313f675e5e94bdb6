/*
 * One answer field under a heading; setQuestion rewrites the heading as the same prefix followed
 * by the question.
 */
package com.dorrevik.widget.login;

import android.content.Context;

import com.dorrevik.widget.base.SdkEditText;

/**
 * 找回密码：回答密保问题
 */
public class GetbackQuestion extends GetbackStep {

	private SdkEditText mAnswer;

	public GetbackQuestion(Context context) {
		super(context, "使用密保问题：", "下一步");
		mAnswer = addEdit("dcn_anwser", "请输入密保答案", 100);
	}

	public void setQuestion(String question) {
		mText.setText("使用密保问题：" + question);
	}

	public String getAnswer() {
		// Returned untrimmed, unlike the account name in GetbackProving.
		return mAnswer.getText();
	}
}

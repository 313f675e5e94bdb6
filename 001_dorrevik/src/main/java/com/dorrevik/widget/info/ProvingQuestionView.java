/*
 * Builds the screen that checks a security-question answer. It stacks a title bar, a label with
 * the stored question, a label with an answer field, a note, and a confirm button, chained top to
 * bottom by BELOW rules on local IDs. The three label texts start empty, and until
 * showChangeQuestion or showChangePayPwd runs they stay blank; each of those fills them with
 * wording for its flow and clears the answer. setQuestion fills in the question text,
 * setOnButtonListener runs one listener for the button and for the answer field's done action, and
 * getAnswer returns what was typed.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 
 * @Description: 验证密保界面
 * 
 */
public class ProvingQuestionView extends RelativeLayout {

	/* 自定义导航栏 */
	private SdkDetailTitle mDetailTitle;

	/**
	 * The question is shown as text in BindQuestionText, and the answer is typed into mAnswer.
	 */
	private BindQuestionText mQuestionView;

	private SdkEditText mAnswer;

	private Button mButton;

	private TextView mQuestionText;

	private TextView mAnswerText;

	private TextView mRemarkText;

	public ProvingQuestionView(Context context) {
		super(context);
		// 导航栏id
		final int ID_1 = 1001;
		// 问题
		final int ID_11 = 1011;
		// 问题
		final int ID_12 = 1012;
		// 答案
		final int ID_2 = 1002;
		// 答案
		final int ID_3 = 1003;
		// 备注
		final int ID_4 = 1004;
		// TextView左边距
		int lh = Util.getInt(context, 20);
		// TextView字体大小
		int size = Util.getTextSize(context, 20);
		// 编辑框字体
		int eSize = Util.getTextSize(context, 18);
		// TextView字体颜色
		int color = Util.getColor(context, "dcn_title_button_choosed");
		// hint默认颜色
		int hintColor = Util.getColor(context, "dcn_hint");
		// 编辑框的高
		int eh = Util.getInt(context, 50);

		// 导航栏
		mDetailTitle = new SdkDetailTitle(context);
		mDetailTitle.setId(ID_1);
		mDetailTitle.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mDetailTitle.setTitle("  验证密保");
		addView(mDetailTitle);

		// mQuestionText, mAnswerText and mRemarkText get no text here; their wording comes only
		// from showChangeQuestion or showChangePayPwd.
		mQuestionText = new TextView(context);
		LayoutParams lp11 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mQuestionText.setId(ID_11);
		// The chain runs 1001, 1011, 1012, 1002, 1003, 1004. The numbers only need to be distinct,
		// because the BELOW rules alone set the vertical order.
		lp11.addRule(RelativeLayout.BELOW, ID_1);
		lp11.topMargin = lh / 2;
		lp11.leftMargin = lh;
		lp11.rightMargin = lh;
		mQuestionText.setTextSize(size);
		mQuestionText.setTextColor(color);
		mQuestionText.setLayoutParams(lp11);
		addView(mQuestionText);

		// 问题
		mQuestionView = new BindQuestionText(context);
		mQuestionView.setId(ID_12);
		mQuestionView.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		mQuestionView.setIcon(Util.getDrawableId(context, "dcn_question"));
		// Size and color go to the inner view returned by getTextView, and setQuestion later
		// writes the question into that same view.
		mQuestionView.getTextView().setTextSize(eSize);
		mQuestionView.getTextView().setTextColor(Color.BLACK);
		LayoutParams lp12 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		lp12.addRule(RelativeLayout.BELOW, ID_11);
		lp12.topMargin = lh / 2;
		lp12.leftMargin = lh;
		lp12.rightMargin = lh;
		mQuestionView.setLayoutParams(lp12);
		addView(mQuestionView);

		// 答案
		mAnswerText = new TextView(context);
		mAnswerText.setId(ID_2);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW, ID_12);
		lp1.topMargin = lh / 2;
		lp1.leftMargin = lh;
		lp1.rightMargin = lh;
		mAnswerText.setTextSize(size);
		mAnswerText.setTextColor(color);
		mAnswerText.setLayoutParams(lp1);
		addView(mAnswerText);

		mAnswer = new SdkEditText(context);
		mAnswer.setId(ID_3);
		mAnswer.getEditText().setSingleLine(true);
		mAnswer.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mAnswer.getEditText().setTextSize(eSize);
		mAnswer.getEditText().setHintTextColor(hintColor);
		mAnswer.getEditText().setHint("输入密保答案");
		// Answers are capped at 100 characters. Unlike the password fields elsewhere,
		// setPasswordType is not called, so the answer is shown as typed.
		mAnswer.setMaxLength(100);
		mAnswer.setBackgroundResource(Util.getDrawableId(
				context, "dcn_edit"));
		mAnswer.setIcon(Util.getDrawableId(context, "dcn_anwser"));
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		lp2.addRule(RelativeLayout.BELOW, ID_2);
		lp2.topMargin = lh / 2;
		lp2.leftMargin = lh;
		lp2.rightMargin = lh;
		mAnswer.setLayoutParams(lp2);
		addView(mAnswer);

		mRemarkText = new TextView(context);
		mRemarkText.setId(ID_4);
		LayoutParams lp7 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.BELOW, ID_3);
		lp7.topMargin = lh / 2;
		lp7.leftMargin = lh;
		lp7.rightMargin = lh;
		mRemarkText.setTextSize(Util.getTextSize(context, 16));
		mRemarkText.setTextColor(color);
		mRemarkText.setLayoutParams(lp7);
		addView(mRemarkText);

		mButton = new Button(context);
		LayoutParams lp6 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		// Like mRemarkText, the button is anchored below the answer field (ID_3) rather than below
		// the remark, and it uses the larger lh * 2 top margin.
		lp6.addRule(RelativeLayout.BELOW, ID_3);
		lp6.topMargin = lh * 2;
		lp6.leftMargin = lh * 5;
		lp6.rightMargin = lh * 5;
		mButton.setLayoutParams(lp6);
		mButton.setGravity(Gravity.CENTER);
		mButton.setText("确认验证");
		mButton.setTextSize(size);
		mButton.setTextColor(Color.WHITE);
		mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
		addView(mButton);
	}

	/**
	 * @Title: setOnBackListener
	 * @Description: 返回监听
	 * @param l
	 */
	public void setOnBackListener(OnClickListener l) {
		mDetailTitle.setOnBackListener(l);
	}

	/**
	 * @Title: getAnswer
	 * @Description: 获取密保答案
	 */
	public String getAnswer() {
		return mAnswer.getText();
	}

	/**
	 * @Title: setOnButtonListener
	 * @Description: 按钮点击监听
	 * @param l
	 */
	public void setOnButtonListener(final OnClickListener l) {
		mButton.setOnClickListener(l);
		mAnswer.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							// Done or enter on the answer field runs the button's listener with
							// null as the View, so the listener must not use its argument.
							l.onClick(null);
						}
						// Returning false leaves the action unconsumed, so the editor's default
						// handling for it still runs.
						return false;
					}
				});
	}

	/**
	 * 设置问题
	 * 
	 * @Title: setQuestion
	 * @param question
	 */
	public void setQuestion(String question) {
		mQuestionView.getTextView().setText(question);
	}

	/** 清空答案输入框 
	 */
	private void onShow() {
		mAnswer.setText("");
	}

	/**
	 * 
	 * <p>
	 * Description: 隐藏键盘
	 * </p>
	 * 
	 * 
	 */
	public void hideKeyboard() {
		mAnswer.hideKeyboard();
	}

	/**
	 * 
	 * <p>
	 * Description: 修改密保界面
	 * </p>
	 * 
	 * 
	 */
	public void showChangeQuestion() {
		// Wording for checking the currently bound question before a new one is bound.
		mQuestionText.setText("原绑定密保问题：");
		mAnswerText.setText("原绑定密保答案：");
		mRemarkText.setText("注：验证原密保问题后可绑定新密保问题。");
		onShow();
	}

	/**
	 * 
	 * <p>
	 * Description: 修改支付密码
	 * </p>
	 * 
	 * 
	 */
	public void showChangePayPwd() {
		// Wording for checking the question before the payment password is changed.
		mQuestionText.setText("密保问题：");
		mAnswerText.setText("密保答案：");
		mRemarkText.setText("注：验证密保问题后可修改支付密码 。");
		onShow();
	}

}

/*
 * Builds the screen for setting a payment password as a RelativeLayout stack: a title bar, a label
 * and masked field for the password, a label and masked field for its confirmation, a note, and a
 * confirm button. Each view is placed under the one before it by a BELOW rule that names that
 * sibling's local ID, so IDs 1001 to 1006 give the order from top to bottom. The button has no ID
 * and comes last. The host wires setOnBackListener and setOnButtonListener, calls onShow to empty
 * both fields, reads getPwd and getRePwd, and calls hideKeyboard when leaving.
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
 * @Description: 设置支付密码界面
 * 
 */
public class PayPasswordSetView extends RelativeLayout {

	/* 自定义导航栏 */
	private SdkDetailTitle mDetailTitle;
	/**
	 * mPwd holds the password and mRePwd the confirmation. getPwd and getRePwd return them
	 * separately and this class never compares them, so the caller must check that they match.
	 */
	private SdkEditText mPwd;
	private SdkEditText mRePwd;
	private Button mButton;

	public PayPasswordSetView(Context context) {
		super(context);
		// 导航栏id
		final int ID_1 = 1001;
		// 升
		final int ID_2 = 1002;
		// 升
		final int ID_3 = 1003;
		// 降
		final int ID_4 = 1004;
		// 降
		final int ID_5 = 1005;
		// 备注
		final int ID_6 = 1006;
		// TextView左边距
		int lh = Util.getInt(context, 20);
		// TextView字体大小
		int size = Util.getTextSize(context, 20);
		// 编辑框字体
		int eSize = Util.getTextSize(context, 18);
		// TextView字体颜色
		int color = Util.getColor(context, "dcn_title_button_choosed");
		//  hint默认颜色
		int hintColor = Util.getColor(context, "dcn_hint");
		// 编辑框的高
		int eh = Util.getInt(context, 50);
		
		// 导航栏
		mDetailTitle = new SdkDetailTitle(context);
		// The password label's BELOW rule looks this view up by ID_1, so the ID and the rule that
		// refers to it must change together.
		mDetailTitle.setId(ID_1);
		mDetailTitle.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mDetailTitle.setTitle("  设置支付密码");
		addView(mDetailTitle);

		// 升
		TextView pwdLabel = new TextView(context);
		pwdLabel.setId(ID_2);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW, ID_1);
		lp1.topMargin = lh / 2;
		lp1.leftMargin = lh;
		lp1.rightMargin = lh;
		pwdLabel.setTextSize(size);
		pwdLabel.setTextColor(color);
		pwdLabel.setText("支付密码：");
		pwdLabel.setLayoutParams(lp1);
		addView(pwdLabel);
		mPwd = new SdkEditText(context);
		mPwd.setId(ID_3);
		// Single-line mode with an end ellipsis keeps the text inside the fixed eh row height.
		mPwd.getEditText().setSingleLine(true);
		mPwd.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mPwd.getEditText().setTextSize(eSize);
		mPwd.getEditText().setHintTextColor(hintColor);
		mPwd.getEditText().setHint("密码（6-12位）");
		mPwd.setPasswordType();
		mPwd.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		mPwd.setIcon(Util.getDrawableId(context, "dcn_password"));
		// Only the 12-character upper limit shown in the hint is applied; no lower bound is
		// checked anywhere in this class.
		mPwd.setMaxLength(12);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		lp2.addRule(RelativeLayout.BELOW, ID_2);
		lp2.topMargin = lh / 2;
		lp2.leftMargin = lh;
		lp2.rightMargin = lh;
		mPwd.setLayoutParams(lp2);
		addView(mPwd);

		// 降
		TextView rePwdLabel = new TextView(context);
		rePwdLabel.setId(ID_4);
		LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.BELOW, ID_3);
		lp3.topMargin = lh / 2;
		lp3.leftMargin = lh;
		lp3.rightMargin = lh;
		rePwdLabel.setTextSize(size);
		rePwdLabel.setTextColor(color);
		rePwdLabel.setText("确认密码：");
		rePwdLabel.setLayoutParams(lp3);
		addView(rePwdLabel);

		mRePwd = new SdkEditText(context);
		mRePwd.setId(ID_5);
		mRePwd.getEditText().setSingleLine(true);
		mRePwd.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mRePwd.getEditText().setTextSize(eSize);
		mRePwd.getEditText().setHintTextColor(hintColor);
		mRePwd.getEditText().setHint("请再次输入密码");
		mRePwd.setPasswordType();
		mRePwd.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		mRePwd.setIcon(Util.getDrawableId(context, "dcn_password"));
		mRePwd.setMaxLength(12);
		LayoutParams lp5 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		lp5.addRule(RelativeLayout.BELOW, ID_4);
		lp5.topMargin = lh / 2;
		lp5.leftMargin = lh;
		lp5.rightMargin = lh;
		mRePwd.setLayoutParams(lp5);
		addView(mRePwd);
		
		TextView remark = new TextView(context);
		remark.setId(ID_6);
		LayoutParams lp7 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp7.addRule(RelativeLayout.BELOW, ID_5);
		lp7.topMargin = lh / 2;
		lp7.leftMargin = lh;
		lp7.rightMargin = lh;
		remark.setTextSize(Util.getTextSize(context, 16));
		remark.setTextColor(color);
		remark.setText("注：设置密码后，每次支付订单都需要输入密码，增强您账号的安全性。");
		remark.setLayoutParams(lp7);
		addView(remark);

		mButton = new Button(context);
		LayoutParams lp6 = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
		// Anchoring to ID_6 puts the button under the note, and the lh * 5 side margins make it
		// narrower than the fields above it.
		lp6.addRule(RelativeLayout.BELOW, ID_6);
		lp6.topMargin = lh * 2;
		lp6.leftMargin = lh * 5;
		lp6.rightMargin = lh * 5;
		mButton.setLayoutParams(lp6);
		mButton.setGravity(Gravity.CENTER);
		mButton.setText("确认设置");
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
	 * 
	 * @Title: getPwd
	 * @Description: 获取密码
	 */
	public String getPwd() {
		return mPwd.getText();
	}

	/**
	 * 
	 * @Title: getRePwd
	 * @Description: 重复密码
	 */
	public String getRePwd() {
		return mRePwd.getText();
	}
	
	/**
	 * 
	 * @Title: setOnButtonListener
	 * @Description: 按钮点击监听
	 * @param l
	 */
	public void setOnButtonListener(final OnClickListener l){
		mButton.setOnClickListener(l);
		// Pressing done on the confirmation field's keyboard, or the enter key (reported as
		// IME_NULL), runs the same listener as the button. In that case the listener receives null
		// instead of a View, so it must not rely on its argument. The password field gets no such
		// handler.
		mRePwd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override		
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {	
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
					l.onClick(null);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// for it still runs after the listener.
				return false;
			}
		});
		
	}
	
	/** 清空输入框 */
	public void onShow() {
		// Both fields are emptied so that a reopened screen starts without the previous entries.
		mPwd.setText("");
		mRePwd.setText("");
	}
	
	/**
	 * 
	 * <p>
	 * Description: 隐藏键盘
	 * </p>
	 * 
	 *
	 */
	public void hideKeyboard(){
		mPwd.hideKeyboard();
		mRePwd.hideKeyboard();
	}
	
}

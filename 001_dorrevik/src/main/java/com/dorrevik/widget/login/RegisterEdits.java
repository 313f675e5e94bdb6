/*
 * Builds a vertical stack of three input fields for user name, password and an optional phone
 * number, with a thin divider view between each pair. The constructor calls the init methods in
 * display order, and each one appends its child with addView. The getters read text from a field,
 * and hideAllKeyboard and cleanTexts apply the same action to all three fields.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 包含3个输入框，用于用户注册界面
 */
public class RegisterEdits extends LinearLayout {

	private Context mContext;
	private SdkEditText mEditTextUp;
	private SdkEditText mEditTextCentre;
	private SdkEditText mEditTextDown;

	private View mUpLine, mDownLine;

	/**
	 * Field initializers run after super(context) returns, so getContext() already returns the
	 * context passed to the constructor. Every child uses these sizes.
	 */
	private int mWidth = Util.getInt(getContext(), 380);
	private int mHight = Util.getInt(getContext(), 50);
	private int mLineHight = Util.getInt(getContext(), 1);

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public RegisterEdits(Context context) {
		super(context);

		mContext = context;

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(Util.getDrawableId(mContext, "dcn_edit"));

		// A vertical LinearLayout shows children in the order they are added, so this call order
		// gives field, divider, field, divider, field from top to bottom.
		initEditUp();
		initLineUp();
		initEditCentre();
		initLineDown();
		initEditDown();

		setBackgroundResource(Util.getDrawableId(mContext, "dcn_edit"));
	}

	private void initEditUp() {
		mEditTextUp = new SdkEditText(mContext);
		mEditTextUp.setLayoutParams(new LayoutParams(mWidth, mHight));
		mEditTextUp.setIcon(Util.getDrawableId(mContext, "dcn_user"));
		mEditTextUp.setHint("用户名（2-10位，字母开头，数字、字母“_”）");
		// The cap of 10 matches the upper bound given in the hint.
		mEditTextUp.setMaxLength(10);
		mEditTextUp.setEnglishType();
		addView(mEditTextUp);
	}

	private void initLineUp() {
		mUpLine = new View(mContext);
		mUpLine.setLayoutParams(new LayoutParams(mWidth, mLineHight));
		mUpLine.setBackgroundColor(Util.getColor(mContext, "dcn_login_line"));
		addView(mUpLine);
	}

	private void initEditCentre() {
		mEditTextCentre = new SdkEditText(mContext);
		mEditTextCentre.setLayoutParams(new LayoutParams(mWidth, mHight));
		mEditTextCentre.setIcon(Util.getDrawableId(mContext, "dcn_password"));
		mEditTextCentre.setHint("密码（6-16位，字母、数字）");
		mEditTextCentre.setPasswordType();
		// The cap of 16 matches the upper bound given in the hint.
		mEditTextCentre.setMaxLength(16);
		addView(mEditTextCentre);
	}

	private void initLineDown() {
		mDownLine = new View(mContext);
		mDownLine.setLayoutParams(new LayoutParams(mWidth, mLineHight));
		mDownLine.setBackgroundColor(Util.getColor(mContext, "dcn_login_line"));
		addView(mDownLine);
	}

	private void initEditDown() {
		mEditTextDown = new SdkEditText(mContext);
		mEditTextDown.setLayoutParams(new LayoutParams(mWidth, mHight));
		mEditTextDown.setIcon(Util.getDrawableId(mContext, "dcn_phone"));
		mEditTextDown.setHint("将账号密码发送至您的手机（选填）");
		mEditTextDown.setNumberType();
		// The cap of 11 is the length this field accepts for a phone number.
		mEditTextDown.setMaxLength(11);
		// The last field gets the Done action, and RegisterView listens for that action through
		// getPhoneEdit to start registration from the keyboard.
		mEditTextDown.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		addView(mEditTextDown);
	}

	/**
	 * 获取发送信息的输入框
	 */
	public EditText getPhoneEdit() {
		// Returns the inner EditText rather than the wrapper so that callers can attach editor
		// listeners directly.
		return mEditTextDown.getEditText();
	}

	/**
	 * @return 最上面的账号输入框内输入的内容
	 */
	public String getUser() {
		return mEditTextUp.getText();
	}

	/**
	 * @return 中间密码输入框内输入的内容
	 */
	public String getPassword() {
		return mEditTextCentre.getText();
	}

	/**
	 * @return 获取发送信息输入框的内容
	 */
	public String getPhone() {
		return mEditTextDown.getText();
	}

	/**
	 * 隐藏所有的输入框的软键盘
	 */
	public void hideAllKeyboard() {
		mEditTextUp.hideKeyboard();
		mEditTextCentre.hideKeyboard();
		mEditTextDown.hideKeyboard();
	}

	/**
	 * 清空所有的edittext
	 */
	public void cleanTexts() {
		// An empty string clears each field, and the hints show again.
		mEditTextUp.setText("");
		mEditTextCentre.setText("");
		mEditTextDown.setText("");
	}

}

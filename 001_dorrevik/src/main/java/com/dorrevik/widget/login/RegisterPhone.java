/*
 * Lays out the phone-binding step after registration: a ProvingPhoneEdits block anchored near the
 * bottom, two buttons along its lower edge, a title above it and a one-line note above the
 * buttons. Each child is placed with RelativeLayout rules that refer to sibling ids, which ties
 * the positions together. Callers attach listeners through setOnButtonClick and
 * setProvingListener, then read or fill the phone and code through the delegating getters and
 * setters.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.info.ProvingPhoneEdits;

/**
 * 包含一个输入框，两个按钮，两个TextView，用于在注册时获取绑定手机
 */
public class RegisterPhone extends RelativeLayout {

	private Context mContext;
	private ProvingPhoneEdits mProvingPhoneEdits;
	private Button mButtonLeft;
	private Button mButtonRight;
	private TextView mTextUp;
	private TextView mTextDown;
	/**
	 * These ids only need to be unique among this layout's children, because the RelativeLayout
	 * rules below find siblings by them.
	 */
	private static final int ID_EDITS = 1001;
	private static final int ID_BUTTON_LEFT = 1010;
	private static final int ID_BUTTON_RIGHT = 1011;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public RegisterPhone(Context context) {
		super(context);
		mContext = context;

		initProvingPhoneEdits();
		initButtons();
		initTextUp();
		initTextDown();
	}

	/**
	 * 初始化输入框
	 */

	private void initProvingPhoneEdits() {
		mProvingPhoneEdits = new ProvingPhoneEdits(mContext);
		mProvingPhoneEdits.setId(ID_EDITS);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// The block sits 108 units above the parent's bottom, which leaves room for the button row
		// beneath it.
		lp.bottomMargin = Util.getInt(mContext, 108);
		mProvingPhoneEdits.setLayoutParams(lp);
		addView(mProvingPhoneEdits);
	}

	/**
	 * 初始化按钮
	 */

	private void initButtons() {
		int bW = Util.getInt(mContext, 160);
		int bH = Util.getInt(mContext, 48);

		mButtonLeft = new Button(mContext);
		mButtonLeft.setId(ID_BUTTON_LEFT);
		mButtonLeft.setTextSize(Util.getTextSize(mContext, 22));

		LayoutParams blLP = new LayoutParams(bW, bH);
		blLP.addRule(ALIGN_PARENT_BOTTOM);
		blLP.addRule(ALIGN_LEFT, ID_EDITS);
		// The margin is the value from Util.getInt for 20, minus 10 raw pixels.
		blLP.bottomMargin = Util.getInt(mContext, 20) - 10;
		mButtonLeft.setLayoutParams(blLP);

		mButtonLeft.setText("下次再说");
		mButtonLeft.setTextColor(Util.getColor(mContext,
				"dcn_title_button_unchoosed"));
		mButtonLeft.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_select_login_button_lh"));
		addView(mButtonLeft);

		mButtonRight = new Button(mContext);
		mButtonRight.setId(ID_BUTTON_RIGHT);
		mButtonRight.setTextSize(Util.getTextSize(mContext, 22));
		mButtonRight.setTextColor(Color.WHITE);

		LayoutParams brLP = new LayoutParams(bW, bH);
		brLP.addRule(ALIGN_RIGHT, ID_EDITS);
		// The right button has no bottom rule of its own; aligning its top with the left button
		// puts it on the same row.
		brLP.addRule(ALIGN_TOP, ID_BUTTON_LEFT);
		mButtonRight.setText("完成绑定&登录");
		mButtonRight.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_select_button_green"));
		mButtonRight.setLayoutParams(brLP);
		addView(mButtonRight);
	}

	/**
	 * 初始化输入框上面的text
	 */

	private void initTextUp() {
		mTextUp = new TextView(mContext);

		// The MATCH_PARENT height with ABOVE fills the space over the edits, and CENTER gravity
		// centres the title in that space.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_LEFT, ID_EDITS);
		lp.addRule(ABOVE, ID_EDITS);
		mTextUp.setText("绑定手机");
		mTextUp.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
		mTextUp.setTextSize(Util.getTextSize(mContext, 22));

		mTextUp.setLayoutParams(lp);
		mTextUp.setGravity(Gravity.CENTER);
		addView(mTextUp);
	}

	/**
	 * 初始化输入框下面的text
	 */

	private void initTextDown() {
		mTextDown = new TextView(mContext);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The note sits directly above the left button, with an 8-unit gap, and is aligned with
		// the left edge of the edits.
		lp.addRule(ABOVE, ID_BUTTON_LEFT);
		lp.addRule(ALIGN_LEFT, ID_EDITS);
		lp.bottomMargin = Util.getInt(mContext, 8);
		mTextDown.setText("注：绑定手机可以增强您的账号安全性，是找回密码的重要途径。");
		mTextDown.setTextColor(Util.getColor(mContext, "dcn_info_button"));
		mTextDown.setTextSize(Util.getTextSize(mContext, 14));
		mTextDown.setSingleLine(true);

		mTextDown.setLayoutParams(lp);
		addView(mTextDown);
	}

	/**
	 * 获取左侧button
	 */

	public Button getLeftButton() {
		return mButtonLeft;
	}

	/**
	 * 获取右侧button
	 */

	public Button getRightButton() {
		return mButtonRight;
	}

	/**
	 * 设置按钮的监听函数
	 */

	public void setOnButtonClick(final OnClickListener l) {

		// The right button and the keyboard action on the code field both call the same listener.
		getRightButton().setOnClickListener(l);
		mProvingPhoneEdits.getCodeEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_NULL is the action id reported for the hardware Enter key, so Enter
						// and the Done key both submit.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							// A null view is passed, so the listener must not depend on its View
							// argument.
							l.onClick(null);
						}
						// Returning false leaves the event unconsumed, so the editor's default
						// handling still runs.
						return false;
					}
				});
	}

	/**
	 * 隐藏所有的软键盘
	 */

	public void hideAllKeyboard() {
		// Asks for focus on this layout first, which moves focus off the edit fields if the layout
		// can take focus.
		requestFocus();
		mProvingPhoneEdits.hideAllKeyboard();
	}

	/**
	 * 获取输入的电话号码
	 */

	public String getPhone() {
		return mProvingPhoneEdits.getPhone();
	}

	/**
	 * 获取输入的验证码
	 */
	public String getCode() {
		return mProvingPhoneEdits.getCode();
	}

	/**
	 * @param code 验证码
	 */
	public void setCode(String code) {
		mProvingPhoneEdits.getCodeEditText().setText(code);
	}

	/**
	 * @param phone 手机号
	 */

	public void setPhone(String phone) {
		EditText et = mProvingPhoneEdits.getPhoneEditText();
		et.setText(phone);
		// Moves the cursor to the end of the new text; for example, after setPhone("123") the
		// cursor is at index 3.
		et.setSelection(et.getText().length());
	}

	/**
	 * 设置验证码点击监听
	 */
	public void setProvingListener(OnClickListener l) {
		mProvingPhoneEdits.setProvingListener(l);

	}

	/**
	 * 设置验证码可点击状态
	 */
	public void setProvingAble(boolean able) {
		mProvingPhoneEdits.setProvingAble(able);

	}

	/**
	 * 获取手机号输入框
	 */

	public EditText getPhoneEditText() {
		return mProvingPhoneEdits.getPhoneEditText();
	}
}

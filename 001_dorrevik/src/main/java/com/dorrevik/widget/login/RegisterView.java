/*
 * Shows the registration form: a RegisterEdits stack at the top, a register button at the bottom
 * right edge of that stack, and a checkbox on the same row. Positions come from RelativeLayout
 * rules keyed by the two ids. Reads, clearing and keyboard hiding are passed through to
 * RegisterEdits, and setOnRegisterLinstener links both the button and the Done key on the phone
 * field to one listener.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkCheckbox;

/**
 * 注册
 */
public class RegisterView extends RelativeLayout {

	private Context mContext;
	private RegisterEdits mRegisterEdits;
	private SdkCheckbox mCheckbox;
	private Button mButton;

	/**
	 * These values match those in RegisterPhone; that is allowed because ids only need to be
	 * unique within one parent.
	 */
	private static final int ID_EDITS = 1001;
	private static final int ID_BUTTON = 1002;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public RegisterView(Context context) {
		super(context);
		mContext = context;

		initRegisterEdits();
		initButton();
		initCheckbox();
	}

	private void initRegisterEdits() {
		mRegisterEdits = new RegisterEdits(mContext);
		mRegisterEdits.setId(ID_EDITS);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		// The stack is centred horizontally and placed 18 units below the top of this layout.
		lp.topMargin = Util.getInt(mContext, 18);
		mRegisterEdits.setLayoutParams(lp);
		addView(mRegisterEdits);
	}

	private void initButton() {
		int bW = Util.getInt(mContext, 160);
		int bH = Util.getInt(mContext, 48);
		mButton = new Button(mContext);
		mButton.setId(ID_BUTTON);
		mButton.setTextSize(Util.getTextSize(mContext, 22));
		mButton.setTextColor(Color.WHITE);
		mButton.setText("立即注册");
		mButton.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_select_button_green"));
		LayoutParams brLP = new LayoutParams(bW, bH);
		brLP.addRule(ALIGN_RIGHT, ID_EDITS);
		brLP.addRule(ALIGN_PARENT_BOTTOM);
		// The margin is the value from Util.getInt for 20, minus 10 raw pixels, which puts the
		// button at the same height as the buttons in RegisterPhone.
		brLP.bottomMargin = Util.getInt(mContext, 20) - 10;
		mButton.setLayoutParams(brLP);
		addView(mButton);
	}

	private void initCheckbox() {
		mCheckbox = new SdkCheckbox(mContext, true);
		int h = Util.getInt(mContext, 25);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
		lp.addRule(ALIGN_TOP, ID_BUTTON);
		// Aligning both the top and the bottom to the button puts the checkbox on the button's
		// row, 32 units in from the left.
		lp.addRule(ALIGN_BOTTOM, ID_BUTTON);
		lp.leftMargin = Util.getInt(mContext, 32);
		mCheckbox.setLayoutParams(lp);
		mCheckbox.setText("绑定手机提高账户安全");
		addView(mCheckbox);

		mCheckbox.setOnCheckListener(new SdkCheckbox.OnCheckListener() {
			@Override
			public void onCheck(boolean isChecked) {
				mCheckbox.setChecked(!isChecked);
			}
		});
	}

	/**
	 * 是否选中绑定手机
	 */
	public boolean isChecked() {
		return mCheckbox.isChecked();
	}

	/**
	 * 是否设置为选中状态
	 */
	public void setChecked(boolean checked) {
		mCheckbox.setChecked(checked);
	}

	/**
	 * 设置注册按钮的监听事件
	 */
	public void setOnRegisterLinstener(final OnClickListener l) {
		mButton.setOnClickListener(l);
		// Done or Enter on the phone field submits the same way as the button; the listener
		// receives a null view, and returning false leaves default handling in place.
		getPhoneEdit().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							l.onClick(null);
						}
						return false;
					}
				});
	}

	/**
	 * 获取输入的用户名
	 */
	public String getUser() {
		return mRegisterEdits.getUser();
	}

	/**
	 * 获取输入的密码
	 */
	public String getPassword() {
		return mRegisterEdits.getPassword();
	}

	/**
	 * 获取输入的电话号码
	 */
	public String getPhone() {
		return mRegisterEdits.getPhone();
	}

	/**
	 * 隐藏所有的软键盘
	 */

	public void hideAllKeyboard() {
		// Focus moves to this layout before the fields hide their keyboards.
		requestFocus();
		mRegisterEdits.hideAllKeyboard();
	}

	/**
	 * 清空所有的EditText
	 */
	public void cleanTexts() {
		mRegisterEdits.cleanTexts();
	}

	/**
	 * 获取绑定手机的输入框
	 */
	public EditText getPhoneEdit() {
		return mRegisterEdits.getPhoneEdit();
	}

}

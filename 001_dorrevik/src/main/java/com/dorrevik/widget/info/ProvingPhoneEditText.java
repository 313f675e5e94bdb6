/*
 * Builds one input row with a verification-code button pinned to the right and an SdkEditText
 * filling the space to its left. The button starts unclickable, with the same background that
 * setProvingAble(false) applies. setProvingAble then toggles clickability and background together.
 * setProvingListener attaches one listener both to the button and to the field's done action.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 
 * <p>
 * Description: 带获取验证码按钮的EditText
 * </P>
 * 
 */
public class ProvingPhoneEditText extends RelativeLayout {
	// 按钮id
	private static final int ID_BUTTON = 1001;
	// Context
	private Context mContext;
	// 自定义SdkEditText
	private SdkEditText mEditText;
	// 按钮
	private Button mProvingPhone;

	public ProvingPhoneEditText(Context context) {
		super(context);
		mContext = context;
		setGravity(android.view.Gravity.CENTER_VERTICAL);

		mProvingPhone = new Button(mContext);

		mProvingPhone.setId(ID_BUTTON);
		int pw = Util.getInt(mContext, 106);
		int ph = Util.getInt(mContext, 42);
		LayoutParams buttonLp = new LayoutParams(pw, ph);
		buttonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLp.topMargin = Util.getInt(mContext, 4);
		buttonLp.rightMargin = buttonLp.topMargin;
		mProvingPhone.setLayoutParams(buttonLp);

		mProvingPhone.setTextSize(Util.getTextSize(mContext, 18));
		mProvingPhone.setTextColor(Color.WHITE);
		mProvingPhone.setText("获得验证码");
		mProvingPhone.setBackgroundResource(Util.getDrawableId(mContext, "dcn_btn_pay_pressed"));
		// Starting unclickable matches the dcn_btn_pay_pressed background set just above; a later
		// setProvingAble(true) switches both.
		mProvingPhone.setClickable(false);
		addView(mProvingPhone);

		mEditText = new SdkEditText(mContext);

		LayoutParams editLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// LEFT_OF ties the field's right edge to the button, so the field takes whatever width the
		// fixed pw-wide button leaves. ID_BUTTON only needs to be unique among this row's
		// children.
		editLp.addRule(LEFT_OF, ID_BUTTON);
		editLp.topMargin = Util.getInt(mContext, 4);
		editLp.rightMargin = Util.getInt(mContext, 4);
		mEditText.setLayoutParams(editLp);

		mEditText.setGravity(Gravity.CENTER);
		addView(mEditText);

	}

	/**
	 * @Title: getSdkEditText
	 */
	public SdkEditText getSdkEditText() {
		return mEditText;
	}

	/**
	 * 设置提交监听
	 * @Title: setProvingListener
	 * @param l
	 */
	public void setProvingListener(final OnClickListener l) {
		// setOnClickListener makes the button clickable, so its setProvingAble state is put back
		boolean able = mProvingPhone.isClickable();
		mProvingPhone.setOnClickListener(l);
		mProvingPhone.setClickable(able);
		mEditText.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							// The field's done or enter action calls the listener directly,
							// passing null where a View would be.
							l.onClick(null);
						}
						return false;
					}
				});
	}

	/**
	 * 
	 * @Title: setProvingAble
	 * @Description: 设置验证按钮是否可以点击
	 * @param able
	 */
	public void setProvingAble(boolean able) {
		// Clickability and background are changed together so that the button's look always
		// matches whether taps reach it.
		mProvingPhone.setClickable(able);
		if (able) {
			mProvingPhone.setBackgroundResource(Util.getDrawableId(mContext, 
					"dcn_pay_btn_selector"));
		} else {
			mProvingPhone.setBackgroundResource(Util.getDrawableId(mContext, 
					"dcn_btn_pay_pressed"));
		}
	}

}

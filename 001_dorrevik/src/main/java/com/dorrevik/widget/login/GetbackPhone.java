/*
 * Lays out the phone-recovery step: a heading that shows the bound phone, a ProvingPhoneEdits
 * block for the phone number and verification code, and back and next buttons at the bottom.
 * Callers wire navigation through the button getters and setOnButtonClick, and drive code requests
 * through setProvingListener and setProvingAble. They read the entered values through getPhone and
 * getCode, which delegate to the edits block.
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
import com.dorrevik.widget.info.ProvingPhoneEdits;

public class GetbackPhone extends RelativeLayout {
	private static final int ID_BUTTON_LEFT = 1001;
	private static final int ID_BUTTON_RIGHT = 1002;
	private static final int ID_EDITS = 1003;

	private Context mContext;

	private Button mButtonLeft;
	private Button mButtonRight;
	private TextView mGetBackText;
	private ProvingPhoneEdits mProvingPhoneEdits;

	public GetbackPhone(Context context) {
		super(context);
		mContext = context;
		initProvingPhoneEdits();
		initButtons();
		initTextView();
	}

	private void initProvingPhoneEdits() {
		mProvingPhoneEdits = new ProvingPhoneEdits(mContext);
		mProvingPhoneEdits.setId(ID_EDITS);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centred and lifted a scaled 92 from the bottom, so it sits above the button row.
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = Util.getInt(mContext, 92);
		mProvingPhoneEdits.setLayoutParams(lp);
		addView(mProvingPhoneEdits);
	}

	private void initButtons() {
		int bW = Util.getInt(mContext, 160);
		int bH = Util.getInt(mContext, 48);
		mButtonLeft = new Button(mContext);
		mButtonLeft.setId(ID_BUTTON_LEFT);
		mButtonLeft.setTextSize(Util.getTextSize(mContext, 22));
		LayoutParams blLP = new LayoutParams(bW, bH);
		blLP.addRule(ALIGN_PARENT_BOTTOM);
		blLP.leftMargin = Util.getInt(mContext, 40);
		// Scaled 20 minus 10 raw pixels; for example, a scaled value of 30 gives a margin of 20.
		blLP.bottomMargin = Util.getInt(mContext, 20) - 10;
		mButtonLeft.setLayoutParams(blLP);
		addView(mButtonLeft);

		mButtonRight = new Button(mContext);
		mButtonRight.setId(ID_BUTTON_RIGHT);
		mButtonRight.setTextSize(Util.getTextSize(mContext, 22));
		mButtonRight.setTextColor(Color.WHITE);
		LayoutParams brLP = new LayoutParams(bW, bH);
		// Aligned to the left button's top and mirrored on the right side with the same margin.
		brLP.addRule(ALIGN_TOP, ID_BUTTON_LEFT);
		brLP.addRule(ALIGN_PARENT_RIGHT);
		brLP.rightMargin = blLP.leftMargin;
		mButtonRight.setLayoutParams(brLP);
		addView(mButtonRight);

		mButtonLeft.setText("上一步");
		mButtonLeft.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));
		mButtonLeft.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_select_login_button_lh"));

		mButtonRight.setText("下一步");
		mButtonRight.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_select_login_button_blue"));
	}

	private void initTextView() {
		mGetBackText = new TextView(mContext);
		mGetBackText.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));
		mGetBackText.setTextSize(Util.getTextSize(mContext, 22));

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_LEFT, ID_BUTTON_LEFT);
		lp.topMargin = Util.getInt(mContext, 18);
		mGetBackText.setText("使用绑定手机：");
		mGetBackText.setLayoutParams(lp);
		addView(mGetBackText);
	}

	public Button getLeftButton() {
		return mButtonLeft;
	}

	public Button getRightButton() {
		return mButtonRight;
	}

	/**
	 * One listener handles both the next button and the code field's done or enter action, so
	 * submitting from the keyboard runs the same check. On the editor path it receives a null
	 * View, so the listener must not read its argument.
	 */
	public void setOnButtonClick(final OnClickListener l) {
		getRightButton().setOnClickListener(l);
		mProvingPhoneEdits.getCodeEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_NULL is the actionId delivered when the enter key triggers the
						// action rather than an IME action button.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							l.onClick(null);
						}
						// Returning false leaves the event unconsumed, so the editor's default
						// handling still runs after the listener.
						return false;
					}
				});
	}

	/**
	 * Replaces the whole heading text, so calling it again does not add the number twice.
	 */
	public void setPhone(String phone) {
		mGetBackText.setText("使用绑定手机：" + phone);
	}

	/**
	 * Requests focus for this layout itself before the edits block hides its keyboards.
	 */
	public void hideAllKeyboard() {
		requestFocus();
		mProvingPhoneEdits.hideAllKeyboard();
	}

	public String getPhone() {
		return mProvingPhoneEdits.getPhone();
	}

	public String getCode() {
		return mProvingPhoneEdits.getCode();
	}

	/**
	 * Overwrites the code field's text directly instead of going through the edits block's own
	 * methods.
	 */
	public void setCode(String code) {
		mProvingPhoneEdits.getCodeEditText().setText(code);
	}

	public void setProvingListener(OnClickListener l) {
		mProvingPhoneEdits.setProvingListener(l);
	}

	public void setProvingAble(boolean able) {
		mProvingPhoneEdits.setProvingAble(able);
	}

	public EditText getPhoneEditText() {
		return mProvingPhoneEdits.getPhoneEditText();
	}
}

/*
 * Lays out the step for choosing how to recover a password: a heading at the top, then two option
 * checkboxes stacked above a row of back and next buttons. setPhone and setQuestion label the
 * checkboxes with the bound phone and the security question, and their listeners keep one of the
 * two checked. setCheckPhone and isPhoneChecked write and read the choice as a boolean, where true
 * means the phone option. Callers wire the button clicks through getLeftButton and getRightButton.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkCheckbox;

public class GetbackChoose extends RelativeLayout {
	/**
	 * IDs used only by RelativeLayout rules. They need to be unique among this layout's children
	 * only.
	 */
	private static final int ID_BUTTON_LEFT = 1001;
	private static final int ID_BUTTON_RIGHT = 1002;
	private static final int ID_TEXT_DOWN = 1003;

	private Context mContext;

	private Button mButtonLeft;
	private Button mButtonRight;
	private TextView mGetBackText;
	private SdkCheckbox mCheckboxUp;
	private SdkCheckbox mCheckboxDown;

	public GetbackChoose(Context context) {
		super(context);
		mContext = context;

		initButtons();
		initTextView();
		initCheckboxs();
	}

	private void initButtons() {
		int bW = Util.getInt(mContext, 160);
		int bH = Util.getInt(mContext, 48);
		mButtonLeft = new Button(mContext);
		mButtonLeft.setId(ID_BUTTON_LEFT);
		mButtonLeft.setTextSize(Util.getTextSize(mContext, 22));
		LayoutParams blLP = new LayoutParams(bW, bH);
		blLP.leftMargin = Util.getInt(mContext, 40);
		blLP.addRule(ALIGN_PARENT_BOTTOM);
		// Scaled 20 minus 10 unscaled pixels, the same bottom offset GetbackPhone uses.
		blLP.bottomMargin = Util.getInt(mContext, 20) - 10;
		mButtonLeft.setLayoutParams(blLP);
		addView(mButtonLeft);

		mButtonRight = new Button(mContext);
		mButtonRight.setId(ID_BUTTON_RIGHT);
		mButtonRight.setTextSize(Util.getTextSize(mContext, 22));
		mButtonRight.setTextColor(Color.WHITE);
		LayoutParams brLP = new LayoutParams(bW, bH);
		brLP.addRule(ALIGN_PARENT_RIGHT);
		// The right button follows the left one vertically and mirrors its side margin, so the
		// pair sits symmetrically across the bottom.
		brLP.addRule(ALIGN_TOP, ID_BUTTON_LEFT);
		brLP.rightMargin = blLP.leftMargin;
		mButtonRight.setLayoutParams(brLP);
		addView(mButtonRight);

		mButtonLeft.setText("上一步");
		mButtonLeft.setTextColor(Util.getColor(mContext,
				"dcn_title_button_unchoosed"));
		mButtonLeft.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_select_login_button_lh"));

		mButtonRight.setText("下一步");
		mButtonRight.setTextColor(Color.WHITE);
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
		// The heading shares the left button's left edge, so text and buttons line up on one
		// column.
		lp.addRule(ALIGN_LEFT, ID_BUTTON_LEFT);
		lp.topMargin = Util.getInt(mContext, 30);
		mGetBackText.setText("找回您的密码");
		mGetBackText.setLayoutParams(lp);
		addView(mGetBackText);
	}

	private void initCheckboxs() {
		int h = Util.getInt(mContext, 48);
		// The question option goes directly above the left button. It needs an ID so the phone
		// option can stack above it and share its left edge.
		mCheckboxDown = new SdkCheckbox(mContext, false);
		mCheckboxDown.setId(ID_TEXT_DOWN);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, h);

		lp2.addRule(ABOVE, ID_BUTTON_LEFT);
		lp2.bottomMargin = Util.getInt(mContext, 20);
		lp2.leftMargin = Util.getInt(mContext, 30);
		mCheckboxDown.setLayoutParams(lp2);
		mCheckboxDown.setGravity(Gravity.CENTER_VERTICAL);
		addView(mCheckboxDown);

		mCheckboxUp = new SdkCheckbox(mContext, true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
		lp.addRule(ABOVE, ID_TEXT_DOWN);
		lp.addRule(ALIGN_LEFT, ID_TEXT_DOWN);
		mCheckboxUp.setLayoutParams(lp);
		mCheckboxUp.setGravity(Gravity.CENTER_VERTICAL);
		addView(mCheckboxUp);

		// the two checkboxes act as a radio group: unchecking one is undone
		mCheckboxDown.setOnCheckListener(new SdkCheckbox.OnCheckListener() {

			@Override
			public void onCheck(boolean isChecked) {
				// Only the uncheck event is handled. It forces the phone box off and this box back
				// on, so tapping the checked question option leaves it selected.
				if (!isChecked) {
					mCheckboxUp.setChecked(false);
					mCheckboxDown.setChecked(true);
				}
			}

		});
		mCheckboxUp.setOnCheckListener(new SdkCheckbox.OnCheckListener() {

			@Override
			public void onCheck(boolean isChecked) {
				// Mirror of the rule above for the phone option: unchecking it switches it back on
				// and the question option off.
				if (!isChecked) {
					mCheckboxUp.setChecked(true);
					mCheckboxDown.setChecked(false);
				}
			}

		});
	}

	public Button getLeftButton() {
		return mButtonLeft;
	}

	public Button getRightButton() {
		return mButtonRight;
	}

	public void setPhone(String phone) {
		mCheckboxUp.setText("使用绑定手机号码：" + phone);
	}

	public void setQuestion(String question) {
		mCheckboxDown.setText("使用绑定密保问题：" + question);
	}

	/**
	 * Writes both boxes, so exactly one is checked whatever the previous state was.
	 */
	public void setCheckPhone(boolean phoneChecked) {
		mCheckboxUp.setChecked(phoneChecked);
		mCheckboxDown.setChecked(!phoneChecked);
	}

	/**
	 * Reads only the phone box; false means the question option is the one selected.
	 */
	public boolean isPhoneChecked() {
		return mCheckboxUp.isChecked();
	}

	/**
	 * Both boxes get the same pair of drawables, so the two options look alike in both states.
	 */
	public void setResource(int checkRes, int unCheckRes) {
		mCheckboxUp.setResource(checkRes, unCheckRes);
		mCheckboxDown.setResource(checkRes, unCheckRes);
	}
}

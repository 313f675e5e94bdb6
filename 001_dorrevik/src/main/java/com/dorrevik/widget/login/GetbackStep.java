/*
 * Base layout of the password recovery steps: a heading at the top left, a framed group of input
 * fields near the bottom and two buttons at the very bottom. Subclasses add their fields in order
 * with addEdit. Callers then attach the right button's action with setOnButtonClick, which also
 * wires the done key of the last field. addButtons is shared with LoginView, so both screens place
 * their buttons the same way.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.RelativeLayout;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 找回密码的一步，与GetbackPhone同样的布局：上方说明文字，中间一组输入框，下方"上一步"和右侧按钮
 */
abstract class GetbackStep extends RelativeLayout {
	private static final int ID_BUTTON_LEFT = 1001;
	/**
	 * Package-visible so subclasses can place extra views relative to the input group, as
	 * GetbackProving does with its error line.
	 */
	static final int ID_EDITS = 1003;

	protected Context mContext;
	protected TextView mText;
	private LinearLayout mEdits;
	private SdkEditText mLastEdit;
	private Button mButtonLeft;
	private Button mButtonRight;

	GetbackStep(Context context, String text, String rightText) {
		super(context);
		mContext = context;

		mEdits = new LinearLayout(mContext);
		mEdits.setId(ID_EDITS);
		mEdits.setOrientation(LinearLayout.VERTICAL);
		mEdits.setBackgroundResource(Util.getDrawableId(mContext, "dcn_edit"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// The group is anchored to the bottom, 92 units up, which leaves room for the 48-unit
		// buttons below it.
		lp.bottomMargin = Util.getInt(mContext, 92);
		mEdits.setLayoutParams(lp);
		addView(mEdits);

		Button[] buttons = addButtons(this, ID_BUTTON_LEFT, "上一步", rightText);
		mButtonLeft = buttons[0];
		mButtonRight = buttons[1];

		mText = new TextView(mContext);
		mText.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
		mText.setTextSize(Util.getTextSize(mContext, 22));
		LayoutParams tLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tLP.addRule(ALIGN_LEFT, ID_BUTTON_LEFT);
		tLP.topMargin = Util.getInt(mContext, 18);
		mText.setLayoutParams(tLP);
		mText.setText(text);
		addView(mText);
	}

	/**
	 * 在输入框组的末尾加一个输入框，前面已有输入框时先加一条分割线
	 */
	protected SdkEditText addEdit(String icon, String hint, int maxLength) {
		int w = Util.getInt(mContext, 380);
		// mLastEdit also serves as the flag for an existing field, so a separator goes between
		// fields but never before the first.
		if (mLastEdit != null) {
			View line = new View(mContext);
			line.setLayoutParams(new LinearLayout.LayoutParams(w, Util.getInt(mContext, 1)));
			line.setBackgroundColor(Util.getColor(mContext, "dcn_login_line"));
			mEdits.addView(line);
		}
		mLastEdit = new SdkEditText(mContext);
		mLastEdit.setLayoutParams(new LinearLayout.LayoutParams(w, Util.getInt(mContext, 50)));
		mLastEdit.setIcon(Util.getDrawableId(mContext, icon));
		mLastEdit.setHint(hint);
		mLastEdit.setMaxLength(maxLength);
		mEdits.addView(mLastEdit);
		return mLastEdit;
	}

	public Button getLeftButton() {
		return mButtonLeft;
	}

	/**
	 * 右侧按钮和最后一个输入框的完成键都执行l
	 */
	public void setOnButtonClick(final OnClickListener l) {
		mButtonRight.setOnClickListener(l);
		// Must run after the last addEdit. A field added later would not get the done action, and
		// with no field at all mLastEdit is null and this line throws.
		mLastEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mLastEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also fires on Enter from a hardware keyboard. The listener receives a
				// null view, and returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					l.onClick(null);
				}
				return false;
			}
		});
	}

	public void hideAllKeyboard() {
		requestFocus();
		for (int i = 0; i < mEdits.getChildCount(); i++) {
			// Separator lines are plain Views among the children, so only SdkEditText children are
			// asked to hide the keyboard.
			if (mEdits.getChildAt(i) instanceof SdkEditText) {
				((SdkEditText) mEdits.getChildAt(i)).hideKeyboard();
			}
		}
	}

	/**
	 * The two buttons at the bottom of the login screens: a light one on the left (with leftId),
	 * a blue one on the right.
	 */
	static Button[] addButtons(RelativeLayout parent, int leftId, String leftText, String rightText) {
		Context context = parent.getContext();
		int bW = Util.getInt(context, 160);
		int bH = Util.getInt(context, 48);
		Button left = new Button(context);
		left.setId(leftId);
		left.setTextSize(Util.getTextSize(context, 22));
		LayoutParams blLP = new LayoutParams(bW, bH);
		blLP.addRule(ALIGN_PARENT_BOTTOM);
		blLP.leftMargin = Util.getInt(context, 40);
		blLP.bottomMargin = Util.getInt(context, 20) - 10;
		left.setLayoutParams(blLP);
		left.setText(leftText);
		left.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
		left.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_lh"));
		parent.addView(left);

		Button right = new Button(context);
		right.setTextSize(Util.getTextSize(context, 22));
		right.setTextColor(Color.WHITE);
		LayoutParams brLP = new LayoutParams(bW, bH);
		// The right button has no id of its own; it takes its vertical place from the left
		// button's top edge and mirrors its side margin.
		brLP.addRule(ALIGN_TOP, leftId);
		brLP.addRule(ALIGN_PARENT_RIGHT);
		brLP.rightMargin = blLP.leftMargin;
		right.setLayoutParams(brLP);
		right.setText(rightText);
		right.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
		parent.addView(right);
		return new Button[] { left, right };
	}
}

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
		lp.bottomMargin = Util.getInt(mContext, 92);
		mEdits.setLayoutParams(lp);
		addView(mEdits);

		int bW = Util.getInt(mContext, 160);
		int bH = Util.getInt(mContext, 48);
		mButtonLeft = new Button(mContext);
		mButtonLeft.setId(ID_BUTTON_LEFT);
		mButtonLeft.setTextSize(Util.getTextSize(mContext, 22));
		LayoutParams blLP = new LayoutParams(bW, bH);
		blLP.addRule(ALIGN_PARENT_BOTTOM);
		blLP.leftMargin = Util.getInt(mContext, 40);
		blLP.bottomMargin = Util.getInt(mContext, 20) - 10;
		mButtonLeft.setLayoutParams(blLP);
		mButtonLeft.setText("上一步");
		mButtonLeft.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
		mButtonLeft.setBackgroundResource(Util.getDrawableId(mContext, "dcn_select_login_button_lh"));
		addView(mButtonLeft);

		mButtonRight = new Button(mContext);
		mButtonRight.setTextSize(Util.getTextSize(mContext, 22));
		mButtonRight.setTextColor(Color.WHITE);
		LayoutParams brLP = new LayoutParams(bW, bH);
		brLP.addRule(ALIGN_TOP, ID_BUTTON_LEFT);
		brLP.addRule(ALIGN_PARENT_RIGHT);
		brLP.rightMargin = blLP.leftMargin;
		mButtonRight.setLayoutParams(brLP);
		mButtonRight.setText(rightText);
		mButtonRight.setBackgroundResource(Util.getDrawableId(mContext, "dcn_select_login_button_blue"));
		addView(mButtonRight);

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
		mLastEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		mLastEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
			if (mEdits.getChildAt(i) instanceof SdkEditText) {
				((SdkEditText) mEdits.getChildAt(i)).hideKeyboard();
			}
		}
	}
}

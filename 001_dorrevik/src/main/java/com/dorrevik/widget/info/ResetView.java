/*
 * Builds a password-change form entirely in code: a title bar, then a label and password field for
 * the old password, a label and password field for the new one, and a confirm button. The views
 * are stacked top to bottom with RelativeLayout BELOW rules keyed to fixed view ids. Callers read
 * the entries with getOldPwd and getNewPwd and attach the confirm action with setOnButtonListener,
 * which also fires from the keyboard action in the new-password field. They clear both fields with
 * onShow and dismiss the keyboard with hideKeyboard. Sizes, colors and drawables come from Util
 * lookups by number or resource name.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;
import com.dorrevik.widget.base.SdkEditText;

public class ResetView extends RelativeLayout {

	private SdkDetailTitle mDetailTitle;
	private SdkEditText mOld;
	private SdkEditText mNew;
	private Button mButton;
	public ResetView(Context context) {
		super(context);
		
		// The ids chain the layout, because each view is placed BELOW the view holding the
		// previous id. Reusing an id or changing one without updating its rule breaks the vertical
		// order.
		final int ID_1 = 1001;
		final int ID_2 = 1002;
		final int ID_3 = 1003;
		final int ID_4 = 1004;
		final int ID_5 = 1005;
		
		// lh is the base spacing unit. Half of it separates the rows, one unit insets the rows at
		// each side, and the button uses two units above it and five at each side.
		int lh = Util.getInt(context, 20);
		int size = Util.getTextSize(context, 20);
		int eSize = Util.getTextSize(context, 18);
		int color = Util.getColor(context, "dcn_title_button_choosed");
		int hintColor = Util.getColor(context, "dcn_hint");
		// eh is the shared height of both input fields and the button.
		int eh = Util.getInt(context, 50);
		
		mDetailTitle = new SdkDetailTitle(context);
		mDetailTitle.setId(ID_1);
		// The title spans the full width and has no position rule, so it sits at the top and
		// anchors the rest of the chain.
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDetailTitle.setLayoutParams(titleLp);
		mDetailTitle.setTitle("  修改密码");
		addView(mDetailTitle);
		
		TextView oldLabel = new TextView(context);
		oldLabel.setId(ID_2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_1);
		lp.topMargin = lh / 2;
		lp.leftMargin = lh;
		lp.rightMargin = lh;
		oldLabel.setTextSize(size);
		oldLabel.setTextColor(color);
		oldLabel.setText("旧密码：");
		oldLabel.setLayoutParams(lp);
		addView(oldLabel);
		
		mOld = new SdkEditText(context);
		mOld.setId(ID_3);
		mOld.getEditText().setSingleLine(true);
		mOld.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mOld.getEditText().setTextSize(eSize);
		mOld.getEditText().setHintTextColor(hintColor);
		mOld.getEditText().setHint("密码（6-16位，字母、数字）");
		// Password type masks the entry; the maximum length of 16 below matches the upper bound
		// given in the hint.
		mOld.setPasswordType();
		mOld.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		mOld.setIcon(Util.getDrawableId(context, "dcn_password"));
		mOld.setMaxLength(16);
		RelativeLayout.LayoutParams oldLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, eh);
		oldLp.addRule(RelativeLayout.BELOW, ID_2);
		oldLp.topMargin = lh / 2;
		oldLp.leftMargin = lh;
		oldLp.rightMargin = lh;
		mOld.setLayoutParams(oldLp);
		addView(mOld);
		
		TextView newLabel = new TextView(context);
		newLabel.setId(ID_4);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, ID_3);
		lp2.topMargin = lh / 2;
		lp2.leftMargin = lh;
		lp2.rightMargin = lh;
		newLabel.setTextSize(size);
		newLabel.setTextColor(color);
		newLabel.setText("新密码：");
		newLabel.setLayoutParams(lp2);
		addView(newLabel);
		
		mNew = new SdkEditText(context);
		mNew.setId(ID_5);
		mNew.getEditText().setSingleLine(true);
		mNew.getEditText().setEllipsize(TextUtils.TruncateAt.END);
		mNew.getEditText().setTextSize(eSize);
		mNew.getEditText().setHintTextColor(hintColor);
		mNew.getEditText().setHint("密码（6-16位，字母、数字）");
		mNew.setPasswordType();
		mNew.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		mNew.setIcon(Util.getDrawableId(context, "dcn_password"));
		mNew.setMaxLength(16);
		RelativeLayout.LayoutParams newLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, eh);
		newLp.addRule(RelativeLayout.BELOW, ID_4);
		newLp.topMargin = lh / 2;
		newLp.leftMargin = lh;
		newLp.rightMargin = lh;
		mNew.setLayoutParams(newLp);
		addView(mNew);
		
		// The button gets no id because no other view is positioned relative to it.
		mButton = new Button(context);
		RelativeLayout.LayoutParams bLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, eh);
		bLp.addRule(RelativeLayout.BELOW, ID_5);
		bLp.topMargin = lh * 2;
		// Side margins of five units make the button narrower than the fields above it.
		bLp.leftMargin = lh * 5;
		bLp.rightMargin = lh * 5;
		mButton.setLayoutParams(bLp);
		mButton.setGravity(Gravity.CENTER);
		mButton.setText("确认修改");
		mButton.setTextSize(size);
		mButton.setTextColor(Color.WHITE);
		mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
		addView(mButton);
		
	}
	
	/**
	 * Passes the title bar's back action through to the caller.
	 */
	public void setOnBackListener(View.OnClickListener l) {
		mDetailTitle.setOnBackListener(l);
	}
	
	public String getOldPwd() {
		return mOld.getText();
	}
	
	public String getNewPwd() {
		return mNew.getText();
	}
	
	/**
	 * The same listener serves both the button and the done or unspecified editor action of the
	 * new-password field, so finishing input there submits the form. In that case the listener
	 * receives a null view, so it must not rely on its argument.
	 */
	public void setOnButtonListener(final View.OnClickListener l) {
		mButton.setOnClickListener(l);
		
		mNew.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					l.onClick(null);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	/**
	 * Clears both fields so that a form shown again starts empty.
	 */
	public void onShow() {
		mOld.setText("");
		mNew.setText("");
	}
	
	/**
	 * Hides the keyboard for both fields, since either one may hold focus.
	 */
	public void hideKeyboard() {
		mOld.hideKeyboard();
		mNew.hideKeyboard();
	}
}

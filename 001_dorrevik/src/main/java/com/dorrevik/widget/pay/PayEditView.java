/*
 * Builds the amount entry page: a prompt label, a money field of at most nine characters placed
 * below the label by id, and a confirm button pinned to the bottom. The button and the keyboard's
 * Done key both call one listener, and that listener reads the trimmed amount through getText. The
 * other pay pages also use addButton, so their bottom buttons share its size, position and style.
 */
package com.dorrevik.widget.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 输入金额（元）页面, for paying an open amount and for recharging.
 */
public class PayEditView extends RelativeLayout {
	/**
	 * View id used only inside this layout so that the field's BELOW rule can refer to the label;
	 * it must not clash with the id of another child of this layout.
	 */
	private static final int ID_TEXT = 1001;

	private SdkEditText mEdit;
	private Button mButton;

	public PayEditView(Context context) {
		super(context);
		int lh = Util.getInt(context, 20);
		TextView t = new TextView(context);
		t.setId(ID_TEXT);
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.topMargin = lh;
		t.setLayoutParams(tlp);
		t.setTextSize(Util.getTextSize(context, 22));
		t.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
		t.setText("请输入金额（元）：");
		addView(t);

		mEdit = new SdkEditText(context);
		mEdit.setMoneyType();
		mEdit.setMaxLength(9);
		mEdit.setHint("1元=100乐豆");
		mEdit.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		LayoutParams elp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getInt(context, 50));
		elp.addRule(BELOW, ID_TEXT);
		// The field sits half the label's top margin below the label.
		elp.topMargin = lh / 2;
		mEdit.setLayoutParams(elp);
		addView(mEdit);

		mButton = addButton(this, "确定");
	}

	/**
	 * The blue button at the bottom of the payment pages.
	 */
	static Button addButton(RelativeLayout parent, String text) {
		Context context = parent.getContext();
		Button b = new Button(context);
		LayoutParams lp = new LayoutParams(Util.getInt(context, 160), Util.getInt(context, 48));
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// The bottom margin is 10 less than what Util.getInt returns for 20.
		lp.bottomMargin = Util.getInt(context, 20) - 10;
		b.setLayoutParams(lp);
		b.setTextSize(Util.getTextSize(context, 22));
		b.setTextColor(Color.WHITE);
		b.setText(text);
		b.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
		parent.addView(b);
		return b;
	}

	public String getText() {
		// Leading and trailing spaces are removed, so an entry of only spaces reads as an empty
		// string.
		return mEdit.getText().trim();
	}

	public EditText getEditText() {
		return mEdit.getEditText();
	}

	/**
	 * The button and Done on the keyboard call l, the latter with a null view.
	 */
	public void setOnButtonClickListener(final OnClickListener l) {
		mButton.setOnClickListener(l);
		mEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers the Enter key when no specific action is set. Returning false
				// leaves the event unconsumed, so default handling still runs, such as closing the
				// keyboard on Done.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					l.onClick(null);
				}
				return false;
			}
		});
	}

	public void hideKeyboard() {
		mEdit.hideKeyboard();
	}
}

/*
 * Lays out a fixed square icon and a one-line text in a vertically centred row. The owner sets the
 * icon drawable with setIcon and reads or writes the text and its hint through getTextView.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * A security question shown as text beside an icon, sized like SdkEditText so that it lines up
 * with the answer field.
 */
public class BindQuestionText extends LinearLayout {

    private View mIcon;
    private TextView mText;

    public BindQuestionText(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // w, the Util.getInt value for 16, is the icon's side and also every gap: before the icon,
        // between the icon and the text, and after the text.
        int w = Util.getInt(context, 16);
        mIcon = new View(context);
        LayoutParams ilp = new LayoutParams(w, w);
        ilp.leftMargin = w;
        mIcon.setLayoutParams(ilp);
        addView(mIcon);
        mText = new TextView(context);
        // Width 0 with weight 1 lets the text take whatever width the icon and margins leave.
        // Together with single-line mode and end ellipsizing, a long question is cut with an
        // ellipsis instead of wrapping.
        LayoutParams tlp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        tlp.leftMargin = w;
        tlp.rightMargin = w;
        mText.setLayoutParams(tlp);
        mText.setSingleLine(true);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setTextSize(Util.getTextSize(context, 18));
        mText.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
        mText.setHintTextColor(Util.getColor(context, "dcn_hint"));
        addView(mText);
    }

    public void setIcon(int res) {
        mIcon.setBackgroundResource(res);
    }

    public TextView getTextView() {
        return mText;
    }
}

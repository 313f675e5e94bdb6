/*
 * Builds a footer row holding one button that fills the row inside margins. The footer supplies
 * the button's text through setText and its click handling through setOnButtonClickListener, both
 * of which are passed straight to the inner button.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * The button row of a list footer: one wide button whose text and listener the footer sets.
 */
public class LoadButtonItem extends LinearLayout {

    private Button mButton;

    public LoadButtonItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // m is the value Util.getInt returns for 10. The margins are twice m at the sides and half
        // of m above and below, so with m = 20 the button sits 40 in from each side and 10 from
        // the top and bottom.
        int m = Util.getInt(context, 10);
        mButton = new Button(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(m * 2, m / 2, m * 2, m / 2);
        mButton.setLayoutParams(lp);
        mButton.setTextSize(Util.getTextSize(context, 18));
        mButton.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
        mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_lh"));
        addView(mButton);
    }

    public void setText(String text) {
        mButton.setText(text);
    }

    public void setOnButtonClickListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }
}

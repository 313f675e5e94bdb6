/*
 * Builds a title bar as a RelativeLayout with four children: a white block, a decorative line
 * placed below it, a square back button over the block's left side, and a centered title text. The
 * block height and the back button's top margin both depend on Util.isProt(context). The title
 * text stretches from the block's top to the line's bottom and sits right of the back button, so
 * it is centered vertically across both views.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 自定义标题栏.
 * 
 */
public class SdkDetailTitle extends RelativeLayout {

    /**
     * These fixed ids let the RelativeLayout rules below refer to sibling views; they only need to
     * be distinct within this layout.
     */
    private static final int ID_TITLE = 1001;

    private static final int ID_LINE = 1002;

    private static final int ID_BACK = 1004;

    private TextView mText;

    private View mBackButton;

    public SdkDetailTitle(Context context) {
        super(context);

        int th;
        if (Util.isProt(context)) {
            th = Util.getInt(context, 66);
        } else {
            th = Util.getInt(context, 45);
        }

        View title = new View(context);
        title.setId(ID_TITLE);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, th);
        title.setLayoutParams(lp1);
        title.setBackgroundColor(Color.WHITE);
        addView(title);

        int lh = Util.getInt(context, 20);

        View line = new View(context);
        line.setId(ID_LINE);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, lh);
        lp2.addRule(RelativeLayout.BELOW, ID_TITLE);
        line.setLayoutParams(lp2);
        line.setBackgroundResource(Util.getDrawableId(context, "dcn_title_line"));
        addView(line);

        int bw = Util.getInt(context, 44);

        mBackButton = new View(context);
        mBackButton.setId(ID_BACK);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(bw, bw);
        // Chosen by the same check as the block height, giving 21 with a block height of 66 and 11
        // with 45.
        if (Util.isProt(context)) {
            lp3.topMargin = Util.getInt(context, 21);
        } else {
            lp3.topMargin = Util.getInt(context, 11);
        }
        lp3.leftMargin = Util.getInt(context, 20);
        mBackButton.setLayoutParams(lp3);
        mBackButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_back"));
        addView(mBackButton);

        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        lp4.addRule(RelativeLayout.ALIGN_TOP, ID_TITLE);
        lp4.addRule(RelativeLayout.ALIGN_BOTTOM, ID_LINE);
        lp4.addRule(RelativeLayout.RIGHT_OF, ID_BACK);
        mText.setLayoutParams(lp4);
        mText.setTextSize(Util.getTextSize(context, 24));
        mText.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
        addView(mText);
    }

    public void setTitle(String s) {
        mText.setText(s);
    }

    /**
     * The listener goes on the back button view only; taps elsewhere on the bar are not handled
     * here.
     */
    public void setOnBackListener(OnClickListener l) {
        mBackButton.setOnClickListener(l);
    }

}

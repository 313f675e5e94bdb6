/*
 * Shows one horizontally centred InfoTableItem for feedback, whose click the caller sets. It is
 * sized for the current orientation at construction and again by onPort or onLand.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * The "more" page: a feedback cell as wide as the account page's table.
 */
public class MoreView extends LinearLayout {

    private Context mContext;
    private InfoTableItem mFeedback;

    public MoreView(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mFeedback = new InfoTableItem(context);
        mFeedback.setTitle("意见反馈：欢迎提出您的意见和建议");
        mFeedback.setButtonText("> 我要反馈");
        addView(mFeedback);
        if (Util.isProt(context)) {
            onPort();
        } else {
            onLand();
        }
    }

    public void setOnButtonClickListener(OnClickListener l) {
        mFeedback.setOnClickListener(l);
    }

    public void onPort() {
        setItemWidth(208);
    }

    public void onLand() {
        setItemWidth(354);
    }

    private void setItemWidth(int w) {
        // 2w + 3 matches one InfoTableView row of two cells and three one-pixel lines, so this
        // single cell spans both table columns.
        LayoutParams lp = new LayoutParams(Util.getInt(mContext, w) * 2 + 3, Util.getInt(mContext, 80));
        lp.topMargin = Util.getInt(mContext, 10);
        mFeedback.setLayoutParams(lp);
    }
}

/*
 * Extends the SDK title bar with a square close button anchored at the right. Util's screen
 * scaling sets its size and margins. It stays hidden until setRightButtonVisible shows it, and its
 * click handler comes from setOnRightButtonListener.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.view.View;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * SdkDetailTitle with a close button at the right, placed like the back button at the left.
 * The close button starts hidden.
 */
public class SdkDetailTitleWithCloseButton extends SdkDetailTitle {

    private View mRightButton;

    public SdkDetailTitleWithCloseButton(Context context) {
        super(context);
        // 44 design units scaled to this screen give both the width and the height; for example,
        // 88 px on a screen whose short side is 920 px.
        int bw = Util.getInt(context, 44);
        mRightButton = new View(context);
        LayoutParams lp = new LayoutParams(bw, bw);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // The top margin is 21 design units in portrait and 11 otherwise.
        lp.topMargin = Util.getInt(context, Util.isProt(context) ? 21 : 11);
        lp.rightMargin = Util.getInt(context, 20);
        mRightButton.setLayoutParams(lp);
        mRightButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_close"));
        mRightButton.setVisibility(GONE);
        addView(mRightButton);
    }

    public void setRightButtonVisible(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setOnRightButtonListener(OnClickListener l) {
        mRightButton.setOnClickListener(l);
    }
}

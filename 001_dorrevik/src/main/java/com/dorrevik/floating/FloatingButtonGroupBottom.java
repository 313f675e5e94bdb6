/*
 * A horizontal row of two plain FloatingButton items, centred vertically and built in the
 * constructor. The getters hand them to the owning menu, which sets their icons, captions and
 * click listeners.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * 含两个Button的LinearLayout.
 */
public class FloatingButtonGroupBottom extends LinearLayout {
    private static final String TAG = FloatingButtonGroupBottom.class.getSimpleName();

    private Context mContext;

    private FloatingButton mLeftButton;
    private FloatingButton mRightButton;

    public FloatingButtonGroupBottom(Context context) {
        super(context);
        mContext = context;
        addViews();
    }

    private void addViews() {
        setOrientation(HORIZONTAL);
        
        /**3个图标等宽等高，判断3个图标的宽高*/
        int width = Util.getInt(mContext, 130);
        int height = width;
        
        mLeftButton = new FloatingButton(mContext);
        LayoutParams left_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the left item has a margin, so this right margin is the whole gap between the two
        // items, and neither item has an outer margin.
        left_lp.rightMargin = Util.getInt(mContext, 80);
        left_lp.gravity = Gravity.CENTER_VERTICAL;
        mLeftButton.setLayoutParams(left_lp);
        addView(mLeftButton);
        
        mRightButton = new FloatingButton(mContext);
        LayoutParams right_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right_lp.gravity = Gravity.CENTER_VERTICAL;
        mRightButton.setLayoutParams(right_lp);
        addView(mRightButton);
        
    }

    public FloatingButton getLeftButton() {
        return mLeftButton;
    }

    public FloatingButton getRightButton() {
        return mRightButton;
    }


}

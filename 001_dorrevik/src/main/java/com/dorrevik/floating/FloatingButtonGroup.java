/*
 * A horizontal row of two menu items: a FloatingButtonMsg on the left, which can show a
 * message-count badge, and a plain FloatingButton on the right. Both are built in the constructor
 * and centred vertically. The getters expose them so the owning menu can set icons, captions and
 * listeners on each.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * 含两个Button的LinearLayout.
 */
public class FloatingButtonGroup extends LinearLayout {
    private static final String TAG = FloatingButtonGroup.class.getSimpleName();

    private Context mContext;

    private FloatingButtonMsg mLeftButton;
    private FloatingButton mRightButton;

    public FloatingButtonGroup(Context context) {
        super(context);
        mContext = context;
        addViews();
    }

    private void addViews() {
        setOrientation(HORIZONTAL);
        
        /**3个图标等宽等高，判断3个图标的宽高*/
        int width = Util.getInt(mContext, 130);
        int height = width;
        
        mLeftButton = new FloatingButtonMsg(mContext);
        LayoutParams left_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The large right margin on the left item sets the gap between the two items. The right
        // item adds only a small margin on the far side. Both items get the same small bottom
        // margin, so they stay level.
        left_lp.rightMargin = Util.getInt(mContext, 200);
        left_lp.leftMargin = Util.getInt(mContext, 10);
        left_lp.bottomMargin = Util.getInt(mContext, 9);
        left_lp.gravity = Gravity.CENTER_VERTICAL;
        mLeftButton.setLayoutParams(left_lp);
        addView(mLeftButton);
        
        mRightButton = new FloatingButton(mContext);
        LayoutParams right_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right_lp.gravity = Gravity.CENTER_VERTICAL;
        right_lp.bottomMargin = Util.getInt(mContext, 9);
        right_lp.rightMargin = Util.getInt(mContext, 10);
        mRightButton.setLayoutParams(right_lp);
        addView(mRightButton);
        
    }

    public FloatingButtonMsg getLeftButton() {
        return mLeftButton;
    }

    public FloatingButton getRightButton() {
        return mRightButton;
    }


}

/*
 * A RelativeLayout holding a square Button with a white caption TextView centred beneath it. The
 * constructor builds both children. Callers then set the button background and the caption text,
 * and fetch the Button to attach click handling.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 悬浮按钮.
 */
public class FloatingButton extends RelativeLayout {
    private static final String TAG = FloatingButton.class.getSimpleName();
    private Context mContext;
    /**加入到悬浮菜单View里的按钮*/
    private Button mButton;
    /**button下面的文字描述*/
    private TextView mTextView;

    public FloatingButton(Context context) {
        super(context);
        mContext = context;
        addViews();
    }

    private void addViews() {
        // The caption is placed with a BELOW rule that points at this id, so the Button must carry
        // it. RelativeLayout resolves such rules only among its own children, so another layout
        // reusing the same number does not clash.
        int id = 1006; // mButton的id
        /**3个图标等宽等高，判断3个图标的宽高*/
        int width = Util.getInt(mContext, 80);
        mButton = new Button(mContext);
        mButton.setId(id);
        LayoutParams lp_imageview = new LayoutParams(width, width);
        lp_imageview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mButton.setLayoutParams(lp_imageview);
        addView(mButton);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(Util.getColor(mContext, "dcn_white"));
        mTextView.setTextSize(Util.getTextSize(mContext, 20));
        LayoutParams lp_textview = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_textview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_textview.addRule(RelativeLayout.BELOW, id);
        mTextView.setLayoutParams(lp_textview);
        addView(mTextView);
    }
    public void setImageResources(int resId) {
        mButton.setBackgroundResource(resId);
    }
    public void setText(String text) {
        mTextView.setText(text);
    }

    public Button getButton() {
        return mButton;
    }

}

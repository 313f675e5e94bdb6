/*
 * Builds a checkbox row from a plain View used as the box icon, followed by a single-line label.
 * The checked flag decides which of two drawable resources backs the icon, and refreshIcon
 * reapplies it whenever the flag or the resources change. A click on the row only passes the
 * current flag to the OnCheckListener and does not change it. The state changes only through the
 * constructor and setChecked.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

public class SdkCheckbox extends LinearLayout {

    public interface OnCheckListener {
        void onCheck(boolean isChecked);
    }

    private Context mContext;

    private OnCheckListener mOnCheckLinstener;

    private View mIcon;

    private TextView mTextView;

    private boolean mIsChecked;

    private int mCheckedRes;

    private int mUnCheckedRes;

    /**
     * Evaluated before the constructor body, using getContext() from the super call. It sizes the
     * square icon, and half of it is the left margin of both the icon and the label.
     */
    private int mWidth = Util.getInt(getContext(), 16);

    public SdkCheckbox(Context context, boolean defaultChecked) {
        super(context);
        mContext = context;
        mIsChecked = defaultChecked;
        setGravity(Gravity.CENTER_VERTICAL);
        initIcon();
        initTextView();
        refreshIcon();
        // Reports the flag as it stands at click time; with no listener set, the click has no
        // effect.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnCheckLinstener != null) {
                    mOnCheckLinstener.onCheck(mIsChecked);
                }
            }
        });
    }

    private void initIcon() {
        mCheckedRes = Util.getDrawableId(mContext, "dcn_login_checkbox_choosed");
        mUnCheckedRes = Util.getDrawableId(mContext, "dcn_login_checkbox");
        mIcon = new View(mContext);
        LayoutParams iconLP = new LayoutParams(mWidth, mWidth);
        iconLP.leftMargin = mWidth / 2;
        mIcon.setLayoutParams(iconLP);
        addView(mIcon);
    }

    private void initTextView() {
        mTextView = new TextView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(lp);
        lp.leftMargin = mWidth / 2;
        mTextView.setTextColor(Util.getColor(mContext, "dcn_title_button_choosed"));
        mTextView.setTextSize(Util.getTextSize(mContext, 18));
        mTextView.setSingleLine(true);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTextView);
    }

    private void refreshIcon() {
        if (mIsChecked) {
            mIcon.setBackgroundResource(mCheckedRes);
        } else {
            mIcon.setBackgroundResource(mUnCheckedRes);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
        refreshIcon();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextSize(int size) {
        mTextView.setTextSize(size);
    }

    public void setOnCheckListener(OnCheckListener l) {
        mOnCheckLinstener = l;
    }

    /**
     * Replaces the default drawables found by name in initIcon and redraws the icon at once with
     * the current state.
     */
    public void setResource(int checkRes, int unCheckRes) {
        mCheckedRes = checkRes;
        mUnCheckedRes = unCheckRes;
        refreshIcon();
    }

}

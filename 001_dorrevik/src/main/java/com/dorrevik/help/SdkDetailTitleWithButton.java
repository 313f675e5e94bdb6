/*
 * Extends the SDK title bar with a visible text button at the right labelled 帮助. Its size and
 * margins are scaled through Util to the screen's shorter side, and the caller attaches the click
 * action and may hide the button.
 */
package com.dorrevik.help;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * 带右侧"帮助"按钮的标题栏.
 */
public class SdkDetailTitleWithButton extends SdkDetailTitle {

    private Button mRightButton;

    public SdkDetailTitleWithButton(Context context) {
        super(context);
        mRightButton = new Button(context);
        // 80 by 44 design units; for example, 160 by 88 px on a screen whose short side is 920 px.
        LayoutParams lp = new LayoutParams(Util.getInt(context, 80), Util.getInt(context, 44));
        lp.addRule(ALIGN_PARENT_RIGHT);
        // Lines up with the back button of the title.
        lp.topMargin = Util.getInt(context, Util.isProt(context) ? 21 : 11);
        lp.rightMargin = Util.getInt(context, 20);
        mRightButton.setLayoutParams(lp);
        mRightButton.setText("帮助");
        // getTextSize returns sp, and setTextSize treats its argument as sp, so the text lands on
        // the scaled pixel size.
        mRightButton.setTextSize(Util.getTextSize(context, 20));
        mRightButton.setTextColor(Color.WHITE);
        mRightButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
        addView(mRightButton);
    }

    public void setOnRightButtonListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setRightButtonVisible(int visibility) {
        mRightButton.setVisibility(visibility);
    }
}

/*
 * Shows a title above a GetbackChoose panel that offers the bound phone or the security question
 * as the way to verify. The caller fills the panel with setPhone and setQuestion and picks the
 * title with showPayPwd, showPhone or showQusetion, each of which also resets the choice to phone.
 * The caller reads isPhone when 下一步 is tapped.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;
import com.dorrevik.widget.login.GetbackChoose;

/**
 * Chooses how to prove the account before a change: by the bound phone or by the security
 * question. The choice itself is GetbackChoose, whose 上一步 goes back like the title's button.
 */
public class ChooseView extends RelativeLayout {

    private SdkDetailTitle mDetailTitle;
    private GetbackChoose mChoose;

    public ChooseView(Context context) {
        super(context);
        final int ID_1 = 1001;
        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setId(ID_1);
        mDetailTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mDetailTitle);

        mChoose = new GetbackChoose(context);
        // Width and height come from Util.getInt for 460 and 250, and 10 is subtracted from the
        // height after that call, so the subtraction is in Util.getInt's unit.
        LayoutParams lp = new LayoutParams(Util.getInt(context, 460), Util.getInt(context, 250) - 10);
        lp.addRule(BELOW, ID_1);
        lp.addRule(CENTER_HORIZONTAL);
        mChoose.setLayoutParams(lp);
        mChoose.setResource(Util.getDrawableId(context, "dcn_get_back_choosed"),
                Util.getDrawableId(context, "dcn_get_back_unchoosed"));
        // its heading speaks of finding the password back; here it asks for the way to verify
        for (int i = 0; i < mChoose.getChildCount(); i++) {
            View child = mChoose.getChildAt(i);
            // Buttons are TextView subclasses, so they are excluded; every other direct TextView
            // child of the panel gets the new heading, not just the first one.
            if (child instanceof TextView && !(child instanceof Button)) {
                ((TextView) child).setText("请选择验证方式");
            }
        }
        addView(mChoose);
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
        mChoose.getLeftButton().setOnClickListener(l);
    }

    /** Listens to 下一步. */
    public void setOnButtonListener(OnClickListener l) {
        mChoose.getRightButton().setOnClickListener(l);
    }

    public boolean isPhone() {
        return mChoose.isPhoneChecked();
    }

    public void setPhone(String phone) {
        mChoose.setPhone(phone);
    }

    public void setQuestion(String question) {
        mChoose.setQuestion(question);
    }

    public void showPayPwd() {
        show("  修改支付密码");
    }

    public void showPhone() {
        show("  更换手机");
    }

    public void showQusetion() {
        show("  修改密保");
    }

    /** Sets the title and starts with the phone chosen. */
    private void show(String title) {
        mDetailTitle.setTitle(title);
        // Choosing phone on every show means a choice left from an earlier visit never carries
        // over, so isPhone returns true until the user switches.
        mChoose.setCheckPhone(true);
    }
}

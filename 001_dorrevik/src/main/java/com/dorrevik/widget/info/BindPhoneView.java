/*
 * Stacks a title, a label, the phone-and-code fields of ProvingPhoneEdits, a remark and a confirm
 * button in a RelativeLayout, each placed below the previous one by id. The caller picks the
 * wording with showBind, showChange or one of the show...Proving methods, all of which go through
 * show and also empty both fields. The caller then reads getPhone and getCode when the button is
 * tapped. Listeners for back, for sending the code and for confirming, as well as setProvingAble,
 * are forwarded to the inner views.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * Phone and SMS code entry (ProvingPhoneEdits) for binding a phone, binding a new one, or proving
 * the bound one before a change; the show methods set the wording and clear the fields.
 */
public class BindPhoneView extends RelativeLayout {

    private SdkDetailTitle mDetailTitle;
    private TextView mLabel;
    private ProvingPhoneEdits mEdits;
    private TextView mRemark;
    private Button mButton;

    public BindPhoneView(Context context) {
        super(context);
        // The ids only need to be unique among this layout's children, because RelativeLayout
        // resolves BELOW rules against sibling ids; a repeated id would anchor a row to the wrong
        // view.
        final int ID_1 = 1001;
        final int ID_2 = 1002;
        final int ID_3 = 1003;
        final int ID_4 = 1004;
        // lh, the Util.getInt value for 20, is the spacing unit: rows get half of it on top and
        // all of it at the sides, while the button gets twice it on top and five times it at each
        // side.
        int lh = Util.getInt(context, 20);
        int size = Util.getTextSize(context, 20);
        int color = Util.getColor(context, "dcn_title_button_choosed");

        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setId(ID_1);
        mDetailTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mDetailTitle);

        mLabel = new TextView(context);
        mLabel.setId(ID_2);
        mLabel.setLayoutParams(rowParams(LayoutParams.MATCH_PARENT, ID_1, lh));
        mLabel.setTextSize(size);
        mLabel.setTextColor(color);
        addView(mLabel);

        mEdits = new ProvingPhoneEdits(context);
        mEdits.setId(ID_3);
        LayoutParams elp = rowParams(LayoutParams.WRAP_CONTENT, ID_2, lh);
        elp.addRule(CENTER_HORIZONTAL);
        mEdits.setLayoutParams(elp);
        addView(mEdits);

        mRemark = new TextView(context);
        mRemark.setId(ID_4);
        mRemark.setLayoutParams(rowParams(LayoutParams.MATCH_PARENT, ID_3, lh));
        mRemark.setTextSize(Util.getTextSize(context, 16));
        mRemark.setTextColor(color);
        addView(mRemark);

        mButton = new Button(context);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getInt(context, 50));
        // The button is anchored below the remark, which is why the remark is the last view that
        // needs an id.
        blp.addRule(BELOW, ID_4);
        blp.topMargin = lh * 2;
        blp.leftMargin = lh * 5;
        blp.rightMargin = lh * 5;
        mButton.setLayoutParams(blp);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextSize(size);
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
        addView(mButton);
    }

    /**
     * Shared placing for the label, fields and remark: width w, wrap-content height, below the
     * sibling with id below, lh / 2 on top (integer division, so both 20 and 21 give 10) and lh at
     * each side.
     */
    private LayoutParams rowParams(int w, int below, int lh) {
        LayoutParams lp = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, below);
        lp.topMargin = lh / 2;
        lp.leftMargin = lh;
        lp.rightMargin = lh;
        return lp;
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
    }

    /** Sends the code to the typed phone. */
    public void setProvingListener(OnClickListener l) {
        mEdits.setProvingListener(l);
    }

    public void setProvingAble(boolean able) {
        mEdits.setProvingAble(able);
    }

    public void setOnButtonListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    public EditText getPhoneEditText() {
        return mEdits.getPhoneEditText();
    }

    public String getPhone() {
        return mEdits.getPhone();
    }

    public String getCode() {
        return mEdits.getCode();
    }

    public void hideKeyboard() {
        mEdits.hideAllKeyboard();
    }

    public void showBind() {
        show("  绑定手机", "请输入要绑定的手机号码：", "注：绑定手机后，可以用手机找回密码、修改支付密码和密保。", "确认绑定");
    }

    public void showChange() {
        show("  更换手机", "请输入新的手机号码：", "注：新手机号码绑定后，原手机号码不再绑定此账号。", "确认换绑");
    }

    public void showPayPwdProving() {
        showProving("修改支付密码");
    }

    public void showPhoneProving() {
        showProving("绑定新手机号码");
    }

    public void showQuestionProving() {
        showProving("换绑新密保问题");
    }

    /**
     * The remark is built from next, so showPayPwdProving yields 注：验证绑定手机后可修改支付密码。
     */
    private void showProving(String next) {
        show("  验证手机", "请输入已绑定的手机号码：", "注：验证绑定手机后可" + next + "。", "确认验证");
    }

    /**
     * Both fields are cleared on every show, so a page reopened for a different purpose never
     * keeps a phone or code typed before.
     */
    private void show(String title, String label, String remark, String button) {
        mDetailTitle.setTitle(title);
        mLabel.setText(label);
        mRemark.setText(remark);
        mButton.setText(button);
        mEdits.getPhoneEditText().setText("");
        mEdits.getCodeEditText().setText("");
    }
}

/*
 * Lays out a title, a multi-line text box and a send button in a RelativeLayout. The caller wires
 * back and send and calls onShow to empty the box each time the page is shown. On send it reads
 * the trimmed text with getFreedbackText and calls hideKeyboard to drop the soft keyboard.
 * mContext is kept so that hideKeyboard can reach the input method service.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * The feedback page: a text box of up to 200 characters and a send button.
 */
public class FeedbackView extends RelativeLayout {

    private Context mContext;
    private SdkDetailTitle mDetailTitle;
    private EditText mEdit;
    private Button mButton;

    public FeedbackView(Context context) {
        super(context);
        mContext = context;
        final int ID_1 = 1001;
        final int ID_2 = 1002;
        int lh = Util.getInt(context, 20);

        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setId(ID_1);
        mDetailTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mDetailTitle.setTitle("  意见反馈");
        addView(mDetailTitle);

        mEdit = new EditText(context);
        mEdit.setId(ID_2);
        LayoutParams elp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getInt(context, 160));
        elp.addRule(BELOW, ID_1);
        elp.topMargin = lh / 2;
        elp.leftMargin = lh;
        elp.rightMargin = lh;
        mEdit.setLayoutParams(elp);
        // Top-left gravity starts the text in the box's upper corner rather than centred
        // vertically, as a multi-line box needs.
        mEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        mEdit.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
        mEdit.setPadding(lh / 2, lh / 2, lh / 2, lh / 2);
        mEdit.setTextSize(Util.getTextSize(context, 18));
        mEdit.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
        mEdit.setHintTextColor(Util.getColor(context, "dcn_hint"));
        mEdit.setHint("请输入您的意见或建议（200字以内）");
        // LengthFilter caps the text at 200 characters whether it is typed or pasted; setFilters
        // replaces the box's filter array with this one.
        mEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        addView(mEdit);

        mButton = new Button(context);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.getInt(context, 50));
        blp.addRule(BELOW, ID_2);
        blp.topMargin = lh;
        blp.leftMargin = lh * 5;
        blp.rightMargin = lh * 5;
        mButton.setLayoutParams(blp);
        mButton.setText("发送");
        mButton.setTextSize(Util.getTextSize(context, 20));
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
        addView(mButton);
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
    }

    public void setOnSendListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    /** The typed text without leading and trailing blanks. */
    public String getFreedbackText() {
        // Trimming makes a box holding only spaces or newlines return an empty string, while the
        // 200-character cap still counts the untrimmed text.
        return mEdit.getText().toString().trim();
    }

    /** Starts with an empty box. */
    public void onShow() {
        mEdit.setText("");
    }

    public void hideKeyboard() {
        // The edit box's window token identifies the window whose soft keyboard is hidden; flags 0
        // asks for it to be hidden without conditions.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }
}

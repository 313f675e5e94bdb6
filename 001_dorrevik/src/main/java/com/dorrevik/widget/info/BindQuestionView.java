/*
 * Builds the security-question page as a RelativeLayout whose rows are chained by BELOW rules:
 * title, label, question box, label, answer field, remark and confirm button. Tapping the question
 * box toggles a hidden list of the six fixed questions, and tapping an entry writes it into the
 * box and hides the list again. showBind and showChange set the wording and reset the box, the
 * answer and the list. The caller reads getQuestin and getAnswer when the button is tapped.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;
import com.dorrevik.widget.base.SdkEditText;

/**
 * Binds or changes the security question: the question is picked from a drop-down list that a
 * tap on the question box opens, the answer is typed.
 */
public class BindQuestionView extends RelativeLayout {

    /**
     * The picked question is returned as its text, so the exact wording here is what getQuestin
     * hands to the caller.
     */
    private static final String[] QUESTIONS = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？",
            "您的出生地是？", "您小学班主任的名字是？", "您最喜欢的一本书是？" };

    private SdkDetailTitle mDetailTitle;
    private BindQuestionText mQuestionView;
    private LinearLayout mListView;
    private SdkEditText mAnswer;
    private Button mButton;

    public BindQuestionView(Context context) {
        super(context);
        final int ID_1 = 1001;
        final int ID_2 = 1002;
        final int ID_3 = 1003;
        final int ID_4 = 1004;
        final int ID_5 = 1005;
        final int ID_6 = 1006;
        int lh = Util.getInt(context, 20);
        int size = Util.getTextSize(context, 20);
        int color = Util.getColor(context, "dcn_title_button_choosed");
        // eh, the Util.getInt value for 50, is the height of the question box, the answer field,
        // the button and each list entry.
        int eh = Util.getInt(context, 50);

        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setId(ID_1);
        mDetailTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mDetailTitle);

        addLabel(context, "密保问题：", ID_2, ID_1, lh, size, color);

        mQuestionView = new BindQuestionText(context);
        mQuestionView.setId(ID_3);
        mQuestionView.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
        mQuestionView.setIcon(Util.getDrawableId(context, "dcn_question"));
        mQuestionView.getTextView().setHint("点击选择密保问题");
        mQuestionView.setLayoutParams(rowParams(eh, ID_2, lh));
        mQuestionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible list becomes GONE and a hidden one VISIBLE, so a second tap on the box
                // closes the list without picking anything.
                mListView.setVisibility(mListView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(mQuestionView);

        addLabel(context, "密保答案：", ID_4, ID_3, lh, size, color);

        mAnswer = new SdkEditText(context);
        mAnswer.setId(ID_5);
        mAnswer.setHint("答案（3-16位）");
        // setMaxLength(16) matches the upper bound in the hint; the lower bound of 3 is not
        // applied anywhere in this class.
        mAnswer.setMaxLength(16);
        mAnswer.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
        mAnswer.setIcon(Util.getDrawableId(context, "dcn_anwser"));
        mAnswer.setLayoutParams(rowParams(eh, ID_4, lh));
        addView(mAnswer);

        // The remark keeps the id ID_6 given by addLabel, and the button reads it back through
        // remark.getId() to sit below it.
        TextView remark = addLabel(context, "注：密保问题可用于找回密码、修改支付密码和更换手机号码。", ID_6, ID_5, lh,
                Util.getTextSize(context, 16), color);

        mButton = new Button(context);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, eh);
        blp.addRule(BELOW, remark.getId());
        blp.topMargin = lh * 2;
        blp.leftMargin = lh * 5;
        blp.rightMargin = lh * 5;
        mButton.setLayoutParams(blp);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextSize(size);
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundResource(Util.getDrawableId(context, "dcn_select_login_button_blue"));
        addView(mButton);

        // added last, so the open list lies over the rows below the question box
        mListView = new LinearLayout(context);
        mListView.setOrientation(LinearLayout.VERTICAL);
        mListView.setBackgroundColor(Color.WHITE);
        LayoutParams llp = rowParams(LayoutParams.WRAP_CONTENT, ID_3, lh);
        // rowParams places the list directly below the question box; zeroing topMargin afterwards
        // removes the lh / 2 gap, so the list touches the box.
        llp.topMargin = 0;
        mListView.setLayoutParams(llp);
        mListView.setVisibility(GONE);
        // q is final, so each entry's listener captures its own question; a tap fills the box with
        // it and closes the list.
        for (final String q : QUESTIONS) {
            TextView item = new TextView(context);
            item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, eh));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(lh, 0, lh, 0);
            item.setTextSize(Util.getTextSize(context, 18));
            item.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
            item.setText(q);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestionView.getTextView().setText(q);
                    hideListView();
                }
            });
            mListView.addView(item);
        }
        addView(mListView);
    }

    /**
     * Always full width with height h, below the sibling with id below, with lh / 2 on top and lh
     * at each side.
     */
    private LayoutParams rowParams(int h, int below, int lh) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        lp.addRule(BELOW, below);
        lp.topMargin = lh / 2;
        lp.leftMargin = lh;
        lp.rightMargin = lh;
        return lp;
    }

    /**
     * Adds a full-width text row with the given id below the sibling with id below, and returns it
     * so later rows can anchor to it.
     */
    private TextView addLabel(Context context, String text, int id, int below, int lh, int size, int color) {
        TextView t = new TextView(context);
        t.setId(id);
        t.setLayoutParams(rowParams(LayoutParams.WRAP_CONTENT, below, lh));
        t.setTextSize(size);
        t.setTextColor(color);
        t.setText(text);
        addView(t);
        return t;
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
    }

    public void setOnButtonListener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    public String getQuestin() {
        return mQuestionView.getTextView().getText().toString();
    }

    public String getAnswer() {
        return mAnswer.getText();
    }

    /**
     * Called by show and by every list entry after a pick, so the list is closed whenever the page
     * is reset or a question is chosen.
     */
    public void hideListView() {
        mListView.setVisibility(GONE);
    }

    public void hideKeyboard() {
        mAnswer.hideKeyboard();
    }

    public void showBind() {
        show("  绑定密保", "确认绑定");
    }

    public void showChange() {
        show("  修改密保", "确认修改");
    }

    /** Sets the wording and starts with no question picked and no answer. */
    private void show(String title, String button) {
        mDetailTitle.setTitle(title);
        mButton.setText(button);
        // Emptying the text brings back the hint 点击选择密保问题, and getQuestin returns an empty string
        // until a question is picked.
        mQuestionView.getTextView().setText("");
        mAnswer.setText("");
        hideListView();
    }
}

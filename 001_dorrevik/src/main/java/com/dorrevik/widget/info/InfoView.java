/*
 * Lays out an account panel in code: a title block with avatar, user name, id, balance, last-login
 * time, a status label and a pay button, then a table view below it and a loading footer. onPort
 * or onLand must run before the title block and several labels get their final layout params,
 * because those params are only applied there. showLoading, showRetry and showInfo switch between
 * the footer and the content: the first two hide the title block and table, and showInfo brings
 * them back. Text setters add fixed prefixes or brackets to the raw values.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.LoadFootItem;

public class InfoView extends RelativeLayout {

    private InfoTableView mInfoTableView;
    /**
     * Ids are resolved only among siblings in the same RelativeLayout, so reusing 1001 in
     * InfoTitleButton does not clash.
     */
    private static final int ID_ICON = 1001;
    private static final int ID_TEXT_USER = 1002;
    private static final int ID_TEXT_ID = 1003;
    private static final int ID_TEXT_TIME = 1004;
    private static final int ID_TEXT_TAG = 1005;
    private static final int ID_IMAGE_PAY = 1006;
    private static final int ID_TITILE = 2001;
    private static final int ID_TABLE = 2002;
    private static final int ID_TEXT_BALANCE = 2003;

    private ImageView mIcon;
    private TextView mTextUser;
    private TextView mTextId;
    private TextView mTextTime;
    private TextView mTextTag;
    private TextView mTextBalance;
    private Context mContext;
    private RelativeLayout mRelativeLayout;
    private LinearLayout mIconGroup;
    /**
     * Built in initIcon but applied to the title block only in onPort/onLand, where its width is
     * set.
     */
    private LayoutParams mInfoTitleLP;
    private LayoutParams mInfoTableLP;
    private LoadFootItem mFootItem;
    private RelativeLayout mPayButton;

    public InfoView(Context context) {
        super(context);
        mContext = context;
        // Order matters. initTextView adds views to the title block created in initIcon, and rules
        // refer to ID_ICON. The footer is added last, so it draws over the others.
        initTable();
        initIcon();
        initTextView();
        initFootItem();
    }

    private void initIcon() {
        mRelativeLayout = new RelativeLayout(mContext);
        mRelativeLayout.setId(ID_TITILE);
        mInfoTitleLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mInfoTitleLP.addRule(CENTER_HORIZONTAL);
        mInfoTitleLP.topMargin = Util.getInt(mContext, 10);
        addView(mRelativeLayout);

        final int w = Util.getInt(mContext, 90);
        mIconGroup = new LinearLayout(mContext);
        mIconGroup.setId(ID_ICON);
        // Fixed square frame with a background drawable. The 72-unit avatar is centred inside it
        // by the group's gravity.
        final LayoutParams iconBgLp = new LayoutParams(w, w);
        mIconGroup.setLayoutParams(iconBgLp);
        mIconGroup.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_icon_bg"));
        mIconGroup.setGravity(Gravity.CENTER);
        mRelativeLayout.addView(mIconGroup);
        final int iw = Util.getInt(mContext, 72);
        mIcon = new ImageView(mContext);
        final LayoutParams lp = new LayoutParams(iw, iw);
        mIcon.setLayoutParams(lp);
        mIconGroup.addView(mIcon);
        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void initTextView() {
        mTextUser = new TextView(mContext);
        mTextId = new TextView(mContext);
        mTextTag = new TextView(mContext);
        mTextTime = new TextView(mContext);
        mPayButton = new RelativeLayout(mContext);
        int width = Util.getInt(mContext, 70);
        int height = Util.getInt(mContext, 50);
        TextView textView = new TextView(mContext);
        // The centring rule is added after setLayoutParams. It still applies because the same
        // params object is read at layout time.
        LayoutParams lp = new LayoutParams(width, height);
        textView.setLayoutParams(lp);
        textView.setText("充 值");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(Util.getTextSize(mContext, 18));
        textView.setTextColor(Util.getColor(mContext, "dcn_white"));
        lp.addRule(CENTER_IN_PARENT);
        int padding = Util.getInt(mContext, 3);
        // Padding around the 70x50 label makes the button 6 units larger than the label in each
        // direction, so the selector background shows around the text.
        mPayButton.setPadding(padding, padding, padding, padding);
        mPayButton.addView(textView);
        
        mTextBalance = new TextView(mContext);
        mRelativeLayout.addView(mTextUser);
        mRelativeLayout.addView(mTextId);
        mRelativeLayout.addView(mTextTag);
        mRelativeLayout.addView(mTextTime);
        mRelativeLayout.addView(mTextBalance);
        // Ids are set before layout so the later BELOW/RIGHT_OF/ALIGN_LEFT rules can find these
        // siblings.
        mTextUser.setId(ID_TEXT_USER);
        mTextId.setId(ID_TEXT_ID);
        mTextTag.setId(ID_TEXT_TAG);
        mTextTime.setId(ID_TEXT_TIME);
        mPayButton.setId(ID_IMAGE_PAY);
        mTextBalance.setId(ID_TEXT_BALANCE);
        
        LayoutParams paylp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned to the title block's right edge, so its position depends on the width
        // onPort/onLand gives the block.
        paylp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paylp.topMargin = Util.getInt(mContext, 20);
        mPayButton
                .setBackgroundResource(Util.getDrawableId(mContext,
                        "dcn_pay_btn_selector"));
        mPayButton.setLayoutParams(paylp);
        mRelativeLayout.addView(mPayButton);
        
        LayoutParams userlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The name starts beside the avatar, aligned with its top. Balance and time align their
        // left edge to the name, forming one text column.
        userlp.addRule(ALIGN_TOP, ID_ICON);
        userlp.addRule(RIGHT_OF, ID_ICON);
        userlp.leftMargin = Util.getInt(mContext, 10);
        userlp.topMargin = Util.getInt(mContext, 4);
        mTextUser.setLayoutParams(userlp);
        mTextUser.setTextSize(Util.getTextSize(mContext, 20));
        mTextUser.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));

        // Only style is set here. Its position to the right of the name comes from onPort/onLand.
        mTextId.setTextSize(Util.getTextSize(mContext, 20));
        mTextId.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));
        
        mTextBalance.setTextSize(Util.getTextSize(mContext, 20));
        mTextBalance.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));

        mTextTime.setTextSize(Util.getTextSize(mContext, 16));
        mTextTime.setTextColor(Util.getColor(mContext, "dcn_info_text"));

        mTextTag.setTextSize(Util.getTextSize(mContext, 20));
        mTextTag.setTextColor(Util.getColor(mContext,
                "dcn_title_button_unchoosed"));
        mTextTag.setText("您的账户现状：");
        
        LayoutParams balancelp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Chain: name, then id to its right, then balance below the id, then time below the
        // balance. Changing one anchor moves everything after it.
        balancelp.addRule(BELOW, ID_TEXT_ID);
        balancelp.addRule(ALIGN_LEFT, ID_TEXT_USER);
        balancelp.topMargin = Util.getInt(mContext, 5);
        mTextBalance.setLayoutParams(balancelp);
        
        LayoutParams timelp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        timelp.addRule(BELOW, ID_TEXT_BALANCE);
        timelp.addRule(ALIGN_LEFT, ID_TEXT_USER);
        timelp.topMargin = Util.getInt(mContext, 5);
        mTextTime.setLayoutParams(timelp);

    }

    private void initTable() {
        mInfoTableView = new InfoTableView(mContext);
        mInfoTableView.setId(ID_TABLE);
        mInfoTableView.setVisibility(View.GONE);
        // Starts GONE. It is placed below the title block, and showInfo reveals it.
        mInfoTableLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mInfoTableLP.addRule(BELOW, ID_TITILE);
        mInfoTableLP.addRule(CENTER_HORIZONTAL);
        mInfoTableView.setLayoutParams(mInfoTableLP);

        addView(mInfoTableView);
    }

    private void initFootItem() {
        mFootItem = new LoadFootItem(mContext);
        mFootItem.setVisibility(GONE);
        // Fixed-height, full-width footer with no placement rules, so it sits at the top of this
        // view. It is hidden until showLoading or showRetry.
        final int h = Util.getInt(mContext, 60);
        final LayoutParams blp = new LayoutParams(
                LayoutParams.MATCH_PARENT, h);
        mFootItem.setLayoutParams(blp);
        addView(mFootItem);
    }

    /**
     * Sets the title block to twice the 208-unit width plus 3. For example, if Util.getInt
     * returned 300, the width would be 603. It also fixes the id and tag positions, then lets the
     * table lay itself out for portrait.
     */
    public void onPort() {
        final int w = Util.getInt(mContext, 208);
        // The +3 is part of the width formula and is kept the same in onLand.
        mInfoTitleLP.width = w * 2 + 3;
        mRelativeLayout.setLayoutParams(mInfoTitleLP);

        LayoutParams idlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        idlp.addRule(RIGHT_OF, ID_TEXT_USER);
        idlp.addRule(ALIGN_TOP, ID_TEXT_USER);
        mTextId.setLayoutParams(idlp);
        
        LayoutParams taglp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        taglp.addRule(RelativeLayout.BELOW, ID_ICON);
        taglp.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
        taglp.topMargin = Util.getInt(mContext, 15);
        mTextTag.setLayoutParams(taglp);
        
        
        mInfoTableView.onPort();
        mInfoTableLP.topMargin = Util.getInt(mContext, 10);
        mInfoTableView.setLayoutParams(mInfoTableLP);
    }

    /**
     * Same steps as onPort, with the wider 354-unit base and a smaller tag gap. It also forces the
     * status label visible.
     */
    public void onLand() {
        final int w = Util.getInt(mContext, 354);
        mInfoTitleLP.width = w * 2 + 3;
        mRelativeLayout.setLayoutParams(mInfoTitleLP);
        LayoutParams idlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        idlp.addRule(RIGHT_OF, ID_TEXT_USER);
        idlp.addRule(ALIGN_TOP, ID_TEXT_USER);
        mTextId.setLayoutParams(idlp);
        
        LayoutParams taglp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        taglp.addRule(RelativeLayout.BELOW, ID_ICON);
        taglp.addRule(RelativeLayout.ALIGN_LEFT, ID_ICON);
        taglp.topMargin = Util.getInt(mContext, 4);
        mTextTag.setLayoutParams(taglp);
        
        mInfoTableView.onLand();
        mInfoTableLP.topMargin = Util.getInt(mContext, 10);
        mInfoTableView.setLayoutParams(mInfoTableLP);
        mTextTag.setVisibility(View.VISIBLE);
    }

    public void setUser(String user) {
        mTextUser.setText(user);
    }

    /**
     * Shows the user id text, for example "123" as "(123)".
     */
    public void setUserId(String id) {
        mTextId.setText("(" + id + ")");
    }

    public void setTime(String time) {
        mTextTime.setText("最近登录:" + time);
    }

    public InfoTableView getInfoTableView() {
        return mInfoTableView;
    }

    public ImageView getImageView() {
        return mIcon;
    }

    /**
     * Shows only the footer's loading state and hides the table and the whole title block until
     * showInfo.
     */
    public void showLoading() {
        mFootItem.showLoading();
        mFootItem.setVisibility(View.VISIBLE);
        mInfoTableView.setVisibility(View.GONE);
        mRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Same hiding as showLoading, but the footer shows its retry button. The listener comes from
     * setOnRetryButtonClickListener.
     */
    public void showRetry() {
        mFootItem.showRetryButton();
        mFootItem.setVisibility(View.VISIBLE);
        mInfoTableView.setVisibility(View.GONE);
        mRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Reverses both footer states and also makes the status label visible.
     */
    public void showInfo() {
        mFootItem.setVisibility(View.GONE);
        mInfoTableView.setVisibility(View.VISIBLE);
        mTextTag.setVisibility(View.VISIBLE);
        mRelativeLayout.setVisibility(View.VISIBLE);
    }

    public void setOnRetryButtonClickListener(View.OnClickListener l) {
        mFootItem.setOnRetryButtonClickListener(l);
    }

    public View getPayButton() {
        return mPayButton;
    }

    /**
     * The amount is joined between a fixed prefix and suffix. For example, 50 becomes "账户余额：50乐豆".
     */
    public void setBalance(int amount) {
        mTextBalance.setText("账户余额：" + amount + "乐豆");
    }
}

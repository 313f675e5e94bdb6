/*
 * A menu item like FloatingButton, a square Button with a caption below, plus a small badge near
 * the top that shows a message count. The constructor builds every part and leaves the badge
 * hidden. setMsgNum later shows or hides the badge and fills in the number, while
 * setImageResources, setText and getButton act on the button and caption.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * 悬浮按钮.
 */
public class FloatingButtonMsg extends RelativeLayout {
    private static final String TAG = FloatingButtonMsg.class.getSimpleName();
    private Context mContext;
    /**加入到悬浮菜单View里的按钮*/
    private Button mButton;
    /**button下面的文字描述*/
    private TextView mTextView;
    /**消息数背景*/
    private FrameLayout mMsgLayout;
    /**消息数*/
    private TextView mMsgNumTextView;
    

    public FloatingButtonMsg(Context context) {
        super(context);
        mContext = context;
        addViews();
    }

    private void addViews() {
        // The caption's BELOW rule refers to this id, so the Button must carry it.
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
        
        mMsgLayout = new FrameLayout(mContext);
        // Stays hidden until setMsgNum receives a non-zero count.
        mMsgLayout.setVisibility(View.GONE);
        mMsgLayout.setBackgroundResource(Util.getDrawableId(mContext, "dcn_bg_new_msg"));
        mMsgNumTextView = new TextView(mContext);
        mMsgNumTextView.setTextColor(Util.getColor(mContext, "dcn_white"));
        mMsgNumTextView.setTextSize(Util.getTextSize(mContext, 15));
        // The text is kept to one line with an ellipsis at the end, so a count too wide for the
        // fixed-size badge is cut off rather than wrapped.
        mMsgNumTextView.setSingleLine(true);
        mMsgNumTextView.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams num_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        num_lp.gravity = Gravity.CENTER;
        mMsgNumTextView.setLayoutParams(num_lp);
        mMsgLayout.addView(mMsgNumTextView);
        // The badge has a fixed square size and is placed by top and left margins from the
        // parent's top-left corner. It therefore overlaps the button area instead of following it
        // through a relative rule.
        LayoutParams lp_bg = new LayoutParams(Util.getInt(mContext, 28),Util.getInt(mContext, 28));
        lp_bg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_bg.topMargin = Util.getInt(mContext, 10);
        lp_bg.leftMargin = Util.getInt(mContext, 55);
        mMsgLayout.setLayoutParams(lp_bg);
        addView(mMsgLayout);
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
    
    public void setMsgNum(int num){
        // Zero hides the badge, and any other value, including a negative one, shows it. The text
        // is set in both cases: setMsgNum(3) shows "3", while setMsgNum(0) stores "0" but keeps it
        // hidden.
        if(num==0){
            mMsgLayout.setVisibility(View.GONE);
        }else{
            mMsgLayout.setVisibility(View.VISIBLE);
        }
        mMsgNumTextView.setText(num+"");
    }

}

/*
 * A floating menu panel: a vertical LinearLayout with a background, centred in this frame. It
 * holds one FloatingButton on top, a FloatingButtonGroup row whose left item carries the message
 * badge, and a FloatingButtonGroupBottom row. The constructor builds the whole tree first, so the
 * setters can be called right after it to attach click listeners to each inner Button, change the
 * message caption or set the unread count.
 */
package com.dorrevik.floating;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * 自定义悬浮菜单View
 */
public class MyMenuView extends FrameLayout {

    private Context mContext;
    private FloatingButton personalCenter;
    private FloatingButtonGroup group;
    private FloatingButtonGroupBottom groupBottom;

    public MyMenuView(Context context, OnClickListener l) {
        super(context);
        mContext = context;
        addViews();
        // Set after addViews, on the frame itself rather than on any item. It receives the clicks
        // that no inner Button takes.
        setOnClickListener(l);
    }


    public void setCenterButtonClickListener(OnClickListener l) {
    	personalCenter.getButton().setOnClickListener(l);
    }
    
    public void setMessageButtonClickListener(OnClickListener l) {
    	// The message item is the left child of the middle row. The listener goes on its inner
    	// Button, so only the square icon responds, not the caption.
    	group.getLeftButton().getButton().setOnClickListener(l);
    }
    
    public void setMessageButtonText(String msg) {
    	 group.getLeftButton().setText(msg);
    }
    
    /**
     * Passed through to the badge, where 0 hides it and any other count shows it.
     */
    public void setNewMessageNum(int num){
    	group.getLeftButton().setMsgNum(num);
    }

    public void setRechargeButtonClickListener(OnClickListener l) {
    	group.getRightButton().getButton().setOnClickListener(l);
    }
   

    public void setBbsButtonClickListener(OnClickListener l) {
    	// The bottom row's left item is the one these setters call Bbs, and the right item is the
    	// one they call Prefecture.
    	groupBottom.getLeftButton().getButton().setOnClickListener(l);
    }

    public void setPrefectureButtonClickListener(OnClickListener l) {
    	groupBottom.getRightButton().getButton().setOnClickListener(l);
    }


    private void addViews() {
    	
    	LinearLayout menu = new LinearLayout(getContext());
    	menu.setBackgroundResource(Util.getDrawableId(mContext, "dcn_floating_menu_bg"));
    	FrameLayout.LayoutParams menu_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	menu_lp.gravity= Gravity.CENTER;
    	menu.setLayoutParams(menu_lp);
    	menu.setOrientation(LinearLayout.VERTICAL);
    	
    
    	personalCenter = new FloatingButton(mContext);
    	personalCenter.setImageResources(Util.getDrawableId(mContext, "dcn_floating_menu_center_selector"));
    	personalCenter.setText("个人中心");
    	LinearLayout.LayoutParams center_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	center_lp.gravity= Gravity.CENTER_HORIZONTAL;
    	// The first two rows get a negative top margin that pulls each one up and tightens the
    	// spacing, while the bottom row gets a positive margin instead.
    	center_lp.topMargin = Util.getInt(mContext, -5);
    	personalCenter.setLayoutParams(center_lp);
    	menu.addView(personalCenter);
    	
    	group = new FloatingButtonGroup(mContext);
    	group.getLeftButton().setImageResources(Util.getDrawableId(mContext, "dcn_floating_menu_message_selector"));
    	group.getLeftButton().setText("个人消息");
    	group.getRightButton().setImageResources(Util.getDrawableId(mContext, "dcn_floating_menu_recharge_selector"));
    	group.getRightButton().setText("账户充值");
    	LinearLayout.LayoutParams group_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	group_lp.gravity= Gravity.CENTER_HORIZONTAL;
    	group_lp.topMargin = Util.getInt(mContext, -5);
    	group.setLayoutParams(group_lp);
    	menu.addView(group);
    	
    	groupBottom = new FloatingButtonGroupBottom(mContext);
    	groupBottom.getLeftButton().setImageResources(Util.getDrawableId(mContext, "dcn_floating_menu_forum_selector"));
    	groupBottom.getLeftButton().setText("游戏论坛");
    	groupBottom.getRightButton().setImageResources(Util.getDrawableId(mContext, "dcn_floating_menu_prefecture_selector"));
    	groupBottom.getRightButton().setText("游戏专区");
    	LinearLayout.LayoutParams group_bottom_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	group_bottom_lp.gravity= Gravity.CENTER_HORIZONTAL;
    	group_bottom_lp.topMargin = Util.getInt(mContext, 10);
    	groupBottom.setLayoutParams(group_bottom_lp);
    	menu.addView(groupBottom);
    	
    	// The panel is the frame's only child and is centred in it by menu_lp.
    	addView(menu);
    }


}

/*
 * Builds a two-tab title bar: a background strip, plus a highlight background, a centered caption
 * and an underline tag for each side, and two invisible click areas on top. The constructor fixes
 * the row width and then calls initTitle, which creates and positions every child and ends with
 * refresh(true), so the left side starts selected. refresh shows only the chosen side's background
 * and tag and swaps the caption colors. Callers attach handlers through the two setters and must
 * call refresh themselves to change the selection.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

public class LoginTitle extends RelativeLayout {

	private Context mContext;
	private View mTitleleft;
	private View mTitleRight;
	private TextView mTitleleftText,mTitleRightText;
	private View mTitleleftBg,mTitleRightBg;
	private View mTitleleftTag,mTitleRightTag;
	
	/**
	 * Side last passed to refresh; isLeft reports it.
	 */
	private boolean mIsLeft = true;
	
	/**
	 * Row width shared by the strip and the click areas, and used to place right-side views by
	 * left margin.
	 */
	private int mWidth;
	public LoginTitle(Context context){
		super(context);
		mContext = context;
		// Must be set before initTitle, since every right-side position is derived from it.
		mWidth = Util.getInt(mContext, 460);
		initTitle();
	}

	private void initTitle(){
		int buttonHeight,buttonTop,buttonside;
		int buttonBgWidth,buttonBgHeitht;
		int buttonTagWidth,buttonTagHeight;
		//背景
		View titleBg = new View(mContext);
		buttonHeight = Util.getInt(mContext, 45);
		buttonTop = Util.getInt(mContext, 10);
		// The strip is pushed down by buttonTop, the same offset the captions use, so the captions
		// sit on it while the taller button backgrounds start at the top.
		RelativeLayout.LayoutParams tgLP = new LayoutParams(mWidth, buttonHeight);
		tgLP.topMargin = buttonTop;
		titleBg.setLayoutParams(tgLP);
		titleBg.setBackgroundResource(Util.getDrawableId(mContext,"dcn_login_title_bg"));
		addView(titleBg);
		//两个按钮背景
		buttonBgWidth = Util.getInt(mContext, 210);
		buttonBgHeitht = Util.getInt(mContext, 55);
		buttonHeight = Util.getInt(mContext, 45);
		buttonside = Util.getInt(mContext,15);
		
		mTitleleftBg = new View(mContext);
		RelativeLayout.LayoutParams tbglLP = new LayoutParams(buttonBgWidth, buttonBgHeitht);
		tbglLP.leftMargin = buttonside;
		mTitleleftBg.setLayoutParams(tbglLP);
		mTitleleftBg.setBackgroundResource(Util.getDrawableId(mContext, "dcn_login_title_button"));
		addView(mTitleleftBg);
		
		mTitleRightBg = new View(mContext);
		RelativeLayout.LayoutParams tbgrLP = new LayoutParams(buttonBgWidth, buttonBgHeitht);
		// Mirrors the left background's margin. With 460, 15 and 210 as given, the margin is 460 −
		// 15 − 210 = 235, leaving 15 on the right.
		tbgrLP.leftMargin = mWidth - buttonside - buttonBgWidth;
		mTitleRightBg.setLayoutParams(tbgrLP);
		mTitleRightBg.setBackgroundResource(Util.getDrawableId(mContext, "dcn_login_title_button"));
		addView(mTitleRightBg);
		
		//两个按钮文字
		mTitleleftText = new TextView(mContext);
		RelativeLayout.LayoutParams tblLP = new LayoutParams(buttonBgWidth, buttonHeight);
		tblLP.leftMargin = buttonside;
		tblLP.topMargin = buttonTop;
		mTitleleftText.setLayoutParams(tblLP);
		mTitleleftText.setText("登录游戏");
		mTitleleftText.setTextSize(Util.getTextSize(mContext, 22));
		mTitleleftText.setGravity(Gravity.CENTER);
		addView(mTitleleftText);
		
		mTitleRightText = new TextView(mContext);
		RelativeLayout.LayoutParams tbrLP = new LayoutParams(buttonBgWidth, buttonHeight);
		tbrLP.leftMargin = mWidth - buttonside - buttonBgWidth;
		tbrLP.topMargin = buttonTop;
		mTitleRightText.setLayoutParams(tbrLP);
		mTitleRightText.setText("注册账号");
		mTitleRightText.setTextSize(Util.getTextSize(mContext, 22));
		mTitleRightText.setGravity(Gravity.CENTER);
		// Gives the right caption the unselected color at once; refresh(true) below sets it again.
		mTitleRightText.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
		addView(mTitleRightText);
		
		//两个提示符
		buttonTagWidth =Util.getInt(mContext, 100);
		buttonTagHeight = Util.getInt(mContext, 6);
		mTitleleftTag = new View(mContext);
		RelativeLayout.LayoutParams ttlLP = new LayoutParams(buttonTagWidth, buttonTagHeight);
		// Centers the tag under the left background: 15 + (210 − 100) / 2 = 70.
		ttlLP.leftMargin = buttonside + (buttonBgWidth - buttonTagWidth) /2;
		mTitleleftTag.setLayoutParams(ttlLP);
		mTitleleftTag.setBackgroundResource(Util.getDrawableId(mContext, "dcn_login_title_tag"));
		addView(mTitleleftTag);
		
		mTitleRightTag = new View(mContext);
		RelativeLayout.LayoutParams ttrLP = new LayoutParams(buttonTagWidth, buttonTagHeight);
		// Anchored to the parent's right edge with the same margin of 70, rather than a left
		// margin computed from mWidth.
		ttrLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ttrLP.rightMargin = buttonside + (buttonBgWidth - buttonTagWidth) /2;
		mTitleRightTag.setLayoutParams(ttrLP);
		mTitleRightTag.setBackgroundResource(Util.getDrawableId(mContext, "dcn_login_title_tag"));
		addView(mTitleRightTag);
		
		//点击区域：右侧铺满整行，左侧半宽叠加在上面
		mTitleleft = new View(mContext);
		// Neither click area has layout rules, so both start at the top-left corner; this one
		// covers only the first half.
		mTitleleft.setLayoutParams(new LayoutParams(mWidth/2,buttonBgHeitht));
		mTitleRight = new View(mContext);
		RelativeLayout.LayoutParams trLP = new LayoutParams(mWidth,buttonBgHeitht);
		mTitleRight.setLayoutParams(trLP);
		// Add order matters. The view added later lies on top and gets touches first, so left-half
		// taps reach mTitleleft and only the remaining half reaches mTitleRight.
		addView(mTitleRight);
		addView(mTitleleft);
		refresh(true);
	}
	
	
	/**
	 * Changes only the visuals and mIsLeft; it fires no listener. Calling it with the current
	 * value reapplies the same state.
	 */
	public void refresh(boolean isLeft){
		mIsLeft = isLeft;
		if(mIsLeft){
			mTitleleftBg.setVisibility(View.VISIBLE);
			mTitleRightBg.setVisibility(View.GONE);
			
			mTitleleftTag.setVisibility(View.VISIBLE);
			mTitleRightTag.setVisibility(View.GONE);
			
			mTitleleftText.setTextColor(Util.getColor(mContext, "dcn_title_button_choosed"));
			mTitleRightText.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
		}else{
			mTitleRightBg.setVisibility(View.VISIBLE);
			mTitleleftBg.setVisibility(View.GONE);
			
			mTitleleftTag.setVisibility(View.GONE);
			mTitleRightTag.setVisibility(View.VISIBLE);
			
			mTitleleftText.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
			mTitleRightText.setTextColor(Util.getColor(mContext, "dcn_title_button_choosed"));
		}
	}
	public boolean isLeft(){
		return mIsLeft;
	}

	public void setLeftButtonOnClickListener(OnClickListener l) {
		// A tap here does not change the selection by itself; the listener has to call
		// refresh(true).
		mTitleleft.setOnClickListener(l);
	}


	public void setRightButtonOnClickListener(OnClickListener l) {
		// Gets only taps outside the left half, because mTitleleft covers that half.
		mTitleRight.setOnClickListener(l);
	}
}

/*
 * Draws a mark-all-as-read control as a RelativeLayout holding one text label, and it starts in
 * the disabled state. setButtonEnable switches the enabled flag, the background drawable and the
 * label color together.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * <p>Title: {@link ReadAllMsgButton} </p>
 * <p>Description: {全部已读的button} </p>
 */

public class ReadAllMsgButton extends RelativeLayout {
	
	/**
	 * Create a new instance of ReadAllMsgButton.java
	 */
	public ReadAllMsgButton(Context context) {
		super(context);
		// mContext must be assigned before initViews, which builds the label and looks up
		// resources with it.
		mContext = context;
		initViews();
	}
	
	private static final String TAG = ReadAllMsgButton.class.getSimpleName();
	
	private Context mContext;
	/**
	 * 只有一个textview ,显示当前button的功能为全部设置已读
	 */
	private TextView mHintTextView;
	
	private void initViews() {
		mHintTextView = new TextView(mContext);
		mHintTextView.setTextSize(Util.getTextSize(mContext, 17));
		mHintTextView.setText("全部标为已读");
		LayoutParams lp_hint = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mHintTextView.setLayoutParams(lp_hint);
		addView(mHintTextView);
		// This is called last because it recolors mHintTextView, which must already exist.
		setButtonEnable(false);
	}
	
	/**
	 * <p>Method: setButtonEnable </p>
	 * <p>Description: {设置知否按钮可点击 当点击了全部设置已读文字颜色改变是 本button不可点击} </p>
	 * @param enable true 可以点击 false 不可以点击
	 */
	public void setButtonEnable(boolean enable) {
		if (enable) {
			// The enabled state is set on this layout itself; the label is only recolored to
			// match.
			setEnabled(true);
			setBackgroundResource(
					Util.getDrawableId(mContext, "dcn_btn_read_all_enable"));
			mHintTextView.setTextColor(
					Util.getColor(mContext, "dcn_color_read_all_msg_enable"));
		} else {
			setEnabled(false);
			setBackgroundResource(
					Util.getDrawableId(mContext, "dcn_btn_read_all_disable"));
			mHintTextView.setTextColor(Util.getColor(mContext,
					"dcn_color_read_all_msg_disable"));
		}

	}
}

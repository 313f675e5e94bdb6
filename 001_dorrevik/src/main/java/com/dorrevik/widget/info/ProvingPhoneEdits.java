/*
 * Stacks three parts inside a vertical LinearLayout with one shared edit background: a
 * phone-number row carrying the code button, a one-unit divider line, and a code-entry field. The
 * three init calls in the constructor fix that top-to-bottom order. Callers read the two values
 * through getPhone and getCode, drive the code button through setProvingListener and
 * setProvingAble, and can reach the raw EditText of either row.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 
 * <p>Description: 自定义绑定手机控件</P>
 * 
 */
public class ProvingPhoneEdits extends LinearLayout {
	// Context
	private Context mContext;
	// 宽度
	private int mWidth = Util.getInt(getContext(), 380);
	// 高度
	private int mHight = Util.getInt(getContext(), 50);
	//线高度
	private int mLineHight = Util.getInt(getContext(), 1);
	// 手机号码框
	private ProvingPhoneEditText mIconEditTextUp;
	// 验证码框
	private SdkEditText mIconEditTextDown;
	// 分割线
	private View mUpLine;

	public ProvingPhoneEdits(Context context) {
		super(context);
		mContext = context;
		
		setOrientation(VERTICAL);
		setBackgroundResource(Util.getDrawableId(mContext, "dcn_edit"));
		initEditUp();
		initLineUp();
		initEditDown();
	}
	
	/**
	 * Each row is sized from mWidth and mHight, which are computed in field initializers. Those
	 * run after super(context), so getContext() already returns the context that was passed in.
	 */
	private void initEditUp(){
		mIconEditTextUp = new ProvingPhoneEditText(mContext);
		mIconEditTextUp.setLayoutParams(new LinearLayout
				.LayoutParams(mWidth, mHight));
		mIconEditTextUp.getSdkEditText().setIcon(Util.getDrawableId(mContext, "dcn_phone"));
		mIconEditTextUp.getSdkEditText().setHint("请输入绑定的手机号码");
		mIconEditTextUp.getSdkEditText().setNumberType();
		// The phone field is set to number input and capped at 11 characters.
		mIconEditTextUp.getSdkEditText().setMaxLength(11);
		addView(mIconEditTextUp);
	}
	
	private void initLineUp(){
		mUpLine = new View(mContext);
		mUpLine.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mLineHight));
		mUpLine.setBackgroundColor(Util.getColor(mContext, "dcn_login_line"));
		addView(mUpLine);
	}
	
	private void initEditDown(){
		mIconEditTextDown = new SdkEditText(mContext);
		mIconEditTextDown.setLayoutParams(new LinearLayout
				.LayoutParams(mWidth, mHight));
		mIconEditTextDown.setIcon(Util.getDrawableId(mContext, "dcn_proving"));
		mIconEditTextDown.setHint("请输入短信验证码");
		// The SMS code field is capped at 6 characters and set to number input.
		mIconEditTextDown.setMaxLength(6);
		mIconEditTextDown.setNumberType();
		addView(mIconEditTextDown);
	}
	
	/** 
	 * @Description: 隐藏所有输入框的键盘
	 */
	public void hideAllKeyboard() {
		mIconEditTextUp.getSdkEditText().hideKeyboard();
		mIconEditTextDown.hideKeyboard();
	}
	
	/**
	 * @Title: getPhone
	 * @Description: 获得上方文本框的内容
	 */
	public String getPhone(){
		return mIconEditTextUp.getSdkEditText().getText();
	}
	
	/**
	 * @Title: getCode
	 * @Description: 获得下方文本框的内容
	 */
	public String getCode(){
		return mIconEditTextDown.getText();
	}
	
	/** 
	 * @Title: setProvingListener
	 * @Description: 发送验证码监听
	 * @param l
	 */
	public void setProvingListener(OnClickListener l){
		// Delegates to the phone row, where the same listener also fires on the phone field's done
		// action, with a null View.
		mIconEditTextUp.setProvingListener(l);	
	}
	
	/**
	 * 
	 * @Title: setProvingAble
	 * @Description: 设置验证按钮是否可以点击
	 * @param able
	 */
	public void setProvingAble(boolean able){
		mIconEditTextUp.setProvingAble(able);
	}
	
	
	
	public EditText getPhoneEditText(){
		return mIconEditTextUp.getSdkEditText().getEditText();
	}
	
	public EditText getCodeEditText(){
		return mIconEditTextDown.getEditText();
	}
}

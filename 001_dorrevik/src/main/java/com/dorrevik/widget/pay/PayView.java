/*
 * Builds the pay page as a vertical stack of label and value rows, then the password field and a
 * note about unpaid orders, with the shared pay button pinned to the bottom. Callers fill in the
 * values through the setters. They switch the password field and the note with the show and hide
 * methods, and GONE also frees the space these views took. The amount row also holds a unit label
 * and a shortfall text in the error colour. getPwd returns the field's text whether or not the
 * field is shown.
 */
package com.dorrevik.widget.pay;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 支付页面: account, balance, product and amount, the pay password when the account has one, a
 * note on unpaid orders, and the pay button.
 */
public class PayView extends RelativeLayout {
	private LinearLayout mRows;
	private TextView mAccountText;
	private TextView mBalanceText;
	private TextView mProductText;
	private TextView mAmountText;
	private TextView mShortfallText;
	private SdkEditText mPwd;
	private TextView mTextButtom;
	private Button mButton;

	public PayView(Context context) {
		super(context);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Util.getInt(context, 12);
		mRows.setLayoutParams(lp);
		addView(mRows);

		mAccountText = addRow("当前账户：");
		mBalanceText = addRow("账户余额：");
		mProductText = addRow("购买商品：");
		mAmountText = addRow("应付金额：");
		// addRow returns the value view, so its parent is the amount row. The unit and the
		// shortfall text are added after the value on that same line, which means mShortfallText
		// exists only once this step has run.
		LinearLayout row = (LinearLayout) mAmountText.getParent();
		row.addView(newText("乐豆", "dcn_charge_info_text"));
		mShortfallText = newText("", "dcn_error");
		row.addView(mShortfallText);

		mPwd = new SdkEditText(context);
		mPwd.setPasswordType();
		mPwd.setMaxLength(12);
		mPwd.setHint("请输入支付密码");
		mPwd.setIcon(Util.getDrawableId(context, "dcn_password"));
		mPwd.setBackgroundResource(Util.getDrawableId(context, "dcn_edit"));
		// Added to mRows, so it follows the rows in the vertical stack. It is visible until
		// hideEdit is called.
		LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Util.getInt(context, 44));
		elp.topMargin = Util.getInt(context, 6);
		mPwd.setLayoutParams(elp);
		mRows.addView(mPwd);

		mTextButtom = newText("您有未完成支付的订单，可在个人中心的消费记录中查看。", "dcn_info_hint_text");
		// newText sets size 20 on every text, so the note's smaller size has to be applied after
		// that call.
		mTextButtom.setTextSize(Util.getTextSize(context, 16));
		mRows.addView(mTextButtom);

		mButton = PayEditView.addButton(this, "立即支付");
	}

	/**
	 * A row of a label and a value; returns the value.
	 */
	private TextView addRow(String label) {
		// The row keeps LinearLayout's default horizontal orientation, so the label and its value
		// sit side by side.
		LinearLayout row = new LinearLayout(getContext());
		row.addView(newText(label, "dcn_charge_info_text"));
		TextView value = newText("", "dcn_title_button_choosed");
		row.addView(value);
		mRows.addView(row);
		return value;
	}

	private TextView newText(String text, String color) {
		TextView t = new TextView(getContext());
		t.setSingleLine(true);
		t.setTextSize(Util.getTextSize(getContext(), 20));
		t.setTextColor(Util.getColor(getContext(), color));
		t.setText(text);
		return t;
	}

	public void setAccountText(String s) {
		mAccountText.setText(s);
	}

	public void setBalanceText(String s) {
		mBalanceText.setText(s);
	}

	public void setProductText(String s) {
		mProductText.setText(s);
	}

	public void setAmountText(String s) {
		mAmountText.setText(s);
	}

	public void setShortfallText(String s) {
		mShortfallText.setText(s);
	}

	public void showEdit() {
		mPwd.setVisibility(VISIBLE);
	}

	public void hideEdit() {
		mPwd.setVisibility(GONE);
	}

	public void showTextButtom() {
		mTextButtom.setVisibility(VISIBLE);
	}

	public void hideTextButtom() {
		mTextButtom.setVisibility(GONE);
	}

	public void setButtonText(String s) {
		mButton.setText(s);
	}

	public void setOnButtonClickListener(OnClickListener l) {
		mButton.setOnClickListener(l);
	}

	public String getPwd() {
		return mPwd.getText();
	}
}

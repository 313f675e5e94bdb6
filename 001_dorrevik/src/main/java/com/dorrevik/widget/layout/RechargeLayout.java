/*
 * Builds a fixed-size recharge panel with a title bar above a content group, and swaps that group
 * between an amount-entry page and a finish page. onShow opens the entry page. A valid amount
 * builds a recharge URL from the stored user's mid and token, opens a ReChargeDialog and registers
 * a receiver for the finish-success broadcast. Either the dialog's success callback or that
 * broadcast releases the dialog and switches to the finish page, whose button dismisses the host
 * dialog. The host calls onStop, onResume and onDestroy to hide, reshow or release the recharge
 * dialog and its receiver.
 */
package com.dorrevik.widget.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.DorrevikError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.pay.PayEditView;
import com.dorrevik.widget.pay.ReChargeDialog;
import com.dorrevik.widget.pay.RechargeFinishView;

public class RechargeLayout extends FrameLayout {
	/**
	 * Page codes compared in toPage. mPosition starts at 0, which matches neither, so the first
	 * toPage call always builds a page.
	 */
	private static final int POSITION_EDIT = 1001;
	private static final int POSITION_FINISH = 1002;
	private int mPosition;

	private Context mContext;
	private Dialog mDialog;
	private CallbackListener mListener;

	private LinearLayout mLayout;
	private RelativeLayout mGroup;

	private PayEditView mPayEditView;
	private RechargeFinishView mPayFinishView;

	private int mWidth;
	private int mHight;
	private int mGroupHight;

	private UserTO mUser;
	private float mMoney;

	/**
	 * Sizes are scaled here before initLayout reads them, so they must be set first. Cancelling
	 * the host dialog reports error 103 with an empty second argument, but only if a listener was
	 * given.
	 */
	public RechargeLayout(Context context, Dialog dialog,
			CallbackListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		mDialog = dialog;
		mUser = Util.getUserTO(mContext);

		mWidth = Util.getInt(mContext, 460);
		mHight = Util.getInt(mContext, 300);
		mGroupHight = Util.getInt(mContext, 250);

		initLayout();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onPaymentError(new DorrevikError(
							103, "用户取消支付"), "");
				}
			}
		});
	}

	/**
	 * Registered only after a recharge dialog is opened, and unregistered in onDestroy. On the
	 * finish-success action it releases the dialog first, then shows the finish page.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dj.udpay.finish.success")) {
				onDestroy();
				toPage(POSITION_FINISH);
			}

		}

	};

	private void initLayout() {
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(mWidth,
				mHight);
		mLayout.setLayoutParams(flp);
		addView(mLayout);

		LinearLayout title = new LinearLayout(mContext);
		// The title height is what is left of the panel after the content group: scaled 300 minus
		// scaled 250.
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(mWidth,
				mHight - mGroupHight);
		title.setLayoutParams(tlp);
		mLayout.addView(title);
		title.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_login_title_bg"));
		title.setGravity(Gravity.CENTER_VERTICAL);

		int w = Util.getInt(mContext, 6);
		int h = Util.getInt(mContext, 24);
		View tag = new View(mContext);
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(w, h);
		vlp.leftMargin = 2;
		tag.setLayoutParams(vlp);
		tag.setBackgroundColor(Util.getColor(mContext,
				"dcn_info_title_text_choosed"));
		title.addView(tag);

		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvlp.leftMargin = Util.getInt(mContext, 32);
		textView.setLayoutParams(tvlp);
		textView.setText("充值");
		textView.setTextSize(Util.getTextSize(mContext, 24));
		title.addView(textView);

		mGroup = new RelativeLayout(mContext);
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(mWidth,
				mGroupHight);
		mGroup.setLayoutParams(mlp);
		mGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.addView(mGroup);

		mGroup.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_login_group"));
	}

	private void initPayEditView() {
		int w = Util.getInt(mContext, 372);
		mPayEditView = new PayEditView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
				LayoutParams.MATCH_PARENT);
		mPayEditView.setLayoutParams(lp);
		mGroup.addView(mPayEditView);

		// Validation runs in this order: empty text, parse, zero, then the upper bound. For
		// example, "0.00" parses to 0 and is rejected, "100000" hits the limit and "99999.5"
		// passes. "abc" makes parseFloat throw, so the catch shows the invalid-amount toast and
		// selects the text for retyping.
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = mPayEditView.getText();
				if (TextUtils.isEmpty(s)) {
					Util.showToast(mContext, "请输入金额...");
					return;
				}

				try {
					mMoney = Float.parseFloat(s);
					if (mMoney == 0) {
						Util.showToast(mContext, "请输入金额...");
						return;
					}

					if (mMoney >= 100000) {
						Util.showToast(mContext, "输入金额超过限制，请重新输入..");
						return;
					}

					String url = UriHelper.getRechargeUri(mUser.mid, mUser.token, mMoney);

					mRechargeDialog = new ReChargeDialog(mContext, url,
							new CallbackListener() {

								@Override
								public void onPaymentSuccess(String orderNo) {
									// Same steps as the broadcast receiver. If both arrive, the
									// second onDestroy finds the dialog cleared and toPage finds
									// POSITION_FINISH already set, so both do nothing.
									onDestroy();
									toPage(POSITION_FINISH);

								}
							});
					mRechargeDialog.show();
					// The receiver is registered only alongside a new dialog, which lets onDestroy
					// tie unregistering to mRechargeDialog being set.
					IntentFilter filter = new IntentFilter(
							"com.dj.udpay.finish.success");
					mContext.registerReceiver(mReceiver, filter);
				} catch (Exception e) {
					Util.showToast(mContext, "输入金额不合法，请重新输入...");
					mPayEditView.getEditText().selectAll();
				}

			}
		};
		mPayEditView.setOnButtonClickListener(l);
	}

	/**
	 * Non-null only from a successful amount submission until onDestroy. onStop, onResume and
	 * onDestroy all branch on it.
	 */
	private ReChargeDialog mRechargeDialog;

	private void initPayFinishView() {
		int w = Util.getInt(mContext, 372);
		mPayFinishView = new RechargeFinishView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
				LayoutParams.MATCH_PARENT);
		mPayFinishView.setLayoutParams(lp);
		mGroup.addView(mPayFinishView);

		mPayFinishView.setOnButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing closes the whole host dialog. dismiss does not fire the cancel
				// listener, so no error is reported here.
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Each page is rebuilt from scratch: the group is emptied, then a new view with fresh
	 * listeners is created.
	 */
	private void showEditView() {
		mGroup.removeAllViews();
		initPayEditView();
	}

	private void showFinishView() {
		mGroup.removeAllViews();
		initPayFinishView();
	}

	private void toPage(int page) {
		// A request for the page already shown returns early, so a visible page is never rebuilt.
		if (mPosition == page) {
			return;
		}
		mPosition = page;
		switch (mPosition) {
		case POSITION_EDIT:
			showEditView();
			break;
		case POSITION_FINISH:
			showFinishView();
			break;
		}
	}

	public void onShow() {
		toPage(POSITION_EDIT);
	}

	/**
	 * A visible recharge dialog is only hidden, so onResume can show it again. Otherwise the
	 * dialog and receiver are released.
	 */
	public void onStop() {
		if (mRechargeDialog != null && mRechargeDialog.isShowing()) {
			mRechargeDialog.hide();
		} else {
			onDestroy();
		}
	}

	/**
	 * After the first call mRechargeDialog is null, so a later call neither dismisses again nor
	 * unregisters a second time. A second unregister would throw IllegalArgumentException.
	 */
	public void onDestroy() {
		if (mRechargeDialog != null) {
			mRechargeDialog.dismiss();
			mContext.unregisterReceiver(mReceiver);
			mRechargeDialog = null;
		}
	}

	/**
	 * Reshows a dialog hidden by onStop. Does nothing once onDestroy has run.
	 */
	public void onResume() {
		if (mRechargeDialog != null) {
			mRechargeDialog.show();
		}
	}
}

/*
 * Builds the content of a payment dialog that steps through three pages inside one container:
 * amount entry, payment confirmation and a finish page. onShow picks the first page from the
 * amount, shows a progress dialog when the amount is known, and starts the wallet balance request.
 * The balance reply sets mOrder and mIsLaoded and fills the confirmation page if it exists. That
 * page's button either pays from the balance directly or opens a charge dialog to cover the
 * shortfall. Results go to the caller's CallbackListener, and the onStop, onResume and onDestroy
 * hooks hide, reshow or dismiss the charge and progress dialogs.
 */
package com.dorrevik.widget.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.login.LoadingDialog;
import com.dorrevik.widget.pay.ChargeDialog;
import com.dorrevik.widget.pay.PayEditView;
import com.dorrevik.widget.pay.PayFinishView;
import com.dorrevik.widget.pay.PayView;

public class PayLayout extends FrameLayout {
	/**
	 * Page ids for toPage; mPosition starts at 0, which matches none of them, so the first toPage
	 * call always builds a page.
	 */
	private static final int POSITION_EDIT = 1001;
	private static final int POSITION_FINISH = 1002;
	private static final int POSITION_PAY = 1003;
	private int mPosition;
	private Context mContext;
	private CallbackListener mListener;
	private Dialog mDialog;
	private int mWidth;
	private int mHight;
	private int mGroupHight;
	private RelativeLayout mGroup;
	private PayEditView mPayEditView;
	private PayFinishView mPayFinishView;
	private PayView mPayView;
	private UserTO mUser;
	private float mMoney;
	private String mProductName;
	private String mExtInfo;
	private String mOrderNo;
	private OrderTO mOrder;
	/**
	 * Set once the balance reply arrives; a confirmation page built before then shows a loading
	 * state until onLoaded fills it.
	 */
	private boolean mIsLaoded = false;
	/**
	 * Blocks a second direct payment request while one is in flight; both request callbacks clear
	 * it.
	 */
	private boolean mIsPaying = false;
	private LoadingDialog mProgress;

	/**
	 * order is final because the cancel listener captures it; sizes are computed before
	 * initLayout, which reads them.
	 */
	public PayLayout(Context context, Dialog dialog, CallbackListener listener,
			float money, String productName,String extInfo,final String order) {
		super(context);
		this.mContext = context;
		this.mListener = listener;
		this.mDialog = dialog;
		this.mMoney = money;
		this.mProductName = productName;
		this.mExtInfo = extInfo;
		this.mOrderNo = order;
		mUser = Util.getUserTO(mContext);
		mWidth = Util.getInt(mContext, 460);
		mHight = Util.getInt(mContext, 300);
		mGroupHight = Util.getInt(mContext, 250);
		initLayout();
		// Cancelling the host dialog reports error 103 with the order number given to the
		// constructor.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener
							.onPaymentError(new DorrevikError(
									103,
									"用户取消支付"), order);
				}
			}
		});
	}

	/**
	 * Builds a fixed-size vertical column: a title bar of height mHight minus mGroupHight (300
	 * minus 250, so 50 units before conversion) above mGroup, the container whose child is swapped
	 * for each page.
	 */
	private void initLayout() {
		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setLayoutParams(new LayoutParams(mWidth, mHight));
		addView(mLayout);
		LinearLayout title = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,
				mHight - mGroupHight);
		title.setLayoutParams(lp);
		mLayout.addView(title);

		title.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_login_title_bg"));
		title.setGravity(Gravity.CENTER_VERTICAL);
		int w = Util.getInt(mContext, 6);
		int h = Util.getInt(mContext, 24);
		View tag = new View(mContext);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, h);
		lp2.leftMargin = 2;
		tag.setLayoutParams(lp2);
		tag.setBackgroundColor(Util.getColor(mContext,
				"dcn_info_title_text_choosed"));
		title.addView(tag);
		TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.leftMargin = Util.getInt(mContext, 32);
		textView.setLayoutParams(lp3);
		textView.setText("支付订单");
		textView.setTextSize(Util.getTextSize(mContext, 24));
		title.addView(textView);

		mGroup = new RelativeLayout(mContext);
		LinearLayout.LayoutParams gLP = new LinearLayout.LayoutParams(mWidth,
				mGroupHight);
		mGroup.setLayoutParams(gLP);
		mGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.addView(mGroup);
		mGroup.setBackgroundResource(Util.getDrawableId(mContext,
				"dcn_login_group"));

	}

	/**
	 * Adds the amount entry page; its button validates the typed amount and moves to the
	 * confirmation page.
	 */
	private void initPayEditView() {
		int w = Util.getInt(mContext, 372);
		mPayEditView = new PayEditView(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mPayEditView.setLayoutParams(gLP);
		mGroup.addView(mPayEditView);
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = mPayEditView.getText();
				if (TextUtils.isEmpty(s)) {
					Util.showToast(mContext, "请输入金额...");
					return;
				}
				try {
					// Overwrites mMoney, so the confirmation page and later requests use the typed
					// amount; for example "12.5" gives 12.5.
					mMoney = Float.parseFloat(s);
					if (mMoney == 0) {
						Util.showToast(mContext, "请输入金额...");
						return;
					}
					// Amounts of 100000 or more are refused, and the user stays on this page.
					if (mMoney >= 100000) {
						Util.showToast(mContext, "输入金额超过限制，请重新输入..");
						return;
					}
					// The balance may still be loading from onShow; the progress shown here is
					// closed by load's callbacks.
					if (!mIsLaoded) {
						showProgress("正在获取余额，请稍候...");
					}
					toPage(POSITION_PAY);
				} catch (Exception e) {
					Util.showToast(mContext, "输入金额不合法，请重新输入...");
					mPayEditView.getEditText().selectAll();
				}

			}
		};
		mPayEditView.setOnButtonClickListener(l);

	}

	/**
	 * The finish page's button only closes the host dialog; results were already reported.
	 */
	private void initPayFinishView() {
		int w = Util.getInt(mContext, 372);
		mPayFinishView = new PayFinishView(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mPayFinishView.setLayoutParams(gLP);
		mGroup.addView(mPayFinishView);
		mPayFinishView.setOnButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Fills account, product and amount; when the balance is not loaded yet, the password field is
	 * hidden until onLoaded decides.
	 */
	private void initPayView() {
		int w = Util.getInt(mContext, 372);
		mPayView = new PayView(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mPayView.setLayoutParams(gLP);
		mGroup.addView(mPayView);
		mPayView.setAccountText("" + mUser.mid);
		mPayView.setProductText(mProductName);
		// The amount in 乐豆 is yuan times 100, rounded, e.g. 12.5 becomes 1250.
		mPayView.setAmountText("" + Math.round(mMoney * 100));
		if (!mIsLaoded) {
			mPayView.hideEdit();
			mPayView.setBalanceText("余额加载中...");
		} else {
			onLoaded();
		}

	}

	private void showEditView() {
		// Each show method empties mGroup first, so only one page is ever attached.
		mGroup.removeAllViews();
		initPayEditView();
	}

	private void showFinishView() {
		mGroup.removeAllViews();
		// Clearing mPayView makes a later onLoaded return early instead of updating a detached
		// page.
		mPayView = null;
		initPayFinishView();
	}

	private void showPayView() {
		mGroup.removeAllViews();
		if (mPayEditView != null) {
			// The keyboard is hidden before the entry page is dropped.
			mPayEditView.hideKeyboard();
			mPayEditView = null;
		}
		initPayView();
	}

	/**
	 * Calling with the current page does nothing, so repeated taps don't rebuild it; an unknown id
	 * only updates mPosition.
	 */
	private void toPage(int page) {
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
		case POSITION_PAY:
			showPayView();
			break;
		default:
			break;
		}
	}
	/**
	 * Holds the charge dialog while it is open; its callbacks and onStop clear it.
	 */
	private ChargeDialog mChargeDialog;
	private void load() {
		// Without a network connection nothing is requested, and no callback runs, so the balance
		// progress is closed here.
		if (!Util.checkNet(mContext)) {
			dissmissProgress();
			return;
		}
		// Requests the wallet balance for the user's mid and token.
		Uri uri = UriHelper.getWallerMoneyUri(mUser.mid, mUser.token);
		ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {

			@Override
			public void onSuccess(ResTO result) {
				dissmissProgress();
				// A reply counts as failed when it has any error message or a positive error code;
				// the dialog closes and the error is reported with no order number.
				if (result.errorMsg != null || result.errorCode > 0) {
					if (!TextUtils.isEmpty(result.errorMsg)) {
						Util.showToast(mContext, result.errorMsg);
					} else {
						Util.showToast(mContext, "余额加载失败，请重试...");
					}
					mDialog.dismiss();
					if (mListener != null) {
						mListener
								.onPaymentError(new DorrevikError(
										result.errorCode, result.errorMsg), null);
					}
					return;
				}
				// The reply is read as an OrderTO, which carries the balance and the two flags
				// onLoaded reads.
				mOrder = (OrderTO) result;
				onLoaded();
			}

			@Override
			public void onFailure(Throwable e) {
				dissmissProgress();
				Util.showToast(mContext, "余额加载失败，请重试...");
				mDialog.dismiss();
				if (mListener != null) {
					// An empty message is used when no exception is given.
					String msg = "";
					if (e != null) {
						msg = e.getMessage();
					}
					mListener.onError(new Error(msg));
				}
			}
		});
		model.load();
	}

	/**
	 * Marks the balance loaded even when there is no confirmation page; showPayView calls back
	 * here later if needed.
	 */
	private void onLoaded() {
		mIsLaoded = true;
		if (mPayView == null) {
			return;
		}
		mPayView.setBalanceText(mOrder.walletMoney + "个乐豆");
		if (!mOrder.havaUnpayOrder) {
			mPayView.hideTextButtom();
		} else {
			mPayView.showTextButtom();
		}
		if (!mOrder.havaPayPassword) {
			mPayView.hideEdit();
		} else {
			mPayView.showEdit();
		}
		// The amount and balance are compared in 乐豆; for example 12.5 against 1000 gives 1250 >
		// 1000, a shortfall of 250, so the button charges and pays.
		if (mMoney * 100 > mOrder.walletMoney) {
			mPayView.setShortfallText("（还需"
					+ Math.round(mMoney * 100 - mOrder.walletMoney)
					+ "乐豆）");
			mPayView.setButtonText("立即充值&支付");
			mPayView.setOnButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Util.checkNet(mContext)) {
						return;
					}
					// The password is checked only when the account has one; otherwise null is
					// passed into the request.
					String pwd = null;
					if (mOrder.havaPayPassword) {
						pwd = mPayView.getPwd();
						if (TextUtils.isEmpty(pwd)) {
							Util.showToast(mContext, "请输入支付密码...");
							return;
						} else if (pwd.length() < 6) {
							Util.showToast(mContext, "请输入六位以上支付密码...");
							return;
						}
					}
					try {
						String url = UriHelper.getChargeUri(mUser.mid,
								mUser.token, mMoney, mExtInfo, mProductName,
								pwd, mOrderNo);
						// Opens a charge dialog for the request; success moves to the finish page,
						// and any error closes the host dialog.
						mChargeDialog=Util.showChargeDialog(
								mContext, url, mOrderNo, mMoney,
								mOrder.walletMoney, mProductName,
								new CallbackListener() {

									@Override
									public void onPaymentSuccess(String orderNo) {
										if (mListener != null) {
											mListener.onPaymentSuccess(orderNo);
										}
										toPage(POSITION_FINISH);
										mChargeDialog=null;
									}

									@Override
									public void onPaymentError(DorrevikError error,
											String orderNo) {
										if (mListener != null) {
											mListener
													.onPaymentError(error, orderNo);
										}
										// 103: the user cancelled, no failure toast
										if (error == null
												|| error.getMErrorCode() != 103) {
											Util.showToast(mContext, "支付失败，请重试一次...");
										}
										mDialog.dismiss();
										mChargeDialog=null;
									}
								});
					} catch (Exception e) {
						if (mListener != null) {
							String msg = "";
							if (e != null) {
								msg = e.getMessage();
							}
							mListener.onError(new Error(msg));
						}
						Util.showToast(mContext, "支付失败，请重试一次...");
						mDialog.dismiss();
					}
				}
			});
		} else {
			// The balance covers the amount, so the button pays directly.
			mPayView.setButtonText("立即支付");
			mPayView.setOnButtonClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsPaying) {
						return;
					}
					if (!Util.checkNet(mContext)) {
						return;
					}
					String pwd = null;
					if (mOrder.havaPayPassword) {
						pwd = mPayView.getPwd();
						if (TextUtils.isEmpty(pwd)) {
							Util.showToast(mContext, "请输入支付密码...");
							return;
						} else if (pwd.length() < 6) {
							Util.showToast(mContext, "请输入六位以上支付密码...");
							return;
						}
					}
					// Set only after validation, so a rejected password leaves the button usable.
					mIsPaying = true;
					Uri uri = UriHelper.getPayUri(mUser.mid, mUser.token,
							mMoney, mExtInfo, mProductName, pwd, mOrderNo);
					ResModel model = new ResModel(uri, false,
							new DataCallback<ResTO>() {

								@Override
								public void onSuccess(ResTO result) {
									if (result.errorMsg != null
											|| result.errorCode > 0) {
										if (!TextUtils.isEmpty(result.errorMsg)) {
											Util.showToast(mContext,
													result.errorMsg);
										} else {
											Util.showToast(mContext,
													"支付失败，请重试一次...");
										}
										mDialog.dismiss();
										if (mListener != null) {
											mListener
													.onPaymentError(
															new DorrevikError(
																	result.errorCode,
																	result.errorMsg),
															null);
										}

									} else {
										// On success, the order number comes from the reply, read
										// as an OrderTO.
										if (mListener != null) {
											mListener
													.onPaymentSuccess(((OrderTO) result).orderNo);
										}
										toPage(POSITION_FINISH);
									}
									// Cleared for both success and error replies.
									mIsPaying = false;
								}

								@Override
								public void onFailure(Throwable e) {
									Util.showToast(mContext, "支付失败，请重试一次...");
									mDialog.dismiss();
									if (mListener != null) {
										String msg = "";
										if (e != null) {
											msg = e.getMessage();
										}
										mListener.onError(new Error(msg));
									}
									mIsPaying = false;
								}
							});
					model.load();
				}
			});
		}
	}

	/**
	 * Creates the loading dialog once and reuses it, updating its text; show is skipped when it is
	 * already visible.
	 */
	private void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = new LoadingDialog(mContext);
			mProgress.setPayType();
		}
		mProgress.setText(msg);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	/**
	 * Does nothing if no progress dialog was ever created.
	 */
	public void dissmissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	/**
	 * An amount of 0 starts on the entry page with no progress shown; either way the balance loads
	 * now, in parallel with the user's input.
	 */
	public void onShow() {
		if (mMoney == 0) {
			toPage(POSITION_EDIT);
		} else {
			toPage(POSITION_PAY);
			showProgress("正在获取余额，请稍候...");
		}
		load();
	}
	public void onStop(){
		// A visible charge dialog is hidden and kept so onResume can show it again; a hidden one
		// is dropped.
		if(mChargeDialog!=null&&mChargeDialog.isShowing()){
			mChargeDialog.hide();
		}else{
			mChargeDialog=null;
		}
	}
	/**
	 * Closes both dialogs this layout may still hold open.
	 */
	public void onDestroy(){
		dissmissProgress();
		if(mChargeDialog!=null){
			mChargeDialog.dismiss();
		}
	}
	/**
	 * Shows again the charge dialog that onStop kept.
	 */
	public void onResume(){
		if(mChargeDialog!=null){
			mChargeDialog.show();
		}
	}
}

/*
 * Hosts the recharge web page inside a PayDialog and bridges it to Alipay and Udpay payment. The
 * constructor inflates the layout, picks the given URL or one built from the user's token and id,
 * and configures the WebView with JavaScript, a JavaScriptBridge named 'android' and the Recharge
 * clients. handleAlipayUrl and handleUdpayUrl turn quickpay URLs into pay-async requests, guarded
 * by the alipayPending and udpayPending flags. The Alipay response flows through
 * PayRequestCallback into startAlipayPay, and the payment result returns on payResultHandler. The
 * static dialog field is shared by all instances and cleared by dismissDialog.
 */
package com.dorrevik.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.net.CryptoKeys;
import com.dorrevik.pay.alipay.AlipayRemoteCaller;
import com.dorrevik.pay.alipay.DialogUtil;
import com.dorrevik.pay.alipay.PluginChecker;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.PayDialog;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

public final class RechargeView implements View.OnClickListener {
	private static final String PAY_ASYNC_ENDPOINT = "http://connect.gamecenter.example/open/pay-async/";

	/**
	 * Same value as PAY_ASYNC_ENDPOINT; the Alipay request is built from this name and the Udpay
	 * request from the other.
	 */
	private static final String PAY_ASYNC_BASE_URL = PAY_ASYNC_ENDPOINT;

	private static final String SUCCESS_CODE = "00";

	Handler callbackHandler;

	Context context;

	CallbackListener listener;

	/**
	 * True when the caller passed a non-empty URL, in which case titleView shows the pay title.
	 */
	boolean hasPresetUrl = false;

	String orderNo;

	private static final String ALIPAY_URL_PREFIX = "http://quickpay_alipay:";

	private static final String UDPAY_URL_PREFIX = "http://quickpay_udpay:";

	private LinearLayout backLayout;

	private LinearLayout helpLayout;

	private String rechargeUrl;

	private View rootView;

	private LayoutInflater inflater;

	private TextView titleView;

	private UserInfo payInfo;

	WebView webView;

	/**
	 * Static: each new RechargeView replaces it and dismissDialog dismisses and clears it, so all
	 * instances share one dialog.
	 */
	static PayDialog dialog = null;

	WebViewClient webViewClient;
	
	/**
	 * Set when a getquickpay_alipay request starts and cleared by PayRequestCallback on success,
	 * failure and finish; while it is true, further Alipay URLs are swallowed.
	 */
	boolean alipayPending = false;

	/**
	 * Holds the last pay string: it is set from the Alipay response and kept when the plugin check
	 * fails in startAlipayPay.
	 */
	String pendingPayUrl;

	/**
	 * Set when a getquickpay_udpay request starts; while it is true, further Udpay URLs are
	 * swallowed.
	 */
	boolean udpayPending = false;

	/**
	 * 支付宝回调事件
	 */
	Handler payResultHandler = new PayResultHandler(this);

	public RechargeView(Context context, PayDialog dialog, CallbackListener listener, UserInfo payInfo,
			Handler callbackHandler, String url, String orderNo) {
		super();
		this.context = context;
		this.listener = listener;
		this.payInfo = payInfo;
		this.callbackHandler = callbackHandler;
		RechargeView.dialog = dialog;
		this.orderNo = orderNo;

		inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.dcn_recharge_main, null);

		/**
		 * 初始化控件
		 */
		bindViews();

		webViewClient = new RechargeWebViewClient(this);

		// Null and empty both fall back to the recharge URL built from the user's token and id.
		if (url != null && url.length() != 0) {
			hasPresetUrl = true;
			rechargeUrl = url;
			String title = context.getString(R.string.dcn_pay_title);
			titleView.setText(title);
		} else {
			rechargeUrl = CryptoKeys.buildRechargeUrl(this.payInfo.token, this.payInfo.userId);
		}

		/**
		 * 初始化WebView
		 */
		configureWebView();
	}

	public boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public View getView() {
		return rootView;
	}

	public static void dismissDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 
	 * 功能描述: 初始化控件
	 * 
	 */
	private void bindViews() {
		backLayout = (LinearLayout) rootView.findViewById(R.id.dcn_recharge_back);
		backLayout.setOnClickListener(this);

		helpLayout = (LinearLayout) rootView.findViewById(R.id.dcn_recharge_help);
		helpLayout.setOnClickListener(this);

		webView = (WebView) rootView.findViewById(R.id.dcn_webview);

		titleView = (TextView) rootView.findViewById(R.id.dcn_recharge_title);
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dcn_recharge_back) {// 返回
			dialog.onBackPressed();
		} else if (id == R.id.dcn_recharge_help) {
			Dialog help = new HelpDialog(context, R.style.dcn_full_screen_dialog);
			help.show();
		}
	}

	private void initSecurityCheck() {
		new WebCookieSync(this).sync();
	}

	/**
	 * <p>
	 * 设置webview
	 * </p>
	 */
	private void configureWebView() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);

		// The sync is started before loadUrl; on systems older than ECLAIR it is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			new WebCookieSync(this).sync();
		}
		webView.setWebChromeClient(new RechargeChromeClient(this));
		webView.setWebViewClient(webViewClient);

		webView.requestFocus();

		// Pages loaded in this WebView can call the JavaScriptBridge methods through the global
		// object named 'android'.
		webView.addJavascriptInterface(new JavaScriptBridge(this), "android");

		webView.loadUrl(rechargeUrl);

		Util.checkNet(context);
	}

	/**
	 * 检测插件
	 */
	void checkPluginInstalled() {
		new PluginChecker(context).checkPlugin();
	}

	ProgressDialog progressDialog = null;

	final void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断支付宝是否安装
	 */
	public boolean isAlipayInstalled() {
		PackageManager pm = context.getPackageManager();
		// Scans every installed package and compares names case-insensitively; an empty list gives
		// false.
		List<PackageInfo> infoList = pm.getInstalledPackages(0);

		for (int i = 0; i < infoList.size(); i++) {
			PackageInfo info = infoList.get(i);
			if (info.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动支付宝插件支付
	 * @param payUrl
	 */
	void startAlipayPay(String payUrl) {
		if (TextUtils.isEmpty(payUrl)) {
			return;
		}

		// Without the plugin, the pay string is only kept in pendingPayUrl and no payment starts.
		boolean pluginInstalled = new PluginChecker(context).checkPlugin();

		if (!pluginInstalled) {
			pendingPayUrl = payUrl;
			return;
		}

		try {
			AlipayRemoteCaller caller = new AlipayRemoteCaller();
			// On success the result arrives later as message 1 on payResultHandler, which hides
			// the progress dialog shown below; a false return skips showing it.
			boolean result = caller.pay(payUrl, payResultHandler, (Activity) context);

			if (!result) {
				return;
			}
			hideProgress();
			progressDialog = DialogUtil.showProgress(context, context.getString(R.string.dcn_pay_progress));
		} catch (Exception e) {
			Util.showToast(context, "Failure calling remote service");
		}
	}

	final boolean handleAlipayUrl(Context context, String url) {
		String params = url.replace(ALIPAY_URL_PREFIX, "");

		try {
			// Re-decodes the text: each char becomes one byte (chars above U+00FF become '?') and
			// the bytes are read as UTF-8, so 'Ã©' becomes 'é'.
			params = new String(params.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns true in every case, so the caller treats the URL as consumed even when no
		// request is sent.
		if (alipayPending) {//已经挂起一个getquickpay_alipay，不再重复调用
			return true;
		}
		boolean netOK = Util.checkNet(context);
		if (!netOK) {
			return true;
		}

		alipayPending = true;

		StringBuilder sb = new StringBuilder();

		// The stripped params follow 'act=getquickpay_alipay&' unchanged, and
		// CryptoKeys.getCommonParams is appended right after them.
		sb.append(PAY_ASYNC_BASE_URL).append("?act=getquickpay_alipay&").append(params).append(CryptoKeys.getCommonParams());
		String requestUrl = sb.toString();

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		asyncHttpClient.get(requestUrl, new PayRequestCallback(this));
		return true;
	}

	final boolean handleUdpayUrl(Context context, String url) {
		String params = url.replace(UDPAY_URL_PREFIX, "");
		try {
			params = new String(params.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mirrors handleAlipayUrl: a pending Udpay request or no network swallows the URL, and
		// true is always returned.
		if (udpayPending) {
			return true;
		}
		boolean netOK = Util.checkNet(context);

		if (!netOK) {
			return true;
		}

		udpayPending = true;

		StringBuilder sb = new StringBuilder();
		sb.append(PAY_ASYNC_ENDPOINT).append("?act=getquickpay_udpay&").append(params).append(CryptoKeys.getCommonParams());
		String requestUrl = sb.toString();

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		asyncHttpClient.get(requestUrl, new UdpayRequestCallback(this));

		return true;
	}

	/**
	 * 
	 * 功能描述: 屏幕旋转后刷新界面
	 * 
	 *
	 * @param newConfig
	 */
	public void reloadOnRotate(Configuration newConfig) {
		// Reloads the page only on a change to portrait; a change to landscape keeps the current
		// page.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			webView.reload();
		}
	}
}

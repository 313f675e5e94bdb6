/*
 * Shows a full-screen page with a title bar above a scrolling WebView that loads the given URL.
 * The title's back button and the hardware back key share one rule: step back through WebView
 * history if possible, otherwise destroy the WebView and finish the hosting Activity. The close
 * button always does the latter. Link clicks load in the same WebView, a progress dialog covers
 * each page from start to finish, and downloads are handed to an ACTION_VIEW intent. The context
 * must be an Activity, because closing casts it to one.
 */
package com.dorrevik.widget.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dorrevik.floating.SdkDetailTitleWithCloseButton;
import com.dorrevik.util.LogUtil;

public class BbsAndPrefectureLayout extends RelativeLayout implements
		DownloadListener {

	private static final String TAG = BbsAndPrefectureLayout.class
			.getSimpleName();
	private Context mContext;
	/**
	 * The title bar's id lets the scroll view be placed below it.
	 */
	private static final int ID_TITLE = 1001;
	private WebView mWebView;
	private String mUrl;
	private String mTitleStr;
	private SdkDetailTitleWithCloseButton mTitle;

	public BbsAndPrefectureLayout(Context context, String url, String title) {
		super(context);

		this.mContext = context;
		this.mUrl = url;
		this.mTitleStr = title;
		setBackgroundColor(Color.WHITE);
		initTitle();
		initWebView();
	}

	private void initTitle() {
		mTitle = new SdkDetailTitleWithCloseButton(mContext);
		mTitle.setId(ID_TITLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(lp);
		addView(mTitle);
		// With a null or empty title string, the title bar keeps its default text.
		if (!TextUtils.isEmpty(mTitleStr)) {
			mTitle.setTitle(mTitleStr);
		}
		mTitle.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					// The WebView is destroyed before the Activity finishes, so it is released
					// while the screen is still alive.
					mWebView.destroy();
					((Activity) mContext).finish();
				}
			}
		});
		mTitle.setRightButtonVisible(VISIBLE);
		mTitle.setOnRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.destroy();
				((Activity) mContext).finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, with a repeat count of zero, so holding the key does
		// not step back through several pages.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				mWebView.destroy();
				((Activity) mContext).finish();
			}

			// Consumes the back key so the default handling does not also close the Activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWebView() {

		final ScrollView mScrollView = new ScrollView(mContext);
		mWebView = new WebView(mContext);

		// 获取WebView实例的设置
		WebSettings mWebSettings = mWebView.getSettings();
		// 激活JS
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setDefaultFontSize(14);
		// LOAD_NO_CACHE makes every page load fetch fresh content instead of reading the cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(new WebViewClient() {
			// One dialog is created lazily and reused for every page load in this WebView.
			private ProgressDialog progressDialog;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getContext());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Touches outside the dialog cannot close it; it stays until the page
					// finishes.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("加载中...");
				}
				progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Either callback may create the dialog first, so dismiss never runs on a null
				// reference.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getContext());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("加载中...");
				}
				progressDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LogUtil.d(TAG, "url = " + url);

				// Every link loads inside this WebView, and returning true keeps the system from
				// handing the URL to another app.
				mWebView.loadUrl(url);
				return true;
			}
		});

		mScrollView.addView(mWebView);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		mScrollView.setLayoutParams(lp);
		addView(mScrollView);

		mWebView.loadUrl(mUrl);
		// Registers this layout, so downloads started by pages reach onDownloadStart.
		mWebView.setDownloadListener(this);

		LogUtil.d(TAG, "mUrl = " + mUrl);

	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Downloads go to whichever app handles ACTION_VIEW for the URL. A failure to start it,
		// such as no matching app, is caught and printed so the page stays open.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Chrome client for the recharge WebView: JavaScript alerts are confirmed at once without any
 * dialog, console messages are swallowed by returning true, and page title changes are ignored.
 */
package com.dorrevik.ui.payment;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class RechargeChromeClient extends WebChromeClient {

	final RechargeView owner;
	

	@Override
	public void onReceivedTitle(WebView view, String title) {
	}
	
	RechargeChromeClient(RechargeView rechargeView) {
		owner = rechargeView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}

}

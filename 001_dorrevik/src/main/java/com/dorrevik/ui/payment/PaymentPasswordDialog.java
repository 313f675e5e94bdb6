/*
 * Shows a dialog for setting, changing or clearing the payment password. The constructor inflates
 * the layout and wires the inputs, buttons and reveal switch; refreshView then picks the password
 * entry view or the security-check view based on userInfo. The check options open a
 * SecurityCheckDialog that reports back through messageHandler, whose PasswordMessageHandler
 * switches to the password view. submitPassword validates the inputs, sets submitting and sends
 * the request. SetPasswordCallback then shows the result, updates userInfo, sends it to
 * resultHandler and resets submitting and cancelMode.
 */
package com.dorrevik.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevik.CallbackListener;
import com.dorrevik.net.CryptoKeys;
import com.dorrevik.net.HttpTask;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ClearableTextWatcher;
import com.dorrevik.widget.SlipSwitch;
import com.dorrevik.widget.SlipSwitchListener;
import com.dorrevik.widget.loading.LoadingDialog;

/**
 * 支付密码Dialog，支持设置、修改、清除支付密码
 */
public final class PaymentPasswordDialog extends Dialog implements android.view.View.OnClickListener,
SlipSwitchListener{
	
	/**
	 * Static, so it applies to every instance: when true, showLoading returns without creating or
	 * showing the loading dialog.
	 */
	public static boolean suppressLoading = false;
	
	/**
	 * 显示提交密码界面
	 */
	final static int MSG_SHOW_PASSWORD = 100011;
	
	final static int MSG_SHOW_CONDITION = 100012;
	
	private RelativeLayout phoneCheckLayout;
	
	//问题回答
	private RelativeLayout questionCheckLayout;
	
	private LinearLayout backLayout;
	
	private SlipSwitch passwordSwitch;
	
	//输入支付密码
	private EditText passwordInput; 
	
	private EditText repeatPasswordInput;
	
	private Button okButton;
	
	private View rootView;
	
	/**
	 * The one child view now visible; showView hides it before showing another, so it must be
	 * non-null before the first showView call.
	 */
	private View currentView;
	
	/**
	 * 提交密码界面
	 */
	View passwordView;
	
	/**
	 * 设置密码提示界面，进行安全验证
	 */
	private View conditionView;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * 接收安全验证结果的Handler
	 */
	Handler messageHandler;
	
	private LayoutInflater inflater;
	
	UserInfo userInfo;

	Handler resultHandler;

	Activity activity;
	
	CallbackListener listener;
	
	/**
	 * Set by submitPassword once validation passes and cleared only by SetPasswordCallback, so
	 * repeated Done or OK taps are ignored while a request is in flight.
	 */
	boolean submitting = false;
	
	/**
	 * 是否处于取消密码模式下
	 */
	boolean cancelMode = false;

	public PaymentPasswordDialog(Activity activity, int theme, CallbackListener listener,
			UserInfo userInfo, Handler handler) {
		super(activity, theme);
		this.activity = activity;
		this.resultHandler = handler;
		this.userInfo = userInfo;
		this.listener = listener;
		
		inflater = LayoutInflater.from(this.activity);
		rootView = inflater.inflate(R.layout.dcn_set_payment_ps_main, null);
		
		setContentView(rootView);
		 
		backLayout = (LinearLayout) rootView.findViewById(R.id.dcn_set_payment_ps_back);
		backLayout.setOnClickListener(this);
		
		//设置密码输入框
		passwordInput = (EditText) rootView.findViewById(R.id.dcn_enter_password_et);
		SpannableString ss = new SpannableString(activity.getString(R.string.dcn_enter_payment));
		// Index 6 keeps the first six characters at normal size and scales the rest to 80%; the
		// hint string must have at least six characters or setSpan throws.
		ss.setSpan(new RelativeSizeSpan(0.8f), 6, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		passwordInput.setHint(ss);
		ClearableTextWatcher clearableTextWatcher = new ClearableTextWatcher(passwordInput, findViewById(R.id.dcn_delete_password));
		passwordInput.addTextChangedListener(clearableTextWatcher);

		//重复密码输入框
		repeatPasswordInput = (EditText) rootView.findViewById(R.id.dcn_enter_repeat_password_et);
		ss = new SpannableString(activity.getString(R.string.dcn_enter_payment_again));
		// Same scheme as above but from index 8, so this hint needs at least eight characters.
		ss.setSpan(new RelativeSizeSpan(0.8f), 8, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		repeatPasswordInput.setHint(ss);
		clearableTextWatcher = new ClearableTextWatcher(repeatPasswordInput, findViewById(R.id.dcn_delete_repeat_password));
		repeatPasswordInput.addTextChangedListener(clearableTextWatcher);
		
		//重复密码输入框编辑器
		repeatPasswordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));
		
		conditionView = rootView.findViewById(R.id.dcn_payment_condition);
		passwordView = rootView.findViewById(R.id.dcn_payment_password);
		
		//手机验证
		phoneCheckLayout = (RelativeLayout) rootView.findViewById(R.id.dcn_use_phone_check);
		phoneCheckLayout.setOnClickListener(this);
		
		//问题回答
		questionCheckLayout = (RelativeLayout) rootView.findViewById(R.id.dcn_use_question_check);
		questionCheckLayout.setOnClickListener(this);
		
		//确定按钮
		okButton = (Button) rootView.findViewById(R.id.dcn_set_payment_ok);
		okButton.setOnClickListener(this);
		
		passwordSwitch = (SlipSwitch) rootView.findViewById(R.id.dcn_password_switch);
		passwordSwitch.setOnSwitchListener(this);
		
		// Must be set before refreshView, since showView calls setVisibility on currentView and
		// would fail on null.
		currentView = conditionView;
		refreshView();
		
		// Created last and bound to the looper of the thread running this constructor; onClick
		// hands it to each SecurityCheckDialog.
		messageHandler = new Handler(new PasswordMessageHandler(this));
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dcn_set_payment_ps_back) {// 返回
			close();
		} else if (id == R.id.dcn_use_phone_check) {// 手机验证
			SecurityCheckDialog securityDialog = new SecurityCheckDialog(activity, R.style.dcn_full_screen_dialog,
					listener, userInfo, messageHandler, false);
			securityDialog.show();
		} else if (id == R.id.dcn_use_question_check) {// 回答问题
			SecurityCheckDialog securityDialog = new SecurityCheckDialog(activity, R.style.dcn_full_screen_dialog,
					listener, userInfo, messageHandler, true);
			securityDialog.show();
		} else if (id == R.id.dcn_set_payment_ok) {// 提交已设置密码
			submitPassword();
		}
	}
	
	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// With no password set the user goes straight to entry; otherwise a security check is
		// required first.
		if (!userInfo.hasPayPassword) {//未设置密码
			showView(passwordView);
		} else {
			showView(conditionView);
			// Hides whichever check the user cannot perform: a bound phone with no question hides
			// the question option, and a question with no phone hides the phone option. With
			// neither, both options stay visible and a toast asks the user to set one up.
			if (TextUtils.isEmpty(userInfo.securityQuestion) || !userInfo.phoneBound) {//无手机或无问题
				if (userInfo.phoneBound) {//有手机无问题
					questionCheckLayout.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(userInfo.securityQuestion)) {//有问题无手机
					phoneCheckLayout.setVisibility(View.GONE);
				} else {
					Util.showToast(activity, activity.getString(R.string.dcn_need_set_question_or_bind_pnone));
				}
			}
		}
	}
	
	private void initHandler() {
		messageHandler = new Handler(new PasswordMessageHandler(this));
	}
	
	public void showView(View view) {
		// Showing the already visible view is a no-op and leaves visibility unchanged.
		if (currentView == view) {
			return;
		}
		currentView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		currentView = view;
	}
	
	@SuppressWarnings("unused")
	private void setCurrentView(View v){
		currentView = v;
	}
	
	/**
	 * 关闭payment页面
	 */
	private void close() {
		dismiss();
	}
	
	final void submitPassword() {
		// Ignored while a previous submission is pending, and returns without a message of its own
		// when Util.checkNet reports no network.
		if (submitting) {
			return;
		}
		if(!Util.checkNet(activity)){//无网络连接
			return;
		} 
		
		String password = passwordInput.getText().toString();
		String repeatPassword = repeatPasswordInput.getText().toString();
		
		// Both fields empty means clearing the password: validation is skipped and an empty
		// password is sent. Otherwise each field must be 6 to 16 characters and the two must
		// match, so '12345' fails the length check and '123456' with '123457' fails the match
		// check.
		if (TextUtils.isEmpty(password) && TextUtils.isEmpty(repeatPassword)) {
			cancelMode = true;
		} else {
			cancelMode = false;
			if ((password.length() < 6 || password.length() > 16)) {
				Util.showToast(activity, activity.getString(R.string.dcn_password_length_warning));
				return;
			}
			if ((repeatPassword.length() < 6 || repeatPassword.length() > 16)) {
				Util.showToast(activity, activity.getString(R.string.dcn_password_length_warning));
				return;
			}
			if (!password.equals(repeatPassword)) {
				Util.showToast(activity, activity.getString(R.string.dcn_wrong_repeat_pay_password));
				return;
			}
		}
		
		//如果密码符合要求，再将用户输入密码
		submitting = true;
		
		if (cancelMode) {
			Util.showToast(activity, activity.getString(R.string.dcn_cancel_pay_password_progress));
		} else {
			Util.showToast(activity, activity.getString(R.string.dcn_set_pay_password_progress));
		}
		
		// In cancel mode password is the empty string; SetPasswordCallback receives the same value
		// to decide whether hasPayPassword stays true.
		Uri uri = CryptoKeys.buildSetPayPasswordUri(userInfo.token, userInfo.userId, password);
		new HttpTask(uri, new SetPasswordCallback(this, password)).execute();
	}
	
	/**
	 * Creates the LoadingDialog on first use and reuses it afterward; if it is already showing,
	 * only its text changes.
	 */
	private void showLoading(String msg) {
		if(suppressLoading) {
			return;
		}
		
		if(null == loadingDialog) {
			loadingDialog = new LoadingDialog(activity);
		}
		
		loadingDialog.setLoadingText(msg);

		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	private void hideLoading(){
		if(null != loadingDialog && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onSwitchChanged(SlipSwitch slipSwitch, boolean state) {
		// State true shows the passwords as plain text and false masks them; both fields always
		// change together.
		if (slipSwitch == passwordSwitch) {
			if (state) {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				repeatPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				repeatPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			// Places the cursor at the end of the focused field's text after the transformation
			// change.
			if (passwordInput.isFocused()) {
				Editable editable = passwordInput.getText();
				if (editable instanceof Spannable) {
					Selection.setSelection((Spannable) editable, editable.length());
				}
			}
			
			if (repeatPasswordInput.isFocused()) {
				Editable editable = repeatPasswordInput.getText();
				if (editable instanceof Spannable) {
					Selection.setSelection((Spannable) editable, editable.length());
				}
			}
		}
	}
}

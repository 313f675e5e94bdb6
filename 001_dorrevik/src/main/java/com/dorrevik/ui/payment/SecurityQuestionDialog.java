/*
 * Dialog for verifying a user and then setting or changing a security question and answer. The
 * constructor picks a starting mode from userInfo: password check, answer verification, or direct
 * question setting. The OK button and the Done keys route to verifyPassword, verifyAnswer or
 * bindAnswer according to passwordCheckMode and verifyMode. The two answer calls run on HttpTask,
 * and their callbacks, the picker callback and ErrorHideThread all work through this dialog's
 * package-private fields.
 */
package com.dorrevik.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.net.CryptoKeys;
import com.dorrevik.net.HttpTask;
import com.dorrevik.storage.UserDatabase;
import com.dorrevik.to.UserInfo;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ClearableTextWatcher;
import com.dorrevik.widget.PasswordDigitsWatcher;
import com.dorrevik.widget.SlipSwitch;
import com.dorrevik.widget.SlipSwitchListener;
import com.dorrevik.widget.dialog.LoadingDialog;

import java.util.List;

/**
 * Also acts as its own click listener for the back, picker, OK and error-close views, and as the
 * listener for the password visibility switch.
 */
public final class SecurityQuestionDialog extends Dialog implements
		OnClickListener, SlipSwitchListener {

	Activity activity;
	private LinearLayout backLayout;
	private LinearLayout selectQuestionLayout;
	EditText questionEdit;
	EditText answerEdit;
	private Button okButton;
	private View deleteAnswerView;
	private View deletePasswordView;

	private View rootView;
	private LayoutInflater inflater;
	/**
	 * resultHandler receives result messages for the caller. handler is given to
	 * QuestionListDialog and delivers picked questions back through QuestionMessageCallback.
	 */
	Handler resultHandler;
	private Handler handler;

	private LoadingDialog loadingDialog;

	/**
	 * When this stock question is selected, the answer must be exactly six characters and is
	 * entered on a number keyboard.
	 */
	private String defaultQuestion;

	private List users;

	UserInfo userInfo;

	CallbackListener callback;

	private PasswordDigitsWatcher digitsWatcher;

	private View errorLayer;
	private TextView errorMessage;
	private View errorExit;

	/**
	 * bindingAnswer and verifying block duplicate requests while one is in flight; the callbacks
	 * reset them.
	 */
	boolean bindingAnswer = false;
	boolean verifying = false;
	/**
	 * While true, OK and Done call verifyAnswer instead of bindAnswer, until a verification
	 * succeeds.
	 */
	boolean verifyMode = false;

	boolean bindPhone = false;

	private TextView checkQuestionTitle;
	private TextView questionLabel;
	private TextView answerLabel;
	private TextView securityNotice;
	private EditText passwordEdit;
	private LinearLayout questionGroup;
	private LinearLayout passwordGroup;
	private SlipSwitch passwordSwitch;
	/**
	 * True while the local password must be confirmed first; OK then calls verifyPassword, and
	 * showSetQuestionMode clears it.
	 */
	private boolean passwordCheckMode = false;

	// 错误提示隐藏间隔
	static final long ERROR_HIDE_DELAY_MS = 3000L;
	// 显示错误提示的时间
	long errorShownAt;
	// 错误提示隐藏定时器
	ErrorHideThread errorHideThread;

	private String setQuestionTitle;
	private String selectQuestionHint;
	private String answerLabelText;
	private String answerHint;

	public SecurityQuestionDialog(Activity activity, int theme,
			CallbackListener callback, UserInfo userInfo, Handler handler,
			boolean bindPhone) {
		super(activity, theme);
		this.activity = activity;
		this.resultHandler = handler;
		this.callback = callback;
		this.userInfo = userInfo;
		this.bindPhone = bindPhone;

		inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(R.layout.dcn_set_security_question, null);
		setContentView(rootView);
		initViews();
		// The password step comes first whenever verification is required and no question exists,
		// even with bindPhone. Otherwise an existing question or bindPhone leads to answer
		// verification, and the remaining case goes straight to setting a question.
		if (!userInfo.skipVerify && TextUtils.isEmpty(userInfo.securityQuestion)) {
			questionGroup.setVisibility(View.GONE);
			passwordGroup.setVisibility(View.VISIBLE);
			securityNotice.setVisibility(View.GONE);
			okButton.setText(activity.getString(R.string.dcn_check_password));
			passwordCheckMode = true;

		} else {
			if (!userInfo.skipVerify && !TextUtils.isEmpty(userInfo.securityQuestion)
					|| bindPhone) {
				verifyMode = true;
				updateQuestionView(verifyMode);
				updateAnswerFilter();
			} else {
				showSetQuestionMode();
			}

			if (bindPhone) {
				showBindPhoneTexts();
			}
		}

		answerEdit.setOnEditorActionListener(new AnswerEditorActionListener(
				this));

		passwordEdit
				.setOnEditorActionListener(new VerifyPasswordEditorActionListener(
						this));
		// The handler must exist before the picker opens, because onClick passes it to
		// QuestionListDialog.
		recreateHandler();
	}

	private void initViews() {

		backLayout = (LinearLayout) rootView
				.findViewById(R.id.dcn_set_question_back);
		backLayout.setOnClickListener(this);

		selectQuestionLayout = (LinearLayout) rootView
				.findViewById(R.id.select_question);
		selectQuestionLayout.setOnClickListener(this);

		deleteAnswerView = findViewById(R.id.dcn_delete_answer);

		questionGroup = (LinearLayout) rootView
				.findViewById(R.id.dcn_check_question_grop);
		passwordGroup = (LinearLayout) rootView
				.findViewById(R.id.dcn_password_grop);

		passwordSwitch = (SlipSwitch) rootView
				.findViewById(R.id.dcn_password_switch);
		passwordSwitch.setSwitchListener(this);

		deletePasswordView = findViewById(R.id.dcn_delete_password);

		questionEdit = (EditText) rootView
				.findViewById(R.id.dcn_question_edittext);

		answerEdit = (EditText) rootView.findViewById(R.id.dcn_answer);
		answerEdit.addTextChangedListener(new ClearableTextWatcher(answerEdit,
				deleteAnswerView));

		digitsWatcher = new PasswordDigitsWatcher(answerEdit,
				activity.getString(R.string.dcn_register_password_digits));

		defaultQuestion = activity.getString(R.string.dcn_question_1);

		okButton = (Button) rootView.findViewById(R.id.dcn_set_ok);
		okButton.setOnClickListener(this);

		checkQuestionTitle = (TextView) rootView
				.findViewById(R.id.dcn_check_question_title);
		questionLabel = (TextView) rootView.findViewById(R.id.dcn_question_label);
		answerLabel = (TextView) rootView.findViewById(R.id.dcn_answer_label);
		securityNotice = (TextView) rootView
				.findViewById(R.id.dcn_security_notice_text);

		passwordEdit = (EditText) rootView.findViewById(R.id.dcn_password_et);
		passwordEdit.addTextChangedListener(new ClearableTextWatcher(
				passwordEdit, deletePasswordView));

		errorLayer = rootView.findViewById(R.id.dcn_error_layer);
		errorMessage = (TextView) rootView.findViewById(R.id.dcn_error_message);
		errorExit = rootView.findViewById(R.id.dcn_error_exit);
		errorExit.setOnClickListener(this);
	}

	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dcn_set_question_back) {
			dismissDialog();

		} else if (id == R.id.select_question) {

			// The picker reports the chosen question through handler, so a selection arrives in
			// QuestionMessageCallback for this dialog.
			QuestionListDialog dialog = new QuestionListDialog(activity,
					R.style.dcn_dialog_login, handler);
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = Util.getInt(activity, 460);
			params.height = Util.getInt(activity, 480);
			window.setAttributes(params);

		} else if (id == R.id.dcn_set_ok) {
			// The password check takes priority over verifyMode, matching the mode order in the
			// constructor.
			if (passwordCheckMode) {
				verifyPassword();

			} else if (verifyMode) {
				verifyAnswer();
			} else {
				bindAnswer();
			}

		} else if (v == errorExit) {
			hideError();
		}
	}

	/**
	 * Compares the typed password with the first user loaded from UserDatabase. An empty list
	 * always fails, and a match switches to question setting.
	 */
	final void verifyPassword() {
		UserDatabase.getInstance(activity);
		users = UserDatabase.loadUsers();

		String passwd = passwordEdit.getText().toString();
		if (users.size() <= 0
				|| !((UserInfo) users.get(0)).password.equals(passwd)) {

			showError(activity
					.getString(R.string.dcn_wrong_password_warning));
		} else {

			showSetQuestionMode();
		}
	}

	/**
	 * In verify mode the stored question is shown read-only and the picker is hidden. Otherwise
	 * the picker is shown and the field is reset to defaultQuestion.
	 */
	void updateQuestionView(boolean verifyMode) {
		if (verifyMode) {
			selectQuestionLayout.setVisibility(View.GONE);
			questionEdit.setText(userInfo.securityQuestion);
			questionEdit.setFocusable(false);
			answerEdit.setFocusable(true);

		} else {
			selectQuestionLayout.setVisibility(View.VISIBLE);
			questionEdit.setText(defaultQuestion);
			answerEdit.setFocusable(true);
		}
	}

	/**
	 * Uses the six-character hint for the default question. Otherwise it uses the general hint
	 * with characters from index 7 onward drawn at 80% size, which requires that string to have at
	 * least 7 characters.
	 */
	private void setAnswerHint(boolean isNumber) {
		if (isNumber) {
			answerEdit.setHint(activity
					.getString(R.string.dcn_enter_answer_six_length));
		} else {
			Spannable hint = new SpannableString(activity.getString(R.string.dcn_enter_answer));
			hint.setSpan(new RelativeSizeSpan(0.8f), 7, hint.length(),
					SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
			answerEdit.setHint(hint);
		}
	}

	/**
	 * Reapplies the answer input rules from the current question text. defaultQuestion gets a
	 * number keyboard and a 6-character limit; any other question gets a text keyboard and a
	 * 16-character limit. setFilters replaces the earlier array, so switching questions never
	 * stacks limits.
	 */
	final void updateAnswerFilter() {
		String question = questionEdit.getText().toString();
		answerEdit.removeTextChangedListener(digitsWatcher);
		if (defaultQuestion.equals(question)) {
			setAnswerHint(true);
			answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			answerEdit.setFilters(new InputFilter[] { new LengthFilter(6) });

		} else {
			setAnswerHint(false);
			answerEdit.removeTextChangedListener(digitsWatcher);
			answerEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			answerEdit.setFilters(new InputFilter[] { new LengthFilter(16) });
		}
	}

	/**
	 * A Handler built this way runs QuestionMessageCallback on the looper of the thread that
	 * creates it, which is the constructor's thread.
	 */
	private void recreateHandler() {
		this.handler = new Handler(new QuestionMessageCallback(this));
	}

	private void showBindPhoneTexts() {
		checkQuestionTitle.setText(activity
				.getString(R.string.dcn_binding_phone_num));
		securityNotice.setText(activity
				.getString(R.string.dcn_check_security_notice_label));
	}

	/**
	 * Switches to entering a new question: it shows the question group, sets the set-question
	 * texts, clears the answer and hides the notice. It then reapplies the answer rules for
	 * whatever question the field currently holds and leaves password mode.
	 */
	final void showSetQuestionMode() {
		questionGroup.setVisibility(View.VISIBLE);
		passwordGroup.setVisibility(View.GONE);
		setQuestionTitle = activity
				.getString(R.string.dcn_set_security_question_title);
		selectQuestionHint = activity
				.getString(R.string.dcn_select_security_question);
		answerLabelText = activity.getString(R.string.dcn_enter_question_answer);
		answerHint = activity.getString(R.string.dcn_enter_answer);
		checkQuestionTitle.setText(setQuestionTitle);
		questionLabel.setText(selectQuestionHint);
		answerLabel.setText(answerLabelText);
		okButton.setText(setQuestionTitle);
		answerEdit.setText("");
		answerEdit.setHint(answerHint);
		securityNotice.setVisibility(View.GONE);

		updateAnswerFilter();
		passwordCheckMode = false;
	}

	private void dismissDialog() {
		dismiss();
	}

	/**
	 * If Util.showTokenError takes the message, the error layer is not shown and no timer starts.
	 */
	void showError(String error) {
		if (Util.showTokenError(activity, error)) {
			return;
		}
		errorLayer.setVisibility(View.VISIBLE);
		errorMessage.setText(error);

		// Each new error restarts the 3-second wait by updating errorShownAt, and the running
		// thread rereads it, so only one thread is started. Example: errors shown at 0 s and 2 s
		// are hidden at about 5 s.
		errorShownAt = System.currentTimeMillis();
		if (errorHideThread == null) {
			errorHideThread = new ErrorHideThread(this);
			errorHideThread.start();
		}
	}

	/**
	 * Manual close. Cancelling clears errorHideThread, so the next showError starts a fresh timer.
	 */
	private void hideError() {
		errorLayer.setVisibility(View.GONE);
		if (errorHideThread != null) {
			errorHideThread.cancel();
		}
	}

	private void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity);
		}
		loadingDialog.setMessage(message);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public final void dismissLoading() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Validates locally before using the network: first an empty answer, then exactly 6 characters
	 * when the question is defaultQuestion. Example: "12345" with the default question shows the
	 * short warning and sends nothing.
	 */
	final void verifyAnswer() {
		if (verifying) {
			return;
		}
		String answer = answerEdit.getText().toString();
		if (TextUtils.isEmpty(answer)) {
			showError(activity.getString(R.string.dcn_no_answer_warning));
			return;
		}
		String question = questionEdit.getText().toString();

		if (defaultQuestion.equals(question) && answer.length() != 6) {
			if (answer.length() > 6) {
				showError(activity
						.getString(R.string.dcn_answer_length_exceed));
			} else {
				showError(activity.getString(R.string.dcn_answer_length_short));
			}
			return;
		}

		String progress = activity
				.getString(R.string.dcn_check_answer_progress);

		showLoading(progress);
		// verifying is set only just before the request starts, so rejected input never blocks
		// later attempts.
		verifying = true;

		// Only the token and the answer are sent; the question is not part of this check.
		Uri uri = CryptoKeys.checkAnswerUri(userInfo.token, answer, null);
		new HttpTask(uri, new VerifyAnswerCallback(this)).execute();
	}

	/**
	 * Checks in order: a pending request, the network, an empty question, an empty answer, a
	 * length of 2–16, and then exactly 6 characters for defaultQuestion. Example: a 17-character
	 * answer fails the 2–16 check, while "1234567" under the default question passes that check
	 * but gets the exceed warning.
	 */
	final void bindAnswer() {
		if (bindingAnswer) {
			return;
		}

		if (!Util.checkNet(activity)) {
			return;
		}

		String question = questionEdit.getText().toString();
		String answer = answerEdit.getText().toString();
		// 检查合法性
		if (TextUtils.isEmpty(question)) {
			showError(activity.getString(R.string.dcn_no_question_warning));
			return;
		} else if (TextUtils.isEmpty(answer)) {
			showError(activity.getString(R.string.dcn_no_answer_warning));
			return;
		} else if (answer.length() < 2 || answer.length() > 16) {
			showError(activity
					.getString(R.string.dcn_wrong_answer_length_warning));
			return;
		}

		String questionString = questionEdit.getText().toString();
		if (defaultQuestion.equals(questionString) && answer.length() != 6) {
			if (answer.length() > 6) {
				showError(activity
						.getString(R.string.dcn_answer_length_exceed));
			} else {
				showError(activity.getString(R.string.dcn_answer_length_short));
			}
			return;
		}

		// Set after validation so that invalid input never leaves bindingAnswer stuck;
		// BindAnswerCallback clears it.
		bindingAnswer = true;

		String progress = activity
				.getString(R.string.dcn_binding_answer_progress);

		showLoading(progress);

		Uri uri = CryptoKeys.bindQuestionUri(userInfo.token, userInfo.userId, question, answer);
		// The question is also passed to the callback, which stores it on userInfo only on
		// success.
		new HttpTask(uri, new BindAnswerCallback(this, question)).execute();
	}

	@Override
	public final void onSwitchChanged(SlipSwitch slipSwitch, boolean isSwitchOn) {

		if (isSwitchOn) {
			passwordEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}

Editable editable = passwordEdit.getText();

// After the display change, the caret is moved to the end of the text, but only when the field has
// focus.
if (passwordEdit.isFocused()) {
	if (editable instanceof Spannable) {
		Selection.setSelection((Spannable) editable, editable.length());
	}
}
	}
}

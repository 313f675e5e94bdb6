/*
 * Builds the login form and its drop-down of accounts stored through DatabaseUtil. The constructor
 * creates the fields, the remember checkbox and forget link, the two shared bottom buttons and the
 * hidden drop-down, then ends with refresh. refresh fills the drop-down from the database and
 * shows the arrow only when accounts exist. Picking an account copies its name and password into
 * the fields. Deleting one removes it from the database, clears the fields if it was shown, and
 * rebuilds the list.
 */
package com.dorrevik.widget.login;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkCheckbox;
import com.dorrevik.widget.base.SdkEditText;

/**
 * 登录：账号和密码输入框、记住密码、忘记密码、快速登录和登录按钮，以及已保存账号的下拉列表
 */
public class LoginView extends RelativeLayout {
	private static final int ID_EDITS = 1001;
	private static final int ID_BUTTON_LEFT = 1002;

	private Context mContext;
	private SdkEditText mUser;
	private SdkEditText mPassword;
	/** 展开/收起已保存账号的箭头 */
	private View mArrow;
	private SdkCheckbox mCheckbox;
	private TextView mForgetText;
	private Button mButtonLeft;
	private Button mButtonRight;
	/** 已保存账号的下拉列表 */
	private ScrollView mUserList;
	private LinearLayout mUserItems;

	/**
	 * Width and row height of the input group in scaled units. The fields, the separator, the
	 * drop-down and its rows all use them, so they line up.
	 */
	private int mWidth;
	private int mHight;

	public LoginView(Context context) {
		super(context);
		mContext = context;
		mWidth = Util.getInt(mContext, 380);
		mHight = Util.getInt(mContext, 50);

		initEdits();
		initCheckbox();
		initButtons();
		// The drop-down is added after the other views so it draws above them when open. refresh
		// runs last because it needs both mUserItems and mArrow.
		initUserList();
		refresh();
	}

	private void initEdits() {
		LinearLayout edits = new LinearLayout(mContext);
		edits.setId(ID_EDITS);
		edits.setOrientation(LinearLayout.VERTICAL);
		edits.setBackgroundResource(Util.getDrawableId(mContext, "dcn_edit"));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.topMargin = Util.getInt(mContext, 18);
		edits.setLayoutParams(lp);
		addView(edits);

		LinearLayout userRow = new LinearLayout(mContext);
		userRow.setGravity(Gravity.CENTER_VERTICAL);
		userRow.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHight));
		mUser = new SdkEditText(mContext);
		// Width 0 with weight 1 gives the account field the row's width minus the 25-unit arrow
		// and its margin.
		mUser.setLayoutParams(new LinearLayout.LayoutParams(0, mHight, 1));
		mUser.setIcon(Util.getDrawableId(mContext, "dcn_user"));
		mUser.setHint("请输入账号");
		mUser.setEnglishType();
		userRow.addView(mUser);
		int aw = Util.getInt(mContext, 25);
		mArrow = new View(mContext);
		LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(aw, aw);
		alp.rightMargin = Util.getInt(mContext, 13);
		mArrow.setLayoutParams(alp);
		mArrow.setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));
		mArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow toggles the drop-down and swaps its own drawable between dcn_expand
				// and dcn_retract to match.
				if (mUserList.getVisibility() == VISIBLE) {
					hideUsers();
				} else {
					mUserList.setVisibility(VISIBLE);
					mArrow.setBackgroundResource(Util.getDrawableId(mContext, "dcn_retract"));
				}
			}
		});
		userRow.addView(mArrow);
		edits.addView(userRow);

		View line = new View(mContext);
		line.setLayoutParams(new LinearLayout.LayoutParams(mWidth, Util.getInt(mContext, 1)));
		line.setBackgroundColor(Util.getColor(mContext, "dcn_login_line"));
		edits.addView(line);

		mPassword = new SdkEditText(mContext);
		mPassword.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHight));
		mPassword.setIcon(Util.getDrawableId(mContext, "dcn_password"));
		mPassword.setHint("请输入密码");
		mPassword.setPasswordType();
		// Only the password is limited, to 16 characters; this code sets no length limit on the
		// account field.
		mPassword.setMaxLength(16);
		mPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		edits.addView(mPassword);
	}

	private void initCheckbox() {
		mCheckbox = new SdkCheckbox(mContext, true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.getInt(mContext, 30));
		lp.addRule(BELOW, ID_EDITS);
		lp.addRule(ALIGN_LEFT, ID_EDITS);
		lp.topMargin = Util.getInt(mContext, 8);
		mCheckbox.setLayoutParams(lp);
		mCheckbox.setText("记住密码");
		mCheckbox.setOnCheckListener(new SdkCheckbox.OnCheckListener() {

			@Override
			public void onCheck(boolean isChecked) {
				mCheckbox.setChecked(!isChecked);
			}
		});
		addView(mCheckbox);

		mForgetText = new TextView(mContext);
		LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.getInt(mContext, 30));
		flp.addRule(BELOW, ID_EDITS);
		flp.addRule(ALIGN_RIGHT, ID_EDITS);
		// The forget link shares the checkbox's row with the same top margin, but it is aligned to
		// the right edge of the input group.
		flp.topMargin = lp.topMargin;
		mForgetText.setLayoutParams(flp);
		mForgetText.setGravity(Gravity.CENTER_VERTICAL);
		mForgetText.setText("忘记密码？");
		mForgetText.setTextColor(Util.getColor(mContext, "dcn_title_button_choosed"));
		mForgetText.setTextSize(Util.getTextSize(mContext, 18));
		addView(mForgetText);
	}

	private void initButtons() {
		Button[] buttons = GetbackStep.addButtons(this, ID_BUTTON_LEFT, "快速登录", "登录");
		mButtonLeft = buttons[0];
		mButtonRight = buttons[1];
	}

	/**
	 * 下拉列表紧贴账号输入框下方，盖在其它控件上面
	 */
	private void initUserList() {
		mUserList = new ScrollView(mContext);
		LayoutParams lp = new LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_LEFT, ID_EDITS);
		lp.addRule(ALIGN_TOP, ID_EDITS);
		// Aligned to the top of the input group and pushed down by one row height, the list starts
		// right under the account row and covers the password field and what follows it.
		lp.topMargin = mHight;
		mUserList.setLayoutParams(lp);
		mUserList.setVisibility(GONE);
		mUserItems = new LinearLayout(mContext);
		mUserItems.setOrientation(LinearLayout.VERTICAL);
		mUserList.addView(mUserItems);
		addView(mUserList);
	}

	/**
	 * 按数据库重建已保存账号的列表；没有账号时不显示箭头
	 */
	public void refresh() {
		// Rows are rebuilt from scratch each time, so calling refresh after the stored accounts
		// change keeps the list current.
		mUserItems.removeAllViews();
		UserTO[] tos = DatabaseUtil.getInstance(mContext).getAllUser();
		for (final UserTO to : tos) {
			UserItem item = new UserItem(mContext);
			item.setLayoutParams(new LinearLayout.LayoutParams(mWidth, Util.getInt(mContext, 37)));
			item.setText(to.userName);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setUser(to.userName);
					setPassword(to.password);
					hideUsers();
				}
			});
			item.setOnDeleteLinstener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DatabaseUtil.getInstance(mContext).deleteUser(to.userName);
					// The fields are cleared only when the deleted account is the one currently
					// typed, compared against the trimmed name.
					if (to.userName.equals(getUser())) {
						setUser("");
						setPassword("");
					}
					refresh();
				}
			});
			mUserItems.addView(item);
		}
		// INVISIBLE rather than GONE keeps the arrow's space, so the account field keeps its width
		// when no account is stored.
		mArrow.setVisibility(tos.length > 0 ? VISIBLE : INVISIBLE);
		if (tos.length == 0) {
			// With nothing to show, the list closes at once, without the fade.
			hideUsers(false);
		}
	}

	public void hideUsers() {
		hideUsers(true);
	}

	/**
	 * @param anim 是否淡出
	 */
	public void hideUsers(boolean anim) {
		// The fade starts only when the list is open. The visibility and the arrow drawable are
		// reset either way, so this can be called on a closed list.
		if (anim && mUserList.getVisibility() == VISIBLE) {
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(200);
			mUserList.startAnimation(fadeOut);
		}
		mUserList.setVisibility(GONE);
		mArrow.setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));
	}

	/**
	 * 登录按钮和密码框的完成键都执行l
	 */
	public void setOnButtonClick(final OnClickListener l) {
		mButtonRight.setOnClickListener(l);
		mPassword.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					// Same handling as GetbackStep.setOnButtonClick: the done key and Enter
					// (IME_NULL) run l with a null view, and returning false leaves the event
					// unconsumed.
					l.onClick(null);
				}
				return false;
			}
		});
	}

	public Button getFastLoginButton() {
		return mButtonLeft;
	}

	public TextView getForgetTextView() {
		return mForgetText;
	}

	public EditText getUserEditText() {
		return mUser.getEditText();
	}

	public EditText getPasswordEditText() {
		return mPassword.getEditText();
	}

	public SdkCheckbox getSdkCheckbox() {
		return mCheckbox;
	}

	/** 是否记住密码 */
	public boolean isSaveUser() {
		return mCheckbox.isChecked();
	}

	public void setIsSaveUser(boolean save) {
		mCheckbox.setChecked(save);
	}

	public String getUser() {
		// The account name is trimmed; the password is returned as typed.
		return mUser.getText().trim();
	}

	public String getPassword() {
		return mPassword.getText();
	}

	public void setUser(String user) {
		mUser.setText(user);
	}

	public void setPassword(String password) {
		mPassword.setText(password);
	}
}

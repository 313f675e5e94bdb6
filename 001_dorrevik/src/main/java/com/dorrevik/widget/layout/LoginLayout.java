/*
 * Builds and drives the content of a login dialog: a title bar with two tabs over a fixed-size
 * panel that shows one page at a time (login, register, phone binding, and a chain of
 * password-recovery pages). Navigation methods create a page on first use and then slide it in
 * with a paired translate animation while the current page slides out. The static isAniming flag
 * makes almost every click, key and navigation call return early until the outgoing animation
 * ends. Each user action sends one request through ResModel and is guarded by its own busy flag,
 * which both callbacks clear. A successful login runs through onLoginSucceed, may detour to phone
 * binding, and ends in onLogined, which closes the dialog and notifies the CallbackListener.
 */
package com.dorrevik.widget.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.service.PollingService;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.KeyUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDialog;
import com.dorrevik.widget.login.GetbackChoose;
import com.dorrevik.widget.login.GetbackPhone;
import com.dorrevik.widget.login.GetbackProving;
import com.dorrevik.widget.login.GetbackQuestion;
import com.dorrevik.widget.login.GetbackRest;
import com.dorrevik.widget.login.LoadingDialog;
import com.dorrevik.widget.login.LoginTitle;
import com.dorrevik.widget.login.LoginView;
import com.dorrevik.widget.login.LogindView;
import com.dorrevik.widget.login.RegisterPhone;
import com.dorrevik.widget.login.RegisterView;

import java.security.SecureRandom;

/**
 * A FrameLayout holding one vertical column. All state is per instance except isAniming, which is
 * static and so shared by every LoginLayout alive in the process.
 */
public class LoginLayout extends FrameLayout {

    private static final String TAG = LoginLayout.class.getSimpleName();
    /** 页面是否正在做动画 */
    public static boolean isAniming = false;
    private Context mContext;
    private LinearLayout mLayout;
    private LoginTitle mTitle;
    private LoginView mLoginView;
    private RegisterView mRegisterView;
    private RegisterPhone mRegisterPhoneView;
    private GetbackProving mGetbackProving;
    private GetbackChoose mGetbackChoose;
    private GetbackPhone mGetbackPhone;
    private GetbackQuestion mGetbackQuestion;
    private GetbackRest mGetbackRest;
    private RelativeLayout mGroup;
    /**
     * May be null. Every notification below is wrapped in a null check, so a missing listener only
     * drops callbacks.
     */
    private CallbackListener mListener;
    /**
     * Owning dialog. Its back key is routed to onBackView, its cancel reports a user cancellation
     * before login, and onLogined dismisses it.
     */
    private SdkDialog mDialog;
    /** 标识是否是通过问题过来的 */
    private boolean mIsFromAnswer = false;
    /** 当前显示的View */
    private View mShowingView;
    /**
     * Holds the most recent register request, from either register or loginFast; each new request
     * replaces it.
     */
    private ResModel mRegisterModel;
    /**
     * Created lazily by showProgress and then reused, so only one loading dialog exists per
     * layout.
     */
    private LoadingDialog mProgress;
    /**
     * Current account record. It is set by a login success, a register success or provingUser. The
     * recovery and binding steps read mid, token, memberNum and question from it without null
     * checks, and those pages are only reached after one of these has assigned it.
     */
    private UserTO mUser;
    /**
     * Panel width. Together with the 2-unit margin it also sets the slide distance of every page
     * transition.
     */
    private int mWidth;
    private int mHight;
    /**
     * Height of each page. The wrapping background layout is made 10 taller in initGroup, which
     * cancels the -10 here, so the outer block matches the scaled 250.
     */
    private int mGroupHight;
    /** 动画过度时间 */
    private static final long animTime = 200;
    /** 已经登陆 */
    private boolean mIsLogined = false;
    /** 快速登陆 */
    private boolean mIsFast = false;
    /** 主动检查手机 */
    private boolean mIsCheckPhone = true;
    /** 正在登陆 */
    private boolean mIsLogining = false;
    /** 正在验证登陆名 */
    private boolean mIsProvingUsering = false;
    /** 正在注册 */
    private boolean mIsRegistering = false;
    /** 正在获取验证码 */
    private boolean mIsGetbackCoding = false;
    /** 正在验证密保 */
    private boolean mIsProvingGetbackAnswering = false;
    /** 正在修改密码 */
    private boolean mIsResetPasswording = false;
    /** 正在验证验证码 */
    private boolean mIsProvingGetbackPhoneCoding = false;
    /** 正在获取验证码 */
    private boolean mGetCoding = false;
    /** 正在验证验证码 */
    private boolean mProvingCoding = false;
    /** 正在绑定新mei和用户的关系 */
    private boolean isBindingImei = false;
    /** 正在去服务器端获取以前的注册用户 */
    private boolean isGettingImeiMember = false;
    /**
     * Phone typed on the register page. It is kept only when registration succeeds with a
     * non-empty phone and is used to prefill the binding page. It stays empty otherwise.
     */
    private String mPhone = "";

    /**
     * Construction order builds the view tree first, then hooks the dialog. The login page is the
     * only page created eagerly; every other page is created on its first visit.
     */
    public LoginLayout(Context context, final SdkDialog dialog, CallbackListener listener) {
        super(context);
        // Reset the shared static flag. A true value left behind by an earlier instance would
        // otherwise make every handler of this new layout return early.
        isAniming = false;
        mContext = context;
        mListener = listener;
        mDialog = dialog;
        // Fixed sizes are scaled through Util.getInt. mWidth drives the slide distance and
        // mGroupHight drives the height of every page.
        mWidth = Util.getInt(mContext, 460);
        mHight = Util.getInt(mContext, 310);
        mGroupHight = Util.getInt(mContext, 250) - 10;
        // Order matters here: mLayout must exist before the title and group are added to it, and
        // mGroup must exist before initLoginView adds the login page to it.
        initLayout();
        initTitle();
        initGroup();
        initLoginView();
        // The back key is delegated to onBackView. A true result consumes the press while moving
        // back one page; false leaves the dialog's default back handling in place.
        mDialog.setBackListener(new SdkDialog.OnBackListener() {

            @Override
            public boolean onBack() {
                return onBackView();
            }
        });
        // Cancelling before login reports error code 100 to the listener. Once onLoginSucceed has
        // set mIsLogined, a cancel is silent.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mIsLogined && mListener != null) {
                    mListener.onLoginError(new DorrevikError(100, "用户取消登录"));
                }
            }
        });
        // The login page is the first page shown. Both animation methods read mShowingView as the
        // page to slide out, so it must never be null.
        mShowingView = mLoginView;
    }

    /**
     * Root column of size mWidth x mHight. The title and then the page group are stacked in it, in
     * that order.
     */
    private void initLayout() {
        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LayoutParams(mWidth, mHight));
        addView(mLayout);
    }

    /**
     * Title bar with a left tab for login and a right tab for registering. Each tab refreshes the
     * title state before starting its transition.
     */
    private void initTitle() {
        mTitle = new LoginTitle(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitle.setLayoutParams(lp);
        // The left tab returns to the login page. When isLeft() is already true the login tab is
        // active, so a repeated tap is dropped instead of sliding the login page over itself.
        mTitle.setLeftButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // 临时处理 防止手快过 展示错误
                if (mTitle.isLeft()) {
                    return;
                }
                mTitle.refresh(true);
                toLoginView(false);
            }
        });
        // The right tab opens registration. A tap while the right tab is already active (isLeft()
        // false) is ignored, mirroring the left tab.
        mTitle.setRightButtonOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // 临时处理 防止手快过 展示错误
                if (!mTitle.isLeft()) {
                    return;
                }
                mTitle.refresh(false);
                toRegisterView();
            }
        });
        mLayout.addView(mTitle);
    }

    /**
     * Wraps mGroup in a centered background layout that is 10 taller than the pages. mGroup is 4
     * narrower than the panel. Every page is a child of this RelativeLayout, layered on top of
     * each other, and only the current one is left VISIBLE after a transition.
     */
    private void initGroup() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mGroupHight + 10));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(Util.getDrawableId(mContext, "dcn_login_group"));
        mGroup = new RelativeLayout(mContext);
        LinearLayout.LayoutParams gLP = new LinearLayout.LayoutParams(mWidth - 4, mGroupHight);
        mGroup.setLayoutParams(gLP);
        mLayout.addView(layout);
        layout.addView(mGroup);
    }

    /**
     * Login page with submit, fast login, forgot-password and user-field handlers. It is added
     * first, so later pages are layered above it within mGroup.
     */
    private void initLoginView() {
        mLoginView = new LoginView(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mLoginView.setLayoutParams(gLP);
        mGroup.addView(mLoginView);
        mLoginView.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                login(false);
            }
        });
        // Fast login first looks in the local database for a saved fast account. Without one, it
        // asks the server for an account tied to the device key, and that path can fall back to
        // registering a new account.
        mLoginView.getFastLoginButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // 查看本地数据库
                if (hasFastLoginedAccount()) {
                    LogUtil.d(TAG, "有快速登录的帐号, 直接执行快速登录");
                    loginFast();
                } else {
                    LogUtil.d(TAG, "没有快速登录的帐号, 通过imei去取帐号");
                    getImeiMember();
                }

            }
        });
        // The forgot-password link does nothing while the login page is GONE, which keeps a tap on
        // a hidden page from opening recovery.
        mLoginView.getForgetTextView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming || mLoginView.getVisibility() == View.GONE) {
                    return;
                }
                toGetbackProving(false);
            }
        });
        // Enter in the user field moves focus to the password field, except when Util.isProt
        // holds. Returning false always lets the key continue to the field's default handling.
        mLoginView.getUserEditText().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isAniming) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER && !Util.isProt(mContext)) {
                    mLoginView.getPasswordEditText().requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Created GONE so that adding it to mGroup does not cover the login page. showRightInAnim
     * makes it visible when the tab is selected.
     */
    private void initRegisterView() {
        mRegisterView = new RegisterView(mContext);
        mRegisterView.setVisibility(GONE);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mRegisterView.setLayoutParams(gLP);
        mGroup.addView(mRegisterView);
        // The register button runs register(), which does its own validation and busy check.
        mRegisterView.setOnRegisterLinstener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                register();
            }
        });
    }

    /**
     * Phone binding page opened by onLoginSucceed after a non-fast login of an unbound account.
     * Its left button skips binding.
     */
    private void initRegisterPhoneView() {
        mRegisterPhoneView = new RegisterPhone(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mRegisterPhoneView.setLayoutParams(gLP);
        mGroup.addView(mRegisterPhoneView);
        mRegisterPhoneView.getPhoneEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The code button is enabled as soon as any text exists. The length and format of the
            // number are checked later by getCode through Util.isPhone.
            @Override
            public void afterTextChanged(Editable s) {
                String phone = mRegisterPhoneView.getPhone();
                if (phone != null && phone.length() > 0) {
                    mRegisterPhoneView.setProvingAble(true);
                } else {
                    mRegisterPhoneView.setProvingAble(false);
                }
            }
        });
        // Skipping binding finishes the login through onLogined, but only once login has
        // succeeded. Otherwise the tap has no effect.
        mRegisterPhoneView.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                if (mIsLogined) {
                    onLogined();
                }
            }
        });
        // The code button sends a binding code request; the submit button verifies the typed code
        // and binds the phone.
        mRegisterPhoneView.setProvingListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                getCode();
            }
        });
        mRegisterPhoneView.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                provingCode();
            }
        });
    }

    /**
     * First recovery page: asks for the account name and hands it to provingUser, which picks the
     * next page from the server answer.
     */
    private void initGetbackProving() {
        mGetbackProving = new GetbackProving(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mGetbackProving.setLayoutParams(gLP);
        mGroup.addView(mGetbackProving);
        mGetbackProving.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                mGetbackProving.setVisibility(GONE);
                toLoginView(true);
            }
        });
        mGetbackProving.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // No request is sent without network, and the handler returns before reading the
                // field.
                if (!Util.checkNet(mContext)) {
                    return;
                }
                String user = mGetbackProving.getUser();
                if (TextUtils.isEmpty(user)) {
                    Util.showToast(mContext, "请输入账户名...");
                } else {
                    provingUser(user);
                }
            }
        });
    }

    /**
     * Choice page between phone and security-question recovery. It receives its checked and
     * unchecked drawables here, and its right button follows whichever option is checked.
     */
    private void initGetbackChoose() {
        mGetbackChoose = new GetbackChoose(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mGetbackChoose.setLayoutParams(gLP);
        mGetbackChoose.setResource(Util.getDrawableId(mContext, "dcn_get_back_choosed"), Util.getDrawableId(mContext, "dcn_get_back_unchoosed"));
        mGroup.addView(mGetbackChoose);
        // Back from the choice page always returns to account entry.
        mGetbackChoose.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                toGetbackProving(true);
            }
        });
        mGetbackChoose.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                if (mGetbackChoose.isPhoneChecked()) {
                    toGetbackPhone(false);
                } else {
                    toGetbackQuestion(false);
                }
            }
        });
    }

    /**
     * Phone recovery page: sends a code to the account's phone and then checks the code the user
     * enters.
     */
    private void initGetbackPhone() {
        mGetbackPhone = new GetbackPhone(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mGetbackPhone.setLayoutParams(gLP);
        mGroup.addView(mGetbackPhone);
        mGetbackPhone.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // A non-empty question means provingUser offered both methods, so back returns to
                // the choice page; otherwise it returns to account entry.
                if (!TextUtils.isEmpty(mUser.question)) {
                    toGetbackChoose(true);
                } else {
                    toGetbackProving(true);
                }
                mGetbackPhone.hideAllKeyboard();
            }
        });

        mGetbackPhone.getPhoneEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = mGetbackPhone.getPhone();
                // The code button is enabled only at exactly 11 characters. For example, 10 digits
                // leave it disabled and 11 enable it. getGetbackCode still runs Util.isPhone.
                if (phone != null && phone.length() == 11) {
                    mGetbackPhone.setProvingAble(true);
                } else {
                    mGetbackPhone.setProvingAble(false);
                }
            }
        });
        mGetbackPhone.setProvingListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                getGetbackCode();
            }
        });
        mGetbackPhone.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                provingGetbackPhoneCode();
            }
        });
    }

    /**
     * Security-question recovery page: shows mUser.question and sends the typed answer to
     * provingGetbackAnswer.
     */
    private void initGetbackQuestion() {
        mGetbackQuestion = new GetbackQuestion(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mGetbackQuestion.setLayoutParams(gLP);
        mGroup.addView(mGetbackQuestion);
        mGetbackQuestion.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // Mirror of the phone page's back rule: a non-empty memberNum means both methods
                // existed, so back goes to the choice page.
                if (!TextUtils.isEmpty(mUser.memberNum)) {
                    toGetbackChoose(true);
                } else {
                    toGetbackProving(true);
                }
                mGetbackQuestion.hideAllKeyboard();
            }
        });
        mGetbackQuestion.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                provingGetbackAnswer();
            }
        });
    }

    /**
     * Final recovery page where a new password is typed twice and submitted by resetPassword.
     */
    private void initGetbackRest() {
        mGetbackRest = new GetbackRest(mContext);
        RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHight);
        mGetbackRest.setLayoutParams(gLP);
        mGroup.addView(mGetbackRest);
        mGetbackRest.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                // mIsFromAnswer records which check led here. provingGetbackAnswer sets it true
                // and provingGetbackPhoneCode sets it false, so back returns to that page.
                if (mIsFromAnswer) {
                    toGetbackQuestion(true);
                } else {
                    toGetbackPhone(true);
                }
            }
        });
        mGetbackRest.setOnButtonClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAniming) {
                    return;
                }
                resetPassword();
            }
        });
    }

    /**
     * Shows the login page. With isBack true it uses showRightInAnim (the page enters from the
     * right); with false it uses showLeftInAnim (the page enters from the left). The title is
     * switched to the login tab either way.
     */
    private void toLoginView(boolean isBack) {
        if (isAniming) {
            return;
        }
        mTitle.refresh(true);
        mLoginView.hideUsers(false);
        if (isBack) {
            showRightInAnim(mLoginView);
        } else {
            showLeftInAnim(mLoginView);

        }
    }

    /**
     * Prefills the account field with whatever is currently typed on the login page before showing
     * it.
     */
    private void toGetbackProving(boolean isBack) {
        if (isAniming) {
            return;
        }
        if (mGetbackProving == null) {
            initGetbackProving();
        }
        mGetbackProving.setUser(mLoginView.getUser());
        mGetbackProving.onShow();
        if (isBack) {
            showRightInAnim(mGetbackProving);
        } else {
            showLeftInAnim(mGetbackProving);
        }
    }

    /**
     * No prefill happens here. When reached from provingUser, the phone and question were already
     * set on the page before this call.
     */
    private void toGetbackChoose(boolean isBack) {
        if (isAniming) {
            return;
        }
        if (mGetbackChoose == null) {
            initGetbackChoose();
        }
        if (isBack) {
            showRightInAnim(mGetbackChoose);
        } else {
            showLeftInAnim(mGetbackChoose);
        }
    }

    /**
     * Prefills the phone from mUser.memberNum, which provingUser filled in, so mUser must already
     * be set.
     */
    private void toGetbackPhone(boolean isBack) {
        if (isAniming) {
            return;
        }
        if (mGetbackPhone == null) {
            initGetbackPhone();
        }
        mGetbackPhone.setPhone(mUser.memberNum);
        if (isBack) {
            showRightInAnim(mGetbackPhone);
        } else {
            showLeftInAnim(mGetbackPhone);
        }
    }

    /**
     * Shows the question text from mUser.question, which provingUser set, before sliding the page
     * in.
     */
    private void toGetbackQuestion(boolean isBack) {
        if (isAniming) {
            return;
        }
        if (mGetbackQuestion == null) {
            initGetbackQuestion();
        }
        mGetbackQuestion.setQuestion(mUser.question);
        if (isBack) {
            showRightInAnim(mGetbackQuestion);
        } else {
            showLeftInAnim(mGetbackQuestion);
        }
    }

    /**
     * Calls onShow on the reset page each time it is entered, before the slide starts.
     */
    private void toGetbackReset(boolean isBack) {
        if (isAniming) {
            return;
        }
        if (mGetbackRest == null) {
            initGetbackRest();
        }
        mGetbackRest.onShow();
        if (isBack) {
            showRightInAnim(mGetbackRest);
        } else {
            showLeftInAnim(mGetbackRest);
        }
    }

    /**
     * Registration always enters with showRightInAnim; there is no isBack variant.
     */
    private void toRegisterView() {
        if (isAniming) {
            return;
        }
        mTitle.refresh(false);
        if (mRegisterView == null) {
            initRegisterView();
        }
        showRightInAnim(mRegisterView);
    }

    /**
     * Opens the binding page. mIsCheckPhone is set back to true, the code field is cleared, and
     * the phone is prefilled from mPhone, which is empty unless registration stored one.
     */
    private void toRegisterPhtonView() {
        if (isAniming) {
            return;
        }
        if (mRegisterPhoneView == null) {
            initRegisterPhoneView();
        }
        mIsCheckPhone = true;
        mRegisterPhoneView.setCode("");
        mRegisterPhoneView.setPhone(mPhone);
        showRightInAnim(mRegisterPhoneView);
    }

    /**
     * Returns without showing anything while a transition runs, so a request started during a
     * slide has no loading dialog. If the dialog is already showing, only its text changes.
     */
    private void showProgress(String msg) {
        if (isAniming) {
            return;
        }
        if (mProgress == null) {
            mProgress = new LoadingDialog(mContext);
        }
        mProgress.setText(msg);
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so every callback can call
     * it unconditionally.
     */
    public void dissmissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Worked example with mWidth = 920: the incoming page moves from x = -918 to 0 while the
     * current page moves from 0 to 918, both over 200 ms.
     */
    private void showLeftInAnim(final View inView) {
        if (isAniming) {
            return;
        }
        // Set before the animations start, so handlers called during the 200 ms return early. Only
        // the outgoing animation's end clears it.
        isAniming = true;
        Animation in = new TranslateAnimation(-(mWidth - 2), 0, 0, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(0, mWidth - 2, 0, 0);
        out.setDuration(animTime);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap happens at the end of the animation: the old page is hidden and inView
                // becomes the page the next transition slides out.
                mShowingView.setVisibility(View.GONE);
                mShowingView = inView;
                isAniming = false;
            }
        });
        inView.startAnimation(in);
        // Making inView visible here lets a page hidden by an earlier transition, or created GONE,
        // appear while it slides in.
        inView.setVisibility(View.VISIBLE);
        mShowingView.startAnimation(out);
    }

    /**
     * Mirror of showLeftInAnim. With mWidth = 920 the incoming page moves from x = 918 to 0 and
     * the current page moves from 0 to -918.
     */
    private void showRightInAnim(final View inView) {
        if (isAniming) {
            return;
        }
        isAniming = true;
        Animation in = new TranslateAnimation(mWidth - 2, 0, 0, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(0, -(mWidth - 2), 0, 0);
        out.setDuration(animTime);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShowingView.setVisibility(View.GONE);
                mShowingView = inView;
                isAniming = false;
            }
        });
        inView.startAnimation(in);
        inView.setVisibility(View.VISIBLE);
        mShowingView.startAnimation(out);
    }

    /**
     * Validates the login form and posts the credentials. A response with a non-null errorMsg or
     * an errorCode above zero is a failure; anything else is cast to UserTO and passed to
     * onLoginSucceed. mIsLogining stays true until onLoginSucceed or a failure path clears it.
     */
    private void login(final boolean isFast) {
        if (isAniming) {
            return;
        }
        if (mIsLogining) {
            return;
        }
        // Recorded before the network check, so onLoginSucceed later knows whether this was a fast
        // login and should skip phone binding.
        mIsFast = isFast;
        if (!Util.checkNet(mContext)) {
            return;
        }
        final String user = mLoginView.getUser();
        String password = mLoginView.getPassword();
        if (TextUtils.isEmpty(user)) {
            Util.showToast(mContext, "请输入用户名...");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Util.showToast(mContext, "请输入密码...");
            return;
        }
        // Length bounds are 6 to 16 inclusive. For example, "abc123" (6 characters) passes, while
        // a 17-character password is rejected before any request.
        if (password.length() < 6 || password.length() > 16) {
            Util.showToast(mContext, "请输入6位以上，16位以下的密码...");
            return;
        }
        mIsLogining = true;
        showProgress("正在登录，请稍候...");
        Uri uri = UriHelper.getLoginUri(user, password);
        ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                // Failure test used throughout this class. errorCode 0 with a null errorMsg is a
                // success, but errorCode 0 with an empty errorMsg still fails, because only null
                // passes the first half.
                if (result.errorMsg != null || result.errorCode > 0) {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, " " + result.errorMsg);
                    } else {
                        Util.showToast(mContext, "很抱歉，登录失败...");
                    }
                    if (mListener != null) {
                        mListener.onLoginError(new DorrevikError(result.errorCode, result.errorMsg));
                    }
                    mIsLogining = false;
                } else {
                    // The cast assumes the model returns a UserTO for the login URI. loginStr
                    // keeps the typed name, which onLogined uses as the welcome name when there is
                    // no nickname.
                    mUser = (UserTO) result;
                    mUser.loginStr = user;
                    mUser.isFast = isFast;
                    onLoginSucceed(mUser, true);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "很抱歉，登录失败...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    // Transport failures go to onError rather than onLoginError. The message is
                    // the throwable's message, or empty when the throwable is null.
                    mListener.onError(new Error(msg));
                }
                mIsLogining = false;
            }
        });
        model.load();
    }

    /**
     * Looks up an account for recovery and routes on what it has. Phone and question lead to the
     * choice page, only a phone to the phone page, only a question to the question page, and
     * neither to a toast.
     */
    private void provingUser(final String user) {
        if (isAniming) {
            return;
        }
        if (mIsProvingUsering) {
            return;
        }
        mIsProvingUsering = true;
        Uri uri = UriHelper.getProvingUserUri(user);
        showProgress("验证账号，请稍候...");
        ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                if (result.errorMsg == null && result.errorCode <= 0) {
                    UserTO to = (UserTO) result;
                    // Merges into an existing mUser so fields from an earlier login, such as the
                    // token, are kept; only mid, memberNum and question are replaced.
                    if (mUser != null) {
                        mUser.mid = to.mid;
                        mUser.memberNum = to.memberNum;
                        mUser.question = to.question;
                    } else {
                        mUser = to;
                    }
                    mUser.userName = user;
                    mGetbackProving.hideKeyboard();
                    if (!TextUtils.isEmpty(to.memberNum) && !TextUtils.isEmpty(to.question)) {
                        // The choice page is created here as well as in toGetbackChoose, because
                        // setPhone and setQuestion must be called on it before it is shown.
                        if (mGetbackChoose == null) {
                            initGetbackChoose();
                        }
                        mGetbackChoose.setPhone(to.memberNum);
                        mGetbackChoose.setQuestion(to.question);
                        toGetbackChoose(false);
                    } else if (!TextUtils.isEmpty(to.memberNum)) {
                        toGetbackPhone(false);
                    } else if (!TextUtils.isEmpty(to.question)) {
                        toGetbackQuestion(false);
                    } else {
                        Util.showToast(mContext, "验证失败，请重新输入账户...");
                    }
                } else if (result.errorCode == 102) {
                    // 看到密保提示之后点击密保，应该隐藏小键盘
                    mGetbackProving.hideKeyboard();
                    // Error code 102 shows the server message on the recovery page itself instead
                    // of in a toast.
                    mGetbackProving.onError(result.errorMsg);
                } else {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "验证失败，请重新输入账户...");
                    }
                }
                // Cleared after every server answer, successful or not, so the user can submit
                // another name.
                mIsProvingUsering = false;
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "验证失败，请重新输入账户...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsProvingUsering = false;
            }
        });
        model.load();
    }

    /**
     * Validates the register form in a fixed order, so the first rule broken decides the message.
     * On success it logs in with the new credentials at once; the phone field is optional.
     */
    private void register() {
        if (isAniming) {
            return;
        }
        if (mIsRegistering) {
            return;
        }
        if (!Util.checkNet(mContext)) {
            return;
        }
        final String user = mRegisterView.getUser();
        final String password = mRegisterView.getPassword();
        final String phone = mRegisterView.getPhone();
        if (TextUtils.isEmpty(user)) {
            Util.showToast(mContext, "请输入用户名...");
            return;
        }
        if (user.length() < 2) {
            Util.showToast(mContext, "请输入2位以上用户名...");
            return;
        }
        // The first character must be an ASCII letter. For example, "9abc" stops here.
        if (!user.substring(0, 1).matches("[a-zA-Z]")) {
            Util.showToast(mContext, "用户名请以英文字母开头...");
            return;
        }
        // The whole name must be 2 to 10 letters, digits or underscores. "a_b3" passes, while
        // "ab-c" fails, and so does an 11-character name, even though the earlier checks passed.
        if (!user.matches("^[A-Za-z0-9_]{2,10}$")) {
            Util.showToastLong(mContext, "用户名只能包含数字、字母和“_”...");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Util.showToast(mContext, "请输入密码...");
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            Util.showToast(mContext, "密码应为6-16个字符，限字母、数字，区分大小写");
            return;
        }
        // Only letters and digits are allowed. Together with the length rule, "abc12!" (6
        // characters) fails here.
        if (!password.matches("[A-Za-z0-9]+")) {
            Util.showToast(mContext, "密码应为6-16个字符，限字母、数字，区分大小写");
            return;
        }
        if (!TextUtils.isEmpty(phone)) {
            if (!Util.isPhone(phone)) {
                Util.showToastLong(mContext, "请输入正确的手机号码...");
                return;
            }
        }
        if (!Util.checkNet(mContext)) {
            return;
        }
        mIsRegistering = true;
        showProgress("正在注册，请稍候...");
        Uri uri = UriHelper.getRegisterUri(user, password, phone);
        // On success the progress dialog is left up, because login(false) follows and showProgress
        // only changes its text. Failure paths dismiss it.
        mRegisterModel = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                if (result.errorMsg != null || result.errorCode > 0) {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, " " + result.errorMsg);
                    } else {
                        Util.showToast(mContext, "很抱歉，注册失败...");
                    }
                    dissmissProgress();
                } else {
                    Util.showToast(mContext, "恭喜您，注册成功！");
                    mUser = (UserTO) result;
                    // The typed password is stored on mUser and copied into the login page, so
                    // login(false) submits exactly the credentials just registered.
                    mUser.password = mRegisterView.getPassword();
                    mLoginView.setUser(mUser.userName);
                    mLoginView.setPassword(mUser.password);
                    mLoginView.setIsSaveUser(true);
                    mLoginView.hideUsers();
                    // 注册完成之后直接登录，注册时填写的手机用于之后的手机绑定
                    if (!TextUtils.isEmpty(phone)) {
                        mPhone = phone;
                    }
                    // The register page's checkbox decides whether onLoginSucceed opens phone
                    // binding after this login.
                    mIsCheckPhone = mRegisterView.isChecked();
                    login(false);
                }
                // Cleared after login(false) has been called, so from here on login's own
                // mIsLogining guard covers the request.
                mIsRegistering = false;
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "很抱歉，注册失败...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsRegistering = false;
            }
        });
        mRegisterModel.load();
    }

    /**
     * 通过IMEI去拿帐号， 如果能取到帐号， 则填充登录信息， 开始尝试登录
     * 如果没有取到帐号， 则走快速登录的流程（注册新帐号并登录）
     */
    private void getImeiMember() {
        // Unlike most actions, this runs without an isAniming check; only its own busy flag stops
        // repeats.
        if (isGettingImeiMember) {
            return;
        }
        // The device key from KeyUtil is the only value sent to the server for this lookup.
        final String imei = KeyUtil.getKey(mContext);

        isGettingImeiMember = true;
        Uri uri = UriHelper.getImeiMemberUri(imei);
        ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                isGettingImeiMember = false;
                // The result is cast and used whatever its errorCode. Only an empty name or
                // password selects the registration fallback.
                UserTO to = (UserTO) result;
                to.isFast = true;
                // 一些必要的初始化
                mLoginView.refresh();
                mLoginView.setIsSaveUser(true);
                // imei相关信息的刷新
                mLoginView.setUser(to.userName);
                mLoginView.setPassword(to.password);
                mLoginView.getSdkCheckbox().setChecked(true);
                if (TextUtils.isEmpty(to.userName) || TextUtils.isEmpty(to.password)) {
                    // 执行快速登录的流程, 注册名密
                    LogUtil.d(TAG, "通过imei，没取到快速登录的帐号。走快速登录的流程。");
                    loginFast();
                } else {
                    // 执行登录的流程
                    LogUtil.d(TAG, "通过imei，取到快速登录的帐号。走登录的流程。");
                    // The recovered account is saved locally, marked fast, before logging in, so
                    // the next fast login finds it through hasFastLoginedAccount.
                    DatabaseUtil.getInstance(mContext).saveUser(to);
                    login(true);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // 执行快速登录的流程, 注册名密
                LogUtil.d(TAG, "取帐号错误。走快速登录的流程。");
                isGettingImeiMember = false;
                // A request failure is treated the same as an empty answer: a new account is
                // registered.
                loginFast();
            }
        });
        model.load();
    }

    /**
     * 绑定新mei和用户的关系
     * 
     * @param to
     */
    private void bindImeiWithServer(UserTO to) {
        // Both callbacks only clear the busy flag; nothing else in the result is read.
        if (isBindingImei) {
            return;
        }
        isBindingImei = true;
        // Sends the new account's mid, token and password, so it must be called with the record
        // returned by registration.
        final Uri uri = UriHelper.getAddImeiMemberUri(to.mid, to.token, to.password);
        final ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                isBindingImei = false;
            }

            @Override
            public void onFailure(Throwable e) {
                isBindingImei = false;
            }
        });
        model.load();
    }

    /** 查看本地数据库中是否存在快速登录的user **/
    private boolean hasFastLoginedAccount() {
        // True when any saved user has isFast set. A null array or an empty array gives false.
        UserTO[] tos = DatabaseUtil.getInstance(mContext).getAllUser();
        if (tos != null) {
            for (UserTO to : tos) {
                if (to.isFast) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Prefers the first saved fast account: it fills the login page and calls login(true). Only
     * when there is none does it register a generated account and then log in with it.
     */
    private void loginFast() {
        if (isAniming) {
            return;
        }
        if (mIsLogining) {
            return;
        }
        // 查看本地数据库
        UserTO[] tos = DatabaseUtil.getInstance(mContext).getAllUser();
        if (tos != null) {
            for (UserTO to : tos) {
                if (to.isFast) {
                    mLoginView.setUser(to.userName);
                    mLoginView.setPassword(to.password);
                    login(true);
                    return;
                }
            }
        }
        // Set to block other logins during registration. It is cleared again before login(true),
        // which would otherwise return at its own guard.
        mIsLogining = true;
        // 没有查到，发送注册，同时自动登陆
        final String user = "dcn" + Long.toString(System.currentTimeMillis() % 10000000);
        final String password = generatePassword();
        showProgress("正在注册，请稍候...");
        Uri uri = UriHelper.getRegisterUri(user, password, null);
        mRegisterModel = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                if (result.errorMsg != null || result.errorCode > 0) {
                    Util.showToast(mContext, "很抱歉，注册失败，请重试一次...");
                    mIsLogining = false;
                    return;
                }
                UserTO to = (UserTO) result;
                to.isFast = true;
                // The generated password is stored on the record before saving, so the saved fast
                // account can log in again later.
                to.password = password;
                DatabaseUtil.getInstance(mContext).saveUser(to);
                // 注册成功，尝试自动登录
                // 一些必要的初始化
                mLoginView.refresh();
                mLoginView.setIsSaveUser(true);
                // imei相关信息的刷新
                mLoginView.setUser(user);
                mLoginView.setPassword(password);
                mLoginView.getSdkCheckbox().setChecked(true);
                // 自动注册的时候吐司提示帐号
                Util.showToastLong(mContext, "已注册了一个账号，账号：" + user + "\n密码：" + password);
                mIsLogining = false;
                // 这里应该走登录的流程，而不是直接走onLoginSucceed
                login(true);

                /**
                 * 账户注册完成之后需要和服务器端交互，将亲mei和账号绑定
                 */
                bindImeiWithServer(to);
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "很抱歉，注册失败...");
                mIsLogining = false;
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
            }
        });
        mRegisterModel.load();
    }

    /**
     * Ten characters drawn uniformly from 62 letters and digits with SecureRandom. The result
     * meets login's 6 to 16 length rule and register's letters-and-digits rule.
     */
    private static String generatePassword() {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Asks the server to send a recovery code to the typed phone for the account in mUser.mid.
     * There is no progress dialog, only toasts, and the busy flag is cleared in both callbacks.
     */
    private void getGetbackCode() {
        if (isAniming) {
            return;
        }
        if (mIsGetbackCoding) {
            return;
        }
        String phone = mGetbackPhone.getPhone();
        if (TextUtils.isEmpty(phone)) {
            Util.showToast(mContext, "请输入手机号码...");
            return;
        }
        // Util.isPhone runs after the empty check, so an empty field gets the "enter a number"
        // message rather than the "invalid number" one.
        if (!Util.isPhone(phone)) {
            Util.showToast(mContext, "请输入正确的手机号码...");
            return;
        }
        mIsGetbackCoding = true;
        Util.showToast(mContext, "正在发送验证码，请稍候...");
        Uri uri = UriHelper.getGetbackPhoneCodeUri(mUser.mid, phone);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                if (result.errorMsg != null || result.errorCode > 0) {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToast(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                    }
                } else {
                    Util.showToast(mContext, "验证码已经发送，请注意查收。");
                }
                mIsGetbackCoding = false;
            }

            @Override
            public void onFailure(Throwable e) {
                Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsGetbackCoding = false;
            }
        });
        mode.load();
    }

    /**
     * Uses the same endpoint as the phone-code check, with the answer as the second argument and a
     * null code. Success sets mIsFromAnswer so that back from the reset page returns to the
     * question page.
     */
    private void provingGetbackAnswer() {
        if (isAniming) {
            return;
        }
        if (mIsProvingGetbackAnswering) {
            return;
        }
        String code = mGetbackQuestion.getAnswer();
        if (TextUtils.isEmpty(code)) {
            Util.showToast(mContext, "请输入密保答案...");
            return;
        }
        mIsProvingGetbackAnswering = true;
        showProgress("正在验证，请稍候...");
        Uri uri = UriHelper.getGetbackProvingCodeUri(mUser.mid, code, null);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                if (result.errorMsg == null && result.errorCode <= 0) {
                    mIsFromAnswer = true;
                    toGetbackReset(false);
                } else {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "输入错误，请填写正确答案...");
                    }
                }
                mIsProvingGetbackAnswering = false;
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "输入错误，请填写正确答案...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsProvingGetbackAnswering = false;
            }
        });
        mode.load();
    }

    /**
     * Requires at least 6 characters and an identical repeat. For example, "abc123" with a repeat
     * of "abc124" is rejected with the mismatch toast.
     */
    private void resetPassword() {
        if (isAniming) {
            return;
        }
        if (mIsResetPasswording) {
            return;
        }
        final String password = mGetbackRest.getPassword();
        final String passwordRepeat = mGetbackRest.getPasswordReset();
        if (TextUtils.isEmpty(password)) {
            Util.showToast(mContext, "请输入密码...");
            return;
        }
        if (password.length() < 6) {
            Util.showToast(mContext, "请输入6位以上密码...");
            return;
        }
        if (TextUtils.isEmpty(passwordRepeat) || !passwordRepeat.equals(password)) {
            Util.showToast(mContext, "两次输入不一致...");
            return;
        }
        mIsResetPasswording = true;
        showProgress("正在重置，请稍候...");
        Uri uri = UriHelper.getResetPasswordUri(mUser.mid, password);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                if (result.errorMsg == null && result.errorCode <= 0) {
                    Util.showToast(mContext, "重置成功！");
                    // After a reset the login page gets the recovered user name and new password,
                    // ready to submit.
                    mLoginView.setUser(mUser.userName);
                    mLoginView.setPassword(password);
                    mGetbackRest.hideAllKeyboard();
                    // The local copy is updated by mid, so a saved account keeps logging in with
                    // the new password.
                    DatabaseUtil.getInstance(mContext).updateUserPassword(mUser.mid, password);
                    mLoginView.refresh();
                    toLoginView(true);
                } else {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "重置失败，请重试一次...");
                    }
                }
                mIsResetPasswording = false;
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "重置失败，请重试一次...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsResetPasswording = false;
            }
        });
        mode.load();
    }

    /**
     * Checks the phone recovery code. Success sets mIsFromAnswer false, so back from the reset
     * page returns to the phone page.
     */
    private void provingGetbackPhoneCode() {
        if (isAniming) {
            return;
        }
        if (mIsProvingGetbackPhoneCoding) {
            return;
        }
        String code = mGetbackPhone.getCode();
        if (TextUtils.isEmpty(code)) {
            Util.showToast(mContext, "请输入验证码...");
            return;
        }
        // Exactly 6 characters of any kind. For example, "12345" is rejected, while "12a456" is
        // sent on to the server.
        if (code.length() != 6) {
            Util.showToast(mContext, "请输入6位数字...");
            return;
        }
        mIsProvingGetbackPhoneCoding = true;
        showProgress("正在验证，请稍候...");
        Uri uri = UriHelper.getGetbackProvingCodeUri(mUser.mid, null, code);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                dissmissProgress();
                if (result.errorMsg == null && result.errorCode <= 0) {
                    mIsFromAnswer = false;
                    toGetbackReset(false);
                } else {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToastLong(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "验证失败，请重试一次...");
                    }
                }
                mIsProvingGetbackPhoneCoding = false;
            }

            @Override
            public void onFailure(Throwable e) {
                dissmissProgress();
                Util.showToast(mContext, "验证失败，请重试一次...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mIsProvingGetbackPhoneCoding = false;
            }
        });
        mode.load();
    }

    /**
     * Requests a binding code for the logged-in account. It uses mid and token from mUser, which
     * onLoginSucceed guarantees before this page opens.
     */
    private void getCode() {
        if (isAniming) {
            return;
        }
        if (mGetCoding) {
            return;
        }
        String phone = mRegisterPhoneView.getPhone();
        if (TextUtils.isEmpty(phone)) {
            Util.showToast(mContext, "请输入手机号码...");
            return;
        }
        if (!Util.isPhone(phone)) {
            Util.showToast(mContext, "请输入正确的手机号码...");
            return;
        }
        mGetCoding = true;
        Util.showToast(mContext, "正在发送验证码，请稍候...");
        Uri uri = UriHelper.getPhoneCodeUri(mUser.mid, mUser.token, phone);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                if (result.errorMsg != null || result.errorCode > 0) {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToast(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                    }
                } else {
                    Util.showToast(mContext, "验证码已经发送，请注意查收。");
                }
                mGetCoding = false;
            }

            @Override
            public void onFailure(Throwable e) {
                Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                mGetCoding = false;
            }
        });
        mode.load();
    }

    private void provingCode() {
        if (isAniming) {
            return;
        }
        if (mProvingCoding) {
            return;
        }
        String code = mRegisterPhoneView.getCode();
        if (TextUtils.isEmpty(code)) {
            Util.showToast(mContext, "请输入验证码...");
            return;
        }
        // Exactly six ASCII digits. For example, "12a456" and "1234567" are both rejected.
        if (!code.matches("^[0-9]{6}$")) {
            Util.showToastLong(mContext, "请输入六位数字...");
            return;
        }
        mProvingCoding = true;
        // Switches to the login page right away, before the bind result arrives. Both callbacks
        // then finish through onLogined when login has succeeded.
        toLoginView(false);
        Uri uri = UriHelper.getBindPhoneUri(mUser.mid, mUser.token, code);
        ResModel mode = new ResModel(uri, false, new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                if (result.errorMsg != null || result.errorCode > 0) {
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        Util.showToast(mContext, result.errorMsg);
                    } else {
                        Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                    }
                } else {
                    Util.showToast(mContext, "绑定手机成功！");
                }
                if (mIsLogined) {
                    onLogined();
                }
                mProvingCoding = false;
            }

            @Override
            public void onFailure(Throwable e) {
                Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                if (mListener != null) {
                    String msg = "";
                    if (e != null) {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                if (mIsLogined) {
                    onLogined();
                }
                mProvingCoding = false;
            }
        });
        mode.load();
    }

    /**
     * Marks the session as logged in and stores the password from the login page and the current
     * time on the record. The user is always saved through Util, but saved to the database only
     * when save-user is checked.
     */
    private void onLoginSucceed(UserTO to, boolean hasInfo) {
        mIsLogined = true;
        to.password = mLoginView.getPassword();
        to.lastLoginTime = System.currentTimeMillis();
        Util.saveUser(mContext, to);
        if (mLoginView.isSaveUser()) {
            DatabaseUtil.getInstance(mContext).saveUser(to);
        }

        // Binding is offered only when all four hold: hasInfo, mIsCheckPhone, a non-fast login,
        // and an unbound account. For example, registering with the checkbox cleared sets
        // mIsCheckPhone false, so login goes straight to onLogined.
        if (hasInfo && mIsCheckPhone && !mIsFast && !mUser.isBindMobile) {
            // 要检测手机的时候
            toRegisterPhtonView();
        } else {
            onLogined();
        }
        // Cleared last, so login stays blocked until the next page or onLogined has been started.
        mIsLogining = false;
    }

    /**
     * Finishes the login: a welcome toast, closing the dialog, the listener callback, the floating
     * button, the unread count and polling.
     */
    private void onLogined() {
        // The welcome name is the nickname, or the typed login string when the nickname is empty.
        String name = mUser.nickName;
        if (TextUtils.isEmpty(name)) {
            name = mUser.loginStr;
        }
        Toast toast = new Toast(mContext);
        View view = new LogindView(mContext, name + "，欢迎回来。");
        int offsetY = Util.getInt(mContext, 24);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, offsetY);
        // 关闭登录窗口, 弹出显示登录成功
        mDialog.dismiss();
        toast.show();
        if (mListener != null) {
            // The listener receives mid as a decimal string plus the user name, nickname and token
            // under fixed keys.
            Bundle bundle = new Bundle();
            bundle.putString("dj_mid", Long.toString(mUser.mid));
            bundle.putString("dj_username", mUser.userName);
            bundle.putString("dj_nickname", mUser.nickName);
            bundle.putString("dj_token", mUser.token);
            mListener.onLoginSuccess(bundle);
        }
        Dorrevik.getInstance(mContext, "", "", "", "").showFloatingButton();

        // 获取数据库中的未读消息数，值为-1表示无消息
        String num = DatabaseUtil.getInstance(mContext).getUnreadMsgNum();
        if (!TextUtils.isEmpty(num)) {
            if (num.equals("-1")) {
                Dorrevik.getInstance(mContext, "", "", "", "").initLocalUnReadMsgNum(0);
            } else {
                // Any value other than -1 must be a decimal integer, since Integer.valueOf throws
                // NumberFormatException for other text.
                Dorrevik.getInstance(mContext, "", "", "", "").initLocalUnReadMsgNum(Integer.valueOf(num));
            }
        }
        // 设置定时轮询器，每隔半小时去访问服务器
        PollingUtils.startPollingService(mContext, 30 * 60, PollingService.class, "action.dorrevik.polling.service");
    }

    /**
     * Returns true when the back press is consumed, either during an animation or when a secondary
     * page is visible and gets a back transition. It returns false when none of the listed pages
     * is visible, as on the login page.
     */
    private boolean onBackView() {
        if (isAniming) {
            return true;
        }
        // Pages are tested in a fixed order and the first VISIBLE one wins. During a slide two
        // pages can be visible, but the isAniming check returns before this.
        if (mRegisterView != null && mRegisterView.getVisibility() == View.VISIBLE) {
            toLoginView(true);
            return true;
        } else if (mRegisterPhoneView != null && mRegisterPhoneView.getVisibility() == View.VISIBLE) {
            // On the binding page, back completes the login when already logged in, and returns to
            // the login page otherwise.
            if (mIsLogined) {
                onLogined();
            } else {
                toLoginView(true);
            }
            return true;
        } else if (mGetbackProving != null && mGetbackProving.getVisibility() == View.VISIBLE) {
            mGetbackProving.setVisibility(GONE);
            toLoginView(true);
            return true;
        } else if (mGetbackChoose != null && mGetbackChoose.getVisibility() == View.VISIBLE) {
            toGetbackProving(true);
            return true;
        } else if (mGetbackPhone != null && mGetbackPhone.getVisibility() == View.VISIBLE) {
            if (mUser.question != null) {
                toGetbackChoose(true);
            } else {
                toGetbackProving(true);
            }
            mGetbackPhone.hideAllKeyboard();
            return true;
        } else if (mGetbackQuestion != null && mGetbackQuestion.getVisibility() == View.VISIBLE) {
            if (mUser.memberNum != null) {
                toGetbackChoose(true);
            } else {
                toGetbackProving(true);
            }
            mGetbackQuestion.hideAllKeyboard();
            return true;
        } else if (mGetbackRest != null && mGetbackRest.getVisibility() == View.VISIBLE) {
            // Back from the reset page follows mIsFromAnswer, just like the reset page's own left
            // button.
            if (mIsFromAnswer) {
                toGetbackQuestion(true);
            } else {
                toGetbackPhone(true);
            }
            return true;
        } else {
            return false;
        }
    }
}

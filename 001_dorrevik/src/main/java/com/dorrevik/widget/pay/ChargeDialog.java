/*
 * Shows a full-screen recharge dialog that stacks a title bar, a collapsible account summary, a
 * payment WebView and a hidden help list in one vertical layout. Navigation inside the WebView
 * goes through DJWebViewClient. It picks which help group to open, closes on a payment-finish URL,
 * and hands the two quick-pay URL schemes to executeAliParameters or executeUdParameters. Those
 * fetch pay parameters asynchronously and then start the matching payment client. The Alipay
 * result comes back through mHandler, which checks the signature before reporting success. Every
 * close path dismisses the dialog and destroys the WebView, then notifies the CallbackListener.
 */
package com.dorrevik.widget.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.DorrevikError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.help.FirstLevelHelpBean;
import com.dorrevik.help.HelpAdapter;
import com.dorrevik.help.HelpUtil;
import com.dorrevik.help.SdkDetailTitleWithButton;
import com.dorrevik.reference.ali.AlixId;
import com.dorrevik.reference.ali.BaseHelper;
import com.dorrevik.reference.ali.MobileSecurePayHelper;
import com.dorrevik.reference.ali.MobileSecurePayer;
import com.dorrevik.reference.ali.ResultChecker;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * webView, mTitle and the other views are only built in onCreate, so getWebView and both
 * dealPaymentCallback methods need the dialog to have been shown first.
 */
public class ChargeDialog extends Dialog {

    private static final String TAG = ChargeDialog.class.getSimpleName();
    /**
     * doCloseCallback compares moduleName with this value; only dialogs built with exactly this
     * module name report a user cancel to the listener.
     */
    public static final String PAYMENT_MODULE_NAME = "PAYMENT_MODULE_NAME";

    private static final String BEFORE_CHARGE = "应付金额：";
    private static final String BEFORE_ACCOUNT = "账户余额：";
    private static final String BEFORE_MERCHANDISE = "购买商品：";
    private static final String BEFORE_NEED = "还需消费：";
    private static final String BEFORE_USER_TEXT = "当前账户：";
    private static final String HINT = " （1元=100乐豆）";

    /**
     * Matched with startsWith in shouldOverrideUrlLoading, then removed from the URL with replace
     * so that only the query part is left.
     */
    private static final String ALIPAY_PREFIX = "http://quickpay_alipay:";
    /**
     * Both fetch URLs read the dorrevik.api system property with the same fallback base and the
     * same path. The Alipay and UnionPay requests therefore differ only in the act value that the
     * execute methods append.
     */
    private static final String URL_GET_QUICK_PAY_ALIPAY = System.getProperty("dorrevik.api", "https://connect.paysite.example/") + "open/pay-async/";

    private static final String UDPAY_PREFIX = "http://quickpay_udpay:";
    private static final String URL_GET_QUICK_PAY_UDPAY = System.getProperty("dorrevik.api", "https://connect.paysite.example/") + "open/pay-async/";
    /**
     * Passed through unchanged as the last argument of UPPayAssistEx.startPayByJAR.
     */
    private static final String UD_PAY_MODE = "00";

    /**
     * Holds POSITION_CHARGE or POSITION_HELP. The back button and onKeyDown read it to decide
     * between closing the dialog and returning from help to the charge view.
     */
    private int mPosition;
    private static final int POSITION_CHARGE = 1;
    private static final int POSITION_HELP = 2;

    /**
     * Filtered together with the "package" data scheme, so intents arrive with data such as
     * "package:<name>".
     */
    private static final String PACKAGE_INSTALL_NOTIFY = "android.intent.action.PACKAGE_ADDED";

    /**
     * These fragments are tested with contains on every navigated URL to choose mHelpType. The
     * order of the tests decides the type when more than one fragment matches.
     */
    private static final String URL_CARD = "shenzhoufuwap2_feed.do";
    private static final String URL_ALIBABA = "alipaywap_feed.do";
    private static final String URL_TECENT = "tenpaywap_feed.do";
    private static final String URL_MO9 = "mo9wap2_feed.do";

    private static final int HELP_TYPE_CARD = 3;
    private static final int HELP_TYPE_ALIBABA = 4;
    private static final int HELP_TYPE_TECENT = 5;
    private static final int HELP_TYPE_MO9 = 6;
    /**
     * No case in showHelpView handles this value, so it falls into the default branch and opens
     * group 0.
     */
    private static final int HELP_TYPE_ALL = 7;

    /**
     * Stays 0 until the first navigation is intercepted, and 0 also lands in the default branch of
     * showHelpView.
     */
    private int mHelpType;

    private Context mContext;
    private String url;
    private String moduleName;
    private String mOrder;
    /**
     * True while a parameter request is in flight. Both the WebView path and the install receiver
     * check it so that only one request or pay attempt starts at a time.
     */
    private boolean isGetingAlipayParameters = false;
    /**
     * Kept after a fetch even when the pay client was missing, so the install receiver can retry
     * performPay once the package is added.
     */
    private String mAliPayParameters;
    private boolean isGetingUdpayParameters = false;
    private String mUdPayParameters;
    /**
     * Set when performPay starts a payment and cleared by closeProgress, which mHandler calls when
     * the result message arrives.
     */
    private ProgressDialog mProgress = null;
    /**
     * The price in yuan. setUpInfo multiplies it by 100 to express it in 乐豆, matching the 1:100
     * rate shown in HINT.
     */
    private float mMoney;
    private int balance;
    private String productName;
    private UserTO mUser;
    private ExpandableListView mExpandableListView;
    /**
     * Starts false to match the initial layout, where the merchandise and still-need rows are
     * GONE.
     */
    private boolean isExpanded = false;
    /**
     * Declared as WebViewClient but always a DJWebViewClient, which mHandler relies on when it
     * casts the field to call dealPaymentCallback.
     */
    private WebViewClient webViewClient;

    private LinearLayout mContent;
    private RelativeLayout mInfoRL;
    private SdkDetailTitleWithButton mTitle;
    /**
     * A single static instance that only the WebView uses, so it is never shared between two
     * parents inside one dialog.
     */
    private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private WebView webView;
    private CallbackListener listener;
    private RelativeLayout mHelpView;
    private HelpAdapter mHelpAdapter;
    private ArrayList<FirstLevelHelpBean> mChapterList;
    private TextView mUserTextView;
    private TextView mBalanceTextView;
    private TextView mMerchandiseTextView;
    private TextView mStillNeedToConsumeTextView;
    private TextView mPaymentOnAccount;

    /**
     * @description: 乐豆充值dialog
     * @param context：上下文环境。
     * @param url：充值的url。
     * @param moduleName
     * @param order
     * @param money
     * @param balance
     * @param productName
     * @param listener
     */
    public ChargeDialog(Context context, String url, String moduleName, String order,
            float money, int balance, String productName, CallbackListener listener) {
        // Only stores the arguments; no views exist until onCreate runs.
        super(context);
        mContext = context;
        this.url = url;
        this.moduleName = moduleName;
        this.listener = listener;
        mMoney = money;
        this.balance = balance;
        this.productName = productName;
        mOrder = order;
        // DJWebViewClient builds its ProgressDialog from getContext() as soon as it is
        // constructed, so the client exists before setUpWebView attaches it.
        webViewClient = new DJWebViewClient();
        // setUpInfo reads mUser.nickName and mUser.mid, so a null user here fails with a
        // NullPointerException when the dialog is first shown.
        mUser = Util.getUserTO(mContext);
    }

    /**
     * @description: 创建
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is added, so this comes before
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFormat(PixelFormat.TRANSLUCENT);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        // mContent is vertical, so this call order fixes the on-screen order: title, summary,
        // WebView, then the help list.
        setUpTitle();
        setUpInfo();
        setUpWebView();
        // Set before the views become visible so that back handling starts in charge mode. The
        // help view is added GONE and does not change this.
        mPosition = POSITION_CHARGE;
        setUpHelp();
        getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        addContentView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Watches for newly installed packages so that a payment can continue after the user
        // installs the required wallet app.
        IntentFilter filter = new IntentFilter(PACKAGE_INSTALL_NOTIFY);
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageInstallationListener, filter);
        // Unregistering on dismiss pairs with the registration above. Each dismiss of a shown
        // dialog therefore removes exactly the receiver that onCreate added.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mContext.unregisterReceiver(mPackageInstallationListener);
            }
        });
    }

    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            // Only the package named here triggers a retry; every other install is ignored.
            if (!TextUtils.equals(packageName, "package:com.alipay.android.app")) {
                return;
            }
            // While a fetch is in flight, its onSuccess handler decides whether to pay, so the
            // receiver leaves the decision to it.
            if (isGetingAlipayParameters) {
                return;
            }
            if (!TextUtils.isEmpty(mAliPayParameters)) {
                // Re-enters performPay with the stored parameters. Now that the package exists,
                // the installed check there lets the payment start.
                performPay(mAliPayParameters);
            }
        }
    };

    /**
     * @description: 初始化帮助页面
     */
    private void setUpHelp() {
        // Builds the initial adapter; showHelpView replaces it each time help is opened.
        mChapterList = HelpUtil.getAllChapterList();
        mHelpAdapter = new HelpAdapter(mContext, mChapterList);
        mHelpView = new RelativeLayout(mContext);
        mHelpView.setVisibility(View.GONE);

        mExpandableListView = new ExpandableListView(mContext);
        mExpandableListView.setCacheColorHint(Color.TRANSPARENT);
        mExpandableListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setVerticalFadingEdgeEnabled(false);
        mExpandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setAdapter(mHelpAdapter);
        // Opens the first group by default, matching the default branch of showHelpView.
        mExpandableListView.expandGroup(0);

        RelativeLayout.LayoutParams list_lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mExpandableListView.setLayoutParams(list_lp);
        mHelpView.addView(mExpandableListView);

        LinearLayout.LayoutParams help_lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mHelpView.setLayoutParams(help_lp);

        mContent.addView(mHelpView);
    }

    /**
     * @description: 初始化充值界面
     */
    private void setUpInfo() {
        // These view IDs serve only as anchors for RelativeLayout rules inside mInfoRL, so they
        // only have to be unique within this layout.
        final int ID_USER = 1001;
        final int ID_BALANCE = 1002;
        final int ID_MERCHANDISE = 1003;
        final int ID_CONSUME = 1004;
        final int ID_PAYMENT = 1005;
        final int ID_BALANCE_TEXT = 1006;

        mInfoRL = new RelativeLayout(mContext);
        // 设置textview大小
        int textSize = Util.getTextSize(mContext, 22);
        // 当前账户：
        TextView mBeforeUserTextView = new TextView(mContext);
        mBeforeUserTextView.setTextSize(textSize);
        mBeforeUserTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforeUserTextView.setId(ID_USER);
        mBeforeUserTextView.setText(BEFORE_USER_TEXT);
        LayoutParams lp_1b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The density conversion is done once here, and every row label reuses the same left
        // margin.
        int marginLeft = Util.getInt(mContext, 35);
        int marginTop = Util.getInt(mContext, 25);
        int marginBottom = Util.getInt(mContext, 10);
        int marginRight = Util.getInt(mContext, 25);
        lp_1b.leftMargin = marginLeft;
        lp_1b.topMargin = marginTop;
        mBeforeUserTextView.setLayoutParams(lp_1b);
        mInfoRL.addView(mBeforeUserTextView);
        // 用户昵称
        mUserTextView = new TextView(mContext);
        mUserTextView.setTextSize(textSize);
        // 设置宽度为20个em
        mUserTextView.setEms(20);
        // 设置显示省略号 ...
        mUserTextView.setEllipsize(TextUtils.TruncateAt.END);
        // 设置只显示一行
        mUserTextView.setSingleLine(true);
        mUserTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // Shows the user as nickName(mid), single-line and cut with an ellipsis at 20 ems.
        mUserTextView.setText(mUser.nickName + "(" + mUser.mid + ")");
        LayoutParams lp_2b = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_2b.addRule(RelativeLayout.ALIGN_TOP, ID_USER);
        lp_2b.addRule(RelativeLayout.RIGHT_OF, ID_USER);
        mUserTextView.setLayoutParams(lp_2b);
        mInfoRL.addView(mUserTextView);
        // 账户余额：
        TextView mBeforeBalanceTextView = new TextView(mContext);
        mBeforeBalanceTextView.setTextSize(textSize);
        mBeforeBalanceTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforeBalanceTextView.setId(ID_BALANCE);
        mBeforeBalanceTextView.setText(BEFORE_ACCOUNT);
        LayoutParams lp_3b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Each label sits BELOW the previous label's ID, and each value aligns to the right of its
        // own label. That makes a chain: user, balance, merchandise, still-need, payment.
        lp_3b.addRule(RelativeLayout.BELOW, ID_USER);
        lp_3b.leftMargin = marginLeft;
        mBeforeBalanceTextView.setLayoutParams(lp_3b);
        mInfoRL.addView(mBeforeBalanceTextView);
        // 账户余额 显示
        mBalanceTextView = new TextView(mContext);
        mBalanceTextView.setTextSize(textSize);
        mBalanceTextView.setId(ID_BALANCE_TEXT);
        mBalanceTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // balance is an integer count of 乐豆, shown unconverted; only the payable amount is
        // converted back to yuan.
        mBalanceTextView.setText(balance + "个乐豆");
        LayoutParams lp_4b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_4b.addRule(RelativeLayout.ALIGN_TOP, ID_BALANCE);
        lp_4b.addRule(RelativeLayout.RIGHT_OF, ID_BALANCE);
        mBalanceTextView.setLayoutParams(lp_4b);
        mInfoRL.addView(mBalanceTextView);
        // （1元=100乐豆）
        TextView mAfterBalanceTextView = new TextView(mContext);
        mAfterBalanceTextView.setTextSize(textSize);
        mAfterBalanceTextView.setText(HINT);
        mAfterBalanceTextView.setTextColor(Util.getColor(mContext, "dcn_info_hint_text"));
        LayoutParams lp_4c = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_4c.addRule(RelativeLayout.ALIGN_TOP, ID_BALANCE_TEXT);
        lp_4c.addRule(RelativeLayout.RIGHT_OF, ID_BALANCE_TEXT);
        mAfterBalanceTextView.setLayoutParams(lp_4c);
        mInfoRL.addView(mAfterBalanceTextView);
        // 购买商品：
        final TextView mBeforeMerchandiseTextView = new TextView(mContext);
        mBeforeMerchandiseTextView.setTextSize(textSize);
        mBeforeMerchandiseTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforeMerchandiseTextView.setId(ID_MERCHANDISE);
        mBeforeMerchandiseTextView.setText(BEFORE_MERCHANDISE);
        LayoutParams lp_5b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_5b.addRule(RelativeLayout.BELOW, ID_BALANCE);
        lp_5b.leftMargin = marginLeft;
        mBeforeMerchandiseTextView.setLayoutParams(lp_5b);
        mInfoRL.addView(mBeforeMerchandiseTextView);
        // 商品名称 乐豆
        mMerchandiseTextView = new TextView(mContext);
        mMerchandiseTextView.setTextSize(textSize);
        mMerchandiseTextView.setSingleLine(true);
        mMerchandiseTextView.setEllipsize(TextUtils.TruncateAt.END);
        mMerchandiseTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // Shows the price in 乐豆. For example, mMoney 12.5 gives Math.round(1250.0f) = 1250, so the
        // text reads "<name> 价值1250乐豆".
        mMerchandiseTextView.setText(productName + " " + "价值" + Math.round(mMoney * 100) + "乐豆");
        LayoutParams lp_6b = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_6b.addRule(RelativeLayout.ALIGN_TOP, ID_MERCHANDISE);
        lp_6b.addRule(RelativeLayout.RIGHT_OF, ID_MERCHANDISE);
        lp_6b.rightMargin = Util.getInt(mContext, 12);
        mMerchandiseTextView.setLayoutParams(lp_6b);
        mInfoRL.addView(mMerchandiseTextView);
        // 还需消费 ： ％
        final TextView mBeforeStillNeedToConsumeTextView = new TextView(mContext);
        mBeforeStillNeedToConsumeTextView.setTextSize(textSize);
        mBeforeStillNeedToConsumeTextView.setTextColor(Util.getColor(mContext,
                "dcn_charge_info_text"));
        mBeforeStillNeedToConsumeTextView.setId(ID_CONSUME);
        mBeforeStillNeedToConsumeTextView.setText(BEFORE_NEED);
        LayoutParams lp_7b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_7b.addRule(RelativeLayout.BELOW, ID_MERCHANDISE);
        lp_7b.leftMargin = marginLeft;
        mBeforeStillNeedToConsumeTextView.setLayoutParams(lp_7b);
        mInfoRL.addView(mBeforeStillNeedToConsumeTextView);
        mStillNeedToConsumeTextView = new TextView(mContext);
        mStillNeedToConsumeTextView.setTextSize(textSize);
        mStillNeedToConsumeTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // Gives the shortfall in 乐豆. With mMoney 12.5 and balance 300, this is round(1250 - 300) =
        // 950. When the balance already covers the price, the value is negative.
        mStillNeedToConsumeTextView.setText(Math.round(mMoney * 100 - balance) + "乐豆");
        LayoutParams lp_8b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_8b.addRule(RelativeLayout.ALIGN_TOP, ID_CONSUME);
        lp_8b.addRule(RelativeLayout.RIGHT_OF, ID_CONSUME);
        mStillNeedToConsumeTextView.setLayoutParams(lp_8b);
        mInfoRL.addView(mStillNeedToConsumeTextView);
        // 应付金额：
        TextView mBeforePaymentOnAccount = new TextView(mContext);
        mBeforePaymentOnAccount.setTextSize(textSize);
        mBeforePaymentOnAccount.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforePaymentOnAccount.setId(ID_PAYMENT);
        mBeforePaymentOnAccount.setText(BEFORE_CHARGE);
        LayoutParams lp_9b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_9b.addRule(RelativeLayout.BELOW, ID_CONSUME);
        // The margin is set just after this call on the same params object. It still takes effect,
        // because the view keeps a reference to the object and layout happens later.
        mBeforePaymentOnAccount.setLayoutParams(lp_9b);
        lp_9b.leftMargin = marginLeft;
        mInfoRL.addView(mBeforePaymentOnAccount);
        // 应付金额
        mPaymentOnAccount = new TextView(mContext);
        mPaymentOnAccount.setTextSize(textSize);
        mPaymentOnAccount.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // Converts the shortfall back to yuan. Math.round on a float returns an int, and dividing
        // by 100.0 gives a double, so 950 becomes "9.5元".
        mPaymentOnAccount.setText(Math.round(mMoney * 100 - balance) / 100.0 + "元");
        LayoutParams lp_10b = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_10b.addRule(RelativeLayout.ALIGN_TOP, ID_PAYMENT);
        lp_10b.addRule(RelativeLayout.RIGHT_OF, ID_PAYMENT);
        mPaymentOnAccount.setLayoutParams(lp_10b);
        mInfoRL.addView(mPaymentOnAccount);
        // 展开按钮
        final RelativeLayout mExpandButton = new RelativeLayout(mContext);
        // This first background is replaced below with dcn_expand, which matches the collapsed
        // state the rows start in.
        mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_retract"));
        RelativeLayout.LayoutParams exp_lp = new RelativeLayout.LayoutParams(
                Util.getInt(mContext, 20), Util.getInt(mContext, 10));
        exp_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exp_lp.addRule(RelativeLayout.ALIGN_TOP, ID_USER);
        exp_lp.rightMargin = marginRight;
        exp_lp.topMargin = Util.getInt(mContext, 8);
        mExpandButton.setLayoutParams(exp_lp);
        mInfoRL.addView(mExpandButton);
        LayoutParams info_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        info_lp.bottomMargin = marginBottom;
        // The right and bottom padding keep the expand button and the last row away from the
        // container edges.
        mInfoRL.setPadding(0, 0, marginRight, marginBottom);
        mInfoRL.setLayoutParams(info_lp);
        mContent.addView(mInfoRL);
        // 购买商品：商品名称 乐豆 的 gone 和 show
        mBeforeMerchandiseTextView.setVisibility(View.GONE);
        mMerchandiseTextView.setVisibility(View.GONE);
        // 还需消费 ： ％ 的 gone 和 show
        mBeforeStillNeedToConsumeTextView.setVisibility(View.GONE);
        mStillNeedToConsumeTextView.setVisibility(View.GONE);
        mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));

        // 点击事件
        mInfoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果展开，点击后则收起
                if (isExpanded) {
                    mBeforeMerchandiseTextView.setVisibility(View.GONE);
                    mMerchandiseTextView.setVisibility(View.GONE);
                    mBeforeStillNeedToConsumeTextView.setVisibility(View.GONE);
                    mStillNeedToConsumeTextView.setVisibility(View.GONE);
                    mExpandButton
                            .setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));
                }
                // 如果收起，点击后则展开
                else {
                    mBeforeMerchandiseTextView.setVisibility(View.VISIBLE);
                    mMerchandiseTextView.setVisibility(View.VISIBLE);
                    mBeforeStillNeedToConsumeTextView.setVisibility(View.VISIBLE);
                    mStillNeedToConsumeTextView.setVisibility(View.VISIBLE);
                    mExpandButton
                            .setBackgroundResource(Util.getDrawableId(mContext, "dcn_retract"));
                }
                // 是否展开
                isExpanded = !isExpanded;
            }
        });
    }

    /**
     * @description: 显示充值页面
     */
    private void showChargeView() {
        // Undoes showHelpView: the summary and WebView come back, help is hidden, the help button
        // returns, and the title is reset. A later page title from onReceivedTitle can overwrite
        // it again.
        mPosition = POSITION_CHARGE;
        mInfoRL.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        mHelpView.setVisibility(View.GONE);
        mTitle.setRightButtonVisible(View.VISIBLE);
        mTitle.setTitle("选择充值方式");
    }

    /**
     * @description: 显示帮助页面
     */
    private void showHelpView() {
        mPosition = POSITION_HELP;
        // A fresh adapter is set each time, which drops any groups the user expanded earlier, so
        // only the group chosen below starts open.
        mChapterList = HelpUtil.getAllChapterList();
        mHelpAdapter = new HelpAdapter(mContext, mChapterList);
        mExpandableListView.setAdapter(mHelpAdapter);
        mHelpAdapter.notifyDataSetChanged();
        // Maps the last intercepted payment page to a help group index: card 4, ALIBABA 2, TECENT
        // 3, MO9 5. Anything else, including HELP_TYPE_ALL and the initial 0, opens group 0.
        switch (mHelpType) {
        // 神州付
            case HELP_TYPE_CARD:
                mExpandableListView.expandGroup(4);
                break;
            // 支付宝
            case HELP_TYPE_ALIBABA:
                mExpandableListView.expandGroup(2);
                break;
            // 财付通
            case HELP_TYPE_TECENT:
                mExpandableListView.expandGroup(3);
                break;
            // MO9
            case HELP_TYPE_MO9:
                mExpandableListView.expandGroup(5);
                break;
            // 展开第一组
            default:
                mExpandableListView.expandGroup(0);
                break;
        }

        mInfoRL.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        mHelpView.setVisibility(View.VISIBLE);
        // The help button is hidden while help is showing, and its listener also ignores taps
        // outside POSITION_CHARGE.
        mTitle.setRightButtonVisible(View.GONE);
        mTitle.setTitle("充值帮助");
    }

    /**
     * @Description: 添加WebView
     */
    @SuppressWarnings("deprecation")
    private void setUpWebView() {
        webView = new WebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVisibility(View.VISIBLE);
        // Stops the WebView from storing typed passwords or form data from the payment pages.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // 不显示alert，直接确认
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mTitle != null) {
                    mTitle.setTitle(title);
                }
            }
        });
        // 设置mWebView监听
        webView.setWebViewClient(webViewClient);
        // 获取焦点
        webView.requestFocus();
        // 向js提供调用接口
        // 只在只暴露 @JavascriptInterface 方法的系统上提供
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AndroidBridge(), "android");
        }
        // Loading starts before the settings below are applied, since only the settings object is
        // changed afterwards.
        webView.loadUrl(url);
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(false);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setDomStorageEnabled(true);
        // Added after mInfoRL and before mHelpView, so it fills the space between the summary and
        // the help list.
        mContent.addView(webView);
    }

    /**
     * @Description: 添加标题
     */
    private void setUpTitle() {
        mTitle = new SdkDetailTitleWithButton(getContext());
        // 返回按钮监听
        mTitle.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In charge mode the back button closes everything. The dialog is dismissed first,
                // which also unregisters the install receiver; then the WebView cache is cleared,
                // the view destroyed and the cancel callback sent.
                if (mPosition == POSITION_CHARGE) {
                    ChargeDialog.this.dismiss();
                    // 清除缓存
                    webView.clearCache(true);
                    // 销毁webview对象
                    webView.destroy();
                    // Uses the button's context only so that doCloseCallback can read the stored
                    // order number from shared preferences.
                    doCloseCallback(v.getContext());
                    try {
                        finalize();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // In help mode the back button only returns to the charge view and keeps the
                    // dialog open.
                    showChargeView();
                }
            }
        });
        // 帮助按钮监听
        mTitle.setOnRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Help can only be opened from the charge view.
                if (mPosition == POSITION_CHARGE) {
                    showHelpView();
                }
            }
        });
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mContent.addView(mTitle);
        mContent.setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first BACK press, with repeat count 0, closes the dialog, so a held key does not
        // fire the close sequence again. Other keys go to the default handling.
        if (mPosition == POSITION_CHARGE) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dismiss();
                webView.destroy();
                doCloseCallback(getContext());
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            // In help mode every key, not only BACK, returns to the charge view and is consumed.
            showChargeView();
            return true;
        }
    }

    /**
     * @Description: 支付模块中关闭时回调用户取消支付
     * @param context
     */
    public void doCloseCallback(Context context) {
        // Dialogs opened for other modules close silently. For payment, the listener receives
        // error 103 "用户取消支付".
        if (PAYMENT_MODULE_NAME.equals(moduleName)) {
            DorrevikError error = new DorrevikError(103, "用户取消支付");
            // Reports the order number stored under "orderNo" in shared preferences, not the
            // mOrder passed to the constructor, so the two can differ.
            String orderNo = Util.getFromSharedPreferences("orderNo", context);
            listener.onPaymentError(error, orderNo);
        }
    }

    /**
     * Receives the pay client's result on the main thread, where msg.obj holds the raw result
     * string. The outer try keeps a malformed message from propagating out of the handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String ret = (String) msg.obj;
                LogUtil.e(TAG, ret);
                switch (msg.what) {
                    case AlixId.RQF_PAY: {
                        closeProgress();
                        try {
                            String tradeStatus = "resultStatus={";
                            // Cuts the status code out of the result. For
                            // "resultStatus={9000};memo=...", the start is indexOf + 14 (the
                            // length of "resultStatus={") and the end is the index of "};memo=",
                            // which yields "9000". If either marker is missing, substring throws
                            // and the catch below shows the raw text.
                            int imemoStart = ret.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = ret.indexOf("};memo=");
                            tradeStatus = ret.substring(imemoStart, imemoEnd);
                            // 先验签通知
                            ResultChecker resultChecker = new ResultChecker(ret);
                            // The signature is checked before the status is read, so a tampered
                            // result is never reported as success, even with code 9000.
                            int retVal = resultChecker.checkSign();
                            // 验签失败
                            if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
                                BaseHelper.showDialog((Activity) mContext, "提示", "您的订单信息已被非法篡改。",
                                        android.R.drawable.ic_dialog_alert);
                            } else {
                                // 验签成功。验签成功后再判断交易状态码
                                if (tradeStatus.equals("9000")) {
                                    BaseHelper.showDialog((Activity) mContext, "提示", "支付成功。交易状态码："
                                            + tradeStatus,
                                            Util.getDrawableId(mContext, "infoicon"));
                                    ((DJWebViewClient) webViewClient).dealPaymentCallback(mContext,
                                            "");
                                } else {
                                    BaseHelper.showDialog((Activity) mContext, "提示", "支付失败。交易状态码:"
                                            + tradeStatus,
                                            Util.getDrawableId(mContext, "infoicon"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Runs when parsing or checking fails, and shows the unparsed result
                            // text to the user.
                            BaseHelper.showDialog((Activity) mContext, "提示", ret,
                                    Util.getDrawableId(mContext, "infoicon"));
                        }
                        break;
                    }
                    default: {
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void performPay(String parameters) {
        // Empty or null parameters are ignored, which also covers an empty server response.
        if (TextUtils.isEmpty(parameters)) {
            return;
        }
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        // When the pay client is missing, the parameters are kept, and the install receiver calls
        // this method again after the package is added.
        if (!isMobile_spExist) {
            mAliPayParameters = parameters;
            return;
        }
        try {
            String orderInfo = parameters;
            LogUtil.e(TAG, "performPay, orderInfo = " + orderInfo);

            MobileSecurePayer msp = new MobileSecurePayer();
            // Sends the order string to the pay client; the result comes back as an RQF_PAY
            // message on mHandler. mContext is cast to Activity, so the dialog must be built with
            // an Activity.
            boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY,
                    (Activity) mContext);
            if (bRet) {
                closeProgress();
                // The progress is shown only when the call was accepted, and closeProgress in
                // mHandler dismisses it. Any earlier progress is closed first so that only one is
                // tracked.
                mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can be called repeatedly: after the first call mProgress is null, so later calls do nothing.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the package name through the installed package list and compares it
     * case-insensitively. The Alipay success path uses this to decide whether to pay at once.
     */
    public boolean isMobile_spExist() {
        PackageManager manager = mContext.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
                return true;
        }
        return false;
    }

    /**
     * Only calls detectMobile_sp; the boolean result is not used here.
     */
    private void checkAliInstalled() {
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
        mspHelper.detectMobile_sp();
    }

    private boolean executeUdParameters(Context context, WebView view, String url) {
        // Everything after the prefix is sent as query text. Its characters are turned back into
        // ISO-8859-1 bytes and read again as UTF-8, so that multibyte text decoded one byte per
        // character is restored.
        String parameters = url.replace(UDPAY_PREFIX, "");
        try {
            parameters = new String(parameters.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true while a request is in flight swallows repeated taps, so the WebView
        // neither navigates nor starts a second request.
        if (isGetingUdpayParameters) {
            return true;
        }

        // Without a network the URL is still consumed and nothing is fetched, so the tap has no
        // visible effect.
        if (!Util.checkNet(context)) {
            return true;
        }
        isGetingUdpayParameters = true;
        // The final URL is the base, "?act=getquickpay_udpay&", the page's own parameters, then
        // UriHelper.getParameters() appended directly.
        StringBuilder sb = new StringBuilder();
        sb.append(URL_GET_QUICK_PAY_UDPAY);
        sb.append("?act=getquickpay_udpay&");
        sb.append(parameters);
        sb.append(UriHelper.getParameters());
        final String finalUrl = sb.toString();
        LogUtil.d(TAG, "unpay url = " + finalUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(finalUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                LogUtil.e(TAG, "udpay success response = " + response);
                // The in-flight flag is cleared in onSuccess, onFailure and onFinish, so a later
                // tap can fetch again whichever way the request ends.
                isGetingUdpayParameters = false;
                if (!TextUtils.isEmpty(response)) {
                    mUdPayParameters = response;
                    // A non-empty response is used as-is as the UnionPay transaction data, and the
                    // payment screen starts at once; an empty response does nothing.
                    UPPayAssistEx.startPayByJAR((Activity) mContext,
                            PayActivity.class, null, null, mUdPayParameters, UD_PAY_MODE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, "udpay fail");
                isGetingUdpayParameters = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.e(TAG, "udpay finish");
                isGetingUdpayParameters = false;
            }
        });
        return true;
    }

    private boolean executeAliParameters(Context context, WebView view, String url) {
        // Same decoding, guard and URL building as executeUdParameters, but with
        // act=getquickpay_alipay, and the result goes through performPay instead of being launched
        // directly.
        String parameters = url.replace(ALIPAY_PREFIX, "");
        try {
            parameters = new String(parameters.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 正在获取支付信息
        if (isGetingAlipayParameters) {
            return true;
        }

        if (!Util.checkNet(context)) {
            return true;
        }
        isGetingAlipayParameters = true;
        StringBuilder sb = new StringBuilder();
        sb.append(URL_GET_QUICK_PAY_ALIPAY);
        sb.append("?act=getquickpay_alipay&");
        sb.append(parameters);
        sb.append(UriHelper.getParameters());
        final String finalUrl = sb.toString();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(finalUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                LogUtil.e(TAG, "success");
                isGetingAlipayParameters = false;
                if (!TextUtils.isEmpty(response)) {
                    mAliPayParameters = response;
                    // If the package is not installed yet, the response stays in
                    // mAliPayParameters, and the install receiver starts the payment once the
                    // package is added.
                    if (isMobile_spExist()) { // 支付宝插件已安装，直接进入支付
                        performPay(mAliPayParameters);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, "fail");
                isGetingAlipayParameters = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.e(TAG, "finish");
                isGetingAlipayParameters = false;
            }
        });
        return true;
    }

    /**
     * Intercepts every navigation in the payment WebView and shows a loading dialog between page
     * start and page finish. It also owns the success path used by both the finish URL and
     * mHandler.
     */
    private class DJWebViewClient extends WebViewClient {
        private ProgressDialog progressDialog;

        public DJWebViewClient() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("加载中...");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            LogUtil.e(TAG, "ChargeDialog, url = " + url);
            // mHelpType is updated on every intercepted URL, payment ones included, so help always
            // reflects the most recent page.
            if (url.contains(URL_ALIBABA)) {
                mHelpType = HELP_TYPE_ALIBABA;
            }
            else if (url.contains(URL_CARD)) {
                mHelpType = HELP_TYPE_CARD;
            }
            else if (url.contains(URL_MO9)) {
                mHelpType = HELP_TYPE_MO9;
            }
            else if (url.contains(URL_TECENT)) {
                mHelpType = HELP_TYPE_TECENT;
            }
            else {
                mHelpType = HELP_TYPE_ALL;
            }
            final Context context = view.getContext();
            if (url.startsWith("djconnect://payment_finish")) {
                return dealPaymentCallback(context, url);
            } else if (url.startsWith(ALIPAY_PREFIX)) {
                // 检测当前手机是否安装了支付宝
                checkAliInstalled();
                // Both execute methods always return true here, so the payment URLs are never
                // loaded in the WebView.
                if (executeAliParameters(context, view, url)) {
                    return true;
                }
            } else if (url.startsWith(UDPAY_PREFIX)) {
                if (executeUdParameters(context, view, url)) {
                    return true;
                }
            } else {
                // Every other URL is loaded in the same WebView, and returning true stops the
                // system from opening it elsewhere.
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * Closes the dialog and the loading progress, destroys the WebView, and reports
         * onPaymentSuccess with mOrder when a listener is set. The url argument is not read.
         */
        public boolean dealPaymentCallback(Context context, String url) {
            ChargeDialog.this.dismiss();
            progressDialog.dismiss();
            ChargeDialog.this.webView.destroy();

            if (listener != null) {
                listener.onPaymentSuccess(mOrder);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Packs the error into one message, for example "[description:...] [errorCode:-2]
            // [failingUrl:...]", and passes it to listener.onError after closing the dialog.
            String message = "[description:" + description + "] [errorCode:" + errorCode
                    + "] [failingUrl:" + failingUrl + "]";
            ChargeDialog.this.dismiss();
            ChargeDialog.this.listener.onError(new Error(message));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on every page start, including loads that go through view.loadUrl above, and
            // dismissed in onPageFinished.
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress is closed before cookies are synced, so the sync does not keep the
            // loading dialog on screen.
            progressDialog.dismiss();
            // 同步cookie
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Exposed to page scripts as "android". A page can show and hide a loading tip, close the
     * dialog, or step back in history.
     */
    public class AndroidBridge {
        private ProgressDialog progressDialog;

        @JavascriptInterface
        @SuppressWarnings("deprecation")
        public void showTip(String message, int type) {
            // Only type 1 creates a tip; other types are ignored. Each call makes a new dialog and
            // keeps only the newest one for hideTip.
            switch (type) {
                case 1:
                    progressDialog = new ProgressDialog(webView.getContext());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                    break;
                default:
                    break;
            }

        }

        @JavascriptInterface
        public void hideTip(int type) {
            // The type is ignored, and with no tip showing the call does nothing. Setting the
            // field to null makes a second call harmless.
            if (progressDialog == null) {
                return;
            }
            progressDialog.dismiss();
            progressDialog = null;
        }

        @JavascriptInterface
        public void closeDialog() {
            // Closes the dialog without calling doCloseCallback or the listener, unlike the back
            // button and back key.
            ChargeDialog.this.dismiss();
            webView.destroy();
        }

        @JavascriptInterface
        public void goBack() {
            // Goes back in the WebView's own history, not between the charge and help views.
            webView.goBack();
        }
    }

    /**
     * 取消时向Activity模拟返回键的 listener
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            // Turns a dialog cancel into a BACK key call on the given Activity. A null event is
            // passed instead of a real KeyEvent.
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    /**
     * @Description: ChargeDialog的getWebView
     * @return webView
     */
    public WebView getWebView() {
        // Returns null until onCreate has run setUpWebView.
        return webView;
    }

    /**
     * @Description: 关闭对话框并回调支付成功
     * @return 始终返回true
     */
    public boolean dealPaymentCallback() {
        // Unlike the inner DJWebViewClient version, this leaves the loading ProgressDialog alone.
        // It only dismisses the dialog, destroys the WebView and reports success with mOrder.
        dismiss();
        webView.destroy();

        if (listener != null) {
            listener.onPaymentSuccess(mOrder);
        }
        return true;

    }
}

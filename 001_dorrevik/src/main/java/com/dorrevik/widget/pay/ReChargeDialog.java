/*
 * Shows a full-screen recharge dialog that stacks a title bar, an account info panel, a charge
 * WebView and a hidden help list in one vertical LinearLayout. The WebView client intercepts every
 * navigation. Prefixed pay URLs trigger a server request for Alipay or UnionPay payment
 * parameters, which are then handed to the matching SDK, and a result URL closes the dialog as a
 * success. Outcomes reach the caller through the CallbackListener: success, a load error, or
 * cancellation when the user closes from the charge view. mPosition records which panel is visible
 * and decides what back does. A package-added receiver, registered in onCreate and unregistered on
 * dismiss, retries a pending Alipay payment once the client is installed.
 */
package com.dorrevik.widget.pay;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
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
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.unionpay.UPPayAssistEx;

import org.apache.http.protocol.HTTP;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <充值对话框>
 *
 */
public class ReChargeDialog extends Dialog {
    private static final String TAG = ReChargeDialog.class.getSimpleName();
    /**
     * "银联"支付插件未安装
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    /**
     * "银联"支付插件需要升级
     */
    private static final int PLUGIN_NEED_UPGRADE = 2;
    /**
     * Passed as the last argument to UPPayAssistEx.startPay for every UnionPay payment.
     */
    private static final String UD_PAY_MODE = "00";
    /**
     * doCloseCallback compares moduleName against this value, and only reports a cancellation when
     * they are equal.
     */
    public static final String PAYMENT_MODULE_NAME = "PAYMENT_MODULE_NAME";

    /** 调用支付宝客户端的地址匹配规则 */
    private static final String ALIPAY_PREFIX = "http://quickpay_alipay:";

    /**
     * Base URL comes from a system property with a built-in default. It is the same endpoint as
     * the UnionPay one; the act query parameter added in executeAliParameters tells the two
     * requests apart.
     */
    private static final String URL_GET_QUICK_PAY_ALIPAY = System.getProperty("dorrevik.api", "https://connect.example/") + "open/pay-async/";

    /**银联调用参数前缀规则*/
    private static final String UDPAY_PREFIX = "http://quickpay_udpay:";
    
    /**
     * Same endpoint as the Alipay URL; executeUdParameters adds act=getquickpay_udpay.
     */
    private static final String URL_GET_QUICK_PAY_UDPAY = System.getProperty("dorrevik.api", "https://connect.example/") + "open/pay-async/";
    
    private static final int POSITION_CHARGE = 1;
    private static final int POSITION_HELP = 2;
    /**
     * Holds POSITION_CHARGE or POSITION_HELP. The back button, onKeyDown and the right title
     * button all branch on it, so it must change together with the panel visibility in
     * showChargeView and showHelpView.
     */
    private int mPosition;
    
    /**
     * URL fragments matched with contains() in shouldOverrideUrlLoading to choose which help
     * chapter opens.
     */
    private static final String URL_CARD = "shenzhoufuwap2_feed.do";
    private static final String URL_ALIBABA = "alipaywap_feed.do";
    private static final String URL_TECENT = "tenpaywap_feed.do";
    private static final String URL_MO9 = "mo9wap2_feed.do";

    /**
     * Help types stored in mHelpType; showHelpView maps each one to an ExpandableListView group
     * index.
     */
    private static final int HELP_TYPE_CARD = 3;
    private static final int HELP_TYPE_ALIBABA = 4;
    private static final int HELP_TYPE_TECENT = 5;
    private static final int HELP_TYPE_MO9 = 6;
    private static final int HELP_TYPE_ALL = 7;
    /**
     * Starts at 0, which matches no case in showHelpView and therefore falls to group 0, the same
     * as HELP_TYPE_ALL.
     */
    private int mHelpType;

    private WebView webView;

    private CallbackListener listener;

    private Context mContext;
    private LinearLayout mContent;
    /**
     * Shared match-parent params applied to the WebView.
     */
    private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    private SdkDetailTitleWithButton mTitle;
    private RelativeLayout mInfoRL;
    private TextView mUserTextView;
    private TextView mBalanceTextView;
    /**
     * Initial page that setUpWebView loads into the WebView.
     */
    private String url;
    /**
     * Created in the constructor and kept as a field so mHandler can cast it back to
     * DJWebViewClient and call dealPaymentCallback after an Alipay success.
     */
    private WebViewClient webViewClient;

    private RelativeLayout mHelpView;
    private ExpandableListView mExpandableListView;
    private HelpAdapter mHelpAdapter;
    private ArrayList<FirstLevelHelpBean> mChapterList;
    /**
     * Only read by doCloseCallback; no shown code assigns it.
     */
    private String moduleName;

    /**
     * Value reported to listener.onPaymentSuccess.
     */
    private String mOrder;


    /**alipay**/
    private boolean isGetingAlipayParameters = false;    
    /**
     * Last parameter string returned by the server, or kept by performPay while the Alipay client
     * is missing. The package receiver pays with it once the client appears.
     */
    private String mAliPayParameters;

    /**udpay**/
    private boolean isGetingUdpayParameters = false;
    private String mUdPayParameters;
    
    /**
     * The "正在支付" progress shown after a payment starts; closeProgress dismisses it and nulls it
     * when the result message arrives.
     */
    private ProgressDialog mProgress = null;

    /**
     * Read once in the constructor. It supplies mid and token for the balance request and nickName
     * and mid for the info row.
     */
    private UserTO mUser;
    /**
     * Only stores state here. Every view is built later in onCreate, so fields such as
     * mBalanceTextView and webView stay null until the dialog is created.
     */
    public ReChargeDialog(Context context, String url, CallbackListener listener) {
        super(context);
        this.mContext = context;
        this.url = url;
        this.listener = listener;
        webViewClient = new DJWebViewClient();
        mUser = Util.getUserTO(mContext);
    }

    /**
     * Each setUp method appends to mContent, so the call order fixes the top-to-bottom order:
     * title, info, web page, help. loadBalance runs last because its callback writes into
     * mBalanceTextView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before addContentView; a window feature cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFormat(PixelFormat.TRANSLUCENT);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        setUpTitle();
        setUpInfo();
        setUpWebView();
        mPosition = POSITION_CHARGE;
        setUpHelp();
        getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        addContentView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // 监听支付宝安装情况，如果安装，且有支付参数，拉起支付
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: data URI. A filter with no data scheme
        // would match none of them.
        filter.addDataScheme("package");
        // Registered on mContext rather than the dialog. The dismiss listener below undoes it on
        // the same context.
        mContext.registerReceiver(mPackageInstallationListener, filter);

        // Every path that closes the dialog goes through dismiss(), so the receiver is
        // unregistered here, and the finished broadcast is sent on each close.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mContext.unregisterReceiver(mPackageInstallationListener);
                mContext.sendBroadcast(new Intent("com.dorrevik.recharge.finished"));
            }
        });

        loadBalance();
    }

    /**
     * Reacts only to installation of com.alipay.android.app; getDataString returns
     * "package:com.alipay.android.app" for that package. While a parameter fetch is running it
     * does nothing, because that fetch's success handler pays by itself. Otherwise it pays with
     * the stored parameters, if there are any.
     */
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            if (!TextUtils.equals(packageName, "package:com.alipay.android.app")) {
                return;
            }
            
            if (isGetingAlipayParameters) {
                return;
            }
            
            if (!TextUtils.isEmpty(mAliPayParameters)) {
                performPay(mAliPayParameters);
            }
        }
    };

    /**
     * Fetches the wallet balance with the user's mid and token. A result counts as success only
     * when errorMsg is null and errorCode <= 0; it is then cast to OrderTO, so walletMoney 50
     * shows "50个乐豆". Otherwise the server message is toasted, or the generic retry text when that
     * message is empty.
     */
    private void loadBalance(){
        Uri uri  = UriHelper.getWallerMoneyUri(mUser.mid,mUser.token);
        ResModel model = new ResModel(uri,false,new DataCallback<ResTO>() {

            @Override
            public void onSuccess(ResTO result) {
                if (result.errorMsg == null && result.errorCode <= 0) {// 加载成功
                    OrderTO order = (OrderTO) result;
                    mBalanceTextView.setText(order.walletMoney + "个乐豆");
                } else if (!TextUtils.isEmpty(result.errorMsg)) {
                    Util.showToast(mContext,result.errorMsg);
                } else {
                    Util.showToast(mContext,"余额加载失败，请重试...");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Util.showToast(mContext,"余额加载失败，请重试...");
            }
        });
        model.load();
    }
    /**
     * Builds two label/value rows in a RelativeLayout. Each value sits RIGHT_OF its label and
     * ALIGN_TOP with it, and the balance label sits BELOW the user label. Margins and text size
     * are scaled through Util.getInt and Util.getTextSize.
     */
    private void setUpInfo() {
        // These ids only need to be unique inside mInfoRL, because the relative rules look them up
        // there.
        int ID_USER = 1001;
        int ID_BALANCE = 1002;
        
        int marginLeft = Util.getInt(mContext, 35);
        int marginTop = Util.getInt(mContext, 25);
        int marginBottom = Util.getInt(mContext, 25);
        int textSize = Util.getTextSize(mContext, 22);
        
        mInfoRL = new RelativeLayout(mContext);
        
        TextView mBeforeUserTextView = new TextView(mContext);
        mBeforeUserTextView.setTextSize(textSize);
        mBeforeUserTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforeUserTextView.setId(ID_USER);
        mBeforeUserTextView.setText("当前账户: ");
        
        RelativeLayout.LayoutParams lp_1b = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_1b.leftMargin = marginLeft;
        lp_1b.topMargin = marginTop;
        mBeforeUserTextView.setLayoutParams(lp_1b);
        mInfoRL.addView(mBeforeUserTextView);
        
        
        mUserTextView = new TextView(mContext);
        mUserTextView.setTextSize(textSize);
        // Single line with an end ellipsis, so a long nickname is cut off with "…" instead of
        // wrapping into the balance row.
        mUserTextView.setEllipsize(TextUtils.TruncateAt.END);
        mUserTextView.setSingleLine(true);
        mUserTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // For a nickName of "abc" and mid 42 this shows "abc(42)".
        mUserTextView.setText(mUser.nickName + "(" + mUser.mid + ")");
        
        RelativeLayout.LayoutParams lp_2b = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_2b.addRule(RelativeLayout.ALIGN_TOP, ID_USER);
        lp_2b.addRule(RelativeLayout.RIGHT_OF, ID_USER);
        mUserTextView.setLayoutParams(lp_2b);
        mInfoRL.addView(mUserTextView);
        
        
        TextView mBeforeBalanceTextView = new TextView(mContext);
        mBeforeBalanceTextView.setTextSize(textSize);
        mBeforeBalanceTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        mBeforeBalanceTextView.setId(ID_BALANCE);
        mBeforeBalanceTextView.setText("账户余额: ");
        
        RelativeLayout.LayoutParams lp_3b = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_3b.addRule(RelativeLayout.BELOW, ID_USER);
        lp_3b.leftMargin = marginLeft;
        mBeforeBalanceTextView.setLayoutParams(lp_3b);
        mInfoRL.addView(mBeforeBalanceTextView);
        
        
        mBalanceTextView = new TextView(mContext);
        mBalanceTextView.setTextSize(textSize);
        mBalanceTextView.setTextColor(Util.getColor(mContext, "dcn_charge_info_text"));
        // Stays empty until loadBalance succeeds.
        mBalanceTextView.setText("");
        
        RelativeLayout.LayoutParams lp_4b = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_4b.addRule(RelativeLayout.ALIGN_TOP, ID_BALANCE);
        lp_4b.addRule(RelativeLayout.RIGHT_OF, ID_BALANCE);
        mBalanceTextView.setLayoutParams(lp_4b);
        mInfoRL.addView(mBalanceTextView);
        
        RelativeLayout.LayoutParams info_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mInfoRL.setPadding(0, 0, 0, marginBottom);
        mInfoRL.setLayoutParams(info_lp);
        mContent.addView(mInfoRL);
    }

    /**
     * Builds the help list hidden (GONE), with the first chapter expanded. expandGroup(0) assumes
     * HelpUtil returns at least one chapter.
     */
    private void setUpHelp(){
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
        mExpandableListView.expandGroup(0);
        RelativeLayout.LayoutParams list_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mExpandableListView.setLayoutParams(list_lp);
        mHelpView.addView(mExpandableListView);

        LinearLayout.LayoutParams help_lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mHelpView.setLayoutParams(help_lp);
        mContent.addView(mHelpView);
    }
    
    /**
     * Restores the charge layout: info row and WebView shown, help hidden, help button visible.
     */
    private void showChargeView(){
        mPosition  = POSITION_CHARGE;
        mInfoRL.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        mHelpView.setVisibility(View.GONE);
        mTitle.setRightButtonVisible(View.VISIBLE);
        mTitle.setTitle("选择充值方式");
    }
    
    /**
     * Rebuilds the adapter on every call, so groups expanded earlier are collapsed again. It then
     * expands the group for the last help type. For example, if the last intercepted URL contained
     * alipaywap_feed.do, mHelpType is HELP_TYPE_ALIBABA and group 2 opens. Setting mPosition first
     * makes back and the key handler return to the charge view.
     */
    private void showHelpView(){
        LogUtil.e(TAG, "showHelpView()");
        mPosition  = POSITION_HELP;
        
        mChapterList = HelpUtil.getAllChapterList();
        mHelpAdapter = new HelpAdapter(mContext, mChapterList);
        mExpandableListView.setAdapter(mHelpAdapter);
        mHelpAdapter.notifyDataSetChanged();

        switch (mHelpType) {
        case HELP_TYPE_ALIBABA:
            mExpandableListView.expandGroup(2);
            break;
        case HELP_TYPE_CARD:
            mExpandableListView.expandGroup(4);
            break;
        case HELP_TYPE_TECENT:
            mExpandableListView.expandGroup(3);
            break;
        case HELP_TYPE_MO9:
            mExpandableListView.expandGroup(5);
            break;
        default:
            mExpandableListView.expandGroup(0);
            break;
        }
        
        mInfoRL.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        mHelpView.setVisibility(View.VISIBLE);
        mTitle.setRightButtonVisible(View.GONE);
        mTitle.setTitle("充值帮助");
    }
    /**
     * Creates the charge WebView with password and form-data saving off, file access off, and
     * JavaScript and DOM storage on. It routes navigation through webViewClient and loads url.
     */
    private void setUpWebView() {
        webView = new WebView(getContext());
        webView.setBackgroundColor(android.graphics.Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        // Alerts from the page are confirmed at once without any UI, so a script's alert() returns
        // immediately. Each page title replaces the dialog title, including the "选择充值方式" text set
        // by showChargeView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if(mTitle!=null){
                    mTitle.setTitle(title);
                }
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        // 只在只暴露 @JavascriptInterface 方法的系统上提供
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AndroidBridge(), "android");
        }
        webView.loadUrl(url);

        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(false);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setDomStorageEnabled(true);
        mContent.addView(webView);
    }

    /**
     * Back in the charge view closes the dialog, clears and destroys the WebView, and reports a
     * cancellation; back in the help view only switches to the charge view. The right button opens
     * help only from the charge view.
     */
    private void setUpTitle() {
        mTitle = new SdkDetailTitleWithButton(getContext());
        mTitle.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mPosition==POSITION_CHARGE){
                    ReChargeDialog.this.dismiss();
                    webView.clearCache(true);
                    webView.destroy();

                    doCloseCallback(v.getContext());
                    try {
                        finalize();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }else{
                    showChargeView();
                }
            }
        });
        mTitle.setOnRightButtonListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mPosition==POSITION_CHARGE){
                    showHelpView();
                }
            }
            
        });
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent.addView(mTitle);
        // Whole dialog background is white.
        mContent.setBackgroundColor(android.graphics.Color.WHITE);
    }

    /**
     * In the charge view, only the first BACK press (repeat count 0) closes the dialog and reports
     * a cancellation; other keys go to the default handling. In the help view any key returns to
     * the charge view and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mPosition==POSITION_CHARGE){
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                ReChargeDialog.this.dismiss();
                webView.destroy();
                doCloseCallback(getContext());
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }else{
            showChargeView();
            return true;
        }
        
    }

    /**
     * Reports a cancellation only when moduleName equals PAYMENT_MODULE_NAME. The error is code
     * 103 with the message "用户取消支付", and the order number is read from shared preferences under
     * "orderNo".
     */
    public void doCloseCallback(Context context) {
        if (PAYMENT_MODULE_NAME.equals(moduleName)) {
            DorrevikError error = new DorrevikError(103, "用户取消支付");
            String orderNo = Util.getFromSharedPreferences("orderNo", context);
            listener.onPaymentError(error, orderNo);
        }
    }
    
    /**
     * Receives the MobileSecurePayer result as a String in msg.obj under AlixId.RQF_PAY. The
     * status is the text between "resultStatus={" and "};memo=". For "resultStatus={9000};memo=…",
     * the start is indexOf("resultStatus=") + 14, the first digit, so the substring is "9000".
     * When the markers are missing, substring throws and the inner catch shows the raw result
     * instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String ret = (String) msg.obj;
                LogUtil.e(TAG, ret);
                switch (msg.what) {
                
                case AlixId.RQF_PAY: {
                    closeProgress();

                    try {
                        String tradeStatus = "resultStatus={";
                        int imemoStart = ret.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = ret.indexOf("};memo=");
                        tradeStatus = ret.substring(imemoStart, imemoEnd);

                        // The signature check decides first. A failed check shows the tampering
                        // warning whatever the status is.
                        ResultChecker resultChecker = new ResultChecker(ret);
                        int retVal = resultChecker.checkSign();

                        // 1 表示签名校验失败
                        if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
                            BaseHelper.showDialog((Activity) mContext, "提示", "您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
                        } else {
                            // Only the status "9000" leads to the success dialog and
                            // dealPaymentCallback, which closes this dialog and reports
                            // onPaymentSuccess. Any other status only shows a failure dialog that
                            // contains the status.
                            if (tradeStatus.equals("9000")) {
                                BaseHelper.showDialog((Activity) mContext, "提示", "支付成功。交易状态码：" + tradeStatus, Util.getDrawableId(mContext, "infoicon"));
                                ((DJWebViewClient) webViewClient).dealPaymentCallback(mContext, "");
                            } else {
                                BaseHelper.showDialog((Activity) mContext, "提示", "支付失败。交易状态码:" + tradeStatus, Util.getDrawableId(mContext, "infoicon"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseHelper.showDialog((Activity) mContext, "提示", ret, Util.getDrawableId(mContext, "infoicon"));
                    }

                    break;
                }
                }
                super.handleMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    
    
    /**
     * Empty parameters do nothing. If detectMobile_sp reports no client, the parameters are kept
     * in mAliPayParameters for the package receiver. Otherwise the pay call posts its result to
     * mHandler with RQF_PAY, and a true return swaps in the "正在支付" progress. Any exception becomes
     * a toast.
     */
    private void performPay(String parameters) {
        if (TextUtils.isEmpty(parameters)) {
            return;
        }

        // start the pay.
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);

        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (!isMobile_spExist) {
            mAliPayParameters = parameters;
            return;
        }
        try {
            String orderInfo = parameters;

            LogUtil.e(TAG,"performPay, orderInfo = " + orderInfo);
            MobileSecurePayer msp = new MobileSecurePayer();
            boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, (Activity) mContext);

            if (bRet) {
                closeProgress();
                mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
            }
        } catch (Exception ex) {
            Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
            
    }


    /**
     * Can be called repeatedly: after the first dismiss the field is null, so later calls do
     * nothing.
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
     * Scans all installed packages for com.alipay.android.app, ignoring case. This check, not
     * detectMobile_sp, decides whether the fetch success handler calls performPay.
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
     * Calls detectMobile_sp and discards the boolean it returns.
     */
    private void checkAliInstalled() {
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
        mspHelper.detectMobile_sp();
    }

    /**
     * Strips UDPAY_PREFIX and rereads the rest as UTF-8 from its ISO-8859-1 bytes, so text that
     * arrived as Latin-1 characters (for example "Ã©") becomes "é". It always returns true so the
     * WebView never loads the pseudo-URL. A fetch already running, or no network, drops the click
     * silently.
     */
    private boolean executeUdParameters(Context context, WebView view, String url) {
        String parameters = url.replace(UDPAY_PREFIX, "");
        try {
            parameters = new String(parameters.getBytes(HTTP.ISO_8859_1), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isGetingUdpayParameters) {
            return true;
        }

        if (!Util.checkNet(context)) {
            return true;
        }

        // Set before the request and cleared in onSuccess, onFailure and onFinish, so a second tap
        // while waiting is ignored.
        isGetingUdpayParameters = true;

        // Final URL is the base + "?act=getquickpay_udpay&" + the page's parameters + the shared
        // parameters from UriHelper.getParameters(); the page's string has to end in a way that
        // joins cleanly with that suffix.
        StringBuilder sb = new StringBuilder();
        sb.append(URL_GET_QUICK_PAY_UDPAY);
        sb.append("?act=getquickpay_udpay&");
        sb.append(parameters);
        sb.append(UriHelper.getParameters());
        String finalUrl = sb.toString();
        LogUtil.d(TAG, "unpay url = " + finalUrl);
        new AsyncHttpClient().get(finalUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtil.e(TAG, "udpay success response = " + response);
                isGetingUdpayParameters = false;
                if (TextUtils.isEmpty(response)) {
                    return ;
                }
                mUdPayParameters = response;
                // A return of PLUGIN_NEED_UPGRADE (2) or PLUGIN_NOT_INSTALLED (-1) means the
                // payment did not start, so the user is asked to install the plugin.
                int ret = UPPayAssistEx.startPay((Activity)mContext, null, null, mUdPayParameters, UD_PAY_MODE);
                if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("提示");
                    builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

                    // The button labelled "确定" is the negative one, and it starts the plugin
                    // install. The positive button, labelled "取消", only closes the prompt.
                    builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UPPayAssistEx.installUPPayPlugin(mContext);
                        }
                    });

                    builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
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

    /**
     * Same flow as executeUdParameters with act=getquickpay_alipay. On success the response is
     * stored before paying, so if the client is missing the package receiver can still use it
     * later.
     */
    private boolean executeAliParameters(Context context, WebView view, String url) {
        String parameters = url.replace(ALIPAY_PREFIX, "");
        try {
            parameters = new String(parameters.getBytes(HTTP.ISO_8859_1), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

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
        String finalUrl = sb.toString();

        new AsyncHttpClient().get(finalUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                isGetingAlipayParameters = false;
                if (TextUtils.isEmpty(response)) {
                    return ;
                }
                mAliPayParameters = response;
                // Pays only when the package scan finds the client; otherwise the stored
                // parameters wait for the install broadcast.
                if (isMobile_spExist()) {
                    performPay(mAliPayParameters);
                } 
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                isGetingAlipayParameters = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isGetingAlipayParameters = false;
            }
        });

        return true;
    }

    /**
     * Shows a loading progress for every page start and hides it on finish. It also intercepts all
     * navigation to route payment URLs.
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
            LogUtil.e(TAG, "ReChargeDialog, url = " + url);

            //定位帮助
            if (url.contains(URL_ALIBABA)) {
                mHelpType = HELP_TYPE_ALIBABA;
            } else if (url.contains(URL_CARD)) {
                mHelpType = HELP_TYPE_CARD;
            } else if (url.contains(URL_MO9)) {
                mHelpType = HELP_TYPE_MO9;
            } else if (url.contains(URL_TECENT)) {
                mHelpType = HELP_TYPE_TECENT;
            } else {
                mHelpType = HELP_TYPE_ALL;
            }

            Context context = view.getContext();
            // The URL-encoded form catches the result marker when it is embedded in another URL's
            // query string.
            if (url.contains("djmembercenter://result") || url.contains("djmembercenter%3A%2F%2Fresult")) {
                return dealPaymentCallback(context, "");
            }           
            
            if (url.startsWith(ALIPAY_PREFIX)) {
                checkAliInstalled();
                return executeAliParameters(context, view, url);
            }

            if (url.startsWith(UDPAY_PREFIX)) {
                return executeUdParameters(context, view, url);
            }
            
            view.loadUrl(url);
            return true;
        }

        /**
         * Ends the flow as a success: dismisses the dialog and the loading progress, destroys the
         * WebView, then calls onPaymentSuccess with mOrder if a listener is set. Returns true so
         * the caller can consume the navigation.
         */
        private boolean dealPaymentCallback(Context context, String url) {
            ReChargeDialog.this.dismiss();
            progressDialog.dismiss();
            webView.destroy();

            if(listener != null){
                listener.onPaymentSuccess(mOrder);
            }

            return true;
        }

        /**
         * Any page load error closes the dialog and reports one Error whose message joins the
         * description, error code and failing URL in brackets.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String message = "[description:" + description + "] [errorCode:" + errorCode
                    + "] [failingUrl:" + failingUrl + "]";
            ReChargeDialog.this.dismiss();
            ReChargeDialog.this.listener.onError(new Error(message));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
            // Persists cookies from the finished page through the legacy sync manager.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Exposed to page scripts as "android" (see setUpWebView). It lets the page show and hide a
     * progress dialog, close this dialog, or go back in history.
     */
    public class AndroidBridge {
        private ProgressDialog progressDialog;

        @JavascriptInterface
        public void showTip(String message, int type) {
            switch (type) {
            case 1:
                progressDialog = new ProgressDialog(webView.getContext());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(message);
                progressDialog.show();
                break;
            }
        }

        @JavascriptInterface
        public void hideTip(int type) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        @JavascriptInterface
        public void closeDialog() {
            ReChargeDialog.this.dismiss();
            ReChargeDialog.this.webView.destroy();
        }
        @JavascriptInterface
        public void goBack(){
            ReChargeDialog.this.webView.goBack();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Turns a dialog cancel into a BACK key press on the given Activity, passing a null KeyEvent.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {

        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }
}

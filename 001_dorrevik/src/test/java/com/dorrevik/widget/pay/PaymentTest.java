/*
 * Drives the SDK's payment flows end to end under Robolectric: each test starts the SDK on a fresh
 * activity, logs in a new user, seeds the wallet or pay password on the server, then clicks
 * through the dialogs by their visible text. Results are read from the server's records (wallet,
 * orders, requests) and from mHeard, which the listener overwrites on every callback. The charge
 * and recharge web pages are not rendered, so the test fetches their URLs itself and hands the
 * redirect target or custom link to the dialog's WebViewClient. Every helper action drains the
 * main looper before returning, and waitUntil covers pages that appear only after a server reply.
 */
package com.dorrevik.widget.pay;

import static com.dorrevik.TestSupport.findAll;
import static com.dorrevik.TestSupport.server;
import static com.dorrevik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.dorrevik.TestSupport;
import com.dorrevik.help.FirstLevelHelpBean;
import com.dorrevik.reference.ali.ResultChecker;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDialog;
import com.dorrevik.widget.layout.RechargeLayout;
import com.dorrevik.widget.login.LoadingDialog;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payment dialog, the charge and recharge dialogs and their channels, against the stand-in
 * server with a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Static so it keeps counting across the per-test instances JUnit creates; each test logs in
     * as a new user (payer1, payer2, ...) and never sees another test's wallet or orders.
     */
    private static int sUsers;

    private Activity mActivity;
    private Dorrevik mDorrevik;
    private UserTO mUser;
    /**
     * The server keys wallet, pay password and orders by this id.
     */
    private long mMid;
    /** What the game's listener heard: "success ORDER" or "error CODE MESSAGE ORDER". */
    private String mHeard;

    /**
     * Only the last callback survives, so tests set mHeard back to null before a flow whose result
     * they wait for.
     */
    private final CallbackListener mListener = new CallbackListener() {
        @Override
        public void onPaymentSuccess(String orderNo) {
            mHeard = "success " + orderNo;
        }

        @Override
        public void onPaymentError(DorrevikError error, String orderNo) {
            // A null order number is concatenated as the text "null" and an empty one leaves a
            // trailing space; both forms are asserted below.
            mHeard = "error " + error.getMErrorCode() + " " + error.getMErrorMessage() + " " + orderNo;
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it can host dialogs.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDorrevik = TestSupport.start(mActivity);
        // Pre-increment: the first test run logs in as payer1.
        mUser = TestSupport.login(mActivity, "payer" + (++sUsers), "123456");
        mMid = mUser.mid;
    }

    @After
    public void tearDown() {
        mDorrevik.destroy();
    }

    // ------------------------------------------------------------------ flows

    @Test
    public void amountPageChecksTheAmountThenShowsThePayPage() {
        // An amount of 0 opens the amount page first; the other tests pass a nonzero amount and go
        // straight to the balance and pay page.
        mDorrevik.openPaymentDialog(mActivity, 0, "宝石", "ext", mListener);
        View root = dialogRoot();
        EditText amount = findEdit(root, "1元=100乐豆");
        // Pairs of input and expected toast: empty and zero share a message, 100000 is over the
        // limit and "1.2.3" is not a number; b[0] is the assertion message so a failure names the
        // input.
        String[][] bad = { { "", "请输入金额..." }, { "0", "请输入金额..." },
                { "100000", "输入金额超过限制，请重新输入.." }, { "1.2.3", "输入金额不合法，请重新输入..." } };
        for (String[] b : bad) {
            amount.setText(b[0]);
            click(root, "确定");
            assertEquals(b[0], b[1], ShadowToast.getTextOfLatestToast());
        }
        // Still on the amount page after every rejected input.
        assertNotNull(find(root, "确定"));
        // 12.5 yuan at 100 beans per yuan is 1250 beans; the new user's wallet is 0, so price and
        // shortfall are both 1250.
        amount.setText("12.5");
        click(root, "确定");
        waitUntil(() -> find(root, "0个乐豆") != null);
        assertNotNull(find(root, "1250"));
        assertNotNull(find(root, "（还需1250乐豆）"));
        assertNotNull(find(root, "立即充值&支付"));

        // an amount given with no network: told so, and no endless balance progress
        shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With the active network cleared and an amount given, the dialog's first step, loading
        // the balance, has no network.
        mDorrevik.openPaymentDialog(mActivity, 12, "宝石", "ext", mListener);
        idle();
        assertEquals("网络连接失败，请检查网络设置...", ShadowToast.getTextOfLatestToast());
        // A LoadingDialog left showing here would be a progress that never ends.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoadingDialog && d.isShowing());
        }
    }

    @Test
    public void walletPayAsksThePayPasswordAndPays() {
        // 5000 beans cover the 1200-bean price of 12 yuan, so the page asks for the pay password
        // instead of charging.
        server.setWallet(mMid, 5000);
        server.setPayPassword(mMid, "654321");
        mDorrevik.openPaymentDialog(mActivity, 12, "宝石", "ext", mListener);
        View root = dialogRoot();
        waitUntil(() -> find(root, "5000个乐豆") != null);
        EditText pwd = findEdit(root, "请输入支付密码");
        assertTrue(((View) pwd.getParent()).isShown());
        // The empty and the five-character password are rejected by a toast before any request.
        click(root, "立即支付");
        assertEquals("请输入支付密码...", ShadowToast.getTextOfLatestToast());
        pwd.setText("12345");
        click(root, "立即支付");
        assertEquals("请输入六位以上支付密码...", ShadowToast.getTextOfLatestToast());
        // A wrong six-digit password reaches the server, which refuses it: the listener gets an
        // error with no order number and the wallet is untouched.
        pwd.setText("111111");
        click(root, "立即支付");
        waitUntil(() -> mHeard != null);
        assertEquals("error 108 支付密码错误，请重新输入 null", mHeard);
        assertEquals(5000, server.wallet(mMid));

        // Cleared so waitUntil waits for the second payment's callback, not the first one's error.
        mHeard = null;
        mDorrevik.openPaymentDialog(mActivity, 12, "宝石", "ext", mListener);
        View root2 = dialogRoot();
        waitUntil(() -> find(root2, "5000个乐豆") != null);
        findEdit(root2, "请输入支付密码").setText("654321");
        click(root2, "立即支付");
        waitUntil(() -> mHeard != null);
        String order = server.lastOrder(mMid);
        assertEquals("success " + order, mHeard);
        assertTrue(server.isPaid(order));
        // 5000 − 1200 = 3800.
        assertEquals(3800, server.wallet(mMid));
        assertNotNull(find(root2, "支付成功！"));
    }

    @Test
    public void chargeAndPayThroughTheChargePage() throws Exception {
        // 300 beans are short of the 1200-bean price, so the pay page offers charge and pay.
        server.setWallet(mMid, 300);
        ChargeDialog charge = openChargeDialog(12);
        // The WebView does not render here; its shadow records the URL it was asked to load.
        String url = shadowOf(charge.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains("open/payment/go_charge.html"));
        assertFalse(charge.getWebView().getSettings().getAllowFileAccess());
        View info = charge.getWindow().getDecorView();
        assertNotNull(find(info, mUser.nickName + "(" + mMid + ")"));
        // product and shortfall show when the account area is expanded
        assertNull(find(info, "900乐豆"));
        ((View) find(info, "300个乐豆").getParent()).performClick();
        // Price 1200 beans, shortfall 1200 − 300 = 900.
        assertNotNull(find(info, "宝石 价值1200乐豆"));
        assertNotNull(find(info, "900乐豆"));
        // the game's pause and resume hide and show the charge dialog again
        mDorrevik.pause();
        assertFalse(charge.isShowing());
        mDorrevik.resume(mActivity);
        assertTrue(charge.isShowing());

        // The order number travels in the page URL's order_no parameter.
        String order = Uri.parse(url).getQueryParameter("order_no");
        // Unpaid, the page answers 200; once the server marks the order paid, the same URL answers
        // with a redirect to the payment_finish link, which the test passes to the client as the
        // WebView would.
        assertEquals(200, fetch(url).code);
        server.markPaid(order);
        Page paid = fetch(url);
        assertTrue(paid.location, paid.location.startsWith("djconnect://payment_finish"));
        client(charge).shouldOverrideUrlLoading(charge.getWebView(), paid.location);
        idle();
        assertEquals("success " + order, mHeard);
        assertFalse(charge.isShowing());
        // The success page belongs to the payment dialog, which stays behind the closed charge
        // dialog.
        assertNotNull(find(dialogRoot(), "支付成功！"));

        // back on the charge page: cancelled, with the order number kept by showChargeDialog
        mHeard = null;
        // A second order: back on its charge page cancels, and the listener gets that new order
        // number.
        ChargeDialog again = openChargeDialog(12);
        String order2 = Uri.parse(shadowOf(again.getWebView()).getLastLoadedUrl()).getQueryParameter("order_no");
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("error 103 用户取消支付 " + order2, mHeard);
        assertFalse(again.isShowing());
    }

    @Test
    public void channelsInsideTheChargeDialog() throws Exception {
        ChargeDialog charge = openChargeDialog(1);
        WebView web = charge.getWebView();
        WebViewClient client = client(charge);
        // The page HTML is fetched to read the channel links, since nothing renders in the
        // WebView.
        String html = fetch(shadowOf(web).getLastLoadedUrl()).body;

        // Alipay without the plugin: the install prompt, the order info is fetched and kept
        client.shouldOverrideUrlLoading(web, link(html, "quickpay_alipay"));
        // The plugin package is not installed, so tapping the first channel shows the install
        // prompt.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。",
                shadowOf(prompt).getMessage().toString());
        // The field is private, so it is read by reflection; polling until false waits for the
        // order-info request to finish.
        waitUntil(() -> !(Boolean) ReflectionHelpers.getField(charge, "isGetingAlipayParameters"));
        assertTrue(server.requests().contains("getquickpay_alipay"));
        // once the plugin is installed, the kept order is paid through it: unpaid
        installAlipayPlugin();
        // The package-added broadcast makes the dialog pay the kept order through the now bound
        // service.
        mActivity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.alipay.android.app")));
        // its "正在支付" progress shows first
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The service installed below reports a non-success status, shown with its code.
        assertEquals("支付失败。交易状态码:6001",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // UnionPay: the transaction number starts the payment activity, which answers "cancel"
        client.shouldOverrideUrlLoading(web, link(html, "quickpay_udpay"));
        // The UnionPay link fetches a transaction number, then starts the pay activity for a
        // result.
        waitUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("tn").matches("\\d{21}"));
        // Running the started intent: the activity finishes at once and returns pay_result
        // "cancel".
        Activity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertTrue(payActivity.isFinishing());
        assertEquals("cancel", shadowOf(payActivity).getResultIntent().getStringExtra("pay_result"));

        // help for the channel of the page (Alipay), and back to the charge page
        client.shouldOverrideUrlLoading(web, server.base() + "alipaywap_feed.do");
        View root = charge.getWindow().getDecorView();
        click(root, "帮助");
        ExpandableListView help = findAll(root, ExpandableListView.class).get(0);
        assertTrue(help.isShown());
        assertTrue(help.isGroupExpanded(2));
        assertEquals("支付宝", ((FirstLevelHelpBean) help.getExpandableListAdapter().getGroup(2)).mTitle);
        assertFalse(web.isShown());
        // Back inside help returns to the web page instead of closing the charge dialog.
        charge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isShown());
        assertFalse(help.isShown());
        assertTrue(charge.isShowing());
    }

    @Test
    public void cancelThePaymentDialog() {
        mDorrevik.openPaymentDialog(mActivity, 6, "宝石", "ext", mListener);
        Dialog dialog = payDialog();
        // Waits for the balance so the dialog has its order before it is cancelled.
        waitUntil(() -> find(dialogRoot(), "0个乐豆") != null);
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        // The cancelled order number is "m1_a1_1_", the user id, "_" and 14 digits.
        assertTrue(mHeard, mHeard.matches("error 103 用户取消支付 m1_a1_1_" + mMid + "_\\d{14}"));
    }

    @Test
    public void recharge() throws Exception {
        // A 5-yuan recharge (500 beans) on a 300-bean wallet.
        server.setWallet(mMid, 300);
        SdkDialog dialog = openRecharge();
        ReChargeDialog recharge = (ReChargeDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(recharge.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains("open/payment/choose_channel.html"));
        // the money is signed with the time it sends, under a name of its own
        assertTrue(url, url.contains("&time=") && url.contains("&pay_sig="));
        assertFalse(recharge.getWebView().getSettings().getAllowFileAccess());
        waitUntil(() -> find(recharge.getWindow().getDecorView(), "300个乐豆") != null);
        assertEquals(200, fetch(url).code);
        // After this the recharge URL redirects to the djmembercenter result link.
        server.markRechargePaid(mMid);
        Page paid = fetch(url);
        assertTrue(paid.location, paid.location.startsWith("djmembercenter://result"));
        ((WebViewClient) shadowOf(recharge.getWebView()).getWebViewClient())
                .shouldOverrideUrlLoading(recharge.getWebView(), paid.location);
        idle();
        assertFalse(recharge.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "充值成功！乐豆已存入您的账户余额。"));
        // 300 + 500 = 800.
        assertEquals(800, server.wallet(mMid));

        // a UnionPay success (the SDK's activity sends the broadcast) ends it the same way
        SdkDialog dialog2 = openRecharge();
        Dialog recharge2 = ShadowDialog.getLatestDialog();
        mActivity.sendBroadcast(new Intent("com.dj.udpay.finish.success"));
        idle();
        assertFalse(recharge2.isShowing());
        assertNotNull(find(dialog2.getWindow().getDecorView(), "充值成功！乐豆已存入您的账户余额。"));

        // cancelling the recharge dialog
        mHeard = null;
        SdkDialog dialog3 = openRecharge();
        // The recharge web dialog is dismissed first; back on the outer dialog then reports a
        // cancel with an empty order number.
        ShadowDialog.getLatestDialog().dismiss();
        dialog3.onBackPressed();
        idle();
        assertEquals("error 103 用户取消支付 ", mHeard);
    }

    @Test
    public void closedWebDialogsDoNotComeBackOnResume() {
        // a recharge finished and its finish page closed, then one closed with back
        SdkDialog dialog = openRecharge();
        // The layout's lifecycle is driven by hand to mimic the game stopping and resuming.
        RechargeLayout layout = findAll(dialog.getWindow().getDecorView(), RechargeLayout.class).get(0);
        ReChargeDialog recharge = (ReChargeDialog) ShadowDialog.getLatestDialog();
        // The result link ends the recharge; the 确定 click closes the finish page; resume must not
        // show the web dialog again.
        shadowOf(recharge.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(recharge.getWebView(), "djmembercenter://result");
        idle();
        click(dialog.getWindow().getDecorView(), "确定");
        layout.onStop();
        layout.onResume();
        assertFalse(recharge.isShowing());

        dialog = openRecharge();
        layout = findAll(dialog.getWindow().getDecorView(), RechargeLayout.class).get(0);
        ReChargeDialog closed = (ReChargeDialog) ShadowDialog.getLatestDialog();
        // Closed with back this time; resume must again leave it hidden.
        closed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.onStop();
        layout.onResume();
        assertFalse(closed.isShowing());
        // its receiver was unregistered once: a second time would throw
        layout.onDestroy();

        // a charge page that fails to load
        ChargeDialog charge = openChargeDialog(12);
        // A connect error while loading the charge page; after pause and resume the dialog must
        // stay closed.
        client(charge).onReceivedError(charge.getWebView(), WebViewClient.ERROR_CONNECT, "refused",
                shadowOf(charge.getWebView()).getLastLoadedUrl());
        mDorrevik.pause();
        mDorrevik.resume(mActivity);
        assertFalse(charge.isShowing());
    }

    @Test
    public void yuanAreRoundedToBeans() {
        // 2.10 yuan is 210 beans; the shortfall 210 − 97 = 113 beans is shown as 1.13 yuan on the
        // charge page.
        server.setWallet(mMid, 97);
        mDorrevik.openPaymentDialog(mActivity, 0, "宝石", "ext", mListener);
        View root = dialogRoot();
        findEdit(root, "1元=100乐豆").setText("2.10");
        click(root, "确定");
        waitUntil(() -> find(root, "97个乐豆") != null);
        assertNotNull(find(root, "210"));
        assertNotNull(find(root, "（还需113乐豆）"));
        click(root, "立即充值&支付");
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) find(info, "97个乐豆").getParent()).performClick();
        assertNotNull(find(info, "宝石 价值210乐豆"));
        assertNotNull(find(info, "113乐豆"));
        assertNotNull(find(info, "1.13元"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void resultCheckerWantsAValidSignForSuccessOnly() {
        // A non-success status is not checked for a sign and gives 0.
        assertEquals(0, new ResultChecker(
                "resultStatus={6001};memo={操作已经取消。};result={}").checkSign());
        // a success without a sign, or with one that does not verify, is a tampered order
        assertEquals(1, new ResultChecker(
                "resultStatus={9000};memo={};result={}").checkSign());
        // A sign value that does not verify counts as tampered, like a missing one.
        assertEquals(1, new ResultChecker(
                "resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}")
                .checkSign());
    }

    // ------------------------------------------------------------------ helpers

    private ChargeDialog openChargeDialog(int money) {
        // Needs a wallet below the price: otherwise the charge-and-pay button never appears and
        // waitUntil fails.
        mDorrevik.openPaymentDialog(mActivity, money, "宝石", "ext", mListener);
        View root = dialogRoot();
        waitUntil(() -> find(root, "立即充值&支付") != null);
        click(root, "立即充值&支付");
        idle();
        return (ChargeDialog) ShadowDialog.getLatestDialog();
    }

    private SdkDialog openRecharge() {
        // Builds the recharge UI by hand: the layout is the dialog's content, onShow runs after
        // show, and 5 yuan is entered and confirmed, so the ReChargeDialog is the latest dialog on
        // return.
        SdkDialog dialog = new SdkDialog(mActivity, Util.getStyleId(mActivity, "dcn_dialog_login"));
        RechargeLayout layout = new RechargeLayout(mActivity, dialog, mListener);
        dialog.setContentView(layout);
        dialog.show();
        layout.onShow();
        idle();
        findEdit(layout, "1元=100乐豆").setText("5");
        click(layout, "确定");
        idle();
        return dialog;
    }

    private void installAlipayPlugin() {
        // Registers the package so an installed-package check finds it, and answers a bind to
        // IAlixPay with the service's binder so bindService connects.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alipay.android.app";
        shadowOf(mActivity.getPackageManager()).installPackage(info);
        Intent bind = new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app");
        shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.alipay.android.app", AlixPayService.class.getName()),
                Robolectric.setupService(AlixPayService.class).onBind(bind));
    }

    private static WebViewClient client(ChargeDialog charge) {
        return shadowOf(charge.getWebView()).getWebViewClient();
    }

    private static String link(String html, String id) {
        // Matches an id attribute immediately followed by its href; the HTML escape &amp; is
        // turned back into & for a usable URL.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(id, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    private static final class Page {
        int code;
        String location;
        String body;
    }

    /** Fetches a page of the stand-in server as the WebView would, without following redirects. */
    private static Page fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a redirect arrives with its Location header readable.
        c.setInstanceFollowRedirects(false);
        Page p = new Page();
        p.code = c.getResponseCode();
        p.location = c.getHeaderField("Location");
        // Codes from 400 up have their body on the error stream; a missing stream gives an empty
        // body.
        try (InputStream in = p.code < 400 ? c.getInputStream() : c.getErrorStream()) {
            p.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return p;
    }

    /** The payment dialog last opened (its loading progress is a dialog of its own). */
    private static SdkDialog payDialog() {
        // Drains posted work first, then keeps the last SdkDialog in show order, skipping the
        // other dialogs; null if none, which dialogRoot does not check.
        idle();
        SdkDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof SdkDialog ? (SdkDialog) d : last;
        }
        return last;
    }

    private static View dialogRoot() {
        return payDialog().getWindow().getDecorView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // performClick returns true only when a click listener ran, so a found but inert view
        // fails here.
        assertTrue(text, v.performClick());
        idle();
    }

    /** The shown TextView (or Button) with this text, or null. */
    private static TextView find(View root, String text) {
        for (TextView t : findAll(root, TextView.class)) {
            // Hidden views are skipped, and contentEquals compares with any CharSequence,
            // including styled text.
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    private static EditText findEdit(View root, String hint) {
        for (EditText e : findAll(root, EditText.class)) {
            // A field without a hint is compared as the text "null".
            if (hint.equals(String.valueOf(e.getHint()))) {
                return e;
            }
        }
        throw new AssertionError("no field " + hint);
    }
}

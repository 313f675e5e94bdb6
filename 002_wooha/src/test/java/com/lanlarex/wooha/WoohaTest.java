/*
 * Robolectric tests that drive the game activity wooha through the static calls its engine makes
 * (login, purchase, MAC address, opening a URL, channel index) and check the results against
 * accounts and wallets held by TestSupport.server. Before each test the server is started and one
 * activity is brought to resumed through a kept controller. After each test that activity is
 * destroyed, unless the test already did so. logIn and buy are the shared paths: each makes the
 * game call, works the SDK dialog that opens, then polls the game's completion flag with
 * TestSupport.waitUntil. Those flags read 0 while a call is pending and 1 once it has ended, and a
 * separate success flag tells a finished call from a cancelled one.
 */
package com.lanlarex.wooha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.widget.base.SdkDialog;
import com.dorrevik.widget.layout.LoginLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's activity and the calls its engine makes, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WoohaTest {
    /**
     * Kept so a test can pause, resume and destroy the very activity held in mGame.
     */
    private ActivityController<wooha> mController;
    private wooha mGame;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mController = Robolectric.buildActivity(wooha.class).create().start().resume();
        mGame = mController.get();
    }

    @After
    public void tearDown() {
        // A null _down_joy_ins marks an activity already destroyed, as the first test asserts
        // after its own destroy, so the controller is taken down only while the activity is still
        // alive.
        if (wooha._down_joy_ins != null) {
            mController.pause().stop().destroy();
        }
    }

    private static View dialogRoot() {
        // The condition is true at once, so this call only gives waitUntil its turn before the
        // newest dialog is read; the same idiom follows clicks further down.
        TestSupport.waitUntil(() -> true);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The SDK's dialog last shown (a loading progress is a dialog of its own). */
    private static Dialog sdkDialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Scans in show order and keeps the last SdkDialog, so a progress dialog shown after
            // it is passed over; the result is null if no SdkDialog was shown.
            last = d instanceof SdkDialog ? d : last;
        }
        return last;
    }

    private static void type(View root, String hint, String text) {
        for (EditText edit : TestSupport.findAll(root, EditText.class)) {
            // Fills every visible field whose hint equals the given text; if none matches, nothing
            // is typed.
            if (edit.isShown() && hint.contentEquals(edit.getHint())) {
                edit.setText(text);
            }
        }
    }

    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.waitUntil(() -> !dialog.isShowing());
    }

    /** Logs in through the game's own call, as the engine does. */
    private long logIn(String name) {
        // addUser reuses an existing name and only resets its password, so the same name keeps the
        // same mid.
        long mid = TestSupport.server.addUser(name, "secret1");
        // with a bound phone the login ends without the bind-phone screen
        TestSupport.server.setPhone(mid, "1380000" + mid);
        wooha.login2Dorrevik();
        View root = dialogRoot();
        // Fields are filled only after LoginLayout reports that no animation is running.
        TestSupport.waitUntil(() -> !LoginLayout.isAniming);
        type(root, "请输入账号", name);
        type(root, "请输入密码", "secret1");
        TestSupport.findText(root, "登录").performClick();
        // Completion, not success, is awaited here; callers check isLoginDorrevikSuccess
        // themselves.
        TestSupport.waitUntil(() -> wooha.isLoginDorrevikComplete() == 1);
        return mid;
    }

    @Test
    public void theGameStartsWithTheSdkAndReleasesIt() {
        assertTrue(wooha.g_stroge_path.endsWith("/"));
        assertNotNull(Dorrevik.getDorrevikData());
        ViewGroup content = mGame.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);

        logIn("gamer0");
        mController.pause().stop().destroy();
        assertNull(wooha._down_joy_ins);
        assertNull(Dorrevik.getDorrevikData());
        // after destroy the engine's login call does nothing and the flags keep their values
        Dialog last = ShadowDialog.getLatestDialog();
        wooha.login2Dorrevik();
        TestSupport.waitUntil(() -> true);
        // assertSame shows that the call made after destroy opened no new dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(1, wooha.isLoginDorrevikComplete());
        assertEquals(1, wooha.isLoginDorrevikSuccess());
    }

    @Test
    public void loginFromTheGame() {
        long mid = logIn("gamer1");
        assertEquals(1, wooha.isLoginDorrevikSuccess());
        // The account is the mid as a decimal string, so for example mid 10002 must give "10002".
        assertEquals(String.valueOf(mid), wooha.getDorrevikAccount());

        wooha.login2Dorrevik();
        // The flag drops to 0 as soon as a new login starts, before any dialog work is done.
        assertEquals(0, wooha.isLoginDorrevikComplete());
        dialogRoot();
        // Backing out counts as a finished login (complete 1) that did not succeed (success 0).
        back(ShadowDialog.getLatestDialog());
        assertEquals(1, wooha.isLoginDorrevikComplete());
        assertEquals(0, wooha.isLoginDorrevikSuccess());
    }

    @Test
    public void buyFromTheGame() {
        long mid = logIn("gamer2");
        // a short wallet: the charge page opens; the activity's pause and resume reach it; back cancels
        View root = buy();
        TestSupport.findText(root, "立即充值&支付").performClick();
        TestSupport.waitUntil(() -> true);
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge.isShowing());
        mController.pause();
        // Pausing the activity hides the charge dialog, and resuming shows it again.
        assertFalse(charge.isShowing());
        mController.resume();
        assertTrue(charge.isShowing());
        // Back goes straight to onKeyDown here, and the purchase must end as complete but
        // unsuccessful.
        charge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitUntil(() -> wooha.isBuyProductCompleteDorreVik() == 1);
        assertEquals(0, wooha.isBuyProductSuccessDorreVik());

        // Raises this user's wallet before the second purchase, which is then paid with the page's
        // other button and must succeed.
        TestSupport.server.setWallet(mid, 5000);
        TestSupport.findText(buy(), "立即支付").performClick();
        TestSupport.waitUntil(() -> wooha.isBuyProductCompleteDorreVik() == 1);
        assertEquals(1, wooha.isBuyProductSuccessDorreVik());
        // The order number handed to the game must be the server's latest for this user.
        assertEquals(TestSupport.server.lastOrder(mid), wooha.getOrderNoDorreVik());
    }

    /** The engine's buy call, up to the pay page with the balance loaded. */
    private static View buy() {
        wooha.buyProductDorrevik("宝石", "ext", 12);
        assertEquals(0, wooha.isBuyProductCompleteDorreVik());
        View root = sdkDialog().getWindow().getDecorView();
        // Visible text ending in 个乐豆 is taken as the sign that the balance has loaded.
        TestSupport.waitUntil(() -> TestSupport.findAll(root, android.widget.TextView.class).stream()
                .anyMatch(v -> v.isShown() && v.getText().toString().endsWith("个乐豆")));
        return root;
    }

    @Test
    public void macAddressUrlAndChannel() {
        WifiManager wifi = (WifiManager) mGame.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
        // The address set on the shadow connection info must come back unchanged.
        assertEquals("02:11:22:33:44:55", wooha.getMacAddress());
        wooha.openURL("http://127.0.0.1/news");
        // openURL must start a VIEW intent whose data is the given URL.
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/news", intent.getDataString());
        assertEquals(4, wooha.getChannelIdx());
    }
}

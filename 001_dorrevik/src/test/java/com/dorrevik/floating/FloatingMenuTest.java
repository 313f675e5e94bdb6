/*
 * Drives the floating button and its menu after a real login through the SDK's login dialog,
 * reaching the windows the SDK adds through Robolectric's window manager. Before each test a new
 * account is created and logged in, and the test waits until the floating button is showing;
 * afterwards the SDK is destroyed. The tests cover dragging and edge snapping, what each menu
 * button opens, the recharge dialog following pause, resume and destroy, and the unread-message
 * blink and badge.
 */
package com.dorrevik.floating;

import static com.dorrevik.TestSupport.findAll;
import static com.dorrevik.TestSupport.findText;
import static com.dorrevik.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.layout.InfoLayout;
import com.dorrevik.widget.layout.LoginLayout;
import com.dorrevik.widget.layout.RechargeLayout;
import com.dorrevik.widget.pay.ReChargeDialog;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating button and its menu after a login through the SDK's login dialog. */
@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    /**
     * Static so that it keeps counting across the tests in this class, giving each test its own
     * account name and phone number on the shared server.
     */
    private static int sUsers;

    private Activity activity;
    private Dorrevik sdk;
    private final CallbackListener listener = new CallbackListener();

    @Before
    public void logIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = TestSupport.start(activity);
        String name = "floater" + (++sUsers);
        // The phone number ends in the same counter: the second test gets floater2 and
        // 13700000002.
        TestSupport.server.setPhone(TestSupport.server.addUser(name, "secret1"), "1370000000" + sUsers);
        sdk.openLoginDialog(activity, listener);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The fields are filled only after the login layout's animation has ended.
        waitUntil(() -> !LoginLayout.isAniming);
        for (EditText edit : findAll(login, EditText.class)) {
            // Fields are told apart by their hint text, so changing a hint in the login layout
            // breaks this lookup.
            if ("请输入账号".contentEquals(edit.getHint())) edit.setText(name);
            if ("请输入密码".contentEquals(edit.getHint())) edit.setText("secret1");
        }
        findText(login, "登录").performClick();
        // The login request is asynchronous, so waitUntil runs the looper until the floating
        // button is showing.
        waitUntil(sdk::isShowingFloatingButton);
    }

    @After
    public void tearDown() {
        TestSupport.stop(activity);
    }

    private View lastWindow() {
        // Robolectric's window manager keeps the views added to it in order, so the last one is
        // the newest window: the floating button after login, or the menu while it is open.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getApplicationContext()
                .getSystemService(WindowManager.class)))
                .getViews();
        return views.get(views.size() - 1);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and no meta keys are set. x and y are taken relative
        // to the view the event is sent to.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
        // 400 ms of looper time lets the work posted by the touch run before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the menu and presses the button labelled so; returns the activity it started, if any. */
    private Intent press(String label) {
        sdk.showFloatingMenu();
        ((ViewGroup) findText(lastWindow(), label).getParent()).getChildAt(0).performClick();
        assertFalse(sdk.isShowingFloatingMenu);
        // Null when the button started no activity, as with the recharge dialog.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndATapTogglesTheMenu() {
        MyFloatView button = (MyFloatView) lastWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int width = activity.getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 100, 110);
        // A move of 90 right and 100 down from the press shifts the window by the same amounts.
        assertEquals(90, params.x);
        assertEquals(100, params.y);
        // released nearer the left than the top
        touch(button, MotionEvent.ACTION_UP, 100, 110);
        assertEquals(0, params.x);
        assertEquals(100, params.y);
        // released nearer the right edge
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, width - 20, 110);
        touch(button, MotionEvent.ACTION_UP, width - 20, 110);
        // Released at width - 20, the button snaps to x = width, the right edge, and keeps its y.
        assertEquals(width, params.x);
        assertEquals(100, params.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A release that ends a drag does not open the menu.
        assertFalse(sdk.isShowingFloatingMenu);

        tap(button);
        // A tap without movement opens the menu as the newest window. A second tap closes it and
        // leaves the button as the last window.
        assertTrue(sdk.isShowingFloatingMenu);
        assertTrue(lastWindow() instanceof MyMenuView);
        tap(button);
        assertFalse(sdk.isShowingFloatingMenu);
        assertSame(button, lastWindow());
    }

    @Test
    public void eachMenuButtonOpensItsScreen() {
        UserTO user = Util.getUserTO(activity);
        Intent center = press("个人中心");
        assertEquals(SdkActivity.class.getName(), center.getComponent().getClassName());
        assertNull(center.getStringExtra(SdkActivity.EXTRA_URL));
        assertEquals(InfoLayout.POSITION_INFO, center.getIntExtra(SdkActivity.EXTRA_PAGE, -1));
        assertEquals(InfoLayout.POSITION_MSG, press("个人消息").getIntExtra(SdkActivity.EXTRA_PAGE, -1));
        Intent bbs = press("游戏论坛");
        assertEquals(user.forum_url, bbs.getStringExtra(SdkActivity.EXTRA_URL));
        assertEquals("游戏论坛", bbs.getStringExtra(SdkActivity.EXTRA_TITLE));
        Intent zone = press("游戏专区");
        assertEquals(user.channel_url, zone.getStringExtra(SdkActivity.EXTRA_URL));
        assertEquals("游戏专区", zone.getStringExtra(SdkActivity.EXTRA_TITLE));
        // the member centre reports to the game's listener
        assertSame(listener, SdkActivity.listener);

        assertNull(press("账户充值"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals(1, findAll(root, RechargeLayout.class).size());
        // Enters an amount of 5 in the first field; 确定 then opens a ReChargeDialog on top.
        findAll(root, EditText.class).get(0).setText("5");
        findText(root, "确定").performClick();
        ReChargeDialog recharge = (ReChargeDialog) ShadowDialog.getLatestDialog();
        assertTrue(recharge.isShowing());
        // it follows the game's pause, resume and destroy
        sdk.pause();
        waitUntil(() -> !recharge.isShowing());
        sdk.resume(activity);
        waitUntil(recharge::isShowing);
        sdk.destroy();
        waitUntil(() -> !recharge.isShowing());
    }

    @Test
    public void theGameEndsAfterARechargeFinishedOrClosedUncharged() {
        press("账户充值");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findAll(root, EditText.class).get(0).setText("5");
        findText(root, "确定").performClick();
        // a UnionPay success ends the charge dialog and shows the finish page
        activity.sendBroadcast(new Intent("com.dj.udpay.finish.success"));
        // The charge dialog, now the latest dialog, closes. The recharge layout's own window then
        // shows the finish text.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        findText(root, "充值成功！乐豆已存入您的账户余额。");
        sdk.destroy();

        // A fresh setup after destroy; this time the charge dialog is cancelled without paying.
        sdk = TestSupport.start(activity);
        press("账户充值");
        ShadowDialog.getLatestDialog().cancel();
        sdk.destroy();
    }

    @Test
    public void unreadMessagesShowOnTheMenuUntilTheMessagesPageOpens() {
        MyFloatView button = (MyFloatView) lastWindow();
        sdk.setNewMsgNum(3);
        // A new-message count replaces the button's icon with an AnimationDrawable that is already
        // running.
        AnimationDrawable blink = (AnimationDrawable) button.getDrawable();
        assertTrue(blink.isRunning());
        sdk.showFloatingMenu();
        // The count is shown as text, and that text's parent is the badge view.
        View badge = (View) findText(lastWindow(), "3").getParent();
        assertEquals(View.VISIBLE, badge.getVisibility());
        sdk.hideFloatingMenu();

        Intent msg = press("个人消息");
        Robolectric.buildActivity(SdkActivity.class, msg).setup();
        // Setting up the messages activity from the menu's intent hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        // the blink ends on the normal icon and starts no more
        waitUntil(() -> blink.getCurrent() == blink.getFrame(blink.getNumberOfFrames() - 1));
        assertSame(blink, button.getDrawable());
    }
}

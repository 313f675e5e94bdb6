package com.dorrevik.widget.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.DorrevikError;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.floating.MyFloatView;
import com.dorrevik.floating.MyMenuView;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.KeyUtil;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {

    /**
     * Set from TestSupport in setUp. It owns the accounts, codes and request log the tests read
     * and change.
     */
    private StandInServer server;
    private Activity activity;
    private Dorrevik sdk;
    /**
     * A new Listener for every test instance. Tests clear success themselves before reopening the
     * dialog within one test.
     */
    private Listener listener = new Listener();
    /**
     * The dialog from the latest open() call. Every view lookup starts from its window's decor
     * view.
     */
    private Dialog dialog;

    /**
     * Keeps the last login bundle and error so tests can poll for them with waitUntil, because the
     * callbacks arrive after asynchronous server calls.
     */
    static class Listener extends CallbackListener {
        Bundle success;
        DorrevikError error;

        @Override
        public void onLoginSuccess(Bundle bundle) {
            success = bundle;
        }

        @Override
        public void onLoginError(DorrevikError e) {
            error = e;
        }
    }

    @Before
    public void setUp() {
        // A fully set-up activity is needed because the SDK shows its dialog and floating windows
        // against it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // TestSupport.start also sets TestSupport.server, which is why the server is read only
        // after it.
        sdk = TestSupport.start(activity);
        server = TestSupport.server;
    }

    @After
    public void tearDown() {
        // Stops the SDK against the same activity it was started with.
        TestSupport.stop(activity);
    }

    // ------------------------------------------------------------------ helpers

    private void open() {
        // The dialog is taken right after openLoginDialog, so it is the one the SDK just created.
        sdk.openLoginDialog(activity, listener);
        dialog = ShadowDialog.getLatestDialog();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 20 ms, running posted work and any delayed tasks due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Returns the first view, in the order findAll gives, that is shown on screen and matches p,
     * or null when none does.
     */
    private static <T extends View> T find(View root, Class<T> cls, Predicate<T> p) {
        for (T v : TestSupport.findAll(root, cls)) {
            if (v.isShown() && p.test(v)) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the screens stop sliding and a shown view of cls matches. */
    private <T extends View> T shown(Class<T> cls, Predicate<T> p) {
        // Both conditions must hold together: while a slide runs, a matching view on the outgoing
        // screen could still count as shown. The search runs again to return the view, since
        // waitUntil returns nothing.
        TestSupport.waitUntil(() -> !LoginLayout.isAniming && find(dialog.getWindow().getDecorView(), cls, p) != null);
        return find(dialog.getWindow().getDecorView(), cls, p);
    }

    /** The shown TextView (or Button) with this text. */
    private TextView text(String s) {
        // contentEquals is used because getText returns a CharSequence that may be styled, not a
        // String.
        return shown(TextView.class, v -> s.contentEquals(v.getText()));
    }

    private void click(String s) {
        text(s).performClick();
        idle();
    }

    private EditText edit(String hint) {
        // String.valueOf turns a missing hint into "null" rather than throwing, so fields without
        // hints simply don't match.
        return shown(EditText.class, v -> hint.equals(String.valueOf(v.getHint())));
    }

    private void type(String hint, String value) {
        // setText fills the field directly, with no key events, which is enough for code that
        // reads the text on click.
        edit(hint).setText(value);
    }

    /** A finger tap on the middle of v, for the title's tabs whose text is not what takes the touch. */
    private void tap(View v) {
        // Taps the centre of v in window coordinates: a down and an up at the same point, 50 ms
        // apart, sent through the decor view so that the view which really takes the touch
        // receives it.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = dialog.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The requests the server got from now on. */
    private List<String> requestsAfter(Runnable r) {
        // Records the log size first, so the returned sublist holds only the requests made while r
        // ran. An empty result means nothing reached the server.
        int n = server.requests().size();
        r.run();
        return server.requests().subList(n, server.requests().size());
    }

    private View lastWindow() {
        // Robolectric's window manager lists added views in order, so the last one is the floating
        // window added most recently.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getApplicationContext()
                .getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }

    private long userWithPhone(String name, String password, String phone) {
        long mid = server.addUser(name, password);
        server.setPhone(mid, phone);
        return mid;
    }

    private void login(String name, String password) {
        // The fields are found by their hints, then the login button by its text.
        type("请输入账号", name);
        type("请输入密码", password);
        click("登录");
    }

    // ------------------------------------------------------------------ flows

    @Test
    public void loginWithNameAndPassword() {
        long mid = server.addUser("alice", "secret1");
        server.setNickname(mid, "小爱");
        // with a bound phone the login asks for none
        server.setPhone(mid, "13800000001");
        open();
        login("alice", "secret1");
        // Login finishes asynchronously, so the test polls the listener before checking the dialog
        // and the bundle.
        TestSupport.waitUntil(() -> listener.success != null);
        assertFalse(dialog.isShowing());
        assertEquals(Long.toString(mid), listener.success.getString("dj_mid"));
        assertEquals("alice", listener.success.getString("dj_username"));
        assertEquals("小爱", listener.success.getString("dj_nickname"));
        assertEquals(server.token(mid), listener.success.getString("dj_token"));
        // The welcome toast uses the nickname, not the account name.
        assertEquals("小爱，欢迎回来。", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(sdk.isShowingFloatingButton());
            // polling starts: the service now and every half hour
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm();
        assertEquals(PollingService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The repeat interval is 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarm.interval);
    }

    @Test
    public void loginChecksInputAndReportsServerErrors() {
        userWithPhone("bob", "secret1", "13800000002");
        open();
        // An empty name, an empty password and a 5-character password are all refused locally with
        // a toast.
        List<String> sent = requestsAfter(() -> {
            login("", "secret1");
            assertEquals("请输入用户名...", ShadowToast.getTextOfLatestToast());
            login("bob", "");
            assertEquals("请输入密码...", ShadowToast.getTextOfLatestToast());
            login("bob", "12345");
            assertEquals("请输入6位以上，16位以下的密码...", ShadowToast.getTextOfLatestToast());
        });
        // The proof that the local checks stopped all three attempts before any request.
        assertTrue(sent.isEmpty());
        assertNull(listener.error);
        login("bob", "wrong12");
        TestSupport.waitUntil(() -> listener.error != null);
        // The toast shows the server's message with a leading space; the error handed to the
        // listener has no space.
        assertEquals(" 用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("用户名或密码错误", listener.error.getMErrorMessage());
        // A failed login keeps the dialog open and shows no floating button.
        assertTrue(dialog.isShowing());
        assertFalse(sdk.isShowingFloatingButton());
    }

    @Test
    public void cancelBeforeLogin() {
        open();
        // Back is sent as a down and then an up, the pair a dialog needs to close on back.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        // Cancelling reports error code 100 and never reports success.
        assertEquals(100, listener.error.getMErrorCode());
        assertNull(listener.success);
    }

    @Test
    public void registerLogsInAndBindsThePhone() {
        open();
        // The register tab is tapped rather than clicked, because its text view is not the view
        // that handles the touch.
        tap(text("注册账号"));
        type("用户名（2-10位，字母开头，数字、字母“_”）", "newbie_1");
        type("密码（6-16位，字母、数字）", "abc123");
        type("将账号密码发送至您的手机（选填）", "13900000003");
        click("立即注册");
        // logged in, then asked to bind the phone given at registration
        text("完成绑定&登录");
        // Success is held back until binding finishes or is skipped.
        assertNull(listener.success);
        // The phone number typed at registration is already filled in on the bind screen.
        assertEquals("13900000003", edit("请输入绑定的手机号码").getText().toString());
        click("获得验证码");
        TestSupport.waitUntil(() -> server.lastCode("13900000003") != null);
        type("请输入短信验证码", server.lastCode("13900000003"));
        click("完成绑定&登录");
        TestSupport.waitUntil(() -> listener.success != null);
        assertTrue(ShadowToast.showedToast("绑定手机成功！"));
        assertEquals("newbie_1", listener.success.getString("dj_username"));
        assertFalse(dialog.isShowing());
        // the phone is bound now: it signs in
        Dorrevik.getInstance(activity, "", "", "", "");
        open();
        listener.success = null;
        // The bound phone number is used as the account name, with the password chosen at
        // registration.
        login("13900000003", "abc123");
        TestSupport.waitUntil(() -> listener.success != null);
    }

    @Test
    public void registerChecksItsRulesAndBindingCanBeSkipped() {
        open();
        tap(text("注册账号"));
        String name = "用户名（2-10位，字母开头，数字、字母“_”）";
        String password = "密码（6-16位，字母、数字）";
        // Each bad input gets its own toast: a name starting with a digit, a password containing
        // '-', and a 5-digit phone. None of them sends a request.
        List<String> sent = requestsAfter(() -> {
            type(name, "1abc");
            type(password, "abc123");
            click("立即注册");
            assertEquals("用户名请以英文字母开头...", ShadowToast.getTextOfLatestToast());
            type(name, "skipper");
            type(password, "abc-123");
            click("立即注册");
            assertEquals("密码应为6-16个字符，限字母、数字，区分大小写", ShadowToast.getTextOfLatestToast());
            type(password, "abc123");
            type("将账号密码发送至您的手机（选填）", "12345");
            click("立即注册");
            assertEquals("请输入正确的手机号码...", ShadowToast.getTextOfLatestToast());
        });
        assertTrue(sent.isEmpty());
        // With the optional phone field left empty, registration goes ahead and the bind screen
        // offers to skip.
        type("将账号密码发送至您的手机（选填）", "");
        click("立即注册");
        // Waits until the skip button is on screen before clicking it.
        text("下次再说");
        click("下次再说");
        assertEquals("skipper", listener.success.getString("dj_username"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quickLogin() {
        // nothing saved and no account for the device key: a generated account, bound to the key
        open();
        List<String> sent = requestsAfter(() -> {
            click("快速登录");
            TestSupport.waitUntil(() -> listener.success != null);
        });
        // the login and the key binding go out together
        assertEquals(Set.of("getimeimember", "register", "loginv20", "addimeimember"), new HashSet<>(sent));
        String generated = listener.success.getString("dj_username");
        // The generated account name is "dcn" followed by digits. The toast shows that name and
        // the password the server holds for it.
        assertTrue(generated.matches("dcn\\d+"));
        assertTrue(ShadowToast.showedToast("已注册了一个账号，账号：" + generated + "\n密码："
                + server.password(server.mid(generated))));
        // the saved quick account is reused
        listener.success = null;
        open();
        sent = requestsAfter(() -> {
            click("快速登录");
            TestSupport.waitUntil(() -> listener.success != null);
        });
        // With the account saved on the device, quick login sends only the login request.
        assertEquals(List.of("loginv20"), sent);
        assertEquals(generated, listener.success.getString("dj_username"));
        // on a device without saved accounts the server finds the account by the device key
        DatabaseUtil.getInstance(activity).deleteUser(generated);
        long other = server.addUser("keyed", "keyed123");
        server.bindDevice(KeyUtil.getKey(activity), other);
        listener.success = null;
        open();
        sent = requestsAfter(() -> {
            click("快速登录");
            TestSupport.waitUntil(() -> listener.success != null);
        });
        assertEquals(List.of("getimeimember", "loginv20"), sent);
        assertEquals("keyed", listener.success.getString("dj_username"));
    }

    @Test
    public void savedAccounts() {
        userWithPhone("carol", "carol123", "13800000004");
        userWithPhone("dave", "dave1234", "13800000005");
        open();
        // remember off: not saved
        ((View) text("记住密码").getParent()).performClick();
        login("dave", "dave1234");
        TestSupport.waitUntil(() -> listener.success != null);
        assertEquals(0, DatabaseUtil.getInstance(activity).getAllUser().length);
        listener.success = null;
        open();
        login("carol", "carol123");
        TestSupport.waitUntil(() -> listener.success != null);
        // the next dialog lists it in the drop-down; picking it fills the fields
        open();
        type("请输入账号", "");
        type("请输入密码", "");
        // The drop-down arrow is the second child of the account field's grandparent.
        View arrow = ((ViewGroup) edit("请输入账号").getParent().getParent()).getChildAt(1);
        arrow.performClick();
        View item = (View) text("carol").getParent();
        item.performClick();
        assertEquals("carol", edit("请输入账号").getText().toString());
        assertEquals("carol123", edit("请输入密码").getText().toString());
        // Picking an entry fills both fields and closes the list.
        assertFalse(item.isShown());
        // its delete button removes it
        arrow.performClick();
        ((ViewGroup) item).getChildAt(1).performClick();
        assertEquals(0, DatabaseUtil.getInstance(activity).getAllUser().length);
        assertEquals("", edit("请输入账号").getText().toString());
        assertNull(find(dialog.getWindow().getDecorView(), TextView.class, v -> "carol".contentEquals(v.getText())));
    }

    @Test
    public void forgotPasswordByPhone() {
        long mid = userWithPhone("erin", "erin1234", "13800000006");
        server.setQuestion(mid, "我的小学？", "实验小学");
        open();
        type("请输入账号", "erin");
        click("忘记密码？");
        // The account name typed on the login screen is carried into the reset screen.
        assertEquals("erin", edit("请输入账户名").getText().toString());
        click("下一步");
        // phone and question: the choice, phone first
        shown(TextView.class, v -> v.getText().toString().startsWith("使用绑定手机号码："));
        click("下一步");
        // the code button takes no taps until a number is typed
        assertFalse(text("获得验证码").isClickable());
        type("请输入绑定的手机号码", "13800000006");
        click("获得验证码");
        TestSupport.waitUntil(() -> server.lastCode("13800000006") != null);
        type("请输入短信验证码", server.lastCode("13800000006"));
        click("下一步");
        type("新密码（6-16位，字母、数字）", "fresh123");
        type("请再次输入新密码", "fresh12");
        click("完成");
        // Mismatched new passwords are refused with a toast before anything is sent.
        assertEquals("两次输入不一致...", ShadowToast.getTextOfLatestToast());
        type("请再次输入新密码", "fresh123");
        click("完成");
        TestSupport.waitUntil(() -> "重置成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset, the login screen comes back with the name and the new password filled
        // in, ready to log in.
        assertEquals("erin", edit("请输入账号").getText().toString());
        assertEquals("fresh123", edit("请输入密码").getText().toString());
        click("登录");
        TestSupport.waitUntil(() -> listener.success != null);
        assertEquals("erin", listener.success.getString("dj_username"));
    }

    @Test
    public void forgotPasswordByQuestionAndTheHint() {
        long mid = server.addUser("frank", "frank123");
        server.setQuestion(mid, "我的宠物？", "旺财");
        server.addUser("gina", "gina1234");
        open();
        click("忘记密码？");
        // neither phone nor question: the server's hint shows under the field
        type("请输入账户名", "gina");
        click("下一步");
        // For an account with neither a phone nor a question, the server's hint shows under the
        // field and the flow goes no further.
        text("该账号未绑定手机和密保问题，无法找回密码，请联系客服");
        // only a question: straight to it
        type("请输入账户名", "frank");
        click("下一步");
        // An account with only a question skips the choice screen and goes straight to the
        // question.
        text("使用密保问题：我的宠物？");
        type("请输入密保答案", "小白");
        click("下一步");
        TestSupport.waitUntil(() -> "密保答案错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        type("请输入密保答案", "旺财");
        click("下一步");
        // The new password contains '&' and '+'. The server stores it exactly as typed, which
        // shows the characters were not mangled on the way.
        type("新密码（6-16位，字母、数字）", "frank&9+9");
        type("请再次输入新密码", "frank&9+9");
        click("完成");
        TestSupport.waitUntil(() -> "重置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("frank&9+9", server.password(mid));
    }

    @Test
    public void pollingStoresBulletinsAsUnreadMessages() {
        long mid = userWithPhone("hana", "hana1234", "13800000007");
        DatabaseUtil db = DatabaseUtil.getInstance(activity);
        // The store reports "-1" for both the timestamp and the unread count before any poll.
        assertEquals("-1", db.getTimestamp());
        assertEquals("-1", db.getUnreadMsgNum());
        open();
        login("hana", "hana1234");
        TestSupport.waitUntil(() -> listener.success != null);
        server.addBulletin(mid, "维护公告");
        // One bulletin for this user and one with mid 0 both become unread messages, so the count
        // reaches 2.
        server.addBulletin(0, "新服开启");
        // the alarm starts the service
        AlarmManager am = activity.getSystemService(AlarmManager.class);
        // Firing the alarm only records the service start, so the test builds and starts
        // PollingService itself with the recorded intent.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        android.content.Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(PollingService.class, started).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> "2".equals(db.getUnreadMsgNum()));
        assertEquals("维护公告", db.getAllUnreadMsg().get(1).content);
        assertFalse("-1".equals(db.getTimestamp()));
        // the count reaches the menu's message button
        MyFloatView button = (MyFloatView) lastWindow();
        // An AnimationDrawable on the floating button shows it is reacting to the unread count.
        assertTrue(button.getDrawable() instanceof AnimationDrawable);
        sdk.showFloatingMenu();
        View menu = lastWindow();
        assertTrue(menu instanceof MyMenuView);
        assertNotNull(find(menu, TextView.class, v -> "2".contentEquals(v.getText())));
        // a tap beside the buttons hides the menu
        menu.performClick();
        assertFalse(sdk.isShowingFloatingMenu);
        assertEquals(button, lastWindow());
    }
}

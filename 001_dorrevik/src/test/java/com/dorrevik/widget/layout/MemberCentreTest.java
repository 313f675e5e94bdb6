package com.dorrevik.widget.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.floating.FloatingButtonMsg;
import com.dorrevik.to.MsgTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.info.InfoView;
import com.dorrevik.widget.pay.PayView;
import com.dorrevik.widget.pay.ReChargeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** The member centre in SdkActivity, against the stand-in server, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    /**
     * Set from TestSupport after start. Tests use it to seed accounts, wallets, orders and codes
     * and to read back what was stored.
     */
    private StandInServer server;
    private Context app;
    /**
     * The logged-in user for this test. Its mid and token feed the server setup and the charge
     * URIs.
     */
    private UserTO user;
    /**
     * Set by open(); it is the SdkActivity on screen that the finding helpers search.
     */
    private Activity activity;
    /**
     * A static counter that gives each logIn a fresh name (member1, member2, ...), so users never
     * collide on the server.
     */
    private static int sUsers;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.start(app);
        server = TestSupport.server;
        // TestSupport.login returns the user with its token.
        user = TestSupport.login(app, "member" + (++sUsers), "secret1");
        // Saving the user locally is what lets SdkActivity treat it as logged in.
        DatabaseUtil.getInstance(app).saveUser(user);
    }

    @After
    public void tearDown() {
        TestSupport.stop(app);
    }

    // ------------------------------------------------------------------ flows

    @Test
    public void accountPageShowsTheServersStateAndRecharges() throws Exception {
        server.setPhone(user.mid, "13800000001");
        server.setQuestion(user.mid, "您的出生地是？", "杭州");
        // a paid 2.3-yuan order with 100 乐豆 in the wallet charges 130 and consumes 230, leaving 0
        server.setWallet(user.mid, 100);
        // The order number is "A" followed by the mid. It is paid with markPaid before the wallet
        // is raised to the 500 the page should show.
        String no = "A" + user.mid;
        // fetch sends the charge request straight over HTTP, as a game would, without any UI.
        fetch(UriHelper.getChargeUri(user.mid, user.token, 2.3f, "", "宝石", "", no));
        server.markPaid(no);
        server.setWallet(user.mid, 500);
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("账户余额：500乐豆") != null && find("绑定手机号码：已绑定") != null);
        assertNotNull(find(user.userName));
        assertNotNull(find("(" + user.mid + ")"));
        // Only the start of the login time is checked, so the exact time of the run does not
        // matter.
        assertTrue(find("最近登录:20") != null);
        assertNotNull(find("绑定密保问题：已绑定"));
        assertNotNull(find("支付安全性：差"));
        assertNotNull(find("最近充值：1.3元"));
        assertNotNull(find("最近消费：230乐豆"));
        // the avatar comes through the bitmap loader: the server's 64-pixel image replaces the default
        ImageView icon = ((InfoView) findType(activity.getWindow().getDecorView(), InfoView.class)).getImageView();
        // The avatar loads asynchronously, so the test waits until the drawable is the server's
        // 64-pixel-wide image.
        TestSupport.waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);

        click("充 值");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The recharge button opens a dialog that contains a RechargeLayout.
        assertNotNull(findType(dialog.getWindow().getDecorView(), RechargeLayout.class));
    }

    @Test
    public void withoutAvatarTheDefaultIconShows() {
        // With the avatar cleared on the server, the icon falls back to the bundled default.
        server.setAvatar(user.mid, "");
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("支付安全性：差") != null);
        ImageView icon = ((InfoView) findType(activity.getWindow().getDecorView(), InfoView.class)).getImageView();
        // The bitmaps are compared by width, which tells the default icon apart from the server's
        // 64-pixel image.
        assertEquals(Util.getUserDefaultIcon(app).getWidth(),
                ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void messagesAreListedReadOneByOneOrAllAndTheCountDrops() {
        storeMessages("第一条公告", "第二条公告");
        Dorrevik dorrevik = Dorrevik.getInstance(app, "", "", "", "");
        // Sets the count that the menu badge will show, before the message page opens.
        dorrevik.setNewMsgNum(2);
        open(InfoLayout.POSITION_MSG);
        ListView list = (ListView) findType(activity.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 opens the second message, the one with the larger datetimestamp (1001), and
        // reading it leaves one unread.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(find("消息详情") != null && find("第二条公告") != null);
        assertEquals(1, DatabaseUtil.getInstance(app).getAllUnreadMsg().size());
        pressBack();
        assertTrue(find("全部标为已读").isShown());
        click("全部标为已读");
        assertEquals(0, DatabaseUtil.getInstance(app).getAllUnreadMsg().size());
        // Once everything is read, the mark-all button's parent is disabled.
        assertFalse(((View) find("全部标为已读").getParent()).isEnabled());
        // the menu's badge shows the count handed on, which opening the page set to 0
        dorrevik.showFloatingMenu();
        View badge = null;
        // Every window is searched, because the badge sits in the floating menu's own window, not
        // in the activity.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View msg = findType(root, FloatingButtonMsg.class);
            // A later window without a FloatingButtonMsg keeps any badge already found.
            badge = msg == null ? badge : find(msg, "2");
        }
        assertNull(badge);
    }

    @Test
    public void gamesArePagedWithTheLoadMoreFooter() {
        open(InfoLayout.POSITION_MSG);
        click("精品游戏");
        ListView list = shownList();
        // The first page gives 11 rows, and row 10 is the load-more footer.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 11);
        View footer = list.getAdapter().getView(10, null, list);
        assertNotNull(find(footer, "加载更多信息..."));
        click(footer, "加载更多信息...");
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 12);
        // After loading more there are 12 rows, and the new row 11 shows a star rating.
        assertNotNull(find(list.getAdapter().getView(11, null, list), "★"));
    }

    @Test
    public void feedbackNeedsTextAndIsSent() {
        open(InfoLayout.POSITION_MORE);
        click("> 我要反馈");
        // An empty message is refused locally with a toast.
        click("发送");
        assertEquals("请输入反馈信息...", ShadowToast.getTextOfLatestToast());
        edits().get(0).setText("希望增加更多关卡");
        click("发送");
        waitForToast("反馈信息已发送成功，感谢您的建议！");
        // The server holds exactly the one text that was sent.
        assertEquals(Arrays.asList("希望增加更多关卡"), server.feedback(user.mid));
    }

    @Test
    public void loginPasswordChangesAfterTheChecks() {
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("> 修改密码") != null);
        click("> 修改密码");
        // Each row holds the old password, the new password and the toast expected when the pair
        // is refused: empty old, old under 6 characters, empty new, a 3-character new, and a new
        // password equal to the old.
        String[][] refused = { { "", "newpass1", "请输入旧密码..." }, { "short", "newpass1", "请输入6位以上的旧密码..." },
                { "secret1", "", "请输入新密码..." }, { "secret1", "abc", "密码应为6-16个字符，限字母、数字，区分大小写" },
                { "secret1", "secret1", "请不要输入相同的密码..." } };
        for (String[] r : refused) {
            typeAndClick("确认修改", r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        typeAndClick("确认修改", "wrong12", "newpass1");
        // A wrong old password is refused by the server, and the toast shows its message with a
        // leading space.
        waitForToast(" 原密码错误，请重新输入");
        // '&', '+' and '#' reach the server as typed
        typeAndClick("确认修改", "secret1", "new&pa+s#1");
        waitForToast("密码已修改成功！");
        // The new password logs in through the login URI and gets a token, so '&', '+' and '#'
        // arrived intact.
        assertNotNull(((UserTO) TestSupport.load(UriHelper.getLoginUri(user.userName, "new&pa+s#1"))).token);
        // The locally saved account gets the new password too.
        assertEquals("new&pa+s#1", DatabaseUtil.getInstance(app).getAllUser()[0].password);
        // After success the page returns to the account information.
        assertTrue(find("账户信息").isShown());
    }

    @Test
    public void a16CharacterPasswordCanBeChangedAgain() {
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("> 修改密码") != null);
        click("> 修改密码");
        // "abcdefgh&2345+78" is exactly 16 characters, the top of the allowed range. The test then
        // changes it again with that password as the old one.
        typeAndClick("确认修改", "secret1", "abcdefgh&2345+78");
        waitForToast("密码已修改成功！");
        assertEquals("abcdefgh&2345+78", server.password(user.mid));
        // Resetting the toasts stops the second waitForToast from matching the identical toast
        // left by the first change.
        ShadowToast.reset();
        click("> 修改密码");
        typeAndClick("确认修改", "abcdefgh&2345+78", "newpass1");
        waitForToast("密码已修改成功！");
    }

    @Test
    public void aRechargeFromTheAccountPageShowsOnIt() throws Exception {
        server.setWallet(user.mid, 500);
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("账户余额：500乐豆") != null && find("最近充值：0元") != null);
        click("充 值");
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> amount = new ArrayList<EditText>();
        // The amount field is found in the dialog's tree, not the activity's.
        collectEdits(root, amount);
        amount.get(0).setText("2");
        click(root, "确定");
        WebView web = ((ReChargeDialog) ShadowDialog.getLatestDialog()).getWebView();
        // The recharge page URL is fetched by hand, so the server sees the order the web view
        // would have opened.
        fetch(shadowOf(web).getLastLoadedUrl());
        server.markRechargePaid(user.mid);
        // Loading the result URL sends control back to the account page, which reloads: 500 + 200
        // = 700 乐豆 and a 2.0-yuan recharge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "djmembercenter://result");
        TestSupport.waitUntil(() -> find("账户余额：700乐豆") != null && find("最近充值：2.0元") != null);
    }

    @Test
    public void chargeAndConsumeHistoriesArePaged() throws Exception {
        // Eleven charges of 1 to 11 yuan, each marked paid, so each also shows up as a
        // consumption.
        for (int i = 0; i < 11; i++) {
            String no = "T" + user.mid + "_" + i;
            fetch(UriHelper.getChargeUri(user.mid, user.token, 1 + i, "", "宝石", "", no));
            server.markPaid(no);
        }
        open(InfoLayout.POSITION_CHARGE);
        ListView charges = shownList();
        TestSupport.waitUntil(() -> charges.getAdapter().getCount() == 11);
        // The newest charge comes first: 11 yuan shows as +1100.
        assertNotNull(find(charges.getAdapter().getView(0, null, charges), "充值金额：+1100"));
        click(charges.getAdapter().getView(10, null, charges), "加载更多信息...");
        // After loading more, the 11 rows are all charges with no footer, and the last is the
        // oldest: 1 yuan, +100. So the first page held 10 charges plus the footer.
        TestSupport.waitUntil(() -> charges.getAdapter().getCount() == 11 && find(charges.getAdapter().getView(10, null, charges),
                "充值金额：+100") != null);
        pressBack();
        open(InfoLayout.POSITION_CONSUME);
        ListView consumes = shownList();
        TestSupport.waitUntil(() -> consumes.getAdapter().getCount() == 11);
        // The consumption history is paged the same way, newest first, and its first row is -1100.
        assertNotNull(find(consumes.getAdapter().getView(0, null, consumes), "消费金额：-1100"));
    }

    @Test
    public void securityQuestionIsBoundThenChangedByAnswerOrPhoneCode() {
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("绑定密保问题：未绑定") != null);
        click("绑定密保问题：未绑定");
        // Confirming with no question picked is refused with a toast.
        click("确认绑定");
        assertEquals("请输入密保问题...", ShadowToast.getTextOfLatestToast());
        pickQuestionAndAnswer("您的出生地是？", "杭州市");
        click("确认绑定");
        waitForToast("绑定成功!");
        reload();
        // no phone: the old answer proves the account
        click("绑定密保问题：已绑定");
        edits().get(0).setText("北京");
        click("确认验证");
        waitForToast(" 密保答案错误，请重新输入");
        edits().get(0).setText("杭州市");
        click("确认验证");
        waitForToast("验证成功，继续换绑新密保问题！");
        pickQuestionAndAnswer("您父亲的姓名是？", "张三丰");
        click("确认修改");
        waitForToast("修改成功!");
        // with a phone, the choice goes to the phone code
        server.setPhone(user.mid, "13800000002");
        reload();
        click("绑定密保问题：已绑定");
        // Once a phone is bound, a choice screen comes first; "下一步" takes the phone-code route.
        assertNotNull(find("使用绑定密保问题：您父亲的姓名是？"));
        click("下一步");
        proveByPhone("13800000002");
        waitForToast("验证成功，继续换绑新密保问题！");
        pickQuestionAndAnswer("您母亲的姓名是？", "李四光");
        click("确认修改");
        waitForToast("修改成功!");
    }

    @Test
    public void payPasswordIsSetThenCancelledAfterVerification() {
        server.setQuestion(user.mid, "您的出生地是？", "杭州");
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("> 立即设置") != null);
        click("> 立即设置");
        typeAndClick("确认设置", "123456", "654321");
        // Two different pay passwords are refused locally.
        assertEquals("两次输入不同...", ShadowToast.getTextOfLatestToast());
        typeAndClick("确认设置", "123456", "123456");
        waitForToast("支付密码已设置成功！");
        assertNotNull(find("支付安全性：高"));
        // the payment dialog now asks for it
        Dorrevik.getInstance(app, "", "", "", "").openPaymentDialog(activity, 1, "宝石", "", new CallbackListener());
        // Polls the shown dialogs until a PayView asks for the pay password, then dismisses it so
        // the next steps see the activity again.
        TestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View pay = findType(d.getWindow().getDecorView(), PayView.class);
                if (pay != null && find(pay, "请输入支付密码") != null) {
                    d.dismiss();
                    return true;
                }
            }
            return false;
        });

        reload();
        click("支付安全性：高");
        edits().get(0).setText("杭州");
        click("确认验证");
        waitForToast("验证成功，继续修改支付密码！");
        // Confirming with both fields empty cancels the pay password.
        typeAndClick("确认设置", "", "");
        waitForToast("支付密码已注销成功！");
        reload();
        assertNotNull(find("支付安全性：差"));
    }

    @Test
    public void phoneIsBoundWithACodeThenChangedAfterVerification() {
        open(InfoLayout.POSITION_INFO);
        TestSupport.waitUntil(() -> find("> 立即绑定") != null);
        click("绑定手机号码：未绑定");
        // The first bind uses the "确认绑定" button; a later change proves the old number first and
        // then uses "确认换绑".
        bindPhone("13900000001", "确认绑定");
        waitForToast("绑定手机号码成功！");
        reload();
        click("绑定手机号码：已绑定");
        proveByPhone("13900000001");
        waitForToast("验证成功，继续绑定新手机号码！");
        bindPhone("13900000002", "确认换绑");
        waitForToast("换绑手机号码成功！");
        reload();
        assertNotNull(find("绑定手机号码：已绑定"));
        click("绑定手机号码：已绑定");
        proveByPhone("13900000002");
        waitForToast("验证成功，继续绑定新手机号码！");
    }

    @Test
    public void forumPageStepsBackThenFinishesAndCloseFinishes() {
        String forum = user.forum_url;
        assertTrue(forum.startsWith(server.base()));
        Activity bbs = Robolectric.buildActivity(SdkActivity.class, new Intent(app, SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_URL, forum).putExtra(SdkActivity.EXTRA_TITLE, "游戏论坛")).setup().get();
        WebView web = (WebView) findType(bbs.getWindow().getDecorView(), WebView.class);
        assertEquals(forum, shadowOf(web).getLastLoadedUrl());
        assertNotNull(find(bbs.getWindow().getDecorView(), "游戏论坛"));
        // Robolectric's WebView keeps no history of its own: the test records the two pages
        shadowOf(web).pushEntryToHistory(forum);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "game.html?app_id=1");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        assertTrue(web.canGoBack());
        // With two pages in the history, the first back steps back inside the web view and the
        // second finishes the activity.
        bbs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(bbs.isFinishing());
        bbs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bbs.isFinishing());

        Activity zone = Robolectric.buildActivity(SdkActivity.class, new Intent(app, SdkActivity.class)
                .putExtra(SdkActivity.EXTRA_URL, user.channel_url)).setup().get();
        ViewGroup title = (ViewGroup) findType(zone.getWindow().getDecorView(),
                com.dorrevik.floating.SdkDetailTitleWithCloseButton.class);
        // The last child of the title bar is its close button, and clicking it finishes the
        // activity.
        title.getChildAt(title.getChildCount() - 1).performClick();
        assertTrue(zone.isFinishing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void backStepsToThePreviousPageThenFinishes() {
        open(InfoLayout.POSITION_MORE);
        click("> 我要反馈");
        // Back closes the feedback page and returns to the list, then returns to the info view,
        // and only the third back finishes the activity.
        pressBack();
        assertTrue(find("> 我要反馈").isShown());
        pressBack();
        assertNotNull(findType(activity.getWindow().getDecorView(), InfoView.class));
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUnionPaySuccessBroadcastsTheRechargeFinish() {
        open(InfoLayout.POSITION_INFO);
        Intent pay = new Intent("com.unionpay.pay");
        activity.startActivityForResult(pay, 10);
        // A "cancel" result sends no broadcast.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        activity.startActivityForResult(pay, 10);
        // A "success" result sends exactly one broadcast, with the finish-success action.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.dj.udpay.finish.success", sent.get(0).getAction());
    }

    @Test
    public void anExpiredLoginShowsRetryWithTheServersMessage() {
        // A token the server does not accept makes loading fail. The page shows the server's
        // message and a retry row.
        user.token = "expired";
        Util.saveUser(app, user);
        open(InfoLayout.POSITION_INFO);
        waitForToast("登录已失效，请重新登录");
        assertTrue(find("加载失败，点击重试...").isShown());
    }

    // ------------------------------------------------------------------ steps

    private void open(int page) {
        // EXTRA_PAGE picks which tab the activity opens on.
        ActivityController<SdkActivity> c = Robolectric.buildActivity(SdkActivity.class,
                new Intent(app, SdkActivity.class).putExtra(SdkActivity.EXTRA_PAGE, page));
        activity = c.setup().get();
    }

    private void reload() {
        InfoLayout info = (InfoLayout) findType(activity.getWindow().getDecorView(), InfoLayout.class);
        // Reloads the page and waits until its password row is shown again, so stale text from the
        // previous state is not matched.
        info.loadData();
        TestSupport.waitUntil(() -> find("> 修改密码") != null && find("> 修改密码").isShown());
    }

    private void pressBack() {
        // onKeyDown is called directly, with no key-up, which is enough for the activity's back
        // handling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Fills the visible edit fields in tree order, one text each from the first field, then clicks
     * the button.
     */
    private void typeAndClick(String button, String... texts) {
        List<EditText> edits = edits();
        for (int i = 0; i < texts.length; i++) {
            edits.get(i).setText(texts[i]);
        }
        click(button);
    }

    private void pickQuestionAndAnswer(String question, String answer) {
        click("点击选择密保问题");
        click(question);
        edits().get(0).setText(answer);
    }

    private void bindPhone(String phone, String button) {
        // Field 0 takes the phone and field 1 the code. The code is read from the server after its
        // toast confirms it was sent.
        edits().get(0).setText(phone);
        click("获得验证码");
        waitForToast("验证码已经发送，请注意查收。");
        edits().get(1).setText(server.lastCode(phone));
        click(button);
    }

    private void proveByPhone(String phone) {
        bindPhone(phone, "确认验证");
    }

    private void storeMessages(String... contents) {
        List<MsgTO> msgs = new ArrayList<MsgTO>();
        for (int i = 0; i < contents.length; i++) {
            MsgTO to = new MsgTO();
            to.createdByInfo = "运营团队";
            // The datetimestamp, 1000 + i, makes each later message newer than the one before it.
            to.createdDate = "2026-01-0" + (i + 1);
            to.content = contents[i];
            to.datetimestamp = 1000 + i;
            msgs.add(to);
        }
        DatabaseUtil.getInstance(app).saveMsgs(msgs);
    }

    /**
     * Reads the whole response, so the server has handled the request before the test moves on.
     */
    private static void fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    /**
     * Compares the whole latest toast, so a stale toast with the same text still matches.
     */
    private static void waitForToast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ finding views

    private View find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The first TextView whose text (or, for an empty EditText, hint) contains text, not inside a hidden view. */
    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An EditText with no text is matched by its hint, which lets fields be found before
            // they are filled.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.toString().contains(text)) {
                return t;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first VISIBLE view of the given type, or null.
     */
    private static View findType(View v, Class<?> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findType(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ListView shownList() {
        return (ListView) findType(activity.getWindow().getDecorView(), ListView.class);
    }

    private List<EditText> edits() {
        List<EditText> list = new ArrayList<EditText>();
        collectEdits(activity.getWindow().getDecorView(), list);
        return list;
    }

    /**
     * Collects visible EditTexts in tree order; the index-based helpers rely on that order.
     */
    private static void collectEdits(View v, List<EditText> list) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            list.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectEdits(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    private void click(String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view with text, or its nearest ancestor that listens to clicks. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        // Climbs to the nearest ancestor with a click listener, since the text view itself often
        // has none.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Drains the main looper so the work the click posts has run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

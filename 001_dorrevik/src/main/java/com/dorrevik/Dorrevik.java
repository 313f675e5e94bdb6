/*
 * Holds the SDK's process-wide state and opens its screens. getInstance must come first: it
 * initialises UriHelper and DorrevikData once and keeps them in static fields, which destroy
 * clears so that the next getInstance sets everything up again. The floating button and its
 * full-screen menu are views added straight to the application context's WindowManager. A boolean
 * flag for each tracks whether it is attached, so that adds and removes stay paired. Login,
 * payment and recharge open in SdkDialogs, and the pay and recharge layouts are kept so that
 * resume, pause and destroy can pass the host's lifecycle on to them.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.DorrevikData;
import com.dorrevik.data.UriHelper;
import com.dorrevik.floating.MyApplication;
import com.dorrevik.floating.MyFloatView;
import com.dorrevik.floating.MyMenuView;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDialog;
import com.dorrevik.widget.layout.InfoLayout;
import com.dorrevik.widget.layout.LoginLayout;
import com.dorrevik.widget.layout.PayLayout;
import com.dorrevik.widget.layout.RechargeLayout;

/**
 * The SDK's entry point for the game.
 */
public class Dorrevik {
    /**
     * Both statics live from the first getInstance until destroy; outside that span
     * getDorrevikData returns null.
     */
    private static Dorrevik mInstance;
    private static DorrevikData mDorrevikData;
    /**
     * Starts as the context given to getInstance and is replaced by the activity of each resume.
     * Window services always come from its application context, but openSdkActivity starts
     * activities from it directly.
     */
    private Context mContext;

    private Dorrevik(Context context) {
        mContext = context;
    }

    /**
     * The first call sets the SDK up; later calls (the SDK's own pass empty strings) return the
     * same instance until destroy.
     */
    public static Dorrevik getInstance(Context context, String merchantId, String appId, String serverSeqNum,
            String appKey) {
        // Only the first call uses the ids and the key; while an instance exists, the arguments of
        // later calls are ignored, even when they differ.
        if (mInstance == null) {
            UriHelper.init(context, merchantId, appId, serverSeqNum, appKey);
            mDorrevikData = DorrevikData.getInstance(context);
            mInstance = new Dorrevik(context);
        }
        return mInstance;
    }

    public static DorrevikData getDorrevikData() {
        return mDorrevikData;
    }

    public void resume(Activity activity) {
        // Storing the resumed activity lets openSdkActivity start SdkActivity without
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = activity;
        if (mPayLayout != null) mPayLayout.onResume();
        if (mRechargeLayout != null) mRechargeLayout.onResume();
    }

    public void pause() {
        if (mPayLayout != null) mPayLayout.onStop();
        if (mRechargeLayout != null) mRechargeLayout.onStop();
    }

    /**
     * Releases what getInstance set up, so a later getInstance starts afresh.
     */
    public void destroy() {
        if (mPayLayout != null) mPayLayout.onDestroy();
        if (mRechargeLayout != null) mRechargeLayout.onDestroy();
        // The order matters. The menu is removed while its flag is still accurate, and the button
        // is removed only if its addView succeeded, because WindowManager.removeView throws
        // IllegalArgumentException for a view that is not attached.
        hideFloatingMenu();
        if (mFloatView != null) {
            if (mIsShowingFloatingButton) {
                getWindowManager().removeView(mFloatView);
            }
            mFloatView.unregisterReceiver();
        }
        // Clearing the statics last makes the next getInstance run UriHelper.init again and create
        // a new DorrevikData.
        DorrevikData.destroy();
        mDorrevikData = null;
        mInstance = null;
    }

    private MyFloatView mFloatView;
    /**
     * Set only after addView succeeds, so it mirrors whether mFloatView is attached.
     */
    private boolean mIsShowingFloatingButton;
    private MyMenuView mMenuView;
    /** Read by MyFloatView to toggle the menu. */
    public boolean isShowingFloatingMenu;
    /**
     * Kept so that a menu created later starts with the latest count (see showFloatingMenu).
     */
    private int mNewMsgNum;

    public void openLoginDialog(Activity activity, CallbackListener listener) {
        // The same listener becomes the one the member centre and the recharge dialog use, since
        // both read SdkActivity.listener.
        SdkActivity.listener = listener;
        SdkDialog dialog = new SdkDialog(activity, Util.getStyleId(activity, "dcn_dialog_login"));
        dialog.setContentView(new LoginLayout(activity, dialog, listener));
        dialog.show();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Puts the floating button over the game until destroy. Without the permission to draw over
     * other apps the button stays hidden.
     */
    public void showFloatingButton() {
        if (mIsShowingFloatingButton) {
            return;
        }
        if (mFloatView == null) {
            // Created once with the application context and reused by later calls.
            mFloatView = new MyFloatView(mContext.getApplicationContext(), this);
        }
        try {
            getWindowManager().addView(mFloatView, MyApplication.getMywmParams());
            mIsShowingFloatingButton = true;
        } catch (WindowManager.BadTokenException e) {
            LogUtil.e("Dorrevik", "floating button not shown: " + e.getMessage());
        }
    }

    public boolean isShowingFloatingButton() {
        return mIsShowingFloatingButton;
    }

    /** The unread count stored on the device, at login. */
    public void initLocalUnReadMsgNum(int num) {
        setNewMsgNum(num);
    }

    /** A count above 0 makes the button blink; the menu's message button shows it. */
    public void setNewMsgNum(int num) {
        // Example: setNewMsgNum(3) stores 3, updates an existing menu and starts the button
        // blinking; setNewMsgNum(0) only stores and shows 0 and calls nothing on the button.
        mNewMsgNum = num;
        if (mMenuView != null) {
            mMenuView.setNewMessageNum(num);
        }
        if (num > 0 && mFloatView != null) {
            mFloatView.startBlink();
        }
    }

    /** The menu covers the screen; a tap beside its buttons hides it. */
    public void showFloatingMenu() {
        if (isShowingFloatingMenu) {
            return;
        }
        if (mMenuView == null) {
            // Built once. Its outer click listener handles a tap beside the buttons, and
            // setMenuListeners wires the buttons once.
            mMenuView = new MyMenuView(mContext.getApplicationContext(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideFloatingMenu();
                }
            });
            mMenuView.setNewMessageNum(mNewMsgNum);
            setMenuListeners();
        }
        // Full-screen, translucent, and of the same window type as the floating button;
        // FLAG_NOT_FOCUSABLE keeps key input with the game's window.
        getWindowManager().addView(mMenuView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, MyApplication.getMywmParams().type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
        isShowingFloatingMenu = true;
    }

    public void hideFloatingMenu() {
        // The flag guards removeView, which throws for a menu that is not attached, so calling
        // this while the menu is hidden does nothing.
        if (isShowingFloatingMenu) {
            getWindowManager().removeView(mMenuView);
            isShowingFloatingMenu = false;
        }
    }

    private PayLayout mPayLayout;

    /**
     * The payment dialog of the logged-in user: money in yuan, 0 lets the user enter the amount.
     */
    public void openPaymentDialog(Activity activity, int money, String product, String ext,
            CallbackListener listener) {
        SdkDialog dialog = new SdkDialog(activity, Util.getStyleId(activity, "dcn_dialog_login"));
        // The order number is asked of UriHelper for the logged-in user's mid before the layout
        // exists, once for each opening of the dialog.
        String order = UriHelper.getOrderNo(Util.getUserTO(activity).mid);
        // Replaces any earlier PayLayout reference, so resume, pause and destroy reach only the
        // most recent payment dialog.
        mPayLayout = new PayLayout(activity, dialog, listener, money, product, ext, order);
        dialog.setContentView(mPayLayout);
        // Outside taps do not close it. onShow runs after show, so the layout starts once the
        // dialog is on screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mPayLayout.onShow();
    }

    private RechargeLayout mRechargeLayout;

    /** The menu's buttons open the member centre, a recharge, the forum or the zone, each hiding the menu. */
    private void setMenuListeners() {
        mMenuView.setCenterButtonClickListener(v -> openSdkActivity(InfoLayout.POSITION_INFO, null, null));
        mMenuView.setMessageButtonClickListener(v -> openSdkActivity(InfoLayout.POSITION_MSG, null, null));
        mMenuView.setRechargeButtonClickListener(v -> openRechargeDialog());
        // If the user's forum_url or channel_url is null, SdkActivity sees no url and shows the
        // member centre at page 0 instead.
        mMenuView.setBbsButtonClickListener(v -> openSdkActivity(0, Util.getUserTO(mContext).forum_url, "游戏论坛"));
        mMenuView.setPrefectureButtonClickListener(v -> openSdkActivity(0, Util.getUserTO(mContext).channel_url, "游戏专区"));
    }

    /** SdkActivity on a member-centre page, or on a url (forum or zone) under that title. */
    private void openSdkActivity(int page, String url, String title) {
        hideFloatingMenu();
        Intent intent = new Intent(mContext, SdkActivity.class).putExtra(SdkActivity.EXTRA_PAGE, page)
                .putExtra(SdkActivity.EXTRA_URL, url).putExtra(SdkActivity.EXTRA_TITLE, title);
        // A context that is not an Activity, as before any resume, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /** As the member centre's recharge button does. */
    private void openRechargeDialog() {
        hideFloatingMenu();
        SdkDialog dialog = new SdkDialog(mContext, Util.getStyleId(mContext, "dcn_dialog_login"));
        // Reports to SdkActivity.listener, the listener last passed to openLoginDialog, which is
        // null if no login dialog was opened.
        mRechargeLayout = new RechargeLayout(mContext, dialog, SdkActivity.listener);
        dialog.setContentView(mRechargeLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mRechargeLayout.onShow();
    }
}

/*
 * Hosts the member centre, or a forum or zone page, in an activity of its own. onCreate picks the
 * mode from the start intent, and every later callback checks which of mInfoLayout and mBbsLayout
 * was set. Exactly one of them is non-null. In member-centre mode it also listens for a
 * recharge-finished broadcast that refreshes the account figures. Any successful payment result
 * delivered to it is turned into an in-app broadcast.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dorrevik.CallbackListener;
import com.dorrevik.widget.layout.BbsAndPrefectureLayout;
import com.dorrevik.widget.layout.InfoLayout;

/**
 * The SDK's own screen. Its start intent names what it shows: with EXTRA_URL a
 * BbsAndPrefectureLayout on that url (titled EXTRA_TITLE), otherwise the member centre on the
 * page EXTRA_PAGE (an InfoLayout.POSITION_…, the account page without one).
 */
public class SdkActivity extends Activity {

    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /** The game's listener, which the member centre reports to. */
    public static CallbackListener listener;

    private InfoLayout mInfoLayout;
    private BbsAndPrefectureLayout mBbsLayout;

    /** A recharge dialog, when it closes, has the account page load its balance and recent figures again. */
    private final BroadcastReceiver mRechargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInfoLayout.loadBalance();
            mInfoLayout.loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // Any non-null url, even an empty one, selects the forum or zone mode, and the page extra
        // is then ignored.
        if (url != null) {
            mBbsLayout = new BbsAndPrefectureLayout(this, url, intent.getStringExtra(EXTRA_TITLE));
            setContentView(mBbsLayout);
        } else {
            mInfoLayout = new InfoLayout(this, listener);
            setContentView(mInfoLayout);
            mInfoLayout.toPage(intent.getIntExtra(EXTRA_PAGE, InfoLayout.POSITION_INFO));
            // Registered only in member-centre mode, because the receiver uses mInfoLayout.
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(mRechargeReceiver, new IntentFilter("com.dorrevik.recharge.finished"), RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, because unregistering a receiver that was never
        // registered throws.
        if (mInfoLayout != null) {
            unregisterReceiver(mRechargeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mBbsLayout != null) {
            return mBbsLayout.onKeyDown(keyCode, event);
        }
        // Back is always consumed in member-centre mode; the activity finishes only when
        // InfoLayout.onBack returns true.
        if (mInfoLayout.onBack()) {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mInfoLayout != null) {
            // Every orientation other than portrait, including an undefined one, goes to the
            // landscape layout.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mInfoLayout.onPort();
            } else {
                mInfoLayout.onLand();
            }
        }
    }

    /** A UnionPay recharge started here reports back here; RechargeLayout waits for its success. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The match ignores case, so "SUCCESS" counts too; any other result or a null intent sends
        // nothing. setPackage keeps the broadcast inside this app.
        if (data != null && "success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
            sendBroadcast(new Intent("com.dj.udpay.finish.success").setPackage(getPackageName()));
        }
    }
}

/*
 * Runs one Alipay payment at a time per instance. pay binds the plugin's IAlixPay service; once
 * connected, a worker thread calls Pay with the order info, unbinds, clears the busy flag and
 * posts the result string to the caller's Handler. The busy flag mPaying is set from the result of
 * the bind and cleared on that worker thread.
 */
package com.dorrevik.reference.ali;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;
import com.dorrevik.util.LogUtil;

/**
 * 调用支付宝安全支付服务: binds the plugin's service, hands it the order info and posts its result
 * string to the caller's Handler.
 */
public class MobileSecurePayer {
    private static final String TAG = "MobileSecurePayer";

    /**
     * True from a successful bind until the worker thread has the answer, and a second pay call
     * returns false during that time.
     */
    private boolean mPaying = false;

    /**
     * @param what the Message.what of the result; its obj is the plugin's result string
     * @return false when a payment of this payer is running or the service can't be bound
     */
    public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
        if (mPaying) {
            return false;
        }
        // Binding through the application context keeps the binding apart from the Activity's
        // lifecycle.
        final Context context = activity.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final ServiceConnection self = this;
                // The plugin answers only when the user has finished, so it is not asked on the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result;
                        try {
                            result = IAlixPay.Stub.asInterface(service).Pay(orderInfo);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "pay failed: " + e);
                            // A failure still reaches the Handler, with the exception's text in
                            // place of the plugin's result string.
                            result = e.toString();
                        }
                        // Unbinds on the worker thread once the answer is in, before the result is
                        // posted.
                        context.unbindService(self);
                        mPaying = false;
                        // The message carries what and the result string as obj, and it is handled
                        // on the Handler's looper thread.
                        callback.sendMessage(Message.obtain(callback, what, result));
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Setting the package makes the intent target the plugin app; the action is the AIDL
        // interface's class name.
        Intent intent = new Intent(IAlixPay.class.getName()).setPackage(MobileSecurePayHelper.PLUGIN_PACKAGE);
        // If bindService returns false, mPaying stays false and pay returns false, and no message
        // ever reaches the Handler.
        mPaying = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return mPaying;
    }
}

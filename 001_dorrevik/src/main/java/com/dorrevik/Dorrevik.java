package com.dorrevik;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.data.DorrevikData;
import com.dorrevik.data.UriHelper;

/**
 * The SDK's entry point for the game.
 */
public class Dorrevik {
    private static Dorrevik mInstance;
    private static DorrevikData mDorrevikData;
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
        mContext = activity;
        if (mPayLayout != null) mPayLayout.onResume();
    }

    public void pause() {
        if (mPayLayout != null) mPayLayout.onStop();
    }

    /**
     * Releases what getInstance set up, so a later getInstance starts afresh.
     */
    public void destroy() {
        if (mPayLayout != null) mPayLayout.onDestroy();
        DorrevikData.destroy();
        mDorrevikData = null;
        mInstance = null;
    }

    private com.dorrevik.widget.layout.PayLayout mPayLayout;

    /**
     * The payment dialog of the logged-in user: money in yuan, 0 lets the user enter the amount.
     */
    public void openPaymentDialog(Activity activity, int money, String product, String ext,
            CallbackListener listener) {
        com.dorrevik.widget.base.SdkDialog dialog = new com.dorrevik.widget.base.SdkDialog(activity,
                com.dorrevik.util.Util.getStyleId(activity, "dcn_dialog_login"));
        String order = UriHelper.getOrderNo(com.dorrevik.util.Util.getUserTO(activity).mid);
        mPayLayout = new com.dorrevik.widget.layout.PayLayout(activity, dialog, listener, money, product, ext, order);
        dialog.setContentView(mPayLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mPayLayout.onShow();
    }
}

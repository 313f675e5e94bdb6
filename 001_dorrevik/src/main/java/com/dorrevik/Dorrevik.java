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
    }

    public void pause() {
    }

    /**
     * Releases what getInstance set up, so a later getInstance starts afresh.
     */
    public void destroy() {
        DorrevikData.destroy();
        mDorrevikData = null;
        mInstance = null;
    }
}

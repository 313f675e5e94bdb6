/*
 * Shares one RequestExecutor, and so one User-Agent, across all queues. getInstance fixes that
 * executor from the first context it is given. getExecutor, which Request.run calls, falls back to
 * a default made on first use, whose User-Agent lacks the package name.
 */
package com.dorrevik.android.base.data;

import android.content.Context;

/**
 * Holds the single RequestExecutor that the queues fetch with. Queues look it up each time a
 * request runs, so requests sent before getInstance is called use a default executor.
 */
public class RequestExecutorFactory {
    private static RequestExecutorFactory sInstance;
    private static RequestExecutor sDefaultExecutor;
    private final RequestExecutor mExecutor;

    private RequestExecutorFactory(Context context) {
        mExecutor = new RequestExecutor(userAgent(context));
    }

    /**
     * Creates the instance on the first call; later calls return it unchanged. The caches stay
     * with their queues, which read and write them around each fetch.
     */
    public static synchronized RequestExecutorFactory getInstance(Context context, Cache cache,
            Cache bitmapCache) {
        // The context passed in later calls has no effect, and the cache arguments are never
        // stored.
        if (sInstance == null) {
            sInstance = new RequestExecutorFactory(context);
        }
        return sInstance;
    }

    /**
     * The executor of the instance, or a default one when there is no instance yet.
     */
    static synchronized RequestExecutor getExecutor() {
        if (sInstance != null) {
            return sInstance.mExecutor;
        }
        if (sDefaultExecutor == null) {
            sDefaultExecutor = new RequestExecutor(userAgent(null));
        }
        return sDefaultExecutor;
    }

    private static String userAgent(Context context) {
        // Example: the package com.example.game gives "Dorrevik-SDK (com.example.game)"; without a
        // context the result is just "Dorrevik-SDK".
        String agent = "Dorrevik-SDK";
        if (context != null) {
            agent += " (" + context.getPackageName() + ")";
        }
        return agent;
    }
}

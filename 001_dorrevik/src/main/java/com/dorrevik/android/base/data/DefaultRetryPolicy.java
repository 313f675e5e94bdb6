/*
 * Plain value holder that RequestExecutor asks once per attempt; a Request uses 10 s, one retry
 * and multiplier 1 unless given another policy.
 */
package com.dorrevik.android.base.data;

/**
 * Timeout and retry count of a request. The timeout of each retry is the previous one times the
 * backoff multiplier. The policy keeps no state, so a request can be sent again with it.
 */
public class DefaultRetryPolicy {
    private final int mTimeoutMs;
    private final int mMaxRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        mTimeoutMs = timeoutMs;
        mMaxRetries = maxRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    /**
     * Timeout of the given attempt; attempt 0 is the first try.
     */
    public int getTimeoutMs(int attempt) {
        // Example: 10000 ms with multiplier 2 gives 10000, 20000 and 40000 for attempts 0 to 2.
        // Working in a double and capping at Integer.MAX_VALUE keeps large products from
        // overflowing the int.
        double timeout = mTimeoutMs;
        for (int i = 0; i < attempt; i++) {
            timeout *= mBackoffMultiplier;
        }
        return (int) Math.min(timeout, Integer.MAX_VALUE);
    }

    /**
     * How many times a failed attempt is repeated, so at most maxRetries + 1 attempts are made.
     */
    public int getMaxRetries() {
        return mMaxRetries;
    }
}

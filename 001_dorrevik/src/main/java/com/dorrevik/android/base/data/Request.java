/*
 * Base of every network request. A RequestQueue worker calls run, which takes the body from the
 * cache or from the shared RequestExecutor, parses it, may cache it, and posts deliverResponse or
 * deliverError to the main thread. Subclasses choose caching through setShouldCache and
 * shouldReadCache and supply the three abstract steps.
 */
package com.dorrevik.android.base.data;

import android.os.Handler;
import android.os.Looper;

/**
 * A request that a RequestQueue runs. The body is fetched and parsed on a queue worker thread; the
 * result or error is delivered on the main thread.
 */
public abstract class Request<T> {
    private final String mUrl;
    private boolean mShouldCache;
    /**
     * Default: a 10 s timeout, one retry and no backoff, so at most two fetches of up to 10 s
     * each.
     */
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(10000, 1, 1.0F);

    protected Request(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * When set, a successfully parsed body is put in the queue's cache, keyed by the URL.
     */
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * Whether the queue's cache is read before fetching. False by default.
     */
    protected boolean shouldReadCache() {
        return false;
    }

    /**
     * Turns the body into the result; runs on the worker thread. Any exception is delivered as
     * the error.
     */
    protected abstract T parseResponse(byte[] body) throws Exception;

    /** Called on the main thread with the parsed result. */
    protected abstract void deliverResponse(T result);

    /** Called on the main thread when fetching or parsing failed. */
    protected abstract void deliverError(Throwable error);

    /**
     * Runs the request on the calling (worker) thread.
     */
    void run(Cache cache) {
        // The main-looper Handler makes both deliveries run on the UI thread, whichever worker ran
        // the request.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // A null cache or a missing entry falls through to the network.
            byte[] body = shouldReadCache() && cache != null ? cache.get(mUrl) : null;
            boolean fromCache = body != null;
            if (!fromCache) {
                body = RequestExecutorFactory.getExecutor().execute(mUrl, mRetryPolicy);
            }
            // Parsing comes before caching, so a body that fails to parse throws past the put and
            // is never stored.
            final T result = parseResponse(body);
            // Bytes that came from the cache are not written back.
            if (mShouldCache && !fromCache && cache != null) {
                cache.put(mUrl, body);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverResponse(result);
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverError(e);
                }
            });
        }
    }
}

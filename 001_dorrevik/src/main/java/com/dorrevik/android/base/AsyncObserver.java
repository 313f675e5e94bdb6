package com.dorrevik.android.base;

/**
 * Receives the outcome of an asynchronous operation: either response data on success, or an error
 * on failure.
 */
public interface AsyncObserver<D, Err extends Throwable> {

    /**
     * obtains succeeded response data callback
     *
     * @param data response data wrapper
     */
    void onSuccess(D data);

    /**
     * obtains failed response data callback
     *
     * @param err  response error
     */
    void onFailure(Err err);
}

package com.dorrevik.android.base.data;

import com.dorrevik.android.base.AsyncObserver;

/**
 * Receives the result of a request. Both methods are called on the main thread.
 */
public interface DataCallback<T> extends AsyncObserver<T, Throwable> {
}

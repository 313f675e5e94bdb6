/*
 * Producer–consumer runner for Request objects. add puts a request on an unbounded
 * LinkedBlockingQueue from any thread. start creates daemon workers that take requests one at a
 * time and run them against the shared Cache, and stop interrupts those workers. The workers share
 * only the blocking queue and the cache.
 */
package com.dorrevik.android.base.data;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs added requests on a fixed number of worker threads. Requests added before start() wait
 * until it is called; requests still waiting after stop() are not run.
 */
public class RequestQueue {
    private static final int DEFAULT_THREAD_COUNT = 4;
    private final BlockingQueue<Request<?>> mRequests = new LinkedBlockingQueue<Request<?>>();
    private final Cache mCache;
    private final int mThreadCount;
    private Thread[] mWorkers;

    /**
     * The context is not kept; the HTTP executor comes from RequestExecutorFactory when a request
     * runs.
     */
    public RequestQueue(Context context, Cache cache, int threadCount) {
        mCache = cache;
        // A count of 0 or below still gives one worker.
        mThreadCount = Math.max(1, threadCount);
    }

    public RequestQueue(Context context, Cache cache) {
        this(context, cache, DEFAULT_THREAD_COUNT);
    }

    /**
     * Starts the workers, stopping any that run already.
     */
    public synchronized void start() {
        // Stopping first keeps a second start from leaving the old workers running beside the new
        // ones.
        stop();
        mWorkers = new Thread[mThreadCount];
        for (int i = 0; i < mThreadCount; i++) {
            mWorkers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "RequestQueue-" + i);
            // daemon, so a worker waiting for requests never keeps the process alive
            mWorkers[i].setDaemon(true);
            mWorkers[i].start();
        }
    }

    /**
     * Interrupts the workers. A request being fetched still finishes and delivers its result.
     */
    public synchronized void stop() {
        if (mWorkers != null) {
            for (Thread worker : mWorkers) {
                worker.interrupt();
            }
            // add does not depend on the workers, so requests added after stop stay queued.
            mWorkers = null;
        }
    }

    public void add(Request<?> request) {
        mRequests.add(request);
    }

    private void work() {
        // The flag check ends a worker that was interrupted while running a request; take ends one
        // that was interrupted while waiting.
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = mRequests.take();
            } catch (InterruptedException e) {
                return;
            }
            // Request.run catches exceptions itself and delivers them, so a failing request does
            // not end the worker.
            request.run(mCache);
        }
    }
}

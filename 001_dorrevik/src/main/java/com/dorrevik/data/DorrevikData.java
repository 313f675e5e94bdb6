/*
 * Lazily creates one process-wide holder. It builds a disk cache and a started request queue for
 * API requests, plus a separate cache, queue and BitmapLoader for images, then passes both caches
 * to RequestExecutorFactory. getInstance must run before addRequest or getBitmapLoader can be
 * reached. destroy stops both queues, cleans the loader and clears the instance.
 */
package com.dorrevik.data;

import android.content.Context;

import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestExecutorFactory;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.DiskBasedCache;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRawParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DorrevikData {
    private static DorrevikData mInstance;
    private RequestQueue mQueue;
    private RequestQueue mBitmapQueue;
    private Context mContext;
    private Cache mCache;
    private Cache mBitmapCache;
    private BitmapLoader mBitmapLoader;

    public static DorrevikData getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DorrevikData(context);
        }
        return mInstance;
    }

    private DorrevikData(Context context) {
        mContext = context;
        // initialize request queue
        mCache = new DiskBasedCache(getCacheDir("main"), 1024 * 1024);
        initJsoJsonParser();

        // create the request queue.
        mQueue = new RequestQueue(context.getApplicationContext(), mCache, 2);
        // start the request dispatchers.
        mQueue.start();

        mBitmapCache = new DiskBasedCache(getCacheDir("images"), 4 * 1024 * 1024);
        mBitmapQueue = new RequestQueue(context, mBitmapCache);
        mBitmapQueue.start();
        mBitmapLoader = new BitmapLoader(mBitmapQueue);

        RequestExecutorFactory.getInstance(context.getApplicationContext(), mCache, mBitmapCache);
    }

    public void addRequest(Request request) {
        mQueue.add(request);
    }

    private void initJsoJsonParser() {
        List<JsonParser> jsonParsers = new ArrayList<JsonParser>();
        jsonParsers.add(new ResParser());
        JsonRawParserFactory.getInstance(jsonParsers);
    }

    private File getCacheDir(String dir) {
        File file = new File(mContext.getCacheDir(), dir);
        // mkdirs returns false when the directory already exists; the result is not checked, so
        // the File is returned either way.
        file.mkdirs();
        return file;
    }

    public static void destroy() {
        if (mInstance != null) {
            mInstance.onDestroy();
            // Clearing the instance makes a later getInstance build fresh queues and caches
            // instead of returning the stopped ones.
            mInstance = null;
        }
    }

    private void onDestroy() {
        mQueue.stop();
        mBitmapQueue.stop();
        mBitmapLoader.clean();
        mContext = null;
    }

    public BitmapLoader getBitmapLoader() {
        return mBitmapLoader;
    }
}

/*
 * Shows remote images in ImageViews. load tags the view with the url and serves the image from a
 * 32-entry in-memory LRU map when it can; otherwise it queues a BitmapRequest on the shared
 * RequestQueue. That request reads the queue's cache first, and Request.run caches bytes only once
 * they decode. On the main thread the request then stores the bitmap in memory and shows it if the
 * view's tag still matches.
 */
package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.exception.ParserException;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads images into ImageViews through a queue whose cache holds the image bytes. Decoded bitmaps
 * are also kept in a small in-memory map, which clean() empties.
 */
public class BitmapLoader {
    private static final int MAX_MEMORY_ENTRIES = 32;
    private final RequestQueue mQueue;
    /**
     * Access-ordered LinkedHashMap: get moves an entry to the end, and removeEldestEntry drops the
     * least recently used one when a 33rd entry is put.
     */
    private final Map<String, Bitmap> mMemory =
            new LinkedHashMap<String, Bitmap>(16, 0.75F, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > MAX_MEMORY_ENTRIES;
                }
            };

    public BitmapLoader(RequestQueue queue) {
        mQueue = queue;
    }

    /**
     * Shows defaultBitmap at once (unless the image is in memory), then the image at url once it
     * is loaded. The view's tag is set to the url; a loaded image is shown only while the tag is
     * still that url. Call on the main thread.
     */
    public void load(ImageView view, String url, Bitmap defaultBitmap) {
        if (view == null) {
            return;
        }
        // Tagging first is what makes a reused view ignore an image that arrives for its previous
        // url.
        view.setTag(url);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            synchronized (mMemory) {
                bitmap = mMemory.get(url);
            }
        }
        view.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
        // An empty or null url shows only the default and queues nothing. Every uncached call
        // queues its own request, even for a url already in flight.
        if (bitmap == null && !TextUtils.isEmpty(url)) {
            mQueue.add(new BitmapRequest(url, view));
        }
    }

    public void clean() {
        synchronized (mMemory) {
            mMemory.clear();
        }
    }

    private class BitmapRequest extends Request<Bitmap> {
        /**
         * Weak, so a queued request does not keep a discarded view alive; once the view is
         * collected, the image is simply not shown.
         */
        private final WeakReference<ImageView> mView;

        BitmapRequest(String url, ImageView view) {
            super(url);
            mView = new WeakReference<ImageView>(view);
            setShouldCache(true);
        }

        @Override
        protected boolean shouldReadCache() {
            return true;
        }

        @Override
        protected Bitmap parseResponse(byte[] body) throws Exception {
            Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
            // decodeByteArray returns null for bytes it cannot decode. Throwing here takes the
            // error path, and since Request.run parses before it caches, those bytes never reach
            // the cache.
            if (bitmap == null) {
                throw new ParserException("cannot decode image " + getUrl());
            }
            return bitmap;
        }

        @Override
        protected void deliverResponse(Bitmap result) {
            synchronized (mMemory) {
                // Stored even when the view has moved on, so a later load of the same url is
                // served from memory.
                mMemory.put(getUrl(), result);
            }
            ImageView view = mView.get();
            if (view != null && getUrl().equals(view.getTag())) {
                view.setImageBitmap(result);
            }
        }

        @Override
        protected void deliverError(Throwable error) {
            // the default image stays
        }
    }
}

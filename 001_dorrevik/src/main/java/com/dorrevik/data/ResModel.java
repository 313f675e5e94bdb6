/*
 * Builds one ApiRequest for a ResTO from a URI, a caching flag and a callback, fixing its retry
 * policy at construction. load later hands that same prepared request to the shared DorrevikData
 * queue, so the URI is logged at construction, before the request is queued.
 */
package com.dorrevik.data;

import android.net.Uri;

import com.dorrevik.Dorrevik;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.DefaultRetryPolicy;
import com.dorrevik.android.base.data.extra.ApiRequest;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.LogUtil;

public class ResModel {
    private static final String TAG = ResModel.class.getSimpleName();
    private ApiRequest<ResTO> request;

    public ResModel(Uri uri, boolean shouldCache, DataCallback<ResTO> callback) {
        LogUtil.d(TAG, "uri = " + uri.toString());
        request = new ApiRequest<ResTO>(uri, callback);
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
    }

    /**
     * The request is silently dropped when Dorrevik.getDorrevikData() returns null, and the callback
     * is never invoked.
     */
    public void load() {
        DorrevikData dj_data = Dorrevik.getDorrevikData();
        if (dj_data != null) {
            dj_data.addRequest(request);
        }
    }
}

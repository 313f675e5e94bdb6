/*
 * Turns an API call into a typed result. The uri becomes the request URL, the JSON body goes to
 * the default parser from JsonRawParserFactory, and the result or the failure goes to the
 * DataCallback. It neither reads nor writes the queue's cache, so every call goes to the network.
 */
package com.dorrevik.android.base.data.extra;

import android.net.Uri;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.exception.ParserException;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * GETs the uri and parses the body, a JSON object, with the parser registered in
 * JsonRawParserFactory under the default data type. The callback runs on the main thread.
 */
public class ApiRequest<T> extends Request<T> {
    private final DataCallback<T> mCallback;

    public ApiRequest(Uri uri, DataCallback<T> callback) {
        super(uri.toString());
        mCallback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T parseResponse(byte[] body) throws Exception {
        // The parser is looked up for each response, so a parser registered after the request was
        // made is still used.
        JsonParser<T> parser = JsonRawParserFactory.getInstance()
                .getParser(JsonRawParserFactory.DEFAULT_DATA_TYPE);
        if (parser == null) {
            throw new ParserException("no parser for " + JsonRawParserFactory.DEFAULT_DATA_TYPE);
        }
        // A body that is not a JSON object makes the JSONObject constructor throw, and Request.run
        // delivers that as the failure.
        return parser.parseObject(new JSONObject(new String(body, StandardCharsets.UTF_8)));
    }

    @Override
    protected void deliverResponse(T result) {
        // A null callback is allowed; the result is then dropped.
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    @Override
    protected void deliverError(Throwable error) {
        if (mCallback != null) {
            mCallback.onFailure(error);
        }
    }
}

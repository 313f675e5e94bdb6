/*
 * Signals a failed server response and can carry its response code and headers. Only the
 * constructor taking a message, code and header map stores them, copying the map into a new
 * HashMap. After any other constructor, getResponseCode returns 0 and getHeader returns null for
 * every name.
 */
package com.dorrevik.android.base.exception;

import java.util.HashMap;
import java.util.Map;

public class ServerException extends DALException {
    private static final long serialVersionUID = 1L;
    private Map<String, String> mHeaders;
    private int mResponseCode;

    public ServerException() {
        super();
    }

    public ServerException(String msg) {
        super(msg);
    }

    public ServerException(Throwable ex) {
        super(ex);
    }

    public ServerException(String msg, int responseCode, Map<String, String> responseHeaders) {
        super(msg);
        mHeaders = new HashMap<String, String>();
        this.mResponseCode = responseCode;
        this.mHeaders.putAll(responseHeaders);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getHeader(String fieldName) {
        if (mHeaders == null) {
            return null;
        } else {
            return mHeaders.get(fieldName);
        }
    }
}

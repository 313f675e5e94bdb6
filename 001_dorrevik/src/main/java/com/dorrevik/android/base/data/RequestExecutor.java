/*
 * Does the raw HTTP for every request. execute loops over attempts, each a single GET with its own
 * timeout, and decides from the failure whether to try again. fetch opens a fresh connection for
 * each attempt and turns any status outside 2xx into a ServerException carrying the first value of
 * each header. It reads the whole body into memory and always closes the stream and disconnects.
 */
package com.dorrevik.android.base.data;

import com.dorrevik.android.base.exception.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL with HTTP GET, retrying on IOException and 5xx answers as the retry policy
 * allows.
 */
final class RequestExecutor {
    private final String mUserAgent;

    RequestExecutor(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Returns the body of a 2xx answer. Throws ServerException (with code and headers) for any
     * other status, IOException when the connection fails.
     */
    byte[] execute(String url, DefaultRetryPolicy policy) throws IOException, ServerException {
        // Example with maxRetries 1: a 503 on attempt 0 leads to attempt 1, and a second 503 is
        // thrown; a 404 is thrown at once. The loop ends only by a return or a throw.
        int attempt = 0;
        while (true) {
            try {
                return fetch(url, policy.getTimeoutMs(attempt));
            } catch (ServerException e) {
                if (e.getResponseCode() < 500 || attempt >= policy.getMaxRetries()) {
                    throw e;
                }
            } catch (IOException e) {
                if (attempt >= policy.getMaxRetries()) {
                    throw e;
                }
            }
            attempt++;
        }
    }

    private byte[] fetch(String url, int timeoutMs) throws IOException, ServerException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Bypasses the HTTP response cache and leaves caching to the queue's Cache.
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", mUserAgent);
            int code = conn.getResponseCode();
            // Any status outside 200–299 that remains here, including 1xx and 3xx, becomes a
            // ServerException.
            if (code < 200 || code > 299) {
                Map<String, String> headers = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                    // the status line comes with a null key
                    if (e.getKey() != null && !e.getValue().isEmpty()) {
                        // Only the first value of a repeated header is kept.
                        headers.put(e.getKey(), e.getValue().get(0));
                    }
                }
                throw new ServerException("HTTP " + code + " " + conn.getResponseMessage(), code,
                        headers);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

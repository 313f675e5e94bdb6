/*
 * Key-value store of raw response bodies that a RequestQueue reads and writes around each fetch;
 * DiskBasedCache stores them in files.
 */
package com.dorrevik.android.base.data;

/**
 * Stores response bodies by key (the request URL). Implementations must be thread safe, because
 * all workers of a queue share its cache.
 */
public interface Cache {

    /**
     * Returns the stored bytes, or null when there is no entry for the key.
     */
    byte[] get(String key);

    /**
     * Request.run calls this only for a body that parsed and did not come from the cache.
     */
    void put(String key, byte[] data);
}

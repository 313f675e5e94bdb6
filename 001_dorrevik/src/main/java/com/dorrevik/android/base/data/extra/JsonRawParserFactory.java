/*
 * Holds one process-wide registry that maps data-type strings to JsonParser instances.
 * getInstance(List) creates the singleton lazily and adds parsers to it, and getParser looks one
 * up. Both lock on the class, so registration and lookup never interleave on the shared HashMap.
 */
package com.dorrevik.android.base.data.extra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered JSON parsers by data type. A single instance, shared by all requests.
 */
public class JsonRawParserFactory {
    /** Data type of the parser that ApiRequest uses. */
    public static final String DEFAULT_DATA_TYPE = "NO_CLZ";
    /**
     * Created lazily under the class lock by the no-argument getInstance.
     */
    private static JsonRawParserFactory sInstance;
    @SuppressWarnings("rawtypes")
    private final Map<String, JsonParser> mParsers = new HashMap<String, JsonParser>();

    private JsonRawParserFactory() {
    }

    /**
     * Registers the parsers, replacing any earlier one of the same data type.
     */
    @SuppressWarnings("rawtypes")
    public static synchronized JsonRawParserFactory getInstance(List<JsonParser> parsers) {
        // Calling the other static synchronized method here works because the class lock is
        // reentrant for the thread that already holds it.
        JsonRawParserFactory factory = getInstance();
        for (JsonParser parser : parsers) {
            // A later parser with the same data type overwrites the earlier entry, so the last one
            // registered wins.
            factory.mParsers.put(parser.getDataType(), parser);
        }
        return factory;
    }

    public static synchronized JsonRawParserFactory getInstance() {
        if (sInstance == null) {
            sInstance = new JsonRawParserFactory();
        }
        return sInstance;
    }

    /**
     * Returns the parser of the data type, or null when none is registered.
     */
    @SuppressWarnings("rawtypes")
    public JsonParser getParser(String dataType) {
        // Takes the same class monitor as the static getInstance methods, because the HashMap
        // itself does no locking.
        synchronized (JsonRawParserFactory.class) {
            return mParsers.get(dataType);
        }
    }
}

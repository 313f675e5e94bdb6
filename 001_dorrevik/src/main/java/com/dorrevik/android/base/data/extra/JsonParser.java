/*
 * Contract for JSON parsers: a data-type key used to register the parser, and conversion of a
 * JSONObject into T.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import org.json.JSONObject;

/**
 * Turns a JSON response into an object. getDataType names the parser in JsonRawParserFactory.
 */
public interface JsonParser<T> {

    String getDataType();

    T parseObject(JSONObject o) throws ParserException;
}

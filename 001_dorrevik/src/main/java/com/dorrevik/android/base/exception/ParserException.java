/*
 * Checked parse failure that carries only a message; it is a DALException thrown by
 * JsonParser.parseObject.
 */
package com.dorrevik.android.base.exception;

/**
 * Raised when a response body cannot be turned into the expected object.
 */
public class ParserException extends DALException {
    private static final long serialVersionUID = 1L;

    public ParserException(String msg) {
        super(msg);
    }
}

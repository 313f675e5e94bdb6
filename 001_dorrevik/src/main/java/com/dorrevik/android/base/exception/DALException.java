/*
 * Checked exception at the root of data-access failures; the three constructors pass a message, a
 * cause or nothing straight to Exception.
 */
package com.dorrevik.android.base.exception;

/**
 * Base of the errors raised by the data access layer (fetching and parsing).
 */
public class DALException extends Exception {
    private static final long serialVersionUID = 1L;

    public DALException() {
        super();
    }

    public DALException(String msg) {
        super(msg);
    }

    public DALException(Throwable ex) {
        super(ex);
    }
}

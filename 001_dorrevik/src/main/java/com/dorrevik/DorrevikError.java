/*
 * Immutable pair of a numeric code and a message, handed to the login, payment and member-centre
 * error callbacks of CallbackListener.
 */
package com.dorrevik;

public class DorrevikError {
    private int mErrorCode;
    private String mErrorMessage;

    public DorrevikError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getMErrorCode() {
        return mErrorCode;
    }

    public String getMErrorMessage() {
        return mErrorMessage;
    }
}

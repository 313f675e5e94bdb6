/*
 * Base answer type with public error fields; list answers override isList and getList, while this
 * base reports that it is not a list and returns null.
 */
package com.dorrevik.to;

import java.util.List;

/**
 * Base of every parsed answer. An error answer is a bare ResTO whose errorCode is above 0 or
 * whose errorMsg is set.
 */
public class ResTO {
    public int errorCode;
    public String errorMsg;

    /**
     * True for the list answers, which hand their entries out through getList.
     */
    public boolean isList() {
        return false;
    }

    public List<ResTO> getList() {
        return null;
    }
}

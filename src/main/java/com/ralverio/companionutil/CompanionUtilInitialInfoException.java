/*
 * Signals that the initial info was refused, carrying a numeric error code beside the message; the
 * code is fixed at construction.
 */
package com.ralverio.companionutil;

/**
 * The initial info is refused (1
 */
public class CompanionUtilInitialInfoException extends CompanionUtilException {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public CompanionUtilInitialInfoException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

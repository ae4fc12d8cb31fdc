package com.ralverio.companionutil;

import java.io.IOException;

/**
 * An account server answered with an HTTP error status; the error number is the one its answer names.
 */
public class CompanionUtilHttpResponseException extends IOException {
    private final int mStatusCode;
    private final int mErrorCode;

    public CompanionUtilHttpResponseException(int statusCode, int errorCode) {
        super("HTTP status " + statusCode + ", error " + errorCode);
        mStatusCode = statusCode;
        mErrorCode = errorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

/*
 * An unchecked exception that carries a numeric error code, read back through getErrorCode,
 * alongside its message.
 */
package com.ralverio.companionutil;

/**
 * A batch discovery cannot start (1
 */
public class CompanionUtilDiscoveryException extends CompanionUtilException {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public CompanionUtilDiscoveryException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

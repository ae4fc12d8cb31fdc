package com.ralverio.companionutil;

/**
 * Thrown by CompanionUtilManager when it is used in a wrong state, for example before the
 * session service is bound.
 */
public class CompanionUtilException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CompanionUtilException(String message) {
        super(message);
    }
}

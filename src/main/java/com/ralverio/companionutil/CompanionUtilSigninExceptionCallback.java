package com.ralverio.companionutil;

/**
 * Told of an exception that stopped a sign-in before it started.
 */
public interface CompanionUtilSigninExceptionCallback {
    void callbackCall(Exception exception);
}

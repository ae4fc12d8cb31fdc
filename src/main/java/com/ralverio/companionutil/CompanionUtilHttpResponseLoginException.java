package com.ralverio.companionutil;

/**
 * An account server refused the access token (HTTP 401): the user must sign in again.
 */
public class CompanionUtilHttpResponseLoginException extends CompanionUtilHttpResponseException {
    public CompanionUtilHttpResponseLoginException(int statusCode, int errorCode) {
        super(statusCode, errorCode);
    }
}

package com.ralverio.companionutil;

/**
 * A web API answered something the library cannot use.
 */
public class CompanionUtilWebApiException extends Exception {
    public CompanionUtilWebApiException(String message) {
        super(message);
    }
}

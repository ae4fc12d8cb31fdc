package com.ralverio.companionutil;

/**
 * The sign-in on this device does not support the capability version that an operation needs.
 */
public class CompanionUtilCoordinationAppUnsupportedException extends Exception {
    public CompanionUtilCoordinationAppUnsupportedException(String message) {
        super(message);
    }
}

package com.ralverio.companionutil;

/**
 * A permission that the sign-in needs has not been granted.
 */
public class CompanionUtilInsufficientPermissionException extends Exception {
    public CompanionUtilInsufficientPermissionException(String permission) {
        super(permission);
    }
}

package com.ralverio.companionutil;

/**
 * Thrown by the account getters of CompanionUtilManager while no access token is held.
 */
public class CompanionUtilNotSigninException extends CompanionUtilException {
    private static final long serialVersionUID = 1L;

    public CompanionUtilNotSigninException(String message) {
        super(message);
    }
}

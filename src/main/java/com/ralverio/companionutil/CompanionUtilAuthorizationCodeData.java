package com.ralverio.companionutil;

/**
 * The result of an authorize request, returned by CompanionUtilManager.getResult: the
 * authorization code for the scope.
 */
public class CompanionUtilAuthorizationCodeData extends CompanionUtilResultData {
    private static final long serialVersionUID = 1L;

    private String mAuthorizationCode;

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }
}

package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * The result of an authorize request, returned by CompanionUtilManager.getResult: the authorization code for the scope.
 * Error -1 is success, 0 cancel, other values are CompanionUtilResult codes (100: no result).
 */
public class CompanionUtilAuthorizationCodeData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mError;
    private int mDetailError;
    private String mAuthorizationCode;

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }

    public int getDetailError() {
        return mDetailError;
    }

    public void setDetailError(int detailError) {
        mDetailError = detailError;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }
}

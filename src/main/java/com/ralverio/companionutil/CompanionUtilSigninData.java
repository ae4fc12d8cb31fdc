package com.ralverio.companionutil;

/**
 * The result of a sign-in request, returned by CompanionUtilManager.getResult.
 */
public class CompanionUtilSigninData extends CompanionUtilResultData {
    private static final long serialVersionUID = 1L;

    private int mPsnError;

    /**
     * The account server's error, packed as CompanionUtilSceServerError does (0 when none).
     */
    public int getPsnError() {
        return mPsnError;
    }

    public void setPsnError(int psnError) {
        mPsnError = psnError;
    }
}

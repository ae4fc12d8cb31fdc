package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * The result of a sign-in request, returned by CompanionUtilManager.getResult.
 * Error -1 is success, 0 cancel, other values are CompanionUtilResult codes (100: no result).
 */
public class CompanionUtilSigninData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mError;
    private int mDetailError;
    private int mPsnError;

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

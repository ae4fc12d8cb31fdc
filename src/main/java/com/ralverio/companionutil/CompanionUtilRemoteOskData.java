package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * The result of the remote on-screen keyboard screen, returned by CompanionUtilManager.getResult.
 * Error -1 is success, 0 cancel, other values are CompanionUtilResult codes (100: no result).
 */
public class CompanionUtilRemoteOskData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mError;
    private int mDetailError;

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
}

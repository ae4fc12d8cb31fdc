package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * The error and its detail that every result of CompanionUtilManager.getResult carries:
 * -1 is success, 0 cancel, other values are CompanionUtilResult codes (100: no result came back).
 */
public abstract class CompanionUtilResultData implements Serializable {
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

package com.ralverio.companionutil;

/**
 * The console's screen status and whether its comment viewer is on air, as its status packets
 * report them.
 */
class CompanionUtilStoreScreenStatus {
    private static final CompanionUtilStoreScreenStatus INSTANCE = new CompanionUtilStoreScreenStatus();

    private int mStatus;
    private boolean mCommentViewerOnAir;

    static CompanionUtilStoreScreenStatus getInstance() {
        return INSTANCE;
    }

    synchronized void clear() {
        mStatus = 0;
        mCommentViewerOnAir = false;
    }

    synchronized void setStatus(int status) {
        mStatus = status;
    }

    synchronized boolean isCommentViewerOnAir() {
        return mCommentViewerOnAir;
    }

    synchronized void setCommentViewerOnAir(boolean onAir) {
        mCommentViewerOnAir = onAir;
    }
}

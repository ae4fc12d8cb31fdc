package com.ralverio.companionutil;

/**
 * The power-off request that the manager hands to the session service: the delay of the standby
 * request and the listener that hears when it is done.
 */
class CompanionUtilServiceCommandStandby {
    private final ICompanionUtilManagerOnCallbackListener mListener;
    private final long mDelay;

    CompanionUtilServiceCommandStandby(ICompanionUtilManagerOnCallbackListener listener, long delay) {
        mListener = listener;
        mDelay = delay;
    }

    long getDelay() {
        return mDelay;
    }

    /**
     * A null listener hears nothing.
     */
    void deliver(int resultCode) {
        if (mListener != null) {
            new CompanionUtilCallbackDeliver(mListener).deliver(resultCode);
        }
    }
}

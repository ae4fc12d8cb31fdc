/*
 * Wraps one listener so that results reach it on the main looper, whichever thread calls deliver.
 */
package com.ralverio.companionutil;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a result code to a listener on the main thread.
 */
class CompanionUtilCallbackDeliver {
    private final ICompanionUtilManagerOnCallbackListener mListener;

    CompanionUtilCallbackDeliver(ICompanionUtilManagerOnCallbackListener listener) {
        mListener = listener;
    }

    void deliver(final int resultCode) {
        // Because the result is posted, the listener runs later even when deliver is called on the
        // main thread, never inside deliver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.resultCallback(Integer.valueOf(resultCode));
            }
        });
    }
}

package com.ralverio.companionutil.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.draratro.snei.np.android.sso.client.internal.delegate.AbstractDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;
import com.ralverio.companionutil.CompanionUtilNpConfig;

/**
 * Watches the account of the sign-on library and tells the callback of its events on the main thread. An
 * ACCOUNT_CHANGED event carries the digest of the account now signed in under "pl1".
 */
public class CompanionUtilNpAccountManager {
    public enum EventType {
        INSTANCE_INVALIDATED,
        ACCOUNT_SIGNED_OUT,
        ACCOUNT_CHANGED,
        ACCOUNT_REMOVED,
    }

    private final ICompanionUtilNpAccountManagerCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSignedInDigest;

    private final DelegateListener mListener = new DelegateListener() {
        @Override
        public void onStateChanged(AbstractDelegate delegate, DelegateStateId stateId) {
            final Bundle eventData = new Bundle();
            final EventType eventType;
            switch (stateId) {
                case SignedIn:
                    String digest = delegate.getCurrentUser();
                    String before = mSignedInDigest;
                    mSignedInDigest = digest;
                    if (before == null || before.equals(digest)) {
                        return;
                    }
                    eventData.putString("pl1", digest);
                    eventType = EventType.ACCOUNT_CHANGED;
                    break;
                case SignedOut:
                    mSignedInDigest = null;
                    eventType = EventType.ACCOUNT_SIGNED_OUT;
                    break;
                case Invalidated:
                    eventType = EventType.INSTANCE_INVALIDATED;
                    break;
                default:
                    return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.handleEvent(eventType, eventData);
                }
            });
        }
    };

    /**
     * Chooses the environment of the account servers by the server number of the initial info.
     */
    public static void setConfigAttribute(Context context, int server) {
        CompanionUtilNpConfig.setServer(server);
    }

    public CompanionUtilNpAccountManager(Context context, ICompanionUtilNpAccountManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts watching. The library tells its events as they happen, so there is nothing to wait for.
     */
    public void initialize(int timeSec) {
        CompanionUtilOAuthClient.INSTANCE.addListener(mListener);
    }

    public void terminate() {
        CompanionUtilOAuthClient.INSTANCE.removeListener(mListener);
    }

    public void changeSsoType(int ssoType) {
        CompanionUtilOAuthClient.INSTANCE.changeSsoTypes(ssoType);
    }
}

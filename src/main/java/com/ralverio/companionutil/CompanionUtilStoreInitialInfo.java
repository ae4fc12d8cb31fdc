/*
 * Holds the shared initial info, the scopes asked for so far and the custom authorization
 * parameters. Every method is synchronized on the single instance, so readers never see a
 * half-applied clear. While no initial info is set, the getters fall back to 0 or null, and clear
 * returns the store to that state.
 */
package com.ralverio.companionutil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The process-wide initial info (set once per bound session), the scopes asked for so far and the
 * custom authorization parameters.
 */
class CompanionUtilStoreInitialInfo {
    private static final CompanionUtilStoreInitialInfo INSTANCE = new CompanionUtilStoreInitialInfo();

    /**
     * Null until setInitialInfo; the getters below return 0 or null until then.
     */
    private CompanionUtilInitialInfo mInitialInfo;
    /**
     * A LinkedHashSet drops duplicate scopes and keeps the order they were first added.
     */
    private final Set<String> mAuthorizationScopes = new LinkedHashSet<String>();
    private CompanionUtilAuthorizationCustomParams mCustomParams;

    static CompanionUtilStoreInitialInfo getInstance() {
        return INSTANCE;
    }

    synchronized void clear() {
        mInitialInfo = null;
        mAuthorizationScopes.clear();
        mCustomParams = null;
    }

    synchronized boolean hasInitialData() {
        return mInitialInfo != null;
    }

    /**
     * Authorization needs the client id and secret of the initial info.
     */
    synchronized boolean hasAuthorizationData() {
        // A client id or secret that is null or empty both count as missing.
        return mInitialInfo != null && !isEmpty(mInitialInfo.getClientId()) && !isEmpty(mInitialInfo.getClientSecret());
    }

    synchronized void setInitialInfo(CompanionUtilInitialInfo initialInfo) {
        mInitialInfo = initialInfo;
    }

    synchronized int getServer() {
        return mInitialInfo != null ? mInitialInfo.getServer() : 0;
    }

    synchronized String getClientId() {
        return mInitialInfo != null ? mInitialInfo.getClientId() : null;
    }

    synchronized String getClientSecret() {
        return mInitialInfo != null ? mInitialInfo.getClientSecret() : null;
    }

    synchronized void addAuthorizationScope(String scope) {
        mAuthorizationScopes.add(scope);
    }

    /**
     * The scopes asked for so far, as one space-separated scope string.
     */
    synchronized String getAuthorizationScope() {
        // Adding "a", then "b", then "a" again gives "a b".
        return android.text.TextUtils.join(" ", mAuthorizationScopes);
    }

    synchronized android.os.Bundle getCustomParams() {
        // Converted through toBundle on each call; null when no custom params were set.
        return mCustomParams != null ? mCustomParams.toBundle() : null;
    }

    synchronized void setCustomParams(CompanionUtilAuthorizationCustomParams customParams) {
        mCustomParams = customParams;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

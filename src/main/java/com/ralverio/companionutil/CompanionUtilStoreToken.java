/*
 * Holds one shared token reference in a volatile field. Readers copy it to a local before testing
 * it, so a setToken or clear on another thread between the null check and the field read cannot
 * cause a NullPointerException.
 */
package com.ralverio.companionutil;

import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

/**
 * The signed-in account's token (access token, id token and digest), shared by the manager, the
 * service and the sign-in screens.
 */
final class CompanionUtilStoreToken {
    private static final CompanionUtilStoreToken INSTANCE = new CompanionUtilStoreToken();
    private volatile CompanionUtilOAuthToken token;

    static CompanionUtilStoreToken getInstance() {
        return INSTANCE;
    }

    void setToken(CompanionUtilOAuthToken token) {
        this.token = token;
    }

    CompanionUtilOAuthToken getToken() {
        return token;
    }

    /**
     * True only when a token is set and it carries an access token; an id token alone does not
     * count.
     */
    boolean hasAccessToken() {
        CompanionUtilOAuthToken current = token;
        return current != null && current.accessToken != null;
    }

    String getAccessToken() {
        CompanionUtilOAuthToken current = token;
        return current != null ? current.accessToken : null;
    }

    String getIdToken() {
        CompanionUtilOAuthToken current = token;
        return current != null ? current.idToken : null;
    }

    void clear() {
        token = null;
    }
}

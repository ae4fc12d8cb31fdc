// Stand-in for the sign-on library (an outside SDK): the client that asks for tokens.
package com.draratro.snei.np.android.sso.share.oauth.common;

import android.text.TextUtils;

public class OAuthClientInfo {
    public final String clientId;
    public final String clientSecret;
    public final String scope;
    public final String redirectUri;

    public OAuthClientInfo(String clientId, String clientSecret, String scope, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scope = scope;
        this.redirectUri = redirectUri;
    }

    /** Enough to exchange a code or a refresh token for tokens. */
    public boolean isValid() {
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret) && !TextUtils.isEmpty(redirectUri);
    }

    /** Enough to ask for an authorization code. */
    public boolean isValidForAuthorize() {
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(scope) && !TextUtils.isEmpty(redirectUri);
    }
}

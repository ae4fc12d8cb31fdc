// Stand-in for the sign-on library (an outside SDK): the tokens that the token service issued.
package com.draratro.snei.np.android.sso.share.oauth.common;

public class OAuthToken {
    public String accessToken;
    public String refreshToken;
    public String idToken;
    public String tokenType;
    /** When the access token expires, in milliseconds since the epoch. */
    public long expiresAbsolute;
}

// Stand-in for the sign-on library (an outside SDK): what the check of an access token tells.
package com.draratro.snei.np.android.sso.share.oauth.versa;

public class VersaCheckTokenData {
    /** The account's online id. */
    public String name;
    /** A SHA-256 digest (hex) of the account id, which names the account without showing it. */
    public String digest;
}

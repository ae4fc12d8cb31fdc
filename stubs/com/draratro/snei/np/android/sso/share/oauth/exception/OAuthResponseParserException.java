// Stand-in for the sign-on library (an outside SDK): a redirect URI that cannot be read.
package com.draratro.snei.np.android.sso.share.oauth.exception;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

public class OAuthResponseParserException extends NpamException {
    public OAuthResponseParserException(Throwable cause) {
        super(CommonReasonCode.makeReasonCode(CommonReasonCode.VERSA_PROTOCOL, 1), "unreadable response", cause);
    }
}

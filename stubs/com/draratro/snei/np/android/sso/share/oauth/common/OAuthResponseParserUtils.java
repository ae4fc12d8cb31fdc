// Stand-in for the sign-on library (an outside SDK): turns the URI that ended the browser screen into its error.
package com.draratro.snei.np.android.sso.share.oauth.common;

import android.net.Uri;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.oauth.exception.AccountWebAppException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaServerException;

public final class OAuthResponseParserUtils {
    private OAuthResponseParserUtils() {
    }

    public static OAuthResponseParser newParser(Uri uri) {
        return new OAuthResponseParser(uri);
    }

    /**
     * Throws the error that the URI carries: a page command (sneiprls://error?code=N, or sneiprls://close, which is
     * the user's cancel) as AccountWebAppException, a redirect with error and error_code as VersaServerException.
     */
    public static void verifyFromAccountWebApp(OAuthResponseParser parser, int httpStatus) throws NpamException {
        Uri uri = parser.getUri();
        if ("sneiprls".equals(uri.getScheme())) {
            String code = "error".equals(uri.getAuthority()) ? uri.getQueryParameter("code") : null;
            throw new AccountWebAppException(code == null ? CommonReasonCode.CANCEL : Integer.parseInt(code));
        }
        if (parser.getParameter("error") != null) {
            String code = parser.getParameter("error_code");
            throw new VersaServerException(httpStatus, code == null ? 0 : Integer.parseInt(code));
        }
    }
}

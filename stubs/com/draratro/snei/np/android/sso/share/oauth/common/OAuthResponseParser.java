// Stand-in for the sign-on library (an outside SDK): reads the URI that ended the browser screen.
package com.draratro.snei.np.android.sso.share.oauth.common;

import android.net.Uri;

import com.draratro.snei.np.android.sso.share.oauth.exception.OAuthResponseParserException;

public class OAuthResponseParser {
    private final Uri uri;

    OAuthResponseParser(Uri uri) {
        this.uri = uri;
    }

    Uri getUri() {
        return uri;
    }

    public String getCode() throws OAuthResponseParserException {
        return getParameter("code");
    }

    String getParameter(String name) throws OAuthResponseParserException {
        try {
            return uri.getQueryParameter(name);
        } catch (RuntimeException e) {
            throw new OAuthResponseParserException(e);
        }
    }
}

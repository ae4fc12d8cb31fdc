// Stand-in for the sign-on library (an outside SDK): the ways of signing in. The stand-in has only the web browser.
package com.draratro.snei.np.android.sso.client;

public enum SsoType {
    WEB_BROWSER
}

// Stand-in for the sign-on library (an outside SDK): the socket factory for a host. The stand-in trusts the
// system's certificates for every host.
package com.draratro.snei.np.android.sso.client.internal.ssl;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryProvider {
    private static final SslSocketFactoryProvider INSTANCE = new SslSocketFactoryProvider();

    public static SslSocketFactoryProvider getInstance() {
        return INSTANCE;
    }

    public SSLSocketFactory getSSLSocketFactory(String host) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}

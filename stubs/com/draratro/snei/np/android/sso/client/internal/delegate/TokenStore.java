// Stand-in for the sign-on library (an outside SDK): the refresh tokens it keeps, per service URL, user, client,
// redirect URI and login entrance, in the app's private preferences.
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
    private final SharedPreferences preferences;

    TokenStore(Context context) {
        preferences = context.getSharedPreferences("sso_token_store", Context.MODE_PRIVATE);
    }

    /** The user whose refresh token was stored last for the service. */
    public String findUser(String url) {
        return preferences.getString("user|" + url, null);
    }

    public String getRefreshToken(String url, String user, String clientId, String redirectUri, String loginEntranceId) {
        return preferences.getString(String.join("|", "token", url, user, clientId, redirectUri, loginEntranceId), null);
    }

    public void putRefreshToken(String url, String user, String clientId, String redirectUri, String loginEntranceId,
            String refreshToken) {
        preferences.edit().putString("user|" + url, user)
                .putString(String.join("|", "token", url, user, clientId, redirectUri, loginEntranceId), refreshToken)
                .commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}

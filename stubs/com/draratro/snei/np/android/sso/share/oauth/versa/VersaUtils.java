// Stand-in for the sign-on library (an outside SDK): builds the URIs of the browser screen and asks the token
// service (over HTTP, at the service URL that the library was set up with) for tokens and their check.
package com.draratro.snei.np.android.sso.share.oauth.versa;

import android.net.Uri;
import android.util.Base64;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthClientInfo;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthToken;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamReasonCodeException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaProtocolException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class VersaUtils {
    private VersaUtils() {
    }

    public static Uri getRootUri(String url) {
        Uri uri = Uri.parse(url);
        return new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).build();
    }

    public static Uri createAuthorizationUri(String url, String responseType, OAuthClientInfo info,
            VersaOAuthClientOption option, String state) {
        return authorization(url, responseType, info, option, state).build();
    }

    /** The authorization page that asks for the password even when the browser remembers a user. */
    public static Uri createAuthorizationPromptUri(String url, String responseType, OAuthClientInfo info,
            VersaOAuthClientOption option, String state) {
        return authorization(url, responseType, info, option, state).appendQueryParameter("prompt", "login").build();
    }

    public static Uri createSignInAsAnotherUserUri(String url, String appId, String responseType, OAuthClientInfo info,
            VersaOAuthClientOption option, String state) {
        return authorization(url, responseType, info, option, state).appendQueryParameter("prompt", "login")
                .appendQueryParameter("app_id", appId).build();
    }

    public static Uri createSignOutUri(String url, OAuthClientInfo info, VersaOAuthClientOption option, String state) {
        return Uri.parse(url).buildUpon().appendEncodedPath("oauth/signout").appendQueryParameter("client_id", info.clientId)
                .appendQueryParameter("duid", option.duid).appendQueryParameter("state", state).build();
    }

    private static Uri.Builder authorization(String url, String responseType, OAuthClientInfo info,
            VersaOAuthClientOption option, String state) {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendEncodedPath("oauth/authorize")
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("client_id", info.clientId)
                .appendQueryParameter("redirect_uri", info.redirectUri)
                .appendQueryParameter("scope", info.scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("service_entity", "urn:service-entity:" + option.serviceEntity)
                .appendQueryParameter("duid", option.duid);
        if (option.queryExtras != null) {
            for (String key : option.queryExtras.keySet()) {
                builder.appendQueryParameter(key, String.valueOf(option.queryExtras.get(key)));
            }
        }
        return builder;
    }

    public static OAuthToken retrieveTokenByRefreshToken(String url, OAuthClientInfo info, VersaOAuthClientOption option,
            String refreshToken, SSLSocketFactory sslSocketFactory) throws NpamException {
        return token(post(url, "oauth/token", info, "grant_type=refresh_token&refresh_token=" + encode(refreshToken),
                sslSocketFactory));
    }

    public static OAuthToken retrieveTokenByGrantCode(String url, OAuthClientInfo info, VersaOAuthClientOption option,
            String grantCode, SSLSocketFactory sslSocketFactory) throws NpamException {
        return token(post(url, "oauth/token", info, "grant_type=authorization_code&code=" + encode(grantCode)
                + "&redirect_uri=" + encode(info.redirectUri), sslSocketFactory));
    }

    public static VersaCheckTokenData verifyAccessToken(String url, OAuthClientInfo info, String accessToken)
            throws NoSuchAlgorithmException, NpamException {
        JSONObject json = post(url, "oauth/check", info, "token=" + encode(accessToken), null);
        VersaCheckTokenData data = new VersaCheckTokenData();
        data.name = json.optString("online_id");
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(json.optString("user_id").getBytes(StandardCharsets.UTF_8))) {
            digest.append(String.format("%02x", b));
        }
        data.digest = digest.toString();
        return data;
    }

    private static OAuthToken token(JSONObject json) {
        OAuthToken token = new OAuthToken();
        token.accessToken = json.optString("access_token");
        token.refreshToken = json.optString("refresh_token");
        token.idToken = json.optString("id_token", null);
        token.tokenType = json.optString("token_type");
        token.expiresAbsolute = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
        return token;
    }

    /** POSTs the form with the client's credentials; answers the JSON of a 200, or throws the service's error. */
    private static JSONObject post(String url, String path, OAuthClientInfo info, String form,
            SSLSocketFactory sslSocketFactory) throws NpamException {
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    Uri.parse(url).buildUpon().appendEncodedPath(path).build().toString()).openConnection();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (info.clientId + ":" + info.clientSecret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            JSONObject json;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            if (status != 200) {
                throw new VersaServerException(status, json.optInt("error_code"));
            }
            return json;
        } catch (JSONException e) {
            throw new VersaProtocolException(status, 1, e);
        } catch (IOException e) {
            throw new NpamReasonCodeException(CommonReasonCode.NETWORK, e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}

/*
 * Fetches the account behind an access token from the account server chosen at construction.
 * getAccount builds the /account/me URL and reads two fields from the JSON that get returns. get,
 * which CompanionUtilBaseUrlClient also calls, sends the bearer token, reads the body from the
 * input or error stream, parses it as JSON, and turns any non-200 status into an exception
 * carrying the body's error_code.
 */
package com.ralverio.companionutil.web;

import com.ralverio.companionutil.CompanionUtilHttpResponseException;
import com.ralverio.companionutil.CompanionUtilHttpResponseLoginException;
import com.ralverio.companionutil.CompanionUtilNpConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the account server of an environment for the account that an access token belongs to.
 */
public class CompanionUtilAccountClient {
    private static final int TIMEOUT = 30000;

    private final String mServerUrl;

    public CompanionUtilAccountClient(String npName) {
        mServerUrl = CompanionUtilNpConfig.getServerUrl(npName);
    }

    /**
     * @throws CompanionUtilHttpResponseLoginException the server refused the token (expired or unknown)
     * @throws CompanionUtilHttpResponseException the server answered another error
     */
    public CompanionUtilAccount getAccount(String accessToken) throws IOException {
        JSONObject json = get(mServerUrl + "/account/me", accessToken);
        CompanionUtilAccount account = new CompanionUtilAccount();
        // optString with a null fallback leaves a field null when its key is missing.
        account.mAccountId = json.optString("accountId", null);
        account.mOnlineId = json.optString("onlineId", null);
        return account;
    }

    /**
     * GETs the URL with the access token as bearer credential and answers the JSON of a 200 answer.
     */
    static JSONObject get(String url, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Bodies of statuses 400 and up come from the error stream, which may be null; the loop's
        // null check covers that.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject json;
        try {
            json = new JSONObject(body.toString("UTF-8"));
        } catch (JSONException e) {
            // An unparsable body is fatal only on 200; for other statuses the empty object lets
            // the exception below still be thrown, with error_code 0.
            if (status == HttpURLConnection.HTTP_OK) {
                throw new IOException("unreadable answer from " + url, e);
            }
            json = new JSONObject();
        }
        // For example, an expired token answered with 401 gives
        // CompanionUtilHttpResponseLoginException(401, code); any other non-200, including 204 or
        // 3xx, gives the general exception.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new CompanionUtilHttpResponseLoginException(status, json.optInt("error_code"));
        } else if (status != HttpURLConnection.HTTP_OK) {
            throw new CompanionUtilHttpResponseException(status, json.optInt("error_code"));
        }
        return json;
    }
}

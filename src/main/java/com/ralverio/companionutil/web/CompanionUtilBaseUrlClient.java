package com.ralverio.companionutil.web;

import com.ralverio.companionutil.CompanionUtilHttpResponseException;
import com.ralverio.companionutil.CompanionUtilNpConfig;
import com.ralverio.companionutil.CompanionUtilWebApiException;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks the directory of an environment for the base URL of a web API service.
 */
public class CompanionUtilBaseUrlClient {
    private final String mServerUrl;

    public CompanionUtilBaseUrlClient(String npName) {
        mServerUrl = CompanionUtilNpConfig.getServerUrl(npName);
    }

    /**
     * @return the base URL, or null when the directory knows no such service
     * @throws CompanionUtilWebApiException the directory's answer holds no URL
     * @throws IOException no answer, or an HTTP error (CompanionUtilHttpResponseException)
     */
    public CompanionUtilBaseUrl getBaseUrl(String accessToken, String serviceName) throws CompanionUtilWebApiException, IOException {
        JSONObject json;
        try {
            json = CompanionUtilAccountClient.get(mServerUrl + "/baseurl/" + URLEncoder.encode(serviceName, "UTF-8"), accessToken);
        } catch (CompanionUtilHttpResponseException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            throw e;
        }
        String url = json.optString("url", null);
        if (url == null) {
            throw new CompanionUtilWebApiException("no base URL for " + serviceName);
        }
        CompanionUtilBaseUrl baseUrl = new CompanionUtilBaseUrl();
        baseUrl.url = url;
        return baseUrl;
    }
}

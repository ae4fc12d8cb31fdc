package com.ralverio.companionutil.web;

/**
 * The tokens of a sign-in.
 */
public class CompanionUtilOAuthToken {
    public String accessToken;
    public String idToken;
    /** When the access token expires, in milliseconds since the epoch. */
    public long expirationDate;
    /** Names the signed-in account without showing it. */
    public String digest;
}

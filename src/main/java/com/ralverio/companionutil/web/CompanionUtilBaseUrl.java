package com.ralverio.companionutil.web;

/**
 * The base URL of a web API service.
 */
public class CompanionUtilBaseUrl {
    public String url;
}

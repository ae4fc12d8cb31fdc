package com.calranor.webview;

/**
 * The web view plug-in's state that CustomTabsActivity feeds: the URL of the last custom tabs
 * completion redirect, read by the engine's scripts.
 */
public class CWebViewPlugin
{
    public static String mCustomTabsCompletionUrl;
}

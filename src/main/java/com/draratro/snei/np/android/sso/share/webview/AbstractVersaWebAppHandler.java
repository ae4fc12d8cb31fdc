/*
 * Decides how a WebView treats each URL it is about to load during a sign-in flow.
 * dispatchShouldOverrideUrlLoading parses the URL and hands any URI that fails onValidateUri to
 * the subclass's onOutboundUri; accepted URIs go to onHandleUri. That method sends redirect URIs
 * to onRedirect, runs "sneiprls" URIs as internal commands (open external URL, error, close) and
 * turns one account-creation navigation into an external-browser URL. A URI is accepted if it
 * matches the redirect URI, uses the sneiprls scheme, or is https with an authority matching a
 * fixed set of host patterns. Subclasses implement the four abstract callbacks; start and redirect
 * URIs are fixed at construction.
 */
package com.draratro.snei.np.android.sso.share.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.util.NpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AbstractVersaWebAppHandler {

    private static final String logTag = AbstractVersaWebAppHandler.class.getSimpleName();

    /**
     * May be null, in which case no URI counts as a redirect.
     */
    private final Uri redirectUri;

    /**
     * Read only to extract the service entity for the account-creation URL.
     */
    private final Uri startUri;

    private interface UriPredicate {

        boolean matches(final Uri uri);
    }

    /**
     * Accepts only https URIs whose whole authority matches one pattern; the group ([^/?#.]+\.)*
     * allows zero or more extra labels between the prefix and the domain. The authority includes
     * any port or user info, so "host:443" or "user@host" fails the anchored patterns.
     */
    private static final UriPredicate authHostPredicate =
            new UriPredicate() {

                private final List<Pattern> patterns   = new ArrayList<Pattern>();

                {
                    this.patterns.add(Pattern.compile("^auth\\.api\\.([^/?#.]+\\.)*sonyentertainmentnetwork\\.com$"));
                    this.patterns.add(Pattern.compile("^auth\\.api\\.([^/?#.]+\\.)*playstation\\.com$"));
                    this.patterns.add(Pattern.compile("^auth\\.api\\.([^/?#.]+\\.)*playstationnetwork\\.com$"));

                    this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*sonyentertainmentnetwork\\.com$"));
                    this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*playstation\\.com$"));
                    this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*playstationnetwork\\.com$"));

                    this.patterns.add(Pattern.compile("^id\\.([^/?#.]+\\.)*sonyentertainmentnetwork\\.com$"));
                    this.patterns.add(Pattern.compile("^id\\.([^/?#.]+\\.)*playstation\\.com$"));
                    this.patterns.add(Pattern.compile("^id\\.([^/?#.]+\\.)*playstationnetwork\\.com$"));

                    // This last host is matched exactly, with no extra labels allowed.
                    this.patterns.add(Pattern.compile("^cert\\.vno\\.co\\.kr$"));
                }

                @Override
                public boolean matches(final Uri uri) {
                    boolean isMatch = false;
                    if (uri != null) {
                        if ("https".equals(uri.getScheme())) {
                            final String authority = uri.getAuthority();
                            if (!TextUtils.isEmpty(authority)) {
                                for (final Pattern pattern : this.patterns) {
                                    if (pattern.matcher(authority).matches()) {
                                        isMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return isMatch;
                }
            };

    private static final CreateAccountUriMatcher createAccountMatcher = new CreateAccountUriMatcher();

    /**
     * The scheme check is an exact, case-sensitive equals, so "SNEIPRLS:" URIs do not match.
     */
    private static UriPredicate sneiprlsPredicate = new UriPredicate() {

                @Override
                public boolean matches(final Uri uri) {
                    boolean isMatch = false;
                    if (uri != null) {
                        if ("sneiprls".equals(uri.getScheme())) {
                            isMatch = true;
                        }
                    }
                    return isMatch;
                }
            };

    public AbstractVersaWebAppHandler(final Uri startUri, final Uri redirectUri) {
        this.startUri = startUri;
        this.redirectUri = redirectUri;
    }

    /**
     * A null or empty url is rejected before parsing.
     */
    public boolean validateUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            NpLog.debug(AbstractVersaWebAppHandler.logTag, "url is null or empty.");
            return false;
        } else {
            return onValidateUri(Uri.parse(url));
        }
    }

    public boolean dispatchShouldOverrideUrlLoading(final WebView webView, final String url) {
        if (webView == null) {
            NpLog.debug(AbstractVersaWebAppHandler.logTag, "WebView is null.");
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            NpLog.debug(AbstractVersaWebAppHandler.logTag, "url is null or empty.");
            return false;
        }

        final Uri uri = Uri.parse(url);

        // handles outbound uri
        if (!onValidateUri(uri)) {
            final boolean handled = onOutboundUri(webView, uri);
            NpLog.trace(AbstractVersaWebAppHandler.logTag, "handled=%b, outboundUri=%s", handled, uri);
            return handled;
        }

        // Accepted URIs that onHandleUri does not recognise, such as plain auth-host pages, yield
        // false here.
        final boolean handled = onHandleUri(webView, uri);
        NpLog.trace(AbstractVersaWebAppHandler.logTag, "handled=%b, inboundUri=%s", handled, uri);
        return handled;
    }

    /**
     * Auth-host URIs pass this check but are not acted on by onHandleUri.
     */
    protected boolean onValidateUri(final Uri uri) {
        if (isRedirectUri(uri)) {
            return true;
        } else if (isSneiprlsUri(uri)) {
            return true;
        } else if (AbstractVersaWebAppHandler.authHostPredicate.matches(uri)) {
            return true;
        } else {
            return false;
        }
    }

    protected abstract void onRedirect(final WebView webView, final Uri uri);

    protected abstract boolean onOutboundUri(final WebView webView, final Uri uri);

    protected abstract void onError(final WebView webView, final Uri uri, final int reason);

    protected abstract void onExternalBrowserUri(final WebView webView, final Uri uri);

    /**
     * Any sneiprls URI returns true even when handleInternalUri finds no known command, so such
     * URIs are always consumed.
     */
    protected boolean onHandleUri(final WebView webView, final Uri uri) {
        if (isRedirectUri(uri)) {
            onRedirect(webView, uri);
            return true;
        } else if (isSneiprlsUri(uri)) {
            handleInternalUri(webView, uri);
            return true;
        } else if (isCreateAccountUri(webView, uri)) {
            handleCreateKoreaAccountUri(webView, uri);
            return true;
        } else {
            // we don't know how to handle the other case.
            return false;
        }
    }

    /**
     * Keeps the scheme and authority of the incoming URI, replaces its path and drops its query.
     * Locale.KOREA.toString() gives "ko_KR", so the query becomes
     * request_locale=ko_KR&service-entity=<value from getServiceEntity>.
     */
    protected void handleCreateKoreaAccountUri(final WebView webView, final Uri uri) {
        final Uri.Builder builder = uri.buildUpon();
        builder.path("liquid/reg/account/create-account!input.action");
        builder.clearQuery();
        builder.appendQueryParameter("request_locale", Locale.KOREA.toString());
        builder.appendQueryParameter("service-entity", getServiceEntity());
        final Uri newUri = builder.build();
        onExternalBrowserUri(webView, newUri);
    }

    /**
     * Example: a start URI query of service_entity=urn:service-entity:np parses to scheme "urn"
     * and specific part "service-entity:np"; the first colon is at index 14, the prefix matches,
     * and "np" is returned. Only the first colon splits, so "urn:service-entity:a:b" yields "a:b".
     * Every failed step returns "".
     */
    private String getServiceEntity() {
        if (this.startUri == null) {
            return "";
        } else {
            final String serviceEntity = this.startUri.getQueryParameter("service_entity");
            if (TextUtils.isEmpty(serviceEntity)) {
                return "";
            } else {
                final Uri uri = Uri.parse(serviceEntity);
                if (!"urn".equals(uri.getScheme())) {
                    return "";
                } else {
                    final String specificPart = uri.getSchemeSpecificPart();
                    if (TextUtils.isEmpty(specificPart)) {
                        return "";
                    } else {
                        final int firstColon = specificPart.indexOf(":");
                        if (firstColon < 0) {
                            return "";
                        } else if (!"service-entity".equals(specificPart.substring(0, firstColon))) {
                            return "";
                        } else {
                            return specificPart.substring(firstColon + 1);
                        }
                    }
                }
            }
        }
    }

    private boolean isRedirectUri(final Uri target) {
        if (this.redirectUri == null) {
            return false;
        } else if (target.getScheme().equalsIgnoreCase(this.redirectUri.getScheme())
                && target.getAuthority().equals(this.redirectUri.getAuthority())
                && target.getPath().equals(this.redirectUri.getPath())) {
            return true;
        } else {
            return false;
        }
    }

    // Matches navigation from the account creation page to the EULA page on an account host.
    private static final class CreateAccountUriMatcher {

        /**
         * Only account-host patterns, a subset of the accepted auth hosts.
         */
        private final List<Pattern> patterns = new ArrayList<Pattern>();

        private CreateAccountUriMatcher() {
            this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*sonyentertainmentnetwork\\.com$"));
            this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*playstation\\.com$"));
            this.patterns.add(Pattern.compile("^account\\.([^/?#.]+\\.)*playstationnetwork\\.com$"));
        }

        /**
         * first is the page currently shown and second the navigation target. Both must be https
         * on the same non-empty authority that matches a pattern, moving from the create-account
         * path to the EULA path; queries are not compared.
         */
        public boolean matches(final Uri first, final Uri second) {
            if (first == null || second == null) {
                return false;
            } else if (!"https".equals(first.getScheme()) || !"https".equals(second.getScheme())) {
                return false;
            } else {
                final String authority = first.getAuthority();
                if (TextUtils.isEmpty(authority) || !authority.equals(second.getAuthority())) {
                    return false;
                } else {
                    final String path1 = first.getPath();
                    final String path2 = second.getPath();
                    for (final Pattern pattern : this.patterns) {
                        if (pattern.matcher(authority).matches()
                                && "/external/create-account!input.action".equals(path1)
                                && "/external/multi-part-eula!input.action".equals(path2)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
    }

    private boolean isCreateAccountUri(final WebView webView, final Uri uri) {
        // The WebView's current URL serves as the page being navigated away from; with none
        // loaded, the match fails.
        final String referrerStr = webView.getUrl();
        if (TextUtils.isEmpty(referrerStr)) {
            return false;
        } else {
            return AbstractVersaWebAppHandler.createAccountMatcher.matches(Uri.parse(referrerStr), uri);
        }
    }

    private boolean isSneiprlsUri(final Uri uri) {
        if (!AbstractVersaWebAppHandler.sneiprlsPredicate.matches(uri)) {
            return false;
        } else {
            return true;
        }
    }

    private boolean handleInternalUri(final WebView webView, final Uri uri) {
        final String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return false;
        } else if (authority.equals("openexternalurl")) {
            return handleOpenExternalUrl(webView, uri);
        } else if (authority.equals("error")) {
            return handleError(webView, uri);
        } else if (authority.equals("close")) {
            return handleClose(webView, uri);
        } else {
            return false;
        }
    }

    private boolean handleOpenExternalUrl(final WebView webView, final Uri uri) {
        final String externalUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(externalUrl)) {
            return false;
        } else {
            final Uri newUri = Uri.parse(externalUrl);
            onExternalBrowserUri(webView, newUri);
            return true;
        }
    }

    private boolean handleError(final WebView webView, final Uri uri) {
        final String errorCodeStr = uri.getQueryParameter("code");
        if (TextUtils.isEmpty(errorCodeStr)) {
            return false;
        } else {
            final int number;
            try {
                number = Integer.parseInt(errorCodeStr);
            } catch (final NumberFormatException e) {
                return false;
            }
            final int reason = CommonReasonCode.makeReasonCode(
                    CommonReasonCode.ACCOUNT_WEB_APP, number);
            onError(webView, uri, reason);
            return true;
        }
    }

    /**
     * A close is reported through onError with a fixed reason code, and is always treated as
     * handled.
     */
    private boolean handleClose(final WebView webView, final Uri uri) {
        onError(webView, uri, -1895825153);
        return true;
    }
}

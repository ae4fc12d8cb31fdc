// Stand-in for the sign-on library (an outside SDK): the browser screen. It shows the page of the URI it was
// started with, plainly, in a WebView over the screen's own layout; AbstractVersaWebAppHandler decides which URIs
// the page may follow. The URI that ends the page (the redirect, or the page's sneiprls error or close command) is
// handed back to the waiting delegate under "MPc"; leaving the screen any other way is a cancel.
package com.draratro.snei.np.android.sso.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.snei.np.android.sso.share.util.NpLog;
import com.draratro.snei.np.android.sso.share.webview.AbstractVersaWebAppHandler;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowserActivity extends Activity {
    private static final String TAG = BrowserActivity.class.getSimpleName();
    private static final String EXTRA_REQUEST = "com.draratro.snei.np.android.sso.client.REQUEST";
    private static final Map<Integer, CompletableFuture<Bundle>> REQUESTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_REQUEST = new AtomicInteger();

    private CompletableFuture<Bundle> request;
    private Bundle result;
    private WebView webView;
    private int resumeCount;

    /** The intent that starts the screen on the URI; the screen completes the answer when it ends. */
    public static Intent createIntent(Context context, Class<? extends Activity> activityClass, Uri uri,
            CompletableFuture<Bundle> answer) {
        int id = NEXT_REQUEST.incrementAndGet();
        REQUESTS.put(id, answer);
        answer.whenComplete((bundle, failure) -> REQUESTS.remove(id));
        return new Intent(context, activityClass).setData(uri).putExtra(EXTRA_REQUEST, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = REQUESTS.get(getIntent().getIntExtra(EXTRA_REQUEST, 0));
        if (request != null) {
            // the task that waits may give up (cancel); then the screen closes
            request.whenComplete((bundle, failure) -> runOnUiThread(() -> {
                if (!isFinishing()) {
                    finish();
                }
            }));
        }
        Uri startUri = getIntent().getData();
        String redirectUri = startUri.getQueryParameter("redirect_uri");
        final PageHandler handler = new PageHandler(startUri, redirectUri != null ? Uri.parse(redirectUri) : null);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handler.dispatchShouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(startUri.toString());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // coming back (for example from the outside browser) without an end of the page
        if (++resumeCount == 2 && isCancelTaskOnSecondResume()) {
            finish();
        }
    }

    protected boolean isCancelTaskOnSecondResume() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        if (request != null) {
            request.complete(result);
        }
    }

    private void end(Uri uri) {
        result = new Bundle();
        result.putString("MPc", uri.toString());
        finish();
    }

    private final class PageHandler extends AbstractVersaWebAppHandler {
        PageHandler(Uri startUri, Uri redirectUri) {
            super(startUri, redirectUri);
        }

        @Override
        protected void onRedirect(WebView webView, Uri uri) {
            end(uri);
        }

        @Override
        protected boolean onOutboundUri(WebView webView, Uri uri) {
            NpLog.debug(TAG, "refused: " + uri);
            return true;
        }

        @Override
        protected void onError(WebView webView, Uri uri, int reason) {
            NpLog.debug(TAG, String.format("page ended with reason %08X", reason));
            end(uri);
        }

        @Override
        protected void onExternalBrowserUri(WebView webView, Uri uri) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}

package com.ralverio.companionutil.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralverio.companionutil.CompanionUtilBrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * Plays the user at the sign-on library's browser screen under Robolectric, whose WebView loads nothing: opens the
 * screen that the delegate started, sends the page's form to the sign-in service stand-in as a browser would, and
 * hands the URI that the page answers with to the screen's WebView client.
 */
public final class BrowserScreen {
    public final CompanionUtilBrowserActivity activity;
    public final WebView webView;

    private BrowserScreen(CompanionUtilBrowserActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Waits until the delegate starts the browser screen, and opens it. */
    public static BrowserScreen open() {
        Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CompanionUtilBrowserActivity activity = Robolectric.buildActivity(CompanionUtilBrowserActivity.class, intent).setup().get();
        return new BrowserScreen(activity, findWebView(activity.getWindow().getDecorView()));
    }

    public String pageUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public boolean signIn(String onlineId, String password) throws IOException {
        return submit("username=" + URLEncoder.encode(onlineId, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8));
    }

    /** Sends the page's form (or, with null, opens the page) and follows the redirect it answers with. */
    public boolean submit(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return follow(connection.getHeaderField("Location"));
    }

    /** What the WebView does with a link to the URL: true when it is refused or handled, false when it is loaded. */
    public boolean follow(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Runs the main looper until the supplier gives a value (at most 5 s). */
    public static <T> T await(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null) {
                return value;
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView webView = findWebView(((ViewGroup) view).getChildAt(i));
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }
}

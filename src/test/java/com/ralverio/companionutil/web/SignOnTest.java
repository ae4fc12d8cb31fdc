/*
 * Exercises the app's sign-on client against an in-process sign-in server that is started once for
 * the class, with the browser screen driven through BrowserScreen. Each operation starts through
 * start, which keeps the future that the client hands its callback. result then runs the main
 * looper until that future arrives and parses it. Two users and one client are registered up
 * front, and the server's URL is set as a system property before any test creates a client. Within
 * a test, later sign-ins build on earlier ones: after a sign-in through the browser, a plain
 * signin or signinWithNoDisplay completes without any screen.
 */
package com.ralverio.companionutil.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.internal.delegate.AbstractDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateFactory;
import com.draratro.snei.np.android.sso.server.SignInServer;
import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthClientInfo;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaOAuthClientOption;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaUtils;
import com.ralverio.companionutil.CompanionUtilHttpResponseLoginException;
import com.ralverio.companionutil.CompanionUtilSigninExceptionCallback;
import com.ralverio.companionutil.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SignOnTest {
    /**
     * Registered with the server in startSignInService; every sign-in call passes this pair.
     */
    private static final String CLIENT_ID = "companion";
    private static final String CLIENT_SECRET = "companion-secret";
    /**
     * Handed to the client as its exception callback, so any exception it reports fails the test.
     */
    private static final CompanionUtilSigninExceptionCallback NO_EXCEPTION = e -> {
        throw new AssertionError(e);
    };

    /**
     * One server for all tests; nothing shown resets it between tests, so the users and tokens
     * from one test remain for the next.
     */
    private static SignInServer server;
    /**
     * The id that addUser returned for dancer, later compared with what an account lookup returns.
     */
    private static String dancerAccountId;

    /**
     * A single shared client, set up again with a new host activity before each test.
     */
    private final CompanionUtilOAuthClient client = CompanionUtilOAuthClient.INSTANCE;
    private Activity host;

    @BeforeClass
    public static void startSignInService() throws Exception {
        server = new SignInServer();
        dancerAccountId = server.addUser("dancer", "steps");
        server.addUser("partner", "moves");
        server.addClient(CLIENT_ID, CLIENT_SECRET);
        // Set before any test so that clients created with np reach this server; the base URL test
        // expects URLs built from server.getUrl().
        System.setProperty("companionutil.server.np", server.getUrl());
    }

    @AfterClass
    public static void stopSignInService() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A new bare activity per test serves as the client's host.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        client.setup(host);
    }

    @Test
    public void signsInThroughTheBrowserScreenThenWithTheStoredRefreshToken() throws Exception {
        CompanionUtilNpAccountManagerResult wrongPassword = signIn("dancer", "stumble");
        assertTrue(wrongPassword.isFailed());
        assertFalse(wrongPassword.isCanceled());
        // A wrong password ends the flow as a failure rather than a cancel, carrying the server's
        // access-denied code wrapped with the server's reason type.
        assertEquals(CommonReasonCode.makeReasonCode(CommonReasonCode.VERSA_SERVER, SignInServer.ACCESS_DENIED), wrongPassword.getReasonCode());

        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        // Submitting cancel=1 makes the page answer with a redirect that the client reports as a
        // user cancel.
        BrowserScreen.open().submit("cancel=1");
        CompanionUtilNpAccountManagerResult cancelled = result(future);
        assertTrue(cancelled.isCanceled());
        assertEquals(CommonReasonCode.USER_CANCEL, cancelled.getReasonCode());

        CompanionUtilNpAccountManagerResult signedIn = signIn("dancer", "steps");
        assertFalse(signedIn.isFailed());
        assertNotNull(signedIn.getAccessToken());
        assertNotNull(signedIn.getIdToken());
        assertTrue(signedIn.getExpirationDate() > System.currentTimeMillis());
        // The digest identifies the user and is 64 characters long.
        assertEquals(64, signedIn.getDigest().length());

        future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        CompanionUtilNpAccountManagerResult again = result(future);
        // No screen is started this time; the access token is new but the digest is the same, so
        // the earlier sign-in is reused.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(again.isFailed());
        assertNotEquals(signedIn.getAccessToken(), again.getAccessToken());
        assertEquals(signedIn.getDigest(), again.getDigest());
    }

    @Test
    public void signsInAsAnotherUserAndSignsOut() throws Exception {
        List<CompanionUtilNpAccountManager.EventType> events = new ArrayList<>();
        List<String> digests = new ArrayList<>();
        // Records each account event's type and the pl1 string from its data, in order.
        CompanionUtilNpAccountManager accountManager = new CompanionUtilNpAccountManager(host, (type, data) -> {
            events.add(type);
            digests.add(data.getString("pl1"));
        });
        accountManager.initialize(1);
        String dancer = signIn("dancer", "steps").getDigest();

        // signinWithAnotherUser opens the browser even with dancer signed in; signing in as
        // partner fires exactly one ACCOUNT_CHANGED, carrying partner's digest.
        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.signinWithAnotherUser(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        BrowserScreen.open().signIn("partner", "moves");
        String partner = result(future).getDigest();
        assertNotEquals(dancer, partner);
        assertEquals(List.of(CompanionUtilNpAccountManager.EventType.ACCOUNT_CHANGED), events);
        assertEquals(List.of(partner), digests);
        accountManager.terminate();

        future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        // result here would time out if the flow waited on a screen, so this plain signin
        // completes without one and returns partner.
        assertEquals(partner, result(future).getDigest());

        // A delegate created straight from the library's factory performs the sign-out. Submitting
        // null only opens the sign-out page, and after that the delegate reports that no one is
        // signed in.
        AbstractDelegate delegate = new DelegateFactory(host, server.getUrl()).createDelegate(0, null);
        AccountManagerFuture<Boolean> signOut = delegate.signOut(host, CLIENT_ID, CLIENT_SECRET, null, null);
        BrowserScreen.open().submit(null);
        assertTrue(signOut.getResult(5, TimeUnit.SECONDS));
        assertFalse(delegate.isSignedIn());

        future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        BrowserScreen.open().signIn("dancer", "steps");
        // After sign-out a plain signin needs the browser again, and dancer gets the same digest
        // as before, so the digest stays fixed for each user.
        assertEquals(dancer, result(future).getDigest());
    }

    @Test
    public void refreshesTheAccessTokenWithoutTheBrowserScreen() throws Exception {
        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.signinWithNoDisplay(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        // With no sign-in yet in this test, the no-display flow fails and reports that it has an
        // intent.
        CompanionUtilNpAccountManagerResult notSignedIn = result(future);
        assertTrue(notSignedIn.isFailed());
        assertTrue(notSignedIn.getHasIntent());

        CompanionUtilNpAccountManagerResult signedIn = signIn("dancer", "steps");
        future = start(callback -> client.signinWithNoDisplay(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        CompanionUtilNpAccountManagerResult refreshed = result(future);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(refreshed.isFailed());
        assertNotEquals(signedIn.getAccessToken(), refreshed.getAccessToken());
        assertEquals(signedIn.getDigest(), refreshed.getDigest());
        // The refreshed token resolves on the server to dancer's account id.
        assertEquals(dancerAccountId, new CompanionUtilAccountClient("np").getAccount(refreshed.getAccessToken()).mAccountId);
    }

    @Test
    public void authorizesAScopeWithACodeThatTheTokenServiceRedeems() throws Exception {
        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.authorize(CLIENT_ID, "scores:read", false, callback, NO_EXCEPTION));
        BrowserScreen screen = BrowserScreen.open();
        // The page URL carries the requested scope and the redirect URI, which is reused below to
        // redeem the code.
        Uri page = Uri.parse(screen.pageUrl());
        assertEquals("scores:read", page.getQueryParameter("scope"));
        screen.signIn("dancer", "steps");
        CompanionUtilNpAccountManagerResult result = result(future);
        assertFalse(result.isFailed());

        OAuthClientInfo info = new OAuthClientInfo(CLIENT_ID, CLIENT_SECRET, "scores:read", page.getQueryParameter("redirect_uri"));
        // For authorize, the result's access-token field holds a grant code; redeeming it yields a
        // token that verifies as dancer.
        String accessToken = VersaUtils.retrieveTokenByGrantCode(server.getUrl(), info, new VersaOAuthClientOption(),
                result.getAccessToken(), null).accessToken;
        assertEquals("dancer", VersaUtils.verifyAccessToken(server.getUrl(), info, accessToken).name);
    }

    @Test
    public void looksUpTheAccountAndABaseUrlWithTheAccessToken() throws Exception {
        String accessToken = signIn("dancer", "steps").getAccessToken();
        CompanionUtilAccount account = new CompanionUtilAccountClient("np").getAccount(accessToken);
        assertEquals(dancerAccountId, account.mAccountId);
        assertEquals("dancer", account.mOnlineId);
        CompanionUtilBaseUrlClient baseUrlClient = new CompanionUtilBaseUrlClient("np");
        // The base URL for scores is the server URL followed by /api/scores.
        assertEquals(server.getUrl() + "/api/scores", baseUrlClient.getBaseUrl(accessToken, "scores").url);

        try {
            new CompanionUtilAccountClient("np").getAccount("unknown-token");
            fail();
        } catch (CompanionUtilHttpResponseLoginException e) {
            // An unknown token is refused with HTTP 401 and the server's invalid-token code.
            assertEquals(401, e.getStatusCode());
            assertEquals(SignInServer.INVALID_TOKEN, e.getErrorCode());
        }
        // A lifetime of zero makes the token issued above fail as well, so the lifetime is applied
        // when a token is checked, not only when it is issued.
        server.setAccessTokenLifetime(0);
        try {
            baseUrlClient.getBaseUrl(accessToken, "scores");
            fail();
        } catch (CompanionUtilHttpResponseLoginException e) {
            assertEquals(401, e.getStatusCode());
        } finally {
            // Restores one hour, 60 × 60 × 1000 = 3,600,000 ms, because the server is shared with
            // the other tests.
            server.setAccessTokenLifetime(60 * 60 * 1000);
        }
    }

    @Test
    public void browserScreenFollowsAllowedUrisRefusesOthersAndCancelsOnBack() throws Exception {
        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        BrowserScreen screen = BrowserScreen.open();
        assertNotNull(screen.activity.findViewById(R.id.com_ralverio_companionutil_id_phone_loading_image_view));
        // The screen shows its loading image and starts at the server's authorize endpoint.
        assertTrue(screen.pageUrl().startsWith(server.getUrl() + "/oauth/authorize?"));

        // follow returns false for the certification host, which the WebView may load, and true
        // for another host, which is refused while the screen stays open.
        assertFalse(screen.follow("https://cert.vno.co.kr/certify"));
        assertTrue(screen.follow("https://elsewhere.example/"));
        assertFalse(screen.activity.isFinishing());

        // The back key finishes the screen, and the flow ends as a user cancel.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
        CompanionUtilNpAccountManagerResult result = result(future);
        assertTrue(result.isCanceled());
        assertEquals(CommonReasonCode.USER_CANCEL, result.getReasonCode());
    }

    private CompanionUtilNpAccountManagerResult signIn(String onlineId, String password) throws Exception {
        AtomicReference<AccountManagerFuture<Bundle>> future = start(callback -> client.signin(CLIENT_ID, CLIENT_SECRET, callback, NO_EXCEPTION));
        BrowserScreen.open().signIn(onlineId, password);
        return result(future);
    }

    private static AtomicReference<AccountManagerFuture<Bundle>> start(java.util.function.Consumer<AccountManagerCallback<Bundle>> operation) {
        AtomicReference<AccountManagerFuture<Bundle>> future = new AtomicReference<>();
        // The callback only stores the future it is handed, so the reference stays null until the
        // client calls back.
        operation.accept(future::set);
        return future;
    }

    private static CompanionUtilNpAccountManagerResult result(AtomicReference<AccountManagerFuture<Bundle>> future) throws Exception {
        CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();
        // BrowserScreen.await runs the main looper until the callback has stored the future, then
        // hands that future to parse.
        result.parse(BrowserScreen.await(future::get));
        return result;
    }
}

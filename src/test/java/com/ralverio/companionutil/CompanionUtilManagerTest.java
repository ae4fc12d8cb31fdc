package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.snei.np.android.sso.server.SignInServer;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthClientInfo;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaOAuthClientOption;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaUtils;
import com.ralverio.companionutil.web.BrowserScreen;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CompanionUtilManager's jobs as the engine's scripts call them, with the session service bound in process, the
 * console stand-in and the sign-on stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilManagerTest {
    private static final int OFFSET = 1000;
    private static SignInServer signInServer;
    private static String dancerAccountId;

    private Activity host;
    private CompanionUtilManager manager;
    private ManagerScreens screens;
    private final List<Message> notices = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> notices.add(Message.obtain(msg)));

    @BeforeClass
    public static void startSignInService() throws Exception {
        signInServer = new SignInServer();
        dancerAccountId = signInServer.addUser("dancer", "steps");
        signInServer.addUser("partner", "moves");
        signInServer.addClient("companion", "companion-secret");
        System.setProperty("companionutil.server.np", signInServer.getUrl());
    }

    @AfterClass
    public static void stopSignInService() {
        signInServer.stop();
    }

    @Before
    public void start() {
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        manager = new CompanionUtilManager(OFFSET);
        screens = new ManagerScreens(host, manager);
    }

    @After
    public void stop() {
        try {
            manager.unbindService((ICompanionUtilManagerOnCallbackListener) null);
        } catch (CompanionUtilException e) {
            // not bound
        }
        ManagerScreens.await(() -> true);
    }

    private Object bind() {
        AtomicReference<Object> bound = new AtomicReference<>();
        manager.bindService(host, handler, bound::set);
        return ManagerScreens.await(bound::get);
    }

    private void boundWithInitialInfo() {
        assertEquals(-1, bind());
        manager.setInitialInfo(initialInfo());
    }

    /** Signs in on the browser screen that the sign-in screen opens, and returns the sign-in screen's result. */
    private CompanionUtilSigninData signIn(Runnable call, String onlineId, String password) throws Exception {
        screens.request(call);
        screens.open(CompanionUtilDummyActivity.class);
        Activity signin = screens.open(CompanionUtilSigninActivity.class);
        BrowserScreen.open().signIn(onlineId, password);
        return (CompanionUtilSigninData) screens.result(signin);
    }

    private CompanionUtilInitialInfo initialInfo() {
        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientId("companion");
        info.setClientSecret("companion-secret");
        return info;
    }

    @Test
    public void bindsAndUnbindsTheServiceAndTakesTheInitialInfoOnce() {
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilException e) {
            assertEquals("not exist bind service", e.getMessage());
        }
        assertEquals(-1, screens.resultOf(() -> manager.bindService(host, handler), CompanionUtilDummyActivity.class));
        manager.setInitialInfo(initialInfo());
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilInitialInfoException e) {
            assertEquals(1, e.getErrorCode());
        }
        assertEquals(-1, screens.resultOf(() -> manager.unbindService(), CompanionUtilDummyActivity.class));

        assertEquals(-1, bind());
        AtomicReference<Object> unbound = new AtomicReference<>();
        manager.unbindService(unbound::set);
        assertEquals(-1, ManagerScreens.await(unbound::get));
        try {
            manager.isSignin();
            fail();
        } catch (CompanionUtilException e) {
            assertEquals("not exist bind service", e.getMessage());
        }
    }

    @Test
    public void signsInOnTheScreensOrSilentlyAndReadsTheAccount() throws Exception {
        boundWithInitialInfo();
        assertFalse(manager.isSignin());
        try {
            manager.getOnlineId();
            fail();
        } catch (CompanionUtilNotSigninException e) {
            // signed out
        }
        screens.request(() -> manager.signinTransparentWithoutForm(1));
        screens.open(CompanionUtilDummyActivity.class);
        CompanionUtilSigninData needsForm = (CompanionUtilSigninData) screens.result(screens.open(CompanionUtilSigninTransparentActivity.class));
        assertEquals(7, needsForm.getError());

        assertEquals(-1, signIn(() -> manager.signin(), "dancer", "steps").getError());
        assertTrue(manager.isSignin());
        assertEquals("dancer", manager.getOnlineId());
        assertEquals(dancerAccountId, manager.getAccountId());
        String accessToken = manager.getAccessToken();
        assertTrue(manager.getIdToken().length() > 0);

        screens.request(() -> manager.signinTransparent(0));
        screens.open(CompanionUtilDummyActivity.class);
        assertEquals(-1, ((CompanionUtilSigninData) screens.result(screens.open(CompanionUtilSigninTransparentActivity.class))).getError());
        assertFalse(accessToken.equals(manager.getAccessToken()));
        assertEquals("dancer", manager.getOnlineId());

        assertEquals(-1, signIn(() -> manager.signinAsAnotherUser(), "partner", "moves").getError());
        assertEquals("partner", manager.getOnlineId());
    }

    /** Gives the authorization code of the screen that a manager call opens, after the user signs in on the page. */
    private CompanionUtilAuthorizationCodeData authorize(Runnable call, Class<? extends Activity> screen, String scope) throws Exception {
        screens.request(call);
        screens.open(CompanionUtilDummyActivity.class);
        Activity authorize = screens.open(screen);
        BrowserScreen page = BrowserScreen.open();
        Uri uri = Uri.parse(page.pageUrl());
        assertEquals(scope, uri.getQueryParameter("scope"));
        assertEquals("1", uri.getQueryParameter("ui"));
        page.signIn("dancer", "steps");
        CompanionUtilAuthorizationCodeData data = (CompanionUtilAuthorizationCodeData) screens.result(authorize);
        assertEquals(-1, data.getError());
        OAuthClientInfo info = new OAuthClientInfo("companion", "companion-secret", scope, uri.getQueryParameter("redirect_uri"));
        String accessToken = VersaUtils.retrieveTokenByGrantCode(signInServer.getUrl(), info, new VersaOAuthClientOption(),
                data.getAuthorizationCode(), null).accessToken;
        assertEquals("dancer", VersaUtils.verifyAccessToken(signInServer.getUrl(), info, accessToken).name);
        return data;
    }

    @Test
    public void authorizesScopesWithACodeOnEachScreen() throws Exception {
        boundWithInitialInfo();
        CompanionUtilAuthorizationCustomParams params = new CompanionUtilAuthorizationCustomParams();
        params.put("ui", "1");
        manager.setCustomParams(params);
        String first = authorize(() -> call(() -> manager.authorize("scores:read")), CompanionUtilAuthorizeActivity.class, "scores:read")
                .getAuthorizationCode();
        String second = authorize(() -> call(() -> manager.authorizeAsAnotherUser("friends")), CompanionUtilAuthorizeActivity.class,
                "scores:read friends").getAuthorizationCode();
        assertFalse(first.equals(second));
        authorize(() -> call(() -> manager.authorizeTransparent("friends", 1)), CompanionUtilAuthorizeTransparentActivity.class,
                "scores:read friends");
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void call(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Robolectric tests exercise CompanionUtilManager as a caller would: binding the session service,
 * handing over client credentials, signing in, authorizing scopes, connecting to a console,
 * discovery, the remote keyboard and web API connections. A SignInServer is started once for the
 * class, and its URL is published as a system property before any manager is built. Each test
 * builds a fresh host activity, a manager with request-code offset 1000 and a ManagerScreens
 * helper that steps through the activities a call opens. Afterwards the helper unbinds, closes the
 * screens, empties the three process-wide stores and closes every ConsoleStandIn created through
 * the console helpers. Handler messages are collected in notices.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calranor.jd.phonescoring.sony.DiscoveryAgent;
import com.draratro.snei.np.android.sso.server.SignInServer;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthClientInfo;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaOAuthClientOption;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaUtils;
import com.ralverio.companionutil.web.BrowserScreen;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * CompanionUtilManager's jobs as the engine's scripts call them, with the session service bound in process, the
 * console stand-in and the sign-on stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilManagerTest {
    /**
     * Added to every request code the manager uses. getResult is therefore called with OFFSET +
     * 256 and up, for example 1256 for the server-data result.
     */
    private static final int OFFSET = 1000;
    private static SignInServer signInServer;
    /**
     * Account id that addUser gives for "dancer". It is compared with manager.getAccountId(), the
     * web API reply and the console registration.
     */
    private static String dancerAccountId;

    private Activity host;
    private CompanionUtilManager manager;
    private ManagerScreens screens;
    /**
     * Copies are kept because the main looper recycles each Message once the callback returns,
     * which would otherwise clear what and obj.
     */
    private final List<Message> notices = new ArrayList<>();
    private final List<ConsoleStandIn> consoles = new ArrayList<>();
    /**
     * The callback returns the value of List.add, which is true, so each message counts as handled
     * and goes no further.
     */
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
            // The cast picks the listener overload. It throws when nothing is bound, for example
            // after a test unbinds on its own, and that throw is ignored.
            manager.unbindService((ICompanionUtilManagerOnCallbackListener) null);
        } catch (CompanionUtilException e) {
            // not bound
        }
        screens.close();
        // a new process for the next test: the process-wide stores start empty
        CompanionUtilStoreInitialInfo.getInstance().clear();
        CompanionUtilStoreToken.getInstance().clear();
        CompanionUtilStoreAccount.getInstance().clear();
        // A failing close becomes an AssertionError so a console left open fails the test rather
        // than leaking into the next.
        for (ConsoleStandIn console : consoles) {
            try {
                console.close();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The callback form of bindService stores its result in the reference. The supplier stays null
     * until then, which is what await waits out.
     */
    private Object bind() {
        AtomicReference<Object> bound = new AtomicReference<>();
        manager.bindService(host, handler, bound::set);
        return ManagerScreens.await(bound::get);
    }

    private void boundWithInitialInfo() {
        // -1 is the result these tests treat as success throughout, for bind results and for
        // getError() alike.
        assertEquals(-1, bind());
        manager.setInitialInfo(initialInfo());
    }

    /** Signs in on the browser screen that the sign-in screen opens, and returns the sign-in screen's result. */
    private CompanionUtilSigninData signIn(Runnable call, String onlineId, String password) throws Exception {
        // The call opens CompanionUtilDummyActivity first, which then opens the sign-in screen;
        // the page shown there is where the credentials go. The order of open calls follows that
        // chain.
        screens.request(call);
        screens.open(CompanionUtilDummyActivity.class);
        Activity signin = screens.open(CompanionUtilSigninActivity.class);
        ManagerScreens.browser().signIn(onlineId, password);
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
        // Before any bind, setInitialInfo throws the generic CompanionUtilException rather than
        // the initial-info one.
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilException e) {
            assertEquals("not exist bind service", e.getMessage());
        }
        // Without a callback, the bind result comes back as the dummy activity's result.
        assertEquals(-1, screens.resultOf(() -> manager.bindService(host, handler), CompanionUtilDummyActivity.class));
        manager.setInitialInfo(initialInfo());
        try {
            manager.setInitialInfo(initialInfo());
            fail();
        } catch (CompanionUtilInitialInfoException e) {
            // Initial info is accepted only once per bind; a second call fails with error code 1.
            assertEquals(1, e.getErrorCode());
        }
        assertEquals(-1, screens.resultOf(() -> manager.unbindService(), CompanionUtilDummyActivity.class));

        assertEquals(-1, bind());
        AtomicReference<Object> unbound = new AtomicReference<>();
        // Unbinding with a callback reports -1 through it. Afterwards, calls fail exactly as they
        // did before the first bind.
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
        // While signed out, the silent sign-in that must not show a form reports error 7 instead
        // of asking for credentials.
        screens.request(() -> manager.signinTransparentWithoutForm(1));
        screens.open(CompanionUtilDummyActivity.class);
        CompanionUtilSigninData needsForm = (CompanionUtilSigninData) screens.result(screens.open(CompanionUtilSigninTransparentActivity.class));
        assertEquals(7, needsForm.getError());

        assertEquals(-1, signIn(() -> manager.signin(), "dancer", "steps").getError());
        assertTrue(manager.isSignin());
        assertEquals("dancer", manager.getOnlineId());
        assertEquals(dancerAccountId, manager.getAccountId());
        // The token is kept so the transparent sign-in below can be shown to replace it while the
        // same account stays signed in.
        String accessToken = manager.getAccessToken();
        assertTrue(manager.getIdToken().length() > 0);

        screens.request(() -> manager.signinTransparent(0));
        screens.open(CompanionUtilDummyActivity.class);
        assertEquals(-1, ((CompanionUtilSigninData) screens.result(screens.open(CompanionUtilSigninTransparentActivity.class))).getError());
        assertFalse(accessToken.equals(manager.getAccessToken()));
        assertEquals("dancer", manager.getOnlineId());

        // Signing in as another user replaces the account, so getOnlineId switches from "dancer"
        // to "partner".
        assertEquals(-1, signIn(() -> manager.signinAsAnotherUser(), "partner", "moves").getError());
        assertEquals("partner", manager.getOnlineId());
    }

    /** Gives the authorization code of the screen that a manager call opens, after the user signs in on the page. */
    private CompanionUtilAuthorizationCodeData authorize(Runnable call, Class<? extends Activity> screen, String scope) throws Exception {
        // Besides the code, the helper checks the page URL's scope and custom "ui" parameter. It
        // redeems the code at the server with the page's own redirect_uri and checks that the
        // token belongs to "dancer".
        screens.request(call);
        screens.open(CompanionUtilDummyActivity.class);
        Activity authorize = screens.open(screen);
        BrowserScreen page = ManagerScreens.browser();
        Uri uri = Uri.parse(page.pageUrl());
        assertEquals(scope, uri.getQueryParameter("scope"));
        assertEquals("1", uri.getQueryParameter("ui"));
        page.signIn("dancer", "steps");
        CompanionUtilAuthorizationCodeData data = (CompanionUtilAuthorizationCodeData) screens.result(authorize);
        assertEquals(-1, data.getError());
        // The redirect_uri is read from the page rather than built here, so the token exchange
        // uses exactly the value the page was opened with.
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
        // Custom params set once apply to every later authorize page; authorize() checks that "ui"
        // is "1" on each.
        manager.setCustomParams(params);
        String first = authorize(() -> call(() -> manager.authorize("scores:read")), CompanionUtilAuthorizeActivity.class, "scores:read")
                .getAuthorizationCode();
        // Requesting "friends" after "scores:read" leads to a page whose scope is "scores:read
        // friends", so the scopes asked for so far are combined.
        String second = authorize(() -> call(() -> manager.authorizeAsAnotherUser("friends")), CompanionUtilAuthorizeActivity.class,
                "scores:read friends").getAuthorizationCode();
        // Each authorization yields a new code, even for the same user.
        assertFalse(first.equals(second));
        authorize(() -> call(() -> manager.authorizeTransparent("friends", 1)), CompanionUtilAuthorizeTransparentActivity.class,
                "scores:read friends");
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Turns checked exceptions into AssertionError so manager calls that declare them fit the
     * Runnable that screens.request takes.
     */
    private static void call(Call call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static final String GAME = "GAME00001_00";

    private ConsoleStandIn console(String passCode) throws Exception {
        // The console listens on loopback as "Living room" with PIN "12345678". The tests pass
        // null as the passcode when no passcode screen is expected.
        ConsoleStandIn console = new ConsoleStandIn("127.0.0.1", "Living room", "12345678", passCode);
        console.install(GAME, "Game");
        consoles.add(console);
        return console;
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        // Waits until the latest dialog is showing. The cast assumes it is an AppCompat
        // AlertDialog, since getButton is read from that class.
        ManagerScreens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The Discovery screen's list, once it shows the console. */
    private static ListView listed(Activity discovery) {
        ListView list = discovery.findViewById(R.id.listView);
        // The list fills asynchronously, so the first item is checked only after the adapter has a
        // row.
        ManagerScreens.await(() -> list.getAdapter().getCount() > 0 ? true : null);
        assertEquals("Living room", ((CompanionUtilServerData) list.getAdapter().getItem(0)).getName());
        return list;
    }

    /** Types the text into the field once the screen shows it. */
    private static void type(Activity screen, String name, String text) {
        // The field id is looked up by resource name at runtime. await then repeats findViewById
        // until the field exists.
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        ManagerScreens.<EditText>await(() -> screen.findViewById(id)).setText(text);
    }

    @Test
    public void connectsAndStartsTheGameThroughTheScreens() throws Exception {
        ConsoleStandIn console = console("1234");
        boundWithInitialInfo();
        // A mutable ArrayList is built because connectAndStartGame takes an ArrayList.
        ArrayList<String> titleIds = new ArrayList<>(List.of(GAME));

        // sign-in first, then the console list, where the user cancels
        screens.request(() -> manager.connectAndStartGame(titleIds));
        Activity dummy = screens.open(CompanionUtilDummyActivity.class);
        Activity signin = screens.open(CompanionUtilSigninActivity.class);
        ManagerScreens.browser().signIn("dancer", "steps");
        screens.back(dummy, signin);
        Activity discovery = screens.open(CompanionUtilDiscoveryActivity.class);
        listed(discovery);
        discovery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screens.back(dummy, discovery);
        assertEquals(0, ((CompanionUtilServerData) screens.result(dummy)).getError());

        // the console is picked; the PIN (wrong, then right) and the passcode register the phone
        screens.request(() -> manager.connectAndStartGame(titleIds));
        dummy = screens.open(CompanionUtilDummyActivity.class);
        discovery = screens.open(CompanionUtilDiscoveryActivity.class);
        // Clicking row 0 picks the only console listed; the view and id arguments are not needed
        // by this path.
        listed(discovery).performItemClick(null, 0, 0);
        screens.back(dummy, discovery);
        Activity connecting = screens.open(CompanionUtilConnectingActivity.class);
        Activity pin = screens.open(CompanionUtilPinCodeActivity.class);
        // A wrong PIN first brings up a dialog that must be confirmed, and the same field is then
        // reused for the right one.
        type(pin, "com_ralverio_companionutil_id_pincode_edit_text", "87654321");
        ((CompanionUtilPinCodeActivity) pin).onButtonSendClick(null);
        confirm();
        type(pin, "com_ralverio_companionutil_id_pincode_edit_text", "12345678");
        ((CompanionUtilPinCodeActivity) pin).onButtonSendClick(null);
        Activity passCode = screens.open(CompanionUtilPassCodeActivity.class);
        // The four passcode fields, suffixed 1 to 4, each take one digit, spelling "1234" to match
        // console("1234").
        for (int i = 1; i <= 4; i++) {
            type(passCode, "com_ralverio_companionutil_id_passcode_edit_text" + i, String.valueOf(i));
        }
        screens.back(connecting, pin, passCode);
        screens.back(dummy, connecting);
        CompanionUtilServerData started = (CompanionUtilServerData) screens.result(dummy);
        assertEquals(-1, started.getError());
        assertEquals("Living room", started.getName());
        // Success is proven on the console side too: it now runs GAME.
        assertEquals(GAME, console.getRunningTitleId());

        // After the network state is set to -1, the call shows a dialog at once; once confirmed,
        // it reports error 3 with no screens in between.
        ManagerScreens.network(-1);
        screens.request(() -> manager.connectAndStartGame(titleIds));
        dummy = screens.open(CompanionUtilDummyActivity.class);
        confirm();
        CompanionUtilServerData offline = (CompanionUtilServerData) screens.result(dummy);
        assertEquals(3, offline.getError());
    }

    /** Signs in, and connects to the console, where this phone was registered before, starting the game. */
    private void connected(ConsoleStandIn console) throws Exception {
        boundWithInitialInfo();
        signIn(() -> manager.signin(), "dancer", "steps");
        // Registering the signed-in account on the console beforehand lets the connection skip the
        // PIN and passcode screens.
        console.register(dancerAccountId);
        screens.request(() -> manager.connectAndStartGame(new ArrayList<>(List.of(GAME))));
        Activity dummy = screens.open(CompanionUtilDummyActivity.class);
        Activity discovery = screens.open(CompanionUtilDiscoveryActivity.class);
        listed(discovery).performItemClick(null, 0, 0);
        screens.back(dummy, discovery);
        screens.back(dummy, screens.open(CompanionUtilConnectingActivity.class));
        assertEquals(-1, ((CompanionUtilServerData) screens.result(dummy)).getError());
    }

    @Test
    public void disconnectsAndPutsTheConsoleToRest() throws Exception {
        ConsoleStandIn console = console(null);
        connected(console);
        AtomicReference<Object> done = new AtomicReference<>();
        // The power-off mode puts the console into standby, which is polled for since the callback
        // may come before the console changes.
        manager.disconnect(done::set, CompanionUtilManager.DISCONNECT_MODE_POWEROFF);
        assertEquals(-1, ManagerScreens.await(done::get));
        ManagerScreens.await(() -> console.isStandby() ? true : null);
        assertEquals(-1, screens.resultOf(() -> manager.disconnect(), CompanionUtilDummyActivity.class));
    }

    @Test
    public void typesTextForTheConsolesKeyboard() throws Exception {
        ConsoleStandIn console = console(null);
        connected(console);
        // The keyboard opens with "Player" and a limit of 8. Typing "Player One" (10 characters)
        // is cut to "Player O", its first 8, both in the field and on the console.
        console.openOsk("Player", 8);
        screens.request(() -> manager.openRemoteOsk());
        Activity osk = screens.open(CompanionUtilRemoteOskActivity.class);
        EditText text = osk.findViewById(R.id.com_ralverio_companionutil_id_remote_osk_edit_text);
        ManagerScreens.await(() -> text.isEnabled() ? true : null);
        assertEquals("Player", text.getText().toString());
        ManagerScreens.await(() -> manager.isOskOpened() ? true : null);
        text.setText("Player One");
        ManagerScreens.await(() -> text.getText().toString().equals("Player O") ? true : null);
        assertEquals("Player O", console.getOskText());
        ((CompanionUtilRemoteOskActivity) osk).onButtonEnterClick(null);
        assertEquals(-1, ((CompanionUtilRemoteOskData) screens.result(osk)).getError());
        // Enter closes the keyboard; the manager's flag is polled until it clears.
        ManagerScreens.await(() -> manager.isOskOpened() ? null : true);
        assertFalse(console.isOskOpened());
        assertEquals("Player O", console.getOskText());
    }

    @Test
    public void discoversConsolesInABatchAndThroughTheDiscoveryAgent() throws Exception {
        ConsoleStandIn console = console(null);
        console.launch(GAME);
        boundWithInitialInfo();
        ArrayList<String> titleIds = new ArrayList<>(List.of("GAME00001_01"));
        manager.startDiscovery(titleIds);
        try {
            // A second start while one runs fails with code 1; cancelDiscovery makes a new start
            // possible.
            manager.startDiscovery(titleIds);
            fail();
        } catch (CompanionUtilDiscoveryException e) {
            assertEquals(1, e.getErrorCode());
        }
        manager.cancelDiscovery();
        manager.startDiscovery(titleIds);
        // The discovery result arrives as a NOTIFY_DISCOVERY message on the test handler. Exactly
        // one is expected for this run.
        Message notice = ManagerScreens.await(() -> notices.isEmpty() ? null : notices.get(0));
        assertEquals(CompanionUtilManager.NOTIFY_DISCOVERY, notice.what);
        CompanionUtilDiscoveryResult result = (CompanionUtilDiscoveryResult) notice.obj;
        assertEquals(-1, result.getError());
        CompanionUtilServerData found = result.getServerDataList().get(0);
        assertEquals("127.0.0.1", found.getIpAddress());
        assertEquals("Living room", found.getName());
        // The console runs GAME, yet the reported connectable title is the one asked for,
        // GAME00001_01.
        assertEquals("GAME00001_01", found.getConnectableGameNpTitleId());
        assertEquals(1, notices.size());
        // The manager unbinds first so the agent below binds the service on its own.
        manager.unbindService((ICompanionUtilManagerOnCallbackListener) null);

        DiscoveryAgent agent = new DiscoveryAgent();
        agent.setContext(host);
        // The agent advances only when update() is called, so each poll both drives it and checks
        // whether it has completed.
        Supplier<Boolean> completed = () -> {
            agent.update();
            return agent.isCompleted() ? true : null;
        };
        agent.discover(new String[] {GAME});
        ManagerScreens.await(completed);
        assertEquals(1, agent.getDiscoveredConsoleCount());
        Object agentConsole = agent.getDiscoveredConsole(0);
        // The console object's ip, name and titleId are public fields, read by reflection since
        // its class is not named here.
        for (String[] field : new String[][] {{"ip", "127.0.0.1"}, {"name", "Living room"}, {"titleId", GAME}}) {
            Field value = agentConsole.getClass().getField(field[0]);
            value.setAccessible(true);
            assertEquals(field[1], value.get(agentConsole));
        }

        // a discovery that cannot start, or a service that cannot be bound, still ends, with no console
        agent.discover(null);
        ManagerScreens.await(completed);
        assertEquals(0, agent.getDiscoveredConsoleCount());
        // From here on, binding the session service fails in this application, so the agent must
        // complete without binding.
        shadowOf(host.getApplication()).declareComponentUnbindable(new ComponentName(host, CompanionUtilSessionService.class));
        agent.discover(new String[] {GAME});
        ManagerScreens.await(completed);
        assertEquals(0, agent.getDiscoveredConsoleCount());
    }

    /** The sending threads of the discoveries that are searching. */
    private static Set<Thread> searches() {
        // Every live thread in the JVM is scanned, including those of earlier discoveries, hence
        // the snapshot taken before this test's commands.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof CompanionUtilDiscovery.UdpSendThread)
                .collect(Collectors.toSet());
    }

    @Test
    public void wakesTheChosenConsoleFromRestAndStopsDiscoveryWithTheLastClient() throws Exception {
        boundWithInitialInfo();
        // The manager's bound service interface is private, so reflection is used to send raw
        // service commands to it.
        Field field = CompanionUtilManager.class.getDeclaredField("mSessionServiceIf");
        field.setAccessible(true);
        ICompanionUtilSessionService service = (ICompanionUtilSessionService) field.get(manager);
        ConcurrentHashMap<String, CompanionUtilServerData> param = new ConcurrentHashMap<>();
        Set<Thread> earlier = searches();

        // a console whose address no longer resolves: discovery cannot start, the login still sends the wake-up
        param.put("ServerData", new CompanionUtilServerData("gone", "Attic", "attic.invalid", 997, 2));
        // Command 21 answers with a one-element array holding "false" here, and with null for the
        // reachable consoles below.
        assertEquals("false", service.serviceCommand(21, param)[0]);
        service.serviceCommand(3, param);

        // one console resting, then another: each login wakes the console chosen for it
        for (String address : new String[] {"127.0.0.2", "127.0.0.3"}) {
            ConsoleStandIn console = new ConsoleStandIn(address, "Living room", "12345678", null);
            consoles.add(console);
            console.setStandby(true);
            // Each console gets its own address as its key and its own port, so the wake-up can
            // only reach the console put in standby for that round.
            param.put("ServerData", new CompanionUtilServerData(address, "Living room", address, console.getPort(), 2));
            service.serviceCommand(22, null);
            assertEquals(null, service.serviceCommand(21, param));
            service.serviceCommand(3, param);
            ManagerScreens.await(() -> console.getWakeupCount() > 0 ? true : null);
        }

        // no session was opened; the discovery ends when the manager, the last client, unbinds
        Set<Thread> searching = searches();
        searching.removeAll(earlier);
        assertFalse(searching.isEmpty());
        manager.unbindService((ICompanionUtilManagerOnCallbackListener) null);
        // Work posted by the unbind runs only when the main looper idles; after that, every
        // sending thread started here must have ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(searching.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void sizesTheAdjustedViewsFromTheirLayoutAndStartsTheProgressShapesInTurn() throws Exception {
        // The ratio singleton is cleared by reflection for each round, so the view is built before
        // initialize() runs.
        Field instance = CompanionUtilAdjustRatio.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        int[] allSides = {android.R.attr.layout_margin};
        int[] eachSide = {android.R.attr.layout_marginStart, android.R.attr.layout_marginEnd, android.R.attr.layout_marginTop,
                android.R.attr.layout_marginBottom};
        // The margins are given once as layout_margin and once as the four separate side
        // attributes; both must end up scaled the same.
        for (int[] margins : new int[][] {allSides, eachSide}) {
            // the view is inflated before bindService sets up the ratio
            instance.set(null, null);
            AttributeSetBuilder layout = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "@dimen/input_clear_size")
                    .addAttribute(android.R.attr.layout_height, "10px");
            for (int margin : margins) {
                layout.addAttribute(margin, "4px");
            }
            AttributeSet attrs = layout.build();
            FrameLayout parent = new FrameLayout(host);
            CompanionUtilAdjustImageView view = new CompanionUtilAdjustImageView(host, attrs);
            parent.addView(view, parent.generateLayoutParams(attrs));
            CompanionUtilAdjustRatio.initialize(host);
            float ratio = CompanionUtilAdjustRatio.getInstance().getRatio();
            host.setContentView(parent);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Each size is the layout value times the ratio, truncated to an int. With a ratio of
            // 1.5, the 10px height becomes 15 and each 4px margin becomes 6.
            assertEquals((int) (host.getResources().getDimension(R.dimen.input_clear_size) * ratio), params.width);
            assertEquals((int) (10 * ratio), params.height);
            int margin = (int) (4 * ratio);
            // In a left-to-right layout, start and end resolve to left and right, so all four
            // margins are compared in left, top, right, bottom order.
            assertEquals(List.of(margin, margin, margin, margin), List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        }

        // the shapes' first runs start with their first frame, in turn, though the phone has been up a while
        CompanionUtilProgressView progress = new CompanionUtilProgressView(host);
        // Advancing the clock a minute makes the animation time clearly non-zero, so a start time
        // taken from the first frame can be told apart from zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        progress.onStart();
        long start = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < 4; i++) {
            // The first getTransformation call fixes an unset start time to the time given, as the
            // first frame would.
            progress.getChildAt(i).getAnimation().getTransformation(start, new Transformation());
        }
        Animation second = progress.getChildAt(1).getAnimation();
        // The second shape starts on the same frame as the others but is held back by a 200 ms
        // offset, which staggers the shapes.
        assertEquals(List.of(start, 200L), List.of(second.getStartTime(), second.getStartOffset()));
    }

    @Test
    public void opensAuthorisedWebApiConnectionsAndDecodesEveryResult() throws Exception {
        boundWithInitialInfo();
        try {
            // Before sign-in, the connection is refused with the not-signed-in exception.
            manager.psnWebApiGetUrlConnection("scores", "/v1/me");
            fail();
        } catch (CompanionUtilNotSigninException e) {
            // signed out
        }
        signIn(() -> manager.signin(), "dancer", "steps");
        HttpURLConnection connection = manager.psnWebApiGetUrlConnection("scores", "/v1/me");
        // The URL is the server URL, then "/api/", then the API group and the path. "scores" and
        // "/v1/me" give .../api/scores/v1/me.
        assertEquals(signInServer.getUrl() + "/api/scores/v1/me", connection.getURL().toString());
        assertEquals(30000, connection.getReadTimeout());
        assertEquals(200, connection.getResponseCode());
        assertEquals(dancerAccountId, new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getString("accountId"));
        String duid = manager.getDuid();
        assertTrue(duid.length() > 0);
        // The device id is not empty and repeats unchanged on the second call.
        assertEquals(duid, manager.getDuid());

        // with no result intent each request code still gives its type, with error 100
        CompanionUtilServerData server = (CompanionUtilServerData) manager.getResult(OFFSET + 256, 0, null);
        assertEquals(100, server.getError());
        assertEquals(0, server.getPort());
        assertEquals(100, ((CompanionUtilRemoteOskData) manager.getResult(OFFSET + 257, 0, null)).getError());
        for (int requestCode = 261; requestCode <= 264; requestCode++) {
            assertEquals(100, ((CompanionUtilSigninData) manager.getResult(OFFSET + requestCode, 0, null)).getError());
        }
        for (int requestCode = 265; requestCode <= 267; requestCode++) {
            assertEquals(100, ((CompanionUtilAuthorizationCodeData) manager.getResult(OFFSET + requestCode, 0, null)).getError());
        }
        // For codes 258 and 259 a plain value comes back: 258 gives 100 even with result code 150,
        // while 259 returns its result code 2 unchanged.
        assertEquals(100, manager.getResult(OFFSET + 258, 150, null));
        assertEquals(2, manager.getResult(OFFSET + 259, 2, null));
    }
}

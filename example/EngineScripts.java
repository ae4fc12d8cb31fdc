/*
 * Drives a fixed sequence of plug-in calls inside a Robolectric-run activity and prints each
 * result to standard output. scripts() builds the launcher activity once into the player field and
 * then calls ten private steps in order; most of them use player as their Context or host
 * Activity. The steps share process-wide state: the companionutil.server.np system property,
 * static fields of the plug-ins, the playground manager's facade, the main looper and
 * Robolectric's record of started activities. Later steps therefore run against what earlier ones
 * left behind. Each step stops the local servers and console objects it creates in a finally block
 * or a try-with-resources.
 */
import com.calranor.jd.refreshgallery.Gallery;
import com.calranor.webview.CWebViewPlugin;
import com.calranor.webview.CustomTabsActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ubisoft.mobile.HTTPMethod;
import ubisoft.mobile.HTTPRequest;
import ubisoft.mobile.UbimobileToolkit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the engine scripts' part (the engine is not part of this project): starts the launcher activity under
 * Robolectric, then calls each plug-in the way the scripts would, and prints what comes back.
 * Run: mvn -B -q test-compile exec:exec -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineScripts {
    /**
     * Assigned once at the start of scripts(). Every later step that needs a Context, resources, a
     * cache directory or a host for started activities reads it from here.
     */
    private Activity player;

    @Test
    public void scripts() throws Exception {
        // setup() drives the activity through create, start and resume, so it is fully running
        // before any plug-in is handed to it.
        player = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("launcher started: " + player.getClass().getSimpleName() + " \"" + player.getTitle() + "\"");
        // The order is significant. signOn and companionUtil each point companionutil.server.np at
        // their own sign-in server. companionUtil also clears the activities the earlier steps
        // started before it opens its own screens.
        gallery();
        httpRequest();
        customTabs();
        smartglass();
        signOn();
        accountSdk();
        pairingProtocol();
        accountSignIn();
        firstPartySignIn();
        companionUtil();
    }

    private void gallery() {
        // Robolectric's ShadowMediaScannerConnection records each path handed to the media
        // scanner. Printing getSavedPaths shows whether refresh passed this exact path on.
        Gallery.refresh(player, "/sdcard/Pictures/photo.png");
        System.out.println("Gallery.refresh -> media scanner got " + ShadowMediaScannerConnection.getSavedPaths());
    }

    private void httpRequest() throws Exception {
        // Called with the activity before the first HTTPRequest is constructed below.
        UbimobileToolkit.init(player);
        // Port 0 lets the system pick a free port, and backlog 0 asks for the default. The real
        // port is read back from getAddress() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The echo handler answers with the request method, the request URI and the decoded
            // request body, joined by single spaces. The printed content therefore shows how each
            // HTTPRequest encoded its parameters and body.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared before the body is written. That is the order
            // HttpExchange requires.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            // GET is the request built without setMethod. Its outcome is read from the public
            // result and response fields once start() has been joined.
            HTTPRequest get = new HTTPRequest(url, 5);
            get.addParameter("q", "song");
            // join() is waited on before result and response are read, so the print sees the
            // finished request rather than a request still in flight.
            get.start().join();
            System.out.println("HTTPRequest GET -> " + get.result + " " + get.response.httpcode + " " + new String(get.response.content, StandardCharsets.UTF_8));

            HTTPRequest post = new HTTPRequest(url);
            post.setMethod(HTTPMethod.POST);
            post.setBody("{\"score\":1200}");
            post.start().join();
            System.out.println("HTTPRequest POST -> " + post.result + " " + new String(post.response.content, StandardCharsets.UTF_8));

            // Writes a three-byte file into the activity's cache directory so addFile has a real
            // path to read. The bytes themselves carry no meaning.
            File upload = new File(player.getCacheDir(), "photo.png");
            Files.write(upload.toPath(), new byte[] {1, 2, 3});
            // This form passes a callback, so the multipart outcome is printed from inside the
            // callback instead of from fields after join().
            HTTPRequest multipart = new HTTPRequest(url, 5, (result, response) ->
                    System.out.println("HTTPRequest multipart POST -> callback " + result + " " + response.httpcode));
            multipart.addFile("photo", "photo.png", upload.getPath());
            multipart.start().join();
        } finally {
            // stop(0) closes the server without waiting for open exchanges. It runs even if one of
            // the requests above throws.
            server.stop(0);
        }
    }

    private void customTabs() {
        // First launch: OPEN_ACTION with a URL extra. The next activity that the shadow recorded
        // as started shows which URI the custom-tabs screen handed on.
        Activity open = Robolectric.buildActivity(CustomTabsActivity.class, new Intent(CustomTabsActivity.OPEN_ACTION)
                .putExtra(CustomTabsActivity.URL_EXTRA, "https://127.0.0.1/login")).setup().get();
        System.out.println("CustomTabsActivity open -> " + shadowOf(open).getNextStartedActivity().getData());
        // The completion scheme is read from the webview library's own string resource instead of
        // being written here, so the redirect below uses whatever scheme that resource holds.
        String scheme = player.getString(com.calranor.webview.R.string.custom_tabs_completion_scheme);
        // Second launch: a VIEW intent of the form <scheme>://done?code=42, as a browser redirect
        // would deliver it. The static mCustomTabsCompletionUrl is printed afterwards to show what
        // the activity stored from it.
        Robolectric.buildActivity(CustomTabsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(scheme + "://done?code=42"))).setup();
        System.out.println("CustomTabsActivity redirect -> CWebViewPlugin.mCustomTabsCompletionUrl = " + CWebViewPlugin.mCustomTabsCompletionUrl);
    }

    private void smartglass() throws Exception {
        // The same title id goes to the console object and to both discover calls below.
        int titleId = 0x1234;
        // try-with-resources closes the console after the whole exchange, including uninitialize
        // at the end.
        try (com.microsoft.xbox.smartglass.ConsoleStandIn console = new com.microsoft.xbox.smartglass.ConsoleStandIn("Living room", titleId)) {
            com.calranor.jd.phonescoring.smartglass.ApplicationContext smartGlass = new com.calranor.jd.phonescoring.smartglass.ApplicationContext();
            smartGlass.initialize("127.0.0.1:" + console.getPort(), player);
            com.microsoft.xbox.smartglass.ClientResolution resolution = smartGlass.getClientResolution();
            System.out.println("SmartGlass initialize -> client resolution " + resolution.width + "x" + resolution.height + ", " + resolution.dpiX + " dpi");

            com.calranor.jd.phonescoring.smartglass.DiscoveryAgent discovery = new com.calranor.jd.phonescoring.smartglass.DiscoveryAgent(smartGlass);
            discovery.discover(new int[] {titleId});
            // update() is polled about once per 16 ms frame until it returns true. The loop has no
            // frame limit.
            while (!discovery.update()) {
                Thread.sleep(16); // one frame
            }
            String[] consoles = discovery.getDiscoveredConsoles();
            System.out.println("SmartGlass discovery -> " + java.util.Arrays.toString(consoles));
            // A second discovery is started and cancelled at once. The print then shows what
            // update() and the console count report after a cancel.
            discovery.discover(new int[] {titleId});
            discovery.cancel();
            System.out.println("SmartGlass discovery canceled -> completed " + discovery.update() + ", " + discovery.getDiscoveredConsoles().length + " consoles");

            // What the scripts poll each frame, until something comes.
            java.util.function.Function<java.util.function.Supplier<String[]>, String> poll = drain -> {
                // At most 300 polls 16 ms apart, about 4.8 seconds, before the function gives up
                // with "nothing".
                for (int frame = 0; frame < 300; frame++) {
                    String[] got = drain.get();
                    // Returns on the first non-empty batch, joined with spaces. Anything that
                    // arrives afterwards is left for the next poll.
                    if (got.length > 0) {
                        return String.join(" ", got);
                    }
                    java.util.concurrent.locks.LockSupport.parkNanos(16_000_000);
                }
                return "nothing";
            };
            // Each discovered console is a JSON string, and only the first one's "host" is used.
            // An empty array makes consoles[0] throw.
            String host = new org.json.JSONObject(consoles[0]).getString("host");
            com.calranor.jd.phonescoring.smartglass.Connection connection = new com.calranor.jd.phonescoring.smartglass.Connection(host);
            System.out.println("SmartGlass connection open -> " + connection.open(smartGlass) + ", console says " + poll.apply(connection::getControlMessages));
            connection.sendControlMessages(new String[] {"{\"message\":\"Score\",\"value\":1200}"});
            System.out.println("SmartGlass control message sent -> console echoes " + poll.apply(connection::getControlMessages));
            connection.openAuxStream();
            System.out.println("SmartGlass openAuxStream -> " + poll.apply(connection::getControlMessages));
            connection.sendAuxStringMessage("hi");
            connection.sendAuxBinaryMessage(new byte[] {1, 2, 3});

            // auxFrame(type, payload) builds a framed aux message as bytes. The method reference
            // lets the calls below build frames of each type.
            java.util.function.BiFunction<Integer, byte[], byte[]> frame = com.microsoft.xbox.smartglass.ConsoleStandIn::auxFrame;
            int string = com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_STRING;
            // The "split" frame is built here but sent only later, in two pieces.
            byte[] split = frame.apply(string, "split".getBytes(StandardCharsets.UTF_8));
            console.sendAux(frame.apply(string, "score".getBytes(StandardCharsets.UTF_8)));
            console.sendAux(frame.apply(com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_PING, new byte[0]));
            console.sendAux(frame.apply(com.microsoft.xbox.smartglass.ConsoleStandIn.AUX_BINARY, new byte[] {9, 8}));
            // Sends the first 6 bytes of the split frame, sleeps 100 ms, then sends the rest. The
            // pause lets the connection read the frame across two separate reads, and the final
            // 100 ms gives it time to finish before the getters run.
            console.sendAux(java.util.Arrays.copyOf(split, 6));
            Thread.sleep(100);
            console.sendAux(java.util.Arrays.copyOfRange(split, 6, split.length));
            Thread.sleep(100);
            System.out.println("SmartGlass aux from the console (a ping, a frame split in two reads) -> strings "
                    + java.util.Arrays.toString(connection.getAuxStringMessages()) + ", binary " + java.util.Arrays.toString(connection.getAuxBinaryMessage()));
            connection.closeAuxStream();
            // dropSessions ends the session from the console's side. The poll then shows what the
            // connection reports when that happens.
            console.dropSessions();
            System.out.println("SmartGlass session dropped -> " + poll.apply(connection::getControlMessages));
            connection.close();

            // A fresh Connection to the same host, this time to see what the connection reports
            // when the console closes its title.
            connection = new com.calranor.jd.phonescoring.smartglass.Connection(host);
            System.out.println("SmartGlass connection open -> " + connection.open(smartGlass) + ", console says " + poll.apply(connection::getControlMessages));
            connection.openAuxStream();
            System.out.println("SmartGlass openAuxStream -> " + poll.apply(connection::getControlMessages));
            console.closeTitle();
            System.out.println("SmartGlass console closes its title -> " + poll.apply(connection::getControlMessages));
            connection.close();
            // The pause lets the console receive the close before received() is printed.
            Thread.sleep(100);
            System.out.println("SmartGlass console received -> " + console.received());
            // Uninitialized inside the try, so it runs before the console is closed.
            smartGlass.uninitialize();
        }
    }

    private void signOn() throws Exception {
        // A local sign-in server with one user and one client. The same pair of credentials is
        // used for the browser sign-in and the OAuth signin below.
        var server = new com.draratro.snei.np.android.sso.server.SignInServer();
        try {
            server.addUser("dancer", "steps");
            server.addClient("companion", "companion-secret");
            // Set before setup and signin, so any code that reads companionutil.server.np during
            // this step sees this server's URL.
            System.setProperty("companionutil.server.np", server.getUrl());
            var done = new java.util.concurrent.atomic.AtomicReference<android.accounts.AccountManagerFuture<android.os.Bundle>>();
            var oauth = com.ralverio.companionutil.web.CompanionUtilOAuthClient.INSTANCE;
            oauth.setup(player);
            // On success the AccountManagerFuture is stored in done. On failure to start, only a
            // line is printed and done stays null.
            oauth.signin("companion", "companion-secret", done::set, e -> System.out.println("sign-in could not start: " + e));
            com.ralverio.companionutil.web.BrowserScreen.open().signIn("dancer", "steps");
            var result = new com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult();
            // await is given done::get, which stays null until the success callback above stores
            // the future. The future's result is then parsed.
            result.parse(com.ralverio.companionutil.web.BrowserScreen.await(done::get));
            System.out.println("CompanionUtilOAuthClient.signin on the browser screen -> " + result + ", digest " + result.getDigest());
            // The access token from the parsed result drives both the account lookup and the base
            // URL lookup for "scores".
            var account = new com.ralverio.companionutil.web.CompanionUtilAccountClient("np").getAccount(result.getAccessToken());
            System.out.println("CompanionUtilAccountClient.getAccount -> " + account);
            var baseUrl = new com.ralverio.companionutil.web.CompanionUtilBaseUrlClient("np").getBaseUrl(result.getAccessToken(), "scores");
            System.out.println("CompanionUtilBaseUrlClient.getBaseUrl(\"scores\") -> " + baseUrl.url);
        } finally {
            // Stopped in finally so the server's port is released even if a sign-in step throws.
            server.stop();
        }
    }

    private void accountSdk() {
        // Setup runs as InitSDK, then Init, then factory registration. Teardown reverses that
        // order: unregister the factory, Uninit, then UninitSDK.
        com.calranor.playground.PlaygroundSetup.InitSDK();
        // The game config gets a fresh random UUID string on each run.
        com.calranor.playground.Facade facade = com.calranor.playground.PlaygroundSetup.Init(
                new com.calranor.playground.GameConfig(java.util.UUID.randomUUID().toString(), "example", "Full"),
                com.calranor.playground.FirstPartyEnvironment.Prod);
        facade.RegisterNativeFactory(new com.calranor.playground.utilities.NativeFactory(player));
        com.calranor.playground.ApplicationInstance.Reset(new com.calranor.playground.Guid(java.util.UUID.randomUUID().toString()));
        System.out.println("account SDK: application instance " + com.calranor.playground.ApplicationInstance.GetId().GetString());
        // The two validators are called statically and only their codes are printed.
        System.out.println("account SDK: ValidateEmail(\"dancer@\") -> " + com.calranor.playground.AccountInfoCreationValidator.ValidateEmail("dancer@").getCode()
                + ", ValidatePassword(\"Groove2024\") -> " + com.calranor.playground.AccountInfoCreationValidator.ValidatePassword("Groove2024").getCode());
        // The flow is launched with empty Credentials and the flag true. The print below reports
        // whether any flow is still running after the looper has advanced.
        facade.GetFlowsClient().LaunchAuthenticationFlow(new com.calranor.playground.Credentials(), true);
        com.calranor.playground.FutureVoid login = facade.GetAuthenticationClient().Login(new com.calranor.playground.Credentials("dancer@example.com", "Groove2024"));
        // idleFor advances the main looper's clock by 50 ms and runs every task due in that time.
        // This gives the flow and the Login call a chance to finish before their state is printed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        System.out.println("account SDK: silent sign-in ended, flows running " + facade.GetFlowsClient().FlowsRunning()
                + "; Login(unknown account) failed " + login.HasFailed() + " with " + login.GetError().getCode()
                + "; authenticated " + facade.GetAuthenticationClient().IsAuthenticated());
        facade.UnregisterNativeFactory();
        com.calranor.playground.PlaygroundSetup.Uninit();
        System.out.println("account SDK: uninit done " + com.calranor.playground.PlaygroundSetup.UninitSDK());
    }

    /**
     * Console discovery and a session against the console stand-in on 127.0.0.1. The protocol layer is
     * package-private (the library's session service joins it), so the script reaches it by reflection.
     */
    private void pairingProtocol() throws Exception {
        // A local interface is used because the lambda needs varargs and has to throw checked
        // reflection exceptions, which java.util.function types cannot declare.
        interface Call { Object on(Object target, String name, Object... args) throws Exception; }
        Call call = (target, name, args) -> {
            // Searches only the methods declared on the target's own class and invokes the first
            // one with a matching name and argument count. For example, standbyRequest with 2000L
            // matches a one-parameter method, and invoke unboxes the Long.
            for (java.lang.reflect.Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        };
        String library = "com.ralverio.companionutil.";
        java.util.concurrent.BlockingQueue<String> reports = new java.util.concurrent.LinkedBlockingQueue<>();
        // Every callback interface proxy shares this handler. For methods that return a value it
        // supplies one. Void callbacks are reported instead.
        java.lang.reflect.InvocationHandler recorder = (proxy, method, args) -> {
            if (method.getReturnType() != void.class) {
                return method.getName().equals("getWifiIpAddress") ? "127.0.0.1,127.0.0.1" : null;
            }
            // Each void callback is queued as its name, plus its first argument when there are
            // any. For instance, a call with one argument "x" queues "<name> x".
            reports.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        };
        // Builds a dynamic proxy for the library's callback interface named by type, with the
        // recorder behind it.
        java.util.function.Function<String, Object> callbackOf = type -> {
            try {
                Class<?> callback = Class.forName(library + type);
                return java.lang.reflect.Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback}, recorder);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        };
        // Its PIN "12345678" is the one typed into the PIN screen in companionUtil.
        com.ralverio.companionutil.ConsoleStandIn console = new com.ralverio.companionutil.ConsoleStandIn("127.0.0.1", "Living room", "12345678", null);
        try {
            console.install("GAME00001_00", "Game");
            console.launch("GAME00001_00");
            console.register(""); // this phone (no account signed in yet) was registered with the console before
            // The constructor is not public, so setAccessible is needed before newInstance.
            java.lang.reflect.Constructor<?> discoveryConstructor = Class.forName(library + "CompanionUtilDiscovery")
                    .getDeclaredConstructor(boolean.class, String.class);
            discoveryConstructor.setAccessible(true);
            Object discovery = discoveryConstructor.newInstance(false, null);
            call.on(discovery, "setCallback", callbackOf.apply("ICompanionUtilDiscoveryCallback"));
            // The varargs become the array {null, List.of("GAME00001_00")}, which selects a
            // two-parameter startDiscovery.
            call.on(discovery, "startDiscovery", null, java.util.List.of("GAME00001_00"));
            // Each poll waits up to 5 seconds for the next callback report and prints null if none
            // has arrived.
            System.out.println("CompanionUtilDiscovery -> " + reports.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            call.on(discovery, "stopDiscovery");

            java.lang.reflect.Constructor<?> sessionConstructor = Class.forName(library + "CompanionUtilSession")
                    .getDeclaredConstructor(String.class, int.class);
            sessionConstructor.setAccessible(true);
            // The session connects to the console object's own port on 127.0.0.1.
            Object session = sessionConstructor.newInstance("127.0.0.1", console.getPort());
            call.on(session, "setCallback", callbackOf.apply("ICompanionUtilSessionCallback"));
            call.on(session, "startSession");
            System.out.println("CompanionUtilSession login -> " + reports.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            call.on(session, "standbyRequest", 2000L);
            System.out.println("CompanionUtilSession standby -> " + reports.poll(5, java.util.concurrent.TimeUnit.SECONDS));
            call.on(session, "stopSession");
            System.out.println("CompanionUtilSession close -> " + reports.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            // Closed in finally so the console's socket is released even if a reflective call
            // throws.
            console.close();
        }
    }

    private void accountSignIn() {
        com.calranor.playground.presentation.FlowDriver ui = new com.calranor.playground.presentation.FlowDriver(player);
        var facade = com.calranor.playground.presentation.PlaygroundManager.getFacade();
        // The first value is true only when no flow is running and the driver shows no dialog
        // after init.
        System.out.println("account UI: init -> silent login ended without UI " + (!facade.GetFlowsClient().FlowsRunning() && ui.dialog() == null)
                + ", authenticated " + ui.authenticated());
        ui.launch();
        System.out.println("account UI: authentication flow launched -> " + ui.screen().getClass().getSimpleName() + " in the flow dialog");
        ui.click(com.calranor.playground.presentation.R.id.close_button);
        System.out.println("account UI: close -> dialog shown " + (ui.dialog() != null));
        // createAccount fills the form as a player would. Afterwards the print reads the dialog,
        // the authentication state and the session's name on the platform.
        ui.createAccount("dancer@example.com", "Groove2024", "30");
        System.out.println("account UI: create account (the player fills the form) -> dialog shown " + (ui.dialog() != null)
                + ", authenticated " + ui.authenticated() + " as " + facade.GetAuthenticationClient().GetSessionInfo().GetNameOnPlatform());
        // Running uninit and then init on the same driver is meant to resume the stored session
        // without asking for sign-in again.
        ui.uninit();
        ui.init();
        System.out.println("account UI: uninit, init again -> stored session resumed, authenticated " + ui.authenticated());

        // The bridge's JavaScript output is redirected to standard output. Each call passes a
        // template with a {result} placeholder, and the printed scripts show how it was filled.
        var bridge = new com.calranor.playground.presentation.web.MainWebViewInterface(player);
        bridge.setJavascriptExecuter(script -> System.out.println("account UI: web page runs " + script));
        bridge.checkAuthentication("onCheck({result})");
        bridge.getPgVersionInfo("onVersion({result})");
        bridge.bindAnalyticsHook("onEvent({result})");
        bridge.sendEvent("song_played", "{\"score\":1200}");
        bridge.logout("onLogout({result})");
        // Stepping 100 ms lets the logout complete before prefilled account info is set and
        // authentication is launched again.
        ui.step(100);
        bridge.setPrefilledAccountInfo("dancer@example.com", "Groove2024");
        bridge.launchAuthentication("onLogin({result})");
        // Stepping 1500 ms gives the launched flow time to show its screen before the login and
        // submit buttons are clicked.
        ui.step(1500);
        ui.click(com.calranor.playground.presentation.R.id.login_button_layout);
        ui.click(com.calranor.playground.presentation.R.id.submitButton);
        bridge.close();

        // A copy of the current skin config is changed and passed to updateSkin. The print below
        // reads the highlight back from SkinManager.
        var skin = new com.calranor.playground.SkinConfig(com.calranor.playground.presentation.PlaygroundManager.getSkinConfig());
        skin.SetHighlightColor(new com.calranor.playground.PgColor(0xFF00A0E0));
        skin.GetAuthenticationProperties().AddBool(com.calranor.playground.SkinConfig.GetString(com.calranor.playground.SkinConfig.Key.kFlowBlurEnabled), true);
        com.calranor.playground.presentation.PlaygroundManager.updateSkin(skin);
        // A 64 by 64 image is 4096 ints. Pixels 0 to 2047 get one value and 2048 to 4095 another,
        // so a blurred result differs from a flat fill.
        int[] screenshot = new int[64 * 64];
        java.util.Arrays.fill(screenshot, 0, screenshot.length / 2, 0xFFFF0000);
        java.util.Arrays.fill(screenshot, screenshot.length / 2, screenshot.length, 0xFF0000FF);
        com.calranor.playground.presentation.PlaygroundManager.setBackground(screenshot, 64, 64);
        ui.launch();
        android.view.View blurred = ui.find(com.calranor.playground.presentation.R.id.blurred_background);
        // Stops once the blurred view's background is a BitmapDrawable, or after 100 rounds of a
        // 10 ms real-time park plus a 20 ms looper step.
        for (int frame = 0; frame < 100 && !(blurred.getBackground() instanceof android.graphics.drawable.BitmapDrawable); frame++) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            ui.step(20);
        }
        System.out.println("account UI: updateSkin (highlight #00A0E0, blur on), setBackground -> highlight "
                + Integer.toHexString(com.calranor.playground.presentation.skin.SkinManager.instance().getHighlightColor())
                + ", blurred screenshot behind the dialog " + blurred.getBackground());
        ui.click(com.calranor.playground.presentation.R.id.close_button);

        var notifications = new com.calranor.playground.presentation.permissions.PermissionInfos(
                new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, "Notifications tell you when a new song is out.");
        // Request code 7 must match the code passed to onRequestPermissionsResult below so the
        // result reaches this request's callback.
        notifications.m_requestCode = 7;
        notifications.m_resultCallback = new com.calranor.playground.presentation.permissions.PermissionInfos.ResultCallback() {
            @Override
            public void onGranted() {
                System.out.println("account UI: notifications permission -> granted");
            }

            @Override
            public void onDenied() {
                System.out.println("account UI: notifications permission -> denied");
            }
        };
        // Makes shouldShowRequestPermissionRationale return true for POST_NOTIFICATIONS. The next
        // lines then read the latest AlertDialog as the rationale.
        shadowOf(player.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS, true);
        com.calranor.playground.presentation.permissions.PermissionsManager.instance().requestPermissions(player, java.util.List.of(notifications));
        var rationale = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("account UI: requestPermissions -> rationale \"" + shadowOf(rationale).getMessage() + "\"");
        // Accepting the rationale, then stepping 40 ms, lets the request proceed before the
        // permission is granted and the result delivered.
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ui.step(40);
        // The permission is granted in the shadow before the GRANTED result arrives, so the
        // permission state and the reported result agree.
        shadowOf(player.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        com.calranor.playground.presentation.PlaygroundManager.onRequestPermissionsResult(7, notifications.m_permissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        ui.uninit();
        // Prints the facade after uninit to show what the manager holds once torn down.
        System.out.println("account UI: uninit -> facade " + com.calranor.playground.presentation.PlaygroundManager.getFacade());
    }

    private void firstPartySignIn() throws Exception {
        // Registers an account with the login service so the web page and the app sign-in below
        // can accept these credentials.
        com.facebook.login.FacebookLoginService.addUser("fan@example.com", "Social2024", "Dana Fan", 0);
        var ui = new com.calranor.playground.presentation.FlowDriver(player);
        var auth = com.calranor.playground.presentation.PlaygroundManager.getFacade().GetAuthenticationClient();
        // Logs out any session left by the earlier steps so launch() starts from a signed-out
        // state.
        if (ui.authenticated()) ui.logout();
        ui.launch();
        ui.click(com.calranor.playground.presentation.R.id.facebook_button_layout);
        // The login WebView is taken as the first child of the container view.
        var page = (android.webkit.WebView) ((android.view.ViewGroup) ui.find(com.calranor.playground.presentation.R.id.firstparty_webview_container)).getChildAt(0);
        System.out.println("first party: Facebook button -> " + ui.screen().getClass().getSimpleName() + " with the login page " + shadowOf(page).getLastLoadedUrl());
        // Posts the form to the page's last loaded URL directly, with redirects turned off, so the
        // Location header of the reply can be read and handed to the page's WebViewClient as the
        // page's own navigation would be.
        var form = (java.net.HttpURLConnection) new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("email=fan%40example.com&password=Social2024".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
        // Stepping 1500 ms gives the flow time to react to the redirect and move to the next
        // screen.
        ui.step(1500);
        System.out.println("first party: the player signs in on the page -> " + ui.screen().getClass().getSimpleName() + " asks only for the age");
        ui.type(com.calranor.playground.presentation.R.id.age_bundle, "30");
        ((android.widget.CheckBox) ui.find(com.calranor.playground.presentation.R.id.check_tos_checkbox)).setChecked(true);
        ui.press(com.calranor.playground.presentation.R.id.submit_btn);
        System.out.println("first party: account completed -> authenticated " + ui.authenticated() + " through a first party " + auth.GetLoggedInFirstParty());
        ui.logout();

        // Logs in twice. Only the ticket from the first login is kept and later saved as the
        // production publisher token.
        auth.Login(new com.calranor.playground.Credentials("dancer@example.com", "Groove2024"));
        ui.step(100);
        String publisherToken = auth.GetSessionInfo().GetTicket();
        auth.Login(new com.calranor.playground.Credentials("dancer@example.com", "Groove2024"));
        ui.step(100);
        // The token is saved, then the session is logged out and the UI reinitialized. The print
        // shows whether init signs in through the saved token.
        UbimobileToolkit.ubimobileAccessToken_save(UbimobileToolkit.UbiservicesEnvironment.PROD, publisherToken);
        ui.logout();
        ui.uninit();
        ui.init();
        // The authentication client is fetched again after init rather than reused from the
        // earlier variable.
        auth = com.calranor.playground.presentation.PlaygroundManager.getFacade().GetAuthenticationClient();
        System.out.println("first party: publisher token saved, init -> authenticated " + ui.authenticated() + " through a first party " + auth.GetLoggedInFirstParty());
        ui.logout();
        System.out.println("first party: log out -> publisher token " + UbimobileToolkit.ubimobileAccessToken_get(UbimobileToolkit.UbiservicesEnvironment.PROD));

        // Signing the account out of the login service starts the app path from a signed-out
        // state.
        com.facebook.login.FacebookLoginService.signOut("fan@example.com");
        var facebookApp = new android.content.ComponentName("com.example.social", "com.example.social.LoginActivity");
        // Registers an activity with an intent filter for ACTION_LOGIN in the shadow package
        // manager, so the button finds an app to start for a result.
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(facebookApp);
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(facebookApp, new android.content.IntentFilter(com.facebook.login.FacebookLoginService.ACTION_LOGIN));
        ui.launch();
        ui.click(com.calranor.playground.presentation.R.id.facebook_button_layout);
        var started = shadowOf(player).getNextStartedActivityForResult();
        // The request code comes from the start the shadow recorded. This lets PlaygroundManager
        // tie the RESULT_OK intent, which carries the token from signIn, to its own request.
        com.calranor.playground.presentation.PlaygroundManager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(
                com.facebook.login.FacebookLoginService.EXTRA_TOKEN, com.facebook.login.FacebookLoginService.signIn("fan@example.com", "Social2024")));
        ui.step(1500);
        System.out.println("first party: the Facebook app's result through onActivityResult -> authenticated " + ui.authenticated());
        ui.uninit();
    }

    /**
     * The pairing library's manager, as the scripts call it, with the session service bound in process, the console
     * stand-in and the sign-on stand-in on 127.0.0.1; ManagerScreens plays Android and the user on the screens.
     */
    private void companionUtil() throws Exception {
        // The screens that the earlier parts started are done with: the pairing library's screens come next.
        shadowOf(player.getApplication()).clearNextStartedActivities();
        // A fresh sign-in server, and the property is set again below so this step's code reads
        // this server's URL rather than signOn's stopped one.
        var signInServer = new com.draratro.snei.np.android.sso.server.SignInServer();
        var console = new com.ralverio.companionutil.ConsoleStandIn("127.0.0.1", "Living room", "12345678", null);
        try {
            signInServer.addUser("dancer", "steps");
            signInServer.addClient("companion", "companion-secret");
            System.setProperty("companionutil.server.np", signInServer.getUrl());
            console.install("GAME00001_00", "Game");
            // The manager is created with the argument 1000.
            var manager = new com.ralverio.companionutil.CompanionUtilManager(1000);
            var screens = new com.ralverio.companionutil.ManagerScreens(player, manager);
            var notices = new java.util.ArrayList<android.os.Message>();
            // Each handled Message is copied with Message.obtain because Android recycles the
            // original after dispatch. The list then keeps the notices, such as the discovery
            // result read below.
            var handler = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> notices.add(android.os.Message.obtain(msg)));
            var bound = new java.util.concurrent.atomic.AtomicReference<Object>();
            // bindService reports its outcome through bound::set, and await waits on that
            // reference.
            manager.bindService(player, handler, bound::set);
            System.out.println("CompanionUtilManager.bindService -> " + com.ralverio.companionutil.ManagerScreens.await(bound::get));
            var info = new com.ralverio.companionutil.CompanionUtilInitialInfo();
            info.setClientId("companion");
            info.setClientSecret("companion-secret");
            // The client id and secret match the client registered on the sign-in server, and they
            // are set before signin.
            manager.setInitialInfo(info);

            // Each manager call follows the same pattern: request runs the call, then the screens
            // it opens are opened in turn (a dummy activity first, then the feature screen),
            // driven, and finally their result is read.
            screens.request(manager::signin);
            screens.open(com.ralverio.companionutil.CompanionUtilDummyActivity.class);
            Activity signin = screens.open(com.ralverio.companionutil.CompanionUtilSigninActivity.class);
            com.ralverio.companionutil.ManagerScreens.browser().signIn("dancer", "steps");
            System.out.println("CompanionUtilManager.signin -> error " + ((com.ralverio.companionutil.CompanionUtilSigninData) screens.result(signin)).getError()
                    + ", online id " + manager.getOnlineId());

            // Any exception from authorize is rethrown as an IllegalStateException.
            screens.request(() -> {
                try {
                    manager.authorize("scores:read");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            screens.open(com.ralverio.companionutil.CompanionUtilDummyActivity.class);
            Activity authorize = screens.open(com.ralverio.companionutil.CompanionUtilAuthorizeActivity.class);
            com.ralverio.companionutil.ManagerScreens.browser().signIn("dancer", "steps");
            System.out.println("CompanionUtilManager.authorize(\"scores:read\") -> code "
                    + ((com.ralverio.companionutil.CompanionUtilAuthorizationCodeData) screens.result(authorize)).getAuthorizationCode());

            // The same mutable list of title ids is passed to both startDiscovery and
            // connectAndStartGame.
            var titleIds = new java.util.ArrayList<>(java.util.List.of("GAME00001_00"));
            manager.startDiscovery(titleIds);
            // Waits for the first handled notice and reads its obj as the discovery result.
            var found = (com.ralverio.companionutil.CompanionUtilDiscoveryResult) com.ralverio.companionutil.ManagerScreens.await(
                    () -> notices.isEmpty() ? null : notices.get(0)).obj;
            System.out.println("CompanionUtilManager.startDiscovery -> " + found.getServerDataList());

            screens.request(() -> manager.connectAndStartGame(titleIds));
            Activity dummy = screens.open(com.ralverio.companionutil.CompanionUtilDummyActivity.class);
            Activity discovery = screens.open(com.ralverio.companionutil.CompanionUtilDiscoveryActivity.class);
            android.widget.ListView list = discovery.findViewById(com.ralverio.companionutil.R.id.listView);
            // Waits until the discovery list has at least one row, then clicks row 0.
            com.ralverio.companionutil.ManagerScreens.await(() -> list.getAdapter().getCount() > 0 ? true : null);
            list.performItemClick(null, 0, 0);
            screens.back(dummy, discovery);
            Activity connecting = screens.open(com.ralverio.companionutil.CompanionUtilConnectingActivity.class);
            Activity pin = screens.open(com.ralverio.companionutil.CompanionUtilPinCodeActivity.class);
            // The PIN field is found by resource name. getIdentifier returns 0 when no such id
            // exists.
            int pinField = pin.getResources().getIdentifier("com_ralverio_companionutil_id_pincode_edit_text", "id", pin.getPackageName());
            // The typed PIN "12345678" is the one the console object was constructed with.
            com.ralverio.companionutil.ManagerScreens.<android.widget.EditText>await(() -> pin.findViewById(pinField)).setText("12345678");
            ((com.ralverio.companionutil.CompanionUtilPinCodeActivity) pin).onButtonSendClick(null);
            screens.back(connecting, pin);
            screens.back(dummy, connecting);
            // screens.result(dummy) is read after the connecting and PIN screens have closed back
            // to the dummy, together with the title the console now runs.
            System.out.println("CompanionUtilManager.connectAndStartGame -> " + screens.result(dummy) + ", console runs " + console.getRunningTitleId());

            // The console opens its keyboard before openRemoteOsk is requested, with the arguments
            // "Player" and 8.
            console.openOsk("Player", 8);
            screens.request(manager::openRemoteOsk);
            Activity osk = screens.open(com.ralverio.companionutil.CompanionUtilRemoteOskActivity.class);
            android.widget.EditText text = osk.findViewById(com.ralverio.companionutil.R.id.com_ralverio_companionutil_id_remote_osk_edit_text);
            com.ralverio.companionutil.ManagerScreens.await(() -> text.isEnabled() ? true : null);
            text.setText("Dancer");
            // Waits until the console's keyboard text equals what was typed before pressing enter,
            // so the text reaches the console before it is submitted.
            com.ralverio.companionutil.ManagerScreens.await(() -> console.getOskText().equals("Dancer") ? true : null);
            ((com.ralverio.companionutil.CompanionUtilRemoteOskActivity) osk).onButtonEnterClick(null);
            screens.result(osk);
            System.out.println("CompanionUtilManager.openRemoteOsk -> the console's keyboard holds \"" + console.getOskText() + "\", open " + console.isOskOpened());

            java.net.HttpURLConnection api = manager.psnWebApiGetUrlConnection("scores", "/v1/me");
            // getResponseCode sends the request, so the print shows the resolved URL and the real
            // status from the sign-in server.
            System.out.println("CompanionUtilManager.psnWebApiGetUrlConnection -> " + api.getURL() + " answers " + api.getResponseCode()
                    + ", getDuid " + manager.getDuid());

            var done = new java.util.concurrent.atomic.AtomicReference<Object>();
            manager.disconnect(done::set, com.ralverio.companionutil.CompanionUtilManager.DISCONNECT_MODE_POWEROFF);
            // Waits first for the disconnect callback and then for the console to report standby.
            // setStandby(false) afterwards leaves the console awake for the discovery below.
            com.ralverio.companionutil.ManagerScreens.await(done::get);
            com.ralverio.companionutil.ManagerScreens.await(() -> console.isStandby() ? true : null);
            System.out.println("CompanionUtilManager.disconnect(POWEROFF) -> " + done.get() + ", console in standby " + console.isStandby());
            console.setStandby(false);
            // The null is cast to select the unbindService overload that takes this listener type.
            manager.unbindService((com.ralverio.companionutil.ICompanionUtilManagerOnCallbackListener) null);
            screens.close();

            var agent = new com.calranor.jd.phonescoring.sony.DiscoveryAgent();
            agent.setContext(player);
            agent.discover(new String[] {"GAME00001_00"});
            // update() is called on every poll of await, until isCompleted reports true.
            com.ralverio.companionutil.ManagerScreens.await(() -> {
                agent.update();
                return agent.isCompleted() ? true : null;
            });
            Object first = agent.getDiscoveredConsole(0);
            // getField finds only public fields, and setAccessible still allows the read when the
            // declaring class itself is not public.
            java.lang.reflect.Field name = first.getClass().getField("name");
            name.setAccessible(true);
            System.out.println("sony DiscoveryAgent -> " + agent.getDiscoveredConsoleCount() + " console(s), first " + name.get(first));
        } finally {
            // The console and the sign-in server are released in finally even when an await or a
            // screen step throws.
            console.close();
            signInServer.stop();
        }
    }
}

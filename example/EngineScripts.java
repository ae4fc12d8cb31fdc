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
    private Activity player;

    @Test
    public void scripts() throws Exception {
        player = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("launcher started: " + player.getClass().getSimpleName() + " \"" + player.getTitle() + "\"");
        gallery();
        httpRequest();
        customTabs();
        accountSdk();
    }

    private void gallery() {
        Gallery.refresh(player, "/sdcard/Pictures/photo.png");
        System.out.println("Gallery.refresh -> media scanner got " + ShadowMediaScannerConnection.getSavedPaths());
    }

    private void httpRequest() throws Exception {
        UbimobileToolkit.init(player);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            HTTPRequest get = new HTTPRequest(url, 5);
            get.addParameter("q", "song");
            get.start().join();
            System.out.println("HTTPRequest GET -> " + get.result + " " + get.response.httpcode + " " + new String(get.response.content, StandardCharsets.UTF_8));

            HTTPRequest post = new HTTPRequest(url);
            post.setMethod(HTTPMethod.POST);
            post.setBody("{\"score\":1200}");
            post.start().join();
            System.out.println("HTTPRequest POST -> " + post.result + " " + new String(post.response.content, StandardCharsets.UTF_8));

            File upload = new File(player.getCacheDir(), "photo.png");
            Files.write(upload.toPath(), new byte[] {1, 2, 3});
            HTTPRequest multipart = new HTTPRequest(url, 5, (result, response) ->
                    System.out.println("HTTPRequest multipart POST -> callback " + result + " " + response.httpcode));
            multipart.addFile("photo", "photo.png", upload.getPath());
            multipart.start().join();
        } finally {
            server.stop(0);
        }
    }

    private void customTabs() {
        Activity open = Robolectric.buildActivity(CustomTabsActivity.class, new Intent(CustomTabsActivity.OPEN_ACTION)
                .putExtra(CustomTabsActivity.URL_EXTRA, "https://127.0.0.1/login")).setup().get();
        System.out.println("CustomTabsActivity open -> " + shadowOf(open).getNextStartedActivity().getData());
        String scheme = player.getString(com.calranor.webview.R.string.custom_tabs_completion_scheme);
        Robolectric.buildActivity(CustomTabsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(scheme + "://done?code=42"))).setup();
        System.out.println("CustomTabsActivity redirect -> CWebViewPlugin.mCustomTabsCompletionUrl = " + CWebViewPlugin.mCustomTabsCompletionUrl);
    }

    private void accountSdk() {
        com.calranor.playground.PlaygroundSetup.InitSDK();
        com.calranor.playground.Facade facade = com.calranor.playground.PlaygroundSetup.Init(
                new com.calranor.playground.GameConfig(java.util.UUID.randomUUID().toString(), "example", "Full"),
                com.calranor.playground.FirstPartyEnvironment.Prod);
        facade.RegisterNativeFactory(new com.calranor.playground.utilities.NativeFactory(player));
        com.calranor.playground.ApplicationInstance.Reset(new com.calranor.playground.Guid(java.util.UUID.randomUUID().toString()));
        System.out.println("account SDK: application instance " + com.calranor.playground.ApplicationInstance.GetId().GetString());
        System.out.println("account SDK: ValidateEmail(\"dancer@\") -> " + com.calranor.playground.AccountInfoCreationValidator.ValidateEmail("dancer@").getCode()
                + ", ValidatePassword(\"Groove2024\") -> " + com.calranor.playground.AccountInfoCreationValidator.ValidatePassword("Groove2024").getCode());
        facade.GetFlowsClient().LaunchAuthenticationFlow(new com.calranor.playground.Credentials(), true);
        com.calranor.playground.FutureVoid login = facade.GetAuthenticationClient().Login(new com.calranor.playground.Credentials("dancer@example.com", "Groove2024"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        System.out.println("account SDK: silent sign-in ended, flows running " + facade.GetFlowsClient().FlowsRunning()
                + "; Login(unknown account) failed " + login.HasFailed() + " with " + login.GetError().getCode()
                + "; authenticated " + facade.GetAuthenticationClient().IsAuthenticated());
        facade.UnregisterNativeFactory();
        com.calranor.playground.PlaygroundSetup.Uninit();
        System.out.println("account SDK: uninit done " + com.calranor.playground.PlaygroundSetup.UninitSDK());
    }
}

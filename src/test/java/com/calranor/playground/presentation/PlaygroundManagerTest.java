/*
 * Tests PlaygroundManager's static entry points and the shared flow-dialog behaviour, using
 * FlowDriver for activity setup, init, uninit and frame stepping. Covered are silent sign-in at
 * init, closing the flow and the back key, a FlowDialog with no view surviving rotation, the
 * offline error and activity indicator, skin updates and the blurred background, the permission
 * request chain with its rationale and not-ask-again dialogs, and the JavaScript bridge a web page
 * calls. Some tests set fields on singletons such as SkinManager and ActivityCompat's delegate
 * directly, and reset them before the test ends.
 */
package com.calranor.playground.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.Flows;
import com.calranor.playground.PgColor;
import com.calranor.playground.SkinConfig;
import com.calranor.playground.presentation.authentication.LandingView;
import com.calranor.playground.presentation.authentication.LoginView;
import com.calranor.playground.presentation.permissions.PermissionInfos;
import com.calranor.playground.presentation.permissions.PermissionsManager;
import com.calranor.playground.presentation.skin.SkinManager;
import com.calranor.playground.presentation.web.MainWebViewInterface;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PlaygroundManager's entry points as the engine's scripts call them, and the flow dialog's common behaviour. */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundManagerTest {
    @Rule
    public final FlowDriver driver = new FlowDriver();

    @Test
    public void initLogsInSilentlyAndUninitEndsAll() {
        // Before any flow is launched, nothing is running, no dialog shows and nobody is signed
        // in.
        assertFalse(PlaygroundManager.getFacade().GetFlowsClient().FlowsRunning());
        assertNull(driver.dialog());
        assertFalse(driver.authenticated());

        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        // uninit drops the facade altogether; the next init must sign the saved account back in
        // without showing any dialog.
        driver.uninit();
        assertNull(PlaygroundManager.getFacade());

        driver.init();
        assertTrue(driver.authenticated());
        assertEquals("dancer", PlaygroundManager.getFacade().GetAuthenticationClient().GetSessionInfo().GetNameOnPlatform());
        assertNull(driver.dialog());
    }

    @Test
    public void landingClosesAndHardwareBackGoesBack() {
        driver.launch();
        assertTrue(driver.screen() instanceof LandingView);
        // Closing the landing dismisses the dialog and ends the flow, so FlowsRunning turns false.
        driver.click(R.id.close_button);
        assertNull(driver.dialog());
        assertFalse(PlaygroundManager.getFacade().GetFlowsClient().FlowsRunning());

        driver.launch();
        driver.click(R.id.login_button_layout);
        assertTrue(driver.screen() instanceof LoginView);
        // The back key goes one screen at a time: first from login to the landing, then from the
        // landing it closes the dialog.
        driver.back();
        assertTrue(driver.screen() instanceof LandingView);
        driver.back();
        assertNull(driver.dialog());
    }

    /** A flow dialog that has shown no view yet turns with the device, and closes. */
    @Test
    public void flowDialogWithoutAViewTurnsAndCloses() {
        // Every display event is recorded, and exactly one is expected across show, rotation and
        // dismiss(false).
        final List<DisplayEvent> events = new ArrayList<>();
        FlowDialog dialog = new FlowDialog(driver.activity, new DisplayCallbackInterface(0, false) {
            @Override
            public void OnDisplayEvent(DisplayEvent event) {
                events.add(event);
            }
        });
        dialog.show();
        driver.step(20);
        // A copy of the current configuration is set to landscape and sent to the application, so
        // the activity's own Configuration object stays untouched.
        Configuration turned = new Configuration(driver.activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        driver.activity.getApplication().onConfigurationChanged(turned);
        assertTrue(dialog.isShowing());
        dialog.dismiss(false);
        assertFalse(dialog.isShowing());
        assertEquals(1, events.size());
    }

    @Test
    public void offlineErrorNeedsConfirmingAndIndicatorShowsWhileWorking() {
        // An account is created and logged out first, so the login at the end can succeed once the
        // network is back.
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        driver.logout();
        ConnectivityManager connectivity = (ConnectivityManager) driver.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is cleared and CONNECTIVITY_ACTION is broadcast to report the device
        // offline; the old NetworkInfo is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.step(40);

        driver.login(FlowDriver.EMAIL, FlowDriver.PASSWORD);
        TextView description = driver.find(R.id.error_description_label);
        assertEquals(driver.activity.getString(R.string.pg_NetworkRequired), description.getText().toString());
        // The activity indicator dialog must have been shown during the attempt and be hidden
        // again by the time the error appears.
        boolean indicatorShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ActivityIndicatorDialog) {
                indicatorShown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(indicatorShown);
        // Submitting again while the error is showing leaves it in place, because it has to be
        // confirmed first.
        driver.click(R.id.submitButton);
        assertNotNull(driver.find(R.id.error_description_label));

        driver.press(R.id.ok_btn);
        // find returns null once OK has removed the error view.
        assertNull(driver.find(R.id.error_description_label));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        driver.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.step(40);
        // With the network restored and announced, the same submit signs in and closes the dialog.
        driver.click(R.id.submitButton);
        assertNull(driver.dialog());
        assertTrue(driver.authenticated());
    }

    @Test
    public void skinAndBlurredBackground() throws InterruptedException {
        // An edited copy of the current skin is applied, and the highlight colour read back from
        // SkinManager must be the one set.
        SkinConfig skin = new SkinConfig(PlaygroundManager.getSkinConfig());
        skin.SetHighlightColor(new PgColor(0xFF00A0E0));
        PlaygroundManager.updateSkin(skin);
        assertEquals(0xFF00A0E0, SkinManager.instance().getHighlightColor());

        // A 64x64 image whose left 32 columns hold one colour and whose right 32 hold another, so
        // a blurred copy can be told apart by its pixels.
        int[] screenshot = new int[64 * 64];
        for (int i = 0; i < screenshot.length; i++) screenshot[i] = (i % 64) < 32 ? 0xFFFF0000 : 0xFF0000FF;
        PlaygroundManager.setBackground(screenshot, 64, 64);
        driver.launch();
        // Blur has not been enabled in the skin yet, so the blurred background view is GONE.
        assertEquals(View.GONE, driver.find(R.id.blurred_background).getVisibility());
        driver.click(R.id.close_button);

        // Blur is switched on in the authentication properties. With m_currentFlow one past the
        // authentication flow's value isBlurEnabled is false, so the field is put back before
        // launching.
        skin.GetAuthenticationProperties().AddBool(SkinConfig.GetString(SkinConfig.Key.kFlowBlurEnabled), true);
        PlaygroundManager.updateSkin(skin);
        SkinManager.instance().m_currentFlow = Flows.kAuthenticationFlow.swigValue() + 1;
        assertFalse(SkinManager.instance().isBlurEnabled());
        SkinManager.instance().m_currentFlow = Flows.kAuthenticationFlow.swigValue();
        // The background is set again after the skin change and before the launch.
        PlaygroundManager.setBackground(screenshot, 64, 64);
        driver.launch();
        View blurred = driver.find(R.id.blurred_background);
        assertEquals(View.VISIBLE, blurred.getVisibility());
        // Each round both sleeps and steps the looper, so work done off the main looper has time
        // to finish and post its result; the loop gives up after 100 rounds.
        for (int wait = 0; wait < 100 && !(blurred.getBackground() instanceof BitmapDrawable); wait++) {
            Thread.sleep(10);
            driver.step(20);
        }
        // Pixel (8,8) lies in the left half, and it must match neither source colour.
        int middle = ((BitmapDrawable) blurred.getBackground()).getBitmap().getPixel(8, 8);
        assertNotEquals(0xFFFF0000, middle);
        assertNotEquals(0xFF0000FF, middle);
    }

    @Test
    public void permissionsWithRationaleAndResults() {
        final List<String> results = new ArrayList<>();
        PermissionInfos notifications = new PermissionInfos(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                "Notifications tell you when a new song is out.", "Turn notifications on in the settings.");
        // Code 7 is the one the later onRequestPermissionsResult calls pass, so that the results
        // find this request.
        notifications.m_requestCode = 7;
        notifications.m_resultCallback = new PermissionInfos.ResultCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied() {
                results.add("denied");
            }
        };
        // With a rationale to show, the request first opens an AlertDialog carrying m_rationale;
        // its positive button then makes the platform request with code 7.
        shadowOf(driver.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        PermissionsManager.instance().requestPermissions(driver.activity, Collections.singletonList(notifications));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notifications.m_rationale, shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.step(40);
        assertEquals(7, shadowOf(driver.activity).getLastRequestedPermission().requestCode);

        // With no rationale and a denied result, the not-ask-again dialog shows m_notAskAgainText,
        // and confirming it reports onDenied.
        shadowOf(driver.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        PlaygroundManager.onRequestPermissionsResult(7, notifications.m_permissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog notAskAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notifications.m_notAskAgainText, shadowOf(notAskAgain).getMessage().toString());
        notAskAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.step(40);
        assertEquals(Collections.singletonList("denied"), results);

        // A request answered as granted reports granted; a further request while the permission is
        // held reports granted again without any result call, which gives the three entries.
        PermissionsManager.instance().requestPermissions(driver.activity, Collections.singletonList(notifications));
        shadowOf(driver.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PlaygroundManager.onRequestPermissionsResult(7, notifications.m_permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        PermissionsManager.instance().requestPermissions(driver.activity, Collections.singletonList(notifications));
        assertEquals(List.of("denied", "granted", "granted"), results);

        // As the platform does, a request made while another one's dialog is open is cancelled at once.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            boolean open;

            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                // Empty arrays are the cancelled result; the first call only marks the dialog as
                // open and never answers.
                if (open) PlaygroundManager.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
                open = true;
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        PermissionInfos camera = new PermissionInfos(new String[] {Manifest.permission.CAMERA});
        PermissionInfos microphone = new PermissionInfos(new String[] {Manifest.permission.RECORD_AUDIO});
        // Both share the same callback, and exactly one entry is added: the first request stays
        // unanswered and the second is cancelled, which is reported as denied.
        camera.m_resultCallback = microphone.m_resultCallback = notifications.m_resultCallback;
        PermissionsManager.instance().requestPermissions(driver.activity, List.of(camera, microphone));
        // The delegate is static, so it is removed before the assertion so that later requests
        // reach the activity again.
        ActivityCompat.setPermissionCompatDelegate(null);
        assertEquals(List.of("denied", "granted", "granted", "denied"), results);
    }

    @Test
    public void webPageCallsTheBridge() throws Exception {
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        driver.logout();
        // The shadow hands back the object registered as "Playground", so its methods can be
        // invoked as a page would call them.
        WebView page = new WebView(driver.activity);
        page.getSettings().setJavaScriptEnabled(true);
        MainWebViewInterface bridge = new MainWebViewInterface(driver.activity);
        final List<String> scripts = new ArrayList<>();
        // Scripts the bridge wants to run are collected instead of evaluated, so the last entry is
        // the latest callback.
        bridge.setJavascriptExecuter(scripts::add);
        page.addJavascriptInterface(bridge, "Playground");
        Object js = shadowOf(page).getJavascriptInterface("Playground");

        // Callback templates carry a {result} placeholder; while signed out, checkAuthentication
        // fills it with an empty JSON object.
        callFromPage(js, "checkAuthentication", "onCheck({result})");
        assertEquals("javascript: onCheck({})", scripts.get(scripts.size() - 1));

        // The prefilled address appears in the login form's email field once the landing's login
        // button is tapped.
        callFromPage(js, "setPrefilledAccountInfo", FlowDriver.EMAIL, FlowDriver.PASSWORD);
        callFromPage(js, "launchAuthentication", "onLogin({result})");
        driver.step(1500);
        driver.click(R.id.login_button_layout);
        assertEquals(FlowDriver.EMAIL, ((EditTextBundle) driver.find(R.id.email_bundle)).getText());
        driver.click(R.id.submitButton);
        assertEquals("javascript: onLogin({})", scripts.get(scripts.size() - 1));

        callFromPage(js, "checkAuthentication", "onCheck({result})");
        // The regex strips the "javascript: onCheck(...)" wrapper so that the session JSON inside
        // can be parsed.
        JSONObject session = new JSONObject(scripts.get(scripts.size() - 1).replaceAll("^javascript: onCheck\\((.*)\\)$", "$1"));
        assertEquals("dancer", session.getString("nameOnPlatform"));

        callFromPage(js, "bindAnalyticsHook", "onEvent({result})");
        callFromPage(js, "sendEvent", "song_played", "{\"score\":1200}");
        // sendEvent's data string is embedded as a JSON string value, so its quotes come back
        // escaped inside the hooked callback.
        assertTrue(scripts.contains("javascript: onEvent({\"name\":\"song_played\",\"data\":\"{\\\"score\\\":1200}\"})"));

        callFromPage(js, "getPgVersionInfo", "onVersion({result})");
        assertTrue(scripts.get(scripts.size() - 1).startsWith("javascript: onVersion({\"versionInfo\":\"PG_"));

        callFromPage(js, "logout", "onLogout({result})");
        assertEquals("javascript: onLogout({})", scripts.get(scripts.size() - 1));
        assertFalse(driver.authenticated());
        // The bridge is closed at the end, after logout has been confirmed.
        bridge.close();
    }

    /** What the WebView does for a page's call: a method marked for JavaScript, on the bridge's own thread. */
    private void callFromPage(final Object bridge, String name, final Object... args) throws Exception {
        // Only public methods are searched. The first one with the given name and
        // @JavascriptInterface is invoked on a thread named JavaBridge; join waits up to 2 s, then
        // 100 ms of looper frames let any posted work run.
        for (final Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                Thread javaBridge = new Thread(() -> {
                    try {
                        method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }, "JavaBridge");
                javaBridge.start();
                javaBridge.join(2000);
                driver.step(100);
                return;
            }
        }
        // With no matching annotated method, a page could not call it either.
        throw new AssertionError(name + " is not callable from JavaScript");
    }
}

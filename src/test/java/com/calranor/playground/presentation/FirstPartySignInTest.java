/*
 * Tests sign-in through FacebookLoginService and through a saved publisher access token, on top of
 * the FlowDriver rule. The Facebook tests register users on the service, open the flow from the
 * landing's button, and finish either by posting the login form that the WebView would show
 * (signInOnPage) or by feeding PlaygroundManager the activity result of an app registered for the
 * login action. Results are checked through the screen the controller shows and the authentication
 * client's first-party flag. tearDown signs both test addresses out of the service, so users added
 * in one test do not carry over.
 */
package com.calranor.playground.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calranor.playground.AuthenticationClient;
import com.calranor.playground.Credentials;
import com.calranor.playground.presentation.authentication.CompleteAccountView;
import com.calranor.playground.presentation.authentication.FirstPartyLoginView;
import com.calranor.playground.presentation.authentication.LandingView;
import com.calranor.playground.presentation.authentication.LoginLinkFirstPartyView;
import com.facebook.login.FacebookLoginService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ubisoft.mobile.UbimobileToolkit;

/** Sign-in through the first parties: the landing's Facebook button, and the publisher's UbiMobile token. */
@RunWith(RobolectricTestRunner.class)
public class FirstPartySignInTest {
    /**
     * A service user's address and password; FAN_PASSWORD is also reused for FlowDriver.EMAIL's
     * service user in the linking round.
     */
    static final String FAN = "fan@example.com";
    static final String FAN_PASSWORD = "Social2024";

    @Rule
    public final FlowDriver driver = new FlowDriver();

    @After
    public void tearDown() {
        FacebookLoginService.signOut(FAN);
        FacebookLoginService.signOut(FlowDriver.EMAIL);
    }

    /**
     * Looked up on every call, because uninit clears the facade and init sets a new one.
     */
    private AuthenticationClient client() {
        return PlaygroundManager.getFacade().GetAuthenticationClient();
    }

    @Test
    public void facebookButtonSignsInCompletesAndLinks() throws IOException {
        // This user's last argument is 0, and this test types an age on CompleteAccountView;
        // facebookUserWithAFullProfileSignsInOnAccepting passes a year and types no age.
        FacebookLoginService.addUser(FAN, FAN_PASSWORD, "Dana Fan", 0);
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        assertTrue(driver.screen() instanceof FirstPartyLoginView);
        // Closing the first-party login view returns to the landing before any sign-in is tried.
        driver.click(R.id.close_button);
        assertTrue(driver.screen() instanceof LandingView);

        driver.click(R.id.facebook_button_layout);
        // A wrong password gives no Location header, so signInOnPage returns false.
        assertFalse(signInOnPage(FAN, "Wrong2024"));
        assertTrue(signInOnPage(FAN, FAN_PASSWORD));
        // 1500 ms of frames let the sign-in finish before the screen is checked.
        driver.step(1500);
        assertTrue(driver.screen() instanceof CompleteAccountView);
        // The service supplied the email, so the email field's container is hidden, and the title
        // carries the service's display name.
        assertEquals(View.GONE, ((EditTextBundle) driver.find(R.id.email_bundle)).getLayoutContainer().getVisibility());
        assertTrue(((TextView) driver.find(R.id.complete_account_title)).getText().toString().contains("Dana Fan"));
        driver.type(R.id.age_bundle, "30");
        ((CheckBox) driver.find(R.id.check_tos_checkbox)).setChecked(true);
        driver.step(40);
        driver.press(R.id.submit_btn);
        assertNull(driver.dialog());
        assertTrue(client().GetLoggedInFirstParty());

        // Second round: the account is already linked, so tapping the button signs in with no page
        // and no completion screen.
        driver.logout();
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        assertNull(driver.dialog());
        assertTrue(client().GetLoggedInFirstParty());

        // Third round: an email account exists first and the service user has the same address, so
        // sign-in leads to LoginLinkFirstPartyView. Giving that account's password links the two,
        // and a later button tap signs into it, with name "dancer".
        driver.logout();
        FacebookLoginService.signOut(FAN);
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        driver.logout();
        FacebookLoginService.addUser(FlowDriver.EMAIL, FAN_PASSWORD, "Dancer", 1990);
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        assertTrue(signInOnPage(FlowDriver.EMAIL, FAN_PASSWORD));
        driver.step(1500);
        assertTrue(driver.screen() instanceof LoginLinkFirstPartyView);
        driver.type(R.id.password_bundle, FlowDriver.PASSWORD);
        driver.click(R.id.submitButton);
        assertNull(driver.dialog());
        driver.logout();
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        assertTrue(client().GetLoggedInFirstParty());
        assertEquals("dancer", client().GetSessionInfo().GetNameOnPlatform());
    }

    /** Plays the user at the login page in the container, whose WebView loads nothing under Robolectric. */
    private boolean signInOnPage(String email, String password) throws IOException {
        WebView page = (WebView) ((FrameLayout) driver.find(R.id.firstparty_webview_container)).getChildAt(0);
        // The WebView loads nothing here, so the URL it was told to load is opened directly and
        // posted to. Redirects are not followed, so the Location header can be handed to the
        // view's WebViewClient, and its shouldOverrideUrlLoading result is what is returned.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Both values are URL-encoded as UTF-8, so the '@' in an address travels as %40 in the
            // body.
            out.write(("email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password="
                    + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getHeaderField("Location");
        return location != null && shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
    }

    @Test
    public void ubiMobileTokenSignsInAndLogoutRemovesIt() {
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        // The ticket of the account just created is later saved under PROD as the publisher token.
        String publisherToken = client().GetSessionInfo().GetTicket();
        client().Login(new Credentials(FlowDriver.EMAIL, FlowDriver.PASSWORD));
        driver.step(100);
        UbimobileToolkit.ubimobileAccessToken_save(UbimobileToolkit.UbiservicesEnvironment.PROD, publisherToken);
        driver.logout();
        // After logout, uninit and init, the player must be signed in again, as first party, from
        // the saved token alone.
        driver.uninit();
        driver.init();
        assertTrue(driver.authenticated());
        assertTrue(client().GetLoggedInFirstParty());
        driver.logout();
        // Logging out must also remove the saved PROD token.
        assertNull(UbimobileToolkit.ubimobileAccessToken_get(UbimobileToolkit.UbiservicesEnvironment.PROD));
    }

    @Test
    public void activityResultOfTheFacebookAppReachesFacebookManager() {
        FacebookLoginService.addUser(FAN, FAN_PASSWORD, "Dana Fan", 0);
        installFacebookApp();
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        // The started request's code is passed back unchanged, so PlaygroundManager can route the
        // result to the waiting Facebook login.
        ShadowActivity.IntentForResult started = shadowOf(driver.activity).getNextStartedActivityForResult();
        // A cancelled result with null data returns to the landing.
        PlaygroundManager.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        driver.step(1500);
        assertTrue(driver.screen() instanceof LandingView);

        driver.click(R.id.facebook_button_layout);
        started = shadowOf(driver.activity).getNextStartedActivityForResult();
        // RESULT_OK carrying a token from FacebookLoginService.signIn continues like the web
        // sign-in, up to CompleteAccountView.
        PlaygroundManager.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(FacebookLoginService.EXTRA_TOKEN, FacebookLoginService.signIn(FAN, FAN_PASSWORD)));
        driver.step(1500);
        assertTrue(driver.screen() instanceof CompleteAccountView);
    }

    /** An app that answers the Facebook login action, so that FacebookManager starts it for a result. */
    private void installFacebookApp() {
        ComponentName facebookApp = new ComponentName("com.example.social", "com.example.social.LoginActivity");
        shadowOf(driver.activity.getPackageManager()).addActivityIfNotPresent(facebookApp);
        shadowOf(driver.activity.getPackageManager()).addIntentFilterForActivity(facebookApp, new IntentFilter(FacebookLoginService.ACTION_LOGIN));
    }

    /** A token that the service refuses shows the error; then close, and the back key, leave for the landing. */
    @Test
    public void refusedTokenOfTheFacebookAppLetsThePlayerLeave() {
        installFacebookApp();
        driver.launch();
        // Runs twice: the first pass leaves with the close button, the second with the back key.
        for (int leave = 0; leave < 2; leave++) {
            driver.click(R.id.facebook_button_layout);
            ShadowActivity.IntentForResult started = shadowOf(driver.activity).getNextStartedActivityForResult();
            PlaygroundManager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(FacebookLoginService.EXTRA_TOKEN, "unknown"));
            driver.step(1500);
            assertEquals(driver.activity.getString(R.string.pg_FirstPartyLoginFailed),
                    ((TextView) driver.find(R.id.error_description_label)).getText().toString());
            // The error is dismissed with its OK button first, so close or back then act on the
            // view beneath it.
            driver.press(R.id.ok_btn);
            if (leave == 0) driver.click(R.id.close_button);
            else driver.back();
            assertTrue(driver.screen() instanceof LandingView);
        }
    }

    @Test
    public void facebookUserWithAFullProfileSignsInOnAccepting() throws IOException {
        // A birth year is given here, so no age is typed and ticking the terms is enough to
        // submit.
        FacebookLoginService.addUser(FAN, FAN_PASSWORD, "Dana Fan", 1994);
        driver.launch();
        driver.click(R.id.facebook_button_layout);
        assertTrue(signInOnPage(FAN, FAN_PASSWORD));
        driver.step(1500);
        assertTrue(driver.screen() instanceof CompleteAccountView);
        ((CheckBox) driver.find(R.id.check_tos_checkbox)).setChecked(true);
        driver.step(40);
        driver.press(R.id.submit_btn);
        assertNull(driver.dialog());
        assertTrue(client().GetLoggedInFirstParty());
    }
}

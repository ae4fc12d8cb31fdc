/*
 * Exercises the authentication screens end to end through the FlowDriver rule, which starts the
 * player activity and init before each test and runs uninit after it. Each test drives the
 * dialog's views by id (typing, clicking, moving focus) and then checks which view the
 * AuthenticationDisplayController shows, the message line under a field, whether a button is
 * enabled, and the client's authenticated flag. One test raises the playground.legalVersion system
 * property, and tearDown clears it after every test so that no later test in the same JVM inherits
 * it.
 */
package com.calranor.playground.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.calranor.playground.presentation.authentication.CompleteAccountView;
import com.calranor.playground.presentation.authentication.CreateAccountView;
import com.calranor.playground.presentation.authentication.ForgotPasswordView;
import com.calranor.playground.presentation.authentication.LandingView;
import com.calranor.playground.presentation.authentication.LegalOptInsView;
import com.calranor.playground.presentation.authentication.LegalTermsView;
import com.calranor.playground.presentation.authentication.LoginView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;

/** The authentication screens, driven through their views over the account SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationScreensTest {
    @Rule
    public final FlowDriver driver = new FlowDriver();

    @After
    public void tearDown() {
        System.clearProperty("playground.legalVersion");
    }

    @Test
    public void loginWithEmailAndPassword() {
        // Creating an account also logs in and closes the dialog, so there is no dialog and the
        // player is authenticated straight after.
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        assertNull(driver.dialog());
        assertTrue(driver.authenticated());
        driver.logout();
        assertFalse(driver.authenticated());

        // A wrong password keeps the LoginView open and puts the invalid-credentials message under
        // the email field, not under the password field.
        driver.login(FlowDriver.EMAIL, "Wrong2024");
        assertTrue(driver.screen() instanceof LoginView);
        assertEquals(driver.activity.getString(R.string.pg_InvalidEmailOrPassword), driver.fieldMessage(R.id.email_bundle));

        // Only the password is retyped, because the email field still holds the address from the
        // failed attempt.
        driver.type(R.id.password_bundle, FlowDriver.PASSWORD);
        driver.click(R.id.submitButton);
        assertNull(driver.dialog());
        assertTrue(driver.authenticated());
    }

    @Test
    public void emptyOrMalformedFieldBlocksLogin() {
        driver.launch();
        driver.click(R.id.login_button_layout);
        driver.type(R.id.email_bundle, FlowDriver.EMAIL);
        // enabled() reads the first child of the ripple layout, so this checks the inner button,
        // which stays off while the password is empty.
        assertFalse(driver.enabled(R.id.login_btn));
        driver.type(R.id.password_bundle, FlowDriver.PASSWORD);
        assertTrue(driver.enabled(R.id.login_btn));
        // The password is valid, but a malformed address refused on leaving the field must still
        // turn the button off again.
        assertRefused(R.id.email_bundle, "dancer@", R.id.password_bundle, R.string.pg_EmailWrongFormat, R.id.login_btn);
    }

    @Test
    public void forgotPassword() {
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        driver.logout();
        driver.launch();
        driver.click(R.id.login_button_layout);
        driver.click(R.id.forgot_password_btn);
        assertTrue(driver.screen() instanceof ForgotPasswordView);
        // "dancer@" has no domain, so submitting keeps the ForgotPasswordView and shows the format
        // error under the field.
        driver.type(R.id.email_bundle, "dancer@");
        driver.click(R.id.submitButton);
        assertTrue(driver.screen() instanceof ForgotPasswordView);
        assertEquals(driver.activity.getString(R.string.pg_EmailWrongFormat), driver.fieldMessage(R.id.email_bundle));

        driver.type(R.id.email_bundle, FlowDriver.EMAIL);
        driver.click(R.id.submitButton);
        // A valid address returns to the LoginView, where a visible banner names the address the
        // reset went to.
        assertTrue(driver.screen() instanceof LoginView);
        View banner = driver.find(R.id.password_reset_confirmation);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((TextView) driver.find(R.id.reset_password_confirm_text_view)).getText().toString().contains(FlowDriver.EMAIL));
    }

    @Test
    public void createAccountChecksEachField() {
        driver.launch();
        AuthenticationDisplayController controller = AuthenticationDisplayController.instance();
        // The controller's callback is saved and then cleared, so the create-account link leaves
        // the landing in place; once the callback is restored, the same link opens
        // CreateAccountView.
        DisplayCallbackInterface callback = controller.m_callback;
        controller.m_callback = null;
        driver.clickLink(R.id.create_account_link);
        assertTrue(driver.screen() instanceof LandingView);
        controller.m_callback = callback;
        driver.clickLink(R.id.create_account_link);
        assertTrue(driver.screen() instanceof CreateAccountView);
        ((CheckBox) driver.find(R.id.check_tos_checkbox)).setChecked(true);
        // The terms box is ticked first, so each refusal below comes from the field under test
        // alone; after each refusal the next line retypes a valid value before the next field is
        // tried.
        assertRefused(R.id.email_bundle, "dancer@", R.id.password_bundle, R.string.pg_EmailWrongFormat, R.id.submit_btn);
        driver.type(R.id.email_bundle, FlowDriver.EMAIL);
        assertRefused(R.id.password_bundle, "Groove", R.id.age_bundle, R.string.pg_PasswordWrongFormat, R.id.submit_btn);
        driver.type(R.id.password_bundle, FlowDriver.PASSWORD);
        // An age of 8 is refused as under age, and focus moves back to the email field to trigger
        // that check.
        assertRefused(R.id.age_bundle, "8", R.id.email_bundle, R.string.pg_UserUnderAge, R.id.submit_btn);
    }

    /** Types a value that the field refuses and leaves the field: its error shows, and the form can't be sent. */
    private void assertRefused(int bundleId, String value, int nextBundleId, int error, int submitId) {
        // Checks run when the field loses focus, so the message is read only after focus moves on;
        // fieldMessage gives null while the details line is hidden, which would fail the
        // comparison.
        driver.type(bundleId, value);
        driver.focus(nextBundleId);
        assertEquals(driver.activity.getString(error), driver.fieldMessage(bundleId));
        assertFalse(driver.enabled(submitId));
    }

    @Test
    public void createAccountWithLegalTerms() throws Exception {
        driver.launch();
        driver.clickLink(R.id.create_account_link);
        driver.type(R.id.email_bundle, FlowDriver.EMAIL);
        driver.type(R.id.password_bundle, FlowDriver.PASSWORD);
        LinearLayout strengthBar = driver.find(R.id.strengthBarContainer);
        // The test expects one bar child per typed character: 10 for "Groove2024".
        assertEquals(FlowDriver.PASSWORD.length(), strengthBar.getChildCount());
        driver.type(R.id.age_bundle, "30");
        // All three fields are valid but the terms box is unticked, so submit stays off.
        assertFalse(driver.enabled(R.id.submit_btn));

        driver.click(R.id.check_tos_link_button);
        assertTrue(driver.screen() instanceof LegalTermsView);
        // The entry layouts and the text that each opened page must contain are paired by index.
        int[] entries = {R.id.tou_button_layout, R.id.tos_button_layout, R.id.pp_button_layout};
        String[] texts = {"Terms of Use", "Terms of Sale", "Privacy Policy"};
        for (int i = 0; i < entries.length; i++) {
            driver.click(entries[i]);
            assertTrue(driver.screen() instanceof LegalOptInsView);
            WebView page = driver.find(R.id.legal_opt_ins_text_view);
            // The legal page is loaded as data with a base URL, so the title is searched for in
            // the shadow's last loaded data.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(texts[i]));
            driver.click(R.id.back_btn);
            assertTrue(driver.screen() instanceof LegalTermsView);
        }
        // HideToSInLegalTerms runs on a separate thread and get() waits for it to return; stepping
        // the looper afterwards lets any UI change it posted take effect before the Terms of Sale
        // entry is checked.
        FutureTask<Void> fromTheFlow = new FutureTask<>(AuthenticationDisplayController.instance()::HideToSInLegalTerms, null);
        new Thread(fromTheFlow).start();
        fromTheFlow.get();
        driver.step(40);
        assertEquals(View.GONE, driver.find(R.id.tos_button_layout).getVisibility());
        driver.click(R.id.back_btn);
        assertTrue(driver.screen() instanceof CreateAccountView);
        // Coming back from the legal terms keeps the email already typed into the form.
        assertEquals(FlowDriver.EMAIL, ((EditTextBundle) driver.find(R.id.email_bundle)).getText());

        ((CheckBox) driver.find(R.id.check_tos_checkbox)).setChecked(true);
        // A frame is stepped after ticking the box so the form can update before the button is
        // checked.
        driver.step(40);
        assertTrue(driver.enabled(R.id.submit_btn));
        driver.click(R.id.submitButton);
        assertNull(driver.dialog());
        assertTrue(driver.authenticated());
    }

    @Test
    public void newerTermsAreAcceptedOrPostponed() {
        driver.createAccount(FlowDriver.EMAIL, FlowDriver.PASSWORD, "30");
        driver.logout();
        // A legal version above the one accepted at creation makes login stop on
        // CompleteAccountView for the newer terms.
        System.setProperty("playground.legalVersion", "2");
        driver.login(FlowDriver.EMAIL, FlowDriver.PASSWORD);
        assertTrue(driver.screen() instanceof CompleteAccountView);
        ((CheckBox) driver.find(R.id.check_tos_checkbox)).setChecked(true);
        driver.step(40);
        driver.press(R.id.submit_btn);
        assertNull(driver.dialog());
        driver.logout();
        // Once version 2 has been accepted, a second login goes straight through and closes the
        // dialog without asking again.
        driver.login(FlowDriver.EMAIL, FlowDriver.PASSWORD);
        assertNull(driver.dialog());

        driver.logout();
        // Version 3 asks again; tapping "ask me later" closes the dialog and leaves the player
        // authenticated anyway.
        System.setProperty("playground.legalVersion", "3");
        driver.login(FlowDriver.EMAIL, FlowDriver.PASSWORD);
        assertTrue(driver.screen() instanceof CompleteAccountView);
        driver.click(R.id.ask_me_later_button);
        assertNull(driver.dialog());
        assertTrue(driver.authenticated());
    }
}

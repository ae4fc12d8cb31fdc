package com.calranor.playground.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the account UI as the engine does: the player activity, setActivity + init, and the main looper in frames. */
public final class FlowDriver extends ExternalResource {
    static final String APP_ID = "5f1e2d3c-0000-4000-8000-00000000a11c";
    static final String EMAIL = "dancer@example.com";
    static final String PASSWORD = "Groove2024";
    public Activity activity;

    /** As a test rule: each test starts the player activity and init, and ends with uninit. */
    FlowDriver() {
    }

    public FlowDriver(Activity activity) {
        this.activity = activity;
        init();
    }

    @Override
    protected void before() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        init();
    }

    @Override
    protected void after() {
        uninit();
    }

    public void init() {
        PlaygroundManager.setActivity(activity);
        PlaygroundManager.init(APP_ID, "test");
        step(100);
    }

    /** Runs the main looper for the given time, in 20 ms frames. */
    public void step(int ms) {
        for (int t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Launches the authentication flow with its UI and lets the landing page finish opening. */
    public void launch() {
        PlaygroundManager.getFacade().GetFlowsClient().LaunchAuthenticationFlow();
        step(1500);
    }

    /** The flow dialog while it shows, else null. */
    public Dialog dialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FlowDialog && dialog.isShowing()) return dialog;
        }
        return null;
    }

    public BaseView screen() {
        AuthenticationDisplayController controller = AuthenticationDisplayController.instance();
        return controller == null ? null : controller.getCurrentView();
    }

    public <T extends View> T find(int id) {
        return dialog().findViewById(id);
    }

    public void type(int bundleId, String text) {
        EditText edit = ((EditTextBundle) find(bundleId)).m_editText;
        edit.requestFocus();
        edit.setText("");
        for (char c : text.toCharArray()) edit.append(String.valueOf(c));
        step(40);
    }

    public void click(int id) {
        find(id).performClick();
        step(1500);
    }

    /** The error or details line under a field, or null when it is hidden. */
    public String fieldMessage(int bundleId) {
        TextView details = find(bundleId).findViewById(R.id.details_textview);
        return details.getVisibility() == View.VISIBLE ? details.getText().toString() : null;
    }

    public boolean enabled(int rippleId) {
        return ((ViewGroup) find(rippleId)).getChildAt(0).isEnabled();
    }

    /** The hardware back key, as the dialog gets it. */
    public void back() {
        dialog().onBackPressed();
        step(1500);
    }

    /** Taps the button inside a RippleLayout. */
    public void press(int rippleId) {
        ((ViewGroup) find(rippleId)).getChildAt(0).performClick();
        step(1500);
    }

    /** Moves the focus to a field, as a tap on it does. */
    public void focus(int bundleId) {
        ((EditTextBundle) find(bundleId)).m_editText.requestFocus();
        step(40);
    }

    /** Taps the "text + link" line. */
    public void clickLink(int id) {
        TextView link = find(id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        step(1500);
    }

    /** Creates an account through the create-account screen, which also logs it in and closes the dialog. */
    public void createAccount(String email, String password, String age) {
        launch();
        clickLink(R.id.create_account_link);
        type(R.id.email_bundle, email);
        type(R.id.password_bundle, password);
        type(R.id.age_bundle, age);
        ((CheckBox) find(R.id.check_tos_checkbox)).setChecked(true);
        step(40);
        click(R.id.submitButton);
    }

    public boolean authenticated() {
        return PlaygroundManager.getFacade().GetAuthenticationClient().IsAuthenticated();
    }

    public void logout() {
        PlaygroundManager.getFacade().GetAuthenticationClient().Logout();
        step(100);
    }

    /** From the landing page to the login form, filled in and submitted. */
    public void login(String email, String password) {
        launch();
        click(R.id.login_button_layout);
        type(R.id.email_bundle, email);
        type(R.id.password_bundle, password);
        click(R.id.submitButton);
    }

    public void uninit() {
        PlaygroundManager.uninit();
        step(100);
    }
}

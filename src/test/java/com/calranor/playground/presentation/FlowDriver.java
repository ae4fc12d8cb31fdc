package com.calranor.playground.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Drives the account UI as the engine does: the player activity, setActivity + init, and the main looper in frames. */
final class FlowDriver {
    static final String APP_ID = "5f1e2d3c-0000-4000-8000-00000000a11c";
    final Activity activity;

    FlowDriver() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        PlaygroundManager.setActivity(activity);
        PlaygroundManager.init(APP_ID, "test");
        step(100);
    }

    /** Runs the main looper for the given time, in 20 ms frames. */
    void step(int ms) {
        for (int t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Launches the authentication flow with its UI and lets the landing page finish opening. */
    void launch() {
        PlaygroundManager.getFacade().GetFlowsClient().LaunchAuthenticationFlow();
        step(1500);
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    BaseView screen() {
        AuthenticationDisplayController controller = AuthenticationDisplayController.instance();
        return controller == null ? null : controller.getCurrentView();
    }

    <T extends View> T find(int id) {
        return dialog().findViewById(id);
    }

    void type(int bundleId, String text) {
        EditText edit = ((View) find(bundleId)).findViewById(R.id.edittext);
        edit.requestFocus();
        edit.setText(text);
        step(40);
    }

    void click(int id) {
        ((View) find(id)).performClick();
        step(1500);
    }

    void uninit() {
        PlaygroundManager.uninit();
        step(100);
    }
}

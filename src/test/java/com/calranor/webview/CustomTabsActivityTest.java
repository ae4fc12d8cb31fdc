/*
 * Robolectric tests drive CustomTabsActivity through its intents. An open intent with a URL starts
 * an ACTION_VIEW intent for that URL. It also enables the CustomTabsIntentFilter alias component,
 * which is disabled again once the activity is destroyed. A missing URL or an unexpected intent is
 * only logged under the UbiOverlay tag. A view intent carrying the completion scheme is stored in
 * the static CWebViewPlugin.mCustomTabsCompletionUrl, which is shared by every test and so is
 * reset before each one.
 */
package com.calranor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsActivityTest {
    /**
     * Component whose enabled setting the tests read through the package manager; it is named from
     * the application package plus the alias suffix.
     */
    private final ComponentName alias = new ComponentName(RuntimeEnvironment.getApplication(),
            RuntimeEnvironment.getApplication().getPackageName() + ".CustomTabsIntentFilter");

    @Before
    public void clearCompletion() {
        // Without this reset, a URL stored by an earlier test could make the first completion
        // assertion pass on its own.
        CWebViewPlugin.mCustomTabsCompletionUrl = null;
    }

    private int aliasState() {
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(alias);
    }

    private boolean logged(String text) {
        // Matches any entry under the tag whose message contains the text, so a fragment of the
        // log line is enough.
        return ShadowLog.getLogsForTag("UbiOverlay").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void openLaunchesTheTabAndEnablesTheRedirectFilterWhileRunning() {
        ActivityController<CustomTabsActivity> controller = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(CustomTabsActivity.OPEN_ACTION).putExtra(CustomTabsActivity.URL_EXTRA, "https://127.0.0.1/login")).setup();
        // The tab intent was started during setup(), so it is the first one queued on the shadow.
        Intent tab = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://127.0.0.1/login"), tab.getData());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState());
        assertFalse(controller.get().isFinishing());

        // Pausing, stopping and restarting mimics the user coming back from the tab. Only this
        // restart makes the activity finish.
        controller.pause().stop().restart();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // The alias stays enabled while the activity is finishing and is disabled only once it is
        // destroyed.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState());
    }

    @Test
    public void missingUrlIsLoggedNotThrown() {
        CustomTabsActivity activity = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(CustomTabsActivity.OPEN_ACTION)).setup().get();
        // A null here means no activity was started at all, and no exception reached the test
        // either.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("Null URL string"));
    }

    @Test
    public void closeFinishes() {
        CustomTabsActivity activity = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(CustomTabsActivity.CLOSE_ACTION)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionRedirectIsStoredAndAnyOtherIntentLogged() {
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.custom_tabs_completion_scheme);
        ActivityController<CustomTabsActivity> controller = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(CustomTabsActivity.OPEN_ACTION).putExtra(CustomTabsActivity.URL_EXTRA, "https://127.0.0.1/login")).setup();
        // The redirect is delivered to the running instance, as the system would route it through
        // the enabled alias.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://done?code=42")));
        assertEquals(scheme + "://done?code=42", CWebViewPlugin.mCustomTabsCompletionUrl);
        assertTrue(controller.get().isFinishing());

        // A plain https view intent to a fresh instance must finish it without overwriting the
        // stored completion URL.
        CustomTabsActivity other = Robolectric.buildActivity(CustomTabsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/elsewhere"))).setup().get();
        assertEquals(scheme + "://done?code=42", CWebViewPlugin.mCustomTabsCompletionUrl);
        assertTrue(other.isFinishing());
        assertTrue(logged("Invalid intent received"));
    }
}

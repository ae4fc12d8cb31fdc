/*
 * Opens a URL in a Custom Tab and relays the scheme-based completion URL back to the web view
 * plugin. An OPEN_ACTION intent launches the tab and records that it did so. When the user comes
 * back (onRestart) or the activity is recreated from saved state with that flag set, the activity
 * finishes itself. A CLOSE_ACTION intent finishes it directly. Any other intent is checked against
 * the completion scheme: a match is stored in CWebViewPlugin.mCustomTabsCompletionUrl and a
 * mismatch is logged, then the activity finishes. A separate intent-filter component is enabled in
 * onCreate and disabled in onDestroy.
 */
package com.calranor.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabsActivity extends Activity
{
    private static final String TAG = "UbiOverlay";
    /**
     * Bundle key under which onSaveInstanceState stores mCustomTabsWasLaunched so a recreated
     * instance can tell that the tab was already shown.
     */
    private static final String CUSTOM_TABS_WAS_LAUNCHED_KEY = "com.calranor.webview.CUSTOM_TABS_WAS_LAUNCHED_KEY";

    public static final String CLOSE_ACTION = "CustomTabsActivity.action_close";
    public static final String OPEN_ACTION = "CustomTabsActivity.action_open";
    public static final String URL_EXTRA = "url";

    /**
     * Set only after launchUrl returns without throwing; read by onRestart and saved in
     * onSaveInstanceState.
     */
    private boolean mCustomTabsWasLaunched;

    // The intent filter component stays disabled by default; it is enabled while this
    // activity processes custom tabs completion (in onCreate) and disabled again in onDestroy.
    private void setIntentFilterEnabled(Context context, boolean isEnabled)
    {
        int enabledSetting = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // The component name is the app package plus ".CustomTabsIntentFilter", so it must exist
        // under exactly that name in the app's manifest. DONT_KILL_APP keeps the running process
        // alive when the state changes.
        ComponentName componentName = new ComponentName(getPackageName(), getPackageName() + ".CustomTabsIntentFilter");
        context.getPackageManager().setComponentEnabledSetting(componentName, enabledSetting, PackageManager.DONT_KILL_APP);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated instance whose tab was already launched has nothing left to do, so it closes
        // without re-enabling the filter or reprocessing the original intent.
        if(savedInstanceState != null && savedInstanceState.getBoolean(CUSTOM_TABS_WAS_LAUNCHED_KEY))
        {
            finish();
        }
        else
        {
            setIntentFilterEnabled(this, true);

            // The intent that started the activity is handled like any later one delivered through
            // onNewIntent.
            onIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        setIntentFilterEnabled(this, false);
    }

    void onIntent(Intent intent)
    {
        String action = intent.getAction();

        if (OPEN_ACTION.equals(action))
        {
            String url = intent.getStringExtra(URL_EXTRA);

            CustomTabsIntent customTabs = new CustomTabsIntent.Builder().build();

            try {
                // A missing URL extra gives Uri.parse a null string, which throws the
                // NullPointerException caught below; in that case the flag stays false and
                // onRestart will not finish the activity.
                customTabs.launchUrl(this, Uri.parse(url));
                mCustomTabsWasLaunched = true;
            } catch (NullPointerException exception) {
                Log.e(TAG, "[Error] Null URL string");
            }
        }
        else if(CLOSE_ACTION.equals(action))
        {
            finish();
        }
        else
        {
            // If we receive a different Intent from the expected custom tabs completion URL configuration, we log an error.
            boolean isExpectedSchemeURL = false;
            Uri data = intent.getData();
            // The expected scheme comes from a string resource, so the completion check follows
            // whatever that resource holds.
            String expectedCompletionScheme = this.getString(R.string.custom_tabs_completion_scheme);

            if(data != null && expectedCompletionScheme.equals(data.getScheme()))
            {
                isExpectedSchemeURL = true;
            }

            if(isExpectedSchemeURL)
            {
                // The full URI text, not just its scheme, is handed to the plugin through this
                // static field.
                CWebViewPlugin.mCustomTabsCompletionUrl = data.toString();
            }
            else
            {
                // The log lists the component class (when present), the action and the categories
                // of the rejected intent; a null category set is printed as "null" by
                // String.valueOf.
                StringBuilder stringBuilder = new StringBuilder(150);
                stringBuilder.append("[Error] Invalid intent received.\n");
                if(intent.getComponent() != null)
                    stringBuilder.append(" Component Class: ").append(intent.getComponent().getClassName()).append("\n");
                stringBuilder.append(" Action: ").append(intent.getAction()).append("\n Categories: ");
                stringBuilder.append(String.valueOf(intent.getCategories()));
                Log.e(TAG, stringBuilder.toString());
            }
            // Every intent that is neither open nor close ends the activity, whether or not its
            // scheme matched.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // With an existing instance, the completion redirect and CLOSE_ACTION arrive here instead
        // of through onCreate.
        onIntent(intent);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // If Custom Tabs was launched and then we getting back here - close the activity!
        if(mCustomTabsWasLaunched)
        {
            finish();
        }
    }

    @Override
    protected  void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Persists the launch flag so the check in onCreate can finish a recreated instance
        // instead of launching the tab again.
        outState.putBoolean(CUSTOM_TABS_WAS_LAUNCHED_KEY, mCustomTabsWasLaunched);
    }
}

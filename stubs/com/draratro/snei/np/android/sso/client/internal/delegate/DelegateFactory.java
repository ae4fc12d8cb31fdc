// Stand-in for the sign-on library (an outside SDK): makes the sign-in delegate, for the token service at the
// given URL, and finds the app's browser screen in its manifest.
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.internal.delegate.browser.WebBrowserDelegate;

import java.util.List;

public class DelegateFactory {
    private final Context context;
    private final String serviceUrl;

    public DelegateFactory(Context context, String serviceUrl) {
        this.context = context.getApplicationContext();
        this.serviceUrl = serviceUrl;
    }

    String getServiceUrl() {
        return serviceUrl;
    }

    /** The web browser needs no other app, so the stand-in, which has no other way of signing in, uses it for any SSO types. */
    public AbstractDelegate createDelegate(int ssoTypes, List<DelegateListener> listeners) {
        return new WebBrowserDelegate(context, listeners, 0, this);
    }

    /** The first activity of the app's manifest that extends the given class, or null. */
    public Class<? extends Activity> findActivityClass(Class<BrowserActivity> baseClass) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityInfo activity : info.activities != null ? info.activities : new ActivityInfo[0]) {
            try {
                Class<?> activityClass = Class.forName(activity.name, false, DelegateFactory.class.getClassLoader());
                if (baseClass.isAssignableFrom(activityClass)) {
                    return activityClass.asSubclass(Activity.class);
                }
            } catch (ClassNotFoundException e) {
                // declared, but not in this build
            }
        }
        return null;
    }
}

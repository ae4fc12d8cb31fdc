/*
 * Static helpers that share one application context, stored by init and read by every other
 * method, so init must run first or those methods throw NullPointerException. They build an HTTP
 * User-Agent from the app's label and version and return the cache directory path. They also keep
 * one access token per environment in a private SharedPreferences file, keyed by the environment's
 * enum name.
 */
package ubisoft.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The toolkit's Java side: the application context it is initialised with, the User-Agent and temp
 * directory of HTTPRequest, and the ubiservices access token kept on the device per environment.
 */
public class UbimobileToolkit
{
    public enum UbiservicesEnvironment
    {
        PROD,
        UAT
    }

    private static final String TOKEN_STORE = "ubimobile_access_token";

    /**
     * Holds the application context rather than the activity, so it stays valid after that
     * activity ends.
     */
    private static Context context;

    public static void init(Activity activity)
    {
        context = activity.getApplicationContext();
    }

    /** "label/version (Android release; model)". */
    public static String ubisoftUserAgent()
    {
        // Fallback kept when the package lookup throws or the version name is null, so the agent
        // then reads label/0.
        String version = "0";
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null)
                version = info.versionName;
        } catch (Exception ignore) { }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getTempDirectory()
    {
        return context.getCacheDir().getAbsolutePath();
    }

    private static SharedPreferences tokens()
    {
        return context.getSharedPreferences(TOKEN_STORE, Context.MODE_PRIVATE);
    }

    public static String ubimobileAccessToken_get(UbiservicesEnvironment environment)
    {
        // The key is the enum name, PROD or UAT; the result is null when nothing was saved for
        // that environment.
        return tokens().getString(environment.name(), null);
    }

    public static boolean ubimobileAccessToken_save(UbiservicesEnvironment environment, String token)
    {
        // commit writes synchronously, and its success flag is what the caller gets back.
        return tokens().edit().putString(environment.name(), token).commit();
    }

    public static void ubimobileAccessToken_delete(UbiservicesEnvironment environment)
    {
        // The removal is committed synchronously, and its success flag is dropped.
        tokens().edit().remove(environment.name()).commit();
    }
}

package com.ralverio.companionutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Set;

/**
 * Checks and requests the runtime permissions that sign-in and the Wi-Fi look-up need.
 */
public class CompanionUtilRuntimePermissionUtils {

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission of the set is granted (an empty set needs none).
     */
    public static boolean checkSelfPermissions(Context context, Set<String> permissions) {
        for (String permission : permissions) {
            if (!checkSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23) on; before, they are granted at install.
     */
    public static boolean enableRuntimePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void requestPermissions(Activity activity, Set<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
    }

    /**
     * True when a result arrived and grants every permission; an empty result means the request
     * was interrupted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a permission is still refused and the system no longer shows its rationale, that
     * is, the user chose "don't ask again".
     */
    public static boolean isAlreadySetNeverAskAgain(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!checkSelfPermission(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the sign-on library (an outside SDK): its log, written to android.util.Log.
package com.draratro.snei.np.android.sso.share.util;

import android.util.Log;

public final class NpLog {
    private NpLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void trace(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }
}

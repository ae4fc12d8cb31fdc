package com.ralverio.companionutil;

import android.util.Log;

/**
 * The tagged logger of the library's service, manager and screens; it writes to android.util.Log.
 */
public class CompanionUtilLogUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

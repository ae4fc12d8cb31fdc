/*
 * Writes messages under one fixed tag at a chosen priority; each public method goes through log,
 * which drops the message unless LogManager's level admits that priority.
 */
package com.ralverio.companionutil;

import android.util.Log;

/**
 * The untagged logger of the discovery and session layer, filtered by LogManager.
 */
final class Log2 {
    private static final String TAG = "CompanionUtil";

    private Log2() {
    }

    static void verbose(String message) {
        log(Log.VERBOSE, message);
    }

    static void debug(String message) {
        log(Log.DEBUG, message);
    }

    static void info(String message) {
        log(Log.INFO, message);
    }

    static void warn(String message) {
        log(Log.WARN, message);
    }

    static void error(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        // With LogManager at its default INFO, verbose and debug messages are dropped here.
        if (LogManager.getInstance().isLoggable(priority)) {
            Log.println(priority, TAG, message);
        }
    }
}

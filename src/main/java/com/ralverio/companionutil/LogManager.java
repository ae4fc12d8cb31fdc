package com.ralverio.companionutil;

import android.util.Log;

/**
 * The level switch of Log2, in android.util.Log's levels (2 verbose to 6 error).
 */
final class LogManager {
    private static final LogManager INSTANCE = new LogManager();
    private volatile int level = Log.INFO;

    static LogManager getInstance() {
        return INSTANCE;
    }

    void setLevel(int level) {
        this.level = level;
    }

    boolean isLoggable(int level) {
        return level >= this.level;
    }
}

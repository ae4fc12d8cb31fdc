package com.ralverio.companionutil;

/**
 * Debug settings of a session: a debug flag (packet logging) and the protocol version to announce
 * instead of the default (-1 for none).
 */
class CompanionUtilDebugSetting {
    private final boolean debug;
    private final int applicationVersion;

    CompanionUtilDebugSetting(boolean debug, int applicationVersion) {
        this.debug = debug;
        this.applicationVersion = applicationVersion;
    }

    boolean isDebug() {
        return debug;
    }

    int getApplicationVersion() {
        return applicationVersion;
    }
}

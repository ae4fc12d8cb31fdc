/*
 * Keeps two process-wide volatile flags, one for the phone's OSK and one for the console's. Each
 * is set and read on its own, and clear closes both.
 */
package com.ralverio.companionutil;

/**
 * Whether the phone's remote OSK is open, which the client status tells the console.
 */
final class CompanionUtilStoreOskStatus {
    private static final CompanionUtilStoreOskStatus INSTANCE = new CompanionUtilStoreOskStatus();
    private volatile boolean clientOskOpened;
    private volatile boolean serverOskOpened;

    static CompanionUtilStoreOskStatus getInstance() {
        return INSTANCE;
    }

    boolean isServerOskOpened() {
        return serverOskOpened;
    }

    /**
     * Despite the shorter name, this writes serverOskOpened.
     */
    void setServerOpened(boolean serverOskOpened) {
        this.serverOskOpened = serverOskOpened;
    }

    void clear() {
        clientOskOpened = false;
        serverOskOpened = false;
    }

    boolean isClientOskOpened() {
        return clientOskOpened;
    }

    void setClientOskOpened(boolean clientOskOpened) {
        this.clientOskOpened = clientOskOpened;
    }
}

package com.ralverio.companionutil;

/**
 * Whether the phone's remote OSK is open, which the client status tells the console.
 */
final class CompanionUtilStoreOskStatus {
    private static final CompanionUtilStoreOskStatus INSTANCE = new CompanionUtilStoreOskStatus();
    private volatile boolean clientOskOpened;

    static CompanionUtilStoreOskStatus getInstance() {
        return INSTANCE;
    }

    boolean isClientOskOpened() {
        return clientOskOpened;
    }

    void setClientOskOpened(boolean clientOskOpened) {
        this.clientOskOpened = clientOskOpened;
    }
}

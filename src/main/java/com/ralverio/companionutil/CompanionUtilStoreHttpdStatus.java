package com.ralverio.companionutil;

/**
 * The console's second-screen (httpd) status, as its httpd status packets report it.
 */
final class CompanionUtilStoreHttpdStatus {
    private static final CompanionUtilStoreHttpdStatus INSTANCE = new CompanionUtilStoreHttpdStatus();
    private volatile int status;

    static CompanionUtilStoreHttpdStatus getInstance() {
        return INSTANCE;
    }

    void setStatus(int status) {
        this.status = status;
    }

    boolean isActive() {
        return status != 0;
    }
}

package com.ralverio.companionutil;

/**
 * Whether the console offers the party tab (login result) and whether its user is in a party
 * (status packets).
 */
class CompanionUtilStorePAccsStatus {
    private static final CompanionUtilStorePAccsStatus INSTANCE = new CompanionUtilStorePAccsStatus();

    private boolean mPartyEnabled;
    private boolean mPartyJoined;

    static CompanionUtilStorePAccsStatus getInstance() {
        return INSTANCE;
    }

    synchronized void clear() {
        mPartyEnabled = false;
        mPartyJoined = false;
    }

    synchronized void setPartyEnabled(boolean enabled) {
        mPartyEnabled = enabled;
    }

    synchronized boolean isPartyJoined() {
        return mPartyJoined;
    }

    synchronized void setPartyJoined(boolean joined) {
        mPartyJoined = joined;
    }
}

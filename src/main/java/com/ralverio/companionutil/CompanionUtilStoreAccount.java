package com.ralverio.companionutil;

import com.ralverio.companionutil.web.CompanionUtilAccount;

/**
 * The signed-in account's ids and the PIN and passcode entered for the console's login.
 */
final class CompanionUtilStoreAccount {
    private static final CompanionUtilStoreAccount INSTANCE = new CompanionUtilStoreAccount();
    private volatile String onlineId;
    private volatile String accountId;
    private volatile String mAccountId;
    private volatile String pinCode;
    private volatile String passCode;

    static CompanionUtilStoreAccount getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the signed-in account's ids; the console's login sends one of the two account ids.
     */
    void setAccount(CompanionUtilAccount account) {
        onlineId = account.mOnlineId;
        accountId = account.mAccountId;
        mAccountId = account.mAccountId;
    }

    void clear() {
        onlineId = null;
        accountId = null;
        mAccountId = null;
        pinCode = null;
        passCode = null;
    }

    String getOnlineId() {
        return onlineId;
    }

    String getAccountId() {
        return accountId;
    }

    String getmAccountId() {
        return mAccountId;
    }

    String getPinCode() {
        return pinCode;
    }

    void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    String getPassCode() {
        return passCode;
    }

    void setPassCode(String passCode) {
        this.passCode = passCode;
    }
}

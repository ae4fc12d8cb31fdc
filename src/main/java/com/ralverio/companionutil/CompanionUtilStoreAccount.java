package com.ralverio.companionutil;

/**
 * The signed-in account's ids and the PIN and passcode entered for the console's login.
 */
final class CompanionUtilStoreAccount {
    private static final CompanionUtilStoreAccount INSTANCE = new CompanionUtilStoreAccount();
    private volatile String accountId;
    private volatile String mAccountId;
    private volatile String pinCode;
    private volatile String passCode;

    static CompanionUtilStoreAccount getInstance() {
        return INSTANCE;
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

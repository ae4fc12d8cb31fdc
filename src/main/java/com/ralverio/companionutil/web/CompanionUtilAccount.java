package com.ralverio.companionutil.web;

/**
 * The signed-in account, as the account server tells it.
 */
public class CompanionUtilAccount {
    public String mAccountId;
    public String mOnlineId;

    @Override
    public String toString() {
        return "CompanionUtilAccount{" + mOnlineId + ", " + mAccountId + "}";
    }
}

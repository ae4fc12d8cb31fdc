package com.ralverio.companionutil.web;

import android.os.Bundle;

/**
 * Told of the account events of the sign-on library, on the main thread.
 */
public interface ICompanionUtilNpAccountManagerCallback {
    void handleEvent(CompanionUtilNpAccountManager.EventType eventType, Bundle eventData);
}

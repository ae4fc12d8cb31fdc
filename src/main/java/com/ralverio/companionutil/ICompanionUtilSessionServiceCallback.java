package com.ralverio.companionutil;

/**
 * A client of CompanionUtilSessionService: it gets the service's callbacks (code and data).
 */
interface ICompanionUtilSessionServiceCallback {
    void onResultReady(int code, Object obj);
}

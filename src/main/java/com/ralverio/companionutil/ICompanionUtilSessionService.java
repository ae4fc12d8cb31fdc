package com.ralverio.companionutil;

/**
 * What the manager and the screens call on the bound CompanionUtilSessionService.
 */
interface ICompanionUtilSessionService {
    void registerCallback(ICompanionUtilSessionServiceCallback callback);

    void unregisterCallback(ICompanionUtilSessionServiceCallback callback);

    CompanionUtilServerData getServerData();

    String[] serviceCommand(int command, Object data);
}

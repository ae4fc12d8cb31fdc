/*
 * Lists the calls a session makes to whoever drives it: one for each kind of result or packet the
 * console sends, one when the socket closes, and one that asks the implementer for debug settings.
 * None has a default body, so every implementer must supply all of them.
 */
package com.ralverio.companionutil;

/**
 * What a CompanionUtilSession reports: the console's results and packets, and the socket's close.
 */
interface ICompanionUtilSessionCallback {
    void loginResultCallback(CompanionUtilPacketLoginResult result);

    void logoutResultCallback(CompanionUtilPacketLogoutResult result);

    void bootResultCallback(CompanionUtilPacketBootResult result);

    void bootResult2Callback(CompanionUtilPacketBootResult2 result);

    void oskStartResultCallback(CompanionUtilPacketOSKStartResult result);

    void oskChangeStringsCallback(CompanionUtilPacketOSKChangeStrings result);

    void oskControlCallback(CompanionUtilPacketOSKControl result);

    void standbyResultCallback(CompanionUtilPacketStandbyResult result);

    void httpdStatusCallback(CompanionUtilPacketHttpdStatus result);

    void screenStatusCallback(CompanionUtilPacketScreenStatus result);

    void serverStatusCallback(CompanionUtilPacketServerStatus result);

    /**
     * Carries no packet; it only reports that the session's socket has closed.
     */
    void socketCloseCallback();

    void commentViewerStartResultCallback(CompanionUtilPacketCommentViewerStartResult result);

    void commentViewerNewCommentCallback(CompanionUtilPacketCommentViewerNewComment result);

    void commentViewerNewCommentHalfCallback(CompanionUtilPacketCommentViewerNewCommentHalf result);

    void commentViewerEventCallback(CompanionUtilPacketCommentViewerEvent result);

    void pAccsStartResultCallback(CompanionUtilPacketPAccsStartResult result);

    void pAccsNewCommentCallback(CompanionUtilPacketPAccsNewComment result);

    void pAccsEventCallback(CompanionUtilPacketPAccsEvent result);

    void pAccsSendCommentResultCallback(CompanionUtilPacketPAccsSendCommentResult result);

    /**
     * Unlike the other methods, this returns a value to the session instead of reporting an event
     * to the implementer.
     */
    CompanionUtilDebugSetting loadDebugSettings();
}

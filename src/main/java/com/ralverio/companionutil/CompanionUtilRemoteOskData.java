package com.ralverio.companionutil;

/**
 * The result of the remote on-screen keyboard screen, returned by CompanionUtilManager.getResult.
 */
public class CompanionUtilRemoteOskData extends CompanionUtilResultData {
    private static final long serialVersionUID = 1L;
}

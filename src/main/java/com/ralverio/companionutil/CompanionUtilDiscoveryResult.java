package com.ralverio.companionutil;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of CompanionUtilManager.startDiscovery, sent with NOTIFY_DISCOVERY: the consoles found
 * (error -1), or error 3 with the reason when discovery could not run.
 */
public class CompanionUtilDiscoveryResult extends CompanionUtilResultData {
    private static final long serialVersionUID = 1L;

    private int mReason;
    private final ArrayList<CompanionUtilServerData> mServerDataList = new ArrayList<CompanionUtilServerData>();

    public int getReason() {
        return mReason;
    }

    public void setReason(int reason) {
        mReason = reason;
    }

    public synchronized List<CompanionUtilServerData> getServerDataList() {
        return new ArrayList<CompanionUtilServerData>(mServerDataList);
    }

    synchronized void addServer(CompanionUtilServerData data) {
        mServerDataList.add(data);
    }

    synchronized void deleteServer(CompanionUtilServerData data) {
        mServerDataList.remove(data);
    }

    /**
     * Discovery changes the object that addServer was given, so the list already holds the change.
     */
    synchronized void changeServer(CompanionUtilServerData data) {
    }
}

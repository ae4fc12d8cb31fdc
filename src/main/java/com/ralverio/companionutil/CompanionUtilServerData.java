package com.ralverio.companionutil;

/**
 * A console found by discovery: its id, name, address, session port and status (0 unknown,
 * 1 running, 2 standby), with the app it runs and the connectable title id among those asked for.
 * As a result of CompanionUtilManager.connectAndStartGame it also carries the error and its detail.
 */
public class CompanionUtilServerData extends CompanionUtilResultData implements Cloneable {
    private static final long serialVersionUID = 1L;

    private final String guid;
    private final String name;
    private final String ipAddress;
    private final int port;
    private int status;
    private String runningAppName;
    private String connectableGameNpTitleId;
    private String systemVersion;
    private boolean supportStandbyMode;

    public CompanionUtilServerData(String guid, String name, String ipAddress, int port) {
        this(guid, name, ipAddress, port, 0);
    }

    public CompanionUtilServerData(String guid, String name, String ipAddress, int port, int status) {
        this.guid = guid;
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
        this.status = status;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRunningAppName() {
        return runningAppName;
    }

    public void setRunningAppName(String runningAppName) {
        this.runningAppName = runningAppName;
    }

    public String getConnectableGameNpTitleId() {
        return connectableGameNpTitleId;
    }

    public void setConnectableGameNpTitleId(String connectableGameNpTitleId) {
        this.connectableGameNpTitleId = connectableGameNpTitleId;
    }

    public boolean isConnectableGame() {
        return connectableGameNpTitleId != null;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public boolean getSupportStandbyMode() {
        return supportStandbyMode;
    }

    public void setSupportStandbyMode(boolean supportStandbyMode) {
        this.supportStandbyMode = supportStandbyMode;
    }

    /**
     * A console can be connected to when its address and session port are known.
     */
    public boolean isValid() {
        return ipAddress != null && !ipAddress.isEmpty() && port > 0;
    }

    @Override
    public CompanionUtilServerData clone() {
        try {
            return (CompanionUtilServerData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return name + " " + ipAddress + ":" + port + " status " + status + " running " + runningAppName
                + " connectable " + connectableGameNpTitleId + " system " + systemVersion + " error " + getError();
    }
}

package com.ralverio.companionutil;

/**
 * What CompanionUtilDiscovery reports, and where it asks for the Wi-Fi address.
 */
interface ICompanionUtilDiscoveryCallback {
    void addServer(CompanionUtilServerData serverData);

    void deleteServer(CompanionUtilServerData serverData);

    void changeServer(CompanionUtilServerData serverData);

    /**
     * @return the Wi-Fi IP address, or "ip,broadcast address", or null when there is none
     */
    String getWifiIpAddress();
}

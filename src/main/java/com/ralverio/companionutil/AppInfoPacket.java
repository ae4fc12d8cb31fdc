package com.ralverio.companionutil;

/**
 * App info (32), sent after a successful login: the package name and its version.
 */
final class AppInfoPacket extends CompanionUtilPacket {
    AppInfoPacket(String packageName, String appVersion) throws CompanionUtilPacketCreateException {
        super(32, fit(packageName, appVersion));
    }
}

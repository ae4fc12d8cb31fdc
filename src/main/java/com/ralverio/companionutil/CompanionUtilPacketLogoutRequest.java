/*
 * Logout request packet, type 34, sent as a bare 8-byte header.
 */
package com.ralverio.companionutil;

/**
 * Logout request (34).
 */
final class CompanionUtilPacketLogoutRequest extends CompanionUtilPacket {
    CompanionUtilPacketLogoutRequest() {
        super(34);
    }
}

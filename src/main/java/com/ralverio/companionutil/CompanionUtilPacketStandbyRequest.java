package com.ralverio.companionutil;

/**
 * Standby request (26): the console goes to rest mode.
 */
final class CompanionUtilPacketStandbyRequest extends CompanionUtilPacket {
    CompanionUtilPacketStandbyRequest() {
        super(26);
    }
}

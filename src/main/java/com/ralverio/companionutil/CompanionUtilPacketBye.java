package com.ralverio.companionutil;

/**
 * Bye (4): the client ends the session.
 */
final class CompanionUtilPacketBye extends CompanionUtilPacket {
    CompanionUtilPacketBye() {
        super(4);
    }
}

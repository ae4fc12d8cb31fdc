/*
 * PAccs start request, type 52, sent as a bare 8-byte header.
 */
package com.ralverio.companionutil;

/**
 * PAccs start request (52).
 */
final class CompanionUtilPacketPAccsStartRequest extends CompanionUtilPacket {
    CompanionUtilPacketPAccsStartRequest() {
        super(52);
    }
}

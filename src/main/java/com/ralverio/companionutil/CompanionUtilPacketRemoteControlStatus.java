/*
 * Remote control status packet, type 28, built only for sending one int status.
 */
package com.ralverio.companionutil;

/**
 * Remote control status (28).
 */
final class CompanionUtilPacketRemoteControlStatus extends CompanionUtilPacket {
    CompanionUtilPacketRemoteControlStatus(int status) {
        super(28, status);
    }
}

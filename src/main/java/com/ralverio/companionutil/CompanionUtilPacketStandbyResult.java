/*
 * Standby result packet, type 27, with one int result: built for sending or read from a buffer
 * with layout "i".
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Standby result (27).
 */
final class CompanionUtilPacketStandbyResult extends CompanionUtilPacket {
    CompanionUtilPacketStandbyResult(int result) {
        super(27, result);
    }

    CompanionUtilPacketStandbyResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getResult() {
        return getInt(0);
    }
}

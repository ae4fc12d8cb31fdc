/*
 * Boot result packet, type 11, with one int result: built for sending, or read from a received
 * buffer with layout "i".
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Boot result (11).
 */
final class CompanionUtilPacketBootResult extends CompanionUtilPacket {
    CompanionUtilPacketBootResult(int result) {
        super(11, result);
    }

    CompanionUtilPacketBootResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getResult() {
        return getInt(0);
    }
}

/*
 * Logout result packet, type 35, with one int result: built for sending or read from a buffer with
 * layout "i".
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Logout result (35).
 */
final class CompanionUtilPacketLogoutResult extends CompanionUtilPacket {
    CompanionUtilPacketLogoutResult(int result) {
        super(35, result);
    }

    CompanionUtilPacketLogoutResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getResult() {
        return getInt(0);
    }
}

/*
 * Screen status packet, type 24, built only from a received buffer that holds one int status
 * field.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Screen status (24).
 */
final class CompanionUtilPacketScreenStatus extends CompanionUtilPacket {
    CompanionUtilPacketScreenStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getStatus() {
        return getInt(0);
    }
}

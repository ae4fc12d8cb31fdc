/*
 * Client hello packet, type ID_HELLO, holding the protocol version and the seed bytes.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Client hello (ID_HELLO): the protocol version and 16 seed bytes.
 */
final class CompanionUtilPacketCHello extends CompanionUtilPacket {
    CompanionUtilPacketCHello(int protocolVersion, ByteBuffer seed) throws CompanionUtilPacketCreateException {
        // fit throws before sending if the packet would pass MAX_SIZE; with 16 seed bytes the
        // packet is 8+4+4+16 = 32 bytes.
        super(ID_HELLO, fit(protocolVersion, seed));
    }

    CompanionUtilPacketCHello(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "ib");
    }

    int getProtocolVersion() {
        return getInt(0);
    }
}

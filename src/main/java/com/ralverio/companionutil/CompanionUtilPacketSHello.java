package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Server hello (ID_HELLO): a result (0 when the console speaks the client's protocol version) and
 * the console's 16-byte seed.
 */
final class CompanionUtilPacketSHello extends CompanionUtilPacket {
    CompanionUtilPacketSHello(int result, ByteBuffer seed) {
        super(ID_HELLO, result, seed);
    }

    CompanionUtilPacketSHello(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "ib");
    }

    int getResult() {
        return getInt(0);
    }

    ByteBuffer getSeed() {
        return ByteBuffer.wrap(getBytes(1));
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Client auth (1): the client random encrypted with the console's RSA key, and the console's seed.
 * It is the last packet sent in clear.
 */
final class ClientAuthPacket extends CompanionUtilPacket {
    ClientAuthPacket(ByteBuffer encryptedRandom, ByteBuffer seed) throws CompanionUtilPacketCreateException {
        super(1, fit(encryptedRandom, seed));
    }

    ClientAuthPacket(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "bb");
    }

    byte[] getEncryptedRandom() {
        return getBytes(0);
    }

    ByteBuffer getSeed() {
        return ByteBuffer.wrap(getBytes(1));
    }
}

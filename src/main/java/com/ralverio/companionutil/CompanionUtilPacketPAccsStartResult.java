package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * PAccs start result (53). Its contents are not read.
 */
final class CompanionUtilPacketPAccsStartResult extends CompanionUtilPacket {
    CompanionUtilPacketPAccsStartResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * PAccs event (56). Its contents are not read.
 */
final class CompanionUtilPacketPAccsEvent extends CompanionUtilPacket {
    CompanionUtilPacketPAccsEvent(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

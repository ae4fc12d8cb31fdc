package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * PAccs send comment result (59). Its contents are not read.
 */
final class CompanionUtilPacketPAccsSendCommentResult extends CompanionUtilPacket {
    CompanionUtilPacketPAccsSendCommentResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * PAccs new comment (54). Its contents are not read.
 */
final class CompanionUtilPacketPAccsNewComment extends CompanionUtilPacket {
    CompanionUtilPacketPAccsNewComment(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

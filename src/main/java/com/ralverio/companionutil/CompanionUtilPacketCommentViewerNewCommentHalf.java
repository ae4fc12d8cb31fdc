package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Comment viewer new comment, half (46). Its contents are not read.
 */
final class CompanionUtilPacketCommentViewerNewCommentHalf extends CompanionUtilPacket {
    CompanionUtilPacketCommentViewerNewCommentHalf(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

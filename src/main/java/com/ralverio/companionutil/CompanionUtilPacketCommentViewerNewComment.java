package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Comment viewer new comment (44). Its contents are not read.
 */
final class CompanionUtilPacketCommentViewerNewComment extends CompanionUtilPacket {
    CompanionUtilPacketCommentViewerNewComment(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

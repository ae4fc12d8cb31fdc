package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Comment viewer event (48). Its contents are not read.
 */
final class CompanionUtilPacketCommentViewerEvent extends CompanionUtilPacket {
    CompanionUtilPacketCommentViewerEvent(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Comment viewer start result (43). Its contents are not read.
 */
final class CompanionUtilPacketCommentViewerStartResult extends CompanionUtilPacket {
    CompanionUtilPacketCommentViewerStartResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "");
    }
}

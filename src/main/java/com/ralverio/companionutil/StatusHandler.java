/*
 * Bridges the comment viewer between the session and its callback: handleCommand writes outgoing
 * packets to the session socket, and handlePacket casts incoming packets by ID and hands each to
 * its callback method.
 */
package com.ralverio.companionutil;

/**
 * The session's comment viewer processor: sends the comment viewer's start, event and comment
 * packets it is given (100, 101, 102) and reports the comment viewer's packets.
 */
final class StatusHandler extends CommandProcessor {
    @Override
    final void handleCommand(int command, Object value) {
        // Other commands, such as the -2 that SocketManager.stopSession gives every listener, are
        // ignored; for these three the value must be a CompanionUtilPacket, or the cast throws.
        if (command == 100 || command == 101 || command == 102) {
            socketManager.write(((CompanionUtilPacket) value).getByte());
            Log2.info("ProcCommentViewer packet send " + value);
        }
    }

    @Override
    final void handlePacket(CompanionUtilPacket packet) {
        // Each case assumes the packet's class matches its ID, or the cast throws
        // ClassCastException; IDs other than 43, 44, 46 and 48 are dropped.
        switch (packet.getID()) {
        case 43:
            callback.commentViewerStartResultCallback((CompanionUtilPacketCommentViewerStartResult) packet);
            break;
        case 44:
            callback.commentViewerNewCommentCallback((CompanionUtilPacketCommentViewerNewComment) packet);
            break;
        case 46:
            callback.commentViewerNewCommentHalfCallback((CompanionUtilPacketCommentViewerNewCommentHalf) packet);
            break;
        case 48:
            callback.commentViewerEventCallback((CompanionUtilPacketCommentViewerEvent) packet);
            break;
        default:
            break;
        }
    }
}

/*
 * Server status packet, type 18, whose one int status is a bit set; the three tests each mask one
 * bit of it.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Server status (18), the console's answer to a client status: flags of what is open on it.
 */
final class CompanionUtilPacketServerStatus extends CompanionUtilPacket {
    static final int COMMENT_VIEWER_ON_AIR = 1;
    static final int OSK_OPENED = 2;
    static final int PARTY_JOINED = 4;

    CompanionUtilPacketServerStatus(int status) {
        super(18, status);
    }

    CompanionUtilPacketServerStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getStatus() {
        return getInt(0);
    }

    /**
     * For a status of 6, OSK_OPENED and PARTY_JOINED are set, so this returns false while the
     * other two tests return true.
     */
    boolean isCommentViewerOnAir() {
        return (getStatus() & COMMENT_VIEWER_ON_AIR) != 0;
    }

    boolean isOskOpened() {
        return (getStatus() & OSK_OPENED) != 0;
    }

    boolean isPartyJoined() {
        return (getStatus() & PARTY_JOINED) != 0;
    }
}

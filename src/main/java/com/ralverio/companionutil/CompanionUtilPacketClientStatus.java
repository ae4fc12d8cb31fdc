/*
 * Client status packet, type 20, whose one int is a bit set of HTTPD_ACTIVE and CLIENT_OSK_OPENED.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Client status (20), sent every 10 s: flags of what is active on the phone.
 */
final class CompanionUtilPacketClientStatus extends CompanionUtilPacket {
    static final int HTTPD_ACTIVE = 1;
    static final int CLIENT_OSK_OPENED = 2;

    CompanionUtilPacketClientStatus(int status) {
        super(20, status);
    }

    CompanionUtilPacketClientStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getStatus() {
        return getInt(0);
    }

    /**
     * Each flag sets its own bit, so both true gives 3, only the OSK opened gives 2, and neither
     * gives 0.
     */
    static int generateStatus(boolean httpdActive, boolean clientOskOpened) {
        return (httpdActive ? HTTPD_ACTIVE : 0) | (clientOskOpened ? CLIENT_OSK_OPENED : 0);
    }
}

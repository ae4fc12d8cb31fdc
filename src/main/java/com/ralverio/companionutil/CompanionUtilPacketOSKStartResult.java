package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * OSK start result (13): a result (0 when the console's OSK is open) and the OSK's text.
 */
final class CompanionUtilPacketOSKStartResult extends CompanionUtilPacket {
    CompanionUtilPacketOSKStartResult(int result, String strings) {
        super(13, result, strings);
    }

    CompanionUtilPacketOSKStartResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "it");
    }

    int getResult() {
        return getInt(0);
    }

    String getStrings() {
        return getText(1);
    }
}

/*
 * OSK strings packet, type 14, carrying the OSK's whole text as one UTF-8 text field; a null text
 * is sent as "".
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * OSK strings (14), both ways: the OSK's whole text.
 */
final class CompanionUtilPacketOSKChangeStrings extends CompanionUtilPacket {
    CompanionUtilPacketOSKChangeStrings(String strings) {
        super(14, strings);
    }

    CompanionUtilPacketOSKChangeStrings(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "t");
    }

    String getStrings() {
        return getText(0);
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * OSK control (16), both ways: OPTION_ENTER closes the OSK keeping its text, OPTION_CANCEL
 * closes it restoring the text it opened with.
 */
final class CompanionUtilPacketOSKControl extends CompanionUtilPacket {
    static final int OPTION_ENTER = 0;
    static final int OPTION_CANCEL = 1;

    CompanionUtilPacketOSKControl(int option) {
        super(16, option);
    }

    CompanionUtilPacketOSKControl(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getOption() {
        return getInt(0);
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Login result (7): the result (0 OK, 20/22 PIN/passcode needed, 23/24 wrong; 2050 and 2051 are
 * made locally) and an option word: bit 0 set when the console has no standby, bit 1 set when its
 * party tab is enabled.
 */
final class CompanionUtilPacketLoginResult extends CompanionUtilPacket {
    CompanionUtilPacketLoginResult(int result, int option) {
        super(7, result, option);
    }

    CompanionUtilPacketLoginResult(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "ii");
    }

    int getResult() {
        return getInt(0);
    }

    int getStandbyOption() {
        return getInt(1) & 1;
    }

    int getPartyTabOption() {
        return getInt(1) >> 1 & 1;
    }
}

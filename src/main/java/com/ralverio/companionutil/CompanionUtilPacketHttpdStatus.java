package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Httpd status (22): the console's second-screen server, as ten int fields: status, port,
 * orientation, host information support, language, date format, time format, time zone offset,
 * summer time and zoom support.
 */
final class CompanionUtilPacketHttpdStatus extends CompanionUtilPacket {
    CompanionUtilPacketHttpdStatus(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "iiiiiiiiii");
    }

    int getStatusHttpd() {
        return getInt(0);
    }

    int getPort() {
        return getInt(1);
    }

    int getOptionOrientation() {
        return getInt(2);
    }

    boolean isSupportHostInformation() {
        return getInt(3) != 0;
    }

    int getOptionLanguage() {
        return getInt(4);
    }

    int getOptionDateFormat() {
        return getInt(5);
    }

    int getOptionTimeFormat() {
        return getInt(6);
    }

    int getOptionTimeZoneOffset() {
        return getInt(7);
    }

    int getOptionSummertimeSetting() {
        return getInt(8);
    }

    boolean isSupportZoom() {
        return getInt(9) != 0;
    }
}

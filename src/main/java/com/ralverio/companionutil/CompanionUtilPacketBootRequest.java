package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Boot request (10): the title ids to start, the first one installed wins.
 */
final class CompanionUtilPacketBootRequest extends CompanionUtilPacket {
    CompanionUtilPacketBootRequest(ArrayList<String> titleIds) {
        super(10, titleIds);
    }

    CompanionUtilPacketBootRequest(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "l");
    }

    ArrayList<String> getTitleIds() {
        return getTexts(0);
    }
}

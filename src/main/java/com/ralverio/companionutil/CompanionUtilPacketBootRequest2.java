package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Boot request 2 (36): the obstruction dialog id it answers (0 at first), an option and the
 * title ids to start.
 */
final class CompanionUtilPacketBootRequest2 extends CompanionUtilPacket {
    CompanionUtilPacketBootRequest2(int dialogId, int option, ArrayList<String> titleIds) {
        super(36, dialogId, option, titleIds);
    }

    CompanionUtilPacketBootRequest2(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "iil");
    }

    int getDialogId() {
        return getInt(0);
    }

    ArrayList<String> getTitleIds() {
        return getTexts(2);
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Boot result 2 (37): the result (0 started, 31 other apps must close first), the obstruction
 * dialog's id and type, the names of the apps in the way, and the title to start.
 */
final class CompanionUtilPacketBootResult2 extends CompanionUtilPacket {
    CompanionUtilPacketBootResult2(int result) {
        this(result, 0, 0, null, null, null, null);
    }

    CompanionUtilPacketBootResult2(int result, int dialogId, int type, String titleName, String titleName2,
            String bootTitleId, String bootTitleName) {
        super(37, result, dialogId, type, titleName, titleName2, bootTitleId, bootTitleName);
    }

    CompanionUtilPacketBootResult2(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "iiitttt");
    }

    int getResult() {
        return getInt(0);
    }

    int getObstructionDialogId() {
        return getInt(1);
    }

    int getObstructionType() {
        return getInt(2);
    }

    String getObstructionTitleName() {
        return getText(3);
    }

    String getObstructionTitleName2() {
        return getText(4);
    }

    String getBootTitleId() {
        return getText(5);
    }

    String getBootTitleName() {
        return getText(6);
    }
}

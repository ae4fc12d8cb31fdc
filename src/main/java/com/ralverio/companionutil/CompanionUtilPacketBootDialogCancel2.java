package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Boot dialog cancel 2 (38): closes the obstruction dialog of this id.
 */
final class CompanionUtilPacketBootDialogCancel2 extends CompanionUtilPacket {
    CompanionUtilPacketBootDialogCancel2(int dialogId) {
        super(38, dialogId);
    }

    CompanionUtilPacketBootDialogCancel2(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "i");
    }

    int getDialogId() {
        return getInt(0);
    }
}

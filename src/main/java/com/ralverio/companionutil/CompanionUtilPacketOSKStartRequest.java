package com.ralverio.companionutil;

/**
 * OSK start request (12): the phone takes over the console's on-screen keyboard.
 */
final class CompanionUtilPacketOSKStartRequest extends CompanionUtilPacket {
    CompanionUtilPacketOSKStartRequest() {
        super(12);
    }
}

package com.ralverio.companionutil;

/**
 * A packet could not be built or read: a field is missing or cut short, or the packet would not
 * fit the receiver's buffer.
 */
class CompanionUtilPacketCreateException extends Exception {
    CompanionUtilPacketCreateException(String message) {
        super(message);
    }
}

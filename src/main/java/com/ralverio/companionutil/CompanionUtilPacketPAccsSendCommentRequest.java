/*
 * PAccs send comment request, type 58, sent as a bare 8-byte header.
 */
package com.ralverio.companionutil;

/**
 * PAccs send comment request (58).
 */
final class CompanionUtilPacketPAccsSendCommentRequest extends CompanionUtilPacket {
    CompanionUtilPacketPAccsSendCommentRequest() {
        super(58);
    }
}

package com.ralverio.companionutil;

import java.nio.ByteBuffer;

/**
 * Login request (6): the app info word, the account id, the app's name, OS version and model, and
 * the passcode and PIN entered (empty when none).
 */
final class CompanionUtilPacketLoginRequest extends CompanionUtilPacket {
    CompanionUtilPacketLoginRequest(int info, String accountId, String appName, String osVersion, String modelName,
            String passCode, String pinCode) throws CompanionUtilPacketCreateException {
        super(6, fit(info, accountId, appName, osVersion, modelName, passCode, pinCode));
    }

    CompanionUtilPacketLoginRequest(ByteBuffer buffer) throws CompanionUtilPacketCreateException {
        super(buffer, "itttttt");
    }

    String getAccountId() {
        return getText(1);
    }

    String getPassCode() {
        return getText(5);
    }

    String getPinCode() {
        return getText(6);
    }
}

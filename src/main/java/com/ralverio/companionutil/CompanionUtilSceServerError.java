package com.ralverio.companionutil;

/**
 * Packs an error of the account or the authorization server into the 32-bit code that the screens
 * show as "(C-XXXXXXXX)": the server in the top byte, then the HTTP status (10 bits) and the
 * error code of the server's JSON answer (14 bits).
 */
public class CompanionUtilSceServerError {
    private static final int SERVER_PREFIX = 0x81000000;
    private static final int AUTH_SERVER_PREFIX = 0x82000000;

    public static int SCE_SERVER_ERROR_SERVER_JSON_CODE(int errorCode, int httpStatus) {
        return pack(SERVER_PREFIX, errorCode, httpStatus);
    }

    public static int SCE_AUTH_SERVER_ERROR_SERVER_JSON_CODE(int errorCode, int httpStatus) {
        return pack(AUTH_SERVER_PREFIX, errorCode, httpStatus);
    }

    private static int pack(int prefix, int errorCode, int httpStatus) {
        return prefix | ((httpStatus & 0x3FF) << 14) | (errorCode & 0x3FFF);
    }
}

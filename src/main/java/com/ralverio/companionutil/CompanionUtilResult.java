/*
 * Holds integer result codes. These are two normal outcomes, small positive error codes for bind,
 * session, parameter, permission and account-input failures, a catch-all unknown error and a
 * discovery retry code. The package-private detailed error codes all share the upper half 0x80F8.
 * convertErrorCode brings a raw code into that detailed range when its top four bits are clear,
 * and leaves every other code as given.
 */
package com.ralverio.companionutil;

/**
 * Define const value.
 */
public class CompanionUtilResult {
    // Normal result value
    public static final int RESULT_CANCELED =   0; // The activity was canceled
    public static final int RESULT_OK =        -1; // The activity was done normally

    // Abnormal result values
    public static final int ERROR_UNKNOWN =             100; // unknown error

    /**
     * These small values overlap the low bits of the detailed codes, so passing one to
     * convertErrorCode yields a detailed code; 2 becomes 0x80F80002.
     */
    public static final int ERROR_BIND_FAILED =         2; // bind
    public static final int ERROR_SESSION_FAILED =      3; // bind - session establish
    public static final int ERROR_NOT_BIND =            4; // not bound yet
    public static final int ERROR_INVALID_PARAM =       5; // invalid parameter
    public static final int ERROR_PERMISSION_NOT_GRANTED = 6; // permission not granted
    public static final int ERROR_ACCOUNT_INFO_INPUT_NEEDED = 7; // account info input is required

    // Detailed error codes
    static final int ERROR_DETAIL_MASK =                                0x80F80000;
    /**
     * Having no prefix bits, this value is rewritten by convertErrorCode: 0 becomes 0x80F80000,
     * the mask value.
     */
    static final int ERROR_DETAIL_NONE =                                0x00000000;
    static final int ERROR_DETAIL_NO_LOCAL_ACCOUNT =                    0x80F80015;
    static final int ERROR_DETAIL_PASSCODE_IS_NEEDED =                  0x80F80016;
    static final int ERROR_DETAIL_PASSCODE_IS_UNMATCHED =               0x80F80018;
    static final int ERROR_DETAIL_PIN_IS_NEEDED =                       0x80F80014;
    static final int ERROR_DETAIL_PIN_IS_UNMATCHED =                    0x80F80017;
    static final int ERROR_DETAIL_SIGNIN_OAUTH_GENERIC =                0x80F80A01;
    static final int ERROR_DETAIL_SIGNIN_LOGIN_GENERIC =                0x80F80B01;
    static final int ERROR_DETAIL_AUTHORIZE_GENERIC =                   0x80F80C01;
    static final int ERROR_DETAIL_NOT_AUTHENTICATED =                   0x80F8000B;
    static final int ERROR_DETAIL_NO_SUCH_GAME =                        0x80F8000C;
    static final int ERROR_DETAIL_NO_CLIENT =                           0x80F8000F;
    static final int ERROR_DETAIL_MAX_USER =                            0x80F80007;
    static final int ERROR_DETAIL_PROHIBITED =                          0x80F80009;
    static final int ERROR_DETAIL_ALREADY_CONNECTED_SYSCOMP =           0x80F80008;
    static final int ERROR_DETAIL_AUTH_FAILURE =                        0x80F80006;
    static final int ERROR_DETAIL_CLIENT_MUST_UPDATE =                  0x80F80002;

    /**
     * Like every detail constant except NONE, this value already has its top four bits set, so
     * convertErrorCode returns it unchanged.
     */
    static final int ERROR_DETAIL_BUSY =                                0x80F80001;
    static final int ERROR_DETAIL_INTERNAL_ERROR =                      0x80F80901;

    // Connectivity error
    static final int ERROR_DETAIL_NO_NETWORK =                          0x80F80801;
    static final int ERROR_DETAIL_NO_RESPONSE =                         0x80F80802;
    static final int ERROR_DETAIL_NETWORK_DISCONNECTED =                0x80F80803;


    static final int ERROR_DETAIL_LOGIN_MGR_BUSY =                      0x80F8001E;
    static final int ERROR_DETAIL_TOO_MANY_REGISTERED_DEVICES =         0x80F8001A;
    static final int ERROR_DETAIL_DOWNLOADING =                         0x80F8000D;
    static final int ERROR_DETAIL_BOOTING =                             0x80F80010;
    static final int ERROR_DETAIL_OSK_USED_BY_ANOTHER_USER =            0x80F80013;
    static final int ERROR_DETAIL_ANOTHER_USER_IS_ACTIVE =              0x80F80012;
    static final int ERROR_DETAIL_SERVER_OBSOLETE =                     0x80F80003;

    static final int ERROR_DETAIL_NO_MEMORY =                           0x80F80005;
    static final int ERROR_DETAIL_ALREADY_LOGGED_OUT =                  0x80F8001B;
    static final int ERROR_DETAIL_RESTRICTED_BY_PBTC =                  0x80F80021;
    static final int ERROR_DETAIL_INVALID_PARAMETER =                   0x80F8000E;
    static final int ERROR_DETAIL_ALREADY_CONNECTED_GAMECOMP =          0x80F80011;

    // Related with discovery
    static final int RETRY_DISCOVERY =                      101;

    // Codes with no value in the top four bits get the detail prefix
    static int convertErrorCode(int code) {
        // Traces: 0x15 has a zero top nibble, so it becomes 0x15 OR 0x80F80000 = 0x80F80015, equal
        // to ERROR_DETAIL_NO_LOCAL_ACCOUNT; RESULT_OK (-1) has its top nibble set and is returned
        // as -1. Bits 16 to 27 of an input are OR-ed with the prefix, so only codes below 0x10000
        // keep their value intact in the low half.
        return (0xF0000000 & code) == 0 ? (code & 0x0FFFFFFF) | 0x80F80000 : code;
    }
};

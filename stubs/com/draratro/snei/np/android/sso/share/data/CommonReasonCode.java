// Stand-in for the sign-on library (an outside SDK): its reason codes. A reason code is a facility base with a
// 16-bit number in its low half; the number 0xFF means "cancelled by the user" in every facility.
package com.draratro.snei.np.android.sso.share.data;

public final class CommonReasonCode {
    /** Facility of the errors that the token service answers. */
    public static final int VERSA_SERVER = 0x80030000;
    /** Facility of the answers of the token service that the library cannot read. */
    public static final int VERSA_PROTOCOL = 0x80020000;
    /** Facility of the errors that the account web pages report. */
    public static final int ACCOUNT_WEB_APP = 0x80130000;

    public static final int CANCEL = 0xFF;
    public static final int USER_CANCEL = 0x8F000000 | CANCEL;
    public static final int UNKNOWN = 0x80F00001;
    public static final int INVALID_ARGUMENT = 0x80F00002;
    public static final int INVALID_STATE = 0x80F00003;
    /** An operation needs the browser screen but was given no activity to start it from. */
    public static final int NO_ACTIVITY = 0x80F00004;
    public static final int NETWORK = 0x80F00005;
    /** The current user has no stored refresh token. */
    public static final int NO_REFRESH_TOKEN = 0x80100001;

    private CommonReasonCode() {
    }

    public static int makeReasonCode(int base, int number) {
        return base | (number & 0xFFFF);
    }

    public static boolean isUserCancel(int reasonCode) {
        return reasonCode < 0 && (reasonCode & 0xFFFF) == CANCEL;
    }
}

// Stand-in for the sign-on library (an outside SDK): the base of its checked exceptions, each with a reason code.
package com.draratro.snei.np.android.sso.share.oauth.exception;

public class NpamException extends Exception {
    private final int reasonCode;

    public NpamException(int reasonCode, String message, Throwable cause) {
        super(message, cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}

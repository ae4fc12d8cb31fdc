// Stand-in for the sign-on library (an outside SDK): a failure known only by its reason code.
package com.draratro.snei.np.android.sso.share.oauth.exception;

public class NpamReasonCodeException extends NpamException {
    public NpamReasonCodeException(int reasonCode) {
        this(reasonCode, null);
    }

    public NpamReasonCodeException(int reasonCode, Throwable cause) {
        super(reasonCode, String.format("reason code %08X", reasonCode), cause);
    }
}
